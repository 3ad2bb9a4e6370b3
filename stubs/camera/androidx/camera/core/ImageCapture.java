// Stand-in for the CameraX 1.0.0-alpha API (no camera device here).
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Still capture. With no camera a capture always fails: takePicture answers the listener's onError
 * through a post on the main looper, as a real capture reports there after takePicture returns.
 */
public class ImageCapture extends UseCase {

    public enum CaptureMode {
        /**
         * CameraX also has MAX_QUALITY.
         */
        MIN_LATENCY
    }

    public enum UseCaseError {
        UNKNOWN_ERROR
    }

    public abstract static class OnImageCapturedListener {
        public abstract void onCaptureSuccess(ImageProxy image, int rotationDegrees);

        public void onError(UseCaseError useCaseError, String message, Throwable cause) {
        }
    }

    private final ImageCaptureConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FlashMode flashMode = FlashMode.OFF;
    private int targetRotation;

    public ImageCapture(ImageCaptureConfig config) {
        this.config = config;
    }

    /**
     * Only stored; CameraX applies it to captures.
     */
    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    /** @param rotation one of the Surface.ROTATION_ values */
    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    public void takePicture(OnImageCapturedListener listener) {
        mainHandler.post(() -> listener.onError(UseCaseError.UNKNOWN_ERROR, "No camera device", null));
    }
}
