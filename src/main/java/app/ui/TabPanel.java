/*
 * A control whose look is one of up to four image panels, indexed 0 to 3, with only the selected
 * one visible. Mouse handlers choose a panel index by trying a preference list and store the first
 * index with a panel under VALUE_63; setData reacts to VALUE_63 by showing that panel. A non-empty
 * VALUE_65 puts the control in a group where pressing it clears SELECTED on other type-7 controls
 * with the same VALUE_65. Every mouse event except drag is then forwarded to the model's
 * dispatcher.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class TabPanel extends Widget implements MouseListener, MouseMotionListener {

	/**
	 * Slots may be null; every loop and selectTab skip empty ones.
	 */
	public ImagePanel tabs[];
	private int selectedIndex = 0;

	public TabPanel(Control model) {
		super(model);
		this.enabled = false;
		setLayout(null);

		tabs = new ImagePanel[4];
		tabPanel = this;
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void addTab(ImagePanel p, byte index) {
		p.addMouseListener(model.dispatcher);
		p.addMouseMotionListener(model.dispatcher);
		p.addFocusListener(model.dispatcher);
		tabs[index] = p;
		// Only panel 0 starts visible, matching the initial selectedIndex.
		p.setVisible(index == 0);
		add(p);
		attachMouseHandlers(p);
	}

	public void onBounds(Rectangle bounds) {
		for (int i = 0; i < tabs.length; i++)
			if (tabs[i] != null) {
				// Each panel is sized to the whole control, so all panels overlap and only
				// visibility tells them apart.
				tabs[i].model.putInt(CONTROL_WIDTH, bounds.width);
				tabs[i].model.putInt(CONTROL_HEIGHT, bounds.height);
				tabs[i].model.updateBounds(false);
				tabs[i].model.refresh();
			}
	}

	public void setData(Object value) {
		if (value.equals(VALUE_63)) {
			byte index = model.getByte(VALUE_63);
			if (selectedIndex != index) {
				selectedIndex = index;
				for (int i = 0; i < tabs.length; i++)
					if (tabs[i] != null) {
						boolean sel = i == selectedIndex;
						// Calls setVisible only on panels whose visibility has to change.
						if (tabs[i].isVisible() ? !sel : sel)
							tabs[i].setVisible(sel);
					}

				repaint(0);
			}
		}
	}

	public void mouseEntered(MouseEvent e) {

		// Without a group, hovering shows the parent control and leaving hides it.
		if (model.getString(VALUE_65).length() == 0 && model.parentControl != null)
			model.parentControl.setVisible(true);

		if (model.getBoolean(SELECTED))
			selectTab(new byte[] {3, 1, 0});
		else
			selectTab(new byte[] {1, 0});

		model.dispatcher.mouseEntered(e);
	}

	public void mouseExited(MouseEvent e) {

		if (model.getString(VALUE_65).length() == 0 && model.parentControl != null)
			model.parentControl.setVisible(false);

		if (model.getBoolean(SELECTED))
			selectTab(new byte[] {3, 0});
		else
			model.putByte(VALUE_63, (byte) 0);

		model.dispatcher.mouseExited(e);
	}

	public void mousePressed(MouseEvent e) {

		if (model.getString(VALUE_65).length() > 0 && !model.getBoolean(VALUE_66)) {
			Control c[] = getHostPanel().finisher.getTargets();

			int klen = c.length;
			for (int k = 0; k < klen; k++)
				if (c[k].getId(CONTROL_ID).type == 7 && c[k].getString(VALUE_65).equals(model.getString(VALUE_65)) && !c[k].equals(model)) {
					c[k].putBoolean(SELECTED, false);
					c[k].putByte(VALUE_63, (byte) 0);
					if (c[k].parentControl != null)
						c[k].parentControl.setVisible(false);
				}
			model.putBoolean(SELECTED, true);
			selectTab(new byte[] {3, 2, 0});

			if (model.parentControl != null)
				model.parentControl.setVisible(true);

		} else
			selectTab(new byte[] {2, 1, 0});

		model.dispatcher.mousePressed(e);

	}

	public void mouseReleased(MouseEvent e) {
		if (model.getString(VALUE_65).length() == 0)
			selectTab(new byte[] {1, 0});
		model.dispatcher.mouseReleased(e);
	}

	public void mouseClicked(MouseEvent e) {
		model.dispatcher.mouseClicked(e);
	}

	public void mouseMoved(MouseEvent e) {
		model.dispatcher.mouseMoved(e);
	}

	public void mouseDragged(MouseEvent e) {

	}

	public void setCursor(Cursor c) {
		super.setCursor(c);
		for (int i = 0; i < tabs.length; i++)
			if (tabs[i] != null)
				tabs[i].setCursor(c);
	}

	/**
	 * Stores the first index in the list that has a panel: with {3, 1, 0}, a null tabs[3] and a
	 * set tabs[1], it stores 1; if none exist, the model is left unchanged.
	 */
	private void selectTab(byte[] list) {
		for (int i = 0; i < list.length; i++)
			if (tabs[list[i]] != null) {
				model.putByte(VALUE_63, list[i]);
				break;
			}
	}

}
