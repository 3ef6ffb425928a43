/*
 * Builds one page of input widgets, opens it once for the class, then swaps AppMain.interpreter
 * for a Spy that records handler calls as "control:handler"; handlers(..., 11) on control 2 later
 * shows up as "2:11". Tests drive the widgets with WidgetKit's mouse, key, type and on helpers.
 * They then check values, selections, visibility and the spy's records. The fixture is shared, so
 * controls keep the state earlier tests left.
 */
package app.ui;

import static app.ui.WidgetKit.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Ctl;
import stubs.SiteWriter;

/** The input widgets on one page: fields, lists, radio and check boxes, state buttons and events. */
public class InputWidgetsTest {
	static SiteFixture f;
	static Spy spy = new Spy();
	/**
	 * Left button mask for the synthetic mouse events.
	 */
	static final int B1 = InputEvent.BUTTON1_MASK;

	/**
	 * Adds one child per state under button, numbered nr, nr+1 and so on, each tagged with its
	 * state and labelled "s" plus the state.
	 */
	static Ctl states(SiteWriter.Page p, Ctl button, int nr, int... states) {
		for (int i = 0; i < states.length; i++)
			p.add(Ctl.make(15, nr + i, 1, button, 0, 0, 100, 30)).b(64, states[i]).b(11, 1).color(12, 0x101010 * i)
					.text(83, "s" + states[i], "SansSerif", 0, 12, 0, 0, 0, null);
		return button;
	}

	@BeforeClass
	public static void open() throws Exception {
		SiteWriter w = new SiteWriter();
		SiteWriter.Page p = w.page(1, "inputs", 800, 600);
		p.root().b(11, 1).color(12, 0xe0e0e0);
		// Field 2 holds "hello" with the limit 8 that the edit test runs into.
		handlers(text(p.add(Ctl.make(8, 2, 1, p.root(), 10, 10, 120, 24))).str(85, "hello").num(76, 8), 11);
		// The rule on field 3 carries the message the leave test expects in its dialog.
		text(p.add(Ctl.make(8, 3, 1, p.root(), 10, 40, 120, 24))).str(85, "5").num(76, 10).rule(109, 1,
				new boolean[] { false, true, true, false, false, false }, new int[] { 1, 10, 0, 0 }, "Enter 1 to 10");
		// Field 4 is built with member 103 false, and typing into it leaves its text unchanged.
		text(p.add(Ctl.make(8, 4, 1, p.root(), 10, 70, 120, 24))).str(85, "fixed").num(76, 10).bool(103, false);
		text(p.add(Ctl.make(9, 5, 1, p.root(), 150, 10, 150, 24))).str(85, "aaaa bbbb\ncc\ndddd\neeee\nffff")
				.num(76, 200).num(78, 3);
		String[] l = { "a", "b", "c", "d", "e" };
		handlers(text(p.add(Ctl.make(10, 6, 1, p.root(), 320, 10, 100, 24))).num(78, 3)
				.items(79, l, l, new boolean[] { false, true, false, false, false }, true, false), 12);
		Ctl box = p.add(Ctl.make(1, 7, 1, p.root(), 450, 10, 200, 150));
		handlers(text(p.add(Ctl.make(11, 8, 1, box, 10, 10, 120, 24))).num(78, 3).num(6, 0)
				.items(79, l, l, new boolean[5], false, false).color(44, 0).color(45, 0xc0c0c0).color(47, 0xffffff)
				.color(48, 0x808080).color(49, 0xffffff).color(50, 0), 12);
		// Radios 9 and 10 share group "g", and 9 starts selected.
		for (int i = 0; i < 2; i++)
			handlers(p.add(Ctl.make(12, 9 + i, 1, p.root(), 10, 110 + 30 * i, 100, 24)).bool(80, i == 0)
					.str(75, "g").text(83, "    radio", "SansSerif", 0, 14, 0, 0, 0, null), 13, 14);
		handlers(p.add(Ctl.make(13, 11, 1, p.root(), 150, 110, 100, 24)).bool(80, false)
				.text(83, "    check", "SansSerif", 0, 14, 0, 0, 0, null), 13, 14);
		// Button 12's state children are 20 to 23, for states 0 to 3.
		states(p, p.add(Ctl.make(7, 12, 1, p.root(), 10, 200, 100, 30)).str(65, "").bool(66, false).b(63, 0), 20,
				0, 1, 2, 3);
		// Buttons 13 and 14 share "t" and link panels 15 and 16; their children are 24, 25 and 26,
		// 27, for states 0 and 3.
		for (int i = 0; i < 2; i++) {
			states(p, p.add(Ctl.make(7, 13 + i, 1, p.root(), 150 + 110 * i, 200, 100, 30)).str(65, "t")
					.bool(66, false).b(63, 0).id(67, 1, 15 + i, 1, -1), 24 + 2 * i, 0, 3);
			p.add(Ctl.make(1, 15 + i, 1, p.root(), 150, 240, 200, 50));
		}
		// Button 17 links panel 18, which the hover test shows and hides through button 17's child
		// 28.
		states(p, p.add(Ctl.make(7, 17, 1, p.root(), 10, 300, 100, 30)).str(65, "m").bool(66, true).b(63, 0)
				.id(67, 1, 18, 1, -1), 28, 0);
		p.add(Ctl.make(1, 18, 1, p.root(), 10, 330, 100, 60));
		// Panel 19 gets handlers 2 to 10, one per event the last test sends.
		handlers(p.add(Ctl.make(1, 19, 1, p.root(), 400, 300, 100, 50)), 2, 3, 4, 5, 6, 7, 8, 9, 10);
		text(p.add(Ctl.make(9, 29, 1, p.root(), 550, 300, 150, 24))).str(85, "ab\n\nc mmmmmmmmmmmmmmmmmmmm")
				.num(76, 200).num(78, 4);
		f = new SiteFixture(w);
		// Calls made after this point reach the spy.
		AppMain.interpreter = spy;
	}

	@AfterClass
	public static void close() {
		f.close();
	}

	static void paint(Component c) throws Exception {
		// Paints into an off-screen image of the component's size, through on.
		on(() -> c.paint(c.createImage(c.getWidth(), c.getHeight()).getGraphics()));
	}

	/**
	 * Returns the first ScrollBar child, or null when there is none.
	 */
	static ScrollBar bar(Container c) {
		for (Component k : c.getComponents())
			if (k instanceof ScrollBar)
				return (ScrollBar) k;
		return null;
	}

	static void scrollDown(Container c) throws Exception {
		ScrollBar b = bar(c);
		// Presses 4 pixels above the bar's lower end; one press moves the value by 1, as the text
		// area test shows.
		mouse(b, MouseEvent.MOUSE_PRESSED, 8, b.getHeight() - 4, B1);
	}

	@Test
	public void fieldEditsOneRowWithinItsLength() throws Exception {
		Control c = f.control(2);
		InputControl v = (InputControl) c.view;
		mouse(v, MouseEvent.MOUSE_PRESSED, 3, 8, B1);
		// The click puts the caret before "hello", so "ab" gives "abhello".
		type(v, "ab");
		assertEquals("abhello", c.getString(IntConstants.TEXT));
		assertTrue(spy.saw("2:11"));
		key(v, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_MASK);
		// Shift-left selects "b", and getText returns that selection.
		assertEquals("b", v.getText());
		key(v, KeyEvent.VK_BACK_SPACE, '\b', 0);
		key(v, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED, 0);
		// Backspace removes the selected "b" and delete removes "h", leaving "aello".
		assertEquals("aello", c.getString(IntConstants.TEXT));
		type(v, "xyz123");
		// Only three characters of "xyz123" fit the limit of 8, giving "axyzello".
		assertEquals("axyzello", c.getString(IntConstants.TEXT));
		key(v, KeyEvent.VK_A, 'a', InputEvent.CTRL_MASK);
		mouse(v, MouseEvent.MOUSE_PRESSED, 10, 8, InputEvent.BUTTON3_MASK);
		// Ctrl+A followed by a right click keeps everything selected.
		assertEquals("axyzello", v.getText());
		on(() -> c.put2(IntConstants.TEXT, "ab"));
		type(v, "c");
		// After the text is set from code, typed input goes to its end and replaces no old
		// selection, giving "abc".
		assertEquals("abc", c.getString(IntConstants.TEXT));
		String fixed = f.control(4).getString(IntConstants.TEXT);
		type(f.control(4).view, "q");
		assertEquals(fixed, f.control(4).getString(IntConstants.TEXT));
	}

	@Test
	public void textAreaReplacesASelectionOverRowsAndFollowsItsScrollBar() throws Exception {
		Control c = f.control(5);
		InputControl v = (InputControl) c.view;
		mouse(v, MouseEvent.MOUSE_PRESSED, 3, 8, B1);
		for (int i = 0; i < 5; i++)
			key(v, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, 0);
		// Five steps right put the caret after "aaaa "; shift-down selects into row 2, which has
		// only two characters, so "XY" replaces "bbbb\ncc".
		key(v, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_MASK);
		for (char ch : "XY".toCharArray()) {
			paint(v);
			type(v, "" + ch);
		}
		assertEquals("aaaa XY\ndddd\neeee\nffff", c.getString(IntConstants.TEXT));
		scrollDown(v);
		assertEquals(1, bar(v).getValue());
		paint(v);
		type(v, "Z");
		// The caret follows the one-row scroll to "dddd", which is shorter than the caret's column
		// 7, so Z lands at that row's end.
		assertEquals("aaaa XY\nddddZ\neeee\nffff", c.getString(IntConstants.TEXT));
	}

	@Test
	public void textAreaCaretStepsOverRowEndsAndATypedSpaceWraps() throws Exception {
		Control c = f.control(29);
		TextArea v = (TextArea) c.view;
		mouse(v, MouseEvent.MOUSE_PRESSED, 3, 8, B1);
		// Three steps right pass a, b and the line break onto the empty row, where X goes; two
		// more cross X's row end and c, and one back puts Y before c.
		for (int i = 0; i < 3; i++)
			key(v, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, 0);
		type(v, "X");
		for (int i = 0; i < 2; i++)
			key(v, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, 0);
		key(v, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0);
		type(v, "Y");
		assertEquals("ab\nX\nYc mmmmmmmmmmmmmmmmmmmm", c.getString(IntConstants.TEXT));
		String full = "";
		// full is the widest run of m's, then spaces, that fits one row; the extra space and z
		// wrap onto a new row, yet the stored text stays exactly as typed.
		while (v.fontMetrics.stringWidth(full + "m") <= v.bounds.width)
			full += "m";
		while (v.fontMetrics.stringWidth(full + " ") <= v.bounds.width)
			full += " ";
		on(() -> c.put2(IntConstants.TEXT, ""));
		mouse(v, MouseEvent.MOUSE_PRESSED, 3, 8, B1);
		type(v, full + " z");
		assertEquals(full + " z", c.getString(IntConstants.TEXT));
		on(() -> c.put2(IntConstants.TEXT, "ab"));
		type(v, "c");
		assertEquals("abc", c.getString(IntConstants.TEXT));
	}

	@Test
	public void leavingAFieldValidatesItAndShowsTheRuleMessage() throws Exception {
		Control c = f.control(3);
		// The typed x breaks field 3's 1 to 10 rule, so losing focus shows a MessageDialog titled
		// c3 with the rule's message.
		type(c.view, "x");
		// The focus events go through invokeLater so the test thread is free to wait for the
		// dialog.
		EventQueue.invokeLater(() -> {
			c.view.dispatchEvent(new FocusEvent(c.view, FocusEvent.FOCUS_GAINED));
			c.view.dispatchEvent(new FocusEvent(c.view, FocusEvent.FOCUS_LOST));
		});
		Dialog d = SiteFixture.shownDialog(MessageDialog.class);
		assertNotNull(d);
		assertEquals("c3", d.getTitle());
		assertEquals("Enter 1 to 10", ((Label) d.getComponent(0)).getText());
		on(() -> d.setVisible(false));
	}

	@Test
	public void validationRulesCheckRangeLengthMailAndSelection() throws Exception {
		Control c = f.control(4);
		// Each case sets a new rule of kind k[0] with range 1 to 10 and length 2 to 3. Kind 1
		// accepts "10" but rejects "0" and "abc", kind 2 accepts "ab" but not "abcd", and kind 3
		// checks mail addresses.
		Object[][] cases = { { 1, "10", true }, { 1, "0", false }, { 1, "abc", false }, { 2, "ab", true },
				{ 2, "abcd", false }, { 3, "a@b.c", true }, { 3, "a@.bc", false }, { 3, "a b@c.d", false },
				{ 3, "", false } };
		for (Object[] k : cases) {
			c.put2(IntConstants.VALIDATION, new ValidationRule(((Integer) k[0]).byteValue(), true, true, true, true,
					true, false, 1, 10, 2, 3, ""));
			c.put2(IntConstants.TEXT, k[1]);
			assertEquals((String) k[1], k[2], c.validate());
		}
		Control list = f.control(8);
		list.put2(IntConstants.VALIDATION, new ValidationRule((byte) 0, true, false, false, false, false, false, 0, 0,
				0, 0, ""));
		// Kind 0 on a list rejects an empty selection.
		list.getSpec(IntConstants.ITEMS).selectIndex(-1);
		assertFalse(list.validate());
	}

	@Test
	public void listBoxSelectsByMouseAndCtrlAndForgetsItsScrollBarWhenItShrinks() throws Exception {
		Control c = f.control(6);
		ItemList items = c.getSpec(IntConstants.ITEMS);
		// Each row is the font height plus 2 pixels, so clicks at half a row land in rows 0 and 2.
		int row = c.view.getFontMetrics(c.getFont()).getHeight() + 2;
		mouse(c.view, MouseEvent.MOUSE_PRESSED, 10, row / 2, B1);
		mouse(c.view, MouseEvent.MOUSE_PRESSED, 10, 2 * row + row / 2, B1 | InputEvent.CTRL_MASK);
		assertEquals("[0, 2]", items.getSelectedIndices().toString());
		assertTrue(spy.saw("6:12"));
		scrollDown(c.view);
		scrollDown(c.view);
		// Removing index 0 three times leaves two of the five items, fewer than the three rows, so
		// the scroll bar goes away.
		for (int i = 0; i < 3; i++)
			items.invoke(fid(1), new Value[] { v(0) });
		assertNull(bar(c.view));
		on(() -> c.view.onLoad());
		// A click in the second row then selects index 1, so no scroll offset is left over.
		mouse(c.view, MouseEvent.MOUSE_PRESSED, 10, row + row / 2, B1);
		assertEquals(1, items.getFirstSelected());
	}

	@Test
	public void dropDownOpensItsPopupOnThePageAndSelects() throws Exception {
		Control c = f.control(8);
		Container parent = c.view.getParent();
		int row = c.view.getFontMetrics(c.getFont()).getHeight() + 2;
		// Opening moves the view onto the page as its open popup.
		mouse(c.view, MouseEvent.MOUSE_PRESSED, 10, 10, B1);
		PageBox page = f.host.applet.currentPage;
		assertSame(page, c.view.getParent());
		assertSame(c.view, page.openPopup);
		// The items are listed below the field's own row, so a click one row plus two and a half
		// rows down picks index 2 and closes the popup back into its parent.
		mouse(c.view, MouseEvent.MOUSE_PRESSED, 10, row + 2 * row + row / 2, B1);
		assertEquals(2, c.getSpec(IntConstants.ITEMS).getFirstSelected());
		assertTrue(spy.saw("8:12"));
		assertSame(parent, c.view.getParent());
		mouse(c.view, MouseEvent.MOUSE_PRESSED, 10, 10, B1);
		// A press on panel 19 closes an open popup as well.
		mouse(f.control(19).view, MouseEvent.MOUSE_PRESSED, 5, 5, B1);
		assertSame(parent, c.view.getParent());
	}

	@Test
	public void radioButtonsOfAGroupAndCheckBoxesSwitch() throws Exception {
		// Selecting radio 10 clears radio 9 of the same group; clicking the check box twice turns
		// it on and off, and the spy records handlers 13 and 14.
		mouse(f.control(10).view, MouseEvent.MOUSE_PRESSED, 5, 5, B1);
		assertTrue(f.control(10).getBoolean(IntConstants.SELECTED));
		assertFalse(f.control(9).getBoolean(IntConstants.SELECTED));
		Widget check = f.control(11).view;
		mouse(check, MouseEvent.MOUSE_PRESSED, 5, 5, B1);
		assertTrue(f.control(11).getBoolean(IntConstants.SELECTED));
		mouse(check, MouseEvent.MOUSE_PRESSED, 5, 5, B1);
		assertTrue(spy.saw("10:13", "9:14", "11:13", "11:14"));
	}

	@Test
	public void stateButtonShowsHoverPressAndSelectedStates() throws Exception {
		Control b = f.control(12);
		int[][] steps = { { MouseEvent.MOUSE_ENTERED, 1 }, { MouseEvent.MOUSE_PRESSED, 2 },
				{ MouseEvent.MOUSE_RELEASED, 1 }, { MouseEvent.MOUSE_EXITED, 0 } };
		for (int[] s : steps) {
			// Events go to the state child currently shown, 20 plus the state: enter gives 1,
			// press 2, release 1 and exit 0, and each time the matching child is visible.
			mouse(f.control(20 + b.getByte(IntConstants.VALUE_63)).view, s[0], 5, 5, B1);
			assertEquals(s[1], b.getByte(IntConstants.VALUE_63));
			assertTrue(f.control(20 + s[1]).view.isVisible());
		}
		// Pressing 26, button 14's state 0 child, takes it to state 3 and shows panel 16; pressing
		// 24 then selects button 13, returns 14 to 0 and swaps the panels.
		mouse(f.control(26).view, MouseEvent.MOUSE_PRESSED, 5, 5, B1);
		assertEquals(3, f.control(14).getByte(IntConstants.VALUE_63));
		assertTrue(f.control(16).view.isVisible() && !f.control(15).view.isVisible());
		mouse(f.control(24).view, MouseEvent.MOUSE_PRESSED, 5, 5, B1);
		assertEquals(0, f.control(14).getByte(IntConstants.VALUE_63));
		assertTrue(f.control(13).getBoolean(IntConstants.SELECTED) && !f.control(14).getBoolean(IntConstants.SELECTED));
		assertTrue(f.control(15).view.isVisible() && !f.control(16).view.isVisible());
	}

	@Test
	public void hoverMenuShowsItsPopupUntilTheMouseIsReleased() throws Exception {
		Widget popup = f.control(18).view;
		assertFalse(popup.isVisible());
		// Entering button 17's child shows panel 18, and a release on panel 19 hides it.
		mouse(f.control(28).view, MouseEvent.MOUSE_ENTERED, 5, 5, 0);
		assertTrue(popup.isVisible());
		mouse(f.control(19).view, MouseEvent.MOUSE_RELEASED, 5, 5, B1);
		assertFalse(popup.isVisible());
	}

	@Test
	public void aMouseEventIsNotKeptOnceTheNextCame() throws Exception {
		Widget v = f.control(19).view;
		MouseEvent[] first = { new MouseEvent(v, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false) };
		// The first event is held only through a weak reference, so it can be collected only if
		// the widget no longer keeps it once a second event has come.
		java.lang.ref.WeakReference kept = new java.lang.ref.WeakReference(first[0]);
		on(() -> v.dispatchEvent(first[0]));
		first[0] = null;
		mouse(v, MouseEvent.MOUSE_MOVED, 6, 6, 0);
		assertTrue(SiteFixture.waitFor(() -> {
			System.gc();
			return kept.get() == null;
		}));
	}

	@Test
	public void mouseAndFocusEventsReachTheHandlers() throws Exception {
		Widget v = f.control(19).view;
		assertEquals(Cursor.HAND_CURSOR, v.defaultCursor.getType());
		// Seven mouse events and the focus pair make nine calls, matching handlers 2 to 10 on
		// panel 19.
		int[] ids = { MouseEvent.MOUSE_CLICKED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
				MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_EXITED };
		for (int id : ids)
			mouse(v, id, 5, 5, B1);
		on(() -> {
			v.dispatchEvent(new FocusEvent(v, FocusEvent.FOCUS_GAINED));
			v.dispatchEvent(new FocusEvent(v, FocusEvent.FOCUS_LOST));
		});
		assertTrue(spy.saw("19:2", "19:3", "19:4", "19:5", "19:6", "19:7", "19:8", "19:9", "19:10"));
	}
}
