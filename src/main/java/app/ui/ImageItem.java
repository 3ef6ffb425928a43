/*
 * Layout item that draws one image at its own bounds, which start at the origin sized to the
 * image. getBounds returns the live rectangle, so whoever moves it changes where paintLayer draws.
 * The item always reports itself as a break and never as tab, newline or space, with zero
 * baseline, descent and leading.
 */
package app.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Fixed layout item that paints one image.
 */
public class ImageItem implements Layoutable {
   protected Rectangle r;
   protected ColumnDef handler;
   protected Image image;
   protected String text;

   public ImageItem(Image image, String text) {
      this.image = image;
      this.text = text;
      // With a null observer, getWidth and getHeight return -1 while the image size is not yet
      // known, which gives a negative size here.
      this.r = new Rectangle(0, 0, image.getWidth(null), image.getHeight(null));
   }

   public boolean isTab() {
      return false;
   }

   public boolean isNewline() {
      return false;
   }

   public boolean isBreak() {
      return true;
   }

   public boolean isSpace() {
      return false;
   }

   public int getBaseline() {
      return 0;
   }

   public void setBaseline(int baseline) {
   }

   /**
    * The control is not read; the copy shares image and text but starts without a handler.
    */
   public Layoutable withAttributes(Control control) {
      return new ImageItem(this.image, this.text);
   }

   public void paintLayer(Graphics graphics, int layer) {
      graphics.drawImage(this.image, this.r.x, this.r.y, null);
   }

   public int getDescent() {
      return 0;
   }

   public ColumnDef getHandler() {
      return this.handler;
   }

   public int getLeading() {
      return 0;
   }

   public Rectangle getBounds() {
      return this.r;
   }

   public void setHandler(ColumnDef handler) {
      this.handler = handler;
   }

   public String toString() {
      return this.text;
   }
}
