import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Acts as its own Runnable: the constructor starts gameThread on run(), and that loop repaints
 * after every pass for as long as the canvas exists.
 */
public final class GemsCanvas extends Canvas implements Runnable {

	//
	// ================= FIELDS =================
	//

	public gameMidlet midlet;

	// ===== SOUND =====
	public SoundPlayer soundPlayer;

	// ===== SCREEN SIZE =====
	public int screenWidth = getWidth();
	/**
	 * Height comes from GameState rather than getHeight(), so every layout below that uses
	 * screenHeight depends on that shared value.
	 */
	public int screenHeight = GameState.screenHeight;

	// ===== ANIMATION =====
	public int frameCounter = 0;
	/**
	 * Cycles through 0..1400 in run() while on screens 3, 5 or 9; drawMenuSparkles picks its
	 * sparkle phase from 300-tick windows within this range.
	 */
	public int animTick = 0;

	public int soundLevel = 2;   // 0 off, 1/2/3 volume

	/**
	 * True while the main menu's exit confirmation is shown; paint swaps the soft keys to Yes/No,
	 * and the next select key saves or deletes the records and ends the midlet.
	 */
	public boolean exitPrompt;

	// ===== IMAGES =====
	public Image logoImage;
	public Image splashImage;

	/**
	 * Set to null by unloadImages on every loadScreenImages call and after each frame of the
	 * level-won screen; the game-over, level-won and win paths reload it when they need it.
	 */
	public Image menuBackground;
	public Image menuImage;
	public Image menuHighlight;
	public Image menuElements;
	public Image aboutImage;

	public Image[] thumbImages = new Image[6]; // gallery images
	public Image galleryFrame;

	// ===== HIGH SCORES =====
	public String[] scoreNames;
	public int[] scoreValues;
	public TextField nameField;
	public StringItem nameLabel;

	public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public int fxFrame = 0;
	public Thread gameThread;
	public boolean gameStarted;
	public int score;
	public int spawnsLeft;           // how many more new pieces appear in the preview column
	public int level;

	// active falling piece
	public int dropRow;
	/**
	 * The steered gem always sits in row 0; keyPressed moves it between columns 0 and 6 by copying
	 * its value and emptying the old cell.
	 */
	public int dropCol;
	/**
	 * Cell of the gem after lockGem; run() moves it down one row per pass and follows it in
	 * lockRow until the cell below is filled or the bottom row is reached.
	 */
	public int lockRow;
	public int lockCol;

	/**
	 * Pixel pitch of board cells in drawGameBoard; set to 10 before each game, which matches the
	 * 10-pixel cell spacing drawMatchFlash assumes.
	 */
	public int cellSize;
	/**
	 * Extra offset added to every board coordinate; startGame and a retry set it to 0.
	 */
	public int gridOffset;

	public Image gameBackground;
	public Image numberImage;
	public Image spriteSheet;
	public Image loseText;
	public Image winImage;
	public Image loseImage;
	public Image gemsImage;
	public Image brightGems;
	public Image smallGems;

	public int gridRows = 11;
	public int gridCols = 8;
	public int gemKinds = 6;

	// drop speed per level
	public int dropDelay = 5000;

	/**
	 * Values 0..5 are gem kinds from randomGem, emptyGem (10) marks a free cell and 20 marks a
	 * cell that clearGroup is flashing. Column 7, rows 0-2, is the preview queue and row 0, column
	 * 6 is where each new gem appears.
	 */
	public int[][] grid = new int[gridRows][gridCols];

	// ===== GAME FLAGS =====
	private boolean gameOver;
	/**
	 * True from lockGem until run() has settled and cleared the gem; while it is true run() keeps
	 * stepping the locked gem down and the 5 and 8 keys do not lock again.
	 */
	private boolean pieceLocked = false;
	/**
	 * True while a freshly spawned gem waits in row 0 for the player; run() spawns the next gem
	 * only once this is false.
	 */
	private boolean dropping = false;
	/**
	 * Set by checkLevelGoal; it stops gem movement and board logic and switches paint to the
	 * banner, countdown and unlock screens until resetLevel clears it.
	 */
	private boolean levelWon = false;

	// ===== GAME LOGIC =====
	public Random random = new Random();
	/**
	 * A new Timer is made for each spawned gem and cancels the previous one; its task calls
	 * lockGem after dropDelay ms only if timerActive is still true when it fires.
	 */
	public Timer dropTimer;
	/**
	 * Cells of the group found by collectGroup, each stored as a "row,col" string; rebuilt on
	 * every clearGroup call and read by drawMatchFlash.
	 */
	public Vector matchCells;
	/**
	 * The timer task reads this flag only when it fires, so pausing sets it false instead of
	 * cancelling the timer.
	 */
	public boolean timerActive = false;
	/**
	 * The value 10 has two roles: it marks a free cell and it is the points per cleared gem in
	 * clearGroup.
	 */
	public int emptyGem = 10;

	/**
	 * 0 means unlocked. advanceLevel sets the entry of the won level to 0, and the constructor
	 * fills -1 only when there is no saved game, so with a save every entry starts at 0.
	 */
	public int[] unlockState = new int[6];   // -1 while the gallery image is locked
	/**
	 * Thumbnail shown by the gallery and by the level-won screen; the gallery keys keep it in 0..5
	 * and advanceLevel sets it to level - 1.
	 */
	public int galleryIndex;
	/**
	 * Points earned in the current level only; compared with the goal in checkLevelGoal and zeroed
	 * by advanceLevel and by a retry.
	 */
	public int levelPoints;
	/**
	 * Passes of run() that show a black screen after the level-up banner before the unlock screen;
	 * decremented once per pass while levelWon and set back to 5 for the next level.
	 */
	public int countdown = 5;
	public boolean flashing;
	/**
	 * Game-over animation clock, incremented once for every board cell drawn, which is 77 per
	 * frame, and reset by resetLevel; keyPressed ignores game keys while it is between 1 and 1399.
	 */
	public int animCounter;
	public boolean firstRun;
	public boolean finalLevelSeen;
	/**
	 * True when a game can be continued, either read from the record store at startup or made by
	 * leaving a game through the pause menu; it adds the continue row at the top of the main menu
	 * and shifts every menu index by one.
	 */
	public boolean hasSave;
	public int nextGem;
	/**
	 * Score at the last level win or at game start; a retry after game over puts score back to
	 * this value.
	 */
	public int savedScore;
	/**
	 * Number of flash steps in clearGroup; each step waits four 50 ms ticks, so five steps take
	 * about one second before the 150 ms pause and removal.
	 */
	public int flashCount = 5;
	public boolean rendering;
	public Image blinkImage;
	/**
	 * Index of the 22-pixel-wide frame in blinkImage, set by clearGroup to the current flash step
	 * 0..4.
	 */
	public int flashFrame;

	// ===== TICKER =====
	public int tipIndex = 0;

	/**
	 * Ticker messages shown one after another by drawTicker; advanceTicker wraps tipIndex after
	 * index 10, so the array must keep at least 11 entries.
	 */
	public String[] tips = {
			"I've grown up in exotic places like Hawaii and London.",
			"I can read and speak Hindi quite well now, something I didn't know at all! ",
			"Although I haven't met Madhuri Dixit in person, I think she's beautiful!",
			"I'm quite moody... even a small thing can change the entire mood.",
			"I'm very possessive but also loyal to the core\u2026",
			"Kaizad Gustad's 'Boom' was my Bollywood debut.",
			"In India, I started off as a model with the ace Atul Kasbekar.",
			"I absolutely hate to do my hair, and I can't stand make-up!",
			"I think everyone wants to be loved, respected, and cared for.",
			" I'm almost an incurable romantic!",
			"Don't go by my soft looks, I'm not the one easily intimidated!"
	};

	/**
	 * Left x of the scrolling message; starts at screenWidth - 40 and moves one pixel left on each
	 * advanceTicker call.
	 */
	public int tickerX;
	/**
	 * Set only while drawTicker is calling drawText, so drawText applies its edge clipping to
	 * ticker glyphs and to no other text.
	 */
	public boolean tickerMode = false;

	// ===== PAUSE MENU =====
	public int menuCount = 3;
	public boolean paused;
	/**
	 * Row 1 is the one that gets the volume bars in drawPauseMenu; the width of " Main Menu " also
	 * sizes the pause box.
	 */
	public String[] menuLabels = {"Resume", "Sound ", "Main Menu"};
	/**
	 * 0..2 selects a pause row; 3 is the exit confirmation, which drawPauseMenu draws over the box
	 * and which the up and down keys leave alone.
	 */
	public int menuSelection = 0;

	// ===== MAIN MENU =====
	public int unlockScore;
	/**
	 * Main-menu row, reused as 6..8 on the help screen and passed to activateMenuItem; the values
	 * depend on hasSave because the continue row exists only with a save.
	 */
	public byte menuCursor;
	/**
	 * 18 with a save and 0 without; moves the main-menu volume bars down by one menu row when the
	 * continue row is present.
	 */
	public int menuOffset = 0;
	/**
	 * Pixel y of the menu sparkles, kept equal to 18 + 18 × menuCursor on the main menu, so cursor
	 * 4 gives 90 and cursor 5 gives 108.
	 */
	public int cursorY = 18;

	// sparkle sprites inside the menu elements image
	public int[] sparkSrcX = {27, 34, 36, 12, 50};
	/**
	 * Source rectangles inside menuElements for the sparkle sprites: entry k is the sparkW[k] ×
	 * sparkH[k] region at (sparkSrcX[k], sparkSrcY[k]).
	 */
	public int[] sparkSrcY = {10, 0, 0, 0, 0};
	public int[] sparkW = {7, 16, 12, 12, 12};
	public int[] sparkH = {7, 16, 21, 12, 21};
	public int sparkBaseX = 50;
	/**
	 * Recomputed on every drawMenuSparkles call from the size of the image passed in; sparkles are
	 * placed at a quarter or a third of this width.
	 */
	public int sparkAreaW;
	public int sparkAreaH;

	// ===== RMS =====
	public String levelText;
	/**
	 * levelText and scoreText are what saveRecords writes; they are filled from the record store
	 * at startup and from the running game when the pause menu returns to the main menu.
	 */
	public String scoreText;
	/**
	 * Set by hideNotify during play; the next resume from the pause menu restarts the music and
	 * clears it.
	 */
	public boolean resumePending = false;

	// ===== FONTS =====
	public Image smallFontWhite;
	/**
	 * Bitmap font strips loaded on first use by drawText: glyphs sit side by side and are picked
	 * out with the offset tables below.
	 */
	public Image bigFontWhite;
	public Image whiteNumbers;
	public Image smallFontPink;
	public Image largeFontPink;
	public Image plainNumbers;

	/**
	 * textFont measures characters for line wrapping in loadText; measureFont gives the title
	 * height and width there and is the font set on the Graphics in drawTextBox.
	 */
	public Font textFont;
	public Font measureFont;

	//
	// ================= TEXT BOX STATE =================
	//

	public short titleHeight = 0;
	/**
	 * Text box geometry from loadText: outer size boxW × boxH, and the inner text area textW ×
	 * textH that remains after padding on both sides and the title row.
	 */
	public int boxW = 0;
	public int boxH = 0;
	public int textW = 0;
	public int textH = 0;
	public int padding = 0;
	/**
	 * 1-based scroll position of the text box; with pagedMode false each step moves the view by
	 * one line.
	 */
	public int page = 1;
	public int pageStart = 0;
	public boolean pagedMode = false;
	public short lineHeight = 0;
	/**
	 * One "start,length" string per wrapped line, both counted in chars of charArray.
	 */
	public Vector pageStarts;
	public boolean lastPage = false;
	public String title = "";
	/**
	 * Text of the loaded resource up to and including its '#' terminator.
	 */
	public char[] charArray;

	/**
	 * x position of each glyph inside its font strip, built in the static block as running sums of
	 * the width tables and indexed by charIndex.
	 */
	public static final int[] bigFontOffsets;
	public static final int[] smallFontOffsets;
	/**
	 * Widths of the big-font strip in charIndex order: 26 letters, then the eight shared symbol
	 * slots 26..33.
	 */
	public static final int[] bigGlyphWidths = {
			5, 5, 5, 5, 5, 5, 5, 5, 1, 5, 5, 5, 5, 5, 5,
			5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 7, 5, 5, 2,
			2, 3, 5, 3
	};
	public static final int[] smallGlyphWidths;
	public static final int[] numberOffsets;
	public static final int[] numberWidths;

	/**
	 * Lines that fit in textH, i.e. textH / lineHeight rounded down; drawTextBox draws one more
	 * line than this.
	 */
	public int linesPerPage;
	/**
	 * Characters drawText shows; with showAll false it grows by one per call to type text out
	 * across frames.
	 */
	public int charsShown;

	public RecordStore rmsRecord;
	/**
	 * Raw strings read by loadRecords: rmsScore from record 2 and rmsLevel from record 1.
	 */
	public String rmsScore = "";
	public String rmsLevel = "";
	/**
	 * True when the save came from the record store; continuing such a save builds a fresh board
	 * with resetLevel instead of resuming a board held in memory.
	 */
	public boolean loadedFlag;

	static {
		// Each offset table is the running sum of its width table, so glyph k starts where glyphs
		// 0..k-1 end; for the big font index 8 gets offset 40 and index 9 offset 41, because glyph
		// 8 is only 1 pixel wide.
		int pos = 0;

		bigFontOffsets = new int[bigGlyphWidths.length];
		pos = 0;
		for (int i = 0; i < bigFontOffsets.length; i++) {
			if (i > 0) {
				bigFontOffsets[i] = pos;
				pos += bigGlyphWidths[i];
			} else {
				bigFontOffsets[0] = 0;
				pos += bigGlyphWidths[0];
			}
		}

		// Small-font widths in charIndex order; their offsets for indexes 6, 7 and 8 come out as
		// 24, 29 and 33, since glyph 6 is 5 pixels wide.
		smallGlyphWidths = new int[]{
				4, 4, 4, 4, 4, 4, 5, 4, 1, 3, 4, 1, 5, 4, 4, 4, 4,
				4, 4, 4, 4, 4, 5, 4, 4, 4, 2, 1, 1, 1, 3, 1,
				7, 2};

		smallFontOffsets = new int[smallGlyphWidths.length];
		pos = 0;
		for (int i = 0; i < smallFontOffsets.length; i++) {
			if (i > 0) {
				smallFontOffsets[i] = pos;
				pos += smallGlyphWidths[i];
			} else {
				smallFontOffsets[0] = 0;
				pos += smallGlyphWidths[0];
			}
		}

		// Every digit is 5 pixels wide, so digit d starts at 5 × d in the number strip.
		numberWidths = new int[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5};

		numberOffsets = new int[numberWidths.length];
		pos = 0;
		for (int i = 0; i < numberOffsets.length; i++) {
			if (i > 0) {
				numberOffsets[i] = pos;
				pos += numberWidths[i];
			} else {
				numberOffsets[0] = 0;
				pos += numberWidths[0];
			}
		}
	}


	/**
	 * Takes the sound player of midlet.gameCanvas, so that object must exist before this one;
	 * loads the splash images, starts the game thread and restores a saved level and score.
	 */
	public GemsCanvas(gameMidlet midlet) {

		this.midlet = midlet;
		soundPlayer = midlet.gameCanvas.soundPlayer;

		try {
			logoImage = Image.createImage("/jlogo.png");
			splashImage = Image.createImage("/spl.png");
		} catch (Exception e) {
			System.out.println("Can not load Images  " + e);
		}

		// The thread starts before loadRecords and the fields below are set, so run() may already
		// be looping on screen 0 while the constructor finishes.
		gameThread = new Thread(this);
		gameThread.start();

		menuCursor = 0;

		loadRecords();

		System.out.println("Before throwing exception   " + hasSave + " rmsLevel  " + rmsLevel + " rmsScore " + rmsScore);

		// With a saved game unlockState keeps its default zeros, so every gallery image counts as
		// unlocked; without one all six start locked at -1.
		if (hasSave) {
			try {
				scoreText = rmsScore;
				levelText = rmsLevel;
				// A non-numeric stored string throws here; the exception is printed and level and
				// score keep whatever was set before the failing parse.
				level = Integer.parseInt(rmsLevel);
				savedScore = Integer.parseInt(rmsScore);
				score = savedScore;
			} catch (Exception e) {
				System.out.println("Exception here 1 is:  " + e);
			}
		} else {
			for (int i = 0; i < unlockState.length; i++) {
				unlockState[i] = -1;
			}
		}

		firstRun = true;
		setFullScreenMode(true);
	}


	//
	// ================= GAME START =================
	//

	private void startGame() {

		// Runs when the player starts a new game from the how-to-play text. Loading the board
		// images first also drops menuBackground and the splash through unloadImages.
		loadScreenImages((byte) 4);

		// A new game removes any continue point, so the menu loses its continue row and exiting
		// from the menu deletes the stored records.
		hasSave = false;

		cellSize = 10;
		gridOffset = 0;

		score = 0;
		savedScore = 0;
		levelPoints = 0;
		level = 1;

		gameStarted = true;

		resetLevel();
		gameOver = false;

		// Set after resetLevel has already scheduled the first drop timer; the timer reads the
		// flag only when it fires, dropDelay ms later.
		timerActive = true;

		tickerX = screenWidth - 40;
		tipIndex = 0;

	}


	//
	// ================= LEVEL MANAGEMENT =================
	//

	private void resetLevel() {

		// Rebuilds the board for the current level without touching the score: it sets the spawn
		// count and drop delay (level 3 gives 3500 ms, any level above 6 gives 1500), empties
		// every cell, refills the preview column and spawns the first gem, which also schedules
		// its drop timer.
		animCounter = 0;
		gemKinds = 6;

		// level based difficulty
		if (level >= 7) spawnsLeft = 2000;
		else spawnsLeft = 1000;

		// drop speed tuning
		if (level == 1) dropDelay = 5000;
		else if (level == 2) dropDelay = 4750;
		else if (level == 3) dropDelay = 3500;
		else if (level == 4) dropDelay = 3250;
		else if (level == 5) dropDelay = 3000;
		else if (level == 6) dropDelay = 2700;
		else if (level > 6) dropDelay = 1500;

		dropRow = 0;
		dropCol = 0;
		// Row 8 and column 8 are placeholders; run() reads lockRow and lockCol only after lockGem
		// has overwritten them and set pieceLocked.
		lockRow = 8;
		lockCol = 8;

		pieceLocked = false;
		dropping = false;

		// clear grid
		for (int r = 0; r < gridRows; r++)
			for (int c = 0; c < gridCols; c++)
				grid[r][c] = emptyGem;

		// initial random gems in the preview column
		for (int r = 0; r < 3; r++)
			grid[r][7] = randomGem(gemKinds);

		// spawnPiece moves the first preview gem into row 0, column 6 and queues another, so after
		// this call the preview holds two of the three initial gems and one new one.
		spawnPiece();

		levelWon = false;
		repaint();
	}


	//
	// ================= SPAWN FALLING PIECE =================
	//

	private void spawnPiece() {

		// move the first preview gem into play and shift the preview up
		grid[0][6] = grid[0][7];
		// The queue moves up one cell: rows 1 and 2 of column 7 become rows 0 and 1, and row 2 is
		// refilled below.
		grid[0][7] = grid[1][7];
		grid[1][7] = grid[2][7];

		// new piece generation
		nextGem = randomGem(gemKinds);

		// While spawnsLeft is above 3 a new gem fills the last preview cell; at 3 or less an empty
		// cell is queued instead, so the queue drains and empty cells reach the drop position.
		if (spawnsLeft > 3) {

			// avoid two identical gems in a row in the preview
			if (grid[1][7] == nextGem) {

				// A new gem equal to the one above it in the queue is bumped to the next kind,
				// wrapping 6 to 0; with grid[1][7] = 5, a roll of 5 becomes 0.
				if (nextGem == 6) {
					nextGem = 0;
				} else {
					nextGem++;
					if (nextGem == 6) nextGem = 0;
				}
			}

			grid[2][7] = nextGem;

		} else {
			grid[2][7] = emptyGem;
		}

		// The countdown keeps going below 3, so the empty feed continues until resetLevel sets
		// spawnsLeft again.
		spawnsLeft--;

		// falling piece starts at top
		dropRow = 0;
		// Column 6 is the right-most playable column, and the right key stops here, so every gem
		// starts against the preview column.
		dropCol = 6;
		dropping = true;

		repaint();

		// auto lock timer; one still pending from the level before is cancelled
		if (dropTimer != null)
			dropTimer.cancel();
		dropTimer = new Timer();
		dropTimer.schedule(new TimerTask() {
			public final void run() {
				if (timerActive)
					lockGem();
			}
		}, dropDelay);
	}


	//
	// ================= MATCH CLEAR =================
	//

	private synchronized void clearGroup(int i, int j) {

		// Runs on the game thread from run() and again from dropGems after gems settle, so one
		// locked gem can set off a chain of clears. synchronized keeps two clears from
		// interleaving, while lockGem and the key handler can still change fields during the
		// sleeps below.
		matchCells = new Vector();
		collectGroup(i, j);

		// Groups of one or two cells are left in place; three or more connected cells of one value
		// are flashed and removed.
		if (matchCells.size() > 2) {

			// flashing animation
			for (int flash = 0; flash < flashCount; flash++) {

				flashing = true;
				flashFrame = flash;

				Enumeration e2 = matchCells.elements();

				while (e2.hasMoreElements()) {

					String s = e2.nextElement().toString();
					int cp = s.indexOf(",");

					int x = Integer.parseInt(s.substring(0, cp));
					int y = Integer.parseInt(s.substring(cp + 1, s.length()));

					// Value 20 has no sprite in drawGameBoard and equals no gem kind, so these
					// cells show only the blink frame and cannot join another group.
					// drawMatchFlash empties them on each paint and this loop marks them again on
					// each step, so they end empty either way.
					grid[x][y] = 20;
				}

				try {
					// Each flash step waits 4 × 50 ms and keeps the ticker moving during the wait.
					for (int k = 0; k < 4; k++) {
						Thread.sleep(50);
						advanceTicker();
					}
				} catch (Exception ex) {
				}

				repaint();
			}

			flashing = false;

			try {
				Thread.sleep(150);
			} catch (Exception ex) {
			}

			// remove gems
			Enumeration e3 = matchCells.elements();

			while (e3.hasMoreElements()) {

				String s = e3.nextElement().toString();
				int cp = s.indexOf(",");

				int x = Integer.parseInt(s.substring(0, cp));
				int y = Integer.parseInt(s.substring(cp + 1, s.length()));

				grid[x][y] = emptyGem;
			}

			// Each cleared gem adds emptyGem (10) points to both totals; a four-gem group adds 40
			// to score and 40 to levelPoints.
			score += emptyGem * matchCells.size();
			levelPoints += emptyGem * matchCells.size();

			// Closing the gaps can form new groups; dropGems rechecks one moved gem and may call
			// back into clearGroup.
			dropGems();
		}
	}


	//
	// ================= GEM DROP =================
	//

	private void dropGems() {

		// Lets gems fall into gaps left by a clear, leaving row 0 (the drop row) and column 7 (the
		// preview) untouched. Rows are scanned downward from 2, so a gap two rows tall is closed
		// on two successive rows of the same scan and a stack reaches the floor in one call.
		int fi = 0;
		int fj = 0;

		for (int i = 2; i < gridRows; i++)
			for (int j = 0; j < gridCols - 1; j++) {

				// A free cell with a gem directly above it starts a one-row shift of that column's
				// stack.
				if (grid[i][j] == emptyGem && grid[i - 1][j] != emptyGem) {

					// k walks up the stack copying each cell down, and stops at the first cell
					// whose upper neighbour k - 2 is free: it clears the old top and records the
					// new top. Gems at rows 5 and 6 over a free row 7 end at rows 6 and 7, with
					// row 5 freed and fi = 6.
					for (int k = i; k >= 2; k--) {

						grid[k][j] = grid[k - 1][j];

						if (grid[k - 2][j] == emptyGem) {

							grid[k - 1][j] = emptyGem;
							fi = k;
							fj = j;

							break;
						}
					}
				}
			}

		System.out.println("f_i   " + fi + "  f_j    " + fj);

		// fi stays 0 when nothing moved, since any recorded row is at least 2; only the last
		// recorded top gem is rechecked for a new group.
		if (fi != 0)
			clearGroup(fi, fj);
	}


	//
	// ================= MATCH COLLECTION =================
	//

	private void collectGroup(int i, int j) {

		// Depth-first flood fill from (i, j) over orthogonal neighbours of equal value. A
		// neighbour is followed only if its "row,col" string is not yet in matchCells, so each
		// cell is listed once.
		matchCells.addElement("" + i + "," + j);

		// A left neighbour exists only when j > 0.
		if (j - 1 != -1) {

			if (grid[i][j] == grid[i][j - 1]) {

				boolean b1 = false;

				Enumeration e = matchCells.elements();

				while (e.hasMoreElements()) {

					String tempStr = e.nextElement().toString();
					int comma = tempStr.indexOf(",");

					int u = Integer.parseInt(tempStr.substring(0, comma));
					int v = Integer.parseInt(tempStr.substring(comma + 1, tempStr.length()));

					if (i == u && j - 1 == v) {
						b1 = true;
						break;
					}
				}

				if (b1 == false)
					collectGroup(i, j - 1);

			}
		}

		// The right check stops short of column gridCols - 1, so preview gems in column 7 never
		// join a group.
		if (j + 1 != gridCols - 1) {

			if (grid[i][j] == grid[i][j + 1]) {

				boolean b1 = false;

				Enumeration e = matchCells.elements();

				while (e.hasMoreElements()) {

					String tempStr = e.nextElement().toString();
					int comma = tempStr.indexOf(",");

					int u = Integer.parseInt(tempStr.substring(0, comma));
					int v = Integer.parseInt(tempStr.substring(comma + 1, tempStr.length()));

					if (i == u && j + 1 == v) {
						b1 = true;
						break;
					}
				}

				if (b1 == false)
					collectGroup(i, j + 1);

			}
		}

		// The upward check stops before row 0, so the gem being steered in the drop row never
		// joins a group; callers must pass a row of 1 or more.
		if (i - 1 != 0) {

			if (grid[i][j] == grid[i - 1][j]) {

				boolean b1 = false;

				Enumeration e = matchCells.elements();

				while (e.hasMoreElements()) {

					String tempStr = e.nextElement().toString();
					int comma = tempStr.indexOf(",");

					int u = Integer.parseInt(tempStr.substring(0, comma));
					int v = Integer.parseInt(tempStr.substring(comma + 1, tempStr.length()));

					if (i - 1 == u && j == v) {
						b1 = true;
						break;
					}
				}

				if (b1 == false)
					collectGroup(i - 1, j);

			}
		}

		// Downward neighbours are followed as far as the last row, gridRows - 1.
		if (i + 1 != gridRows) {

			if (grid[i][j] == grid[i + 1][j]) {

				boolean b1 = false;

				Enumeration e = matchCells.elements();

				while (e.hasMoreElements()) {

					String tempStr = e.nextElement().toString();
					int comma = tempStr.indexOf(",");

					int u = Integer.parseInt(tempStr.substring(0, comma));
					int v = Integer.parseInt(tempStr.substring(comma + 1, tempStr.length()));

					if (i + 1 == u && j == v) {
						b1 = true;
						break;
					}
				}

				if (b1 == false)
					collectGroup(i + 1, j);
			}
		}
	}


	//
	// ================= RANDOM GEM =================
	//

	private int randomGem(int max) {
		// The remainder of a signed int lies in -(max - 1)..max - 1, so its absolute value is
		// 0..max - 1; with max 6 the kinds are 0..5.
		int x = random.nextInt();
		return Math.abs(x % max);
	}


	//
	// ================= TIMER CONTROL =================
	//

	private void restartDropTimer() {

		// Used whenever play resumes: from the menu, the pause menu, a retry, or the 5 key before
		// play starts. The fresh timer runs for the full dropDelay, so the current gem gets its
		// whole time again.
		if (dropTimer != null)
			dropTimer.cancel();

		dropTimer = new Timer();

		dropTimer.schedule(new TimerTask() {
			public final void run() {
				if (timerActive)
					lockGem();
			}
		}, dropDelay);

		gameStarted = true;
		timerActive = true;

		repaint();
	}


	//
	// ================= LOCK PIECE =================
	//

	public final void lockGem() {

		// Runs on the timer thread when the drop delay expires, or on the event thread from the 5
		// and 8 keys. It only records where the gem is; run() does the falling, the game-over test
		// and the clearing. dropTimer must already exist, which spawnPiece ensures once resetLevel
		// has run.
		dropTimer.cancel();

		lockRow = dropRow;
		lockCol = dropCol;

		dropping = false;
		pieceLocked = true;
	}


	//
	// ================= MAIN LOOP =================
	//

	public final void run() {

		// Loops without end: each pass advances the counters of the current screen, runs one step
		// of board logic on the game screen and repaints. Screens 3, 5 and 9 have no sleep here,
		// so animTick advances as fast as passes run.
		while (true) {

			switch (GameState.screenState) {

				case 0:
				case 2:
					// On the splash this gives 31 passes of 100 ms, about three seconds, before
					// drawSplash moves to the sound prompt.
					frameCounter++;
					try {
						Thread.sleep(100);
					} catch (Exception ex) {
					}
					break;

				case 3:
				case 5:
				case 9:
					animTick++;
					if (animTick > 1400)
						animTick = 0;
					break;

				case 4:

					// gameStarted stays false until a game is started or continued, so no board
					// logic runs before that.
					if (gameStarted) {

						if (pieceLocked && !gameOver && !levelWon && !paused) {

							// One row per pass: with this sleep and the one at the end of the
							// case, a locked gem falls about one row every 100 ms.
							if (lockRow + 1 != gridRows &&
									grid[lockRow + 1][lockCol] == emptyGem) {

								grid[lockRow + 1][lockCol] = grid[lockRow][lockCol];
								grid[lockRow][lockCol] = emptyGem;
								lockRow++;

							} else if (grid[1][lockCol] != emptyGem) {

								try {
									if (menuBackground == null)
										menuBackground = Image.createImage("/menuBg.png");

									if (loseText == null)
										loseText = Image.createImage("/loseTxt.png");

									if (loseImage == null)
										loseImage = Image.createImage("/ulose.png");

								} catch (Exception e) {
									System.out.println("Can not load u lose img in run() " + e);
								}

								gameOver = true;

							} else {

								// A piece the drop timer locks during the clear is in row 0; it
								// stays locked and falls on the next pass.
								clearGroup(lockRow, lockCol);
								if (lockRow > 0)
									pieceLocked = false;

								// Checked after every settled gem, so a level can end on points
								// from a chain of clears.
								checkLevelGoal();
							}

							// A new piece spawns only once the previous one is no longer dropping
							// and has left row 0. Until then pieceLocked stays true and this branch
							// keeps running.
							if (!dropping && lockRow > 0)
								spawnPiece();

							try {
								Thread.sleep(50);
								advanceTicker();
							} catch (Exception ex) {
							}
						}

						if (levelWon && !gameOver && countdown > 0)
							countdown--;

						// GameState.levelingUp is the level-up banner flag set by
						// checkLevelGoal. fxFrame steps the banner animation every 100 ms. After
						// 16 frames (about 1.7 s) the banner ends and advanceLevel records the unlock.
						if (GameState.levelingUp) {

							fxFrame++;

							if (fxFrame > 16) {
								GameState.levelingUp = false;
								fxFrame = 0;
								advanceLevel();
							}

							try {
								Thread.sleep(100);
							} catch (Exception ex) {
							}
						}
					}

					// This second 50 ms sleep also runs on screen 4 before a game starts and on
					// the level-won screens, which keeps the ticker moving there.
					if (!gameOver && !paused) {
						try {
							Thread.sleep(50);
							advanceTicker();
						} catch (Exception ex) {
						}
					}

					break;

				default:
					break;
			}
			repaint();
		}
	}


	//
	// ================= LEVEL GOAL CHECK =================
	//

	private void checkLevelGoal() {

		// Goals and bonuses for levels 1..6 are 200/+100, 600/+100, 800/+200, 1000/+200, 2000/+300
		// and 4000/+300; above level 6 there is no goal, so play goes on until the board fills.
		// Winning level 1 at 210 level points adds 100 to score, and savedScore takes that total
		// for a later retry.
		if (level == 1) {

			if (levelPoints >= 200) {
				levelWon = true;
				GameState.levelingUp = true;
				score += 100;
				savedScore = score;
			}

		} else if (level == 2) {

			if (levelPoints >= 600) {
				levelWon = true;
				GameState.levelingUp = true;
				score += 100;
				savedScore = score;
			}

		} else if (level == 3) {

			if (levelPoints >= 800) {
				levelWon = true;
				GameState.levelingUp = true;
				score += 200;
				savedScore = score;
			}

		} else if (level == 4) {

			if (levelPoints >= 1000) {
				levelWon = true;
				GameState.levelingUp = true;
				score += 200;
				savedScore = score;
			}

		} else if (level == 5) {

			if (levelPoints >= 2000) {
				levelWon = true;
				GameState.levelingUp = true;
				score += 300;
				savedScore = score;
			}

		} else if (level == 6) {
			if (levelPoints >= 4000) {
				levelWon = true;
				GameState.levelingUp = true;
				score += 300;
				savedScore = score;

				// Level 6 is the last goal; the images of the final win screen are loaded now
				// because paint draws them as soon as finalLevelSeen is set.
				try {

					if (loseText == null)
						loseText = Image.createImage("/loseTxt.png");

					if (loseImage == null)
						loseImage = Image.createImage("/ulose.png");

					if (winImage == null)
						winImage = Image.createImage("/uwin.png");

				} catch (Exception e) {
					System.out.println("Can not load u lose img in run() " + e);
				}
			}
		}
	}


	//
	// ================= AFTER LEVEL-UP ANIMATION =================
	//

	// first unlocks the level's gallery image, on the next call moves to the next level
	private void advanceLevel() {

		// Called once when the level-up banner ends. Winning level 2 with its image locked sets
		// unlockState[1] = 0 and galleryIndex = 1, and the level stays 2 until the player presses
		// 5 on the unlock screen; if that image was already unlocked the next level starts here
		// directly.
		if (unlockState[level - 1] != 0) {

			unlockState[level - 1] = 0;

			galleryIndex = level - 1;

		} else {
			level++;
			gameStarted = true;
			countdown = 5;

			resetLevel();
		}

		levelPoints = 0;
	}


	//
	// ================= SOFT KEY DRAW =================
	//

	private void drawSoftKeys(String leftKey, String rightKey, Graphics g) {

		// The left label starts at x 3, since (w + 6 - w) >> 1 is 3 for any width; the right label
		// starts at screenWidth - w - 3, so "No" (width 10) is drawn at screenWidth - 13. Both sit
		// 10 pixels above the bottom, and an empty label is skipped.
		if (leftKey.length() > 0) {
			drawText(g, leftKey, (textWidth(leftKey) + 6 - textWidth(leftKey)) >> 1,
					screenHeight - 10, 1, true, 1);
		}

		if (rightKey.length() > 0) {
			drawText(g, rightKey,
					screenWidth - (textWidth(rightKey) + 5)
							+ ((textWidth(rightKey) + 6 - textWidth(rightKey)) >> 1) - 1,
					screenHeight - 10, 1, true, 1);
		}
	}


	//
	// ================= IMAGE LOADING =================
	//

	private void loadScreenImages(byte screen) {

		// Screen 3 loads the menu, gallery and help images and screen 4 the board sprites; any
		// other value only unloads. A failed load is printed, and the images after it in that
		// group stay unloaded.
		unloadImages();

		switch (screen) {

			case 3:

				try {

					menuBackground = Image.createImage("/menuBg.png");
					menuImage = Image.createImage("/menu.png");
					menuHighlight = Image.createImage("/menuRollover.png");
					menuElements = Image.createImage("/menuElements.png");

					aboutImage = Image.createImage("/about.png");

					for (int i = 0; i < 6; i++)
						thumbImages[i] = Image.createImage("/i" + i + ".png");

					galleryFrame = Image.createImage("/gal1.png");

				} catch (Exception e) {
					System.out.println("Can not load MENU images  " + e);
				}

				break;


			case 4:

				try {

					gameBackground = Image.createImage("/game.png");
					numberImage = Image.createImage("/nos.png");
					spriteSheet = Image.createImage("/sprite1.png");
					blinkImage = Image.createImage("/blinks.png");
					gemsImage = Image.createImage("/gems.png");
					brightGems = Image.createImage("/brightGems.png");
					smallGems = Image.createImage("/smallGems.png");

				} catch (Exception e) {
					System.out.println("Can not load GAME images  " + e);
				}

				break;

			default:
				break;
		}
	}


	//
	// ================= UNLOAD IMAGES =================
	//

	private void unloadImages() {

		// Releases only splashImage and menuBackground; every other image stays referenced, so the
		// menu images stay loaded during play.
		try {

			if (splashImage != null)
				splashImage = null;

			if (menuBackground != null)
				menuBackground = null;
		} catch (Exception e) {
			System.out.println("Can not unload Images   " + e);
		}
	}


	//
	// ================= PAINT =================
	//

	public final void paint(Graphics g) {

		// Fills the frame with the background colour (184, 20, 79) and then draws the screen
		// chosen by GameState.screenState; values without a case, such as 9, show only that
		// colour.
		g.setColor(184, 20, 79);
		g.fillRect(0, 0, screenWidth, screenHeight);

		switch (GameState.screenState) {

			case 0:
				drawSplash(g);
				break;

			case 1:
				drawSoundPrompt(g);
				drawSoftKeys("Yes", "No", g);
				break;

			case 2:
				drawIntro(g);
				break;

			case 3:
				drawMainMenu(g);
				if (exitPrompt == false) {
					drawSoftKeys("Select", "Exit", g);
				} else if (exitPrompt == true) {
					drawSoftKeys("Yes", "No", g);
				}
				break;

			case 4:
				drawGameBoard(g);
				break;

			case 5:
				drawHelpScreen(g);
				drawSoftKeys("Select", "Back", g);
				break;

			case 6:
				// Screens 6 and 7 share the text box; drawTextBox picks the title art from
				// screenState.
				drawTextBox(g, 8, 30, 1, 1, 7589871);
				drawSoftKeys("", "Back", g);
				break;

			case 7:
				drawTextBox(g, 8, 30, 1, 1, 7589871);
				drawSoftKeys("", "Back", g);
				break;

			case 8:
				drawScoreList(g);
				drawSoftKeys("", "Back", g);
				break;

			case 11:
				drawUnlockScreen(g);
				drawSoftKeys("", "Back", g);
				break;

			case 13:
				// The intro text box starts at y 15 instead of 30.
				drawTextBox(g, 8, 15, 1, 1, 7589871);
				drawSoftKeys("Next", "Back", g);
				break;

			case 14:
				drawTextBox(g, 8, 30, 1, 1, 7589871);
				drawSoftKeys("Next", "Back", g);
				break;

			default:
				break;
		}
	}


	//
	// ================= GAME BOARD =================
	//

	private void drawGameBoard(Graphics g) {


		// Draws the board, score and ticker, then overlays whichever of the level-up banner,
		// level-won screens, game-over screen or pause menu applies. Each gem cell is clipped to
		// 9×10 and the gem strip is shifted left 9 pixels per kind, so kind 3 shows strip x
		// 27..35.
		int dx = 2;
		int dy = 2;

		rendering = true;

		if (rendering) {

			g.drawImage(gameBackground, 0, 0, Graphics.LEFT | Graphics.TOP);

			int px = dx;
			int py = dy;
			int i;

			for (i = 0; i < gridRows; i++) {

				for (int j = 0; j < gridCols; j++) {

					// Column 7 is the preview: its cells sit one more pixel lower per row (py + i
					// + 1), and the first cell is drawn under a (-2, -1) translation that is
					// undone after the cell.
					if (j == 7) {

						if (i == 0 && j == 7)
							g.translate(-2, -1);

						g.setClip(px + 2 + gridOffset, py + i + 1 + gridOffset, 9, 10);

						if (grid[i][j] == 0)
							g.drawImage(gemsImage, px + 2 + gridOffset - 0, py + i + 1 + gridOffset, 20);
						else if (grid[i][j] == 1)
							g.drawImage(gemsImage, px + 2 + gridOffset - 9, py + i + 1 + gridOffset, 20);
						else if (grid[i][j] == 2)
							g.drawImage(gemsImage, px + 2 + gridOffset - 18, py + i + 1 + gridOffset, 20);
						else if (grid[i][j] == 3)
							g.drawImage(gemsImage, px + 2 + gridOffset - 27, py + i + 1 + gridOffset, 20);
						else if (grid[i][j] == 4)
							g.drawImage(gemsImage, px + 2 + gridOffset - 36, py + i + 1 + gridOffset, 20);
						else if (grid[i][j] == 5)
							g.drawImage(gemsImage, px + 2 + gridOffset - 45, py + i + 1 + gridOffset, 20);
						else if (grid[i][j] == 6)
							g.drawImage(gemsImage, px + 2 + gridOffset - 54, py + i + 1 + gridOffset, 20);
						else if (grid[i][j] == 7)
							g.drawImage(gemsImage, px + 2 + gridOffset, py + i + 1 + gridOffset, 20);

					} else {

						// Empty (10) and flashing (20) values match no branch, so those cells show
						// only the background.
						if (!gameOver) {

							g.setClip(px + gridOffset - 0, py + gridOffset, 9, 10);

							if (grid[i][j] == 0)
								g.drawImage(gemsImage, px + gridOffset - 0, py + gridOffset, 20);
							else if (grid[i][j] == 1)
								g.drawImage(gemsImage, px + gridOffset - 9, py + gridOffset, 20);
							else if (grid[i][j] == 2)
								g.drawImage(gemsImage, px + gridOffset - 18, py + gridOffset, 20);
							else if (grid[i][j] == 3)
								g.drawImage(gemsImage, px + gridOffset - 27, py + gridOffset, 20);
							else if (grid[i][j] == 4)
								g.drawImage(gemsImage, px + gridOffset - 36, py + gridOffset, 20);
							else if (grid[i][j] == 5)
								g.drawImage(gemsImage, px + gridOffset - 45, py + gridOffset, 20);
							else if (grid[i][j] == 6)
								g.drawImage(gemsImage, px + gridOffset - 54, py + gridOffset, 20);
							else if (grid[i][j] == 7)
								g.drawImage(gemsImage, px + gridOffset, py + gridOffset, 20);

							// drawMatchFlash runs once for every cell drawn while flashing, so the
							// blink frames are painted over the board many times per frame.
							if (flashing) drawMatchFlash(g);

						}

						// Game-over animation timed by animCounter. Because it grows once per
						// drawn cell, each frame adds 77 (11 rows × 7 columns), and a threshold
						// can fall in the middle of a frame. Below 1350 gems use the bright set;
						// from 1050 the background is redrawn over strips growing from y 13, with
						// small gems between 1300 and 1350, and the lose screen follows after
						// 1400.
						if (gameOver) {

							animCounter++;

							if (animCounter < 1000) {

								g.setClip(px + gridOffset - 0, py + gridOffset, 9, 10);

								if (grid[i][j] == 0)
									g.drawImage(brightGems, px + gridOffset - 0, py + gridOffset, 20);
								else if (grid[i][j] == 1)
									g.drawImage(brightGems, px + gridOffset - 9, py + gridOffset, 20);
								else if (grid[i][j] == 2)
									g.drawImage(brightGems, px + gridOffset - 18, py + gridOffset, 20);
								else if (grid[i][j] == 3)
									g.drawImage(brightGems, px + gridOffset - 27, py + gridOffset, 20);
								else if (grid[i][j] == 4)
									g.drawImage(brightGems, px + gridOffset - 36, py + gridOffset, 20);
								else if (grid[i][j] == 5)
									g.drawImage(brightGems, px + gridOffset - 45, py + gridOffset, 20);
								else if (grid[i][j] == 6)
									g.drawImage(brightGems, px + gridOffset - 54, py + gridOffset, 20);

							} else {

								if (animCounter < 1350) {

									g.setClip(px + gridOffset - 0, py + gridOffset, 9, 10);

									if (grid[i][j] == 0)
										g.drawImage(brightGems, px + gridOffset - 0, py + gridOffset, 20);
									else if (grid[i][j] == 1)
										g.drawImage(brightGems, px + gridOffset - 9, py + gridOffset, 20);
									else if (grid[i][j] == 2)
										g.drawImage(brightGems, px + gridOffset - 18, py + gridOffset, 20);
									else if (grid[i][j] == 3)
										g.drawImage(brightGems, px + gridOffset - 27, py + gridOffset, 20);
									else if (grid[i][j] == 4)
										g.drawImage(brightGems, px + gridOffset - 36, py + gridOffset, 20);
									else if (grid[i][j] == 5)
										g.drawImage(brightGems, px + gridOffset - 45, py + gridOffset, 20);
									else if (grid[i][j] == 6)
										g.drawImage(brightGems, px + gridOffset - 54, py + gridOffset, 20);

								}

								if (animCounter > 1050 && animCounter < 1100) {
									g.setClip(0, 13, 70, 30);
									g.drawImage(gameBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
								}

								if (animCounter > 1150 && animCounter < 1200) {
									g.setClip(0, 13, 70, 60);
									g.drawImage(gameBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
								}

								if (animCounter > 1250 && animCounter < 1300) {
									g.setClip(0, 13, 70, 90);
									g.drawImage(gameBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
								}

								if (animCounter < 1350 && animCounter > 1300) {
									g.setClip(0, 13, 70, 90);
									g.drawImage(gameBackground, 0, 0, Graphics.LEFT | Graphics.TOP);

									g.setClip(px + gridOffset - 0, py + gridOffset, 9, 10);

									if (grid[i][j] == 0)
										g.drawImage(smallGems, px + gridOffset - 0, py + gridOffset, 20);
									else if (grid[i][j] == 1)
										g.drawImage(smallGems, px + gridOffset - 9, py + gridOffset, 20);
									else if (grid[i][j] == 2)
										g.drawImage(smallGems, px + gridOffset - 18, py + gridOffset, 20);
									else if (grid[i][j] == 3)
										g.drawImage(smallGems, px + gridOffset - 27, py + gridOffset, 20);
									else if (grid[i][j] == 4)
										g.drawImage(smallGems, px + gridOffset - 36, py + gridOffset, 20);
									else if (grid[i][j] == 5)
										g.drawImage(smallGems, px + gridOffset - 45, py + gridOffset, 20);
									else if (grid[i][j] == 6)
										g.drawImage(smallGems, px + gridOffset - 54, py + gridOffset, 20);

								}

								if (animCounter > 1350 && animCounter < 1400) {

									g.setClip(0, 13, 70, 100);
									g.drawImage(gameBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
								}
							}
						}
					}

					if (i == 0 && j == 7)
						g.translate(2, 1);

					px = px + cellSize;
				}

				px = 0;
				py = py + cellSize;
			}

			drawScore(g);
			drawTicker(g);

			g.setClip(0, 0, screenWidth, screenHeight);

			// Level-won sequence: nothing extra is drawn while the banner runs, then a black
			// screen during the countdown, then the unlocked thumbnail in its frame with a "Press
			// 5" prompt.
			if (levelWon && !gameOver) {

				if (!GameState.levelingUp) {
					try {

						if (countdown > 0) {
							g.setColor(0, 0, 0);
							g.fillRect(0, 0, screenWidth, screenHeight);

						} else {
							try {
								if (menuBackground == null)
									menuBackground = Image.createImage("/menuBg.png");

							} catch (Exception e) {
								System.out.println("Can not load menuBg in game  " + e);
							}

							g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
							drawText(g, " You have unlocked my image", screenWidth >> 1 - textWidth("You Have unlocked My Image"), 3, 1, true, 1);
							drawText(g, "  and is saved in the gallery", screenWidth >> 1 - textWidth("and Is saved in the gallery"), 12, 1, true, 1);
							drawText(g, "Press 5", ((screenWidth >> 1) - (textWidth("Press 5") >> 1)), screenHeight - 20, 1, true, 1);

							g.setColor(235, 185, 88);
							// Gold border one pixel outside the thumbnail, which is drawn centred
							// on the screen with anchor 17 (HCENTER | TOP).
							g.drawRect((screenWidth >> 1) - (thumbImages[galleryIndex].getWidth() >> 1) - 1, (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1) - 1, thumbImages[galleryIndex].getWidth() + 1, thumbImages[galleryIndex].getHeight() + 1);

							if (level == 1) {
								g.drawImage(thumbImages[galleryIndex], (screenWidth >> 1), (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1), 17);

							} else if (level == 2) {
								g.drawImage(thumbImages[galleryIndex], (screenWidth >> 1), (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1), 17);

							} else if (level == 3) {
								g.drawImage(thumbImages[galleryIndex], (screenWidth >> 1), (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1), 17);

							} else if (level == 4) {
								g.drawImage(thumbImages[galleryIndex], (screenWidth >> 1), (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1), 17);

							} else if (level == 5) {
								g.drawImage(thumbImages[galleryIndex], (screenWidth >> 1), (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1), 17);

							} else if (level == 6) {
								g.drawImage(thumbImages[galleryIndex], (screenWidth >> 1), (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1), 17);
							}

							// The frame is built from the top half of galleryFrame: drawn as is at
							// the top-left, mirrored left-right at the top-right, mirrored
							// top-bottom at the bottom-left, and its lower half mirrored
							// left-right at the bottom-right.
							g.setClip((screenWidth >> 1) - (thumbImages[galleryIndex].getWidth() >> 1) - 4, (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1) - 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1);
							g.drawImage(galleryFrame, (screenWidth >> 1) - (thumbImages[galleryIndex].getWidth() >> 1) - 4, (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1) - 4, 20);

							drawMirrored(g, galleryFrame, ((screenWidth >> 1) + (thumbImages[galleryIndex].getWidth() >> 1)) - galleryFrame.getWidth() + 4, (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1) - 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0, 0, (byte) 0);
							drawMirrored(g, galleryFrame, ((screenWidth >> 1) - (thumbImages[galleryIndex].getWidth() >> 1)) - 4, (screenHeight >> 1) + (thumbImages[galleryIndex].getHeight() >> 1) - (galleryFrame.getHeight() >> 1) + 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0, 0, (byte) 1);
							drawMirrored(g, galleryFrame, ((screenWidth >> 1) + (thumbImages[galleryIndex].getWidth() >> 1)) - galleryFrame.getWidth() + 4, (screenHeight >> 1) + (thumbImages[galleryIndex].getHeight() >> 1) - (galleryFrame.getHeight() >> 1) + 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0, galleryFrame.getHeight() >> 1, (byte) 0);

							levelWon = true;

							// menuBackground is released after each frame of this screen and
							// loaded again at the start of the next, so it is not kept once play
							// resumes.
							menuBackground = null;
						}
					} catch (Exception e) {

					}
				}

				// On level 6 the first press after winning sets finalLevelSeen, which switches this to
				// the win screen. winImage and loseText were loaded by checkLevelGoal.
				if (level == 6) {

					if (finalLevelSeen && !GameState.levelingUp) {

						try {

							if (menuBackground == null)
								menuBackground = Image.createImage("/menuBg.png");

						} catch (Exception e) {
							System.out.println("Can not load menuBg in game  " + e);
						}

						g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
						g.drawImage(winImage, screenWidth - loseImage.getWidth(), 0, 20);
						g.setClip((loseText.getWidth() >> 2), (screenHeight >> 1) - 10, 43, 18);
						g.drawImage(loseText, (loseText.getWidth() >> 2), (screenHeight >> 1) - 10, 20);
						g.setClip((loseText.getWidth() >> 2) + 2, (screenHeight >> 1) + 10, 43, 18);
						g.drawImage(loseText, (loseText.getWidth() >> 2) + 2, ((screenHeight >> 1) + 10) - 22, 20);
					}
				}
			}

			// The lose screen appears once the animation counter passes 1400; until then
			// keyPressed ignores game keys.
			if (gameOver && animCounter > 1400) {

				g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(loseImage, screenWidth - loseImage.getWidth(), 0, 20);
				g.setClip((loseText.getWidth() >> 2), (screenHeight >> 1) - 10, 43, 18);
				g.drawImage(loseText, (loseText.getWidth() >> 2), (screenHeight >> 1) - 10, 20);
				g.setClip((loseText.getWidth() >> 2), (screenHeight >> 1) + 10, 43, 18);
				g.drawImage(loseText, (loseText.getWidth() >> 2), ((screenHeight >> 1) + 10) - 44, 20);
				drawSoftKeys("Retry", "Exit", g);
			}

			if (GameState.levelingUp)
				drawLevelBanner(g);

			if (!gameOver && !levelWon) {

				if (paused)
					drawPauseMenu(g);
				else {
					int offset = 8;
					for (byte j = 0; j < 5; j++) {
						g.setColor(255, 255, 255);
						g.drawLine(1 + j, screenHeight - 7 + j, 1 + j + offset, screenHeight - 7 + j);
						offset = offset - 2;
					}
				}
			}
		}

		rendering = false;
	}


	//
	// ================= LEVEL BANNER =================
	//

	private void drawLevelBanner(Graphics g) {

		// Frame-by-frame level-up animation keyed on fxFrame, which run() steps from 1 to 16:
		// frames 1-3 draw sparkle sprites, 4 and 13 a small box, 5-12 the full box with "LEVEL
		// UP", 14 a few sprites, and 0, 15 and 16 nothing. Every sprite is a clip window onto
		// spriteSheet at fixed pixel coordinates.
		if (fxFrame == 1) {

			g.setClip(70, 69, 35, 16);
			g.drawImage(spriteSheet, -14, 51, 20);

			g.setClip(87, 69, 9, 9);
			g.drawImage(spriteSheet, 3, 22, 20);

			g.setClip(76, 63, 12, 21);
			g.drawImage(spriteSheet, 5, 26, 20);

			g.setClip(77, 72, 5, 5);
			g.drawImage(spriteSheet, -16, 25, 20);

			g.setClip(72, 65, 3, 3);
			g.drawImage(spriteSheet, -31, 18, 20);

			g.setClip(69, 70, 5, 5);
			g.drawImage(spriteSheet, -29, 23, 20);
		}

		if (fxFrame == 2) {

			g.setClip(61, 69, 42, 16);
			g.drawImage(spriteSheet, 32, 24, 20);

			g.setClip(56, 70, 9, 9);
			g.drawImage(spriteSheet, -28, 23, 20);

			g.setClip(62, 67, 12, 21);
			g.drawImage(spriteSheet, -9, 30, 20);

			g.setClip(63, 65, 3, 3);
			g.drawImage(spriteSheet, -40, 18, 20);

			g.setClip(73, 68, 3, 3);
			g.drawImage(spriteSheet, -30, 21, 20);
		}

		if (fxFrame == 3) {

			g.setColor(234, 123, 89);
			g.fillRect(73, 48, 1, 33);
			g.fillRect(29, 81, 45, 1);

			drawMirrored(g, spriteSheet, 63, 71, 13, 13, 56, 74, (byte) 0);

			g.setClip(62, 74, 9, 13);
			g.drawImage(spriteSheet, -44, 27, 20);

			g.setClip(80, 59, 12, 21);
			g.drawImage(spriteSheet, 9, 22, 20);

			g.setClip(72, 66, 29, 18);
			g.drawImage(spriteSheet, -12, 66, 20);

			g.setClip(70, 78, 9, 9);
			g.drawImage(spriteSheet, -14, 31, 20);

			g.setClip(84, 71, 5, 5);
			g.drawImage(spriteSheet, -9, 24, 20);

			g.setClip(71, 68, 3, 3);
			g.drawImage(spriteSheet, -32, 21, 20);
		}

		// Frames 4 and 13 share the small box and its corner pieces; frame 4 adds its own sparkles
		// on top.
		if (fxFrame == 4 || fxFrame == 13) {

			g.setColor(161, 0, 63);
			g.fillRect(29, 48, 45, 33);

			g.setColor(234, 123, 89);
			g.drawRect(29, 48, 45, 33);

			g.setClip(28, 47, 13, 13);
			g.drawImage(spriteSheet, -28, -14, 20);

			g.setClip(28, 70, 13, 13);
			g.drawImage(spriteSheet, -28, -4, 20);

			drawMirrored(g, spriteSheet, 63, 47, 13, 13, 56, 61, (byte) 0);
			drawMirrored(g, spriteSheet, 63, 70, 13, 13, 56, 74, (byte) 0);

			if (fxFrame == 4) {

				g.setClip(69, 72, 17, 15);
				g.drawImage(spriteSheet, 69, 72, 20);

				g.setClip(79, 67, 9, 9);
				g.drawImage(spriteSheet, -5, 20, 20);

				g.setClip(80, 81, 5, 5);
				g.drawImage(spriteSheet, -13, 34, 20);

				g.setClip(25, 54, 5, 5);
				g.drawImage(spriteSheet, -68, 7, 20);

				g.setClip(78, 66, 3, 3);
				g.drawImage(spriteSheet, -25, 19, 20);

				g.setClip(29, 47, 3, 3);
				g.drawImage(spriteSheet, -74, 0, 20);

				g.setClip(69, 83, 5, 5);
				g.drawImage(spriteSheet, -29, 36, 20);
			}
		}

		// Frames 5-12 draw the large box, with corners taken from spriteSheet on the left and
		// mirrored copies on the right.
		if (fxFrame >= 5 && fxFrame < 13) {

			g.setColor(161, 0, 63);
			g.fillRect(12, 42, 62, 47);

			g.setColor(234, 123, 89);
			g.drawRect(12, 42, 62, 47);

			g.setClip(11, 41, 13, 13);
			g.drawImage(spriteSheet, -45, -20, 20);

			g.setClip(11, 78, 13, 13);
			g.drawImage(spriteSheet, -45, 4, 20);

			drawMirrored(g, spriteSheet, 63, 41, 13, 13, 56, 61, (byte) 0);
			drawMirrored(g, spriteSheet, 63, 78, 13, 13, 56, 74, (byte) 0);

			// drawText treats anchor 4 as left-aligned, so the words start at x 30 and 37.
			drawText(g, "LEVEL", 30, ((screenHeight >> 1) - 8), 4, true, 1);
			drawText(g, "UP", 37, ((screenHeight >> 1) + 5), 4, true, 1);
		}

		if (fxFrame == 5) {

			g.setClip(70, 48, 17, 37);
			g.drawImage(spriteSheet, 3, 48, 20);

			g.setClip(79, 79, 9, 9);
			g.drawImage(spriteSheet, -5, 32, 20);

			g.setClip(69, 70, 5, 5);
			g.drawImage(spriteSheet, -24, 23, 20);

			g.setClip(73, 62, 5, 5);
			g.drawImage(spriteSheet, -20, 15, 20);

			g.setClip(12, 57, 5, 5);
			g.drawImage(spriteSheet, -81, 10, 20);

			g.setClip(72, 78, 5, 5);
			g.drawImage(spriteSheet, -26, 31, 20);
		}

		if (fxFrame == 6) {

			g.setClip(19, 38, 9, 13);
			g.drawImage(spriteSheet, -87, -9, 20);

			g.setClip(69, 49, 17, 37);
			g.drawImage(spriteSheet, 18, 49, 20);

			g.setClip(14, 49, 5, 5);
			g.drawImage(spriteSheet, -79, 2, 20);

			g.setClip(73, 59, 5, 5);
			g.drawImage(spriteSheet, -20, 12, 20);

			g.setClip(81, 53, 5, 5);
			g.drawImage(spriteSheet, -12, 6, 20);

			g.setClip(72, 78, 5, 5);
			g.drawImage(spriteSheet, -26, 31, 20);
		}

		if (fxFrame == 7) {

			g.setClip(9, 55, 9, 13);
			g.drawImage(spriteSheet, -97, 8, 20);

			g.setClip(69, 46, 16, 42);
			g.drawImage(spriteSheet, 34, 46, 20);

			g.setClip(8, 74, 5, 5);
			g.drawImage(spriteSheet, -85, 27, 20);

			g.setClip(75, 44, 5, 5);
			g.drawImage(spriteSheet, -18, -3, 20);

			g.setClip(80, 67, 5, 5);
			g.drawImage(spriteSheet, -13, 20, 20);

			g.setClip(67, 51, 5, 5);
			g.drawImage(spriteSheet, -31, 4, 20);

			g.setClip(83, 53, 9, 9);
			g.drawImage(spriteSheet, -1, 6, 20);

			g.setClip(11, 79, 9, 9);
			g.drawImage(spriteSheet, -73, 32, 20);
		}

		if (fxFrame == 8) {

			g.setClip(9, 73, 9, 13);
			g.drawImage(spriteSheet, -97, 26, 20);

			g.setClip(12, 89, 5, 5);
			g.drawImage(spriteSheet, -81, 42, 20);

			g.setClip(65, 52, 12, 21);
			g.drawImage(spriteSheet, -6, 15, 20);

			g.setClip(71, 50, 12, 21);
			g.drawImage(spriteSheet, 0, 13, 20);

			g.setClip(68, 56, 18, 29);
			g.drawImage(spriteSheet, 51, 56, 20);

			g.setClip(84, 66, 5, 5);
			g.drawImage(spriteSheet, -9, 19, 20);

			g.setClip(70, 61, 5, 5);
			g.drawImage(spriteSheet, -23, 14, 20);

			g.setClip(69, 46, 9, 9);
			g.drawImage(spriteSheet, -15, -1, 20);

			g.setClip(75, 45, 3, 3);
			g.drawImage(spriteSheet, -28, -2, 20);
		}

		if (fxFrame == 9) {

			g.setClip(72, 69, 17, 15);
			g.drawImage(spriteSheet, 72, 69, 20);

			g.setClip(11, 47, 9, 13);
			g.drawImage(spriteSheet, -95, 0, 20);

			g.setClip(12, 67, 3, 3);
			g.drawImage(spriteSheet, -91, 20, 20);

			g.setClip(24, 43, 3, 3);
			g.drawImage(spriteSheet, -79, -4, 20);

			g.setClip(81, 49, 3, 3);
			g.drawImage(spriteSheet, -22, 2, 20);

			g.setClip(80, 52, 9, 13);
			g.drawImage(spriteSheet, -26, 5, 20);

			g.setClip(76, 40, 9, 13);
			g.drawImage(spriteSheet, -30, -7, 20);

			g.setClip(83, 65, 9, 9);
			g.drawImage(spriteSheet, -1, 18, 20);

			g.setClip(83, 78, 5, 5);
			g.drawImage(spriteSheet, -10, 31, 20);

			g.setClip(72, 80, 5, 5);
			g.drawImage(spriteSheet, -26, 33, 20);
		}

		if (fxFrame == 10) {

			g.setClip(42, 80, 29, 18);
			g.drawImage(spriteSheet, -42, 80, 20);

			g.setClip(32, 88, 9, 13);
			g.drawImage(spriteSheet, -74, 41, 20);

			g.setClip(50, 73, 12, 21);
			g.drawImage(spriteSheet, -21, 36, 20);

			g.setClip(40, 92, 9, 9);
			g.drawImage(spriteSheet, -44, 45, 20);

			g.setClip(54, 85, 5, 5);
			g.drawImage(spriteSheet, -39, 38, 20);

			g.setClip(41, 82, 3, 3);
			g.drawImage(spriteSheet, -62, 35, 20);
		}

		if (fxFrame == 11) {

			g.setClip(11, 84, 29, 18);
			g.drawImage(spriteSheet, -18, 39, 20);

			g.setClip(47, 86, 15, 17);
			g.drawImage(spriteSheet, 33, 41, 20);

			g.setClip(12, 82, 12, 21);
			g.drawImage(spriteSheet, -59, 45, 20);

			g.setClip(71, 47, 9, 13);
			g.drawImage(spriteSheet, -35, 0, 20);

			g.setClip(6, 85, 9, 9);
			g.drawImage(spriteSheet, -78, 38, 20);

			g.setClip(81, 49, 3, 3);
			g.drawImage(spriteSheet, -22, 2, 20);

			g.setClip(23, 83, 3, 3);
			g.drawImage(spriteSheet, -80, 36, 20);

			g.setClip(48, 90, 3, 3);
			g.drawImage(spriteSheet, -55, 43, 20);

			g.setClip(48, 97, 3, 3);
			g.drawImage(spriteSheet, -55, 50, 20);

			g.setClip(54, 100, 3, 3);
			g.drawImage(spriteSheet, -49, 53, 20);
		}

		if (fxFrame == 12) {

			g.setClip(6, 64, 12, 21);
			g.drawImage(spriteSheet, -65, 27, 20);

			g.setClip(4, 48, 17, 37);
			g.drawImage(spriteSheet, -63, 48, 20);

			g.setClip(13, 79, 9, 9);
			g.drawImage(spriteSheet, -71, 32, 20);

			g.setClip(4, 74, 5, 5);
			g.drawImage(spriteSheet, -89, 27, 20);

			g.setClip(7, 62, 5, 5);
			g.drawImage(spriteSheet, -86, 15, 20);

			g.setClip(16, 42, 9, 13);
			g.drawImage(spriteSheet, -90, -5, 20);

			g.setClip(61, 77, 9, 13);
			g.drawImage(spriteSheet, -45, 30, 20);

			g.setClip(26, 43, 3, 3);
			g.drawImage(spriteSheet, -77, -4, 20);

			g.setClip(70, 90, 3, 3);
			g.drawImage(spriteSheet, -33, 43, 20);

			g.setClip(71, 79, 3, 3);
			g.drawImage(spriteSheet, -32, 32, 20);
		}

		if (fxFrame == 14) {

			g.setClip(53, 49, 9, 13);
			g.drawImage(spriteSheet, -53, 2, 20);

			g.setClip(40, 57, 9, 13);
			g.drawImage(spriteSheet, -66, 10, 20);

			g.setClip(48, 63, 12, 21);
			g.drawImage(spriteSheet, -23, 26, 20);
		}

		// Frames 1-12 also draw a 29×61 sprite in the bottom-right corner.
		if (fxFrame > 0 && fxFrame < 13) {

			g.setClip(screenWidth - 29, screenHeight - 48, 29, 61);
			g.drawImage(spriteSheet, screenWidth - 29 - 29, screenHeight - 48 - 61, 20);
		}
	}


	//
	// ================= MATCH FLASH =================
	//

	private void drawMatchFlash(Graphics g) {

		// Draws frame flashFrame of blinkImage, 22×24 pixels, over each listed cell, shifted up
		// and left from its 10-pixel cell: cell (3, 2) gets its frame at y 23, x 14, plus
		// gridOffset. Each listed cell is also set to emptyGem here, on the paint thread.
		Enumeration e = matchCells.elements();

		while (e.hasMoreElements()) {

			String str = e.nextElement().toString();
			int cp = str.indexOf(",");

			int i = Integer.parseInt(str.substring(0, cp));
			int j = Integer.parseInt(str.substring(cp + 1, str.length()));

			int y = i * 10 - 7;
			int x = j * 10 - 6;

			g.setClip(x + gridOffset, y + gridOffset, 22, 24);
			g.drawImage(blinkImage, (x + gridOffset) - flashFrame * 22, y + gridOffset, 20);

			grid[i][j] = emptyGem;
		}
	}


	//
	// ================= SCORE DRAW =================
	//

	private void drawScore(Graphics g) {

		// Right-aligns the score by choosing x from its digit count with the 5-pixel digit width:
		// five digits or more start at screenWidth - 36, four at -30, three at -23, one or two at
		// -18, and a score of 0 or less draws "0" at -9. The leading space of " " + score is drawn
		// as a narrow small-font glyph.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setClip(screenWidth - 27, screenHeight - 44, 27, 27);
		// 27×27 backdrop taken from y 62 of spriteSheet.
		g.drawImage(spriteSheet, screenWidth - 27, screenHeight - 44 - 62, 20);

		if (score >= 10000) {
			drawText(g, " " + score, screenWidth - (numberWidths[0] * 7 + 1),
					screenHeight - (numberImage.getHeight() + 4), 1, true, 3);
		} else if (score >= 1000 && score < 10000) {
			drawText(g, " " + score, screenWidth - (numberWidths[0] * 6),
					screenHeight - (numberImage.getHeight() + 4), 1, true, 3);
		} else if (score >= 100 && score < 1000) {
			drawText(g, " " + score, screenWidth - (numberWidths[0] * 4 + 3),
					screenHeight - (numberImage.getHeight() + 4), 1, true, 3);
		} else if (score > 0 && score < 100) {
			drawText(g, " " + score, screenWidth - (numberWidths[0] * 3 + 3),
					screenHeight - (numberImage.getHeight() + 4), 1, true, 3);
		} else {
			drawText(g, "0", screenWidth - (numberWidths[0] + 4),
					screenHeight - (numberImage.getHeight() + 4), 1, true, 3);
		}
	}


	//
	// ================= TICKER =================
	//

	private void drawTicker(Graphics g) {
		tickerMode = true;
		drawText(g, tips[tipIndex], tickerX, screenHeight - 10, 0, true, 1);
		tickerMode = false;
	}

	/**
	 * Called on every 50 ms step of the game and flash loops. A message restarts at screenWidth -
	 * 40 once tickerX is more than its length + 210 to the left of 0; a 50-character message is
	 * replaced when tickerX drops below -260.
	 */
	private void advanceTicker() {

		tickerX--;

		if (tickerX + tips[tipIndex].length() + 210 < 0) {

			tickerX = screenWidth - 40;
			tipIndex++;
		}

		if (tipIndex > 10) tipIndex = 0;
	}


	//
	// ================= PAUSE MENU =================
	//

	private void drawPauseMenu(Graphics g) {

		// Black box sized from the width of " Main Menu " and 13 pixels per row (45 high for three
		// rows) with a pink outline, plus a black strip for the soft-key text. Rows are centred at
		// y = screenHeight / 2 - 16 + 13 × i; the selected row is white (type 1) and the others
		// pink (type 3).
		g.setColor(0, 0, 0);
		g.fillRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - 11 * menuCount / 2 - 2 - 5,
				textWidth(" Main Menu ") + 10 + 6, 13 * menuCount + 6);
		g.setColor(254, 74, 138);
		g.drawRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - 11 * menuCount / 2 - 2 - 5,
				textWidth(" Main Menu ") + 10 + 6, 13 * menuCount + 6);
		g.setColor(0, 0, 0);
		g.fillRect(1, screenHeight - 13, screenWidth - 2, 12);

		for (int i = 0; i < menuCount; i++) {

			if (i == 1) {

				if (i == menuSelection)
					drawText(g, menuLabels[i], screenWidth / 2, screenHeight / 2 - 11 * menuCount / 2 + i * 13, 17, true, 1);
				else
					drawText(g, menuLabels[i], screenWidth / 2, screenHeight / 2 - 11 * menuCount / 2 + i * 13, 17, true, 3);

				// volume bars
				g.setColor(141, 141, 141);
				// Three grey bars 4, 5 and 6 pixels tall beside the Sound row, at screenWidth / 2
				// + 13, + 15 and + 17; the first soundLevel of them are redrawn white below, and
				// each formula there resolves to the same x values.
				g.fillRect((screenWidth >> 1) + 12 + 1, (screenHeight >> 1) - 1, 1, 4);
				g.fillRect((screenWidth >> 1) + 14 + 2 - 1, (screenHeight >> 1) - 2, 1, 5);
				g.fillRect((screenWidth >> 1) + 16 + 3 - 2, (screenHeight >> 1) - 3, 1, 6);

				if (soundLevel > 0) {

					g.setColor(255, 255, 255);

					if (soundLevel == 1) {
						g.fillRect((screenWidth >> 1) + 12 + soundLevel, (screenHeight >> 1) - 1, 1, 4);
					} else if (soundLevel == 2) {
						g.fillRect((screenWidth >> 1) + 12 + soundLevel - 1, (screenHeight >> 1) - 1, 1, 4);
						g.fillRect((screenWidth >> 1) + 14 + soundLevel - 1, (screenHeight >> 1) - 2, 1, 5);
					} else if (soundLevel == 3) {
						g.fillRect((screenWidth >> 1) + 12 + soundLevel - 2, (screenHeight >> 1) - 1, 1, 4);
						g.fillRect((screenWidth >> 1) + 14 + soundLevel - 2, (screenHeight >> 1) - 2, 1, 5);
						g.fillRect((screenWidth >> 1) + 16 + soundLevel - 2, (screenHeight >> 1) - 3, 1, 6);
					}
				}

			} else if (i == menuSelection) {
				drawText(g, menuLabels[i], screenWidth / 2, screenHeight / 2 - 11 * menuCount / 2 + i * 13, 17, true, 1);
			} else {
				drawText(g, menuLabels[i], screenWidth / 2, screenHeight / 2 - 11 * menuCount / 2 + i * 13, 17, true, 3);
			}

			// "Select" is redrawn at x 3 once per row unless the exit confirmation is shown.
			if (menuSelection != 3)
				drawText(g, "Select", (textWidth("Select") + 6 - textWidth("Select")) >> 1, screenHeight - 9, 1, true, 1);
		}

		// exit confirmation
		if (menuSelection == 3) {

			// The exit confirmation reuses the pause box geometry and replaces its contents; Yes
			// and No map to the left and right soft keys handled in keyPressed.
			g.setColor(0, 0, 0);
			g.fillRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - 11 * menuCount / 2 - 2 - 5,
					textWidth(" Main Menu ") + 10 + 6, 13 * menuCount + 6);
			g.setColor(254, 74, 138);
			g.drawRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - 11 * menuCount / 2 - 2 - 5,
					textWidth(" Main Menu ") + 10 + 6, 13 * menuCount + 6);
			drawText(g, "Do you want", screenWidth / 2 + 2, screenHeight / 2 - 11, 17, true, 1);
			drawText(g, "to exit?", screenWidth / 2 + 2, screenHeight / 2 + 8, 17, true, 1);
			drawText(g, "Yes", (textWidth("Yes") + 6 - textWidth("Yes")) >> 1, screenHeight - 9, 1, true, 1);
			drawText(g, "No", screenWidth - (textWidth("No") + 6) + ((textWidth("No") + 6 - textWidth("No")) >> 1),
					screenHeight - 9, 1, true, 1);
		}
	}


	//
	// ================= GALLERY =================
	//

	private void drawUnlockScreen(Graphics g) {

		// Gallery screen: a title band cut from menuImage, the current thumbnail in the same
		// four-corner frame as the level-won screen, and arrows on both sides for the left and
		// right keys. The menu images from loadScreenImages(3) must be loaded.
		g.drawImage(menuBackground, 0, 0, 20);
		g.setClip((screenWidth >> 1) - ((menuImage.getWidth() + 19) >> 1), menuImage.getHeight() / 6 - 5,
				menuImage.getWidth() + 19, menuImage.getHeight() / 7);
		g.drawImage(menuImage, (screenWidth >> 1) - ((menuImage.getWidth() + 19) >> 1),
				menuImage.getHeight() / 6 - 5 - menuImage.getHeight() / 2, 20);
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(235, 185, 88);
		g.drawRect((screenWidth >> 1) - (thumbImages[galleryIndex].getWidth() >> 1) - 1, (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1) - 1,
				thumbImages[galleryIndex].getWidth() + 1, thumbImages[galleryIndex].getHeight() + 1);

		// unlockState[index] of -1 means the image is locked. The thumbnail is covered with the
		// background colour and the score needed is shown.
		if (unlockState[galleryIndex] == -1) {

			// locked: cover the image and show the score needed
			g.drawImage(thumbImages[galleryIndex], screenWidth >> 1, (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1), 17);
			g.setColor(184, 20, 79);
			g.fillRect((screenWidth >> 1) - (thumbImages[galleryIndex].getWidth() >> 1), (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1),
					thumbImages[galleryIndex].getWidth(), thumbImages[galleryIndex].getHeight());
			drawText(g, "Score", (screenWidth >> 1) - textWidth(" Score ") / 2, screenHeight / 2 - 22 + 0, 4, true, 1);

			// These scores are only drawn; in this class an image is unlocked by advanceLevel when
			// its level is won.
			if (galleryIndex == 0)
				unlockScore = 300;
			if (galleryIndex == 1)
				unlockScore = 1000;
			if (galleryIndex == 2)
				unlockScore = 2000;
			if (galleryIndex == 3)
				unlockScore = 3200;
			if (galleryIndex == 4)
				unlockScore = 5500;
			if (galleryIndex == 5)
				unlockScore = 9800;

			drawText(g, "" + unlockScore, (screenWidth >> 1) - textWidth("  " + unlockScore) / 2, screenHeight / 2 - 22 + 13, 4, true, 1);
			drawText(g, "to unlock", (screenWidth >> 1) - textWidth(" to Unlock ") / 2, screenHeight / 2 - 22 + 26, 4, true, 1);
			drawText(g, "my image", (screenWidth >> 1) - textWidth(" my image ") / 2, screenHeight / 2 - 22 + 39, 4, true, 1);

		} else {
			g.drawImage(thumbImages[galleryIndex], screenWidth >> 1, (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1), 17);
		}

		g.setClip((screenWidth >> 1) - (thumbImages[galleryIndex].getWidth() >> 1) - 4, (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1) - 4,
				galleryFrame.getWidth(), galleryFrame.getHeight() >> 1);
		g.drawImage(galleryFrame, (screenWidth >> 1) - (thumbImages[galleryIndex].getWidth() >> 1) - 4, (screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1) - 4, 20);

		drawMirrored(g, galleryFrame, (screenWidth >> 1) + (thumbImages[galleryIndex].getWidth() >> 1) - galleryFrame.getWidth() + 4,
				(screenHeight >> 1) - (thumbImages[galleryIndex].getHeight() >> 1) - 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0, 0, (byte) 0);
		drawMirrored(g, galleryFrame, (screenWidth >> 1) - (thumbImages[galleryIndex].getWidth() >> 1) - 4,
				(screenHeight >> 1) + (thumbImages[galleryIndex].getHeight() >> 1) - (galleryFrame.getHeight() >> 1) + 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0, 0, (byte) 1);
		drawMirrored(g, galleryFrame, (screenWidth >> 1) + (thumbImages[galleryIndex].getWidth() >> 1) - galleryFrame.getWidth() + 4,
				(screenHeight >> 1) + (thumbImages[galleryIndex].getHeight() >> 1) - (galleryFrame.getHeight() >> 1) + 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0,
				galleryFrame.getHeight() >> 1, (byte) 0);

		// right arrow
		for (byte b = 0; b < 5; b++) {
			// Each arrow is five 1-pixel columns shrinking by 2 pixels per step (8, 6, 4, 2, 0
			// tall), white with a gold column beside it.
			g.setColor(255, 255, 255);
			g.fillRect(screenWidth - 11 + b, screenHeight / 2 + b, 1, 8 - 2 * b);
			g.setColor(235, 185, 88);
			g.fillRect(screenWidth - 10 + b, screenHeight / 2 + b, 1, 8 - 2 * b);
		}

		// left arrow
		for (byte b = 0; b < 5; b++) {
			g.setColor(255, 255, 255);
			g.fillRect(11 - b, screenHeight / 2 + b, 1, 8 - 2 * b);
			g.setColor(235, 185, 88);
			g.fillRect(10 - b, screenHeight / 2 + b, 1, 8 - 2 * b);
		}
	}


	//
	// ================= MIRRORED IMAGE DRAW =================
	//

	// mode 0 draws the region mirrored horizontally, mode 1 mirrored vertically
	private void drawMirrored(Graphics g, Image image, int x, int y, int w, int h, int srcX, int srcY, byte mode) {

		// Draws a w×h region from (srcX, srcY) of the image at (x, y), one 1-pixel strip at a time
		// so each strip can show the opposite source column or row. In mode 0, screen column x +
		// col shows source column srcX + w - 1 - col, so with w = 13 the first column shows srcX +
		// 12. Any other mode draws nothing, and the clip is left at the full canvas.
		if (mode == 0) {
			int mirror = w - 1;
			for (int col = 0; col < w; col++) {
				g.setClip(x + col, y, 1, h);
				g.drawImage(image, x + col - srcX - mirror, y - srcY, 20);
				g.setClip(0, 0, getWidth(), getHeight());
				mirror--;
			}
		}

		if (mode == 1) {
			int mirror = h - 1;
			for (int row = 0; row < h; row++) {
				g.setClip(x, y + row, w, 1);
				g.drawImage(image, x - srcX, y + row - srcY - mirror, 20);
				g.setClip(0, 0, getWidth(), getHeight());
				mirror--;
			}
		}
	}


	//
	// ================= HELP MENU =================
	//

	private void drawHelpScreen(Graphics g) {

		// Draws the top half of aboutImage as the two help rows, then redraws the selected row
		// from lower in the same image, 36 or 54 pixels further down. The rows are 6/7 without a
		// save and 7/8 with one, the indices activateMenuItem maps to the about and instructions
		// texts.
		g.drawImage(menuBackground, 0, 0, 20);
		g.setClip(screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, (screenHeight >> 1) - (aboutImage.getHeight() >> 2),
				aboutImage.getWidth(), aboutImage.getHeight() >> 1);
		g.drawImage(aboutImage, screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, (screenHeight >> 1) - (aboutImage.getHeight() >> 2), 20);

		if (!hasSave) {

			if (menuCursor == 6) {
				g.setClip(screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, (screenHeight >> 1) - (aboutImage.getHeight() >> 2),
						aboutImage.getWidth(), aboutImage.getHeight() >> 2);
				g.drawImage(aboutImage, screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6,
						(screenHeight >> 1) - (aboutImage.getHeight() >> 2) - 36, 20);
			}

			if (menuCursor == 7) {
				g.setClip(screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6,
						(screenHeight >> 1) - (aboutImage.getHeight() >> 2) + (aboutImage.getHeight() >> 2), aboutImage.getWidth(), aboutImage.getHeight() >> 2);
				g.drawImage(aboutImage, screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6,
						(screenHeight >> 1) - (aboutImage.getHeight() >> 2) + (aboutImage.getHeight() >> 2) - 54, 20);
			}

		} else {

			if (menuCursor == 7) {
				g.setClip(screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, (screenHeight >> 1) - (aboutImage.getHeight() >> 2),
						aboutImage.getWidth(), aboutImage.getHeight() >> 2);
				g.drawImage(aboutImage, screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6,
						(screenHeight >> 1) - (aboutImage.getHeight() >> 2) - 36, 20);
			}

			if (menuCursor == 8) {
				g.setClip(screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6,
						(screenHeight >> 1) - (aboutImage.getHeight() >> 2) + (aboutImage.getHeight() >> 2), aboutImage.getWidth(), aboutImage.getHeight() >> 2);
				g.drawImage(aboutImage, screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6,
						(screenHeight >> 1) - (aboutImage.getHeight() >> 2) + (aboutImage.getHeight() >> 2) - 54, 20);
			}
		}

		// Divisor 2 makes drawMenuSparkles use half the image height minus 10 for its vertical
		// spread.
		drawMenuSparkles(g, aboutImage, 2, cursorY);
	}


	//
	// ================= HIGH SCORES =================
	//

	private void drawScoreList(Graphics g) {

		// Lists names and scores from the arrays taken from midlet.scoreStore, one row every 13
		// pixels from y 40, stopping at the first null name; if the first name is null only "No
		// Scores Exist" appears.
		g.drawImage(menuBackground, 0, 0, 20);
		g.setClip((screenWidth >> 1) - (menuImage.getWidth() >> 1), menuImage.getHeight() / 8, menuImage.getWidth(), menuImage.getHeight() / 6);
		g.drawImage(menuImage, (screenWidth >> 1) - (menuImage.getWidth() >> 1), menuImage.getHeight() / 8 - (menuImage.getHeight() - 18), 20);
		g.setColor(7589871);

		int y = 27;

		if (scoreNames[0] == null)
			drawText(g, "No Scores Exist", (screenWidth - textWidth("No Score Exist")) >> 1, screenHeight >> 1, 3, true, 1);

		for (int i = 0; i < scoreNames.length; i++) {

			y += 13;

			if (scoreNames[i] == null)
				return;

			drawText(g, "" + scoreNames[i], 15, y, 20, true, 1);
			drawText(g, ":   " + scoreValues[i], screenWidth >> 1, y, 20, true, 1);
		}
	}


	//
	// ================= MAIN MENU =================
	//

	private void drawMainMenu(Graphics g) {

		// Without a save, menuImage is drawn 18 pixels higher and its clip is 18 pixels shorter,
		// which hides the image's top 18 pixels and moves the remaining rows up one slot. The
		// highlight image uses the same layout, clipped to a 74×15 band at y 12 + 18 × menuCursor,
		// so only the selected row appears highlighted.
		g.drawImage(menuBackground, 0, 0, 20);

		if (!hasSave) {
			g.setClip((screenWidth >> 1) - 22, (screenHeight >> 1) - (menuImage.getHeight() >> 1), getWidth(), menuImage.getHeight() - 18);
			g.drawImage(menuImage, (screenWidth >> 1) + 10, (screenHeight >> 1) - (menuImage.getHeight() >> 1) - 18, 17);
			g.setClip((screenWidth >> 1) - 22, 12 + menuCursor * 18, 74, 15);
			g.drawImage(menuHighlight, (screenWidth >> 1) + 10, (screenHeight >> 1) - (menuImage.getHeight() >> 1) - 18, 17);
		} else {
			g.setClip((screenWidth >> 1) - 22, (screenHeight >> 1) - (menuImage.getHeight() >> 1), getWidth(), 108);
			g.drawImage(menuImage, (screenWidth >> 1) + 10, (screenHeight >> 1) - (menuImage.getHeight() >> 1), 17);
			g.setClip((screenWidth >> 1) - 22, 12 + menuCursor * 18, 74, 15);
			g.drawImage(menuHighlight, (screenWidth >> 1) + 10, (screenHeight >> 1) - (menuImage.getHeight() >> 1), 17);
		}

		if (hasSave)
			menuOffset = 18;
		else
			menuOffset = 0;

		// volume bars
		if (soundLevel > 0) {

			// Volume bars are cut from menuElements at x 96, 101 and 106, one per level up to
			// soundLevel, moved down by menuOffset when the continue row is present.
			if (soundLevel == 1) {
				g.setClip(96, 68 + menuOffset, 4, 9);
				g.drawImage(menuElements, 96, 68 + menuOffset - 4, 20);
			} else if (soundLevel == 2) {
				g.setClip(96, 68 + menuOffset, 4, 9);
				g.drawImage(menuElements, 96, 68 + menuOffset - 4, 20);
				g.setClip(101, 66 + menuOffset, 4, 11);
				g.drawImage(menuElements, 97, 66 + menuOffset - 2, 20);
			} else if (soundLevel == 3) {
				g.setClip(96, 68 + menuOffset, 4, 9);
				g.drawImage(menuElements, 96, 68 + menuOffset - 4, 20);
				g.setClip(101, 66 + menuOffset, 4, 11);
				g.drawImage(menuElements, 97, 66 + menuOffset - 2, 20);
				g.setClip(106, 64 + menuOffset, 4, 13);
				g.drawImage(menuElements, 98, 64 + menuOffset, 20);
			}
		}

		if (!hasSave)
			drawMenuSparkles(g, menuImage, 8, cursorY);
		else
			drawMenuSparkles(g, menuImage, 9, cursorY);

		g.setClip(0, 0, screenWidth, screenHeight);

		// The exit prompt reuses the pause-box geometry and is drawn over the menu; Yes and No
		// come from paint's soft-key labels.
		if (exitPrompt) {
			g.setColor(0, 0, 0);
			g.fillRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - 11 * menuCount / 2 - 2 - 5,
					textWidth(" Main Menu ") + 10 + 6, 13 * menuCount + 6);
			g.setColor(254, 74, 138);
			g.drawRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - 11 * menuCount / 2 - 2 - 5,
					textWidth(" Main Menu ") + 10 + 6, 13 * menuCount + 6);
			drawText(g, "Do you want", screenWidth / 2 + 2, screenHeight / 2 - 11, 17, true, 3);
			drawText(g, "to exit?", screenWidth / 2 + 2, screenHeight / 2 + 8, 17, true, 3);
		}
	}


	//
	// ================= MENU SPARKLES =================
	//

	private void drawMenuSparkles(Graphics g, Image image, int divisor, int y) {

		// Draws sparkles from menuElements near the highlighted row at y, in one of four animTick
		// phases: 200-500, 500-800, 800-1100 and 1100-1400. Ticks up to 200 and the exact boundary
		// values draw nothing. Positions are relative to sparkBaseX plus three quarters or one
		// third of the area width, and both hasSave branches draw the same sprites.
		if (GameState.screenState == 9)
			sparkAreaW = image.getWidth() + 20;
		else
			sparkAreaW = image.getWidth();

		if (divisor == 2)
			sparkAreaH = image.getHeight() / 2 - 10;
		else
			sparkAreaH = image.getHeight();

		g.setClip(0, 0, screenWidth, screenHeight);

		if (!hasSave) {

			if (animTick > 200 && animTick < 500) {
				g.setClip(sparkBaseX + (sparkAreaW - sparkAreaW / 4), y + 2, sparkW[0], sparkH[0]);
				g.drawImage(menuElements, sparkBaseX + (sparkAreaW - sparkAreaW / 4) - sparkSrcX[0], y + 2 - sparkSrcY[0], 20);
			}

			if (animTick < 800 && animTick > 500) {
				g.setClip(sparkBaseX + (sparkAreaW - sparkAreaW / 4) - 2, y - 3, sparkW[4], sparkH[4]);
				g.drawImage(menuElements, sparkBaseX + (sparkAreaW - sparkAreaW / 4) - 2 - sparkSrcX[4], y - 3 - sparkSrcY[4], 20);
				g.setClip(sparkBaseX + (sparkAreaW - sparkAreaW / 4) - 4, y - 3, sparkW[1], sparkH[1]);
				g.drawImage(menuElements, sparkBaseX + (sparkAreaW - sparkAreaW / 4) - 4 - sparkSrcX[1], y - 3 - sparkSrcY[1], 20);
			}

			if (animTick < 1100 && animTick > 800) {
				g.setClip(sparkBaseX + sparkAreaW / 3 + 4, y - sparkAreaH / divisor, sparkW[0], sparkH[0]);
				g.drawImage(menuElements, sparkBaseX + sparkAreaW / 3 + 4 - sparkSrcX[0], y - sparkAreaH / divisor - sparkSrcY[0], 20);
				g.setClip(sparkBaseX + (sparkAreaW - sparkAreaW / 4), y, sparkW[0], sparkH[0]);
				g.drawImage(menuElements, sparkBaseX + (sparkAreaW - sparkAreaW / 4) - sparkSrcX[0], y - sparkSrcY[0], 20);
			}

			if (animTick < 1400 && animTick > 1100) {
				g.setClip(sparkBaseX + (sparkAreaW - sparkAreaW / 4), y, sparkW[0], sparkH[0]);
				g.drawImage(menuElements, sparkBaseX + (sparkAreaW - sparkAreaW / 4) - sparkSrcX[0], y - sparkSrcY[0], 20);
				g.setClip(sparkBaseX + sparkAreaW / 3 - 3 + 4, y - (sparkAreaH / divisor + sparkH[0] / 2), sparkW[3], sparkH[3]);
				g.drawImage(menuElements, sparkBaseX + sparkAreaW / 3 - 3 + 4 - sparkSrcX[3],
						y - (sparkAreaH / divisor + sparkH[0] / 2) - sparkSrcY[3], 20);
				return;
			}

		} else {

			if (animTick > 200 && animTick < 500) {
				g.setClip(sparkBaseX + (sparkAreaW - sparkAreaW / 4), y + 2, sparkW[0], sparkH[0]);
				g.drawImage(menuElements, sparkBaseX + (sparkAreaW - sparkAreaW / 4) - sparkSrcX[0], y + 2 - sparkSrcY[0], 20);
			}

			if (animTick < 800 && animTick > 500) {
				g.setClip(sparkBaseX + (sparkAreaW - sparkAreaW / 4) - 2, y - 3, sparkW[4], sparkH[4]);
				g.drawImage(menuElements, sparkBaseX + (sparkAreaW - sparkAreaW / 4) - 2 - sparkSrcX[4], y - 3 - sparkSrcY[4], 20);
				g.setClip(sparkBaseX + (sparkAreaW - sparkAreaW / 4) - 4, y - 3, sparkW[1], sparkH[1]);
				g.drawImage(menuElements, sparkBaseX + (sparkAreaW - sparkAreaW / 4) - 4 - sparkSrcX[1], y - 3 - sparkSrcY[1], 20);
			}

			if (animTick < 1100 && animTick > 800) {
				g.setClip(sparkBaseX + sparkAreaW / 3 + 4, y - sparkAreaH / divisor, sparkW[0], sparkH[0]);
				g.drawImage(menuElements, sparkBaseX + sparkAreaW / 3 + 4 - sparkSrcX[0], y - sparkAreaH / divisor - sparkSrcY[0], 20);
				g.setClip(sparkBaseX + (sparkAreaW - sparkAreaW / 4), y, sparkW[0], sparkH[0]);
				g.drawImage(menuElements, sparkBaseX + (sparkAreaW - sparkAreaW / 4) - sparkSrcX[0], y - sparkSrcY[0], 20);
			}

			if (animTick < 1400 && animTick > 1100) {
				g.setClip(sparkBaseX + (sparkAreaW - sparkAreaW / 4), y, sparkW[0], sparkH[0]);
				g.drawImage(menuElements, sparkBaseX + (sparkAreaW - sparkAreaW / 4) - sparkSrcX[0], y - sparkSrcY[0], 20);
				g.setClip(sparkBaseX + sparkAreaW / 3 - 3 + 4, y - (sparkAreaH / divisor + sparkH[0] / 2), sparkW[3], sparkH[3]);
				g.drawImage(menuElements, sparkBaseX + sparkAreaW / 3 - 3 + 4 - sparkSrcX[3],
						y - (sparkAreaH / divisor + sparkH[0] / 2) - sparkSrcY[3], 20);
			}
		}
	}


	//
	// ================= SPLASH / INTRO =================
	//

	private void drawSplash(Graphics g) {

		// Shows the logo on white while frameCounter is 31 or less; once it passes 30 the screen
		// moves to the sound prompt and the logo is released.
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);

		if (frameCounter <= 31) {

			g.drawImage(logoImage, screenWidth >> 1, (screenHeight >> 1) - (logoImage.getHeight() >> 1), 17);
		}
		if (frameCounter > 30) {
			GameState.screenState = 1;
			logoImage = null;
		}
	}

	/**
	 * Yes and No for this prompt are handled in keyPressed for screen 1: the left soft key or
	 * select turns sound on, the right soft key turns it off.
	 */
	private void drawSoundPrompt(Graphics g) {
		drawText(g, "Activate Sound ?", screenWidth >> 1, screenHeight >> 1, 17, true, 1);
	}

	/**
	 * frameCounter is advanced both here and by run() on this screen and wrapped to 0 above 15
	 * here, so "Press Joystick" shows for the part of each cycle above 5.
	 */
	private void drawIntro(Graphics g) {

		g.drawImage(splashImage, 0, 0, 20);

		// blinking prompt
		if (frameCounter > 5) {
			g.setColor(184, 20, 79);
			g.fillRoundRect(screenWidth / 2 - textWidth(" Press Joystick ") / 2 - 6, screenHeight - 60 - 1 - 4,
					textWidth(" Press Joystick ") + 12, 12, 8, 8);
			g.setColor(0, 0, 0);
			g.fillRoundRect(screenWidth / 2 - textWidth(" Press Joystick ") / 2 - 5, screenHeight - 60 - 4,
					textWidth(" Press Joystick ") + 10, 10, 8, 8);
			drawText(g, "Press Joystick", (screenWidth >> 1) - (textWidth("Press JoyStick") >> 1), screenHeight - 58 - 4, 33, true, 1);
		}

		frameCounter++;

		if (frameCounter > 15)
			frameCounter = 0;
	}


	//
	// ================= MENU ACTIONS =================
	//

	private void activateMenuItem(byte item) {

		// without a saved game there is no "continue" entry
		if (!hasSave)
			item++;

		// Items follow the with-save layout: 0 continue, 1 new game through the intro text, 2
		// help, 3 gallery, 4 no action, 5 high scores; 7 and 8 are the about and instructions rows
		// of the help screen. Without a save the caller's index is one lower, which the increment
		// above corrects.
		switch (item) {

			case 0:
				cellSize = 10;
				if (!hasSave)
					resetLevel();
				// A save read from the record store has no board in memory, so a fresh board for
				// the stored level is built once; a save made earlier in this run resumes its
				// board as it was left.
				if (loadedFlag) {
					loadedFlag = false;
					resetLevel();
				}
				gameStarted = true;
				// The gem gets its full drop delay again before the screen switches;
				// loadScreenImages(4) loads the board images, which a save read at startup has not
				// loaded yet.
				restartDropTimer();
				GameState.screenState = 4;
				loadScreenImages((byte) 4);
				return;

			case 1:
				// New games pass through the intro text (screen 13) and the how-to-play text
				// (screen 14) before startGame runs.
				loadText("intro.txt", smallFont, 110, 110, 5, " ", false);
				GameState.screenState = 13;
				return;

			case 2:
				GameState.screenState = 5;
				cursorY = 54;
				return;

			case 3:
				GameState.screenState = 11;
				return;

			case 4:
				return;

			case 5:
				GameState.screenState = 8;
				// The high-score screen reads these arrays directly, so they must be set before
				// screen 8 is painted.
				scoreNames = midlet.scoreStore.names;
				scoreValues = midlet.scoreStore.scores;
				break;

			case 7:
				loadText("abt.txt", smallFont, 110, screenHeight * 3 / 4, 5, "ABOUT", false);
				GameState.screenState = 6;
				return;

			case 8:
				loadText("inst.txt", smallFont, 110, screenHeight * 3 / 4, 5, "INSTRUCTIONS", false);
				GameState.screenState = 7;
				return;

			default:
				break;
		}
	}


	//
	// ================= KEY HANDLING =================
	//

	public final void keyPressed(int keyCode) {

		// Dispatches by screen. Negative codes are device keys paired with the number keys (-1/2
		// up, -2/8 down, -3/4 left, -4/6 right, -5/5 select), and -6 and -7 act as the left and
		// right soft keys whose labels paint draws. Screens 4, 3, 14, 13 and 5 form an else-if
		// chain; later screens use separate ifs, but the keys that lead into 11, 8, 6 and 7 are
		// not ones those blocks handle. Each call ends with a repaint unless a branch returns
		// early.
		if (GameState.screenState == 4) {

			// Before a game runs, outside the win and lose screens, only 5 does anything: it
			// starts the drop timer and the board logic. The left soft key still falls through to
			// the cases below.
			if (keyCode != -6 && !gameStarted && !levelWon && !gameOver) {
				if (keyCode == Canvas.KEY_NUM5)
					restartDropTimer();
				return;
			}

			// Keys are ignored while the game-over animation runs (animCounter 1..1399).
			if (animCounter > 0 && animCounter < 1400)
				return;

			switch (keyCode) {

				case -7:

					if (!gameOver) {
						if (paused)
							menuSelection = 0;
						break;
					}

					if (gameOver) {

						// A positive high score goes to the midlet's name-entry form instead of
						// the menu; screenState stays 4 here.
						if (midlet.scoreStore.isHighScore(score) && score > 0) {
							midlet.display.setCurrent(midlet.form);
							hasSave = false;
							cursorY = 18;
							break;
						}

						GameState.screenState = 3;
						hasSave = false;
						loadScreenImages((byte) 3);
						cursorY = 18;
						menuCursor = 0;

						if (keyCode != Canvas.KEY_NUM5)
							return;
					}
					break;

				case -6:

					if (!gameOver) {

						// The left soft key pauses; timerActive false makes a pending drop timer
						// do nothing when it fires.
						if (!paused && !levelWon) {
							paused = true;
							timerActive = false;
							return;
						}

						if (paused) {
							switch (menuSelection) {
								case 0:
									if (resumePending) {
										resumePending = false;
										soundPlayer.stopAll();
										soundPlayer.startPlayer((byte) 0);
									}

									restartDropTimer();
									paused = false;
									return;

								// Selecting the Sound row keeps the game paused: the timer is
								// recreated but disarmed, and left and right change the volume.
								case 1:
									restartDropTimer();
									timerActive = false;
									return;

								// Main Menu first asks for confirmation (selection 3); a second
								// left soft key press leaves.
								case 2:
									menuSelection = 3;
									return;

								// Leaving for the menu keeps the board in memory and copies level
								// and score into levelText and scoreText, which saveRecords writes
								// if the player then exits from the menu.
								case 3:
									menuSelection = 0;
									paused = false;
									timerActive = false;

									GameState.screenState = 3;

									loadScreenImages((byte) 3);

									hasSave = true;
									scoreText = "" + score;
									levelText = "" + level;

									soundPlayer.stopAll();
									soundPlayer.startPlayer((byte) 0);

									break;

								default:
									break;
							}
							return;
						}

					} else if (gameOver) {

						// retry from the score at the start of the level
						if (hasSave) {
							hasSave = false;
						}
						// Retry restarts the same level, with score set back to savedScore, the
						// score at the last level win or at game start.
						cellSize = 10;
						gridOffset = 0;
						levelPoints = 0;
						gameStarted = true;
						resetLevel();
						gameOver = false;
						score = savedScore;
						restartDropTimer();
					}
					return;

				case -5:
				case Canvas.KEY_NUM5:

					// Select or 5 moves to the next level on the level-won screens; otherwise it
					// locks the steered gem at once and run() drops it.
					if (!paused) {

						if (levelWon && !gameOver) {

							advance:
							{
								if (level == 6) {

									// the last level first shows the win screen
									if (!finalLevelSeen) {
										finalLevelSeen = true;
										break advance;
									}

									if (paused)
										paused = false;
									finalLevelSeen = false;

								} else if (paused) {
									paused = false;
								}

								// Levels 1-5 get here on the first press, level 6 on the second,
								// giving level 7 with its 1500 ms delay, 2000 spawns and no goal.
								level++;
								gameStarted = true;
								countdown = 5;

								resetLevel();
							}

							// From level 7 on the menu background is released, since the win
							// screen that used it is over.
							if (level >= 7)
								menuBackground = null;

							break;
						}

						if (!pieceLocked && !gameOver && !levelWon)
							lockGem();
					}
					break;

				case -4:
				case Canvas.KEY_NUM6:

					if (!paused) {

						// Right stops at column gridCols - 2 (6), leaving column 7 to the preview
						// queue.
						if (dropCol != gridCols - 2 && dropping && !gameOver && !levelWon) {

							grid[0][dropCol + 1] = grid[0][dropCol];
							grid[0][dropCol] = emptyGem;
							dropCol++;
						}
						break;
					}

					if (paused && menuSelection == 1) {

						if (!soundPlayer.soundOn)
							soundPlayer.soundOn = true;

						// Volume goes up to 3 and the sound restarts at the new level; right also
						// switches sound on if it was off.
						if (soundLevel < 3) {
							soundLevel++;
							soundPlayer.restartSound(0);
						}
					}
					break;

				case -3:
				case Canvas.KEY_NUM4:

					if (!paused) {

						if (dropCol != 0 && dropping && !gameOver && !levelWon) {

							grid[0][dropCol - 1] = grid[0][dropCol];
							grid[0][dropCol] = emptyGem;
							dropCol--;
						}
						break;
					}

					if (paused && menuSelection == 1) {

						// At volume 1 or 0, left turns sound fully off instead of going below 1.
						if (soundLevel <= 1) {
							soundLevel = 0;
							soundPlayer.soundOn = false;
							soundPlayer.stopAll();
							break;
						}

						soundLevel--;
						soundPlayer.restartSound(0);
					}
					break;

				case -2:
				case Canvas.KEY_NUM8:

					// Down locks the gem like 5; in the pause menu it moves the selection down,
					// wrapping from row 2 to 0.
					if (!paused) {
						if (!pieceLocked && !gameOver && !levelWon)
							lockGem();
						break;
					}

					if (paused) {

						if (menuSelection == 3)
							return;

						if (menuSelection == 2) {
							menuSelection = 0;
							break;
						}

						menuSelection++;
					}
					break;

				case -1:
				case Canvas.KEY_NUM2:

					// Up only acts in the pause menu, wrapping the selection from row 0 to 2.
					if (paused) {

						if (menuSelection == 3)
							return;

						if (menuSelection == 0) {
							menuSelection = 2;
							break;
						}

						menuSelection--;
					}
					break;

				default:
					break;
			}

		} else if (GameState.screenState == 3) {

			switch (keyCode) {

				// The right soft key toggles the exit prompt on and off.
				case -7:

					if (exitPrompt) {
						exitPrompt = false;
						break;
					}
					if (!exitPrompt)
						exitPrompt = true;
					break;

				case -6:
				case -5:
				case Canvas.KEY_NUM5:

					if (exitPrompt) {

						// Exiting keeps the continue point in the record store only when a game
						// was left through the pause menu or restored at startup; otherwise the
						// store is deleted.
						if (hasSave)
							saveRecords();
						else
							deleteRecords();
						midlet.destroyApp(false);
						midlet.notifyDestroyed();
						break;
					}

					if (!exitPrompt) {

						activateMenuItem(menuCursor);

						// After opening help the cursor moves to the first help row, 6 without a
						// save and 7 with one, matching drawHelpScreen; other items leave the
						// cursor as it was.
						if (!hasSave) {
							if (menuCursor == 1)
								menuCursor = 6;
							break;
						}

						if (menuCursor == 2)
							menuCursor = 7;
					}
					break;

				case -4:
				case Canvas.KEY_NUM6:

					if (hasSave) {
					}
					if (menuCursor == menuCursor) {

						// Left and right adjust the volume whichever row is highlighted.
						if (soundPlayer.soundOn == false)
							soundPlayer.soundOn = true;
						if (soundLevel < 3) {
							soundLevel++;
							soundPlayer.restartSound(0);
						}
					}

					break;

				case -3:
				case Canvas.KEY_NUM4:

					if (hasSave) {

					}

					if (menuCursor == menuCursor) {

						if (soundLevel <= 1) {
							soundLevel = 0;
							soundPlayer.soundOn = false;
							soundPlayer.stopAll();
							break;
						}

						soundLevel--;
						soundPlayer.restartSound(0);
					}

					break;

				case -2:
				case Canvas.KEY_NUM8:

					// Down stops at row 5 with a save and 4 without, the high-scores row in each
					// layout; cursorY moves 18 pixels per row with the cursor.
					if (!exitPrompt) {
						if (hasSave) {
							if (menuCursor < 5) {
								menuCursor++;
								cursorY += 18;
							}
							break;
						}
						if (menuCursor < 4) {
							menuCursor++;
							cursorY += 18;
						}
					}
					break;

				case -1:
				case Canvas.KEY_NUM2:

					if (!exitPrompt) {
						if (hasSave) {
							if (menuCursor > 0) {
								menuCursor--;
								cursorY -= 18;
							}
							break;
						}
						if (menuCursor > 0) {
							menuCursor--;
							cursorY -= 18;
						}
					}
					break;

				default:
					break;
			}

		} else if (GameState.screenState == 14) {

			switch (keyCode) {

				case -7:
					// Back from how-to-play returns to the intro text, reloaded with a box height
					// of three quarters of the screen instead of the 110 used from the menu.
					loadText("intro.txt", smallFont, 110, screenHeight * 3 / 4, 5, " ", false);
					GameState.screenState = 13;
					break;

				case -6:
				case -5:
				case Canvas.KEY_NUM5:

					// Select here starts a new game at level 1; on the first start firstRun makes
					// the method return before its closing repaint.
					GameState.screenState = 4;

					startGame();
					if (firstRun) {
						firstRun = false;
						return;
					}
					break;

				case -2:
				case Canvas.KEY_NUM8:
					nextPage();
					break;

				case -1:
				case Canvas.KEY_NUM2:
					prevPage();
					break;

				default:
					break;
			}

		} else if (GameState.screenState == 13) {

			switch (keyCode) {

				case -7:
					GameState.screenState = 3;
					break;

				case -6:
				case -5:
				case Canvas.KEY_NUM5:

					// Select on the intro text opens the how-to-play text, whose select key then
					// starts the game.
					GameState.screenState = 14;
					loadText("htp.txt", smallFont, 110, screenHeight * 3 / 4, 5, "- HOW TO PLAY -", false);
					break;

				case -2:
				case Canvas.KEY_NUM8:
					nextPage();
					break;

				case -1:
				case Canvas.KEY_NUM2:
					prevPage();
					break;

				default:
					break;
			}

		} else if (GameState.screenState == 5) {

			switch (keyCode) {

				case -7:

					GameState.screenState = 3;

					// Back to the main menu with the help row highlighted: row 1 at y 36 without a
					// save, row 2 at y 54 with one.
					if (!hasSave) {
						menuCursor = 1;
						cursorY = 36;
						break;
					}

					menuCursor = 2;
					cursorY = 54;
					break;

				case -6:
				case -5:
				case Canvas.KEY_NUM5:

					// menuCursor is 6..8 here, which activateMenuItem maps to the about or
					// instructions text.
					activateMenuItem(menuCursor);
					break;

				case -2:
				case Canvas.KEY_NUM8:

					if (!hasSave) {
						if (menuCursor == 6) {
							menuCursor = 7;
							cursorY += 18;
						}
						break;
					}

					if (menuCursor == 7) {
						menuCursor = 8;
						cursorY += 18;
					}
					break;

				case -1:
				case Canvas.KEY_NUM2:

					if (!hasSave) {
						if (menuCursor == 7) {
							menuCursor = 6;
							cursorY -= 18;
						}
						break;
					}

					if (menuCursor == 8) {
						menuCursor = 7;
						cursorY -= 18;
					}
					break;

				default:
					break;
			}
		}


		if (GameState.screenState == 11) {

			switch (keyCode) {

				case -7:
					GameState.screenState = 3;
					break;

				case -4:
				case Canvas.KEY_NUM6:
					// The gallery index wraps across 0..5 in both directions.
					if (galleryIndex < 5)
						galleryIndex++;
					else
						galleryIndex = 0;

					break;

				case -3:
				case Canvas.KEY_NUM4:

					if (galleryIndex > 0)
						galleryIndex--;
					else
						galleryIndex = 5;

					break;

				default:
					break;
			}
		}

		if (GameState.screenState == 8) {

			switch (keyCode) {

				case -7:
					GameState.screenState = 3;
					loadScreenImages((byte) 3);

					// Returning highlights the high-scores row: 4 at y 90 without a save, 5 at y
					// 108 with one.
					if (!hasSave) {
						menuCursor = 4;
						cursorY = 90;
					} else {
						menuCursor = 5;
						cursorY = 108;
					}
					break;

				default:
					break;
			}
		}

		if (GameState.screenState == 6 || GameState.screenState == 7) {

			switch (keyCode) {

				case -7:

					// Back to the help screen with the row that opened this text highlighted.
					if (!hasSave) {
						if (GameState.screenState == 6)
							menuCursor = 6;
						else
							menuCursor = 7;
					} else {
						if (GameState.screenState == 6)
							menuCursor = 7;
						else
							menuCursor = 8;
					}

					GameState.screenState = 5;

					break;

				case -2:
				case Canvas.KEY_NUM8:
					nextPage();
					break;

				case -1:
				case Canvas.KEY_NUM2:
					prevPage();
					break;

				default:
					break;
			}
		}

		if (GameState.screenState == 2) {

			switch (keyCode) {

				case -5:
				case Canvas.KEY_NUM5:

					GameState.screenState = 3;
					loadScreenImages((byte) 3);
					break;

				default:
					break;
			}
		}

		if (GameState.screenState == 1) {

			switch (keyCode) {

				// The right soft key declines sound: volume 0 and sound off.
				case -7:
					soundLevel = 0;
					GameState.screenState = 2;
					soundPlayer.soundOn = false;
					break;

				case -6:
				case -5:
				case Canvas.KEY_NUM5:

					GameState.screenState = 2;
					soundPlayer.soundOn = true;
					soundPlayer.startPlayer((byte) 0);
					break;

				default:
					break;
			}
		}
		repaint();
	}

	/**
	 * Scrolls back one step, stopping at page 1; with pagedMode false the first drawn line becomes
	 * page - 1.
	 */
	private void prevPage() {
		if (page > 1) {
			page--;
			lastPage = false;

			if (pagedMode)
				pageStart = (page - 1) * linesPerPage;
			else
				pageStart = (int) page - 1;

		}
	}

	/**
	 * Advances while more line entries remain, then sets lastPage once the window from pageStart
	 * reaches the last entry. With 12 lines and linesPerPage 8, page 4 gives pageStart 3 and 3 + 8
	 * >= 11, so it becomes the last page.
	 */
	private void nextPage() {

		if (lastPage == false && page + 1 < pageStarts.size())
			page++;
		else if (lastPage)
			return;

		if (pagedMode)
			pageStart = (page - 1) * linesPerPage;
		else
			pageStart = (int) page - 1;

		if (pageStart + linesPerPage >= pageStarts.size() - 1)
			lastPage = true;
		else
			lastPage = false;
	}

	/**
	 * Called by the platform when the canvas is hidden. During play it pauses and silences the
	 * game and sets resumePending so the resume row restarts the music; during the banner, game
	 * over or level-won screens nothing changes. On any other screen sound is switched off and the
	 * volume set to 0.
	 */
	public final void hideNotify() {

		if (GameState.screenState == 4) {

			if (GameState.levelingUp || gameOver || levelWon)
				return;

			resumePending = true;

			if (paused == false) {
				paused = true;
				timerActive = false;
			}

			if (soundPlayer.soundOn) {
				soundPlayer.stopAll();
			}

		} else {

			if (soundPlayer.soundOn) {

				soundLevel = 0;
				soundPlayer.soundOn = false;
				soundPlayer.stopAll();
			}

		}
	}

	/**
	 * Sound stays on across a hide during play, so the music restarts here while the game remains
	 * paused; hides on other screens have already switched sound off.
	 */
	public final void showNotify() {
		if (soundPlayer.soundOn) {
			soundPlayer.stopAll();
			soundPlayer.startPlayer((byte) 0);
		}
	}

	//
	// ================= TEXT DRAW =================
	//

	private void drawText(Graphics g, String str, int x, int y, int anchor, boolean showAll, int type) {

		// Draws str with the bitmap fonts: digits from the number strips, uppercase and @*#()?&/
		// from the big strips, lowercase and ,`!- :'. from the small strips; other characters are
		// skipped without moving x. Type 1 picks the white strips and type 3 the pink ones. Each
		// glyph is drawn by clipping to its width at dx and drawing the whole strip shifted left
		// by the glyph's offset.
		try {
			if (smallFontWhite == null)
				smallFontWhite = Image.createImage("/smallfontwhite.png");

			if (bigFontWhite == null)
				bigFontWhite = Image.createImage("/bigfontwhite.png");

			if (whiteNumbers == null)
				whiteNumbers = Image.createImage("/whiteNos.png");

			if (smallFontPink == null)
				smallFontPink = Image.createImage("/smallFontPink.png");

			if (largeFontPink == null)
				largeFontPink = Image.createImage("/largeFontPink.png");

			if (plainNumbers == null)
				plainNumbers = Image.createImage("/nos.png");

		} catch (Exception e) {
			e.printStackTrace();
		}

		int dx = 0;

		int TW = textWidth(str);

		// Anchor 17 (HCENTER | TOP) centres on x, 24 (RIGHT | TOP) ends at x, and any other value,
		// including 1, 4 and 20, starts at x. "Yes" (width 15) centred at 60 starts at 60 - 7 - 2
		// = 51.
		if (anchor == 17)
			dx = (x - (TW >> 1)) - 2;
		else if (anchor == 24)
			dx = x - TW;
		else
			dx = x;

		int dy = y;

		// showAll false reveals one more character per call; every call in this class passes true.
		if (showAll) {
			charsShown = str.length();
		} else {
			if (charsShown < str.length())
				charsShown++;
		}

		for (int i = 0; i < charsShown; i++) {

			char c = str.charAt(i);

			int charIndex = charIndex(c);

			if (c >= '0' && c <= '9') {

				switch (type) {

					case 1:

						g.setClip(dx, dy - 1, numberWidths[charIndex], whiteNumbers.getHeight());

						// For ticker text, a glyph within 40 pixels of the right edge or left of x
						// 12 gets a clip 40 pixels narrower than the glyph, which is less than
						// zero for every glyph width here.
						if (tickerMode) {
							if (dx + bigGlyphWidths[charIndex] > getWidth() - 40) {
								g.setClip(dx, dy, bigGlyphWidths[charIndex] - 40, whiteNumbers.getHeight());
							}
							if (dx < 12)
								g.setClip(dx + 12, dy, bigGlyphWidths[charIndex] - 40, whiteNumbers.getHeight());

						}
						g.drawImage(whiteNumbers, dx - numberOffsets[charIndex], dy - 1, 20);

						break;

					case 3:

						g.setClip(dx, dy - 1, numberWidths[charIndex], plainNumbers.getHeight());

						if (tickerMode) {
							if (dx + bigGlyphWidths[charIndex] > getWidth() - 40) {
								g.setClip(dx, dy, bigGlyphWidths[charIndex] - 40, whiteNumbers.getHeight());
							}
							if (dx < 12)
								g.setClip(dx + 12, dy, bigGlyphWidths[charIndex] - 40, whiteNumbers.getHeight());

						}
						g.drawImage(plainNumbers, dx - numberOffsets[charIndex], dy - 1, 20);

						break;

					default:
						break;
				}

				g.setClip(0, 0, screenWidth, screenHeight);
				// Digits advance by their width plus a 1-pixel gap.
				dx += numberWidths[charIndex] + 1;

			} else if ((c >= 'A' && c <= 'Z') || c == '@' || c == '*' || c == '#'
					|| c == '(' || c == ')' || c == '?' || c == '&' || c == '/') {

				g.setClip(dx, dy, bigGlyphWidths[charIndex], bigFontWhite.getHeight());

				if (tickerMode) {
					if (dx + bigGlyphWidths[charIndex] > getWidth() - 40) {
						g.setClip(dx, dy, bigGlyphWidths[charIndex] - 40, bigFontWhite.getHeight());
					}
					if (dx < 12)
						g.setClip(dx + 12, dy, bigGlyphWidths[charIndex] - 40, bigFontWhite.getHeight());

				}


				if (type == 1)
					g.drawImage(bigFontWhite, dx - bigFontOffsets[charIndex], dy, 20);

				if (type == 3)
					g.drawImage(largeFontPink, dx - bigFontOffsets[charIndex], dy, 20);

				g.setClip(0, 0, screenWidth, screenHeight);
				// Big glyphs advance by width + 1, while textWidth counts them without the gap, so
				// text with capitals is drawn wider than it measures.
				dx += bigGlyphWidths[charIndex] + 1;

			} else if ((c >= 'a' && c <= 'z') || c == ',' || c == '`' || c == '!'
					|| c == '-' || c == ' ' || c == ':' || c == '\'' || c == '.') {

				g.setClip(dx, dy, smallGlyphWidths[charIndex], smallFontWhite.getHeight());

				if (tickerMode) {
					if (dx + bigGlyphWidths[charIndex] > getWidth() - 40) {
						g.setClip(dx, dy, bigGlyphWidths[charIndex] - 40, smallFontWhite.getHeight());
					}
					if (dx < 12)
						g.setClip(dx + 12, dy, bigGlyphWidths[charIndex] - 40, smallFontWhite.getHeight());

				}

				if (type == 1)
					g.drawImage(smallFontWhite, dx - smallFontOffsets[charIndex], dy, 20);

				if (type == 3)
					g.drawImage(smallFontPink, dx - smallFontOffsets[charIndex], dy, 20);

				g.setClip(0, 0, screenWidth, screenHeight);
				dx += smallGlyphWidths[charIndex] + 1;

			} else if (c == ' ') {
				dx += smallGlyphWidths[charIndex(c)];

			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);

	}


	// ===== INDEX MAP =====
	private static int charIndex(char c) {

		// Maps a character to its slot in the width and offset tables: digits to 0-9, letters
		// after lowercasing to 0-25, and symbols to shared slots 26-33 where each small-font
		// character pairs with a big-font one; "," and "@" both give 26, "." and "?" both 31, "C"
		// gives 2. Any other character maps to 0.
		c = Character.toLowerCase(c);

		if (c >= '0' && c <= '9')
			return c - '0';

		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
			return c - 'a';

		if (c == ',' || c == '@')
			return 26;

		if (c == ':' || c == '*')
			return 27;

		if (c == '`' || c == '\'' || c == '#')
			return 28;

		if (c == '!' || c == '(')
			return 29;

		if (c == '-' || c == ')')
			return 30;

		if (c == '.' || c == '?')
			return 31;

		if (c == '&')
			return 32;

		if (c == ' ' || c == '/')
			return 33;

		return 0;
	}

	/**
	 * Sums glyph widths, plus one pixel after each small or digit glyph except the last and one
	 * more pixel at the end; big glyphs add no gap and unknown characters add nothing. "Yes" is 5
	 * + (4 + 1) + 4 + 1 = 15.
	 */
	private static int textWidth(String string) {

		int width = 0;

		try {

			for (int i = 0; i < string.length(); i++) {

				char c = string.charAt(i);

				if ((c >= 'A' && c <= 'Z') || c == '@' || c == '*' || c == '#'
						|| c == '(' || c == ')' || c == '?' || c == '&' || c == '/') {

					width += bigGlyphWidths[charIndex(c)];

				} else if ((c >= 'a' && c <= 'z') || c == ',' || c == '`' || c == '!'
						|| c == '-' || c == ' ' || c == ':' || c == '\'' || c == '.') {

					width += smallGlyphWidths[charIndex(c)];

					if (i != string.length() - 1)
						width += 1;

				} else if (c >= '0' && c <= '9') {

					width += numberWidths[charIndex(c)];

					if (i != string.length() - 1)
						width += 1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// add 1 extra px
		return width + 1;
	}

	//
	// ================= TEXT BOX SYSTEM =================
	//

	private void resetTextState() {

		// Zeroes the box geometry and scroll position so a new text starts on page 1; charArray
		// and pageStarts are replaced by loadText itself.
		titleHeight = 0;
		boxW = 0;
		boxH = 0;
		textW = 0;
		textH = 0;
		padding = 0;
		page = 1;
		pageStart = 0;
		pagedMode = false;
		lineHeight = 0;
		lastPage = false;
		title = "";
	}


	/**
	 * Loads a text resource and wraps it into lines for drawTextBox: reads up to the '#'
	 * terminator, sizes the box, then records each line as "start,length" in pageStarts. A '|' in
	 * the text forces a line break.
	 */
	private void loadText(
			String filename,
			Font textFont,
			int initBoxW,
			int initBoxH,
			int offset,
			String title,
			boolean pagedMode) {

		// clear previous text box state
		resetTextState();

		// read the file up to the '#' terminator
		InputStream inputstream = getClass().getResourceAsStream("/" + filename);

		// size counts the bytes before '#' plus one, so charArray also holds the '#'; the resource
		// must contain '#' for this count to end.
		int size = 1;
		charArray = new char[1];    // all text goes here
		try {

			while (inputstream.read() != '#') size++;
			inputstream.close();

			// The resource is opened a second time to read the counted characters as text.
			InputStreamReader reader = new InputStreamReader(
					getClass().getResourceAsStream("/" + filename));
			charArray = new char[size];
			reader.read(charArray, 0, size);
			reader.close();
		} catch (IOException e) {
			System.out.println("Exception thrown in reading file :" + e);
		}

		// set the font to use for the text box
		this.textFont = textFont;

		// One pixel of spacing is added between lines.
		lineHeight = (short) (this.textFont.getHeight() + 1);
		measureFont = Font.getFont(this.textFont.getStyle(), Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		short fontH = (short) measureFont.getHeight();


		// set title
		this.title = title;

		short titleWidth = 0;

		titleHeight = 0;
		if (this.title != "") {
			// if title is not empty
			titleHeight = (short) (fontH + 2);
			titleWidth = (short) (measureFont.stringWidth(this.title) + (offset << 1));
		} else {
			titleHeight = 0;

		}

		// set boxW and boxH
		boxW = initBoxW;
		boxH = initBoxH;

		// set Paged Mode
		this.pagedMode = pagedMode;

		padding = offset;

		// if initial values for width and height are less than minimum box w/h
		if (boxW < (this.textFont.charWidth('W') << 2) + (padding << 1)) {
			// The box is at least four 'W' widths plus padding wide and one line plus padding and
			// title tall, and never narrower than the title.
			boxW = (this.textFont.charWidth('W') << 2) + (padding << 1);
		}
		if (boxH < lineHeight + (padding << 1) + titleHeight)
			boxH = lineHeight + (padding << 1) + titleHeight;

		if ((boxW <= titleWidth))
			boxW = titleWidth;

		int i;
		int textLen = charArray.length;

		textW = boxW - (padding << 1);

		// calculate Textbox Text W/H
		textH = boxH - (padding << 1) - titleHeight;
		// A 110-pixel box with padding 5, no title and a 12-pixel line gives textH 100 and 8 lines
		// per page.
		linesPerPage = (int) (textH / lineHeight);

		int start = 0;
		int len = 0;
		int charW = 0, wordW = 0;
		int currentLine = 1;
		int currentLineCount = 0;
		int pageNo = 1;
		int nextStart;

		// "start,length" entries for each line of the first page
		pageStarts = new Vector(pageNo);

		// charW accumulates the width of the current line; a '|' or an overflow past textW closes
		// the line.
		for (i = 0; i < textLen; i++) {

			if (charArray[i] != '|') {
				charW += this.textFont.charWidth(charArray[i]);
			}

			// The extra i++ skips the character after '|' in the width count, although that
			// character still starts the next line's text.
			if (charArray[i] == '|') {
				if (currentLine == pageNo) {
					pageStarts.addElement(new String(start + "," + (i - start)));
					++currentLineCount;
				} else {
					currentLine++;
				}

				start = (i + 1);
				i++;

				charW = 0;
			} else if (charW > textW) {

				// if the line does not end on a space, move the word to the next line

				if (charArray[i] != ' ' && charArray[i] != '#') {

					// On overflow inside a word, i walks back to the space before the word,
					// measuring it in wordW, so the whole word moves to the next line.
					wordW = (short) (0 + this.textFont.charWidth(charArray[i]));

					nextStart = i;

					while (!(charArray[i] == ' ') && (wordW < textW)) {

						this.textFont.charWidth(charArray[i - 1]);
						this.textFont.charWidth(charArray[i]);

						if (i > 0)
							i--;

						wordW += this.textFont.charWidth(charArray[i]);
					}

					// a word wider than the line is broken instead
					if (wordW >= textW) {
						// A word as wide as the line or wider is cut instead, two characters
						// before the overflow point when the word continues before it.
						i = nextStart;

						if (i > 1 && charArray[i - 2] != ' ') {
							this.textFont.charWidth(charArray[i - 2]);
							this.textFont.charWidth(charArray[i - 1]);
							this.textFont.charWidth(charArray[i]);

							if (i > 1)
								i -= 2;
						}
					}
				}

				// The line runs from start up to i; the next line starts at i, and i is stepped
				// back one so the loop's increment measures that character again.
				len = i - start;

				if (currentLine == pageNo) {
					pageStarts.addElement(new String(start + "," + len));
					++currentLineCount;
				} else {
					currentLine++;
				}

				// set index for next line
				start = i;
				charW = 0;

				if (i > 0)
					i--;

				this.textFont.charWidth(charArray[i]);
			}

			// currentLine and pageNo start equal and advance together here, so the add branches
			// always run and every wrapped line ends up in pageStarts.
			if (currentLineCount == linesPerPage) {
				pageNo++;
				currentLine++;
				currentLineCount = 0;
			}
		}

		// The last line stops one character before the array end, leaving out the '#'.
		len = charArray.length - start - 1;

		// last line
		if (currentLine == pageNo) {
			pageStarts.addElement(new String(start + "," + len));
		}

		// page starting
		pageStart = 0;
		if (pagedMode)
			pageStart = (page - 1) * linesPerPage;
		else
			pageStart = (int) (page - 1);

		// lastPage starts true when all lines fit in the first window.
		if (pageStart + linesPerPage > (pageStarts.size() - 1))
			lastPage = true;
		else
			lastPage = false;

	}

	//
	// ================= TEXT BOX DRAW =================
	//

	private void drawTextBox(
			Graphics g,
			int x,
			int y,
			int textAlignment,
			int textMode,
			int textColor) {

		// Draws the menu background, a title, scroll arrows and up to linesPerPage + 1 lines
		// starting at pageStart. Titles for screens 6 and 7 are cut from aboutImage; other screens
		// draw the title string.
		g.drawImage(menuBackground, 0, 0, 20);

		g.setFont(measureFont);

		// title
		if (GameState.screenState == 6) {

			g.setClip(43, 10, 42, 18);
			g.drawImage(aboutImage, 43, 10, 17);

		} else if (GameState.screenState == 7) {

			g.setClip(24, 10, 80, 18);
			g.drawImage(aboutImage, 24, 10 - 18, 20);

		} else {
			drawText(g, title, ((screenWidth >> 1) - (textWidth(title) >> 1)), 7, 1, true, 1);
		}

		g.setClip(0, 0, screenWidth, screenHeight);

		// draw arrows on bottom
		g.setColor(255, 255, 255);
		// Arrows appear only when there are more lines than fit: down on the first page, up and
		// down in between, up on the last.
		if (pageStarts.size() > linesPerPage) {

			if (lastPage == false && page - 1 == 0) {

				int arrowY = (y + boxH - padding) - 2;
				int arrowX = x + (boxW >> 1) - 4;

				g.drawRect(arrowX + 1, arrowY + 1, 5, 1);
				g.drawRect(arrowX + 2, arrowY + 2, 3, 1);
				g.drawRect(arrowX + 3, arrowY + 3, 1, 1);

			} else if (lastPage == false && page - 1 != 0) {

				int arrowY = (y + boxH - padding) - 2;
				int arrowX = x + (boxW >> 1) - 4;

				g.drawRect(arrowX - 1, arrowY + 1, 1, 1);
				g.drawRect(arrowX - 2, arrowY + 2, 3, 1);
				g.drawRect(arrowX - 3, arrowY + 3, 5, 1);

				int downX = x + (boxW >> 1);
				g.drawRect(downX + 1, arrowY + 1, 5, 1);
				g.drawRect(downX + 2, arrowY + 2, 3, 1);
				g.drawRect(downX + 3, arrowY + 3, 1, 1);

			} else if (lastPage == true) {

				int arrowY = (y + boxH - padding) - 2;
				int arrowX = x + (boxW >> 1);

				g.drawRect(arrowX - 1, arrowY + 1, 1, 1);
				g.drawRect(arrowX - 2, arrowY + 2, 3, 1);
				g.drawRect(arrowX - 3, arrowY + 3, 5, 1);

			}
		}

		int dx = x + padding, dy = y + padding + 2;
		int offset = 0;
		// Callers pass 1 (HCENTER), so each line is centred on dx + textW / 2, since drawText then
		// gets anchor 1 | TOP = 17. With x 8, padding 5 and a 110-wide box, lines centre at x 63.
		switch (textAlignment) {
			case Graphics.HCENTER:
				offset = (textW >> 1);
				break;

			case Graphics.LEFT:
				offset = 0;
				break;

			case Graphics.RIGHT:
				offset = textW;
				break;

			default:
				break;
		}


		for (int i = 0; i < linesPerPage + 1; i++) {
			if (pageStart + i < pageStarts.size()) {

				String tempStr = pageStarts.elementAt(
						pageStart + i).toString();
				int comma = tempStr.indexOf(",");
				int start = Integer.parseInt(tempStr.substring(
						0, comma));
				int len = Integer.parseInt(tempStr.substring(
						comma + 1, tempStr.length()));

				// make each line a string
				StringBuffer str = new StringBuffer(new String(charArray,
						start, len).trim());

				// Each line is trimmed before drawing, so the separator kept after a '|' and
				// spaces at line ends are not shown.
				g.setColor(textColor);

				drawText(g, str.toString(), dx + offset, dy, textAlignment | Graphics.TOP, true, 1);

				dy += lineHeight;
			} else {
				break;
			}
		}

	}

	//
	// ================= RECORD STORE HANDLING =================
	//

	private boolean loadRecords() {
		// Reads the saved level from record 1 and the score from record 2 of the "gemsRecords"
		// store as text, and sets hasSave and loadedFlag only when both reads succeed. The return
		// value is false on every path, so callers learn the result from hasSave.
		try {

			try {

				rmsRecord = RecordStore.openRecordStore("gemsRecords", true);

			} catch (Exception e) {
				System.out.println("Exception in getRecords " + e.toString());
			}

			// If opening the store failed, rmsRecord is still null here and the outer catch prints
			// the exception.
			if (rmsRecord.getNumRecords() > 0) {

				try {
					byte[] recData = rmsRecord.getRecord(1);

					String s = new String(recData);
					rmsLevel = s;

					byte[] recData2 = rmsRecord.getRecord(2);

					String s2 = new String(recData2);
					rmsScore = s2;

					hasSave = true;
					loadedFlag = true;

				} catch (Exception e) {
					System.out.println("Exception e" + e.toString());
				}


			}
			rmsRecord.closeRecordStore();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes the whole store, so the next start finds no save; a missing store only prints the
	 * exception.
	 */
	private static void deleteRecords() {
		try {
			RecordStore.deleteRecordStore("gemsRecords");
			System.out.println("Records **DELETED** Successfully");
		} catch (Exception e) {
			System.out.println("Exception while deleting Records  " + e.toString());
		}

	}

	/**
	 * Writes levelText as record 1 and scoreText as record 2, adding them to an empty store or
	 * overwriting those ids, and returns true once the store is closed. Lengths come from
	 * String.length(), which equals the byte count for the digit strings stored here.
	 */
	private boolean saveRecords() {


		try {

			try {

				rmsRecord = RecordStore.openRecordStore("gemsRecords", true);

			} catch (Exception e) {
				System.out.println("exception" + e.toString());
			}

			String string = "" + scoreText;
			String level = "" + levelText;

			// record 1 holds the level, record 2 the score
			if (rmsRecord.getNumRecords() <= 0) {

				// On a newly created store record ids are given from 1 in order, so adding the
				// level before the score keeps the ids loadRecords reads.
				rmsRecord.addRecord(level.getBytes(), 0, level.length());
				rmsRecord.addRecord(string.getBytes(), 0, string.length());
				System.out.println("Record **Saved** Successfuly");

			} else {

				rmsRecord.setRecord(1, level.getBytes(), 0, level.length());
				rmsRecord.setRecord(2, string.getBytes(), 0, string.length());
				System.out.println("Record **Updated** Successfuly");

			}

			System.out.println("RMS LEVEL   rmsScore   " + string + "    rmsLevel    " + level);

			rmsRecord.closeRecordStore();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
