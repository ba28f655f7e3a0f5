/*
 * Walks the menus from launch to exit in name order, all in one emulator. Menu state and type are
 * read reflectively, rows are chosen by moving down and firing, and the last step ends the MIDlet,
 * so it must stay last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus outside the game, in the order a user meets them; the last one ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

   @BeforeClass
   public static void start() throws Exception {
      Phone.start();
   }

   @Test
   public void step1StartShowsTwoSplashesThenLoadingThenMainMenu() throws Exception {
      final List<Integer> states = new ArrayList<>();
      // Only changes of state are collected, so the list is the order of distinct states however
      // many polls each lasted.
      Phone.waitFor("the main menu", () -> {
         int state = Phone.menuState();
         if (states.isEmpty() || states.get(states.size() - 1) != state) states.add(state);
         return state == 5 && Phone.menuType() == 1;
      });
      assertEquals(Arrays.asList(1, 2, 4, 5), states);
   }

   @Test
   public void step2MainMenuWrapsAndOpensExitDialog() throws Exception {
      List<String> screen = Phone.frame();
      assertTrue(screen.toString(), screen.containsAll(Arrays.asList("MAIN MENU", "NEW GAME", "SETTINGS", "HIGH SCORES", "HELP", "ABOUT", "EXIT", "*OK", "#EXIT")));
      // No save exists yet in the in-memory store, so there is no CONTINUE row.
      assertFalse(screen.contains("CONTINUE"));
      // Key 2 moves up and wraps from row 0 to the last row 5; key 8 moves down and wraps back to
      // 0.
      Phone.press(50);
      assertEquals(5, MenuController.instance.selection);
      Phone.press(56);
      assertEquals(0, MenuController.instance.selection);
      // The right soft key opens the exit dialog; pound cancels it.
      Phone.press(-7);
      assertEquals(8, Phone.menuType());
      assertTrue(Phone.frame().contains("EXIT THE GAME?"));
      Phone.press(35);
      assertEquals(1, Phone.menuType());
   }

   @Test
   public void step3HelpScrollsAndTakesTheCheatCode() throws Exception {
      // HELP is row 3 on this menu, and the main menu comes back with that row still selected.
      Phone.choose(3);
      assertEquals(6, Phone.menuType());
      List<String> screen = Phone.frame();
      assertTrue(screen.toString(), screen.containsAll(Arrays.asList("HELP", "MOVE THROUGH THE", "`SCROLL", "#BACK")));
      // More lines than fit on the page means the page scrolls.
      assertTrue("scroll bar", MenuController.instance.lineCount > (Byte) Phone.field(MenuController.instance, "visibleLines"));
      Phone.press(56);
      // One press down scrolls the first line out of view.
      assertTrue((Byte) Phone.field(MenuController.instance, "scrollOffset") > 0);
      assertFalse(Phone.frame().contains("MOVE THROUGH THE"));
      // Typing these digits on the help page turns the cheat on.
      Phone.press(50, 51, 52, 50, 56);
      assertTrue(GameController.instance.cheatOn);
      Phone.press(35);
      assertEquals(1, Phone.menuType());
      assertEquals(3, MenuController.instance.selection);
   }

   @Test
   public void step4AboutShowsTheVersionAndScrollsThoughShort() throws Exception {
      Phone.choose(4);
      assertEquals(7, Phone.menuType());
      assertTrue(Phone.frame().containsAll(Arrays.asList("ABOUT", "PROGRAM", "VER. 1.0.0")));
      // the text is shorter than its page: scrolling down keeps it at the top
      Phone.press(56, 56);
      assertEquals((byte) 0, Phone.field(MenuController.instance, "scrollOffset"));
      assertTrue(Phone.frame().containsAll(Arrays.asList("VER. 1.0.0", "`SCROLL")));
      Phone.press(35);
      assertEquals(1, Phone.menuType());
   }

   @Test
   public void step5MainMenuPlaysTrackOne() throws Exception {
      // Intro.select keeps the track it started and a non-null player while the music plays.
      assertTrue(GameCanvas.instance.intro.soundOn);
      assertNotNull(Phone.field(GameCanvas.instance.intro, "player"));
      assertEquals(1, Phone.field(GameCanvas.instance.intro, "track"));
   }

   @Test
   public void step6ExitShowsClosingScreenAndEndsTheMidlet() throws Exception {
      // EXIT is row 5; star confirms, and menu state 8 shows the closing screen until the canvas
      // stops running.
      Phone.choose(5);
      assertEquals(8, Phone.menuType());
      Phone.press(42);
      assertEquals(8, Phone.menuState());
      assertTrue(Phone.frame().contains("GOODBYE!"));
      Phone.waitFor("the MIDlet to end", () -> !GameCanvas.instance.running);
   }
}
