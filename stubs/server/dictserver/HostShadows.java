/*
 * Host support (Robolectric stands in for the device), registered in robolectric.properties.
 * Robolectric's own shadows of TabHost, TabSpec, TabActivity and ActivityGroup only keep a list of tabs
 * and never start the activities that the tabs host; these shadows implement nothing, so the
 * framework's real code runs and the main window's tabs are real activities. Robolectric's
 * activities answer getParent() from their shadow; here they answer with the framework's parent,
 * the main window for its tabs. Its external storage is mounted, as a device's SD card. This
 * host has no SDK sandbox, so no intent is a sandbox activity's. Its camera takes the picture that
 * is put before it (HostCamera.view, a JPEG).
 */
package dictserver;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;

public class HostShadows {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealParentActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParentActivity {
    }

    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @RealObject
        Activity realActivity;

        @Implementation
        @Override
        protected Activity getParent() {
            return reflector(ActivityReflector.class, realActivity).getParent();
        }

        @ForType(Activity.class)
        interface ActivityReflector {
            @Direct
            Activity getParent();
        }
    }

    @Implements(Environment.class)
    public static class MountedStorage extends ShadowEnvironment {
        @Implementation
        protected static String getExternalStorageState() {
            // Always reports the storage as mounted, ignoring any state a test sets through
            // ShadowEnvironment.setExternalStorageState, which Robolectric's own shadow would
            // return.
            return Environment.MEDIA_MOUNTED;
        }
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        public static byte[] view;
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, at once on the calling thread, with view as it stands
            // (null until a test sets it); the shutter and raw callbacks are ignored, unlike the
            // framework's Camera, which calls each callback it is given.
            jpeg.onPictureTaken(view, camera);
        }
    }
}
