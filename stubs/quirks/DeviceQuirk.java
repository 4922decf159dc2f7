/*
 * Stand-in for CameraX's device-quirk marker interface, under the name the app's code uses.
 */
package quirks;

public interface DeviceQuirk {
}
