/*
 * Tests of page loading and display, each run against a SiteFixture built from a SiteWriter site.
 * Each test builds its fixture, asserts on the host applet, on the documents the host was asked to
 * show and on AppMain's static state, then closes the fixture in a finally block. AppMain fields
 * such as debugMode and fullscreen are static and outlive a fixture, so tests that set them reset
 * them before closing. The pixel and press helpers drive AWT directly, and shownPage waits for
 * loading to end; PanelWidgetsTest reuses shownPage.
 */
package app.ui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;

import stubs.Ctl;
import stubs.SampleSite;
import stubs.SiteWriter;

/** The jobs of opening and showing pages, tried on sites the writer made. */
public class PagesTest {
	/** The colour at x, y when the component paints itself into an image. */
	static int pixel(Component c, int x, int y) throws Exception {
		// The image takes the component's own size, so a component with zero width or height makes
		// this constructor throw rather than return a colour.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting runs on the event thread, and invokeAndWait returns only after it finishes, so
		// the image is complete when read.
		EventQueue.invokeAndWait(() -> c.paint(img.getGraphics()));
		// TYPE_INT_RGB pixels come back with the alpha byte set, so the mask is needed to compare
		// against plain 0xRRGGBB values.
		return img.getRGB(x, y) & 0xffffff;
	}

	static void press(Control c, int x, int y) {
		// dispatchEvent delivers the press synchronously with click count 1 and no modifiers, so
		// any document it requests is recorded by the time this returns.
		c.view.dispatchEvent(new MouseEvent(c.view, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	}

	@Test
	public void parametersReachTheApplet() throws Exception {
		// A loopback listener on a free port with a backlog of one; the applet is expected to
		// connect to it as its debugger because debug_mode is 1.
		ServerSocket debugServer = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		// Bounds accept so a missing connection fails the test after five seconds instead of
		// hanging it.
		debugServer.setSoTimeout(5000);
		// One hour ahead, in seconds; the assertion on AppMain.now allows 2 seconds of drift
		// around the 3600-second offset.
		long serverTime = System.currentTimeMillis() / 1000 + 3600;
		SiteFixture f = new SiteFixture(SampleSite.writer(), "background", "255", "render_mode", "1", "server_time",
				"" + serverTime, "com_interface", "iface", "debug_mode", "1", "debug_port",
				"" + debugServer.getLocalPort());
		// Blocks until the applet connects to debug_port, which shows the port parameter was read.
		try (Socket debugger = debugServer.accept()) {
			Start a = f.host.applet;
			// The background parameter "255" taken as an integer is 0x0000ff, which the
			// bottom-right pixel must show.
			assertEquals(0x0000ff, pixel(a, a.getWidth() - 1, a.getHeight() - 1));
			assertEquals(4, AppMain.renderQuality);
			assertEquals(3600, (AppMain.now() - System.currentTimeMillis()) / 1000, 2);
			// The com_interface value becomes a path segment under the server base in the report
			// URL.
			assertEquals(f.server.base() + "iface/cx.php?action=showReport&id=1",
					AppMain.com.createReportShow("1").toString());
			assertTrue(AppMain.debugMode);
			assertNotNull(AppMain.debugger);
		} finally {
			// Cleared here because debugMode is static and would otherwise stay on for later
			// tests.
			AppMain.debugMode = false;
			debugServer.close();
			f.close();
		}
	}

	@Test
	public void badParametersFallBack() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Stdout is captured only while the fixture is built, since the fallback warning is
		// printed during start-up.
		System.setOut(new PrintStream(log, true));
		SiteFixture f;
		try {
			// "#0000ff" is not taken as a background and "soon" is not a number, so both
			// parameters must fall back.
			f = new SiteFixture(SampleSite.writer(), "background", "#0000ff", "server_time", "soon");
		} finally {
			// Restored in finally so a failing constructor does not leave stdout redirected.
			System.setOut(out);
		}
		try {
			Start a = f.host.applet;
			// The fallback background is white.
			assertEquals(0xffffff, pixel(a, a.getWidth() - 1, a.getHeight() - 1));
			assertTrue(log.toString().contains("Warning: cannot obtain server time"));
			// With no render_mode given, renderQuality is 2.
			assertEquals(2, AppMain.renderQuality);
		} finally {
			f.close();
		}
	}

	@Test
	public void fullscreenLaysThePageOutToTheWindow() throws Exception {
		SiteFixture f = new SiteFixture(SampleSite.writer(), "fullscreen", "1");
		try {
			Start a = f.host.applet;
			// With fullscreen set, the page takes the applet's size rather than the size written
			// for the page.
			assertEquals(a.getSize(), a.currentPage.getSize());
			f.host.frame.setSize(500, 400);
			// Resize events arrive asynchronously, so the test polls until the page matches the
			// shrunken applet, which must be under 600 wide.
			assertTrue(SiteFixture.waitFor(() -> a.getSize().equals(a.currentPage.getSize()) && a.getWidth() < 600));
			// Fullscreen layout never requests a _size.html script, unlike openPageWithSize below.
			assertFalse(f.host.documents.toString().contains("_size.html"));
		} finally {
			// fullscreen is static and must be cleared for later tests.
			AppMain.fullscreen = false;
			f.close();
		}
	}

	/** Ten by ten pixels of one colour, as PNG bytes. */
	static byte[] png(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		// Walks the 100 pixels row by row: i % 10 is the column and i / 10 the row, so i = 23 sets
		// pixel 3, 2.
		for (int i = 0; i < 100; i++)
			img.setRGB(i % 10, i / 10, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	@Test
	public void startPageIsBuiltLaidOutAndPainted() throws Exception {
		SiteWriter w = new SiteWriter();
		// A single 300 by 200 page whose root is filled with 0x102030 and has an all-green border.
		SiteWriter.Page p = w.page(1, "start", 300, 200);
		int[] green = new int[11];
		java.util.Arrays.fill(green, 0x00ff00);
		p.root().b(11, 1).color(12, 0x102030).border(18, 1, green, 0, 0, 0, 0);
		// The assertion below expects this 50 by 20 control at 250, 180, which is 300 − 50 and 200
		// − 20, the page's bottom-right corner.
		p.add(Ctl.make(1, 2, 1, p.root(), 0, 0, 50, 20)).b(106, 5);
		p.add(Ctl.make(1, 3, 1, p.root(), 0, 30, 50, 20)).id(67, 1, 4, 1, -1).str(65, "");
		p.add(Ctl.make(1, 4, 1, p.root(), 60, 30, 50, 20));
		// This container shows template 7, whose only control 100 sits at 10, 10 inside it.
		p.add(Ctl.make(16, 5, 1, p.root(), 0, 60, 100, 100)).id(1, 16, 5, 1, 7);
		Vector template = new Vector();
		template.addElement(Ctl.make(1, 100, 1, null, 10, 10, 20, 20).id(2, 16, 7, 1, -1).b(11, 1).color(12, 0xff0000));
		w.templates.put(new Integer(7), template);
		SiteFixture f = new SiteFixture(w);
		try {
			Start a = f.host.applet;
			// 150, 100 is the page centre, inside the border and away from every control.
			assertEquals(0x102030, pixel(a, 150, 100));
			// The corner pixel lies on the border.
			assertEquals(0x00ff00, pixel(a, 0, 0));
			assertEquals(new java.awt.Rectangle(250, 180, 50, 20), f.control(2).view.getBounds());
			assertTrue(f.control(3).view.isVisible());
			assertFalse(f.control(4).view.isVisible());
			assertSame(f.control(5).view, f.control(100).view.getParent());
			// Control 5 sits at 0, 60 and its template child at 10, 10 with size 20, so the child
			// covers 10..30 by 70..90 and 15, 75 falls inside it.
			assertEquals(0xff0000, pixel(a, 15, 75));
		} finally {
			f.close();
		}
	}

	/** The number of the page shown in the applet once it has loaded. */
	static int shownPage(SiteFixture f) throws Exception {
		// The result of waitFor is ignored; if loading never ends, the number of whatever page is
		// current is returned.
		SiteFixture.waitFor(() -> !f.host.applet.currentPage.loading);
		return f.host.applet.currentPage.getPageNumber();
	}

	@Test
	public void pagesChangeInTheAppletWithTheirOpenAndCloseScripts() throws Exception {
		SiteWriter w = SampleSite.writer();
		w.page(3, "third", 100, 100);
		w.tags.addElement(new int[] { 1, 0, 0 });
		w.tags.addElement(new int[] { 2, 0, 0 });
		// The assertions below expect open scripts named after each pair of page and tag values,
		// as open_3_5.htm for this entry.
		w.tags.addElement(new int[] { 3, 5, 1 });
		SiteFixture f = new SiteFixture(w);
		try {
			String base = f.server.base() + "scripts/";
			Vector docs = f.host.documents;
			assertTrue(docs.contains(base + "open_1_0.htm 1_0") && docs.contains(base + "open_3_5.htm 3_5"));
			// Cleared so the next assertion sees only the documents of the page change.
			docs.clear();
			f.host.applet.showPage(2);
			assertTrue(SiteFixture.waitFor(() -> shownPage(f) == 2));
			// The old page's close script is requested before the new page's open script.
			assertEquals("[" + base + "close_1_0.htm 1_0, " + base + "open_2_0.htm 2_0]", docs.toString());
			PageBox second = f.host.applet.currentPage;
			AppMain.imageLoader.openPage(2, false);
			AppMain.imageLoader.openPage(99, false);
			// Reopening the page already shown, or a page number the site lacks, leaves the same
			// PageBox in place.
			assertSame(second, f.host.applet.currentPage);
			AppMain.imageLoader.openPageWithSize(1);
			assertTrue(SiteFixture.waitFor(() -> shownPage(f) == 1));
			// openPageWithSize also requests the page's _size.html script, with target "his".
			assertTrue(docs.contains(base + "1_size.html his"));
			AppMain.imageLoader.openPageByName("third");
			assertTrue(SiteFixture.waitFor(() -> shownPage(f) == 3));
		} finally {
			f.close();
		}
	}

	@Test
	public void pagesOpenInWindowsAndDialogs() throws Exception {
		SiteFixture f = new SiteFixture(SampleSite.writer());
		try {
			AppMain.imageLoader.showPage(2, (byte) 1, (byte) 0, "win", null, false, false);
			// Windows are registered in AppMain.windows under the name passed to showPage.
			PageWindow win = (PageWindow) AppMain.windows.get("win");
			assertTrue(win.isShowing());
			assertEquals("second", win.getTitle());
			assertTrue(SiteFixture.waitFor(() -> win.getComponent(0).getWidth() >= 640));
			AppMain.imageLoader.showPage(1, (byte) 2, (byte) 0, "dlg", "win", true, false);
			PanelDialog dlg = (PanelDialog) AppMain.windows.get("dlg");
			// The dialog's owner is the window named in its owner argument.
			assertSame(win, dlg.getOwner());
			// While this dialog is open, its owner is disabled.
			assertFalse(win.isEnabled());
			dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
			// Closing the dialog disposes it, re-enables its owner and removes its registry entry.
			assertFalse(dlg.isDisplayable());
			assertTrue(win.isEnabled());
			assertNull(AppMain.windows.get("dlg"));
			AppMain.imageLoader.showPage(1, (byte) 2, (byte) 1, "free", "none", false, false);
			PanelDialog free = (PanelDialog) AppMain.windows.get("free");
			// With "none" as owner name, the dialog is not owned by the window and leaves it
			// enabled.
			assertNotSame(win, free.getOwner());
			assertTrue(free.isShowing() && win.isEnabled());
			free.setVisible(false);
			win.dispatchEvent(new WindowEvent(win, WindowEvent.WINDOW_CLOSING));
			assertFalse(win.isDisplayable());
			// Closing the last window empties the registry, and the applet keeps pageIndex 1.
			assertTrue(AppMain.windows.isEmpty());
			assertEquals(1, f.host.applet.pageIndex);
		} finally {
			f.close();
		}
	}

	@Test
	public void linksOpenPagesUrlsMailAndForms() throws Exception {
		SiteWriter w = SampleSite.writer();
		SiteWriter.Page p = (SiteWriter.Page) w.pages.elementAt(0);
		// A 400 by 200 container holding the "agree" control, whose value is true, and the link
		// controls below.
		Ctl form = p.add(Ctl.make(1, 10, 1, p.root(), 0, 200, 400, 200));
		p.add(Ctl.make(13, 11, 1, form, 0, 0, 100, 20)).str(3, "agree").bool(80, true)
				.text(83, "Agree", "SansSerif", 0, 12, 0, 0, 0, null);
		// Each array holds a link's strings: the first a URL and target, the second a mail address
		// at index 2 and subject at index 5, the third a URL at index 7 and target at index 8, the
		// fourth nothing.
		String[][] links = { { "doc.html", "frame" }, { "", "", "a@b.org", "", "", "Hi" },
				{ "", "", "", "", "", "", "", "form.php", "out" }, {} };
		for (int i = 0; i < links.length; i++)
			p.add(Ctl.make(3, 12 + i, 1, form, 0, 30 + 30 * i, 100, 20)).text(83, "link", "SansSerif", 0, 12, 0,
					2 + i, 0, links[i]);
		SiteFixture f = new SiteFixture(w);
		try {
			String base = f.server.base();
			Vector docs = f.host.documents;
			docs.clear();
			for (int i = 12; i < 15; i++)
				press(f.control(i), 3, 5);
			// Relative URLs resolve against the server base, mail links target _self, and the form
			// link appends the container's values, here agree=true.
			assertEquals("[" + base + "doc.html frame, mailto:a@b.org?subject=Hi _self, " + base
					+ "form.php?agree=true out]", docs.toString());
			f.control(11).putBoolean(IntConstants.SELECTED, false);
			press(f.control(15), 3, 5);
			// After control 11 is cleared, pressing the link with the empty array selects it
			// again.
			assertTrue(f.control(11).getBoolean(IntConstants.SELECTED));
			press(f.control(4), 3, 5);
			assertTrue(SiteFixture.waitFor(() -> shownPage(f) == 2));
			// Control 4 of the sample site opens page 2, and that request includes its _size.html
			// script.
			assertTrue(docs.contains(base + "scripts/2_size.html his"));
		} finally {
			f.close();
		}
	}

	@Test
	public void imagesComeFromMediaOnceUntilReleased() throws Exception {
		SiteWriter w = new SiteWriter();
		SiteWriter.Page p = w.page(1, "start", 300, 200);
		w.media.put("red.png", png(0xff0000));
		// The control names the image by a Windows path, yet it loads from media under "red.png",
		// so only the file name is used.
		p.add(Ctl.make(1, 2, 1, p.root(), 10, 10, 40, 40)).str(16, "C:\\site\\red.png");
		w.media.put("blue.png", png(0x0000ff));
		p.add(Ctl.make(1, 3, 1, p.root(), 60, 10, 40, 40)).str(16, "blue.png").b(17, 1);
		SiteFixture f = new SiteFixture(w);
		try {
			// 30, 30 lies inside control 2, which covers 10..50 in both directions.
			assertEquals(0xff0000, pixel(f.host.applet, 30, 30));
			Image shown = f.control(2).view.backgroundImage;
			// A different directory with the same file name returns the cached instance.
			assertSame(shown, AppMain.imageLoader.loadImage("other/red.png", f.host.applet));
			AppMain.imageLoader.releaseImage(shown);
			Image again = AppMain.imageLoader.loadImage("red.png", f.host.applet);
			// After releaseImage, the next load builds a new image, still 10 pixels wide.
			assertNotSame(shown, again);
			assertEquals(10, again.getWidth(null));
			Widget stretched = f.control(3).view;
			// This image arrives asynchronously, so the test waits for it.
			assertTrue(SiteFixture.waitFor(() -> stretched.backgroundImage != null));
			Image loaded = AppMain.imageLoader.loadImage("blue.png", f.host.applet);
			EventQueue.invokeAndWait(() -> stretched.refreshState());
			// refreshState on the widget drops its cached image, so the next load gives a new
			// instance.
			assertNotSame(loaded, AppMain.imageLoader.loadImage("blue.png", f.host.applet));
		} finally {
			f.close();
		}
	}

	@Test
	public void closingTheWindowDestroysTheApplet() throws Exception {
		SiteFixture f = new SiteFixture(SampleSite.writer());
		Frame frame = f.host.frame;
		// Closing the frame tears everything down, so the test stops the server itself instead of
		// calling close.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertFalse(frame.isDisplayable());
		assertNull(AppMain.applet);
		assertNull(AppMain.imageLoader);
		f.server.stop();
	}
}
