/*
 * Tests of the script interpreter on a site built once in open. The project holds 17 global
 * variables, a user function mul and a start handler that runs during fixture construction,
 * storing its results in globals; start tests therefore only read those values. Panels carry
 * click, paint and resize handlers, so tests click or resize a panel and poll global or widget
 * state until the handler has run. global reads a variable's current value from AppMain.registry,
 * and find locates a dialog button.
 */
package app.ui;

import static org.junit.Assert.*;
import static stubs.ScriptWriter.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Ctl;
import stubs.ScriptWriter;
import stubs.SiteWriter;

/** Scripts of a written site, run by the interpreter on start and on events. */
public class ScriptTest {
	static SiteFixture f;
	static ByteArrayOutputStream err;

	// Project variables g1.. (long unless noted) and the designators that name them.
	static byte[] g(int n) {
		// g names project variable n, and loc names local variable n.
		return command(projectId(), var(1, n));
	}

	static byte[] loc(int n) {
		return command(projectId(), var(0, n));
	}

	static byte[] self(int key) {
		// A member of the control running the handler, chosen by key.
		return command(id(0, -1, -1, -1), member(29, key));
	}

	static byte[] builtin(int nr, byte[]... args) {
		return call(fn(fid(nr)), args);
	}

	static byte[] method(byte[] object, int nr, byte[]... args) {
		return call(objectFn(object, nr), args);
	}

	static Ctl panel(SiteWriter.Page p, int nr, int slot, byte[] handler) {
		// Each panel is 8 by 8 at x = 10 × nr, so panels never overlap.
		Ctl c = p.add(Ctl.make(1, nr, 1, p.root(), 10 * nr, 10, 8, 8));
		ScriptWriter t = new ScriptWriter();
		// The slot picks the event the handler answers; tests use slot 2 for clicks, 15 for paint
		// and 16 for resize.
		t.slots[slot] = handler;
		return c.raw(87, t.table(id(1, nr, 1, -1)));
	}

	@BeforeClass
	public static void open() throws Exception {
		SiteWriter w = new SiteWriter();
		ScriptWriter project = new ScriptWriter();
		for (int i = 1; i <= 17; i++)
			project.entries.addElement(item(i == 3 || i == 4 || i == 11 || i == 17 ? 3 : i == 12 || i == 15 ? 2 : i == 13 ? 4 : 1, -3, var(1, i)));
		byte[] a = item(1, -3, var(0, 1)), b = item(1, -3, var(0, 2));
		// mul(a, b) returns a * b
		project.functions.addElement(invocation(userFid(7, null), "mul", 1, new byte[][] { a, b },
				block(ret(op(2, read(loc(1)), read(loc(2)))))));
		project.slots[0] = handler(block(
				assign(g(1), op(0, call(fn(userFid(7, null)), lit(6), lit(7)), builtin(6, lit("abc")))),
				local(item(0, 1, var(0, 3)), builtin(48)),
				assign(null, method(loc(3), 0, lit("x"))),
				assign(null, method(loc(3), 0, lit("y"))),
				local(item(0, 30, var(0, 4)), builtin(49)),
				assign(null, method(loc(4), 0, lit("k"), lit("v"))),
				assign(g(3), op(0, method(loc(4), 1, lit("k")), method(loc(3), 5))),
				local(item(0, 3, var(0, 8)), builtin(46, lit(2024), lit(2), lit(29), lit(1), lit(2), lit(3))),
				assign(g(4), method(loc(8), 7, lit("yyyy-MM-dd HH:mm:ss"))),
				local(item(0, 2, var(0, 9)), builtin(45, lit(1), lit(2), lit(3))),
				assign(g(10), read(command(projectId(), var(0, 9), member(2, 1)))),
				// g2 := 100 three times in a while, then the sum of 1..10 without 5, stopping above 8: for,
				// continue, break
				local(item(1, -3, var(0, 5)), lit(0)),
				assign(g(2), lit(0)),
				loop(op(7, read(loc(5)), lit(3)), block(assign(loc(5), op(0, read(loc(5)), lit(1))),
						assign(g(2), op(0, read(g(2)), lit(100))))),
				forLoop(item(1, -3, var(0, 6)), lit(1), op(8, read(loc(6)), lit(10)), op(0, read(loc(6)), lit(1)), block(
						iff(op(5, read(loc(6)), lit(5)), block(new Node(21, new byte[0], new Node[0])), null),
						iff(op(9, read(loc(6)), lit(8)), block(new Node(20, new byte[0], new Node[0])), null),
						assign(g(2), op(0, read(g(2)), read(loc(6)))))),
				assign(g(11), op(0, lit("n="), op(3, lit(7), lit(2)))),
				assign(g(12), op(3, lit(7.0), lit(2))),
				assign(g(13), op(11, op(9, lit("b"), lit("a")), unary(1, op(5, lit(1), lit(2))))),
				tryCatch(item(1, -3, var(0, 10)), 10, 10, block(assign(null, call(fn(userFid(7, null)), lit(1)))),
						block(assign(g(14), read(loc(10))))),
				// g5 := the code of the error that 10 / 0 raises
				tryCatch(item(1, -3, var(0, 7)), 10, 20, block(assign(g(6), op(3, lit(10), lit(0)))),
						block(assign(g(5), read(loc(7))))),
				// g15 := max(20000000.5, 0), a fraction beyond a float's precision
				assign(g(15), builtin(18, lit(20000000.5), lit(0))),
				// g16 := how many of the list, the table and the date have no field 1 (error 0)
				assign(g(16), lit(0)),
				tryCatch(item(1, -3, var(0, 11)), 0, 0, block(assign(null, read(command(projectId(), var(0, 3), var(0, 1))))),
						block(assign(g(16), op(0, read(g(16)), lit(1))))),
				tryCatch(item(1, -3, var(0, 12)), 0, 0, block(assign(null, read(command(projectId(), var(0, 4), var(0, 1))))),
						block(assign(g(16), op(0, read(g(16)), lit(1))))),
				tryCatch(item(1, -3, var(0, 13)), 0, 0, block(assign(null, read(command(projectId(), var(0, 8), var(0, 1))))),
						block(assign(g(16), op(0, read(g(16)), lit(1)))))));
		// The project's registry becomes the one global reads from.
		w.registry = project.project();
		SiteWriter.Page p = w.page(1, "start", 200, 100);
		// Each click fills the panel red and moves it 10 pixels right.
		panel(p, 2, 2, handler(block(assign(self(12), builtin(45, lit(255), lit(0), lit(0))), assign(self(4), op(0, read(self(4)), lit(10))))));
		byte[] gr = item(0, 28, var(0, 1));
		// The paint handler fills the whole 8 by 8 panel green.
		panel(p, 3, 15, handler(block(assign(null, method(loc(1), 0, builtin(45, lit(0), lit(255), lit(0)))),
				assign(null, method(loc(1), 1, lit(0), lit(0), lit(8), lit(8), lit(true)))), gr));
		// The resize handler receives width and height, so a width of 6 and height of 8 give g7 =
		// 48.
		panel(p, 4, 16, handler(block(assign(g(7), op(2, read(loc(1)), read(loc(2))))), a, b));
		panel(p, 5, 2, handler(block(iff(builtin(53, lit("t"), lit("m"), lit("Yes"), lit("No")),
				block(assign(g(8), lit(1))), block(assign(g(8), lit(2)))))));
		panel(p, 6, 2, handler(block(assign(g(9), lit(1)), assign(null, builtin(0, lit("abc"), lit(10))), assign(g(9), lit(2)))));
		panel(p, 7, 2, handler(block(openPage("win", 2, 1, null), openLink(null, "http://example.invalid/x", "_blank"))));
		panel(p, 8, 2, handler(block(assign(g(17), builtin(8, lit("a-b-c"), lit("-"), lit("--"))))));
		// An animated move of 100 ms to 60, 70 that the script waits for.
		panel(p, 9, 2, handler(block(assign(null, call(controlFn(id(1, 9, 1, -1), fid(39)), lit(60), lit(70), lit(100),
				lit(false), lit(true))))));
		w.page(2, "second", 50, 40);
		f = new SiteFixture(w);
		err = f.captureErrors();
	}

	@AfterClass
	public static void close() {
		f.close();
	}

	static Object global(int n) {
		// Entry n is stored at index n − 1; looking it up again by key returns its current value.
		return AppMain.registry.findEntry(((DataItem) AppMain.registry.entries.elementAt(n - 1)).key).getValue();
	}

	static void click(int nr) {
		SiteFixture.click(f.control(nr).view);
	}

	@Test
	public void startScriptCallsBuiltinsAndAUserFunction() {
		assertEquals(new Long(45), global(1));
		assertEquals("v2", global(3));
		assertEquals("2024-02-29 01:02:03", global(4));
		assertEquals(new Long(2), global(10));
		assertEquals(new Double(20000000.5), global(15));
	}

	@Test
	public void listTableAndDateHaveNoFields() {
		assertEquals(new Long(3), global(16));
	}

	@Test
	public void replacementMayHoldTheSearchText() throws Exception {
		click(8);
		assertTrue(SiteFixture.waitFor(() -> "a--b--c".equals(global(17))));
	}

	@Test
	public void loopsBreakContinueAndCaughtErrors() {
		assertEquals(new Long(300 + 1 + 2 + 3 + 4 + 6 + 7 + 8), global(2));
		assertEquals(new Long(12), global(5));
	}

	@Test
	public void operatorsFollowTheirOperandTypes() {
		assertEquals("n=3", global(11));
		assertEquals(new Double(3.5), global(12));
		assertEquals(Boolean.TRUE, global(13));
		assertEquals(new Long(10), global(14));
	}

	@Test
	public void clickHandlerSetsColourAndPosition() throws Exception {
		Control c = f.control(2);
		int x = c.view.getX();
		click(2);
		assertTrue(SiteFixture.waitFor(() -> c.view.getX() == x + 10));
		// Only the low 24 bits are compared, ignoring alpha.
		assertEquals(0xff0000, c.getReference(IntConstants.FILL_COLOR).toRgb() & 0xffffff);
	}

	@Test
	public void paintHandlerDraws() throws Exception {
		Widget w = f.control(3).view;
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> w.paint(img.getGraphics()));
		assertEquals(0x00ff00, img.getRGB(4, 4) & 0xffffff);
	}

	@Test
	public void resizeHandlerGetsWidthAndHeight() throws Exception {
		Control c = f.control(4);
		c.putInt(IntConstants.CONTROL_WIDTH, 6);
		// updateBounds triggers the resize handler, which sets g7 before this returns.
		c.updateBounds(true);
		assertEquals(new Long(48), global(7));
	}

	@Test
	public void confirmAnswerSteersTheScript() throws Exception {
		click(5);
		// The handler blocks on the confirm dialog, so its answer decides g8.
		Dialog d = SiteFixture.shownDialog(ConfirmDialog.class);
		assertNotNull(d);
		Button no = find(d, "No");
		no.dispatchEvent(new ActionEvent(no, ActionEvent.ACTION_PERFORMED, "No"));
		assertTrue(SiteFixture.waitFor(() -> new Long(2).equals(global(8))));
	}

	@Test
	public void openWindowAndLinkStatements() throws Exception {
		click(7);
		assertTrue(SiteFixture.waitFor(() -> AppMain.windows.get("win") instanceof PageWindow));
		assertTrue(f.host.documents.contains("http://example.invalid/x _blank"));
		((PageWindow) AppMain.windows.get("win")).dispose();
	}

	@Test
	public void animatedMoveStoresItsTargetAndTheMovedControlCopies() throws Exception {
		Control c = f.control(9);
		click(9);
		assertTrue(SiteFixture.waitFor(() -> c.view.getX() == 60 && c.view.getY() == 70));
		assertEquals(new java.awt.Rectangle(60, 70, 8, 8), c.getBounds());
		assertEquals(c.getBounds(), c.copy(-1).getBounds());
	}

	static Button find(Container c, String label) {
		// Searches depth-first; a nested container that holds the button is searched twice, once
		// to test and once to return.
		for (Component k : c.getComponents()) {
			if (k instanceof Button && ((Button) k).getLabel().equals(label))
				return (Button) k;
			if (k instanceof Container && find((Container) k, label) != null)
				return find((Container) k, label);
		}
		return null;
	}

	@Test
	public void scriptErrorIsReportedAndThePageGoesOn() throws Exception {
		click(6);
		assertTrue(SiteFixture.waitFor(() -> err.toString().contains("Error 12")));
		assertTrue(err.toString().contains("(line 2)"));
		// g9 keeps the value set before the failing call.
		assertEquals(new Long(1), global(9));
		int x = f.control(2).view.getX();
		click(2);
		// After the error, panel 2's handler still runs, so the page keeps working.
		assertTrue(SiteFixture.waitFor(() -> f.control(2).view.getX() == x + 10));
	}
}
