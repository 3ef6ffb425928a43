package app.ui;

/** The property keys of the data grid (ScrollableGridPanel); reports and scripts also read its LAYOUT document. */
public interface Keys {
   Integer INSETS = new Integer(38);
   Integer SHOW_VERTICAL_BAR = new Integer(91);
   Integer SHOW_HORIZONTAL_BAR = new Integer(92);
   Integer TEMPLATES = new Integer(96);
   Integer VERTICAL_INCREMENT = new Integer(97);
   Integer HORIZONTAL_INCREMENT = new Integer(98);
   Integer LAYOUT = new Integer(100);
}
