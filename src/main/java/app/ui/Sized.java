package app.ui;

import java.awt.Dimension;

/** supplies the size of a component */
public interface Sized {
  Dimension getDisplaySize();
}
