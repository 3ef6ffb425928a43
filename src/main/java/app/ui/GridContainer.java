/*
 * Plain AWT container built with a given layout manager, keeping a reference to its owning grid
 * panel.
 */
package app.ui;

import java.awt.Container;
import java.awt.LayoutManager;

class GridContainer extends Container {
   private final ScrollableGridPanel owner;

   public GridContainer(ScrollableGridPanel owner, LayoutManager layout) {
      this.owner = owner;
      this.setLayout(layout);
   }
}
