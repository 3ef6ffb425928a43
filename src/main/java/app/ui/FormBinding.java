/*
 * Reads a form binding from a binary stream and pushes a value into a control according to the
 * binding's `kind`. The constructor picks one of two stream layouts from the `compact` flag.
 * `copy` duplicates a binding for another row. `applyTo` routes `kind` 0 to the control's text,
 * with optional date reformatting through `table`; kinds 4, 6 and 5 go to format, image path and
 * text measuring. Every other kind goes to a checked state or the control's item list.
 * `firstValue` reduces a list-shaped value to a single element for the single-value kinds.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

import xdev.ID;

public class FormBinding implements IntConstants
{
    public ID descriptor;
    public Control control;
    public byte kind;
    public byte subKind;
    /**
     * Stays -1 for bindings read in the compact layout, since only the full layout reads it.
     */
    public long fieldId = -1;
    public long otherId = -1;
    /**
     * Like `otherId`, only the full layout reads this, so compact bindings keep -1.
     */
    public int index = -1;
    public RowReference rowReference;
    public Cell valueExpr;
    public Expression formula;
    public boolean compact;
    /**
     * Not read from the stream; it must be assigned from outside before `applyTo` can reformat
     * dates.
     */
    public DataTable table;


    /**
     * Fields are read in a fixed order that must match the writer: descriptor, kind, subKind,
     * fieldId, then the layout-specific part.
     */
    public FormBinding(DataInput in, boolean compact) throws IOException
    {
        this.compact = compact;
        this.descriptor = new ID(in);
        this.kind = in.readByte();
        this.subKind = in.readByte();
        this.fieldId = in.readLong();
        // Compact records carry only a formula and leave `rowReference` and `valueExpr` null. Full
        // records carry the other id, an index, a row reference and a cell, and leave `formula`
        // null.
        if (compact)
        {
            formula = new Expression(in);
        } else
        {
            this.otherId = in.readLong();
            this.index = in.readInt();
            this.rowReference = new RowReference(in);
            this.valueExpr = new Cell(in);
        }
    }


    FormBinding() {}


    /**
     * `row` is passed to the copies of `rowReference` and `valueExpr` only.
     */
    public FormBinding copy(int row)
    {
        // Neither `control` nor `table` is carried over, so the copy starts with both null until
        // they are set again.
        FormBinding b = new FormBinding();
        b.compact = this.compact;
        b.descriptor = this.descriptor.copy();
        b.kind = this.kind;
        b.subKind = this.subKind;
        b.fieldId = this.fieldId;
        b.otherId = this.otherId;
        b.index = this.index;
        if (this.rowReference != null) b.rowReference = this.rowReference.copy(row);
        if (this.valueExpr != null) b.valueExpr = this.valueExpr.copyFor(row);
        if (this.formula != null) b.formula = this.formula.copy();
        //Result:
        return b;
    }


    public void applyTo(Control c, Object value)
    {
        // `kind` 0 writes the first value as the control's text.
        if (this.kind == 0)
        {
            // Styled text is laid out directly; the second flag is true only when the control's id
            // has type 21.
            if (c.has(STYLED_TEXT)) c.getLayout(STYLED_TEXT).layout(
                    String.valueOf(firstValue(value)), c.getId(CONTROL_ID).type == 21, true);
            else 
            {
                String s = String.valueOf(firstValue(value));
                //Global date format conversion?
                if (c.has(DATE_FORMAT))
                {
                    DateFormatSpec dfs = c.getDateFormat(DATE_FORMAT);
                    // The column is looked up by `fieldId` when `subKind` is 1 and by `otherId`
                    // otherwise. Only columns of data type 3 are reformatted.
                    if (dfs.enabled && this.table != null)
                    {
                        ColumnInfo gridColumn = this.table.getColumnById(
                                this.subKind == 1 ? this.fieldId : this.otherId);
                        if (gridColumn != null && gridColumn.dataType == 3) //DATE
                        {
                            try
                            {
                                // The value is parsed with the column's own pattern and re-emitted
                                // with the control's pattern. On a `ParseException`, `s` keeps the
                                // unconverted text.
                                java.util.Date d = new java.text.SimpleDateFormat(
                                        gridColumn.format).parse(s);
                                s = new java.text.SimpleDateFormat(dfs.pattern).format(d);
                            } catch (java.text.ParseException e) {}
                        }
                    }
                }
                c.put2(TEXT, s);
            }
        }
        else if (this.kind == 4) c.put2(FORMAT, String.valueOf(firstValue(value))); //DATA_FORMAT
        else if (this.kind == 6) c.put2(IMAGE_PATH, String.valueOf(firstValue(value))); //data_image_path
        else if (this.kind == 5) //DATA_TEXT
        {
            //Evaluate to a text:
            c.measureText(String.valueOf(firstValue(value)));
        } else
        {
            //Get shape information:
            ID shape = c.getId(CONTROL_ID);
            // Kind 1 on shapes 12 and 13 sets the checked state from the first value and fills no
            // dropdown.
            if (this.kind == 1 && (shape.type == 13
                    || shape.type == 12))
                AppMain.imageLoader.setChecked(c, String.valueOf(firstValue(value)));
            else
            {
                //Fill the dropdown:
                ItemList dropdown = c.getSpec(ITEMS);
                // Normalises `value` into a `Vector`: a Vector is used as is, a `ValueList` gives
                // its elements, and anything else becomes a one-element list.
                Vector data;
                if (value instanceof Vector) data = (Vector) value;
                else if (value instanceof ValueList)
                        data = ((ValueList) value).elements;
                else
                {
                    data = new Vector();
                    data.addElement(value);
                }
                // A list whose first element is itself a `ValueList` is replaced by that inner
                // list's elements. For example, a Vector holding one ValueList of three items
                // yields those three items.
                if (data.size() > 0)
                {
                    Object element = data.elementAt(0);
                    if (element instanceof ValueList) data = ((ValueList)element).elements;
                }
                // Each element's string form is matched against the items, and the
                // single-selection rule is applied only after all matches are made.
                if (this.kind == 1) //DATA_SELECTION
                {
                    //Select matching entries:
                    for (int i = 0; i < data.size(); i++)
                        dropdown.selectAllMatching(data.elementAt(i).toString());
                    dropdown.enforceSingleSelection();
                } else
                {
                    //Hide current overlay:
                    if (dropdown.visible)
                    {
                        // A visible item list is cleared and hidden before labels or values are
                        // replaced. Kinds other than 2 and 3 only hide it.
                        dropdown.clear();
                        dropdown.visible = false;
                    }
                    if (this.kind == 2) //DATA_LABELS
                    {
                        dropdown.labels = data;
                        dropdown.resetSelection();
                    } else if (this.kind == 3) //DATA_VALUES
                    {
                        dropdown.values = data;
                        dropdown.resetSelection();
                    }
                }
                // Runs for every item-list path, including selection, so the list is sized to the
                // number of incoming elements.
                dropdown.ensureSize(data.size());
            }
        }
    }


    /**
     * An empty Vector yields "", a non-empty one its first element, and any other value is
     * returned unchanged. A null therefore reaches `String.valueOf` and becomes "null".
     */
    private Object firstValue(Object value)
    {
        Object result;
        if (value instanceof Vector)
        {
            Vector vector = (Vector) value;
            if (vector.size() > 0) result = vector.elementAt(0);
            else result = ""; //empty
        }
        else result = value;
        //Result:
        return result;
    }
}
