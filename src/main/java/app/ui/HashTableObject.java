/*
 * Wraps a caller-supplied Hashtable as a script object whose operations are picked by a function
 * number in invoke. Put, get, remove, clear, size, join, key list and value list all work directly
 * on the shared table field. Keys and values are the raw objects inside the argument Values, so
 * lookups rely on those objects' equals and hashCode. The toString and join methods render the
 * table as key=value pairs.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

/** A hashtable that is handled as an object with callable functions. */
public class HashTableObject implements FunctionHandler{
    /**
     * Held by reference, so changes made here are seen by every other holder of the same
     * Hashtable.
     */
    public Hashtable table;
    private DataItem[] entries = new DataItem[0];

    public HashTableObject (Hashtable table) {
        this.table=table;
    }

    public DataItem[] getEntries(){return entries;}

    /**
     * Does a linear search over getEntries() and returns the first entry whose key equals the
     * operand, or null when none match.
     */
    public DataItem resolve(Operand key){
        DataItem[] entries=getEntries();
        for(int i=0; i<entries.length; i++){
            if(entries[i].key.equals(key))return entries[i];
        }
        return null;
    }

    /** Returns object attribute "Kind" */
    public byte getKind(){return 30;}

    /** Implements the HashTable methods */
    public Value invoke(FunctionID id, Value[] args) throws CXException{
        // Any function number not handled below falls through and returns EMPTY.
        Value result=Value.EMPTY;
        switch(id.nr){
        case 0:
            // Needs exactly two arguments; any other count fails with error 10.
            if(args.length!=2)throw new CXException(new CXError(10));
            Object key=args[0].getValue();
            Object value=args[1].getValue();
            // Hashtable rejects null keys and values, so an empty argument fails here with error
            // 0.
            if(key==null||value==null){
                throw new CXException(new CXError(0));
            }
            table.put(key, value);
            break;
        case 1:
            if(args.length!=1)throw new CXException(new CXError(10));
            key=args[0].getValue();
            // A missing or empty key yields EMPTY instead of a Value that wraps null.
            if(key==null||!table.containsKey(key))
                result=Value.EMPTY;
            else{
                result=new Value(TypedValue.createObject(), table.get(key));
            }
            break;
        case 2:
            if(args.length!=1)throw new CXException(new CXError(10));
            key=args[0].getValue();
            if(key==null||!table.containsKey(key))
                result=Value.EMPTY;
            else{
                // Hashtable.remove returns the removed value, so the result carries what was
                // deleted.
                result=new Value(TypedValue.createObject(), table.remove(key));
            }
        break;
        case 3:
            table.clear();
            break;
        case 4:
            // The size is wrapped as a Long, matching how Value stores whole numbers.
            result=new Value(TypedValue.createLong(), new Long(table.size()));
            break;
        case 5:
            if(args.length!=1)throw new CXException(new CXError(10));
            // Value.toString gives String.valueOf of the raw value, so an empty argument makes the
            // separator the text "null".
            String separator=args[0].toString();
            result=new Value(TypedValue.createString(), join(separator));
            break;
        case 6:
            // Keys are copied into a new Vector, so the returned list does not change when the
            // table changes later.
            final Enumeration keys=table.keys();
            Vector vector=new Vector();
            while(keys.hasMoreElements())vector.addElement(keys.nextElement());
            result=new Value(TypedValue.ofParam((byte)1), new ValueList(vector));
            break;
        case 7:
            final Enumeration values=table.elements();
            Vector vector2=new Vector();
            while(values.hasMoreElements())vector2.addElement(values.nextElement());
            result=new Value(TypedValue.ofParam((byte)1), new ValueList(vector2));
            break;
        }
        return result;
    }

    /** Returns a string representation of the hastable. */
    public String toString(){
        return join(",");
    }

    /** Creates a string representation of the hastable. */
    private String join(String separator){
        StringBuffer buffer=new StringBuffer();
        Enumeration keys=table.keys();
        while(keys.hasMoreElements()){
            Object key=keys.nextElement();
            buffer.append(key+"="+table.get(key));
            if(keys.hasMoreElements())buffer.append(separator);
        }
        return buffer.toString();
    }

}
