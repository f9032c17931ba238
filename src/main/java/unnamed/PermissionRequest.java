/*
 * Checks each asked permission and reports at once when none is missing. Otherwise it commits a
 * headless RequestFragment and asks for the missing permissions through it. The fragment holds the
 * list of permissions already granted and the callback. When the system answers, it appends the
 * newly granted permissions to that list, collects the denied ones, removes itself and calls the
 * callback with both. permissions must be set before callback, because callback reads the array at
 * that moment.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: new PermissionRequest(activity).permissions(...).callback(...).
 * Permissions already granted need no dialog; the rest are asked through a headless fragment, so
 * the activity needs no onRequestPermissionsResult of its own. The callback is called once.
 */
public class PermissionRequest {
    /**
     * Each request adds its own fragment under this same tag.
     */
    private static final String TAG = "unnamed.PermissionRequest";
    private static final int REQUEST_CODE = 1;
    private final FragmentActivity activity;
    /**
     * Empty until permissions is called, so a bare callback answers at once with two empty lists.
     */
    private String[] permissions = new String[0];

    public interface Callback {
        void onResult(PermissionResult result);
    }

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Sends the request; the callback hears the answer.
     */
    public void callback(Callback callback) {
        List<String> granted = new ArrayList<>();
        List<String> pending = new ArrayList<>();
        for(String permission : permissions) {
            if(ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                pending.add(permission);
            }
        }
        if(pending.isEmpty()) {
            callback.onResult(new PermissionResult(granted, new ArrayList<>()));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.granted = granted;
        fragment.callback = callback;
        // commitNow attaches the fragment before the next line runs, because a fragment must be
        // attached before it can call requestPermissions.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(pending.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Holds the request while the dialog is up and hands its answer to the callback.
     */
    public static class RequestFragment extends Fragment {
        List<String> granted;
        Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained across configuration changes, so the granted list and callback are kept
            // while the dialog is up.
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // The callback is nulled after the first answer, so a repeated or foreign result is
            // ignored.
            if(requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            // permissions and grantResults are parallel arrays. For example, asking for CAMERA and
            // READ_EXTERNAL_STORAGE with results {GRANTED, DENIED} appends CAMERA to granted and
            // READ_EXTERNAL_STORAGE to denied.
            for(int i = 0; i < permissions.length; i ++) {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                }
            }
            // The callback is taken and cleared before the fragment is removed, so it runs exactly
            // once.
            Callback answer = callback;
            callback = null;
            // Allowing state loss keeps the removal from throwing when the activity's state is
            // already saved.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            answer.onResult(new PermissionResult(granted, denied));
        }
    }
}
