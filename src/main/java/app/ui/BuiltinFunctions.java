package app.ui;

import com.cutex.db.cominterface.ReadDBCol;
import com.cutex.db.cominterface.ResultSet;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

/**
 * Each instance keeps its own cached host address and its own table of open handles, so handle ids
 * are only meaningful to the instance that issued them.
 */
public class BuiltinFunctions implements IntConstants
{
    /**
     * Dotted host address built by case 31 on first use and reused afterwards; it stays null until
     * that case runs.
     */
    private String  hostAddress = null;
    /**
     * Maps Long ids to StreamHandle objects. getHandle and nextHandleId synchronize on this
     * instance, and Hashtable itself synchronizes each put and remove.
     */
    private Hashtable handles ;
    public BuiltinFunctions()
    {
        handles = new Hashtable();
    }
    /**
     * Platform line separator, filled in by the instance initializer that follows.
     */
    private String  lineSeparator;
    {
        try {
            lineSeparator = System.getProperty("line.separator");
        } catch (SecurityException e) {
            // Reading a system property can throw SecurityException under a security manager; a
            // plain newline is used then.
            lineSeparator = "\n";
        }
    }
    /**
     * Runs built-in number funcID.nr on args and returns its Value. Cases that only have side
     * effects, and numbers with no case, return Value.EMPTY. caller is read only by cases 101 and
     * 102, to reach the calling control's page. Failures surface as CXException carrying a numeric
     * CXError.
     */
    public Value invoke(FunctionID funcID, Value[] args, Control caller)
		throws CXException
    {
		// Default result for cases that never assign one, such as sleep, print, window calls or
		// closing a handle.
		Value result = Value.EMPTY;
		switch (funcID.nr) {
		case 0:
		    { // c_str_char_at
				// Argument-taking cases start with this count check, so a wrong count throws
				// CXError 10 before any argument is converted.
				if (args.length != 2)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				// The index is narrowed from long to int. The range check that follows passes the
				// bounds 0 and length-1, so for "abc" only 0, 1 and 2 get through, and for an
				// empty string the upper bound is -1.
				int a2 = (int) args[1].toLong();

	 			// check range
	 			AppMain.interpreter.checkRange(a2, 0, a1.length()-1);

	 			// execute
	 			String r = "" + a1.charAt(a2);

	 			// produce return value
	 			result = new Value(TypedValue.createString(), r);
			}
	 		break;

		case 1:
		    { // c_str_starts_with
				if (args.length !=2)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				String a2 = args[1].toText();
				// String.startsWith returns true for an empty prefix, so an empty second argument
				// always gives true.
				boolean r = a1.startsWith(a2);
				result = new Value(TypedValue.createBoolean(), new Boolean(r));
			}
	 		break;

		case 2:
		    { // c_str_ends_with
				if (args.length !=2)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				String a2 = args[1].toText();
				boolean r = a1.endsWith(a2);
				result = new Value(TypedValue.createBoolean(), new Boolean(r));
			}
	 		break;

		case 3:
		    { // c_str_contains
				if (args.length !=2)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				String a2 = args[1].toText();
				// indexOf returns -1 when the text is absent, so any position of 0 or more means
				// found; an empty needle matches at 0.
				boolean r = a1.indexOf(a2) >= 0;
				result = new Value(TypedValue.createBoolean(), new Boolean(r));
			}
	 		break;

		case 4:
		    { // c_str_substr
				if (args.length !=3)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				// Begin index is inclusive and end index exclusive: substr("hello", 1, 3) gives
				// "el".
				int a2 = (int) args[1].toLong();
				int a3 = (int) args[2].toLong();

				try {
					String r = a1.substring(a2, a3);
					result = new Value(TypedValue.createString(), r);
				}
				catch (StringIndexOutOfBoundsException e)
				{
					// A negative begin, an end past the length, or a begin greater than the end is
					// reported as CXError 13 instead of the Java exception.
					throw new CXException(new CXError(13));
				}
			}
	 		break;

		case 5:
		    { // c_str_index_of
				if (args.length !=2)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				String a2 = args[1].toText();
				// Position of the first match, or -1 as a Long when a2 does not occur.
				int r = a1.indexOf(a2);
				result = new Value(TypedValue.createLong(), new Long(r));
			}
	 		break;

		case 6:
		    { // c_str_length
				if (args.length !=1)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				// Length counted in UTF-16 chars, returned as a Long.
				int r = a1.length();
				result = new Value(TypedValue.createLong(), new Long(r));
			}
	 		break;

		case 7:
		    { // c_str_last_index_of
				if (args.length !=2)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				String a2 = args[1].toText();
				// Position of the last match, or -1 when absent; "abcabc" searched for "bc" gives
				// 4.
				int r = a1.lastIndexOf(a2);
				result = new Value(TypedValue.createLong(), new Long(r));
			}
	 		break;

		case 8:
		    { // c_str_replace
				if (args.length !=3)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				String a2 = args[1].toText();
				String a3 = args[2].toText();
			    // Replacement is handed to imageLoader.replaceAll, with source, search text and
			    // replacement in that order.
			    final String r = AppMain.imageLoader.replaceAll(a1, a2, a3);
				result = new Value(TypedValue.createString(), r);
			}
	 		break;

		case 9:
		    { // c_str_trim
				if (args.length !=1)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				// trim strips leading and trailing characters up to and including the space
				// character, which covers tabs and newlines.
				String r = a1.trim();
				result = new Value(TypedValue.createString(), r);
			}
	 		break;

		case 10:
		    { // m_abs
				if (args.length !=1)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double r = Math.abs(a1);
				// Always returned as a Double, even for whole inputs, unlike most math cases
				// below.
				result = new Value(TypedValue.createDouble(), new Double(r));
			}
	 		break;

		case 11:
		    { // m_acos
				if (args.length !=1)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double r = Math.acos(a1);
				result = new Value(TypedValue.createDouble(), new Double(r));
			}
	 		break;

		case 12:
		    { // m_asin
				if (args.length !=1)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double r = Math.asin(a1);
				// When isWhole accepts r, the value is cast to int and boxed as a Long; otherwise
				// it stays a Double. asin(0) gives Long 0, while asin(0.5) gives a Double near
				// 0.5236.
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((int)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 13:
		    { // m_atan
				if (args.length !=1)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double r = Math.atan(a1);
				if (AppMain.imageLoader.isWhole(r)) {
					// The other math cases follow the same rule with a (long) cast, which
					// truncates toward zero.
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 14:
		    { // m_atan2
				if (args.length !=2)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double a2 = args[1].toDouble();
				// atan2 takes y first, then x: atan2(1, 1) is about 0.785, and atan2(0, 1) is 0.0,
				// which returns Long 0 if isWhole accepts it.
				double r = Math.atan2(a1,a2);
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 15:
		    { // m_cos
				if (args.length !=1)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double r = Math.cos(a1);
				// cos(0) is exactly 1.0, so it comes back as Long 1 when isWhole accepts it.
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 16:
		    { // m_exp
				if (args.length !=1)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double r = Math.exp(a1);
				// exp(0) is 1.0, returned as Long 1 when accepted. For very large arguments
				// Math.exp gives infinity, which still passes through the isWhole check.
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 17:
		    { // m_log
				if (args.length !=1)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				// Natural logarithm: log(1) is 0.0, log(0) is negative infinity, and a negative
				// argument gives NaN.
				double r = Math.log(a1);
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 18:
		    { // m_max
				if (args.length !=2)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double a2 = args[1].toDouble();
				// Both arguments are compared as doubles, so max(2, 3) yields 3.0 and returns Long
				// 3 when isWhole accepts it.
				double r = Math.max(a1, a2);
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 19:
		    { // m_min
				if (args.length !=2)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double a2 = args[1].toDouble();
				double r = Math.min(a1, a2);
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 20:
		    { // m_pow
				if (args.length !=2)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double a2 = args[1].toDouble();
				// pow(2, 10) is 1024.0, giving Long 1024, while pow(2, 0.5) stays a Double. A
				// (long) cast of a double beyond the long range saturates at Long.MAX_VALUE or
				// MIN_VALUE.
				double r = Math.pow(a1, a2);
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 21:
		    { // m_rand
		    	// Uniform double in [0, 1). This case reads no arguments, so any args passed are
		    	// ignored, and the result is always a Double.
		    	double r = Math.random();
				result = new Value(TypedValue.createDouble(), new Double(r));
			}
	 		break;

		case 22:
		    { // m_round
				if (args.length !=1)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				// Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2. The result is
				// always a Long.
				long r = Math.round(a1);
				result = new Value(TypedValue.createLong(), new Long(r));
			}
	 		break;

		case 23:
		    { // m_sin
				if (args.length !=1)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double r = Math.sin(a1);
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 24:
		    { // m_sqrt
				if (args.length !=1)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				// sqrt(16) is 4.0, returned as Long 4; sqrt(2) stays a Double; a negative argument
				// gives NaN.
				double r = Math.sqrt(a1);
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 25:
		    { // m_tan
				if (args.length !=1)
					throw new CXException(new CXError(10));

				double a1 = args[0].toDouble();
				double r = Math.tan(a1);
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 26:
		    { // m_get_pi
		    	// Both constants are always returned as Double, without the whole-number
		    	// conversion.
		    	double r = Math.PI;
				result = new Value(TypedValue.createDouble(), new Double(r));
			}
	 		break;

		case 27:
		    { // m_get_e
				double r = Math.E;
				result = new Value(TypedValue.createDouble(), new Double(r));
			}
	 		break;

		case 28:
		    { // c_v_sum
				if (args.length != 1)
					throw new CXException(new CXError(10));

				// asList views the argument as a ValueList, and getNumber(ii) supplies each
				// element as a double.
				ValueList a1 = args[0].asList();

				// An empty list sums to 0.0, which returns Long 0 if isWhole accepts it; [1, 2,
				// 3.5] sums to 6.5, which stays a Double.
				double r = 0.0f;
				for (int ii = 0; ii < a1.elements.size(); ii ++)
					r +=  a1.getNumber(ii);
				if (AppMain.imageLoader.isWhole(r)) {
					result = new Value(TypedValue.createLong(), new Long((long)r));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(r));
				}
			}
	 		break;

		case 29:
		    { // c_v_avg
				if (args.length != 1)
					throw new CXException(new CXError(10));

				ValueList a1 = args[0].asList();

				double r = 0.0f;
			    // size is held as a double so that the division below is floating point; the loop
			    // condition amounts to ii < size.
			    final double size = a1.elements.size();
		    	for (int ii = 0; !(ii>= size); ii ++)
					r +=  a1.getNumber(ii);
				double avg = 0.0f;
				// The empty list is guarded so the average stays 0 instead of 0/0, which would be
				// NaN. [2, 4] averages 3.0 and returns Long 3 when accepted.
				if (size > 0)
					avg = r / size;
				if (AppMain.imageLoader.isWhole(avg)) {
					result = new Value(TypedValue.createLong(), new Long((long)avg));
				}
				else {
					result = new Value(TypedValue.createDouble(), new Double(avg));
				}
			}
	 		break;

		case 30:
		    { // d_now
				// The current time comes from AppMain.now as a long and is wrapped in a DateValue.
				long a1 = AppMain.now();
				DateValue r = new DateValue(a1);
				result = new Value(new TypedValue((byte) 0, (byte) 3), r);
			}
	 		break;

		case 31:
		    { // n_get_host
		    	// The lookup runs once per instance; later calls reuse the cached hostAddress.
		    	if (hostAddress == null) {
					try {
						// Resolves the host of the applet's code base. Each address byte is masked
						// with 0xff because Java bytes are signed, so 192 prints as 192 rather
						// than -64.
						InetAddress address = InetAddress.getByName(AppMain.applet.getCodeBase().getHost());
						byte[] addressBytes = address.getAddress();
						hostAddress = "" + (addressBytes[0] & 0xff) + "." + (addressBytes[1] & 0xff) + "." + (addressBytes[2] & 0xff) + "." + (addressBytes[3] & 0xff);
					} catch (Exception e) {
						// Any exception during lookup falls back to the loopback address, and that
						// fallback is cached like a real result.
						hostAddress = "127.0.0.1";
					}
				}

				result = new Value(TypedValue.createString(), hostAddress);
			}
	 		break;

		case 32:
		    { // c_session_id
				try {
					// The session id comes from the AppMain.com layer; an IOException there
					// becomes CXError 26.
					String r = AppMain.com.getSessionID();
					result = new Value(TypedValue.createString(), new String(r));
				} catch (IOException e) {
					throw new CXException(new CXError(26));
				}
			}
	 		break;

		case 33:
		    { // c_establish_session
				try {
					// On success the result stays Value.EMPTY; an IOException becomes CXError 26
					// as in case 32.
					AppMain.com.establishSession();
				} catch (IOException e) {
					throw new CXException(new CXError(26));
				}
			}
	 		break;

		case 34:
		    { // c_sleep
				if (args.length != 1)
					throw new CXException(new CXError(10));

				int a1 = (int) args[0].toLong();

				try {
					// The argument is in milliseconds. An interrupt ends the sleep early and only
					// prints the stack trace, so the call still returns normally.
					java.lang.Thread.sleep(a1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	 		break;

		case 35:
		    { // c_print
				if (args.length != 1)
					throw new CXException(new CXError(10));

				// Uses toString of the Value, where most cases use toText. Text goes to the
				// debugger only when debug mode is on and a debugger is attached; otherwise it
				// goes to standard output.
				String text = args[0].toString();
				if (AppMain.debugMode && AppMain.debugger != null)
					AppMain.debugger.sendMessage(text);
				else
					System.out.println(text);
			}
	 		break;

		case 36:
		    { // c_str_to_n
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String sNum = args[0].toText();
				try {
					// Long.parseLong accepts only an optionally signed decimal integer: "42" gives
					// 42, while "4.2" or " 42" raise CXError 11.
					long val = Long.parseLong(sNum);
					result = new Value(TypedValue.createLong(), new Long(val));
				} catch (NumberFormatException e) {
					throw new CXException(new CXError(11));
				}
			}
	 		break;

		case 37:
		    { // c_str_to_d
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String sNum = args[0].toText();
				try {
					// Double.valueOf ignores surrounding whitespace and accepts exponents, so "
					// 1e3" gives 1000.0; unparsable text becomes CXError 11.
					double val = Double.valueOf(sNum).doubleValue();
					result = new Value(TypedValue.createDouble(), new Double(val));
				} catch (NumberFormatException e) {
					throw new CXException(new CXError(11));
				}
			}
	 		break;

		case 38:
		    { // c_str_to_bool
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String sVal = args[0].toText();
				// Boolean.valueOf gives true only for "true" in any letter case; any other text,
				// including empty text, gives false, so this case never raises a parse error.
				Boolean val = Boolean.valueOf(sVal);
				result = new Value(TypedValue.createBoolean(), val);
			}
	 		break;

		case 39:
		    { // c_any_to_str
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String val = args[0].toText();
				result = new Value(TypedValue.createString(), val);
			}
	 		break;

		case 40:
		    { // c_n_to_hex
				if (args.length != 1)
					throw new CXException(new CXError(10));

				int a1 = (int) args[0].toLong();

				// The int is widened to long before conversion, so negative numbers print as
				// 64-bit two's complement: 255 gives "ff" and -1 gives sixteen f digits.
				String r = Long.toHexString(a1);
				result = new Value(TypedValue.createString(), r);
			}
	 		break;

		case 41:
		    { // c_n_to_oct
				if (args.length != 1)
					throw new CXException(new CXError(10));

				int a1 = (int) args[0].toLong();

				// Same widening as the hex case: 8 gives "10".
				String r = Long.toOctalString(a1);
				result = new Value(TypedValue.createString(), r);
			}
	 		break;

		case 42:
		    { // c_n_to_bin
				if (args.length != 1)
					throw new CXException(new CXError(10));

				int a1 = (int) args[0].toLong();

				// Same widening as the hex case: 5 gives "101", and a negative input gives 64
				// binary digits.
				String r = Long.toBinaryString(a1);
				result = new Value(TypedValue.createString(), r);
			}
	 		break;

		case 43:
		    { // r_has_rel
				if (args.length != 2)
					throw new CXException(new CXError(10));

				int a2 = (int) args[1].toLong();

				// Looks up the first argument's raw value through interpreter.find and compares
				// its type param with a2; a value with no type gives false.
				Value a1 = AppMain.interpreter.find(args[0].getValue());
				boolean r = a1.type != null && a1.type.param == a2;
				result = new Value(TypedValue.createBoolean(), new Boolean(r));
			}
	 		break;

		case 44:
		    { // r_cast_to_rel
				if (args.length != 2)
					throw new CXException(new CXError(10));

				int a2 = (int) args[1].toLong();

				Value a1 = args[0];
				// The same underlying value is wrapped again under a type made from a2, but only
				// when its param already equals a2; otherwise CXError 14 is thrown.
				if (a1.type.param == a2) {
					Value r = new Value(TypedValue.ofParam((byte)a2), a1.getValue());
					result = r;
				}
				else {
					throw new CXException(new CXError(14));
				}
			}
	 		break;

		case 45:
		    { // c_n_to_color
				if (args.length != 3)
					throw new CXException(new CXError(10));

				// Each component is range-checked to 0..255 before packing.
				int a1 = (int) args[0].toLong();
				int a2 = (int) args[1].toLong();
				int a3 = (int) args[2].toLong();

				 // check input values
				 AppMain.interpreter.checkRange(a1, 0, 255);
				 AppMain.interpreter.checkRange(a2, 0, 255);
				 AppMain.interpreter.checkRange(a3, 0, 255);

				 // Packs the components as 0xRRGGBB, so (255, 128, 0) gives 0xFF8000; each 0xFF
				 // mask keeps one component to a single byte.
				 int colorNo = ((a1 & 0xFF) << 16) | ((a2 & 0xFF) << 8) | ((a3 & 0xFF) << 0);

				 Value r = new Value(new TypedValue((byte) 0, (byte) 2), new ColorValue(colorNo, null));
				 result = r;
			}
	 		break;

		case 46:
		    { // c_create_date
				if (args.length != 6)
					throw new CXException(new CXError(10));

				int a1 = (int) args[0].toLong();
				int a2 = (int) args[1].toLong();
				int a3 = (int) args[2].toLong();
				int a4 = (int) args[3].toLong();
				int a5 = (int) args[4].toLong();
				int a6 = (int) args[5].toLong();

				 // check input values
				 AppMain.interpreter.checkRange(a1, Integer.MIN_VALUE, Integer.MAX_VALUE);
				 // Month must be 1..12, day 1..31, hour 0..23, minute and second 0..59, and the
				 // year bounds span every int. The day is not checked against the month, and the
				 // Date constructor rolls overflow forward into the next month.
				 AppMain.interpreter.checkRange(a2, 1, 12);
				 AppMain.interpreter.checkRange(a3, 1, 31);
				 AppMain.interpreter.checkRange(a4, 0, 23);
				 AppMain.interpreter.checkRange(a5, 0, 59);
				 AppMain.interpreter.checkRange(a6, 0, 59);

				 // The deprecated Date constructor takes year minus 1900 and a zero-based month,
				 // which is why year Y becomes Y - 1900 and month M becomes M - 1.
				 Value r = new Value(new TypedValue((byte) 0, (byte) 3), new DateValue(new Date(a1 - 1900, a2 - 1, a3, a4, a5, a6)));
				 result = r;
			}
	 		break;

		case 47:
		    { // date from a timestamp or a yyyyMMddHHmmss string
				if (args.length != 1)
					throw new CXException(new CXError(10));

				// The same argument is read as a number and as text; the length of the text
				// decides which one is used.
				long a1 = args[0].toLong();
				String a2 = args[0].toText();

				 Value r;
				 // Exactly 14 characters are read as yyyyMMddHHmmss and cut at fixed offsets, with
				 // the same year and month adjustment as case 46. A non-digit slice throws
				 // NumberFormatException from parseInt, which this case does not catch.
				 if (a2.length() == 14) {
						r = new Value(new TypedValue((byte) 0, (byte) 3),
									new DateValue(new Date(
												Integer.parseInt(a2.substring(0, 4)) - 1900,
												Integer.parseInt(a2.substring(4, 6)) - 1, //java begins month count from 0
												Integer.parseInt(a2.substring(6, 8)),
												Integer.parseInt(a2.substring(8, 10)),
												Integer.parseInt(a2.substring(10, 12)),
												Integer.parseInt(a2.substring(12, 14)))));
				 } else {
							// Text of any other length is taken as milliseconds since the epoch,
							// using the numeric reading of the argument.
							r = new Value(new TypedValue((byte) 0, (byte) 3), new DateValue(new Date(a1)));
				 }
				 result = r;
			}
	 		break;

		case 48:
		    { // c_create_empty_list
				// A new empty Vector-backed list, typed with the same param as the other list
				// results in this switch.
				result = new Value(TypedValue.ofParam((byte)1), new ValueList(new Vector()));
			}
	 		break;

		case 49:
		    { // c_create_empty_hashtable
				// A new empty Hashtable wrapped as a HashTableObject under the type param also
				// used by case 75.
				result = new Value(TypedValue.ofParam((byte)30), new HashTableObject(new Hashtable()));
			}
	 		break;

		case 50:
		    { // b_validate_input
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();

					// Validation is left entirely to interpreter.validate; the result stays
					// Value.EMPTY.
					AppMain.interpreter.validate(a1);

			}
	 		break;

		case 51:
		    { // db_max
				if (args.length != 2)
					throw new CXException(new CXError(10));

				String controlName = args[0].toText();
				String colName = args[1].toText();
				 // A single read column whose expression is MAX over the named column.
				 ReadDBCol[] mapping = { new ReadDBCol((byte) -1, "MAX(" + colName + ")") };
				 // The query runs for the named control with AppMain.applet and
				 // AppMain.dbSettings; the remaining arguments are passed as null.
				 ResultSet rs = AppMain.interpreter.query(AppMain.applet, AppMain.dbSettings,
							 mapping, controlName, null, null,
							 null, null, null);
				 // convert the result
				 try {
						// Exactly one row with exactly one cell is expected; anything else throws
						// CXError 26, and the finally block still frees the result set.
						if (rs.getRowCount() != 1)
							throw new CXException(new CXError(26));
						Vector row = rs.getRow(0);
						if (row.size() != 1)
							throw new CXException(new CXError(26));
						// The cell's text is parsed as a long. Text that is not an integer, such
						// as a decimal, yields 0 instead of an error.
						long max = Long.parseLong(row.elementAt(0).toString());
						Value r = new Value(TypedValue.createLong(), new Long(max));
						result = r;
				 } catch(NumberFormatException nfe) {
						Value r = new Value(TypedValue.createLong(), new Long(0));
						result = r;
				 } finally {
						// free the resources of the result set
						rs.freeResult();
				 }
			}
	 		break;

		case 52:
		    { // w_notify_user
				if (args.length != 2)
					throw new CXException(new CXError(10));

				  String t = args[0].toText();
					String m = args[1].toText();
					// Shows title t and message m; nothing is returned.
					MessageDialog.showMessage(t, m);
			}
	 		break;

		case 53:
		    { // w_confirm
				if (args.length != 4)
					throw new CXException(new CXError(10));

				String p = args[0].toText();
				String t = args[1].toText();
				String m = args[2].toText();
				String y = args[3].toText();

					// The four texts are passed in order to ConfirmDialog.confirm, and its boolean
					// answer becomes the result.
					boolean r = ConfirmDialog.confirm(p, t, m, y);
					result = new Value(TypedValue.createBoolean(), new Boolean(r));

			}
	 		break;

		case 54:
		    { // b_check_nnumber
				if (args.length !=3)
					throw new CXException(new CXError(10));

				// Inclusive minimum and maximum, narrowed to int.
				int a2 = (int) args[1].toLong();
				int a3 = (int) args[2].toLong();
				boolean r = false;
				 // The do/while(false) block gives break a place to jump out of when parsing
				 // fails, leaving r false. "15" with bounds 10..20 gives true, "25" gives false,
				 // and "abc" gives false.
				 do {
					 try {
						 // check min/max value
						 long val = Long.parseLong(args[0].toText());
						 r = (val >= a2 && val <= a3);
					 } catch (NumberFormatException nfe) {
						 // is no number at all
						 break;
					 }
				} while (false);
				result = new Value(TypedValue.createBoolean(), new Boolean(r));
			}
	 		break;

		case 55:
		    { // b_check_dnumber
				if (args.length !=3)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				int a2 = (int) args[1].toLong();
				int a3 = (int) args[2].toLong();
				boolean r = false;
				 do {
					 try {
						 // Text that parses as a double makes the check fail. Only non-numeric
						 // text has its length compared with a2..a3: "abcd" with 2..5 gives true,
						 // while "12" gives false whatever the bounds.
						 Double.valueOf(a1);
						 // a number is not accepted
					 } catch (NumberFormatException nfe) {
						 final int len = a1.length();
						 r = (len >= a2 && len <= a3);
					 }
				 }	while (false);
				result = new Value(TypedValue.createBoolean(), new Boolean(r));
			}
	 		break;

		case 56:
		    { // b_check_mail
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String email = args[0].toText();

				  boolean isValid = true;
				  // Positions of the first '@' and the first '.'; either is -1 when absent.
				  int atPos = email.indexOf("@");
				  int dotPos = email.indexOf(".");
				  if (
						atPos == -1  || atPos == 0 ||
						atPos == email.length() - 1 ||
						email.charAt(atPos-1) == '.' ||
						email.charAt(atPos+1) == '.' ||
						dotPos == -1  || email.charAt(email.length()-1) == '.'  ||
						email.charAt(0) == '.' || email.indexOf(" ", 0) != -1
					) isValid = false;

				// produce return value
				result = new Value(TypedValue.createBoolean(), new Boolean(isValid));
			}
	 		break;

		case 57:
		    { // n_set_cookie
				if (args.length != 2)
					throw new CXException(new CXError(10));

				String name = args[0].toText();
				String value = args[1].toText();

					try {
						// Name and value pass through AppMain.com.encode before joining the query;
						// a reply of exactly "1" means true.
						String resultString = AppMain.com.sendRequest("cx.php?action=setCookie&name="+AppMain.com.encode(name)+"&value="+AppMain.com.encode(value), null, false);
						result = new Value(TypedValue.createBoolean(), new Boolean(resultString.equals("1")));
					} catch (Exception e) {
						// Any exception from the request or reply becomes CXError 28 with the
						// exception's message.
						throw new CXException(new CXError(28, e.getMessage()));
					}

			}
	 		break;

		case 58:
		    { // n_get_cookie
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String name = args[0].toText();

					try {
						// The server's reply is returned unchanged as the cookie text.
						String resultString = AppMain.com.sendRequest("cx.php?action=getCookie&name="+AppMain.com.encode(name), null, false);
						result = new Value(TypedValue.createString(), resultString);
					} catch (Exception e) {
						throw new CXException(new CXError(28, e.getMessage()));
					}

			}
	 		break;

		case 59:
		    { // g_set_status
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String a1 = args[0].toText();
				// The text is handed to imageLoader.setStatus; nothing is returned.
				AppMain.imageLoader.setStatus(a1);
			}
	 		break;

		case 60:
		    { // g_set_fontsize
				if (args.length != 1)
					throw new CXException(new CXError(10));

				int a1 = (int) args[0].toLong();
					// The size is narrowed to int and passed to imageLoader.setFontSize.
					AppMain.imageLoader.setFontSize(a1);
			}
	 		break;

		case 61:
		    { // n_send_mail
				if (args.length != 3)
					throw new CXException(new CXError(10));

				String receiver = args[0].toText();
				String subject = args[1].toText();
				String mContent = args[2].toText();

				boolean r = false;
				try {
					final String subject0 = subject;
					final String mContent0 = mContent;
					// Success only when the reply is exactly "1". Failures are printed and return
					// false instead of raising a CXError.
					if (AppMain.com.sendRequest("cx.php?action=sendMail&receiver=" + AppMain.com.encode(receiver) +  "&subject=" + AppMain.com.encode(subject0) +  "&message=" + AppMain.com.encode(mContent0), null, false).equals("1"))
						r = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = new Value(TypedValue.createBoolean(), new Boolean(r));
			}
	 		break;

		case 62:
		    { // n_send_mail
				if (args.length != 4)
					throw new CXException(new CXError(10));

				String receiver = args[0].toText();
				String subject = args[1].toText();
				String mContent = args[2].toText();
				String headers = args[3].toText();

				boolean r = false;
				try {
					// Same request as case 61 with an extra encoded additionalHeaders parameter.
					if (AppMain.com.sendRequest("cx.php?action=sendMail&receiver=" + AppMain.com.encode(receiver) +  "&subject=" + AppMain.com.encode(subject) +  "&message=" + AppMain.com.encode(mContent) + "&additionalHeaders=" + AppMain.com.encode(headers), null, false).equals("1"))
						r = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				result = new Value(TypedValue.createBoolean(), new Boolean(r));
			}
	 		break;

		case 63:
		    { // s_search
				if (args.length != 1)
					throw new CXException(new CXError(10));

				// Trimmed first, so a blank search returns an empty list without sending a
				// request.
				String search = args[0].toText().trim();

					Vector searchResult = new Vector();
					if (search.length() <= 0) {
						result = new Value(TypedValue.ofParam((byte)1), new ValueList(searchResult));
					}
					else {
						//fill a string with all page names
						StringBuffer pageNames = new StringBuffer();
						// Joins each page name plus the suffix "_size.html", separated by single
						// spaces: pages a and b give "a_size.html b_size.html".
						int roomLength = AppMain.imageLoader.pageNames.length;
						for (int i = 0; i < roomLength; i++) {
							pageNames.append(AppMain.imageLoader.pageNames[i]);
							pageNames.append("_size.html");
							if (i < roomLength - 1)
								pageNames.append(" ");
						}
						try
						{
							String resultString = AppMain.com.sendRequest("cx.php?action=search&searchString=" + AppMain.com.encode(search)+ "&pages=" + AppMain.com.encode(pageNames.toString()), null, false);
							// The reply holds one integer per line, and each becomes a Long
							// element. A non-numeric line throws NumberFormatException, which the
							// catch below reports as CXError 28.
							StringTokenizer st = new StringTokenizer(resultString, "\n");
							while (st.hasMoreTokens()) {
								searchResult.addElement(new Long(Integer.parseInt(st.nextToken())));
							}
						} catch (Exception e) {
							throw new CXException(new CXError(28, e.getMessage()));
						}
						result = new Value(TypedValue.ofParam((byte)1), new ValueList(searchResult));
					}

			}
	 		break;

		case 64:
		    { // f_open_remote
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String sFile = args[0].toText();

					try {
						// The whole remote file is fetched as one string up front; the handle then
						// serves reads from memory.
						String a1 = AppMain.com.sendRequest("cx.php?action=readFile&path=" + AppMain.com.encode(sFile), null, false);
						// nextHandleId returns the lowest id not in the table at this moment.
						final Long id = nextHandleId();
						handles.put(id, new StreamHandle() {
							// Both readers draw on the same stringIn. BufferedReader fills its
							// buffer in blocks, so bytes it has buffered are no longer seen
							// through getInput.
							private StringBufferInputStream stringIn = new StringBufferInputStream(a1);
							private DataInputStream dataIn = new DataInputStream(stringIn);
							private BufferedReader reader = new BufferedReader(new InputStreamReader(stringIn));
							public DataInputStream getInput()
								throws IOException { return dataIn; }
							// Write operations throw IOException("read only"), which the write
							// cases report as CXError 28.
							public DataOutputStream getOutput()
								throws IOException { throw new IOException("read only"); }
							public String readLine()
								throws IOException { return reader.readLine(); }
							public void writeLine(String s)
								throws IOException { throw new IOException("read only"); }
							// close only drops the stream references; no request is sent.
							public void close()
								throws CXException, IOException {
									stringIn = null;
									dataIn = null;
									reader = null;
								}
						});
								Value r = new Value(TypedValue.createLong(), id);

								 result = r;
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 65:
		    { // f_create_remote
				if (args.length != 2)
					throw new CXException(new CXError(10));

				String fileName = args[0].toText();
				// The append flag is kept and only sent to the server when the handle is closed.
				boolean append = args[1].toBoolean();

					final Long id = nextHandleId();
					final String filePath = fileName;
					final boolean appendMode = append;
					handles.put(id, new StreamHandle() {
						// Writes collect in an in-memory buffer shared by dataOut and writer. The
						// PrintWriter flushes on each println, so line writes reach the buffer at
						// once.
						private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						private DataOutputStream dataOut = new DataOutputStream(bytes);
						private PrintWriter writer = new PrintWriter(bytes, true);
						private String path = filePath;
						private boolean appendFlag = appendMode;
						public DataInputStream getInput()
							throws IOException { throw new IOException("write only"); }
						public DataOutputStream getOutput()
							throws IOException { return dataOut; }
						public String readLine()
							throws IOException { throw new IOException("write only"); }
						public void writeLine(String s)
							throws IOException { writer.println(s); }
						public void close()
							throws CXException, IOException {
								 final String a1 = path;
								 final String a2 = appendFlag + "";
								 // The file is sent only on close: the buffer's text goes as the
								 // request body, with the encoded path and the append flag. If
								 // sendRequest throws, the fields below are not cleared.
								 AppMain.com.sendRequest("cx.php?action=writeFile&path=" + AppMain.com.encode(a1) + "&append=" + a2, bytes.toString(), false);
								bytes = null;
								dataOut = null;
								writer = null;
							}
					});
							Value r = new Value(TypedValue.createLong(), id);

							 result = r;

			}
	 		break;

		case 66:
		    { // f_close_remote
				if (args.length != 1)
					throw new CXException(new CXError(10));

				// Boxed as a Long so it matches the keys used in handles.
				Long id = new Long(args[0].toLong());

					// getHandle throws CXError 0 for an unknown id before anything is removed.
					StreamHandle handle = getHandle(id);
					// Removed before close, so the id is free even if close fails, and
					// nextHandleId can hand it out again.
					handles.remove(id);
					try {
						handle.close();
					} catch (Exception e) {
						throw new CXException(new CXError(28, e.getMessage()));
					}
			}
	 		break;

		case 67:
		    { // f_read_line_remote
				if (args.length != 1)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());

					try {
						String s = getHandle(id).readLine();
						Object line = s;
						// End of stream gives a null line, which is returned as Value.EMPTY inside
						// a string-typed Value.
						if (s == null)
							line = Value.EMPTY;
						result = new Value(TypedValue.createString(), line);
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 68:
		    { // f_write_line_remote
				if (args.length != 2)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());
				String s = args[1].toText();

					try {
						// Socket, URL and write-only handles accept lines; a read-only handle
						// throws IOException, reported as CXError 28.
						getHandle(id).writeLine(s);
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 69:
		    { // c_str_to_list
				if (args.length != 2)
					throw new CXException(new CXError(10));

				String s = args[0].toText();
				String d = args[1].toText();

					Vector res = new Vector();
					// StringTokenizer treats each character of d as a separator and drops empty
					// tokens: "a,,b;c" with ",;" gives [a, b, c].
					StringTokenizer tok = new StringTokenizer(s, d, false);
					while(tok.hasMoreTokens())
						res.addElement(tok.nextToken());
					Value r = new Value(TypedValue.ofParam((byte)1), new ValueList(res));
					result = r;

			}
	 		break;

		case 70:
		    { // c_n_or_d_or_str_to_d_f_f
				if (args.length != 2)
					throw new CXException(new CXError(10));

				/*@Nullable*/ Object obj = args[0].getValue();
				String pattern = args[1].toText();

					// Existing DateValue or Date objects are used directly. Anything else is
					// parsed as text with the pattern through SimpleDateFormat, and a parse
					// failure becomes CXError 11.
					DateValue d = null;
					if (obj instanceof DateValue) {
						d = (DateValue) obj;
					} else if (obj instanceof Date) {
						d = new DateValue((Date) obj);
					} else {
						String sdate = args[0].toText();
						try {
							Date dt = new SimpleDateFormat(pattern).parse(sdate);
							d = new DateValue(dt);
						} catch (Exception e) {
							throw new CXException(new CXError(11, e.getMessage()));
						}
					}
					// The pattern is set in every branch; when the argument was already a
					// DateValue, that same object is modified.
					d.pattern = pattern; //there might already be a pattern
					Value r = new Value(TypedValue.ofParam((byte)3), d);
					result = r;
			}
	 		break;

		case 71:
		    { // f_upload
				if (args.length != 4)
					throw new CXException(new CXError(10));

				// Destination folder, then an optional file name, optional maximum size and a
				// title.
				String da = args[0].toText();
				String fi = "";
				if(!args[1].isEmpty())
					fi = args[1].toText();
				String m = "";
				// The maximum size is sent only when it is positive; zero, a negative value or an
				// empty argument sends an empty value.
				if(!args[2].isEmpty()) {
					long ma = args[2].toLong();
					if ( ma > 0 )
						m += ma;
				}
				String t = args[3].toText();

					StringBuffer url = new StringBuffer("cx.php?action=uploadPrepare&");
					url.append("destFolder=");
					url.append(AppMain.com.encode(da));
					url.append("&destFile=");
					url.append(AppMain.com.encode(fi));
					url.append("&maxsize=");
					url.append(AppMain.com.encode(m));
					url.append("&title=");
					url.append(AppMain.com.encode(t));
					// Nothing is returned; imageLoader.openUrl opens the prepared upload request
					// with the target name "control".
					AppMain.imageLoader.openUrl(url.toString(), "control");
			}
	 		break;

		case 72:
		    { // v_hide_window
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String s = args[0].toText();

					// Unknown window names are ignored without error.
					if(AppMain.windows.containsKey(s)) {
						WindowHandle wh = (WindowHandle) AppMain.windows.get(s);
						wh.setVisible(false);
					}

			}
	 		break;

		case 73:
		    { // v_raise_window
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String s = args[0].toText();

					if(AppMain.windows.containsKey(s)) {
						WindowHandle wh = (WindowHandle) AppMain.windows.get(s);
						wh.toFront();
					}

			}
	 		break;

		case 74:
		    { // c_read_global
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String name = args[0].toText();

					String value = "";
					// A missing global gives the empty string; a present one is converted to text
					// with toString.
					if(AppMain.globals.containsKey(name))
						value = AppMain.globals.get(name).toString();
					result = new Value(TypedValue.createString(), value);
			}
	 		break;

		case 75:
		    { // c_get_globals
				// Wraps the shared AppMain.globals table itself, not a new table.
				result = new Value(TypedValue.ofParam((byte)30), new HashTableObject(AppMain.globals));
			}
	 		break;

		case 76:
		    { // db_count_all
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String controlName = args[0].toText();
				 // Same query and single-cell conversion as case 51, with COUNT(*) as the column
				 // expression.
				 ReadDBCol[] mapping = { new ReadDBCol((byte) -1, "COUNT(*)") };
				 ResultSet rs = AppMain.interpreter.query(AppMain.applet, AppMain.dbSettings,
							mapping, controlName, null, null,
							null, null, null);
				// convert the result
				try {
					if (rs.getRowCount() != 1)
						throw new CXException(new CXError(26));
					Vector row = rs.getRow(0);
					if (row.size() != 1)
						throw new CXException(new CXError(26));
					long max = Long.parseLong(row.elementAt(0).toString());
					Value r = new Value(TypedValue.createLong(), new Long(max));
					result = r;
				} catch(NumberFormatException nfe) {
					Value r = new Value(TypedValue.createLong(), new Long(0));
					result = r;
				} finally {
					// free the resources of the result set
					rs.freeResult();
				}
			}
	 		break;

		case 77:
		    { // c_list_to_str
				if (args.length != 2)
					throw new CXException(new CXError(10));

				ValueList l = args[0].asList();
				// An empty delimiter argument joins the elements directly.
				String delimiter = args[1].isEmpty() ? "" : args[1].toText();

					StringBuffer r = new StringBuffer();
					// The delimiter goes only between elements: [1, 2, 3] with "-" gives "1-2-3",
					// and an empty list gives "".
					for(int i = 0; i < l.elements.size(); i++) {
						r.append(String.valueOf(l.elements.elementAt(i)));
						if (i < l.elements.size()-1) {
							r.append(delimiter);
						}
					}
					result = new Value(TypedValue.createString(), r.toString());
			}
	 		break;

		case 78:
		    { // n_open_remote
				if (args.length != 2)
					throw new CXException(new CXError(10));

				final String host = args[0].toText();
				final int port = (int) args[1].toLong();

					try {
						final Long id = nextHandleId();
						handles.put(id, new StreamHandle() {
							// The socket connects in the field initializer. An unreachable host
							// therefore throws while the anonymous handle is being built, before
							// put runs, so nothing is stored under the id.
							private Socket socket = new Socket(host, port);
							private DataInputStream dataIn;
							private BufferedReader reader;
							private DataOutputStream dataOut;
							private PrintWriter writer;
							{
								InputStream in = socket.getInputStream();
								OutputStream out = socket.getOutputStream();
								// A timeout of 0 lets reads block without limit; TCP no-delay
								// sends small writes without waiting to batch them.
								socket.setSoTimeout(0);
								socket.setTcpNoDelay(true);
								dataIn = new DataInputStream(in);
								// Binary reads and line reads share the socket's input stream, and
								// BufferedReader may buffer bytes ahead of dataIn.
								reader = new BufferedReader(new InputStreamReader(in));
								dataOut = new DataOutputStream(out);
								// The autoflush PrintWriter sends each writeLine at once.
								writer = new PrintWriter(out, true);
							}
							public DataInputStream getInput()
								throws IOException { return dataIn; }
							public DataOutputStream getOutput()
								throws IOException { return dataOut; }
							public String readLine()
								throws IOException { return reader.readLine(); }
							public void writeLine(String s)
								throws IOException { writer.println(s); }
							public void close()
								throws CXException, IOException { socket.close(); }
						});
										Value r = new Value(TypedValue.createLong(), id);

										 result = r;
					} catch (Exception e) {
						throw new CXException(new CXError(28, e.getMessage()));
					}

			}
	 		break;

		case 79:
		    { // n_read_byte
				if (args.length != 1)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());

					try {
						// readByte returns a signed value, -128..127. End of stream throws
						// EOFException, reported as CXError 28.
						long a1 = getHandle(id).getInput().readByte();
						result = new Value(TypedValue.createLong(), new Long(a1));
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 80:
		    { // n_read_short
				if (args.length != 1)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());

					try {
						// Two big-endian bytes read as a signed short, -32768..32767.
						long a1 = getHandle(id).getInput().readShort();
						result = new Value(TypedValue.createLong(), new Long(a1));
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 81:
		    { // n_read_int
				if (args.length != 1)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());

					try {
						// Four big-endian bytes read as a signed int, widened to long.
						long a1 = getHandle(id).getInput().readInt();
						result = new Value(TypedValue.createLong(), new Long(a1));
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 82:
		    { // n_read_long
				if (args.length != 1)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());

					try {
						// Eight big-endian bytes read as a long.
						long a1 = getHandle(id).getInput().readLong();
						result = new Value(TypedValue.createLong(), new Long(a1));
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 83:
		    { // n_read_double
				if (args.length != 1)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());

					try {
						// Eight bytes read in IEEE 754 double format.
						double a1 = getHandle(id).getInput().readDouble();
						result = new Value(TypedValue.createDouble(), new Double(a1));
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 84:
		    { // n_read_float
				if (args.length != 1)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());

					try {
						// Four bytes read as a float, then widened to double for the result.
						double a1 = getHandle(id).getInput().readFloat();
						result = new Value(TypedValue.createDouble(), new Double(a1));
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 85:
		    { // n_read_string
				if (args.length != 1)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());

					try {
						// readUTF expects a two-byte length followed by modified UTF-8, which is
						// the form case 93 writes.
						String a1 = getHandle(id).getInput().readUTF();
						result = new Value(TypedValue.createString(), a1);
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 86:
		    { // n_read_bool
				if (args.length != 1)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());

					try {
						// One byte is read; any non-zero byte counts as true.
						boolean a1 = getHandle(id).getInput().readBoolean();
						result = new Value(TypedValue.createBoolean(), new Boolean(a1));
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 87:
		    { // n_write_byte
				if (args.length != 2)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());
				// writeByte keeps only the low 8 bits, so 300 goes out as 44.
				int val = (int) args[1].toLong();

					try {
						StreamHandle handle = getHandle(id);
						handle.getOutput().writeByte(val);
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 88:
		    { // n_write_short
				if (args.length != 2)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());
				// writeShort keeps the low 16 bits of the int.
				int val = (int) args[1].toLong();

					try {
						StreamHandle handle = getHandle(id);
						handle.getOutput().writeShort(val);
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 89:
		    { // n_write_int
				if (args.length != 2)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());
				int val = (int) args[1].toLong();

					try {
						StreamHandle handle = getHandle(id);
						// Four bytes, big-endian.
						handle.getOutput().writeInt(val);
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 90:
		    { // n_write_long
				if (args.length != 2)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());
				long val = (long)args[1].toLong();

					try {
						StreamHandle handle = getHandle(id);
						// Eight bytes, big-endian.
						handle.getOutput().writeLong(val);
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 91:
		    { // n_write_double
				if (args.length != 2)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());
				double val = (double)args[1].toDouble();

					try {
						StreamHandle handle = getHandle(id);
						// Eight bytes in IEEE 754 double format.
						handle.getOutput().writeDouble(val);
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 92:
		    { // n_write_float
				if (args.length != 2)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());
				// Narrowed to float before writing, so precision beyond float is lost.
				float val = (float) args[1].toDouble();

					try {
						StreamHandle handle = getHandle(id);
						handle.getOutput().writeFloat(val);
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 93:
		    { // n_write_string
				if (args.length != 2)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());
				String val = args[1].toText();

					try {
						StreamHandle handle = getHandle(id);
						// Writes a two-byte length prefix followed by modified UTF-8.
						handle.getOutput().writeUTF(val);
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 94:
		    { // n_write_bool
				if (args.length != 2)
					throw new CXException(new CXError(10));

				Long id = new Long(args[0].toLong());
				boolean val = args[1].toBoolean();

					try {
						StreamHandle handle = getHandle(id);
						// One byte: 1 for true and 0 for false.
						handle.getOutput().writeBoolean(val);
					} catch (IOException ioe) {
						throw new CXException(new CXError(28, ioe.getMessage()));
					}

			}
	 		break;

		case 95:
		    { // n_open_remote_url
				if (args.length != 1)
					throw new CXException(new CXError(10));

				// Parsed as an absolute URL first; if that fails, it is resolved against the
				// applet's code base.
				final String address = args[0].toText();

					try {
						final Long id = nextHandleId();
						handles.put(id, new StreamHandle() {
							private DataInputStream dataIn;
							private BufferedReader reader;
							private DataOutputStream dataOut;
							private PrintWriter writer;
							{
								URLConnection conn = null;
								URL url = null;
								try {
									url = new URL(address);
								} catch (Exception e) {
									try {
										url = new URL(AppMain.applet.getCodeBase(), address);
									} catch (Exception k) {
									}
								}
								if (url == null) {
									// Thrown only when both forms fail to parse; the outer catch
									// turns it into CXError 28.
									throw new Exception("cannot connect to " + address);
								}
								conn = url.openConnection();
								// doOutput must be set before connecting so that the handle can
								// write a request body.
								conn.setDoOutput(true);

								OutputStream out = conn.getOutputStream();
								// replyOf defers getInputStream, so data written through the
								// handle is sent first, and the request completes when the first
								// byte is read.
								InputStream in = replyOf(conn);
								dataIn = new DataInputStream(in);
								reader = new BufferedReader(new InputStreamReader(in));
								dataOut = new DataOutputStream(out);
								writer = new PrintWriter(out, true);
							}
							public DataInputStream getInput()
								throws IOException { return dataIn; }
							public DataOutputStream getOutput()
								throws IOException { return dataOut; }
							public String readLine()
								throws IOException { return reader.readLine(); }
							public void writeLine(String s)
								throws IOException { writer.println(s); }
							public void close()
								throws CXException, IOException {
									// Closing the input first makes the request go out if nothing
									// was read yet; the output is closed after it.
									dataIn.close();
									dataOut.close();
								}
						});
										Value r = new Value(TypedValue.createLong(), id);

										 result = r;
					} catch (Exception e) {
						throw new CXException(new CXError(28, e.getMessage()));
					}

			}
	 		break;

		case 96:
		    { // c_get_param
				if (args.length != 1)
					throw new CXException(new CXError(10));

				String name = args[0].toText();

					// A missing applet parameter becomes the empty string.
					String value = AppMain.applet.getParameter(name);
					if (value == null)
						value = "";
					result = new Value(TypedValue.createString(), value);
			}
	 		break;

		case 97:
		    { // n_open_remote_soap
				// Always throws AppMain.javaVersionError. The if (true) form keeps the break after
				// it reachable for the Java compiler.
				if (true)
				    throw AppMain.javaVersionError();
			}
	 		break;

		case 98:
		    { // n_exec_soap_fun
				if (true)
				    throw AppMain.javaVersionError();
			}
	 		break;

		case 99:
		    { // n_open_remote_phpservice
				if (args.length != 2)
					throw new CXException(new CXError(10));

				String name = args[0].toText();
				// When asControl gives null, nothing is opened and the result stays Value.EMPTY.
				Control sub = args[1].asControl();

					if(sub != null) {
						// The target is the name followed by the query that imageLoader.buildQuery
						// builds from the control's id and the control itself. It is then opened
						// like the address in case 95.
						final String target  = name + AppMain.imageLoader.buildQuery(sub.getId(IntConstants.CONTROL_ID), sub);
						try
						{
							final Long id = nextHandleId();
							handles.put(id, new StreamHandle() {
								private DataInputStream dataIn;
								private BufferedReader reader;
								private DataOutputStream dataOut;
								private PrintWriter writer;
								{
									URLConnection conn = null;
									URL url = null;

									try {
										// Same absolute-then-code-base resolution as case 95.
										url = new URL(target);
									} catch (Exception e) {
										try {
											url = new URL(AppMain.applet.getCodeBase(), target);
										} catch (Exception k) {
										}
									}
									if (url == null) {
										throw new Exception("cannot connect to " + target);
									}
									conn = url.openConnection();
									conn.setDoOutput(true);

									OutputStream out = conn.getOutputStream();
									InputStream in = replyOf(conn);
									dataIn = new DataInputStream(in);
									reader = new BufferedReader(new InputStreamReader(in));
									dataOut = new DataOutputStream(out);
									writer = new PrintWriter(out, true);
								}
								public DataInputStream getInput()
									throws IOException { return dataIn; }
								public DataOutputStream getOutput()
									throws IOException { return dataOut; }
								public String readLine()
									throws IOException { return reader.readLine(); }
								public void writeLine(String s)
									throws IOException { writer.println(s); }
								public void close()
									throws CXException, IOException {
										dataIn.close();
										dataOut.close();
									}
							});
											Value r = new Value(TypedValue.createLong(), id);

											 result = r;
						} catch (Exception e) {
							throw new CXException(new CXError(28, e.getMessage()));
						}
					}
			}
	 		break;

		case 100:
		    { // proto_version
		    	// Returns the interpreter's version text; this case breaks from inside its own
		    	// block.
		    	result = new Value(TypedValue.createString(), AppMain.interpreter.version);
				break;
			}

		case 101:
		    { // c_invoke_ghost_predicate
				// Each step is null-guarded. If the caller, its view or its host page is missing,
				// the case does nothing, not even the argument-count check.
				if (caller != null) {
					if (caller.view != null) {
						PageBox page = caller.view.getHostPanel();
						if (page != null) {
							if (args.length != 2)
								throw new CXException(new CXError(10));
							String cName = args[0].toText();
							ValueList list = null;
							Object[] values  = new Object[0];
							// A null or empty second argument means the function is called with no
							// values and looked up with count 0.
							if ( args[1] != null && !args[1].isEmpty()) {
								list = args[1].asList();
								values = list.toArray();
							}
							// The function is looked up by name and argument count in the page
							// model's childTable. When found, start is called with false, the
							// values and null; an unknown name is skipped without error.
							Invocation in = page.model.childTable.findFunction(cName, list != null ? list.elements.size() : 0);
							if (in != null)
								in.start(false, values, null);
						}
					}
				}
			}
	 		break;

		case 102:
		    { // c_invoke_ghost_predicate
				if (caller != null) {
					if (caller.view != null) {
						PageBox pBox = caller.view.getHostPanel();
						if (pBox != null) {
							if (args.length != 3)
								throw new CXException(new CXError(10));
							String name = args[0].toText();
							String pName = args[1].toText();
							ValueList list = null;
							Object[] values  = new Object[0];
							if ( args[2] != null && !args[2].isEmpty()) {
								list = args[2].asList();
								values = list.toArray();
							}

							// The control is found by name through the page's finisher, and the
							// function is then looked up in that control's own childTable, which
							// may be null.
							Control main = pBox.finisher.findByName(name);
							if(main != null && main.childTable != null) {
								Invocation in = main.childTable.findFunction(pName, list != null ? list.elements.size() : 0);
								if (in != null)
									in.start(false, values, null);
							}
						}
					}
				}
			}
	 		break;

    	}
		return result;
	}
	/**
	 * An unknown id throws CXError 0 instead of returning null, so callers can dereference the
	 * result directly.
	 */
	public synchronized StreamHandle getHandle(Long id)
    	throws CXException
	{
		if (handles.containsKey(id)) {
			return (StreamHandle) handles.get(id);
		}
		throw new CXException(new CXError(0));
	}
	// a connection's reply, whose request is sent when it is first read, after what was written
	private static InputStream replyOf(final URLConnection conn)
	{
		// The connection's input stream is fetched only on the first read or close, and kept for
		// later calls.
		return new InputStream() {
			private InputStream in;
			private InputStream reply()
				throws IOException { if (in == null) in = conn.getInputStream(); return in; }
			public int read()
				throws IOException { return reply().read(); }
			public int read(byte[] b, int off, int len)
				throws IOException { return reply().read(b, off, len); }
			// Closing also fetches the reply when nothing was read, which sends the request.
			public void close()
				throws IOException { reply().close(); }
		};
	}
	// lowest id not yet in use
	private synchronized Long nextHandleId()
	{
		// Linear scan from 0: with ids 0, 1 and 3 in use it returns 2. Ids freed by case 66 are
		// reused.
		long id = 0;
		while (handles.containsKey(new Long(id)))
			id++;
		return new Long(id);
	}

}
