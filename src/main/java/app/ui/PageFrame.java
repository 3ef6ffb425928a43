/*
 * Reads six ints, four for GridItem and two forming a Dimension, in argument order, then reads the
 * ID key.
 */
package app.ui;

import java.awt.Dimension;
import java.io.DataInput;
import java.io.IOException;

import xdev.ID;

public class PageFrame extends GridItem {
   public ID key;

   public PageFrame(Band band, DataInput input) throws IOException {
      super(band, input.readInt(), input.readInt(), input.readInt(), input.readInt(), new Dimension(input.readInt(), input.readInt()));
      this.key = new ID(input);
   }
}
