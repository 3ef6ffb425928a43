/*
 * Runs the dbp program's drawing calls on one AWT Graphics object. invoke picks an operation by
 * function number, checks how many arguments it got, converts them with toLong, toText, toBoolean
 * or asColor, and then draws or changes the color or font on that shared Graphics. Color and font
 * changes carry over to later calls. As a Visitor it holds no data items, so resolve always
 * returns null.
 */
package app.ui;

import java.awt.Font;
import java.awt.Graphics;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

public class GraphicsFunctions implements FunctionHandler, Visitor {
  private DataItem[] items;
  private Graphics graphics;
  
  public GraphicsFunctions(Graphics g) {
    this.graphics = g;
    this.items = new DataItem[0];	
  }	
  
  public DataItem resolve(Operand key) {
    for (int i=0; i<items.length; i++) {
      if (items[i].key.equals(key)) {
	return items[i];
      }
    }
    return null;
  }
  
  public byte getKind() {
    return 28;
  }
  
  public Value invoke(FunctionID name, Value[] arg)
  throws CXException {
    ColorValue color;
    int x,y,w,h;
    Value result = Value.EMPTY;
    
    // function numbers: 0 color, 1 box, 2 oval, 3 line, 4 round box,
    // 5 text, 6 font, 7 text width
    switch (name.nr) {
      // Each case checks the argument count first and throws CXError(10) before it reads any
      // argument.
      case 0:
	if (arg.length != 1)
	  throw new CXException(new CXError(10));
	color = arg[0].asColor();
	graphics.setColor(color.toColor());
	break;
      case 1:
	if (arg.length != 5)
	  throw new CXException(new CXError(10));
	x = (int)arg[0].toLong();
	y = (int)arg[1].toLong();
	w = (int)arg[2].toLong();
	h = (int)arg[3].toLong();
	if (arg[4].toBoolean()) {
	  graphics.fillRect(x,y,w,h);
	} else {
	  // Outlines pass w-1 and h-1 because AWT outlines cover one extra pixel. With w=10, drawRect
	  // spans x..x+9, which is the same 10 pixels that fillRect covers.
	  graphics.drawRect(x,y,w-1,h-1);
	}
	break;
      case 2:
	if (arg.length != 5)
	  throw new CXException(new CXError(10));
	x = (int)arg[0].toLong();
	y = (int)arg[1].toLong();
	w = (int)arg[2].toLong();
	h = (int)arg[3].toLong();
	if (arg[4].toBoolean()) {
	  graphics.fillOval(x,y,w,h);
	} else {
	  graphics.drawOval(x,y,w-1,h-1);
	}
	break;
      case 3:
	if (arg.length != 4)
	  throw new CXException(new CXError(10));
	x = (int)arg[0].toLong();
	y = (int)arg[1].toLong();
	w = (int)arg[2].toLong();
	h = (int)arg[3].toLong();
	// Here w and h hold the end point of the line, not a size.
	graphics.drawLine(x,y,w,h);
	break;
      case 4:
	if (arg.length != 7)
	  throw new CXException(new CXError(10));
	x = (int)arg[0].toLong();
	y = (int)arg[1].toLong();
	w = (int)arg[2].toLong();
	h = (int)arg[3].toLong();
	int arcw = (int)arg[4].toLong();
	int arch = (int)arg[5].toLong();
	if (arg[6].toBoolean()) {
	  graphics.fillRoundRect(x,y,w,h,arcw,arch);
	} else {
	  graphics.drawRoundRect(x,y,w-1,h-1,arcw,arch);
	}
	break;
      case 5:
	if (arg.length != 3)
	  throw new CXException(new CXError(10));
	String text = arg[0].toText();
	x = (int)arg[1].toLong();
	y = (int)arg[2].toLong();
	// y is the top of the text. Adding the maximum ascent turns it into the baseline that
	// drawString expects.
	int ascent = graphics.getFontMetrics().getMaxAscent();
	graphics.drawString(text, x, y+ascent);
	break;
      case 6:
	if (arg.length != 4)
	  throw new CXException(new CXError(10));
	String family = arg[0].toText();
	int size = (int)arg[1].toLong();
	boolean bold = arg[2].toBoolean();
	boolean italic = arg[3].toBoolean();
	// Bold plus italic gives BOLD|ITALIC. Neither gives 0, which is plain.
	graphics.setFont(new Font(family,(bold?Font.BOLD:0)+(italic?Font.ITALIC:0), size));
	break;	
      case 7:
	if (arg.length != 1)
	  throw new CXException(new CXError(10));
	text = arg[0].toText();
	// The width is measured with the current font, so an earlier function 6 call changes the
	// result.
	int width = graphics.getFontMetrics().stringWidth(text);
	result= new Value(TypedValue.createLong(),new Long(width));
	break;
    }
    return result;
  }
  
  /** this must be ignored for a function object because it does not
      contain any data items. */
  public void visit(DataItem item) throws CXException {}
  
  public String toString() {
    return "Graphics";
  }
}
