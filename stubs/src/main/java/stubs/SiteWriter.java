package stubs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the authoring tool: writes a site folder for the player, pub.dat and pages/<file>
 * gzipped in the layout PageLoader.loadIndex and showPage read, plus media files, each page's
 * text as NAME_size.html (what the server's search reads) and the database's setup script db.sql
 * (what the server runs at its start). Tests and the sample site build their sites with it.
 */
public class SiteWriter {
	/** A page: its number, name and file, and its controls, the page box first, parents first. */
	public static class Page {
		public int number;
		public String name;
		public String file;
		/** The page's text for the site search. */
		public String text = "";
		public Vector controls = new Vector();

		/** Adds a control and answers it. */
		public Ctl add(Ctl c) {
			controls.addElement(c);
			return c;
		}

		public Ctl root() {
			return (Ctl) controls.elementAt(0);
		}
	}

	public Vector pages = new Vector();
	/** Each an int[] {page id, second number, hidden (0 or 1)}. */
	public Vector tags = new Vector();
	/** Template number (Integer) to the Vector of its controls. */
	public Hashtable templates = new Hashtable();
	/** The project's script table (ScriptWriter.table); null writes one with an empty start script. */
	public byte[] registry;
	/** Each the bytes of one data table (table()). */
	public Vector tables = new Vector();
	/** File name under media/ to its bytes. */
	public Hashtable media = new Hashtable();
	/** Report code (Integer) to its definition, written under reports/. */
	public Hashtable reports = new Hashtable();
	/** SQL statements that set up the site's database (tables and rows); null writes none. */
	public String sql;

	/** A new page whose page box is w by h. */
	public Page page(int number, String name, int w, int h) {
		Page p = new Page();
		p.number = number;
		p.name = name;
		p.file = "p" + number + ".dat";
		p.add(Ctl.make(0, number, number, null, 0, 0, w, h)).str(3, name);
		pages.addElement(p);
		return p;
	}

	public void write(File dir) throws IOException {
		new File(dir, "pages").mkdirs();
		new File(dir, "media").mkdirs();
		DataOutputStream o = gzip(new File(dir, "pub.dat"));
		// The start page is page 1.
		o.writeInt(1);
		o.writeInt(pages.size());
		for (int i = 0; i < pages.size(); i++) {
			Page p = (Page) pages.elementAt(i);
			o.writeInt(p.number);
			o.writeUTF(p.name);
			o.writeUTF(p.file);
		}
		o.writeInt(tags.size());
		for (int i = 0; i < tags.size(); i++) {
			int[] t = (int[]) tags.elementAt(i);
			o.writeInt(t[0]);
			o.writeInt(t[1]);
			o.writeUTF("");
			o.writeBoolean(t[2] != 0);
		}
		o.writeInt(templates.size());
		for (Enumeration e = templates.keys(); e.hasMoreElements();) {
			Integer k = (Integer) e.nextElement();
			o.writeShort(k.intValue());
			writeControls(o, (Vector) templates.get(k));
		}
		o.write(registry != null ? registry : new ScriptWriter().project());
		o.writeInt(tables.size());
		for (int i = 0; i < tables.size(); i++)
			o.write((byte[]) tables.elementAt(i));
		// No globals, item handlers or database settings.
		o.writeInt(0);
		o.writeInt(0);
		o.writeBoolean(false);
		o.writeInt(0);
		o.close();
		for (int i = 0; i < pages.size(); i++) {
			Page p = (Page) pages.elementAt(i);
			DataOutputStream po = gzip(new File(dir, "pages/" + p.file));
			writeControls(po, p.controls);
			po.close();
			String text = p.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			write(new File(dir, p.name + "_size.html"), "<html><head><title>" + p.name + "</title></head><body>\n" + text
					+ "\n</body></html>\n");
		}
		if (sql != null)
			write(new File(dir, "db.sql"), sql);
		for (Enumeration e = media.keys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			FileOutputStream f = new FileOutputStream(new File(dir, "media/" + k));
			f.write((byte[]) media.get(k));
			f.close();
		}
		for (Enumeration e = reports.keys(); e.hasMoreElements();) {
			Integer k = (Integer) e.nextElement();
			((ReportDef) reports.get(k)).write(new File(dir, "reports"), k.intValue());
		}
	}

	static void write(File f, String text) throws IOException {
		FileOutputStream o = new FileOutputStream(f);
		o.write(text.getBytes("UTF-8"));
		o.close();
	}

	static void writeControls(DataOutputStream o, Vector controls) throws IOException {
		o.writeInt(controls.size());
		for (int i = 0; i < controls.size(); i++)
			((Ctl) controls.elementAt(i)).write(o);
	}

	static DataOutputStream gzip(File f) throws IOException {
		return new DataOutputStream(new GZIPOutputStream(new FileOutputStream(f)));
	}

	/**
	 * A column as ColumnInfo reads it: id, name, type (0 text, 1 integer, 2 float, 3 date, 4 memo,
	 * 5 enum, 6 set, 7 autoincrement), default, the length limit of text (-1 none), an unused
	 * bound, the least and greatest number, the date pattern, mode 0 (the default as it is), the
	 * options of enum and set columns, and whether the column is required.
	 */
	public static byte[] column(long id, String name, int type, String def, long length, long min, long max,
			String format, String[] options, boolean required) {
		return ScriptWriter.bytes(o -> {
			o.writeLong(id);
			o.writeUTF(name);
			o.writeByte(type);
			o.writeUTF(def);
			o.writeLong(length);
			o.writeLong(-1);
			o.writeLong(min);
			o.writeLong(max);
			o.writeUTF(format);
			o.writeInt(0);
			o.writeInt(options.length);
			for (int i = 0; i < options.length; i++)
				o.writeUTF(options[i]);
			o.writeBoolean(required);
		});
	}

	/** A data table as DataTable reads it: id, name, the columns (column()), then the rows' cells row by row. */
	public static byte[] table(int id, String name, byte[][] columns, String[][] rows) {
		return ScriptWriter.bytes(o -> {
			o.writeInt(id);
			o.writeUTF(name);
			o.writeInt(columns.length);
			for (int i = 0; i < columns.length; i++)
				o.write(columns[i]);
			o.writeInt(rows.length);
			for (int r = 0; r < rows.length; r++)
				for (int c = 0; c < columns.length; c++)
					o.writeUTF(rows[r][c]);
		});
	}
}
