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
        control.put2(SIZE_X, sizeX);
        control.put2(SIZE_Y, sizeY);
        control.put2(SIZE_Z, sizeZ);
        control.put2(LABEL, label);
        control.put2(CHILDREN, children);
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
