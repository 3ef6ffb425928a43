package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import app.ui.Start;

/**
 * Stand-in for the browser that hosts the applet: it gives Start a stub and context, puts it in
 * a window, calls init and start, and destroy when the window closes. showDocument and
 * showStatus are only logged to standard output (and kept in documents for tests).
 * Usage: AppletHost CODEBASE_URL [name=value ...] (width and height set the window size).
 */
public class AppletHost implements AppletStub, AppletContext {
	public final Start applet = new Start();
	public final Frame frame = new Frame("applet");
	public final Vector documents = new Vector();
	private final URL codeBase;
	private final Hashtable params;

	public AppletHost(URL codeBase, Hashtable params) {
		this.codeBase = codeBase;
		this.params = params;
		applet.setStub(this);
	}

	public static void main(String[] args) throws Exception {
		Hashtable params = new Hashtable();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		new AppletHost(new URL(args[0]), params).open();
	}

	/** Shows the applet in its window and runs init and start. */
	public void open() {
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		frame.add(applet);
		frame.setSize(number("width", 800), number("height", 600));
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
	}

	/** Runs stop and destroy and closes the window. */
	public void close() {
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	private int number(String name, int fallback) {
		String v = (String) params.get(name);
		return v == null ? fallback : Integer.parseInt(v);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return (String) params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		Vector v = new Vector();
		v.addElement(applet);
		return v.elements();
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
		documents.addElement(url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println("showStatus " + status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return new Vector().iterator();
	}
}
