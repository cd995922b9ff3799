/*
 * Keeps the camera that serves as a torch. A caller checks isLedLightSupport, opens the camera
 * once with initLedLight, switches torch mode with setLedLightOn and setLedLightOff, and hands it
 * back with ledRelease. The camera field is the shared state: it is null before a successful open,
 * after a failed one and after release.
 */
package om.lampp.torche.flashlightt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * The camera LED used as a torch, through android.hardware.Camera.
 */
public class LedLight {

    private Context context;
    Camera camera;

    public LedLight(Context context) {
        this.context = context;
    }

    boolean isLedLightSupport() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Opens the camera. False when there is none or it is busy.
     */
    boolean initLedLight() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        return camera != null;
    }

    /**
     * Needs a camera from initLedLight. If camera is null, the NullPointerException is a
     * RuntimeException, so the method returns false, just as it does when setting parameters or
     * starting the preview fails.
     */
    boolean setLedLightOn() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    void setLedLightOff() {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        camera.stopPreview();
    }

    void ledRelease() {
        if (camera != null)
            camera.release();
        camera = null;
    }
}
