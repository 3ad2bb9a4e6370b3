// Stand-in for the CameraX 1.0.0-alpha API (no camera device here).
package androidx.camera.core;

import android.graphics.SurfaceTexture;

/** A camera preview. With no camera there is never an output, so the listener is never called. */
public class Preview extends UseCase {

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public interface PreviewOutput {
        SurfaceTexture getSurfaceTexture();
    }

    private final PreviewConfig config;

    public Preview(PreviewConfig config) {
        this.config = config;
    }

    /** Not kept: no output will ever be reported to it. */
    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
    }
}
