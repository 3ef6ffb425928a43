/*
 * Describes a value's type as a kind byte plus a param byte. The factories give kinds 1 to 5 with
 * param -3, and ofParam gives kind 0 with a chosen param; defaultValue, isNumeric and isScalar
 * branch on kind alone. The static toCompactCode and fromCompactCode translate codes 7 to 27 to
 * indices and back, and isCompatible uses that mapping so code 29 matches any code that has an
 * index.
 */
package app.ui;

import java.io.DataInput;
import java.io.IOException;

public class TypedValue {
   public byte kind;
   public byte param;

   public TypedValue(DataInput input) throws IOException {
      this(input.readByte(), input.readByte());
   }

   public static TypedValue createLong() {
      return new TypedValue((byte)1, (byte)-3);
   }

   public static TypedValue createDouble() {
      return new TypedValue((byte)2, (byte)-3);
   }

   public static TypedValue createBoolean() {
      return new TypedValue((byte)4, (byte)-3);
   }

   public static TypedValue createString() {
      return new TypedValue((byte)3, (byte)-3);
   }

   public static TypedValue createObject() {
      return new TypedValue((byte)5, (byte)-3);
   }

   public static TypedValue ofParam(byte param) {
      return new TypedValue((byte)0, param);
   }

   public TypedValue(byte kind, byte param) {
      this.kind = kind;
      this.param = param;
   }

   public TypedValue copy() {
      return new TypedValue(this.kind, this.param);
   }

   public Object defaultValue() {
      // Kinds 1 to 4 yield zero, 0.0, the empty string and false; kind 0, kind 5 and any other
      // kind yield null.
      Object value = null;
      switch(this.kind) {
      case 1:
         value = new Long(0L);
         break;
      case 2:
         value = new Double(0.0D);
         break;
      case 3:
         value = "";
         break;
      case 4:
         value = new Boolean(false);
         break;
      default:
         value = null;
      }

      return value;
   }

   public boolean isNumeric() {
      return this.kind == 1 || this.kind == 2;
   }

   public boolean isScalar() {
      // Kinds 0 and 5 are neither numeric nor scalar.
      return this.isNumeric() || this.kind == 4 || this.kind == 3;
   }

   // Maps type codes 7..27 to their compact index; -1 for any other code.
   public static byte toCompactCode(byte code) {
      switch(code) {
      case 7:
         return 0;
      case 8:
         return 1;
      case 9:
         return 2;
      case 10:
         return 3;
      case 11:
         return 4;
      case 12:
         return 5;
      case 13:
         return 6;
      case 14:
         return 7;
      case 15:
         return 8;
      case 16:
         return 9;
      case 17:
         return 10;
      case 18:
         return 11;
      case 19:
         return 12;
      case 20:
         return 13;
      case 21:
         return 14;
      case 22:
         return 15;
      case 23:
         return 16;
      case 24:
         return 17;
      case 25:
         return 18;
      case 26:
         return 19;
      // 27 maps to 21, skipping 20, so valid compact indices are 0 to 19 and 21; fromCompactCode
      // reverses this exactly for codes 7 to 27.
      case 27:
         return 21;
      default:
         return -1;
      }
   }

   public static byte fromCompactCode(byte compact) {
      switch(compact) {
      case 0:
         return 7;
      case 1:
         return 8;
      case 2:
         return 9;
      case 3:
         return 10;
      case 4:
         return 11;
      case 5:
         return 12;
      case 6:
         return 13;
      case 7:
         return 14;
      case 8:
         return 15;
      case 9:
         return 16;
      case 10:
         return 17;
      case 11:
         return 18;
      case 12:
         return 19;
      case 13:
         return 20;
      case 14:
         return 21;
      case 15:
         return 22;
      case 16:
         return 23;
      case 17:
         return 24;
      case 18:
         return 25;
      case 19:
         return 26;
      // Compact 20, like any value outside 0 to 21, has no code and yields -1.
      case 20:
      default:
         return -1;
      case 21:
         return 27;
      }
   }

   public boolean equals(Object other) {
      if(other instanceof TypedValue) {
         TypedValue value = (TypedValue)other;
         // Kinds 1 to 5 ignore param: createLong() equals new TypedValue((byte)1, (byte)7), but
         // ofParam((byte)3) does not equal ofParam((byte)4).
         if(value.kind == this.kind) {
            if(this.kind == 0) {
               return value.param == this.param;
            }

            return true;
         }
      }

      return false;
   }

   // Code 29 is compatible with every code that has a compact index.
   public static boolean isCompatible(byte first, byte second) {
      // For example, (29, 27) is true because 27 has index 21, and (29, 6) is false. (5, 5) is
      // true by equality even though 5 has no index, and (29, 29) is true by equality too.
      if(first == second) {
         return true;
      } else if(first == 29) {
         return toCompactCode(second) >= 0;
      } else if(second == 29) {
         return toCompactCode(first) >= 0;
      } else {
         return false;
      }
   }
}
