/*
 * Keeps a list control's items as three parallel vectors, for labels, values and selected flags,
 * which the add, remove and clear paths grow and shrink together, and runs the list functions that
 * scripts call through invoke. Changes made by invoke notify the owner's view with ITEMS and then
 * refresh the owner, while the other methods change the vectors without notifying anyone.
 * selectByValue applies the single-selection rule through enforceSingleSelection, but
 * selectAllMatching does not.
 */
package app.ui;

import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

public class ItemList implements FunctionHandler, IntConstants {
	
	private Control owner;
	public boolean visible = true;	
	
	public Vector labels;
	public Vector values;
	public Vector selected;
	
	public boolean multiple;
	public boolean required;
	
	public ItemList(Vector labels, Vector values, Vector selected,
					boolean multiple, boolean required, Control owner) {
		this.labels = labels;
		this.values = values;
		this.selected = selected;				
		this.multiple = multiple;
		this.required = required;
		this.owner = owner;
	}
	
	/**
	 * Labels and values are copied through toString into new strings, while the new selected
	 * vector holds the same Boolean objects. The copy is owned by parent, not by this list's
	 * owner.
	 */
	public ItemList copyWith(Control parent) {
		
		Vector lb = new Vector(this.labels.size());
		for (int i = 0; i < this.labels.size(); i++) {
			String l = this.labels.elementAt(i).toString();
			lb.addElement(new String(l));
		}

		Vector vs = new Vector(this.values.size());
		for (int i = 0; i < this.values.size(); i++) {
			String v = this.values.elementAt(i).toString();
			vs.addElement(new String(v));
		}
			
		Vector se = new Vector(this.selected.size());
		for (int i = 0; i < this.selected.size(); i++) {
			se.addElement(this.selected.elementAt(i));
		}
		
		return new ItemList(lb, vs, se, this.multiple, this.required, parent);
	}
	
	public DataItem resolve(final Operand op) {
		return null;
	}
	
	public byte getKind() {
		return 6;
	}

	/**
	 * Function numbers 0 to 4 are handled here. Index arguments are converted with toLong and
	 * checked by AppMain.interpreter against 0..size()-1 before use. A wrong argument count throws
	 * CXException with error 10 before anything changes. An unknown number changes nothing and
	 * returns Value.EMPTY, but the owner is still refreshed, as after every call.
	 */
	public Value invoke(FunctionID fid, Value[] params) throws CXException {
		Value result = Value.EMPTY;
		switch (fid.nr) {
		case 0: // add value(label)
			if (params.length != 2) {
				throw new CXException (new CXError(10));
			}
			// params[0] becomes the label and params[1] the value; the new item starts unselected,
			// so all three vectors grow by one.
			this.labels.addElement(params[0].getValue());
			this.values.addElement(params[1].getValue());
			this.selected.addElement(Boolean.FALSE);
			notifyChanged();
			break;
		case 1: // remove item at index
			if (params.length != 1) {
				throw new CXException(new CXError(10));
			}
			// With 3 items the allowed range is 0..2, and removing index 1 takes that position out
			// of all three vectors.
			int at = (int) params[0].toLong();
			AppMain.interpreter.checkRange(at, 0, size()-1);
			this.labels.removeElementAt(at);
			this.values.removeElementAt(at);
			this.selected.removeElementAt(at);
			notifyChanged();
			break;
		case 2: // clear all items
			this.labels.removeAllElements();
			this.values.removeAllElements();
			this.selected.removeAllElements();
			notifyChanged();
			break;
		case 3: // query label at
			if (params.length != 1) {
				throw new CXException(new CXError(10));
			}
			int i = (int) params[0].toLong();
			AppMain.interpreter.checkRange(i, 0, size()-1);
			result = new Value(
				TypedValue.createString(),
				String.valueOf(this.labels.elementAt(i))
			);
			break;
		case 4: // query value at
			if (params.length != 1) {
				throw new CXException(new CXError(10));
			}
			int j = (int) params[0].toLong();
			AppMain.interpreter.checkRange(j, 0, size()-1);
			result = new Value(
				TypedValue.createString(),
				String.valueOf(this.values.elementAt(j))
			);
			break;
		}
		this.owner.refresh();
		return result;
	}

	/**
	 * Skipped when there is no owner or the owner has no view yet, so the vectors still change
	 * without sending an event.
	 */
	private void notifyChanged() {
		if (this.owner != null && this.owner.view != null)
			this.owner.view.setData(ITEMS); // send change event
	}

	public String getLabel(int at) { 
		return String.valueOf(this.labels.elementAt(at));
	}
	
	public String getValue(int at) { 
		return String.valueOf(this.values.elementAt(at));
	}

	public boolean isSelected(int at) { 
		return ((Boolean) this.selected.elementAt(at)).booleanValue(); 
	}
	
	public int size() {
		return this.labels.size();
	}

	public void clear() {
		this.labels.removeAllElements();
		this.values.removeAllElements();
		this.selected.removeAllElements();
	}

	public void ensureSize(int size) {
		while (this.labels.size() < size) this.labels.addElement("");
		while (this.values.size() < size) this.values.addElement("");
		while (this.selected.size() < size) this.selected.addElement(Boolean.FALSE);
	}

	/**
	 * Matching ignores case, and every item is set, not only the matches. Values "a","A","b" with
	 * "a" give TRUE,TRUE,FALSE, which enforceSingleSelection then cuts to TRUE,FALSE,FALSE unless
	 * required and multiple are both set.
	 */
	public void selectByValue(String value) {
		for (int i = 0; i < this.values.size(); i++) {
			this.selected.setElementAt((values.elementAt(i).toString().equalsIgnoreCase(value))? Boolean.TRUE : Boolean.FALSE, i);
		}
		enforceSingleSelection();
	}			
	/**
	 * Unless required and multiple are both true, keeps only the first
	 * selected item selected and sets all others to FALSE.
	 */
	public void enforceSingleSelection(){
		boolean selectedYet = false;
		if ((this.required == true) && (this.multiple == true)) return;
			
		for (int i = 0; i < this.selected.size(); i++) {
			// Compares by identity, so only the Boolean.TRUE instance counts as selected; the
			// setters in this class store exactly that instance.
			if (this.selected.elementAt(i) == Boolean.TRUE) {
				if (selectedYet) this.selected.setElementAt(Boolean.FALSE, i);
				else selectedYet = true;
			}
		}		
	}
	
	public void resetSelection() {
		// Uses the longer of labels and values and puts a new vector in place, so code still
		// holding the old selected vector no longer sees this list's selection.
		int l = Math.max(this.labels.size(), this.values.size());
		this.selected = new Vector(l);
		for (int i = 0; i < l; i++) this.selected.addElement(Boolean.FALSE);
	}

	public void selectIndex(int index) {
		for (int i = 0; i < this.selected.size(); i++) {
			if (isSelected(i)) {
				this.selected.setElementAt(Boolean.FALSE, i);
			}
		}
		// An out-of-range index, such as -1, leaves every item unselected.
		if ((index >= 0) && (index < size())) {
			this.selected.setElementAt(Boolean.TRUE, index);
		}
	}

	public Vector getSelectedIndices() {
		Vector result = new Vector();
		for (int i = 0; i < this.selected.size(); i++) {
			if (isSelected(i)) {
				result.addElement(new Long(i));
			}
		}
		return result;
	}
	
	public int getFirstSelected() {
		for (int i = 0; i < this.selected.size(); i++) {
			if (isSelected(i)) {
				return i;
			}
		}
		return -1;
	}
	
	public String toString() {
		return "ItemList("+this.size()+")";
	}
	
	
	/**
	 * Joins the selected values with commas in list order, so selected values "x" and "z" give
	 * "x,z"; with nothing selected the result is an empty string.
	 */
	public String getSelectedValues() {
		Vector selectedValues = new Vector();
		for (int i = 0; i < this.selected.size(); i++) {
			if (this.isSelected(i)) {
				selectedValues.addElement(this.values.elementAt(i));
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < selectedValues.size(); i++) {
				sb.append(selectedValues.elementAt(i).toString());
				if (i < selectedValues.size() - 1) {
					sb.append(",");
				}
		}
		return sb.toString();
	}


	/**
	 * Only turns matches on; other selections stay as they are, and no single-selection rule is
	 * applied.
	 */
	public void selectAllMatching(String value) {
		for (int i = 0; i < this.values.size(); i++) {
			if (this.values.elementAt(i).toString().equalsIgnoreCase(value)) {
				this.selected.setElementAt(Boolean.TRUE, i);
			}
		}
	}
}
