/*
 * Wraps one MouseEvent so a script can ask for its position, button, click count and modifier keys
 * by method number. Each answer is a long or a boolean Value; KeyEventData also uses flag for its
 * modifier answers.
 */
package app.ui;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

/**
 * A mouse event as a script sees it (class kind 31); it has no fields: methods 0 x, 1 y, 2 button (1 left, 2 middle,
 * 3 right), 3 click count, 4 shift, 5 control, 6 alt held.
 */
public class MouseEventData implements FunctionHandler {
	public MouseEvent mouseEvent;

	public MouseEventData(MouseEvent mouseEvent) {
		this.mouseEvent = mouseEvent;
	}

	public DataItem resolve(Operand key) {
		return null;
	}

	public byte getKind() {
		return 31;
	}

	public Value invoke(FunctionID f, Value[] args) throws CXException {
		if (args.length != 0)
			throw new CXException(new CXError(10));
		// Read once for all three modifier cases; only the extended _DOWN_MASK bits belong in
		// getModifiersEx.
		int m = mouseEvent.getModifiersEx();
		switch (f.nr) {
		case 0:
			// Relative to the component that fired the event.
			return new Value(TypedValue.createLong(), new Long(mouseEvent.getX()));
		case 1:
			return new Value(TypedValue.createLong(), new Long(mouseEvent.getY()));
		case 2:
			// 0 when no button changed, as on a move.
			return new Value(TypedValue.createLong(), new Long(mouseEvent.getButton()));
		case 3:
			return new Value(TypedValue.createLong(), new Long(mouseEvent.getClickCount()));
		case 4:
			return flag((m & InputEvent.SHIFT_DOWN_MASK) != 0);
		case 5:
			return flag((m & InputEvent.CTRL_DOWN_MASK) != 0);
		case 6:
			return flag((m & InputEvent.ALT_DOWN_MASK) != 0);
		}
		// An unknown method number fails with error 10, as extra arguments do.
		throw new CXException(new CXError(10));
	}

	static Value flag(boolean b) {
		return new Value(TypedValue.createBoolean(), Boolean.valueOf(b));
	}
}
