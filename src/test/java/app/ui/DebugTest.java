/*
 * Checks where script print output and script errors go. With debug mode and a reachable port they
 * reach a DebugListener as text records; otherwise they go to standard output and standard error.
 * Each test starts its own SiteFixture with launch parameters and closes it in finally.
 * AppMain.debugMode is static, so it is cleared before every test.
 */
package app.ui;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

import stubs.DebugListener;
import stubs.SampleSite;
import stubs.ScriptWriter;
import stubs.SiteWriter;
import xdev.CXError;
import xdev.CXException;
import xdev.ID;

public class DebugTest {
	@Before
	public void noDebugMode() {
		// init only ever sets it, and reset keeps it.
		AppMain.debugMode = false;
	}


	private static void print(String text) throws Exception {
		Value[] args = { new Value(TypedValue.createString(), text) };
		// Calls built-in 35, the print the start script uses, directly through the interpreter's
		// built-ins.
		AppMain.interpreter.builtins.invoke(WidgetKit.fid(ScriptWriter.fid(35)), args, null);
	}

	/** A script error as the interpreter reports it: in user function 4660 of control 4, line 7. */
	private static void scriptError() throws Exception {
		CXError err = new CXError(23, "value does not fit");
		err.functionListID = new ID((byte) 1, 4, (short) 1, (short) -1);
		err.functionID = WidgetKit.fid(ScriptWriter.userFid(4660, ScriptWriter.id(1, 4, 1, -1)));
		err.lineNr = 7;
		// Hands the interpreter an error as if a script had raised it, so the error path runs
		// without a failing script.
		AppMain.interpreter.handle(new CXException(err));
	}

	/** The sample site whose start script prints "hello" and then fails in its second line. */
	private static SiteWriter printingSite() {
		SiteWriter w = SampleSite.writer();
		ScriptWriter project = new ScriptWriter();
		project.slots[0] = ScriptWriter.handler(ScriptWriter.block(
				ScriptWriter.assign(null, ScriptWriter.call(ScriptWriter.fn(ScriptWriter.fid(35)), ScriptWriter.lit("hello"))),
				ScriptWriter.assign(null, ScriptWriter.call(ScriptWriter.fn(ScriptWriter.fid(0)), ScriptWriter.lit("abc"), ScriptWriter.lit(10)))));
		w.registry = project.project();
		return w;
	}

	@Test
	public void scriptPrintAndErrorShowAtTheListenerAndThePageGoesOn() throws Exception {
		// Port 0 lets the listener bind any free port, which is passed to the site as debug_port.
		DebugListener l = new DebugListener(0);
		SiteFixture f = new SiteFixture(printingSite(), "debug_mode", "1", "debug_port", "" + l.port());
		try {
			assertTrue(SiteFixture.waitFor(() -> l.records.size() == 2));
			assertEquals("message: hello", l.records.elementAt(0));
			assertEquals("error 12:  (0-2) != 10, function list 0_0_-1_-1, function built-in 0/0, line 2", l.records.elementAt(1));
			// Control 2 still showing means the page went on after the error.
			assertTrue(f.control(2).view.isShowing());
		} finally {
			f.close();
			l.close();
		}
	}

	/** Runs the print and the error with standard output and error captured. */
	private static String[] printAndError() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		PrintStream o = System.out, e = System.err;
		// Autoflush makes prints reach the buffers at once; the finally restores the real streams
		// even when a call throws.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			print("hello");
			scriptError();
		} finally {
			System.setOut(o);
			System.setErr(e);
		}
		return new String[] { out.toString(), err.toString() };
	}

	@Test
	public void withoutDebugModePrintGoesToStandardOutputAndErrorsToStandardError() throws Exception {
		SiteFixture f = new SiteFixture(SampleSite.writer());
		try {
			String[] s = printAndError();
			assertTrue(s[0].contains("hello"));
			assertTrue(s[1].contains("Script error: Error 23: value does not fit (line 7)"));
		} finally {
			f.close();
		}
	}

	@Test
	public void withNoListenerTheProgramStartsAndDebugModeTurnsOff() throws Exception {
		// Binding and then closing a socket gives a port where nothing listens, so the connection
		// attempt at startup fails.
		ServerSocket s = new ServerSocket(0);
		s.close();
		SiteFixture f = new SiteFixture(SampleSite.writer(), "debug_mode", "1", "debug_port", "" + s.getLocalPort());
		try {
			assertFalse(AppMain.debugMode);
			assertTrue(f.control(2).view.isShowing());
		} finally {
			f.close();
		}
	}

	/** Debug mode without a port has no debugger: print went to a null debugger. */
	@Test
	public void debugModeWithoutPortPrintsToStandardOutput() throws Exception {
		SiteFixture f = new SiteFixture(SampleSite.writer(), "debug_mode", "1");
		try {
			assertTrue(printAndError()[0].contains("hello"));
		} finally {
			f.close();
		}
	}
}
