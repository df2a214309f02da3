/* Stand-in for the hsl P2P camera SDK's SystemValue (a vendor jar that no registry serves): the camera the player
 * shows. */
package hsl.p2pipcam.nativecaller;

public class SystemValue {
    public static String deviceName;
    public static String deviceId;
    public static String devicePass;
}
