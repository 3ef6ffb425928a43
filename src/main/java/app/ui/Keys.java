package app.ui;

/** The property keys that ScrollableGridPanel reads, under its own names, which are their only names. */
public interface Keys {
   Integer INSETS = new Integer(38);
   Integer SHOW_VERTICAL_BAR = new Integer(91);
   Integer SHOW_HORIZONTAL_BAR = new Integer(92);
   Integer TEMPLATES = new Integer(96);
   Integer VERTICAL_INCREMENT = new Integer(97);
   Integer HORIZONTAL_INCREMENT = new Integer(98);
   Integer LAYOUT = new Integer(100);
}
