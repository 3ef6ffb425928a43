package xdev;

import java.io.DataInput;
import java.io.IOException;

/**
 * Identifies a control, a page, a template or a function list. On the wire: byte type, int nr,
 * short page, short template (the order DebugClient writes it in). dbcNr is the record number of
 * a repeated control and is never read from a stream; -1 means none.
 */
public class ID {
	public byte type;
	public int nr;
	public short page;
	public short template;
	public int dbcNr = -1;

	public ID(byte type, int nr, short page, short template) {
		this.type = type;
		this.nr = nr;
		this.page = page;
		this.template = template;
	}

	public ID(DataInput in) throws IOException {
		this(in.readByte(), in.readInt(), in.readShort(), in.readShort());
	}

	public ID copy() {
		return copy(dbcNr);
	}

	public ID copy(int dbcNr) {
		ID id = new ID(type, nr, page, template);
		id.dbcNr = dbcNr;
		return id;
	}

	/** An id that names nothing has nr -1. */
	public boolean isEmpty() {
		return nr == -1;
	}

	/** The project's own id: type 0 on no page. */
	public boolean isProject() {
		return type == 0 && page == -1;
	}

	public boolean equalsWithoutDbcNr(ID id) {
		return id != null && id.type == type && id.nr == nr && id.page == page && id.template == template;
	}

	public boolean equals(Object o) {
		return o instanceof ID && equalsWithoutDbcNr((ID) o) && ((ID) o).dbcNr == dbcNr;
	}

	public int hashCode() {
		return ((type * 31 + nr) * 31 + page) * 31 + template;
	}

	/** Also the base of the file name of a control's rendered text image under media/. */
	public String toString() {
		return type + "_" + nr + "_" + page + "_" + template;
	}
}
