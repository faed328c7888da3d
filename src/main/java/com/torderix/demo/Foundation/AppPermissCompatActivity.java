/*
 * An AppCompatActivity base that routes runtime-permission results to per-request listeners and
 * reports, without asking, the permissions that are already held. requestPermission splits the
 * list into held and missing permissions. It stores the listener under the request code and asks
 * for the missing ones, then calls the listener at once for the held ones. The system later calls
 * onRequestPermissionsResult, which looks up the stored listener by code. getResources also resets
 * the configuration to defaults on every call.
 */
package com.torderix.demo.Foundation;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class AppPermissCompatActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public interface OnRequestPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /**
     * Keyed by the request code as a string. A later request with the same code replaces the
     * earlier listener, and entries are never removed.
     */
    private HashMap<String, OnRequestPermissionsResultListener> mListenerHashMap = new HashMap<>();

    public void requestPermission(Activity context, String[] permissions, int requestPermissionsCode, OnRequestPermissionsResultListener listener)
    {
        // Null or empty arguments return without any callback.
        if (listener == null) return;
        if (context == null) return;
        if (permissions == null) return;
        if (permissions.length == 0) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ArrayList<String> noAuthedPermissionsArray = new ArrayList<>();
            ArrayList<String> authedPermissionsArray = new ArrayList<>();
            for (int i=0; i<permissions.length; i++)
            {
                if (ActivityCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    noAuthedPermissionsArray.add(permissions[i]);
                } else {
                    authedPermissionsArray.add(permissions[i]);
                }
            }

            if (noAuthedPermissionsArray.size() > 0) {
                String[] noAuthedPermissions = new String[noAuthedPermissionsArray.size()];
                for (int i=0; i<noAuthedPermissionsArray.size(); i++){
                    noAuthedPermissions[i] = noAuthedPermissionsArray.get(i);
                }
                // The listener is stored before the request is made, so the asynchronous result
                // can find it.
                mListenerHashMap.put(Integer.toString(requestPermissionsCode), listener);
                ActivityCompat.requestPermissions(context, noAuthedPermissions, requestPermissionsCode);
            }

            if (authedPermissionsArray.size() > 0) {
                String[] authedPermissions = new String[authedPermissionsArray.size()];
                int[] grantResults = new int[authedPermissionsArray.size()];
                for (int i=0; i<authedPermissionsArray.size(); i++){
                    authedPermissions[i] = authedPermissionsArray.get(i);
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                // Permissions already held are reported immediately, possibly before the dialog's
                // answer. A mixed request therefore reaches the listener twice, once for each
                // group.
                listener.onRequestPermissionsResult(requestPermissionsCode, authedPermissions, grantResults);
            }
        } else {
            // Before Android M, every permission is reported as granted in one synchronous call.
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++)
            {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            listener.onRequestPermissionsResult(requestPermissionsCode, permissions, grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        String rcKey = Integer.toString(requestCode);
        // Listeners are found by request code. Results for a code with no stored listener are
        // dropped.
        OnRequestPermissionsResultListener listener = mListenerHashMap.get(rcKey);
        if (listener != null)
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Resources getResources() {
        // Resets the configuration to defaults (for example a font scale of 1) each time resources
        // are fetched, so user display settings do not apply in these activities.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}
