package app.ui;

import java.io.DataInput;
import java.io.IOException;

public class ElementData implements IntConstants
{

    public ElementData(DataInput datainput)
        throws IOException
    {
        kind = datainput.readByte();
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
        Control control = new Control(15);
        control.putByte(KIND, kind);
        control.putByte(LEVEL, gradientDirection);
        control.putByte(FLAGS, sizingMode);
        control.put2(SIZE_X, fillColor);
        control.put2(SIZE_Y, gradientStart);
        control.put2(SIZE_Z, gradientEnd);
        control.put2(LABEL, imagePath);
        control.put2(CHILDREN, border);
        return control;
    }

    public byte kind;
    public byte gradientDirection;
    public byte sizingMode;
    public ColorValue fillColor;
    public ColorValue gradientStart;
    public ColorValue gradientEnd;
    public String imagePath;
    public Border border;
}
