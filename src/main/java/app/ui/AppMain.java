/*
 * Keeps the player's shared state in static fields and sets it up from the hosting applet. init
 * must run first: it stores the applet, creates the page loader, the range checker and the Com
 * link, and reads the debug_mode, debug_port, fullscreen, render_mode and server_time parameters.
 * It then fills propertyTypes, which maps each property key to a type code, and defaults, which
 * gives a subset of those keys a starting TypedValue. openFirstPage then loads the page index and
 * opens firstPage, and reset drops most of this state so that init can run again. Other classes
 * read these fields directly, as ItemList does with interpreter and ImageElement does with applet
 * and imageLoader.
 */
package app.ui;

import java.awt.Image;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.Com;

public class AppMain implements IntConstants {
	
	public static boolean followCaret = true;
	/**
	 * Set only by init when the fullscreen parameter is "1"; openFirstPage reads it to decide
	 * whether to ask the browser for the size page.
	 */
	public static boolean fullscreen = false;
	/**
	 * Created anew by each init and set to null by reset; openFirstPage loads the index and the
	 * first page through it, and ImageElement.measure fetches images with it.
	 */
	public static PageLoader imageLoader;
	/**
	 * Checks index ranges for ItemList.invoke before items are read or removed, so init must have
	 * run before scripts call list functions.
	 */
	public static RangeChecker interpreter;
	/**
	 * Filled by init with property keys, mostly from IntConstants and a few from Keys, each mapped
	 * to a type code; reset sets it to null.
	 */
	public static Hashtable propertyTypes;
	/**
	 * Holds starting values for only some of the keys in propertyTypes; for a key that has no
	 * entry here, Hashtable.get returns null.
	 */
	public static Hashtable defaults;
	/**
	 * The page number that openFirstPage opens; it also forms the name of the size page, and reset
	 * puts it back to 0.
	 */
	public static int firstPage = 0;
	public static boolean trimData = false;
	public static Start applet = null;
	public static Vector openPages = new Vector();
	public static Hashtable windows = new Hashtable();
	public static Hashtable globals = new Hashtable();
	public static Hashtable dbSettings = new Hashtable();
	public static boolean debugMode = false;
	/**
	 * Stays null unless debug_mode is "1" and debug_port is given, so code must not assume that a
	 * debugger exists whenever debugMode is true.
	 */
	public static DebugClient debugger = null;
	public static Com com = null;
	
	/**
	 * Searched by findById and set to null by reset; it must be assigned before findById is
	 * called.
	 */
	public static DataTable[] objects;
	
	/**
	 * Scans objects in array order, comparing tableId. With duplicate ids the first entry wins,
	 * and an empty array or an id that no table has gives null.
	 */
	public static DataTable findById(int tableID) {
		for (int i = 0; i < AppMain.objects.length; i++) {
			if (AppMain.objects[i].tableId == tableID) {
				return AppMain.objects[i];
			}
		}
		return null;
	}	

	public static FormData registry;
	/**
	 * Set by init to Image.SCALE_SMOOTH when render_mode is "1" and to Image.SCALE_FAST otherwise;
	 * these are hint values of Image.getScaledInstance. reset leaves it unchanged.
	 */
	public static int renderQuality;

		
	/* in ms, synchronized with server time */
	private static long serverTimeOffset;
	
	/**
	 * Adds the offset that init derived from server_time to the local clock, giving the server's
	 * time in milliseconds. When no usable server_time was given, the offset keeps its previous
	 * value, 0 on the first run, and the result is plain local time.
	 */
	public static long now() {
		return System.currentTimeMillis()+serverTimeOffset;
	}
	
	/**
	 * The applet is stored before anything else because Com and every getParameter call below go
	 * through it; the argument must not be null.
	 */
	public static void init(final Start applet) {
		AppMain.applet = applet;				
		AppMain.imageLoader = new PageLoader();
		AppMain.interpreter = new RangeChecker();
		// Com receives the raw com_interface parameter together with the applet; the parameter is
		// not checked here.
		AppMain.com = new Com(AppMain.applet.getParameter("com_interface"), applet);
		
		// Debug mode needs the exact string "1"; any other value, or none, leaves debugMode as it
		// was. The port is read only in debug mode, and without a port the debugger is left as it
		// was, which is null after start or after reset.
		String debugParam = AppMain.applet.getParameter("debug_mode");
		if (debugParam != null && debugParam.equals("1")) {
			AppMain.debugMode = true;			
			String debugPort = AppMain.applet.getParameter("debug_port");
			if (debugPort != null) {
				AppMain.debugger = new DebugClient(debugPort);
			}
		}
		// As with debug mode, only "1" counts. enterFullscreen is called as soon as the flag is
		// set, and the flag also stops openFirstPage from showing the size page.
		String fullscreenParam = AppMain.applet.getParameter("fullscreen");
		if (fullscreenParam != null && fullscreenParam.equals("1")) {
			AppMain.fullscreen = true;						
			AppMain.applet.enterFullscreen();
		}		
		// Any value other than "1", including a missing one, selects speed, so every init run sets
		// renderQuality.
		String renderParam = AppMain.applet.getParameter("render_mode");
		if (renderParam != null && renderParam.equals("1")) {
			System.out.println("Render mode: quality");
			AppMain.renderQuality = Image.SCALE_SMOOTH;
		}
		else {
			System.out.println("Render mode: speed");
			AppMain.renderQuality = Image.SCALE_FAST;
		}		
		// server_time is read as whole seconds and converted to milliseconds before the local
		// clock is subtracted. For example, server_time "5000" with a local clock of 4,000,000 ms
		// gives 5,000,000 - 4,000,000 = 1,000,000 ms, which now() adds back. A missing or
		// non-numeric value throws inside the try, only a warning is printed, and the offset keeps
		// its previous value.
		String serverTimeParam = AppMain.applet.getParameter("server_time");
		try {
			serverTimeOffset = Long.parseLong(serverTimeParam)*1000-System.currentTimeMillis();
		}
		catch (Exception e) {
			System.out.println("Warning: cannot obtain server time");
		}
		// The capacity of 100 only sizes the table. Each put maps one property key to its type
		// code, and a later put for an equal key would replace the earlier entry.
		AppMain.propertyTypes = new Hashtable(100);
		AppMain.propertyTypes.put(IntConstants.CONTROL_ID, IntConstants.TYPE_ID);
		AppMain.propertyTypes.put(IntConstants.PARENT_ID, IntConstants.TYPE_ID);
		AppMain.propertyTypes.put(IntConstants.NAME, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.POS_X, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.POS_Y, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.CHILD_INDEX, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.CONTROL_WIDTH, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.CONTROL_HEIGHT, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.VALUE_9, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.VALUE_10, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.FILL_STYLE, IntConstants.TYPE_BYTE);
		AppMain.propertyTypes.put(IntConstants.FILL_COLOR, IntConstants.TYPE_COLOR);
		AppMain.propertyTypes.put(IntConstants.GRADIENT_START, IntConstants.TYPE_COLOR);
		AppMain.propertyTypes.put(IntConstants.GRADIENT_END, IntConstants.TYPE_COLOR); 
		AppMain.propertyTypes.put(IntConstants.GRADIENT_DIRECTION, IntConstants.TYPE_BYTE);
		AppMain.propertyTypes.put(IntConstants.BACKGROUND_IMAGE, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.IMAGE_SIZING, IntConstants.TYPE_BYTE);
		AppMain.propertyTypes.put(IntConstants.BORDER, IntConstants.TYPE_BORDER); 
		AppMain.propertyTypes.put(IntConstants.ALPHA, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.FADE_MODE, IntConstants.TYPE_BYTE); 
		AppMain.propertyTypes.put(IntConstants.COLOR_TOLERANCE, IntConstants.TYPE_LONG); 
		AppMain.propertyTypes.put(IntConstants.FADE_COLORS, IntConstants.TYPE_VALUE_LIST);
		AppMain.propertyTypes.put(IntConstants.VALUE_23, IntConstants.TYPE_BOOLEAN); 
		AppMain.propertyTypes.put(IntConstants.VIRTUAL_WIDTH, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.VIRTUAL_HEIGHT, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.SCROLL_X, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.SCROLL_Y, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.SCROLL_MODE, IntConstants.TYPE_BYTE);
		AppMain.propertyTypes.put(IntConstants.VALUE_29, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.SCROLL_STEP, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.FONT_NAME, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.FONT_SIZE, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.FONT_BOLD, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.FONT_ITALIC, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.FONT_UNDERLINE, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.FONT_COLOR, IntConstants.TYPE_COLOR);
		AppMain.propertyTypes.put(IntConstants.TEXT_ALIGN, IntConstants.TYPE_BYTE);
		AppMain.propertyTypes.put(Keys.INSETS, IntConstants.TYPE_INSETS);
		AppMain.propertyTypes.put(IntConstants.PADDING_TOP, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.PADDING_LEFT, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.PADDING_BOTTOM, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.PADDING_RIGHT, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.VALUE_43, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.BUTTON_ARROW, IntConstants.TYPE_COLOR);
		AppMain.propertyTypes.put(IntConstants.BUTTON_FACE, IntConstants.TYPE_COLOR);
		AppMain.propertyTypes.put(IntConstants.VALUE_46, IntConstants.TYPE_COLOR);
		AppMain.propertyTypes.put(IntConstants.BUTTON_INNER_LIGHT, IntConstants.TYPE_COLOR); 
		AppMain.propertyTypes.put(IntConstants.BUTTON_INNER_SHADOW, IntConstants.TYPE_COLOR);
		AppMain.propertyTypes.put(IntConstants.BUTTON_OUTER_LIGHT, IntConstants.TYPE_COLOR); 
		AppMain.propertyTypes.put(IntConstants.BUTTON_OUTER_SHADOW, IntConstants.TYPE_COLOR); 
		AppMain.propertyTypes.put(IntConstants.CURRENT_TAB, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.TAB_COUNT, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.DELAY, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.CYCLE_LIMIT, IntConstants.TYPE_LONG); 
		AppMain.propertyTypes.put(IntConstants.BOUNCE, IntConstants.TYPE_BOOLEAN); 
		AppMain.propertyTypes.put(IntConstants.VALUE_56, IntConstants.TYPE_LONG);  
		AppMain.propertyTypes.put(IntConstants.VALUE_57, IntConstants.TYPE_STRING);  
		AppMain.propertyTypes.put(IntConstants.REFRESH_PERIOD, IntConstants.TYPE_LONG); 
		AppMain.propertyTypes.put(IntConstants.VALUE_59, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.VALUE_60, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.VALUE_61, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.VALUE_62, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.VALUE_63, IntConstants.TYPE_BYTE);
		AppMain.propertyTypes.put(IntConstants.TAB_INDEX, IntConstants.TYPE_BYTE);
		AppMain.propertyTypes.put(IntConstants.VALUE_65, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.VALUE_66, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.LINKED_ID, IntConstants.TYPE_ID);
		AppMain.propertyTypes.put(IntConstants.EDIT_BACKGROUND, IntConstants.TYPE_COLOR);
		AppMain.propertyTypes.put(IntConstants.SELECTION_BACKGROUND, IntConstants.TYPE_COLOR);
		AppMain.propertyTypes.put(IntConstants.SELECTION_FOREGROUND, IntConstants.TYPE_COLOR);
		AppMain.propertyTypes.put(IntConstants.VALUE_72, IntConstants.TYPE_COLUMN);
		AppMain.propertyTypes.put(IntConstants.CHECKED_VALUE, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.RADIO_GROUP, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.MAX_LENGTH, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.VALUE_77, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.VISIBLE_ROWS, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.ITEMS, IntConstants.TYPE_ITEM_LIST);
		AppMain.propertyTypes.put(IntConstants.SELECTED, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.VALUE_81, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.VALUE_82, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.STYLED_TEXT, IntConstants.TYPE_STYLED_TEXT);
		AppMain.propertyTypes.put(IntConstants.IMAGE_PATH, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.TEXT, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.VALUE_86, IntConstants.TYPE_READ_ONLY);
		AppMain.propertyTypes.put(IntConstants.VALUE_87, IntConstants.TYPE_CHILD_TABLE);
		AppMain.propertyTypes.put(IntConstants.VALUE_88, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.VALUE_89, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(Keys.SHOW_VERTICAL_BAR, IntConstants.TYPE_BYTE);
		AppMain.propertyTypes.put(Keys.SHOW_HORIZONTAL_BAR, IntConstants.TYPE_BYTE);
		AppMain.propertyTypes.put(Keys.TEMPLATES, IntConstants.TYPE_ELEMENTS);
		AppMain.propertyTypes.put(Keys.VERTICAL_INCREMENT, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(Keys.HORIZONTAL_INCREMENT, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.FIELD_VALUE, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(Keys.LAYOUT, IntConstants.TYPE_DOCUMENT);
		AppMain.propertyTypes.put(IntConstants.EDITABLE, IntConstants.TYPE_BOOLEAN);
		AppMain.propertyTypes.put(IntConstants.ITEM_HANDLER, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.DATE_FORMAT, IntConstants.TYPE_DATE_FORMAT);
		AppMain.propertyTypes.put(IntConstants.ANCHOR, IntConstants.TYPE_BYTE);
		AppMain.propertyTypes.put(IntConstants.VALUE_107, IntConstants.TYPE_LONG);
		AppMain.propertyTypes.put(IntConstants.VALUE_108, IntConstants.TYPE_DIMENSION);
		AppMain.propertyTypes.put(IntConstants.VALIDATION, IntConstants.TYPE_VALIDATION);
		AppMain.propertyTypes.put(IntConstants.FORMAT, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.VALUE_111, IntConstants.INDEX_19);
		AppMain.propertyTypes.put(IntConstants.VALUE_112, IntConstants.TYPE_STRING); 
		AppMain.propertyTypes.put(IntConstants.VALUE_113, IntConstants.TYPE_STRING); 
		AppMain.propertyTypes.put(IntConstants.VALUE_114, IntConstants.INDEX_19); 
		AppMain.propertyTypes.put(IntConstants.VALUE_115, IntConstants.TYPE_VALUE_LIST); 
		AppMain.propertyTypes.put(IntConstants.VALUE_116, IntConstants.TYPE_BOOLEAN); 
		AppMain.propertyTypes.put(IntConstants.FORMULA, IntConstants.TYPE_EXPRESSION); 
		AppMain.propertyTypes.put(IntConstants.OUTLINE, IntConstants.TYPE_LINE_STYLE);
		AppMain.propertyTypes.put(IntConstants.CHECKED_VALUES, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.SELECTED_TEXT, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.UNSELECTED_TEXT, IntConstants.TYPE_STRING);
		AppMain.propertyTypes.put(IntConstants.VALUE_163, IntConstants.TYPE_ID);

		
		// Only the keys put here get defaults. POS_X, POS_Y, the control size, FILL_STYLE,
		// GRADIENT_DIRECTION, IMAGE_SIZING, ALPHA, FADE_MODE, COLOR_TOLERANCE and CURRENT_TAB use
		// createLong, and the text keys use createString. EDITABLE alone uses createBoolean. The
		// rest are built directly from the bytes 0 and 2 for FADE_COLORS and for the TYPE_COLOR
		// keys that have defaults, 0 and 5 for BORDER, and 0 and 6 for ITEMS.
		AppMain.defaults = new Hashtable(100);
		AppMain.defaults.put(IntConstants.POS_X, TypedValue.createLong());
		AppMain.defaults.put(IntConstants.POS_Y, TypedValue.createLong());
		AppMain.defaults.put(IntConstants.CONTROL_WIDTH, TypedValue.createLong());
		AppMain.defaults.put(IntConstants.CONTROL_HEIGHT, TypedValue.createLong());
		AppMain.defaults.put(IntConstants.FILL_STYLE, TypedValue.createLong());
		AppMain.defaults.put(IntConstants.FILL_COLOR, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.GRADIENT_START, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.GRADIENT_END, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.GRADIENT_DIRECTION, TypedValue.createLong());
		AppMain.defaults.put(IntConstants.BACKGROUND_IMAGE, TypedValue.createString());
		AppMain.defaults.put(IntConstants.IMAGE_SIZING, TypedValue.createLong());
		AppMain.defaults.put(IntConstants.BORDER, new TypedValue((byte)0, (byte)5));
		AppMain.defaults.put(IntConstants.ALPHA, TypedValue.createLong());
		AppMain.defaults.put(IntConstants.FADE_MODE, TypedValue.createLong());
		AppMain.defaults.put(IntConstants.COLOR_TOLERANCE, TypedValue.createLong());
		AppMain.defaults.put(IntConstants.FADE_COLORS, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.BUTTON_ARROW, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.BUTTON_FACE, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.VALUE_46, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.BUTTON_INNER_LIGHT, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.BUTTON_INNER_SHADOW, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.BUTTON_OUTER_LIGHT, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.BUTTON_OUTER_SHADOW, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.CURRENT_TAB, TypedValue.createLong());
		AppMain.defaults.put(IntConstants.EDIT_BACKGROUND, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.SELECTION_BACKGROUND, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.SELECTION_FOREGROUND, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(IntConstants.CHECKED_VALUE, TypedValue.createString());
		AppMain.defaults.put(IntConstants.ITEMS, new TypedValue((byte)0, (byte)6));
		AppMain.defaults.put(IntConstants.IMAGE_PATH, TypedValue.createString());
		AppMain.defaults.put(IntConstants.TEXT, TypedValue.createString());
		AppMain.defaults.put(IntConstants.FIELD_VALUE, TypedValue.createString());
		AppMain.defaults.put(IntConstants.EDITABLE, TypedValue.createBoolean());
	}
	
	/**
	 * Loads the page index before opening page firstPage. Outside fullscreen, asks the browser
	 * to show scripts/<firstPage>_size.html, relative to the code base, in the frame named
	 * "his"; for example, firstPage 3 gives scripts/3_size.html. Failures are only printed.
	 */
	public static void openFirstPage() {
		// Needs init to have run since the last reset, because imageLoader and applet are used
		// here. The index is loaded first, on the same loader that then opens firstPage.
		AppMain.imageLoader.loadIndex();
		AppMain.imageLoader.openPage(AppMain.firstPage, false);
		if (!fullscreen) {
			try {
				URL redirect = new URL(
					AppMain.applet.getCodeBase(), "scripts/"+
					AppMain.firstPage+"_size.html"
				);
				AppMain.applet.getAppletContext().showDocument(
					redirect, "his"
				);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * fullscreen, debugMode, renderQuality, registry, trimData and the server time offset keep their
	 * values. openPages and the tables get fresh objects, so anything holding the old ones keeps the
	 * old contents.
	 */
	public static void reset() {
		// After reset, applet, imageLoader, interpreter and com are null, so openFirstPage,
		// ItemList's indexed functions and ImageElement.measure cannot work until init runs again.
		// objects is null too, so findById needs it reassigned first.
		AppMain.imageLoader = null;
		AppMain.interpreter = null;
		AppMain.propertyTypes = null;
		AppMain.defaults = null;
		AppMain.firstPage = 0;
		AppMain.applet = null;
		AppMain.openPages = new Vector();
		AppMain.windows = new Hashtable();
		AppMain.globals = new Hashtable();
		AppMain.dbSettings = new Hashtable();
		AppMain.debugger = null;
		AppMain.com = null;
		AppMain.objects = null;
	}
	
	/**
	 * Only builds the exception, with error code 0 and a fixed message; as with notSupported, the
	 * caller throws it.
	 */
	public static CXException javaVersionError() {
		return new CXException(new CXError(0, "JAVA 2 NEEDED"));
	}

	/**
	 * Only builds the exception, for a function this player does not have; callers must throw it
	 * themselves.
	 */
	public static CXException notSupported() {
		return new CXException(new CXError(0, "not supported"));
	}

}
