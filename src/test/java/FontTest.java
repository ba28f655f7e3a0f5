/*
 * Checks how Font breaks text into lines and which lines drawText draws, by drawing onto a
 * Phone.Screen that keeps each string drawn in a colour other than black. The helper text() builds
 * the bytes the way game texts are built: it upper-cases them for the capitals-only table and
 * turns "$R" into line breaks.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class FontTest {

   private static Font font;

   @BeforeClass
   public static void start() throws Exception {
      Phone.start();
      // White glyphs over a black shadow: Screen drops the black pass, so each line is recorded
      // once.
      font = new Font("fonts/font_small", 0xFFFFFF, 0);
   }

   private static byte[] text(String text) {
      // Upper-casing first makes "$r" into "$R", which replace then finds.
      return font.replace(font.encode(text.toUpperCase()), "$R", "\n");
   }

   @Test
   public void countLinesBreaksAtSpacesWithinTheWidthAndAtLineBreaks() {
      // Face 0, style 0 and size 8 are the same system, plain, small font Font draws with, so
      // exactly "ONE TWO" fits. At the space after THREE the line is too wide, so "ONE TWO" is
      // emitted and THREE starts the next line.
      int width = javax.microedition.lcdui.Font.getFont(0, 0, 8).stringWidth("ONE TWO");
      Phone.Screen screen = new Phone.Screen();
      font.drawText(screen, text("one two three$rfour"), 0, 0, width, 0, 0, Graphics.TOP | Graphics.LEFT);
      assertEquals(Arrays.asList("ONE TWO", "THREE", "FOUR"), screen.strings);
      assertEquals(3, font.countLines(text("one two three$rfour"), width));
      // without a width only the line breaks count
      assertEquals(2, font.countLines(text("one two three$rfour"), 0));
   }

   @Test
   public void drawTextSkipsLinesAndDrawsItsHeightOfThem() {
      int lineHeight = font.getLineHeight();
      Phone.Screen screen = new Phone.Screen();
      // The skip of one line gives first = 1, and the height of two lines gives count = 2, so B
      // and C are drawn.
      font.drawText(screen, text("a$rb$rc$rd"), 0, 0, 100, 2 * lineHeight, lineHeight, Graphics.TOP | Graphics.LEFT);
      assertEquals(Arrays.asList("B", "C"), screen.strings);
      screen = new Phone.Screen();
      // A negative skip makes first = max(0, -2) = 0, so A and B are drawn.
      font.drawText(screen, text("a$rb$rc$rd"), 0, 0, 100, 2 * lineHeight, -2 * lineHeight, Graphics.TOP | Graphics.LEFT);
      assertEquals(Arrays.asList("A", "B"), screen.strings);
      screen = new Phone.Screen();
      // A width of 0 and a height of 0 draw all four lines; VCENTER only moves y.
      font.drawText(screen, text("a$rb$rc$rd"), 0, 0, 0, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
      assertEquals(Arrays.asList("A", "B", "C", "D"), screen.strings);
   }
}
