/*
 * Base for text-input widgets: it routes keyboard, mouse and focus events into editing hooks that
 * are empty here. Only models whose CONTROL_ID type is 8 or 9 register the listeners and get a
 * hidden overlay panel in the EDIT_BACKGROUND color. Gaining focus shows the overlay; losing it
 * hides the overlay, commits the edit, then refreshes and validates the model. keyPressed handles
 * navigation, deletion, Enter, Tab and Ctrl shortcuts and records that in consumed, which keyTyped
 * checks so a handled key is not also inserted. transferFocus moves focus through sibling input
 * controls in on-screen order.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * Base class for all input fields
 */
public abstract class InputControl extends Widget implements KeyListener, MouseListener, MouseMotionListener, FocusListener {
    /**
     * Created only for types 8 and 9, so it is null for every other type.
     */
    protected Panel overlay;
    protected String text;
    protected Rectangle bounds;
    protected FontMetrics fontMetrics;
    /**
     * Set by keyPressed for each key it handles and read by keyTyped; transferFocus sets it on the
     * target so a key typed there before its next keyPressed inserts nothing.
     */
    public boolean consumed;

    public InputControl(Control model) {
        super(model);
        text = "";
        switch (model.getId(IntConstants.CONTROL_ID).type) {
            case 8:
            case 9:
                overlay = new Panel();
                final ColorValue overlayColor = model.getReference(IntConstants.EDIT_BACKGROUND);
                overlay.setBackground(overlayColor.toColor());
                addKeyListener(this);
                addMouseListener(this);
                addMouseMotionListener(this);
                addFocusListener(this);
                add(overlay);
                overlay.setVisible(false);
                // Types 8 and 9 show the text cursor instead of the default one.
                defaultCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
                break;
        }
    }

    /**
     * Moves focus to the next control of type 8 or 9 that shares this control's PARENT_ID,
     * wrapping round to the start of the ordered list.
     */
    public void transferFocus() {
        int i;
            Vector v = new Vector();
            // Candidates are the host panel finisher's targets with a non-null PARENT_ID equal to
            // this model's PARENT_ID.
            Control[] ca = getHostPanel().finisher.getTargets();
            for (i = 0; i < ca.length; ++i)
                if (ca[i].getId(IntConstants.PARENT_ID)!=null &&
                    ca[i].getId(IntConstants.PARENT_ID).equals(model.getId(IntConstants.PARENT_ID))
                )
                    v.addElement(ca[i]);
            int n = v.size();
            ca = new Control[n];
            for (i = 0; i < n; ++i) ca[i] = (Control) v.elementAt(i);
            // Bubble sort is stable, so sorting by POS_Y and then by POS_X leaves POS_X as
            // the primary key, with POS_Y breaking ties. Swapping the two passes swaps the
            // priority.
            int m = ca.length;
            // order by POS_Y first
            for (i = 0; i < m - 1; ++i)
                for (int j = 0; j < m - 1 - i; ++j)
                    if (ca[j + 1].getInt(IntConstants.POS_Y) < ca[j]
                    .getInt(IntConstants.POS_Y)) {
                        Control tmp = ca[j];
                        ca[j] = ca[j + 1];
                        ca[j + 1] = tmp;
                    }
            // then by POS_X
            for (i = 0; i < m - 1; ++i)
                for (int j = 0; j < m - 1 - i; ++j)
                    if (ca[j + 1].getInt(IntConstants.POS_X) < ca[j]
                    .getInt(IntConstants.POS_X)) {
                        Control tmp = ca[j];
                        ca[j] = ca[j + 1];
                        ca[j + 1] = tmp;
                    }
            v.removeAllElements();
            for (i = 0; i < m; ++i) v.addElement(ca[i]);
            // ind is the slot after this control; if the model is absent, indexOf gives -1 and the
            // search starts at 0.
            int ind = v.indexOf(model) + 1;
            n = v.size();
            boolean foundControl = false;
            // Scans forward to the end and stops at the first control of type 8 or 9, whose view
            // is taken as an InputControl.
            for (int j = ind; (j < n) && !foundControl; ++j) {
                int type = ca[j].getId(IntConstants.CONTROL_ID).type;
                switch (type) {
                    case 8:
                    case 9:
                        InputControl iw = (InputControl) ca[j].view;
                        iw.consumed = true;
                        iw.requestFocus();
                        foundControl = true;
                        break;
                }
            }
            // Wraps to scan from 0 through ind - 1, which includes this control itself. Example:
            // sorted [A, this, C] with only A and this as input types gives ind = 2. The forward
            // scan over C fails and the wrap finds A; if A were not an input, focus would return
            // to this control.
            if (!foundControl) {
                for (int j = 0; j < ind; ++j) {
                    int type = ca[j].getId(IntConstants.CONTROL_ID).type;
                    switch (type) {
                        case 8:
                        case 9:
                            InputControl iw = (InputControl) ca[j].view;
                            iw.consumed = true;
                            iw.requestFocus();
                            return;
                    }
                }
            }
        }

    /**
     * Fields are editable unless EDITABLE is present and false.
     */
    public boolean isEditable() {
        if (model.has(IntConstants.EDITABLE))
            return model.getBoolean(IntConstants.EDITABLE);
        else
            return true;
    }

    public void focusGained(FocusEvent e) {
        overlay.setVisible(true);
    }

    public void focusLost(FocusEvent e) {
        overlay.setVisible(false);
        // The edit is committed before the model refreshes, so the refresh sees the new value.
        // Leaving the field checks it against its validation rule.
        commitEdit();
        model.refresh();
        model.validate();
    }

    /**
     * The overlay hook paints between the image and the border, so subclass drawing sits under the
     * border.
     */
    public void paintBackground(Graphics g) {
        Dimension dim = getSize();
        paintGradient(g, 0, 0, dim.width, dim.height);
        paintImage(g, 0, 0, dim.width, dim.height);
        paintOverlay(g);
        paintBorder(g, dim.width, dim.height);
    }

    public void paintOverlay(Graphics g) {
        
    }

    public String getText() {
        return text;
    }

    public void commitEdit() {

    }

    /**
     * Receives each typed character as a one-character string from keyTyped.
     */
    public void insertText(String newText) {

    }

    public void keyPressed(KeyEvent ke) {
        // A non-editable field returns before consumed is reset; keyTyped also checks isEditable,
        // so nothing is inserted either way.
        if (!isEditable())
          return;
        // Reset per key, so a key that no branch handles stays unconsumed and keyTyped inserts its
        // character.
        consumed = false;
        // AppMain.followCaret is set for every key on an editable field, handled or not.
        AppMain.followCaret = true;
        switch (ke.getKeyCode()) {
            case KeyEvent.VK_DELETE:
                deleteForward();
                consumed = true;
                break;
            case KeyEvent.VK_BACK_SPACE:
                deleteBack();
                consumed = true;
                break;
            case KeyEvent.VK_ENTER:
                submit();
                consumed = true;
                break;
            // consumed is set before nextFocus, so keyTyped on this field will not insert the Tab.
            case KeyEvent.VK_TAB:
                consumed = true;
                nextFocus();
                break;
            // For each arrow key, Shift picks the extend hook instead of the move hook.
            case KeyEvent.VK_LEFT:
                if (ke.isShiftDown()) {
                    extendLeft();
                } else {
                    moveLeft();
                }
                consumed = true;
                break;
            case KeyEvent.VK_RIGHT:
                if (ke.isShiftDown()) {
                    extendRight();
                } else {
                    moveRight();
                }
                consumed = true;
                break;
            case KeyEvent.VK_UP:
                if (ke.isShiftDown()) {
                    extendUp();
                } else {
                    moveUp();
                }
                consumed = true;
                break;
            case KeyEvent.VK_DOWN:
                if (ke.isShiftDown()) {
                    extendDown();
                } else {
                    moveDown();
                }
                consumed = true;
                break;
        }
        // Checked after the switch, and the letters X, C, V and A are not in it, so at most one
        // action runs per key. Other Ctrl combinations leave consumed false, so keyTyped inserts
        // whatever key character arrives.
        if (ke.isControlDown()) {
            if (ke.getKeyCode() == KeyEvent.VK_X) {
                consumed = true;
                cut();
            } else if (ke.getKeyCode() == KeyEvent.VK_C) {
                consumed = true;
                copy();
            } else if (ke.getKeyCode() == KeyEvent.VK_V) {
                consumed = true;
                paste();
            } else if (ke.getKeyCode() == KeyEvent.VK_A) {
                consumed = true;
                selectAll();
            }
        }
    }

    public void keyReleased(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
        if (!consumed) {
            if (isEditable()) {
                AppMain.followCaret = true;
                insertText(String.valueOf(ke.getKeyChar()));
            }
        }
    }

    /**
     * This and the hooks below are empty here, so the base class itself edits nothing.
     */
    public void submit() {
    }

    public void deleteBack() {
    }

    public void deleteForward() {
    }

    public void cut() {
    }

    public void copy() {
    }

    public void paste() {
    }

    public void selectAll() {
    }

    public void moveLeft() {
    }

    public void moveRight() {
    }

    public void moveUp() {
    }

    public void moveDown() {
    }

    public void extendRight() {
    }

    public void extendDown() {
    }

    public void extendLeft() {
    }

    public void extendUp() {
    }

    public void extendSelection(int x, int y) {
    }

    public void selectAt(int x, int y) {
    }

    /**
     * Returning false lets a right press fall through to selectAt.
     */
    public boolean onRightClick(Point pt) {
        return false;
    }
    
    public void mousePressed(MouseEvent me) {
        if (isEditable()) {
            // Focus is requested first; focusGained then shows the overlay.
            requestFocus();
            // Compared for equality, so this runs only when BUTTON3_MASK is the sole modifier. A
            // true result from onRightClick leaves the selection unchanged.
            if (me.getModifiers() == InputEvent.BUTTON3_MASK) {
                if (onRightClick(me.getPoint()))
                    return;
            }
            selectAt(me.getPoint().x, me.getPoint().y);
        }
    }
    
    public void mouseReleased(MouseEvent me) {
    }
    
    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mouseDragged(MouseEvent me) {
        if (isEditable()) {
            AppMain.followCaret = true;
            // Dragging extends the selection to the pointer, in the same coordinates selectAt
            // receives on press.
            extendSelection(me.getPoint().x, me.getPoint().y);
        }
    }

    public void mouseMoved(MouseEvent me) {
    }
}
