package com.alnofen.emu;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Set;

/**
 * Shows bonded devices and scan results in two lists. Both lists share one click listener.
 */
public class DeviceListActivity extends Activity {
	/**
	 * Return Intent extra
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	// Member fields
	   BluetoothAdapter bluetoothAdapter;


	   // Newly discovered devices
	   ArrayAdapter<String> newDevicesAdapter;

	   // Paired devices
	   private ArrayAdapter<String> pairedDevicesAdapter;

	   // The on-click listener for all devices in the ListViews
	   private AdapterView.OnItemClickListener deviceClickListener =new DeviceSelectListener(this);

	   // The BroadcastReceiver that listens for discovered devices and
	   // changes the title when discovery is finished
	   private final BroadcastReceiver discoveryReceiver =new DeviceDiscoveryReceiver(this);

	   /**
	    * Shows the scanning title and the new-devices header, then starts a fresh scan.
	    */
	   final void doDiscovery() {

	      // Indicate scanning in the title
	      setProgressBarIndeterminateVisibility(true);
	      setTitle(R.string.scanning);

	      // Turn on sub-title for new devices
	      findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

	      // If we're already discovering, stop it
	      if (bluetoothAdapter.isDiscovering()) {
	         // A scan already running is cancelled first so the new request starts from scratch.
	         bluetoothAdapter.cancelDiscovery();
	      }

	      // Request discover from BluetoothAdapter
	      bluetoothAdapter.startDiscovery();
	   }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup the window
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// The progress window feature requested above must come before setContentView, or Android
		// rejects it.
		setContentView(R.layout.device_list);

		// Set result CANCELED in case the user backs out
		setResult(Activity.RESULT_CANCELED);

		// Initialize the button to perform device discovery
		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new ScanClickListener(this));



		// Initialize array adapters. One for already paired devices and
		// one for newly discovered devices
		pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		// Find and set up the ListView for paired devices
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(deviceClickListener);

		// Find and set up the ListView for newly discovered devices
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(deviceClickListener);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered for found and finished broadcasts and is unregistered
		// once in onDestroy.
		this.registerReceiver(discoveryReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);

		// Get the local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {
			// The paired header appears only when at least one bonded device exists.
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				// Each row is the name, a newline, then the address, with the address last.
				pairedDevicesAdapter.add(device.getName() + "\n"+ device.getAddress());
			}
		} else {
			String noDevices = getResources().getText(R.string.none_paired).toString();
			// With nothing paired, the list holds a single placeholder text row instead.
			pairedDevicesAdapter.add(noDevices);
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null) {
			// Stops any scan started by doDiscovery so it does not continue after this screen is
			// gone.
			bluetoothAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		this.unregisterReceiver(discoveryReceiver);
	}
}
