/*
 * Reads an element's fill style, gradient, image sizing, colours, background image path and border
 * from a binary stream, then copies them into a new Control node keyed by IntConstants names.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

public class ElementData implements IntConstants
{

    public ElementData(DataInput datainput)
        throws IOException
    {
        // The read order is fixed and must match the stream: three bytes, three int colours, a UTF
        // string, then the border's own data.
        fillStyle = datainput.readByte();
        gradientDirection = datainput.readByte();
        sizingMode = datainput.readByte();
        fillColor = new ColorValue(datainput.readInt(), null);
        gradientStart = new ColorValue(datainput.readInt(), null);
        gradientEnd = new ColorValue(datainput.readInt(), null);
        imagePath = datainput.readUTF();
        border = new Border(null, datainput);
    }

    public Control toTree()
    {
        // Each field goes under its matching key. The three ColorValue objects, the path and the
        // Border are passed as they are.
        Control control = new Control(15);
        control.putByte(FILL_STYLE, fillStyle);
        control.putByte(GRADIENT_DIRECTION, gradientDirection);
        control.putByte(IMAGE_SIZING, sizingMode);
        control.put2(FILL_COLOR, fillColor);
        control.put2(GRADIENT_START, gradientStart);
        control.put2(GRADIENT_END, gradientEnd);
        control.put2(BACKGROUND_IMAGE, imagePath);
        control.put2(BORDER, border);
        return control;
    }

    public byte fillStyle;
    public byte gradientDirection;
    public byte sizingMode;
    public ColorValue fillColor;
    public ColorValue gradientStart;
    public ColorValue gradientEnd;
    public String imagePath;
    public Border border;
}
