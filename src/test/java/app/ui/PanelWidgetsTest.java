/*
 * Tests of painting and container widgets on one 800 by 600 page built once in open and shared by
 * every test. A test that changes a control's text, image or bounds leaves that change behind, so
 * each test works on its own controls. The spy replaces AppMain.interpreter after the fixture
 * starts, recording handler calls for the auto-tab test. Assertions use WidgetKit's static helpers
 * to read pixels, send mouse events and call control slots. close switches to page 2 and checks
 * that the auto-refresh thread has ended.
 */
package app.ui;

import static app.ui.WidgetKit.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Ctl;
import stubs.SiteWriter;

/** The painting and container widgets on one page: panels, text, images, scroll and auto-tab panels. */
public class PanelWidgetsTest {
	/**
	 * Shared by every test and closed once in close.
	 */
	static SiteFixture f;
	/**
	 * Records the handler calls that the auto-tab test reads through saw and log.
	 */
	static Spy spy = new Spy();

	static byte[] image(int rgb, String format) throws Exception {
		// Each test image is 32 by 32 in the given colour with a blue 16 by 16 square at 8..24, so
		// pixel 2, 2 shows the colour and 16, 16 shows blue.
		BufferedImage b = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics g = b.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 32, 32);
		g.setColor(Color.blue);
		g.fillRect(8, 8, 16, 16);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, format, o);
		return o.toByteArray();
	}

	@BeforeClass
	public static void open() throws Exception {
		SiteWriter w = new SiteWriter();
		w.media.put("pic.png", image(0xff0000, "png"));
		w.media.put("pic2.png", image(0x00ff00, "png"));
		// A lossy JPEG under a name built from the numbers given to control 19 below; the test
		// reads it at 16, 2, above the blue square.
		w.media.put("3_19_1_-1.txtimg.jpg", image(0x00ff00, "jpg"));
		// An empty template for the container control 4.
		w.templates.put(7, new Vector());
		SiteWriter.Page p = w.page(1, "panels", 800, 600);
		p.root().b(11, 1).color(12, 0xe0e0e0);
		p.add(Ctl.make(1, 2, 1, p.root(), 10, 10, 100, 60)).b(11, 2).color(13, 0xff0000).color(14, 0x0000ff)
				.border(18, 1, new int[] { 0x00ff00, 0xffff00, 0xff00ff, 0x00ffff, 0, 0, 0, 0, 0, 0, 0 }, 0, 0, 0, 0);
		// Control 3, with value 128 under key 19, is the widget the fade assertions use.
		p.add(Ctl.make(17, 3, 1, p.root(), 120, 10, 60, 60)).b(11, 1).color(12, 0x0000ff).num(19, 128);
		p.add(Ctl.make(16, 4, 1, p.root(), 190, 10, 60, 60)).id(1, 16, 4, 1, 7).b(11, 1).color(12, 0x00ff00);
		// A 70 by 70 control over a 32-pixel image; the assertions expect the image tiled.
		p.add(Ctl.make(1, 5, 1, p.root(), 260, 10, 70, 70)).str(16, "pic.png").b(17, 2);
		p.add(Ctl.make(1, 20, 1, p.root(), 340, 10, 60, 60)).b(11, 1).color(12, 0x0000ff).num(19, 0).b(20, 3);
		p.add(Ctl.make(3, 19, 1, p.root(), 420, 10, 32, 32)).bool(86, true);
		text(p.add(Ctl.make(3, 6, 1, p.root(), 10, 100, 300, 60))).b(37, 0).text(83, "Go there", "SansSerif", 0,
				16, 0x0000c0, 2, 0, new String[] { "http://x.test/a", "_blank" });
		text(p.add(Ctl.make(21, 7, 1, p.root(), 340, 100, 100, 60))).text(83, "", "SansSerif", 0, 12, 0, 0, 0, null);
		Ctl scroll = p.add(Ctl.make(2, 8, 1, p.root(), 460, 100, 100, 80)).b(11, 1).color(12, 0xffffc0).b(28, 0)
				.num(30, 10).num(24, 84).num(25, 300).num(26, 0).num(27, 0);
		p.add(Ctl.make(1, 9, 1, scroll, 0, 100, 50, 50)).b(11, 1).color(12, 0xff00ff);
		// Two tab pages are added below, each with handlers the spy logs.
		Ctl tabs = p.add(Ctl.make(4, 10, 1, p.root(), 580, 100, 80, 60)).num(51, 0).num(52, 2).num(54, 1)
				.bool(55, true);
		for (int i = 0; i < 2; i++)
			handlers(p.add(Ctl.make(14, 11 + i, 1, tabs, 0, 0, 80, 60)).b(64, i).num(53, i == 0 ? 600 : 150), 1);
		p.add(Ctl.make(5, 13, 1, p.root(), 10, 200, 64, 64)).str(84, "pic.png");
		p.add(Ctl.make(6, 14, 1, p.root(), 100, 200, 64, 64)).str(84, "pic.png").num(58, 300);
		// A 200 by 100 box whose three children are resized with it in
		// anchoredChildrenFollowTheirResizedParent.
		Ctl box = p.add(Ctl.make(1, 15, 1, p.root(), 300, 200, 200, 100));
		p.add(Ctl.make(1, 16, 1, box, 10, 10, 50, 20)).b(106, 3);
		p.add(Ctl.make(1, 17, 1, box, 0, 0, 50, 20)).b(106, 6);
		p.add(Ctl.make(1, 18, 1, box, 0, 0, 50, 20)).b(106, 4);
		text(p.add(Ctl.make(9, 21, 1, p.root(), 10, 320, 90, 60))).str(85, "").num(78, 3).b(11, 1)
				.color(12, 0xffffff).str(16, "pic.png").b(17, 2).border(18, 4, new int[11], 0, 10, 0, 0);
		p.add(Ctl.make(1, 22, 1, p.root(), 120, 320, 40, 40)).str(16, "pic.png").num(19, 128).b(20, 1).num(21, 10)
				.raw(22, new byte[] { 0, 0, 0, 1, 0, (byte) 0xff, 0, 0 });
		// Zero width, so updating it exercises painting at zero size.
		p.add(Ctl.make(1, 23, 1, p.root(), 180, 320, 0, 20)).b(11, 1);
		w.page(2, "other", 100, 100);
		f = new SiteFixture(w);
		// Installed after the fixture is built, so only handler calls made afterwards are logged.
		AppMain.interpreter = spy;
	}

	/** Leaving the page releases its widgets quietly: the refreshing image's thread ends without an error. */
	@AfterClass
	public static void close() throws Exception {
		// Errors are captured before leaving the page so a failure in the refresh thread's
		// shutdown shows up.
		ByteArrayOutputStream err = f.captureErrors();
		AppMain.imageLoader.openPage(2, false);
		// Waits until page 2 is shown and no thread has an AutoRefresher frame on its stack.
		boolean ended = SiteFixture.waitFor(() -> PagesTest.shownPage(f) == 2 && Thread.getAllStackTraces().values()
				.stream().flatMap(Arrays::stream).noneMatch(e -> e.getClassName().contains("AutoRefresher")));
		// Closed before the assertions so the fixture is released even when they fail.
		f.close();
		assertTrue(ended);
		assertFalse(err.toString(), err.toString().contains("AutoRefresher"));
	}

	@Test
	public void panelsPaintGradientBorderFillImageAndFade() throws Exception {
		Widget grad = f.control(2).view;
		// The border's corners and left edge show their own colours, while just inside the
		// gradient is still mostly red at x = 4 and mostly blue at x = 95.
		assertTrue(shows(grad, 0, 0, 0xff00ff) && shows(grad, 99, 59, 0x00ffff) && shows(grad, 1, 30, 0x00ff00));
		assertTrue(shows(grad, 4, 30, 0xf00010) && shows(grad, 95, 30, 0x0a00f5));
		// 0x7070ef is halfway between the page's 0xe0e0e0 and blue: 0xe0 / 2 = 0x70, and (0xe0 +
		// 0xff) / 2 rounds to 0xef.
		assertTrue(shows(f.control(3).view, 30, 30, 0x7070ef));
		assertTrue(shows(f.control(20).view, 1, 30, 0x0000ff) && shows(f.control(20).view, 58, 30, 0xe0e0e0));
		assertTrue(f.control(4).view instanceof PaintablePanel && shows(f.control(4).view, 30, 30, 0x00ff00));
		Widget tiled = f.control(5).view;
		// Tiling repeats every 32 pixels, so 48, 48 falls at 16, 16 of the next tile, in the blue
		// square.
		assertTrue(shows(tiled, 2, 2, 0xff0000) && shows(tiled, 16, 16, 0x0000ff) && shows(tiled, 48, 48, 0x0000ff));
		assertTrue(shows(f.control(21).view, 70, 20, 0xff0000));
		Widget palette = f.control(22).view;
		assertTrue(shows(palette, 1, 20, 0xe0e0e0) && shows(palette, 6, 6, 0xef7070) && shows(palette, 20, 20, 0x0000ff));
	}

	/**
	 * Before layout and display: an update at zero size, a widget without a dispatcher shown, and faded
	 * components whose first paint found no display paint their content once they have one.
	 */
	@Test
	public void widgetsUpdateShowAndFadeBeforeLayout() throws Exception {
		// Updating a zero-width control must not throw.
		on(() -> f.control(23).view.update(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB).getGraphics()));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Ctl.make(19, 40, 1, null, 0, 0, 10, 10).write(new DataOutputStream(o));
		// Writing a Ctl and reading it back gives a Control on no page, which is then shown as a
		// PaintablePanel.
		Control plain = new Control(new DataInputStream(new ByteArrayInputStream(o.toByteArray())));
		on(() -> new PaintablePanel(plain).setVisible(true));
		Widget faded = f.control(3).view;
		ScrollBar bar = new ScrollBar(1, 0, 10, 0.5, 1, faded);
		bar.setSize(16, 40);
		bar.updateShading();
		// A copy of the faded control 3 whose panel is not in any container yet.
		Widget panel = new PaintablePanel(f.control(3).copy(-1));
		panel.setSize(40, 40);
		for (Component c : new Component[] { bar, panel }) {
			BufferedImage shot = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
			PrintStream err = System.err;
			// The first paint, without a parent, may print errors; they are silenced and stderr is
			// restored in finally.
			System.setErr(new PrintStream(new ByteArrayOutputStream()));
			try {
				on(() -> c.paint(shot.getGraphics()));
			} finally {
				System.setErr(err);
			}
			on(() -> {
				// Added to the faded widget only for this paint, then removed, so the page's
				// widget tree is unchanged.
				faded.add(c);
				c.paint(shot.getGraphics());
				faded.remove(c);
			});
			// A nonzero pixel at 8, 20 shows the content was painted once the component had a
			// display.
			assertNotEquals(0, shot.getRGB(8, 20) & 0xffffff);
		}
	}

	@Test
	public void styledTextShowsWrapsAlignsAndOpensLinks() throws Exception {
		// 16, 2 is above the blue square of the green JPEG.
		assertTrue(shows(f.control(19).view, 16, 2, 0x00ff00));
		Control c = f.control(6);
		mouse(c.view, MouseEvent.MOUSE_MOVED, 5, 10, 0);
		assertEquals(Cursor.HAND_CURSOR, c.view.getCursor().getType());
		mouse(c.view, MouseEvent.MOUSE_PRESSED, 5, 10, MouseEvent.BUTTON1_MASK);
		assertTrue(f.host.documents.contains("http://x.test/a _blank"));
		// Slot 14 replaces the text with markup; the long run forces a wrap before the final "on"
		// in 24-point red.
		call(c, 14, v("[LINK URL=http://x.test/b]Link[/LINK] and then enough words to wrap onto a row [FONT SIZE=24 COLOR=#ff0000]on"));
		Layoutable[] t = c.getLayout(IntConstants.STYLED_TEXT).fragments;
		// The assertions read the second-to-last fragment as the "on" glyph.
		Glyph last = (Glyph) t[t.length - 2];
		assertEquals(0, t[0].getBounds().x);
		assertEquals(24, last.font.getSize());
		assertEquals(Color.red, last.color);
		assertTrue(t[t.length - 2].getBounds().y > t[0].getBounds().y);
		// Pressing inside the second fragment opens the LINK target with _self.
		mouse(c.view, MouseEvent.MOUSE_PRESSED, t[1].getBounds().x + 1, t[1].getBounds().y + 5, MouseEvent.BUTTON1_MASK);
		assertTrue(f.host.documents.contains("http://x.test/b _self"));
		c.putByte(IntConstants.TEXT_ALIGN, (byte) 2);
		call(c, 14, v("Hi"));
		int x = c.getLayout(IntConstants.STYLED_TEXT).fragments[0].getBounds().x;
		// After realigning, "Hi" starts near the middle of the 300-pixel width.
		assertTrue(x > 130 && x < 150);
		call(c, 14, v("[FONT COLOR=#ff0000]Hi"));
		t = c.getLayout(IntConstants.STYLED_TEXT).fragments;
		// The font tag and "Hi" leave exactly three fragments.
		assertEquals(3, t.length);
		assertEquals(Color.red, ((Glyph) t[0]).color);
		c.putByte(IntConstants.TEXT_ALIGN, (byte) 3);
		call(c, 14, v("Hi "));
		t = c.getLayout(IntConstants.STYLED_TEXT).fragments;
		// With the trailing space, the third fragment starts where the second ends and shares the
		// first's baseline.
		assertEquals(t[1].getBounds().x + t[1].getBounds().width, t[2].getBounds().x);
		assertEquals(((Glyph) t[0]).baseline, ((Glyph) t[2]).baseline);
	}

	@Test
	public void imageElementFitsItsImage() throws Exception {
		Control c = f.control(7);
		// Measuring the image resizes the control to the picture's 32 by 32 and keeps its 340, 100
		// origin.
		on(() -> c.measureText("media/pic.png"));
		assertEquals(new Rectangle(340, 100, 32, 32), c.getBounds());
		assertTrue(shows(c.view, 2, 2, 0xff0000) && shows(c.view, 16, 16, 0x0000ff));
	}

	@Test
	public void scrollPanelScrollsItsChildren() throws Exception {
		ScrollPanel s = (ScrollPanel) f.control(8).view;
		Widget child = f.control(9).view;
		assertTrue(child.getParent() instanceof ViewportPane);
		assertTrue(shows(s, 10, 10, 0xffffc0));
		AppMain.followCaret = true;
		// The press lands on the bar at the panel's right edge; it must scroll by 10 and clear
		// followCaret.
		mouse(s.getComponentAt(90, 75), MouseEvent.MOUSE_PRESSED, 8, 75, MouseEvent.BUTTON1_MASK);
		assertEquals(10, s.getTopInset());
		assertFalse(AppMain.followCaret);
		// The child sits at 100 in the content, so after a 10-pixel scroll it shows at 90.
		assertEquals(90, child.getLocationOnScreen().y - s.getLocationOnScreen().y);
		// Setting the model's scroll value directly moves the view to 100, bringing the magenta
		// child to the top.
		on(() -> s.model.putInt(IntConstants.SCROLL_Y, 100));
		assertEquals(100, s.getTopInset());
		assertTrue(shows(s, 10, 10, 0xff00ff));
	}

	@Test
	public void autoTabPanelBouncesThroughItsPagesUntilTheCycleLimit() throws Exception {
		Control tabs = f.control(10);
		assertTrue(spy.saw("12:1"));
		// After tab 12's handler, tab 11's runs again, so the panel bounced back.
		assertTrue(SiteFixture.waitFor(() -> spy.log.lastIndexOf("11:1") > spy.log.indexOf("12:1")));
		Thread.sleep(800);
		int n = spy.log.size();
		Thread.sleep(900);
		// The log stops growing over 900 ms, so cycling has ended.
		assertEquals(n, spy.log.size());
		assertEquals(0, tabs.getInt(IntConstants.CURRENT_TAB));
		assertSame(tabs, tabs.view.model);
		// It stops on tab 0, with only the first page visible.
		assertTrue(f.control(11).view.isVisible() && !f.control(12).view.isVisible());
	}

	@Test
	public void imagesShowTheirFileReloadAndRefresh() throws Exception {
		Control image = f.control(13);
		assertTrue(shows(image.view, 2, 2, 0xff0000) && shows(image.view, 32, 32, 0x0000ff));
		// Slot 16 switches the image to another media file.
		call(image, 16, v("pic2.png"), v(false));
		assertTrue(shows(image.view, 2, 2, 0x00ff00));
		Control refresher = f.control(14);
		Image first = refresher.getImage();
		// The refreshing control replaces its Image instance over time while showing the same
		// picture.
		assertTrue(SiteFixture.waitFor(() -> refresher.getImage() != null && refresher.getImage() != first));
		assertTrue(shows(refresher.view, 2, 2, 0xff0000));
	}

	@Test
	public void anchoredChildrenFollowTheirResizedParent() throws Exception {
		on(() -> {
			try {
				call(f.control(15), 6, v(300), v(200), v(300), v(150), v(false));
			} catch (Exception e) {
				// Wrapped because the lambda cannot throw a checked exception.
				throw new RuntimeException(e);
			}
		});
		// The expected bounds follow the box's new 300 by 150 size: 300 − 50 = 250 and 150 − 20 =
		// 130.
		assertEquals(new Rectangle(250, 0, 50, 20), f.control(16).getBounds());
		assertEquals(new Rectangle(0, 130, 300, 20), f.control(17).getBounds());
		assertEquals(new Rectangle(250, 0, 50, 150), f.control(18).getBounds());
		// The view's bounds match the model's after the resize.
		assertEquals(new Rectangle(250, 0, 50, 150), f.control(18).view.getBounds());
	}
}
