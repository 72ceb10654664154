/*
 * Chooses a Bluetooth printer. Creation checks for an adapter, registers for search broadcasts,
 * and asks for permission when needed before listing bonded devices. Each row holds a name and a
 * MAC on two lines, and the click handler takes the MAC from the row's end. Found devices that
 * aren't bonded are added as broadcasts arrive.
 */
package net.quavato.vdapp;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lista las impresoras Bluetooth emparejadas y las que encuentra "Buscar". Al tocar una devuelve
 * RESULT_OK con su MAC en EXTRA_DEVICE_ADDRESS; al volver sin elegir, RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

	/**
	 * Key under which the caller reads the chosen MAC.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Request codes that tell the turn-on dialog's result apart from the permission result.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_PERMISOS = 3;

	//region Variables
	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevicesArrayAdapter;
	private TextView txtTitulo;
	private Button btnBuscar;
	/**
	 * Only set once the receiver is registered, which only happens when an adapter exists;
	 * onDestroy relies on it to skip both calls when there is no adapter.
	 */
	private boolean receiverRegistrado = false;
	//endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set first, so leaving in any way without a pick reports RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		txtTitulo = (TextView) findViewById(R.id.deviceListTxtTitulo);
		btnBuscar = (Button) findViewById(R.id.deviceListBotonBuscar);
		btnBuscar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
			}
		});

		mDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView lista = (ListView) findViewById(R.id.deviceListListView);
		lista.setAdapter(mDevicesArrayAdapter);
		lista.setOnItemClickListener(mDeviceClickListener);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter the screen stays empty and searching is disabled; nothing is registered.
		if (mBtAdapter == null) {
			txtTitulo.setText("Bluetooth no disponible");
			btnBuscar.setEnabled(false);
			return;
		}

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before the permission check, so a search started after a late grant is still
		// heard.
		registerReceiver(mReceiver, filter);
		receiverRegistrado = true;

		// Desde Android 12 conectar y buscar piden permiso al usuario
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			// Both permissions are asked for at once; the answer comes back in
			// onRequestPermissionsResult.
			requestPermissions(new String[] {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, REQUEST_PERMISOS);
		} else {
			// Reached on older Android versions, or when the permission is already granted.
			showPairedDevices();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistrado) {
			try {
				// Discovery is stopped before the receiver goes, so no search keeps running after
				// the screen is closed.
				mBtAdapter.cancelDiscovery();
			} catch (SecurityException e) {
				// sin permiso no hay busqueda que cancelar
			}
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result, BLUETOOTH_CONNECT, decides; an empty result counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			showPairedDevices();
		} else {
			txtTitulo.setText("Sin permiso para usar Bluetooth");
			btnBuscar.setEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the user declines to turn Bluetooth on, nothing changes and the title stays
		// "Bluetooth apagado".
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			showPairedDevices();
		}
	}

	/** Con el Bluetooth apagado pide encenderlo; si no, lista las impresoras emparejadas. */
	private void showPairedDevices() {
		// The list is only built once the adapter is on; the turn-on result calls this method
		// again.
		if (!mBtAdapter.isEnabled()) {
			txtTitulo.setText("Bluetooth apagado");
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
			return;
		}
		// Cleared first, so calling this again doesn't list a device twice.
		mDevicesArrayAdapter.clear();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			// The row format, a name then a newline then the MAC, is what the click handler and
			// the duplicate check depend on.
			mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		}
		txtTitulo.setText(mDevicesArrayAdapter.isEmpty() ? "No hay impresoras emparejadas" : "Seleccione la impresora");
	}

	private void doDiscovery() {
		txtTitulo.setText("Buscando impresoras...");
		// A running search is stopped first, so each press starts a new one.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// The choice is made, so any search still running is stopped.
			mBtAdapter.cancelDiscovery();
			// la MAC son los ultimos 17 caracteres del renglon
			String info = mDevicesArrayAdapter.getItem(position);
			// A MAC is six two-digit hex pairs joined by five colons, 17 characters, so it can be
			// cut from the end whatever the name is, even null.
			String address = info.substring(info.length() - 17);

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	// Agrega las impresoras encontradas que no estan emparejadas
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String item = device.getName() + "\n" + device.getAddress();
				// Bonded devices are already listed, and getPosition matches the exact row text,
				// so a device reported twice is added once.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED && mDevicesArrayAdapter.getPosition(item) < 0) {
					mDevicesArrayAdapter.add(item);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// The title reflects the whole list, bonded devices included.
				txtTitulo.setText(mDevicesArrayAdapter.isEmpty() ? "No se encontraron impresoras" : "Seleccione la impresora");
			}
		}
	};
}
