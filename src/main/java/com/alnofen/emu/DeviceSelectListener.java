package com.alnofen.emu;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DeviceSelectListener implements      
AdapterView.OnItemClickListener {

	final DeviceListActivity activity;

	DeviceSelectListener(final DeviceListActivity activity){
		this.activity = activity;
	}

	// 选择项被点击之后
	@Override
	public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
		// 取消搜索
		this.activity.bluetoothAdapter.cancelDiscovery();
		// 获取item内容，截取最后17个字符作为设备地址
		String info = ((TextView) v).getText().toString();
		// The last 17 characters must be the address, as in "Name\n00:11:22:33:44:55". The
		// "none paired" and "none found" rows hold no address, so a tap on them keeps the list open.
		String address = info.substring(Math.max(0, info.length() - 17));
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			return;
		}

		// 建立一个结果Intent
		Intent intent = new Intent();
		// The result carries only the address.
		intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);

		// 设置返回状态
		this.activity.setResult(Activity.RESULT_OK, intent);
		// 结束本Activity
		this.activity.finish();
	}

}
