package xdev;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * The link to the site's server. Requests are relative to the server's interface URL: the applet
 * parameter com_interface resolved against the code base, or the code base itself when the
 * parameter is missing. The session id the server hands out (as the reply to establishSession or
 * in a Set-Cookie header SID=...) is sent back as the cookie SID.
 */
public class Com {
	private final URL base;
	private String session;

	public Com(String comInterface, Applet applet) {
		URL url = applet.getCodeBase();
		try {
			if (comInterface != null && comInterface.length() > 0) {
				url = new URL(url, comInterface.endsWith("/") ? comInterface : comInterface + "/");
			}
		} catch (IOException e) {
			System.out.println("Warning: bad com_interface " + comInterface);
		}
		base = url;
	}

	/** Percent-escapes a request parameter as UTF-8; the server decodes it as a URL query part. */
	public String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			return s;
		}
	}

	/** Opens a request; output asks for a POST connection whose body the caller writes. */
	private URLConnection open(String request, boolean output) throws IOException {
		URLConnection c = new URL(base, request).openConnection();
		c.setUseCaches(false);
		c.setConnectTimeout(10000);
		c.setReadTimeout(30000);
		if (session != null) {
			c.setRequestProperty("Cookie", "SID=" + session);
		}
		c.setDoOutput(output);
		return c;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/**
	 * Sends a request, with body as its POST data when it is not null, and answers the reply's
	 * text, trimmed when trim is set. An HTTP error status throws an IOException with the server's
	 * text, and so does a server that does not answer within the timeouts.
	 */
	public String sendRequest(String request, String body, boolean trim) throws IOException {
		URLConnection c = open(request, body != null);
		if (body != null) {
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		String reply;
		try {
			reply = read(c.getInputStream());
		} catch (IOException e) {
			InputStream error = c instanceof HttpURLConnection ? ((HttpURLConnection) c).getErrorStream() : null;
			throw error == null ? e : new IOException(read(error));
		}
		String cookie = c.getHeaderField("Set-Cookie");
		if (cookie != null && cookie.startsWith("SID=")) {
			session = cookie.substring(4);
		}
		return trim ? reply.trim() : reply;
	}

	/** The current session id, asked of the server once. */
	public String getSessionID() throws IOException {
		if (session == null) {
			establishSession();
		}
		return session;
	}

	/** Establishes a new session with the server. */
	public void establishSession() throws IOException {
		session = null;
		session = sendRequest("cx.php?action=establishSession", null, true);
	}

	/**
	 * A value as an SQL literal for a column of the given type: numbers (1 integer, 2 float,
	 * 7 autoincrement) as they are, NULL for an empty number, anything else quoted when quote is
	 * set, with quotes doubled. emptyAsNull also makes an empty text NULL.
	 */
	public String getLiteral(String value, byte type, boolean quote, boolean emptyAsNull) {
		boolean number = type == 1 || type == 2 || type == 7;
		if (value == null || (value.length() == 0 && (number || emptyAsNull))) {
			return "NULL";
		}
		if (number || !quote) {
			return value;
		}
		StringBuffer b = new StringBuffer("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			b.append(c);
			if (c == '\'') {
				b.append(c);
			}
		}
		return b.append('\'').toString();
	}

	/** A column name in a statement, quoted when quote is set. */
	public String getQueryPart_Col(String name, byte type, boolean quote) {
		return quote ? "\"" + name + "\"" : name;
	}

	/** A literal in a statement; a date (type 3) is cast when cast is set. */
	public String getQueryPart_Data(String literal, byte type, boolean cast) {
		return cast && type == 3 ? "CAST(" + literal + " AS TIMESTAMP)" : literal;
	}

	/** The report's definition: its name, layout and data blocks. */
	public URLConnection prepareReport(short code, String format) throws IOException {
		return open("cx.php?action=prepareReport&code=" + code + "&format=" + encode(format), false);
	}

	/** A connection to upload a report's page description to; the reply is its confirmation. */
	public URLConnection storeReport(short code, String name) throws IOException {
		return open("cx.php?action=storeReport&code=" + code + "&name=" + encode(name), true);
	}

	/** Where the browser shows a stored report. */
	public URL createReportShow(String confirmation) throws IOException {
		return new URL(base, "cx.php?action=showReport&id=" + encode(confirmation));
	}

	/** Asks the server to keep a stored report under path; the caller reads the reply. */
	public URLConnection createReportStore(String confirmation, String path) throws IOException {
		return open("cx.php?action=storeReportFile&id=" + encode(confirmation) + "&path=" + encode(path), false);
	}
}
