package app.ui;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import stubs.AppletHost;
import stubs.SiteServer;
import stubs.SiteWriter;

/** Test helper: writes a site, serves it on a free port and opens the applet on it. */
public class SiteFixture {
	public final SiteServer server;
	public final AppletHost host;
	private java.io.PrintStream stderr;

	public SiteFixture(SiteWriter site, String... params) throws Exception {
		File dir = Files.createTempDirectory("site").toFile();
		site.write(dir);
		server = new SiteServer(dir, 0);
		Hashtable p = new Hashtable();
		for (int i = 0; i < params.length; i += 2)
			p.put(params[i], params[i + 1]);
		host = new AppletHost(new URL(server.base()), p);
		host.open();
		waitFor(() -> host.applet.currentPage != null && !host.applet.currentPage.loading);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to five seconds for the condition; false when it never held. */
	public static boolean waitFor(Condition c) throws Exception {
		for (int i = 0; i < 100; i++) {
			try {
				if (c.holds())
					return true;
			} catch (RuntimeException e) {
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Waits for a shown dialog of that class; null when none came. */
	static java.awt.Dialog shownDialog(Class type) throws Exception {
		java.awt.Dialog[] d = new java.awt.Dialog[1];
		waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					d[0] = (java.awt.Dialog) w;
			return d[0] != null;
		});
		return d[0];
	}

	/** The control with that number on the shown page. */
	public Control control(int nr) {
		Widget[] w = host.applet.currentPage.finisher.items;
		for (int i = 0; i < host.applet.currentPage.finisher.count; i++)
			if (w[i].model.getId(IntConstants.CONTROL_ID).nr == nr)
				return w[i].model;
		return null;
	}

	/** Data table columns with the ids 1, 2, ... from pairs of name and type code, with no limits. */
	static byte[][] columns(Object... nameAndType) {
		byte[][] c = new byte[nameAndType.length / 2][];
		for (int i = 0; i < c.length; i++)
			c[i] = SiteWriter.column(i + 1, (String) nameAndType[2 * i], (Integer) nameAndType[2 * i + 1], "", -1,
					Integer.MIN_VALUE, Integer.MAX_VALUE, "", new String[0], false);
		return c;
	}

	/** A mouse click on the component, as AWT delivers it. */
	static void click(java.awt.Component c) {
		c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false,
				java.awt.event.MouseEvent.BUTTON1));
	}

	/** From now until close, standard error goes into the buffer answered. */
	public java.io.ByteArrayOutputStream captureErrors() {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		stderr = System.err;
		System.setErr(new java.io.PrintStream(b, true));
		return b;
	}

	public void close() {
		if (stderr != null)
			System.setErr(stderr);
		host.close();
		server.stop();
	}
}
