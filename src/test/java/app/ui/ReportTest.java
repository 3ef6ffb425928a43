/*
 * Tests of reports run from scripts, on one site built once in open with two tables and two
 * reports. Panels 2 to 4 each run a report from a click handler; tests click one and wait for its
 * output: a shown document, a file under the site's data directory, or an error on captured
 * stderr. sales builds the report definition, texts extracts its text lines, and EXPECTED holds
 * the text of report 1. blockHeaderInPartsIsReadWhole calls ReportWriter.readBlock directly by
 * reflection.
 */
package app.ui;

import static org.junit.Assert.*;
import static stubs.ReportDef.*;
import static stubs.ScriptWriter.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Ctl;
import stubs.ReportDef;
import stubs.ScriptWriter;
import stubs.SiteWriter;

/** Reports that scripts run: a group band over detail rows with sums and a page count. */
public class ReportTest {
	static SiteFixture f;
	static ByteArrayOutputStream err;
	/**
	 * "{nb}" stays as written in the page count text; the title line "Sales" is set only by panel
	 * 2's script.
	 */
	static final String EXPECTED = "Sales\nPage 1 of {nb}\nNorth\na\n10\nb\n20\nSum 30\nSouth\nc\n5\nSum 5\n";

	/** Groups from table groupTable (id, name), each with its rows of table 2 (group, item, amount). */
	static ReportDef sales(int groupTable) {
		ReportDef r = new ReportDef();
		r.name = "sales";
		Ctl page = r.add(Ctl.make(0, 1, 90, null, 0, 0, 595, 842));
		Ctl body = r.add(Ctl.make(27, 2, 90, page, 20, 50, 555, 700).raw(118, line(0, 0, 0)));
		Ctl group = r.text(3, body, 20, 0, 200, 20), item = r.text(4, body, 40, 0, 100, 20),
				amount = r.text(5, body, 150, 0, 100, 20);
		Ctl footer = r.add(Ctl.make(24, 6, 90, body, 20, 0, 300, 20).raw(118, line(0, 0, 0)));
		r.text(7, footer, 0, 0, 200, 20).raw(117, expression("Sum ", aggregate(3, 2, 3, "")));
		r.text(8, page, 20, 10, 300, 20).raw(117, expression(aggregate(0, 0, 0, "title")));
		r.text(9, page, 20, 800, 300, 20).raw(117, expression("Page ", aggregate(1, 0, 0, ""), " of ", aggregate(2, 0, 0, "")));
		// The group band holds the group name and a nested detail band of item and amount with a
		// sum footer.
		body.raw(100, Ctl.band(1, 0, 0, null, null, Ctl.cell(group, 0, 0),
				Ctl.band(2, 0, 1, null, Ctl.cell(footer, 0, 1), Ctl.cell(item, 0, 0), Ctl.cell(amount, 0, 0))));
		// Report 2 passes 99, a table the site lacks, which leads to Error 26.
		r.link(1, groupTable, 0, 0, 0, 0);
		r.link(2, 2, 1, 1, 1, 1);
		r.bind(group, 2);
		r.bind(item, 2);
		r.bind(amount, 3);
		return r;
	}

	static void panel(SiteWriter.Page p, int nr, Node click) {
		ScriptWriter t = new ScriptWriter();
		t.slots[2] = handler(click);
		// The handler goes in slot 2 of the panel's script table, the slot the click tests
		// trigger.
		p.add(Ctl.make(1, nr, 1, p.root(), 10 * nr, 10, 8, 8)).raw(87, t.table(id(1, nr, 1, -1)));
	}

	@BeforeClass
	public static void open() throws Exception {
		SiteWriter w = new SiteWriter();
		w.tables.addElement(SiteWriter.table(1, "groups", SiteFixture.columns("id", 0, "name", 0),
				new String[][] { { "1", "North" }, { "2", "South" } }));
		w.tables.addElement(SiteWriter.table(2, "items", SiteFixture.columns("group", 0, "item", 0, "amount", 1),
				new String[][] { { "1", "a", "10" }, { "1", "b", "20" }, { "2", "c", "5" } }));
		w.reports.put(new Integer(1), sales(1));
		w.reports.put(new Integer(2), sales(99));
		SiteWriter.Page p = w.page(1, "start", 200, 100);
		// The report's parameters come from local variable 1, which panel 2 fills with a "title"
		// of "Sales" before running report 1.
		byte[] params = command(projectId(), var(0, 1));
		panel(p, 2, block(local(item(0, 30, var(0, 1)), call(fn(fid(49)))),
				assign(null, call(objectFn(params, 0), lit("title"), lit("Sales"))),
				report(params, 1, "pdf", 0, empty())));
		// Panel 3 runs report 1 with no parameters and stores it at out/sales.txt.
		panel(p, 3, block(report(null, 1, "pdf", 1, lit("out/sales.txt"))));
		panel(p, 4, block(report(null, 2, "pdf", 0, empty())));
		f = new SiteFixture(w);
		err = f.captureErrors();
	}

	@AfterClass
	public static void close() {
		f.close();
	}

	static void click(int nr) {
		SiteFixture.click(f.control(nr).view);
	}

	/** The texts of a description's text elements (type 25), each line ended by a newline. */
	static String texts(String description) {
		// The limit of −1 keeps trailing empty strings, so blank text lines are counted.
		String[] lines = description.split("\n", -1);
		StringBuffer b = new StringBuffer();
		// A line starting "25|" ends with the number of text lines that follow it; those lines are
		// copied, each with a newline.
		for (int i = 0; i < lines.length; i++)
			if (lines[i].startsWith("25|"))
				for (int n = Integer.parseInt(lines[i].substring(lines[i].lastIndexOf('|') + 1)); n > 0; n--)
					b.append(lines[++i]).append('\n');
		return b.toString();
	}

	@Test
	public void shownReportOpensInANewWindow() throws Exception {
		click(2);
		assertTrue(SiteFixture.waitFor(() -> ((String) f.host.documents.lastElement()).endsWith(" _blank")));
		String shown = (String) f.host.documents.lastElement();
		// Each recorded document is the URL, a space and the target, so the URL is cut at the
		// first space.
		String description = new String(new URL(shown.substring(0, shown.indexOf(' '))).openStream().readAllBytes(), "UTF-8");
		assertTrue(description.startsWith("595|842\nAddPage\n0|0|0|595|842|\n"));
		assertEquals(EXPECTED, texts(description));
	}

	@Test
	public void storedReportIsWrittenUnderThePath() throws Exception {
		click(3);
		File out = new File(f.server.site, "data/out/sales.txt");
		// With no title set, the first text line is empty: substring(5) drops "Sales" and keeps
		// its newline.
		assertTrue(SiteFixture.waitFor(() -> out.isFile() && texts(new String(Files.readAllBytes(out.toPath()), "UTF-8"))
				.equals(EXPECTED.substring(5))));
	}

	/** A length header that arrives in two parts, as a network may deliver it, is read in full. */
	@Test
	public void blockHeaderInPartsIsReadWhole() throws Exception {
		// A 64-byte header padded with spaces and holding the length 3, followed by the 3-byte
		// body.
		byte[] block = (String.format("%-64s", "3") + "abc").getBytes("UTF-8");
		InputStream parts = new ByteArrayInputStream(block) {
			public synchronized int read(byte[] b, int off, int len) {
				// Each read returns at most 40 bytes and available reports nothing, so the header
				// arrives as 40 then 24 bytes.
				return super.read(b, off, Math.min(len, 40));
			}

			public synchronized int available() {
				return 0;
			}
		};
		// readBlock is private, so it is reached by reflection and called as static with a 64-byte
		// header buffer.
		Method read = ReportWriter.class.getDeclaredMethod("readBlock", FilterInputStream.class, byte[].class);
		read.setAccessible(true);
		assertEquals("abc", new String((byte[]) read.invoke(null, new BufferedInputStream(parts), new byte[64]), "UTF-8"));
	}

	@Test
	public void unresolvedLinkIsError26() throws Exception {
		click(4);
		assertTrue(SiteFixture.waitFor(() -> err.toString().contains("Error 26")));
	}
}
