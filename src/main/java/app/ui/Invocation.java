/*
 * Holds a callable unit read from a stream: a function id, its name, a typed result, parameter
 * items and a flat array of PageElement nodes forming a tree. start binds argument values to the
 * parameters and runs the interpreter, either on a new thread or on the caller's thread. copyFor
 * deep-copies everything for another FormData and rebuilds the parent and child links through each
 * node's index. The constructor reads the root and then its descendants depth-first, so a parent
 * always precedes its children in nodes, and each node's index equals its array position.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

import xdev.FunctionID;

public class Invocation
    implements Runnable
{

    public Invocation copyFor(FormData formdata)
    {
        Invocation invocation = new Invocation(formdata);
        invocation.functionId = functionId.copy();
        invocation.name = name;
        invocation.result = result.copy();
        invocation.params = new DataItem[params.length];
        for(int i = 0; i < params.length; i++)
            invocation.params[i] = params[i].copy();

        invocation.nodes = new PageElement[nodes.length];
        for(int j = 0; j < nodes.length; j++)
        {
            // Nodes are copied in array order, and each parent comes before its children. So the
            // parent's slot in the partly filled new array is already set when a child is copied.
            // The root has no parent and gets null.
            PageElement pageelement = nodes[j].parent != null ? AppMain.imageLoader.findSlot(nodes[j].parent.index, invocation.nodes) : null;
            invocation.nodes[j] = nodes[j].copy(pageelement, formdata.functionId.dbcNr);
        }

        // relink the copied children to the copied nodes
        for(int k = 0; k < nodes.length; k++)
        {
            for(int l = 0; l < invocation.nodes[k].children.length; l++)
                invocation.nodes[k].children[l] = AppMain.imageLoader.findSlot(nodes[k].children[l].index, invocation.nodes);

        }

        return invocation;
    }

    Invocation(FormData formdata)
    {
        owner = formdata;
    }

    public Invocation(DataInput datainput, FormData formdata)
        throws IOException
    {
        this(formdata);
        functionId = new FunctionID(datainput);
        // Predefined functions carry no name in the stream, so none is read for them.
        if(functionId.predefined)
            name = "";
        else
            name = datainput.readUTF();
        result = new TypedValue(datainput);
        // readCount rejects a negative parameter count before any item is read.
        int i = readCount(datainput);
        Vector items = new Vector();
        for(int j = 0; j < i; j++)
            items.addElement(new DataItem(datainput));

        params = new DataItem[items.size()];
        items.copyInto(params);

        Vector vector = new Vector();
        // The root is read with no parent. Its child count follows it in the stream.
        PageElement pageelement = new PageElement(this, null, datainput);
        vector.addElement(pageelement);
        readNode(datainput, pageelement, vector, readCount(datainput));

        int i1 = vector.size();
        nodes = new PageElement[i1];
        for(int j1 = 0; j1 < i1; j1++)
        {
            nodes[j1] = (PageElement)vector.elementAt(j1);
            // The index records the array position that copyFor later uses to find copies.
            nodes[j1].index = j1;
        }

        vector.removeAllElements();
    }

    // reads the i children of pageelement and all their descendants in stream order
    private void readNode(DataInput datainput, PageElement pageelement, Vector vector, int i)
        throws IOException
    {
        // Each stack frame holds a parent, its collected children and the number left to read.
        // This replaces recursion, so tree depth uses no call stack. Take a stream of root, 2, A,
        // 1, A1, 0, B, 0: it reads A, then pushes A, then reads A1, then pops A1 and A, then reads
        // B. nodes becomes root, A, A1, B.
        Vector stack = new Vector();
        stack.addElement(new Object[] { pageelement, new Vector(), new int[] { i } });
        while(!stack.isEmpty())
        {
            Object frame[] = (Object[])stack.lastElement();
            PageElement parent = (PageElement)frame[0];
            Vector kids = (Vector)frame[1];
            int remaining[] = (int[])frame[2];
            // When no children remain, the parent's array is fixed at the number actually read and
            // its frame is popped.
            if(remaining[0] == 0)
            {
                parent.children = new PageElement[kids.size()];
                kids.copyInto(parent.children);
                stack.removeElementAt(stack.size() - 1);
                continue;
            }
            remaining[0]--;
            PageElement pageelement1 = new PageElement(this, parent, datainput);
            vector.addElement(pageelement1);
            kids.addElement(pageelement1);
            // A child's own count comes straight after its record, which gives the depth-first
            // stream order.
            stack.addElement(new Object[] { pageelement1, new Vector(), new int[] { readCount(datainput) } });
        }
    }

    private static int readCount(DataInput datainput)
        throws IOException
    {
        int n = datainput.readInt();
        // Negative counts fail with an IOException rather than building a negative array.
        if(n < 0)
            throw new IOException("Invalid element count: " + n);
        return n;
    }

    public Thread start(boolean flag, Object aobj[], ValueListener valuelistener)
    {
        // A wrong argument count returns null without running. With no parameters, aobj is ignored
        // and may be null.
        if(params.length > 0 && (aobj == null || aobj.length != params.length))
            return null;
        for(int i = 0; i < params.length; i++)
            params[i].setValue(aobj[i]);

        listener = valuelistener;
        // When flag is true, the new thread is returned. Otherwise run executes on the caller's
        // thread and null is returned, the same value as a rejected call.
        if(flag)
        {
            thread = new Thread(this);
            thread.start();
            return thread;
        } else
        {
            thread = null;
            run();
            return null;
        }
    }

    public void run()
    {
        Control control = null;
        // The owner's owner is passed only when it is a Control; otherwise the interpreter gets
        // null.
        if(owner.owner instanceof Control)
            control = (Control) owner.owner;
        AppMain.interpreter.execute(this, listener, control);
    }

    public String name;
    public FunctionID functionId;
    public FormData owner;
    public TypedValue result;
    public DataItem params[];
    public PageElement nodes[];
    private ValueListener listener;
    private Thread thread;
}
