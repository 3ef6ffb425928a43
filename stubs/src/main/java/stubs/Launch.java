package stubs;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;

/**
 * Starts the program as a browser would: writes the sample site into a folder, serves it with
 * the site server stand-in on localhost, and opens the applet on it in the applet host
 * stand-in. Usage: Launch [name=value ...]; the setting port= picks the server's port (default
 * 8080, 0 for any free one), site= the folder (default target/site); the other pairs are applet
 * parameters.
 */
public class Launch {
	public static void main(String[] args) throws Exception {
		Hashtable params = new Hashtable();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		File site = new File(params.containsKey("site") ? (String) params.remove("site") : "target/site");
		int port = Integer.parseInt(params.containsKey("port") ? (String) params.remove("port") : "8080");
		SampleSite.writer().write(site);
		SiteServer server = new SiteServer(site, port);
		System.out.println("serving " + site + " at " + server.base());
		new AppletHost(new URL(server.base()), params).open();
	}
}
