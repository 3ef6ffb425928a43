package app.ui;

import java.io.DataInput;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A report field's formula: a count, then that many tokens, each a boolean and either an
 * AggregateCell (true) or a UTF literal text (false). Its value is the tokens' texts joined.
 */
public class Expression {
	public Object[] tokens;

	public Expression(DataInput in) throws IOException {
		tokens = new Object[in.readInt()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = in.readBoolean() ? (Object) new AggregateCell(in) : in.readUTF();
	}

	Expression() {
	}

	public Expression copy() {
		Expression e = new Expression();
		e.tokens = new Object[tokens.length];
		for (int i = 0; i < tokens.length; i++)
			e.tokens[i] = tokens[i] instanceof AggregateCell ? ((AggregateCell) tokens[i]).copy() : tokens[i];
		return e;
	}

	public String evaluate(Hashtable parameters, int pageNumber) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < tokens.length; i++)
			b.append(tokens[i] instanceof AggregateCell ? ((AggregateCell) tokens[i]).evaluate(parameters, pageNumber) : tokens[i]);
		return b.toString();
	}
}
