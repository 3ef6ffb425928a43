package app.ui;

import java.io.DataInput;
import java.io.IOException;

public class ElementData implements IntConstants
{

    public ElementData(DataInput datainput)
        throws IOException
    {
        kind = datainput.readByte();
        level = datainput.readByte();
        flags = datainput.readByte();
        sizeX = new ColorValue(datainput.readInt(), null);
        sizeY = new ColorValue(datainput.readInt(), null);
        sizeZ = new ColorValue(datainput.readInt(), null);
        label = datainput.readUTF();
        children = new Border(null, datainput);
    }

    public Control toTree()
    {
        Control control = new Control(15);
        control.putByte(KIND, kind);
        control.putByte(LEVEL, level);
        control.putByte(FLAGS, flags);
        control.putValue(SIZE_X, sizeX);
        control.putValue(SIZE_Y, sizeY);
        control.putValue(SIZE_Z, sizeZ);
        control.putValue(LABEL, label);
        control.putValue(CHILDREN, children);
        return control;
    }

    public byte kind;
    public byte level;
    public byte flags;
    public ColorValue sizeX;
    public ColorValue sizeY;
    public ColorValue sizeZ;
    public String label;
    public Border children;
}
