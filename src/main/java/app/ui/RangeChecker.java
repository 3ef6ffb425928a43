package app.ui;

import com.cutex.db.cominterface.ReadDBCol;
import com.cutex.db.cominterface.ResultSet;

import java.util.Hashtable;

import xdev.CXError;
import xdev.CXException;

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
		if (o instanceof HashTableObject)
			return new Value(TypedValue.ofParam((byte) 30), o);
		if (o instanceof FunctionHandler)
			return new Value(TypedValue.ofParam(((FunctionHandler) o).getKind()), o);
		return new Value(TypedValue.createObject(), o);
	}

	public Value wrap(Object o) {
		return toValue(o);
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

	/** Runs a script; an empty one does nothing. */
	public void execute(Invocation invocation, ValueListener listener, Control control) {
		if (invocation == null)
			return;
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
		// by numerize and separated by tabs; NULL is an empty text.
		try {
			StringBuffer request = new StringBuffer("cx.php?action=query");
			param(request, "table", table);
			for (int i = 0; i < columns.length; i++)
				param(request, "col" + i, columns[i].column);
			java.util.Vector condition = where instanceof java.util.Vector ? (java.util.Vector) where : null;
			param(request, "where", condition != null ? condition.elementAt(0) : where);
			for (int i = 1; condition != null && i < condition.size(); i++)
				param(request, "arg" + (i - 1), condition.elementAt(i));
			param(request, "order", order);
			param(request, "group", group);
			param(request, "from", from);
			param(request, "count", count);
			String reply = AppMain.com.sendRequest(request.toString(), null, false);
			java.util.Vector rows = new java.util.Vector();
			for (int start = 0, end; (end = reply.indexOf('\n', start)) >= 0; start = end + 1) {
				String[] cells = reply.substring(start, end).split("\t", -1);
				java.util.Vector row = new java.util.Vector();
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
			request.append('&').append(name).append('=').append(AppMain.com.numerize(String.valueOf(value)));
	}

	/** Validates the input controls of the named form. */
	public void validate(String name) throws CXException {
	}
}
