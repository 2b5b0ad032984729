/*
 * Opens an RFCOMM socket to the device at the given Bluetooth address and hands its streams to
 * ConnectionBase for writing and reading.
 */
package welvatro.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * A printer link over a Bluetooth RFCOMM socket (serial port profile) to the printer's MAC.
 */
public class Connection_Bluetooth extends ConnectionBase {

	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final String m_Address;
	private BluetoothSocket m_Socket;

	private Connection_Bluetooth(String address) {
		this.m_Address = address;
	}

	public static ConnectionBase createClient(String address) {
		return new Connection_Bluetooth(address);
	}

	@Override
	public void open() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			throw new IOException("Bluetooth is not available.");
		// Discovery is stopped before connecting, because a running scan slows the connection.
		adapter.cancelDiscovery();
		m_Socket = adapter.getRemoteDevice(m_Address).createRfcommSocketToServiceRecord(SERIAL_PORT);
		m_Socket.connect();
		m_Input = m_Socket.getInputStream();
		m_Output = m_Socket.getOutputStream();
		// Clears the closing flag so that read loops run again on a reopened link.
		setIsClosing(false);
	}

	@Override
	public void close() {
		// Errors on close are ignored, and a link that never opened has no socket to close.
		try {
			if (m_Socket != null)
				m_Socket.close();
		} catch (IOException e) {
		}
	}
}
