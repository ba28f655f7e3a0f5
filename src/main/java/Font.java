import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the phone's small font with a shadow. A text is held as bytes, each byte the index
 * of its character in the font's table.
 */
public final class Font {

   /** The phone's small font, which draws the glyphs */
   private final javax.microedition.lcdui.Font face;

   /** The characters of the font in code order, read from its resource */
   private final String table;

   private final int color;

   /** Colour of the one-pixel shadow below and right of each glyph */
   private final int shadow;

   public Font(String name, int color, int shadow) throws IOException {
      this.face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
      this.table = StringTable.read("/" + name);
      this.color = color;
      this.shadow = shadow;
   }

   /** Height of a row of glyphs: the font has capitals only, so none reaches below the baseline */
   public final int getHeight() {
      return face.getBaselinePosition();
   }

   /** Distance between two lines of text */
   public final int getLineHeight() {
      return getHeight();
   }

   /**
    * Each character becomes its index in the table. Only indices up to 255 come back unchanged
    * through the byte cast and decode.
    */
   public final byte[] encode(String text) {
      byte[] data = new byte[text.length()];
      for (int i = 0; i < data.length; i++) {
         int code = table.indexOf(text.charAt(i));
         // A character the font does not have becomes a space.
         data[i] = (byte) (code < 0 ? table.indexOf(' ') : code);
      }
      return data;
   }

   private String decode(byte[] data) {
      StringBuffer text = new StringBuffer(data.length);
      for (int i = 0; i < data.length; i++) {
         // & 0xFF turns bytes 128 to 255 into positive indices. Without it they would be negative
         // and charAt would throw.
         text.append(table.charAt(data[i] & 0xFF));
      }
      return text.toString();
   }

   public final byte[] replace(byte[] data, String from, String to) {
      String text = decode(data);
      StringBuffer result = new StringBuffer();
      int start = 0;
      // The search goes on after each replaced part, so text that was put in is never searched
      // again. from must not be empty, or indexOf keeps finding it at start and the loop never
      // ends.
      for (int i; (i = text.indexOf(from, start)) >= 0; start = i + from.length()) {
         result.append(text.substring(start, i)).append(to);
      }
      result.append(text.substring(start));
      return encode(result.toString());
   }

   /**
    * Breaks the text into lines no wider than width, at spaces and line breaks. A width of 0
    * breaks at line breaks only.
    */
   private Vector lines(byte[] data, int width) {
      String text = decode(data);
      Vector lines = new Vector();
      int start = 0;
      // end of the last word that fits on the line
      int end = 0;
      for (int i = 0; i <= text.length(); i++) {
         // Going one past the end treats the end of the text as a line break, so the last line is
         // always added, even when it is empty.
         char c = i < text.length() ? text.charAt(i) : '\n';
         if (c != ' ' && c != '\n') continue;
         // end > start keeps a first word that is wider than width on its own line, so no empty
         // line is added before it.
         if (width > 0 && end > start && face.stringWidth(text.substring(start, i)) > width) {
            lines.addElement(text.substring(start, end));
            // The space at end is dropped. The words after it begin the next line.
            start = end + 1;
         }
         end = i;
         if (c == '\n') {
            lines.addElement(text.substring(start, i));
            start = i + 1;
            end = start;
         }
      }
      return lines;
   }

   public final int countLines(byte[] data, int width) {
      return lines(data, width).size();
   }

   /**
    * Draws the lines of data, leaving out the first skipPx of them and drawing heightPx of them;
    * heightPx 0 draws them all, and a negative skipPx leaves out none. With VCENTER the block of
    * lines is centred on y.
    */
   public final void drawText(Graphics g, byte[] data, int x, int y, int width, int heightPx, int skipPx, int anchor) {
      Vector lines = lines(data, width);
      int lineHeight = getLineHeight();
      // Only whole lines are skipped: skipPx 15 with a line height of 10 skips one line.
      int first = Math.max(0, skipPx / lineHeight);
      int count = heightPx > 0 ? heightPx / lineHeight : lines.size();
      // When the skip goes past the last line, count becomes zero or less and nothing is drawn.
      if (count > lines.size() - first) count = lines.size() - first;
      // The block moves up by half its height: three lines of 10 px start 15 px above y.
      if ((anchor & Graphics.VCENTER) != 0) y -= count * lineHeight >> 1;
      // Each line is placed by its top, so only the horizontal part of the anchor is kept.
      anchor = Graphics.TOP | (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT));
      for (int i = 0; i < count; i++) {
         drawString(g, (String) lines.elementAt(first + i), x, y + i * lineHeight, anchor);
      }
   }

   public final void drawString(Graphics g, String text, int x, int y, int anchor) {
      g.setFont(face);
      // The shadow is drawn first so the glyphs cover it. The graphics are left in the text
      // colour.
      g.setColor(shadow);
      g.drawString(text, x + 1, y + 1, anchor);
      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }
}
