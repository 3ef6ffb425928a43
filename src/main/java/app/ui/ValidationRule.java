package app.ui;

/**
 * The check an input control's value must pass when it is left: kind 1 an integer in [min, max],
 * 2 a length in [minLength, maxLength], 3 an e-mail address; required for any kind. message is
 * shown on failure.
 */
public class ValidationRule {
	public byte kind;
	public boolean required;
	public boolean hasMin;
	public boolean hasMax;
	public boolean hasMinLength;
	public boolean hasMaxLength;
	// The sixth flag in the stream is kept only for copies; nothing reads it.
	private boolean flag;
	public int min;
	public int max;
	public int minLength;
	public int maxLength;
	public String message;

	public ValidationRule(byte kind, boolean required, boolean hasMin, boolean hasMax, boolean hasMinLength,
			boolean hasMaxLength, boolean flag, int min, int max, int minLength, int maxLength, String message) {
		this.kind = kind;
		this.required = required;
		this.hasMin = hasMin;
		this.hasMax = hasMax;
		this.hasMinLength = hasMinLength;
		this.hasMaxLength = hasMaxLength;
		this.flag = flag;
		this.min = min;
		this.max = max;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.message = message;
	}

	public ValidationRule copy() {
		return new ValidationRule(kind, required, hasMin, hasMax, hasMinLength, hasMaxLength, flag, min, max,
				minLength, maxLength, message);
	}
}
