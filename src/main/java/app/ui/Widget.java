/*
 * An AWT container that is the on-screen view of a Control model: the constructor links model.view
 * to it and wires its mouse handler and dispatcher. Painting runs update, then paint, then
 * paintBody. update double-buffers opaque widgets into an off-screen image. paint draws
 * translucent widgets once into an image passed through a FadeFilter and reuses that image until
 * refreshState sets needsRefresh again. reshape calls refreshState when the model's bounds change,
 * which also drops the cached background image. paintGradient, paintImage and paintBorder read
 * fill, image and border settings from the model for subclasses to draw with.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.FilteredImageSource;

public abstract class Widget extends Container
  implements IntConstants, Sized {
  // Fields

  public Control model;

  public boolean active    = true;
  public boolean enabled   = true;
  public boolean drawable  = true;
  public boolean translucent = false; // translucent visual effects
  /**
   * Cleared by paint once the filtered image is rebuilt, and set again only by refreshState.
   */
  public boolean needsRefresh = false; // if true, the translucent image must be rebuilt
  public boolean showInitially = false;

  protected FadeFilter filter;
  /**
   * loadedImage is the image the loader returned; backgroundImage may be a scaled copy of it.
   * buffer is the off-screen image for update and is reused while the widget size is unchanged.
   */
  protected Image filteredImage, backgroundImage, loadedImage, buffer;
  protected Rectangle clipBounds, updateClip;

  protected TabPanel tabPanel = null;
  protected MouseHandler mouseListener = null;

  /**
   * Restored by CursorListener whenever the pointer is not over an active link.
   */
  public java.awt.Cursor defaultCursor;

  public Widget(Control model) {
    this.model = model;
    // Widgets whose model has a child table with overloaded slots start with a hand cursor.
    boolean handCursor = model.childTable != null && model.childTable.hasOverloadedSlots();
    defaultCursor = handCursor ? java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR) : java.awt.Cursor.getDefaultCursor();
    // A null background makes AWT use the parent's background, and the null layout leaves children
    // at the bounds they set themselves.
    this.setBackground(null);
    this.setLayout(null);
    // Hiding before model.view is set is fine, because the setVisible override only calls the
    // dispatcher when showing.
    if (!model.visible) this.setVisible(false);
    model.view = this;
    // The handler is kept in mouseListener as well as registered.
    this.addMouseListener(mouseListener = new MouseHandler(model, this));
    if (model.dispatcher != null)
      model.dispatcher.attach();
  }

  /**
   * Walks up the ancestors and returns the nearest PageBox, or null when there is none.
   */
  public PageBox getHostPanel() {
    Component parent = this.getParent();
    while (parent != null) {
      if (parent instanceof PageBox) return (PageBox) parent;
      parent = parent.getParent();
    }
    return null;
  }

  public final void addChild(Widget child) {
    // Index 0 places the newest child first in the container, which AWT paints on top of its
    // earlier siblings.
    getContentPane().add(child, 0);
    attachMouseHandlers(child);
  }

 /**
  * Children only inherit mouse handling when this widget has a tabPanel. They then share the
  * same listener instance and get a hand cursor.
  */
 protected void attachMouseHandlers (Widget child) {
    if (tabPanel != null) {
      child.defaultCursor = java.awt.Cursor.getPredefinedCursor (java.awt.Cursor.HAND_CURSOR);
      child.tabPanel = tabPanel;
      child.addMouseListener(tabPanel);
      child.addMouseMotionListener(tabPanel);
    }
  }

  /**
   * Recomputes the paint flags from the model and drops the cached background image, so paintImage
   * reloads (and for stretch mode rescales) it on the next paint. A disabled widget, or one
   * without an ALPHA value, ends up opaque and drawable.
   */
  public void refreshState() {
    // release stale image if any
    if (backgroundImage != null) {
      // The loader gets back loadedImage, not a possibly scaled backgroundImage.
      AppMain.imageLoader.releaseImage(loadedImage);
      backgroundImage = null;
    }
    // react to alpha value (if applicable)
    translucent = false;
    // All three flags are reset before the model is read, so a widget whose alpha went back to 255
    // or lost its ALPHA value becomes opaque again.
    drawable = true;
    needsRefresh = false;
    if (enabled && this.model.has(ALPHA)) {
      int alpha = this.model.getInt(ALPHA);
      if (alpha < 255) {
        // Alpha 0 with a zero FADE_MODE byte skips painting this widget's own body entirely.
        // Children are still painted by super.paint.
        if (alpha == 0 && this.model.getByte(FADE_MODE) == 0) {
          drawable = false;
        }
        else {
          translucent = true;
          // E.g. alpha 128 gives translucent with needsRefresh, so the next paint rebuilds the
          // filtered image at level 128.
          needsRefresh = true;
        }
      }
    }
  }

  public void setData(Object data) { }

  public void onLoad() { }

  public void onBounds(Rectangle r) {
  }

  public void reshape(int x, int y, int w, int h) {
    // refreshState runs only when setBoundsIfChanged returns true, so repeated identical bounds
    // keep the cached images; super.reshape runs either way.
    if (model.setBoundsIfChanged(x, y, w, h))
      refreshState();
    super.reshape(x, y, w, h);
  }

  public Dimension getMinimumSize() {
    return this.model.getSize();
  }

  public Dimension getPreferredSize() {
    // Controls whose id type is 18 take their preferred size from the container; all others use
    // the model's size.
    if (this.model.getId(CONTROL_ID).type == 18)
      return super.getPreferredSize();
    else
      return this.model.getSize();
  }

  public void onDetach() { }

  public Container getContentPane() {
    return this;
  }

  public void onStateChange(boolean isEnabled) { }

  public void paint(Graphics g) {
    try {
      if (enabled && drawable) {
        Dimension size = this.getSize();
        // Each side is kept at 1 pixel or more so createImage is never asked for an empty image,
        // e.g. a 0x20 widget builds a 1x20 image.
        size.width  = Math.max(1, size.width);
        size.height = Math.max(1, size.height);
        if (translucent) {
          if (needsRefresh) {
            Image fullImage = createImage(size.width, size.height);
            Graphics g2 = fullImage.getGraphics();
            // The flag is cleared here, so later paints reuse filteredImage until refreshState
            // sets it again.
            needsRefresh = false;
            // fill with a fixed background colour before painting the body
            g2.setColor(new Color(-157187));
            g2.fillRect(0, 0, size.width, size.height);
            paintBody(g2);
            g2.dispose();
            // The filter is created once per widget; each rebuild sets its level from the current
            // ALPHA value.
            if (filter == null)
              filter = new FadeFilter(this.model, this);
            filter.setLevel(this.model.getInt(ALPHA));
            filteredImage = createImage(new FilteredImageSource(fullImage.getSource(), filter));
          }
          // Only the clip region is copied, at the same source and target coordinates; a null clip
          // means the whole widget.
          clipBounds = g.getClipBounds();
          if (clipBounds == null)
            clipBounds = new Rectangle(0, 0, size.width, size.height);
          g.drawImage(filteredImage, clipBounds.x, clipBounds.y,
            clipBounds.x + clipBounds.width, clipBounds.y + clipBounds.height,
            clipBounds.x, clipBounds.y,
            clipBounds.x + clipBounds.width, clipBounds.y + clipBounds.height,
            null);
        }
        else {
          paintBody(g);
        }
      }
      // Children are painted even when the body is skipped. Exceptions from the whole paint are
      // printed and swallowed.
      super.paint(g);
    }
    catch (Exception ex) { ex.printStackTrace(); }
  }

  public void update(Graphics g) {
    // Opaque widgets paint into buffer and copy only the clip region to the screen; translucent
    // ones paint straight to the given Graphics.
    if (!translucent) {
      // paint through an off-screen buffer
      Dimension size = getSize();
      updateClip = g.getClipBounds();
      if(updateClip == null)
        updateClip = new Rectangle(0, 0, size.width, size.height);
      // The buffer is recreated only when the widget size differs from it, and never with a side
      // below 1 pixel.
      if(buffer == null || buffer.getWidth(this) != size.width || buffer.getHeight(this) != size.height)
        buffer = createImage(Math.max(1, size.width), Math.max(1, size.height));
      Graphics g2 = buffer.getGraphics();
      paint(g2);
      g2.dispose();
      g.drawImage(buffer, updateClip.x, updateClip.y,
        updateClip.x + updateClip.width, updateClip.y + updateClip.height,
        updateClip.x, updateClip.y,
        updateClip.x + updateClip.width, updateClip.y + updateClip.height, null);
    }
    else {
      paint(g);
    }
  }

  /**
   * Background first, then the paint handler draws over it, and only when showInitially is set.
   */
  private void paintBody(Graphics g) {
    paintBackground(g);
    // dispatcher is used without a null check, so showInitially may only be set on models that
    // have one.
    if (showInitially)
      model.dispatcher.dispatch(15, g, false);
  }

  /**
   * Hook for subclasses; paintBody calls it on both the direct and the translucent paint path.
   */
  protected void paintBackground(Graphics g) { }

  public Dimension getDisplaySize() {
    return this.getSize();
  }

  public void release() {
    // free up remaining GUI resources, if any
    if (backgroundImage != null) {
      AppMain.imageLoader.releaseImage(loadedImage);
      backgroundImage = null;
    }
    // After release, any method that reads model throws a NullPointerException.
    model = null;
  }

  public void onClose() { }

  public void onEnabled(boolean enabled) { }

  public Dimension measure(String text) {
    return getSize();
  }

  /**
   * Showing goes through the dispatcher first, if the model has one. Use setVisibleRaw to change
   * visibility without that call.
   */
  public void setVisible(boolean flag) {
    if (flag && model.dispatcher != null) model.dispatcher.dispatch(1, null, true);
    super.setVisible(flag);
  }

  public void setVisibleRaw(boolean flag) {
    super.setVisible(flag);
  }

  /**
   * Adds the location of each ancestor up to, but not including, the nearest PageBox; this
   * widget's own location is not added, so p must already be in its parent's coordinates. E.g. p
   * (5,5) with a parent at (10,20) inside a PageBox becomes (15,25). Without a PageBox, every
   * ancestor is added.
   */
  protected void toHostCoords(Point p) {
    Component tmp = getParent();
    while (tmp != null && !(tmp instanceof PageBox)) {
      Point location = tmp.getLocation();
      p.x += location.x;
      p.y += location.y;
      tmp = tmp.getParent();
    }
  }

  public int getLeftInset() {
    return 0;
  }

  public int getTopInset() {
    return 0;
  }

  /**
   * SHARED PAINT ROUTINES
   */

  protected final void paintGradient(Graphics g, int l, int t, int width, int height) {

    // return immediately if gradient style is "none"
    byte gradientStyle = this.model.getByte(FILL_STYLE);
    if(gradientStyle == 0) 
      return;

    // Style 1 fills a solid colour. Style 2 draws a gradient from GRADIENT_START to GRADIENT_END in the
    // direction given by GRADIENT_DIRECTION. Other styles paint nothing.
    switch(gradientStyle) {
      case 1: {
        g.setColor(this.model.getReference(FILL_COLOR).toColor());
        g.fillRect(l, t, width, height);
        break;
      }
      case 2:
        Color startColor = this.model.getReference(GRADIENT_START).toColor();
        Color endColor   = this.model.getReference(GRADIENT_END).toColor();
        byte direction = this.model.getByte(GRADIENT_DIRECTION);
        int startR = startColor.getRed();
        int startG = startColor.getGreen();
        int startB = startColor.getBlue();
        int endR = endColor.getRed();
        int endG = endColor.getGreen();
        int endB = endColor.getBlue();
        switch(direction) {
          case 0: { // horizontal
            // Each column steps the colour by (end - start) / width. E.g. red 0 to 255 over width
            // 100 gives 2.55 per column: column 50 is 128 and the last column 252, so the end
            // colour is approached but not reached. A width of 0 runs no iterations.
            float slopeR = (float)(endColor.getRed()  - startR) / (float)width;
            float slopeG = (float)(endColor.getGreen() - startG) / (float)width;
            float slopeB = (float)(endColor.getBlue() - startB) / (float)width;
            for(int i = 0; i < width; i++) {
              g.setColor(new Color(Math.round(startR + (float) i * slopeR),
                                   Math.round(startG + (float) i * slopeG),
                                   Math.round(startB + (float) i * slopeB)));
              // Each line runs from t to t + height inclusive, one pixel past the area's height.
              g.drawLine(i + l, t, i + l, t + height);
            }
          }
          break;
          case 1: { // vertical
            float slopeR = (float)(endColor.getRed()  - startR) / (float)height;
            float slopeG = (float)(endColor.getGreen() - startG) / (float)height;
            float slopeB = (float)(endColor.getBlue() - startB) / (float)height;
            for(int i = 0; i < height; i++) {
              g.setColor(new Color(Math.round(startR + (float) i * slopeR),
                                   Math.round(startG + (float) i * slopeG),
                                   Math.round(startB + (float) i * slopeB)));
              g.drawLine(l, i + t, l + width, i + t);
            }
          }
          break;
          case 2:  { 	// diagonal, meeting on the bottom-left to top-right line
            float dimension = Math.max(width, height);
            // The slope is halved because each colour covers only half the distance: strokes of
            // the start colour move in from one corner and strokes of the end colour from the
            // opposite corner. E.g. red 0 to 200 reaches about 100 from both sides where they
            // meet.
            float slopeR = ((float)(endColor.getRed()   - startR) / dimension * 0.5f);
            float slopeG = ((float)(endColor.getGreen() - startG) / dimension * 0.5f);
            float slopeB = ((float)(endColor.getBlue()  - startB) / dimension * 0.5f);
            if(height >= width) {
              // The loop runs along the longer side, and x_factor scales each step to the shorter
              // side so the strokes keep the area's diagonal slope.
              float x_factor = (float) width / (float) height;
              for(int i = 0; i < height; i++) {
                int x_pos = Math.round((float)i * x_factor);
                g.setColor(new Color(Math.round(startR + (float) i * slopeR),
                                     Math.round(startG + (float) i * slopeG),
                                     Math.round(startB + (float) i * slopeB)));
                // Stroke from the left edge to the top edge, moving away from the top-left corner.
                g.drawLine(l, i + t, x_pos + l, t);
                g.setColor(new Color(Math.round(endR - (float) i * slopeR),
                                     Math.round(endG - (float) i * slopeG),
                                     Math.round(endB - (float) i * slopeB)));
                // Matching stroke from the bottom edge to the right edge, moving away from the
                // bottom-right corner with the end colour.
                g.drawLine(l + width - x_pos, t + height, l + width, t + height - i);
              }
            }
            else {
              float y_factor = (float) height / (float) width;
              for(int i  = 0; i < width; i++) {
                int y_pos = Math.round((float)i * y_factor);
                g.setColor(new Color(Math.round(startR + (float) i * slopeR),
                                     Math.round(startG + (float) i * slopeG),
                                     Math.round(startB + (float) i * slopeB)));
                g.drawLine(i + l, t, l, y_pos + t);
                g.setColor(new Color(Math.round(endR - (float) i * slopeR),
                                     Math.round(endG - (float) i * slopeG),
                                     Math.round(endB - (float) i * slopeB)));
                g.drawLine(l + width, t + height - y_pos, l + width - i, t + height);
              }
            }
            // The meeting line gets the midpoint of each channel, e.g. red 0 and 200 give 100.
            g.setColor(new Color(Math.min(startR, endColor.getRed())   + (int)Math.round((float) java.lang.Math.abs(startR - endColor.getRed())   * 0.5),
                                 Math.min(startG, endColor.getGreen()) + (int)Math.round((float) java.lang.Math.abs(startG - endColor.getGreen()) * 0.5),
                                 Math.min(startB, endColor.getBlue())  + (int)Math.round((float) java.lang.Math.abs(startB - endColor.getBlue())  * 0.5)));
            g.drawLine(l, t + height, l + width, t);
          }
          break;
          case 3: { // diagonal, meeting on the top-left to bottom-right line
            float dimension = Math.max(width, height);
            float slopeR = ((float)(endColor.getRed()   - startR) / dimension * 0.5f);
            float slopeG = ((float)(endColor.getGreen() - startG) / dimension * 0.5f);
            float slopeB = ((float)(endColor.getBlue()  - startB) / dimension * 0.5f);
            if(height >= width) {
              float x_factor = (float)width / (float)height;
              for(int i = 0; i < height; i++) {
                int x_pos = Math.round((float)i * x_factor);
                g.setColor(new Color(Math.round(startR + (float) i * slopeR),
                                     Math.round(startG + (float) i * slopeG),
                                     Math.round(startB + (float) i * slopeB)));
                // Mirror of direction 2: start-colour strokes move in from the top-right corner
                // and end-colour strokes from the bottom-left corner.
                g.drawLine(l + width - x_pos, t, l + width, i + t);
                g.setColor(new Color(Math.round(endR - (float) i * slopeR),
                                     Math.round(endG - (float) i * slopeG),
                                     Math.round(endB - (float) i * slopeB)));
                g.drawLine(l, t + height - i, x_pos + l, t + height);
              }
            }
            else {
              float y_factor = (float)height / (float)width;
              for(int i = 0; i < width; i++) {
                int y_pos = Math.round((float)i * y_factor);
                g.setColor(new Color(Math.round(startR + (float) i * slopeR),
                                     Math.round(startG + (float) i * slopeG),
                                     Math.round(startB + (float) i * slopeB)));
                g.drawLine(l + width - i, t, l + width, y_pos + t);
                g.setColor(new Color(Math.round(endR - (float) i * slopeR),
                                     Math.round(endG - (float) i * slopeG),
                                     Math.round(endB - (float) i * slopeB)));
                g.drawLine(l, t + height - y_pos, l + i, t + height);
              }
            }
            g.setColor(new Color(Math.min(startR, endColor.getRed())   + (int)Math.round((float) java.lang.Math.abs(startR - endColor.getRed()) * 0.5),
                                 Math.min(startG, endColor.getGreen()) + (int)Math.round((float) java.lang.Math.abs(startG - endColor.getGreen()) * 0.5),
                                 Math.min(startB, endColor.getBlue())  + (int)Math.round((float) java.lang.Math.abs(startB - endColor.getBlue())  * 0.5)));
            // The meeting line for this direction runs from top-left to bottom-right.
            g.drawLine(l, t, l + width, t + height);
          }
          break;
          case 4: { // radial: out to in
            float dimension = Math.max(width, height);
            // The slope is doubled because the rectangles shrink inward from both sides, so only
            // half the longer side is stepped.
            float slopeR = ((float)(endColor.getRed()   - startR) / dimension * 2.0f);
            float slopeG = ((float)(endColor.getGreen() - startG) / dimension * 2.0f);
            float slopeB = ((float)(endColor.getBlue()  - startB) / dimension * 2.0f);
            if(height >= width) {
              // E.g. height 100 and width 50 give 50 steps with x_factor 0.5; step 10 fills a
              // 40x80 rectangle inset by (5,10). Each smaller rectangle paints over the centre of
              // the one before, so the centre ends nearest the end colour.
              int y_count = height / 2;
              float x_factor = (float)width / (float)height;
              for(int y = 0; y < y_count; y++) {
                int x = Math.round((float)y * x_factor);
                g.setColor(new Color(Math.round(startR + (float) y * slopeR),
                                     Math.round(startG + (float) y * slopeG),
                                     Math.round(startB + (float) y * slopeB)));
                g.fillRect(l + x, t + y, width - 2 * x, height - 2 * y);
              }
            }
            else {
              int x_count = width / 2;
              float y_factor = (float)height / (float)width;
              for(int x = 0; x < x_count; x++) {
                int y = Math.round((float)x * y_factor);
                g.setColor(new Color(Math.round(startR + (float)x * slopeR),
                                     Math.round(startG + (float)x * slopeG),
                                     Math.round(startB + (float)x * slopeB)));
                g.fillRect(l + x, t + y, width - 2 * x, height - 2 * y);
              }
            }
          }
          break;
          case 5: { // ellyptic: out to in
            float dimension = Math.max(width, height);
            float slopeR = ((float)(endColor.getRed()   - startR) / dimension * 2.0f);
            float slopeG = ((float)(endColor.getGreen() - startG) / dimension * 2.0f);
            float slopeB = ((float)(endColor.getBlue()  - startB) / dimension * 2.0f);
            g.setColor(startColor);
            // The start colour fills the area first, so the corners outside the largest oval keep
            // it.
            g.fillRect(l, t, width, height);
            if(height >= width) {
              int y_count = height / 2;
              float x_factor = (float)width / (float)height;
              for(int y = 0; y < y_count; y++) {
                int x = Math.round((float)y * x_factor);
                g.setColor(new Color(Math.round(startR + (float) y * slopeR),
                                     Math.round(startG + (float) y * slopeG),
                                     Math.round(startB + (float) y * slopeB)));
                // Shrinking ovals paint over each other the same way as the radial rectangles.
                g.fillOval(l + x, t + y, width - 2 * x, height - 2 * y);
              }
            }
            else {
              int x_count = width / 2;
              float y_factor = (float)height / (float)width;
              for(int x = 0; x < x_count; x++) {
                int y = Math.round((float)x * y_factor);
                g.setColor(new Color(Math.round(startR + (float)x * slopeR),
                                     Math.round(startG + (float)x * slopeG),
                                     Math.round(startB + (float)x * slopeB)));
                g.fillOval(l + x, t + y, width - 2 * x, height - 2 * y);
              }
            }
          }
          break;
        }
        // Unknown directions, and fill styles other than 1 and 2, paint nothing.
        break;
    }
  }

  /**
   * An empty BACKGROUND_IMAGE string means no image. The image is loaded once and kept until refreshState
   * or release drops it. In stretch mode it is scaled at load time, so only a size change that
   * goes through refreshState rescales it. Exceptions are printed and swallowed.
   */
  protected final void paintImage(Graphics g, int l, int t, int width, int height) {
    try {
      // paint background image (if defined)
      String tmpURL = this.model.getString(BACKGROUND_IMAGE);
      if(!tmpURL.equals("")) {
        byte sizingMode = this.model.getByte(IMAGE_SIZING);
        if(backgroundImage == null) {
          // loadedImage keeps the unscaled image the loader returned, so refreshState and release
          // give that one back.
          backgroundImage = loadedImage = AppMain.imageLoader.loadImage(tmpURL, this);
          if(sizingMode == 1)
            backgroundImage = backgroundImage.getScaledInstance(width, height, AppMain.renderQuality);
        }
        if (backgroundImage != null) {
          switch(sizingMode) {
            case 0: { // CENTER
              // An image larger than the area gets negative insets and is cropped equally on both
              // sides. E.g. an area 100 wide and an image 60 wide give an inset of 20.
              int x_inset = (width - backgroundImage.getWidth(this)) / 2;
              int y_inset = (height - backgroundImage.getHeight(this)) / 2;
              g.drawImage(backgroundImage, l + x_inset, t + y_inset, this);
            }
            break;
            case 1: { // STRETCH
              g.drawImage(backgroundImage, l, t, this);
            }
            break;
            case 2: { // TILE
              int image_width   = backgroundImage.getWidth(this);
              int image_x_start = 0;
              int image_height     = backgroundImage.getHeight(this);
              int image_y_start = 0;
              int x;
              // The counts round up so a partial last tile is drawn. E.g. width 250 and a
              // 100-pixel image give 3 columns. While the image size is still unknown (-1), the
              // counts are negative and nothing is tiled.
              int x_count = (width / image_width) + ((width % image_width > 0) ? 1 : 0);
              int x_start = 0;
              int y;
              int y_count = (height / image_height) + ((height % image_height > 0) ? 1 : 0);
              int y_start = 0;
              for(x = 0; x < x_count; x++) {
                for(y = 0; y < y_count; y++) {
                  int dest_x = l + (x * image_width);
                  int dest_y = t + (y * image_height);
                  // The last tile is clipped to the space left: 250 - 200 = 50 columns, taken from
                  // the image's left edge.
                  int dx = Math.min(image_width,  (width - (image_width * x)));
                  int dy = Math.min(image_height, (height - (image_height * y)));
                    g.drawImage(backgroundImage,
                              dest_x,
                              dest_y,
                              dest_x + dx,
                              dest_y + dy,
                              image_x_start,
                              image_y_start,
                              dx,
                              dy,
                              this);
                }
              }
            }
            break;
          }
        }
      }
    }
    catch(Exception ex) { ex.printStackTrace(); }
  }

  protected final void paintBorder(Graphics g, int width, int height) {
    // All borders are drawn from (0,0) rather than from an offset. Border styles other than 1 to 4
    // draw nothing.
    Border border = this.model.getBorder(BORDER);
    switch (border.style) {
      case 1:
        // draw right and bottom
        g.setColor(border.rightLine.toColor());
        // Styles 1 and 2 draw the same two-pixel bevel, four lines each pass, and differ only in
        // which Border colour fields they use.
        g.drawLine(0,     height - 1, width - 1, height - 1);
        g.drawLine(width - 1, 0,      width - 1, height - 1);
        // draw left and top
        g.setColor(border.leftLine.toColor());
        g.drawLine(0, 0, width - 2, 0);
        g.drawLine(0, 0, 0, height - 2);
        // draw inner left and top
        g.setColor(border.topLine.toColor());
        g.drawLine(1, 1, 1, height - 2);
        g.drawLine(1, 1, width - 2, 1);
        // draw inner right and bottom
        g.setColor(border.bottomLine.toColor());
        g.drawLine(width - 2, 1, width - 2, height - 2);
        g.drawLine(1, height - 2, width - 2, height - 2);
      break;
      case 2:
        // draw outer right and bottom
        g.setColor(border.outerRightLine.toColor());
        g.drawLine(0,     height - 1, width - 1, height - 1);
        g.drawLine(width - 1, 0,      width - 1, height - 1);
        // draw outer left and top
        g.setColor(border.innerLeftLine.toColor());
        g.drawLine(0, 0, width - 2, 0);
        g.drawLine(0, 0, 0, height - 2);
        // draw inner left and top
        g.setColor(border.innerTopLine.toColor());
        g.drawLine(1, 1, 1, height - 2);
        g.drawLine(1, 1, width - 2, 1);
        // draw inner right and bottom
        g.setColor(border.innerBottomLine.toColor());
        g.drawLine(width - 2, 1, width - 2, height - 2);
        g.drawLine(1, height - 2, width - 2, height - 2);
      break;
      case 3: // Flat border
        // draw outter rect
        g.setColor(border.outerTopLine.toColor());
        // The outer and inner rectangles share a colour; the third rectangle, one pixel smaller on
        // the right and bottom, then repaints part of the outer one in the second colour.
        g.drawRect(0, 0, width - 1, height - 1);
        // draw inner rect
        g.drawRect(1, 1, width - 3, height - 3 );
        // draw drop shadow
        g.setColor(border.outerBottomLine.toColor());
        g.drawRect(0, 0, width - 2, height - 2);
      break;
      case 4: // Boxed border
        // draw padding
        g.setColor(border.innerRightLine.toColor());
        // Each edge band is filled only when its width is above zero: thickness along the top, gap
        // along the left, padding along the bottom and margin along the right, all in the same
        // colour.
        if(border.thickness > 0)
          g.fillRect(0, 0, width, border.thickness);
        if(border.gap > 0)
          g.fillRect(0, 0, border.gap, height);
        if(border.padding > 0)
          g.fillRect(0, height - border.padding, width, border.padding);
        if(border.margin > 0)
          g.fillRect(width - border.margin, 0, border.margin, height);
      break;
    }
  }

  /**
   * Small inner classes.
   */

  class CursorListener extends MouseAdapter implements MouseMotionListener {
    /**
     * Captured in the constructor as the enclosing widget, whose model and cursor the listener
     * reads and sets.
     */
    private final Widget host;

    public void mouseMoved(MouseEvent e) {
      // show a hand cursor over an active element
      ColumnDef link = host.model.getLayout(STYLED_TEXT).linkAt(e.getPoint());
      if(link != null && link.type != 0)
        host.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
      else
        host.setCursor(host.defaultCursor);
    }

    /**
     * An empty handler, present because MouseMotionListener requires it.
     */
    public void mouseDragged(MouseEvent e) { }

    public void mousePressed(MouseEvent e) {
      ColumnDef link = host.model.getLayout(STYLED_TEXT).linkAt(e.getPoint());
      // A press on an active link hands the link to the image loader's handleCommand; presses
      // elsewhere do nothing.
      if(link != null && link.type != 0)
        AppMain.imageLoader.handleCommand(link);
    }

    public CursorListener() {
      host = Widget.this;
    }
  }
}
