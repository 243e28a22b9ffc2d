/*
 * Drives MainActivity under Robolectric and checks its ads, update offer, menu, store links and
 * station playback against the Firebase and ad classes on the classpath. Each test sets up its
 * inputs before launch. database() writes a JSON tree to a temporary file and points
 * firebase.database at it. station() writes a one-byte object under bucket/vc_stations and points
 * firebase.storage at the bucket. offline() clears the active network. Database answers and player
 * events arrive as posts to the main looper, so tests call idle() or idleFor before checking their
 * effects.
 */
package soltelin.gtavcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds the database files and the station bucket. JUnit deletes it after each test, so the
     * properties that point into it must be cleared as well.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearSettings() {
        // Without this, a later test would still read the previous test's path, which is now
        // deleted and so reads as an empty tree or an empty bucket.
        System.clearProperty("firebase.database");
        System.clearProperty("firebase.storage");
    }

    @Test
    public void launchShowsTheScreenWithAdsLoadedAndNoUpdateOffer() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity.findViewById(R.id.banner_adview) instanceof AdView);
        assertEquals(View.GONE, activity.findViewById(R.id.button_update).getVisibility());
        // The ad classes mark themselves loaded as soon as loadAd is called, so true here only
        // proves that the activity asked for both ads during launch.
        assertTrue(((InterstitialAd) field(activity, "mInterstitial")).isLoaded());
        assertTrue(((RewardedVideoAd) field(activity, "mRewarded")).isLoaded());
        // The player is already set to loop during launch, before any station is chosen.
        assertTrue(((MediaPlayer) field(activity, "mediaPlayer")).isLooping());
    }

    @Test
    public void updateOfferOpensADialogWithTheNewVersion() throws Exception {
        // Version 1.3 must differ from the installed version. The next test shows that 1.2 counts
        // as the same version.
        database("{vc_key: {version: '1.3', log: 'New stations', url: 'https://example.com/app'}}");
        MainActivity activity = launch();
        View button = activity.findViewById(R.id.button_update);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Not cancelable, so the dialog can close only through its two buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog is the support AlertDialog, so its title lives under the appcompat id rather
        // than the platform one.
        assertEquals("1.3", text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("New stations", text(dialog, android.R.id.message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the click run before the started intent is read.
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app", view.getDataString());

        // A second click must open a fresh dialog, which shows that the button still works after
        // the first dialog closed.
        button.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The negative button only dismisses the dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateButtonStaysGoneForTheSameVersionOrAMissingField() throws Exception {
        // Each tree breaks one condition, in order: same version, no version, no log, no url. Any
        // one of them must keep the button hidden.
        String[] trees = {"{vc_key: {version: '1.2', log: 'l', url: 'u'}}", "{vc_key: {log: 'l', url: 'u'}}",
                "{vc_key: {version: '1.3', url: 'u'}}", "{vc_key: {version: '1.3', log: 'l'}}"};
        for (String tree : trees) {
            database(tree);
            // The tree doubles as the assertion message, so a failure names its case. database()
            // repoints the property before each launch.
            assertEquals(tree, View.GONE, launch().findViewById(R.id.button_update).getVisibility());
        }
    }

    @Test
    public void noUpdateListenerAfterStopOrWhenOffline() throws Exception {
        database("{vc_key: {version: '1.3', log: 'l', url: 'u'}}");
        // The activity is stopped and destroyed without ever being resumed. The reference drops a
        // posted answer whose listener was removed, so idling afterwards must still leave the
        // button hidden.
        MainActivity stopped = Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy().get();
        idle();
        assertEquals(View.GONE, stopped.findViewById(R.id.button_update).getVisibility());
        // END is the state a MediaPlayer enters after release(), so stopping or destroying the
        // activity must release the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) field(stopped, "mediaPlayer")).getState());

        offline();
        MainActivity activity = launch();
        // With no active network, launch toasts no_internet and the update offer never appears.
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.button_update).getVisibility());
    }

    @Test
    public void toolbarMenuSendsFeedbackRatesAndFollows() {
        MainActivity activity = launch();
        RoboMenu menu = new RoboMenu(activity);
        // RoboMenu gives onCreateOptionsMenu a real menu to inflate into, so items can be looked
        // up by id afterwards.
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(activity.getString(R.string.feedback), menu.findItem(R.id.action_feedback).getTitle());
        assertEquals(activity.getString(R.string.rate), menu.findItem(R.id.action_rate).getTitle());
        assertEquals(activity.getString(R.string.follow), menu.findItem(R.id.action_follow).getTitle());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_feedback));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the email intent in EXTRA_INTENT, so the subject and address are read
        // from the inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@mail.example", email.getDataString());
        assertEquals("VC Radio Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        // Rating opens the store's market: page for the app's own package.
        assertEquals("market://details?id=soltelin.gtavcradio", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_follow));
        // Following first aims at the app package directly, which Robolectric starts without
        // checking by default.
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());

        // checkActivities(true) makes startActivity throw for any intent nothing resolves. The
        // package intent therefore fails, and the activity must fall back to the web link, the
        // only intent given a ResolveInfo.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_radio"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_follow));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(web.getDataString(), started.getDataString());
        // The fallback names no package, so any browser may take the link.
        assertNull(started.getPackage());
    }

    @Test
    public void siblingAppButtonsOpenTheirStorePages() {
        MainActivity activity = launch();
        int[] ids = {R.id.gta_3, R.id.gta_4, R.id.gta_5, R.id.gta_sa};
        // Parallel arrays: the i-th button must open the i-th Constants page.
        String[] pages = {Constants.III, Constants.IV, Constants.V, Constants.SA};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }
    }

    @Test
    public void stationsPlayFromARandomPositionAndMuteStops() throws Exception {
        MainActivity activity = launch();
        ImageView logo = activity.findViewById(R.id.station_logo);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) field(activity, "mediaPlayer"));
        // EMULATE makes a call in the wrong player state fail as a device player would, instead of
        // passing silently. Reusing the player across stations is then checked for real.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        InterstitialAd interstitial = (InterstitialAd) field(activity, "mInterstitial");
        int[][] stations = {{R.id.rb_fever, R.drawable.fever}, {R.id.rb_vcpr, R.drawable.vcpr}};
        for (int[] station : stations) {
            // The storage object is named after the logo drawable, so R.drawable.fever gives
            // fever.mp3.
            String name = activity.getResources().getResourceEntryName(station[1]) + ".mp3";
            DataSource source = station(name);
            // A 180000 ms track that takes 5000 ms to prepare. This is why the dialog is still up
            // after idle() and closes only after idleFor(5 s).
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(180000, 5000));
            activity.findViewById(station[0]).performClick();

            assertEquals(station[1], shadowOf(logo.getDrawable()).getCreatedFromResId());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.fetching), ((ShadowProgressDialog) shadowOf(dialog)).getMessage());
            // The stream buffers for 5 s with the main thread free.
            idle();
            assertTrue(dialog.isShowing());
            // An error while buffering, before the racy watcher thread starts, closes the dialog;
            // the next station still plays.
            if (station[0] == R.id.rb_fever) {
                // MEDIA_ERROR_IO with extra 0 goes to the activity's error listener, which must
                // dismiss the fetch dialog on its own.
                player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_IO, 0);
                assertFalse(dialog.isShowing());
                continue;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse(dialog.isShowing());
            assertEquals(source, player.getDataSource());
            assertTrue(player.isReallyPlaying());
            // The activity seeks to a random point, so only the range from 0 to the 180000 ms
            // duration can be checked.
            assertTrue(player.getCurrentPositionRaw() >= 0 && player.getCurrentPositionRaw() <= 180000);
            // Starting a station shows the interstitial, and show() marks it unloaded.
            assertFalse(interstitial.isLoaded());
        }

        ArrayList<View> mute = new ArrayList<>();
        // Mute is found by its text rather than an id, and the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(mute, activity.getString(R.string.mute), View.FIND_VIEWS_WITH_TEXT);
        mute.get(0).performClick();
        assertEquals(android.R.color.transparent, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertFalse(player.isReallyPlaying());
        // Muting clears the logo, stops playback and shows the rewarded ad, which show() marks
        // unloaded.
        assertFalse(((RewardedVideoAd) field(activity, "mRewarded")).isLoaded());
    }

    @Test
    public void missingStationFileOrNoNetworkPlaysNothing() throws Exception {
        // Only fever.mp3 exists, so the bucket is set but the wave object is missing.
        station("fever.mp3");
        MainActivity activity = launch();
        ImageView logo = activity.findViewById(R.id.station_logo);

        activity.findViewById(R.id.rb_wave).performClick();
        assertEquals(R.drawable.wave, shadowOf(logo.getDrawable()).getCreatedFromResId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The download-URL task for the missing object has already failed, so idle() lets its
        // failure handler close the dialog and toast failed.
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertFalse(((MediaPlayer) field(activity, "mediaPlayer")).isPlaying());

        // Clears the earlier dialog so that the null check below sees only dialogs opened while
        // offline.
        ShadowDialog.reset();
        offline();
        activity.findViewById(R.id.rb_flash).performClick();
        assertEquals(R.drawable.flash, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Offline, the logo still changes, but no fetch dialog is ever opened.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static MainActivity launch() {
        // setup() runs create, start, postCreate, resume and visible, so every launch returns a
        // fully resumed activity.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void database(String tree) throws Exception {
        // Each call creates a new file, so trees from earlier loop passes stay untouched. The
        // UTF-8 bytes match how the tree is read back.
        File file = folder.newFile();
        Files.write(file.toPath(), tree.getBytes("UTF-8"));
        System.setProperty("firebase.database", file.getPath());
    }

    private DataSource station(String name) throws Exception {
        File bucket = new File(folder.getRoot(), "bucket");
        // The object must sit at vc_stations/<name> below the bucket, because storage child paths
        // map onto files there.
        File file = new File(bucket, "vc_stations/" + name);
        file.getParentFile().mkdirs();
        // One byte is enough: the content is never decoded, and MediaInfo supplies the duration.
        Files.write(file.toPath(), new byte[]{1});
        System.setProperty("firebase.storage", bucket.getPath());
        // Built from the same file Uri that getDownloadUrl returns, so it keys the MediaInfo and
        // equals the player's data source.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
    }

    private static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is what the activity treats as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(MainActivity activity, String name) throws Exception {
        // Reads private fields by name. A renamed field throws NoSuchFieldException and fails the
        // test.
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }
}
