package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Part of the authoring tool's stand-in: a report's definition, written into the site folder as
 * reports/CODE.name (its name as text), reports/CODE.layout (its controls, gzipped as readItems
 * reads them: the page first, then the body whose key 100 holds the bands (Ctl.band), parents
 * first) and reports/CODE.values (gzipped: each band's RowInfo under its node id, then the field
 * bindings).
 * The site server hands the three out as the blocks of a prepareReport answer.
 */
public class ReportDef {
	public String name;
	public Vector controls = new Vector();
	private final ByteArrayOutputStream links = new ByteArrayOutputStream();
	private final ByteArrayOutputStream bindings = new ByteArrayOutputStream();
	private int linkCount, bindingCount;

	/** Adds a control and answers it. */
	public Ctl add(Ctl c) {
		controls.addElement(c);
		return c;
	}

	/** A text element (type 25) in Dialog 12, black on white, left aligned, with no outline. */
	public Ctl text(int nr, Ctl parent, int x, int y, int w, int h) {
		return add(Ctl.make(25, nr, parent.page, parent, x, y, w, h).text(83, " ", "Dialog", 0, 12, 0, 0, 0, null)
				.str(31, "Dialog").num(32, 12).bool(33, false).bool(34, false).bool(35, false).color(36, 0).b(37, 0)
				.raw(118, line(0, 0, 0)));
	}

	/** A line style (key 118): its type (0 none), colour and width. */
	public static byte[] line(int type, int rgb, int width) {
		return ScriptWriter.bytes(o -> {
			o.writeByte(type);
			o.writeInt(rgb);
			o.writeInt(width);
		});
	}

	/** A formula (key 117, Expression): each token a literal String or an aggregate's bytes. */
	public static byte[] expression(Object... tokens) {
		return ScriptWriter.bytes(o -> {
			o.writeInt(tokens.length);
			for (int i = 0; i < tokens.length; i++) {
				o.writeBoolean(tokens[i] instanceof byte[]);
				if (tokens[i] instanceof byte[])
					o.write((byte[]) tokens[i]);
				else
					o.writeUTF((String) tokens[i]);
			}
		});
	}

	/**
	 * A computed token (AggregateCell): 0 the parameter key, 1 the page number, 2 the page count,
	 * 3 sum, 4 average, 5 count of the column of table tableId.
	 */
	public static byte[] aggregate(int type, int tableId, long column, String key) {
		return ScriptWriter.bytes(o -> {
			o.writeByte(type);
			o.writeInt(tableId);
			o.writeLong(column);
			o.writeUTF(key);
		});
	}

	/** Band nodeId takes its rows from table tableId, matched to the parent's row as RowInfo says. */
	public void link(int nodeId, int tableId, long keyColumn, long linkColumn, int columns, int rows) {
		linkCount++;
		byte[] b = ScriptWriter.bytes(o -> {
			o.writeInt(nodeId);
			o.writeInt(tableId);
			o.writeLong(keyColumn);
			o.writeLong(linkColumn);
			o.writeInt(columns);
			o.writeInt(rows);
			o.writeByte(0);
		});
		links.write(b, 0, b.length);
	}

	/** Control c shows the cell of column of its band's current row (a compact FormBinding). */
	public void bind(Ctl c, long column) {
		bindingCount++;
		byte[] b = ScriptWriter.bytes(o -> {
			Ctl.id(o, c.type, c.nr, c.page, -1);
			o.writeByte(0);
			o.writeByte(1);
			o.writeLong(column);
			o.writeInt(0);
		});
		bindings.write(b, 0, b.length);
	}

	public void write(File dir, int code) throws IOException {
		dir.mkdirs();
		FileOutputStream f = new FileOutputStream(new File(dir, code + ".name"));
		f.write(name.getBytes());
		f.close();
		DataOutputStream o = SiteWriter.gzip(new File(dir, code + ".layout"));
		SiteWriter.writeControls(o, controls);
		o.close();
		o = SiteWriter.gzip(new File(dir, code + ".values"));
		o.writeInt(linkCount);
		links.writeTo(o);
		o.writeInt(bindingCount);
		bindings.writeTo(o);
		o.close();
	}
}
