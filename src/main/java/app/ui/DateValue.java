/*
 * Holds a date as a GregorianCalendar and exposes date operations through invoke, which switches
 * on the function id number and wraps each result in a Value. Cases 3 and 4 change the calendar in
 * place, so later comparisons, reads and formatting see the change. toString and cases 6 and 7 all
 * format calendar.getTime().
 */
package app.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import xdev.CXError;
import xdev.CXException;
import xdev.FunctionID;

public class DateValue implements FunctionHandler {
  // Fields

  private DataItem[] items = new DataItem[0];

  public String pattern;
  public GregorianCalendar calendar;

  // Constructors

  public DateValue(Date date) {
    // The deprecated Date getters give years since 1900, hence the +1900, and months are
    // zero-based in both classes. Milliseconds are dropped, so case 8 returns the time rounded
    // down to whole seconds.
    calendar = new GregorianCalendar(date.getYear() + 1900,
                                     date.getMonth(),
                                     date.getDate(),
                                     date.getHours(),
                                     date.getMinutes(),
                                     date.getSeconds());
  }

  public DateValue(long time) {
    this(new Date(time));
  }

  // Methods

  public DataItem resolve(Operand key) {
    // Linear scan by key equality: the first match wins, and null means no match, including while
    // items is empty.
    for(int i = 0; i < items.length; i++)
      if(items[i].key.equals(key))
        return items[i];
    return null;
  }

  public byte getKind() {
    return (byte) 3;
  }

  public Value invoke(FunctionID id, Value[] args) throws CXException {
    // Value.EMPTY is what cases 3 and 4 and any unlisted id number return.
    Value returnValue = Value.EMPTY;
    switch(id.nr) {

      case 0: {
        if(args.length != 1)
          throw new CXException(new CXError(10));
        DateValue test = args[0].asDate();
        // The comparison is strict, so equal dates give false here and in case 1.
        returnValue = new Value(TypedValue.createBoolean(), new Boolean(calendar.after(test.calendar)));
      }
      break;

      case 1: {
        if(args.length != 1)
          throw new CXException(new CXError(10));
        DateValue test = args[0].asDate();
        returnValue = new Value(TypedValue.createBoolean(), new Boolean(calendar.before(test.calendar)));
      }
      break;

      case 2: {
        if(args.length != 1)
          throw new CXException(new CXError(10));
        // The argument is a Calendar field constant, e.g. 1 reads YEAR.
        int field = (int) args[0].toLong();
        returnValue = new Value(TypedValue.createLong(), new Long(calendar.get(field)));
      }
      break;

      case 3: {
        if(args.length != 2)
          throw new CXException(new CXError(10));
        int atIndex = (int) args[0].toLong();
        int count   = (int) args[1].toLong();
        // The lenient calendar normalises out-of-range values on the next read, e.g. MONTH 12
        // becomes January of the next year.
        calendar.set(atIndex, count);
      }
      break;

      case 4: {
        if(args.length != 2)
          throw new CXException(new CXError(10));
        int atIndex = (int) args[0].toLong();
        int count   = (int) args[1].toLong();
        // add carries into larger fields, e.g. adding 1 to MONTH in December gives January of the
        // next year.
        calendar.add(atIndex, count);
      }
      break;

      case 5:
        returnValue = new Value(TypedValue.createBoolean(), new Boolean(calendar.isLeapYear( calendar.get( calendar.YEAR ) ) ) );
      break;

      case 6: {
        DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
        returnValue = new Value(TypedValue.createString(), fmt.format(calendar.getTime()));
      }
      break;

      case 7: {
        if(args.length != 1)
          throw new CXException(new CXError(10));
        String pattern = args[0].toText();
        // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, not a
        // CXException.
        DateFormat fmt = new SimpleDateFormat(pattern);
        returnValue = new Value(TypedValue.createString(), fmt.format(calendar.getTime()));
      }
      break;

      case 8:
        returnValue = new Value(TypedValue.createLong(), new Long(calendar.getTime().getTime()));
      break;
    }
    return returnValue;
  }

  public String toString() {
    // A null or empty pattern falls back to the same short-date, medium-time format as case 6.
    DateFormat fmt = (pattern == null || pattern.length() == 0)
      ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
      : new SimpleDateFormat(pattern);
    return fmt.format(calendar.getTime());
  }
}
