package app.ui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

/**
 * A key event as a script sees it (class kind 32); it has no fields: methods 0 key code, 1 key
 * character as text, 2 shift, 3 control, 4 alt held.
 */
public class KeyEventData implements FunctionHandler {
	public KeyEvent keyEvent;

	public KeyEventData(KeyEvent keyEvent) {
		this.keyEvent = keyEvent;
	}

	public DataItem resolve(Operand key) {
		return null;
	}

	public byte getKind() {
		return 32;
	}

	public Value invoke(FunctionID f, Value[] args) throws CXException {
		if (args.length != 0)
			throw new CXException(new CXError(10));
		int m = keyEvent.getModifiersEx();
		switch (f.nr) {
		case 0:
			return new Value(TypedValue.createLong(), new Long(keyEvent.getKeyCode()));
		case 1:
			char c = keyEvent.getKeyChar();
			return new Value(TypedValue.createString(), c == KeyEvent.CHAR_UNDEFINED ? "" : String.valueOf(c));
		case 2:
			return MouseEventData.flag((m & InputEvent.SHIFT_DOWN_MASK) != 0);
		case 3:
			return MouseEventData.flag((m & InputEvent.CTRL_DOWN_MASK) != 0);
		case 4:
			return MouseEventData.flag((m & InputEvent.ALT_DOWN_MASK) != 0);
		}
		throw new CXException(new CXError(10));
	}
}
