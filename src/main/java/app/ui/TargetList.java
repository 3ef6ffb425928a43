/*
 * Keeps an ordered, growable array of widgets and answers lookups over their controls: by id, by
 * name, by parent for child trees, and for a template owner. clear releases every widget,
 * optionally removing each from a page's finisher first. run performs clear without a page.
 */
package app.ui;

import java.util.Vector;

import xdev.ID;

public class TargetList implements IntConstants, Runnable
{

    public TargetList()
    {
        this(10);
    }

    public TargetList(int i)
    {
        this.items = new Widget[i];
        this.count = 0;
    }

    public void remove(Widget widget)
    {
        int i = indexOf(widget);
        if(i >= 0)
            removeAt(i);
    }

    public void removeAt(int i)
    {
        // This is the number of entries after i that shift left one slot. For example, count 5 and
        // i 1 moves entries 2 to 4, and slot 4 is then nulled.
        int j = (this.count - i) - 1;
        if(j > 0)
            System.arraycopy(this.items, i + 1, this.items, i, j);
        this.items[--this.count] = null;
    }

    public int indexOf(Widget widget)
    {
        for(int i = 0; i < this.count; i++)
            if(this.items[i].equals(widget))
                return i;

        return -1;
    }

    public void add(Widget widget)
    {
        int i = this.count + 1;
        int j = this.items.length;
        // Capacity grows to 1.5 times plus one, for example 10 to 16; a capacity of 0 grows to
        // exactly 1.
        if(i > j)
        {
            Widget aobj[] = this.items;
            int k = (j * 3) / 2 + 1;
            if(k < i)
                k = i;
            this.items = new Widget[k];
            System.arraycopy(aobj, 0, this.items, 0, this.count);
        }
        this.items[this.count++] = widget;
    }

    public Control[] getTargets()
    {
        Vector vector = new Vector();
        for(int i = 0; i < this.count; i++)
            if(this.items[i] != null && !vector.contains(this.items[i].model))
                vector.addElement(this.items[i].model);

        int j = vector.size();
        Control aclip[] = new Control[j];
        for(int k = 0; k < j; k++)
            aclip[k] = (Control)vector.elementAt(k);

        return aclip;
    }

    public ItemList2 findChildren(ID id, boolean flag)
    {
        ItemList2 itemlist2 = new ItemList2();
        collectChildren(id, itemlist2, flag);
        return itemlist2;
    }

    private void collectChildren(ID id, ItemList2 itemlist2, boolean flag)
    {
        // When flag is set, the search is depth-first: each direct child is added, followed by all
        // its descendants, before the next sibling.
        for(int i = 0; i < this.count; i++)
            if(this.items[i].model.getId(PARENT_ID).equals(id))
            {
                itemlist2.add(this.items[i].model);
                if(flag)
                    collectChildren(this.items[i].model.getId(CONTROL_ID), itemlist2, flag);
            }

    }

    public Control findById(ID id)
    {
        // An exact id match anywhere wins over a looser equalsWithoutDbcNr match that appears
        // earlier in the list.
        for(int i = 0; i < this.count; i++)
            if(this.items[i].model.getId(CONTROL_ID).equals(id))
                return this.items[i].model;

        for(int j = 0; j < this.count; j++)
            if(this.items[j].model.getId(CONTROL_ID).equalsWithoutDbcNr(id))
                return this.items[j].model;

        return null;
    }

    public Control findByName(String s)
    {
        for(int i = 0; i < this.count; i++)
            if(this.items[i].model.getString(NAME).equals(s))
                return this.items[i].model;

        return null;
    }

    public Control findTemplate(Control control)
    {
        // Controls whose id type is 0 get null. For parent type 16 or 20, the owner is the type-16
        // control whose template equals the parent's nr. Otherwise, it is the control whose id
        // equals the parent id.
        if(control.getId(CONTROL_ID).type != 0)
            if(control.getId(PARENT_ID).type == 16 || control.getId(PARENT_ID).type == 20)
            {
                int i = control.getId(PARENT_ID).nr;
                for(int j = 0; j < this.count; j++)
                    if(this.items[j].model.getId(CONTROL_ID).type == 16 && this.items[j].model.getId(CONTROL_ID).template == i)
                        return this.items[j].model;

            } else
            {
                for(int k = 0; k < this.count; k++)
                    if(this.items[k].model.getId(CONTROL_ID).equals(control.getId(PARENT_ID)))
                        return this.items[k].model;

            }
        return null;
    }

    public void run()
    {
        clear((PageBox)null);
    }

    public void clear(PageBox pagebox)
    {
        for(int i = 0; i < this.count; i++)
        {
            // Each widget is removed from the page's finisher before release; with a null page,
            // only release is done.
            if(pagebox != null)
                pagebox.finisher.remove(this.items[i]);
            this.items[i].release();
            this.items[i] = null;
        }

        this.count = 0;
        System.gc();
    }

    public Widget items[];
    public int count;
}
