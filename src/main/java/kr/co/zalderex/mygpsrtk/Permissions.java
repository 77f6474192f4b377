/*
 * Provides static helpers for the main screen: one asks for a fixed set of runtime permissions in
 * a single request, and the other reports whether the active network runs over cellular or Wi-Fi.
 * BT_REQUEST_ENABLE and CONNECTIVITY_SERVICE are reached by simple name through the MainActivity
 * superclass.
 */
package kr.co.zalderex.mygpsrtk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.core.app.ActivityCompat;

//***** 앱 사용권한 설정과 인터넷 환경 체크
public class Permissions extends MainActivity {

    /**
     * Storage, location and Bluetooth permissions, all requested together in one dialog sequence.
     */
    private static  String[] PERMISSIONS_STORAGE = {
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                                                Manifest.permission.BLUETOOTH_SCAN,
                                                Manifest.permission.BLUETOOTH_CONNECT,
                                                Manifest.permission.BLUETOOTH_PRIVILEGED,
    };

    public static void setPermissions(Activity activity) {
           // The request code is the one inherited from MainActivity, and results are delivered to
           // the activity passed in.
           ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, BT_REQUEST_ENABLE);
    }

    /**
     * Returns false when the active network has no capabilities; Ethernet or other transports
     * without cellular or Wi-Fi also give false.
     */
    public static Boolean  setNetWork(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities actNetwork = manager.getNetworkCapabilities(network);
        if (actNetwork == null) { return false; }
        if (actNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                actNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return true;
        }
        return false;
    }
}
