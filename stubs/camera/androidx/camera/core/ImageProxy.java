// Stand-in for the CameraX 1.0.0-alpha API (no camera device here).
package androidx.camera.core;

/** A captured image. None is ever produced here. */
public interface ImageProxy {
    void close();
}
