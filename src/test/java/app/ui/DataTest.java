/*
 * Builds one site with five data tables, a form, an item list and a data grid, and opens it once
 * for the whole class through SiteFixture. Most tests click a control whose click script writes
 * results into project globals, then poll those globals. Others call DataTable methods directly
 * through AppMain.findById. The static helpers assemble script expressions and controls with the
 * stubs writers before open() hands the finished writer to the fixture. Every test shares that
 * fixture, so rows one test changes stay changed for the tests after it.
 */
package app.ui;

import static app.ui.ScriptTest.builtin;
import static app.ui.ScriptTest.g;
import static app.ui.ScriptTest.global;
import static app.ui.ScriptTest.loc;
import static app.ui.ScriptTest.method;
import static org.junit.Assert.*;
import static stubs.ScriptWriter.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Ctl;
import stubs.ScriptWriter;
import stubs.SiteWriter;
import xdev.CXException;

/** Data tables, forms and the data grid of a written site, worked on by its scripts. */
public class DataTest {
	static SiteFixture f;

	/**
	 * Builds a call of table function nr on the table whose id is table; tf(1, 6), for example,
	 * calls function 6 of "people" with no arguments.
	 */
	static byte[] tf(int table, int nr, byte[]... args) {
		return call(tableFn(table, nr), args);
	}

	/**
	 * Addresses member key of the control with that type and number, as an expression scripts can
	 * read or assign; ctl(8, 21, 85) is the text field member that the form script sets to "Zed".
	 */
	static byte[] ctl(int type, int nr, int key) {
		return command(id(type, nr, 1, -1), member(29, key));
	}

	/**
	 * Folds the parts left to right with operator 0, so plus(a, b, c) is op(0, op(0, a, b), c);
	 * the assertions show it joining texts, as "Ann" and true give "Anntrue". At least one part is
	 * required.
	 */
	static byte[] plus(byte[]... parts) {
		byte[] r = parts[0];
		for (int i = 1; i < parts.length; i++)
			r = op(0, r, parts[i]);
		return r;
	}

	/**
	 * Wraps an expression as a statement whose result is assigned nowhere, for calls made only for
	 * their effect.
	 */
	static Node run(byte[] cell) {
		return assign(null, cell);
	}

	/**
	 * Adds a control to page p under parent at the given bounds, with the one fixed set of members
	 * every control in this class carries.
	 */
	static Ctl add(SiteWriter.Page p, int type, int nr, Ctl parent, int x, int y, int w, int h) {
		return p.add(Ctl.make(type, nr, 1, parent, x, y, w, h)).str(31, "Dialog").num(32, 12).bool(33, false)
				.bool(34, false).bool(35, false).color(36, 0).insets(38, 0, 0, 0, 0).color(69, 0);
	}

	/**
	 * A column with only an id and a name: no length limit, no range, no date pattern and no
	 * allowed values.
	 */
	static byte[] col(long id, String name) {
		return SiteWriter.column(id, name, 0, "", -1, 0, 0, "", new String[0], false);
	}

	/** A list box of label, value pairs, the second one selected. */
	static Ctl list(Ctl c, String... items) {
		// Items come in label, value pairs; with an odd count the integer division drops the last
		// item, so five items give two pairs.
		String[] labels = new String[items.length / 2], values = new String[labels.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = items[2 * i];
			values[i] = items[2 * i + 1];
		}
		// The selection array marks index 1 only when there are two or more pairs, so an empty
		// list, like the one inside the grid's first cell, starts with nothing selected.
		c.num(78, 3).items(79, labels, values, new boolean[] { false, labels.length > 1 }, false, false);
		for (int k = 44; k <= 50; k++)
			c.color(k, 0);
		return c.color(70, 0).color(71, 0);
	}

	/** Gives c a script table: its start and click handlers (either may be null) and a variable. */
	static Ctl script(Ctl c, Node start, Node click, byte[] entry) {
		ScriptWriter t = new ScriptWriter();
		// Slot 1 takes the start handler and slot 2 the click handler; the entry, when given, is
		// added to the table, as the grid does with its row variable.
		t.slots[1] = start == null ? null : handler(start);
		t.slots[2] = handler(click);
		if (entry != null)
			t.entries.addElement(entry);
		// The table is stored as member 87 under the control's own id.
		return c.raw(87, t.table(id(c.type, c.nr, 1, -1)));
	}

	@BeforeClass
	public static void open() throws Exception {
		SiteWriter w = new SiteWriter();
		ScriptWriter project = new ScriptWriter();
		// Declares project globals 1 to 13 in order; the kinds line up with what the tests read
		// back, with lists in globals 5 to 8 and row numbers compared with Long values in 11 and
		// 13.
		int[] kinds = { 3, 3, 3, 3, 0, 0, 0, 0, 3, 3, 1, 3, 1 };
		for (int i = 1; i <= kinds.length; i++)
			project.entries.addElement(item(kinds[i - 1], kinds[i - 1] == 0 ? 1 : -3, var(1, i)));
		w.registry = project.project();
		String[] none = {};
		// In people, "name" is cut to 5 characters, "age" is kept between 0 and 150, and "born" is
		// a yyyy-MM-dd date; Ann and Bob are the two starting rows.
		w.tables.addElement(SiteWriter.table(1, "people", new byte[][] {
				SiteWriter.column(11, "name", 0, "?", 5, 0, 0, "", none, false),
				SiteWriter.column(12, "age", 1, "1", -1, 0, 150, "", none, false),
				SiteWriter.column(13, "born", 3, "", -1, 0, 0, "yyyy-MM-dd", none, false) },
				new String[][] { { "Ann", "30", "1990-01-02" }, { "Bob", "25", "" } }));
		// Each column of rules is one kind that formatValueRulesPerColumnType checks; column t
		// holds the texts "9", "10", "a", "9" against i values 1 to 4, which the sort test orders.
		w.tables.addElement(SiteWriter.table(2, "rules", new byte[][] {
				SiteWriter.column(21, "t", 0, "", 3, 0, 0, "", none, false),
				SiteWriter.column(22, "i", 1, "", -1, -5, 5, "", none, false),
				SiteWriter.column(23, "d", 2, "", -1, 0, 1, "", none, false),
				SiteWriter.column(24, "dt", 3, "", -1, 0, 0, "dd.MM.yyyy", none, false),
				SiteWriter.column(25, "e", 5, "", -1, 0, 0, "", new String[] { "a", "b" }, false),
				SiteWriter.column(26, "s", 6, "", -1, 0, 0, "", new String[] { "a", "b" }, true) },
				new String[][] { { "9", "1", "", "", "", "" }, { "10", "2", "", "", "", "" },
						{ "a", "3", "", "", "", "" }, { "9", "4", "", "", "", "" } }));
		// Rows r1 to r3 point at media/dot.png and have the pick values M, L, M; r0, with pick S,
		// is not among the rows the grid shows.
		w.tables.addElement(SiteWriter.table(3, "items", new byte[][] {
				col(31, "name"),
				SiteWriter.column(32, "day", 3, "", -1, 0, 0, "yyyy-MM-dd", none, false),
				SiteWriter.column(33, "size", 5, "", -1, 0, 0, "", new String[] { "S", "M", "L" }, false),
				col(34, "pick"),
				col(35, "pic") },
				new String[][] { { "r0", "2023-12-23", "", "S", "" }, { "r1", "2023-12-24", "", "M", "media/dot.png" },
						{ "r2", "2023-12-25", "", "L", "media/dot.png" }, { "r3", "2023-12-26", "", "M", "media/dot.png" } }));
		// orders starts with Bob's record, and the form test appends Ann's.
		w.tables.addElement(SiteWriter.table(4, "orders", new byte[][] { col(41, "name"), col(42, "city"), col(43, "size"),
				col(44, "news") },
				new String[][] { { "Bob", "rm", "S", "no" } }));
		// sizes matches the table that w.sql creates in the fixture's database, so an update
		// changes both the row in memory and the database row.
		w.tables.addElement(SiteWriter.table(5, "sizes", new byte[][] { col(51, "k"),
				SiteWriter.column(52, "n", 1, "", -1, -5, 5, "", none, false) }, new String[][] { { "a", "1" } }));
		w.sql = "create table sizes(k varchar(9), n int);\ninsert into sizes values ('a', 1);\n";
		// A 7 by 5 picture served as media/dot.png; its width 7 is what the image cell is checked
		// against.
		BufferedImage dot = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(dot, "png", png);
		w.media.put("dot.png", png.toByteArray());

		SiteWriter.Page p = w.page(1, "start", 300, 200);
		Ctl root = p.root();
		// The form: text field, list box, radio group, check box.
		Ctl form = add(p, 1, 20, root, 0, 0, 150, 100);
		add(p, 8, 21, form, 0, 0, 60, 20).str(3, "name").str(85, "Ann");
		// The list's second pair is selected, so the form sends city=os.
		list(add(p, 10, 22, form, 0, 20, 60, 40), "Rome", "rm", "Oslo", "os").str(3, "city");
		add(p, 12, 23, form, 70, 0, 20, 20).str(75, "size").str(74, "S").bool(80, false).text(83, "S", "Dialog", 0, 12, 0, 0, 0, null);
		add(p, 12, 24, form, 70, 20, 20, 20).str(75, "size").str(74, "M").bool(80, true).text(83, "M", "Dialog", 0, 12, 0, 0, 0, null);
		// The check box gives "yes" when selected and "no" when not, the values the sent link and
		// the orders rows show.
		add(p, 13, 25, form, 70, 40, 20, 20).str(3, "news").str(120, "yes").str(121, "no").str(119, "yes")
				.bool(80, true).text(83, "news", "Dialog", 0, 12, 0, 0, 0, null);
		// formValue reads the whole form as one value, which table functions 11 and 21 of orders
		// take; check is the check box's id.
		byte[] formValue = read(ctl(1, 20, -1)), check = id(13, 25, 1, -1);
		// Order matters. The link opens first, so it carries the starting values. The script then
		// changes the field and the check box and resets the form, which brings back "Ann" and a
		// selected check box for global 9. It adds the form as a row of orders and fills the form
		// from row 0, Bob's, before it writes "done".
		script(add(p, 1, 26, root, 160, 0, 8, 8), null, block(
				openLink(id(1, 20, 1, -1), "send.php", "_blank"),
				assign(ctl(8, 21, 85), lit("Zed")),
				run(call(controlFn(check, fid(44)), lit(false))),
				run(call(controlFn(id(1, 20, 1, -1), fid(4)))),
				assign(g(9), plus(read(ctl(8, 21, 85)), call(controlFn(check, fid(43))))),
				run(tf(4, 11, formValue, lit(false))),
				run(tf(4, 21, formValue, lit(0))),
				assign(g(10), lit("done"))), null);
		// l and h are the script's two locals, filled with values by position and by column name.
		byte[] l = loc(1), h = loc(2);
		// "Roberto" is cut to "Rober" by the name column's length 5, and "200" is capped to 150 by
		// the age range. The row Eve, added from h, becomes Gus with 60 through the list update
		// and then age 61 through the map update. After sorting, the rows read Dee 7, Gus 61,
		// Rober 150, so the born value fetched into h from row 0 is Dee's 2000-02-03. Global 4 is
		// set last, after the table is emptied.
		script(add(p, 1, 27, root, 170, 0, 8, 8), null, block(
				local(item(0, 1, var(0, 1)), builtin(48)),
				local(item(0, 30, var(0, 2)), builtin(49)),
				assign(g(1), plus(tf(1, 0, lit(0), lit(1)), tf(1, 1, lit(1), lit("NAME")), tf(1, 1, lit(1), lit("born")),
						tf(1, 6), tf(1, 7))),
				run(tf(1, 2, lit(1), lit(1), lit("200"))),
				run(tf(1, 3, lit(1), lit("name"), lit("Roberto"))),
				run(tf(1, 8)),
				run(method(l, 0, lit("Dee"))), run(method(l, 0, lit(7))), run(method(l, 0, lit("2000-02-03"))),
				run(tf(1, 9, read(l), lit(false))),
				run(method(h, 0, lit("NAME"), lit("Eve"))), run(method(h, 0, lit("age"), lit(8))),
				run(tf(1, 10, read(h), lit(false))),
				run(tf(1, 12, lit(0), lit(false))),
				run(tf(1, 22, lit("name"), lit("?"), lit(false))),
				run(method(l, 3)), run(method(l, 0, lit("Gus"))), run(method(l, 0, lit("60"))),
				run(tf(1, 17, read(l), lit("name"), lit("Eve"), lit(false))),
				run(method(h, 3)), run(method(h, 0, lit("age"), lit("61"))),
				run(tf(1, 18, read(h), lit("name"), lit("Gus"), lit(false))),
				run(tf(1, 16, lit("age"), lit(false))),
				run(tf(1, 14, lit(0), read(h))),
				assign(g(2), method(h, 1, lit("born"))),
				tryCatch(item(1, -3, var(0, 3)), 0, 0, block(run(tf(1, 23))), block(assign(g(3), read(loc(3))))),
				assign(g(5), tf(1, 4, lit(2))), assign(g(6), tf(1, 5, lit(1))),
				assign(g(7), tf(1, 20)), assign(g(8), tf(1, 25)),
				run(tf(1, 13)), assign(g(4), tf(1, 6))), null);
		// The list starts with a/1 and b/2; the script below adds c/3, removes index 0, and reads
		// label 1, value 1 and label 0 of the remaining b, c to get "c3b", then clears the list.
		list(add(p, 10, 29, root, 180, 0, 60, 40), "a", "1", "b", "2");
		byte[] items = ctl(10, 29, 79);
		script(add(p, 1, 28, root, 190, 0, 8, 8), null, block(
				run(method(items, 0, lit("c"), lit("3"))),
				run(method(items, 1, lit(0))),
				assign(g(12), plus(method(items, 3, lit(1)), method(items, 4, lit(1)), method(items, 3, lit(0)))),
				run(method(items, 2))), null);

		// The grid: a row of two text cells, the first holding a list box, and an image cell.
		Ctl grid = add(p, 18, 30, root, 0, 110, 200, 50).b(91, 0).b(92, 0).num(96, 0).num(97, 5).num(98, 5);
		Ctl k1 = add(p, 21, 31, grid, 0, 0, 60, 20).text(83, "-", "Dialog", 0, 12, 0, 0, 0, null);
		ByteArrayOutputStream spec = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(spec);
		o.write(new byte[] { -2, 1, 0 });
		o.writeUTF("dd.MM.yyyy");
		o.writeInt(0);
		// k2's raw spec carries the date pattern dd.MM.yyyy, which turns r1's day 2023-12-24 into
		// 24.12.2023.
		Ctl k2 = add(p, 21, 32, grid, 0, 0, 60, 20).bool(86, true).raw(105, spec.toByteArray());
		Ctl k3 = add(p, 21, 33, grid, 0, 0, 60, 20).text(83, "-", "Dialog", 0, 12, 0, 0, 0, null);
		// The list inside k1 starts empty; the bindings on l3 fill its labels from the size
		// column's allowed values and select the record's pick.
		list(add(p, 10, 34, k1, 0, 0, 30, 20));
		// A nested band lists the rows with the record's pick.
		Ctl k4 = add(p, 21, 35, grid, 0, 0, 20, 20).text(83, "-", "Dialog", 0, 12, 0, 0, 0, null);
		// Band 1 places k1 to k3 in one row per record, and band 2, nested in it, repeats k4.
		grid.raw(100, Ctl.band(1, 0, 0, null, null, Ctl.cell(k1, 0, 0), Ctl.cell(k2, 1, 0), Ctl.cell(k3, 2, 0),
				Ctl.band(2, 3, 0, null, null, Ctl.cell(k4, 0, 0))));
		// rowVar addresses the grid's variable var(1, 5), the one the grid's script entry carries;
		// l3 is the inner list's id.
		byte[] rowVar = command(id(18, 30, -1, -1), var(1, 5)), l3 = id(10, 34, 1, -1);
		// A click on a record's cell, or on a cell of its nested band, reads the record's row.
		script(k1, null, block(assign(g(13), read(rowVar))), null);
		script(k4, null, block(assign(g(13), read(rowVar))), null);
		// The second spec names column 34, pick, twice, so each record's nested band lists the
		// rows with the same pick: r1 gives r1, r3; r2 gives r2; r3 gives r1, r3, hence [r1, r3,
		// r2, r1, r3].
		script(grid, block(fillGrid(null, new long[][] { { 1, 3, -1, -1, 1, 3, 0 }, { 2, 3, 34, 34, 1, 5, 0 } }, lit(1),
				binding(id(21, 31, 1, -1), 0, 1, 31, -1, rowVar, empty()),
				binding(id(21, 32, 1, -1), 0, 1, 32, -1, null, empty()),
				binding(id(21, 32, 1, -1), 4, 3, -1, -1, null, lit("fmt")),
				binding(id(21, 32, 1, -1), 6, 3, -1, -1, null, plus(lit("pic"), lit(7))),
				binding(id(21, 33, 1, -1), 5, 1, 35, -1, null, empty()),
				binding(l3, 2, 1, 33, -1, null, empty()),
				binding(l3, 3, 1, 33, -1, null, empty()),
				binding(l3, 1, 1, 34, -1, null, empty()),
				binding(id(21, 35, 1, -1), 0, 1, 31, -1, null, empty()))),
				block(assign(g(11), read(rowVar))), item(1, -3, var(1, 5)));
		// The tests read scripts' and the grid's results through waitFor rather than at once.
		f = new SiteFixture(w);
	}

	@AfterClass
	public static void close() {
		f.close();
	}


	/**
	 * Turns script values into comparable text. A Value is unwrapped, and a ValueList becomes a
	 * bracketed list of its elements' texts, recursively, so rows read as "[[Dee, 7, 2000-02-03],
	 * ...]". Anything else goes through String.valueOf.
	 */
	static String text(Object o) {
		if (o instanceof Value)
			return text(((Value) o).getValue());
		if (!(o instanceof ValueList))
			return String.valueOf(o);
		Vector v = new Vector();
		for (Object e : ((ValueList) o).elements)
			v.addElement(text(e));
		return v.toString();
	}

	@Test
	public void tableFunctionsFromAScript() throws Exception {
		SiteFixture.click(f.control(27).view);
		// Global 4 is the script's last assignment, so every earlier global is set once it
		// appears.
		assertTrue(SiteFixture.waitFor(() -> "0".equals(global(4))));
		// Joins Ann's age 30, "Bob" fetched with the column name in other case, Bob's empty born,
		// and then 2 and 3, the row and column counts.
		assertEquals("30Bob23", global(1));
		assertEquals("2000-02-03", global(2));
		assertEquals("0", global(3));
		assertEquals("[Rober, 150, ]", text(global(5)));
		assertEquals("[7, 61, 150]", text(global(6)));
		assertEquals("[name, age, born]", text(global(7)));
		assertEquals("[[Dee, 7, 2000-02-03], [Gus, 61, ], [Rober, 150, ]]", text(global(8)));
	}

	@Test
	public void formSubmitResetAndRecords() throws Exception {
		SiteFixture.click(f.control(26).view);
		assertTrue(SiteFixture.waitFor(() -> "done".equals(global(10))));
		// The link carries the form's starting values: the list's selected os, the selected
		// radio's M and the check box's yes.
		assertTrue(f.host.documents.contains(f.server.base() + "send.php?name=Ann&city=os&size=M&news=yes _blank"));
		assertEquals("Anntrue", global(9));
		assertEquals("[[Bob, rm, S, no], [Ann, os, M, yes]]", AppMain.findById(4).rows.toString());
		// Filling from Bob's row sets the field, selects rm at index 0, selects radio S and clears
		// the check box for "no".
		assertEquals("Bob", f.control(21).getString(IntConstants.TEXT));
		assertEquals(0, f.control(22).getSpec(IntConstants.ITEMS).getFirstSelected());
		assertTrue(f.control(23).getBoolean(IntConstants.SELECTED));
		assertFalse(f.control(24).getBoolean(IntConstants.SELECTED));
		assertFalse(f.control(25).getBoolean(IntConstants.SELECTED));
	}

	@Test
	public void itemListFunctionsFromAScript() throws Exception {
		SiteFixture.click(f.control(28).view);
		assertTrue(SiteFixture.waitFor(() -> "c3b".equals(global(12))));
		// The clear runs after global 12 is written, so it needs its own wait.
		assertTrue(SiteFixture.waitFor(() -> f.control(29).getSpec(IntConstants.ITEMS).size() == 0));
	}

	/**
	 * Collects the grid's current items whose control number is nr: 30 gives one per record, and
	 * 31 and 35 give those controls' cells. Only the first count slots of items are read.
	 */
	static Vector gridItems(int nr) throws Exception {
		TargetList l = ((ScrollableGridPanel) f.control(30).view).itemList;
		Vector v = new Vector();
		for (int i = 0; i < l.count; i++)
			if (l.items[i].model.getId(IntConstants.CONTROL_ID).nr == nr)
				v.addElement(l.items[i]);
		return v;
	}

	/**
	 * The trimmed styled text of each such item, in item order.
	 */
	static String texts(int nr) throws Exception {
		Vector v = new Vector();
		for (Object w : gridItems(nr))
			v.addElement(((Widget) w).model.getLayout(IntConstants.STYLED_TEXT).toString().trim());
		return v.toString();
	}

	@Test
	public void gridShowsTableRowsAndARowClickGetsItsRowNumber() throws Exception {
		assertTrue(SiteFixture.waitFor(() -> gridItems(30).size() == 3));
		ScrollableGridPanel grid = (ScrollableGridPanel) f.control(30).view;
		assertTrue(grid.getComponent(1).isVisible());
		assertFalse(grid.getComponent(2).isVisible());
		assertEquals("[r1, r2, r3]", texts(31));
		assertEquals("[r1, r3, r2, r1, r3]", texts(35));
		// The second record is r2, so its click stores 2 in global 11; the third k1 cell is r3's,
		// row 3; the third nested cell is r2 under record r2, row 2.
		SiteFixture.click((Widget) gridItems(30).elementAt(1));
		assertTrue(SiteFixture.waitFor(() -> new Long(2).equals(global(11))));
		SiteFixture.click((Widget) gridItems(31).elementAt(2));
		assertTrue(SiteFixture.waitFor(() -> new Long(3).equals(global(13))));
		SiteFixture.click((Widget) gridItems(35).elementAt(2));
		assertTrue(SiteFixture.waitFor(() -> new Long(2).equals(global(13))));
	}

	@Test
	public void bindingsSetContentListsFormatAndImagePath() throws Exception {
		// There is one list per record, so three lists mean the bindings have run.
		assertTrue(SiteFixture.waitFor(() -> gridItems(34).size() == 3));
		Control k2 = ((Widget) gridItems(32).elementAt(0)).model, k3 = ((Widget) gridItems(33).elementAt(0)).model;
		assertEquals("24.12.2023", k2.getString(IntConstants.TEXT));
		assertEquals("fmt", k2.getString(IntConstants.FORMAT));
		// "pic7" is the bound expression "pic" plus 7.
		assertEquals("pic7", k2.getString(IntConstants.IMAGE_PATH));
		// The image cell bound to r1's pic, media/dot.png, takes the picture's width 7.
		assertEquals(7, k3.getInt(IntConstants.CONTROL_WIDTH));
		// The second record's list takes its labels from the size column's S, M, L and its
		// selection from r2's pick L.
		ItemList list = ((Widget) gridItems(34).elementAt(1)).model.getSpec(IntConstants.ITEMS);
		assertEquals("[S, M, L]", text(new ValueList(list.labels)));
		assertEquals("L", list.getValue(list.getFirstSelected()));
	}


	/**
	 * Returns -1 when the rules table accepts value for column, else the ident of the thrown
	 * error.
	 */
	static int error(int column, String value) {
		try {
			AppMain.findById(2).formatValue(column, value);
			return -1;
		} catch (CXException e) {
			return e.getError().ident;
		}
	}

	@Test
	public void formatValueRulesPerColumnType() throws Exception {
		DataTable t = AppMain.findById(2);
		// Column t is cut to 3 characters, i is clamped into -5..5 and d into 0..1, giving 1.0; dt
		// reads a timestamp or its own pattern. e blanks a value outside a, b, and s keeps only
		// combinations of a and b.
		assertEquals("abc", t.formatValue(0, "abcdef"));
		assertEquals("5", t.formatValue(1, "9"));
		assertEquals("-5", t.formatValue(1, "-9"));
		assertEquals("1.0", t.formatValue(2, "1.5"));
		assertEquals("29.02.2024", t.formatValue(3, "2024-02-29 10:00:00"));
		assertEquals("29.02.2024", t.formatValue(3, "29.02.2024"));
		assertEquals("", t.formatValue(4, "c"));
		assertEquals("a,b", t.formatValue(5, "a,b"));
		assertEquals("", t.formatValue(5, "a,c"));
		assertEquals("", t.formatValue(5, ""));
		// Text that is no number or date raises error 27 instead of being blanked.
		assertEquals(27, error(1, "x"));
		assertEquals(27, error(2, "x"));
		assertEquals(27, error(3, "x"));
	}

	@Test
	public void updateSendsTheDatabaseTheFormattedValue() throws Exception {
		// Updates the sizes row whose k is a with n = 9; the n range -5..5 caps it to 5, and the
		// database receives the 5.
		Hashtable r = new Hashtable();
		r.put("n", 9L);
		AppMain.findById(5).invoke(WidgetKit.fid(18), new Value[] { WidgetKit.v(new HashTableObject(r)), WidgetKit.v("k"),
				WidgetKit.v("a"), WidgetKit.v(true) });
		ResultSet rs = f.server.db.createStatement().executeQuery("select n from sizes");
		assertTrue(rs.next());
		assertEquals("5", rs.getString(1));
		assertEquals("[[a, 5]]", AppMain.findById(5).rows.toString());
	}

	@Test
	public void sortIsStableOnTextInBothDirections() throws Exception {
		DataTable t = AppMain.findById(2);
		// Sorts rules by column 0, whose values compare as text: "10" < "9" < "a". Ascending gives
		// i values 2, 1, 4, 3 and descending 3, 1, 4, 2. In both, the two rows holding "9" keep
		// their order, 1 before 4.
		Value col = new Value(TypedValue.createLong(), new Long(0));
		t.invoke(WidgetKit.fid(15), new Value[] { col, new Value(TypedValue.createBoolean(), Boolean.TRUE) });
		// Function 5 returns column 1's values in row order.
		assertEquals("[2, 1, 4, 3]", text(t.invoke(WidgetKit.fid(5), new Value[] { new Value(TypedValue.createLong(), new Long(1)) })));
		t.invoke(WidgetKit.fid(15), new Value[] { col, new Value(TypedValue.createBoolean(), Boolean.FALSE) });
		assertEquals("[3, 1, 4, 2]", text(t.invoke(WidgetKit.fid(5), new Value[] { new Value(TypedValue.createLong(), new Long(1)) })));
	}
}
