/*
 * Holds one form control as a table of typed properties keyed by Integer codes and keeps an
 * optional Widget view in step with it. The table is filled either from a DataInput stream, where
 * AppMain.propertyTypes decides how each entry is parsed, or by copy, which clones every
 * convertible value for another data row. After the table is filled, init must run: it takes
 * snapshots of TEXT and SELECTED, creates the InputForwarder and builds the DataItem nodes that
 * resolve hands to the interpreter. Geometry changes go through updateBounds, which applies the
 * stored rectangle to the view, repositions anchored children through layoutChildren and reports
 * the new size through the dispatcher. Script calls arrive through invoke as numbered functions
 * that read or change properties, selection, images and geometry, in some cases as timed
 * animations.
 */
package app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;
import xdev.ID;

public class Control implements IntConstants,
        FunctionHandler,
        Visitor,
        EventHandler {
    /**
     * Widget that displays this control, assigned outside this class. Most methods check it for
     * null, but invoke cases 2, 16, 18, 21, 22, 23, 27, 28, 33, 38 and 41–42 (through the host
     * panel) and commit use it directly, so those require a view to be attached.
     */
    public Widget view;



    /**
     * Values have the class that AppMain.propertyTypes gives for the key (see readValue). Geometry
     * keys can hold Long (from putInt or readValue) or Integer (from the direct puts in this
     * class), so getInt reads them through Number and never casts to one box type.
     */
    private Hashtable properties;
    /**
     * Created by init for every control type except 19. notifyResized needs it.
     */
    public InputForwarder dispatcher;
    /**
     * DataItem for the control as a whole. resolve returns it for any Operand whose offset is -1.
     */
    private DataItem rootNode;

    public ValueSource listener = null;

    /**
     * Image that belongs to this instance. On a copy, getImage and setImage go to originalControl,
     * so this field is read only through setImageInternal.
     */
    private Image image = null;
    public boolean readOnly;

    /**
     * Copied by reference in copy, so a clone and its source share one parent.
     */
    public Control parentControl = null;
    public boolean hidden = false;
    /**
     * Kept in step with the view by setVisible. invoke cases 11–13 test this flag, not the view.
     */
    public boolean visible = true;

    /**
     * text and checked are taken from TEXT and SELECTED in init, and commit writes them back.
     * hasStoredValues is true only if at least one of those keys existed at init.
     */
    private String text = "";
    private boolean checked = false;
    private boolean hasStoredValues = false;
    public boolean enabled = true;

    /**
     * Deep-copied in copy, so each clone gets its own ID objects.
     */
    public ID primaryId;
    public ID secondaryId;

    /**
     * Last rectangle that updateBounds applied to the view. init sets it to an empty Rectangle, so
     * the first non-empty bounds always count as a change.
     */
    private Rectangle lastBounds;

    /**
     * Control this one was copied from. It is null for controls read from a stream, and getImage
     * and setImage delegate to it when it is set.
     */
    private Control originalControl;
    /**
     * Set as a side effect of readValue for TYPE_CHILD_TABLE entries, and cloned with the new
     * owner in copy.
     */
    public FormData childTable;
    /**
     * One DataItem for each property key that has an entry in AppMain.defaults. resolve searches
     * this array linearly.
     */
    private DataItem[] nodes;

    /**
     * Leaves the table empty and does not call init. A caller such as copy must fill the
     * properties first, including CONTROL_ID, and then call init.
     */
    public Control(int size) {
        properties = new Hashtable(size);
    }

    /**
     * The stream starts with the entry count. Each entry is read by readEntry, and entries whose
     * readValue result is null are not stored. init runs only after every entry is read because it
     * needs CONTROL_ID, TEXT and SELECTED, so the stream must contain a CONTROL_ID entry.
     */
    public Control(DataInput input) throws IOException {
        int size = input.readInt();
        properties = new Hashtable(size);
        for (int i = 0; i < size; i++)
            readEntry(input);
        init();
    }

    /**
     * Returns an independent clone for another data row. Every ID property in the clone gets
     * dbcNr, and values that depend on a control are rebound to the clone. Types that convertValue
     * does not handle come back as null and are left out of the clone.
     */
    public Control copy(int dbcNr) {
        Enumeration keys;
        Integer key;
        Object value, value2;
        Control clone = new Control(properties.size());
        clone.visible = visible;
        clone.hidden = hidden;
        clone.parentControl = parentControl;
        // Setting originalControl makes the clone's getImage read this control's image, so all
        // copies show one shared image.
        clone.originalControl = this;
        for (keys = properties.keys(); keys.hasMoreElements();) {
            key = (Integer) keys.nextElement();
            value = properties.get(key);
            // The clone, not this control, is passed so that colors, borders, item lists, columns
            // and styled text created here point at the new owner.
            value2 = convertValue(AppMain.propertyTypes.get(key), value, dbcNr, clone);
            if (value2 != null)
                clone.properties.put(key, value2);
        }

        // The child table needs a copy owned by the clone. A shared one would still report to this
        // control.
        if (childTable != null) clone.childTable = childTable.copyWithOwner(clone);

        clone.readOnly = readOnly;
        if (primaryId != null)
            clone.primaryId = primaryId.copy();
        if (secondaryId != null)
            clone.secondaryId = secondaryId.copy();
        // init has to run after the table is complete, so the clone gets its own dispatcher,
        // snapshots and DataItem nodes built from its converted values.
        clone.init();
        clone.image = image;
        return clone;
    }

    /**
     * Compares the type object with equals, branch by branch. The type must not be null, so every
     * key that is copied needs an entry in AppMain.propertyTypes. Types without a branch, such as
     * TYPE_READ_ONLY, TYPE_CHILD_TABLE and TYPE_EXPRESSION, give null, and copy then leaves them
     * out.
     */
    public static Object convertValue(Object type,
                                      Object value, int dbcNr, Control clone) {
        Object value2 = null;
        if (type.equals(TYPE_ID)) {
            // The copied ID is renumbered. For example, copy(3) gives every ID-typed property of
            // the clone dbcNr 3 and leaves the source's IDs unchanged.
            ID id = ((ID) value).copy();
            id.dbcNr = dbcNr;
            value2 = id;
        } else if (type.equals(TYPE_STRING)) {
            String s = (String) value;
            // Gives the clone a distinct String object with the same characters.
            value2 = new String(s);
        } else if (type.equals(TYPE_LONG)) {
            Number l = (Number) value;
            // Narrowed to int. The numbers stored here come from readInt, putInt or the geometry
            // puts (Integer), so they fit.
            value2 = new Long(l.intValue());
        } else if (type.equals(TYPE_BYTE)) {
            Byte b = (Byte) value;
            value2 = new Byte(b.byteValue());
        } else if (type.equals(TYPE_ITEM_LIST)) {
            ItemList list = (ItemList) value;
            value2 = list.copyWith(clone);
        } else if (type.equals(TYPE_VALUE_LIST)) {
            ValueList v = (ValueList) value;
            // Each element is rebuilt with a copied type and a ColorValue rebound to the clone.
            // This relies on every element holding a ColorValue, which is what readValue creates.
            // This branch returns at once instead of going through value2.
            Vector elements = new Vector(v.elements.size());
            for (int u = 0; u < v.elements.size(); u++) {
                Value cv = (Value) v.elements.elementAt(u);
                ColorValue m = (ColorValue) cv.getRaw();
                elements.addElement(new Value(cv.type.copy(), m.copy(clone)));
            }
            return new ValueList(elements);
        } else if (type.equals(TYPE_BOOLEAN)) {
            Boolean b = (Boolean) value;
            value2 = new Boolean(b.booleanValue());
        } else if (type.equals(TYPE_COLOR)) {
            ColorValue c = (ColorValue) value;
            value2 = c.copy(clone);
        } else if (type.equals(TYPE_BORDER)) {
            Border s = (Border) value;
            value2 = s.copy(clone);
        } else if (type.equals(TYPE_INSETS)) {
            Insets i = (Insets) value;
            // Insets is mutable, so its fields are copied one by one. A shared Insets would let a
            // change on the clone show up in the source.
            value2 = new Insets(i.top, i.left, i.bottom, i.right);
        } else if (type.equals(TYPE_DIMENSION)) {
            DimensionSpec ds = (DimensionSpec) value;
            value2 = ds.copy();
        } else if (type.equals(TYPE_COLUMN)) {
            ColumnDef cd = (ColumnDef) value;
            value2 = cd.copyWith(clone);
        } else if (type.equals(TYPE_STYLED_TEXT)) {
            StyledText dd = (StyledText) value;
            value2 = dd.rebind(clone);
        } else if (type.equals(TYPE_VALIDATION)) {
            ValidationRule vr = (ValidationRule) value;
            value2 = vr.copy();
        } else if (type.equals(TYPE_LINE_STYLE)) {
            LineStyle f = (LineStyle) value;
            value2 = f.copy();
        } else if (type.equals(TYPE_ELEMENTS) || type.equals(TYPE_DOCUMENT) || type.equals(TYPE_DIMENSION) || type.equals(TYPE_DATE_FORMAT))
        {
            // These types are shared by reference between source and clone. TYPE_DIMENSION is
            // caught earlier by its own branch, so it is still copied through DimensionSpec.copy.
            value2 = value;
        }
        return value2;
    }

    public Image getImage() {
        if (originalControl != null)
            return originalControl.getImage();
        else
            return image;
    }

    /**
     * On a copy, the new image is passed on to the source and also kept here. getImage keeps
     * returning the source's image, so every copy sees the change.
     */
    public void setImage(Image image) {
        if (originalControl != null)
            originalControl.setImage(image);
        this.image = image;
    }

    /**
     * Turns the loaded properties into runtime state. It must run once after the table is filled,
     * and getId(CONTROL_ID) has to exist or the type lookup fails.
     */
    private void init() {
        lastBounds = new Rectangle();
        // A new String is stored so that the snapshot does not share the object held in the table.
        if (has(TEXT)) {
            text = new String(getString(TEXT));
            hasStoredValues = true;
        }
        if (has(SELECTED)) {
            checked = getBoolean(SELECTED);
            hasStoredValues = true;
        }

        byte type = getId(CONTROL_ID).type;

        // For type 7, SELECTED is reset to false after the snapshot above. A loaded value of true
        // therefore leaves checked true and the table false, until commit writes checked back.
        if (type == 7)
            properties.put(SELECTED, new Boolean(false));

        // For type 19 no InputForwarder is created, and dispatcher stays null.
        if (type != 19)
            dispatcher = new InputForwarder(this);

        DataItem[] children;
        Vector vec = new Vector();

        Operand operand;
        Enumeration keys;
        Integer key;
        Object defaultValue;

        // For each key with a default, one DataItem links the current value, the default and this
        // control under an Operand made of the control's kind and the key. Hashtable enumeration
        // order is unspecified, so node order is too. resolve matches nodes by equality, so the
        // order does not matter.
        for (keys = properties.keys(); keys.hasMoreElements();) {
            key = (Integer) keys.nextElement();
            defaultValue = AppMain.defaults.get(key);
            if (defaultValue != null) {
                operand = new Operand(TypedValue.fromCompactCode(type), key.intValue());
                vec.addElement(new DataItem(get(key),
                        (TypedValue) defaultValue, this,
                        operand));
            }
        }

        children = new DataItem[vec.size()];
        for (int i = 0; i < children.length; i++) {
            children[i] = (DataItem) vec.elementAt(i);
        }
        nodes = children;
        // The root node uses offset -1, the value that resolve maps back to this control.
        rootNode = new DataItem(this,
                TypedValue.ofParam(TypedValue.fromCompactCode(getId(CONTROL_ID).type)),
                null, new Operand((byte) 5, -1));
    }

    /**
     * Does nothing without a view. Otherwise the view reloads its state from the properties and
     * then repaints.
     */
    public void refresh() {
        if (view != null) {
            view.refreshState();
            view.repaint();
        }
    }

    /**
     * Gives the view the current rectangle first, then reads the bounds again, so any change the
     * view makes to the stored geometry during onBounds is what gets applied. Nothing happens
     * unless the bounds differ from lastBounds. If any geometry key is missing, getBounds is empty
     * and matches the initial lastBounds, so such a control never applies bounds.
     */
    public void updateBounds(boolean notify) {
        Rectangle actual = getBounds();
        if (view != null) {
            view.onBounds(actual);
            Rectangle bounds = getBounds();
            if (!bounds.equals(lastBounds)) {
                view.setBounds(getBounds());
                lastBounds.setBounds(bounds);
                // Anchored children are laid out only after lastBounds is updated. Their own
                // updateBounds calls can then reach this control again without applying the same
                // rectangle twice.
                layoutChildren(this);
                if (notify)
                    notifyResized();
            }
        }
    }

    /**
     * Uses the parent's current size to reposition each anchored child that the host panel's
     * finisher returns for this control's ID. Positions are relative to the parent's origin,
     * because r1.x and r1.y are not used. For example, with a 200x100 parent and a 50x20 child
     * anchored with 5, the child becomes (150, 80, 50, 20).
     */
    public void layoutChildren(Control control) {
        if (control.view != null) {
            PageBox hostPanel = control.view.getHostPanel();
            if (hostPanel != null) {
                ItemList2 list = hostPanel.finisher.findChildren(control.getId(CONTROL_ID), false);
                for (int j = 0; j < list.count; j++) {
                    Control next = list.items[j];
                    // Children without an ANCHOR key, or with anchor 0, are left alone. An anchor
                    // outside 1–8 changes no bounds but still goes through updateBounds and
                    // refresh below.
                    if (!next.has(ANCHOR)) continue;
                    byte value = next.getByte(ANCHOR);
                    if (value != 0) {
                        Rectangle r1 = control.getBounds();
                        Rectangle r2 = next.getBounds();
                        switch (value) {
                            case 1:   // Top/Left
                                next.applyBounds(0,
                                        0,
                                        r2.width, r2.height);
                                break;
                            case 2:   // Top
                                next.applyBounds(0, 0,
                                        r1.width, r2.height);
                                break;
                            case 3:   // Top/Right
                                next.applyBounds(r1.width - r2.width,
                                        0, r2.width, r2.height);
                                break;
                            case 4:   // Right
                                next.applyBounds(r1.width - r2.width,
                                        0, r2.width, r1.height);
                                break;
                            case 5:   // Bottom/Right
                                next.applyBounds(r1.width - r2.width,
                                        r1.height - r2.height,
                                        r2.width, r2.height);
                                break;
                            case 6:   // Bottom
                                next.applyBounds(0, r1.height -
                                        r2.height, r1.width, r2.height);
                                break;
                            case 7:   // Bottom/Left
                                next.applyBounds(0, r1.height - r2.height,
                                        r2.width, r2.height);
                                break;
                            case 8:   // Left
                                next.applyBounds(0, 0, r2.width, r1.height);
                                break;
                        }
                        // Runs the child's own updateBounds, which in turn lays out the child's
                        // anchored children, so an anchor change flows down through every level.
                        next.updateBounds(true);
                        next.refresh();

                    }
                }
            }
        }
    }

    /**
     * Sends event 16 through the dispatcher with width and height as Long. It needs a dispatcher,
     * which controls of type 19 do not get from init.
     */
    public void notifyResized() {
        Object[] args = {new Long(getInt(CONTROL_WIDTH)),
                new Long(getInt(CONTROL_HEIGHT))};
        dispatcher.dispatchArgs(16, args, false);
    }

    /**
     * Each put method stores the value and then tells the view which key changed, so that the view
     * can update only what depends on that key.
     */
    public void put2(Object key, Object value) {
        properties.put(key, value);
        if (view != null)
            view.setData(key);
    }

    /**
     * Stores the value as Long, the same box readValue uses for TYPE_LONG.
     */
    public void putInt(Object key, int value) {
        properties.put(key, new Long(value));
        if (view != null)
            view.setData(key);
    }

    public void putByte(Object key, byte value) {
        properties.put(key, new Byte(value));
        if (view != null)
            view.setData(key);
    }

    public void putBoolean(Object key, boolean value) {
        properties.put(key, new Boolean(value));
        if (view != null)
            view.setData(key);
    }

    public boolean has(Object key) {
        return properties.containsKey(key);
    }

    public Object get(Object key) {
        return properties.get(key);
    }

    /**
     * These getters are plain casts. A missing key returns null, or throws NullPointerException in
     * the unboxing getters getInt, getByte and getBoolean. A value of another class throws
     * ClassCastException.
     */
    public ID getId(Object key) {
        return (ID) properties.get(key);
    }

    public String getString(Object key) {
        return (String) properties.get(key);
    }

    public int getInt(Object key) {
        return ((Number) properties.get(key)).intValue();
    }

    public byte getByte(Object key) {
        return ((Byte) properties.get(key)).byteValue();
    }

    public ValueList getList(Object key) {
        return (ValueList) properties.get(key);
    }

    public boolean getBoolean(Object key) {
        return ((Boolean) properties.get(key)).booleanValue();
    }

    public ColorValue getReference(Object key) {
        return (ColorValue) properties.get(key);
    }

    public Border getBorder(Object key) {
        return (Border) properties.get(key);
    }

    public ItemList getSpec(Object key) {
        return (ItemList) properties.get(key);
    }

    public Vector getVector(Object key) {
        return (Vector) properties.get(key);
    }

    public DocumentReader getDocument(Object key) {
        return (DocumentReader) properties.get(key);
    }

    public DimensionSpec getDimensionSpec(Object key) {
        return (DimensionSpec) properties.get(key);
    }

    public Insets getInsets(Object key) {
        return (Insets) properties.get(key);
    }

    public StyledText getLayout(Object key) {
        return (StyledText) properties.get(key);
    }

    public DateFormatSpec getDateFormat(Object key) {
        return (DateFormatSpec) properties.get(key);
    }


    /**
     * Style bits are added, so bold and italic together give Font.BOLD + Font.ITALIC, the same as
     * OR-ing them. FONT_NAME, FONT_SIZE, FONT_BOLD and FONT_ITALIC must all be present.
     */
    public Font getFont() {
        int a = (getBoolean(FONT_BOLD)) ? Font.BOLD : 0;
        int b = (getBoolean(FONT_ITALIC)) ? Font.ITALIC : 0;
        return new Font(getString(FONT_NAME),
                a + b, getInt(FONT_SIZE));
    }

    /**
     * Border style 4 maps the border fields to insets in the order top = thickness, left = gap,
     * bottom = padding, right = margin. Style 0 gives 0 on every side, and any other style gives 2
     * on every side. A BORDER property is required.
     */
    public Insets getPadding() {
        Border border = getBorder(BORDER);
        if (border.style == 4)
            return new Insets(border.thickness, border.gap,
                    border.padding, border.margin);
        else {
            int value = (border.style == 0) ? 0 : 2;
            return new Insets(value, value, value, value);
        }
    }

    public void setVisible(boolean newValue) {
        visible = newValue;
        if (view != null) {
            view.setVisible(visible);
        }
    }

    /**
     * Returns an empty rectangle unless all four geometry keys are present, so a partly defined
     * control reports no position at all.
     */
    public Rectangle getBounds() {
        if (has(POS_X) && has(POS_Y) && has(CONTROL_WIDTH) && has(CONTROL_HEIGHT))
            return new Rectangle(getInt(POS_X),
                    getInt(POS_Y),
                    getInt(CONTROL_WIDTH),
                    getInt(CONTROL_HEIGHT));
        return new Rectangle();
    }

    public Dimension getSize() {
        if (has(CONTROL_WIDTH) && has(CONTROL_HEIGHT))
            return new Dimension(getInt(CONTROL_WIDTH), getInt(CONTROL_HEIGHT));
        return new Dimension();
    }

    /**
     * Changes only keys that already exist and differ from the argument, and writes them directly,
     * so the view gets no setData call. For example, with a width of 100 and a call with 120 and
     * the same x, the result is true and children are laid out again. A call that only moves the
     * control returns false and leaves the children alone.
     */
    public boolean setBoundsIfChanged(int x, int y, int width, int height) {
        boolean sizeChanged = false;
        if (has(POS_X) && getInt(POS_X) != x)
            properties.put(POS_X, new Integer(x));
        if (has(POS_Y) && getInt(POS_Y) != y)
            properties.put(POS_Y, new Integer(y));
        if (has(CONTROL_WIDTH) && getInt(CONTROL_WIDTH) != width) {
            sizeChanged = true;
            properties.put(CONTROL_WIDTH, new Integer(width));
        }
        if (has(CONTROL_HEIGHT) && getInt(CONTROL_HEIGHT) != height) {
            sizeChanged = true;
            properties.put(CONTROL_HEIGHT, new Integer(height));
        }
        if (sizeChanged)
            layoutChildren(this);

        return sizeChanged;
    }

    public void setBounds(Rectangle r) {
        applyBounds(r.x, r.y, r.width, r.height);
    }

    /**
     * Goes through putInt so the view gets setData for each key. It does not call updateBounds,
     * and callers such as layoutChildren and invoke case 40 do that afterwards.
     */
    public void applyBounds(int x, int y, int width, int height) {
        putInt(POS_X, x);
        putInt(POS_Y, y);
        putInt(CONTROL_WIDTH, width);
        putInt(CONTROL_HEIGHT, height);
    }

    /**
     * Gives the same values as getPadding, as an array in the order top, left, bottom, right.
     */
    public int[] getPaddings() {
        int[] paddings = new int[4];
        Border border = getBorder(BORDER);
        if (border.style == 4) {
            paddings[0] = border.thickness;
            paddings[1] = border.gap;
            paddings[2] = border.padding;
            paddings[3] = border.margin;
        } else {
            int value = (border.style == 0) ? 0 : 2;
            paddings[0] = paddings[1] = paddings[2] = paddings[3] = value;
        }
        return paddings;
    }


    /**
     * Keys that fit are written as one signed byte, and 127 marks a two-byte key that follows. For
     * example, the bytes 7F 01 2C give key 300 (0x012C read big-endian), and 05 gives key 5.
     */
    private Object readEntry(DataInput input) throws IOException {
        short key = input.readByte();
        if (key == 127)
            key = input.readShort();
        Integer keyObj = new Integer(key);
        Object prop = readValue(input, keyObj, this);
        if (prop != null)
            properties.put(keyObj, prop);
        return prop;
    }

    /**
     * Parses one value in the form registered for the key. It is static so it can also parse with
     * control null. READ_ONLY and CHILD_TABLE entries are written to the control and return null,
     * so readEntry does not store them, and with a null control they are read and dropped. The key
     * must be registered, or typeObj is null and the first equals call fails.
     */
    public static Object readValue(DataInput input, Object key, Control control) throws IOException {
        Object typeObj = AppMain.propertyTypes.get(key);
        Object prop = null;
        int size;
        if (typeObj.equals(TYPE_ID)) {
            prop = new ID(input);
        } else if (typeObj.equals(TYPE_STRING)) {
            String s = input.readUTF();
            // Only the TEXT key is trimmed at load; other strings keep their surrounding
            // whitespace.
            if (key.equals(TEXT))
                s = s.trim();
            prop = s;
        } else if (typeObj.equals(TYPE_LONG)) {
            // TYPE_LONG values are 32 bits on the stream and stored as Long.
            prop = new Long(input.readInt());
        } else if (typeObj.equals(TYPE_BYTE)) {
            prop = new Byte(input.readByte());
        } else if (typeObj.equals(TYPE_ITEM_LIST)) {
            // The first int acts as a marker. In the other format, that int is read and ignored
            // apart from not being -1, and the entry count follows it.
            if (input.readInt() == -1) // erweitertes Format mit Auswahlstatus je Eintrag
            {
                size = input.readInt();
                Vector values = new Vector(size);
                Vector colors = new Vector(size);
                Vector selected = new Vector(size);
                for (int i = 0; i < size; i++) {
                    values.addElement(input.readUTF());
                    colors.addElement(input.readUTF());
                    // Uses the shared Boolean constants so that no new boxes are made for each
                    // entry.
                    selected.addElement((input.readBoolean()) ? Boolean.TRUE : Boolean.FALSE);
                }
                boolean subjective = input.readBoolean();
                boolean escape = input.readBoolean();

                return new ItemList(values, colors, selected,
                        subjective, escape, control);
            } else  // altes Format
            {
                // Entries in this layout have no selection state, so every item starts unselected.
                size = input.readInt();
                Vector values = new Vector(size);
                Vector colors = new Vector(size);
                Vector selected = new Vector(size);
                for (int i = 0; i < size; i++) {
                    values.addElement(input.readUTF());
                    colors.addElement(input.readUTF());
                    selected.addElement(Boolean.FALSE);
                }
                boolean subjective = input.readBoolean();
                boolean escape = input.readBoolean();

                return new ItemList(values, colors, selected,
                        subjective, escape, control);
            }
        } else if (typeObj.equals(TYPE_VALUE_LIST)) {
            // Each int on the stream becomes a ColorValue bound to the control and wrapped as a
            // Value of parameter type 2. convertValue relies on this element type.
            size = input.readInt();
            Vector v = new Vector(size);
            for (int i = 0; i < size; i++)
                v.addElement(new Value(TypedValue.ofParam((byte) 2),
                        new ColorValue(input.readInt(), control)));
            return new ValueList(v);
        } else if (typeObj.equals(TYPE_BOOLEAN)) {
            prop = new Boolean(input.readBoolean());
        } else if (typeObj.equals(TYPE_COLOR)) {
            prop = new ColorValue(input.readInt(), control);
        } else if (typeObj.equals(TYPE_BORDER)) {
            prop = new Border(control, input);
        } else if (typeObj.equals(TYPE_INSETS)) {
            // Java evaluates arguments left to right, so the stream order is top, left, bottom,
            // right. The same rule sets the field order for ColumnDef, DimensionSpec and
            // ValidationRule below.
            prop = new Insets(input.readInt(), input.readInt(), input.readInt(), input.readInt());
        } else if (typeObj.equals(TYPE_COLUMN)) {
            prop = readColumnDef(input, control);
        } else if (typeObj.equals(TYPE_STYLED_TEXT)) {
            prop = new StyledText(input, control);
        } else if (typeObj.equals(TYPE_READ_ONLY)) {
            boolean readOnly = input.readBoolean();
            if (control != null)
                control.readOnly = readOnly;
        } else if (typeObj.equals(TYPE_CHILD_TABLE)) {
            FormData theTable = new FormData(input, control);
            if (control != null)
                control.childTable = theTable;
        } else if (typeObj.equals(TYPE_ELEMENTS)) {
            size = input.readInt();
            Vector v = new Vector(size);
            for (int i = 0; i < size; i++)
                v.addElement(new ElementData(input));
            return v;
        } else if (typeObj.equals(TYPE_DOCUMENT)) {
            prop = new DocumentReader(input);
        } else if (typeObj.equals(TYPE_DIMENSION)) {
            prop = new DimensionSpec(input.readInt(),
                    input.readInt(), input.readByte());
        } else if (typeObj.equals(TYPE_VALIDATION)) {
            prop = new ValidationRule(input.readByte(),
                    input.readBoolean(),
                    input.readBoolean(),
                    input.readBoolean(),
                    input.readBoolean(),
                    input.readBoolean(),
                    input.readBoolean(),
                    input.readInt(),
                    input.readInt(),
                    input.readInt(),
                    input.readInt(),
                    input.readUTF());
        } else if (typeObj.equals(TYPE_EXPRESSION))
        {
            prop = new Expression(input);
        } else if (typeObj.equals(TYPE_LINE_STYLE))
        {
            prop = new LineStyle(input);
        } else if (typeObj.equals(TYPE_DATE_FORMAT))
        {
            prop = new DateFormatSpec(input);
        }
        return prop;
    }

    /**
     * Stream layout: a boolean, a byte, an ID and then nine UTF strings, in constructor argument
     * order.
     */
    public static ColumnDef readColumnDef(DataInput input, Control control) throws IOException {
        return new ColumnDef(control,
                input.readBoolean(),
                input.readByte(),
                new ID(input),
                input.readUTF(),
                input.readUTF(),
                input.readUTF(),
                input.readUTF(),
                input.readUTF(),
                input.readUTF(),
                input.readUTF(),
                input.readUTF(),
                input.readUTF());

    }

    /**
     * Reads the font name, then the style bits, then the point size.
     */
    public Font readFont(DataInput input) throws IOException {
        return new Font(input.readUTF(),
                input.readInt(),
                input.readInt());
    }

    /**
     * Writes the init snapshots back through put2, so the view is told about each key, and then
     * closes and refreshes the view. It needs a non-null view when init found TEXT or SELECTED,
     * and does nothing otherwise.
     */
    public void commit() {
        if (hasStoredValues) {
            if (has(TEXT))
                put2(TEXT, text);
            if (has(SELECTED))
                putBoolean(SELECTED, checked);
            view.onClose();
            refresh();
        }
    }

    /**
     * The view measures the string, and the size is stored as Integer without setData.
     * updateBounds then applies it and lays out anchored children.
     */
    public void measureText(String s) {
        Dimension d = view.measure(s);
        properties.put(CONTROL_WIDTH, new Integer(d.width));
        properties.put(CONTROL_HEIGHT, new Integer(d.height));
        updateBounds(true);
    }

    /**
     * Offset -1 gives the root node. Otherwise the first node whose Operand equals the argument is
     * returned, and null if none matches. For kind 5, the node's value is reloaded from the
     * property table first, so the caller sees the current value and not the one captured in init.
     */
    public DataItem resolve(Operand operand) {
        if (operand.offset == -1)
            return rootNode;
        for (int i = 0; i < nodes.length; i++)
            if (nodes[i].key.equals(operand)) {
                if (nodes[i].key.type == 5) {
                    Object value = get(new Integer(operand.offset));
                    if (value != null)
                        nodes[i].setValue(value);
                }
                return nodes[i];
            }
        return null;
    }

    public byte getKind() {
        return TypedValue.fromCompactCode(getId(CONTROL_ID).type);
    }

    /**
     * Wraps the control itself as a Value whose parameter type comes from the control's kind.
     */
    public Value toValue() {
        return new Value(TypedValue.ofParam(getKind()), this);
    }


    // Visitor:
    public void visit(DataItem node) throws CXException {
        // Writes the visited node's value back under its key. A geometry key also runs
        // updateBounds, so the view and anchored children follow script changes to position or
        // size.
        Integer key = new Integer(node.key.offset);
        put2(key, node.getValue());
        if (key.equals(POS_X) ||
                key.equals(POS_Y) ||
                key.equals(CONTROL_WIDTH) ||
                key.equals(CONTROL_HEIGHT))
            updateBounds(true);

        refresh();
    }

    // EventHandler
    public void handle(ColorValue source) {
        refresh();
    }

    // FunctionHandler:
    public Value invoke(FunctionID funcId, Value[] args) throws CXException {
        Value result = Value.EMPTY;
        switch (funcId.nr) {
            case 0:
                if (args.length != 1)
                    throw new CXException(new CXError(10));
                // The long argument is narrowed to int and stored as Integer. Case 1 does the same
                // under VALUE_10.
                int draggable = (int) args[0].toLong();
                put2(VALUE_9, new Integer(draggable));
                break;
            case 1:
                if (args.length != 1)
                    throw new CXException(new CXError(10));
                int droppable = (int) args[0].toLong();
                put2(VALUE_10, new Integer(droppable));
                break;
            case 2:
            {
                view.onEnabled(false);
            }
            break;
            case 3:
            {
                if (args.length != 2)
                    throw new CXException(new CXError(10));
                String name = args[0].toText();
                String project = args[1].toText();
                try {
                    AppMain.imageLoader.openLink(getId(CONTROL_ID),
                            name, project, this);
                } catch (Exception ex) {
                    throw new CXException(new CXError(28, ex.getMessage()));
                }
            }
            break;
            case 4:
                AppMain.imageLoader.resetItem(getId(CONTROL_ID));
                break;
            case 5:
            {
                if (args.length != 3)
                    throw new CXException(new CXError(10));
                // Relative mode adds the current position. For example, (10, -5, true) at (100,
                // 50) gives (110, 45). The new position is stored directly and the view is moved,
                // without updateBounds or layout of anchored children.
                int x = (int) args[0].toLong();
                int y = (int) args[1].toLong();
                boolean relative = args[2].toBoolean();
                if (relative) {
                    x += getInt(POS_X);
                    y += getInt(POS_Y);
                }
                properties.put(POS_X, new Integer(x));
                properties.put(POS_Y, new Integer(y));
                view.move(x, y);
            }
            break;
            case 6:
            {
                if (args.length != 5)
                    throw new CXException(new CXError(10));
                int x = (int) args[0].toLong();
                int y = (int) args[1].toLong();
                int width = (int) args[2].toLong();
                int height = (int) args[3].toLong();
                boolean relative = args[4].toBoolean();
                // Relative mode adds all four values to the current geometry. For example, a width
                // argument of 20 on a width of 100 gives 120. The view is refreshed and resized
                // only when it exists, and the properties change either way.
                if (relative) {
                    x += getInt(POS_X);
                    y += getInt(POS_Y);
                    width += getInt(CONTROL_WIDTH);
                    height += getInt(CONTROL_HEIGHT);
                }
                properties.put(POS_X, new Integer(x));
                properties.put(POS_Y, new Integer(y));
                properties.put(CONTROL_WIDTH, new Integer(width));
                properties.put(CONTROL_HEIGHT, new Integer(height));
                if (view != null) {
                    view.refreshState();
                    updateBounds(true);
                }
            }
            break;
            case 7:
            {
                if (args.length != 1)
                    throw new CXException(new CXError(10));
                Vector values = args[0].asList().elements;
                ItemList list = getSpec(ITEMS);

                list.selectIndex(-1);   // alles entfernen

                int match;
                for (int i = 0; i < values.size(); i++) {
                    try {
                        // Each element is turned into text and parsed. Entries that are not
                        // integers are skipped, and only indexes below list.size() are marked, so
                        // out-of-range positions are ignored.
                        match = Integer.parseInt(String.valueOf(values.elementAt(i)));
                        if (match < list.size())
                            list.selected.setElementAt(Boolean.TRUE, match);
                    }
                    catch (NumberFormatException ex) {
                    }

                }
                refresh();
            }
            break;
            case 8:
            {
                if (args.length != 1)
                    throw new CXException(new CXError(10));
                int index = (int) args[0].toLong();
                getSpec(ITEMS).selectIndex(index);

                refresh();
            }
            break;
            case 9:
            {
                ItemList list = getSpec(ITEMS);
                // Returns the selected indexes as a list Value. Case 10 below returns only the
                // first selected index.
                result = new Value(new TypedValue((byte) 0, (byte) 1),
                        new ValueList(list.getSelectedIndices()));
            }
            break;
            case 10:
            {
                ItemList list = getSpec(ITEMS);
                result = new Value(TypedValue.createLong(), new Long(list.getFirstSelected()));
            }
            break;
            case 11:
                // Cases 11 and 12 check the visible flag first, so the view is only told when the
                // state really changes. Case 13 always flips it.
                if (!visible)
                    setVisible(true);
                break;
            case 12:
                if (visible)
                    setVisible(false);
                break;
            case 13:
                setVisible(!visible);
                break;
            case 14:
            {
                if (args.length != 1)
                    throw new CXException(new CXError(10));
                String value = args[0].toText();
                StyledText dd = getLayout(STYLED_TEXT);
                dd.layout(value, false, true);
            }
            break;
            case 15:
            {
                StyledText dd = getLayout(STYLED_TEXT);
                result = new Value(TypedValue.createString(), dd.toString());
            }
            break;
            case 16:
            {
                if (args.length != 2)
                    throw new CXException(new CXError(10));
                String text = args[0].toText();
                boolean dispatch = args[1].toBoolean();
                // The text is stored under IMAGE_PATH through put2, so the view is told, and then
                // onEnabled gets the boolean argument.
                put2(IMAGE_PATH, text);
                view.onEnabled(dispatch);
            }
            break;
            case 17:
                refresh();
                break;
            case 18:
                ((InputControl) view).mousePressed(new MouseEvent(view, 0, 0, MouseEvent.BUTTON1_MASK, 0, 0, 1, false));
                break;
            case 19:
            {
                ItemList list = getSpec(ITEMS);
                int selectedIndex = list.getFirstSelected();
                String label;
                // getFirstSelected gives a negative value when nothing is selected, and in that
                // case the result is an empty string and no label lookup happens. Case 20 does the
                // same for the item value.
                if (selectedIndex < 0)
                    label = "";
                else
                    label = list.getLabel(selectedIndex);
                result = new Value(TypedValue.createString(), label);
            }
            break;
            case 20:
            {
                ItemList list = getSpec(ITEMS);
                int selectedIndex = list.getFirstSelected();
                String value;
                if (selectedIndex < 0)
                    value = "";
                else
                    value = list.getValue(selectedIndex);
                result = new Value(TypedValue.createString(), value);
            }
            break;
            case 21:
            {
                if (args.length != 1)
                    throw new CXException(new CXError(10));
                String text = args[0].toText();
                ((InputControl) view).insertText(text);
            }
            break;
            case 22:
                view.onDetach();
                break;
            case 23:
            {
                String s = ((InputControl) view).getText();
                result = new Value(TypedValue.createString(), s);
            }
            break;
            case 24:
            {
                if (args.length != 2)
                    throw new CXException(new CXError(10));
                MouseEventData data = args[0].asEvent();
                boolean keepOnParent = args[1].toBoolean();
                // The DragHandler adds itself as a listener on the event's component while it is
                // constructed, so nothing needs to keep a reference to it.
                new DragHandler(data.mouseEvent, keepOnParent);
            }
            break;
            case 25:
                // Index 0 is the top of an AWT parent's z-order, and -1 (case 26) appends the view
                // at the bottom.
                setZOrder(0);
                break;
            case 26:
                setZOrder(-1);
                break;
            case 27:
            {
                // The insets and geometry results (cases 27–32) are typed long but carry Integer
                // values. getInt needs the geometry key to be present.
                result = new Value(TypedValue.createLong(),
                        new Integer(view.getLeftInset()));
            }
            break;
            case 28:
            {
                result = new Value(TypedValue.createLong(),
                        new Integer(view.getTopInset()));
            }
            break;
            case 29:
            {
                result = new Value(TypedValue.createLong(),
                        new Integer(getInt(POS_X)));
            }
            break;
            case 30:
            {
                result = new Value(TypedValue.createLong(),
                        new Integer(getInt(POS_Y)));
            }
            break;
            case 31:
            {
                result = new Value(TypedValue.createLong(),
                        new Integer(getInt(CONTROL_WIDTH)));
            }
            break;
            case 32:
            {
                result = new Value(TypedValue.createLong(),
                        new Integer(getInt(CONTROL_HEIGHT)));
            }
            break;
            case 33:
            {
                ScrollableGridPanel panel = (ScrollableGridPanel) this.view;
                // Returns the panel's nestingCounter minus one, and needs the view to be a
                // ScrollableGridPanel.
                result = new Value(TypedValue.createLong(),
                        new Integer(panel.nestingCounter - 1));
            }
            break;
            case 34:
            {
                int x = 0;
                // Values come from the control that finisher.findTemplate returns for this one. The result
                // is 0 when none is found or the key is missing.
                Control sibling = view.getHostPanel().finisher.findTemplate(this);
                if (sibling != null && sibling.has(POS_X))
                    x = sibling.getInt(POS_X);
                result = new Value(TypedValue.createLong(), new Integer(x));
            }
            break;
            case 35:
            {
                int y = 0;
                // Same lookup as case 34, for the y position. Cases 36 and 37 repeat it for width
                // and height, each giving 0 when no template or key is found.
                Control sibling = view.getHostPanel().finisher.findTemplate(this);
                if (sibling != null && sibling.has(POS_Y))
                    y = sibling.getInt(POS_Y);
                result = new Value(TypedValue.createLong(), new Integer(y));
            }
            break;
            case 36:
            {
                int width = 0;
                Control sibling = view.getHostPanel().finisher.findTemplate(this);
                if (sibling != null && sibling.has(CONTROL_WIDTH))
                    width = sibling.getInt(CONTROL_WIDTH);
                result = new Value(TypedValue.createLong(), new Integer(width));
            }
            break;
            case 37:
            {
                int height = 0;
                Control sibling = view.getHostPanel().finisher.findTemplate(this);
                if (sibling != null && sibling.has(CONTROL_HEIGHT))
                    height = sibling.getInt(CONTROL_HEIGHT);
                result = new Value(TypedValue.createLong(), new Integer(height));
            }
            break;
            case 38:
            {
                ScrollableGridPanel panel = (ScrollableGridPanel) this.view;

                // Resizes the control to the panel's content size through putInt, and then
                // updateBounds applies it and notifies listeners of the resize.
                Dimension contentSize = panel.getContentSize();
                putInt(CONTROL_WIDTH, contentSize.width);
                putInt(CONTROL_HEIGHT, contentSize.height);
                updateBounds(true);
            }
            break;
            case 39:
            {
                if (args.length != 5)
                    throw new CXException(new CXError(10));
                // An empty argument keeps the current coordinate, so only one axis can be
                // animated.
                int x = args[0].isEmpty() ? getInt(POS_X) : (int) args[0].toLong();
                int y = args[1].isEmpty() ? getInt(POS_Y) : (int) args[1].toLong();
                final int time = (int) args[2].toLong();   // in ms
                boolean relative = args[3].toBoolean();
                boolean synch = args[4].toBoolean();

                // The animation reads its start position when run begins, not when the call is
                // made, so relative targets are added to wherever the control is at that moment.
                Thread thread = new Thread() {
                    private int targetX;
                    private int targetY;
                    private int duration;
                    private boolean relativeMove;

                    public void run() {
                        int startX = getInt(POS_X),
                                startY = getInt(POS_Y);
                        if (relativeMove) {
                            targetX += startX;
                            targetY += startY;
                        }
                        double prgPerSlice;
                        int dx = targetX - startX, dy = targetY - startY;

                        // Aims for 25 steps per second. 1000 ms gives 25 steps, and 20 ms rounds
                        // 0.5 up to 1 step. Below 20 ms there are 0 steps, the loop does not run
                        // and the view jumps straight to the target.
                        int slices = (int) Math.round(25.0 * (duration / 1000.0));
                        prgPerSlice = (double) dx / (double) slices;
                        double prgPerSliceY = (double) dy / (double) slices;

                        // Step i places the control at start + i·delta/slices, so i = 0 is the
                        // start. The exact target is set by the move after the loop, and the loop
                        // stops early if the view is detached.
                        for (int i = 0; i < slices && view != null; i++) {
                            long start = System.currentTimeMillis();
                            int newX = (int) Math.round(startX + prgPerSlice * i),
                                    newY = (int) Math.round(startY + prgPerSliceY * i);
                            putInt(POS_X, newX);
                            putInt(POS_Y, newY);
                            view.move(newX, newY);

                            try {   // auf 25 FPS
                                // Sleeps for whatever is left of the 40 ms frame after the step's
                                // work. The time is clamped at 0 so a slow step never gives a
                                // negative sleep.
                                Thread.sleep(Math.max(0, 40 - ((int) (System.currentTimeMillis() - start))));
                            } catch (InterruptedException ex) {
                            }
                        }
                        if (view != null)
                            view.move(targetX, targetY);
                    }

                    {
                        // The instance initializer copies the arguments into fields when the
                        // thread object is created, before run can start.
                        this.targetX = x;
                        this.targetY = y;
                        this.duration = time;
                        this.relativeMove = relative;
                    }
                };

                // run() executes the animation on the calling thread and blocks until it ends,
                // while start() runs it on a new thread and returns at once.
                if (synch) thread.run();
                else thread.start();
            }
            break;
            case 40:
            {
                if (args.length != 6)
                    throw new CXException(new CXError(10));
                int x = args[0].isEmpty() ? getInt(POS_X) : (int) args[0].toLong();
                int y = args[1].isEmpty() ? getInt(POS_Y) : (int) args[1].toLong();
                // Empty arguments keep the current value, as in case 39, so position and size can
                // be animated on their own.
                int width = args[2].isEmpty() ? getInt(CONTROL_WIDTH) : (int) args[2].toLong();
                int height = args[3].isEmpty() ? getInt(CONTROL_HEIGHT) : (int) args[3].toLong();
                final int time = (int) args[4].toLong();   // in ms
                boolean synch = args[5].toBoolean();

                Thread thread = new Thread() {
                    private int targetX;
                    private int targetY;
                    private int targetWidth;
                    private int targetHeight;
                    private int duration;

                    public void run() {
                        int startX = getInt(POS_X),
                            startY = getInt(POS_Y),
                            startWidth = getInt(CONTROL_WIDTH),
                            startHeight = getInt(CONTROL_HEIGHT);
                        int dx = targetX - startX,
                            dy = targetY - startY,
                            dw = targetWidth - startWidth,
                            dh = targetHeight - startHeight;

                        // Uses the same 25-steps-per-second formula as case 39. For example, 500
                        // ms gives 13 steps (12.5 rounded up), each moving one-thirteenth of the
                        // way.
                        int slices = (int) Math.round(25.0 * (duration / 1000.0));
                        double prgPerSliceX = (double) dx / (double) slices,
                                prgPerSliceY = (double) dy / (double) slices,
                                prgPerSliceWidth = (double) dw / (double) slices,
                                prgPerSliceHeight = (double) dh / (double) slices;

                        for (int i = 0; i < slices && view != null; i++) {
                            long start = System.currentTimeMillis();
                            int x = (int) Math.round(startX + prgPerSliceX * i),
                                    y = (int) Math.round(startY + prgPerSliceY * i),
                                    w = (int) Math.round(startWidth + prgPerSliceWidth * i),
                                    h = (int) Math.round(startHeight + prgPerSliceHeight * i);
                            // Each step goes through applyBounds and updateBounds, not just a view
                            // move, so stored geometry, the view and anchored children stay in
                            // step on every frame.
                            applyBounds(x, y, w, h);
                            view.refreshState();
                            updateBounds(true);
                            try {   // auf 40 ms bzw. 25 Frames pro Sekunde:
                                Thread.sleep(Math.max(0, 40 - ((int) (System.currentTimeMillis() - start))));
                            } catch (InterruptedException ex) {

                            }
                        }
                        if (view != null) {
                            // The last assignment sets the exact target so that rounding in the
                            // steps leaves no offset.
                            applyBounds(targetX, targetY, targetWidth, targetHeight);
                            view.refreshState();
                            updateBounds(true);
                        }
                    }

                    {
                        this.targetX = x;
                        this.targetY = y;
                        this.targetWidth = width;
                        this.targetHeight = height;
                        this.duration = time;
                    }
                };
                if (synch) thread.run();
                else thread.start();
            }
            break;
            case 41:
            {
                boolean ok = validate();
                result = new Value(TypedValue.createBoolean(),
                        new Boolean(ok));
            }
            break;
            case 42:
            {
                boolean ok = true;
                // Validates every control that the finisher returns for this ID, stopping at the
                // first failure. Only the first invalid control shows its message.
                ItemList2 group = view.getHostPanel().finisher.findChildren(getId(CONTROL_ID), true);
                for (int i = 0; i < group.count && ok; i++)
                    ok = group.items[i].validate();
                result = new Value(TypedValue.createBoolean(), new Boolean(ok));
            }
            break;
            case 43:
            {
                result = new Value(TypedValue.createBoolean(), new Boolean(getBoolean(SELECTED)));
            }
            break;
            case 44:
            {
                if (args.length != 1)
                    throw new CXException(new CXError(10));
                boolean value = args[0].toBoolean();
                // putBoolean informs the view. The snapshot in checked stays unchanged.
                putBoolean(SELECTED, value);
            }
            break;
            case 45:
            {
                if (view != null)
                        ((ScrollableGridPanel) view).clearContent();
            }
            break;
            case 46:
            {
                if (args.length != 2)
                    throw new CXException(new CXError(10));
                String name = args[0].toText();
                boolean storeIn = args[1].toBoolean();
                if (view != null) {
                    try {
                        // On success, the resolved URL is stored under IMAGE_PATH directly,
                        // without setData, and the image is installed.
                        URL url = AppMain.imageLoader.resolveUrl(name, false);
                        Image image = AppMain.imageLoader.fetchImage(url, view);
                        if (image != null) {
                            properties.put(IMAGE_PATH, url.toExternalForm());
                            setImageInternal(image, storeIn);
                        }
                    } catch (Exception ex) {
                        throw new CXException(new CXError(28, ex.getMessage()));
                    }

                }
            }
            break;
            case 47:
            {
                if (args.length != 2)
                    throw new CXException(new CXError(10));
                long imageId = args[0].toLong();
                boolean storeIn = args[1].toBoolean();
                if (view != null) {
                    try {
                        // Reads all bytes from the input of the handle registered under imageId
                        // and decodes them with the view's Toolkit. IMAGE_PATH is set to an empty
                        // string because this image has no path.
                        byte[] image = AppMain.imageLoader.readBytes(
                                AppMain.interpreter.builtins.getHandle(new Long(imageId)).getInput());

                        Image image2 = view.getToolkit().createImage(image);
                        if (image2 != null) {
                            properties.put(IMAGE_PATH, "");
                            setImageInternal(image2, storeIn);
                        }
                    } catch (Exception ex) {
                        throw new CXException(new CXError(28, ex.getMessage()));
                    }

                }
            }
            break;
            case 48:
            {
                if (view != null)
                    ((ScrollPanel) view).updateFromDocument();
            }
            break;
            case 96:
            {
                // The SELECTED state chooses which of the two text properties is returned, and
                // both must be present as strings.
                String label = new String(getString((getBoolean(SELECTED)) ? SELECTED_TEXT : UNSELECTED_TEXT));

                result = new Value(TypedValue.createString(), label);
            }
            break;
        }
        return result;
    }

    /**
     * Container.add moves a child that is already in the container, so the view changes stacking
     * position without being duplicated. The parent is then validated and repainted.
     */
    private void setZOrder(final int order) {
        if (view != null) {
            Container parent = view.getParent();
            if (parent != null) {
                parent.add(view, order);
                parent.validate();
                parent.repaint();
            }

        }
    }

    /**
     * Flushes the previous image's resources first. With storeIn, the control takes the image's
     * natural size. Otherwise the image is scaled to the control's current size at
     * AppMain.renderQuality, and the unscaled source is flushed. The field is set directly, so on
     * a copy the source's image, which getImage returns, is not changed.
     */
    private void setImageInternal(Image image, boolean storeIn) {
        if (this.image != null) this.image.flush();

        int width = image.getWidth(null),
                height = image.getHeight(null);

        if (storeIn) {
            this.image = image;
            properties.put(CONTROL_WIDTH, new Integer(width));
            properties.put(CONTROL_HEIGHT, new Integer(height));
            updateBounds(true);
        } else {
            Dimension size = getSize();
            if (size.width != width ||
                    size.height != height) {
                this.image = image.
                        getScaledInstance(size.width,
                                size.height,
                                AppMain.renderQuality);

                image.flush();
            } else
                this.image = image;
        }
        refresh();
    }

    /**
     * Checks only controls that have a VALIDATION rule, and only for types 8–11. Any other type
     * passes. An empty text fails only when the rule is required, and it skips the kind checks, so
     * an empty optional field always passes.
     */
    public boolean validate() {
        boolean ok = true;
        if (has(VALIDATION)) {
            ValidationRule validation = (ValidationRule) get(VALIDATION);
            switch (getId(CONTROL_ID).type) {
                case 8:
                case 9:
                    if (getString(TEXT).length() == 0) {
                        if (validation.required)
                            ok = false;
                        break;
                    }
                    if (validation.kind == 1)  // 1 = INTEGER-Pruefung
                    {
                        try {
                            int value = Integer.parseInt(getString(TEXT));
                            // Bounds are inclusive. With min 1 and max 10, "10" passes, "12"
                            // fails, and "abc" fails at parseInt.
                            if (validation.hasMin && validation.hasMax) {
                                if (value < validation.min ||
                                        value > validation.max)
                                    ok = false;
                            } else if (validation.hasMin) {
                                if (value < validation.min)
                                    ok = false;
                            } else if (validation.hasMax) {
                                if (value > validation.max)
                                    ok = false;
                            }
                        } catch (NumberFormatException ex) {
                            ok = false;
                        }
                    } else if (validation.kind == 2) // 2 = LENGTH-Pruefung
                    {
                        int length = getString(TEXT).length();
                        if (validation.hasMinLength && validation.hasMaxLength) {
                            if (length < validation.minLength ||
                                    length > validation.maxLength)
                                ok = false;
                        } else if (validation.hasMinLength) {
                            if (length < validation.minLength)
                                ok = false;
                        } else if (validation.hasMaxLength) {
                            if (length > validation.maxLength)
                                ok = false;
                        }
                    } else if (validation.kind == 3) // 3 = E-Mail-Pruefung
                    {
                        String mail = getString(TEXT);
                        int adIndex = mail.indexOf("@");
                        int dotIndex = mail.indexOf(".");

                        if ((adIndex == -1 || adIndex == 0 || adIndex == mail.length() - 1
                                || mail.charAt(adIndex - 1) == 46 || mail.charAt(adIndex + 1) == 46)
                                || (dotIndex == -1 || mail.charAt(mail.length() - 1) == 46 || mail.charAt(0) == 46)
                                || (mail.indexOf(" ", 0) != -1)) {
                            ok = false;
                        }
                    }
                    break;
                case 10:
                case 11:
                    if (validation.required) {
                        ItemList list = getSpec(ITEMS);
                        // Required list controls fail when getFirstSelected reports no selection.
                        if (list.getFirstSelected() < 0)
                            ok = false;
                    }
                    break;
            }
            // The message uses the control's NAME as its title, and is shown only on failure when
            // the rule has a non-empty message.
            if (!ok && validation.message.length() > 0)
                MessageDialog.showMessage(getString(NAME), validation.message);
        }


        return ok;
    }

    public String toString() {
        return getString(NAME);
    }

    /**
     * Moves the control while the pointer is dragged on the component that got the starting event,
     * and removes itself on release. lastPoint stays the press point: coordinates are relative to
     * the component, so when that component is the one being moved, the offset from the press
     * point is the distance still to move.
     */
    private class DragHandler implements MouseListener, MouseMotionListener {
        private Component component;
        private Point lastPoint;
        private boolean constrained;


        public DragHandler(MouseEvent event, boolean constrained) {
            component = event.getComponent();
            lastPoint = event.getPoint();
            this.constrained = constrained;
            component.addMouseListener(this);
            component.addMouseMotionListener(this);
        }

        public void mouseDragged(MouseEvent event) {
            int x = getInt(POS_X) + event.getX() - lastPoint.x,
                    y = getInt(POS_Y) + event.getY() - lastPoint.y;

            // Clamps first to 0 and then to the parent's size. For example, in a 300-wide parent a
            // 50-wide control dragged to x 280 stops at 250. A control wider than its parent ends
            // with a negative x after the right-hand clamp.
            if (constrained) {
                if (x < 0) x = 0;
                if (y < 0) y = 0;
                Dimension size = view.getParent().getSize();

                int width = getInt(CONTROL_WIDTH),
                        height = getInt(CONTROL_HEIGHT);

                if (x + width > size.width) x = size.width - width;
                if (y + height > size.height) y = size.height - height;
            }

            // The position is stored directly and the view is moved with setLocation, so setData
            // is not called and anchored children are not laid out.
            properties.put(POS_X, new Integer(x));
            properties.put(POS_Y, new Integer(y));
            if (view != null)
                view.setLocation(x, y);
        }

        /**
         * Removing both listeners ends the drag, and the next press starts nothing unless invoke
         * case 24 runs again.
         */
        public void mouseReleased(MouseEvent event) {
            component.removeMouseListener(this);
            component.removeMouseMotionListener(this);
        }

        public void mouseEntered(MouseEvent event) {
        }

        public void mouseClicked(MouseEvent event) {
        }

        public void mouseMoved(MouseEvent event) {
        }

        public void mouseExited(MouseEvent event) {
        }

        public void mousePressed(MouseEvent event) {
        }
    }

}
