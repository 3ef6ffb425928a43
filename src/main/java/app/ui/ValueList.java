/*
 * Exposes a Vector of raw values to the interpreter as a list object. invoke dispatches on the
 * function number to size, get, add, set, remove, clear, distinct and join, checking argument
 * counts first. getNumber, toString and toArray read the same vector for other callers.
 */
package app.ui;

import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

public class ValueList implements FunctionHandler
{

    public ValueList(Vector vector)
    {
        // The vector is kept, not copied, so changes made here show in the caller's vector until
        // function 7 replaces it.
        elements = vector;
    }

    public DataItem[] getCells()
    {
        return this.cells;
    }

    public DataItem resolve(Operand operand)
    {
        DataItem adataitem[] = getCells();
        // Linear search that returns the first cell whose key equals the operand, or null.
        for(int i = 0; i < adataitem.length; i++)
            if(adataitem[i].key.equals(operand))
                return adataitem[i];

        return null;
    }

    public byte getKind()
    {
        return 1;
    }

    public Value invoke(FunctionID functionid, Value avalue[])
        throws CXException
    {
        // Functions that produce no result, and unknown numbers, return Value.EMPTY.
        Value value = Value.EMPTY;
        switch(functionid.nr)
        {
        case 5: // '\005'
            value = new Value(TypedValue.createLong(), new Long(this.elements.size()));
            break;

        case 2: // '\002'
            if(avalue.length != 1)
                throw new CXException(new CXError(10));
            int k1 = (int)avalue[0].toLong();
            // checkRange receives 0 to size minus one, for example 0 to 2 for three elements,
            // before the vector is touched.
            AppMain.interpreter.checkRange(k1, 0, this.elements.size() - 1);
            this.elements.removeElementAt(k1);
            break;

        case 0: // '\0'
            if(avalue.length != 1)
                throw new CXException(new CXError(10));
            // The unwrapped raw value is appended, not the Value wrapper; function 1 wraps
            // elements back through toValue.
            Object obj3 = avalue[0].getValue();
            this.elements.addElement(obj3);
            break;

        case 1: // '\001'
            if(avalue.length != 1)
                throw new CXException(new CXError(10));
            int l1 = (int)avalue[0].toLong();
            AppMain.interpreter.checkRange(l1, 0, this.elements.size() - 1);
            value = AppMain.interpreter.toValue(this.elements.elementAt(l1));
            break;

        case 3: // '\003'
            this.elements.removeAllElements();
            break;

        case 4: // '\004'
            if(avalue.length != 2)
                throw new CXException(new CXError(10));
            // Arguments are the index, then the new value.
            int i2 = (int)avalue[0].toLong();
            Object obj = avalue[1].getValue();
            AppMain.interpreter.checkRange(i2, 0, this.elements.size() - 1);
            this.elements.setElementAt(obj, i2);
            break;

        case 7: // '\007'
            // Keeps the first occurrence of each element in order, comparing with equals; for
            // example, [a, b, a, c] becomes [a, b, c]. The field then points to the new vector.
            Vector vector = new Vector();
            for(int j2 = 0; j2 < this.elements.size(); j2++)
            {
                Object obj2 = this.elements.elementAt(j2);
                if(!vector.contains(obj2))
                    vector.addElement(obj2);
            }

            this.elements = vector;
            break;

        case 6: // '\006'
            if(avalue.length != 1)
                throw new CXException(new CXError(10));
            String s = avalue[0].toString();
            value = new Value(TypedValue.createString(), join(s));
            break;
        }
        return value;
    }

    public double getNumber(int i)
        throws CXException
    {
        Object obj = this.elements.elementAt(i);
        // Empty or null elements give error 0, and text that does not parse as a double gives
        // error 2; for example, "3.5" yields 3.5.
        if(obj == Value.EMPTY || obj == null)
            throw new CXException(new CXError(0));
        try
        {
            return Double.valueOf(obj.toString()).doubleValue();
        }
        catch(NumberFormatException _ex)
        {
            throw new CXException(new CXError(2));
        }
    }

    public String toString()
    {
        return join(",");
    }

    private String join(String s)
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < this.elements.size(); i++)
        {
            stringbuffer.append(this.elements.elementAt(i).toString());
            // The separator goes only between elements: [a, b, c] with "-" gives a-b-c, and an
            // empty list gives no text.
            if(i < this.elements.size() - 1)
                stringbuffer.append(s);
        }

        return stringbuffer.toString();
    }

    public Object[] toArray()
    {
        int i = this.elements.size();
        Object aobj[] = new Object[i];
        for(int j = 0; j < i; j++)
            aobj[j] = this.elements.elementAt(j);

        return aobj;
    }

    public Vector elements;
    private DataItem cells[] = new DataItem[0];
}
