import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the one GameCanvas. pauseApp and destroyApp leave it as it is.
 */
public final class GameMidlet extends MIDlet {

   private GameCanvas canvas;

   protected void startApp() {
      // The canvas is built once; a later startApp, after pauseApp, only shows it again.
      if (canvas == null) {
         canvas = new GameCanvas(this);
         Display.getDisplay(this).setCurrent(canvas);
         canvas.start();
      } else {
         Display.getDisplay(this).setCurrent(canvas);
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }
}
