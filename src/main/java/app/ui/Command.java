/*
 * Reads one command from a stream as an ID, a FunctionID, an int count and then that many
 * operands, in that order, and makes per-row copies of it.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

import xdev.FunctionID;
import xdev.ID;

public class Command {
	
	public ID id;
	public FunctionID function;
	public Operand[] operands;

	public Command(DataInput in) throws IOException {
		this.id = new ID(in);
		this.function = new FunctionID(in);
		int operandCount = in.readInt();
		this.operands = new Operand[operandCount];
		for (int i = 0; i < operandCount; i++) {
			this.operands[i] = new Operand(in);
		}
	}
	
	Command() {
	}

	/**
	 * Only the ID receives rowID; the function and each operand are copied without it, so the copy
	 * shares no Operand objects with this command.
	 */
	public Command copyFor(int rowID) {
		Command copy = new Command();
		copy.id = this.id.copy(rowID);
		copy.function = this.function.copy();
		int operandCount = this.operands.length;
		copy.operands = new Operand[operandCount];
		for (int i = 0; i < operandCount; i++) {
			copy.operands[i] = this.operands[i].copy();
		}
		return copy;
	}
}
