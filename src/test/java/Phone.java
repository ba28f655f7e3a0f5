import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator, in this JVM with its records in memory, presses its keys and
 * reads what a frame draws.
 */
final class Phone {

   /**
    * A check that waitFor repeats until it holds or time runs out.
    */
   interface Condition {
      boolean holds() throws Exception;
   }

   /** A Graphics that keeps the strings drawn on it, leaving out the font's black shadows */
   static final class Screen extends Graphics {
      final List<String> strings = new ArrayList<>();
      private int color;

      @Override
      public void setColor(int rgb) {
         color = rgb;
      }

      @Override
      public void drawString(String text, int x, int y, int anchor) {
         // Strings drawn in colour 0 are the shadows and are not kept. A text drawn in black would
         // be left out as well.
         if (color != 0) strings.add(text);
      }

      // what else a frame draws is not kept
      @Override
      public void setFont(javax.microedition.lcdui.Font font) {
      }

      @Override
      public void setClip(int x, int y, int width, int height) {
      }

      @Override
      public void drawImage(Image image, int x, int y, int anchor) {
         // as on the phone
         if (image == null) throw new NullPointerException();
      }

      @Override
      public void drawLine(int x1, int y1, int x2, int y2) {
      }

      @Override
      public void drawRect(int x, int y, int width, int height) {
      }

      @Override
      public void fillRect(int x, int y, int width, int height) {
      }

      @Override
      public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      }

      @Override
      public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      }
   }

   private Phone() {
   }

   static void start() throws Exception {
      // The records live in memory, so nothing is left on disk. The system class loader lets the
      // tests reach the game's static instances.
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMidlet",
            "--propertiesjad", "src/main/midlet/MANIFEST.MF" });
   }

   static void startToMainMenu() throws Exception {
      start();
      waitFor("the main menu", () -> menuState() == 5 && menuType() == 1);
   }

   /** Holds each key down for a frame or two, then releases it */
   static void press(int... keys) throws Exception {
      for (int key : keys) {
         // Keys go through the emulator's display as real key events do.
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
         // The pauses let the game loop see both the press and the release before the next key.
         Thread.sleep(150);
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
         Thread.sleep(250);
      }
   }

   /** Moves the cursor down to a row of the menu and fires */
   static void choose(int row) throws Exception {
      // 8 moves the cursor down and the menus wrap. Eight presses without reaching the row mean
      // the row does not exist.
      for (int i = 0; MenuController.instance.selection != row; i++) {
         if (i == 8) throw new AssertionError("no row " + row + " in menu type " + menuType());
         press(56);
      }
      // 5 fires the chosen row.
      press(53);
   }

   static void waitFor(String what, Condition condition) throws Exception {
      // 60 s covers the splashes and the loading. The condition is checked every 20 ms.
      long end = System.currentTimeMillis() + 60000;
      while (!condition.holds()) {
         if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
         Thread.sleep(20);
      }
   }

   /** Runs the task on the phone's event thread, which also paints and takes the keys */
   static void serially(final Runnable task) throws Exception {
      // A failure of the task is carried back in the array so the test thread sees it.
      final Throwable[] failure = new Throwable[1];
      final CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(GameCanvas.instance.midlet).callSerially(() -> {
         try {
            task.run();
         } catch (Throwable e) {
            failure[0] = e;
         } finally {
            done.countDown();
         }
      });
      if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("the event thread did not run the task");
      if (failure[0] != null) throw new AssertionError("the event thread failed", failure[0]);
   }

   /** Paints one more frame, as the phone does, and returns the strings it draws */
   static List<String> frame() throws Exception {
      final Screen screen = new Screen();
      // Painting on the event thread keeps the frame from racing the game's own painting.
      serially(() -> GameCanvas.instance.paint(screen));
      return screen.strings;
   }

   static int menuState() throws Exception {
      return (Byte) field(MenuController.instance, "menuState");
   }

   static int menuType() throws Exception {
      return (Byte) field(MenuController.instance, "menuType");
   }

   static Object field(Object owner, String name) throws Exception {
      // A renamed field fails here with NoSuchFieldException.
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
   }
}
