// Stand-in for the CameraX 1.0.0-alpha API (no camera device here).
package androidx.camera.core;

/** The settings of an ImageCapture; kept as given. */
public final class ImageCaptureConfig {
    /**
     * Never read in this stub, unlike CameraX, which chooses the camera by it.
     */
    private final CameraX.LensFacing lensFacing;
    private final ImageCapture.CaptureMode captureMode;

    private ImageCaptureConfig(Builder builder) {
        lensFacing = builder.lensFacing;
        captureMode = builder.captureMode;
    }

    public static final class Builder {
        private CameraX.LensFacing lensFacing;
        private ImageCapture.CaptureMode captureMode;

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder setCaptureMode(ImageCapture.CaptureMode captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public ImageCaptureConfig build() {
            return new ImageCaptureConfig(this);
        }
    }
}
