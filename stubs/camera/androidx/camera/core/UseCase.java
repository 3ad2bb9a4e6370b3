// Stand-in for the CameraX 1.0.0-alpha API (no camera device here).
package androidx.camera.core;

/** A use case bound to a lifecycle through CameraX. */
public abstract class UseCase {
    UseCase() {
    }
}
