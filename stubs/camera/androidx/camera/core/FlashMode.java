// Stand-in for the CameraX 1.0.0-alpha API (no camera device here).
package androidx.camera.core;

public enum FlashMode {
    ON,
    OFF
}
