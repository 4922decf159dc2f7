/*
 * Stand-in for CameraX's device-quirk marker interface (CameraX is not used here).
 */
package androidx.camera.core.impl;

public interface Quirk {
}
