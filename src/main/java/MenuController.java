/*
 * Runs the front-end screens of a MIDP game as a state machine that advances one frame at a time.
 * update is called each frame to step and paint the screen, handleKey and onKeyRelease feed it
 * input, and all three share the fields below. menuState picks the phase: two splash screens, an
 * optional language list, a timed loading sequence, the menu screens in states 5 and 6, game start
 * in 7 and a closing screen in 8. Inside states 5 and 6, menuType picks the list, dialog or text
 * page. Changes are queued by setPendingMenu and setPendingSelect, which also disable keys, and
 * the next update applies them through setMenuState or setMenuType. Five scores are loaded through
 * GameCanvas.instance.intro during loading and written back by insertScore.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuController {
	
	/**
	 * Extra pixels between rows. A row's pitch is rowHeight + rowOffset, and drawTopBar also
	 * starts its black fill rowOffset pixels above the first row.
	 */
	private byte rowOffset;
	private byte lineHeight;
	/**
	 * Added to a main-menu row index to get the menu type that row opens. It is 2 with a save and
	 * 3 without, so the settings row maps to type 4 in both layouts.
	 */
	private byte indexOffset;
	private byte newGameRow;
	private byte continueRow;
	private byte visibleLines;
	/**
	 * In list menus this is the cursor row. Dialogs use it for the answer (0 confirm, 1 cancel),
	 * and text pages use it for the scroll direction (-1 or +1).
	 */
	public byte selection;
	/**
	 * Row remembered before a sub-screen opens, and put back when the sub-screen closes with Back
	 * or Cancel.
	 */
	private byte savedSelection;
	private byte scrollOffset;
	/**
	 * Screen shown inside states 5 and 6: 1 main list, 3, 8 and 10 two-choice dialogs, 4 settings,
	 * 5 scores, 9 in-game panel, and 6, 7 and 11 scrolling text pages.
	 */
	private byte menuType;
	/**
	 * Cleared by every setMenuState. In state 4 it paces loading at one step per 20 frames.
	 */
	private byte frameCounter;
	/**
	 * 0 means no state change is queued.
	 */
	private byte pendingMenu;
	/**
	 * 0 means no menu type is queued.
	 */
	private byte pendingSelect;
	private byte menuState;
	public byte lineCount;
	/**
	 * Score row drawn with the cursor bar on the score screen. -1 means no bar, and insertScore
	 * stores 10 when the new score did not place.
	 */
	private byte highlightIndex;
	
	private boolean hasSave;
	public boolean newRecord;
	/**
	 * True from state 7 until initState(2). It picks the in-game layouts and Back targets of the
	 * settings, text pages and exit dialog.
	 */
	private boolean inGame;
	private boolean keysEnabled;
	private boolean chooseLanguage;
	/**
	 * Set by UP or DOWN on a text page and cleared by onKeyRelease.
	 */
	private boolean scrollHeld;
	/**
	 * Set when the score screen opens with a new record. It keeps Back blocked until FIRE clears
	 * it.
	 */
	private boolean pendingConfirm;
	
	private int frameTimer;
	private int loadingSteps;
	/**
	 * Bottom y of the list or text area. List types get it from setMenuType, text pages from
	 * buildTextPage.
	 */
	private int bottomLimit;
	private int dialogHeight;
	private int pageHeight;
	/**
	 * Top y of the menu block. Title bars and text pages are placed relative to it.
	 */
	private int menuItemTop;
	/**
	 * y of the first row's text, topPadding below the top of its row box.
	 */
	private int listTop;

	public static final int halfWidth;
	public static final int halfHeight;
	public static final String versionText;
	/**
	 * Last pixel row of the screen. The soft-key bar is drawn up from it.
	 */
	private static final int bottomY;

	private static final int[][] splashRegions;
	private static final byte[] splashY;

	/**
	 * Five high scores, kept in descending order by insertScore.
	 */
	private int[] scores;
	private String[] scoreTexts;
	/**
	 * Prefix for the centre soft-key label on text pages, chosen by updateScrollMark from the
	 * scroll position.
	 */
	private String scrollMark;
	private String[] panelLabels;
	private String[] gameSettingsLabels;
	private String[] settingsLabels;
	/**
	 * Points at one of the label arrays. Its length sets the row count for drawing, cursor
	 * wrapping and bottomLimit.
	 */
	private String[] currentLabels;
	private String[] mainLabels;

	public Text textPage;

	private short rowHeight;
	private short topPadding;

	/**
	 * Running sum of key codes typed on text pages, checked against the cheat total in handleKey.
	 */
	public int cheatKeyAccum;
	/**
	 * Records whether the panel has reset its cursor. Clearing it makes the next type 9 start at
	 * row 0.
	 */
	public boolean panelOpened;
	/**
	 * Asks drawTopBar to repaint the game scene once behind the panel.
	 */
	public boolean showingGamePanel;
	
	public Image titleImage;
	public Image logoImage;
	public Image licenseImage;
	
	/**
	 * Set by the constructor to the most recently built controller.
	 */
	public static MenuController instance;

	/**
	 * Image load failures are swallowed and leave the field null. In state 4, update falls back to
	 * a black screen with the bar at mid-height when titleImage is null.
	 */
	public MenuController() {
		this.menuState = 0;
		this.menuType = 0;
		this.pendingMenu = 0;
		this.pendingSelect = 0;
		this.cheatKeyAccum = 0;
		this.chooseLanguage = false;
		instance = this;
		
		try {
			this.licenseImage = GameCanvas.instance.loadImage("menu_ui/License");
			this.titleImage = GameCanvas.instance.loadImage("menu_ui/maintitle");
		} catch (Exception e) {
		}
	}

	/**
	 * Sets menuState directly, not through setMenuState, so no image is released and frameTimer is
	 * not reset here.
	 */
	public final void restart() {
		this.keysEnabled = true;
		this.menuState = 1;
	}

	/**
	 * Runs intro.clear, then loads logoImage through initState(0).
	 */
	private void clearSaveAndShowLogo() {
		GameCanvas.instance.intro.clear();
		this.initState(0);
	}

	/**
	 * Runs one loading step per call. State 4 calls it with 1 to 4 in order, 20 frames apart, and
	 * each step needs the one before it. Step 2 allocates the arrays that step 3 fills, and step 3
	 * sets hasSave, which step 4 needs to build the main-menu labels. Step 0 is called from
	 * clearSaveAndShowLogo, and other values do nothing.
	 */
	public final void initState(final int state) {
		switch (state) {
		case 0: {
			try {
				this.logoImage = GameCanvas.instance.loadImage("menu_ui/logo");
			} catch (IOException e) {
			}
			return;
		}
		case 1: {
			this.lineHeight = (byte) GameCanvas.instance.font.getHeight();
			this.rowHeight = (short) (this.lineHeight + 2);
			this.topPadding = 2;
			// Centres a block tall enough for seven rows. With viewHeight 208 and font height 10:
			// 104 - ((7*14+4)>>1) - 6 = 104 - 51 - 6 = 47.
			this.menuItemTop = MenuController.halfHeight - (7 * (this.lineHeight + 4) + 4 >> 1) - 6;
			this.bottomLimit = 0;
			return;
		}
		case 2: {
			// With a new record, highlightIndex from insertScore and the pendingConfirm flag
			// survive reloading, so the score screen can show them.
			if (!this.newRecord) {
				this.highlightIndex = -1;
				this.pendingConfirm = false;
			}
			this.dialogHeight = 0;
			this.selection = 0;
			// The in-game exit confirm re-enters state 4, so replaying this step takes the
			// controller out of the in-game layouts.
			this.inGame = false;
			this.scores = new int[5];
			this.scoreTexts = new String[5];
			return;
		}
		case 3: {
			GameCanvas.instance.intro.load();
			this.hasSave = GameCanvas.instance.intro.saved;
			final byte[] data = GameCanvas.instance.intro.readScores();
			// If there is no score data, the scores stay zero. Otherwise each score is read from a
			// 4-byte slot.
			if (data != null) {
				for (byte i = 0; i < this.scores.length; ++i) {
					this.scores[i] = GameCanvas.instance.intro.readInt(data, i * 4);
				}
			}
			this.updateScoreTexts();
			return;
		}
		case 4: {
			if (this.hasSave) {
				// With a save the menu has one extra row. continueRow and newGameRow mark the two
				// rows handleKey treats specially, and indexOffset maps every other row to a menu
				// type.
				this.mainLabels = new String[7];
				this.continueRow = 0;
				this.newGameRow = 1;
				this.indexOffset = 2;
			} else {
				this.mainLabels = new String[6];
				this.newGameRow = 0;
				this.indexOffset = 3;
			}
			this.panelLabels = new String[4];
			this.settingsLabels = new String[2];
			this.gameSettingsLabels = new String[1];
			for (byte i = 0; i < this.mainLabels.length; ++i) {
				// Row i is table entry 3+i with a save and 4+i without. So the rows after the
				// extra row at the top are the same entries in both layouts.
				this.mainLabels[i] = StringTable.get((this.hasSave ? 3 : 4) + i);
			}
			// takes string table entries 0, 5, 7 and 9
			byte k = 0;
			byte step;
			// k ends at 4, the length of panelLabels, so any change to the stride or bound must
			// keep exactly four writes.
			for (byte j = 0; j < 10; j = (byte) (step + 1)) {
				this.panelLabels[k++] = StringTable.get(j);
				if (j == 0) {
					step = (byte) (j + 4);
				} else {
					step = (byte) (j + 1);
				}
			}
			for (byte i = 0; i < 2; ++i) {
				this.settingsLabels[i] = StringTable.get(10 + i);
			}
			// In game, settings shows only the first settings row, the sound toggle.
			this.gameSettingsLabels[0] = StringTable.get(10);
			break;
		}
		}
	}

	/**
	 * Rebuilds the no-save layout from initState step 4 after the records are cleared. The fresh
	 * scoreTexts entries stay null, and drawMenuItems skips them while every score is 0.
	 */
	private void resetMenu() {
		this.hasSave = false;
		this.mainLabels = new String[6];
		this.newGameRow = 0;
		this.indexOffset = 3;
		this.scores = new int[5];
		this.scoreTexts = new String[5];
		for (byte i = 0; i < this.mainLabels.length; ++i) {
			this.mainLabels[i] = StringTable.get(4 + i);
		}
	}

	/**
	 * Merges score into the descending list and drops the old fifth entry. Example: scores
	 * {500,300,100,0,0} and score 400. At i=0, 400 is not above 500, so 500 is copied. At i=1, 400
	 * > 300, so 400 goes in and highlightIndex becomes 1. Then score is 0, so 300 and 100 shift
	 * down. The result is {500,400,300,100,0}.
	 */
	public final void insertScore(int score) {
		final int[] old = new int[5];
		System.arraycopy(this.scores, 0, old, 0, this.scores.length);
		int oldIndex = 0;
		this.highlightIndex = 10;
		for (int i = 0; i < 5; ++i) {
			// The test is strict, so a score equal to an existing one goes below it. Zeroing score
			// after it is placed lets every later row copy the old entries.
			if (score > old[oldIndex]) {
				this.highlightIndex = (byte) i;
				this.scores[i] = score;
				score = 0;
			} else {
				this.scores[i] = old[oldIndex];
				++oldIndex;
			}
		}
		this.updateScoreTexts();
		// Four bytes per score, at the same offsets initState step 3 reads them from.
		final byte[] data = new byte[this.scores.length * 4];
		for (int j = 0; j < this.scores.length; ++j) {
			GameCanvas.instance.intro.writeInt(data, j * 4, this.scores[j]);
		}
		GameCanvas.instance.intro.writeScores(data);
	}

	public final void updateScoreTexts() {
		for (byte i = 0; i < this.scores.length; ++i) {
			this.scoreTexts[i] = Integer.toString(this.scores[i]);
		}
	}

	public final void setPendingMenu(final byte state) {
		// Clearing keysEnabled makes handleKey drop input until setMenuState or setMenuType applies the
		// change on the next update.
		this.pendingMenu = state;
		this.keysEnabled = false;
	}

	/**
	 * Queues a menu type the way setPendingMenu queues a state. update applies it only in states 5
	 * and 6.
	 */
	public final void setPendingSelect(final byte select) {
		this.pendingSelect = select;
		this.keysEnabled = false;
	}

	/**
	 * Applies a state. The image of the old state is released only on a real change. Then
	 * per-state counters are set, and frameCounter and pendingMenu are always cleared.
	 */
	public final void setMenuState(final byte state) {
		if (this.menuState != state) {
			this.releaseImage(this.menuState);
		}
		switch (state) {
		case 1:
		case 2:
			this.frameTimer = 0;
			break;
		case 3:
			this.selection = 0;
			break;
		case 4:
			// Loading starts at step 1. Steps 1 to 4 run in turn, and when the counter reaches 5
			// the menus open.
			this.frameTimer = 1;
			this.loadingSteps = 5;
			break;
		case 5:
			// With a new record, the score screen opens as type 5 with the blinking dialog. Otherwise
			// it goes straight to the main menu, type 1.
			if (!this.newRecord) {
				this.setPendingSelect((byte) 1);
				break;
			}
			this.pendingConfirm = true;
			this.setPendingSelect((byte) 5);
			break;
		case 6:
			this.setPendingSelect((byte) 9);
			break;
		case 7:
			this.inGame = true;
			// Hands control to the game through GameCanvas.setState.
			GameCanvas.instance.setState((byte) 1);
			break;
		case 8:
			this.frameTimer = 0;
			// Leaving state 4 released licenseImage, so the closing screen loads it again.
			try {
				this.licenseImage = GameCanvas.instance.loadImage("menu_ui/License");
			} catch (Exception ex) {
			}
		default:
			break;
		}
		this.frameCounter = 0;
		this.menuState = state;
		this.pendingMenu = 0;
		// States 2 and 4 leave keysEnabled unchanged, so keys stay ignored during the second splash and
		// the loading steps.
		if (state != 4 && state != 2) {
			this.keysEnabled = true;
		}
	}

	/**
	 * Applies the queued type. It sets currentLabels, rowOffset, listTop and selection for that
	 * screen, then bottomLimit for list screens, and re-enables keys.
	 */
	public final void setMenuType(final byte type) {
		switch (type) {
		case 1: {
			this.currentLabels = this.mainLabels;
			this.rowOffset = 4;
			// With menuItemTop 47 this is 47 + 4 + 2 = 53.
			this.listTop = this.menuItemTop + this.rowOffset + this.topPadding;
			GameCanvas.instance.intro.select(1);
			break;
		}
		case 11: {
			this.buildTextPage(type);
			break;
		}
		case 9: {
			this.showingGamePanel = true;
			this.currentLabels = this.panelLabels;
			this.rowOffset = 4;
			// The panel list starts 70 px above the bottom of the screen, over the game view.
			this.listTop = GameCanvas.viewHeight - 70 + this.rowOffset + this.topPadding;
			// selection resets only the first time the panel opens. Setting panelOpened to false
			// forces that reset again.
			if (!this.panelOpened) {
				this.selection = 0;
				this.panelOpened = true;
				break;
			}
			break;
		}
		case 4: {
			this.currentLabels = this.settingsLabels;
			// Coming back from the reset dialog (type 10) keeps the cursor on the row that opened
			// it.
			if (this.menuType != 10) {
				this.selection = 0;
			}
			this.rowOffset = 6;
			if (!this.inGame) {
				this.currentLabels = this.settingsLabels;
				this.listTop = this.menuItemTop + this.rowOffset + this.topPadding;
				break;
			}
			this.currentLabels = this.gameSettingsLabels;
			// In game, the position is nudged down from the panel's listTop, which is still set
			// from type 9.
			this.listTop += 2;
			break;
		}
		case 8:
		case 3: {
			// Dialogs start on cancel. Only the soft keys answer them, through handleKey.
			this.selection = 1;
			this.setText(StringTable.get((type == 3) ? 27 : 30));
			break;
		}
		case 10: {
			this.selection = 1;
			this.setText(StringTable.get(39));
			break;
		}
		case 5: {
			this.currentLabels = this.scoreTexts;
			this.selection = 0;
			this.rowOffset = 4;
			if (this.newRecord) {
				this.setText(StringTable.get(40));
				this.frameTimer = 0;
			}
			// frameTimer then counts frames for the blinking dialog.
			this.frameTimer = 0;
			this.listTop = this.menuItemTop + this.rowOffset + this.topPadding;
			break;
		}
		case 6:
		case 7: {
			this.buildTextPage(type);
			break;
		}
		default:
			break;
		}
		// Text pages keep the bottomLimit set in buildTextPage. For the seven-row main menu: 47 +
		// 4 + 7*(12+4) = 163.
		if (type != 6 && type != 7 && type != 11) {
			this.bottomLimit = this.menuItemTop + this.rowOffset + this.currentLabels.length * (this.rowHeight + this.rowOffset);
		}
		this.menuType = type;
		this.pendingSelect = 0;
		this.keysEnabled = true;
	}

	/**
	 * Shared set-up for types 6, 7 and 11. It wraps the page text to the screen width minus 10,
	 * resets scrolling, and sizes the visible window.
	 */
	private void buildTextPage(final byte type) {
		this.rowOffset = 0;
		this.selection = 0;
		this.scrollOffset = 0;
		this.bottomLimit = GameCanvas.viewHeight - 11;
		switch (type) {
		case 7: {
			this.textPage = new Text(StringTable.get(31) + "$r$r" + MenuController.versionText);
			break;
		}
		case 6: {
			this.textPage = new Text(StringTable.get(19) + "$r" + StringTable.get(32));
			break;
		}
		case 11: {
			this.textPage = new Text(StringTable.get(29));
			break;
		}
		}
		this.textPage.setWidth(GameCanvas.viewWidth - 10);
		this.lineCount = (byte) this.textPage.lines;
		// Two extra lines widen the scroll range, so the text can scroll two lines past its end.
		this.lineCount += 2;
		// This reduces to bottomLimit - menuItemTop. With viewHeight 208, bottomLimit is 197. With
		// menuItemTop 47, pageHeight is 150, and with font height 10, visibleLines = (150-20)/10 = 13.
		this.pageHeight = GameCanvas.viewHeight - (this.menuItemTop + (GameCanvas.viewHeight - this.bottomLimit));
		// number of text lines that fit the page, rounded up
		this.visibleLines = (byte) ((this.pageHeight - 20) / GameCanvas.instance.font.getHeight());
		if ((this.pageHeight - 20) % GameCanvas.instance.font.getHeight() > 0) {
			++this.visibleLines;
		}
	}

	/**
	 * Single text for a dialog. lineCount is used here to centre it vertically in drawDialog.
	 */
	private void setText(final String text) {
		this.textPage = new Text(text);
		this.lineCount = (byte) this.textPage.lines;
	}

	/**
	 * Called once per frame. A queued state is applied first, so the new state paints in this same
	 * frame.
	 */
	public final void update() {
		if (this.pendingMenu != 0) {
			this.setMenuState(this.pendingMenu);
		}
		switch (this.menuState) {
		case 8: {
			this.drawBackground();
			// Post-increment means the exit runs on the 32nd frame of the closing screen.
			if (this.frameTimer++ > 30) {
				GameCanvas.instance.running = false;
				GameCanvas.instance.midlet.notifyDestroyed();
				break;
			}
			break;
		}
		case 1: {
			this.drawBackground();
			// After about 51 frames, the first splash queues the second.
			if (this.frameTimer++ > 50) {
				this.setPendingMenu((byte) 2);
				break;
			}
			break;
		}
		case 2: {
			this.drawBackground();
			if (this.frameTimer++ > 50) {
				this.clearSaveAndShowLogo();
				// With chooseLanguage, the language menu (state 3) comes first. Otherwise
				// language 0 is set here and loading starts.
				if (this.chooseLanguage) {
					this.setPendingMenu((byte) 3);
					break;
				}
				new StringTable().setLanguage(0);
				// Index 0 is empty and indexes 1 to 4 hold table entries 51 to 54, read after
				// language 0 is set.
				GameCanvas.strings = new String[] { "", StringTable.get(51), StringTable.get(52), StringTable.get(53), StringTable.get(54) };
				this.setPendingMenu((byte) 4);
				break;
			}
			break;
		}
		case 3: {
			this.drawLanguageMenu(9);
			break;
		}
		case 4: {
			int y;
			// The progress bar goes below the title image, or at mid-screen without one.
			if (this.titleImage != null) {
				this.drawTitle();
				y = MenuController.halfHeight - 16 + this.titleImage.getHeight() + 10;
			}
			else {
				GameCanvas.instance.fillScreen(0);
				y = MenuController.halfHeight;
			}
			// Passes the steps done so far, frameTimer - 1, out of 4.
			GameCanvas.instance.drawProgressBar((byte)(this.frameTimer - 1), y, (byte)(this.loadingSteps - 1));
			// frameCounter 0, 20, 40 and 60 run steps 1 to 4. At 80 the counter has reached
			// loadingSteps, so the menus are queued.
			if (this.frameCounter++ % 20 == 0) {
				this.initState(this.frameTimer);
				if (this.frameTimer >= this.loadingSteps) {
					this.setPendingMenu((byte) 5);
					break;
				}
				++this.frameTimer;
				break;
			}
			break;
		}
		case 5:
		case 6: {
			// The queued type is applied before drawing, so currentLabels and listTop match the
			// screen being drawn.
			if (this.pendingSelect != 0) {
				this.setMenuType(this.pendingSelect);
			}
			switch (this.menuType) {
			case 3:
			case 8:
			case 10: {
				this.drawDialog(MenuController.halfWidth - 20, 40, (byte) 1);
				break;
			}
			case 6:
			case 7: {
				// scrollHeld stays true until onKeyRelease, so a held key scrolls one line every
				// frame.
				if (this.scrollHeld) {
					this.scrollText(this.selection);
				}
				this.drawTextPage((this.menuType == 6) ? StringTable.get(7) : StringTable.get(8));
				break;
			}
			case 5: {
				// Counts frames for the blink test in drawDialog.
				++this.frameTimer;
				if (this.pendingConfirm) {
					// The title is the main-menu label of the scores row. Entry 26 is the left
					// soft key while the confirm step is pending.
					this.drawMenuItems(this.mainLabels[this.hasSave ? 3 : 2], StringTable.get(26), null, null);
					break;
				}
				this.drawMenuItems(this.mainLabels[this.hasSave ? 3 : 2], null, null, StringTable.get(12));
				break;
			}
			case 4: {
				// The title is the main-menu label of the settings row. hasSave shifts the index
				// by one.
				this.drawMenuItems(this.mainLabels[this.hasSave ? 2 : 1], StringTable.get(13), null, StringTable.get(12));
				break;
			}
			case 9: {
				this.drawMenuItems(StringTable.get(24), StringTable.get(13), null, StringTable.get(12));
				break;
			}
			case 1: {
				this.drawMenuItems(StringTable.get(1), StringTable.get(13), null, StringTable.get(9));
				break;
			}
			case 11: {
				if (this.scrollHeld) {
					this.scrollText(this.selection);
				}
				this.drawStoryPage();
				break;
			}
			}
		}
		}
	}

	private void scrollText(final byte direction) {
		// On text pages selection carries the direction, -1 or +1, as set in handleKey. The result
		// is kept between 0 and lineCount - visibleLines, and at 0 when the text is shorter than the
		// page.
		this.scrollOffset += direction;
		if (this.scrollOffset < 0) {
			this.scrollOffset = 0;
			return;
		}
		if (this.scrollOffset > this.lineCount - this.visibleLines) {
			this.scrollOffset = (byte)Math.max(0, this.lineCount - this.visibleLines);
		}
	}

	/**
	 * Each case clips to a target rectangle and offsets licenseImage, so only a chosen part of the
	 * sheet appears.
	 */
	private void drawBackground() {
		GameCanvas.instance.fillScreen(0);
		switch (this.menuState) {
		case 8: {
			// Shows the 78 by 15 px area of licenseImage that starts at x 50, centred on screen.
			final int x = MenuController.halfWidth - 39;
			final int y = MenuController.halfHeight - 8;
			GameCanvas.instance.currentGraphics.setClip(x, y, 78, 15);
			GameCanvas.instance.currentGraphics.drawImage(this.licenseImage, x - 50, y, Graphics.TOP | Graphics.LEFT);
			GameCanvas.instance.currentGraphics.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
			GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, "(C)2006 EXAMPLE STUDIOS", MenuController.halfWidth, 13, Graphics.TOP | Graphics.HCENTER);
			GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, StringTable.get(25), MenuController.halfWidth, GameCanvas.viewHeight - 20, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		case 1: {
			for (byte i = 0; i < 2; ++i) {
				// Clipping to the target rectangle and shifting the image by the region's x and y
				// draws only that region.
				final int x = MenuController.halfWidth - (MenuController.splashRegions[i][2] >> 1);
				GameCanvas.instance.currentGraphics.setClip(x, MenuController.splashY[i], MenuController.splashRegions[i][2], MenuController.splashRegions[i][3]);
				GameCanvas.instance.currentGraphics.drawImage(this.licenseImage, x - MenuController.splashRegions[i][0], MenuController.splashY[i] - MenuController.splashRegions[i][1], Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
		case 2: {
			for (byte i = 2; i < 4; ++i) {
				int x;
				if (i == 0) {
					x = MenuController.halfWidth - (MenuController.splashRegions[i][2] >> 1) + 3;
				}
				else {
					x = MenuController.halfWidth - (MenuController.splashRegions[i][2] >> 1);
				}
				GameCanvas.instance.currentGraphics.setClip(x, MenuController.splashY[i], MenuController.splashRegions[i][2], MenuController.splashRegions[i][3]);
				GameCanvas.instance.currentGraphics.drawImage(this.licenseImage, x - MenuController.splashRegions[i][0], MenuController.splashY[i] - MenuController.splashRegions[i][1], Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
		}
	}

	/**
	 * Rows are itemHeight + 6 px apart. The rounded highlight sits behind the row at selection,
	 * and the names are drawn over it.
	 */
	private void drawLanguageMenu(final int itemHeight) {
		GameCanvas.instance.fillScreen(0);
		GameCanvas.instance.currentGraphics.drawImage(this.titleImage, MenuController.halfWidth, 0, Graphics.TOP | Graphics.HCENTER);
		final int yPosition = this.titleImage.getHeight() + 6;
		GameCanvas.instance.currentGraphics.setColor(33989);
		GameCanvas.instance.currentGraphics.fillRoundRect(0, yPosition + this.selection * (6 + itemHeight), GameCanvas.viewWidth, itemHeight, 5, 5);
		for (byte i = 0; i < StringTable.languageNames.length; ++i) {
			GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, StringTable.languageNames[i], GameCanvas.viewWidth >> 1, yPosition + 2 + i * (6 + itemHeight), Graphics.TOP | Graphics.HCENTER);
		}
		GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, "OK", 10, GameCanvas.viewHeight - 7, Graphics.TOP | Graphics.HCENTER);
		GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, "EXIT", GameCanvas.viewWidth - 10, GameCanvas.viewHeight - 7, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Centres titleImage on a black screen. The caller must make sure titleImage is not null.
	 */
	private void drawTitle() {
		GameCanvas.instance.fillScreen(0);
		GameCanvas.instance.currentGraphics.drawImage(this.titleImage, MenuController.halfWidth, MenuController.halfHeight - (this.titleImage.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Draws in layers: title bar and row boxes, then the cursor bar, then the texts, then the soft
	 * keys. So the texts lie on top of the bar.
	 */
	private void drawMenuItems(final String title, final String leftLabel, final String centerLabel, final String rightLabel) {
		this.drawTopBar(this.listTop - this.topPadding, (byte) this.currentLabels.length, title);
		if (this.menuType != 5) {
			this.drawBar(this.listTop - this.topPadding + this.selection * (this.rowHeight + this.rowOffset), this.rowHeight);
		}
		else if (this.highlightIndex != -1) {
			this.drawBar(this.listTop - this.topPadding + this.highlightIndex * (this.rowHeight + this.rowOffset), this.rowHeight);
		}
		for (byte i = 0; i < this.currentLabels.length; ++i) {
			final int y = this.listTop + i * (this.rowHeight + this.rowOffset);
			switch (this.menuType) {
			case 9: {
				GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, this.currentLabels[i], MenuController.halfWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			case 5: {
				// Empty slots (score 0) show table entry 22 in place of a number, so their null or
				// zero texts are never used.
				if (this.scores[i] != 0) {
					GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, (i + 1) + ". " + this.currentLabels[i], MenuController.halfWidth, y, Graphics.TOP | Graphics.HCENTER);
					break;
				}
				GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, StringTable.get(22), MenuController.halfWidth + 2, y, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			case 4: {
				if (i == 0) {
					GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, this.currentLabels[i], MenuController.halfWidth - 10, y, Graphics.TOP | Graphics.RIGHT);
					// Shows entry 17 or 18 for the current soundOn value next to the first
					// settings row.
					GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, GameCanvas.instance.intro.soundOn ? StringTable.get(17) : StringTable.get(18), MenuController.halfWidth + 22, this.listTop, Graphics.TOP | Graphics.HCENTER);
					break;
				}
				GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, this.currentLabels[i], MenuController.halfWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			case 1: {
				GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, this.currentLabels[i], MenuController.halfWidth, y, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			}
		}
		this.drawSoftKeyBar(leftLabel, centerLabel, rightLabel);
		// drawDialog starts with fillScreen, so while newRecord is set only the dialog is visible.
		if (this.menuType == 5 && this.newRecord) {
			this.drawDialog(MenuController.halfWidth - 20, 40, (byte) 2);
		}
	}

	/**
	 * Fills the page area, clips to its inner part, and draws visibleLines lines of textPage from
	 * scrollOffset. The clip is reset before the soft keys are drawn.
	 */
	private void drawTextPage(final String title) {
		this.drawTopBar(this.menuItemTop, (byte) 0, title);
		GameCanvas.instance.currentGraphics.setColor(12874);
		GameCanvas.instance.currentGraphics.fillRect(0, this.menuItemTop + 2, GameCanvas.viewWidth, this.pageHeight - 3);
		GameCanvas.instance.currentGraphics.setClip(0, this.menuItemTop + 9, GameCanvas.viewWidth, this.pageHeight - 16);
		this.textPage.drawRegion(GameCanvas.instance.currentGraphics, 5, this.menuItemTop + 10, this.scrollOffset, this.visibleLines);
		GameCanvas.instance.currentGraphics.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
		this.updateScrollMark();
		// The centre label gets the scroll mark in front of table entry 21.
		this.drawSoftKeyBar(null, this.scrollMark + StringTable.get(21), StringTable.get(12));
		// Shown only when the text is longer than the page, which also keeps the divisor positive.
		// The dot travels pageHeight-19 pixels. With pageHeight 150, lineCount 30, visibleLines 13 and
		// scrollOffset 17, it sits 131 px below menuItemTop+9.
		if (this.lineCount > this.visibleLines) {
			GameCanvas.instance.currentGraphics.setColor(3448998);
			GameCanvas.instance.currentGraphics.drawLine(GameCanvas.viewWidth - 5, this.menuItemTop + 9, GameCanvas.viewWidth - 5, this.bottomLimit - 8);
			GameCanvas.instance.currentGraphics.setColor(16770560);
			GameCanvas.instance.currentGraphics.fillArc(GameCanvas.viewWidth - 6, this.menuItemTop + 9 + (this.pageHeight - 19) * this.scrollOffset / (this.lineCount - this.visibleLines), 3, 3, 45, 360);
		}
	}

	/**
	 * Picks the mark for the scroll position: "`" at the top (also when the text fits the page),
	 * "_" at the last offset, "_`" in between.
	 */
	public final void updateScrollMark() {
		if (this.scrollOffset == 0) {
			this.scrollMark = "`";
			return;
		}
		if (this.scrollOffset == this.lineCount - this.visibleLines) {
			this.scrollMark = "_";
			return;
		}
		this.scrollMark = "_`";
	}

	/**
	 * Same layout as drawTextPage, but on a plain black screen with no clip. The left soft key
	 * (entry 2) starts the game.
	 */
	private void drawStoryPage() {
		GameCanvas.instance.fillScreen(0);
		this.drawTopBar(this.menuItemTop, (byte) 0, StringTable.get(20));
		this.textPage.drawRegion(GameCanvas.instance.currentGraphics, 5, this.menuItemTop + 10, this.scrollOffset, this.visibleLines);
		this.updateScrollMark();
		this.drawSoftKeyBar(StringTable.get(2), this.scrollMark + StringTable.get(21), null);
		if (this.lineCount > this.visibleLines) {
			GameCanvas.instance.currentGraphics.setColor(3448998);
			GameCanvas.instance.currentGraphics.drawLine(GameCanvas.viewWidth - 5, this.menuItemTop + 9, GameCanvas.viewWidth - 5, this.bottomLimit - 8);
			GameCanvas.instance.currentGraphics.setColor(16770560);
			GameCanvas.instance.currentGraphics.fillArc(GameCanvas.viewWidth - 6, this.menuItemTop + 9 + (this.pageHeight - 19) * this.scrollOffset / (this.lineCount - this.visibleLines), 3, 3, 45, 360);
		}
	}

	/**
	 * Style 1 shows both soft-key hints. Style 2 draws a frame and only the left hint. The frame
	 * is width*2 px wide from halfWidth - (width+1), so with halfWidth 88 and width 68 it runs
	 * from x 19 for 136 px.
	 */
	public final void drawDialog(final int width, final int height, final byte style) {
		GameCanvas.instance.fillScreen(0);
		this.dialogHeight = height;
		// Centres lineCount lines in the box. Height 40, lineHeight 10 and two lines give
		// (40-20)>>1 = 10.
		final short textOffsetY = (short)(this.dialogHeight - this.lineHeight * this.lineCount >> 1);
		final short textY = (short)(MenuController.halfHeight - (height >> 1));
		if (style == 1) {
			final short hintY = (short)(GameCanvas.viewHeight - 7);
			GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, "* " + StringTable.get(15), 2, hintY, Graphics.TOP | Graphics.LEFT);
			GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, "# " + StringTable.get(16), GameCanvas.viewWidth - 2, hintY, Graphics.TOP | Graphics.RIGHT);
		}
		else {
			GameCanvas.instance.currentGraphics.setColor(11396863);
			GameCanvas.instance.currentGraphics.drawRect(MenuController.halfWidth - (width + 1), textY, width << 1, height);
			GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, "* " + StringTable.get(26), 2, GameCanvas.viewHeight - 7, Graphics.TOP | Graphics.LEFT);
		}
		final short itemY = (short)(textY + (2 + textOffsetY));
		if (this.menuType == 5 && this.newRecord) {
			// blinking text
			if (this.frameTimer % 20 < 15) {
				this.textPage.draw(GameCanvas.instance.currentGraphics, MenuController.halfWidth, itemY, (byte) 2);
			}
		}
		else {
			this.textPage.draw(GameCanvas.instance.currentGraphics, MenuController.halfWidth, itemY, (byte) 2);
		}
	}

	/**
	 * Paints black from the top of the first row down, a 10 px title band above it, and the row
	 * boxes, or a closing line for pages. Outside the game, the area above is also cleared. In the
	 * panel, the scene is repainted only once per opening, then showingGamePanel is cleared.
	 */
	public final void drawTopBar(int baseY, final byte itemCount, final String title) {
		if (!this.inGame) {
			GameCanvas.instance.currentGraphics.setColor(0);
			GameCanvas.instance.currentGraphics.fillRect(0, 0, GameCanvas.viewWidth, baseY - this.rowOffset);
		}
		else if (this.menuType == 9 && this.showingGamePanel) {
			this.showingGamePanel = false;
			GameController.instance.drawScene();
			GameCanvas.instance.currentGraphics.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
		}
		GameCanvas.instance.currentGraphics.setColor(0);
		GameCanvas.instance.currentGraphics.fillRect(0, baseY - this.rowOffset, GameCanvas.viewWidth, GameCanvas.viewHeight - (baseY - this.rowOffset));
		GameCanvas.instance.currentGraphics.setColor(3448998);
		GameCanvas.instance.currentGraphics.fillRect(0, baseY - this.rowOffset - 8, GameCanvas.viewWidth, 10);
		GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, title, MenuController.halfWidth, baseY - this.rowOffset - 6, Graphics.TOP | Graphics.HCENTER);
		if (itemCount != 0) {
			// Line under the last row box, at baseY plus itemCount row pitches.
			GameCanvas.instance.currentGraphics.drawLine(0, baseY + itemCount * (this.rowHeight + this.rowOffset), GameCanvas.viewWidth, baseY + itemCount * (this.rowHeight + this.rowOffset));
			for (byte i = 0; i < itemCount; ++i) {
				GameCanvas.instance.currentGraphics.setColor(15191);
				GameCanvas.instance.currentGraphics.fillRect(0, baseY + i * (this.rowHeight + this.rowOffset), GameCanvas.viewWidth, this.rowHeight);
				GameCanvas.instance.currentGraphics.setColor(28053);
				GameCanvas.instance.currentGraphics.drawLine(0, baseY + i * (this.rowHeight + this.rowOffset), GameCanvas.viewWidth, baseY + i * (this.rowHeight + this.rowOffset));
				GameCanvas.instance.currentGraphics.drawLine(0, baseY + i * (this.rowHeight + this.rowOffset) + this.rowHeight, GameCanvas.viewWidth, baseY + i * (this.rowHeight + this.rowOffset) + this.rowHeight);
			}
		}
		else {
			GameCanvas.instance.currentGraphics.drawLine(0, GameCanvas.viewHeight - 11, GameCanvas.viewWidth, GameCanvas.viewHeight - 11);
		}
		GameCanvas.instance.currentGraphics.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
	}

	/**
	 * Cursor bar: a filled band with a light line on its top and bottom edges.
	 */
	public final void drawBar(final int y, final int height) {
		GameCanvas.instance.currentGraphics.setColor(33989);
		GameCanvas.instance.currentGraphics.fillRect(0, y, GameCanvas.viewWidth, height);
		GameCanvas.instance.currentGraphics.setColor(11593215);
		GameCanvas.instance.currentGraphics.drawLine(0, y, GameCanvas.viewWidth, y);
		GameCanvas.instance.currentGraphics.drawLine(0, y + height, GameCanvas.viewWidth, y + height);
	}

	/**
	 * Bottom bar with dividers 36 px in from each edge. The left and right labels get "*" and "#"
	 * prefixes, and null labels are skipped. The main menu also shows logoImage in the centre.
	 */
	public final void drawSoftKeyBar(final String leftLabel, final String centerLabel, final String rightLabel) {
		GameCanvas.instance.currentGraphics.setColor(6316128);
		GameCanvas.instance.currentGraphics.fillRect(0, MenuController.bottomY - 7, GameCanvas.viewWidth, 9);
		GameCanvas.instance.currentGraphics.setColor(9737364);
		GameCanvas.instance.currentGraphics.drawRect(-1, MenuController.bottomY - 7, GameCanvas.viewWidth + 1, 8);
		GameCanvas.instance.currentGraphics.setColor(0);
		GameCanvas.instance.currentGraphics.drawLine(36, MenuController.bottomY - 7 + 1, 36, MenuController.bottomY - 1);
		GameCanvas.instance.currentGraphics.drawLine(GameCanvas.viewWidth - 36, MenuController.bottomY - 7 + 1, GameCanvas.viewWidth - 36, MenuController.bottomY - 1);
		final int y = MenuController.bottomY - 7;
		if (leftLabel != null) {
			GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, "*" + leftLabel, 18, y, Graphics.TOP | Graphics.HCENTER);
		}
		if (centerLabel != null) {
			GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, centerLabel, MenuController.halfWidth, y, Graphics.TOP | Graphics.HCENTER);
		}
		if (rightLabel != null) {
			GameCanvas.instance.font.drawString(GameCanvas.instance.currentGraphics, "#" + rightLabel, GameCanvas.viewWidth - 18, y, Graphics.TOP | Graphics.HCENTER);
		}
		if (this.menuType == 1) {
			GameCanvas.instance.currentGraphics.drawImage(this.logoImage, MenuController.halfWidth, y + 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Choice 1 starts a new game at level 1, saves, and shows the text page type 11 before play.
	 * Any other choice discards and reloads the save, then starts play through state 7.
	 */
	private void handleChoice(final byte choice) {
		if (choice == 1) {
			GameController.instance.progress.setLevel((byte) 1);
			GameCanvas.instance.intro.save();
			this.setPendingSelect((byte) 11);
			GameController.instance.setMode((byte) 2);
		}
		else {
			GameCanvas.instance.intro.discard();
			GameCanvas.instance.intro.load();
			this.setPendingMenu((byte) 7);
			GameController.instance.setMode((byte) 2);
		}
	}

	/**
	 * Maps the key to a Canvas game action, with the digit keys and soft keys forced to fixed
	 * actions. The key or action is then handled for the current state and menu type. Every change
	 * is queued, so it takes effect on the next update.
	 */
	public final void handleKey(final int key) {
		if (!this.keysEnabled) {
			return;
		}
		int action = 0;
		// Canvas.getGameAction may throw IllegalArgumentException for codes that are not valid key
		// codes, so -6 and -7 skip it. The digit keys below, 2, 8, 5, 4 and 6, map to the Canvas
		// actions UP, DOWN, FIRE, LEFT and RIGHT.
		if (key != -7 && key != -6) {
			action = GameCanvas.instance.getGameAction(key);
		}
		if (key == Canvas.KEY_NUM2) {
			action = Canvas.UP;
		}
		else if (key == Canvas.KEY_NUM8) {
			action = Canvas.DOWN;
		}
		else if (key == Canvas.KEY_NUM5 || key == -6 || key == Canvas.KEY_STAR) {
			action = Canvas.FIRE;
		}
		else if (key == Canvas.KEY_NUM4) {
			action = Canvas.LEFT;
		}
		else if (key == Canvas.KEY_NUM6) {
			action = Canvas.RIGHT;
		}
		switch (this.menuState) {
		case 3: {
			// The right soft key leaves the application from the language list.
			if (key == -7) {
				GameCanvas.instance.midlet.notifyDestroyed();
			}
			switch (action) {
			case Canvas.UP: {
				if (this.selection > 0) {
					--this.selection;
					break;
				}
				break;
			}
			case Canvas.DOWN: {
				if (this.selection < StringTable.languageNames.length - 1) {
					++this.selection;
					break;
				}
				break;
			}
			case Canvas.FIRE: {
				new StringTable().setLanguage(this.selection);
				this.setPendingMenu((byte) 4);
				break;
			}
			}
			return;
		}
		case 5:
		case 6: {
			// With cheatOn set, key 0 in state 6 grants progress and resumes play.
			if (key == Canvas.KEY_NUM0 && this.menuState == 6 && GameController.instance.cheatOn) {
				GameController.instance.progress.grant((short) 130, true);
				GameController.instance.progress.commit();
				this.panelOpened = false;
				GameCanvas.instance.setState((byte) 1);
			}
			boolean softKeyPressed = false;
			// key codes typed on the text pages add up to the cheat code
			if (this.menuType == 6 || this.menuType == 7) {
				// A KEY_NUM2 press restarts the sum from zero unless the sum is exactly 153. In
				// that case the press is added instead.
				if (key == Canvas.KEY_NUM2 && this.cheatKeyAccum != 153) {
					this.cheatKeyAccum = 0;
					System.out.println("iKeyCheat reset");
				}
				this.cheatKeyAccum += key;
				System.out.println("iKeyCheat = " + this.cheatKeyAccum);
				if (this.cheatKeyAccum == 259) {
					System.out.println("cheat on");
					GameController.instance.cheatOn = true;
					this.cheatKeyAccum = 0;
				}
			}
			// The left soft key or * answers a dialog with confirm (selection 0). On type 11 it
			// only marks the FIRE that follows as coming from a soft key.
			if (key == -6 || key == Canvas.KEY_STAR) {
				switch (this.menuType) {
				case 3:
				case 8:
				case 10: {
					softKeyPressed = true;
					this.selection = 0;
					action = Canvas.FIRE;
					break;
				}
				case 11: {
					softKeyPressed = true;
					break;
				}
				}
			}
			// The right soft key or # answers a dialog with cancel, or acts as Back for the
			// current screen.
			if (key == -7 || key == Canvas.KEY_POUND) {
				switch (this.menuType) {
				case 8:
				case 10:
				case 3: {
					softKeyPressed = true;
					this.selection = 1;
					action = Canvas.FIRE;
					break;
				}
				case 1: {
					this.savedSelection = this.selection;
					this.setPendingSelect((byte) 8);
					break;
				}
				case 5: {
					// Back is blocked while the new-record steps are still pending. FIRE clears
					// them first.
					if (!this.newRecord && !this.pendingConfirm) {
						this.selection = this.savedSelection;
						this.setPendingSelect((byte) 1);
						break;
					}
					break;
				}
				case 4: {
					if (!this.inGame) {
						this.selection = this.savedSelection;
						GameCanvas.instance.intro.flush();
						this.setPendingSelect((byte) 1);
						break;
					}
					this.showingGamePanel = true;
					this.selection = 1;
					GameCanvas.instance.intro.flush();
					this.setPendingSelect((byte) 9);
					break;
				}
				case 9: {
					this.panelOpened = false;
					GameCanvas.instance.setState((byte) 1);
					break;
				}
				case 6:
				case 7: {
					if (!this.inGame) {
						this.selection = this.savedSelection;
						this.setPendingSelect((byte) 1);
						break;
					}
					this.showingGamePanel = true;
					this.selection = 2;
					this.setPendingSelect((byte) 9);
					break;
				}
				}
			}
			switch (action) {
			case Canvas.UP: {
				switch (this.menuType) {
				case 1:
				case 4:
				case 5:
				case 9: {
					if (this.currentLabels.length != 1) {
						// Moving up wraps from row 0 to the last row. The clamp keeps selection at
						// 0 if the list is empty.
						final byte selection = (byte)((this.selection > 0) ? (this.selection - 1) : (this.currentLabels.length - 1));
						this.selection = selection;
						if (selection < 0) {
							this.selection = 0;
						}
						break;
					}
					break;
				}
				case 6:
				case 7:
				case 11: {
					this.scrollHeld = true;
					// On text pages, selection becomes the scroll direction. The scrolling itself
					// happens in update each frame while the key is held.
					this.selection = -1;
					break;
				}
				}
				break;
			}
			case Canvas.DOWN: {
				switch (this.menuType) {
				case 1:
				case 4:
				case 5:
				case 9: {
					if (this.currentLabels.length != 1) {
						// Moving down wraps from the last row to row 0.
						this.selection = (byte)((this.selection + 1) % this.currentLabels.length);
					}
					break;
				}
				case 6:
				case 7:
				case 11: {
					this.scrollHeld = true;
					this.selection = 1;
					break;
				}
				}
				break;
			}
			case Canvas.FIRE: {
				switch (this.menuType) {
				case 1: {
					if (this.hasSave) {
						// Row continueRow goes on through handleChoice(2). Row newGameRow opens
						// dialog type 3, whose confirm clears the save and calls handleChoice(1).
						if (this.selection != this.continueRow && this.selection != this.newGameRow) {
							this.savedSelection = this.selection;
							this.setPendingSelect((byte)(this.selection + this.indexOffset));
							break;
						}
						if (this.selection == this.continueRow) {
							this.handleChoice((byte) 2);
							break;
						}
						this.savedSelection = this.selection;
						this.setPendingSelect((byte) 3);
						break;
					}
					else {
						if (this.selection != this.newGameRow) {
							this.savedSelection = this.selection;
							this.setPendingSelect((byte)(this.selection + this.indexOffset));
							break;
						}
						this.handleChoice((byte) 1);
						break;
					}
				}
				case 3:
				case 8:
				case 10: {
					// FIRE from key 5 or the game action does nothing on a dialog. Only the
					// soft-key paths above set softKeyPressed.
					if (!softKeyPressed) {
						break;
					}
					if (this.selection == 0) {
						switch (this.menuType) {
						case 8: {
							if (!this.inGame) {
								// Outside the game, confirming exit shows the closing screen,
								// state 8. In game, it resets the panel and reloads through state
								// 4.
								this.setPendingMenu((byte) 8);
								break;
							}
							GameController.instance.setMode((byte) 3);
							this.panelOpened = false;
							this.setPendingMenu((byte) 4);
							break;
						}
						case 10: {
							// Clears both named records and turns sound back on. The menu then
							// returns to settings in its no-save layout.
							GameCanvas.instance.intro.clearRecord("savaData");
							GameCanvas.instance.intro.clearRecord("totalScore");
							GameCanvas.instance.intro.soundOn = true;
							GameCanvas.instance.intro.flush();
							this.resetMenu();
							this.selection = this.savedSelection;
							this.setPendingSelect((byte) 4);
							break;
						}
						case 3: {
							if (this.hasSave) {
								this.hasSave = false;
								GameCanvas.instance.intro.clearRecord("savaData");
							}
							this.handleChoice((byte) 1);
							break;
						}
						}
						break;
					}
					switch (this.menuType) {
					case 10: {
						this.selection = this.savedSelection;
						this.setPendingSelect((byte) 4);
						break;
					}
					case 8: {
						if (!this.inGame) {
							this.selection = this.savedSelection;
							this.setPendingSelect((byte) 1);
							break;
						}
						this.selection = 3;
						this.setPendingSelect((byte) 9);
						break;
					}
					case 3: {
						this.selection = this.savedSelection;
						this.setPendingSelect((byte) 1);
						break;
					}
					}
					break;
				}
				case 5: {
					// The first press dismisses the new-record dialog. The next one returns to the
					// main menu with the cursor on the score row.
					if (this.newRecord) {
						this.newRecord = false;
						break;
					}
					if (!this.newRecord && this.pendingConfirm) {
						this.pendingConfirm = false;
						this.highlightIndex = -1;
						this.selection = (this.hasSave ? ((byte)3) : ((byte)2));
						this.setPendingSelect((byte) 1);
						break;
					}
					break;
				}
				case 4: {
					// Row 1 opens the reset dialog. Any other row toggles soundOn and stops sound
					// when it becomes off.
					if (this.selection == 1) {
						this.savedSelection = this.selection;
						this.setPendingSelect((byte) 10);
						break;
					}
					GameCanvas.instance.intro.soundOn = !GameCanvas.instance.intro.soundOn;
					if (!GameCanvas.instance.intro.soundOn) {
						GameCanvas.instance.intro.stopSound();
						break;
					}
					break;
				}
				case 9: {
					// Panel rows: 0 resume, 1 settings, 2 text page type 6, 3 exit dialog. The
					// Back and cancel paths above return the cursor to these same rows.
					switch (this.selection) {
					case 2: {
						this.setPendingSelect((byte) 6);
						break;
					}
					case 1: {
						this.setPendingSelect((byte) 4);
						break;
					}
					case 0: {
						this.panelOpened = false;
						GameCanvas.instance.setState((byte) 1);
						break;
					}
					case 3: {
						this.setPendingSelect((byte) 8);
						break;
					}
					}
					break;
				}
				case 11: {
					if (!softKeyPressed) {
						break;
					}
					// Only the left soft key leaves the type 11 page and starts play.
					this.setPendingMenu((byte) 7);
					break;
				}
				}
				break;
			}
			}
			break;
		}
		}
	}

	/**
	 * Any key release ends held scrolling on a text page.
	 */
	public final void onKeyRelease(final int keyCode) {
		if (this.menuType == 6 || this.menuType == 7 || this.menuType == 11) {
			this.scrollHeld = false;
		}
	}

	/**
	 * Drops the image that only the given state used, then asks for garbage collection on every
	 * call.
	 */
	public final void releaseImage(final int stateId) {
		switch (stateId) {
		case 4: {
			this.licenseImage = null;
			break;
		}
		case 7: {
			this.logoImage = null;
			break;
		}
		case 5: {
			if (this.titleImage != null) {
				this.titleImage = null;
				break;
			}
			break;
		}
		}
		System.gc();
	}
	
	static {
		// Runs at class load and reads GameCanvas.viewWidth, GameCanvas.viewHeight and
		// GameCanvas.instance. So this class must first be used after those are set.
		halfWidth = GameCanvas.viewWidth >> 1;
		halfHeight = GameCanvas.viewHeight >> 1;
		// Reads the MIDlet-Version attribute from the application descriptor through
		// getAppProperty.
		versionText = "VER. " + GameCanvas.instance.midlet.getAppProperty("MIDlet-Version");
		// Each row is {x, y, width, height} of a region in licenseImage. splashY holds the screen
		// y for the same row.
		splashRegions = new int[][] {
				{ 50, 0, 78, 20 },
				{ 128, 0, 52, 38 },
				{ 50, 20, 78, 16 },
				{ 0, 0, 50, 45 }
		};
		splashY = new byte[] { 29, 67, 27, 61 };
		bottomY = GameCanvas.viewHeight - 1;
	}
}
