/*
 * Shows one child panel at a time out of a fixed number of slots, and once every expected tab has
 * been added, starts a daemon thread that steps the model's CURRENT_TAB value on a timer. Tabs sit
 * in an array indexed by each tab's own TAB_INDEX. setData copies a changed CURRENT_TAB into
 * currentIndex and toggles visibility. The thread only writes CURRENT_TAB into the model.
 * Visibility changes when setData receives CURRENT_TAB, and release stops the loop.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.Rectangle;

public class AutoTabPanel extends Widget
    implements Runnable
{

    public AutoTabPanel(Control control)
    {
        super(control);
        forward = true;
        tabCount = 0;
        cycles = 0;
        currentIndex = 0;
        running = true;
        enabled = false;
        setLayout(null);
        // The array length is fixed by TAB_COUNT. addTab stores each tab at its TAB_INDEX, so an
        // index outside 0..TAB_COUNT-1 throws.
        tabs = new PaintablePanel[control.getInt(TAB_COUNT)];
    }

    public void onBounds(Rectangle rectangle)
    {
        // Every added tab is sized to the whole panel. Empty slots are skipped.
        for(int i = 0; i < tabs.length; i++)
            if(tabs[i] != null)
            {
                tabs[i].model.putInt(CONTROL_WIDTH, rectangle.width);
                tabs[i].model.putInt(CONTROL_HEIGHT, rectangle.height);
                tabs[i].model.updateBounds(false);
                tabs[i].model.refresh();
            }

    }

    public void setData(Object obj)
    {
        if(obj.equals(CURRENT_TAB))
        {
            currentIndex = model.getInt(CURRENT_TAB);
            showCurrentTab();
        }
    }

    private void showCurrentTab()
    {
        for(int i = 0; i < tabs.length; i++)
        {
            if(tabs[i] == null)
                continue;
            boolean flag = tabs[i].model.getInt(TAB_INDEX) == currentIndex;
            // setVisible is called only when the visibility differs from flag. For example, a
            // visible tab that should stay shown (flag true) gets no call.
            if(!tabs[i].isVisible() ? flag : !flag)
                tabs[i].setVisible(flag);
        }

        repaint();
    }

    public void addTab(PaintablePanel paintablepanel)
    {
        int i = paintablepanel.model.getInt(TAB_INDEX);
        // A second tab with an index already taken is ignored and does not raise tabCount.
        if(tabs[i] != null)
            return;
        tabCount++;
        tabs[i] = paintablepanel;
        add(paintablepanel);
        attachMouseHandlers(paintablepanel);
        showCurrentTab();
        // Each distinct slot counts once, so the thread starts when all TAB_COUNT slots are
        // filled.
        if(tabCount == model.getInt(TAB_COUNT))
        {
            thread = new Thread(this);
            // As a daemon, the timer thread does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    // switches through the tabs, either cyclically or back and forth, until the cycle limit is reached
    public void run()
    {
        while(running) 
            try
            {
                // The tab named by the model's CURRENT_TAB, not currentIndex, supplies the delay.
                // Its dispatcher is started before the sleep.
                Control control = tabs[model.getInt(CURRENT_TAB)].model;
                control.dispatcher.start();
                Thread.sleep(control.getInt(DELAY));
                if(!running)
                    continue;
                int i = 0;
                // With three tabs, going forward from index 2 gives i = 3 = tabCount. With BOUNCE
                // set, direction flips and i = 1, giving 0,1,2,1,0,1. Without BOUNCE, i wraps to
                // 0. A cycle is counted on each wrap, or on each bounce back at index 0.
                if(forward)
                {
                    i = model.getInt(CURRENT_TAB) + 1;
                    if(i == tabCount)
                        if(model.getBoolean(BOUNCE))
                        {
                            forward = false;
                            i -= 2;
                        } else
                        {
                            cycles++;
                            i = 0;
                        }
                } else
                {
                    i = model.getInt(CURRENT_TAB) - 1;
                    if(i < 0 && model.getBoolean(BOUNCE))
                    {
                        cycles++;
                        forward = true;
                        i = 1;
                    }
                }
                // A CYCLE_LIMIT of 0 means no limit. The limit is checked before the write, so the
                // last tab stays shown. For example, with limit 1, no bounce and three tabs, the
                // thread shows 0,1,2 and then stops on 2.
                if(model.getInt(CYCLE_LIMIT) != 0 && cycles >= model.getInt(CYCLE_LIMIT))
                {
                    running = false;
                    continue;
                }
                model.putInt(CURRENT_TAB, i);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                running = false;
            }
    }

    public void release()
    {
        // The thread sees the cleared flag only after its current sleep. The check after the sleep
        // then skips the final switch.
        if(thread != null)
            running = false;
        super.release();
    }

    public void setCursor(Cursor cursor)
    {
        super.setCursor(cursor);
        // The cursor is passed on to every added tab as well as the panel.
        for(int i = 0; i < tabs.length; i++)
            if(tabs[i] != null)
                tabs[i].setCursor(cursor);

    }

    /**
     * Direction of travel; it is false only while bouncing back toward index 0.
     */
    private boolean forward;
    private int tabCount;
    /**
     * Counts completed passes, compared against CYCLE_LIMIT.
     */
    private int cycles;
    private int currentIndex;
    private PaintablePanel tabs[];
    private Thread thread;
    private boolean running;
}
