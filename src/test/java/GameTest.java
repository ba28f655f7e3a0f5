/*
 * Plays one game from the main menu and back through the emulator, with keys as the phone sends
 * them: 42 star, 35 pound, 53 fire, 56 down, and -6 and -7 the soft keys. Each step starts from
 * the screen the step before it left, so a step run alone fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game from the main menu and back, in the order a user plays it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

   @BeforeClass
   public static void start() throws Exception {
      Phone.startToMainMenu();
   }

   private static int canvasState() throws Exception {
      // The canvas state is private, so it is read reflectively; the steps expect 1 while the game
      // is on screen.
      return (Byte) Phone.field(GameCanvas.instance, "state");
   }

   /**
    * The left soft key opens the pause panel, its row 3 asks to exit, and star confirms. The wait
    * then covers the loading until some menu is set up.
    */
   private static void pauseAndEndTheGame() throws Exception {
      Phone.press(-6);
      Phone.choose(3);
      Phone.press(42);
      Phone.waitFor("the loading", () -> Phone.menuState() == 4);
      Phone.waitFor("the menus", () -> Phone.menuState() == 5 && Phone.menuType() != 0);
   }

   @Test
   public void step1NewGameShowsTheStoryThenLevelOne() throws Exception {
      Phone.choose(0);
      assertEquals(11, Phone.menuType());
      assertTrue(Phone.frame().containsAll(Arrays.asList("STORY", "*START")));
      Phone.press(42);
      assertEquals(7, Phone.menuState());
      assertEquals(1, canvasState());
      assertEquals(1, GameController.instance.progress.level);
      assertEquals(0, GameController.instance.progress.points);
      // Starting a game already writes the save record, before any play.
      assertTrue(GameCanvas.instance.intro.saved);
      assertTrue(Phone.frame().containsAll(Arrays.asList("LEVEL 1", "0", "GET READY!")));
      // While GameController.state is not 0 its banner is drawn; update clears a begun game's
      // banner after 20 frames.
      Phone.waitFor("the game to play", () -> GameController.instance.state == 0);
   }

   @Test
   public void step2PausePanelResumesAndOpensSettingsHelpAndCheat() throws Exception {
      // In play, star opens the pause panel (menu type 9).
      Phone.press(42);
      assertEquals(9, Phone.menuType());
      List<String> screen = Phone.frame();
      assertTrue(screen.toString(), screen.containsAll(Arrays.asList("PAUSE", "RESUME", "SETTINGS", "HELP", "EXIT")));
      Phone.choose(0);
      assertEquals(1, canvasState());
      // losing focus pauses as a soft key does
      Phone.serially(() -> GameCanvas.instance.hideNotify());
      Phone.waitFor("the pause panel", () -> Phone.menuType() == 9);
      Phone.choose(1);
      assertEquals(4, Phone.menuType());
      // The settings opened from the pause panel list only SOUND.
      assertEquals(Arrays.asList("SOUND"), Arrays.asList((String[]) Phone.field(MenuController.instance, "currentLabels")));
      Phone.press(35);
      assertEquals(9, Phone.menuType());
      Phone.choose(2);
      assertEquals(6, Phone.menuType());
      // The keys typed on the help page, then pound back to the panel.
      Phone.press(50, 51, 52, 50, 56, 35);
      assertEquals(9, Phone.menuType());
      Phone.press(48);
      assertEquals(1, canvasState());
      assertEquals(130, GameController.instance.progress.points);
      // the points were saved: the saved game has them
      GameController.instance.progress = new Preferences();
      GameCanvas.instance.intro.load();
      assertEquals(130, GameController.instance.progress.points);
   }

   @Test
   public void step3EndingTheGameEntersItsPointsIntoTheHighScores() throws Exception {
      // The right soft key pauses too; pound on the exit dialog (type 8) returns to the panel.
      Phone.press(-7);
      Phone.choose(3);
      assertEquals(8, Phone.menuType());
      Phone.press(35);
      assertEquals(9, Phone.menuType());
      // Fire takes the exit row again and star confirms it.
      Phone.press(53, 42);
      Phone.waitFor("the loading", () -> Phone.menuState() == 4);
      Phone.waitFor("the score table", () -> Phone.menuState() == 5 && Phone.menuType() == 5);
      // setMode(3) reads the last score at offset 16, the fifth four-byte entry, which is 0 while
      // the table has fewer than five entries; 130 > 0 sets newRecord.
      assertTrue(MenuController.instance.newRecord);
      assertTrue(Phone.frame().contains("1. 130"));
      // The first fire clears the highlight, the second returns to the main menu on HIGH SCORES,
      // row 3 once CONTINUE is listed.
      Phone.press(53);
      assertTrue(!MenuController.instance.newRecord);
      Phone.press(53);
      assertEquals(1, Phone.menuType());
      assertEquals(3, MenuController.instance.selection);
   }

   @Test
   public void step4ContinueRestoresTheSavedLevelAndPoints() throws Exception {
      assertTrue(Phone.frame().contains("CONTINUE"));
      // grant with add false replaces the points with 7 in memory, so the check below proves
      // Continue reloads the saved 130.
      GameController.instance.progress.grant((short) 7, false);
      Phone.choose(0);
      assertEquals(7, Phone.menuState());
      assertEquals(1, GameController.instance.progress.level);
      assertEquals(130, GameController.instance.progress.points);
      assertTrue(Phone.frame().contains("130"));
   }

   @Test
   public void step5NewGameWithASaveAsksFirst() throws Exception {
      // 130 again ties the best score and takes the place below it
      pauseAndEndTheGame();
      assertTrue(MenuController.instance.newRecord);
      // The field is a byte, so the expected value is cast to match.
      assertEquals((byte) 1, Phone.field(MenuController.instance, "highlightIndex"));
      Phone.press(53, 53);
      assertEquals(1, Phone.menuType());
      // With CONTINUE at row 0, NEW GAME is row 1; with a save present it first asks (type 3), and
      // pound declines.
      Phone.choose(1);
      assertEquals(3, Phone.menuType());
      assertTrue(Phone.frame().containsAll(Arrays.asList("START A NEW GAME?", "* YES", "# NO")));
      Phone.press(35);
      assertEquals(1, Phone.menuType());
      Phone.choose(1);
      // Star accepts, and the story shows; the points are 0 in memory and, after load, in the
      // record, so accepting replaced the save.
      Phone.press(42);
      assertEquals(11, Phone.menuType());
      assertEquals(0, GameController.instance.progress.points);
      GameCanvas.instance.intro.load();
      assertEquals(0, GameController.instance.progress.points);
   }
}
