package net.quavato.vdapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Conexion Bluetooth (puerto serie, RFCOMM) con la impresora. connect() conecta en un hilo propio;
 * cada cambio de estado y cada evento llega a la pantalla como mensaje del Handler
 * (functions.MESSAGE_*). Estados: 0 sin iniciar, 1 escuchando, 2 conectando, 3 conectado.
 */
public class BluetoothService {

	//region Variables
	static final int STATE_NONE = 0;
	static final int STATE_LISTEN = 1;
	static final int STATE_CONNECTING = 2;
	static final int STATE_CONNECTED = 3;

	// UUID del perfil de puerto serie (SPP) de las impresoras
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;
	//endregion

	public BluetoothService(Context context, Handler handler) {
		// null si el equipo no tiene Bluetooth: ninguna llamada lo usa entonces
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	/**
	 * Every state change is also posted to the Handler as MESSAGE_STATE_CHANGE, with the new state
	 * in arg1.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(functions.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Cancela cualquier conexion y queda a la espera (estado 1). */
	public synchronized void start() {
		cancelThreads();
		setState(STATE_LISTEN);
	}

	public synchronized void connect(BluetoothDevice device) {
		// An earlier attempt or open connection is closed first, so at most one ConnectThread or
		// ConnectedThread is live. The state turns to 2 at once; the outcome arrives later from
		// the thread.
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(ConnectedThread connection, BluetoothDevice device) {
		// Cleared before cancelThreads because ConnectThread.cancel would close the same socket
		// the new connection reads from.
		mConnectThread = null;
		cancelThreads();
		mConnectedThread = connection;
		mConnectedThread.start();

		// The device name reaches the Handler before the state change to 3.
		enviar(functions.MESSAGE_DEVICE_NAME, functions.DEVICE_NAME, device.getName());
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/** Escribe los bytes en la impresora conectada; fuera del estado 3 no hace nada. */
	public void write(byte[] out) {
		ConnectedThread r;
		// The thread is taken under the lock but written to outside it, so a slow write does not
		// block the state calls. Null data is ignored.
		synchronized (this) {
			if (mState != STATE_CONNECTED || out == null) return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	// Avisa la falla (6 o 7) y vuelve a escuchar (estado 1)
	private synchronized void failed(int what, String text) {
		enviar(what, functions.TOAST, text);
		start();
	}

	private void enviar(int what, String key, String value) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	//region Hilos
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		public void run() {
			ConnectedThread connection;
			try {
				// A running discovery is cancelled before connecting. mAdapter is null on devices
				// without Bluetooth.
				if (mAdapter != null) mAdapter.cancelDiscovery();
				try {
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
					mmSocket.connect();
				} catch (IOException e) {
					// algunas impresoras solo aceptan la conexion sin cifrar
					close();
					// If the unencrypted retry also throws, the outer catch reports the failure.
					mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
					mmSocket.connect();
				}
				// Built inside the try because getting the streams can throw IOException, which
				// counts as a failed connection.
				connection = new ConnectedThread(mmSocket);
			} catch (IOException | SecurityException e) {
				close();
				synchronized (BluetoothService.this) {
					// stop() or a newer connect() already replaced this attempt, so its failure is
					// not reported.
					if (mConnectThread != this) return;
					mConnectThread = null;
				}
				failed(functions.MESSAGE_UNABLE_CONNECT, "No se pudo conectar la impresora");
				return;
			}
			synchronized (BluetoothService.this) {
				// Superseded after connecting: the new socket is closed instead of handed over.
				if (mConnectThread != this) {
					close();
					return;
				}
				connected(connection, mmDevice);
			}
		}

		private void close() {
			try {
				if (mmSocket != null) mmSocket.close();
			} catch (IOException e) {
				// nada que cerrar
			}
		}

		void cancel() {
			close();
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			mmSocket = socket;
			mmInStream = socket.getInputStream();
			mmOutStream = socket.getOutputStream();
			// Daemon, so a blocked read does not keep the process alive.
			setDaemon(true);
		}

		public void run() {
			byte[] buffer = new byte[256];
			try {
				while (true) {
					int bytes = mmInStream.read(buffer);
					// read() returns -1 at end of stream; that is handled as a lost connection.
					if (bytes < 0) throw new IOException("fin de la conexion");
					// The next read reuses the buffer, so each message carries its own copy. arg1
					// is the count of valid bytes.
					mHandler.obtainMessage(functions.MESSAGE_READ, bytes, -1, buffer.clone()).sendToTarget();
				}
			} catch (IOException e) {
				synchronized (BluetoothService.this) {
					// Only the current connection reports a loss; one already replaced exits
					// quietly.
					if (mConnectedThread != this) return;
					mConnectedThread = null;
				}
				failed(functions.MESSAGE_CONNECTION_LOST, "Se perdio la conexion con la impresora");
			}
		}

		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
				mHandler.obtainMessage(functions.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				// la perdida de la conexion la informa el hilo de lectura
			}
		}

		void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				// ya cerrado
			}
		}
	}
	//endregion
}
