package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Part of the authoring tool's stand-in: writes compiled scripts in the layout FormData,
 * Invocation, PageElement, Cell, Command, Operand, StatementRef and their parts read. Each piece
 * is built as bytes; a statement is a Node with its children, written in pre-order.
 */
public class ScriptWriter {
	/** A statement: its type byte and payload, and its child statements. */
	public static class Node {
		public byte[] bytes;
		public Node[] children;

		public Node(int type, byte[] payload, Node[] children) {
			this.bytes = cat(new byte[] { (byte) type }, payload);
			this.children = children;
		}
	}

	interface Out {
		void write(DataOutputStream o) throws IOException;
	}

	/** What out writes, as bytes. */
	static byte[] bytes(Out out) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			out.write(new DataOutputStream(b));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return b.toByteArray();
	}

	public static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i++)
			b.write(parts[i], 0, parts[i].length);
		return b.toByteArray();
	}

	private static byte[] count(int n) {
		return bytes(o -> o.writeInt(n));
	}

	private static byte[] flag(boolean b) {
		return new byte[] { (byte) (b ? 1 : 0) };
	}

	public static byte[] id(int type, int nr, int page, int template) {
		return bytes(o -> Ctl.id(o, type, nr, page, template));
	}

	/** The project's own id (type 0 on no page). */
	public static byte[] projectId() {
		return id(0, 0, -1, -1);
	}

	/** A predefined function: built-in, event handler or an object's method number nr. */
	public static byte[] fid(int nr) {
		return bytes(o -> {
			o.writeBoolean(true);
			o.writeShort(0);
			o.writeInt(nr);
		});
	}

	/** A user function by its hash, optionally with the id of the list (control or project) that holds it. */
	public static byte[] userFid(long hash, byte[] list) {
		return bytes(o -> {
			o.writeBoolean(false);
			o.writeLong(hash);
			o.writeBoolean(list != null);
			if (list != null)
				o.write(list);
		});
	}

	/** A variable's name: type 0 a local, 1 a form or project variable. */
	public static byte[] var(int type, long nr) {
		return bytes(o -> {
			o.writeByte(type);
			o.writeLong(nr);
		});
	}

	/** A member of an object of class kind slot: field or property offset (-1 the object itself). */
	public static byte[] member(int slot, int offset) {
		return bytes(o -> {
			o.writeByte(5);
			o.writeByte(slot);
			o.writeInt(offset);
		});
	}

	/** A declared variable: TypedValue kind and param, then its name. */
	public static byte[] item(int kind, int param, byte[] operand) {
		return cat(new byte[] { (byte) kind, (byte) param }, operand);
	}

	/** A designator: the id of the control or list it starts from, a function, then the operands. */
	public static byte[] command(byte[] id, byte[]... operands) {
		return cat(id, fid(0), count(operands.length), cat(operands));
	}

	// Cells.
	public static byte[] empty() {
		return new byte[] { 0 };
	}

	public static byte[] lit(long v) {
		return bytes(o -> {
			o.write(new byte[] { 1, 1, -3 });
			o.writeLong(v);
		});
	}

	public static byte[] lit(double v) {
		return bytes(o -> {
			o.write(new byte[] { 1, 2, -3 });
			o.writeDouble(v);
		});
	}

	public static byte[] lit(String v) {
		return bytes(o -> {
			o.write(new byte[] { 1, 3, -3 });
			o.writeUTF(v);
		});
	}

	public static byte[] lit(boolean v) {
		return new byte[] { 1, 4, -3, (byte) (v ? 1 : 0) };
	}

	public static byte[] read(byte[] command) {
		return cat(new byte[] { 2 }, command);
	}

	/** A call: the callee (a StatementRef) and the argument cells. */
	public static byte[] call(byte[] ref, byte[]... args) {
		return cat(new byte[] { 3 }, section(ref, args));
	}

	static byte[] section(byte[] ref, byte[]... args) {
		return cat(ref, count(args.length), cat(args));
	}

	public static byte[] unary(int op, byte[] a) {
		return cat(new byte[] { 4, (byte) op }, a);
	}

	public static byte[] op(int op, byte[] a, byte[] b) {
		return cat(new byte[] { 5, (byte) op }, a, b);
	}

	// Callees (StatementRef).
	/** A built-in function, or a user function when fid is a user one. */
	public static byte[] fn(byte[] fid) {
		return cat(new byte[] { 0 }, fid);
	}

	/** A method of the data table with that id. */
	public static byte[] tableFn(int tableId, int nr) {
		return cat(new byte[] { 1 }, count(tableId), fid(nr));
	}

	/** A method of a control, or a user function of its script table. */
	public static byte[] controlFn(byte[] id, byte[] fid) {
		return cat(new byte[] { 2 }, id, fid);
	}

	/** A method of the object a designator names. */
	public static byte[] objectFn(byte[] command, int nr) {
		return cat(new byte[] { 3 }, command, fid(nr));
	}

	// Statements.
	public static Node block(Node... children) {
		return new Node(5, new byte[0], children);
	}

	public static Node assign(byte[] target, byte[] value) {
		return new Node(1, cat(flag(target != null), target == null ? new byte[0] : target, value), new Node[0]);
	}

	public static Node ret(byte[] value) {
		return new Node(3, value == null ? flag(true) : cat(flag(false), value), new Node[0]);
	}

	public static Node local(byte[] item, byte[] value) {
		return new Node(4, cat(flag(true), item, value), new Node[0]);
	}

	public static Node iff(byte[] condition, Node then, Node otherwise) {
		return new Node(7, condition, otherwise == null ? new Node[] { then } : new Node[] { then, otherwise });
	}

	public static Node loop(byte[] condition, Node body) {
		return new Node(13, condition, new Node[] { body });
	}

	public static Node forLoop(byte[] item, byte[] start, byte[] condition, byte[] step, Node body) {
		return new Node(14, cat(flag(true), item, start, condition, step), new Node[] { body });
	}

	/** Opens page nr: mode 0 in the applet, 1 in a window, 2 in a dialog (modal adds 8). */
	public static Node openPage(String name, int nr, int flags, byte[] frameKey) {
		byte[] span = frameKey == null ? flag(false) : cat(flag(true), frameKey);
		return new Node(10, cat(bytes(o -> {
			o.writeUTF(name);
			o.writeInt(nr);
			o.writeByte(flags);
		}), count(0), span, flag(false), flag(false), empty(), empty()), new Node[0]);
	}

	/** Opens url in target, submitting the form with id form first when it is not null. */
	public static Node openLink(byte[] form, String url, String target) {
		return new Node(17, cat(flag(form != null), form == null ? new byte[0] : form, bytes(o -> {
			o.writeByte(0);
			o.writeByte(0);
			o.writeUTF(url);
			o.writeUTF(target);
			o.writeBoolean(true);
		})), new Node[0]);
	}

	/** Runs body; an error with a code in [low, high] runs handler instead, with the code in item. */
	public static Node tryCatch(byte[] item, int low, int high, Node body, Node handler) {
		return new Node(25, cat(flag(item != null), item == null ? new byte[0] : item, count(low), count(high)),
				new Node[] { body, handler });
	}

	static void writeTree(DataOutputStream o, Node n) throws IOException {
		o.write(n.bytes);
		o.writeInt(n.children.length);
		for (int i = 0; i < n.children.length; i++)
			writeTree(o, n.children[i]);
	}

	/** A function or handler: its id, name (user functions), result type, parameters and body. */
	public static byte[] invocation(byte[] fid, String name, int resultKind, byte[][] params, Node body) {
		return bytes(o -> {
			o.write(fid);
			if (fid[0] == 0)
				o.writeUTF(name);
			o.writeByte(resultKind);
			o.writeByte(-3);
			o.writeInt(params.length);
			for (int i = 0; i < params.length; i++)
				o.write(params[i]);
			writeTree(o, body);
		});
	}

	/** A handler invocation for an event slot: no parameters unless given. */
	public static byte[] handler(Node body, byte[]... params) {
		return invocation(fid(0), "", 0, params, body);
	}

	public final Vector entries = new Vector();
	public final Vector functions = new Vector();
	public final byte[][] slots = new byte[18][];

	/**
	 * A script table (FormData): its owner's id, the variables, the functions and the 18 event
	 * slots (0 create, 1 start, 2 click ... 16 resize, 17 key). For the project, slot 0 is the start
	 * script and gets an empty one when none was set.
	 */
	public byte[] table(byte[] ownerId) {
		return bytes(o -> {
			o.write(ownerId);
			o.writeInt(entries.size());
			for (int i = 0; i < entries.size(); i++)
				o.write((byte[]) entries.elementAt(i));
			o.writeInt(functions.size());
			for (int i = 0; i < functions.size(); i++)
				o.write((byte[]) functions.elementAt(i));
			o.writeInt(slots.length);
			for (int i = 0; i < slots.length; i++) {
				o.writeBoolean(slots[i] != null);
				if (slots[i] != null) {
					o.writeByte(0);
					o.writeBoolean(false);
					o.write(slots[i]);
				}
			}
		});
	}

	/** The project's table, its start script empty when none was set. */
	public byte[] project() {
		if (slots[0] == null)
			slots[0] = handler(block());
		return table(projectId());
	}

	/**
	 * Runs report code in format: mode 0 shows it in a new window, 1 stores it under the path the
	 * cell path gives; params names the hashtable of its parameters, or is null.
	 */
	public static Node report(byte[] params, int code, String format, int mode, byte[] path) {
		return new Node(26, cat(flag(params != null), params == null ? new byte[0] : params, bytes(o -> {
			o.writeShort(code);
			o.writeUTF(format);
			o.writeByte(mode);
		}), path), new Node[0]);
	}

	/**
	 * A slot of a database query: the data table id, the operator kind, the priority, the column,
	 * and the script value that receives it (a designator) or the value it is compared with (a
	 * cell); either may be null.
	 */
	public static byte[] slot(long table, int kind, int priority, String column, byte[] target, byte[] value) {
		return cat(bytes(o -> {
			o.writeLong(table);
			o.writeByte(kind);
			o.writeLong(-1);
			o.writeLong(-1);
			o.writeInt(priority);
			o.writeUTF(column);
		}), flag(target != null), target == null ? new byte[0] : target, flag(value != null),
				value == null ? new byte[0] : value);
	}

	/** Reads the rows from first to last (-1: no limit) of the database into the slots' targets. */
	public static Node query(int first, int last, byte[]... slots) {
		return new Node(23, cat(count(first), count(last), count(slots.length), cat(slots)), new Node[0]);
	}

	/**
	 * Statement 11: fills the data grid with id grid (null: the control whose script runs) from
	 * tables. Each band is {node id, table id, key column id, link column id, columns, rows,
	 * order}; first is the cell giving the first row of the root band's table (empty(): 0); each
	 * binding is a binding().
	 */
	public static Node fillGrid(byte[] grid, long[][] bands, byte[] first, byte[]... bindings) {
		return new Node(11, cat(flag(grid != null), grid == null ? new byte[0] : grid, bytes(o -> {
			o.writeInt(bands.length);
			for (long[] b : bands) {
				o.writeInt((int) b[0]);
				o.writeInt((int) b[1]);
				o.writeLong(b[2]);
				o.writeLong(b[3]);
				o.writeInt((int) b[4]);
				o.writeInt((int) b[5]);
				o.writeByte((int) b[6]);
			}
		}), first, count(bindings.length), cat(bindings)), new Node[0]);
	}

	/**
	 * A grid binding (FormBinding, full form): the id of the control it sets, kind (0 content, 1
	 * selection, 2 list labels, 3 list values, 4 format, 5 measured text, 6 image path), source (1
	 * the cell of column, else the value of cell), column, the column whose date format the value
	 * of cell is in, the designator of the variable that gets the row number (or null), and cell.
	 */
	public static byte[] binding(byte[] control, int kind, int source, long column, long valueColumn, byte[] rowVar,
			byte[] cell) {
		return cat(control, bytes(o -> {
			o.writeByte(kind);
			o.writeByte(source);
			o.writeLong(column);
			o.writeLong(valueColumn);
			o.writeInt(-1);
		}), flag(rowVar != null), rowVar == null ? new byte[0] : rowVar, cell);
	}
}
