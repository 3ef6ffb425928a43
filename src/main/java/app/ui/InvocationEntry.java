/*
 * Decodes a stream record of a kind byte, a flag and an Invocation, and can produce a copy whose
 * Invocation is rebound to another FormData.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

public class InvocationEntry {
   public byte kind;
   public Invocation body;
   public boolean flag;

   public InvocationEntry(DataInput input, FormData table) throws IOException {
      // Arguments are evaluated left to right, so the stream must hold the kind byte, then the
      // flag, then the Invocation.
      this(input.readByte(), input.readBoolean(), new Invocation(input, table));
   }

   InvocationEntry(byte kind, boolean flag, Invocation body) {
      this.kind = kind;
      this.flag = flag;
      this.body = body;
   }

   public InvocationEntry rebind(FormData table) {
      return new InvocationEntry(this.kind, this.flag, this.body.copyFor(table));
   }
}
