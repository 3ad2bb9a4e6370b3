// Stand-in for the CameraX 1.0.0-alpha API (no camera device here).
package androidx.camera.core;

import android.util.Rational;
import android.util.Size;

/** The settings of a Preview; kept as given. */
public final class PreviewConfig {
    /**
     * The three settings are kept without any check and with no getters in this stub, unlike
     * CameraX, whose PreviewConfig lets them be read back.
     */
    private final CameraX.LensFacing lensFacing;
    private final Rational targetAspectRatio;
    private final Size targetResolution;

    private PreviewConfig(Builder builder) {
        lensFacing = builder.lensFacing;
        targetAspectRatio = builder.targetAspectRatio;
        targetResolution = builder.targetResolution;
    }

    public static final class Builder {
        private CameraX.LensFacing lensFacing;
        private Rational targetAspectRatio;
        private Size targetResolution;

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder setTargetAspectRatio(Rational aspectRatio) {
            targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig(this);
        }
    }
}
