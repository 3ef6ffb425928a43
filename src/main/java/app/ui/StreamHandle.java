/*
 * Contract for the handles that BuiltinFunctions stores: binary streams, line reads and writes,
 * and close; one-way handles throw IOException for the other direction.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import xdev.CXException;

interface StreamHandle  {
	
	public DataInputStream getInput() throws IOException;
	public DataOutputStream getOutput() throws IOException;
	public String readLine() throws IOException;
	public void writeLine(String s) throws IOException;
	public void close() throws CXException, IOException;
}
