package app.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class ConfirmDialog extends Dialog implements ActionListener,
WindowListener {
  
  private Button okButton;
  private Button cancelButton;
  
  /* is true after confirm has returned, if OK was clicked */
  public boolean confirmed = false;
  
  /**
   * shows a confirmation dialog with the given title, the given message and two
   * buttons with the given labels. The first button represents a positive
   * confirmation, the other a negative one. confirm returns true, if the user
   * selects the first button.
   */
  public static boolean confirm(String title, String msg, String ok, String cancel){
    ConfirmDialog d = new ConfirmDialog(title, msg, ok, cancel);
    // The dialog is modal, so show blocks until a button or closing hides it, and confirmed then
    // holds the answer.
    d.show();
    // Disposing the new owner frame disposes the dialog with it.
    d.getOwner().dispose();
    return d.confirmed;
  }
  
  ConfirmDialog(String title, String msg, String ok, String cancel) {
    // No owner is passed in, so a new Frame serves as owner.
    super(new Frame(), title, true);
    okButton = new Button(ok);
    okButton.addActionListener(this);
    cancelButton = new Button(cancel);
    cancelButton.addActionListener(this);
    Container buttons = new Panel(new FlowLayout(FlowLayout.CENTER, 5,0));
    buttons.add(new Panel()); // this is a hack
    buttons.add(okButton);
    buttons.add(cancelButton);
    buttons.add(new Panel()); // this is a hack
    this.setLayout(new BorderLayout(0,10));
    
    Label label = new Label(msg);
    add(label, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    pack();
    setResizable(false);
    AppMain.imageLoader.centerDialog(this);
    addWindowListener(this);
  }
  
  public void actionPerformed(ActionEvent e) {
    // Either button hides the dialog; only the OK button sets confirmed to true.
    confirmed = e.getSource() == okButton;
    setVisible(false);
  }
  
  public void windowClosing(WindowEvent e) {
    // Closing the window leaves confirmed false, the same result as cancel.
    setVisible(false);
  }
  public void windowOpened(WindowEvent e) {}
  public void windowClosed(WindowEvent e){}
  public void windowIconified(WindowEvent e){}
  public void windowDeiconified(WindowEvent e){}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
}
