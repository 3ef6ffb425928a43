package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;

/** represents a field of the dbp program */
public class DataItem {
 
  public TypedValue type; /* type of the field */
  public Operand key; /* name of the field */
  protected Vector listeners; /* observers the field must notify of changes */
  private Object value; /* actual value of the field stored as java object */
  
  /** creates a new data item from a representation in dbo files. */
  public DataItem(DataInput in) throws IOException {
    // A stored field is read as its type followed by its name.
    type = new TypedValue(in);
    key = new Operand(in);
    listeners = new Vector();
    value = type.defaultValue();
  }
  
  DataItem() {};
  
  /**
   * The copy shares the listener vector with the original. Its value is reset to the type default
   * rather than copied, and stays null if the original is null.
   */
  public DataItem copy() {
    DataItem result = new DataItem();
    result.type = this.type.copy();
    result.key = this.key.copy();
    result.listeners = this.listeners;
    if (value != null) {
      result.value = type.defaultValue();
    }		
    return result;
  }
  
  /** assigns the given value to the item. The value is checked for
      correctness with the types.
      This method also notifies all listeners after the assignment.
      @param newValue the new value of the item
      @throws CXException if the type of the new value does not match the
      type of the item */
  public void assign(Value newValue) throws CXException {
    // kinds: 1 long, 2 double, 3 text, 5 user defined
    if (newValue == Value.EMPTY) {
      // EMPTY is stored as the value itself, whatever the item's type.
      value = Value.EMPTY;
    } else if (newValue.type.equals(type)){
      this.value = newValue.getValue();
    } else if (newValue.type.kind == 2 &&
	       type.kind == 1) {
      // The cast truncates toward zero: 2.9 becomes 2, -2.9 becomes -2.
      value = new Long((long)newValue.toDouble());
    } else if (newValue.type.kind == 1 &&
	       type.kind == 2) {
      value = new Double(newValue.toLong());
    } else if (newValue.type.isNumeric() && type.kind == 3) {
      // A numeric value stored into text becomes its decimal string, so 42 becomes "42".
      value = String.valueOf(newValue.getValue());
    } else {
      if (newValue.type.kind == 5) {
	value = AppMain.interpreter.convert(type, newValue.getValue());
      } else if (type.kind == 5) {
	  value = newValue.getValue();
      }else if (type.kind == 3) {
	value = String.valueOf(newValue.getValue());
      }else if (type.kind == 1) {
	try {
	  // Text parses to long only if it is an integer: "12" works, "1.5" throws error 23.
	  long toLong = Long.parseLong(newValue.toText());
	  value = new Long(toLong);
	} catch (Exception e) {
	  throw new CXException(new CXError(23));
	}
      } else if (type.kind == 2) {
	try {
	  value = Double.valueOf(newValue.toText());
	} catch (Exception e) {
	  throw new CXException(new CXError(23));
	}					
      } else {
	throw new CXException(new CXError(23));
      }
    }
    
    /* notification */
    for (int i=0; i<listeners.size(); i++) {
      Visitor visitor = (Visitor)listeners.elementAt(i);
      visitor.visit(this);
    }
  }
  
  /**
   * Stores the value without type checks or listener notification.
   */
  public void setValue(Object val) {
    this.value = val;
  }
  
  public Object getValue() {
	return value;
  }
  
  public DataItem(Object object, TypedValue type,
		  Visitor visitor, Operand key) {
    this.value = object;
    if (object!=null && object instanceof Integer) {
      Integer oi = (Integer) object;
      this.value = new Long(oi.longValue());
    }
    // The type is copied but the key object is shared with the caller.
    this.type = type.copy();
    listeners = new Vector(1);
    listeners.addElement(visitor);
    this.key = key;
  }
  
  
  /**
   * Items compare equal when their keys are equal, regardless of type or value.
   */
  public boolean equals(Object obj) {
    if (obj instanceof DataItem) {
      DataItem item = (DataItem) obj;
      return (item.key).equals(this.key);
    }
    return false;
  }
  
}
