/*
 * Mouse listener for one control and its widget that keeps popups and grouped selectable controls
 * in step with the pointer, using state held by the widget's host PageBox. Entering a control
 * finds its nearest qualifying ancestor, shows that control's parent while hiding the rest of its
 * group, and trims the PageBox path of group names. Releasing hides every such parent and empties
 * the path. The PageBox is fetched on first use and cached.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.NoSuchElementException;

public class MouseHandler extends MouseAdapter implements IntConstants {

	private Control component;
	private Widget view;
	private PageBox state;

	public MouseHandler(Control component, Widget view) {
		this.component = component;
		this.view = view;
	}

	private PageBox getState() {
		if (this.state == null) {
			this.state = this.view.getHostPanel();
		}
		return this.state;
	}

	public void mousePressed(MouseEvent evt) {
		final PageBox state = getState();
		// Pressing on a control other than the open popup collapses the popup.
		if (state.openPopup != null) {
			if (!state.openPopup.model.equals(this.component)) {
				state.openPopup.onStateChange(false);
			}
		}
	}

	/**
	 * Any release hides the parent of every control whose CONTROL_ID has type 7 and whose VALUE_66
	 * is set, then empties the group path.
	 */
	public void mouseReleased(MouseEvent evt) {
		final Control[] controls = getState().finisher.getTargets();
		final int l = controls.length;
		for (int i = 0; i < l; i++) {
			if (controls[i].getId(CONTROL_ID).type == 7
					&& controls[i].getBoolean(VALUE_66)
					&& controls[i].parentControl != null) {
				controls[i].parentControl.setVisible(false);
			}
		}
		getState().elements.removeAllElements();
	}

	public void mouseEntered(MouseEvent evt) {
		final PageBox state = getState();
		// Shows the wait cursor while the host panel is loading; otherwise the widget's own
		// default cursor is restored.
		this.view.setCursor(this.view.getHostPanel().loading ?
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) :
				this.view.defaultCursor);
		state.hoverWidget = this.view;
		Control selectable = findSelectable(this.component);
		if (selectable != null) {
			String target = selectable.getString(VALUE_65);
			updateGroup(target, selectable);
			pushPath(target);
			// If the group was already on the path, the names above it are popped and their groups
			// hidden. With path A,B,C and a target in group B, group C is hidden and the path
			// becomes A,B. A newly pushed target is already last, so nothing is popped.
			String last = lastPathEntry();
			while (last.length() > 0 && !last.equals(target)) {
				updateGroup(last, null);
				state.elements.removeElementAt(state.elements.size()-1);
				last = lastPathEntry();
			}
		}
	}

	private final String lastPathEntry() {
		try {
			return (String) getState().elements.lastElement();
		}
		catch (NoSuchElementException nsee) {
			return "";
		}
	}

	/**
	 * Walks up the PARENT_ID chain until a control qualifies. Returns null if the chain ends or
	 * a parent is not found.
	 */
	private final Control findSelectable(final Control current) {
		// A control qualifies when its CONTROL_ID type is 7 and VALUE_66 is set; otherwise the
		// search moves on to the control found for its PARENT_ID.
		Control selectable = null;
		if (current.getId(CONTROL_ID).type == 7
				&& current.getBoolean(VALUE_66)) {
			selectable = current;
		}
		else if (current.getId(PARENT_ID) != null
				&& !current.getId(PARENT_ID).isEmpty()) {
			Control parent = getState().finisher.findById(
					current.getId(PARENT_ID));
			if (parent != null) {
				selectable = findSelectable(parent);
			}
		}
		return selectable;
	}

	private final void pushPath(final String target) {
		final PageBox state = getState();
		boolean found = false;
		final int l = state.elements.size();
		for (int i = 0; i < l; i++) {
			// Keeps group names unique on the path; a name that is already present is not added
			// again.
			if (((String) state.elements.elementAt(i)).equals(target)) {
				found = true;
				break;
			}
		}
		if (!found) {
			state.elements.addElement(target);
		}
	}

	private final void updateGroup(final String groupName,
								   final Control checked) {
		final Control[] controls = getState().finisher.getTargets();
		final int l = controls.length;
		for (int i = 0; i < l; i++) {
			if (controls[i].getId(CONTROL_ID).type == 7
					&& controls[i].getBoolean(VALUE_66)
					&& controls[i].parentControl != null
					&& controls[i].getString(VALUE_65).equals(groupName)) {
				// When a control is given, only its parent stays visible within the group; with
				// null, every parent in the group is hidden.
				controls[i].parentControl.setVisible(
					checked != null ? controls[i].equals(checked) : false);
			}
		}
	}

}
