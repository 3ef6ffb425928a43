package app.ui;

import com.cutex.db.cominterface.ReadDBCol;
import com.cutex.db.cominterface.ResultSet;

import java.util.Hashtable;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;
import xdev.ID;

/**
 * The script interpreter: it runs an Invocation's statement tree, evaluates its expressions and
 * calls built-in, object and user functions. It also turns raw objects into typed values, checks
 * ranges, reports script errors and is the database's gateway. It owns the one BuiltinFunctions,
 * which keeps the scripts' open stream handles.
 */
public class RangeChecker {
	public String version = "1.0";
	public BuiltinFunctions builtins = new BuiltinFunctions();

	/** Throws error 12 when v lies outside [min, max]. */
	public void checkRange(int v, int min, int max) throws CXException {
		if (v < min || v > max)
			throw new CXException(new CXError(12, " (" + min + "-" + max + ") != " + v));
	}

	/** A raw object as a typed value: numbers, text, flags and the script's object kinds. */
	public Value toValue(Object o) {
		if (o == null)
			return Value.EMPTY;
		if (o instanceof Value)
			return (Value) o;
		if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte)
			return new Value(TypedValue.createLong(), new Long(((Number) o).longValue()));
		if (o instanceof Number)
			return new Value(TypedValue.createDouble(), new Double(((Number) o).doubleValue()));
		if (o instanceof String)
			return new Value(TypedValue.createString(), o);
		if (o instanceof Boolean)
			return new Value(TypedValue.createBoolean(), o);
		if (o instanceof Control)
			return ((Control) o).toValue();
		if (o instanceof FunctionHandler)
			return new Value(TypedValue.ofParam(((FunctionHandler) o).getKind()), o);
		return new Value(TypedValue.createObject(), o);
	}

	/** Like toValue, but an object of no script kind gives a value without a type. */
	public Value find(Object o) {
		Value v = toValue(o);
		return v.type != null && v.type.kind == 5 ? new Value(null, o) : v;
	}

	/** An object value stored into a variable of the given type: error 23 when it does not fit. */
	public Object convert(TypedValue type, Object o) throws CXException {
		Value v = toValue(o);
		if (v.type == null || type.kind == 5)
			return o;
		switch (type.kind) {
		case 1:
			return new Long(v.toLong());
		case 2:
			return new Double(v.toDouble());
		case 3:
			return v.toText();
		case 4:
			return Boolean.valueOf(v.toBoolean());
		}
		if (v.type.kind == 0 && TypedValue.isCompatible(type.param, v.type.param))
			return o;
		throw new CXException(new CXError(23));
	}

	/** Reports a script error: to the debugger in debug mode, else on standard error. */
	public void handle(CXException e) {
		if (AppMain.debugMode && AppMain.debugger != null)
			AppMain.debugger.sendError(e.getError());
		else
			System.err.println("Script error: " + e.getError());
	}

	// What a statement tells the block that runs it: go on, leave the loop, next round, return.
	private static final int NEXT = 0, BREAK = 1, CONTINUE = 2, RETURN = 3;

	/** One running function: its invocation, the control whose script it is, its local variables. */
	private static class Frame {
		Invocation invocation;
		Control control;
		Vector locals = new Vector();
		Value result = Value.EMPTY;

		Frame(Invocation invocation, Control control) {
			this.invocation = invocation;
			this.control = control;
		}

		DataItem find(Operand key) {
			for (int i = locals.size() - 1; i >= 0; i--)
				if (((DataItem) locals.elementAt(i)).key.equals(key))
					return (DataItem) locals.elementAt(i);
			return null;
		}
	}

	/**
	 * Runs a script with the values that Invocation.start put into its parameters, gives its
	 * result to listener, and reports an error it ends with; an empty one does nothing.
	 */
	public void execute(Invocation invocation, ValueListener listener, Control control) {
		if (invocation == null)
			return;
		Frame f = new Frame(invocation, control);
		// Each run takes its own copies, so that another run of the same script can't change them.
		for (int i = 0; i < invocation.params.length; i++) {
			DataItem param = invocation.params[i].copy();
			param.setValue(invocation.params[i].getValue());
			f.locals.addElement(param);
		}
		try {
			run(invocation.nodes[0], f);
			if (listener != null)
				listener.accept(f.result);
		} catch (CXException e) {
			handle(e);
		}
	}

	/** Calls a user function with its own copies of the parameters, given args by assignment. */
	Value call(Invocation invocation, Value[] args, Control control) throws CXException {
		if (invocation.params.length != args.length)
			throw new CXException(new CXError(10));
		if (invocation.owner != null && invocation.owner.owner instanceof Control)
			control = (Control) invocation.owner.owner;
		Frame f = new Frame(invocation, control);
		for (int i = 0; i < args.length; i++) {
			DataItem param = invocation.params[i].copy();
			param.assign(args[i]);
			f.locals.addElement(param);
		}
		run(invocation.nodes[0], f);
		if (f.result.isEmpty() || invocation.result.kind == 0 && invocation.result.param == 0)
			return f.result;
		DataItem result = new DataItem(null, invocation.result, null, null);
		result.listeners.removeAllElements();
		result.assign(f.result);
		return new Value(invocation.result, result.getValue());
	}

	/** Runs one statement, marking an error that comes out of it with its function and line. */
	private int run(PageElement n, Frame f) throws CXException {
		try {
			return exec(n, f);
		} catch (CXException e) {
			CXError error = e.getError();
			if (error.lineNr < 0) {
				error.lineNr = n.index;
				error.functionID = f.invocation.functionId;
				if (f.invocation.owner != null)
					error.functionListID = f.invocation.owner.functionId;
			}
			throw e;
		}
	}

	// The variables a block declares end with it.
	private int block(PageElement n, Frame f) throws CXException {
		int mark = f.locals.size();
		try {
			for (int i = 0; i < n.children.length; i++) {
				int r = run(n.children[i], f);
				if (r != NEXT)
					return r;
			}
			return NEXT;
		} finally {
			f.locals.setSize(mark);
		}
	}

	private DataItem declare(DataItem item, Frame f) {
		DataItem local = item.copy();
		f.locals.addElement(local);
		return local;
	}

	private int exec(PageElement n, Frame f) throws CXException {
		int r;
		switch (n.type) {
		case 1: // assignment, or an expression evaluated for its effects
			Value v = eval(n.assignedExpr, f);
			if (n.target != null)
				resolve(n.target, f).assign(v);
			return NEXT;
		case 2: // call, in its own thread when threaded is set
			if (n.call != null) {
				if (!n.threaded)
					call(n.call, f);
				else {
					final ReportSection section = n.call;
					final Frame frame = f;
					new Thread() {
						public void run() {
							try {
								call(section, frame);
							} catch (CXException e) {
								handle(e);
							}
						}
					}.start();
				}
			}
			return NEXT;
		case 3: // return, with a value unless hasDefault
			f.result = n.hasDefault ? Value.EMPTY : eval(n.altExpr, f);
			return RETURN;
		case 4: // local variable, with its first value unless that is empty
			DataItem local = declare(n.variable, f);
			if (n.valueExpr.kind != 0)
				local.assign(eval(n.valueExpr, f));
			return NEXT;
		case 5:
		case 16:
			return block(n, f);
		case 7: // if, children: then [, else]
			if (test(n.ifCondition, f))
				return run(n.children[0], f);
			return n.children.length > 1 ? run(n.children[1], f) : NEXT;
		case 8: // open page by name
			AppMain.imageLoader.openPageByName(n.pageName);
			return NEXT;
		case 9: // back to the type's default value
			if (n.resetTarget != null) {
				DataItem d = resolve(n.resetTarget, f);
				Object def = d.type.defaultValue();
				d.assign(def == null ? Value.EMPTY : new Value(d.type, def));
			}
			return NEXT;
		case 10: // open page by number: flags 0 applet, 1 window, 2 dialog; +4 scrolling; +8 modal
			AppMain.imageLoader.showPage(n.pageNumber, (byte) (n.flags & 3), (byte) ((n.flags >> 2) & 1), n.name,
					n.frameKey.value == null ? "" : eval(n.frameKey.value, f).toText(), (n.flags & 8) != 0, true);
			return NEXT;
		case 11:
			fillGrid(n, f);
			return NEXT;
		case 13: // while
			while (test(n.whileCondition, f)) {
				r = block(n, f);
				if (r == BREAK)
					break;
				if (r == RETURN)
					return r;
			}
			return NEXT;
		case 14: // for: variable := start; while condition; variable := step
			DataItem counter = declare(n.counter, f);
			counter.assign(eval(n.startValue, f));
			while (test(n.forCondition, f)) {
				r = block(n, f);
				if (r == BREAK)
					break;
				if (r == RETURN)
					return r;
				counter.assign(eval(n.stepValue, f));
			}
			return NEXT;
		case 15: // an expression evaluated for its effects
			eval(n.expression, f);
			return NEXT;
		case 17: // open a link, submitting the form source first when there is one
			if (n.source != null)
				try {
					AppMain.imageLoader.openLink(n.source, n.sourceName, n.targetName, f.control);
				} catch (Exception e) {
					throw new CXException(new CXError(28, e.getMessage()));
				}
			else
				AppMain.imageLoader.openUrl(n.sourceName, n.targetName);
			return NEXT;
		case 20:
			return BREAK;
		case 21:
			return CONTINUE;
		case 23:
			query(n, f);
			return NEXT;
		case 25: // children: the block, and the one that runs for an error code in [minError, maxError]
			try {
				return run(n.children[0], f);
			} catch (CXException e) {
				int code = e.getError().ident;
				if (code < n.minError || code > n.maxError || n.children.length < 2)
					throw e;
				if (n.errorVariable != null)
					declare(n.errorVariable, f).assign(new Value(TypedValue.createLong(), new Long(code)));
				return run(n.children[1], f);
			}
		case 26:
			report(n, f);
			return NEXT;
		}
		// 6 comments and the statements that only the authoring tool uses do nothing here.
		return NEXT;
	}

	private boolean test(Marker m, Frame f) throws CXException {
		return eval(m.condition, f).toBoolean();
	}

	/** The value of an expression. */
	Value eval(Cell c, Frame f) throws CXException {
		switch (c.kind) {
		case 1:
			return new Value(c.type, c.value);
		case 2:
			DataItem d = resolve(c.command, f);
			return d.getValue() == null ? Value.EMPTY : new Value(d.type, d.getValue());
		case 3:
			return call(c.call, f);
		case 4:
			Value a = dynamic(eval(c.left, f));
			if (c.op == 1)
				return bool(!a.toBoolean());
			return a.type != null && a.type.kind == 1 ? number(-a.toLong()) : new Value(TypedValue.createDouble(), new Double(-a.toDouble()));
		case 5:
			return binary(c.op, c.left, c.right, f);
		}
		return Value.EMPTY;
	}

	private static Value bool(boolean b) {
		return new Value(TypedValue.createBoolean(), Boolean.valueOf(b));
	}

	private static Value number(long l) {
		return new Value(TypedValue.createLong(), new Long(l));
	}

	// An object value (kind 5) takes the type of what it holds.
	private Value dynamic(Value v) {
		return v.type != null && v.type.kind == 5 ? toValue(v.getValue()) : v;
	}

	private static boolean isText(Value v) {
		return v.type != null && v.type.kind == 3;
	}

	/**
	 * Operators: 0 + (joins when a side is text), 1 -, 2 *, 3 /, 4 % (whole numbers when both
	 * sides are), 5 ==, 6 !=, 7 <, 8 <=, 9 >, 10 >= (numbers by value, else text), 11 and, 12 or
	 * (the right side only when needed).
	 */
	private Value binary(byte op, Cell left, Cell right, Frame f) throws CXException {
		Value a = dynamic(eval(left, f));
		if (op == 11 || op == 12) {
			boolean x = a.toBoolean();
			if (op == 11 ? !x : x)
				return bool(x);
			return bool(eval(right, f).toBoolean());
		}
		Value b = dynamic(eval(right, f));
		if (op == 0 && (isText(a) || isText(b)))
			return new Value(TypedValue.createString(), a.toText() + b.toText());
		if (op >= 5) {
			int cmp;
			if (a.type != null && a.type.isNumeric() && b.type != null && b.type.isNumeric())
				cmp = Double.compare(a.toDouble(), b.toDouble());
			else if (op <= 6)
				cmp = a.isEmpty() || b.isEmpty() ? (a.isEmpty() == b.isEmpty() ? 0 : 1)
						: a.getValue().equals(b.getValue()) || a.toText().equals(b.toText()) ? 0 : 1;
			else
				cmp = a.toText().compareTo(b.toText());
			switch (op) {
			case 5:
				return bool(cmp == 0);
			case 6:
				return bool(cmp != 0);
			case 7:
				return bool(cmp < 0);
			case 8:
				return bool(cmp <= 0);
			case 9:
				return bool(cmp > 0);
			default:
				return bool(cmp >= 0);
			}
		}
		if (a.type != null && a.type.kind == 1 && b.type != null && b.type.kind == 1) {
			long x = a.toLong(), y = b.toLong();
			if ((op == 3 || op == 4) && y == 0)
				throw new CXException(new CXError(12, " division by zero"));
			return number(op == 0 ? x + y : op == 1 ? x - y : op == 2 ? x * y : op == 3 ? x / y : x % y);
		}
		double x = a.toDouble(), y = b.toDouble();
		return new Value(TypedValue.createDouble(), new Double(op == 0 ? x + y : op == 1 ? x - y : op == 2 ? x * y : op == 3 ? x / y : x % y));
	}

	/** Calls a function: built-in, user function, or a method of a table, control or object. */
	private Value call(ReportSection s, Frame f) throws CXException {
		Value[] args = new Value[s.rows.length];
		for (int i = 0; i < args.length; i++)
			args[i] = eval(s.rows[i], f);
		StatementRef ref = s.header;
		Value result = null;
		switch (ref.kind) {
		case 0:
			if (ref.function.predefined)
				result = builtins.invoke(ref.function, args, f.control);
			else
				result = call(function(ref.function, f), args, f.control);
			break;
		case 1:
			DataTable table = AppMain.findById(ref.value);
			if (table == null)
				throw new CXException(new CXError(0));
			result = table.invoke(ref.function, args);
			break;
		case 2:
			Control target = control(ref.id, f);
			if (ref.function.predefined)
				result = target.invoke(ref.function, args);
			else {
				Invocation inv = target.childTable == null ? null : target.childTable.findFunction(ref.function);
				if (inv == null)
					throw new CXException(new CXError(0));
				result = call(inv, args, target);
			}
			break;
		case 3:
			Object o = resolve(ref.data, f).getValue();
			if (!(o instanceof FunctionHandler))
				throw new CXException(new CXError(14));
			result = ((FunctionHandler) o).invoke(ref.function, args);
			break;
		}
		return result == null ? Value.EMPTY : result;
	}

	/** A user function: in its list when it names one, else the caller's table, then the project's. */
	private Invocation function(FunctionID id, Frame f) throws CXException {
		Invocation inv = null;
		if (id.functionList != null) {
			FormData list = AppMain.imageLoader.dataFor(id.functionList, f.control);
			if (list != null)
				inv = list.findFunction(id);
		} else {
			if (f.invocation.owner != null)
				inv = f.invocation.owner.findFunction(id);
			if (inv == null)
				inv = AppMain.registry.findFunction(id);
		}
		if (inv == null)
			throw new CXException(new CXError(0));
		return inv;
	}

	private Control control(ID id, Frame f) throws CXException {
		Control c = id.isEmpty() || id.isProject() ? f.control : AppMain.imageLoader.findElement(id, f.control);
		if (c == null)
			throw new CXException(new CXError(0));
		return c;
	}

	/**
	 * The variable or property a designator names: a member of the control its id names, or a
	 * variable of the function, of the table its id names, of the script's own table, or of the
	 * project; each further operand names a field of the object found so far.
	 */
	DataItem resolve(Command cmd, Frame f) throws CXException {
		Operand first = cmd.operands[0];
		DataItem d;
		if (first.type == 5)
			d = control(cmd.id, f).resolve(first);
		else {
			d = f.find(first);
			if (d == null && !cmd.id.isEmpty()) {
				FormData list = AppMain.imageLoader.dataFor(cmd.id, f.control);
				if (list != null)
					d = list.findEntry(first);
			}
			if (d == null && f.invocation.owner != null)
				d = f.invocation.owner.findEntry(first);
			if (d == null)
				d = AppMain.registry.findEntry(first);
		}
		for (int i = 1; d != null && i < cmd.operands.length; i++) {
			if (!(d.getValue() instanceof FunctionHandler))
				throw new CXException(new CXError(14));
			d = ((FunctionHandler) d.getValue()).resolve(cmd.operands[i]);
		}
		if (d == null)
			throw new CXException(new CXError(0));
		return d;
	}

	/**
	 * Statement 11: fills the data grid (ScrollableGridPanel) that reference names, or the control
	 * whose script runs, from data tables, replacing the records it showed. entries give each band
	 * of the grid's layout (Keys.LAYOUT), by node id, its RowInfo: the table, the column of its
	 * rows matched against the parent row's link column, and the grid's columns and rows (both
	 * non-zero: at most columns * rows records). indexExpr gives the first row of the root band's
	 * table (empty: 0). items bind the layout's controls: descriptor the control, kind what
	 * FormBinding.applyTo sets, subKind 1 the cell of column fieldId of the band's row, any other
	 * subKind the value of valueExpr; table is the band's table, whose column otherId holds the date
	 * pattern of such a value; index is not used. A record's bindings are copies bound to its
	 * number in the grid. When the grid is built, the variable that each copy's rowReference names gets
	 * the row number of the binding's table: named with the record's id (18, the grid's number, no
	 * page or template), it is the variable of the record whose script, the grid's own copied
	 * with the record's number, runs on a click on the record.
	 */
	private void fillGrid(PageElement n, Frame f) throws CXException {
		Control grid = n.reference == null ? f.control : control(n.reference, f);
		if (grid == null || !(grid.view instanceof ScrollableGridPanel))
			throw new CXException(new CXError(14));
		ScrollableGridPanel panel = (ScrollableGridPanel) grid.view;
		DocumentReader layout = grid.getDocument(Keys.LAYOUT);
		layout.load(n.entries);
		layout.apply(panel.itemMap, n.items);
		Band root = layout.getRoot();
		Value first = eval(n.indexExpr, f);
		int start = first.isEmpty() ? 0 : (int) first.toLong();
		int end = root.target.getRowCount();
		if (root.info.columns != 0 && root.info.rows != 0)
			end = Math.min(end, start + root.info.columns * root.info.rows);
		Vector records = new Vector(), rowRefs = new Vector();
		for (int row = start; row < end; row++)
			records.addElement(record(root, row, records.size(), rowRefs, f));
		panel.clearContent();
		panel.buildGrid(records);
		for (int i = 0; i < rowRefs.size(); i += 2)
			resolve((Command) rowRefs.elementAt(i), f).assign((Value) rowRefs.elementAt(i + 1));
	}

	/**
	 * The record of a band's row: each binding's copy for the record's number to its value, and
	 * each nested band's node id to the records of its rows whose key column holds this row's
	 * link column. rowRefs gets each copy's row variable and the row number.
	 */
	private Hashtable record(Band band, int row, int number, Vector rowRefs, Frame f) throws CXException {
		Hashtable record = new Hashtable();
		for (int i = 0; i < band.cells.length; i++) {
			FormBinding b = band.cells[i].copy(number);
			b.table = band.target;
			int column = band.target.indexOfColumnId(b.fieldId);
			Object value = b.subKind != 1 ? eval(b.valueExpr, f).getValue() : column < 0 ? null : band.target.getCell(row, column);
			if (value != null)
				record.put(b, value);
			if (b.rowReference.target != null) {
				rowRefs.addElement(b.rowReference.target);
				rowRefs.addElement(number(row));
			}
		}
		for (int i = 0; i < band.getSubNodeCount(); i++) {
			Band sub = band.getSubNode(i);
			String link = band.target.getCellString(sub.info.linkColumn, row);
			int key = sub.target.indexOfColumnId(sub.info.keyColumn);
			Vector rows = new Vector();
			for (int r = 0; r < sub.target.getRowCount(); r++)
				if (key < 0 || link.equals(String.valueOf(sub.target.getCell(r, key))))
					rows.addElement(record(sub, r, number, rowRefs, f));
			record.put(new Integer(sub.nodeId), rows);
		}
		return record;
	}

	private static final String[] OPERATORS = { "=", "<>", "<", "<=", ">", ">=", "LIKE" };

	/**
	 * Statement 23: reads a row of the database into script values. Each slot names a column of
	 * the database table of the data table whose id is the first slot's id. A slot with a target
	 * is selected, and the first row's value goes into it; a slot with a value is a condition,
	 * column, operator kind (0 =, 1 <>, 2 <, 3 <=, 4 >, 5 >=, 6 LIKE) and value, joined to the one
	 * before with AND (priority 0) or OR. The rows from startIndex to endIndex (-1: none) are read.
	 */
	private void query(PageElement n, Frame f) throws CXException {
		DataTable table = n.segments.length == 0 ? null : AppMain.findById((int) n.segments[0].id);
		if (table == null)
			throw new CXException(new CXError(26));
		Vector columns = new Vector(), targets = new Vector(), where = new Vector();
		StringBuffer condition = new StringBuffer();
		where.addElement(condition);
		for (int i = 0; i < n.segments.length; i++) {
			Slot slot = n.segments[i];
			if (slot.left.target != null) {
				columns.addElement(new ReadDBCol((byte) 0, slot.left.column));
				targets.addElement(resolve(slot.left.target, f));
			}
			if (slot.right.value != null) {
				if (condition.length() > 0)
					condition.append(slot.priority == 0 ? " AND " : " OR ");
				condition.append(slot.left.column).append(' ').append(OPERATORS[slot.kind]).append(" ?");
				where.addElement(eval(slot.right.value, f).toText());
			}
		}
		ReadDBCol[] cols = new ReadDBCol[columns.size()];
		columns.copyInto(cols);
		where.setElementAt(condition.toString(), 0);
		ResultSet rs = query(AppMain.applet, AppMain.dbSettings, cols, table.tableName, condition.length() > 0 ? where : null,
				null, null, n.startIndex < 0 ? null : new Integer(n.startIndex),
				n.endIndex < 0 ? null : new Integer(n.endIndex - Math.max(0, n.startIndex) + 1));
		if (rs.getRowCount() > 0) {
			Vector row = rs.getRow(0);
			for (int i = 0; i < targets.size(); i++)
				((DataItem) targets.elementAt(i)).assign(new Value(TypedValue.createString(), row.elementAt(i)));
		}
		rs.freeResult();
	}

	/**
	 * Statement 26: runs a report on its own thread, its parameters the hashtable that parameters
	 * names (none without one), its formulas and store path evaluated for it by this frame.
	 */
	private void report(PageElement n, Frame f) throws CXException {
		Object o = n.parameters == null ? null : resolve(n.parameters, f).getValue();
		Hashtable parameters = o instanceof HashTableObject ? ((HashTableObject) o).table : new Hashtable();
		new ReportWriter(parameters, n, new ReportValues(f)).start();
	}

	/** The values a report asks its script for. */
	private class ReportValues implements ValueSource {
		private final Frame frame;

		ReportValues(Frame frame) {
			this.frame = frame;
		}

		public Value lookup(Cell cell) throws CXException {
			return eval(cell, frame);
		}

		public Value evaluate(Expression expression, Hashtable parameters, int pageNumber) {
			return new Value(TypedValue.createString(), expression.evaluate(parameters, pageNumber));
		}
	}

	/** Sends a statement to the site's database. */
	public void execute(String sql) throws CXException {
		// Sent as it is, as the body of cx.php?action=execute; the server answers the update count.
		try {
			AppMain.com.sendRequest("cx.php?action=execute", sql, false);
		} catch (java.io.IOException e) {
			throw new CXException(new CXError(26, e.getMessage()));
		}
	}

	/** Reads columns of a table from the site's database. */
	public ResultSet query(Start applet, Hashtable settings, ReadDBCol[] columns, String table, Object where,
			Object order, Object group, Object from, Object count) throws CXException {
		// The request cx.php?action=query names the table and each column's text (col0, col1, ...).
		// Each trailing parameter that is not null is sent too: where is the condition as text, or a
		// Vector of the condition with ? marks and then the values bound to them (arg0, arg1, ...);
		// order and group are the texts after ORDER BY and GROUP BY; from is the index of the first
		// row and count the most rows (numbers). The reply has a line per row, its cells escaped as
		// by encode and separated by tabs; NULL is an empty text.
		try {
			StringBuffer request = new StringBuffer("cx.php?action=query");
			param(request, "table", table);
			for (int i = 0; i < columns.length; i++)
				param(request, "col" + i, columns[i].column);
			Vector condition = where instanceof Vector ? (Vector) where : null;
			param(request, "where", condition != null ? condition.elementAt(0) : where);
			for (int i = 1; condition != null && i < condition.size(); i++)
				param(request, "arg" + (i - 1), condition.elementAt(i));
			param(request, "order", order);
			param(request, "group", group);
			param(request, "from", from);
			param(request, "count", count);
			String reply = AppMain.com.sendRequest(request.toString(), null, false);
			Vector rows = new Vector();
			for (int start = 0, end; (end = reply.indexOf('\n', start)) >= 0; start = end + 1) {
				String[] cells = reply.substring(start, end).split("\t", -1);
				Vector row = new Vector();
				for (int i = 0; i < cells.length; i++)
					row.addElement(java.net.URLDecoder.decode(cells[i], "UTF-8"));
				rows.addElement(row);
			}
			return new ResultSet(rows);
		} catch (java.io.IOException e) {
			throw new CXException(new CXError(26, e.getMessage()));
		}
	}

	/** Appends &name=value to a request, the value escaped; a null value is left out. */
	private void param(StringBuffer request, String name, Object value) {
		if (value != null)
			request.append('&').append(name).append('=').append(AppMain.com.encode(String.valueOf(value)));
	}

	/**
	 * Validates the control with that name on the open pages and the controls inside it, as
	 * control function 42 does; a failure, whose message the control has shown, ends the script
	 * with error 27.
	 */
	public void validate(String name) throws CXException {
		for (int i = 0; i < AppMain.openPages.size(); i++) {
			Control form = ((PageBox) AppMain.openPages.elementAt(i)).finisher.findByName(name);
			if (form != null) {
				boolean ok = form.validate();
				ItemList2 group = form.view.getHostPanel().finisher.findChildren(form.getId(IntConstants.CONTROL_ID), true);
				for (int j = 0; j < group.count && ok; j++)
					ok = group.items[j].validate();
				if (!ok)
					throw new CXException(new CXError(27, name));
				return;
			}
		}
		throw new CXException(new CXError(0, name));
	}
}
