/*
 * Hosts one PageBox at a time inside an applet. init applies the background parameter and hands
 * the applet to AppMain, start asks AppMain to open the first page, attachTo adds a page and
 * detachPage removes and disposes it. After enterFullscreen sets state to 0, attaching and
 * resizing stretch the page model to the applet's size.
 */
package app.ui;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class Start extends Applet implements WindowHandle, ComponentListener, IntConstants {
   private static String bannerText = "EXAMPLE SOFTWARE - Xpage Developer Studio 1.0.3.9";
   private static String initMessage = "WebEngine (Java 1) initialized ...";
   private static String fullscreenMessage = "Switch to fullscreen mode ...";
   public PageBox currentPage;
   public short pageIndex = -1;
   /**
    * Stays 1 until enterFullscreen sets 0; only 0 makes attachTo lay the page out to the applet's
    * size.
    */
   public byte state = 1;
   private Color background = Color.white;
   private boolean fullScreen = false;
   private Image buffer = null;
   private Rectangle clipBounds;

   public void showPage(int page) {
      if(this.pageIndex != page) {
         AppMain.imageLoader.openPage(page, true);
         // The short cast keeps the low 16 bits: page 40000 is stored as -25536, so a repeat call
         // with 40000 opens the page again.
         this.pageIndex = (short)page;
      }

   }

   public void init() {
      System.out.println(bannerText);
      this.setLayout(null);
      String parameter = this.getParameter("background");
      if(parameter != null) {
         try {
            // parseInt reads decimal, and Color(int) takes red from bits 16 to 23, green from 8 to
            // 15 and blue from 0 to 7. For example, "16711680" gives red, while "#FF0000" throws
            // and leaves white.
            this.background = new Color(Integer.parseInt(parameter));
         } catch (NumberFormatException e) {
            this.background = Color.white;
         }
      }

      AppMain.init(this);
      System.out.println(initMessage);
   }

   public void enterFullscreen() {
      System.out.println(fullscreenMessage);
      this.state = 0;
      // Resize events reach componentResized only after this registration, and each further call
      // registers the listener again.
      this.addComponentListener(this);
   }

   public void start() {
      AppMain.openFirstPage();
   }

   public void destroy() {
      System.out.println("destroy");
      AppMain.reset();
      System.gc();
   }

   public void attachTo(PageBox page) {
      this.pageIndex = page.getPageNumber();
      this.currentPage = page;
      this.currentPage.window = this;
      this.add(this.currentPage);
      if(this.state == 0) {
         this.layoutPage();
      }

      this.validate();
      this.repaint();
   }

   public void pack() {
   }

   public void toFront() {
   }

   public void detachPage() {
      // Components are removed before the page is disposed, and currentPage is cleared so later
      // layout passes skip it.
      this.removeAll();
      if(this.currentPage != null) {
         this.currentPage.dispose();
         this.currentPage = null;
      }

   }

   public void paint(Graphics graphics) {
      graphics.setColor(this.background);
      graphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
      super.paint(graphics);
   }

   public void componentResized(ComponentEvent event) {
      this.layoutPage();
   }

   public void componentMoved(ComponentEvent event) {
   }

   public void componentShown(ComponentEvent event) {
   }

   public void componentHidden(ComponentEvent event) {
   }

   private void layoutPage() {
      if(this.currentPage != null) {
         Dimension size = this.getSize();
         this.currentPage.model.setBounds(new Rectangle(0, 0, size.width, size.height));
         this.currentPage.model.updateBounds(true);
         this.currentPage.model.refresh();
      }
   }

   // Paints into an off-screen buffer and copies only the clipped region.
   public void update(Graphics graphics) {
      Dimension size = this.getSize();
      // A zero-sized applet skips painting entirely, so no zero-sized buffer is created.
      if(size.width > 0 && size.height > 0) {
         this.clipBounds = graphics.getClipBounds();
         if(this.clipBounds == null) {
            this.clipBounds = new Rectangle(0, 0, size.width, size.height);
         }

         if(this.buffer == null || this.buffer.getWidth(this) != size.width || this.buffer.getHeight(this) != size.height) {
            this.buffer = this.createImage(Math.max(0, size.width), Math.max(0, size.height));
         }

         Graphics bufferGraphics = this.buffer.getGraphics();
         this.paint(bufferGraphics);
         bufferGraphics.dispose();
         // Source and destination rectangles are the same, so the clip area is copied 1:1: a clip
         // of (10, 20, 30, 40) copies buffer pixels (10, 20) to (40, 60) onto the same screen
         // area.
         graphics.drawImage(this.buffer, this.clipBounds.x, this.clipBounds.y, this.clipBounds.x + this.clipBounds.width, this.clipBounds.y + this.clipBounds.height, this.clipBounds.x, this.clipBounds.y, this.clipBounds.x + this.clipBounds.width, this.clipBounds.y + this.clipBounds.height, null);
      }

   }
}
