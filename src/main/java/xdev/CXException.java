package xdev;

/** Carries a CXError out of a script call. */
public class CXException extends Exception {
	private final CXError error;

	public CXException(CXError error) {
		super(error.toString());
		this.error = error;
	}

	public CXError getError() {
		return error;
	}
}
