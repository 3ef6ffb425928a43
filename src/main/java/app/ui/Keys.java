package app.ui;

/** The property keys that ScrollableGridPanel reads, under its own names. */
public interface Keys {
   Integer PRIMARY_ID = IntConstants.VALUE_1;
   Integer SECONDARY_ID = IntConstants.VALUE_2;
   Integer INSETS = IntConstants.VALUE_38;
   Integer TAB_INDEX = IntConstants.VALUE_64;
   Integer SHOW_VERTICAL_BAR = IntConstants.VALUE_91;
   Integer SHOW_HORIZONTAL_BAR = IntConstants.VALUE_92;
   Integer TEMPLATES = IntConstants.VALUE_96;
   Integer VERTICAL_INCREMENT = IntConstants.VALUE_97;
   Integer HORIZONTAL_INCREMENT = IntConstants.VALUE_98;
   Integer LAYOUT = IntConstants.VALUE_100;
}
