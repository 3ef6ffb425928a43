package app.ui;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * Forwards input on the view's content pane to program handlers by event code: 1 start, 2 click, 3
 * press, 4 release, 5 move, 6 drag, 7 enter, 8 exit, 9 focus gained, 10 focus lost, 17 key.
 */
public class InputForwarder implements MouseListener, MouseMotionListener,
	FocusListener, KeyListener, IntConstants {
  
  private Control control;
  private Container canvas;
  private Vector pendingEvents;
  private boolean suppressTyped = false;
  /**
   * creates a new InputForwarder for the given control.
   */
  public InputForwarder(Control control) {
    this.control = control;
    this.pendingEvents = new Vector();
  }
  
  /**
   * attaches all necessary event listeners to the canvas of control.view.
   * Must be called before events are caught
   */
  public void attach() {
    canvas = control.view.getContentPane();
    canvas.addMouseListener(this);
    canvas.addMouseMotionListener(this);
    canvas.addFocusListener(this);
    canvas.addKeyListener(this);
  }
  
  /**
   * detects a mouse click; an event seen a second time is removed
   * from pendingEvents instead of being dispatched again
   */
  public void mouseClicked(MouseEvent event) {
    // The same event object arriving a second time is removed and not dispatched, so each event
    // object runs its handler at most once. Only the last new event is kept, as a repeat follows
    // its event at once.
    if (pendingEvents.contains(event)) {
      pendingEvents.removeElement(event);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(event);
    dispatch(2, event, true);	
  }
  
/**
 * detects a mouse pressing
 */  
  public void mousePressed(MouseEvent event) {
    // Focus is requested before the repeat check, so every press, repeated or not, moves keyboard
    // focus to the canvas.
    canvas.requestFocus();
    if (pendingEvents.contains(event)) {
      pendingEvents.removeElement(event);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(event);
    dispatch(3, event, true);
  }
  
  /**
   * detects a mouse release
   */ 
  public void mouseReleased(MouseEvent event) {
    if (pendingEvents.contains(event)) {
      pendingEvents.removeElement(event);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(event);
    dispatch(4, event, true);
  }
  
  /**
   * detects, if mouse entered canvas
   */
  public void mouseEntered(MouseEvent event) {
    if (pendingEvents.contains(event)) {
      pendingEvents.removeElement(event);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(event);
    dispatch(7, event, true);
  }
  
  /**
   * detects, if mouse exited canvas
   */
  public void mouseExited(MouseEvent event) {
    if (pendingEvents.contains(event)) {
      pendingEvents.removeElement(event);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(event);
    dispatch(8, event, true);
  }
  
  /**
   * detects mouse moves
   */
  public void mouseMoved(MouseEvent event) {
    if (pendingEvents.contains(event)) {
      pendingEvents.removeElement(event);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(event);
    dispatch(5, event, true);
  }
  
  /**
   * detects mouse drags
   */
  public void mouseDragged(MouseEvent event) {
    if (pendingEvents.contains(event)) {
      pendingEvents.removeElement(event);
      return;
    }
    pendingEvents.removeAllElements();
    pendingEvents.addElement(event);
    dispatch(6, event, true);
    
  }
  
  
/**
 * detects focusGains.
 */  
  public void focusGained(FocusEvent event) {
    this.dispatch(9, null,true);
  }
  
  /**
   * detects focus lost.
   */
  public void focusLost(FocusEvent event) {
    this.dispatch(10, null, true);
  }
  
  public void keyPressed(KeyEvent event) {
    // Keys that are not letters or digits dispatch here and the keyTyped that follows is skipped.
    // Letters and digits dispatch only from keyTyped. Enter dispatches on press; 'a' dispatches on
    // typed.
    if (!Character.isLetterOrDigit(event.getKeyChar())) {
      suppressTyped = true;
      this.dispatch(17, event, true);
    } else {
        suppressTyped = false;
    }
  }
  
  public void keyTyped(KeyEvent event) {
      if (!suppressTyped) {
         this.dispatch(17, event, true);
      }
  }
  
  public void keyReleased(KeyEvent event) {
  }
  
  /**
   * indicates to dispatch, that program start events must be triggered.
   */
  public void start() {
    // Start handlers are dispatched before the view is marked as started.
    dispatch(1, null, true);
    control.view.showInitially = true;
  }
  
  /** 
   * invokes an event in the dbp-program with the given index.
   * The 3. argument marks, whether the event should be run threaded 
   * or not  
   */ 
  public Thread dispatch(int eventCode, Object event, boolean inThread) {
    Object[] argument;
    // A mouse, graphics or key event is wrapped in its data object. Null or any other type gives
    // an empty argument array.
    if (event != null) {
      if (event instanceof MouseEvent) {
	MouseEventData mouse = new MouseEventData((MouseEvent)event);
	argument = new Object[] {mouse};
      } else if (event instanceof Graphics) {
	GraphicsFunctions graphics = new GraphicsFunctions((Graphics)event);
	argument = new Object[] {graphics};
      } else if (event instanceof KeyEvent) {
		  KeyEventData keys = new KeyEventData((KeyEvent)event);
		  argument = new Object[] {keys};
	  } else argument = new Object[]{};
    } else argument = new Object[]{};
    return dispatchArgs(eventCode, argument, inThread);
  }
  
/**
 * executes the lambda connected to the given event code in the dbp-program
 */  
  public Thread dispatchArgs(int eventCode, Object[] argument, boolean inThread) {
    Thread result = null;
    if (control.childTable != null) {
      // eventCode indexes slotPresent and slots directly, so it must be within their bounds.
      // The handler runs only if present and its body holds a statement besides its root;
      // otherwise null is returned.
      if (control.childTable.slotPresent[eventCode]) {
	if (control.childTable.slots[eventCode] != null) {
	  if (control.childTable.slots[eventCode].body.nodes.length > 1)
	    result = control.childTable.slots[eventCode].body.start(inThread, argument, null);
	}
      }
    }
    return result;
  }
  
}
