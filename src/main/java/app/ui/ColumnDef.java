package app.ui;

import xdev.ID;

/**
 * What a link does (PageLoader.handleCommand): type 1 opens page identifier.nr, 2 opens URL title
 * in target label, 3 mails caption with cc suffix, bcc format, subject prefix and body pattern,
 * 4 submits imageHolder's form to URL hint in target tip, 5 resets that form. The strings are
 * read in this order: title, label, caption, suffix, format, prefix, pattern, hint, tip.
 */
public class ColumnDef {
	public Control imageHolder;
	public boolean enabled;
	public byte type;
	public ID identifier;
	public String title = "";
	public String label = "";
	public String caption = "";
	public String suffix = "";
	public String format = "";
	public String prefix = "";
	public String pattern = "";
	public String hint = "";
	public String tip = "";

	public ColumnDef(Control imageHolder, boolean enabled, byte type, ID identifier, String title, String label,
			String caption, String suffix, String format, String prefix, String pattern, String hint, String tip) {
		this.imageHolder = imageHolder;
		this.enabled = enabled;
		this.type = type;
		this.identifier = identifier;
		this.title = title;
		this.label = label;
		this.caption = caption;
		this.suffix = suffix;
		this.format = format;
		this.prefix = prefix;
		this.pattern = pattern;
		this.hint = hint;
		this.tip = tip;
	}

	/** A link to a page by its number. */
	public ColumnDef(int page) {
		this(null, true, (byte) 1, new ID((byte) 0, page, (short) page, (short) -1), "", "", "", "", "", "", "",
				"", "");
	}

	/** A link to a URL in a target window. */
	public ColumnDef(String url, String target) {
		this(null, true, (byte) 2, new ID((byte) 0, -1, (short) -1, (short) -1), url, target, "", "", "", "", "",
				"", "");
	}

	public ColumnDef copyWith(Control owner) {
		return new ColumnDef(owner, enabled, type, identifier.copy(), title, label, caption, suffix, format, prefix,
				pattern, hint, tip);
	}
}
