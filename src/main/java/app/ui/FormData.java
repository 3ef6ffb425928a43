/*
 * Holds one form's data read from a binary stream: an ID, an ordered list of data items, a list of
 * invocations and a sparse array of slots with matching presence flags. The stream constructor
 * reads these sections in a fixed order, each list after a non-negative count. copyWithOwner
 * deep-copies all of it for another control, rebinding slots and invocations to the copy. The
 * lookup methods scan the lists in order and return the first match or null.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

import xdev.FunctionID;
import xdev.ID;

public class FormData implements IntConstants {
    public ID functionId;
    public Object owner;
    public InvocationEntry[] slots;
    /**
     * Parallel to slots: the flag at index i is true exactly when the stream held an entry for
     * slot i.
     */
    public boolean[] slotPresent;
    public Vector entries;     // vector of DataItem
    public Vector functions;   // vector of Invocation

    FormData(Object owner) {
        this.owner = owner;
    }

    /**
     * The copy takes its ID from the new owner's CONTROL_ID rather than from this object, and
     * slots and invocations are rebuilt against the copy so they refer to it, not to the source.
     */
    public FormData copyWithOwner(Control newOwner) {
        FormData copy = new FormData(newOwner);
        copy.functionId = newOwner.getId(CONTROL_ID).copy();
        copy.slotPresent = new boolean[slotPresent.length];
        for (int i = 0; i < slotPresent.length; i++)
            copy.slotPresent[i] = slotPresent[i];
        copy.slots = new InvocationEntry[slots.length];
        for (int i = 0; i < slots.length; i++)
            copy.slots[i] = slots[i] == null ? null : slots[i].rebind(copy);
        copy.entries = new Vector(entries.size());
        for (int i = 0; i < entries.size(); i++)
            copy.entries.addElement(((DataItem) entries.elementAt(i)).copy());
        copy.functions = new Vector(functions.size());
        for (int i = 0; i < functions.size(); i++)
            copy.functions.addElement(((Invocation) functions.elementAt(i)).copyFor(copy));
        return copy;
    }

    /**
     * The stream must hold, in order, the ID, the entry count and entries, the function count and
     * invocations, then the slot count and slots.
     */
    public FormData(DataInput input, Object owner) throws IOException {
        this(owner);
        functionId = new ID(input);
        int entryCount = readCount(input);
        entries = new Vector();
        for (int i = 0; i < entryCount; i++)
            entries.addElement(new DataItem(input));
        int functionCount = readCount(input);
        functions = new Vector();
        for (int i = 0; i < functionCount; i++)
            functions.addElement(new Invocation(input, this));
        int slotCount = readCount(input);
        // Capping the first allocation at 16 keeps a large declared count from allocating
        // everything before any slot has been read.
        int capacity = Math.min(slotCount, 16);
        slotPresent = new boolean[capacity];
        slots = new InvocationEntry[capacity];
        for (int i = 0; i < slotCount; i++) {
            if (i == slotPresent.length) {
                // Doubling up to the count: for 40 slots the arrays grow 16, 32, then 40; the long
                // product avoids int overflow when doubling.
                int grown = (int) Math.min((long) slotPresent.length * 2, slotCount);
                boolean[] present = new boolean[grown];
                System.arraycopy(slotPresent, 0, present, 0, slotPresent.length);
                InvocationEntry[] nodes = new InvocationEntry[grown];
                System.arraycopy(slots, 0, nodes, 0, slots.length);
                slotPresent = present;
                slots = nodes;
            }
            // Each slot is a presence flag followed by a InvocationEntry only when true; absent slots stay
            // null.
            slotPresent[i] = input.readBoolean();
            if (slotPresent[i])
                slots[i] = new InvocationEntry(input, this);
        }
    }

    /**
     * Rejects a negative count with an IOException so no loop or array is sized from it.
     */
    private static int readCount(DataInput input) throws IOException {
        int count = input.readInt();
        if (count < 0)
            throw new IOException("Invalid count: " + count);
        return count;
    }

    public DataItem findEntry(Operand key) {
        for (int i = 0; i < entries.size(); i++) {
            DataItem entry = (DataItem) entries.elementAt(i);
            if (entry.key.equals(key))
                return entry;
        }
        return null;
    }

    public Invocation findFunction(FunctionID target) {
        for (int i = 0; i < functions.size(); i++) {
            Invocation function = (Invocation) functions.elementAt(i);
            if (function.functionId.equals(target))
                return function;
        }
        return null;
    }

    /**
     * Matches the name together with the parameter count, so two invocations with the same name
     * but different arity are told apart.
     */
    public Invocation findFunction(String name, int arity) {
        for (int i = 0; i < functions.size(); i++) {
            Invocation function = (Invocation) functions.elementAt(i);
            if (function.name.equals(name) && function.params.length == arity)
                return function;
        }
        return null;
    }

    /**
     * Only the four listed slot indices are checked, so slots must be at least seven long; a
     * present slot counts when its body has more than one node.
     */
    public boolean hasOverloadedSlots() {
        byte[] check = {2, 3, 6, 4};
        for (int i = 0; i < check.length; i++) {
            int index = check[i];
            if (slots[index] != null && slots[index].body.nodes.length > 1)
                return true;
        }
        return false;
    }
}
