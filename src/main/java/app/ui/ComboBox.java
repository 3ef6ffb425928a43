package app.ui;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** A list box that may also appear as a combo box (popup).
 *
 * <p>When the control type is a combo box, only the header is shown until the widget
 * is clicked. On expanding, the widget is moved from its parent into the host panel
 * returned by {@code getHostPanel()}; on collapsing it is moved back to its parent.</p>
 */
public class ComboBox extends Widget implements MouseListener, MouseMotionListener {
	private ScrollBar scrollBar;
	private DropButton dropButton; // only for combo box
	private FontMetrics metrics;
	private boolean expanded=false;  // only for combo box
	private int[] insets;
	private int rowHeight;
	private int textBaseline;
	private int headerHeight;
	private int scrollOffset=0;
	private int hoverRow=-1;
	private byte listType;
	private Container originalParent;  // only for combo box
	private Point originalLocation;  // only for combo box

	public ComboBox(Control control) {
		super(control);
		setLayout(null);

		listType=control.getId(IntConstants.CONTROL_ID).type;
		// combo box only
		if (listType==11) {
			dropButton=new DropButton(this);
			add(dropButton);
			addMouseMotionListener(this);
		}
		updateScrollBar();
		addMouseListener(this);
	}

	public void setData(Object data) {
		if (data.equals(IntConstants.ITEMS)) { // the item list
			updateScrollBar();
			model.updateBounds(false);
			model.refresh(); // scrollbar state might have changed
		}
	}

	private void updateScrollBar() {
		// determine if there are enough items that require a scrollbar
		int windowItems=model.getInt(IntConstants.VISIBLE_ROWS); // amount of displayed items
		ItemList items=model.getSpec(IntConstants.ITEMS); // the item list
		int overhang=items.size() - windowItems;  // amount of items by which the list is too long
		if (overhang>0) { // too many items
			// For example, 5 visible rows of 20 items give an overhang of 15 and a thumb of 0.25.
			double thumbSize=(double)windowItems/items.size();
			if (scrollBar==null) {
				scrollBar=new ScrollBar(1, 0, overhang, thumbSize, 1, this);
			} else {
				scrollBar.setValues(0, overhang, thumbSize, 0);
			}
			// The bar is added again on every update, including when it was created earlier.
			add(scrollBar);
		} else {
			if (scrollBar!=null) {
				remove(scrollBar);
				scrollBar=null;
			}
		}
	}

	public void onBounds(Rectangle rect) {
		insets=model.getPaddings();
		metrics=getFontMetrics(model.getFont());
		rowHeight=metrics.getHeight()+2;
		// active stays false while the size is recomputed and becomes true once the height has
		// been stored.
		active=false;
		if (listType==11) {
			textBaseline=metrics.getHeight()-metrics.getMaxDescent()+insets[0];
			headerHeight=metrics.getHeight()+2;
			// Example: font height 14 gives rowHeight and headerHeight 16; with insets of 2 above
			// and below and 5 rows, expanded gives 16+4+80=100 and collapsed gives 20.
			if (expanded)	{ // expand if popped up
				rect.height=headerHeight
				+insets[0]+insets[2]
				+model.getInt(IntConstants.VISIBLE_ROWS)*rowHeight;
				// The stored height is also the lower bound for clicks in mousePressed.
				model.putInt(IntConstants.CONTROL_HEIGHT, rect.height);
			} else { // only render header if not popped up
				rect.height=headerHeight + insets[0]+insets[2];
				model.putInt(IntConstants.CONTROL_HEIGHT, rect.height);
			}
		} else{
			// A list box always counts as expanded, so its scroll bar is visible and its body is
			// painted.
			expanded=true;
			textBaseline=metrics.getHeight()-metrics.getMaxDescent();
			headerHeight=0;
			rect.height=model.getInt(IntConstants.VISIBLE_ROWS)*rowHeight
			+insets[0]+insets[2];
			model.putInt(IntConstants.CONTROL_HEIGHT, rect.height);
		}
		active=true;
		if (scrollBar!=null) {
			scrollBar.setValue(scrollOffset);
			// The scroll bar width of 16 must match the width subtracted in paintBody and
			// mousePressed.
			scrollBar.setBounds(rect.width-insets[3]-16, insets[0]+headerHeight, 16, rect.height-insets[0]-insets[2]-headerHeight);
			scrollBar.setVisible(expanded);
		}
		if (dropButton!=null) {
			dropButton.setBounds(rect.width-headerHeight-insets[3], insets[0], headerHeight, headerHeight);
		}
	}

	public void toggle() {
		onStateChange(!expanded);
	}

	public void onStateChange(final boolean expand) {
		PageBox container=getHostPanel(); // the popup panel
		expanded=expand;
		// Bounds are recomputed before the widget is moved, so it arrives in its new parent at its
		// new height.
		model.updateBounds(false);  // grow the combo box
		model.refresh();
		if (expanded) {
			container.openPopup=this;
			originalParent=getParent();
			// The location is saved before conversion to host coordinates, so collapsing can
			// restore it in parent coordinates.
			originalLocation=getLocation();
			Point toHost=getLocation();
			toHostCoords(toHost);
			originalParent.remove(this);
			setLocation(toHost);
			// Index 0 puts the popup on top of the host's other children in AWT's z-order.
			container.add(this, 0);
			Rectangle rect=getBounds();
			container.repaint(rect.x, rect.y, rect.width, rect.height);
		} else if (originalParent!=null) {
			container.openPopup=null;
			container.remove(this);
			setLocation(originalLocation);
			// The widget is reinserted at its stored index, which keeps its original stacking
			// among its siblings.
			originalParent.add(this, model.getInt(IntConstants.CHILD_INDEX));
			Rectangle rect=getBounds();
			originalParent.repaint(rect.x, rect.y, rect.width, rect.height);
		}
	}

	public void refreshState() {
		super.refreshState();
		if (scrollBar!=null) {
			scrollBar.updateShading();
		}
		if (dropButton!=null) {
			dropButton.updateShading();
		}
	}

	public void paintBackground(Graphics g) {
		Rectangle rect=model.getBounds();
		paintGradient(g, 0, 0, rect.width, rect.height);
		if (listType==11) {
			if (expanded) {  // only render list body if popped up
				paintBody(g);
				g.setColor(model.getReference(IntConstants.FONT_COLOR).toColor());
				g.drawLine(0, headerHeight+insets[0], rect.width, headerHeight+insets[0]);
			}
			ItemList items=model.getSpec(IntConstants.ITEMS);
			int selected=items.getFirstSelected();
			if (selected >= 0) {
				g.setColor(model.getReference(IntConstants.FONT_COLOR).toColor());
				g.setFont(model.getFont());
				// The header always shows the first selected label, whether or not the popup is
				// open.
				g.drawString(items.getLabel(selected), insets[1]+2, insets[0]+textBaseline);
			}
		} else {  // list box
			paintBody(g);
		}
		paintBorder(g, rect.width, rect.height);
	}

	private void paintBody(Graphics g) {
		g.setColor(model.getReference(IntConstants.FONT_COLOR).toColor());
		g.setFont(model.getFont());
		int y=0;
		ItemList list=model.getSpec(IntConstants.ITEMS); // the item list
		int from;
		int to;
		int scrollBarWidth;
		if (scrollBar!=null) {
			from=scrollBar.getValue();
			// Since the scroll value never exceeds the overhang, from plus the visible row count
			// stays within the list.
			to=from+model.getInt(IntConstants.VISIBLE_ROWS);
			scrollBarWidth=16;
		} else {
			from=0;
			to=list.size();
			scrollBarWidth=0;
		}
		for (int i=from; i<to; i++) {
			if ((model.getId(IntConstants.CONTROL_ID).type==11 && hoverRow==i)/*hover mode for combo-boxes*/
			||  (model.getId(IntConstants.CONTROL_ID).type==10 && list.isSelected(i))) { // selection mode for list boxes
				g.setColor(model.getReference(IntConstants.SELECTION_BACKGROUND).toColor());
				g.fillRect(insets[1],
						   insets[0]+y*rowHeight+headerHeight,
						   model.getInt(IntConstants.CONTROL_WIDTH)-insets[1]-insets[3]-scrollBarWidth,
						   rowHeight);
				g.setColor(model.getReference(IntConstants.SELECTION_FOREGROUND).toColor());
			} else {
				g.setColor(model.getReference(IntConstants.FONT_COLOR).toColor());
			}
			g.drawString(list.getLabel(i),
						 insets[1]+2,
						 insets[0]+y*rowHeight+ textBaseline+headerHeight);
			y++;
		}
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mousePressed(MouseEvent ev) {
		// The first press on a closed combo box only opens it; choosing a row needs a second
		// press.
		if (listType==11 && !expanded) { // open the combo-box popup
			onStateChange(true);
		} else if (listType==10 || (listType==11 && expanded)) {  // selected an item
			int mouseX=ev.getPoint().x;
			int mouseY=ev.getPoint().y;
			if (mouseX > insets[1]  // click was not in border area
			&&  mouseY > insets[0]+headerHeight  // click was not in border or header area
			&&  mouseY < model.getInt(IntConstants.CONTROL_HEIGHT) - insets[2]
			&&  mouseX < model.getInt(IntConstants.CONTROL_WIDTH) - insets[3]  - (scrollBar!=null ? 16 : 0)) { // click inside the list area
				int row=rowAt(ev.getPoint());
				if (row >=0 ) {
					ItemList list=model.getSpec(IntConstants.ITEMS); // get the item list
					if (listType==10 // is a list box
					&&  ev.isControlDown() // CTRL key pressed
					&&  list.multiple){ // list multiple selection is allowed
						// With Ctrl held on a multi-select list box, the row's state is toggled
						// and other rows keep their state.
						boolean newState = !list.isSelected(row); // select/deselect row
						list.selected.setElementAt(newState ? Boolean.TRUE : Boolean.FALSE, row); // update selection
					} else {
						list.selectIndex(row); // select the new row
					}
					model.dispatcher.dispatch(12, ev, true);
				}
				// Any press inside the list area closes the popup, even one below the last item.
				onStateChange(false); // hide the combo-box popup
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		if (expanded) {
			int old=hoverRow;
			hoverRow=rowAt(e.getPoint());
			if (hoverRow!=old) {
				// Mouse movement is tracked only for combo boxes, because only they register this
				// listener.
				model.refresh(); // only redraw if the hover row changed
			}
		}
	}

	private int rowAt(Point pt) {
		// Example: insets[0]=2, header 16, rowHeight 16 and y=40 give (40-18)/16=1, plus the
		// scroll offset. Division truncates toward zero, so points up to one row above the list
		// also give row 0.
		int row=(pt.y - insets[0] - headerHeight)/rowHeight // insets=border/padding; headerHeight is 0 for list boxes
		+
		(scrollBar!=null ? scrollBar.getValue() : 0); // add scroll offset if a scroll bar is present
		return row >=0 && row < model.getSpec(IntConstants.ITEMS).size() ? row : -1;
	}

	public void onLoad() {
		// Without a scroll bar the list is not scrolled.
		scrollOffset=scrollBar!=null ? scrollBar.getValue() : 0;
		model.refresh();
	}

	/** The click button of a combo-box (a little arrow button), showing or hiding the combo box popup. */
	private class DropButton extends ShadeableComponent implements MouseListener {
		private ComboBox owner;
		private int[] xPoints = new int[3];  // to draw the triangle
		private int[] yPoints = new int[3];
		private Point arrowCenter;

		DropButton(ComboBox owner) {
			super(owner.model);
			this.owner=owner;
			// The shared MouseHandler is registered before this listener, so it sees each press
			// before the toggle does.
			addMouseListener(new MouseHandler(owner.model, owner));
			addMouseListener(this);
		}

		public void paintContent(Graphics g) {
			int w=getSize().width;
			int h=getSize().height;
			g.setColor(owner.model.getReference(IntConstants.BUTTON_FACE).toColor());
			// render fill
			g.fillRect(0, 0, w, h);
			// render border
			g.setColor(owner.model.getReference(IntConstants.BUTTON_OUTER_LIGHT).toColor());
			// outer top and left edges
			g.drawLine(0,   0,   w-2, 0);
			g.drawLine(0,   0,   0,   h-2);
			g.setColor(owner.model.getReference(IntConstants.BUTTON_OUTER_SHADOW).toColor());
			// outer bottom and right edges
			g.drawLine(0,   h-1, w-1, h-1);
			g.drawLine(w-1, 0,   w-1, h-1);
			g.setColor(owner.model.getReference(IntConstants.BUTTON_INNER_LIGHT).toColor());
			// inner top and left edges
			g.drawLine(1,   1,   w-3, 1);
			g.drawLine(1,   1,   1,   h-3);
			g.setColor(owner.model.getReference(IntConstants.BUTTON_INNER_SHADOW).toColor());
			// inner bottom and right edges
			g.drawLine(1,   h-2, w-2, h-2);
			g.drawLine(w-2, 1,   w-2, h-2);
			// draw triangle (pointing down)
			g.setColor(owner.model.getReference(IntConstants.BUTTON_ARROW).toColor());
			// Both coordinates come from the width, which matches the square button set in
			// onBounds; w=16 gives the points (5,6), (12,6) and (8,10).
			arrowCenter=new Point(w/2-3, w/2-2);
			xPoints[0]=arrowCenter.x;   yPoints[0]=arrowCenter.y;
			xPoints[1]=arrowCenter.x+7; yPoints[1]=arrowCenter.y;
			xPoints[2]=arrowCenter.x+3; yPoints[2]=arrowCenter.y+4;
			g.fillPolygon(xPoints, yPoints, 3);
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
			owner.toggle();
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}
	}
}
