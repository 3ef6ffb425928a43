package app.ui;

/** The single-line text field (type 8). */
public class SpinWidget extends InputControl {
	public SpinWidget(Control control) {
		super(control);
	}
}
