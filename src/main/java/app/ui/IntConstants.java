/*
 * Names the numbers used for control property keys and for the value type codes those properties
 * hold, each as its own boxed Integer. The two groups share one number space, so only where a
 * value is used tells a key from a type code. A single Hashtable keyed by both groups would merge
 * entries such as CONTROL_ID and TYPE_STRING, since Integer equality and hashing go by value
 * alone.
 */
package app.ui;

/**
 * Shared boxed Integer constants. As interface fields they are implicitly public, static and
 * final, and Start reaches them by implementing this interface. Each one is made with new Integer,
 * so it is a distinct object. Compare with equals or intValue, never ==.
 * The property keys come first, then the type codes that AppMain.propertyTypes maps them to.
 */
public interface IntConstants {
   /**
    * Numbers 1 to 37 and 39 to 67 each have exactly one constant here, whether it has a
    * descriptive name or only a VALUE_ name.
    */
   Integer CONTROL_ID = new Integer(1);
   Integer PARENT_ID = new Integer(2);
   Integer NAME = new Integer(3);
   Integer POS_X = new Integer(4);
   Integer POS_Y = new Integer(5);
   Integer CHILD_INDEX = new Integer(6);
   Integer CONTROL_WIDTH = new Integer(7);
   Integer CONTROL_HEIGHT = new Integer(8);
   /**
    * A VALUE_ constant holds exactly the number in its name, so renumbering one without renaming
    * it breaks that correspondence for anyone who reads the number from the name.
    */
   Integer VALUE_9 = new Integer(9);
   Integer VALUE_10 = new Integer(10);
   Integer FILL_STYLE = new Integer(11);
   Integer FILL_COLOR = new Integer(12);
   Integer GRADIENT_START = new Integer(13);
   Integer GRADIENT_END = new Integer(14);
   Integer GRADIENT_DIRECTION = new Integer(15);
   Integer BACKGROUND_IMAGE = new Integer(16);
   Integer IMAGE_SIZING = new Integer(17);
   Integer BORDER = new Integer(18);
   Integer ALPHA = new Integer(19);
   Integer FADE_MODE = new Integer(20);
   Integer COLOR_TOLERANCE = new Integer(21);
   Integer FADE_COLORS = new Integer(22);
   Integer VALUE_23 = new Integer(23);
   Integer VIRTUAL_WIDTH = new Integer(24);
   Integer VIRTUAL_HEIGHT = new Integer(25);
   Integer SCROLL_X = new Integer(26);
   Integer SCROLL_Y = new Integer(27);
   Integer SCROLL_MODE = new Integer(28);
   Integer VALUE_29 = new Integer(29);
   Integer SCROLL_STEP = new Integer(30);
   Integer FONT_NAME = new Integer(31);
   Integer FONT_SIZE = new Integer(32);
   Integer FONT_BOLD = new Integer(33);
   Integer FONT_ITALIC = new Integer(34);
   Integer FONT_UNDERLINE = new Integer(35);
   Integer FONT_COLOR = new Integer(36);
   Integer TEXT_ALIGN = new Integer(37);
   /**
    * The padding keys run top, left, bottom, right, which is the argument order of the
    * java.awt.Insets constructor rather than clockwise order.
    */
   Integer PADDING_TOP = new Integer(39);
   Integer PADDING_LEFT = new Integer(40);
   Integer PADDING_BOTTOM = new Integer(41);
   Integer PADDING_RIGHT = new Integer(42);
   Integer VALUE_43 = new Integer(43);
   /**
    * The BUTTON_ keys are not contiguous: 46, between BUTTON_FACE and BUTTON_INNER_LIGHT, is
    * VALUE_46.
    */
   Integer BUTTON_ARROW = new Integer(44);
   Integer BUTTON_FACE = new Integer(45);
   Integer VALUE_46 = new Integer(46);
   Integer BUTTON_INNER_LIGHT = new Integer(47);
   Integer BUTTON_INNER_SHADOW = new Integer(48);
   Integer BUTTON_OUTER_LIGHT = new Integer(49);
   Integer BUTTON_OUTER_SHADOW = new Integer(50);
   Integer CURRENT_TAB = new Integer(51);
   Integer TAB_COUNT = new Integer(52);
   Integer DELAY = new Integer(53);
   Integer CYCLE_LIMIT = new Integer(54);
   Integer BOUNCE = new Integer(55);
   Integer VALUE_56 = new Integer(56);
   Integer VALUE_57 = new Integer(57);
   Integer REFRESH_PERIOD = new Integer(58);
   Integer VALUE_59 = new Integer(59);
   Integer VALUE_60 = new Integer(60);
   Integer VALUE_61 = new Integer(61);
   Integer VALUE_62 = new Integer(62);
   Integer VALUE_63 = new Integer(63);
   Integer TAB_INDEX = new Integer(64);
   Integer VALUE_65 = new Integer(65);
   Integer VALUE_66 = new Integer(66);
   Integer LINKED_ID = new Integer(67);
   /**
    * No key exists for 68. The keys also skip 73, 90, 93 to 95, 101 and 102, and jump from 121
    * to 163; 38, 91, 92, 96 to 98 and 100 are in Keys. Check that a name exists before relying on it.
    */
   Integer EDIT_BACKGROUND = new Integer(69);
   Integer SELECTION_BACKGROUND = new Integer(70);
   Integer SELECTION_FOREGROUND = new Integer(71);
   Integer VALUE_72 = new Integer(72);
   Integer CHECKED_VALUE = new Integer(74);
   Integer RADIO_GROUP = new Integer(75);
   Integer MAX_LENGTH = new Integer(76);
   Integer VALUE_77 = new Integer(77);
   Integer VISIBLE_ROWS = new Integer(78);
   Integer ITEMS = new Integer(79);
   Integer SELECTED = new Integer(80);
   Integer VALUE_81 = new Integer(81);
   Integer VALUE_82 = new Integer(82);
   Integer STYLED_TEXT = new Integer(83);
   Integer IMAGE_PATH = new Integer(84);
   Integer TEXT = new Integer(85);
   Integer VALUE_86 = new Integer(86);
   Integer VALUE_87 = new Integer(87);
   Integer VALUE_88 = new Integer(88);
   Integer VALUE_89 = new Integer(89);
   Integer FIELD_VALUE = new Integer(99);
   Integer EDITABLE = new Integer(103);
   Integer ITEM_HANDLER = new Integer(104);
   Integer DATE_FORMAT = new Integer(105);
   Integer ANCHOR = new Integer(106);
   Integer VALUE_107 = new Integer(107);
   Integer VALUE_108 = new Integer(108);
   Integer VALIDATION = new Integer(109);
   Integer FORMAT = new Integer(110);
   Integer VALUE_111 = new Integer(111);
   Integer VALUE_112 = new Integer(112);
   Integer VALUE_113 = new Integer(113);
   Integer VALUE_114 = new Integer(114);
   Integer VALUE_115 = new Integer(115);
   Integer VALUE_116 = new Integer(116);
   Integer FORMULA = new Integer(117);
   Integer OUTLINE = new Integer(118);
   Integer CHECKED_VALUES = new Integer(119);
   Integer SELECTED_TEXT = new Integer(120);
   Integer UNSELECTED_TEXT = new Integer(121);
   /**
    * 163 is the largest key, so an array indexed directly by key number would need 164 slots, most
    * of them with no constant.
    */
   Integer VALUE_163 = new Integer(163);
   /**
    * The type codes run from 0 to 22, overlapping the key numbers from 1 on. No key has code 6 and
    * no reader handles code 19; those two keep the names INDEX_6 and INDEX_19.
    */
   Integer TYPE_ID = new Integer(0);
   /**
    * Type codes equal keys numerically: TYPE_COLOR and CONTROL_HEIGHT both hold 8, so
    * TYPE_COLOR.equals(CONTROL_HEIGHT) is true and both have the same hashCode.
    */
   Integer TYPE_STRING = new Integer(1);
   Integer TYPE_LONG = new Integer(2);
   Integer TYPE_BYTE = new Integer(3);
   Integer TYPE_ITEM_LIST = new Integer(4);
   Integer TYPE_VALUE_LIST = new Integer(5);
   Integer INDEX_6 = new Integer(6);
   Integer TYPE_BOOLEAN = new Integer(7);
   Integer TYPE_COLOR = new Integer(8);
   Integer TYPE_BORDER = new Integer(9);
   Integer TYPE_INSETS = new Integer(10);
   Integer TYPE_COLUMN = new Integer(11);
   Integer TYPE_STYLED_TEXT = new Integer(12);
   Integer TYPE_READ_ONLY = new Integer(13);
   Integer TYPE_CHILD_TABLE = new Integer(14);
   Integer TYPE_ELEMENTS = new Integer(15);
   Integer TYPE_DOCUMENT = new Integer(16);
   Integer TYPE_DIMENSION = new Integer(17);
   Integer TYPE_VALIDATION = new Integer(18);
   Integer INDEX_19 = new Integer(19);
   Integer TYPE_EXPRESSION = new Integer(20);
   Integer TYPE_LINE_STYLE = new Integer(21);
   /**
    * 22 is the highest type code, so a table indexed by code needs 23 entries, counting the slots
    * for INDEX_6 and INDEX_19.
    */
   Integer TYPE_DATE_FORMAT = new Integer(22);
}
