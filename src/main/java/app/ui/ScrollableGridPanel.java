/*
 * Scrollable panel that turns a tree of layout bands and a vector of record hashtables into a grid
 * with one cell per record, between an optional header and footer. The GridBagLayout content sits
 * inside a null-layout viewport and is shifted by the two 16-pixel scroll bars. buildGrid cycles
 * through the templates to make a record panel per record, and layoutGroup fills it, recursing
 * into nested bands. createItem and attachChildren copy controls registered through bindTo with
 * the record number and apply the record's FormBinding values. Every widget made is kept in
 * itemList and handed to the host's finisher until clearContent runs.
 */
package app.ui;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.ID;

public class ScrollableGridPanel extends Widget {
   private ScrollBar verticalBar;
   private ScrollBar horizontalBar;
   /**
    * Holds header, record grid and footer stacked in rows 1, 2 and 3, and is sized to its
    * preferred size by refreshLayout.
    */
   private GridContainer content;
   /**
    * Has no layout manager, so the content's position set in onLoad is kept; sized to the panel
    * minus any visible bars.
    */
   private GridContainer viewport;
   /**
    * Controls registered through bindTo; createItem finds items here by id and attachChildren
    * finds their children.
    */
   public ItemList2 itemMap;
   /**
    * Every widget buildGrid creates, record panels included; emptied by clearContent.
    */
   public TargetList itemList;
   /**
    * Record templates used in turn, one per record, wrapping back to the first.
    */
   private ItemList2 templateMap;
   /**
    * Reset by buildGrid and raised once per layoutGroup call, so it counts record panels plus
    * every nested sub-record cell.
    */
   public int nestingCounter;

   public ScrollableGridPanel(Control control) {
      super(control);
      this.enabled = false;
      this.verticalBar = new ScrollBar(1, 0, 0, 1.0, 1, this);
      // A bar starts visible only when its flag byte is 1; otherwise updateScrollBars shows it
      // once content overflows.
      this.verticalBar.setVisible(this.model.getByte(Keys.SHOW_VERTICAL_BAR) == 1);
      this.horizontalBar = new ScrollBar(0, 0, 0, 1.0, 1, this);
      this.horizontalBar.setVisible(this.model.getByte(Keys.SHOW_HORIZONTAL_BAR) == 1);
      this.content = new GridContainer(this, new GridBagLayout());
      // The viewport has no layout manager, so the content keeps the location that onLoad gives
      // it.
      this.viewport = new GridContainer(this, null);
      this.viewport.add(this.content);
      this.setLayout(null);
      this.add(this.viewport);
      this.add(this.verticalBar);
      this.add(this.horizontalBar);
      this.itemMap = new ItemList2();
      Vector templates = this.model.getVector(Keys.TEMPLATES);
      if (templates.size() != 0) {
         this.templateMap = new ItemList2();

         for(int i = 0; i < templates.size(); ++i) {
            this.templateMap.add(((ElementData)templates.elementAt(i)).toTree());
         }
      } else {
         this.templateMap = new ItemList2();
         // Without configured templates, a copy of this panel's own control with record number -1
         // is the only template, so buildGrid always has templates.items[0].
         this.templateMap.add(control.copy(-1));
      }

      this.itemList = new TargetList();
   }

   public Dimension getContentSize() {
      return this.content.getSize();
   }

   /**
    * Registers a control and snapshots its control and parent ids; attachChildren later recurses
    * through the children using primaryId.
    */
   public void bindTo(Control control) {
      this.itemMap.add(control);
      control.primaryId = control.getId(IntConstants.CONTROL_ID).copy();
      control.secondaryId = control.getId(IntConstants.PARENT_ID).copy();
      // Only a control of id type 5 that already has a view gets that view switched off.
      if (control.getId(IntConstants.CONTROL_ID).type == 5 && control.view != null) {
         ((ImageCanvas)control.view).onEnabled(false);
      }

   }

   /**
    * Moves the content against the scroll values: horizontal 40 and vertical 100 put it at (-40,
    * -100), so that point shows at the viewport's top-left.
    */
   public void onLoad() {
      this.content.setLocation(-this.horizontalBar.getValue(), -this.verticalBar.getValue());
   }

   /**
    * The bars keep the default cursor while the containers follow the panel; the null checks let
    * this run while those parts are not created yet.
    */
   public void setCursor(Cursor cursor) {
      super.setCursor(cursor);
      if (this.verticalBar != null) {
         this.verticalBar.setCursor(Cursor.getDefaultCursor());
      }

      if (this.horizontalBar != null) {
         this.horizontalBar.setCursor(Cursor.getDefaultCursor());
      }

      if (this.content != null) {
         this.content.setCursor(cursor);
      }

      if (this.viewport != null) {
         this.viewport.setCursor(cursor);
      }

   }

   public void setData(Object key) {
      if (key.equals(Keys.SHOW_VERTICAL_BAR)) {
         if (this.model.getByte(key) == 1) {
            this.verticalBar.setVisible(true);
         } else {
            // With the flag off, the bar stays only if it still has a scroll range.
            this.verticalBar.setVisible(this.verticalBar.getMaximum() > 0);
         }
      } else if (key.equals(Keys.SHOW_HORIZONTAL_BAR)) {
         if (this.model.getByte(key) == 1) {
            this.horizontalBar.setVisible(true);
         } else {
            this.horizontalBar.setVisible(this.horizontalBar.getMaximum() > 0);
         }
      }

   }

   /**
    * The passed bounds are not read; updateViewport takes the bounds from the model.
    */
   public void onBounds(Rectangle bounds) {
      this.updateViewport();
   }

   public void onDetach() {
      if (this.verticalBar.isVisible()) {
         // Scrolls to the bottom when the vertical bar is showing.
         this.verticalBar.setValue(this.verticalBar.getMaximum());
      }

   }

   /**
    * Drops all cells, shrinks the content to nothing, releases itemList through the host and
    * resets the bars to no range.
    */
   public synchronized void clearContent() {
      PageBox host = this.getHostPanel();
      this.content.removeAll();
      this.content.setBounds(0, 0, 0, 0);
      this.itemList.clear(host);
      if (this.horizontalBar.isVisible()) {
         this.horizontalBar.setValues(0, 0, 1.0, 0);
      }

      this.verticalBar.setValues(0, 0, 1.0, 0);
      System.gc();
   }

   /**
    * Builds the whole grid: header, one record panel per record, footer, then a layout pass and a
    * type 1 dispatch to the created items; any exception is printed and rethrown as CXException
    * with error 29.
    */
   public synchronized void buildGrid(Vector records) throws CXException {
      try {
         PageBox host = this.getHostPanel();
         // The wait cursor is restored to defaultCursor at the end.
         this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         this.nestingCounter = 0;
         int templateIndex = 0;
         int column = 0;
         int row = 0;
         int parentNr = this.model.getId(IntConstants.CONTROL_ID).nr;
         // Rows of content: header takes row 1 when present, then the record grid, then the
         // footer.
         int outerRow = 1;
         DocumentReader table = this.model.getDocument(Keys.LAYOUT);
         Band root = table.getRoot();
         int columns = root.info.columns;
         int rows = root.info.rows;
         boolean verticalOrder = root.info.order == 1;
         if (root.header != null) {
            // Header and footer get no record values and record number -1, so no bindings are
            // applied to them.
            Widget header = this.createItem(this.content, root.header.key, null, host, -1, false);
            GridConstraints.constraints.set(1, outerRow++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, header.model.getInsets(Keys.INSETS));
            this.content.add(header, GridConstraints.constraints);
         }

         Container grid = new GridContainer(this, new GridBagLayout());

         for(int i = 0; i < records.size(); ++i) {
            ID recordId = new ID((byte)18, parentNr, (short)-1, (short)-1);
            recordId.dbcNr = i;
            // The record id, carrying the record index as dbcNr, is put into the template before
            // copying so the copy takes it.
            this.templateMap.items[templateIndex].put2(IntConstants.CONTROL_ID, recordId);
            Control recordControl = this.templateMap.items[templateIndex].copy(i);
            recordControl.visible = true;
            recordControl.put2(IntConstants.PARENT_ID, this.model.getId(IntConstants.CONTROL_ID).copy());
            PaintablePanel cell = new PaintablePanel(recordControl);
            cell.setLayout(new GridBagLayout());
            this.itemList.add(cell);
            host.finisher.add(cell);
            this.layoutGroup(root, cell, (Hashtable)records.elementAt(i), host, i);
            // GridBag positions are one-based here: the first record goes to column 1, row 1, with
            // the model's padding as insets.
            GridConstraints.constraints.set(column + 1, row + 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, this.model.getPadding());
            grid.add(cell, GridConstraints.constraints);
            // advance to the next cell, wrapping after the configured row or column limit
            if (verticalOrder) {
               ++row;
               if (rows > 0 && row == rows) {
                  row = 0;
                  ++column;
                  if (column == columns) {
                     break;
                  }
               }
            } else {
               // Horizontal order fills a row first. With columns 3 and rows 0, records 0 to 2
               // form row 1 and 3 to 5 row 2 without end, since row is at least 1 after a wrap and
               // never equals 0.
               ++column;
               if (columns > 0 && column == columns) {
                  column = 0;
                  ++row;
                  if (row == rows) {
                     break;
                  }
               }
            }

            ++templateIndex;
            if (templateIndex == this.templateMap.count) {
               templateIndex = 0;
            }

            // Resizing after every record keeps the content size and bars current while cells are
            // added; the final refresh below also covers a loop that ended by break.
            this.refreshLayout();
         }

         GridConstraints.constraints.set(1, outerRow++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
         this.content.add(grid, GridConstraints.constraints);
         if (root.footer != null) {
            Widget footer = this.createItem(this.content, root.footer.key, null, host, -1, false);
            GridConstraints.constraints.set(1, outerRow, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, footer.model.getInsets(Keys.INSETS));
            this.content.add(footer, GridConstraints.constraints);
         }

         this.refreshLayout();

         for(int i = 0; i < this.itemList.count; ++i) {
            // Record panels are skipped, since their ids were given type 18 above.
            if (this.itemList.items[i].model.visible && this.itemList.items[i].model.getId(IntConstants.CONTROL_ID).type != 18) {
               this.itemList.items[i].model.dispatcher.dispatch(1, null, true);
            }
         }

         this.setCursor(this.defaultCursor);
      } catch (Exception e) {
         e.printStackTrace();
         throw new CXException(new CXError(29));
      }
   }

   private void refreshLayout() {
      // Content takes its preferred size because the viewport has no layout manager to size it.
      this.content.setSize(this.content.getPreferredSize());
      this.content.validate();
      this.updateViewport();
   }

   /**
    * Lays out one group's children into target, and counts it in nestingCounter. Every item
    * created for a record, in its nested bands too, is copied with the record's number, as its
    * record panel and the bindings that statement 11 copies for it are, so its scripts name it.
    */
   private void layoutGroup(Band group, Container target, Hashtable values, PageBox host, int recordNr) {
      // Counted on entry, so each nested sub-record cell adds one as well.
      ++this.nestingCounter;

      Container child;
      Insets insets;
      for(int i = 0; i < group.getChildCount(); ++i) {
         GridItem item = group.getChild(i);
         // A frame becomes one element filled from this record's values; any other child is a
         // nested band built as header, sub-record grid and footer.
         if (item instanceof PageFrame) {
            ImageElement element = this.createItem(target, ((PageFrame)item).key, values, host, recordNr, false);
            child = element;
            insets = element.model.getInsets(Keys.INSETS);
         } else {
            Band subGroup = (Band)item;
            child = new GridContainer(this, new GridBagLayout());
            insets = new Insets(0, 0, 0, 0);
            int column = 0;
            int row = 0;
            int outerRow = 1;
            int columns = subGroup.info.columns;
            int rows = subGroup.info.rows;
            boolean verticalOrder = subGroup.info.order == 1;
            if (subGroup.header != null) {
               // deep is true here, so bindings inside nested record vectors of values are applied
               // to the header too.
               Widget header = this.createItem(this.content, subGroup.header.key, values, host, recordNr, true);
               GridConstraints.constraints.set(1, outerRow++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, header.model.getInsets(Keys.INSETS));
               child.add(header, GridConstraints.constraints);
            }

            Container grid = new GridContainer(this, new GridBagLayout());
            // values must hold a Vector under the band's node id; a missing entry throws, which
            // buildGrid turns into CXException.
            Vector groupRecords = (Vector)values.get(new Integer(subGroup.nodeId));

            for(int j = 0; j < groupRecords.size(); ++j) {
               GridContainer cell = new GridContainer(this, new GridBagLayout());
               // Sub-records keep the outer record number, so all their items are copied as part
               // of the same record.
               this.layoutGroup(subGroup, cell, (Hashtable)groupRecords.elementAt(j), host, recordNr);
               GridConstraints.constraints.set(column + 1, row + 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
               grid.add(cell, GridConstraints.constraints);
               // Same wrapping and cut-off as the record grid in buildGrid.
               if (verticalOrder) {
                  ++row;
                  if (rows > 0 && row == rows) {
                     row = 0;
                     ++column;
                     if (column == columns) {
                        break;
                     }
                  }
               } else {
                  ++column;
                  if (columns > 0 && column == columns) {
                     column = 0;
                     ++row;
                     if (row == rows) {
                        break;
                     }
                  }
               }
            }

            GridConstraints.constraints.set(1, outerRow++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
            child.add(grid, GridConstraints.constraints);
            if (subGroup.footer != null) {
               Widget footer = this.createItem(this.content, subGroup.footer.key, values, host, recordNr, true);
               GridConstraints.constraints.set(1, outerRow, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, footer.model.getInsets(Keys.INSETS));
               child.add(footer, GridConstraints.constraints);
            }
         }

         // The child takes the grid position and spans stored on its layout item, shifted to
         // one-based.
         GridConstraints.constraints.set(item.gridX + 1, item.row + 1, item.columnSpan, item.rowSpan, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets);
         target.add(child, GridConstraints.constraints);
      }

   }

   /**
    * Copies the control registered under id with the record number, makes its widget, fills it
    * from values when given, dispatches type 0, then builds its children.
    */
   private ImageElement createItem(Container parent, ID id, Hashtable values, PageBox host, int recordNr, boolean deep) {
      // Copying with the record's number gives each record its own control.
      Control control = this.itemMap.findById(id).copy(recordNr);
      ImageElement element = (ImageElement)AppMain.imageLoader.createWidget(control);
      this.itemList.add(element);
      host.finisher.add(element);
      if (values != null) {
         this.fillValues(element.model, values, deep);
      }

      element.model.dispatcher.dispatch(0, null, false);
      this.attachChildren(id, element, values, host, recordNr, deep);
      return element;
   }

   private void attachChildren(ID parentId, Widget parent, Hashtable values, PageBox host, int recordNr, boolean deep) {
      // Children are taken from itemMap by parent id, each copied with the same record number and
      // filled the same way.
      ItemList2 children = this.itemMap.filterBy(parentId);

      for(int i = 0; i < children.count; ++i) {
         Control control = children.items[i].copy(recordNr);
         if (values != null) {
            this.fillValues(control, values, deep);
         }

         Widget widget = AppMain.imageLoader.createWidget(control);
         widget.setVisibleRaw(control.visible);
         this.itemList.add(widget);
         host.finisher.add(widget);
         widget.model.dispatcher.dispatch(0, null, false);
         byte type = control.getId(IntConstants.CONTROL_ID).type;
         // Type 15 children become tabs at their stored tab index, type 14 join an auto tab panel,
         // all others are plain children.
         if (type == 15) {
            ((TabPanel)parent).addTab((ImagePanel)widget, control.getByte(IntConstants.TAB_INDEX));
         } else if (type == 14) {
            ((AutoTabPanel)parent).addTab((PaintablePanel)widget);
         } else {
            parent.addChild(widget);
         }

         // Type 21 children skip the bounds update and state refresh.
         if (type != 21) {
            control.updateBounds(false);
            widget.refreshState();
         }

         // Depth-first: a child's own children are attached before its next sibling.
         this.attachChildren(control.primaryId, widget, values, host, recordNr, deep);
      }

   }

   private void fillValues(Control control, Hashtable values, boolean deep) {
      this.notifyListeners(control, control.getId(IntConstants.CONTROL_ID), values, deep);
   }

   /**
    * Gathers bindings whose descriptor matches id ignoring dbcNr, then applies each with its value
    * from this table.
    */
   private void notifyListeners(Control control, ID id, Hashtable values, boolean deep) {
      Vector bindings = new Vector();
      Enumeration keys = values.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         if (key instanceof FormBinding) {
            FormBinding binding = (FormBinding)key;
            if (binding.descriptor.equalsWithoutDbcNr(id)) {
               if (binding.kind == 1) {
                  bindings.addElement(binding);
               } else {
                  // Non-kind-1 bindings go to the front, so they run before kind 1. Example found
                  // in order A (kind 2), B (kind 1), C (kind 3): applied order is C, A, B.
                  bindings.insertElementAt(binding, 0);
               }
            }
         } else if (deep) {
            // In deep mode, non-binding keys hold nested record vectors; their bindings are
            // applied by the recursive call, one level only, before this level's.
            Vector nested = (Vector)values.get(key);

            for(int i = 0; i < nested.size(); ++i) {
               this.notifyListeners(control, id, (Hashtable)nested.elementAt(i), false);
            }
         }
      }

      for(int i = 0; i < bindings.size(); ++i) {
         FormBinding binding = (FormBinding)bindings.elementAt(i);
         binding.applyTo(control, values.get(binding));
      }

   }

   private void updateViewport() {
      Dimension size = this.content.getSize();
      int height = size.height;
      int width = size.width;
      Rectangle bounds = this.model.getBounds();
      // Picks which bars are needed; 16 is the bar thickness, so one bar can force the other.
      if (height > bounds.height && width > bounds.width) {
         this.updateScrollBars(true, true, bounds, height, width);
      } else if (height > bounds.height) {
         // Example bounds 200x150, content 190x300: height overflows, and width 190 exceeds 184
         // left beside the vertical bar, so both bars are needed.
         this.updateScrollBars(true, width > bounds.width - 16, bounds, height, width);
      } else if (width > bounds.width) {
         this.updateScrollBars(height > bounds.height - 16, true, bounds, height, width);
      } else {
         this.updateScrollBars(false, false, bounds, height, width);
      }

      this.viewport.setBounds(0, 0, bounds.width - (this.verticalBar.isVisible() ? 16 : 0), bounds.height - (this.horizontalBar.isVisible() ? 16 : 0));
   }

   private final void updateScrollBars(boolean vertical, boolean horizontal, Rectangle bounds, int height, int width) {
      if (horizontal) {
         // Ratio is the visible fraction and the maximum is content minus visible extent. Example
         // width 400, bounds width 200, vertical bar on: ratio 184/400 = 0.46, maximum 216.
         double ratio = (double)(bounds.width - (vertical ? 16 : 0)) / width;
         this.horizontalBar.setValues(0, width - bounds.width + (vertical ? 16 : 0), ratio, 0);
      } else {
         this.horizontalBar.setValues(0, 0, 1.0, 0);
      }

      if (vertical) {
         double ratio = (double)(bounds.height - (horizontal ? 16 : 0)) / height;
         this.verticalBar.setValues(0, height - bounds.height + (horizontal ? 16 : 0), ratio, 0);
      } else {
         this.verticalBar.setValues(0, 0, 1.0, 0);
      }

      // A set flag keeps a bar visible even without overflow.
      this.horizontalBar.setVisible(horizontal || this.model.getByte(Keys.SHOW_HORIZONTAL_BAR) == 1);
      this.verticalBar.setVisible(vertical || this.model.getByte(Keys.SHOW_VERTICAL_BAR) == 1);
      this.layoutScrollBars(bounds);
   }

   private void layoutScrollBars(Rectangle bounds) {
      boolean verticalVisible = this.verticalBar.isVisible();
      boolean horizontalVisible = this.horizontalBar.isVisible();
      if (verticalVisible) {
         // Bars hug the right and bottom edges; when both show, each is shortened by 16 to leave
         // the corner free.
         this.verticalBar.setBounds(bounds.width - 16, 0, 16, bounds.height - (horizontalVisible ? 16 : 0));
         this.verticalBar.setIncrement(this.model.getInt(Keys.VERTICAL_INCREMENT));
      }

      if (horizontalVisible) {
         this.horizontalBar.setBounds(0, bounds.height - 16, bounds.width - (verticalVisible ? 16 : 0), 16);
         this.horizontalBar.setIncrement(this.model.getInt(Keys.HORIZONTAL_INCREMENT));
      }

      // The viewport is sized again after the bars, so it matches their final visibility.
      this.viewport.setBounds(0, 0, bounds.width - (verticalVisible ? 16 : 0), bounds.height - (horizontalVisible ? 16 : 0));
   }
}
