package stubs;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Part of the authoring tool's stand-in: one control record as Control(DataInput) reads it, an int
 * count and then each property as its key (one byte, or 127 and a short for keys from 127 on)
 * and its value in the encoding of the key's type. Each setter encodes its value at once.
 */
public class Ctl {
	private final Vector keys = new Vector();
	private final Vector values = new Vector();
	public int type;
	public int nr;
	public int page;

	/** The property block every widget reads: geometry, a white box, no border, opaque. */
	public static Ctl make(int type, int nr, int page, Ctl parent, int x, int y, int w, int h) {
		Ctl c = new Ctl();
		c.type = type;
		c.nr = nr;
		c.page = page;
		c.id(1, type, nr, page, -1);
		if (parent == null)
			c.id(2, 0, -1, -1, -1);
		else
			c.id(2, parent.type, parent.nr, parent.page, -1);
		c.str(3, "c" + nr);
		c.num(4, x).num(5, y).num(7, w).num(8, h);
		c.b(11, 0).color(12, 0xffffff).color(13, 0xffffff).color(14, 0xffffff).b(15, 0).str(16, "").b(17, 0);
		c.border(18, 0, new int[11], 0, 0, 0, 0);
		c.num(19, 255).b(20, 0);
		return c;
	}

	private DataOutputStream put(int key) {
		int i = keys.indexOf(new Integer(key));
		if (i >= 0) {
			keys.removeElementAt(i);
			values.removeElementAt(i);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		keys.addElement(new Integer(key));
		values.addElement(b);
		return new DataOutputStream(b);
	}

	private Ctl set(int key, ScriptWriter.Out out) {
		try {
			out.write(put(key));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	public Ctl id(int key, int type, int nr, int page, int template) {
		return set(key, o -> id(o, type, nr, page, template));
	}

	static void id(DataOutputStream o, int type, int nr, int page, int template) throws IOException {
		o.writeByte(type);
		o.writeInt(nr);
		o.writeShort(page);
		o.writeShort(template);
	}

	public Ctl str(int key, String s) {
		return set(key, o -> o.writeUTF(s));
	}

	public Ctl num(int key, int v) {
		return set(key, o -> o.writeInt(v));
	}

	public Ctl b(int key, int v) {
		return set(key, o -> o.writeByte(v));
	}

	public Ctl bool(int key, boolean v) {
		return set(key, o -> o.writeBoolean(v));
	}

	public Ctl color(int key, int rgb) {
		return num(key, rgb);
	}

	/** An item list (key 79): labels, values and which are selected. */
	public Ctl items(int key, String[] labels, String[] vals, boolean[] selected, boolean multiple, boolean required) {
		return set(key, o -> {
			o.writeInt(-1);
			o.writeInt(labels.length);
			for (int i = 0; i < labels.length; i++) {
				o.writeUTF(labels[i]);
				o.writeUTF(vals[i]);
				o.writeBoolean(selected[i]);
			}
			o.writeBoolean(multiple);
			o.writeBoolean(required);
		});
	}

	/**
	 * A border (key 18): style, the eleven line colours (top, bottom, left, right, inner top,
	 * bottom, left, right, outer top, bottom, right), then thickness, gap, padding and margin.
	 */
	public Ctl border(int key, int style, int[] colours, int thickness, int gap, int padding, int margin) {
		return set(key, o -> {
			o.writeByte(style);
			for (int i = 0; i < 11; i++)
				o.writeInt(colours[i]);
			o.writeInt(thickness);
			o.writeInt(gap);
			o.writeInt(padding);
			o.writeInt(margin);
		});
	}

	public Ctl insets(int key, int top, int left, int bottom, int right) {
		return set(key, o -> {
			o.writeInt(top);
			o.writeInt(left);
			o.writeInt(bottom);
			o.writeInt(right);
		});
	}

	/**
	 * A link (ColumnDef) as readColumnDef reads it: enabled, type, the page id, then url, target,
	 * address, cc, bcc, subject, body, submitUrl and submitTarget.
	 */
	static void link(DataOutputStream o, int type, int page, String[] strings) throws IOException {
		o.writeBoolean(true);
		o.writeByte(type);
		id(o, 0, page, page, -1);
		for (int i = 0; i < 9; i++)
			o.writeUTF(i < strings.length ? strings[i] : "");
	}

	/**
	 * Styled text (key 83): one font, one colour, the lines laid out from the top left at the
	 * font's own metrics; link, when not null, is the one link the whole text carries.
	 */
	public Ctl text(int key, String text, String font, int style, int size, int rgb, int linkType, int linkPage,
			String[] linkStrings) {
		return set(key, o -> {
			o.writeInt(1);
			o.writeUTF(font);
			o.writeInt(style);
			o.writeInt(size);
			boolean link = linkStrings != null;
			o.writeInt(link ? 1 : 0);
			if (link)
				link(o, linkType, linkPage, linkStrings);
			FontMetrics fm = new Canvas().getFontMetrics(new Font(font, style, size));
			String[] lines = text.split("\n", -1);
			int n = text.length() - (lines.length - 1);
			o.writeInt(n);
			int i = 0;
			for (int l = 0; l < lines.length; l++) {
				int x = 0;
				for (int c = 0; c < lines[l].length(); c++, i++) {
					char ch = lines[l].charAt(c);
					o.writeChar(ch);
					o.writeShort(x);
					o.writeBoolean(c == 0);
					if (c == 0)
						o.writeShort(fm.getAscent() + l * fm.getHeight());
					o.writeBoolean(false);
					o.writeBoolean(i == 0);
					if (i == 0) {
						o.writeInt(rgb);
						o.writeShort(0);
						o.writeShort(link ? 0 : -1);
					}
					x += fm.charWidth(ch);
				}
			}
		});
	}

	/** A value written by the caller, e.g. a child table (key 87) from ScriptWriter. */
	public Ctl raw(int key, byte[] bytes) {
		return set(key, o -> o.write(bytes));
	}

	public void write(DataOutputStream o) throws IOException {
		o.writeInt(keys.size());
		for (int i = 0; i < keys.size(); i++) {
			int k = ((Integer) keys.elementAt(i)).intValue();
			if (k >= 127) {
				o.writeByte(127);
				o.writeShort(k);
			} else
				o.writeByte(k);
			((ByteArrayOutputStream) values.elementAt(i)).writeTo(o);
		}
	}

	/**
	 * A validation rule (key 109): kind (1 integer, 2 length, 3 e-mail), the flags required,
	 * hasMin, hasMax, hasMinLength, hasMaxLength and trim, then min, max, minLength, maxLength and
	 * the message shown when the value fails.
	 */
	public Ctl rule(int key, int kind, boolean[] flags, int[] bounds, String message) {
		return set(key, o -> {
			o.writeByte(kind);
			for (int i = 0; i < 6; i++)
				o.writeBoolean(flags[i]);
			for (int i = 0; i < 4; i++)
				o.writeInt(bounds[i]);
			o.writeUTF(message);
		});
	}

	/**
	 * A band of a data grid's layout (key 100, DocumentReader): 0 for a band, its column, row,
	 * spans and size, its node id, the header and footer cells when not null, then its children,
	 * each a band() or a cell(). The root band as it is makes the whole layout, its 0 being the
	 * byte DocumentReader drops.
	 */
	public static byte[] band(int node, int x, int y, byte[] header, byte[] footer, byte[]... children) {
		return ScriptWriter.bytes(o -> {
			o.writeByte(0);
			grid(o, x, y);
			o.writeInt(node);
			for (byte[] cell : new byte[][] { header, footer }) {
				o.writeBoolean(cell != null);
				if (cell != null)
					o.write(cell);
			}
			o.writeInt(children.length);
			for (int i = 0; i < children.length; i++)
				o.write(children[i]);
		});
	}

	/** A cell of a data grid's layout: 1 for a cell, its column, row, spans and size, and the id of c. */
	public static byte[] cell(Ctl c, int x, int y) {
		return ScriptWriter.bytes(o -> {
			o.writeByte(1);
			grid(o, x, y);
			id(o, c.type, c.nr, c.page, -1);
		});
	}

	private static void grid(DataOutputStream o, int x, int y) throws IOException {
		o.writeInt(x);
		o.writeInt(y);
		o.writeInt(1);
		o.writeInt(1);
		o.writeInt(0);
		o.writeInt(0);
	}
}
