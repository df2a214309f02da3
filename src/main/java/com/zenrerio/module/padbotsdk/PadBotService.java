/*
 * Turns robot commands into instruction strings from PadBotLib.padbot and writes them to a
 * Bluetooth LE device. Each command method picks one fixed int code, gets the string from padbot
 * and passes it to sendInstruction. sendInstruction writes it without response to a characteristic
 * whose service and characteristic UUID strings also come from padbot. The GATT connection is a
 * static field set by setupBluetoothGatt and shared by all instances; commands sent before it is
 * set, or after removeBluetoothGatt, are dropped. As an Android Service, the class only binds and
 * hands itself out through LocalBinder.
 */
package com.zenrerio.module.padbotsdk;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zenrerio.module.padbot.PadBotLib;

import java.util.UUID;

/*
* 通过蓝牙 GATT 向名称以 "P" 开头的设备发送由 JNI 获取的指令
* */
@SuppressLint({"InlinedApi", "NewApi"})
public class PadBotService extends Service {
    // Static, so every PadBotService instance sends through whichever connection was set last.
    private static BluetoothGatt mBluetoothGatt;
    private final IBinder mBinder = new LocalBinder();

    public void setupBluetoothGatt(BluetoothGatt bluetoothGatt) {
        mBluetoothGatt = bluetoothGatt;
    }

    public void removeBluetoothGatt() {
        mBluetoothGatt = null;
    }


    public void goForward() {
        String orderStr = PadBotLib.padbot(1221);
        sendInstruction(orderStr);
    }


    //控制左前
    public void goForwardLeft(int level) {
        // No level throws; every int is accepted, and values outside 1–4 reach the final else.
        String orderStr;
        if (1 == level) {
            //左前
            orderStr = PadBotLib.padbot(6392);
        } else if (2 == level) {
            //左前2
            orderStr = PadBotLib.padbot(6259);
        } else if (3 == level) {
            //左前3
            orderStr = PadBotLib.padbot(3146);
        } else if (4 == level) {
            //左前4
            orderStr = PadBotLib.padbot(2048);
        } else {
            //其他：与 stop 相同的指令
            orderStr = PadBotLib.padbot(1314);
        }
        sendInstruction(orderStr);
    }


    //控制右前
    public void goForwardRight(int level) {
        // Uses the same level scheme as goForwardLeft, with its own four codes.
        String orderStr;
        if (1 == level) {
            //右前
            orderStr = PadBotLib.padbot(5354);
        } else if (2 == level) {
            //右前2
            orderStr = PadBotLib.padbot(5566);
        } else if (3 == level) {
            //右前3
            orderStr = PadBotLib.padbot(6687);
        } else if (4 == level) {
            //右前4
            orderStr = PadBotLib.padbot(6464);
        } else {
            //其他：与 stop 相同的指令
            orderStr = PadBotLib.padbot(1314);
        }
        sendInstruction(orderStr);
    }


    //控制后退
    public void goBackward() {
        String orderStr = PadBotLib.padbot(9527);
        sendInstruction(orderStr);
    }

    //控制左后转
    public void goBackwardLeft(int level) {
        // Uses the same level scheme as goForwardLeft, with its own four codes.
        String orderStr;
        if (1 == level) {
            //左后
            orderStr = PadBotLib.padbot(9801);
        } else if (2 == level) {
            //左后2
            orderStr = PadBotLib.padbot(4375);
        } else if (3 == level) {
            //左后3
            orderStr = PadBotLib.padbot(8687);
        } else if (4 == level) {
            //左后4
            orderStr = PadBotLib.padbot(9695);
        } else {
            //其他：与 stop 相同的指令
            orderStr = PadBotLib.padbot(1314);
        }
        sendInstruction(orderStr);
    }


    //控制右后转
    public void goBackwardRight(int level) {
        // Uses the same level scheme as goForwardLeft, with its own four codes.
        String orderStr;
        if (1 == level) {
            //右后
            orderStr = PadBotLib.padbot(7776);
        } else if (2 == level) {
            //右后2
            orderStr = PadBotLib.padbot(6801);
        } else if (3 == level) {
            //右后3
            orderStr = PadBotLib.padbot(7327);
        } else if (4 == level) {
            //右后4
            orderStr = PadBotLib.padbot(5812);
        } else {
            //其他：与 stop 相同的指令
            orderStr = PadBotLib.padbot(1314);
        }
        sendInstruction(orderStr);
    }

    public void turnLeft() {
        String infoStr = PadBotLib.padbot(1801);
        sendInstruction(infoStr);
    }

    public void turnRight() {
        String infoStr = PadBotLib.padbot(1513);
        sendInstruction(infoStr);
    }


    public void headRise() {
        String infoStr = PadBotLib.padbot(4789);
        sendInstruction(infoStr);
    }


    public void headDown() {
        String infoStr = PadBotLib.padbot(1395);
        sendInstruction(infoStr);
    }


    public void turnInfraredOn() {
        String infoStr = PadBotLib.padbot(1371);
        sendInstruction(infoStr);
    }


    public void turnInfraredOff() {
        String infoStr = PadBotLib.padbot(7282);
        sendInstruction(infoStr);
    }


    // Each speed change is its own instruction; the movement methods send the same fixed codes
    // whatever speed was chosen.
    public void setSpeedLevelOne() {
        String infoStr = PadBotLib.padbot(2222);
        sendInstruction(infoStr);
    }

    public void setSpeedLevelTwo() {
        String infoStr = PadBotLib.padbot(3333);
        sendInstruction(infoStr);
    }

    public void setSpeedLevelThree() {
        String infoStr = PadBotLib.padbot(4444);
        sendInstruction(infoStr);
    }


    public void stop() {
        String infoStr = PadBotLib.padbot(1314);
        sendInstruction(infoStr);
    }


    // Only returns the native string; it does not use or need the GATT connection.
    public String getNotifyCharactUuid() {
        String infoStr = PadBotLib.padbot(5558);
        return infoStr;
    }


    // Only sends the query and logs the instruction; nothing here reads a reply.
    public void getRobotInfrared() {
        String specialKeyInstr = PadBotLib.padbot(1313);
        Log.i("当前发送指令--查询红外", specialKeyInstr);
        sendInstruction(specialKeyInstr);
    }


    public void getRobotVoltage() {
        String specialKeyInstr = PadBotLib.padbot(1111);
        Log.i("当前发送指令--查询电压", specialKeyInstr);
        sendInstruction(specialKeyInstr);
    }


    public void getRobotVersion() {
        String specialKeyInstr = PadBotLib.padbot(1212);
        Log.i("当前发送指令--查询版本", specialKeyInstr);
        sendInstruction(specialKeyInstr);
    }


    // Sent through sendInstruction like any movement command, so it is also dropped when no
    // suitable device is connected.
    public void beginAutocharge() {
        String specialKeyInstr = PadBotLib.padbot(3444);
        Log.i("当前发送指令--开始充电", specialKeyInstr);
        sendInstruction(specialKeyInstr);
    }


    public void stopAutocharge() {
        String specialKeyInstr = PadBotLib.padbot(4333);
        Log.i("当前发送指令--结束搜索自动充电", specialKeyInstr);
        sendInstruction(specialKeyInstr);
    }


    /*
    * @param orderStr
    * 发送指令给设备，通过JNI获取指令
    * */
    private boolean sendInstruction(String orderStr) {
        // Returns true only when a write was started; every caller in this class ignores the
        // result.
        boolean writeSuccess = false;
        if (mBluetoothGatt != null) {
            BluetoothDevice currentDevice = mBluetoothGatt.getDevice();
            if (currentDevice != null) {
                String crrentDeviceName = currentDevice.getName();
                // A null or empty device name becomes "", which fails the "P" check, so only names
                // starting with an uppercase P get instructions.
                String crrentDeviceNameStr = (crrentDeviceName == null || crrentDeviceName.isEmpty()) ? "" : crrentDeviceName.substring(0, 1);
                if ("P".equals(crrentDeviceNameStr)) {
                    // UUID.fromString throws IllegalArgumentException if the native string is not
                    // a valid UUID.
                    String GATT_SERVICE = PadBotLib.padbot(8593);
                    BluetoothGattService mBluetoothGattServer = mBluetoothGatt.getService(UUID.fromString(GATT_SERVICE));
                    if (mBluetoothGattServer != null) {
                        String CHARACTERISTIC_WRITE = PadBotLib.padbot(2349);
                        BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGattServer.getCharacteristic(UUID.fromString(CHARACTERISTIC_WRITE));
                        if (mBluetoothGattCharacteristic != null) {
                            Log.i("order", "发送指令" + orderStr);
                            mBluetoothGattCharacteristic.setValue(orderStr);
                            // With WRITE_TYPE_NO_RESPONSE, writeCharacteristic reports only
                            // whether the write was started, not that the device received it.
                            mBluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            writeSuccess = mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
                        }
                    }
                }
            }
        }
        return writeSuccess;
    }

    // Binding returns the same LocalBinder for every intent.
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // Lets a bound client in this package get the running service instance through getService.
    public class LocalBinder extends Binder {
        PadBotService getService() {
            return PadBotService.this;
        }
    }
}
