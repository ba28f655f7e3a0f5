/*
 * Drives the settings, high-score and reset menus through the emulator and checks both the fields
 * in memory and what the records hold. The steps share one emulator and run in name order; records
 * are read back by new Intro objects, which read them from the store as the game does when it
 * starts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Settings, high scores and their records; a new Intro reads the records as a restart would. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest {

   @BeforeClass
   public static void start() throws Exception {
      Phone.startToMainMenu();
   }

   @Test
   public void step1MissingRecordsGiveTheDefaults() {
      // On a fresh in-memory store the scores record does not exist, so read gets null; deleting
      // the save record makes load leave saved false, and soundOn keeps the true that clear sets.
      Intro intro = new Intro();
      assertNull(intro.readScores());
      intro.clearRecord("savaData");
      intro.load();
      assertFalse(intro.saved);
      assertTrue(intro.soundOn);
   }

   @Test
   public void step2SoundOffStopsTheMusicAndIsKept() throws Exception {
      Phone.choose(1);
      assertEquals(4, Phone.menuType());
      assertTrue(Phone.frame().containsAll(Arrays.asList("SETTINGS", "SOUND", "ON", "RESET RECORDS")));
      // Fire toggles the sound off, and stopSound has closed and dropped the player.
      Phone.press(53);
      assertFalse(GameCanvas.instance.intro.soundOn);
      assertNull(Phone.field(GameCanvas.instance.intro, "player"));
      assertTrue(Phone.frame().contains("OFF"));
      Phone.press(35);
      assertEquals(1, Phone.menuType());
      Intro restarted = new Intro();
      restarted.load();
      assertFalse(restarted.soundOn);
   }

   @Test
   public void step3HighScoresShowTheFiveBestFromTheRecords() throws Exception {
      // The scores go in out of order; the table is expected to show them best first.
      MenuController.instance.insertScore(50);
      MenuController.instance.insertScore(70);
      MenuController.instance.insertScore(60);
      // the loading reads the table back from its record
      Phone.serially(() -> {
         MenuController.instance.initState(2);
         MenuController.instance.initState(3);
      });
      Phone.choose(2);
      assertEquals(5, Phone.menuType());
      List<String> screen = Phone.frame();
      // Places without a score show "---".
      assertTrue(screen.toString(), screen.containsAll(Arrays.asList("HIGH SCORES", "1. 70", "2. 60", "3. 50", "---", "#BACK")));
      Phone.press(35);
      assertEquals(1, Phone.menuType());
   }

   @Test
   public void step4ResetRecordsWipesSaveScoresAndSound() throws Exception {
      // A game is started, paused and exited so that a save exists and CONTINUE appears.
      Phone.choose(0);
      Phone.press(42);
      Phone.waitFor("the game", () -> Phone.menuState() == 7);
      Phone.press(42);
      Phone.choose(3);
      Phone.press(42);
      Phone.waitFor("the loading", () -> Phone.menuState() == 4);
      Phone.waitFor("the main menu", () -> Phone.menuState() == 5 && Phone.menuType() == 1);
      assertTrue(Phone.frame().contains("CONTINUE"));
      // With CONTINUE listed, SETTINGS is row 2, and RESET RECORDS is row 1 in it.
      Phone.choose(2);
      Phone.choose(1);
      assertEquals(10, Phone.menuType());
      assertTrue(Phone.frame().contains("RESET ALL RECORDS?"));
      // Pound declines the reset, so the sound stays off.
      Phone.press(35);
      assertEquals(4, Phone.menuType());
      assertFalse(GameCanvas.instance.intro.soundOn);
      // Fire opens the dialog again and star accepts; the reset also turns the sound back on.
      Phone.press(53, 42);
      assertEquals(4, Phone.menuType());
      assertTrue(GameCanvas.instance.intro.soundOn);
      Phone.press(35);
      assertFalse(Phone.frame().contains("CONTINUE"));
      Intro restarted = new Intro();
      restarted.load();
      assertFalse(restarted.saved);
      assertTrue(restarted.soundOn);
      assertNull(restarted.readScores());
      // The score table in memory is emptied as well as its record.
      assertArrayEquals(new int[5], (int[]) Phone.field(MenuController.instance, "scores"));
   }
}
