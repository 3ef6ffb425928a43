/*
 * Tests the script built-ins and data table functions that go through a locally served site and
 * its database. Each test describes a site with `SiteWriter` and opens it in a `SiteFixture`,
 * which starts the server and the applet host and waits for the first page. The test then calls
 * built-ins by number through `AppMain.interpreter`. Results are checked against files under the
 * served directory, rows in the server's database, or the documents the host was asked to show.
 * The fixture lives in `f` and is closed after every test.
 */
package app.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.cutex.db.cominterface.ReadDBCol;

import stubs.Ctl;
import stubs.ScriptWriter;
import stubs.SiteWriter;
import xdev.CXException;

/** The built-ins and data table functions that reach the site's server and its database. */
public class ServerTest {
	/**
	 * Fixture of the running test; it stays null until `open` runs.
	 */
	private SiteFixture f;

	@After
	public void close() {
		// A test that failed before `open` leaves `f` null, so there is nothing to close.
		if (f != null)
			f.close();
	}

	/**
	 * `SiteFixture` waits for a current page that has finished loading, so a site without a page
	 * would only give up after five seconds; a page 1 is added when none was written.
	 */
	private void open(SiteWriter w) throws Exception {
		if (w.pages.isEmpty())
			w.page(1, "start", 200, 100);
		f = new SiteFixture(w);
	}


	static Value[] values(Object... args) {
		// The Java arguments become script values in the same order, through the interpreter's own
		// `toValue`.
		Value[] v = new Value[args.length];
		for (int i = 0; i < args.length; i++)
			v[i] = AppMain.interpreter.toValue(args[i]);
		return v;
	}

	/** Calls built-in nr with the arguments. */
	static Value call(int nr, Object... args) throws Exception {
		// The function id is read back from the bytes `ScriptWriter` writes for that number.
		return AppMain.interpreter.builtins.invoke(WidgetKit.fid(nr), values(args), null);
	}

	/**
	 * Answers the ident of the `CXException` the call throws, or -1 when the call succeeds; any
	 * other exception reaches the test.
	 */
	static int error(int nr, Object... args) throws Exception {
		try {
			call(nr, args);
		} catch (CXException e) {
			return e.getError().ident;
		}
		return -1;
	}

	private File site(String path) {
		// Resolves a path inside the directory the server serves.
		return new File(f.server.site, path);
	}

	private static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void cookiesAreKeptPerSession() throws Exception {
		open(new SiteWriter());
		// The text of built-in 32 must change after built-in 33, and the cookie stored by 57 must
		// then read back empty from 58.
		String first = call(32).toText();
		assertEquals(Boolean.TRUE, call(57, "colour", "dark blue & red").getValue());
		assertEquals("dark blue & red", call(58, "colour").toText());
		call(33);
		assertNotEquals(first, call(32).toText());
		assertEquals("", call(58, "colour").toText());
	}

	@Test
	public void mailsGoToTheOutbox() throws Exception {
		open(new SiteWriter());
		// Mails are numbered `mail1`, `mail2` in the order sent. Header lines end in CRLF, the
		// body keeps its own LF, and the extra header given to 62 follows `Subject`.
		assertEquals(Boolean.TRUE, call(61, "ann@example.org", "Hi", "Line 1\nLine 2").getValue());
		assertEquals(Boolean.TRUE, call(62, "bob@example.org", "Re: Hi", "Yes", "Cc: cid@example.org").getValue());
		assertEquals("To: ann@example.org\r\nSubject: Hi\r\n\r\nLine 1\nLine 2", text(site("outbox/mail1.txt")));
		assertEquals("To: bob@example.org\r\nSubject: Re: Hi\r\nCc: cid@example.org\r\n\r\nYes", text(site("outbox/mail2.txt")));
	}

	@Test
	public void searchAnswersThePagesHoldingTheText() throws Exception {
		SiteWriter w = new SiteWriter();
		w.page(1, "start", 200, 100).text = "Welcome";
		w.page(4, "prices", 200, 100).text = "Tea & cakes, 3 < 4";
		w.page(7, "contact", 200, 100).text = "Ask for tea";
		open(w);
		// Matching ignores case: "TEA" finds page 4 ("Tea") and page 7 ("tea"). The page numbers
		// come back as longs in page order.
		assertEquals(new Vector(Arrays.asList(4L, 7L)), call(63, "TEA").asList().elements);
		// `&` and `<` are matched as the characters they are, so only page 4 holds this text.
		assertEquals(new Vector(Arrays.asList(4L)), call(63, "& cakes, 3 <").asList().elements);
	}

	@Test
	public void remoteFilesAreWrittenAndReadLineByLine() throws Exception {
		open(new SiteWriter());
		// With false, built-in 65 starts the file anew; with true, it appends. The name, space
		// included, lands under `data/`.
		Value out = call(65, "notes/a b.txt", false);
		call(68, out, "one");
		call(68, out, "two");
		call(66, out);
		out = call(65, "notes/a b.txt", true);
		call(68, out, "three");
		call(66, out);
		Value in = call(64, "notes/a b.txt");
		assertEquals("one", call(67, in).toText());
		assertEquals("two", call(67, in).toText());
		assertEquals("three", call(67, in).toText());
		// Past the last line, a read answers an empty value.
		assertTrue(call(67, in).isEmpty());
		call(66, in);
		out = call(65, "notes/a b.txt", false);
		call(68, out, "new");
		call(66, out);
		// Reopening with false replaced the three lines; each written line ends in the platform
		// line separator.
		assertEquals("new" + System.lineSeparator(), text(site("data/notes/a b.txt")));
	}

	@Test
	public void uploadPageOpensInTheControlWindow() throws Exception {
		open(new SiteWriter());
		call(71, "in", "", 1000L, "Send a file");
		// Each entry is the URL, a space and the target, so the 8 characters of " control" are cut
		// off below to get the page's URL.
		String doc = (String) f.host.documents.lastElement();
		assertTrue(doc, doc.endsWith(" control"));
		String page = new String(new URL(doc.substring(0, doc.length() - 8)).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("<title>Send a file</title>"));
	}

	/**
	 * Joins the first two columns of each row as "a b;".
	 */
	private String rows(String sql) throws Exception {
		ResultSet rs = f.server.db.createStatement().executeQuery(sql);
		StringBuffer b = new StringBuffer();
		while (rs.next())
			b.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(';');
		return b.toString();
	}

	@Test
	public void dataTableChangesReachTheDatabase() throws Exception {
		SiteWriter w = new SiteWriter();
		w.sql = "create table people(id int auto_increment primary key, name varchar(40), age int);\n"
				+ "insert into people(name, age) values ('Ann', 30), ('Bob', 41);\n";
		w.tables.addElement(SiteWriter.table(1, "people", SiteFixture.columns("id", 7, "name", 0, "age", 1),
				new String[][] { { "1", "Ann", "30" }, { "2", "Bob", "41" } }));
		open(w);
		assertEquals(41L, call(51, "people", "age").getValue());
		assertEquals(2L, call(76, "people").getValue());
		DataTable people = AppMain.objects[0];
		Hashtable record = new Hashtable();
		record.put("name", "O'Neil");
		record.put("age", 25L);
		// In order: an insert of O'Neil (the quote must reach SQL intact), an update of the row
		// named Bob, and removal of row 0 (Ann). The table keeps ids 2 and 3.
		people.invoke(WidgetKit.fid(10), values(new HashTableObject(record), true));
		// Without `name` the update sets only `age`, so Bob keeps his name.
		record.remove("name");
		record.put("age", 42L);
		people.invoke(WidgetKit.fid(18), values(new HashTableObject(record), "name", "Bob", true));
		people.invoke(WidgetKit.fid(12), values(0L, true));
		assertEquals("Bob 42;O'Neil 25;", rows("select name, age from people order by id"));
		assertEquals(2, people.getRowCount());
	}

	@Test
	public void queryStatementFillsScriptValues() throws Exception {
		SiteWriter w = new SiteWriter();
		w.sql = "create table t(n int, s varchar(9));\n"
				+ "insert into t values (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd');\n";
		w.tables.addElement(SiteWriter.table(1, "t", SiteFixture.columns("n", 1, "s", 0), new String[0][]));
		ScriptWriter project = new ScriptWriter();
		project.entries.addElement(ScriptWriter.item(3, -3, ScriptWriter.var(1, 1)));
		project.entries.addElement(ScriptWriter.item(1, -3, ScriptWriter.var(1, 2)));
		byte[] s = ScriptWriter.command(ScriptWriter.projectId(), ScriptWriter.var(1, 1));
		byte[] n = ScriptWriter.command(ScriptWriter.projectId(), ScriptWriter.var(1, 2));
		project.slots[0] = ScriptWriter.handler(ScriptWriter.block(ScriptWriter.query(1, 2,
				ScriptWriter.slot(1, 4, 0, "n", n, ScriptWriter.lit(1)),
				ScriptWriter.slot(1, 0, 0, "s", s, null),
				ScriptWriter.slot(1, 6, 1, "s", null, ScriptWriter.lit("z%")))));
		w.registry = project.project();
		open(w);
		// The handler in slot 0 has run by the time `open` returns; its query put 3 into registry
		// entry 1 and "c" into entry 0.
		assertEquals(3L, ((DataItem) AppMain.registry.entries.elementAt(1)).getValue());
		assertEquals("c", ((DataItem) AppMain.registry.entries.elementAt(0)).getValue());
	}

	@Test
	public void queryPassesConditionOrderAndRowRange() throws Exception {
		SiteWriter w = new SiteWriter();
		w.sql = "create table t(n int, s varchar(9));\n"
				+ "insert into t values (1, 'a'), (2, null), (3, 'x\ty'), (4, 'd'), (5, 'e');\n";
		open(w);
		// The SQL condition first, then the values bound to its `?` marks in order.
		Vector where = new Vector(Arrays.asList("n > ? and n < ?", 1L, 6L));
		com.cutex.db.cominterface.ResultSet rs = AppMain.interpreter.query(AppMain.applet, AppMain.dbSettings,
				new ReadDBCol[] { new ReadDBCol((byte) 0, "s"), new ReadDBCol((byte) -1, "n * 10") }, "t", where, "n desc", null, 1, 3);
		assertEquals(3, rs.getRowCount());
		assertEquals(new Vector(Arrays.asList("d", "40")), rs.getRow(0));
		assertEquals(new Vector(Arrays.asList("x\ty", "30")), rs.getRow(1));
		assertEquals(new Vector(Arrays.asList("", "20")), rs.getRow(2));
	}

	@Test
	public void socketsCarryEveryTypeAndLines() throws Exception {
		open(new SiteWriter());
		// Loopback echo server on a free port; its thread sends back everything it reads until the
		// connection closes.
		ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try (Socket s = echo.accept()) {
				s.getInputStream().transferTo(s.getOutputStream());
			} catch (Exception e) {
			}
		});
		t.start();
		String host = call(31).toText();
		assertEquals("127.0.0.1", host);
		Value h = call(78, host, (long) echo.getLocalPort());
		Object[] sent = { -5L, 300L, 70000L, 1L << 40, 2.5, 1.5, "ü text", true };
		for (int i = 0; i < sent.length; i++) {
			// Write built-in 87+i pairs with read built-in 79+i. For example, i = 0 writes -5 with
			// 87 and reads it back with 79.
			call(87 + i, h, sent[i]);
			assertEquals(sent[i], call(79 + i, h).getValue());
		}
		// The line built-ins used for files work on the socket handle too.
		call(68, h, "a line");
		assertEquals("a line", call(67, h).toText());
		call(66, h);
		echo.close();
	}

	@Test
	public void urlHandlesSendWhatIsWrittenBeforeTheyRead() throws Exception {
		SiteWriter w = new SiteWriter();
		SiteWriter.Page p = w.page(1, "start", 300, 200);
		Ctl form = p.add(Ctl.make(1, 2, 1, p.root(), 0, 0, 300, 200));
		String[] fields = { "action", "readFile", "path", "u.txt" };
		// i takes 0 and 2, giving fields 3 ("action" = readFile) and 5 ("path" = u.txt) inside
		// form 2.
		for (int i = 0; i < 4; i += 2)
			p.add(Ctl.make(9, 3 + i, 1, form, 10, 10 + 15 * i, 100, 20)).str(3, fields[i]).str(85, fields[i + 1]).num(76, 40)
					.num(78, 1).color(69, 0).str(31, "Dialog").num(32, 12).bool(33, false).bool(34, false);
		open(w);
		Value h = call(95, "cx.php?action=writeFile&path=u.txt&append=false");
		call(68, h, "via url");
		// The lines written are sent before the first read, and the server answers "1".
		assertEquals("1", call(67, h).toText());
		call(66, h);
		assertEquals("via url" + System.lineSeparator(), text(site("data/u.txt")));
		// Submitting form 2 sends `action=readFile&path=u.txt`, so the answer is the file just
		// written.
		h = call(99, "cx.php", f.control(2));
		assertEquals("via url", call(67, h).toText());
		// The form's values reach the server as they are, quotes and plus signs too.
		String name = "it's \"q\" 1+1.txt";
		h = call(65, name, false);
		call(68, h, "quoted");
		call(66, h);
		// Control 5 is the path field.
		f.control(5).put2(IntConstants.TEXT, name);
		h = call(99, "cx.php", f.control(2));
		assertEquals("quoted", call(67, h).toText());
	}

	@Test
	public void serverErrorsBecomeScriptErrors() throws Exception {
		open(new SiteWriter());
		// A missing file and a path leading out of the data directory both give error 28, an
		// unknown table gives 26, and once the server has stopped, built-in 33 gives 26 and a URL
		// handle gives 28.
		assertEquals(28, error(64, "missing.txt"));
		assertEquals(28, error(64, "../pub.dat"));
		assertEquals(26, error(76, "nothing"));
		f.server.stop();
		assertEquals(26, error(33));
		assertEquals(28, error(95, "cx.php?action=search"));
	}
}
