/*
 * Receives Bluetooth discovery broadcasts for the device list screen. Each newly found unpaired
 * device is appended to the new devices list as its name and address on two lines. When discovery
 * ends, the busy indicator is hidden, the title is reset, and a placeholder row is added if
 * nothing was found.
 */
package com.alnofen.emu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeviceDiscoveryReceiver
extends BroadcastReceiver {

	final DeviceListActivity activity;

	DeviceDiscoveryReceiver(DeviceListActivity activity) {
		super();
		this.activity = activity;
	}

	// 处理蓝牙搜索广播
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// 找到了设备
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			// 获取ACTION_FOUND寄宿的device对象
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// 过滤掉已经匹配的设备 
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				// Paired devices never enter the new devices list.
				return;
			} else {
				// 添加设备信息到ArrayAdapter
				activity.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
			}

			// 搜索结束
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

			activity.setProgressBarIndeterminateVisibility(false);
			activity.setTitle(R.string.title_select_device);

			// 如果搜索结束还没有搜索到新的设备则提示 Nothing found
			if (activity.newDevicesAdapter.getCount() == 0) {
				String noDevices = activity.getResources().getText(R.string.none_found).toString();
				activity.newDevicesAdapter.add(noDevices);
			}

		}
	}

}
