/* Stand-in for the hsl P2P camera SDK's BridgeService (hsl.p2pipcam.nativecaller, a vendor jar that no registry
 * serves): the service the app starts, and the holder of the listeners the SDK calls back. */
package hsl.p2pipcam.nativecaller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BridgeService extends Service {
    static volatile DeviceStatusListener deviceStatusListener;
    static volatile PlayListener playListener;

    public static void setDeviceStatusListener(DeviceStatusListener listener) {
        deviceStatusListener = listener;
    }

    public static void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
