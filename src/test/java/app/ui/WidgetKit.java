package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import stubs.Ctl;
import stubs.ScriptWriter;
import xdev.FunctionID;

/** Test helper for the widget tests: controls with handlers, user input on the EDT, screen pixels. */
public class WidgetKit {
	/** Stands in for the interpreter and logs "control nr:event code" for each handler it is given. */
	public static class Spy extends RangeChecker {
		public final Vector log = new Vector();

		public void execute(Invocation inv, ValueListener l, Control c) {
			for (int i = 0; i < c.childTable.slots.length; i++)
				if (c.childTable.slots[i] != null && c.childTable.slots[i].body == inv)
					log.addElement(c.getId(IntConstants.CONTROL_ID).nr + ":" + i);
		}

		public boolean saw(String... entries) throws Exception {
			return SiteFixture.waitFor(() -> {
				for (String e : entries)
					if (!log.contains(e))
						return false;
				return true;
			});
		}
	}

	/** Gives the control a script table with a (non-empty) handler on each of the event slots. */
	public static Ctl handlers(Ctl c, int... slots) {
		ScriptWriter s = new ScriptWriter();
		for (int k : slots)
			s.slots[k] = ScriptWriter.handler(ScriptWriter.block(ScriptWriter.ret(null)));
		return c.raw(87, s.table(ScriptWriter.id(c.type, c.nr, c.page, -1)));
	}

	/** The font and colour keys of text widgets: 14pt SansSerif, black text, blue selection. */
	public static Ctl text(Ctl c) {
		return c.str(31, "SansSerif").num(32, 14).bool(33, false).bool(34, false).bool(35, false).color(36, 0)
				.color(69, 0).color(70, 0x3060c0).color(71, 0xffffff);
	}

	public static void on(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	public static void mouse(Component c, int id, int x, int y, int mods) throws Exception {
		on(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false)));
	}

	/** A key press, and the typed character that follows it unless ch is CHAR_UNDEFINED. */
	public static void key(Component c, int code, char ch, int mods) throws Exception {
		on(() -> {
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, mods, code, ch));
			if (ch != KeyEvent.CHAR_UNDEFINED)
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, mods, KeyEvent.VK_UNDEFINED, ch));
		});
	}

	public static void type(Component c, String s) throws Exception {
		for (char ch : s.toCharArray())
			key(c, KeyEvent.getExtendedKeyCodeForChar(ch), ch, 0);
	}

	/** The colour on screen at x, y inside the component. */
	public static Color pixel(Component c, int x, int y) throws Exception {
		Point p = c.getLocationOnScreen();
		return new Robot().getPixelColor(p.x + x, p.y + y);
	}

	/** Waits until the screen shows about that colour at x, y in the component. */
	public static boolean shows(Component c, int x, int y, int rgb) throws Exception {
		return SiteFixture.waitFor(() -> {
			Color k = pixel(c, x, y);
			Color e = new Color(rgb);
			return Math.abs(k.getRed() - e.getRed()) + Math.abs(k.getGreen() - e.getGreen())
					+ Math.abs(k.getBlue() - e.getBlue()) < 24;
		});
	}

	public static FunctionID fid(int nr) throws Exception {
		return fid(ScriptWriter.fid(nr));
	}

	/** A function id read from the bytes ScriptWriter writes. */
	public static FunctionID fid(byte[] b) throws Exception {
		return new FunctionID(new DataInputStream(new ByteArrayInputStream(b)));
	}

	/** Calls the control's script method nr as a script would. */
	public static Value call(Control c, int nr, Value... args) throws Exception {
		return c.invoke(fid(nr), args);
	}

	/** A script value of a Java value. */
	public static Value v(Object o) {
		return new RangeChecker().toValue(o);
	}
}
