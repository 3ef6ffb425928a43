/*
 * Shows a blocking message box owned by its own hidden frame. showMessage builds the box, waits
 * while it is shown, then releases the window resources.
 */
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

/**
 * Modal message box with one label and an OK button; the button and the window close box both only
 * hide it, and showMessage then disposes it.
 */
public class MessageDialog extends Dialog implements ActionListener, WindowListener {

    MessageDialog(String title, String message)
    {
        // The dialog is modal, so show() in showMessage blocks until actionPerformed or
        // windowClosing hides it.
        super(new Frame(), title, true);
        Button button = new Button("OK");
        button.addActionListener(this);
        Container panel = new Panel(new FlowLayout());
        // The empty panels only pad the button within its flow row.
        panel.add(new Panel());
        panel.add(button);
        panel.add(new Panel());
        setLayout(new BorderLayout(0, 10));
        add(new Label(message), "Center");
        add(panel, "South");
        // pack sizes the dialog to the label and button before centering, so centering works on
        // the final size.
        pack();
        setResizable(false);
        AppMain.imageLoader.centerDialog(this);
        // Without this listener, the close box would leave the modal dialog showing and show()
        // would not return.
        addWindowListener(this);
    }

    public void actionPerformed(ActionEvent ae)
    {
        setVisible(false);
    }

    public void windowClosing(WindowEvent windowevent)
    {
        setVisible(false);
    }

    public void windowOpened(WindowEvent windowevent)
    {
    }

    public void windowClosed(WindowEvent windowevent)
    {
    }

    public void windowIconified(WindowEvent windowevent)
    {
    }

    public void windowDeiconified(WindowEvent windowevent)
    {
    }

    public void windowActivated(WindowEvent windowevent)
    {
    }

    public void windowDeactivated(WindowEvent windowevent)
    {
    }

    public static void showMessage(String title, String message)
    {
        MessageDialog dialog = new MessageDialog(title, message);
        dialog.show();
        // Disposing the owner frame disposes the dialog with it.
        dialog.getOwner().dispose();
    }
}
