package app.ui;

import java.util.Hashtable;

import xdev.CXException;

/** Evaluates a script's expressions for a report that the script started. */
public interface ValueSource {
	Value lookup(Cell cell) throws CXException;

	Value evaluate(Expression expression, Hashtable parameters, int pageNumber) throws CXException;
}
