/*
 * Holds one table read from a binary stream, with its column descriptors and rows of cell values,
 * and exposes it to script code through invoke, which dispatches on a function number to read,
 * write, insert, update, delete and sort rows. Cells are kept as a Vector of row Vectors. getCell
 * converts a stored value by the column's type when it is read, and formatValue validates and
 * normalizes values before they are written. The insert, update and delete helpers change the
 * local rows first and, when asked, build an SQL statement from the same values and run it through
 * the interpreter. Records from lists, hashtables or forms are matched to columns by name,
 * ignoring case. An optional per-column cache of cell text is filled by initCache and
 * appendToCache and read by columnValues.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

/**
 * Table model holding the column descriptions and the row data.
 */
public class DataTable implements FunctionHandler, IntConstants
{
    /**
     * Used directly after "insert into", "delete from" and "update" in the SQL statements built
     * here.
     */
    public String tableName; //name of the table
    public int tableId; //id of the table
    /**
     * One Vector per row, each holding one cell per column in column order; cells start as the
     * strings read by the constructor and are later replaced by formatValue results or column
     * defaults.
     */
    public Vector rows;
    /**
     * ColumnInfo entries in table order; a position in this vector is the column number used by
     * getCell, setCell and formatValue, and is distinct from ColumnInfo.id.
     */
    public Vector columns;
    /**
     * Searched linearly by resolve; it starts as an empty array.
     */
    private DataItem[] bindings = {};
    //cache for values of the columns; this contains key: (Long) ColumnInfo.id,
    //and the value: vector with string values of this column
    private Hashtable valueCache = new Hashtable();

    /**
     * Read the table from the given input.
     */
    public DataTable(DataInput project) throws IOException
    {
        // The stream must hold, in this order: table id, name, column count, each column's
        // description, row count, then every row as columnCount UTF strings; reading out of this
        // order would misalign every later field.
        tableId = project.readInt();
        tableName = project.readUTF();
        int columnCount = project.readInt();
        columns = new Vector(columnCount);
        for(int column = 0; column < columnCount; column++)
            columns.addElement(new ColumnInfo(project));

        int rowCount = project.readInt();
        rows = new Vector(rowCount);
        for(int row = 0; row < rowCount; row++)
        {
            // Every cell is read as text whatever the column type, and each row gets exactly one
            // cell per column; conversion happens later in getCell.
            Vector rowValue = new Vector(columnCount);
            for(int column = 0; column < columnCount; column++)
                rowValue.addElement(project.readUTF());
            rows.addElement(rowValue);
        }
    }

    /**
     * Linear search by column id; returns "" rather than null when no column has that id.
     */
    public String columnName(long columnId)
    {
        for(int i = 0; i < columns.size(); i++)
        {
            ColumnInfo ci = (ColumnInfo)columns.elementAt(i);
            if(ci.id == columnId) return ci.name;
        }
        return "";
    }

    /**
     * Returns the converted cell as text, so a long column holding "x" yields "0"; an unknown
     * column id yields "".
     */
    public String getCellString(long columnId, int rowNo)
    {
        for(int columnNo = 0; columnNo < columns.size(); columnNo++)
        {
            ColumnInfo ci = (ColumnInfo)columns.elementAt(columnNo);
            if(ci.id == columnId) return "" + getCell(rowNo, columnNo);
        }
        return "";
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public ColumnInfo getColumn(int columnNo)
    {
        return (ColumnInfo)columns.elementAt(columnNo);
    }

    /**
     * @param row row number
     * @param column column number
     */
    public Object getCell(int row, int column)
    {
        // Converts the stored cell by its column's type kind before returning it; the stored
        // object itself is not changed.
        Object o = rawCell(row, column);
        ColumnInfo ci = getColumn(column);
        // A required column with an empty or null cell returns "" before any type conversion, so
        // such cells are never turned into 0.
        if(ci.required && (o == null || o.toString().length() == 0))
            return "";
        
        TypedValue t = ci.getType();
        // Numeric kinds fall back to zero on unparsable text: "abc" in a long column becomes 0L
        // and "1.5x" in a double column becomes 0.0.
        if(t.kind == 1) //long
        {
            try
            {
                o = Long.valueOf(o.toString());
            }
            catch(NumberFormatException e)
            {
                o = new Long(0);
            }
        }
        else if(t.kind == 2) //double
        {
            try
            {
                o = Double.valueOf(o.toString());
            }
            catch(NumberFormatException e)
            {
                o = new Double(0);
            }
        }
        else if(t.kind == 3) //string
        {
            o = String.valueOf(o);
        }
        else if(t.kind == 0)
        {
            // An empty or unparsable date cell stays as its text.
            if(t.param == 3 && parseDate(String.valueOf(o), ci, o) != null) //date
            {
                // parseDate is run a second time here to get the value, which is wrapped with the
                // column's format, or with the default pattern when the format is empty.
                DateValue dv = new DateValue(parseDate(String.valueOf(o), ci, o));
                if(ci.format != null && ci.format.length() > 0)
                    dv.pattern = ci.format;
                else
                    dv.pattern = "yyyy-MM-dd HH:mm:ss";
                o = dv;
            }
            else if(t.param == 1) //list of the column options
            {
                // For this kind the cell content is ignored and the result is the column's whole
                // option list, each option wrapped as a string Value.
                Vector v = new Vector(ci.options.size());
                for(int i = 0; i < ci.options.size(); i++)
                {
                    v.addElement(new Value(TypedValue.createString(),
                        String.valueOf(ci.options.elementAt(i)) ));
                }
                return new ValueList(v);
            }
        }
        // Other kinds, and kind 0 with any other param, return the stored object unchanged.
        return o;
    }

    /**
     * Get the value of the cell as it is retrieved, without any reformatting.
     * @param row row number
     * @param column column number
     */
    private Object rawCell(int row, int column)
    {
        // Gives the stored object as it is; sortByColumn, updateRecords and rowValue rely on this
        // raw form rather than on the converted one.
        return ((Vector)rows.elementAt(row)).elementAt(column);
    }

    /**
     * Stores data without validation; the cases in invoke pass it through formatValue first.
     */
    public void setCell(Object data, int row, int column)
    {
        ((Vector)rows.elementAt(row)).setElementAt(data, column);
    }

    public Vector appendRow()
    {
        // Appending is an insert at the current end, so the new row gets the same defaults.
        return insertRow(getRowCount());
    }

    /**
     * Builds a row from each column's default value and inserts it at rowNo, shifting later rows
     * down; rowNo must lie between 0 and the row count.
     */
    public Vector insertRow(int rowNo)
    {
        int columnCount = getColumnCount();
        Vector rowValue = new Vector(columnCount);
        for(int column = 0; column < columnCount; column++)
        {
            ColumnInfo ci = (ColumnInfo)columns.elementAt(column);
            // Autoincrement columns get the smallest non-negative number not yet present in the
            // column; for existing values 0, 1 and 3 the loop stops at 2 and stores "2". The
            // search runs before the new row is added, so it only sees existing rows.
            if(ci.dataType == 7)
            {
                int valueI;
                for(valueI = 0; hasValueAt(valueI, column); valueI++);
                rowValue.addElement("" + valueI);
            }
            else
                rowValue.addElement(ci.getValue());
        }
        rows.insertElementAt(rowValue, rowNo);
        return rowValue;
    }

    /**
     * Scans every row and parses the converted cell as a long; cells that are not numbers are
     * skipped, so a column of text never matches. Each call is linear, which makes the callers'
     * counting loops quadratic in the row count.
     */
    private boolean hasValueAt(long value, int columnNo)
    {
        for(int i = 0; i < getRowCount(); i++)
        {
            try
            {
                long actvalue = Long.parseLong(getCell(i, columnNo).toString());
                if(actvalue == value)
                    return true;
            }
            catch(Exception e)
            {
                //not a number
            }
        }
        return false;
    }

    /**
     * Returns the first binding whose key equals the given operand, or null when none matches.
     */
    public DataItem resolve(Operand key)
    {
        for(int i = 0; i < bindings.length; i++)
        {
            if(bindings[i].key.equals(key))
                return bindings[i];
        }
        return null;
    }

    public byte getKind()
    {
        return 0;
    }

    /**
     * Linear search by id; returns null, not an exception, when no column matches.
     */
    public ColumnInfo getColumnById(long reference)
    {
        for(int i = 0; i < getColumnCount(); i++)
        {
            ColumnInfo colInfo = getColumn(i);
            if(colInfo.id == reference)
                return colInfo;
        }
        return null;
    }

    /**
     * Like getColumnById, but returns the position, or -1 when no column has the id.
     */
    public int indexOfColumnId(long columnId)
    {
        for(int i = 0; i < getColumnCount(); i++)
        {
            ColumnInfo colInfo = getColumn(i);
            if(colInfo.id == columnId)
                return i;
        }
        return -1;
    }

    /**
     * Matches the name case-insensitively and returns the first hit, so "NAME" finds a column
     * called "name"; returns -1 when no column matches.
     */
    public int columnIndex(String columnName)
    {
        for(int i = 0; i < getColumnCount(); i++)
        {
            ColumnInfo colInfo = getColumn(i);
            if(colInfo.name.equalsIgnoreCase(columnName))
                return i;
        }
        return -1;
    }

    /**
     * Dispatches on functionId.nr. Each case that takes arguments first checks their exact count
     * and raises error 10 on a mismatch; numbers without a case, and cases that only change state,
     * return Value.EMPTY.
     */
    public Value invoke(FunctionID functionId, Value[] arguments)
        throws CXException
    {
        Value result = Value.EMPTY;
        switch(functionId.nr)
        {
            case 0: //getCell
                if(arguments.length != 2)
                    throw new CXException(new CXError(10));
                {
                    int row = (int)arguments[0].toLong();
                    int column = (int)arguments[1].toLong();
                    // Row and column numbers are truncated to int and checked against the table
                    // bounds by the interpreter before the cell is read.
                    AppMain.interpreter.checkRange(row, 0,
                        getRowCount() - 1);
                    AppMain.interpreter.checkRange(column, 0,
                        getColumnCount() - 1);
                    result = AppMain.interpreter.toValue(getCell(row, column));
                }
                break;
            case 1: //getCell by column name
                if(arguments.length != 2)
                    throw new CXException(new CXError(10));
                {
                    int row = (int)arguments[0].toLong();
                    AppMain.interpreter.checkRange(row, 0,
                        getRowCount() - 1);
                    // An unknown column name leaves the result as Value.EMPTY instead of raising
                    // an error.
                    int column = columnIndex(arguments[1].toText());
                    if(column >= 0)
                        result = AppMain.interpreter.toValue(getCell(row, column));
                }
                break;
            case 2: //setCell
                if(arguments.length != 3)
                    throw new CXException(new CXError(10));
                {
                    int row = (int)arguments[0].toLong();
                    int column = (int)arguments[1].toLong();
                    AppMain.interpreter.checkRange(row, 0,
                        getRowCount() - 1);
                    AppMain.interpreter.checkRange(column, 0,
                        getColumnCount() - 1);
                    // The new value is validated and normalized by formatValue, which can raise
                    // error 27, before it replaces the cell.
                    Object newVal = formatValue(column, arguments[2].getValue());
                    setCell(newVal, row, column);
                }
                break;
            case 3: //setCell by column name
                if(arguments.length != 3)
                    throw new CXException(new CXError(10));
                {
                    int row = (int)arguments[0].toLong();
                    // An unknown column name makes the whole call a no-op; the range checks run
                    // only once a column has been found.
                    int column = columnIndex(arguments[1].toText());
                    if(column >= 0)
                    {
                        AppMain.interpreter.checkRange(row, 0,
                            getRowCount() - 1);
                        AppMain.interpreter.checkRange(column, 0,
                            getColumnCount() - 1);
                        Object newVal = formatValue(column, arguments[2].getValue());
                        setCell(newVal, row, column);
                    }
                }
                break;
            case 4: //getRow
                if(arguments.length != 1)
                    throw new CXException(new CXError(10));
                {
                    int row = (int)arguments[0].toLong();
                    AppMain.interpreter.checkRange(row, 0,
                        getRowCount() - 1);
                    // The row's cells are returned as string Values built from the raw stored
                    // text.
                    result = rowValue(row);
                }
                break;
            case 5: //getColumn values
                if(arguments.length != 1)
                    throw new CXException(new CXError(10));
                {
                    int column = (int)arguments[0].toLong();
                    AppMain.interpreter.checkRange(column, 0,
                        getColumnCount() - 1);
                    // Uses the raw cell text, not the converted values getCell would give.
                    Vector result2 = new Vector();
                    for(int i = 0; i < rows.size(); i++)
                        result2.addElement
                            (new Value(TypedValue.createString(),
                            ((Vector)rows.elementAt(i))
                                .elementAt(column).toString() ) );
                    result = new Value(TypedValue.ofParam((byte) 1),
                        new ValueList(result2));
                }
                break;
            case 6: //getRowCount
                result = new Value(TypedValue.createLong(),
                    new Long(getRowCount()));
                break;
            case 7: //getColCount
                result = new Value(TypedValue.createLong(),
                    new Long(getColumnCount()));
                break;
            case 8: //appendRow
                // Adds a row of column defaults only; nothing is written to the database.
                appendRow();
                break;
            case 9: //append record from a list
                if(arguments.length != 2)
                    throw new CXException(new CXError(10));
                {
                    ValueList vector = arguments[0].asList();
                    boolean updateDatabase = arguments[1].toBoolean();
                    // List elements beyond the column count are ignored, and columns past the end
                    // of the list keep their defaults.
                    int length = Math.min(vector.elements.size(),
                        getColumnCount());
                    Hashtable record = new Hashtable();
                    for(int column = 0; column < length; column++)
                    {
                        Object value = vector.elements.elementAt(column);
                        //validates the value for the column
                        formatValue(column, value);
                        // The unformatted value is stored under the column name, and insertRecord
                        // formats it again when it writes the cell.
                        String key = getColumn(column).name;
                        record.put(key, value);
                    }
                    insertRecord(record, updateDatabase);
                }
                break;
            case 10: //insert record from a hashtable
                if(arguments.length != 2)
                    throw new CXException(new CXError(10));
                {
                    HashTableObject record = arguments[0].asHashTable();
                    boolean updateDatabase = arguments[1].toBoolean();
                    // The script's own hashtable is passed on; insertRecord matches its keys to
                    // column names case-insensitively.
                    insertRecord(record.table, updateDatabase);
                }
                break;
            case 11: //append record from a form
                if(arguments.length != 2)
                    throw new CXException(new CXError(10));
                {
                    Control form = arguments[0].asControl();
                    boolean updateDatabase = arguments[1].toBoolean();
                    Hashtable record = new Hashtable();
                    // The form's control values are gathered into the record, which is then
                    // inserted like a hashtable record.
                    AppMain.imageLoader.collectValues(record, form.getId(CONTROL_ID), this);
                    insertRecord(record, updateDatabase);
                }
                break;
            case 12: //deleteRow
                if(arguments.length != 2)
                    throw new CXException(new CXError(10));
                {
                    int rowNo = (int)arguments[0].toLong();
                    boolean updateDatabase = arguments[1].toBoolean();
                    AppMain.interpreter.checkRange(rowNo, 0,
                        getRowCount() - 1);
                    // Passing no key field makes deleteRows build its database condition from
                    // every value of this row.
                    Vector deletedRows = new Vector(1);
                    deletedRows.addElement(new Integer(rowNo));
                    deleteRows(deletedRows, updateDatabase, null, null);
                }
                break;
            case 13: //deleteAllRows
                // Clears only the local rows; no database statement is issued and the value cache
                // is left as it is.
                rows.removeAllElements();
                break;
            case 14: //get row into a hashtable
                if(arguments.length != 2)
                    throw new CXException(new CXError(10));
                {
                    int rowNo = (int)arguments[0].toLong();
                    AppMain.interpreter.checkRange(rowNo, 0,
                        getRowCount() - 1);
                    // Writes into the caller's hashtable, overwriting entries whose key equals a
                    // column name exactly; the values are converted as getCell gives them.
                    Hashtable record = arguments[1].asHashTable().table;
                    for(int i = 0, n = getColumnCount(); i < n; i++)
                        record.put(getColumn(i).name,
                            getCell(rowNo, i));
                }
                break;
            case 15: //sort
                if(arguments.length != 2)
                    throw new CXException(new CXError(10));
                {
                    int colNo = (int)arguments[0].toLong();
                    boolean ascending = arguments[1].toBoolean();
                    AppMain.interpreter.checkRange(colNo, 0,
                        getColumnCount() - 1);
                    sortByColumn(colNo, ascending);
                }
                break;
            case 16: //sort by column name
                if(arguments.length != 2)
                    throw new CXException(new CXError(10));
                {
                    // An unknown name gives -1, and the range check below receives that value.
                    int colNo = columnIndex(arguments[0].toText());
                    boolean ascending = arguments[1].toBoolean();
                    AppMain.interpreter.checkRange(colNo, 0,
                        getColumnCount() - 1);
                    sortByColumn(colNo, ascending);
                }
                break;
            case 17: //update records from a list
                if(arguments.length != 4)
                    throw new CXException(new CXError(10));
                {
                    ValueList vector = arguments[0].asList();
                    String keyField = arguments[1].toText();
                    String keyValue = arguments[2].toText();
                    boolean updateDatabase = arguments[3].toBoolean();
                    Hashtable data = new Hashtable();
                    int length = Math.min(vector.elements.size(),
                        getColumnCount());
                    for(int column = 0; column < length; column++)
                    {
                        // Each element is formatted before it is stored, so a bad value raises
                        // error 27 before any row changes.
                        String newVal = formatValue(column,
                            vector.elements.elementAt(column));
                        data.put(getColumn(column).name, newVal);
                    }
                    updateRecords(data, keyField, keyValue, updateDatabase);
                }
                break;
            case 18: //update records from a hashtable
                if(arguments.length != 4)
                    throw new CXException(new CXError(10));
                {
                    HashTableObject record = arguments[0].asHashTable();
                    String keyField = arguments[1].toText();
                    String keyValue = arguments[2].toText();
                    boolean updateDatabase = arguments[3].toBoolean(); 
                    updateRecords(record.table, keyField, keyValue,
                        updateDatabase);
                }
                break;
            case 19: //update records from a form
                if(arguments.length != 4)
                    throw new CXException(new CXError(10));
                {
                    Control form = arguments[0].asControl();
                    // A null control raises error 0 before the key arguments are read.
                    if(form == null)
                        throw new CXException(new CXError(0));
                    String keyField = arguments[1].toText();
                    String keyValue = arguments[2].toText();
                    boolean updateDatabase = arguments[3].toBoolean();
                    Hashtable record = new Hashtable();
                    AppMain.imageLoader.collectValues(record, form.getId(CONTROL_ID), this); 
                    updateRecords(record, keyField, keyValue, updateDatabase);
                }
                break;
            case 20: //getColNames
                {
                    // Column names are added as plain strings, not wrapped in Values as in the
                    // other list results.
                    Vector result2 = new Vector();
                    for(int i = 0; i < getColumnCount(); i++)
                        result2.addElement(getColumn(i).name);
                    result = new Value(TypedValue.ofParam((byte) 1),
                        new ValueList(result2));
                }
                break;
            case 21: //show a row in a form
                if(arguments.length != 2)
                    throw new CXException(new CXError(10));
                {
                    Control form = arguments[0].asControl();
                    if(form == null)
                        throw new CXException(new CXError(0));
                    int rowNo = (int)arguments[1].toLong();
                    // Checks the row bound directly and raises error 13, instead of using the
                    // interpreter's range check.
                    if(rowNo < 0 || rowNo >= rows.size())
                        throw new CXException(new CXError(13));
                    AppMain.imageLoader.applyValues(rowNo, form.getId(CONTROL_ID), this);
                }
                break;
            case 22: //delete records by column value
                if(arguments.length != 3)
                    throw new CXException(new CXError(10));
                {
                    String field = arguments[0].toText();
                    String value = arguments[1].toText();
                    boolean deleteInDb = arguments[2].toBoolean();
                    // Holds a column index, or -1 for an unknown field, in which case nothing is
                    // deleted.
                    int columnId = columnIndex(field);
                    if(columnId >= 0)
                    {
                        Vector matchedRows = new Vector();
                        for(int i = 0; i < getRowCount(); i++)
                        {
                            // Compares the converted cell text exactly, case included; matched
                            // indices are collected in ascending order.
                            if( String.valueOf(getCell(i, columnId)).
                                equals(value) )
                                matchedRows.addElement(new Integer(i));
                        }
                        // Passing the field and value makes the database condition the single key
                        // equality, so the statement runs even when no local row matched.
                        deleteRows(matchedRows, deleteInDb, field, value);
                    }
                }
                break;
            case 23:
            case 24:
                // Both function numbers raise the exception returned by AppMain.notSupported.
                throw AppMain.notSupported();
            case 25: //getRows
                {
                    // Each row becomes a list of string Values, so the result is a list of lists.
                    Vector allRows = new Vector();
                    for(int row = 0; row < rows.size(); row++)
                        allRows.addElement(rowValue(row));
                    result = new Value(TypedValue.ofParam((byte) 1),
                        new ValueList(allRows));
                }
                break;
        }
        return result;
    }

    /**
     * Converts each raw cell with toString into a string Value, without the type conversion of
     * getCell.
     */
    private Value rowValue(int row)
    {
        Vector result2 = new Vector();
        Vector values = (Vector)rows.elementAt(row);
        for(int i = 0; i < values.size(); i++)
            result2.addElement
                (new Value(TypedValue.createString(),
                values.elementAt(i).toString()) );
        return new Value(TypedValue.ofParam((byte) 1),
            new ValueList(result2));
    }

    /**
     * Bubble sort that swaps whole row vectors, comparing raw cell text with String.compareTo, so
     * numbers sort as text and "10" comes before "9" in ascending order. Equal values are never
     * swapped, which keeps the sort stable; it takes quadratic time.
     */
    private void sortByColumn(int columnIndex, boolean ascending)
    {
        int elementCount = getRowCount();
        for(int i = 0; i < elementCount - 1; i++)
        {
            for(int j = 0; j < elementCount - 1 - i; j++)
            {
                //if the strings are the same, we keep the original order
                String t = String.valueOf(rawCell(ascending ? j : j + 1,
                    columnIndex));
                // For descending order the two cells are taken the other way round, so the swap
                // happens when row j sorts before row j+1.
                String u = String.valueOf(rawCell(ascending ? j + 1 : j,
                    columnIndex));
                if(u.compareTo(t) < 0)
                {
                    Object temp = rows.elementAt(j);
                    rows.setElementAt
                        (rows.elementAt(j + 1), j);
                    rows.setElementAt(temp, j + 1);
                }
            }
        }
    }

    /**
     * Appends a default row first, then overwrites each column whose name appears in the record;
     * when asked, it puts the same values into an insert statement.
     */
    public void insertRecord(Hashtable record, boolean updateDatabase)
        throws CXException
    {
        // The row is added before any value is checked, so if formatValue raises an error the new
        // row stays in the table with the values set so far.
        Vector values = appendRow();
        int length = getColumnCount();
        StringBuffer columnBuf = new StringBuffer();
        columnBuf.append("(");
        StringBuffer valueBuf = new StringBuffer();
        valueBuf.append("(");
        StringBuffer statement = new StringBuffer();
        for(int column = 0; column < length; column++)
        {
            // Columns missing from the record keep the default from insertRow and are left out of
            // the statement.
            String key = findKey(getColumn(column).name, record);
            if(key != null)
            {
                ColumnInfo ci = getColumn(column);
                Object newVal = record.get(key);
                if(newVal == null || 
                    (newVal instanceof Value
                    && ((Value)newVal).getRaw() == null))
                {
                    // A missing autoincrement value gets the smallest positive number unused in
                    // the column, and the new row already holds its insertRow number. With
                    // existing 0 and 1, insertRow stores "2", then this loop skips 1 and 2 and
                    // picks 3.
                    if(ci.dataType == 7)
                    {
                        long valueI;
                        for(valueI = 1; hasValueAt(valueI, column); valueI++) ;
                        newVal = new Long(valueI);
                    }
                    else
                        newVal = ci.getValue();
                }
                // The formatted text is stored locally and is also the text given to the literal
                // builder, so the table and the database receive the same value.
                String formatted = formatValue(column, newVal);
                values.setElementAt(formatted, column);
                // Autoincrement columns go into the local row only and are left out of the insert
                // statement.
                if(ci.dataType != 7)
                {
                    columnBuf.append(AppMain.com.getQueryPart_Col
                        (ci.name, ci.dataType, false));
                    columnBuf.append(",");
                    valueBuf.append(AppMain.com.getQueryPart_Data
                        (AppMain.com.getLiteral
                        (formatted, ci.dataType, true, false), ci.dataType, false));
                    valueBuf.append(",");
                }
            }
        }
        // A length above 1 means at least one column was added after "("; the trailing commas then
        // become closing parentheses, so "(a," turns into "(a)".
        if(updateDatabase && columnBuf.length() > 1)
        {
            columnBuf.setCharAt(columnBuf.length() - 1, ')');
            valueBuf.setCharAt(valueBuf.length() - 1, ')');
            // The statement takes the form insert into, the table name, the column list, values,
            // and the value list, ending with a semicolon.
            StringBuffer buf = new StringBuffer("insert into ");
            buf.append(tableName);
            buf.append(columnBuf);
            buf.append(" values ");
            buf.append(valueBuf);
            buf.append(";");
            AppMain.interpreter.execute(buf.toString());
        }
    }

    /**
     * Delete rows from the table
     * @param rowsList list of rows to delete; type of elements: Integer 
     */
    public void deleteRows(Vector rowsList, boolean updateDb, String keyField,
        String keyValue)
        throws CXException
    {
        StringBuffer statementStart = new StringBuffer();
        statementStart.append("delete from ");
        statementStart.append(tableName);
        statementStart.append(" where ");
        // Deleting by key needs both field and value; otherwise each row is matched by all of its
        // values.
        boolean deleteById = keyField != null && keyValue != null;
        StringBuffer condition = new StringBuffer();
        if(deleteById)
        {
            // The key column is found by name ignoring case, and its stored name is used in the
            // condition.
            ColumnInfo keyInfo = getColumn(columnIndex(keyField));
            condition.append(keyInfo.name);
            condition.append(" = ");
            condition.append(AppMain.com.getLiteral(
                keyValue, keyInfo.dataType,
                true, false));
        }
        // Walks the list from the end so that removing a row does not shift indices still to be
        // processed; this relies on the list being in ascending order, as invoke builds it.
        for(int i = rowsList.size() - 1; i >= 0; i--)
        {
            int row = ((Integer)rowsList.elementAt(i)).intValue();
            //creating the condition; if we specified
            //the unique identificator for the row,
            //then create the condition from it; otherwise,
            //create it from the values of the row
            if(!deleteById)
            {
                // Each column adds "name = literal" from the raw stored text, and the pairs are
                // joined with " and ".
                Vector rawValues = (Vector)rows.elementAt(row);
                for(int column = 0; column < rawValues.size(); column++)
                {
                    ColumnInfo info = getColumn(column);
                    condition.append(info.name);
                    condition.append(" = ");
                    condition.append(AppMain.com.getLiteral
                        (String.valueOf(rawValues.elementAt(column)),
                            info.dataType, true, false));
                    if(column < rawValues.size() - 1)
                        condition.append(" and ");
                }
            }
            // The local row is removed whether or not the database is updated.
            rows.removeElementAt(row);
        }
        // A single statement runs after the loop, only when requested and only when a condition
        // was built; a table with no columns builds none.
        if(updateDb && condition.length() > 0)
        {
            statementStart.append(condition);
            statementStart.append(";");
            AppMain.interpreter.execute(statementStart.toString());
        }
    }

    /**
     * Rows are matched by comparing the raw key cell text exactly with keyValue, and each matched
     * row gets every record entry whose key names a column, formatted first. The database update,
     * if asked for, is built from the record whatever the number of matched rows.
     */
    public void updateRecords(Hashtable record, String keyField,
        String keyValue, boolean updateDatabase) throws CXException
    {
        int keyColumn = columnIndex(keyField);
        // An unknown key field gives -1, which this range check receives.
        AppMain.interpreter.checkRange(keyColumn, 0, getColumnCount() - 1);
        int rowCount = getRowCount();
        int columnCount = getColumnCount();
        //update rows
        for(int row = 0; row < rowCount; row++)
        {
            String value = String.valueOf(rawCell(row, keyColumn));
            if(value.equals(keyValue))
            for(int column = 0; column < columnCount; column++)
            {
                String key = findKey(getColumn(column).name, record);
                if(key != null)
                {                
                    String newVal = formatValue(column, record.get(key));
                    setCell(newVal, row, column);
                }
            }
        }
        if(updateDatabase)
        {
            StringBuffer statement = new StringBuffer();
            statement.append("update ");
            statement.append(tableName);
            statement.append(" set ");
            // Tracks whether the record named any column; with none, no statement is run.
            boolean col_found = false;
            for(int column = 0; column < columnCount; column++)
            {
                ColumnInfo ci = getColumn(column);
                String key = findKey(ci.name, record);
                if(key != null)
                {
                    col_found = true;
                    // The database receives the formatValue result, as the local cells do.
                    String newVal = formatValue(column, record.get(key));
                    statement.append(ci.name);
                    statement.append("=");
                    statement.append(AppMain.com.getQueryPart_Data
                        (AppMain.com.getLiteral(newVal, ci.dataType,
                        true, false), ci.dataType, false));
                    statement.append(", ");
                }
            }
            if(col_found)
            {
                // Removes the trailing ", ": the comma becomes a space and the last space is cut,
                // so "set a=1, " ends as "set a=1 " before "where" is appended.
                statement.setCharAt(statement.length() - 2, ' ');
                statement.setLength(statement.length() - 1);
                statement.append("where ");
                statement.append(getColumn(keyColumn).name);
                statement.append("=");
                statement.append(AppMain.com.getLiteral
                    (keyValue, getColumn(keyColumn).dataType, true, false));
                statement.append(";");
                AppMain.interpreter.execute(statement.toString());
            }
        }
    }

    /**
     * Returns the hashtable's own key that matches the column name ignoring case, so record.get
     * can use it; when several keys differ only in case, the one returned depends on the
     * Hashtable's enumeration order.
     */
    private String findKey(String name, Hashtable record)
    {
        for(Enumeration e = record.keys(); e.hasMoreElements();)
        {
            String key = e.nextElement().toString();
            if(key.equalsIgnoreCase(name))
                return key;
        }
        return null;
    }
 
    /**
     * Check if the value is legal for given column,
     * Return the properly formatted value.
     */
    public String formatValue(int column, Object value) throws CXException
    {
        String result = "";
        // String.valueOf turns a null value into the text "null", which is then checked like any
        // other text.
        String valueStr = String.valueOf(value);
        ColumnInfo info = getColumn(column);
        // A required column accepts an empty value as "", before any type check.
        if(info.required && (valueStr == null || valueStr.length() == 0))
            return "";
        
        // Data types without a case here fall to default and produce "".
        switch(info.dataType)
        {
            case 0: //string
            case 4: //memo
                // A negative maxLength means no limit.
                // For example, a bound of 3 turns "abcdef" into "abc".
                if(info.maxLength < 0
                    || valueStr.length() <= info.maxLength)
                    result = valueStr;
                else
                    result = valueStr.substring(0, (int)info.maxLength);
                break;
            case 1: //integer
            case 7: //autoinc integer
                try
                {
                    long numVal = new Long(valueStr).longValue();
                    // The number is clamped to the range from minValue to maxValue. For
                    // example, with 0 and 100, "250" is stored as "100". Text that is not a
                    // number, including "", raises error 27.
                    numVal = Math.max(info.minValue, Math.min(info.maxValue,
                        numVal));
                    result = "" + numVal;
                }
                catch(NumberFormatException e)
                {
                    throw new CXException(new CXError(27));
                }
                break;
            case 2: //float
                try
                {
                    // Clamped like integers; the text comes from converting a double to a string,
                    // so "5" is stored as "5.0".
                    double numVal = new Double(valueStr).doubleValue();
                    numVal = Math.max(info.minValue, Math.min(info.maxValue,
                        numVal));
                    result = "" + numVal;
                }
                catch(NumberFormatException e)
                {
                    throw new CXException(new CXError(27));
                }
                break;
            case 3: //date
                // The result is written in the column's pattern, or in the default pattern, so the
                // stored text has one layout whatever form the input took; unparsable input raises
                // error 27.
                Date d = parseDate(valueStr, info, value);
                if(d != null)
                    result = new SimpleDateFormat(
                        (info.format != null && info.format.length() > 0)
                        ? info.format
                        : "yyyy-MM-dd HH:mm:ss")
                        .format(d);
                else
                    throw new CXException(new CXError(27));
                break;
            case 5: //enum
                // Exact, case-sensitive match against the options; any other value is stored as ""
                // without an error.
                if(info.options.contains(valueStr))
                    result = valueStr;
                else
                    result = "";
                break;
            case 6: //set
                boolean correct = true;
                // Every comma-separated token must be an option, or the whole value becomes "";
                // with options a, b and c, "a,c" is kept and "a,x" gives "". An empty value has no
                // tokens and is kept.
                StringTokenizer t = new StringTokenizer(valueStr, ",");
                while(t.hasMoreTokens() && correct)
                {
                    String token = t.nextToken();
                    if(!info.options.contains(token))
                        correct = false;
                }
                result = correct ? valueStr : "";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Date and DateValue objects are taken directly; text is tried with the column's format, then
     * the default pattern, then the platform's default date-time format, and null means all three
     * failed.
     */
    private Date parseDate(String valueStr, ColumnInfo info, Object value)
    {
        Date d = null;
        if(value instanceof Date)
            d = (Date)value;
        else if(value instanceof DateValue)
            d = ((DateValue)value).calendar.getTime();
        else
            try
            {
                d = new SimpleDateFormat(info.format).parse(valueStr);
            }
            catch(ParseException e)
            {
                try
                {
                    d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(valueStr);
                }
                catch(ParseException e2)
                {
                    try
                    {
                        d = DateFormat.getDateTimeInstance().parse(valueStr);
                    }
                    catch(ParseException e3) {}
                }
            }
        return d;
    }

    /**
     * Builds a comma-separated list of the row's stored cells whose indices appear in the columns
     * argument, in table column order; quoteString passes each through the literal and data
     * builders for use in SQL.
     */
    public StringBuffer joinRowValues(int rowNo, Vector columns,
        boolean quoteString)
    {
        Vector vector = (Vector)rows.elementAt(rowNo);
        StringBuffer ret = new StringBuffer();
        for(int i = 0; i < vector.size(); i++)
        {
            // Here columns is the parameter holding Integer indices, which hides the field of the
            // same name; getColumn still reads the field.
            if(columns.contains(new Integer(i)))
            {
                String str = String.valueOf(vector.elementAt(i));
                if(quoteString)
                {
                    ColumnInfo ci = getColumn(i);
                    ret.append(AppMain.com.getQueryPart_Data(
                        AppMain.com.getLiteral
                        (str, ci.dataType, true, false),
                        ci.dataType, false));
                }
                else
                    ret.append(str);
                ret.append(",");
            }
        }
        // Drops the trailing comma; when no column is selected the buffer stays empty.
        if(ret.length() > 0)
            ret.setLength(ret.length() - 1);
        return ret;
    }

    /**
     * Gives every current column an empty vector, replacing any values cached earlier for the same
     * id; this must run before appendToCache.
     */
    public void initCache()
    {
        for(int i = 0; i < getColumnCount(); i++)
            valueCache.put(new Long(getColumn(i).id), new Vector());
    }

    /**
     * Adds the text of row rowNo, as getCellString gives it, to each cached column; calling it for
     * rows in order keeps each vector aligned with row numbers.
     */
    public void appendToCache(int rowNo)
    {
        for(Enumeration e = valueCache.keys(); e.hasMoreElements();)
        {
            Long columnId = (Long)e.nextElement();
            ((Vector)valueCache.get(columnId))
                .addElement(getCellString(columnId.longValue(), rowNo));
        }
    }

    public void clearCache()
    {
        // Once cleared, columnValues reads the rows directly again.
        valueCache.clear();
    }

    /**
     * Returns the cached vector itself when present, so changes to it change the cache. Otherwise
     * it builds a new vector from the raw cell text, which can differ from the converted text the
     * cache holds; an unknown id yields an empty vector.
     */
    public Vector columnValues(long columnId)
    {
        Long key = new Long(columnId);
        if(valueCache.containsKey(key))
            return (Vector)valueCache.get(key);
        Vector columnVals = new Vector();
        int index = indexOfColumnId(columnId);
        if(index >= 0)
            for(int row = 0; row < getRowCount(); row++)
                columnVals.addElement(((Vector)rows.elementAt(row))
                    .elementAt(index).toString());
        return columnVals;
    }
}
