// Stand-in for easypermissions (the served 3.0.0 is AndroidX-based and clashes with the support library): the same
// calls done with the support library's ContextCompat and ActivityCompat.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);
        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * The rationale argument is ignored in this stub, which always goes straight to the system
     * dialog, unlike easypermissions, which first shows the rationale when the system says one
     * should be shown.
     */
    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object r : receivers) {
            if (r instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) ((PermissionCallbacks) r).onPermissionsGranted(requestCode, granted);
                if (!denied.isEmpty()) ((PermissionCallbacks) r).onPermissionsDenied(requestCode, denied);
            }
            if (!granted.isEmpty() && denied.isEmpty()) runAnnotatedMethods(r, requestCode);
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // Only methods declared on the receiver's own class are searched here, unlike
        // easypermissions, which also walks its superclasses.
        for (Method m : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted a = m.getAnnotation(AfterPermissionGranted.class);
            if (a == null || a.value() != requestCode) continue;
            if (m.getParameterTypes().length > 0) throw new RuntimeException("@AfterPermissionGranted method " + m.getName() + " must take no arguments");
            try {
                m.setAccessible(true);
                m.invoke(receiver);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
