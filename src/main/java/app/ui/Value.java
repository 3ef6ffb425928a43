package app.ui;

import xdev.CXError;
import xdev.CXException;

/**
 * The {@code Value} class holds a typed raw value.
 *
 * <p>A value may be:</p>
 * <ul>
 *   <li>a manifest value (number, string, boolean, list and other objects)</li>
 *   <li>an empty value (no data)</li>
 *   <li>a value made of a kind and a mode</li>
 *   <li>a flag value</li>
 * </ul>
 */
public class Value {

    /** Represents an empty value. */
    public static final Value EMPTY = new Value(null, null);

    /** The type of the value. */
    public TypedValue type;

    /**
     * The raw value as Java object, for example:
     * <dl>
     *   <dt>number</dt><dd>a {@code Number} object</dd>
     *   <dt>string</dt><dd>a {@code String} object</dd>
     *   <dt>boolean</dt><dd>a {@code Boolean} object</dd>
     *   <dt>list</dt><dd>a {@code ValueList} object</dd>
     * </dl>
     */
    private Object value;

    /** Specifies the kind of the value. */
    public byte kind;

    /**
     * Specifies the mode of the value:
     * <dl>
     *   <dt>0</dt><dd>manifest value</dd>
     *   <dt>2</dt><dd>flag value</dd>
     * </dl>
     */
    public byte mode;

    /** A boolean flag (used with mode=2). */
    public boolean flag;

    /**
     * Constructs a manifest value.
     * @param type the type of this value
     * @param value the raw value
     */
    public Value(TypedValue type, Object value) {
        this.type = type;
        this.value = value;
        // An Integer is kept as a Long.
        if (value != null && value instanceof Integer) {
            this.value = new Long(((Integer)value).longValue());
        }
        this.mode = 0;
    }

    /**
     * Constructs a value from a kind and a mode.
     * @param kind the kind
     * @param number the mode
     */
    public Value(byte kind, byte number) {
        this.kind = kind;
        this.mode = number;
    }

    /**
     * Constructs a flag value.
     * @param flag the boolean value
     */
    public Value(boolean flag) {
        this.flag = flag;
        this.mode = (byte)2;
    }

    /**
     * Returns this value's raw value.
     * @return a Java object
     */
    public Object getValue() {return value;}

    /**
     * Returns this value's raw value as list.
     * @return a {@code ValueList} object
     * @throws CXException if the value is empty or does not represent a list
     */
    public ValueList asList() throws CXException {
        // All typed accessors test for emptiness first, so an empty value raises error 0 rather
        // than the type-mismatch error 14.
        if (isEmpty()) throw new CXException(new CXError(0));
        if (value instanceof ValueList) return (ValueList)value;
        throw new CXException(new CXError(14));
    }

    /**
     * Returns this value's raw value as {@code DateValue}.
     * @return {@code DateValue} object
     * @throws CXException if the value is empty or does not represent a date
     */
    public DateValue asDate() throws CXException {
        if (isEmpty()) throw new CXException(new CXError(0));
        if (value instanceof DateValue) return (DateValue)value;
        throw new CXException(new CXError(14));
    }

    /**
     * Returns this value's raw value as {@code ColorValue}.
     * @return {@code ColorValue} object
     * @throws CXException if the value is empty or does not represent a color
     */
    public ColorValue asColor() throws CXException {
        if (isEmpty()) throw new CXException(new CXError(0));
        if (value instanceof ColorValue) return (ColorValue)value;
        throw new CXException(new CXError(14));
    }

    /** Returns this value's raw value as {@code HashTableObject}.
     * @return {@code HashTableObject} object.
     * @throws CXException if the value is empty or does not represent a hash table.
     */
    public HashTableObject asHashTable() throws CXException {
        if (isEmpty()) throw new CXException(new CXError(0));
        if (value instanceof HashTableObject) return(HashTableObject)value;
        throw new CXException (new CXError(14));
    }

    /** Returns this value's raw value as {@code MouseEventData}.
     * @return {@code MouseEventData} object.
     * @throws CXException if value is empty or does not represent an event.
     */
    public MouseEventData asEvent() throws CXException {
        if (isEmpty()) throw new CXException(new CXError(0));
        if (value instanceof MouseEventData) return(MouseEventData)value;
        throw new CXException (new CXError(14));
    }

    /** Returns this value's raw value as {@code Control}.
     * @return {@code Control} object.
     * @throws CXException if value is empty or does not represent a control.
     */
    public Control asControl() throws CXException {
        if (isEmpty()) throw new CXException(new CXError(0));
        if (value instanceof Control) return(Control)value;
        throw new CXException (new CXError(14));
    }

    /**
     * Converts the value to {@code long}.
     * @return the value as {@code long}
     * @throws CXException if the value is empty or could not be converted to {@code long}
     */
    public long toLong() throws CXException {
        if (isEmpty()) throw new CXException(new CXError(0));
        // Numbers are truncated by longValue(), so 2.9 becomes 2.
        if (value instanceof Number) return ((Number)value).longValue();
        // True maps to 1 and false to 0.
        if (value instanceof Boolean) return ((Boolean)value).booleanValue() ? 1 : 0;
        try {
            // Text must be a plain integer literal; "2.5" or "abc" raises error 1.
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            throw new CXException(new CXError(1));
        }
    }

    /**
     * Converts the value to {@code double}.
     * @return the value as {@code double}
     * @throws CXException if the value is empty or could not be converted to {@code double}
     */
    public double toDouble() throws CXException{
        if (isEmpty()) throw new CXException(new CXError(0));
        if (value instanceof Number) return ((Number)value).doubleValue();
        // True gives 1.0 and false gives 0.0.
        if (value instanceof Boolean) return ((Boolean)value).booleanValue() ? (float)1 : (float)0;
        try {
            // Double.valueOf also accepts forms such as "1e3", which gives 1000.0; unparsable text
            // raises error 2.
            return Double.valueOf(value.toString()).doubleValue();
        } catch (NumberFormatException e) {
            throw new CXException(new CXError(2));
        }
    }

    /**
     * Converts the value to {@code boolean}.
     * @return the value as {@code boolean}
     * @throws CXException if the value is empty
     */
    public boolean toBoolean() throws CXException {
        if (isEmpty()) throw new CXException(new CXError(0));
        if (value instanceof Boolean) return ((Boolean)value).booleanValue();
        // Any non-Boolean raw value never fails here: only text equal to "true", ignoring case,
        // yields true, and everything else yields false.
        return Boolean.valueOf(value.toString()).booleanValue();
    }

    /**
     * Converts the value to string.
     * @return the value as string
     * @throws CXException if the value is empty
     */
    public String toText() throws CXException {
        if (isEmpty()) throw new CXException(new CXError(0));
        return value.toString();
    }

    /** Returns a debug string representation of the value.
     * @return a debug string
     */
    public String toString() {
        // Never throws: an empty value prints as "null".
        return String.valueOf(value);
    }

    /**
     * Returns the raw value (skipping the type conversion).
     * @return the raw value
     */
    public Object getRaw() {return value;}

    /**
     * Returns whether this value is empty.
     * @return {@code true} if this value is empty; {@code false} if not
     */
    public boolean isEmpty() {
        // Values built from a kind and mode, or from a flag, never set the raw value, so they also
        // count as empty and every to/as method rejects them with error 0.
        return this==EMPTY || value==EMPTY || value==null;
    }

    /**
     * Returns whether this manifest value represents {@code boolean}.
     * @return {@code true} if this value represents {@code boolean}
     */
    public boolean isBooleanValue() {
        // Only manifest values (mode 0) qualify; flag values do not.
        return mode==0 && value!=null && value instanceof Boolean;
    }

    /**
     * Returns the value of the {@code boolean} value.
     * <p>Only works on boolean values.</p>
     * @return {@code true} if this value is boolean and has value {@code true}
     */
    public boolean isTrue() {
        boolean b = false;
        // A flag value (mode 2) always yields false here, whatever its flag field holds.
        if (mode==0 && value instanceof Boolean) b = ((Boolean)value).booleanValue();
        return b;
    }

}
