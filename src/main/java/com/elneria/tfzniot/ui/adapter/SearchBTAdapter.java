/*
 * Adapts the list of found BluetoothDevice objects to ListView rows from the shared
 * simple_text_item layout, with the image hidden. Rows are inflated once and reused. Each bind
 * sets the text to the device name and address, or to the address alone when no name can be read.
 */
package com.elneria.tfzniot.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.utils.DensityUtil;

import java.util.ArrayList;

/**
 * Lists the Bluetooth LE devices a scan found, one 60dp row each showing the name and address.
 */
public class SearchBTAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so devices the scan adds later appear once the adapter is notified.
     */
    private final ArrayList<BluetoothDevice> elements;

    public SearchBTAdapter(Context context, ArrayList<BluetoothDevice> elements) {
        this.context = context;
        this.elements = elements;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements == null ? null : elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_text_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
            // Height and the hidden image are set only on inflation, and reused rows keep them.
            convertView.findViewById(R.id.simple_img).setVisibility(View.GONE);
        }
        BluetoothDevice device = elements.get(position);
        // getName() needs the BLUETOOTH_CONNECT permission on Android 12+, which the scan needed too.
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        ((TextView) convertView.findViewById(R.id.text_name)).setText(name == null ? device.getAddress() : name + "  " + device.getAddress());
        return convertView;
    }
}
