/*
 * Reads a serialized document tree by skipping one leading byte and building the root Band from
 * the stream. load then resolves the tree's links against a table, and apply assigns cells from an
 * item list and form bindings.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.util.Hashtable;

import xdev.CXException;

public class DocumentReader
{

    public DocumentReader(DataInput datainput)
        throws IOException
    {
        datainput.readByte();
        this.root = new Band(null, datainput, true);
    }

    public void load(Hashtable hashtable)
        throws CXException
    {
        this.root.resolveLinks(hashtable);
    }

    public void apply(ItemList2 itemlist2, FormBinding aformbinding[])
    {
        this.root.assignCells(itemlist2, aformbinding);
    }

    public Band getRoot()
    {
        return this.root;
    }

    private Band root;
}
