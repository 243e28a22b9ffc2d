/*
 * Holds the shared constants and two small helpers used by the main activity. These are store
 * links to sibling apps, ad unit identifiers, and the keys for the update record in the realtime
 * database. One helper reports connectivity, and the other builds the cloud storage reference for
 * a station's audio file.
 */
package soltelin.gtavcradio;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class Constants {

    static final String PREFIX = "market://details?id=";
    static final String III = PREFIX + "notstupid.gtaiiiradio";
    static final String SA = PREFIX + "soltelin.gtasaradio";
    static final String IV = PREFIX + "notstupid.gtaivradio";
    static final String V = PREFIX + "notstupid.gtavradio";

    static final String PUB_ID = "ca-app-pub-0000000000000000~0000000000";

    static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000";
    static final String REWARD_ID = "ca-app-pub-0000000000000000/1111111111";

    static final String UPDATE_PARENT_KEY = "vc_key";
    static final String URL_KEY = "url";
    static final String VERSION_KEY = "version";
    static final String LOG_KEY = "log";

    // Returns true when there is an active network connection
    static boolean isNetworkAvailable(Context c) {
        return ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /**
     * Resolves the path vc_stations/<station> in the default storage bucket; the station string is
     * used as the file name as given.
     */
    static StorageReference getStation(String station) {
        return FirebaseStorage.getInstance().getReference().child("vc_stations").child(station);
    }
}
