package app.ui;

/** A size that a report element may take instead of its own: width, height and a mode, 0 = off. */
public class DimensionSpec {
	public int width;
	public int height;
	public byte mode;

	public DimensionSpec(int width, int height, byte mode) {
		this.width = width;
		this.height = height;
		this.mode = mode;
	}

	public boolean isEnabled() {
		return mode != 0;
	}

	public DimensionSpec copy() {
		return new DimensionSpec(width, height, mode);
	}
}
