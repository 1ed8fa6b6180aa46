/*
 * Runs one netplay link on its own thread. run() first makes the connection: a host accepts one
 * peer, a joiner connects. It then reads framed messages until the link ends and turns each one
 * into a handler event. post and processNext share the events queue and the idle flag under the
 * object's lock, so the handler has at most one event outstanding at a time. The send methods may
 * be called from other threads. close() can run at any point, and the reading thread then ends
 * through finish.
 */
package com.alnofen.fba;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.UUID;

/**
 * A netplay link to one other player, over TCP or Bluetooth. The host waits for one peer, the
 * joiner connects to it. Each message is a type byte, a four-byte length and that many bytes.
 * What arrives is queued and handed to MessageHandler one event at a time (1 connected,
 * 2 disconnected with the reason in arg1, 3 next, 4 reset, 5 state bytes); the handler asks for
 * the following one with processNext, so a state is loaded before the keys sent after it apply.
 * Reasons: 0 no connection was made, 1 the link broke, 2 the peer said goodbye.
 */
public class NetplaySession extends Thread {
	static final int MSG_KEYS = 1;
	static final int MSG_RESET = 2;
	static final int MSG_STATE = 3;
	static final int MSG_BYE = 4;

	/**
	 * The Bluetooth host registers this UUID and the joiner looks it up, so both sides must use
	 * the same value.
	 */
	static final UUID SERVICE_UUID = UUID.fromString("7d3c9a52-0b8e-4f6a-9a1e-52c4e1f0a6b3");

	final Handler handler;
	private final boolean host;
	private String address;
	private int port;
	private BluetoothDevice device;
	private ServerSocket server;
	BluetoothServerSocket btServer;
	/**
	 * Set before a connect or accept completes. A close() on another thread can then close a link
	 * that is still connecting, which makes the pending connect fail.
	 */
	private volatile Closeable link;
	private volatile DataOutputStream out;
	/**
	 * Once true, finish posts no disconnect event and received messages are dropped. close() sets
	 * it first; finish sets it otherwise.
	 */
	private volatile boolean closed;
	private final LinkedList<Message> events = new LinkedList<Message>();
	/**
	 * True when the handler has no event outstanding, so the next post is dispatched at once
	 * instead of being queued.
	 */
	private boolean idle = true;
	// the other player's keys and a reset of the other side, as handed on to the handler
	volatile int remoteKeys;
	volatile boolean remoteReset;

	/** Hosts over TCP: the port is open when this returns. */
	NetplaySession(Handler handler, int port) throws IOException {
		this.handler = handler;
		host = true;
		server = new ServerSocket(port);
	}

	/** Joins the TCP host at address and port. */
	NetplaySession(Handler handler, String address, int port) {
		this.handler = handler;
		host = false;
		this.address = address;
		this.port = port;
	}

	/** Hosts over Bluetooth. */
	NetplaySession(Handler handler, BluetoothAdapter adapter) throws IOException {
		this.handler = handler;
		host = true;
		btServer = adapter.listenUsingRfcommWithServiceRecord("netplay", SERVICE_UUID);
	}

	/** Joins a Bluetooth host. */
	NetplaySession(Handler handler, BluetoothDevice device) {
		this.handler = handler;
		host = false;
		this.device = device;
	}

	public boolean isHost() {
		return host;
	}

	@Override
	public void run() {
		InputStream in;
		OutputStream os;
		try {
			if (server != null) {
				// Blocks until one peer connects; closing the server straight away keeps a second
				// peer out. If close() shuts the server during the wait, accept throws, and
				// finish(0) posts nothing because closed is already set.
				Socket s = server.accept();
				server.close();
				link = s;
				in = s.getInputStream();
				os = s.getOutputStream();
			} else if (btServer != null) {
				BluetoothSocket s = btServer.accept();
				btServer.close();
				link = s;
				in = s.getInputStream();
				os = s.getOutputStream();
			} else if (device != null) {
				// link is assigned before connect so that close() can abort a connect in progress.
				BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
				link = s;
				s.connect();
				in = s.getInputStream();
				os = s.getOutputStream();
			} else {
				Socket s = new Socket();
				link = s;
				// Gives up after 10000 ms. TCP_NODELAY turns off Nagle's algorithm, so the small
				// key messages go out without waiting to be batched.
				s.connect(new InetSocketAddress(address, port), 10000);
				s.setTcpNoDelay(true);
				in = s.getInputStream();
				os = s.getOutputStream();
			}
		} catch (IOException | IllegalArgumentException e) {
			// no connection was made (a port outside 1-65535 included): the default reason
			finish(0);
			return;
		}
		// close() ran while the connection was being made: finish(0) closes the new link and posts
		// nothing, since closed is already set.
		if (closed) {
			finish(0);
			return;
		}
		// Assigned only once connected; send() does nothing before this point.
		out = new DataOutputStream(os);
		post(handler.obtainMessage(1));
		DataInputStream din = new DataInputStream(in);
		try {
			while (true) {
				// When the stream ends, this throws EOFException. A peer that closes without
				// saying goodbye is therefore reported as reason 1.
				int type = din.readByte();
				byte[] data = new byte[din.readInt()];
				din.readFully(data);
				// after a local close, everything up to the peer's close is dropped
				if (closed) {
					continue;
				}
				if (type == MSG_BYE) {
					finish(2);
					return;
				} else if (type == MSG_KEYS) {
					// The four payload bytes are read big-endian, matching putInt in sendKeys, and
					// are carried in arg1.
					post(handler.obtainMessage(3, ByteBuffer.wrap(data).getInt(), 0));
				} else if (type == MSG_RESET) {
					post(handler.obtainMessage(4));
				} else if (type == MSG_STATE) {
					// The state bytes travel as msg.obj.
					post(handler.obtainMessage(5, data));
				}
			}
		} catch (IOException e) {
			// Also reached after a local close, once the peer closes its side; closed is then true
			// and no event is posted.
			finish(1);
		}
	}

	/** Closes the link; unless this side closed it, the handler learns why (arg1 of event 2). */
	private void finish(int reason) {
		// Called only from the reading thread, once per run.
		try {
			if (link != null) {
				link.close();
			}
		} catch (IOException e) {
		}
		if (!closed) {
			closed = true;
			post(handler.obtainMessage(2, reason, 0));
		}
	}

	/**
	 * Synchronized with processNext so that checking idle and queuing cannot interleave with the
	 * handler asking for more. Without the lock, an event could be queued just after processNext
	 * found the queue empty, and it would never be delivered.
	 */
	private synchronized void post(Message msg) {
		if (idle) {
			idle = false;
			dispatch(msg);
		} else {
			events.add(msg);
		}
	}

	private void dispatch(Message msg) {
		// remoteKeys and remoteReset are updated as the event is handed to the handler, not when
		// it arrives, so they match what the handler is processing. remoteReset is only ever set
		// to true here.
		if (msg.what == 3) {
			remoteKeys = msg.arg1;
		} else if (msg.what == 4) {
			remoteReset = true;
		}
		handler.sendMessage(msg);
	}

	/** Hands the next received event to the handler, or the next one to arrive. */
	public synchronized void processNext() {
		// poll returns null on an empty queue, which marks the session idle.
		Message msg = events.poll();
		if (msg == null) {
			idle = true;
		} else {
			dispatch(msg);
		}
	}

	void sendKeys(int keys) {
		send(MSG_KEYS, ByteBuffer.allocate(4).putInt(keys).array());
	}

	void sendReset() {
		send(MSG_RESET, new byte[0]);
	}

	void sendState(byte[] data) {
		send(MSG_STATE, data);
	}

	/** A failed write closes the link, so the reading side reports the connection lost. */
	private void send(int type, byte[] data) {
		// Read once into a local copy for the null check. Locking on the stream keeps one
		// message's bytes together when several threads send at once.
		DataOutputStream o = out;
		if (o == null) {
			return;
		}
		synchronized (o) {
			try {
				o.writeByte(type);
				o.writeInt(data.length);
				o.write(data);
				o.flush();
			} catch (IOException e) {
				try {
					// Closing the link makes the reading thread's next read fail, and it reports
					// reason 1 unless closed is set.
					link.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	/**
	 * Ends the session from this side: the peer is told goodbye. A TCP link is only half closed
	 * here and the reading thread closes it when the peer has closed its side, so the goodbye is
	 * not lost to a reset.
	 */
	void close() {
		// Set first so that the reading thread drops whatever still arrives and finish reports
		// nothing.
		closed = true;
		try {
			if (server != null) {
				server.close();
			}
			if (btServer != null) {
				btServer.close();
			}
			// The goodbye is written before shutting down, and it is skipped while out is still
			// null.
			send(MSG_BYE, new byte[0]);
			Closeable l = link;
			// A Bluetooth link, or a TCP socket still connecting, is closed at once.
			if (l instanceof Socket && out != null) {
				((Socket) l).shutdownOutput();
			} else if (l != null) {
				l.close();
			}
		} catch (IOException e) {
		}
	}
}
