/*
 * Builds and runs an applet's pages from gzip-compressed binary files under its code base.
 * loadIndex must run first: it fills the parallel page arrays, the template item lists, the item
 * handlers and the bindings, and it sets shared AppMain state such as the registry, data tables,
 * globals and dbSettings. showPage reads a page file into Control objects and turns each into a
 * Widget through createWidget. It nests the widgets under their parents, expands templates from
 * the stored item lists, and places the page in the applet, a PageWindow or a PanelDialog.
 * Commands from ColumnDef values open pages, links or mailto addresses, or submit or reset form
 * fields, while collectValues and applyValues copy field values between controls and a DataTable
 * row. Images are fetched through the applet context and kept in a cache keyed by URL.
 */
package app.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import xdev.ID;

/**
 * Implements IntConstants, which supplies the unqualified property keys used throughout, such as
 * NAME, CONTROL_ID, PARENT_ID and LINKED_ID. One instance holds the tables that loadIndex reads,
 * and showPage, buildTemplate, pageIndexOf and createWidget read from them, so loadIndex has to
 * run before them.
 */
public class PageLoader implements IntConstants
{
    /**
     * pageIds, pageTags, pageHidden and pageOpen are parallel arrays filled from the page table,
     * one slot per entry. pageOpen records whether that entry's open script was last shown, so
     * showPage fires each open or close script once per change.
     */
    protected int pageIds[];
    protected String pageTags[];
    protected boolean pageHidden[];
    protected boolean pageOpen[];
    /**
     * itemPageIds and pageItems are parallel: itemPageIds[n] is the template id whose controls are
     * pageItems[n], and buildTemplate finds a template by scanning itemPageIds.
     */
    protected short itemPageIds[];
    protected Control pageItems[][];
    /**
     * pageNumbers, pageNames and pageFiles are parallel. Entry n maps a page number to its name,
     * which pageIndexOf uses, and to its file under pages/, which showPage uses.
     */
    public int pageNumbers[];
    protected String pageNames[];
    protected String pageFiles[];
    /**
     * Maps an Integer handler number to a Hashtable of property key to stored value; createWidget
     * merges these into controls that carry ITEM_HANDLER.
     */
    protected Hashtable itemHandlers;
    /**
     * Maps a name to a Hashtable from a second name to a Vector of NamedRange objects, as read at
     * the end of loadIndex.
     */
    protected Hashtable bindings;
    /**
     * Maps an image URL to its loaded Image; fetchImage and releaseImage synchronize on the table
     * itself when they look it up.
     */
    private Hashtable imageCache;

    /**
     * Maps a single-character string to its percent-escaped replacement. It is filled once in the
     * static block at the end of the class and read by escapeUrl.
     */
    static Hashtable urlEscapes;
    
    public PageLoader()
    {
        // Only the image cache is created here; every other table stays null until loadIndex fills
        // it.
        imageCache = new Hashtable();
    }

    /**
     * Reads the gzip-compressed pub.dat from the code base. The sections come in a fixed order
     * that must match the file: script index, page table, page tags, template item lists,
     * registry, data tables, globals pairs, item handlers, an optional dbSettings block, then bindings.
     * An exception in the first block is printed and skips everything after it in that block.
     */
    public void loadIndex()
    {
        DataInputStream datainputstream = null;
        try
        {
            // openStream returns a DataInputStream over the gunzipped bytes, so every read below
            // uses the big-endian DataInput format; the first int becomes AppMain.firstPage.
            datainputstream = openStream(new URL(AppMain.applet.getCodeBase(), "pub.dat"));
            AppMain.firstPage = datainputstream.readInt();
            // Script index: a count, then for each entry a page number, a page name and a file
            // name.
            int i = datainputstream.readInt();
            pageNumbers = new int[i];
            pageNames = new String[i];
            pageFiles = new String[i];
            for(int j = 0; j < i; j++)
            {
                pageNumbers[j] = datainputstream.readInt();
                pageNames[j] = datainputstream.readUTF();
                pageFiles[j] = datainputstream.readUTF();
            }

            // Page table: a count, then for each entry an id, a second int, a string read only to
            // move past it, and a hidden flag.
            int k = datainputstream.readInt();
            pageIds = new int[k];
            pageTags = new String[k];
            pageHidden = new boolean[k];
            pageOpen = new boolean[k];
            for(int l = 0; l < k; l++)
            {
                pageIds[l] = datainputstream.readInt();
                int i1 = datainputstream.readInt();
                datainputstream.readUTF();
                pageHidden[l] = datainputstream.readBoolean();
                // The tag joins the id and the second int with an underscore; id 7 and second int
                // 3 give the tag "7_3", which names the scripts/open_ and scripts/close_ pages
                // used in showPage.
                pageTags[l] = String.valueOf(String.valueOf((new StringBuffer()).append(pageIds[l]).append("_"))) + i1;
                pageOpen[l] = false;
            }

            // Template item lists: a count, then for each list a short template id and a control
            // list in the readItems format.
            int j1 = datainputstream.readInt();
            itemPageIds = new short[j1];
            // Each row starts as a zero-length placeholder that readItems replaces in the loop.
            pageItems = new Control[j1][0];
            for(int k1 = 0; k1 < j1; k1++)
            {
                itemPageIds[k1] = datainputstream.readShort();
                pageItems[k1] = readItems(datainputstream);
                int l1 = pageItems[k1].length;
                // A control whose LINKED_ID is non-empty is joined to the control in the same list
                // whose CONTROL_ID matches it. That target is hidden, receives the linking
                // control's VALUE_65 string and becomes its parentControl. An id with no match
                // leaves both controls untouched.
                for(int i2 = 0; i2 < l1; i2++)
                    if(pageItems[k1][i2].has(LINKED_ID))
                    {
                        ID id = pageItems[k1][i2].getId(LINKED_ID);
                        if(!id.isEmpty())
                        {
                            Control control = findItem(pageItems[k1], id);
                            if(control != null)
                            {
                                control.hidden = true;
                                control.put2(VALUE_65, pageItems[k1][i2].getString(VALUE_65));
                                control.setVisible(false);
                                pageItems[k1][i2].parentControl = control;
                            }
                        }
                    }

            }

            // Registry: FormData reads its own section from the stream; the body of its first slot
            // is the script run at the end of this method.
            AppMain.registry = new FormData(datainputstream, null);
            // Data tables: a count, then each DataTable reads itself in turn; the new array
            // replaces AppMain.objects.
            int j2 = datainputstream.readInt();
            AppMain.objects = new DataTable[j2];
            for(int k2 = 0; k2 < j2; k2++)
                AppMain.objects[k2] = new DataTable(datainputstream);

            // Globals: a count of string key and value pairs added to AppMain.globals; a repeated
            // key keeps the last value read.
            int l2 = datainputstream.readInt();
            for(int i3 = 0; i3 < l2; i3++)
                AppMain.globals.put(datainputstream.readUTF(), datainputstream.readUTF());

            // "1" sets trimData and any other value clears it. If the key is absent, trimData is left
            // unchanged.
            if(AppMain.globals.containsKey("trim_data"))
            {
                String s = (String)AppMain.globals.get("trim_data");
                AppMain.trimData = s.equals("1");
            }
            // Item handlers: a count, then for each handler its number, a name string that is
            // skipped, and a count of key and value pairs whose values Control.readValue reads
            // according to the key.
            int j3 = datainputstream.readInt();
            // The initial capacity is kept at one or more, even when the count is zero.
            itemHandlers = new Hashtable(Math.max(1, j3));
            for(int k3 = 0; k3 < j3; k3++)
            {
                int i4 = datainputstream.readInt();
                datainputstream.readUTF();
                int j4 = datainputstream.readInt();
                Hashtable hashtable = new Hashtable();
                for(int k4 = 0; k4 < j4; k4++)
                {
                    Integer integer = new Integer(datainputstream.readInt());
                    Object obj = Control.readValue(datainputstream, integer, null);
                    hashtable.put(integer, obj);
                }

                itemHandlers.put(new Integer(i4), hashtable);
            }

            // A boolean flag says whether a block of dbSettings pairs follows.
            if(datainputstream.readBoolean())
            {
                int l4 = datainputstream.readInt();
                for(int k5 = 0; k5 < l4; k5++)
                    AppMain.dbSettings.put(datainputstream.readUTF(), datainputstream.readUTF());

            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Bindings are made empty before their own try, so the table exists even when reading
        // fails; entries read before an exception stay, and the exception is dropped without a
        // trace.
        bindings = new Hashtable();
        try
        {
            int i5 = datainputstream.readInt();
            for(int l5 = 0; l5 < i5; l5++)
            {
                String s1 = datainputstream.readUTF();
                Hashtable hashtable1 = new Hashtable();
                int j6 = datainputstream.readInt();
                for(int l6 = 0; l6 < j6; l6++)
                {
                    String s2 = datainputstream.readUTF();
                    int k7 = datainputstream.readInt();
                    Vector vector = new Vector();
                    for(int i8 = 0; i8 < k7; i8++)
                        vector.addElement(new NamedRange(datainputstream));

                    hashtable1.put(s2, vector);
                }

                bindings.put(s1, hashtable1);
            }

        }
        catch(Exception exception1) { }
        // The stream is closed whatever happened above, and a failure to close it is ignored.
        try
        {
            datainputstream.close();
        }
        catch(Exception exception2) { }
        // Runs the body of the registry's first slot through the interpreter with null arguments,
        // after every table above is in place.
        AppMain.interpreter.execute(AppMain.registry.slots[0].body, null, null);
    }

    /**
     * Reads an int count followed by that many Control objects, each built straight from the
     * stream, and returns them in stream order; a count of zero gives an empty array. The method
     * is synchronized on this loader, so concurrent page loads read their lists one at a time.
     */
    public synchronized Control[] readItems(DataInput datainput)
        throws IOException
    {
        int i = datainput.readInt();
        Control acontrol[] = new Control[i];
        for(int j = 0; j < i; j++)
            acontrol[j] = new Control(datainput);

        return acontrol;
    }

    /**
     * Shows page i in the applet itself (mode 0) with no title or frame; flag chooses a background
     * thread over running on the caller's thread.
     */
    public void openPage(int i, boolean flag)
    {
        showPage(i, (byte)0, (byte)0, null, null, false, flag);
    }

    /**
     * Mode 0 replaces the applet's page. Mode 1 opens a PageWindow. Mode 2 opens a PanelDialog
     * owned by the Frame stored in windows under frameKey, or by a new Frame if there is none.
     */
    public void showPage(final int pageId, final byte mode, final byte option, final String title, final String frameKey, final boolean modal, final boolean async)
    {
        // In mode 0 the index is set before the work starts, so a second request for the same page
        // is ignored while the first is still loading; keepShownIndex restores it when nothing is
        // shown.
        if(mode == 0)
        {
            if(AppMain.applet.pageIndex == pageId)
                return;
            AppMain.applet.pageIndex = (short)pageId;
        }
        // All loading and widget building happen in this run method; the async flag at the end of
        // showPage decides whether it runs on its own thread or on the caller's.
        Thread thread = new Thread()
        {

            public void run()
            {
                PageBox pagebox = null;
                try
                {
                    String s = null;
                    // Finds the file for the requested page number; the first matching entry wins.
                    for(int i = 0; i < pageNumbers.length; i++)
                        if(pageNumbers[i] != pageId)
                            continue;
                        else
                        {
                            s = pageFiles[i];
                            break;
                        }

                    // An unknown page number shows nothing and restores the index.
                    if(s == null)
                    {
                        keepShownIndex();
                        return;
                    }
                    // Page files are resolved relative to the code base under pages/ and are read
                    // through openStream, so they are gzip-compressed too.
                    URL url = new URL(AppMain.applet.getCodeBase(), String.valueOf((new StringBuffer()).append("pages/").append(s)));
                    DataInputStream datainputstream = openStream(url);
                    Control acontrol2[];
                    try
                    {
                        // The finally closes the stream even when readItems throws; the exception
                        // still reaches the outer catch.
                        acontrol2 = readItems(datainputstream);
                    }
                    finally
                    {
                        datainputstream.close();
                    }
                    // Element 0 is the page's own control and every later element is an item on
                    // the page. An empty list builds nothing.
                    if(acontrol2 != null && acontrol2.length > 0)
                    {
                        // Collects the widgets built by buildTemplate, so their dispatchers are
                        // started after layout together with the page's own controls.
                        Vector vector = new Vector();
                        // Linked controls are joined exactly as in loadIndex, but within the newly
                        // read page list.
                        for(int i1 = 0; i1 < acontrol2.length; i1++)
                            if(acontrol2[i1].has(LINKED_ID))
                            {
                                ID id1 = acontrol2[i1].getId(LINKED_ID);
                                if(!id1.isEmpty())
                                {
                                    Control control1 = findItemIn(PageLoader.this, acontrol2, id1);
                                    if(control1 != null)
                                    {
                                        control1.hidden = true;
                                        control1.put2(VALUE_65, acontrol2[i1].getString(VALUE_65));
                                        control1.setVisible(false);
                                        acontrol2[i1].parentControl = control1;
                                    }
                                }
                            }

                        // The TargetList collects the page box and each widget added below;
                        // findTemplate and getTargets on it give the parent lookups for each
                        // control.
                        TargetList atemplate = new TargetList();
                        pagebox = new PageBox(acontrol2[0], atemplate);
                        atemplate.add(pagebox);
                        if(mode == 0)
                        {
                            // The old page is detached before the new box is attached in its
                            // place.
                            AppMain.applet.detachPage();
                            AppMain.applet.attachTo(pagebox);
                        } else
                        {
                            WindowHandle windowhandle = null;
                            // A mode 1 window takes the root control's NAME, the title and the
                            // option byte.
                            if(mode == 1)
                                windowhandle = new PageWindow(acontrol2[0].getString(NAME), title, option);
                            else
                            if(mode == 2)
                            {
                                Object obj = null;
                                if(AppMain.windows.containsKey(frameKey))
                                    obj = AppMain.windows.get(frameKey);
                                else
                                    obj = new Frame();
                                // A stored value that is not a Frame is also replaced by a new
                                // Frame, so the dialog always gets a Frame owner.
                                if(!(obj instanceof Frame))
                                    obj = new Frame();
                                windowhandle = new PanelDialog((Frame)obj, acontrol2[0].getString(NAME), modal, title, option);
                            }
                            windowhandle.attachTo(pagebox);
                            // pack sizes the window to its contents; the size is then clamped to
                            // the screen and the window centred. For example, 900 by 700 on an 800
                            // by 600 screen becomes 800 by 600 at 0,0, and 400 by 300 on a 1024 by
                            // 768 screen lands at 312,234.
                            windowhandle.pack();
                            Dimension dimension = windowhandle.getSize();
                            Dimension dimension1 = Toolkit.getDefaultToolkit().getScreenSize();
                            dimension.width = Math.min(dimension.width, dimension1.width);
                            dimension.height = Math.min(dimension.height, dimension1.height);
                            windowhandle.setBounds((dimension1.width - dimension.width) / 2, (dimension1.height - dimension.height) / 2, dimension.width, dimension.height);
                            windowhandle.setVisible(true);
                            
                        }
                        acontrol2[0].updateBounds(false);
                        acontrol2[0].refresh();
                        // Widgets bound into a type 18 grid are gathered here and are taken back
                        // out of the TargetList after the loop.
                        Vector vector2 = new Vector();
                        // Starts at 1 because element 0 is the page itself, which the page box
                        // already shows.
                        for(int j1 = 1; j1 < acontrol2.length; j1++)
                        {
                            // A control whose type createWidget does not handle gets no widget and
                            // is skipped entirely.
                            Widget widget1 = createWidget(acontrol2[j1]);
                            if(widget1 == null)
                                continue;
                            atemplate.add(widget1);
                            // findWidget follows the PARENT_ID chain to the nearest type 18
                            // control. If one exists, this control is bound into that grid instead
                            // of being placed as a child, and it is disabled so its dispatcher is
                            // not started below.
                            Widget widget3 = findWidget(atemplate.getTargets(), acontrol2[j1].getId(PARENT_ID));
                            if(widget3 != null)
                            {
                                ((ScrollableGridPanel)widget3).bindTo(acontrol2[j1]);
                                acontrol2[j1].enabled = false;
                                vector2.addElement(widget1);
                                continue;
                            }
                            // Otherwise the parent widget is the view of the control that the
                            // TargetList gives as this one's container.
                            Widget widget6 = atemplate.findTemplate(acontrol2[j1]).view;
                            byte byte0 = acontrol2[j1].getId(CONTROL_ID).type;
                            // The dispatcher may return a preparation thread. Joining it makes sure
                            // rendering is ready before the widget is added to its parent.
                            Thread thread = acontrol2[j1].dispatcher.dispatch(0, null, true);
                            if(thread != null)
                                thread.join();
                            // Type 15 becomes a TabPanel tab keyed by TAB_INDEX, and type 14
                            // becomes an AutoTabPanel tab. Anything else is a plain child; type 16
                            // additionally expands the template named by its CONTROL_ID.
                            if(byte0 == 15)
                                ((TabPanel)widget6).addTab((ImagePanel)widget1, acontrol2[j1].getByte(TAB_INDEX));
                            else
                            if(byte0 == 14)
                                ((AutoTabPanel)widget6).addTab((PaintablePanel)widget1);
                            else
                            {
                                widget6.addChild(widget1);
                                if(byte0 == 16)
                                    buildTemplate(acontrol2[j1].getId(CONTROL_ID).template, widget1, pagebox, vector);
                            }
                            // Bounds are updated once the widget is in its parent; translucent
                            // widgets are repainted explicitly after the refresh.
                            acontrol2[j1].updateBounds(false);
                            widget1.refreshState();
                            if(widget1.translucent)
                                widget1.repaint();
                        }

                        // Grid-bound widgets leave the TargetList, so later lookups through it no
                        // longer find them.
                        for(int k1 = 0; k1 < vector2.size(); k1++)
                            atemplate.remove((Widget)vector2.elementAt(k1));

                        if(mode == 0)
                        {
                            // run the open/close scripts of pages that become shown or leave the view
                            for(int l1 = 0; l1 < pageTags.length; l1++)
                                if((pageHidden[l1] || pageIds[l1] == pageId) && !pageOpen[l1])
                                {
                                    // For example, tag "7_3" shows scripts/open_7_3.htm, relative
                                    // to the code base, in the browser target named "7_3". Hidden
                                    // entries are opened as well as the requested page.
                                    openUrl(String.valueOf((new StringBuffer()).append(String.valueOf((new StringBuffer()).append("scripts/open_").append(pageTags[l1]))).append(".htm")), pageTags[l1]);
                                    pageOpen[l1] = true;
                                } else
                                if((pageHidden[l1] || pageIds[l1] == pageId) || !pageOpen[l1])
                                    continue;
                                else
                                {
                                    openUrl(String.valueOf((new StringBuffer()).append(String.valueOf((new StringBuffer()).append("scripts/close_").append(pageTags[l1]))).append(".htm")), pageTags[l1]);
                                    pageOpen[l1] = false;
                                }

                        }
                        // Layout runs only after all children exist. Then each visible control
                        // that has a view is told its size, and its dispatcher is started if the
                        // control is enabled.
                        acontrol2[0].layoutChildren(acontrol2[0]);
                        for(int j2 = 0; j2 < acontrol2.length; j2++)
                        {
                            if(!acontrol2[j2].visible || acontrol2[j2].view == null)
                                continue;
                            if(acontrol2[j2].enabled && acontrol2[j2].dispatcher != null)
                                acontrol2[j2].dispatcher.start();
                            acontrol2[j2].notifyResized();
                        }

                        // Template widgets are started the same way, through each widget's model
                        // control.
                        for(int k2 = 0; k2 < vector.size(); k2++)
                        {
                            Widget widget4 = (Widget)vector.elementAt(k2);
                            if(widget4.model.visible && widget4.model.enabled && widget4.model.dispatcher != null)
                                widget4.model.dispatcher.start();
                            widget4.model.notifyResized();
                        }

                    }
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                    keepShownIndex();
                }
                // This runs even after an exception. The page box is repainted, loading is cleared
                // and the cursor is reset. openPageWithSize refuses to open pages while loading is
                // still set.
                if(pagebox != null)
                {
                    pagebox.repaint();
                    pagebox.loading = false;
                    if(pagebox.hoverWidget != null)
                        pagebox.hoverWidget.setCursor(pagebox.hoverWidget.defaultCursor);
                }
            }

            // A mode 0 request that shows no page puts back the number of the page shown, so that
            // the page it asked for can be asked for again.
            void keepShownIndex()
            {
                if(mode == 0 && AppMain.applet.pageIndex == (short)pageId)
                    AppMain.applet.pageIndex = AppMain.applet.currentPage != null ? AppMain.applet.currentPage.getPageNumber() : -1;
            }

            // Expands the template page whose id is i. Its controls are copied with copy(-1) for
            // each use, and their widgets are attached under the given widget. If the id is not in
            // itemPageIds, k stays -1; the exception that follows is caught and printed, and
            // nothing is built.
            synchronized void buildTemplate(int i, Widget widget, PageBox pagebox, Vector vector)
            {
                try
                {
                    // Linear search for the template id; the first match wins.
                    int j = itemPageIds.length;
                    int k = -1;
                    for(int l = 0; l < j; l++)
                        if(itemPageIds[l] == i)
                        {
                            k = l;
                            break;
                        }

                    int i1 = pageItems[k].length;
                    // Fresh copies are made for each expansion, so one template can be expanded
                    // several times without sharing control objects.
                    Control acontrol[] = new Control[i1];
                    for(int j1 = 0; j1 < i1; j1++)
                        acontrol[j1] = pageItems[k][j1].copy(-1);

                    for(int k1 = 0; k1 < i1; k1++)
                    {
                        // A copied parentControl still points into the stored list, so it is
                        // redirected to the copy that has the same CONTROL_ID.
                        if(acontrol[k1].parentControl != null)
                            acontrol[k1].parentControl = findItemIn(PageLoader.this, acontrol, acontrol[k1].parentControl.getId(CONTROL_ID));
                        Widget widget1 = createWidget(acontrol[k1]);
                        if(widget1 == null)
                            continue;
                        // Every built widget is recorded for the caller, grid-bound ones included;
                        // showPage later starts the dispatcher of those that are visible and
                        // enabled.
                        vector.addElement(widget1);
                        Widget widget4 = findWidget(acontrol, acontrol[k1].getId(PARENT_ID));
                        if(widget4 != null)
                        {
                            ((ScrollableGridPanel)widget4).bindTo(acontrol[k1]);
                            acontrol[k1].enabled = false;
                            continue;
                        }
                        // Widgets that are not bound to a grid join the page box's finisher list,
                        // which the parent lookup below and the later form methods search.
                        pagebox.finisher.add(widget1);
                        if(acontrol[k1].hidden)
                            widget1.setVisible(false);
                        Widget widget5 = null;
                        byte byte0 = acontrol[k1].getId(PARENT_ID).type;
                        // When the PARENT_ID type is 16 or 20, the child goes straight under the
                        // widget passed in; other parents are found through the finisher list.
                        if(byte0 == 16 || byte0 == 20)
                            widget5 = widget;
                        else
                            widget5 = pagebox.finisher.findTemplate(acontrol[k1]).view;
                        if(widget5 != null)
                        {
                            byte byte1 = acontrol[k1].getId(CONTROL_ID).type;
                            if(acontrol[k1].hidden)
                                widget1.setVisible(false);
                            // As in showPage, any preparation thread is joined before the widget
                            // is placed.
                            Thread thread = acontrol[k1].dispatcher.dispatch(0, null, true);
                            if(thread != null)
                                thread.join();
                            if(byte1 == 15)
                                ((TabPanel)widget5).addTab((ImagePanel)widget1, acontrol[k1].getByte(TAB_INDEX));
                            else
                            if(byte1 == 14)
                                ((AutoTabPanel)widget5).addTab((PaintablePanel)widget1);
                            else
                                widget5.addChild(widget1);
                            acontrol[k1].updateBounds(false);
                            widget1.refreshState();
                            if(widget1.translucent)
                                widget1.repaint();
                        }
                    }

                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
            }

            // Returns the view of the nearest type 18 control reached by following PARENT_ID links
            // from id, or null when a link names no control in the list. id itself counts: if it
            // names a type 18 control, that control's view is returned.
            synchronized Widget findWidget(Control acontrol1[], ID id1)
            {
                Control control1 = findItemIn(PageLoader.this, acontrol1, id1);
                if(control1 == null)
                    return null;
                if(control1.getId(CONTROL_ID).type == 18)
                    return control1.view;
                else
                    return findWidget(acontrol1, control1.getId(PARENT_ID));
            }
        }
;
        // The async path runs at Thread.MAX_PRIORITY as a daemon, so it does not keep the JVM
        // alive; the other path runs the same code synchronously on the caller's thread.
        if(async)
        {
            thread.setPriority(10);
            thread.setDaemon(true);
            thread.start();
        } else
        {
            thread.run();
        }
    }
    
    /**
     * Returns the first control whose CONTROL_ID equals id according to ID.equals, or null.
     */
    private Control findItem(Control acontrol[], ID id)
    {
        for(int i = 0; i < acontrol.length; i++)
            if(acontrol[i].getId(CONTROL_ID).equals(id))
                return acontrol[i];

        return null;
    }
    
    /**
     * Static form of findItem that takes the loader explicitly; the inner thread class calls it
     * with PageLoader.this.
     */
    static Control findItemIn( PageLoader pl, Control acontrol[], ID id )
    {
        return pl.findItem( acontrol, id );
    }

    /**
     * Opens the URL with caching allowed and wraps its input in a gzip decoder with a 4096-byte
     * buffer, then in a DataInputStream. The caller owns the stream and must close it.
     */
    public DataInputStream openStream(URL url)
        throws Exception
    {
        URLConnection urlconnection = url.openConnection();
        urlconnection.setUseCaches(true);
        GZIPInputStream gzipinputstream = new GZIPInputStream(urlconnection.getInputStream(), 0x1000);
        DataInputStream datainputstream = new DataInputStream(gzipinputstream);
        return datainputstream;
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and returns exactly the bytes read; the
     * stream is not closed here.
     */
    public byte[] readBytes(InputStream inputstream)
        throws IOException
    {
        int i = 0;
        // Starts with a 1 MiB buffer. When the next chunk would reach the end, the buffer doubles
        // once, which is always enough because a chunk is at most 4096 bytes; for example, 1048000
        // bytes held plus a 4096-byte chunk grows it to 2 MiB.
        byte abyte0[] = new byte[0x100000];
        byte abyte1[] = new byte[4096];
        for(int j = inputstream.read(abyte1); j >= 0; j = inputstream.read(abyte1))
        {
            int k = abyte0.length;
            if(i + j >= k)
            {
                byte abyte2[] = abyte0;
                abyte0 = new byte[k * 2];
                System.arraycopy(abyte2, 0, abyte0, 0, k);
            }
            System.arraycopy(abyte1, 0, abyte0, i, j);
            i += j;
        }

        // Trims the result to the exact length; an empty stream gives a zero-length array.
        byte abyte3[] = new byte[i];
        System.arraycopy(abyte0, 0, abyte3, 0, i);
        return abyte3;
    }

    /**
     * If the control names an item handler (ITEM_HANDLER), the handler's values overwrite only
     * properties the control already has, converted to each property's type. Types not listed
     * below return null, and callers skip them.
     */
    public Widget createWidget(Control control)
    {
        // Handler values are applied before the widget is built, so the new widget sees the merged
        // properties.
        if(control.has(ITEM_HANDLER))
        {
            Object obj = itemHandlers.get(new Integer(control.getInt(ITEM_HANDLER)));
            if(obj != null)
            {
                Hashtable hashtable = (Hashtable)obj;
                Enumeration enumeration = hashtable.keys();
                do
                {
                    if(!enumeration.hasMoreElements())
                        break;
                    Object obj1 = enumeration.nextElement();
                    // A handler key that the control lacks is ignored; the stored value is
                    // converted to the type that AppMain.propertyTypes lists for that key.
                    if(control.has(obj1))
                    {
                        Object obj2 = AppMain.propertyTypes.get(obj1);
                        Object obj3 = hashtable.get(obj1);
                        Object obj4 = Control.convertValue(obj2, obj3, -1, control);
                        control.put2(obj1, obj4);
                    }
                } while(true);
            }
        }
        Widget widget = null;
        // Several types share a widget class: 1, 14, 16 and 17 give PaintablePanel, 3 and 15 give
        // ImagePanel, and 10 and 11 give ComboBox.
        switch(control.getId(CONTROL_ID).type)
        {
        case 1: // '\001'
        case 14: // '\016'
        case 16: // '\020'
        case 17: // '\021'
            widget = new PaintablePanel(control);
            break;

        case 3: // '\003'
        case 15: // '\017'
            widget = new ImagePanel(control);
            break;

        case 21: // '\025'
            widget = new ImageElement(control);
            break;

        case 2: // '\002'
            widget = new ScrollPanel(control);
            break;

        case 4: // '\004'
            widget = new AutoTabPanel(control);
            break;

        case 7: // '\007'
            widget = new TabPanel(control);
            break;

        case 10: // '\n'
        case 11: // '\013'
            widget = new ComboBox(control);
            break;

        case 12: // '\f'
            widget = new CheckBox(control);
            break;

        case 13: // '\r'
            widget = new CheckBox2(control);
            break;

        case 8: // '\b'
            widget = new SpinWidget(control);
            break;

        case 18: // '\022'
            widget = new ScrollableGridPanel(control);
            break;

        case 6: // '\006'
            widget = new AutoRefresher(control);
            break;

        case 5: // '\005'
            widget = new ImageCanvas(control);
            break;

        case 9: // '\t'
            widget = new TextArea(control);
            break;
        }
        return widget;
    }

    /**
     * Strips any directory from s, resolves the name under media/ and fetches it through the
     * cache; any exception is printed and null is returned.
     */
    public Image loadImage(String s, Component component)
    {
        Image image = null;
        try
        {
            s = fileName(s);
            URL url = resolveUrl(s, true);
            image = fetchImage(url, component);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return image;
    }

    /**
     * Keeps the text after the last forward slash, or after the last backslash only when there is
     * no forward slash. "img/a.gif" gives "a.gif", "c:\x\b.png" gives "b.png", "a/b\c" gives
     * "b\c", and a name with neither separator comes back unchanged.
     */
    public String fileName(String s)
    {
        String s1 = new String(s);
        int i = s1.lastIndexOf("/");
        if(i < 0)
            i = s1.lastIndexOf("\\");
        if(i >= 0)
            s1 = s1.substring(i + 1);
        return s1;
    }

    /**
     * The reference a report writes for an image: its URL under media/, or "" when it has none.
     */
    public String resolveImagePath(String s)
    {
        try
        {
            return resolveUrl(fileName(s), true).toExternalForm();
        }
        catch(MalformedURLException malformedurlexception)
        {
            return "";
        }
    }

    public void setStatus(String s)
    {
        AppMain.applet.showStatus(s);
    }

    /**
     * The base font size that the browser shows its pages in belongs to the browser, and the
     * applet host gives no way to set it, so this does nothing.
     */
    public void setFontSize(int i)
    {
    }

    public URL resolveUrl(String s, boolean flag)
        throws MalformedURLException
    {
        if(s.startsWith("http://"))
            return new URL(s);
        String s1 = AppMain.applet.getCodeBase().toExternalForm();
        if(!s1.endsWith("/"))
            s1 = String.valueOf((new StringBuffer()).append(s1).append("/"));
        if(flag)
            s1 = String.valueOf((new StringBuffer()).append(s1).append("media/"));
        s1 = String.valueOf((new StringBuffer()).append(s1).append(s));
        return new URL(s1);
    }

    public Image fetchImage(URL url, Component component)
    {
        // Only the lookup holds the lock; the load and the wait below run without it.
        synchronized(imageCache)
        {
            if(imageCache.containsKey(url))
                return (Image)imageCache.get(url);
        }
        Image image = null;
        image = AppMain.applet.getAppletContext().getImage(url);
        if(image != null)
        {
            // The MediaTracker blocks until the image finishes loading or fails; an exception from
            // the wait is ignored, and the image is cached either way.
            MediaTracker mediatracker = new MediaTracker(component);
            mediatracker.addImage(image, 0);
            try
            {
                mediatracker.waitForID(0);
            }
            catch(Exception exception) { }
            mediatracker.removeImage(image);
            imageCache.put(url, image);
        }
        return image;
    }

    /**
     * Removes the first cache entry whose value equals image, then flushes the image whether or
     * not it was cached.
     */
    public void releaseImage(Image image)
    {
        synchronized(imageCache)
        {
            if(imageCache.contains(image))
            {
                Enumeration enumeration = imageCache.keys();
                do
                {
                    if(!enumeration.hasMoreElements())
                        break;
                    Object obj = enumeration.nextElement();
                    if(!imageCache.get(obj).equals(image))
                        continue;
                    imageCache.remove(obj);
                    break;
                } while(true);
            }
        }
        image.flush();
    }

    public void openUrl(String s, String s1)
    {
        URL url = null;
        try
        {
            // Reads the UTF-8 bytes back as ISO-8859-1, so each non-ASCII character becomes one
            // char per encoded byte, while ASCII text is unchanged.
            s = new String(s.getBytes("UTF-8"), "ISO-8859-1");
            url = null;
            if(s.startsWith("http://"))
                url = new URL(s);
            else
                url = new URL(AppMain.applet.getCodeBase(), s);
            if(s1 != null && s1.length() > 0)
                AppMain.applet.getAppletContext().showDocument(url, s1);
            else
                AppMain.applet.getAppletContext().showDocument(url);
        }
        catch(Exception exception) { }
    }

    /**
     * Dispatches on the command type: 1 opens a page by number, 2 a URL, 3 a mailto address, 4
     * submits the fields under a container and 5 resets them. Other types do nothing.
     */
    public void handleCommand(ColumnDef columndef)
    {
        switch(columndef.type)
        {
        case 1: // '\001'
            openPageWithSize(columndef.identifier.nr);
            break;

        case 3: // '\003'
            // Each non-empty part is added as name=value followed by "&"; values are appended as
            // given, without escaping.
            StringBuffer stringbuffer1 = new StringBuffer("?");
            if(columndef.cc.trim().length() > 0)
                stringbuffer1.append(String.valueOf((new StringBuffer()).append(String.valueOf((new StringBuffer()).append("cc=").append(columndef.cc))).append("&")));
            if(columndef.bcc.trim().length() > 0)
                stringbuffer1.append(String.valueOf((new StringBuffer()).append(String.valueOf((new StringBuffer()).append("bcc=").append(columndef.bcc))).append("&")));
            if(columndef.subject.trim().length() > 0)
                stringbuffer1.append(String.valueOf((new StringBuffer()).append(String.valueOf((new StringBuffer()).append("subject=").append(columndef.subject))).append("&")));
            if(columndef.body.trim().length() > 0)
                stringbuffer1.append(String.valueOf((new StringBuffer()).append(String.valueOf((new StringBuffer()).append("body=").append(columndef.body))).append("&")));
            // This drops the trailing "&". If no part was added, it drops the "?" itself, and
            // nothing is appended. For example, address a@b with subject Hi gives
            // "mailto:a@b?subject=Hi".
            stringbuffer1.setLength(stringbuffer1.length() - 1);
            StringBuffer stringbuffer2 = new StringBuffer(String.valueOf((new StringBuffer()).append("mailto:").append(columndef.address)));
            if(stringbuffer1.length() > 0)
                stringbuffer2.append(stringbuffer1.toString());
            // A malformed mailto URL is ignored silently.
            try
            {
                URL url = new URL(stringbuffer2.toString());
                AppMain.applet.getAppletContext().showDocument(url);
            }
            catch(MalformedURLException malformedurlexception) { }
            break;

        case 2: // '\002'
            openUrl(columndef.url, columndef.target);
            break;

        case 4: // '\004'
            try
            {
                openLink(columndef.control.getId(PARENT_ID), columndef.submitUrl, columndef.submitTarget, columndef.control);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            break;

        case 5: // '\005'
            resetItem(columndef.control.getId(PARENT_ID));
            break;
        }
    }

    public void openLink(ID id, String s, String s1, Control control)
        throws Exception
    {
        URL url = null;
        String s2 = buildQuery(id, control);
        url = null;
        if(s.startsWith("http://"))
            url = new URL(String.valueOf((new StringBuffer()).append(s).append(s2)));
        else
            url = new URL(AppMain.applet.getCodeBase(), String.valueOf((new StringBuffer()).append(s).append(s2)));
        if(s1.length() > 0)
            AppMain.applet.getAppletContext().showDocument(url, s1);
        else
            AppMain.applet.getAppletContext().showDocument(url);
    }

    /**
     * Builds "?name=value&..." from every control in the page box that sits below id, in
     * TargetList order. Values pass through escapeUrl; names do not.
     */
    public String buildQuery(ID id, Control control)
    {
        StringBuffer stringbuffer = new StringBuffer("?");
        Control acontrol[] = control.view.getHostPanel().finisher.getTargets();
        int i = acontrol.length;
        // Holds the radio group names already written, so each group appears once; it is cleared
        // before returning.
        Vector vector = new Vector();
        for(int j = 0; j < i; j++)
        {
            if(!hasAncestor(id, acontrol[j]))
                continue;
            switch(acontrol[j].getId(CONTROL_ID).type)
            {
            case 10: // '\n'
            case 11: // '\013'
                ItemList itemlist = acontrol[j].getSpec(ITEMS);
                stringbuffer.append(String.valueOf((new StringBuffer()).append(String.valueOf((new StringBuffer()).append(acontrol[j].getString(NAME)).append("="))).append(escapeUrl(itemlist.getSelectedValues())).append("&")));
                break;

            case 12: // '\f'
                // A type 12 control sends the CHECKED_VALUE of the first checked type 12 control that
                // shares its RADIO_GROUP name, or an empty value if none is checked; once per name.
                String s1 = acontrol[j].getString(RADIO_GROUP);
                if(!vector.contains(s1))
                {
                    String s2 = "";
                    vector.addElement(s1);
                    for(int k = 0; k < i; k++)
                        if(acontrol[k].getId(CONTROL_ID).type == 12 && acontrol[k].getString(RADIO_GROUP).equals(s1) && acontrol[k].getBoolean(SELECTED))
                        {
                            s2 = acontrol[k].getString(CHECKED_VALUE);
                            break;
                        }

                    stringbuffer.append(String.valueOf((new StringBuffer()).append(String.valueOf((new StringBuffer()).append(s1).append("="))).append(escapeUrl(s2)).append("&")));
                }
                break;

            // A type 13 control sends its valueText, for example "true" when it is checked and has
            // no SELECTED_TEXT.
            case 13: // '\r'
                stringbuffer.append(String.valueOf((new StringBuffer()).append(String.valueOf((new StringBuffer()).append(acontrol[j].getString(NAME)).append("="))).append(escapeUrl(valueText(acontrol[j]))).append("&")));
                break;

            // Types 8 and 9 send their TEXT; any other type is left out of the query.
            case 8: // '\b'
            case 9: // '\t'
                stringbuffer.append(String.valueOf((new StringBuffer()).append(String.valueOf((new StringBuffer()).append(acontrol[j].getString(NAME)).append("="))).append(escapeUrl(acontrol[j].getString(TEXT))).append("&")));
                break;
            }
        }

        vector.removeAllElements();
        // Drops the last character: the final "&", or the lone "?" when nothing was added, which
        // gives "". For example, "?name=Bob&" becomes "?name=Bob".
        stringbuffer.setLength(stringbuffer.length() - 1);
        return stringbuffer.toString();
    }

    /**
     * True when a container above control, reached by repeated findTemplate calls in its page box,
     * has a CONTROL_ID equal to id; the control itself is not compared. Returns false at the top
     * of the chain or when the control has no page box.
     */
    public boolean hasAncestor(ID id, Control control)
    {
        PageBox pagebox = control.view.getHostPanel();
        if(pagebox != null)
        {
            Control control1 = pagebox.finisher.findTemplate(control);
            if(control1 != null)
                if(control1.getId(CONTROL_ID).equals(id))
                    return true;
                else
                    return hasAncestor(id, control1);
        }
        return false;
    }

    /**
     * Searches the control's own page first, then every open page box in order.
     */
    public Control findElement(ID id, Control control)
    {
        if(control != null && control.view != null)
        {
            PageBox pagebox = control.view.getHostPanel();
            if(pagebox != null)
            {
                Control control1 = pagebox.finisher.findById(id);
                if(control1 != null)
                    return control1;
            }
        }
        for(int i = 0; i < AppMain.openPages.size(); i++)
        {
            Control control2 = ((PageBox)AppMain.openPages.elementAt(i)).finisher.findById(id);
            if(control2 != null)
                return control2;
        }

        return null;
    }

    /**
     * Finds the container by id in any open page, then calls commit on each control in that page
     * whose PARENT_ID equals id, so only direct children are reached. An unknown id does nothing.
     */
    public void resetItem(ID id)
    {
        Control control = findElement(id, null);
        if(control == null)
            return;
        Control acontrol[] = control.view.getHostPanel().finisher.getTargets();
        for(int i = 0; i < acontrol.length; i++)
            if(acontrol[i].getId(PARENT_ID).equals(id))
                acontrol[i].commit();

    }

    public void openPageByName(String s)
    {
        // pageIndexOf returns a page number, not an array position, and -1 for an unknown name,
        // which opens nothing.
        int i = pageIndexOf(s);
        if(i >= 0)
            openPageWithSize(i);
    }

    /**
     * Ignored while the active page box is still loading. When not fullscreen,
     * scripts/<n>_size.html is also shown in the target "his".
     */
    public void openPageWithSize(int i)
    {
        if(AppMain.applet.currentPage != null && AppMain.applet.currentPage.loading)
            return;
        openPage(i, true);
        // openPage starts loading on its own thread, so the size page is requested before the new
        // page has finished loading.
        if(!AppMain.fullscreen)
            try
            {
                URL url = new URL(AppMain.applet.getCodeBase(), String.valueOf((new StringBuffer()).append(String.valueOf((new StringBuffer()).append("scripts/").append(i))).append("_size.html")));
                AppMain.applet.getAppletContext().showDocument(url, "his");
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
    }

    /**
     * Returns the page number of the first entry whose name equals s exactly, or -1.
     */
    public int pageIndexOf(String s)
    {
        for(int i = 0; i < pageNames.length; i++)
            if(pageNames[i].equals(s))
                return pageNumbers[i];

        return -1;
    }

    /**
     * Project ids use the global registry. Other ids use the childTable of the matching element,
     * searched first in the page of control; the result is null when no element matches.
     */
    public FormData dataFor(ID id, Control control)
    {
        FormData formdata = null;
        if(id.isProject())
            formdata = AppMain.registry;
        else
        {
            Control control1 = findElement(id, control);
            if(control1 != null)
                formdata = control1.childTable;
        }
        return formdata;
    }

    /**
     * Returns the first non-null element whose index equals i, or null.
     */
    public PageElement findSlot(int i, PageElement apageelement[])
    {
        for(int j = 0; j < apageelement.length; j++)
            if(apageelement[j] != null && apageelement[j].index == i)
                return apageelement[j];

        return null;
    }

    /**
     * The search goes on after each replacement, so replaced text is not searched again. For
     * example, ("a-b-c", "-", "+") gives "a+b+c". An empty search text returns a copy.
     */
    public String replaceAll(String s, String s1, String s2)
    {
        String s4 = new String(s);
        if(s1.length() > 0)
        {
            String s3 = s4;
            int j1 = s1.length();
            int k1 = s2.length();
            // Each match rebuilds the string as the text before the match, then the replacement,
            // then the rest. The next search starts just past the inserted text, so ("aa", "a",
            // "aa") gives "aaaa".
            for(int l1 = s3.indexOf(s1); l1 >= 0; l1 = s3.indexOf(s1, l1 + k1))
            {
                int i = s3.length();
                char ac[] = new char[(i - j1) + k1];
                if(l1 > 0)
                    s3.getChars(0, l1, ac, 0);
                if(k1 > 0)
                    s2.getChars(0, k1, ac, l1);
                int j = l1 + j1;
                if(j < i)
                    s3.getChars(j, i, ac, l1 + k1);
                s3 = new String(ac);
            }

            return s3;
        } else
        {
            return s4;
        }
    }

    /**
     * Removes trailing characters whose code is at most that of a space, which covers spaces, tabs
     * and line ends; leading ones stay. "ab \t" gives "ab" and all-blank text gives "". Text with
     * nothing to trim is returned as the same object.
     */
    public String trimEnd(String s)
    {
        char ac[] = (char[])null;
        int i = s.length();
        int j = i;
        int l = 0;
        ac = s.toCharArray();
        for(; l < i && ac[i - 1] <= ' '; i--);
        if(i < j)
            return s.substring(l, i);
        else
            return s;
    }

    /**
     * Compares against the long cast: 3.0 is true, 3.5 is false.
     */
    public boolean isWhole(float f)
    {
        float f1 = 0.0F;
        f1 = f - (float)(long)f;
        return f1 == 0.0F;
    }

    /**
     * The same test for double: 2.0 is whole and 2.25 is not.
     */
    public boolean isWhole(double d)
    {
        return d - (double)(long)d == 0.0D;
    }

    /**
     * The column name is RADIO_GROUP for type 12 and NAME for all others. Controls whose column is
     * missing are skipped, as are unchecked type 12 controls and empty FIELD_VALUE values.
     */
    public void collectValues(Hashtable hashtable, ID id, DataTable datatable)
    {
        // Does nothing when no open page holds a control with this id.
        Control control = findElement(id, null);
        if(control == null)
            return;
        // Each control listed by findChildren is read in turn; a later control with the same
        // column name overwrites an earlier one in the table.
        ItemList2 itemset = control.view.getHostPanel().finisher.findChildren(id, true);
        for(int i = 0; i < itemset.count; i++)
        {
            byte byte0 = itemset.items[i].getId(CONTROL_ID).type;
            String s = itemset.items[i].getString(byte0 == 12 ? RADIO_GROUP : NAME);
            if(datatable.columnIndex(s) < 0)
                continue;
            String s1 = null;
            switch(byte0)
            {
            case 10: // '\n'
            case 11: // '\013'
                s1 = itemset.items[i].getSpec(ITEMS).getSelectedValues();
                break;

            case 12: // '\f'
                // An unchecked radio control adds nothing, so it never overwrites the value of the
                // checked control in its group.
                if(itemset.items[i].getBoolean(SELECTED))
                    s1 = itemset.items[i].getString(CHECKED_VALUE);
                break;

            case 13: // '\r'
                s1 = valueText(itemset.items[i]);
                break;

            case 8: // '\b'
            case 9: // '\t'
                s1 = itemset.items[i].getString(TEXT);
                break;

            default:
                if(itemset.items[i].has(FIELD_VALUE))
                {
                    String s2 = itemset.items[i].getString(FIELD_VALUE);
                    if(s2.length() > 0)
                        s1 = s2;
                }
                break;
            }
            if(s1 != null)
                hashtable.put(s, s1);
        }

    }

    /**
     * A checked control gives SELECTED_TEXT or "true"; an unchecked one gives UNSELECTED_TEXT or "false".
     */
    private String valueText(Control control)
    {
        String s;
        if(control.getBoolean(SELECTED))
        {
            if(control.has(SELECTED_TEXT))
                s = control.getString(SELECTED_TEXT);
            else
                s = "true";
        } else
        if(control.has(UNSELECTED_TEXT))
            s = control.getString(UNSELECTED_TEXT);
        else
            s = "false";
        return s;
    }

    /**
     * Copies row i of datatable into the controls under id, matching each control to a column by
     * name in the same way as collectValues; controls with no matching column are left alone.
     */
    public void applyValues(int i, ID id, DataTable datatable)
    {
        Control control = findElement(id, null);
        if(control == null)
            return;
        ItemList2 itemset = control.view.getHostPanel().finisher.findChildren(id, true);
        for(int j = 0; j < itemset.count; j++)
        {
            byte byte0 = itemset.items[j].getId(CONTROL_ID).type;
            int k = datatable.columnIndex(itemset.items[j].getString(byte0 == 12 ? RADIO_GROUP : NAME));
            if(k < 0)
                continue;
            // An empty (null) cell gives the empty text.
            Object obj = datatable.getCell(i, k);
            String s = obj == null ? "" : new String(String.valueOf(obj));
            switch(byte0)
            {
            case 12: // '\f'
            case 13: // '\r'
                // Types 12 and 13 are checked or unchecked by comparing the text in setChecked.
                setChecked(itemset.items[j], s);
                break;

            case 10: // '\n'
            case 11: // '\013'
                // List controls select the item with this value and are refreshed, and text
                // controls take it as TEXT. Other types take it as FIELD_VALUE only when they have
                // that property, with no refresh.
                itemset.items[j].getSpec(ITEMS).selectByValue(s);
                itemset.items[j].refresh();
                break;

            case 8: // '\b'
            case 9: // '\t'
                itemset.items[j].put2(TEXT, s);
                itemset.items[j].refresh();
                break;

            default:
                if(itemset.items[j].has(FIELD_VALUE))
                    itemset.items[j].put2(FIELD_VALUE, s);
                break;
            }
        }

    }

    /**
     * The checked state is decided in this order: a comma list in CHECKED_VALUES, then CHECKED_VALUE, then
     * Boolean.valueOf. All comparisons ignore case.
     */
    public void setChecked(Control control, String s)
    {
        // For example, CHECKED_VALUES "yes,y,1" with s "Y" checks the control; with neither
        // checked property set, only "true" in any case checks it.
        boolean flag = false;
        if(control.has(CHECKED_VALUES))
            flag = containsToken(control.getString(CHECKED_VALUES), ",", s);
        else
        if(control.has(CHECKED_VALUE))
            flag = control.getString(CHECKED_VALUE).equalsIgnoreCase(s);
        else
            flag = Boolean.valueOf(s).booleanValue();
        control.putBoolean(SELECTED, flag);
        control.refresh();
    }

    /**
     * Splits s at any of the characters in s1 and reports whether a token equals s2, ignoring
     * case. StringTokenizer never produces empty tokens, so an empty s2 never matches.
     */
    public boolean containsToken(String s, String s1, String s2)
    {
        for(StringTokenizer stringtokenizer = new StringTokenizer(s, s1); stringtokenizer.hasMoreTokens();)
            if(stringtokenizer.nextToken().equalsIgnoreCase(s2))
                return true;

        return false;
    }

    /**
     * Centres the dialog on the screen from its current size; a 200 by 100 dialog on a 1024 by 768
     * screen goes to 412,334. Any exception is ignored.
     */
    public void centerDialog(Dialog dialog)
    {
        try
        {
            Dimension dimension = dialog.getSize();
            Dimension dimension1 = Toolkit.getDefaultToolkit().getScreenSize();
            dialog.setLocation((dimension1.width - dimension.width) / 2, (dimension1.height - dimension.height) / 2);
        }
        catch(Exception exception) { }
    }

    /**
     * Replaces each character found in urlEscapes and copies the rest unchanged, so "a b&c" gives
     * "a%20b%26c". Because "%" is itself escaped, text that is already escaped is escaped again:
     * "%20" gives "%2520".
     */
    public String escapeUrl(String s)
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            String s1 = s.substring(i, i + 1);
            if(urlEscapes.containsKey(s1))
                stringbuffer.append((String)urlEscapes.get(s1));
            else
                stringbuffer.append(s1);
        }

        return stringbuffer.toString();
    }

    // characters replaced by escapeUrl
    static 
    {
        // Each entry pairs one character with its percent escape; ASCII letters, digits and any
        // other character missing here pass through escapeUrl unchanged.
        urlEscapes = new Hashtable();
        urlEscapes.put("\n", "%0A");
        urlEscapes.put("\r", "%0D");
        urlEscapes.put(" ", "%20");
        urlEscapes.put("\"", "%22");
        urlEscapes.put("'", "%27");
        urlEscapes.put("+", "%2B");
        urlEscapes.put("!", "%21");
        urlEscapes.put("#", "%23");
        urlEscapes.put("%", "%25");
        urlEscapes.put("&", "%26");
        urlEscapes.put("*", "%2A");
        urlEscapes.put("/", "%2F");
        urlEscapes.put("?", "%3F");
        urlEscapes.put("\304", "%C4");
        urlEscapes.put("\326", "%D6");
        urlEscapes.put("\334", "%DC");
        urlEscapes.put("\337", "%DF");
        urlEscapes.put("\344", "%E4");
        urlEscapes.put("\366", "%F6");
        urlEscapes.put("\374", "%FC");
    }
}
