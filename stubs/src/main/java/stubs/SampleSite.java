package stubs;

/**
 * The sample site that the README's start command opens: a start page with a coloured panel, a
 * text that links to the second page, a panel whose click script changes it, and the second page
 * with a link back.
 */
public class SampleSite {
	public static SiteWriter writer() {
		SiteWriter w = new SiteWriter();
		SiteWriter.Page start = w.page(1, "start", 640, 480);
		start.root().b(11, 1).color(12, 0xf0f0ff);
		Ctl panel = start.add(Ctl.make(1, 2, 1, start.root(), 20, 20, 600, 120));
		panel.b(11, 2).color(12, 0x3060c0).color(13, 0x3060c0).color(14, 0xa0c0ff);
		panel.border(18, 1, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 1, 0, 0, 0);
		Ctl title = start.add(Ctl.make(3, 3, 1, panel, 20, 20, 560, 40));
		title.color(12, 0x4070d0).text(83, "Sample site", "SansSerif", 1, 24, 0xffffff, 0, 0, null);
		Ctl link = start.add(Ctl.make(3, 4, 1, start.root(), 20, 160, 600, 30));
		link.text(83, "Go to the second page", "SansSerif", 0, 16, 0x0000c0, 1, 2, new String[0]);
		// A script on click: the panel's colour becomes orange and it moves 10 pixels right.
		Ctl button = start.add(Ctl.make(3, 5, 1, start.root(), 20, 210, 300, 30));
		button.b(11, 1).color(12, 0xc0c0c0).text(83, "Click me", "SansSerif", 0, 16, 0x000000, 0, 0, null);
		byte[] self = ScriptWriter.command(ScriptWriter.id(0, -1, -1, -1), ScriptWriter.member(29, 12));
		byte[] x = ScriptWriter.command(ScriptWriter.id(0, -1, -1, -1), ScriptWriter.member(29, 4));
		ScriptWriter table = new ScriptWriter();
		table.slots[2] = ScriptWriter.handler(ScriptWriter.block(
				ScriptWriter.assign(self, ScriptWriter.call(ScriptWriter.fn(ScriptWriter.fid(45)), ScriptWriter.lit(255), ScriptWriter.lit(160), ScriptWriter.lit(0))),
				ScriptWriter.assign(x, ScriptWriter.op(0, ScriptWriter.read(x), ScriptWriter.lit(10)))));
		button.raw(87, table.table(ScriptWriter.id(3, 5, 1, -1)));
		SiteWriter.Page second = w.page(2, "second", 640, 480);
		second.root().b(11, 1).color(12, 0xfff0e0);
		Ctl back = second.add(Ctl.make(3, 2, 2, second.root(), 20, 20, 600, 30));
		back.text(83, "Back to the start page", "SansSerif", 0, 16, 0x0000c0, 1, 1, new String[0]);
		return w;
	}
}
