/*
 * Reads a line style from a stream as a type byte, an RGB int and a width int, in that order. copy
 * duplicates it with its own Color instance.
 */
package app.ui;

import java.awt.Color;
import java.io.DataInput;
import java.io.IOException;

public class LineStyle {
  public byte type;
  public Color color;
  public int width;

  public LineStyle(DataInput in) throws IOException {
    type  = in.readByte();
    color = new Color(in.readInt());
    width = in.readInt();
  }

  LineStyle() {
  }

  public LineStyle copy() {
    LineStyle l = new LineStyle();
    l.type  = this.type;
    l.color = new Color(this.color.getRGB());
    l.width = this.width;
    return l;
  }
}
