package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * The column side of a database query's slot: the column's name, then a presence boolean and the
 * script value (a Command) that receives the column's value from the answer.
 */
public class LeftSide {
	public String column;
	public Command target;

	public LeftSide(DataInput in) throws IOException {
		column = in.readUTF();
		if (in.readBoolean())
			target = new Command(in);
	}

	LeftSide() {
	}

	public LeftSide copy(int row) {
		LeftSide l = new LeftSide();
		l.column = column;
		if (target != null)
			l.target = target.copyFor(row);
		return l;
	}
}
