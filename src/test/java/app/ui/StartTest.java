package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;

import stubs.SampleSite;

public class StartTest {
	@Test
	public void startShowsTheStartPageAndItsSizePage() throws Exception {
		SiteFixture f = new SiteFixture(SampleSite.writer());
		try {
			assertEquals(1, f.host.applet.pageIndex);
			Control panel = f.control(2);
			assertEquals(20, panel.getInt(IntConstants.POS_X));
			assertTrue(panel.view.isShowing());
			// The title panel's parent is the panel, so it lies inside it on screen.
			assertSame(panel.view, f.control(3).view.getParent());
			assertTrue(f.host.documents.contains(f.server.base() + "scripts/1_size.html his"));
		} finally {
			f.close();
		}
	}
}
