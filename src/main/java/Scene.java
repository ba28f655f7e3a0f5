import javax.microedition.lcdui.Graphics;

public final class Scene {

   /**
    * Draws scene n from its image into the canvas buffer
    */
   public final void load(int n) {
      // Any failure to load leaves the buffer as it was.
      try {
         GameCanvas.instance.bufferGraphics.drawImage(GameCanvas.instance.loadImage("scene/" + n), 0, 0, Graphics.TOP | Graphics.LEFT);
      } catch (Exception e) {
      }
   }
}
