/*
 * Holds a block of styled text as an array of positioned fragments, and draws, hit-tests and lays
 * them out for a host control. Fragments come either from a binary stream, where each character
 * arrives with its own position and attributes, or from layout. Layout parses a paragraph with
 * bracketed style commands into glyphs and images, groups them into runs and wraps those runs into
 * lines inside the control's padded bounds. layout also writes back into the host, growing its
 * height when asked to lay out vertically.
 */
package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class StyledText implements IntConstants {

	protected Control host;
	/**
	 * Drawing order and hit-test order follow this array; paint also relies on neighbouring
	 * entries sharing a row to size each glyph.
	 */
	protected Layoutable fragments[];

	/**
	 * The stream holds a font count and fonts, a ColumnDef count and definitions, then a character
	 * count and one record per character. Baseline, colour, font and handler carry over from the
	 * previous character unless the record supplies new ones, so records must be read in order.
	 */
	public StyledText(DataInput data, Control host) throws IOException {

		this.host = host;

		Font[] fonts;
		ColumnDef[] handlers;

		int z = data.readInt();
		fonts = new Font[z];
		for (int i = 0; i < fonts.length; i++)
			fonts[i] = host.readFont(data);

		z = data.readInt();
		handlers = new ColumnDef[z];
		for (int i = 0; i < handlers.length; i++)
			handlers[i] = Control.readColumnDef(data, host);

		z = data.readInt();

		fragments = new Layoutable[z];
		// Sentinels only; the first record always supplies colour, font and handler, because the
		// attribute block is forced when i is 0.
		int color = -2;
		short baseline = (short) -1;
		short font = (short) -1;
		short handler = (short) -1;
		Font f = null;
		for (int i = 0; i < z; i++) {
			char ch = data.readChar();
			short x = data.readShort();
			// Without a new baseline the character keeps the previous one; a stream whose first
			// record omits it keeps -1.
			if (data.readBoolean()) {
				baseline = data.readShort();
			}
			boolean under = data.readBoolean();
			short thick = (short) 0;
			byte length = (byte) 0;
			if (under) {
				thick = data.readShort();
				// Underline thickness and length are only present when the underline flag is set;
				// otherwise they stay 0.
				length = data.readByte();
			}
			int color0 = color;
			short font0 = font;
			short handler0 = handler;
			boolean update = data.readBoolean();
			if (i == 0 || update) { // only read in attributes if this
									// is the first character or if
									// attributes changed from
									// previous character
				color0 = data.readInt();
				font0 = data.readShort();
				handler0 = data.readShort();

				color = color0;
				font = font0;
				handler = handler0;
				f = null;
			}

			// Metrics come from the character's own font, so each glyph gets its own height and
			// width.
			FontMetrics fm = AppMain.applet.getFontMetrics(fonts[font0]);
			int h = fm.getHeight();
			fragments[i] = new Glyph(ch, fonts[font0], fm.getMaxAscent(), fm.getMaxDescent(), fm.getLeading(), color0, under, thick + 1, length);
			fragments[i].setBaseline(baseline);
			// The top edge is placed by measuring up from the baseline: baseline 20, descent 4 and
			// height 16 give y = 8.
			fragments[i].getBounds().setBounds(x, baseline + fm.getDescent() - h, fm.stringWidth("" + ch), h);

			// A negative handler index means the character carries no handler.
			if (handler0 >= 0)
				fragments[i].setHandler(handlers[handler0]);

		}

	}

	StyledText(Layoutable[] fragments, Control host) {
		this.fragments = fragments;
		this.host = host;
	}

	/**
	 * Builds a new StyledText for another host, with each fragment taken from
	 * withAttributes(host); this instance keeps its own array and host.
	 */
	public StyledText rebind(Control host) {
		Layoutable f[] = new Layoutable[fragments.length];
		for (int i = 0; i < fragments.length; i++)
			f[i] = fragments[i].withAttributes(host);
		return new StyledText(f, host);
	}

	public void paint(Graphics g) {
		if (fragments == null)
			return;

		// A null clip means no clipping, so every fragment is drawn.
		Rectangle clip = g.getClipBounds();
		try {
			for (int i = 0; i < fragments.length; i++) {
				Rectangle b = fragments[i].getBounds();
				if (clip == null || clip.intersects(b)) {
					int w = b.width;
					// When the next fragment is on the same row, the width runs up to its x, so
					// any gap between glyphs is covered by this one's layer; the last fragment and
					// row ends use their own width.
					if (i < fragments.length - 1 && b.y == fragments[i + 1].getBounds().y)
						w = fragments[i + 1].getBounds().x - b.x;
					fragments[i].paintLayer(g, w);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the handler of the first fragment, in array order, whose bounds contain the point,
	 * or null when none does.
	 */
	public ColumnDef linkAt(Point p) {

		for (int i = 0; i < fragments.length; i++) {
			Rectangle b = fragments[i].getBounds();

			if (fragments[i] != null && b != null && b.contains(p))
				return fragments[i].getHandler();

		}

		return null;

	}

	/**
	 * Works in four passes: turn characters and commands into fragments, split them into runs at
	 * breaks, tabs and newlines, fill lines greedily from those runs, then optionally grow the
	 * host's height.
	 */
	public void layout(String paragraph, boolean vertical, boolean format) {

		// The added newline makes the text end with a newline fragment, so its last run gets
		// closed.
		paragraph += '\n';
		host.readOnly = false;
		host.putInt(VALUE_29, 1);
		// These locals hold the current style; commands change them and every later glyph uses the
		// new values.
		Color color = new Color(host.getReference(FONT_COLOR).toRgb());
		Font font = host.getFont();
		boolean under = host.getBoolean(FONT_UNDERLINE);
		int length = paragraph.length();
		FontMetrics fm = AppMain.applet.getFontMetrics(font);
		int h = fm.getHeight();
		int ascent = fm.getAscent();
		int descent = fm.getDescent();
		int leading = fm.getLeading();
		byte align = host.has(TEXT_ALIGN) ? host.getByte(TEXT_ALIGN) : (byte) 0;
		Layoutable f;
		// The active link; it is attached to each glyph made while it is set, until a LINK command
		// replaces it or /LINK clears it.
		ColumnDef link = null;

		// Collects every fragment in text order; image items are added here as well as glyphs.
		Vector fonts = new Vector();

		for (int i = 0; i < length; i++) {
			char ch = paragraph.charAt(i);

			boolean doStyle = false;

			if (!format || ch != '[') {

			} else { // do styling...

				boolean close = false;
				StringBuffer ccmd = new StringBuffer();
				// Scans ahead for the first ']'; without one the '[' is kept as an ordinary
				// character.
				for (int j = i + 1; j < length && !close; j++) {
					char cc = paragraph.charAt(j);

					if (cc == ']') {
						close = true;
					} else
						ccmd.append(cc);

				}

				if (close) {

					String cmd = ccmd.toString();
					if (cmd.equalsIgnoreCase("")) {
						ch = '\n';
						i += 3;
					} else if (cmd.equalsIgnoreCase("")) {
						doStyle = true;
						font = new Font(font.getName(), (font.isItalic() ? Font.ITALIC : Font.PLAIN) | Font.BOLD, font.getSize());
					} else if (cmd.equalsIgnoreCase("")) {
						doStyle = true;
						font = new Font(font.getName(), (font.isBold() ? Font.BOLD : Font.PLAIN) | Font.ITALIC, font.getSize());
					} else if (cmd.equalsIgnoreCase("")) {
						doStyle = true;
						under = true;
					} else if (cmd.equalsIgnoreCase("")) {
						doStyle = true;
						font = new Font(font.getName(), font.isItalic() ? Font.ITALIC : Font.PLAIN, font.getSize());
					} else if (cmd.equalsIgnoreCase("")) {
						doStyle = true;
						font = new Font(font.getName(), font.isBold() ? Font.BOLD : Font.PLAIN, font.getSize());
					} else if (cmd.equalsIgnoreCase("")) {
						doStyle = true;
						under = false;
					} else if (cmd.length() > 4 && cmd.substring(0, 4).equalsIgnoreCase("FONT")) {
						doStyle = true;

						String name = null;
						int size = -1;
						// The COLOR branch assigns a new Color object, so comparing references
						// below tells whether a colour was given.
						Color given = color; // a COLOR attribute replaces this object

						Hashtable ht = parseAttributes(cmd);
						for (Enumeration e = ht.keys(); e.hasMoreElements();) {
							String key = e.nextElement().toString();
							String val = ht.get(key).toString();

							if (key.equalsIgnoreCase("NAME") || key.equalsIgnoreCase("FACE")) {
								name = val;
							} else if (key.equalsIgnoreCase("SIZE")) {
								try {
									size = Integer.parseInt(val);
								} catch (NumberFormatException nfe) {
								}
							} else if (key.equalsIgnoreCase("COLOR")) {

								if (val.startsWith("#")) {
									// Only the seven-character form is read, as two hex digits
									// each for red, green and blue.
									if (val.length() == 7) {

										try {
											int r = Integer.parseInt(val.substring(1, 3), 16);
											int g = Integer.parseInt(val.substring(3, 5), 16);
											int b = Integer.parseInt(val.substring(5, 7), 16);
											color = new Color(r, g, b);
										} catch (NumberFormatException e2) {
										}
									}
								} else {
									StringTokenizer st = new StringTokenizer(val, ",");
									// Three comma-separated numbers are red, green and blue; Color
									// rejects values outside 0 to 255 with
									// IllegalArgumentException, which also covers bad numbers.
									if (st.countTokens() == 3) {
										try {
											int r = Integer.parseInt(st.nextToken());
											int g = Integer.parseInt(st.nextToken());
											int b = Integer.parseInt(st.nextToken());
											color = new Color(r, g, b);
										} catch (IllegalArgumentException e2) {
										}
									} else {
										try {
											// A single number is read as a packed RGB value.
											int r = Integer.parseInt(val);
											color = new Color(r);
										} catch (NumberFormatException e2) {
										}
									}
								}

							}
						}

						// A FONT tag with no usable name, size or colour is not treated as a style
						// command, so it is emitted as literal text.
						if (name != null || size >= 0 || color != given) {
							if (name == null)
								name = font.getName();
							if (size < 0)
								size = font.getSize();
							font = new Font(name, font.getStyle(), size);
						} else
							doStyle = false;

					} else if (cmd.length() > 3 && cmd.substring(0, 3).equalsIgnoreCase("IMG") || cmd.length() > 5 && cmd.substring(0, 5).equalsIgnoreCase("IMAGE")) {

						String path = null;
						int h2 = -1;
						int w2 = -1;

						Hashtable ht = parseAttributes(cmd);
						for (Enumeration e = ht.keys(); e.hasMoreElements();) {
							String key = e.nextElement().toString();
							String val = ht.get(key).toString();

							if (key.equalsIgnoreCase("SRC") || key.equalsIgnoreCase("PATH") || key.equalsIgnoreCase("URL"))
								path = val;
							else if (key.equalsIgnoreCase("WIDTH")) {
								try {
									w2 = Integer.parseInt(val);
								} catch (NumberFormatException nfe) {
								}
							} else if (key.equalsIgnoreCase("HEIGHT")) {
								try {
									h2 = Integer.parseInt(val);
								} catch (NumberFormatException nfe) {
								}
							}
						}

						URL url = null;
						try {
							url = AppMain.imageLoader.resolveUrl(path, false);
						} catch (Exception e2) {
						}

						if (url != null) {
							Image img = AppMain.imageLoader.fetchImage(url, AppMain.applet);

							if (img != null) {
								// A width or height of -1 passed to getScaledInstance keeps the
								// aspect ratio from the other dimension.
								if (w2 >= 0 || h2 >= 0) {

									img = img.getScaledInstance(w2, h2, AppMain.renderQuality);

									// Waits for the scaled image to load, so its size is known
									// before layout measures it.
									MediaTracker mt = new MediaTracker(host.view);
									mt.addImage(img, 0);
									try {
										mt.waitForID(0);
									} catch (Exception e2) {
									}

								}

								// The image becomes a fragment only when it loaded; otherwise
								// doStyle stays false and the tag text is output as characters.
								fonts.addElement(new ImageItem(img, '[' + cmd + ']'));
								doStyle = true;
							}
						}

					} else if (cmd.length() > 4 && cmd.substring(0, 4).equalsIgnoreCase("LINK")) {
						doStyle = true;

						String url = null;
						String window = null;
						String pagename = null;
						int pagenumber = -1;

						Hashtable ht = parseAttributes(cmd);
						for (Enumeration e = ht.keys(); e.hasMoreElements();) {
							String key = e.nextElement().toString();
							String val = ht.get(key).toString();

							if (key.equalsIgnoreCase("URL"))
								url = val;
							else if (key.equalsIgnoreCase("TARGET"))
								window = val;
							else if (key.equalsIgnoreCase("PAGE")) {
								try {
									pagenumber = Integer.parseInt(val);
								} catch (NumberFormatException nfe) {
									pagename = val;
								}
							}

						}

						// A numeric PAGE takes priority over a named page, which takes priority
						// over URL; an unknown page name leaves the current link unchanged.
						if (pagenumber >= 0)
							link = new ColumnDef(pagenumber);
						else if (pagename != null) {
							int index = AppMain.imageLoader.pageIndexOf(pagename);
							if (index >= 0)
								link = new ColumnDef(index);
						} else if (url != null) {
							if (window == null)
								window = "";
							link = new ColumnDef(url, window);
						}

					} else if (cmd.equalsIgnoreCase("/LINK")) {
						doStyle = true;
						link = null;
					}
					if (doStyle) {
						// Skips the command text and its ']'; the loop's own increment skips the
						// '['.
						i += ccmd.length() + 1;
					}

				}
			}

			if (!doStyle) {
				f = new Glyph(ch, font, ascent, descent, leading, color.getRGB(), under, (byte) (h - leading), 1);
				// Newlines get width 2 and tabs width 0 here; tab widths are set during line
				// filling.
				f.getBounds().setBounds(0, 0, ch == '\n' ? 2 : ch == '\t' ? 0 : fm.charWidth(ch), h);
				f.setHandler(link);
				fonts.addElement(f);
			} else {
				// After a style change the metrics are refreshed, so following glyphs are measured
				// with the new font.
				fm = AppMain.applet.getFontMetrics(font);
				h = fm.getHeight();
				ascent = fm.getAscent();
				descent = fm.getDescent();
				leading = fm.getLeading();
			}

		}

		length = fonts.size();
		fragments = new Layoutable[length];

		for (int i = 0; i < length; i++)
			fragments[i] = (Layoutable) fonts.elementAt(i);

		// Padding is taken from the bounds: width 200 with left 5 and right 10 leaves 185.
		Rectangle b = new Rectangle(host.getInt(CONTROL_WIDTH), host.getInt(CONTROL_HEIGHT));
		int top = host.has(PADDING_TOP) ? host.getInt(PADDING_TOP) : 0;
		int left = host.has(PADDING_LEFT) ? host.getInt(PADDING_LEFT) : 0;
		int bottom = host.has(PADDING_BOTTOM) ? host.getInt(PADDING_BOTTOM) : 0;
		int right = host.has(PADDING_RIGHT) ? host.getInt(PADDING_RIGHT) : 0;
		b.x += left;
		b.y += top;
		b.width -= (left + right);
		b.height -= (top + bottom);

		Vector allrows = new Vector();
		RowLayout2 row = new RowLayout2();
		boolean wasAdded = false;
		for (int i = 0; i < fragments.length; i++) {

			// Breaks, tabs and newlines each become a run of their own, and the open run is closed
			// before them, so a word's glyphs stay together in one run.
			if (!fragments[i].isBreak() && !fragments[i].isTab() && !fragments[i].isNewline()) {
				row.items.addElement(fragments[i]);
				wasAdded = true;
			} else {
				if (row.items.size() > 0)
					allrows.addElement(row);
				RowLayout2 x = new RowLayout2();
				x.items.addElement(fragments[i]);
				allrows.addElement(x);
				row = new RowLayout2();
				wasAdded = false;
			}

		}

		if (wasAdded) {
			allrows.addElement(row);
		}

		RowLayout2 rows[] = new RowLayout2[allrows.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = (RowLayout2) allrows.elementAt(i);
			rows[i].measure();
		}

		boolean canLayout = true;
		int y = b.y;
		int currentRow = 0;
		if (vertical)
			b.height = 10000; // grow vertically without limit
		int i = 0;
		f = null;

		while (i < rows.length && canLayout) {
			int width = 0;
			int rowHeight = 0;

			// Estimates the line height from the runs that would fit side by side; the exact
			// height is recomputed below as runs are placed.
			for (int j = i; j < rows.length && (width + rows[j].totalWidth <= b.width || rows[j].allSpaces()); j++) {
				width += rows[j].totalWidth;
				rowHeight = Math.max(rowHeight, rows[j].maxHeight);
			}

			Rectangle line = new Rectangle(b.x, y, b.width, rowHeight);

			int height = 0;
			int width2 = 0;
			RowLayout current = null;
			boolean valid = true;
			boolean didNewline = false;
			while (valid && i < rows.length) {

				// A newline ends the line, and its height still counts toward the line's height.
				if (rows[i].isNewline()) {
					didNewline = true;
					valid = false;
					height = Math.max(rows[i++].maxHeight, height);
					continue;
				}

				int towidth = rows[i].totalWidth;
				if (rows[i].isTab()) { // setup tab
					// Tabs advance to the next multiple of 30: at line.x 10 and width2 45, 55 % 30
					// = 25, so the tab is 5 wide.
					towidth = 30 - ((line.x + width2) % 30);
					RowLayout2 foo = rows[i];
					rows[i].cells[0].getBounds().width = towidth;
					foo.totalWidth = towidth;
				}
				// A run must fit strictly inside the remaining width, but all-space runs are
				// always accepted so spaces never force a wrap.
				if (width2 + towidth < line.width || rows[i].allSpaces()) {
					width2 += towidth;
					height = Math.max(height, rows[i].maxHeight);

					if (current == null)
						current = new RowLayout(line);

					current.addItem(rows[i]);
					i++;
					continue;
				}
				valid = false;

			}

			if (height > 0 && current != null) {
				line.height = height;
				// f keeps the result of the last laid-out row, which the vertical height
				// adjustment reads.
				f = current.layout(align, height, currentRow);
				currentRow++;
				y += height;
			} else if (didNewline) {
				currentRow++;
				y += height;
			} else if (line != null && rows[i].totalWidth >= line.width && rows[i].cells[0].getBounds().width < line.width) {
				// run is too wide for the line; move its trailing
				// items into a new run.

				int w = rows[i].totalWidth;
				RowLayout2 next = new RowLayout2();

				// Moves trailing items into a new run until the rest is narrower than the line:
				// with width 100 and items 40, 40, 40, one item moves, leaving runs of 80 and 40.
				while (rows[i].items.size() > 0 && w >= line.width) {
					Layoutable x = (Layoutable) rows[i].items.elementAt(rows[i].items.size() - 1);
					rows[i].items.removeElement(x);
					next.items.insertElementAt(x, 0);
					w -= x.getBounds().width;
				}

				rows[i].measure();
				next.measure();

				// Inserts the new run right after the shortened one, so the next pass places the
				// shortened run first.
				RowLayout2 temp[] = new RowLayout2[rows.length + 1];
				System.arraycopy(rows, 0, temp, 0, i + 1);
				System.arraycopy(rows, i + 1, temp, i + 2, rows.length - i - 1);
				temp[i + 1] = next;
				rows = temp;

			} else
				y++;

			if (y >= b.y + b.height)
				canLayout = false;
		}

		if (vertical && f != null) { // force height
			// Height grows to cover the last laid-out row plus bottom padding, but never shrinks
			// below the current height.
			host.put2(CONTROL_HEIGHT, new Integer(Math.max(f.getBounds().y + f.getBounds().height + bottom, host.getInt(CONTROL_HEIGHT))));
			host.updateBounds(true);

		}

		host.refresh();

	}

	/**
	 * Splits the tag on spaces and keeps only tokens with exactly one key and one value around
	 * '='. For example, FONT SIZE=12 COLOR='#ff0000' gives SIZE and COLOR, and the bare FONT word
	 * is dropped. Values containing spaces are cut at the first space, and a repeated key keeps
	 * its last value.
	 */
	private Hashtable parseAttributes(String tag) {
		Hashtable ht = new Hashtable();
		StringTokenizer st = new StringTokenizer(tag, " ");
		while (st.hasMoreTokens()) {
			StringTokenizer st2 = new StringTokenizer(st.nextToken(), "=");
			if (st2.countTokens() == 2) {
				String key = st2.nextToken().trim();
				String val = unquote(st2.nextToken().trim());
				ht.put(key, val);
			}
		}
		return ht;

	}

	/**
	 * Strips one leading and one trailing quote, each checked on its own, so mismatched quotes are
	 * removed too; strings shorter than 2 are returned as they are.
	 */
	private String unquote(String text) {
		if (text.length() < 2)
			return text;
		text = text.substring(text.startsWith("\"") || text.startsWith("'") ? 1 : 0, text.endsWith("\"") || text.endsWith("'") ? text.length() - 1 : text.length());
		return text;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Joins every fragment's text except the last fragment's.
		for (int i = 0; i < fragments.length - 1; i++)
			sb.append(fragments[i].toString());

		return sb.toString();
	}

}
