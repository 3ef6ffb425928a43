package app.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Fixed, non-focusable layout item that paints one image.
 */
public class ImageItem implements Layoutable {
   protected Rectangle r;
   protected ColumnDef handler;
   protected Image image;
   protected String text;

   public ImageItem(Image image, String text) {
      this.image = image;
      this.text = text;
      // Bounds take the image's current size. AWT reports -1 while the size is still unknown.
      this.r = new Rectangle(0, 0, image.getWidth(null), image.getHeight(null));
   }

   public boolean isFocusable() {
      return false;
   }

   public boolean isLocked() {
      return false;
   }

   public boolean isReady() {
      return true;
   }

   public boolean isDirty() {
      return false;
   }

   public int getOffset() {
      return 0;
   }

   public void setDepth(int depth) {
   }

   /**
    * The control is not used; the copy keeps the same image.
    */
   public Layoutable withAttributes(Control control) {
      return new ImageItem(this.image, this.text);
   }

   public void paintLayer(Graphics graphics, int layer) {
      // Every layer draws the same image at the bounds origin.
      graphics.drawImage(this.image, this.r.x, this.r.y, null);
   }

   public int getWidth() {
      return 0;
   }

   public ColumnDef getHandler() {
      return this.handler;
   }

   public int getHeight() {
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
