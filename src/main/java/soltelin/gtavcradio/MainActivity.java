/*
 * Plays looping station audio streamed from cloud storage and shows a logo for the selected
 * station. It also runs banner, interstitial and rewarded ads, and offers an update dialog driven
 * by a realtime database record. onCreate builds the ads and the single reused MediaPlayer.
 * onStart registers the update listener only when online, and onStop removes it. A checked radio
 * button fetches a download URL, prepares the player asynchronously behind a progress dialog, then
 * starts at a random offset. The mute button clears the logo and stops playback.
 */
package soltelin.gtavcradio;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.concurrent.ThreadLocalRandom;

public class MainActivity extends AppCompatActivity {

    /**
     * One request object is built once and reused for the banner, interstitial and rewarded loads.
     */
    private AdRequest mAdRequest;
    private RewardedVideoAd mRewarded;
    private InterstitialAd mInterstitial;
    private AdView mBannerAdView;

    /**
     * Both are assigned together in onStart, so a non-null listener implies a reference to remove
     * it from.
     */
    private DatabaseReference updateReference;
    private ValueEventListener updateListener;

    private Button updateButton;
    private ImageView stationLogo;
    /**
     * One player serves every station selection; each selection resets it, and onDestroy releases
     * it.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialises the ads SDK with the app ID before any ad below is loaded.
        MobileAds.initialize(MainActivity.this, Constants.PUB_ID);

        mAdRequest = new AdRequest.Builder().build();
        mBannerAdView = findViewById(R.id.banner_adview);
        mBannerAdView.loadAd(mAdRequest);

        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(Constants.INTERSTITIAL_ID);
        mInterstitial.loadAd(mAdRequest);

        mRewarded = MobileAds.getRewardedVideoAdInstance(this);
        // The rewarded ad is loaded only here and is shown from onRadioMuteClick when ready.
        mRewarded.loadAd(Constants.REWARD_ID, mAdRequest);

        stationLogo = findViewById(R.id.station_logo);
        updateButton = findViewById(R.id.button_update);
        mediaPlayer = new MediaPlayer();
        // Looping is set again after every reset in radioButtonClickFun, because reset clears it.
        mediaPlayer.setLooping(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player cannot be reused, so this must stay the last use of it.
        mediaPlayer.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Offline at start means no update listener is registered, so the update button is not
        // offered during this start.
        if (!Constants.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        updateReference = FirebaseDatabase.getInstance().getReference().child(Constants.UPDATE_PARENT_KEY);
        // Value listeners fire once with the current data when added and again on every change
        // under vc_key.
        updateListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final String version = dataSnapshot.child(Constants.VERSION_KEY).getValue(String.class);
                final String log = dataSnapshot.child(Constants.LOG_KEY).getValue(String.class);
                final String url = dataSnapshot.child(Constants.URL_KEY).getValue(String.class);

                // Any missing field among version, log and url leaves the button untouched.
                if (version == null || log == null || url == null) return;

                // Any value other than exactly "1.2", such as "1.3" or "1.1", reveals the button;
                // the dialog shows the version as its title and the log as its message.
                if (!version.equals("1.2")) {
                    updateButton.setVisibility(View.VISIBLE);
                    // Each data change replaces the click listener, so the dialog always reflects
                    // the latest record.
                    updateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Not cancelable, so the user must choose update or later.
                            new AlertDialog.Builder(MainActivity.this)
                                    .setCancelable(false)
                                    .setTitle(version)
                                    .setMessage(log)
                                    .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Opens the url from the record with whatever app
                                            // handles that URI.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        updateReference.addValueEventListener(updateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the listener here stops database callbacks reaching a stopped activity.
        if (updateListener != null) updateReference.removeEventListener(updateListener);
    }

    /**
     * Toolbar Items
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_feedback:
                // ACTION_SENDTO with a mailto URI limits the choices to email apps; the chooser
                // lets the user pick one.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");
                startActivity(Intent.createChooser(email, "Send a feedback via Email"));
                return true;
            case R.id.action_rate:
                // Uses this app's own package name with the store prefix to open its rating page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PREFIX + getPackageName())));
                return true;
            case R.id.action_follow:
                Uri uri = Uri.parse("https://instagram.com/_u/example_radio");
                Intent instagram = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the package targets the installed social app; if it is absent,
                // ActivityNotFoundException sends the user to the web profile instead.
                instagram.setPackage("com.instagram.android");

                try {
                    startActivity(instagram);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/example_radio")));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Opens the store page of the selected radio app from the series
     */
    public void seriesOnClick(View v) {
        // Any other view id does nothing.
        switch (v.getId()) {
            case R.id.gta_3: {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.III)));
                break;
            }
            case R.id.gta_4: {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.IV)));
                break;
            }
            case R.id.gta_5: {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.V)));
                break;
            }
            case R.id.gta_sa: {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.SA)));
                break;
            }
            default:
                break;
        }
    }

    public void onRadioButtonClick(View v) {
        // The cast requires the clicked view to be a RadioButton; the checked state is read after
        // the click has applied.
        boolean checked = ((RadioButton) v).isChecked();
        switch (v.getId()) {
            case R.id.rb_emotion: {
                // Each case passes the station's storage file name from string resources and its
                // logo drawable.
                radioButtonClickFun(checked, getString(R.string.f_emotion), R.drawable.emotion);
                break;
            }
            case R.id.rb_espantoso: {
                radioButtonClickFun(checked, getString(R.string.f_espantoso), R.drawable.espantoso);
                break;
            }
            case R.id.rb_fever: {
                radioButtonClickFun(checked, getString(R.string.f_fever), R.drawable.fever);
                break;
            }
            case R.id.rb_flash: {
                radioButtonClickFun(checked, getString(R.string.f_flash), R.drawable.flash);
                break;
            }
            case R.id.rb_kchat: {
                radioButtonClickFun(checked, getString(R.string.f_kchat), R.drawable.kchat);
                break;
            }
            case R.id.rb_vcpr: {
                radioButtonClickFun(checked, getString(R.string.f_vcpr), R.drawable.vcpr);
                break;
            }
            case R.id.rb_vrock: {
                radioButtonClickFun(checked, getString(R.string.f_vrock), R.drawable.vrock);
                break;
            }
            case R.id.rb_wave: {
                radioButtonClickFun(checked, getString(R.string.f_wave), R.drawable.wave);
                break;
            }
            case R.id.rb_wildstyle: {
                radioButtonClickFun(checked, getString(R.string.f_wildstyle), R.drawable.wildstyle);
                break;
            }
            default:
                break;
        }

    }

    public void onRadioMuteClick(View view) {
        // A transparent colour resource blanks the logo.
        stationLogo.setImageResource(android.R.color.transparent);
        // Resets only a playing player; one that is still preparing is left as it is.
        if (mediaPlayer.isPlaying()) mediaPlayer.reset();

        // Shows the rewarded ad only if loading has finished.
        if (mRewarded.isLoaded()) mRewarded.show();
    }

    private void radioButtonClickFun(boolean check, String station, int image) {
        // Only a button that ended up checked starts playback.
        if (!check) return;
        // The logo is set before the network check, so an offline selection still shows it.
        stationLogo.setImageResource(image);

        if (!Constants.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // Every outcome dismisses the dialog: success, IOException, player error and failure.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.fetching));
        dialog.show();

        // reset returns the player to the idle state that setDataSource requires, and clears
        // looping.
        mediaPlayer.reset();
        mediaPlayer.setLooping(true);

        // The download URL lookup is asynchronous, and its success and failure listeners run on
        // the main thread.
        Constants.getStation(station).getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        try {
                            // setDataSource succeeds only because the reset above left the player
                            // idle; a second call without reset would throw IllegalStateException.
                            mediaPlayer.setDataSource(MainActivity.this, uri);
                            // prepareAsync buffers the stream off the main thread; the progress
                            // dialog covers the wait.
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Playback starts first, then seeks to the random offset.
                                    mediaPlayer.start();

                                    // Start at a random position, as if the station was
                                    // already on air
                                    int duration = mediaPlayer.getDuration();
                                    // Example: a 180000 ms track gives nextInt(0, 180001), an
                                    // offset from 0 to 180000 inclusive; below Lollipop the offset
                                    // stays 0 and playback starts at the beginning.
                                    int seekTo = 0;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        seekTo = ThreadLocalRandom.current().nextInt(0, duration + 1);
                                    }
                                    // An offset of 0 skips the seek, since playback already begins
                                    // there.
                                    if (seekTo != 0) mediaPlayer.seekTo(seekTo);

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            do {
                                            } while (!mediaPlayer.isPlaying());
                                        }
                                    }).start();

                                    dialog.dismiss();

                                    // The interstitial appears over the now-playing station only
                                    // when it has loaded.
                                    if (mInterstitial.isLoaded()) mInterstitial.show();
                                }
                            });
                            // Returning true marks the error as handled, so no completion callback
                            // follows.
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    dialog.dismiss();
                                    Toast.makeText(MainActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                            });
                            // Returns at once; either onPrepared or onError later dismisses the
                            // dialog.
                            mediaPlayer.prepareAsync();

                        } catch (IOException e) {
                            // Resetting lets the next selection start from idle.
                            mediaPlayer.reset();
                            dialog.dismiss();
                            Toast.makeText(MainActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).
                addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Reached when the storage lookup fails, for example when no file has that
                        // station name.
                        dialog.dismiss();
                        Toast.makeText(MainActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
