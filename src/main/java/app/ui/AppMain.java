package app.ui;

import java.awt.Image;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.Com;

/**
 * Process-wide static state. init fills it from applet parameters, and reset returns most of it to
 * its starting values.
 */
public class AppMain implements Constants {
	
	public static boolean followCaret = true;
	public static boolean fullscreen = false;
	public static PageLoader imageLoader;
	public static RangeChecker interpreter;
	public static Hashtable propertyTypes;
	public static Hashtable defaults;
	public static int firstPage = 0;
	public static boolean trimData = false;
	public static Start applet = null;
	public static Vector openPages = new Vector();
	public static Hashtable windows = new Hashtable();
	public static Hashtable globals = new Hashtable();
	public static Hashtable dbSettings = new Hashtable();
	public static boolean debugMode = false;
	public static DebugClient debugger = null;
	public static Com com = null;
	
	public static DataTable[] objects;
	
	/**
	 * Linear search that returns the first table with that id, or null. objects must already be
	 * set; reset makes it null.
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
	public static int renderQuality;

		
	/* in ms, synchronized with server time */
	private static long serverTimeOffset;
	
	/**
	 * The offset stays 0 when server_time was missing or unparsable, in which case this is just
	 * the local clock.
	 */
	public static long now() {
		return System.currentTimeMillis()+serverTimeOffset;
	}
	
	/**
	 * applet must be assigned first, because every later parameter read goes through
	 * AppMain.applet.
	 */
	public static void init(final Start applet) {
		AppMain.applet = applet;				
		AppMain.imageLoader = new PageLoader();
		AppMain.interpreter = new RangeChecker();
		AppMain.com = new Com(AppMain.applet.getParameter("com_interface"), applet);
		
		String debugParam = AppMain.applet.getParameter("debug_mode");
		// Only the exact string "1" enables debug mode. The debugger is created only when
		// debug_port is also given.
		if (debugParam != null && debugParam.equals("1")) {
			AppMain.debugMode = true;			
			String debugPort = AppMain.applet.getParameter("debug_port");
			if (debugPort != null) {
				AppMain.debugger = new DebugClient(debugPort);
			}
		}
		String fullscreenParam = AppMain.applet.getParameter("fullscreen");
		// The flag is only ever set to true here. reset does not clear it, so a later init without
		// the parameter leaves an earlier true in place.
		if (fullscreenParam != null && fullscreenParam.equals("1")) {
			AppMain.fullscreen = true;						
			AppMain.applet.enterFullscreen();
		}		
		String renderParam = AppMain.applet.getParameter("render_mode");
		// Any value other than "1", including a missing parameter, selects speed (2).
		if (renderParam != null && renderParam.equals("1")) {
			System.out.println("Render mode: quality");
			AppMain.renderQuality = Image.SCALE_SMOOTH;
		}
		else {
			System.out.println("Render mode: speed");
			AppMain.renderQuality = Image.SCALE_FAST;
		}		
		String serverTimeParam = AppMain.applet.getParameter("server_time");
		try {
			// server_time is in seconds. For example, server_time 1000 and a local clock of 999500
			// ms give an offset of 1000000 - 999500 = 500, so now() runs 500 ms ahead of the local
			// clock. A null or non-numeric value throws and keeps the previous offset.
			serverTimeOffset = Long.parseLong(serverTimeParam)*1000-System.currentTimeMillis();
		}
		catch (Exception e) {
			System.out.println("Warning: cannot obtain server time");
		}
		// Maps each property key to its type constant. Keys not put here have no entry and look up
		// as null. 100 is only the initial capacity.
		AppMain.propertyTypes = new Hashtable(100);
		AppMain.propertyTypes.put(Constants.VALUE_1, Constants.ALT_0);
		AppMain.propertyTypes.put(Constants.VALUE_2, Constants.ALT_0);
		AppMain.propertyTypes.put(Constants.VALUE_3, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_4, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_5, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_6, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_7, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_8, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_9, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_10, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_11, Constants.ALT_3);
		AppMain.propertyTypes.put(Constants.VALUE_12, Constants.ALT_8);
		AppMain.propertyTypes.put(Constants.VALUE_13, Constants.ALT_8);
		AppMain.propertyTypes.put(Constants.VALUE_14, Constants.ALT_8); 
		AppMain.propertyTypes.put(Constants.VALUE_15, Constants.ALT_3);
		AppMain.propertyTypes.put(Constants.VALUE_16, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_17, Constants.ALT_3);
		AppMain.propertyTypes.put(Constants.VALUE_18, Constants.ALT_9); 
		AppMain.propertyTypes.put(Constants.VALUE_19, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_20, Constants.ALT_3); 
		AppMain.propertyTypes.put(Constants.VALUE_21, Constants.ALT_2); 
		AppMain.propertyTypes.put(Constants.VALUE_22, Constants.ALT_5);
		AppMain.propertyTypes.put(Constants.VALUE_23, Constants.ALT_7); 
		AppMain.propertyTypes.put(Constants.VALUE_24, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_25, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_26, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_27, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_28, Constants.ALT_3);
		AppMain.propertyTypes.put(Constants.VALUE_29, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_30, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_31, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_32, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_33, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_34, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_35, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_36, Constants.ALT_8);
		AppMain.propertyTypes.put(Constants.VALUE_37, Constants.ALT_3);
		AppMain.propertyTypes.put(Constants.VALUE_38, Constants.ALT_10);
		AppMain.propertyTypes.put(Constants.VALUE_39, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_40, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_41, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_42, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_43, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_44, Constants.ALT_8);
		AppMain.propertyTypes.put(Constants.VALUE_45, Constants.ALT_8);
		AppMain.propertyTypes.put(Constants.VALUE_46, Constants.ALT_8);
		AppMain.propertyTypes.put(Constants.VALUE_47, Constants.ALT_8); 
		AppMain.propertyTypes.put(Constants.VALUE_48, Constants.ALT_8);
		AppMain.propertyTypes.put(Constants.VALUE_49, Constants.ALT_8); 
		AppMain.propertyTypes.put(Constants.VALUE_50, Constants.ALT_8); 
		AppMain.propertyTypes.put(Constants.VALUE_51, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_52, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_53, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_54, Constants.ALT_2); 
		AppMain.propertyTypes.put(Constants.VALUE_55, Constants.ALT_7); 
		AppMain.propertyTypes.put(Constants.VALUE_56, Constants.ALT_2);  
		AppMain.propertyTypes.put(Constants.VALUE_57, Constants.ALT_1);  
		AppMain.propertyTypes.put(Constants.VALUE_58, Constants.ALT_2); 
		AppMain.propertyTypes.put(Constants.VALUE_59, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_60, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_61, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_62, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_63, Constants.ALT_3);
		AppMain.propertyTypes.put(Constants.VALUE_64, Constants.ALT_3);
		AppMain.propertyTypes.put(Constants.VALUE_65, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_66, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_67, Constants.ALT_0);
		AppMain.propertyTypes.put(Constants.VALUE_69, Constants.ALT_8);
		AppMain.propertyTypes.put(Constants.VALUE_70, Constants.ALT_8);
		AppMain.propertyTypes.put(Constants.VALUE_71, Constants.ALT_8);
		AppMain.propertyTypes.put(Constants.VALUE_72, Constants.ALT_11);
		AppMain.propertyTypes.put(Constants.VALUE_74, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_75, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_76, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_77, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_78, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_79, Constants.ALT_4);
		AppMain.propertyTypes.put(Constants.VALUE_80, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_81, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_82, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_83, Constants.ALT_12);
		AppMain.propertyTypes.put(Constants.VALUE_84, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_85, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_86, Constants.ALT_13);
		AppMain.propertyTypes.put(Constants.VALUE_87, Constants.ALT_14);
		AppMain.propertyTypes.put(Constants.VALUE_88, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_89, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_91, Constants.ALT_3);
		AppMain.propertyTypes.put(Constants.VALUE_92, Constants.ALT_3);
		AppMain.propertyTypes.put(Constants.VALUE_96, Constants.ALT_15);
		AppMain.propertyTypes.put(Constants.VALUE_97, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_98, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_99, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_100, Constants.ALT_16);
		AppMain.propertyTypes.put(Constants.VALUE_103, Constants.ALT_7);
		AppMain.propertyTypes.put(Constants.VALUE_104, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_105, Constants.ALT_22);
		AppMain.propertyTypes.put(Constants.VALUE_106, Constants.ALT_3);
		AppMain.propertyTypes.put(Constants.VALUE_107, Constants.ALT_2);
		AppMain.propertyTypes.put(Constants.VALUE_108, Constants.ALT_17);
		AppMain.propertyTypes.put(Constants.VALUE_109, Constants.ALT_18);
		AppMain.propertyTypes.put(Constants.VALUE_110, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_111, Constants.ALT_19);
		AppMain.propertyTypes.put(Constants.VALUE_112, Constants.ALT_1); 
		AppMain.propertyTypes.put(Constants.VALUE_113, Constants.ALT_1); 
		AppMain.propertyTypes.put(Constants.VALUE_114, Constants.ALT_19); 
		AppMain.propertyTypes.put(Constants.VALUE_115, Constants.ALT_5); 
		AppMain.propertyTypes.put(Constants.VALUE_116, Constants.ALT_7); 
		AppMain.propertyTypes.put(Constants.VALUE_117, Constants.ALT_20); 
		AppMain.propertyTypes.put(Constants.VALUE_118, Constants.ALT_21);
		AppMain.propertyTypes.put(Constants.VALUE_119, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_120, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_121, Constants.ALT_1);
		AppMain.propertyTypes.put(Constants.VALUE_163, Constants.ALT_0);

		
		// Default values exist for only a subset of the keys in propertyTypes, and each key gets
		// its own TypedValue instance.
		AppMain.defaults = new Hashtable(100);
		AppMain.defaults.put(Constants.VALUE_4, TypedValue.createLong());
		AppMain.defaults.put(Constants.VALUE_5, TypedValue.createLong());
		AppMain.defaults.put(Constants.VALUE_7, TypedValue.createLong());
		AppMain.defaults.put(Constants.VALUE_8, TypedValue.createLong());
		AppMain.defaults.put(Constants.VALUE_11, TypedValue.createLong());
		AppMain.defaults.put(Constants.VALUE_12, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_13, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_14, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_15, TypedValue.createLong());
		AppMain.defaults.put(Constants.VALUE_16, TypedValue.createString());
		AppMain.defaults.put(Constants.VALUE_17, TypedValue.createLong());
		AppMain.defaults.put(Constants.VALUE_18, new TypedValue((byte)0, (byte)5));
		AppMain.defaults.put(Constants.VALUE_19, TypedValue.createLong());
		AppMain.defaults.put(Constants.VALUE_20, TypedValue.createLong());
		AppMain.defaults.put(Constants.VALUE_21, TypedValue.createLong());
		AppMain.defaults.put(Constants.VALUE_22, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_44, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_45, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_46, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_47, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_48, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_49, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_50, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_51, TypedValue.createLong());
		AppMain.defaults.put(Constants.VALUE_69, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_70, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_71, new TypedValue((byte)0, (byte)2));
		AppMain.defaults.put(Constants.VALUE_74, TypedValue.createString());
		AppMain.defaults.put(Constants.VALUE_79, new TypedValue((byte)0, (byte)6));
		AppMain.defaults.put(Constants.VALUE_84, TypedValue.createString());
		AppMain.defaults.put(Constants.VALUE_85, TypedValue.createString());
		AppMain.defaults.put(Constants.VALUE_99, TypedValue.createString());
		AppMain.defaults.put(Constants.VALUE_103, TypedValue.createBoolean());
	}
	
	/**
	 * Loads the page index before opening page firstPage. Outside fullscreen, asks the browser
	 * to show scripts/<firstPage>_size.html, relative to the code base, in the frame named
	 * "his"; for example, firstPage 3 gives scripts/3_size.html. Failures are only printed.
	 */
	public static void openFirstPage() {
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
	 * Only builds the exception; callers must throw it themselves.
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
