/* Stand-in for the hsl P2P camera SDK's DeviceStatusListener (a vendor jar that no registry serves). */
package hsl.p2pipcam.nativecaller;

public interface DeviceStatusListener {
    /** status: 0 connecting, 100 online, 101 connect failed. */
    void receiveDeviceStatus(long handle, int status);
}
