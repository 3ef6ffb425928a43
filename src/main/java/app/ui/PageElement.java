/*
 * Decodes one node of a page element tree: the constructor reads a type byte and then only the
 * fields that type carries, with nested Cell, Marker, Span, Command and other readers taking their
 * parts from the same stream, so every nested reader must consume exactly its own bytes for later
 * fields to line up. copy builds a node of the same type for a new parent, passing an offset to
 * each nested part that accepts one and duplicating strings, tables, rectangles and arrays itself.
 * Neither path links children; the caller must assign children before copy, isLastChild or
 * nextChild are used.
 */
package app.ui;

import java.awt.Rectangle;
import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import xdev.ID;

/**
 * One node of a page element tree, decoded from a stream. Which fields carry data depends on type.
 * All others keep their defaults: null, zero, false, or -1 for startIndex, endIndex and rowIndex.
 */
public class PageElement {
   public PageElement parent;
   /**
    * Neither constructor assigns it, so it is null on a decoded element until the caller fills it.
    */
   public PageElement[] children;
   public Invocation owner;
   /**
    * The element's number in its invocation's nodes, in stream order: Invocation sets it after
    * reading, and a copy keeps it.
    */
   public int index = 0;
   public byte type;
   public Command target;
   public Cell assignedExpr;
   public ReportSection call;
   public boolean threaded;
   public Cell altExpr;
   public boolean hasDefault;
   public DataItem variable;
   public Cell valueExpr;
   public String text;
   public Marker ifCondition;
   public String pageName;
   public Command resetTarget;
   public ID reference;
   /**
    * Keys are the Integer ids read from the stream and values are RowInfo objects; only type 11
    * fills it.
    */
   public Hashtable entries;
   public FormBinding[] items;
   public Cell indexExpr;
   public String name;
   public int pageNumber;
   public byte flags;
   public Cell[] arguments;
   public Span frameKey;
   public Span offsetY;
   public Span offsetZ;
   public Cell minExpr;
   public Cell maxExpr;
   public int startIndex = -1;
   public int endIndex = -1;
   public Slot[] segments;
   public int rowIndex = -1;
   public Cell[] rowValues;
   public String title;
   public byte align;
   public int spacing;
   public Cell[] cellValues;
   public Span cellOffset;
   public Marker whileCondition;
   public DataItem counter;
   public Cell startValue;
   public Marker forCondition;
   public Cell stepValue;
   public DataItem errorVariable;
   public int minError;
   public int maxError;
   public Cell expression;
   public ID source;
   public byte modeA;
   public byte modeB;
   public String sourceName;
   public String targetName;
   public boolean enabled;
   public Cell xValue;
   public Cell yValue;
   public Cell wValue;
   public Cell hValue;
   public Cell zValue;
   public Cell alphaValue;
   public Cell scaleValue;
   public Command parameters;
   public short code;
   public String format;
   public byte mode;
   public Cell pathExpr;
   public ID bindingId;
   public Rectangle bounds;
   public boolean clipped;
   /**
    * rects, xs and ys are parallel: index i of each comes from the same record of a type 27
    * stream.
    */
   public Rectangle[] rects;
   /**
    * Never read from the stream, so it stays null on a decoded element; copy fills it with a copy
    * of each rect, ignoring any clipRects the source holds.
    */
   public Rectangle[] clipRects;
   public short[] xs;
   public short[] ys;
   public String caption;
   public String tooltip;
   public Vector entriesList;

   /**
    * parent is only recorded; the constructor does not add this element to parent.children.
    */
   public PageElement(Invocation owner, PageElement parent, DataInput input) throws IOException {
      this.owner = owner;
      this.parent = parent;
      this.type = input.readByte();
      // the fields that follow in the stream depend on the element type
      switch(this.type) {
      case 1:
         // A leading boolean says whether the optional object follows; false leaves the field null
         // and consumes nothing more for it. Across the type cases, this pattern guards exactly
         // the fields that copy null-checks.
         if(input.readBoolean()) {
            this.target = new Command(input);
         }

         this.assignedExpr = new Cell(input);
         break;
      case 2:
         if(input.readBoolean()) {
            this.call = new ReportSection(input);
         }

         this.threaded = input.readBoolean();
         break;
      case 3:
         this.hasDefault = input.readBoolean();
         // The presence flag is inverted here: altExpr is read only when hasDefault is false, so
         // true ends the record after this boolean.
         if(!this.hasDefault) {
            this.altExpr = new Cell(input);
         }
         break;
      case 4:
         if(input.readBoolean()) {
            this.variable = new DataItem(input);
         }

         this.valueExpr = new Cell(input);
         break;
      // Types 5, 16, 20 to 22 and any other unlisted byte consume nothing after the type byte.
      // Java selects a case by value, so where default sits among the cases changes nothing.
      default:
         break;
      case 6:
         // readUTF takes a two-byte length then modified UTF-8 bytes, so each string field here is
         // at most 65535 encoded bytes.
         this.text = input.readUTF();
         break;
      case 7:
         this.ifCondition = new Marker(input);
         break;
      case 8:
         this.pageName = input.readUTF();
         break;
      case 9:
         if(input.readBoolean()) {
            this.resetTarget = new Command(input);
         }
         break;
      case 10:
         this.name = input.readUTF();
         this.pageNumber = input.readInt();
         this.flags = input.readByte();
         // Counts come straight from the stream: zero gives an empty array and reads nothing, and
         // a negative count makes the array allocation throw NegativeArraySizeException before any
         // argument is read.
         int argCount = input.readInt();
         this.arguments = new Cell[argCount];

         for(int i = 0; i < argCount; ++i) {
            this.arguments[i] = new Cell(input);
         }

         // The three Spans and two Cells follow the arguments in this fixed order; reordering
         // these reads shifts every later field.
         this.frameKey = new Span(input);
         this.offsetY = new Span(input);
         this.offsetZ = new Span(input);
         this.minExpr = new Cell(input);
         this.maxExpr = new Cell(input);
         break;
      case 11:
         if(input.readBoolean()) {
            this.reference = new ID(input);
         }

         int entryCount = input.readInt();
         this.entries = new Hashtable();

         for(int i = 0; i < entryCount; ++i) {
            // Each entry is an int key, then the RowInfo arguments int, long, long, int, int,
            // byte, read left to right: 4 + 4 + 8 + 8 + 4 + 4 + 1 = 33 bytes per entry. A repeated
            // key replaces the earlier RowInfo, so the table can end up smaller than entryCount.
            this.entries.put(new Integer(input.readInt()), new RowInfo(input.readInt(), input.readLong(), input.readLong(), input.readInt(), input.readInt(), input.readByte()));
         }

         this.indexExpr = new Cell(input);
         int itemCount = input.readInt();
         this.items = new FormBinding[itemCount];

         for(int i = 0; i < itemCount; ++i) {
            this.items[i] = new FormBinding(input, false);
         }
         break;
      case 12:
         this.title = input.readUTF();
         this.align = input.readByte();
         this.spacing = input.readInt();
         // cellOffset is read before the cell count, so the stream holds title, align, spacing,
         // offset, count, then the cells.
         this.cellOffset = new Span(input);
         int cellCount = input.readInt();
         this.cellValues = new Cell[cellCount];

         for(int i = 0; i < cellCount; ++i) {
            this.cellValues[i] = new Cell(input);
         }
         break;
      case 13:
         this.whileCondition = new Marker(input);
         break;
      case 14:
         if(input.readBoolean()) {
            this.counter = new DataItem(input);
         }

         this.startValue = new Cell(input);
         this.forCondition = new Marker(input);
         this.stepValue = new Cell(input);
         break;
      case 15:
         this.expression = new Cell(input);
         break;
      case 17:
         if(input.readBoolean()) {
            this.source = new ID(input);
         }

         this.modeA = input.readByte();
         this.modeB = input.readByte();
         this.sourceName = input.readUTF();
         this.targetName = input.readUTF();
         this.enabled = input.readBoolean();
         break;
      case 18:
         this.xValue = new Cell(input);
         this.yValue = new Cell(input);
         break;
      case 19:
         this.wValue = new Cell(input);
         this.hValue = new Cell(input);
         this.zValue = new Cell(input);
         this.alphaValue = new Cell(input);
         this.scaleValue = new Cell(input);
         break;
      case 23:
         // Only this type replaces the -1 defaults of startIndex and endIndex, as type 24 alone
         // does for rowIndex.
         this.startIndex = input.readInt();
         this.endIndex = input.readInt();
         int segmentCount = input.readInt();
         this.segments = new Slot[segmentCount];

         for(int i = 0; i < segmentCount; ++i) {
            this.segments[i] = new Slot(input);
         }
         break;
      case 24:
         this.rowIndex = input.readInt();
         int rowCount = input.readInt();
         this.rowValues = new Cell[rowCount];

         for(int i = 0; i < rowCount; ++i) {
            this.rowValues[i] = new Cell(input);
         }
         break;
      case 25:
         if(input.readBoolean()) {
            this.errorVariable = new DataItem(input);
         }

         this.minError = input.readInt();
         this.maxError = input.readInt();
         break;
      case 26:
         if(input.readBoolean()) {
            this.parameters = new Command(input);
         }

         this.code = input.readShort();
         this.format = input.readUTF();
         this.mode = input.readByte();
         this.pathExpr = new Cell(input);
         break;
      case 27:
         this.bindingId = new ID(input);
         // Rectangle takes x, y, width, height; each arrives as a signed short widened to int, so
         // values lie between -32768 and 32767.
         this.bounds = new Rectangle(input.readShort(), input.readShort(), input.readShort(), input.readShort());
         this.clipped = input.readBoolean();
         int rectCount = input.readInt();
         this.rects = new Rectangle[rectCount];
         this.xs = new short[rectCount];
         this.ys = new short[rectCount];

         // Each record is four shorts for the rectangle, then xs[i] and ys[i], 12 bytes in all;
         // three rectangles take 36 bytes after the count.
         for(int i = 0; i < rectCount; ++i) {
            this.rects[i] = new Rectangle(input.readShort(), input.readShort(), input.readShort(), input.readShort());
            this.xs[i] = input.readShort();
            this.ys[i] = input.readShort();
         }
         break;
      case 28:
         this.caption = input.readUTF();
         this.tooltip = input.readUTF();
         int listSize = input.readInt();
         this.entriesList = new Vector();

         for(int i = 0; i < listSize; ++i) {
            // CellState readers run in stream order, so entriesList index i matches the i-th
            // record.
            this.entriesList.addElement(new CellState(input));
         }
      }

   }

   /**
    * Used by copy; it sets only the identity fields, leaving every type-specific field at its
    * default and children null.
    */
   PageElement(Invocation owner, PageElement parent, byte type, int index) {
      this.owner = owner;
      this.parent = parent;
      this.type = type;
      this.index = index;
   }

   // The copy gets an empty children array of the same length.
   public PageElement copy(PageElement newParent, int offset) {
      // Takes owner, type and index from this element but attaches the copy to newParent. Fields
      // that the stream reads unconditionally for this type must be non-null here, or copying
      // throws.
      PageElement result = new PageElement(this.owner, newParent, this.type, this.index);
      // Reads this.children.length, so a source whose children was never assigned throws
      // NullPointerException here.
      result.children = new PageElement[this.children.length];
      switch(this.type) {
      case 1:
         if(this.target != null) {
            result.target = this.target.copyFor(offset);
         }

         result.assignedExpr = this.assignedExpr.copyFor(offset);
         break;
      case 2:
         if(this.call != null) {
            result.call = this.call.withOffset(offset);
         }

         result.threaded = this.threaded;
         break;
      case 3:
         result.hasDefault = this.hasDefault;
         if(!this.hasDefault) {
            result.altExpr = this.altExpr.copyFor(offset);
         }
         break;
      case 4:
         if(this.variable != null) {
            // DataItem, ID, RowInfo and Rectangle copies here take no offset; only parts copied
            // through copyFor or copy(offset), bindingId in type 27 among them, receive it.
            result.variable = this.variable.copy();
         }

         result.valueExpr = this.valueExpr.copyFor(offset);
         break;
      // Types with no payload copy only owner, type, index and the children array.
      default:
         break;
      case 6:
         result.text = new String(this.text);
         break;
      case 7:
         result.ifCondition = this.ifCondition.copyFor(offset);
         break;
      case 8:
         result.pageName = new String(this.pageName);
         break;
      case 9:
         if(this.resetTarget != null) {
            result.resetTarget = this.resetTarget.copyFor(offset);
         }
         break;
      case 10:
         result.name = new String(this.name);
         result.pageNumber = this.pageNumber;
         result.flags = this.flags;
         int argCount = this.arguments.length;
         result.arguments = new Cell[argCount];

         for(int i = 0; i < argCount; ++i) {
            result.arguments[i] = this.arguments[i].copyFor(offset);
         }

         result.frameKey = this.frameKey.copyFor(offset);
         result.offsetY = this.offsetY.copyFor(offset);
         result.offsetZ = this.offsetZ.copyFor(offset);
         result.minExpr = this.minExpr.copyFor(offset);
         result.maxExpr = this.maxExpr.copyFor(offset);
         break;
      case 11:
         if(this.reference != null) {
            result.reference = this.reference.copy();
         }

         result.entries = new Hashtable();
         Enumeration keys = this.entries.keys();

         while(keys.hasMoreElements()) {
            Integer key = (Integer)keys.nextElement();
            RowInfo info = (RowInfo)this.entries.get(key);
            result.entries.put(new Integer(key.intValue()), info.copy());
         }

         result.indexExpr = this.indexExpr.copyFor(offset);
         int itemCount = this.items.length;
         result.items = new FormBinding[itemCount];

         for(int i = 0; i < itemCount; ++i) {
            result.items[i] = this.items[i].copy(offset);
         }
         break;
      case 12:
         result.title = new String(this.title);
         result.align = this.align;
         result.spacing = this.spacing;
         result.cellOffset = this.cellOffset.copyFor(offset);
         int cellCount = this.cellValues.length;
         result.cellValues = new Cell[cellCount];

         for(int i = 0; i < cellCount; ++i) {
            result.cellValues[i] = this.cellValues[i].copyFor(offset);
         }
         break;
      case 13:
         result.whileCondition = this.whileCondition.copyFor(offset);
         break;
      case 14:
         if(this.counter != null) {
            result.counter = this.counter.copy();
         }

         result.startValue = this.startValue.copyFor(offset);
         result.forCondition = this.forCondition.copyFor(offset);
         result.stepValue = this.stepValue.copyFor(offset);
         break;
      case 15:
         result.expression = this.expression.copyFor(offset);
         break;
      case 17:
         if(this.source != null) {
            result.source = this.source.copy();
         }

         result.modeA = this.modeA;
         result.modeB = this.modeB;
         result.sourceName = new String(this.sourceName);
         result.targetName = new String(this.targetName);
         result.enabled = this.enabled;
         break;
      case 18:
         result.xValue = this.xValue.copyFor(offset);
         result.yValue = this.yValue.copyFor(offset);
         break;
      case 19:
         result.wValue = this.wValue.copyFor(offset);
         result.hValue = this.hValue.copyFor(offset);
         result.zValue = this.zValue.copyFor(offset);
         result.alphaValue = this.alphaValue.copyFor(offset);
         result.scaleValue = this.scaleValue.copyFor(offset);
         break;
      case 23:
         result.startIndex = this.startIndex;
         result.endIndex = this.endIndex;
         int segmentCount = this.segments.length;
         result.segments = new Slot[segmentCount];

         for(int i = 0; i < segmentCount; ++i) {
            result.segments[i] = this.segments[i].copy(offset);
         }
         break;
      case 24:
         result.rowIndex = this.rowIndex;
         int rowCount = this.rowValues.length;
         result.rowValues = new Cell[rowCount];

         for(int i = 0; i < rowCount; ++i) {
            result.rowValues[i] = this.rowValues[i].copyFor(offset);
         }
         break;
      case 25:
         if(this.errorVariable != null) {
            result.errorVariable = this.errorVariable.copy();
         }

         result.minError = this.minError;
         result.maxError = this.maxError;
         break;
      case 26:
         if(this.parameters != null) {
            result.parameters = this.parameters.copyFor(offset);
         }

         result.code = this.code;
         result.format = new String(this.format);
         result.mode = this.mode;
         result.pathExpr = this.pathExpr.copyFor(offset);
         break;
      case 27:
         result.bindingId = this.bindingId.copy(offset);
         result.bounds = new Rectangle(this.bounds);
         result.clipped = this.clipped;
         int rectCount = this.rects.length;
         result.rects = new Rectangle[rectCount];
         result.clipRects = new Rectangle[rectCount];
         result.xs = new short[rectCount];
         result.ys = new short[rectCount];

         for(int i = 0; i < rectCount; ++i) {
            result.rects[i] = new Rectangle(this.rects[i]);
            result.clipRects[i] = new Rectangle(this.rects[i]);
            result.xs[i] = this.xs[i];
            result.ys[i] = this.ys[i];
         }
         break;
      case 28:
         result.caption = new String(this.caption);
         result.tooltip = new String(this.tooltip);
         result.entriesList = new Vector();

         // Each element is cast to CellState, so any other object in entriesList throws
         // ClassCastException.
         for(int i = 0; i < this.entriesList.size(); ++i) {
            CellState state = (CellState)this.entriesList.elementAt(i);
            result.entriesList.addElement(state.copyFor(offset));
         }
      }

      return result;
   }

   public boolean isLastChild(PageElement child) {
      // Compares by identity: with children {a, b}, isLastChild(b) is true and isLastChild(a) is
      // false, and an empty array gives false instead of reading index -1.
      return this.children.length == 0?false:this.children[this.children.length - 1] == child;
   }

   /**
    * Scans for the first identical entry and returns the one after it. A null result means either
    * that child was last or that it is not among the children, and the result cannot tell these
    * two cases apart.
    */
   public PageElement nextChild(PageElement child) {
      for(int i = 0; i < this.children.length; ++i) {
         if(this.children[i] == child) {
            if(i < this.children.length - 1) {
               return this.children[i + 1];
            }

            return null;
         }
      }

      return null;
   }
}
