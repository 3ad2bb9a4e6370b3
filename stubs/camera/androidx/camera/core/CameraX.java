// Stand-in for the CameraX 1.0.0-alpha API (no camera device here).
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Binding only holds the use cases: there is no camera to open. */
public final class CameraX {

    public enum LensFacing {
        /**
         * BACK only; CameraX also has FRONT.
         */
        BACK
    }

    private static final List<UseCase> bound = new ArrayList<>();

    private CameraX() {
    }

    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
    }

    public static void unbindAll() {
        bound.clear();
    }
}
