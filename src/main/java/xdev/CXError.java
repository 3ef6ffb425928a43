package xdev;

/**
 * A script error: its code, an optional text, and where it happened (function list, function and
 * line), which the interpreter fills in before the error is reported.
 */
public class CXError {
	public int ident;
	public int lineNr = -1;
	public ID functionListID;
	public FunctionID functionID;
	private String additionalText;

	public CXError(int ident) {
		this(ident, "");
	}

	public CXError(int ident, String additionalText) {
		this.ident = ident;
		this.additionalText = additionalText;
	}

	public String getAdditionalText() {
		return additionalText == null ? "" : additionalText;
	}

	public String toString() {
		return "Error " + ident + (getAdditionalText().length() > 0 ? ": " + getAdditionalText() : "")
				+ (lineNr >= 0 ? " (line " + lineNr + ")" : "");
	}
}
