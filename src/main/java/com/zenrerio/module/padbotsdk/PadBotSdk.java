/*
 * Static front that owns one PadBotService and forwards each robot command to it. init creates
 * that service once. Every other method checks isHavedInit and does nothing, or returns null,
 * until init has run. The expected order is init, then setupBluetooth with a connected GATT, then
 * commands, with clearBluetooth to detach the connection.
 */
package com.zenrerio.module.padbotsdk;

import android.bluetooth.BluetoothGatt;

/*
* 静态入口，初始化后将调用转发给 PadBotService
* */
public class PadBotSdk {
    /**
     * Set once by init and never cleared, so the first service object serves every later call.
     */
    private static boolean isHavedInit = false;
    private static PadBotService padBotService = null;


    //初始化SDK
    public static boolean init() {
        // Repeated calls keep the first service instance, and the method returns true in every
        // case.
        if (!isHavedInit) {
            isHavedInit = true;
            padBotService = new PadBotService();
        }
        return true;
    }


    /**
     * Stores the connection in PadBotService's static field; commands are dropped until this has
     * run with a non-null GATT.
     */
    public static void setupBluetooth(BluetoothGatt bluetoothGatt) {
        if (isHavedInit) {
            padBotService.setupBluetoothGatt(bluetoothGatt);
        }
    }


    public static void clearBluetooth() {
        if (isHavedInit) {
            padBotService.removeBluetoothGatt();
        }
    }


    public static void goForward() {
        if (isHavedInit) {
            padBotService.goForward();
        }
    }

    /**
     * Levels 1 to 4 choose one of four instructions; any other value sends the same instruction as
     * stop.
     */
    public static void goForwardLeft(int level) {
        if (isHavedInit) {
            padBotService.goForwardLeft(level);
        }
    }

    public static void goForwardRight(int level) {
        if (isHavedInit) {
            padBotService.goForwardRight(level);
        }
    }


    public static void goBackward() {
        if (isHavedInit) {
            padBotService.goBackward();
        }
    }

    public static void goBackwardLeft(int level) {
        if (isHavedInit) {
            padBotService.goBackwardLeft(level);
        }
    }

    public static void goBackwardRight(int level) {
        if (isHavedInit) {
            padBotService.goBackwardRight(level);
        }
    }


    public static void turnLeft() {
        if (isHavedInit) {
            padBotService.turnLeft();
        }
    }


    public static void turnRight() {
        if (isHavedInit) {
            padBotService.turnRight();
        }
    }


    public static void headRise() {
        if (isHavedInit) {
            padBotService.headRise();
        }
    }

    public static void headDown() {
        if (isHavedInit) {
            padBotService.headDown();
        }
    }


    public static void turnInfraredOn() {
        if (isHavedInit) {
            padBotService.turnInfraredOn();
        }
    }


    public static void turnInfraredOff() {
        if (isHavedInit) {
            padBotService.turnInfraredOff();
        }
    }


    public static void setSpeedLevelOne() {
        if (isHavedInit) {
            padBotService.setSpeedLevelOne();
        }
    }

    public static void setSpeedLevelTwo() {
        if (isHavedInit) {
            padBotService.setSpeedLevelTwo();
        }
    }

    public static void setSpeedLevelThree() {
        if (isHavedInit) {
            padBotService.setSpeedLevelThree();
        }
    }


    public static void stop() {
        if (isHavedInit) {
            padBotService.stop();
        }
    }


    public static void getRobotInfrared() {
        if (isHavedInit) {
            padBotService.getRobotInfrared();
        }
    }

    public static void getRobotVoltage() {
        if (isHavedInit) {
            padBotService.getRobotVoltage();
        }
    }


    public static void getRobotVersion() {
        if (isHavedInit) {
            padBotService.getRobotVersion();
        }
    }


    /**
     * Returns null before init; afterwards the string comes straight from the native library and
     * nothing is sent to the device.
     */
    public static String getNotifyCharactUuid() {
        String notifyUUIDstr = null;
        if (isHavedInit) {
            notifyUUIDstr = padBotService.getNotifyCharactUuid();
        }
        return notifyUUIDstr;
    }

    /**
     * Forwards to the service method named beginAutocharge.
     */
    public static void startAutocharge() {
        if (isHavedInit) {
            padBotService.beginAutocharge();
        }
    }

    public static void stopAutocharge() {
        if (isHavedInit) {
            padBotService.stopAutocharge();
        }
    }
}
