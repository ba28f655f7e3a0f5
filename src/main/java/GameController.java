import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Runs the in-game screen: the banner, the level and the points over the scene buffer.
 */
public final class GameController {

   public static GameController instance;

   /** Game state: 0 playing; any other state shows its banner, GameCanvas.strings[state] */
   public byte state;

   public Preferences progress;

   public boolean cheatOn;

   /** Frames the current banner has been shown */
   private int frameTimer;

   public GameController() {
      instance = this;
      progress = new Preferences();
   }

   /**
    * 2 begins a game from the progress; 3 ends it, saves it and enters its points into the high
    * scores
    */
   public final void setMode(byte mode) {
      state = mode;
      frameTimer = 0;
      if (mode == 2) {
         GameCanvas.instance.scene.load(progress.level);
      } else if (mode == 3) {
         progress.commit();
         // The points take a place when they beat the last score of the table.
         byte[] scores = GameCanvas.instance.intro.readScores();
         // Offset 16 is the fifth four-byte score, the last place of the table.
         int last = scores == null ? 0 : GameCanvas.instance.intro.readInt(scores, 16);
         MenuController.instance.insertScore(progress.points);
         MenuController.instance.newRecord = progress.points > last;
      }
   }

   public final void keyPressed(int key) {
      // The soft keys pause the game as losing focus does.
      if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND || key == -6 || key == -7) {
         GameCanvas.instance.hideNotify();
      }
   }

   public final void keyReleased(int key) {
   }

   public final void update() {
      // The banner of a game that begins shows for 20 frames, then the game plays.
      if (state == 2 && ++frameTimer > 20) {
         state = 0;
      }
   }

   public final void paint() {
      drawScene();
      Graphics g = GameCanvas.instance.currentGraphics;
      Font font = GameCanvas.instance.font;
      font.drawString(g, "LEVEL " + progress.level, 2, 2, Graphics.TOP | Graphics.LEFT);
      font.drawString(g, Integer.toString(progress.points), GameCanvas.viewWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
      if (state != 0) {
         font.drawString(g, GameCanvas.strings[state], MenuController.halfWidth, MenuController.halfHeight, Graphics.TOP | Graphics.HCENTER);
      }
   }

   public final void drawScene() {
      // Clears the screen, then draws the buffer that Scene.load filled.
      GameCanvas.instance.fillScreen(0);
      GameCanvas.instance.currentGraphics.drawImage(GameCanvas.instance.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
   }
}
