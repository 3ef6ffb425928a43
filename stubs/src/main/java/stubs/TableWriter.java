package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Part of the authoring tool's stand-in: one data table of pub.dat as DataTable(DataInput) and
 * ColumnInfo read it. Its columns have the ids 1, 2, ... in order, no default, bounds, format,
 * options or requirement.
 */
public class TableWriter {
	/** The table id with that name, its columns' names and type codes, and rows of cell texts. */
	public static byte[] table(int id, String name, String[] columns, int[] types, String[][] rows) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		try {
			o.writeInt(id);
			o.writeUTF(name);
			o.writeInt(columns.length);
			for (int i = 0; i < columns.length; i++) {
				o.writeLong(i + 1);
				o.writeUTF(columns[i]);
				o.writeByte(types[i]);
				o.writeUTF("");
				for (int k = 0; k < 4; k++)
					o.writeLong(k < 2 ? -1 : 0);
				o.writeUTF("");
				o.writeInt(0);
				o.writeInt(0);
				o.writeBoolean(false);
			}
			o.writeInt(rows.length);
			for (int r = 0; r < rows.length; r++)
				for (int i = 0; i < columns.length; i++)
					o.writeUTF(rows[r][i]);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return b.toByteArray();
	}
}
