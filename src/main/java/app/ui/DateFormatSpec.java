package app.ui;

import java.awt.Color;
import java.io.DataInput;
import java.io.IOException;

public class DateFormatSpec {
    public boolean enabled;
    public byte mode;
    public String pattern;
    public Color color;

    /**
     * A -2 marker means a full spec follows. Any other byte is the enabled flag, with the
     * remaining fields defaulted.
     */
    public DateFormatSpec(DataInput in) throws IOException {
        byte flag = in.readByte();
        if (flag == -2) {
            enabled = in.readBoolean();
            mode = in.readByte();
            pattern = in.readUTF();
            color = new Color(in.readInt());
        } else {
            // set default values
            enabled = flag != 0;
            mode = 0;
            pattern = "yyyy-MM-dd";
            color = Color.white;
        }
    }

    /**
     * Mode 0 is date only, 1 is time only and 2 is both; enabled is not consulted.
     */
    public boolean showsTime() {
        return mode==2 || mode==1;
    }
    public boolean showsDate() {
        return mode==2 || mode==0;
    }
}
