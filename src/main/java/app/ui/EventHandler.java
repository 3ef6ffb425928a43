package app.ui;

/** Told when a colour it listens to has changed. */
public interface EventHandler {
	void handle(ColorValue source);
}
