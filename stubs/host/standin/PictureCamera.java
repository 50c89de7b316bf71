/*
 * Stand-in for the device camera under Robolectric (a shadow of android.hardware.Camera; use it
 * with @Config(shadows = PictureCamera.class)). Robolectric's own ShadowCamera has no cameras and
 * hands takePicture an empty JPEG; this one describes a phone with a back camera (sensor turned
 * 90 degrees, with flash) and a front camera (270 degrees, no flash), and takePicture hands out
 * the bytes of the picture file that the system property "picture" names, as the sensor's JPEG.
 */
package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {
    public static final String PICTURE_PROPERTY = "picture";

    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = cameraId == 0 ? 90 : 270;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        if (cameraId == 0) {
            parameters.set("flash-mode-values", "auto,on,off");
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else {
            parameters.remove("flash-mode-values");
            parameters.remove("flash-mode");
        }
        return camera;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(readPicture(), camera);
        }
    }

    private static byte[] readPicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null) {
            throw new IllegalStateException("the camera stand-in needs -D" + PICTURE_PROPERTY + "=<picture file>");
        }
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
