/*
 * Keeps one string as font-encoded bytes and draws all of it, or a range of its lines, through a
 * font shared by every instance. The constructor uppercases and encodes the text, then turns each
 * "$R" into a newline. lines stays 0 until setWidth counts the wrapped lines, and draw() passes
 * that count.
 */
import javax.microedition.lcdui.Graphics;

public final class Text {

    private byte[] data = null;
    private static Font font;
    public int lines;
    private int lineHeight;
    private int width;
    private static final int[] anchors = {Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.RIGHT, Graphics.HCENTER | Graphics.VCENTER};

    public static final void setFont(Font fnt) {
        font = fnt;
    }

    public Text(String text) {
        this.lines = 0;
        this.lineHeight = 0;
        this.width = 0;
        // A Text built before setFont meets a null font and throws NullPointerException.
        this.data = font.encode(text.toUpperCase());
        this.lineHeight = font.getLineHeight();
        this.data = font.replace(this.data, "$R", "\n");
    }

    public final void draw(Graphics g, int x, int y, byte anchor) {
        drawAnchored(g, x, y, 0, this.lines, anchor);
    }

    public final void drawRegion(Graphics g, int x, int y, int firstline, int linecount) {
        drawAnchored(g, x, y, firstline, linecount, (byte) 0);
    }

    public final void drawAnchored(Graphics g, int x, int y, int firstline, int linecount, byte anchor) {
        // Lines become pixels: lineHeight 8, firstline 2 and linecount 3 give offset 16 and height
        // 24.
        firstline *= this.lineHeight;
        linecount *= this.lineHeight;
        // Anchors 0, 1 and 2 map to top-left, top-right and centre; any other index passes 0.
        font.drawText(g, this.data, x, y, this.width, linecount, firstline, anchor < 0 || anchor >= anchors.length ? 0 : anchors[anchor]);
        // Resets the clip to the full screen for whatever is drawn next.
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
    }

    public final void setWidth(int width) {
        this.width = width;
        // lines is recomputed for the chosen width, so draw() covers every wrapped line.
        this.lines = font.countLines(this.data, width);
    }
}
