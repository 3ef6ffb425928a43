/*
 * Builds a report on a daemon thread. It downloads a prepared report as three length-prefixed
 * blocks (a name, a gzipped layout and gzipped row and binding data), lays the bound rows out on
 * pages, and uploads a gzipped text stream with one separator-joined line per element. run drives
 * the whole process. writeRows walks bands recursively, and ensureSpace and startPage open a new
 * page when the next block would pass the body area. The fields layout, pending, bounds, currentY
 * and pageNumber are shared state that run sets up and the helpers advance, so the helpers only
 * work once run has filled them.
 */
package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import xdev.CXError;
import xdev.CXException;
import xdev.ID;

public class ReportWriter extends Thread implements IntConstants
{
	private final char SEPARATOR = '|';
	private final String NEWLINE = "\n";
	
	/**
	 * Passed unchanged to every formula evaluation.
	 */
	private Hashtable parameters;
	private PageElement request;
	private ValueSource valueSource;

	/**
	 * items[0] supplies the page size and items[1] the body, whose bounds limit the content of
	 * each page.
	 */
	private ItemList2 layout;
	/**
	 * Layout items outside the body; startPage writes them again at the top of every page.
	 */
	private ItemList2 pending;
	private Rectangle bounds;
	/**
	 * y position for the next block, reset to bounds.y on each new page.
	 */
	private int currentY;
	private int pageNumber;
	
	public ReportWriter(Hashtable parameters, PageElement request, ValueSource valueSource)
	{
		// As a daemon, an unfinished report does not keep the JVM running on exit.
		setDaemon(true);
		this.parameters = parameters;
		this.request = request;
		this.valueSource = valueSource;
	}
	
	public void run()
	{
		try
		{
			URLConnection connection = AppMain.com.prepareReport(request.code, request.format);
			FilterInputStream input = new BufferedInputStream(connection.getInputStream());
			
			// each block is preceded by its length as 64 bytes of decimal text
			byte[] buffer = new byte[64];
			byte[] nameData = readBlock(input, buffer);
			// The name bytes are decoded with the platform default charset.
			String name = new String(nameData);
			
			byte[] layoutData = readBlock(input, buffer);
			
			byte[] valuesData = readBlock(input, buffer);
			input.close();
			
			DataInputStream input2;
			input2 = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(layoutData)));
			layout = new ItemList2(AppMain.imageLoader.readItems(input2));
			input2.close();
			
			input2 = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(valuesData)));
			int count = input2.readInt();

			Hashtable table = new Hashtable();
			for (int i = 0; i < count; i++)
			{
				table.put(new Integer(input2.readInt()), new RowInfo(input2.readInt(), input2.readLong(),
						input2.readLong(), input2.readInt(), input2.readInt(), input2.readByte()));
			}
			
			count = input2.readInt();
			// A negative count would otherwise skip the loop silently. This way it fails, and the
			// generic catch reports it as error 28.
			if (count < 0)
			{
				throw new IOException("Invalid binding count: " + count);
			}
			Vector bindingList = new Vector();
			for (int i = 0; i < count; i++)
			{
				bindingList.addElement(new FormBinding(input2, true));
			}
			FormBinding[] bindings = new FormBinding[bindingList.size()];
			bindingList.copyInto(bindings);
			input2.close();
			
			// The second layout item is the body. Its bounds set the page area, and its id splits
			// the layout into body items and per-page items.
			bounds = layout.items[1].getBounds();
			ID id = layout.items[1].getId(CONTROL_ID);
			pending = new ItemList2();

			for (int i = 0; i < layout.count; i++)
			{
				// Items for which hasAncestor(id, ...) is false go into pending and are repeated
				// on every page.
				if (!layout.hasAncestor(id, layout.items[i].getId(CONTROL_ID)))
				{
					pending.add(layout.items[i]);
				}
				// Type-28 items get the body's x added to their POS_X in place in the layout.
				if (layout.items[i].getId(CONTROL_ID).type == 28)
				{
					layout.items[i].putInt(POS_X, layout.items[i].getInt(POS_X) + layout.items[1].getInt(POS_X));
				}
			}

			// With no bindings, no data is loaded and only the per-page items are written.
			boolean containsData = bindings.length > 0;
			DocumentReader reader = layout.items[1].getDocument(Keys.LAYOUT);
			Band root = reader.getRoot();
			int rowCount = 0;
			
			if (containsData)
			{
				reader.load(table);
				reader.apply(layout, bindings);
				// A nonzero column and row grid caps the rows written. For example, 3 columns by 4
				// rows limits 20 source rows to 12.
				if (root.info.columns != 0 && root.info.rows != 0)
				{
					rowCount = Math.min(root.info.columns * root.info.rows, reader.getRoot().target.getRowCount());
				}
				else
				{
					rowCount = reader.getRoot().target.getRowCount();
				}
			}
			
			connection = AppMain.com.storeReport(request.code, name);
			connection.setDoOutput(true);
			
			// The upload begins with one "width|height" line taken from the first layout item.
			PrintWriter output = new PrintWriter(new GZIPOutputStream(connection.getOutputStream()));
			output.print(layout.items[0].getInt(CONTROL_WIDTH));
			output.print(SEPARATOR);
			output.println(layout.items[0].getInt(CONTROL_HEIGHT));
			
			// startPage increments the number before writing, so the first page is 1.
			pageNumber = 0;
			startPage(output, pending);
			
			if (containsData)
			{
				// The root header goes straight onto the freshly started page, so no space check is
				// needed.
				if (root.header != null)
				{
					Control header = layout.findById(root.header.key);
					header.putInt(POS_Y, currentY);
					writeBlock(header, output, root, -1, -1);
					currentY += header.getInt(CONTROL_HEIGHT);
				}
				
				// writeRows adds each accepted row to this cache, and the cache is cleared once
				// the root band is done.
				root.target.initCache();
				writeRows(output, reader.getRoot(), 0, rowCount, null, -1);
				root.target.clearCache();
				
				if (root.footer != null)
				{
					Control footer = layout.findById(root.footer.key);
					// Unlike the header, the footer follows the rows and may not fit, so space is
					// checked first.
					ensureSpace(footer.getInt(CONTROL_HEIGHT), output);
					footer.putInt(POS_Y, currentY);
					writeBlock(footer, output, root, -1, -1);
				}
			}
			output.close();
			
			BufferedReader response = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// The server's first reply line is the handle used below to show or store the report.
			String confirmation = response.readLine();
			response.close();

			// Mode 0 opens the stored report in a new window, and 1 stores it under the path
			// looked up from pathExpr. Other values do nothing further.
			switch (request.mode)
			{
				case 0: // show
					URL url = AppMain.com.createReportShow(confirmation);
					AppMain.applet.getAppletContext().showDocument(url, "_blank");
					break;
					
				case 1:
					// The target path comes from evaluating pathExpr as text. The server's reply
					// line is read and discarded.
					String path = valueSource.lookup(request.pathExpr).toText();
					connection = AppMain.com.createReportStore(confirmation, path);
					response = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					response.readLine();
					response.close();
					break;
			}
		}
		catch (CXException ex)
		{
			// Running on its own thread, errors are handed to interpreter instead of being
			// thrown.
			AppMain.interpreter.handle(ex);
		}
		catch (Exception ex)
		{
			// Any other failure, including I/O and number parsing errors, becomes error 28 with
			// the exception message.
			AppMain.interpreter.handle(new CXException(new CXError(28, ex.getMessage())));
		}
	}
	
	private static byte[] readBlock(FilterInputStream input, byte[] header) throws IOException
	{
		// Fills all 64 header bytes, or throws EOFException if the stream ends first.
		new DataInputStream(input).readFully(header);
		// The length is decimal text, and trim removes the padding around it. Non-numeric text
		// throws NumberFormatException.
		int length = Integer.parseInt(new String(header).trim());
		if (length < 0)
		{
			throw new IOException("Invalid block length: " + length);
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int remaining = length;
		// Copies in chunks of at most 8192 bytes. If the stream ends early, the loop stops and the
		// shorter data is returned.
		while (remaining > 0)
		{
			int n = input.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0)
			{
				break;
			}
			data.write(chunk, 0, n);
			remaining -= n;
		}
		return data.toByteArray();
	}
	
	private void writeRows(PrintWriter output, Band band, int start, int end, String selector, int parentRow) throws CXException, IOException
	{
		// With a selector, only rows whose key column text equals it are written. If the key
		// column index is negative, every row is accepted.
		int filterColumn = -1;
		if (selector != null)
		{
			filterColumn = band.target.indexOfColumnId(band.info.keyColumn);
		}

		for (int row = start; row < end; row++)
		{
			boolean accepted = true;
			if (filterColumn >= 0)
			{
				accepted = selector.equals(band.target.getCell(row, filterColumn).toString());
			}
			if (!accepted)
			{
				continue;
			}
			
			band.target.appendToCache(row);
			int levels = band.getRowCount();
			
			// Levels run from 0 to getRowCount() inclusive, so a band reporting 2 visits three
			// levels.
			for (int level = 0; level <= levels; level++)
			{
				Vector cells = band.getChildrenInRow(level);
				// A level holding exactly one Band is a nested band. Any other level is a row of
				// cells placed side by side.
				if (cells.size() != 1 || !(cells.elementAt(0) instanceof Band))
				{
					int height = 0;
					Control[] blocks = new Control[cells.size()];
					for (int i = 0; i < cells.size(); i++)
					{
						PageFrame cell = (PageFrame) cells.elementAt(i);
						blocks[i] = layout.findById(cell.key).copy(-1);
	
						String cellValue = resolveCellText(band.findCell(cell.key), band, row, parentRow);
						if (cellValue != null)
						{
							blocks[i].getLayout(STYLED_TEXT).layout(cellValue, true, false);
						}
						// The row height is the tallest block after its text is laid out, and
						// every block is then set to it. Cells of 20 and 35 both become 35.
						height = Math.max(height, blocks[i].getInt(CONTROL_HEIGHT));
					}
					
					for (int i = 0; i < blocks.length; i++)
					{
						blocks[i].putInt(CONTROL_HEIGHT, height);
						// currentY advances only after the whole row, so all blocks share one y,
						// and only the first check is likely to start a page.
						ensureSpace(height, output);
						// The y is also stored on the layout entry, because writeElement adds up
						// parent offsets by looking parents up in layout.
						layout.findById(blocks[i].getId(CONTROL_ID)).putInt(POS_Y, currentY);
						blocks[i].putInt(POS_Y, currentY);
						writeBlock(blocks[i], output, band, row, parentRow);
					}
					currentY += height;
				}
				else
				{
					// A nested band writes its header, then the rows matching the current row's
					// link column value, then its footer. Each section checks space first.
					Band nested = (Band) cells.elementAt(0);
					nested.target.initCache();
					int section;

					if (nested.header != null)
					{
						Control header = layout.findById(nested.header.key);
						section = header.getInt(CONTROL_HEIGHT);
						ensureSpace(section, output);
						header.putInt(POS_Y, currentY);
						writeBlock(header, output, nested, -1, -1);
						currentY += section;
					}

					// The current row becomes parentRow, so cells bound to the parent table can
					// read it.
					writeRows(output, nested, 0, nested.target.getRowCount(), band.target.getCellString(nested.info.linkColumn, row), row);
	
					if (nested.footer != null)
					{
						Control footer = layout.findById(nested.footer.key);
						section = footer.getInt(CONTROL_HEIGHT);
						ensureSpace(section, output);
						footer.putInt(POS_Y, currentY);
						writeBlock(footer, output, nested, -1, -1);
						currentY += section;
					}
					
					nested.target.clearCache();
				}
			}
		}
	}
	
	private String resolveCellText(FormBinding binding, Band band, int row, int parentRow) throws CXException
	{
		String value = null;
		if (binding != null)
		{
			switch (binding.subKind)
			{
				case 1:
					DataTable table = band.target;
					int partnerRow = row;
					// Type-28 controls whose VALUE_108 spec is not enabled read from the parent
					// band's table at parentRow, when a parent exists.
					if (binding.control.getId(CONTROL_ID).type == 28
							&& !binding.control.getDimensionSpec(VALUE_108).isEnabled())
					{
						if (band.parent != null)
						{
							table = band.parent.target;
							partnerRow = parentRow;
						}
					}
					int index = table.indexOfColumnId(binding.fieldId);
					// If the field is not in the table, value stays null and the caller keeps the
					// control's existing text.
					if (index >= 0)
					{
						value = table.getCell(partnerRow, index).toString();
					}
					break;
					
				case 3:
					// Kind 3 evaluates the binding's formula with the current page number. Other
					// kinds return null.
					value = valueSource.evaluate(binding.formula, parameters, pageNumber).toText();
					break;
			}
		}
		return value;
	}

	private void ensureSpace(int height, PrintWriter output) throws IOException, CXException
	{
		// A block fits while its bottom stays within the body. With bounds y=50 and height=700,
		// currentY 720 plus height 40 is 760, which exceeds 750 and starts a new page.
		if (currentY + height > (bounds.y + bounds.height))
		{
			startPage(output, pending);
		}
	}
	
	private void startPage(PrintWriter output, ItemList2 content) throws IOException, CXException
	{
		pageNumber++;
		output.println("AddPage");
		
		// The first pending item is written as it is. The others get their formulas evaluated with
		// no band, so they see the new page number.
		writeElement(content.items[0], output, layout.items[0]);
		for (int i = 1; i < content.count; i++)
		{
			applyFormattedText(content.items[i], null, -1, -1);
			writeElement(content.items[i], output, layout.items[0]);
		}
		// Content restarts at the top of the body area.
		currentY = bounds.y;
	}

	private void writeBlock(Control block, PrintWriter output, Band band, int row, int parentRow) throws IOException, CXException
	{
		// The block is written at its own position. Then every layout item under it is written
		// relative to it, with its text refreshed for the given row.
		writeElement(block, output, block);
		
		ID parent = block.getId(CONTROL_ID);
		for (int i = 0; i < layout.count; i++)
		{
			if (layout.hasAncestor(parent, layout.items[i].getId(CONTROL_ID)))
			{
				applyFormattedText(layout.items[i], band, row, parentRow);
				writeElement(layout.items[i], output, block);
			}
		}
	}
	
	private void applyFormattedText(Control item, Band band, int row, int parentRow) throws CXException
	{
		if (item.has(FORMULA))
		{
			// Bound cell text takes priority over the item's formula. With no band or no bound
			// value, the formula is evaluated, and an empty formula leaves the text as it was.
			boolean newValue = true;
			if (band != null)
			{
				String value = resolveCellText(band.findCell(item.getId(CONTROL_ID)), band, row, parentRow);
				if (value != null)
				{
					item.getLayout(STYLED_TEXT).layout(value, true, false);
					newValue = false;
				}
			}
			
			if (newValue)
			{
				Expression formula = (Expression) item.get(FORMULA);
				if (formula.tokens.length > 0)
				{
					String text = valueSource.evaluate(formula, parameters, pageNumber).toText();
					item.getLayout(STYLED_TEXT).layout(text, false, false);
				}
			}
		}
	}

	private int writeElement(Control element, PrintWriter output, Control root) throws IOException
	{
		int height = element.getInt(CONTROL_HEIGHT);
		ID parent, id = element.getId(CONTROL_ID);
		output.print(id.type);
		output.print(SEPARATOR);

		// The element's own x and y are kept for type 27, a null root or the root itself.
		int x = element.getInt(POS_X), y = element.getInt(POS_Y);
		// For type 23, x and y are left out of the line.
		if (id.type != 23)
		{
			// positions are made relative to the given root by adding up the parents' offsets
			if (id.type != 27 && root != null
					&& !element.getId(CONTROL_ID).equals(root.getId(CONTROL_ID)))
			{
				parent = element.getId(PARENT_ID);
				Control current = layout.findById(parent);
				// Adds the offsets of each ancestor, the root's included, and stops at the root or
				// at an item with no PARENT_ID. An element at x 10 in a frame at 20 inside a root
				// at 100 gives 130.
				while (current != null)
				{
					x += current.getInt(POS_X);
					y += current.getInt(POS_Y);
					if (current.getId(CONTROL_ID).equals(root.getId(CONTROL_ID)))
					{
						current = null;
					}
					else
					{
						if (current.has(PARENT_ID))
						{
							current = layout.findById(current.getId(PARENT_ID));
						}
						else
						{
							current = null;
						}
					}
				}
			}
			
			output.print(x);
			output.print(SEPARATOR);
			output.print(y);
			output.print(SEPARATOR);
		}
		output.print(element.getInt(CONTROL_WIDTH));
		output.print(SEPARATOR);
		output.print(element.getInt(CONTROL_HEIGHT));
		output.print(SEPARATOR);
		
		// The trailing fields depend on type. 26 adds the resolved image path, 23 and 24 add fill
		// and outline, 25 and 28 add the font block as well, and 27 adds only the outline.
		switch (element.getId(CONTROL_ID).type)
		{
			case 26:
				output.print(AppMain.imageLoader.resolveImagePath(element.getString(IMAGE_PATH)));
				break;
				
			case 23:
			case 24:
				writeColor(element.getReference(FILL_COLOR).toColor(), output);
				output.print(SEPARATOR);
				writeOutline((LineStyle) element.get(OUTLINE), output);
				break;

			case 25:
			case 28:
				writeColor(element.getReference(FILL_COLOR).toColor(), output);
				output.print(SEPARATOR);
				writeOutline((LineStyle) element.get(OUTLINE), output);
				output.print(SEPARATOR);
				writeFont(element, output);
				break;
				
			case 27:
				writeOutline((LineStyle) element.get(OUTLINE), output);
				break;
		}
		
		output.println();
		return height;
	}
	
	private void writeOutline(LineStyle style, PrintWriter output) throws IOException
	{
		// Style type 0 writes width 0. The colour follows as r|g|b.
		output.print(style.type == 0 ? 0 : style.width);
		output.print(SEPARATOR);
		writeColor(style.color, output);
	}
	
	private void writeColor(Color color, PrintWriter output) throws IOException
	{
		output.print(color.getRed());
		output.print(SEPARATOR);
		output.print(color.getGreen());
		output.print(SEPARATOR);
		output.print(color.getBlue());
	}
	
	private void writeFont(Control element, PrintWriter output) throws IOException
	{
		Font font = element.getFont();
		
		output.print(font.getName());
		output.print(SEPARATOR);
		
		StringBuffer style = new StringBuffer();
		if (font.isBold())
		{
			style.append("B");
		}
		if (font.isItalic())
		{
			style.append("I");
		}
		if (element.getBoolean(FONT_UNDERLINE))
		{
			style.append("U");
		}
		output.print(style.toString());
		output.print(SEPARATOR);
		output.print(font.getSize());
		output.print(SEPARATOR);

		// Alignment 0-3 becomes L, R, C or J, and any other value leaves the field empty.
		byte align = element.getByte(TEXT_ALIGN);
		String code = "";
		switch (align)
		{
			case 0:
				code = "L";
				break;
			case 1:
				code = "R";
				break;
			case 2:
				code = "C";
				break;
			case 3:
				code = "J";
				break;
		}
		output.print(code);
		output.print(SEPARATOR);
		
		writeColor(element.getReference(FONT_COLOR).toColor(), output);
		output.print(SEPARATOR);

		StyledText text = element.getLayout(STYLED_TEXT);
		
		// Writes the line count on its own line, then the text with "\n" between lines. A newline
		// fragment is a forced break. A baseline change starts a line unless a newline fragment
		// already did. The last fragment is not written.
		int lines = 1, previousBaseline;
		
		// fragments[0] is read directly, so the text needs at least one fragment.
		previousBaseline = text.fragments[0].getBaseline();
		
		StringBuffer buffer = new StringBuffer();
		for (int index = 0; index < text.fragments.length - 1; index++)
		{
			Layoutable line = text.fragments[index];
			if (line.isNewline())
			{
				lines++;
				buffer.append(NEWLINE);
			}
			else
			{
				if (line.getBaseline() != previousBaseline)
				{
					// Take A, a newline, B on a new baseline, then the end fragment. The newline
					// adds one break and B adds none, which gives 2 lines.
					if (index == 0 || !text.fragments[index - 1].isNewline())
					{
						lines++;
						buffer.append(NEWLINE);
					}
				}
				buffer.append(line.toString());
			}
			previousBaseline = line.getBaseline();
		}
			
		// The text ends without a line break, since writeElement's println ends the element's
		// line.
		output.println(lines);
		output.print(buffer.toString());
	}
}
