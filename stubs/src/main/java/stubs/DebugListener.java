package stubs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Stand-in for the authoring tool's debugger: listens on 127.0.0.1 for the player in debug mode,
 * reads the records that app.ui.DebugClient writes (a message, or a script error with its code,
 * text, function list id, function id and line) and prints each one to standard output; the
 * printed lines are also kept in records. Usage: DebugListener PORT (0 picks a free one).
 */
public class DebugListener {
	public final ServerSocket server;
	public final Vector records = new Vector();

	public DebugListener(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "debug listener");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				Thread t = new Thread(() -> read(s), "debug connection");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Reads records until the player closes the connection. */
	private void read(Socket s) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
			while (true) {
				String r = in.readBoolean() ? error(in) : "message: " + in.readUTF();
				System.out.println(r);
				records.add(r);
			}
		} catch (IOException e) {
			// connection ended
		}
	}

	private static String error(DataInputStream in) throws IOException {
		StringBuilder b = new StringBuilder("error ").append(in.readInt()).append(": ").append(in.readUTF());
		if (in.readBoolean())
			b.append(", function list ").append(id(in));
		if (in.readBoolean()) {
			b.append(", function ");
			if (in.readBoolean())
				b.append("built-in ").append(in.readShort()).append('/').append(in.readInt());
			else {
				b.append(in.readLong());
				if (in.readBoolean())
					b.append(" of ").append(id(in));
			}
		}
		return b.append(", line ").append(in.readInt()).toString();
	}

	/** An id as type_nr_page_template. */
	private static String id(DataInputStream in) throws IOException {
		return in.readByte() + "_" + in.readInt() + "_" + in.readShort() + "_" + in.readShort();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		DebugListener l = new DebugListener(Integer.parseInt(args[0]));
		System.out.println("debugger listening on 127.0.0.1:" + l.port());
		Thread.currentThread().join();
	}
}
