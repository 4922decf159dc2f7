/*
 * Stand-in for CameraX's ImageProxy (CameraX is not used here): an image whose planes hand out
 * their pixel bytes.
 */
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy {
    PlaneProxy[] getPlanes();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
