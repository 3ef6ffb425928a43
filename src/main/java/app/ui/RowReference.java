package app.ui;

import java.io.DataInput;
import java.io.IOException;

/**
 * Where a grid binding keeps the record it fills from: a presence boolean, then the Command that
 * names the script value receiving the record's row number.
 */
public class RowReference {
	public Command target;

	public RowReference(DataInput in) throws IOException {
		if (in.readBoolean())
			target = new Command(in);
	}

	RowReference() {
	}

	public RowReference copy(int row) {
		RowReference r = new RowReference();
		if (target != null)
			r.target = target.copyFor(row);
		return r;
	}
}
