package app.ui;

import xdev.ID;

/**
 * What a link does (PageLoader.handleCommand): type 1 opens page identifier.nr, 2 opens url in
 * target, 3 mails address with cc, bcc, subject and body, 4 submits control's form to submitUrl
 * in submitTarget, 5 resets that form. The strings are read in the order of the fields.
 */
public class ColumnDef {
	public Control control;
	public boolean enabled;
	public byte type;
	public ID identifier;
	public String url = "";
	public String target = "";
	public String address = "";
	public String cc = "";
	public String bcc = "";
	public String subject = "";
	public String body = "";
	public String submitUrl = "";
	public String submitTarget = "";

	public ColumnDef(Control control, boolean enabled, byte type, ID identifier, String url, String target,
			String address, String cc, String bcc, String subject, String body, String submitUrl, String submitTarget) {
		this.control = control;
		this.enabled = enabled;
		this.type = type;
		this.identifier = identifier;
		this.url = url;
		this.target = target;
		this.address = address;
		this.cc = cc;
		this.bcc = bcc;
		this.subject = subject;
		this.body = body;
		this.submitUrl = submitUrl;
		this.submitTarget = submitTarget;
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
		return new ColumnDef(owner, enabled, type, identifier.copy(), url, target, address, cc, bcc, subject,
				body, submitUrl, submitTarget);
	}
}
