/*
 * Fades pixels by rewriting their alpha through a mask. The mode setting selects one of three
 * fades: a uniform fade, a fade of colors that match or miss a palette, or a gradient along x or y
 * whose slope setLevel derives from the display size. The mask and matched fields are rebuilt for
 * each block or pixel.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.ColorModel;
import java.awt.image.RGBImageFilter;
import java.util.Vector;

public class FadeFilter extends RGBImageFilter implements IntConstants {

    public FadeFilter(Control settings, Sized view) {
        matched = false;
        this.settings = settings;
        this.view = view;
        setLevel(settings.getInt(ALPHA));
        // Kept false so that filterRGB receives real pixel coordinates, which the gradient modes
        // depend on, instead of being applied to palette entries.
        canFilterIndexColorModel = false;
    }

    public void setLevel(int level) {
        this.level = level;
        factor = 0.0D;
        byte mode = settings.getByte(FADE_MODE);
        Dimension dim = view.getDisplaySize();
        // Alpha rises per pixel from level toward 255 across the width or height; for example,
        // level 55 and width 200 give 1.0. Other modes leave factor at 0.
        if(mode == 3)
            factor = (double) (255 - level) / (double) dim.width;
        else
        if(mode == 4)
            factor = (double) (255 - level) / (double) dim.width;
        else
        if(mode == 5)
            factor = (double) (255 - level) / (double) dim.height;
        else
        if(mode == 6)
            factor = (double) (255 - level) / (double) dim.height;
    }

    public void filterRGBPixels(int x, int y, int w, int h, int pixels[], int offset, int scansize) {
        updateMask(level);
        // Mode 0 ANDs every pixel with a single mask built from level and sends the block straight
        // to the consumer. Other modes go through filterRGB one pixel at a time.
        if(settings.getByte(FADE_MODE) == 0) {
            int i = offset;
            for(int j = 0; j < h; j++) {
                for(int k = 0; k < w; k++) {
                    // pixels of this marker color become fully transparent
                    if(pixels[i] == -157187)
                        pixels[i] = 0;
                    else
                        pixels[i] &= mask;
                    i++;
                }

                i += scansize - w;
            }

            consumer.setPixels(x, y, w, h, ColorModel.getRGBdefault(), pixels, offset, scansize);
        } else {
            super.filterRGBPixels(x, y, w, h, pixels, offset, scansize);
        }
    }

    public int filterRGB(int x, int y, int rgb) {
        matched = false;
        byte mode = settings.getByte(FADE_MODE);
        if(rgb == -157187) {
            matched = true;
            updateMask(0);
        } else
        if(factor > 0.0D) {
            matched = true;
            // With level 55 and factor 1.0 at x 100, mode 3 gives alpha 155 falling from 255, and
            // mode 4 gives 155 rising from 55. Modes 6 and 5 do the same along y.
            if(mode == 3)
                updateMask(255 - (int) Math.round((double) x * factor));
            else
            if(mode == 4)
                updateMask(level + (int) Math.round((double) x * factor));
            else
            if(mode == 5)
                updateMask(level + (int) Math.round((double) y * factor));
            else
            if(mode == 6)
                updateMask(255 - (int) Math.round((double) y * factor));
        } else {
            updateMask(level);
            color = new Color(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb >> 0 & 0xff);
            // With factor 0, modes 1 and 2 fade colors that do or don't match the palette. Any
            // other mode leaves matched false, so the pixel is returned unchanged.
            if(mode == 1)
                matched = matchesPalette(color);
            else
            if(mode == 2)
                matched = !matchesPalette(color);
        }
        return !matched ? rgb : rgb & mask;
    }

    // mask keeps the RGB bits and replaces the alpha with the given value
    private void updateMask(int i) {
        // Long.parseLong is needed because 128 and above give eight hex digits beyond
        // Integer.MAX_VALUE. For example, 255 gives ffFFFFFF, which casts to -1, and 0 gives
        // 0FFFFFF.
        mask = (int) Long.parseLong(Integer.toHexString(i) + "FFFFFF", 16);
    }

    private boolean matchesPalette(Color color) {
        Vector v = settings.getList(FADE_COLORS).elements;
        if(v.size() > 0) {
            int delta = settings.getInt(COLOR_TOLERANCE);
            for(int i = 0; i < v.size(); i++) {
                ColorValue c = (ColorValue)((Value) v.elementAt(i)).getRaw();
                // A palette color matches when each channel differs by at most the tolerance; with
                // tolerance 10, (100,100,100) matches (108,95,110).
                if(Math.abs(c.getRed() - color.getRed()) <= delta && Math.abs(c.getGreen() - color.getGreen()) <= delta && Math.abs(c.getBlue() - color.getBlue()) <= delta)
                    return true;
            }
            return false;
        } else {
            return false;
        }
    }

    private int level;
    private int mask;
    private double factor;
    private boolean matched;
    private Color color;
    private Control settings;
    private Sized view;
}
