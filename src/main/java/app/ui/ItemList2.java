/*
 * Holds controls in a growable array with an explicit count and finds them by ID. Parent links are
 * resolved by searching the same list, which lets hasAncestor walk up a chain of parents. filterBy
 * builds a new list of the matching controls.
 */
package app.ui;

import xdev.ID;

public class ItemList2 implements IntConstants{
    public Control[] items;
    public int count;

    public ItemList2(){
        items=new Control[50];
        count=0;
    }

    /**
     * Keeps the given array itself and counts it as full, so the first add always grows it.
     */
    public ItemList2(Control[] items){
        this.items=items;
        count=items.length;
    }

    public void add(Control item){
        final int count=this.count+1;
        int l=items.length;
        if (count>l) {
            Control[] prev=items;
            // Grows by half plus one, so a full array of 50 becomes 76; an empty array grows to 1.
            int addSize=l*3/2+1;
            if (addSize<count) {
                addSize=count;
            }
            items=new Control[addSize];
            // Only the first this.count slots are copied, because slots past the count are unused.
            System.arraycopy(prev,0,items,0,this.count);
        }
        items[this.count++]=item;
    }

    public Control findById(ID id){
        for(int i=0;i<count;i++){
            if(items[i].getId(CONTROL_ID).equals(id))return items[i];
        }
        return null;
    }

    /**
     * Checks only the parents of the control, not the control itself, and gives false when the id
     * is not in the list.
     */
    public boolean hasAncestor(ID ancestorId, ID id){
        Control control=findById(id);
        if(control!=null){
            Control parent=getParent(control);
            while(parent!=null){
                if(parent.getId(CONTROL_ID).equals(ancestorId))return true;
                parent=getParent(parent);
            }
            return false;
        }
        return false;
    }

    public Control getParent(Control control){
        // A control of type 0 has no parent.
        if(control.getId(CONTROL_ID).type==0)return null;
        // A parent of type 16 or 20 is found by matching its number against the template of a
        // type-16 control, not by comparing whole IDs.
        if(control.getId(PARENT_ID).type==16
        || control.getId(PARENT_ID).type==20){
            int dialogNr=control.getId(PARENT_ID).nr;
            for(int i=0;i<count;i++){
                if(items[i].getId(CONTROL_ID).type==16
                && items[i].getId(CONTROL_ID).template==dialogNr){
                    return items[i];
                }
            }
            return null;
        }
        for(int i=0;i<count;i++){
            if(items[i].getId(CONTROL_ID).equals(control.getId(PARENT_ID))){
                return items[i];
            }
        }
        return null;
    }

    public ItemList2 filterBy(ID id){
        ItemList2 result=new ItemList2();
        for(int i=0;i<count;i++){
            // Keeps the original order and starts from a new list with room for 50.
            if(items[i].secondaryId.equals(id))result.add(items[i]);
        }
        return result;
    }

}
