/*
 * Looks up the address of a Bluetooth device by its name and reports it to a Handler.
 * getDeviceAddress first checks bonded devices, and only when none match does it register this
 * receiver and start discovery. onReceive then records matching unbonded devices and reports the
 * address when discovery finishes. The fields set in getDeviceAddress are shared with onReceive
 * and sendAddress, so it must run before any broadcast arrives; sendAddress builds a FIND or
 * NOT_FIND message and unregisters the receiver.
 */
package com.sz.fspmobile.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.sz.fspmobile.util.ActivityUtil;
import com.sz.fspmobile.util.AppDataUtility;

import java.util.Set;

public class BluetoothHelper extends BroadcastReceiver {

    /**
     * These are the message what codes sent to the caller's handler.
     */
    public static final int MSG_BLUETOOTH_START = 11;
    public static final int MSG_BLUETOOTH_FIND = 12;
    public static final int MSG_BLUETOOTH_NOT_FIND = 13;
    public static final int MSG_BLUETOOTH_NOT_AVAILABLE = 14;

    private String mFindDeviceName = "";
    private boolean isFind = false;
    private Handler handler = null;
    private Context context;
    private String mDeviceAddress = null;

    @Override
    public void onReceive(Context ctx, Intent intent) {

        String action = intent.getAction();

        if (action.equals(BluetoothDevice.ACTION_FOUND)) {

            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Bonded devices were already checked in getDeviceAddress, so discovery only considers
            // unbonded ones.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {

                if (device.getName() != null) {

                    if (device.getName().equals(mFindDeviceName)) {

                        isFind = true;
                        // A later device with the same name overwrites this, so the last match
                        // found before discovery ends is the one reported.
                        mDeviceAddress = device.getAddress();

                    }
                }

            }
        } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

            sendAddress(mDeviceAddress);
        }

    }

    public void getDeviceAddress(Context context, Handler handler,
                                 String deviceName) {

        this.handler = handler;
        isFind = false;
        this.context = context;
        mFindDeviceName = deviceName;
        // Reset so that an address from an earlier search is not reported for this one.
        mDeviceAddress = "";

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            if (handler != null)
                handler.sendEmptyMessage(MSG_BLUETOOTH_NOT_AVAILABLE);
            return;
        }

        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {

            for (BluetoothDevice device : pairedDevices) {
                if (device.getName() != null) {
                    if (device.getName().equals(mFindDeviceName)) {
                        isFind = true;
                        // Each bonded device with a matching name triggers its own message, so
                        // duplicate names produce several FIND messages.
                        sendAddress(device.getAddress());
                    }
                }
            }

        }

        if (isFind)
            return;

        IntentFilter filter;
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered for two filters, and one unregisterReceiver call in
        // sendAddress removes both registrations.
        context.registerReceiver(this, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(this, filter);

        // Any discovery already in progress is cancelled before a new one starts.
        if (btAdapter.isDiscovering())
            btAdapter.cancelDiscovery();

        if (handler != null)
            handler.sendEmptyMessage(MSG_BLUETOOTH_START);

        // Discovery runs asynchronously. Results arrive through onReceive, unless it fails to start.
        if (!btAdapter.startDiscovery())
            sendAddress(mDeviceAddress);

    }

    private void sendAddress(String address) {
        if (handler != null) {

            // isNotNull on the address decides between FIND and NOT_FIND.
            Message msg = ActivityUtil.makeHandlerMessage(handler,
                    AppDataUtility.isNotNull(address) ? MSG_BLUETOOTH_FIND
                            : MSG_BLUETOOTH_NOT_FIND, address);
            handler.sendMessage(msg);
        }
        try {
            // This throws IllegalArgumentException when the receiver was never registered, as on
            // the bonded-device path, and the catch swallows it.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // 등록되지 않은 리시버는 무시한다.
        }
    }

}
