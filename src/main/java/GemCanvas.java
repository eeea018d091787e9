import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Extends FullCanvas so drawing covers the whole display, soft-key area included, and the soft
 * keys reach keyPressed() as the codes -6 and -7. As a Runnable, the same object is the body of
 * gameThread, whose run() is the game loop.
 */
public final class GemCanvas extends FullCanvas implements Runnable {
    public gameMidlet midlet;
    public SoundPlayer soundPlayer;

    /**
     * Width is read once, when the field initialiser runs, and height comes from GameState rather
     * than getHeight(); most layout sums in this class use these two values.
     */
    public int screenWidth = getWidth();
    public int screenHeight = GameState.screenHeight;
    /**
     * Counts loop passes on the splash (state 0) and the joystick prompt (state 2), 100 ms each in
     * run(). drawSplash() moves on once it passes 30, about 3 seconds, and drawJoystickPrompt()
     * also raises it once per paint and wraps it back to 0 after 15 so its prompt blinks.
     */
    public int introTicks = 0;
    /**
     * Sparkle clock for the menu screens: run() counts it from 0 to 125 and drawMenuSparkles()
     * picks a picture from the 25-tick window it falls in.
     */
    public int blinkTick = 0;
    /**
     * Volume shown as 0 to 3 bars by drawMenu() and drawMainMenu(), with 0 going together with
     * soundPlayer.soundOn false. Left and right on a sound row change it by one, and both
     * hideNotify() and the No answer to the sound prompt set it to 0.
     */
    public int soundLevel = 2;
    /**
     * True while the main menu shows its exit question; the right soft key then cancels it, and
     * the select keys save or delete progress and end the MIDlet.
     */
    public boolean exitConfirm;
    public Image logoImage;
    public Image splashImage;
    public Image menuBackground;
    public Image menuImage;
    public Image menuRolloverImage;
    public Image menuElements;
    public Image aboutImage;
    public Image soundImage;
    /**
     * Gallery pictures /i0.png to /i5.png, one per level 1 to 6, loaded by showScreen(3) and
     * indexed by unlockIndex; unlockState says which of them the player has earned.
     */
    public Image[] unlockImages = new Image[6];
    /**
     * Corner piece drawn around a gallery picture; the top-left corner uses it as is and the other
     * three corners are mirrored copies made by drawMirrored().
     */
    public Image galleryFrame;
    /**
     * Name and score arrays taken from midlet.scoreStore when the score table opens;
     * drawHighScores() stops at the first null name.
     */
    public String[] scoreNames;
    public int[] scoreValues;
    
    public TextField textField;
    public StringItem stringItem;

    /**
     * System font handed to loadText() for measuring line breaks; the glyphs on screen come from
     * bitmap strips instead.
     */
    public Font smallFont;

    /**
     * Frame number of the level-up animation: run() raises it once per pass while
     * GameState.levelingUp is set, drawEffects() draws a fixed picture for each frame from 1 to
     * 14, and once it passes 16 the flag is cleared and advanceLevel() runs.
     */
    public int effectTick;
    public Thread gameThread;
    /**
     * run() moves the board only while this is true. During play, while it is false and the level
     * is neither won nor lost, every key but the left soft key is ignored except 5, which restarts
     * the drop timer.
     */
    public boolean levelActive;
    public int score;
    /**
     * Spawns left in the level: spawnGem() lowers it by one each call and stops feeding gems once
     * it is 3 or less.
     */
    public int spawnsLeft;
    /**
     * Current level, counted from 1. Levels 1 to 6 each have a score target and a gallery picture;
     * from level 7 on there is no target and dropDelay stays at 1500 ms.
     */
    public int level;
    /**
     * Cell of the gem the player steers. fallRow stays 0, fallCol runs from 0 to 6, and spawnGem()
     * places each new gem at column 6.
     */
    public int fallRow;
    public int fallCol;
    /**
     * Cell of the locked gem that run() moves down one row per pass until it lands.
     */
    public int lockRow;
    public int lockCol;
    /**
     * Pixel pitch of a board cell in drawGame() and drawFlashes(); each start path sets it to 16,
     * so the 7 playfield columns span 112 px and the 12 rows span 192 px.
     */
    public int cellSize;
    /**
     * Added to both the x and y of every cell; the start paths set it to 0.
     */
    public int boardOffset;
    public Image gameBackground;
    public Image numberImage;
    public Image spriteSheet;
    public Image boxImage;
    public Image loseImage;
    public Image unlockWinImage;
    public Image unlockLoseImage;
    public Image winImage;
    public Image youImage;
    public Image gemsImage;
    public Image brightGemsImage;
    public Image smallGemsImage;

    /**
     * Board shape: rows 0 to 11 and columns 0 to 7. Column 7 holds the three-gem queue in rows 0
     * to 2, columns 0 to 6 are the playfield, and row 0 is where the player steers the new gem.
     */
    public int boardRows = 12;
    public int boardCols = 8;
    /**
     * Number of gem kinds; randomBelow(gemTypes) yields 0 to 5, each the index of a 15-px frame in
     * gemsImage.
     */
    public int gemTypes = 6;
    /**
     * Milliseconds a spawned gem waits before its drop timer locks it; setupLevel() lowers it as
     * the level rises, from 5000 at level 1 to 1500 from level 7.
     */
    public int dropDelay = 5000;

    /**
     * board[row][col] holds a gem kind 0 to 5, emptyCell for an empty cell, or 20 while a cleared
     * group flashes. drawGame() draws nothing for 10 or 20.
     */
    public int[][] board;   
    private boolean lostGame;
    /**
     * Set by lockPiece() and cleared by run() once the gem has landed below row 0; while it is set
     * run() keeps moving the locked gem, and the down and select keys do not lock again.
     */
    private boolean fallingPiece;
    /**
     * True while a gem sits in row 0 under the player's control; spawnGem() sets it, lockPiece()
     * clears it, and the left and right keys move the gem only while it holds.
     */
    private boolean pieceActive;
    private boolean levelWon;
    public Random random;
    /**
     * Replaced on every spawn and every restartDropTimer(); lockPiece() cancels it, so a gem
     * locked by a key gets no second lock when its delay runs out.
     */
    public Timer dropTimer;
    /**
     * Cells of the group being cleared, as "row,col" strings; each clearMatches() call builds a
     * new list and drawFlashes() reads it while paint() runs.
     */
    public Vector matchCells;
    /**
     * Gate read by each drop TimerTask when it fires: while false the task leaves the gem alone.
     * The pause menu and hideNotify() clear it and restartDropTimer() sets it.
     */
    public boolean dropping;
    /**
     * The value 10 marks an empty cell and is also the points per cleared gem in clearMatches(),
     * so changing it changes both.
     */
    public int emptyCell;
    /**
     * One entry per gallery picture: 0 unlocked, -1 locked. saveRecords() writes it as '0' and '1'
     * characters, and the constructor reads that string back.
     */
    public int[] unlockState;
    /**
     * Gallery picture on show; drawUnlock() and the win screen in drawGame() index unlockImages
     * with it, and the gallery keys wrap it within 0 to 5.
     */
    public int unlockIndex;
    /**
     * Points earned in the current level only; checkWin() compares it with the level target, and
     * advanceLevel() and Retry set it back to 0.
     */
    public int levelScore;

    /**
     * After a win run() counts this from 5 down to 0, once per loop pass, and drawGame() paints
     * the screen black until it reaches 0 and then shows the unlocked picture. Each new level sets
     * it back to 5.
     */
    public int winCountdown;
    /**
     * True while the flash loop in clearMatches() runs; drawGame() then draws the blink frames
     * over the group.
     */
    public boolean flashing;
    /**
     * Advanced by drawGame() once the game is lost; the lose screen appears once it passes 1500,
     * and keyPressed() ignores keys while it is between 1 and 1399.
     */
    public int loseTick;
    /**
     * Set by the constructor and cleared by the first new game started from the how-to-play page,
     * which returns without the usual repaint.
     */
    public boolean firstRun;
    /**
     * The level 6 win screens take two presses of 5: the first sets this, which makes drawGame()
     * draw the final win picture, and the second clears it and starts level 7.
     */
    public boolean finalLevelSeen;
    /**
     * True when there is a game to resume, either loaded from the record store or left through the
     * pause menu. It adds the Resume row to the main menu, so each menu row number is one higher
     * than without it, and it decides whether exiting saves or deletes the records.
     */
    public boolean hasSave;

    /**
     * Kind chosen for the newest queue slot in spawnGem().
     */
    public int nextGem;

    /**
     * Score at the last level win or at load; Retry after a loss sets score back to it.
     */
    public int savedScore;

    /**
     * Number of blink frames clearMatches() shows before it empties a group.
     */
    public int flashCount;
    public boolean painting;
    /**
     * Blink animation strip with frames 22 px wide, chosen by flashFrame in drawFlashes().
     */
    public Image blinkImage;
    public int flashFrame;
    /**
     * Lines for the bottom ticker; scrollText() steps tipIndex through them and drawScroller()
     * draws the current one at tickerX.
     */
    public String[] tips;
    /**
     * Left edge of the ticker text in pixels; it starts 50 px short of the right edge and
     * scrollText() lowers it by 1 per call.
     */
    public int tickerX;
    public boolean tickerMode;

    /**
     * Rows in the pause menu; drawMenu() also sizes its box and row positions from it, giving a
     * box 3 x 13 + 6 = 45 px tall.
     */
    public int menuCount;
    /**
     * Pause menu shown: run() stops moving the locked gem, and the arrow keys move menuIndex
     * instead of the steered gem.
     */
    public boolean menuOpen;

    public String[] menuLabels;
    /**
     * Pause menu row: 0 Resume, 1 Sound, 2 Main Menu, and 3 for the exit question that drawMenu()
     * shows after Main Menu is picked.
     */
    public int menuIndex;
    /**
     * Score figure drawUnlock() writes over a locked picture, set from unlockIndex on each paint.
     */
    public int unlockScore;
    /**
     * Main menu row, 0 to 4 without a save and 0 to 5 with one. On the options screen it holds 6
     * and 7, or 7 and 8 with a save, which handleMenuSelect() maps to the About and Instructions
     * pages.
     */
    public byte menuCursor;

    /**
     * Extra vertical offset of the sound bars in drawMainMenu(): 18 px when the Resume row is
     * present, otherwise 0.
     */
    public int menuOffset;
    
    /**
     * Vertical anchor of the menu sparkles; it starts at 54 and moves 17 px per row, so row 4 sits
     * at 54 + 4 x 17 = 122.
     */
    public int cursorY;

    /**
     * Four arrays indexed alike, describing pieces of the menuElements image: position in the
     * image from fxOffsetX and fxOffsetY, size from fxWidth and fxHeight. Piece 0, for example, is
     * 7 x 7 at (27, 10).
     */
    public int[] fxOffsetX;
    public int[] fxOffsetY;
    public int[] fxWidth;
    public int[] fxHeight;
    /**
     * Left x that drawMenuSparkles() adds to its offsets taken from the picture width.
     */
    public int fxBaseX;
    /**
     * Scratch size of the picture drawMenuSparkles() places sparkles around, worked out again on
     * every call.
     */
    public int imgWidth;
    public int imgHeight;
    /**
     * Level and score as text for records 2 and 3; set when records are loaded and when play is
     * left through the pause menu.
     */
    public String savedLevel;
    public String savedScoreText;
    /**
     * Set by hideNotify() during play; choosing Resume clears it after restarting the sound
     * player.
     */
    public boolean resumeAfterHide;

    /**
     * Bitmap font strips for drawText(), each loaded on first need and kept: small and big letters
     * in white and pink, plus two digit strips.
     */
    public Image smallFontWhite;
    public Image bigFontWhite;
    public Image whiteNumbers;
    public Image smallFontPink;
    public Image largeFontPink;
    public Image pinkNumbers;
 
    /**
     * Font loadText() measures characters with when it breaks lines.
     */
    public Font textFont;
    /**
     * Bold medium font whose height and title width size the title band in loadText();
     * drawTextPage() also sets it on the Graphics.
     */
    public Font measureFont;
    
    /**
     * Text page layout worked out by loadText(): title band height, then box size, text area size
     * and padding.
     */
    public short titleHeight;
    
    public int boxWidth;
    public int boxHeight;
    
    public int textWidth;
    public int textHeight;
    
    public int padding;
    
    /**
     * Scroll position of the text page. Every loadText() call passes paged false, so currentPage
     * counts lines from 1 and firstLine is currentPage - 1; with paged true firstLine would move
     * by linesPerPage.
     */
    public int currentPage;
    
    public int firstLine;
    
    public boolean paged;
    
    /**
     * Pixel step between text lines, the text font height plus 1.
     */
    public short lineHeight;
    
    /**
     * One "start,length" entry per text line, both indexes into textChars.
     */
    public Vector pageLines;
    
    /**
     * True once the last line is on screen; scrollPageDown() then does nothing.
     */
    public boolean lastPage;
    
    public String title;
    
    /**
     * Characters of the loaded text file up to and including the '#' that ends it.
     */
    public char[] textChars;

    /**
     * Widths in px of the glyphs in the capital-letter strip, in charIndex() order: the 26
     * letters, then '@', '*', '#', '(', ')', '?', '&' and '/'.
     */
    public static final int UPPER_WIDTHS[] = {
     5, 5, 5, 5, 5, 5, 5, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5,
     5, 5, 5, 5, 5, 5, 5, 5, 7, 5, 5, 2, 2, 3, 5, 3
    };

    /**
     * Start x of each glyph in the capital strip, filled by the static block as the sum of the
     * widths before it.
     */
    public static final int UPPER_OFFSETS[];

    /**
     * Widths of the small-letter strip glyphs in charIndex() order: 26 letters followed by
     * punctuation slots, the last of which, slot 33, is the 2-px space.
     */
    public static final int LOWER_WIDTHS[] = {
     4, 4, 4, 4, 4, 4, 5, 4, 1, 3, 4, 1, 5, 4, 4, 4, 4, 4, 4, 4,
     4, 4, 5, 4, 4, 4, 2, 1, 1, 1, 3, 1, 7, 2
    };

    /**
     * Start x of each small-strip glyph; 'i' at slot 8 has seven 4-px glyphs and one 5-px glyph
     * before it, so it starts at 33 px and 'j' at 34.
     */
    public static final int LOWER_OFFSETS[];

    /**
     * Ten digits 5 px wide each, so DIGIT_OFFSETS becomes 0, 5, 10 and so on up to 45.
     */
    public static final int DIGIT_WIDTHS[] = {
     5, 5, 5, 5, 5, 5, 5, 5, 5, 5
    };

    public static final int DIGIT_OFFSETS[];
    
    static {
        // Prefix sums: entry n is the total of widths 0 to n-1, so 'J' at index 9 of the capital
        // strip starts at 8 x 5 + 1 = 41. The branch for entry 0 gives the same result the general
        // branch would.
        UPPER_OFFSETS = new int[UPPER_WIDTHS.length];
        int l = 0;
        for (int j1 = 0; j1 < UPPER_OFFSETS.length; j1++) {
            if (j1 > 0) {
                UPPER_OFFSETS[j1] = l;
                l += UPPER_WIDTHS[j1];
            } else {
                UPPER_OFFSETS[j1] = 0;
                l += UPPER_WIDTHS[0];
            }
        }

        LOWER_OFFSETS = new int[LOWER_WIDTHS.length];
        int i1 = 0;
        for (int k1 = 0; k1 < LOWER_OFFSETS.length; k1++) {
            if (k1 > 0) {
                LOWER_OFFSETS[k1] = i1;
                i1 += LOWER_WIDTHS[k1];
            } else {
                LOWER_OFFSETS[k1] = 0;
                i1 += LOWER_WIDTHS[0];
            }
        }

        // Same running sum for the digit strip.
        DIGIT_OFFSETS = new int[DIGIT_WIDTHS.length];
        int j1 = 0;
        for (int l1 = 0; l1 < DIGIT_OFFSETS.length; l1++) {
            if (l1 > 0) {
                DIGIT_OFFSETS[l1] = j1;
                j1 += DIGIT_WIDTHS[l1];
            } else {
                DIGIT_OFFSETS[l1] = 0;
                j1 += DIGIT_WIDTHS[0];
            }
        }
    }

    /**
     * Whole lines that fit in the text area, textHeight / lineHeight rounded down.
     */
    public int linesPerPage;
    public int visibleChars;

    /**
     * Opened and closed inside loadRecords() and saveRecords(); it is not held open between calls.
     */
    public RecordStore recordStore;
    /**
     * Copy of unlockState built by saveRecords() with 1 meaning locked, the form written to record
     * 1.
     */
    public int[] unlockFlags;
    /**
     * Record 1: six characters, '0' for an unlocked picture and '1' for a locked one.
     */
    public String unlockString;
    /**
     * Record 3 as read, the saved score in decimal text.
     */
    public String rmsScore;
    /**
     * Record 2 as read, the saved level in decimal text.
     */
    public String levelString;
    /**
     * True once a save was read; the first Resume then builds a fresh board for the loaded level
     * and clears it, so later resumes keep the board in memory.
     */
    public boolean recordsLoaded;

    /**
     * Sets defaults, loads the splash pictures, starts the loop thread, then reads the record
     * store and, when a save exists, restores level, score and the gallery unlocks from it. The
     * loop thread is already running while the records are read.
     */
    public GemCanvas(gameMidlet midlet) {

        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        effectTick = 0;
        board = new int[boardRows][boardCols];
        random = new Random();
        emptyCell = 10;
        unlockState = new int[6];
        unlockIndex = 0;
        winCountdown = 5;
        flashCount = 2;
        tipIndex = 0;
        tips = (new String[] {
            "I've grown up in exotic places like Hawaii and London.", "I can read and speak Hindi quite well now, something I didn't know at all! ", "Although I haven't met Madhuri Dixit in person, I think she's beautiful!", "I'm quite moody... even a small thing can change the entire mood.", "I'm very possessive but also loyal to the core\u2026", "Kaizad Gustad's 'Boom' was my Bollywood debut.", "In India, I started off as a model with the ace Atul Kasbekar.","I absolutely hate to do my hair, and I can't stand make-up!","I think everyone wants to be loved, respected, and cared for."," I'm almost an incurable romantic!","Don't go by my soft looks, I'm not the one easily intimidated!"
        });
        tickerMode = false;
        menuCount = 3;
        menuLabels = (new String[] {
            "Resume", "Sound ", "Main Menu"
        });
        menuIndex = 0;
        menuOffset = 0;
        cursorY = 54;
        fxOffsetX = (new int[] {
            27, 34, 36, 12, 50
        });
        fxOffsetY = (new int[] {
            10, 0, 0, 0, 0
        });
        fxWidth = (new int[] {
            7, 16, 12, 12, 12
        });
        fxHeight = (new int[] {
            7, 16, 21, 12, 21
        });
        fxBaseX = 70;

        
        resumeAfterHide = false;
        titleHeight = 0;
        boxWidth = 0;
        boxHeight = 0;
        textWidth = 0;
        textHeight = 0;
        padding = 0;
        currentPage = 1;
        firstLine = 0;
        paged = false;
        lineHeight = 0;
        lastPage = false;

        title = "";
        unlockFlags = new int[6];
        unlockString = "";
        rmsScore = "";
        levelString = "";

        this.midlet = midlet;
        soundPlayer = new SoundPlayer(this);
        try {
            logoImage = Image.createImage("/jlogo.png");
            splashImage = Image.createImage("/spl.png");

        } catch (Exception e) {
            System.out.println ("Can not load Images  " + e);
        }
        gameThread = new Thread(this);
        gameThread.start();
        
        menuCursor = 0;
        // loadRecords() sets hasSave and recordsLoaded when the store holds any record, and fills
        // unlockString, levelString and rmsScore.
        loadRecords();
        
        // unlockState starts as all zeros, which means unlocked, so without a save every picture
        // is marked locked here.
        if (!recordsLoaded) {
            for (int i = 0; i < unlockState.length; i++) {
                unlockState[i] = -1;
            }
        }

        System.out.println(
            "Before throwing exception rmsLevel  " + levelString + " rmsScore " + rmsScore);
        if (hasSave) {
            try {
                savedScoreText = rmsScore;
                savedLevel = levelString;
                // A level or score that is not a number throws here, and the catch below logs it
                // and skips the rest of the restore.
                level = Integer.parseInt(levelString);
                savedScore = Integer.parseInt(rmsScore);
                score = savedScore;
                int k = 0;
                // Walks the six characters of record 1, with k always equal to l. Each '0' unlocks
                // a picture and, above level 1, raises unlockIndex up to 5; the decrement after
                // the loop turns that count into the index of the last unlocked picture. Example:
                // "001111" at level 3 raises unlockIndex to 2 and leaves it at 1.
                for (int l = 0; l < 6; l++) {
                    System.out.println(
                        "unlockchararray   " + unlockString.charAt(l));
                    // A record shorter than six characters throws StringIndexOutOfBoundsException
                    // here, which the catch below logs.
                    if (unlockString.charAt(l) == '0') {
                        unlockState[k] = 0;
                        if (level == 1) {
                            unlockIndex = 0;
                        } else if (unlockIndex < 5) {
                            unlockIndex++;
                        }
                        k++;
                    } else {
                        unlockState[k] = -1;
                        k++;
        
                    }
                }
                unlockIndex--;
                for (int i1 = 0; i1 < 6; i1++)
                    System.out.println("unlockCnt   " + unlockIndex + "unlockImg[j]   " + unlockState[i1]);

            } catch (Exception e2) {
                System.out.println ("Exception here 1 is:  " + e2);
            }
        }
        firstRun = true;
    }

    /**
     * Starts level 1 from zero: loads the game pictures, resets score, savedScore and levelScore,
     * and builds the board through setupLevel(), whose spawnGem() schedules the first drop. It
     * also clears hasSave, so the main menu loses its Resume row; the caller sets
     * GameState.screenState to 4 first.
     */
    private void startNewGame() {
        showScreen((byte) 4);
        hasSave = false;
        cellSize = 16;
        boardOffset = 0;
        score = 0;
        savedScore = 0;
        levelScore = 0;
        level = 1;
        levelActive = true;
        setupLevel();
        lostGame = false;
        // dropping is set after setupLevel() has scheduled the timer; the task reads it only when
        // it fires dropDelay ms later, so the first gem still locks on time.
        dropping = true;
        // The ticker restarts at its first line, 50 px short of the right edge.
        tickerX = screenWidth - 50;
        tipIndex = 0;
    }

    /**
     * Prepares the board for the current level: speed and spawn count from the level, an empty
     * board, a fresh three-gem queue and the first gem in row 0. It does not touch score or
     * levelScore; callers reset those.
     */
    private void setupLevel() {
        // Restarts the lose animation clock, which Retry relies on since it calls this after a
        // loss.
        loseTick = 0;

        gemTypes = 6;
        
        if (level >= 7) {
            spawnsLeft = 2000;
        } else {
            spawnsLeft = 1000;
        }

        // Drop delay in ms by level: 5000, 4750, 3500, 3250, 3000, 2700, then 1500 for every level
        // above 6.
        if (level == 1) {
            dropDelay = 5000;
        } else if (level == 2) {
            dropDelay = 4750;
        } else if (level == 3) {
            dropDelay = 3500;
        } else if (level == 4) {
            dropDelay = 3250;
        } else if (level == 5) {
            dropDelay = 3000;
        } else if (level == 6) {
            dropDelay = 2700;
        } else if (level > 6) {
            dropDelay = 1500;
        }

        // lockRow and lockCol are parked at 8; run() reads them only while fallingPiece is set,
        // which this method clears and only lockPiece() sets again after overwriting them.
        fallRow = 0;
        fallCol = 0;
        lockRow = 8;
        lockCol = 8;
        fallingPiece = false;
        pieceActive = false;
        // Every cell, queue column included, is emptied before the queue is refilled below.
        for (int i = 0; i < boardRows; i++) {
            for (int j = 0; j < boardCols; j++) {
                board[i][j] = emptyCell;
            }
        }

        // Fill the next-gem queue in the last column
        for (int i = 0; i < 3; i++) {
            board[i][7] = randomBelow(gemTypes);
        }
        // spawnGem() moves the queue head into row 0 at column 6, refills the queue and arms the
        // drop timer.
        spawnGem();

        levelWon = false;
        repaint();
    }

    /**
     * Shifts the queue in column 7 up one slot, so the head in row 0 becomes the new player gem at
     * (0, 6) and row 2 takes a new random kind, then arms a fresh drop timer for that gem.
     */
    private void spawnGem() {

        // Overwrites (0, 6) without looking at it; spawnGem() is called only from setupLevel(),
        // after the board was emptied, and from run() once the previous gem has left row 0.
        board[0][6] = board[0][7];
        board[0][7] = board[1][7];
        board[1][7] = board[2][7];

        // randomBelow(6) gives a kind from 0 to 5.
        nextGem = randomBelow(gemTypes);

        // The test runs before the decrement below. With spawnsLeft at 1000 (2000 from level 7),
        // the queue is fed empty cells once only 3 spawns remain.
        if (spawnsLeft > 3) {
            // Make sure the new gem differs from the one before it in the queue
            if (board[1][7] == nextGem) {
                if (nextGem == 6) {
                    nextGem = 0;
                } else {
                    // A kind equal to its neighbour moves to the next kind, and 5 wraps to 0
                    // through the test below. Example: neighbour 3 and a draw of 3 give 4;
                    // neighbour 5 and a draw of 5 give 0.
                    nextGem++;
                    if (nextGem == 6) {
                        nextGem = 0;
                    }
                }
            }
            board[2][7] = nextGem;
        } else {
            board[2][7] = emptyCell;
        }

        // Lowered on every spawn, whether the queue was fed a gem or an empty cell.
        spawnsLeft--;

        // The new gem starts at the right end of the steering row, next to the queue.
        fallRow = 0;
        fallCol = 6;
        pieceActive = true;

        repaint();

        // A new Timer is made per spawn, and its task runs on that Timer's own thread. The task
        // does nothing while dropping is false, which the pause menu and hideNotify() set. A
        // timer still pending from the level before is cancelled, so it cannot drop this gem.
        if (dropTimer != null)
            dropTimer.cancel();
        dropTimer = new Timer();
        dropTimer.schedule(new TimerTask() {
            public final void run() {
                if (dropping) {
                    lockPiece();
                }
            }
        }, dropDelay);
    }

    /**
     * Clears the group of equal gems joined to (row, col) if it has 3 or more cells, scores it, and
     * lets the board settle. This runs on the game loop thread and holds it for about 550 ms per
     * clear: 2 flashes of 4 x 50 ms, then 150 ms.
     */
    private synchronized void clearMatches(int row, int col) {
        // A new list per call, filled by collectMatches() starting from the given cell.
        matchCells = new Vector();
        collectMatches(row, col);
        // Groups of one or two gems stay on the board; only three or more are cleared and scored.
        // The list is never empty, since collectMatches() adds the start cell first.
        if (matchCells.size() <= 2) {
            return;
        }
        // One pass per blink frame, flashFrame telling drawFlashes() which frame to show.
        for (int j1 = 0; j1 < flashCount; j1++) {
            flashing = true;
            flashFrame = j1;
            for (Enumeration enumeration1 = matchCells.elements(); enumeration1
                    .hasMoreElements();) {
                String s1 = enumeration1.nextElement().toString();
                int j = s1.indexOf(",");
                int i2 = Integer.parseInt(s1.substring(0, j));
                int l2 = Integer.parseInt(s1.substring(j + 1, s1.length()));
                // Marking the cells 20 takes them out of any further match and makes drawGame()
                // draw them blank under the blink frame.
                board[i2][l2] = 20;
            }

            // Four 50 ms naps per frame; run() is blocked inside this call, so scrollText() is
            // called here to keep the ticker moving.
            try {
                for (int k1 = 0; k1 < 4; k1++) {
                    Thread.sleep(50L);
                    scrollText();
                }
            } catch (Exception _ex) {
            }
            repaint();
        }

        // Clearing flashing stops the blink overlay, and the 150 ms pause lets that last paint
        // show before the cells are emptied.
        flashing = false;
        try {
            Thread.sleep(150L);
        } catch (Exception _ex) {
        }
        // Empties every listed cell.
        for (Enumeration enumeration2 = matchCells.elements(); enumeration2
                .hasMoreElements();) {
            String s2 = enumeration2.nextElement().toString();
            int k = s2.indexOf(",");
            int j2 = Integer.parseInt(s2.substring(0, k));
            int i3 = Integer.parseInt(s2.substring(k + 1, s2.length()));
            board[j2][i3] = emptyCell;
        }

        // 10 points per gem: a group of 4 scores 40, so the level 1 target of 200 needs 20 cleared
        // gems.
        score += emptyCell * matchCells.size();
        levelScore += emptyCell * matchCells.size();
        // Lets gems above the cleared cells fall, and the call may start another clear for a
        // chained group.
        collectColumns();
    }

    /**
     * Applies gravity to columns 0 to 6, scanning rows from 2 downward and columns left to right,
     * then tests one moved gem for a new group, which can recurse back through clearMatches().
     */
    private void collectColumns() {
        int j = 0;
        int k = 0;
        for (int l = 2; l < boardRows; l++) {
            for (int k1 = 0; k1 < boardCols - 1; k1++) {
                // A gap under a filled cell: shift the column segment above it down one row.
                // Because the scan goes downward, the same segment is met again at the next row,
                // so a gap several cells tall closes in one pass. Example: with rows 5 and 6 empty
                // under gems in rows 3 and 4, row 5 moves them to rows 4 and 5, and row 6 moves
                // them to rows 5 and 6.
                if (board[l][k1] == emptyCell && board[l - 1][k1] != emptyCell) { 
                    // Copies each cell down from row i - 1 while the cell two rows above is
                    // filled; where that cell is empty, row i - 1 is the vacated top and is
                    // emptied. Row 0 is only tested here, never copied, so the steered gem does
                    // not move.
                    for (int i = l; i >= 2; i--) { 
                        board[i][k1] = board[i - 1][k1]; 
                        if (board[i - 2][k1] == emptyCell) { 
                            board[i - 1][k1] = emptyCell; 
                            // (j, k) ends as the new cell of the top gem of the last segment
                            // moved; j stays 0 if nothing moved, since moves only happen from row
                            // 2 down.
                            j = i; 
                            k = k1; 
                            break;
                        }
                    }
                }
            }
        }

        System.out.println("f_i   " + j + "  f_j    " + k);
        // Only that one gem is tested for a chained group.
        if (j != 0) {
            clearMatches(j, k);
        }
    }

    /**
     * Flood fill over equal values starting at (row, col), collecting "row,col" strings in
     * matchCells. Before recursing, each neighbour is looked up in matchCells by a linear scan, so
     * no cell is added twice. Bounds: left down to column 0, right only up to column 6 so the
     * queue column is left out, up only to row 1 so the steered gem in row 0 is left out, and down
     * to the last row.
     */
    private void collectMatches(int row, int col) {
        // Added before any neighbour is visited, so a recursive call that looks back toward this
        // cell finds it listed and stops.
        matchCells.addElement("" + row + "," + col);
        if (col - 1 != -1) {
            if (board[row][col] == board[row][col - 1]) {
                boolean flag = false;
                // Linear scan of the list, parsing each "row,col" string, so filling a group of n
                // cells takes on the order of n squared parses.
                for (Enumeration enumeration = matchCells.elements(); enumeration
                        .hasMoreElements();) {
                    String s = enumeration.nextElement().toString();
                    int j = s.indexOf(",");
                    int j1 = Integer.parseInt(s.substring(0, j));
                    int l1 = Integer.parseInt(s.substring(j + 1, s.length()));
                    if (row != j1 || col - 1 != l1) {
                        continue;
                    }
                    flag = true;
                    break;
                }

                if (!flag) {
                    collectMatches(row, col - 1);
                }
            }
        }
        // Right neighbour, unless it would be column 7, the queue.
        if (col + 1 != boardCols - 1) {
            if (board[row][col] == board[row][col + 1]) {
                boolean flag1 = false;
                for (Enumeration enumeration1 = matchCells.elements(); enumeration1
                        .hasMoreElements();) {
                    String s1 = enumeration1.nextElement().toString();
                    int k = s1.indexOf(",");
                    int k1 = Integer.parseInt(s1.substring(0, k));
                    int i2 = Integer.parseInt(s1.substring(k + 1, s1.length()));
                    if (row != k1 || col + 1 != i2) {
                        continue;
                    }
                    flag1 = true;
                    break;
                }

                if (!flag1) {
                    collectMatches(row, col + 1);
                }
            }
        }
        // Upper neighbour, unless it would be row 0, the steering row.
        if (row - 1 != 0) {
            if (board[row][col] == board[row - 1][col]) {
                boolean flag2 = false;
                for (Enumeration enumeration2 = matchCells.elements(); enumeration2
                        .hasMoreElements();) {
                    String s2 = enumeration2.nextElement().toString();
                    int l1 = s2.indexOf(",");
                    int l2 = Integer.parseInt(s2.substring(0, l1));
                    int j3 = Integer.parseInt(s2.substring(l1 + 1, s2.length()));
                    if (row - 1 != l2 || col != j3) {
                        continue;
                    }
                    flag2 = true;
                    break;
                }

                if (!flag2) {
                    collectMatches(row - 1, col);
                }
            }
        }
        // Lower neighbour, unless that would pass the last row.
        if (row + 1 != boardRows) {
            if (board[row][col] == board[row + 1][col]) {
                boolean flag3 = false;
                for (Enumeration enumeration3 = matchCells.elements(); enumeration3
                        .hasMoreElements();) {
                    String s3 = enumeration3.nextElement().toString();
                    int i2 = s3.indexOf(",");
                    int i3 = Integer.parseInt(s3.substring(0, i2));
                    int k3 = Integer.parseInt(s3.substring(i2 + 1, s3.length()));
                    if (row + 1 != i3 || col != k3) {
                        continue;
                    }
                    flag3 = true;
                    break;
                }

                if (!flag3) {
                    collectMatches(row + 1, col);
                }
                return;
            }
        }
    }

    /**
     * Maps nextInt() into 0 to i - 1: the remainder lies between -(i - 1) and i - 1, and Math.abs
     * folds it. Example with i = 6: -13 % 6 = -1, giving 1. Even Integer.MIN_VALUE leaves a
     * remainder of -2, so abs is never handed a value it cannot negate.
     */
    private int randomBelow(int i) {
        return Math.abs(random.nextInt() % i);
    }

    /**
     * Gives the current gem a full new dropDelay and lets drops happen again; used by Resume, by
     * resuming from the main menu, by 5 while levelActive is false, and by Retry. It cancels
     * dropTimer without a null check, so a timer must already exist, which spawnGem() provides
     * through setupLevel().
     */
    private void restartDropTimer() {
        dropTimer.cancel();
        dropTimer = new Timer();
        dropTimer.schedule(new TimerTask() {
            public final void run() {
                if (dropping) {
                    lockPiece();
                }
            }
        }, dropDelay);
        levelActive = true;
        dropping = true;
        repaint();
    }

    /**
     * Ends steering: the gem at (fallRow, fallCol) becomes the locked gem that run() drops. It
     * runs either on a drop timer's own thread or from the down and select keys.
     */
    public final void lockPiece() {
        // Cancelling the current timer keeps a gem locked by a key from being locked again when
        // its delay runs out.
        dropTimer.cancel();
        lockRow = fallRow;
        lockCol = fallCol;
        pieceActive = false;
        fallingPiece = true;
    }

    /**
     * Game loop, started by the constructor. Each pass acts on GameState.screenState and then
     * repaints. The sleeps set the pace: 100 ms on splash and prompt, 50 ms per game step. In
     * states 3, 5 and 9 only blinkTick moves, counting 0 to 125 for the sparkles in
     * drawMenuSparkles().
     */
    public final void run() {
        while (true) {

            // States without a case only reach the repaint at the end of the pass, with no sleep
            // on that path.
            switch (GameState.screenState) {
                case 0: 
                case 2: 
                    introTicks++;
                    try {
                        Thread.sleep(100L);
                    }
                    catch (Exception _ex) {
                    }
                    break;

                case 3: 
                case 5: 
                case 9: 
                    // No sleep happens here, so the count advances once per loop pass, as fast as
                    // the loop and repaint requests run.
                    blinkTick++;
                    if (blinkTick > 125) {
                        blinkTick = 0;
                    }
                    break;

                case 4:  
                    if (levelActive) {
                        // The locked gem moves only while no loss, win or pause is in effect.
                        if (fallingPiece && !lostGame && !levelWon && !menuOpen) {
                            // Falls one row per pass while the cell below is inside the board and
                            // empty; going from row 0 to row 11 takes 11 passes of at least 50 ms
                            // each.
                            if (lockRow + 1 != boardRows
                                    && board[lockRow + 1][lockCol] == emptyCell) {
                                board[lockRow + 1][lockCol] = board[lockRow][lockCol];
                                board[lockRow][lockCol] = emptyCell;
                                lockRow++;
                            } else if (board[1][lockCol] != emptyCell) {
                                try {
                                    if (menuBackground == null)
                                        menuBackground = Image.createImage("/menuBg.png");
                                    if (loseImage == null)
                                        loseImage = Image.createImage("/lose.png");
                                    if (unlockLoseImage == null)
                                        unlockLoseImage = Image.createImage("/ulose.png");
                                    if (youImage == null)
                                        youImage = Image.createImage("/you.png");
                                } catch (Exception e) {
                                    System.out
                                            .println("Can not load u lose img in run() " + e);
                                }
                                lostGame = true;
                            } else {
                                // The gem has settled: clear any group it joined, then check the
                                // level target. A gem the drop timer locks during the clear is in
                                // row 0; it stays locked and falls on the next pass.
                                clearMatches(lockRow, lockCol);
                                if (lockRow > 0)
                                    fallingPiece = false;
                                checkWin();
                            }
                            // lockPiece() cleared pieceActive, so the next gem enters row 0 on the
                            // first falling step, once the locked one has left row 0.
                            if (!pieceActive && lockRow > 0) {
                                spawnGem();
                            }

                            try {
                                Thread.sleep(50L);
                                scrollText();
                            } catch (Exception _ex) {
                            }
                        }
                        if (levelWon && !lostGame) {
                            if (winCountdown > 0) {
                                winCountdown--;
                            }
                        }
                        if (GameState.levelingUp) {
                            // Each animation frame takes this 100 ms nap plus the 50 ms one below,
                            // about 150 ms, so the 17 passes until effectTick passes 16 last
                            // roughly 2.5 seconds.
                            effectTick++;
                            if (effectTick > 16) {
                                GameState.levelingUp = false;
                                effectTick = 0;
                                advanceLevel();

                            }

                            try {
                                Thread.sleep(100L);

                            } catch (Exception _ex) {
                            }
                        }
                    }

                    // Play is paced at 50 ms per pass; once the game is lost or the menu is open
                    // there is no sleep on this path, and the loop repaints as fast as it runs.
                    if ((!lostGame) && (!menuOpen)) {
                        try {
                            Thread.sleep(50L);
                            scrollText();
                        }
                        catch(Exception _ex){}    
                    }
                    break;

                default:
                    break;

            }
            // Every pass asks for a repaint, whatever the state.
            repaint();
        }
    }

    /**
     * Targets apply to levelScore, the points earned in this level only: 200, 600, 800, 1000, 2000
     * and 4000 for levels 1-6. The bonuses are 100, 100, 200, 200, 300 and 300. At 10 points a
     * gem, level 3 needs 80 cleared gems. From level 7 there is no target. A win sets
     * GameState.levelingUp, which starts the level-up animation in run(), and copies the score to
     * savedScore, the value Retry restores.
     */
    private void checkWin() {
        if (level == 1) {
            if (levelScore >= 200) {
                levelWon = true;
                GameState.levelingUp = true;
                score = score + 100;
                savedScore = score;
                
            }
        } else if (level == 2) {
            if (levelScore >= 600) {
                levelWon = true;
                GameState.levelingUp = true;
                score = score + 100;
                savedScore = score;
                
            }
        } else if (level == 3) {
            if (levelScore >= 800) {
                levelWon = true;
                GameState.levelingUp = true;
                score = score + 200;
                savedScore = score;
                
            }
        } else if (level == 4) {
            if (levelScore >= 1000) {
                levelWon = true;
                GameState.levelingUp = true;
                score = score + 200;
                savedScore = score;
                
            }
        } else if (level == 5) {
            if (levelScore >= 2000) {
                levelWon = true;
                GameState.levelingUp = true;
                score = score + 300;
                savedScore = score;
                
            }
        } else if (level == 6) {
            if (levelScore >= 4000) {
                levelWon = true;
                GameState.levelingUp = true;
                score = score + 300;
                savedScore = score;
                // Level 6 also preloads the pictures for the final win screen, which drawGame()
                // shows after the first press of 5.
                try {
                    if (youImage == null)
                        youImage = Image.createImage("/you.png");
                    if (loseImage == null)
                        loseImage = Image.createImage("/lose.png");
                    if (unlockLoseImage == null)
                        unlockLoseImage = Image.createImage("/ulose.png");
                    if (unlockWinImage == null)
                        unlockWinImage = Image.createImage("/uwin.png");
                    if (winImage == null)
                        winImage = Image.createImage("/win.png");

                } catch (Exception e) {
                    System.out
                            .println("Can not load u lose img in run() " + e);
                }

            }
        }
    }

    /**
     * Runs once after the level-up animation. If this level's image is still locked, it is
     * unlocked and unlockIndex moves to it, image level - 1.
     * The level then waits for 5 in keyPressed(). If the image was already unlocked, for example
     * from a saved game, play goes straight to the next level. Only levels 1-6 set levelingUp, so
     * level - 1 stays within unlockState.
     */
    private void advanceLevel() {
        // A locked picture means this win is new: unlock it and point unlockIndex at it, so the
        // win screen shows it. Play stays on the won level until 5 is pressed.
        if (unlockState[level - 1] != 0) {

            unlockState[level - 1] = 0;
            unlockIndex = level - 1;

        } else {
            // The picture was already owned, so play goes straight on to the next level.
            level++;
            levelActive = true;
            winCountdown = 5;
            setupLevel();
        }

        levelScore = 0;
    }

    /**
     * Draws the two soft-key labels on the bottom line, skipping an empty one. Since + and - bind
     * tighter than >>, the left x works out to 6 >> 1 = 3. The right label ends 3 px from the
     * edge: for "Back", whose textWidth is 20, a 128-px screen gives x = 128 - 25 + 3 - 1 = 105.
     */
    private void drawSoftKeys(String leftText, String rightText, Graphics g) {
        if (leftText.length() > 0) {
            drawText(
                g, leftText,
                textWidth(leftText) + 6 - textWidth(leftText) >> 1, screenHeight - 10, 1, true, 1
            );
        }
        if (rightText.length() > 0) {
            drawText(
                g, rightText,
                screenWidth - (textWidth(rightText) + 5) + (textWidth(rightText) + 6 - textWidth(rightText) >> 1) - 1, screenHeight - 10, 1, true, 1
            );
        }
    }

    /**
     * Frees the splash and menu background, then loads the picture set of the given screen: 3 for
     * menus and gallery, 4 for play. A failed load is logged, and pictures loaded before it stay.
     */
    private void showScreen(byte screen) {
        releaseImages();
        switch (screen) {
            case 3: 
                try {
                    menuBackground = Image.createImage("/menuBg.png");
                    menuImage = Image.createImage("/menu.png");
                    menuRolloverImage = Image.createImage("/menuRollover.png");
                    menuElements = Image.createImage("/menuElements.png");
                    soundImage = Image.createImage("/snd.png");
                    aboutImage = Image.createImage("/about.png");
                    for (int i = 0; i < 6; i++) {
                        unlockImages[i] = Image.createImage("/i" + i + ".png");
                    }
                    galleryFrame = Image.createImage("/gal1.png");
                } catch (Exception ev) {
                    System.out.println("Can not load MENU images  " + ev);
                }break;

            case 4: 
                try {
                    gameBackground = Image.createImage("/game.png");
                    numberImage = Image.createImage("/nos.png");
                    spriteSheet = Image.createImage("/sprite1.png");
                    boxImage = Image.createImage("/box.png");
                    blinkImage = Image.createImage("/blinks.png");
                    gemsImage = Image.createImage("/gems.png");
                    brightGemsImage = Image.createImage("/brightGems.png");
                    smallGemsImage = Image.createImage("/smallGems.png");

                    break;
                } catch (Exception ev1) {
                    System.out.println("Can not load GAME images  " + ev1);
                    break;
                }
        }
    }

    /**
     * Drops the references so the garbage collector can reclaim the pictures; drawGame() and
     * keyPressed() reload the menu background where they need it.
     */
    private void releaseImages() {
        try {
            if (splashImage != null) {
                splashImage = null;
            }
            if (menuBackground != null) {
                menuBackground = null;
            }

        } catch (Exception ev) {
            System.out.println("Can not unload Images   " + ev);
        }
    }

    /**
     * Clears to the base colour 0xb8144f and hands off to the drawer of the current state, adding
     * soft-key labels that match the keys keyPressed() handles in that state. States without a
     * case get only the base colour.
     */
    public final void paint(Graphics g) {

        g.setColor(0xb8144f);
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
                drawJoystickPrompt(g);
                break;
    
            case 3: 
                drawMainMenu(g);
                if (!exitConfirm)
                    drawSoftKeys("Select", "Exit", g);
                else if (exitConfirm)
                    drawSoftKeys("Yes", "No", g);
                break;
    
            case 4: 
                drawGame(g);
                break;
    
            case 5: 
                drawOptions(g);
                drawSoftKeys("Select", "Back", g);
                break;
    
            case 6: 
                drawTextPage(g, 35, 40, 1, 1, 0x73cfef);
                drawSoftKeys("", "Back", g);
                break;
    
            case 7: 
                drawTextPage(g, 35, 40, 1, 1, 0x73cfef);
                drawSoftKeys("", "Back", g);
                break;
    
            case 8: 
                drawHighScores(g);
                drawSoftKeys("", "Back", g);
                break;
    
            case 11: 
                drawUnlock(g);
                drawSoftKeys("", "Back", g);
                break;
    
            case 13: 
                drawTextPage(g, 35, 35, 1, 1, 0x73cfef);
                drawSoftKeys("Next", "Back", g);
                break;
    
            case 14: 
                drawTextPage(g, 35, 40, 1, 1, 0x73cfef);
                drawSoftKeys("Next", "Back", g);
                break;

        }

        g.setColor(0);
    }

    /**
     * Draws the play screen: background, the board cell by cell, score and ticker, then the
     * overlay the state calls for, which is the win countdown and unlocked picture, the final win
     * picture, the lose screen, the level-up animation, the pause menu or the menu-key marker.
     */
    private void drawGame(Graphics g) {
        painting = true;
        if (painting) {
            g.drawImage(gameBackground, 0, 0, 20);

            int l = 0;
            int i1 = 0;
            // l and i1 are the pixel x and y of the cell, advanced by cellSize; each cell is drawn
            // through a 15 x 14 clip that shows one frame of the gem strip.
            for (int i = 0; i < boardRows; i++) {
                for (int j = 0; j < boardCols; j++) {


                    // Queue column: rows 0 to 2 are each translated by their own amount, undone
                    // after the cell, and y also gets i + 1. With cellSize 16 the three queue gems
                    // land at y 1, 16 and 32, all at x 112, so they sit slightly closer than board
                    // rows.
                    if (j == 7) {
                        if (i == 0 && j == 7) {
                            g.translate(-2, 0);
                        }
                        if (i == 1 && j == 7) {
                            g.translate(-2, -2);
                        }
                        if (i == 2 && j == 7) {
                            g.translate(-2, -3);
                        }
                        g.setClip(l + 2 + boardOffset, i1 + i + 1 + boardOffset,
                                15, 14);

                        // Kind n is drawn with the strip shifted left by 15 x n px so the clip
                        // shows frame n; kind 7 reuses frame 0, and 10 or 20 draw nothing.
                        if (board[i][j] == 0) {
                            g.drawImage(gemsImage, l + 2 + boardOffset - 0,
                                    i1 + i + 1 + boardOffset, 20);
                        } else if (board[i][j] == 1) {
                            g.drawImage(gemsImage, l + 2 + boardOffset - 15,
                                    i1 + i + 1 + boardOffset, 20);
                        } else if (board[i][j] == 2) {
                            g.drawImage(gemsImage, l + 2 + boardOffset - 30,
                                    i1 + i + 1 + boardOffset, 20);
                        } else if (board[i][j] == 3) {
                            g.drawImage(gemsImage, l + 2 + boardOffset - 45,
                                    i1 + i + 1 + boardOffset, 20);
                        } else if (board[i][j] == 4) {
                            g.drawImage(gemsImage, l + 2 + boardOffset - 60,
                                    i1 + i + 1 + boardOffset, 20);
                        } else if (board[i][j] == 5) {
                            g.drawImage(gemsImage, l + 2 + boardOffset - 75,
                                    i1 + i + 1 + boardOffset, 20);
                        } else if (board[i][j] == 6) {
                            g.drawImage(gemsImage, l + 2 + boardOffset - 90,
                                    i1 + i + 1 + boardOffset, 20);
                        } else if (board[i][j] == 7) {
                            g.drawImage(gemsImage, l + 2 + boardOffset + 0,
                                    i1 + i + 1 + boardOffset, 20);
                        }
                    } else {
                        if (!lostGame) {
                            g.setClip(l + boardOffset - 0, i1 + boardOffset, 15,
                                    14);

                            if (board[i][j] == 0) {
                                g.drawImage(gemsImage, l + boardOffset - 0, i1
                                        + boardOffset, 20);
                            } else if (board[i][j] == 1) {
                                g.drawImage(gemsImage, l + boardOffset - 15, i1
                                        + boardOffset, 20);
                            } else if (board[i][j] == 2) {
                                g.drawImage(gemsImage, l + boardOffset - 30, i1
                                        + boardOffset, 20);
                            } else if (board[i][j] == 3) {
                                g.drawImage(gemsImage, l + boardOffset - 45, i1
                                        + boardOffset, 20);
                            } else if (board[i][j] == 4) {
                                g.drawImage(gemsImage, l + boardOffset - 60, i1
                                        + boardOffset, 20);
                            } else if (board[i][j] == 5) {
                                g.drawImage(gemsImage, l + boardOffset - 75, i1
                                        + boardOffset, 20);
                            } else if (board[i][j] == 6) {
                                g.drawImage(gemsImage, l + boardOffset - 90, i1
                                        + boardOffset, 20);
                            } else if (board[i][j] == 7) {
                                g.drawImage(gemsImage, l + boardOffset, i1
                                        + boardOffset, 20);
                            }

                            // drawFlashes() runs once per playfield cell drawn while a group
                            // flashes, painting every blink frame of the group each time.
                            if (flashing) {
                                drawFlashes(g);
                            }
                        }
                        if (lostGame) {
                            // loseTick advances once per non-queue cell drawn, 84 per full paint
                            // (12 rows x 7 columns). The 1500 mark for the lose screen is
                            // therefore passed after about 18 paints, not 1500. setupLevel() sets
                            // it back to 0.
                            loseTick++;
                            // Until that mark the board is shown with the bright gem frames, 15 px
                            // apart like the normal ones.
                            if (loseTick < 1500) {
                                g.setClip(l + boardOffset - 0, i1 + boardOffset, 15,
                                        14);

                                if (board[i][j] == 0) {
                                    g.drawImage(brightGemsImage, l + boardOffset
                                            - 0, i1 + boardOffset, 20);
                                } else if (board[i][j] == 1) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 15,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 2) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 30,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 3) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 45,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 4) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 60,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 5) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 75,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 6) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 90,
                                            i1 + boardOffset, 20);
                                }
                            } else if (loseTick < 1350) {
                                g.setClip(l + boardOffset - 0, i1 + boardOffset, 9,
                                        10);
                                if (board[i][j] == 0) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 0,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 1) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 15,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 2) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 30,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 3) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 45,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 4) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 60,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 5) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 75,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 6) {
                                    g.drawImage(brightGemsImage, l + boardOffset - 90,
                                            i1 + boardOffset, 20);
                                }
                            } else if (loseTick > 800 && loseTick < 900) {
                                g.setClip(0, 13, 70, 30);
                                g.drawImage(gameBackground, 0, 0, 20);
                            } else if (loseTick > 1000 && loseTick < 900) {
                                g.setClip(0, 13, 70, 60);
                                g.drawImage(gameBackground, 0, 0, 20);
                            } else if (loseTick > 1100 && loseTick < 1000) {
                                g.setClip(0, 13, 70, 90);
                                g.drawImage(gameBackground, 0, 0, 20);
                            } else if (loseTick < 1250 && loseTick > 1100) {
                                g.setClip(0, 13, 70, 90);
                                g.drawImage(gameBackground, 0, 0, 20);
                                g.setClip(l + boardOffset - 0, i1 + boardOffset, 9,
                                        10);
                                if (board[i][j] == 0) {
                                    g.drawImage(smallGemsImage, l + boardOffset - 0,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 1) {
                                    g.drawImage(smallGemsImage, l + boardOffset - 9,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 2) {
                                    g.drawImage(smallGemsImage, l + boardOffset - 18,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 3) {
                                    g.drawImage(smallGemsImage, l + boardOffset - 27,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 4) {
                                    g.drawImage(smallGemsImage, l + boardOffset - 36,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 5) {
                                    g.drawImage(smallGemsImage, l + boardOffset - 45,
                                            i1 + boardOffset, 20);
                                } else if (board[i][j] == 6) {
                                    g.drawImage(smallGemsImage, l + boardOffset - 54,
                                            i1 + boardOffset, 20);
                                }
                            } else if (loseTick > 1250 && loseTick < 1350) {
                                g.setClip(0, 13, 70, 100);
                                g.drawImage(gameBackground, 0, 0, 20);
                            }
                        }
                    }


                    // Undoes the queue translations above, so the cells that follow use plain
                    // coordinates.
                    if (i == 0 && j == 7) {
                        g.translate(2, 0);
                    }
                    if (i == 1 && j == 7) {
                        g.translate(2, 2);
                    }
                    if (i == 2 && j == 7) {
                        g.translate(2, 3);
                    }
                    l += cellSize;
                }
                l = 0;
                i1 += cellSize;
            }

            // Score and ticker are drawn after the board so they sit on top of it.
            drawScore(g);
            drawScroller(g);
            // Full clip again, since every cell narrowed it.
            g.setClip(0, 0, screenWidth, screenHeight);

            // Win overlay once the level-up animation is over: black while winCountdown is above
            // 0, then the unlocked picture in its frame with a prompt to press 5.
            if (levelWon && !lostGame) {
                if (!GameState.levelingUp) {
                 
                    try {

                        if (winCountdown > 0) {
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                        }  else {
                            try {
                                if (menuBackground == null) {
                                    menuBackground = Image.createImage("/menuBg.png");
                                }
                            } catch (Exception ev) {
                                System.out.println("Can not load menuBg in game  " + ev);
                            }
                            g.drawImage(menuBackground, 0, 0, 20);
                            drawText(g, " You have unlocked my image", (screenWidth >> 1 - textWidth("You Have unlocked My Image")) + 30, 3, 1, true, 1);
                            drawText(g, "  and is saved in the gallery", (screenWidth >> 1 - textWidth("and Is saved in the gallery")) + 30, 12, 1, true, 1);
                            drawText(g, "Press 5", (screenWidth >> 1) - (textWidth("Press 5") >> 1), screenHeight - 20, 1, true, 1);
                            g.setColor(235, 185, 88);
                            // Gold outline one px outside the picture, which is centred on the
                            // screen.
                            g.drawRect((screenWidth / 2 - unlockImages[unlockIndex].getWidth() / 2) - 1, (screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2) - 1, unlockImages[unlockIndex].getWidth() + 1, unlockImages[unlockIndex].getHeight() + 1);
                            
                            // Every level draws the picture the same way, centred horizontally by
                            // anchor 17, which is HCENTER | TOP in MIDP.
                            if (level == 1) {
                                g.drawImage(unlockImages[unlockIndex], screenWidth / 2, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2, 17);
                            } else if (level == 2) {
                                g.drawImage(unlockImages[unlockIndex], screenWidth / 2, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2, 17);
                            } else if (level == 3) {
                                g.drawImage(unlockImages[unlockIndex], screenWidth / 2, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2, 17);
                            } else if (level == 4) {
                                g.drawImage(unlockImages[unlockIndex], screenWidth / 2, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2, 17);
                            } else if (level == 5) {
                                g.drawImage(unlockImages[unlockIndex], screenWidth / 2, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2, 17);
                            } else if (level == 6) {
                                g.drawImage(unlockImages[unlockIndex], screenWidth / 2, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2, 17);
                            }

                            // Corners: the top half of galleryFrame is drawn as is at the top
                            // left, then drawMirrored() flips it left to right for the top right
                            // and top to bottom for the bottom left, and flips its bottom half
                            // left to right for the bottom right. Each corner sits 4 px outside
                            // the picture.
                            g.setClip(screenWidth / 2 - unlockImages[unlockIndex].getWidth() / 2 - 4, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2 - 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1);
                            g.drawImage(galleryFrame, screenWidth / 2 - unlockImages[unlockIndex].getWidth() / 2 - 4, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2 - 4, 20);
                            drawMirrored(g, galleryFrame, (screenWidth / 2 + unlockImages[unlockIndex].getWidth() / 2 - galleryFrame.getWidth()) + 4, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2 - 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0, 0, (byte) 0);
                            drawMirrored(g, galleryFrame, screenWidth / 2 - unlockImages[unlockIndex].getWidth() / 2 - 4, screenHeight / 2 + unlockImages[unlockIndex].getHeight() / 2 - (galleryFrame.getHeight() >> 1) + 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0, 0, (byte) 1);
                            drawMirrored(g, galleryFrame, (screenWidth / 2 + unlockImages[unlockIndex].getWidth() / 2 - galleryFrame.getWidth()) + 4, screenHeight / 2 + unlockImages[unlockIndex].getHeight() / 2 - (galleryFrame.getHeight() >> 1) + 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0, galleryFrame.getHeight() >> 1, (byte) 0);
                            
                            levelWon = true;
                            // The background is dropped after each such paint and loaded again at
                            // the next one.
                            menuBackground = null;

                        }

                    } catch (Exception _ex){}

                }

                // Final win picture over the gallery screen, shown after the first press of 5 on
                // level 6.
                if (level == 6 && finalLevelSeen && !GameState.levelingUp) {
                    try {
                        if (menuBackground == null) {
                            menuBackground = Image.createImage("/menuBg.png");
                        }
                    } catch (Exception ev) {
                        System.out.println("Can not load menuBg in game  " + ev);
                    }
                    g.drawImage(menuBackground, 0, 0, 20);
                    g.drawImage(unlockWinImage, screenWidth - unlockLoseImage.getWidth(), 0, 20);
                    g.drawImage(youImage, youImage.getWidth() >> 2, screenHeight / 2 - 30, 20);
                    g.drawImage(winImage, (winImage.getWidth() >> 2) + 2, screenHeight / 2 + 10, 20);
                }
            }
            // Lose screen once the animation clock passes 1500, with Retry on the left soft key
            // and Exit on the right, as keyPressed() handles them.
            if (lostGame && loseTick > 1500) {
                g.drawImage(menuBackground, 0, 0, 20);
                g.drawImage(unlockLoseImage, screenWidth - unlockLoseImage.getWidth(), 0, 20);
                g.drawImage(youImage, youImage.getWidth() >> 2, screenHeight / 2 - 30, 20);
                g.drawImage(loseImage, loseImage.getWidth() >> 2, screenHeight / 2 + 10, 20);
                drawSoftKeys("Retry", "Exit", g);
            }

            // The level-up animation is drawn on top of the board for as long as levelingUp stays
            // set.
            if (GameState.levelingUp) {
                drawEffects(g);
            }

            // During normal play: the pause menu when open, otherwise the marker over the key that
            // opens it.
            if (lostGame == false && levelWon == false) {
                if (menuOpen == true) {
                    drawMenu(g);
                } else {

                    int l1 = 8;

                    for (byte byte2 = 0; byte2 < 5; byte2++) {
                        g.setColor(255, 255, 255);
                        g.drawLine(1 + byte2, (screenHeight - 7) + byte2, (1 + byte2) + l1, (screenHeight - 7) + byte2);
                        l1 -= 2;
                    }
                }
            }

        }

        painting = false;
    }

    /**
     * Draws frame effectTick of the level-up animation from spriteSheet at fixed screen positions
     * that do not follow screenWidth. Each setClip and drawImage pair copies one sprite: the clip
     * is the target rectangle, and placing the sheet at (ix, iy) shows sheet pixel (cx - ix, cy -
     * iy) at screen point (cx, cy). Example: the first pair of frame 1 copies the 35 x 16 area at
     * (84, 18) of the sheet to (112, 133).
     */
    private void drawEffects(Graphics g) {

        if (effectTick == 1) {
            g.setClip(112, 133, 35, 16);
            g.drawImage(spriteSheet, 28, 115, 20);
            g.setClip(129, 133, 9, 9);
            g.drawImage(spriteSheet, 45, 86, 20);
            g.setClip(118, 127, 12, 21);
            g.drawImage(spriteSheet, 47, 90, 20);
            g.setClip(119, 136, 5, 5);
            g.drawImage(spriteSheet, 26, 89, 20);
            g.setClip(114, 129, 3, 3);
            g.drawImage(spriteSheet, 11, 82, 20);
            g.setClip(111, 134, 5, 5);
            g.drawImage(spriteSheet, 13, 87, 20);
        }
        if (effectTick == 2) {
            g.setClip(99, 127, 42, 16);
            g.drawImage(spriteSheet, 70, 82, 20);
            g.setClip(94, 128, 9, 9);
            g.drawImage(spriteSheet, 10, 81, 20);
            g.setClip(100, 125, 12, 21);
            g.drawImage(spriteSheet, 29, 88, 20);
            g.setClip(101, 123, 3, 3);
            g.drawImage(spriteSheet, -2, 76, 20);
            g.setClip(111, 126, 3, 3);
            g.drawImage(spriteSheet, 8, 79, 20);
        }
        // Frame 3 starts the box with a solid right edge and bottom edge in the outline colour.
        if (effectTick == 3) {
            g.setColor(234, 123, 89);
            g.fillRect(108, 82, 1, 54);
            g.fillRect(36, 136, 72, 1);
            drawMirrored(g, spriteSheet, 96, 125, 13, 13, 56, 74, (byte) 0);
            g.setClip(95, 128, 9, 13);
            g.drawImage(spriteSheet, -11, 81, 20);
            g.setClip(113, 113, 12, 21);
            g.drawImage(spriteSheet, 42, 76, 20);
            g.setClip(105, 120, 29, 18);
            g.drawImage(spriteSheet, 21, 120, 20);
            g.setClip(103, 132, 9, 9);
            g.drawImage(spriteSheet, 19, 85, 20);
            g.setClip(117, 125, 5, 5);
            g.drawImage(spriteSheet, 24, 78, 20);
            g.setClip(104, 122, 3, 3);
            g.drawImage(spriteSheet, 1, 75, 20);
        }

        // Frames 4 and 13 show the small 72 x 54 box with its four corner pieces, two of them
        // mirrored.
        if (effectTick == 4 || effectTick == 13) {
            g.setColor(161, 0, 63);
            g.fillRect(36, 83, 72, 54);
            g.setColor(234, 123, 89);
            g.drawRect(36, 83, 72, 54);
            g.setClip(35, 82, 13, 13);
            g.drawImage(spriteSheet, -21, 21, 20);
            g.setClip(35, 125, 13, 13);
            g.drawImage(spriteSheet, -21, 51, 20);
            drawMirrored(g, spriteSheet, 96, 82, 13, 13, 56, 61, (byte) 0);
            drawMirrored(g, spriteSheet, 96, 125, 13, 13, 56, 74, (byte) 0);

        
            if (effectTick == 4) {

                g.setClip(102, 126, 17, 15);
                g.drawImage(spriteSheet, 102, 126, 20);
                g.setClip(112, 121, 9, 9);
                g.drawImage(spriteSheet, 28, 74, 20);
                g.setClip(113, 135, 5, 5);
                g.drawImage(spriteSheet, 20, 88, 20);
                g.setClip(25, 79, 5, 5);
                g.drawImage(spriteSheet, -68, 32, 20);
                g.setClip(111, 120, 3, 3);
                g.drawImage(spriteSheet, 8, 73, 20);
                g.setClip(29, 72, 3, 3);
                g.drawImage(spriteSheet, -74, 25, 20);
                g.setClip(102, 137, 5, 5);
                g.drawImage(spriteSheet, 4, 90, 20);
              
            }

        }

        // Frames 5 to 12 show the larger 88 x 76 box with LEVEL UP in the big white letters.
        if (effectTick >= 5 && effectTick < 13) {
            g.setColor(161, 0, 63);
            g.fillRect(18, 68, 88, 76);
            g.setColor(234, 123, 89);
            g.drawRect(18, 68, 88, 76);
            g.setClip(16, 66, 13, 13);
            g.drawImage(spriteSheet, -40, 5, 20);
            g.setClip(16, 133, 13, 13);
            g.drawImage(spriteSheet, -40, 59, 20);
            drawMirrored(g, spriteSheet, 95, 66, 13, 13, 56, 61, (byte) 0);
            drawMirrored(g, spriteSheet, 95, 133, 13, 13, 56, 74, (byte) 0);
            // Anchor 4 is neither 17 nor 24, so drawText() places the text with its left edge at
            // x.
            drawText(g, "LEVEL", 50, screenHeight / 2 - 8, 4, true, 1);
            drawText(g, "UP", 57, screenHeight / 2 + 5, 4, true, 1);
            

        }
        if (effectTick == 5) {

            g.setClip(101, 102, 17, 37);
            g.drawImage(spriteSheet, 34, 102, 20);
            g.setClip(110, 133, 9, 9);
            g.drawImage(spriteSheet, 26, 86, 20);
            g.setClip(100, 124, 5, 5);
            g.drawImage(spriteSheet, 7, 77, 20);
            g.setClip(104, 116, 5, 5);
            g.drawImage(spriteSheet, 11, 69, 20);
            g.setClip(12, 82, 5, 5);
            g.drawImage(spriteSheet, -81, 35, 20);
            g.setClip(103, 132, 5, 5);
            g.drawImage(spriteSheet, 5, 85, 20);
            
        }

        if (effectTick == 6) {

            g.setClip(19, 63, 9, 13);
            g.drawImage(spriteSheet, -87, 16, 20);
            g.setClip(99, 101, 17, 37);
            g.drawImage(spriteSheet, 48, 101, 20);
            g.setClip(14, 74, 5, 5);
            g.drawImage(spriteSheet, -79, 27, 20);
            g.setClip(103, 111, 5, 5);
            g.drawImage(spriteSheet, 10, 64, 20);
            g.setClip(111, 105, 5, 5);
            g.drawImage(spriteSheet, 18, 58, 20);
            g.setClip(102, 130, 5, 5);
            g.drawImage(spriteSheet, 4, 83, 20);
            
        }

        if (effectTick == 7) {

            g.setClip(9, 129, 9, 13);
            g.drawImage(spriteSheet, -97, 82, 20);
            g.setClip(99, 74, 16, 42);
            g.drawImage(spriteSheet, 64, 74, 20);
            g.setClip(8, 148, 5, 5);
            g.drawImage(spriteSheet, -85, 101, 20);
            g.setClip(105, 72, 5, 5);
            g.drawImage(spriteSheet, 12, 25, 20);
            g.setClip(110, 95, 5, 5);
            g.drawImage(spriteSheet, 17, 48, 20);
            g.setClip(97, 79, 5, 5);
            g.drawImage(spriteSheet, -1, 32, 20);
            g.setClip(113, 81, 9, 9);
            g.drawImage(spriteSheet, 29, 34, 20);
            g.setClip(11, 153, 9, 9);
            g.drawImage(spriteSheet, -73, 106, 20);
            
        }
        if (effectTick == 8) {

            g.setClip(9, 117, 9, 13);
            g.drawImage(spriteSheet, -97, 70, 20);
            g.setClip(12, 133, 5, 5);
            g.drawImage(spriteSheet, -81, 86, 20);
            g.setClip(96, 96, 12, 21);
            g.drawImage(spriteSheet, 25, 59, 20);
            g.setClip(102, 94, 12, 21);
            g.drawImage(spriteSheet, 31, 57, 20);
            g.setClip(99, 100, 18, 29);
            g.drawImage(spriteSheet, 82, 100, 20);
            g.setClip(115, 110, 5, 5);
            g.drawImage(spriteSheet, 22, 63, 20);
            g.setClip(101, 105, 5, 5);
            g.drawImage(spriteSheet, 8, 58, 20);
            g.setClip(100, 90, 9, 9);
            g.drawImage(spriteSheet, 16, 43, 20);
            g.setClip(106, 89, 3, 3);
            g.drawImage(spriteSheet, 3, 42, 20);
      
        }

        if (effectTick == 9) {

            g.setClip(101, 113, 17, 15);
            g.drawImage(spriteSheet, 101, 113, 20);
            g.setClip(11, 72, 9, 13);
            g.drawImage(spriteSheet, -95, 25, 20);
            g.setClip(12, 92, 3, 3);
            g.drawImage(spriteSheet, -91, 45, 20);
            g.setClip(24, 68, 3, 3);
            g.drawImage(spriteSheet, -79, 21, 20);
            g.setClip(110, 93, 3, 3);
            g.drawImage(spriteSheet, 7, 46, 20);
            g.setClip(109, 96, 9, 13);
            g.drawImage(spriteSheet, 3, 49, 20);
            g.setClip(105, 84, 9, 13);
            g.drawImage(spriteSheet, -1, 37, 20);
            g.setClip(112, 109, 9, 9);
            g.drawImage(spriteSheet, 28, 62, 20);
            g.setClip(112, 122, 5, 5);
            g.drawImage(spriteSheet, 19, 75, 20);
            g.setClip(101, 124, 5, 5);
            g.drawImage(spriteSheet, 3, 77, 20);
          
        }

        if (effectTick == 10) {

            g.setClip(63, 135, 29, 18);
            g.drawImage(spriteSheet, -21, 135, 20);
            g.setClip(53, 133, 9, 13);
            g.drawImage(spriteSheet, -53, 86, 20);
            g.setClip(71, 118, 12, 21);
            g.drawImage(spriteSheet, 0, 81, 20);
            g.setClip(61, 137, 9, 9);
            g.drawImage(spriteSheet, -23, 90, 20);
            g.setClip(75, 130, 5, 5);
            g.drawImage(spriteSheet, -18, 83, 20);
            g.setClip(62, 127, 3, 3);
            g.drawImage(spriteSheet, -41, 80, 20);
         
        }

        if (effectTick == 11) {

            g.setClip(35, 135, 29, 18);
            g.drawImage(spriteSheet, 6, 90, 20);
            g.setClip(71, 137, 15, 17);
            g.drawImage(spriteSheet, 57, 92, 20);
            g.setClip(36, 133, 12, 21);
            g.drawImage(spriteSheet, -35, 96, 20);
            g.setClip(111, 72, 9, 13);
            g.drawImage(spriteSheet, 5, 25, 20);
            g.setClip(30, 136, 9, 9);
            g.drawImage(spriteSheet, -54, 89, 20);
            g.setClip(121, 100, 3, 3);
            g.drawImage(spriteSheet, 18, 53, 20);
            g.setClip(47, 134, 3, 3);
            g.drawImage(spriteSheet, -56, 87, 20);
            g.setClip(72, 141, 3, 3);
            g.drawImage(spriteSheet, -31, 94, 20);
            g.setClip(72, 148, 3, 3);
            g.drawImage(spriteSheet, -31, 101, 20);
            g.setClip(78, 151, 3, 3);
            g.drawImage(spriteSheet, -25, 104, 20);
        
        }

        if (effectTick == 12) {

            g.setClip(9, 99, 12, 21);
            g.drawImage(spriteSheet, -62, 62, 20);
            g.setClip(7, 83, 17, 37);
            g.drawImage(spriteSheet, -60, 83, 20);
            g.setClip(16, 114, 9, 9);
            g.drawImage(spriteSheet, -68, 67, 20);
            g.setClip(7, 109, 5, 5);
            g.drawImage(spriteSheet, -86, 62, 20);
            g.setClip(10, 97, 5, 5);
            g.drawImage(spriteSheet, -83, 50, 20);
            g.setClip(19, 77, 9, 13);
            g.drawImage(spriteSheet, -87, 30, 20);
            g.setClip(101, 102, 9, 13);
            g.drawImage(spriteSheet, -5, 55, 20);
            g.setClip(29, 78, 3, 3);
            g.drawImage(spriteSheet, -74, 31, 20);
            g.setClip(110, 115, 3, 3);
            g.drawImage(spriteSheet, 7, 68, 20);
            g.setClip(111, 104, 3, 3);
            g.drawImage(spriteSheet, 8, 57, 20);
           
        }
        if (effectTick == 14) {

            g.setClip(64, 93, 9, 13);
            g.drawImage(spriteSheet, -42, 46, 20);
            g.setClip(59, 107, 9, 13);
            g.drawImage(spriteSheet, -47, 60, 20);
            g.setClip(51, 101, 12, 21);
            g.drawImage(spriteSheet, -20, 64, 20);
           
        }
        // The box picture shows during frames 1 to 12.
        if (effectTick > 0 && effectTick < 13) {
            g.setClip(139, 145, 40, 42);
            g.drawImage(boxImage, 139, 145, 20);
            
        }

    }

    /**
     * Draws blink frame flashFrame over each cell of the group: the strip is shifted left by 22 px
     * per frame under a 22 x 24 clip at the cell. Example: cell (3, 2) with cellSize 16 and frame
     * 1 clips at (32, 48) and places the strip at x 10. It also writes emptyCell into each listed
     * cell.
     */
    private void drawFlashes(Graphics g) {
        for (Enumeration enumeration2 = matchCells.elements(); enumeration2
                .hasMoreElements();) {
            String s2 = enumeration2.nextElement().toString();
            int comma = s2.indexOf(",");
            int row = Integer.parseInt(s2.substring(0, comma));
            int col = Integer.parseInt(s2.substring(comma + 1, s2.length()));
            int y = row * cellSize;
            int x = col * cellSize;
            g.setClip(x + boardOffset, y + boardOffset, 22, 24);
            g.drawImage(blinkImage, x + boardOffset - 22 * flashFrame, y
                    + boardOffset, 20);
            board[row][col] = emptyCell;
        }
    }

    /**
     * Draws the score in pink digits at the bottom right, above the numberImage height plus 7 px,
     * with x picked by digit count so longer numbers start further left. Example: 250 has three
     * digits and starts at screenWidth - 23 - 15. A non-zero score gets a leading space glyph.
     */
    private void drawScore(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        if (score >= 10000) {
            drawText(g, " " + score, screenWidth - (7 * DIGIT_WIDTHS[0] + 1) - 15, screenHeight
                    - (numberImage.getHeight() + 7), 1, true, 3);
        } else if (score >= 1000 && score < 10000) {
            drawText(g, " " + score, screenWidth - (6 * DIGIT_WIDTHS[0]) - 15, screenHeight
                    - (numberImage.getHeight() + 7), 1, true, 3);
        } else if (score >= 100 && score < 1000) {
            drawText(g, " " + score, screenWidth - (4 * DIGIT_WIDTHS[0] + 3) - 15, screenHeight
                    - (numberImage.getHeight() + 7), 1, true, 3);
        } else if (score > 0 && score < 100) {
            drawText(g, " " + score, screenWidth - (3 * DIGIT_WIDTHS[0] + 3) - 15, screenHeight
                    - (numberImage.getHeight() + 7), 1, true, 3);
        } else {

            drawText(g, "0", screenWidth - (DIGIT_WIDTHS[0] + 4) - 15, screenHeight
                    - (numberImage.getHeight() + 7), 1, true, 3);
        }
    }




    public int tipIndex;
    /**
     * The tickerMode flag makes drawText() hide glyphs outside the band from x = 12 to 50 px short
     * of the right edge.
     */
    private void drawScroller(Graphics g) {

        tickerMode = true;
        // White letters, left edge at tickerX, 10 px above the bottom.
        drawText(g, tips[tipIndex], tickerX, screenHeight - 10, 0, true, 1);
        tickerMode = false;
        
        
    }

    /**
     * Moves the ticker 1 px left per call. A string restarts when tickerX drops below -(its length
     * in chars + 210); for a 54-character string that is below -264. The index wraps after 10,
     * matching the 11 entries of tips, so adding or removing entries needs this limit
     * changed.
     */
    private void scrollText() {
        tickerX--;
        if (tickerX + tips[tipIndex].length() + 210 < 0) {
            tickerX = screenWidth - 50; 
            tipIndex++; 
        }
        if (tipIndex > 10) 
            tipIndex = 0;
    }

    /**
     * Draws the pause menu: a box sized by textWidth(" Main Menu ") and menuCount, the three rows
     * with the chosen one white and the others pink, sound bars beside the Sound row, and while
     * menuIndex is 3 the exit question over the box.
     */
    private void drawMenu(Graphics g) {

        g.setColor(0, 0, 0);
        // With 3 rows the box top is screenHeight / 2 - 33 / 2 - 7, 23 px above the centre, and
        // the rows start 16 px above the centre, 13 px apart.
        g.fillRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - (11 * menuCount) / 2 - 2 - 5, 10 + textWidth(" Main Menu ") + 6, (menuCount * 13) + 6);

        g.setColor(254, 74, 138);
        g.drawRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - (11 * menuCount) / 2 - 2 - 5, 10 + textWidth(" Main Menu ") + 6, (menuCount * 13) + 6);

        g.setColor(0, 0, 0);
        // Black strip under the soft-key labels.
        g.fillRect(0, screenHeight - 20, screenWidth, 20);
        
        for (int i = 0; i < menuCount; i++) {

            
            if (i == 1) {
                if (i == menuIndex) {
                    drawText(g, menuLabels[i], screenWidth / 2, screenHeight / 2 - (11 * menuCount) / 2 + i * 13, 17, true, 1); 
                } else {
                    drawText(g, menuLabels[i], screenWidth / 2, screenHeight / 2 - (11 * menuCount) / 2 + i * 13, 17, true, 3); 
                }

                // Three grey bars 4, 5 and 6 px tall at 13, 15 and 17 px right of the centre; the
                // white bars drawn next cover the first soundLevel of them.
                g.setColor(141, 141, 141);
                g.fillRect((screenWidth >> 1) + 12 + 1, (screenHeight >> 1) - 1, 1, 4);
                g.fillRect((screenWidth >> 1) + 12 + 2 + 1, (screenHeight >> 1) - 2, 1, 5);
                g.fillRect((screenWidth >> 1) + 12 + 4 + 1, (screenHeight >> 1) - 3, 1, 6);

                if (soundLevel > 0) {
                    g.setColor(255, 255, 255);
                    if (soundLevel == 1) {
                        g.fillRect((screenWidth >> 1) + 12 + soundLevel, (screenHeight >> 1) - 1, 1, 4);
                    } else if (soundLevel == 2) {
                        g.fillRect((screenWidth >> 1) + 12 + soundLevel - 1, (screenHeight >> 1) - 1, 1, 4);
                        g.fillRect((screenWidth >> 1) + 12 + 2 + soundLevel - 1, (screenHeight >> 1) - 2, 1, 5);

                    } else if (soundLevel == 3) {
                        g.fillRect((screenWidth >> 1) + 12 + soundLevel - 2, (screenHeight >> 1) - 1, 1, 4);
                        g.fillRect((screenWidth >> 1) + 12 + 2 + soundLevel - 2, (screenHeight >> 1) - 2, 1, 5);
                        g.fillRect((screenWidth >> 1) + 12 + 4 + soundLevel - 2, (screenHeight >> 1) - 3, 1, 6);

                    }

                }

            } else {
                if (i == menuIndex) { 
                    drawText(g, menuLabels[i], screenWidth / 2, screenHeight / 2 - (11 * menuCount) / 2 + i * 13, 17, true, 1); 
                } else { // else not selected
                    drawText(g, menuLabels[i], screenWidth / 2, screenHeight / 2 - (11 * menuCount) / 2 + i * 13, 17, true, 3); 
                }
            }

            if (menuIndex != 3) {
                drawText(g, "Select", textWidth("Select") + 6 - textWidth("Select") >> 1, screenHeight - 9, 1, true, 1);
            }

        }

        // Exit question: Yes is the left soft key, which takes play to the main menu in
        // keyPressed(), and No, the right one, returns the cursor to Resume.
        if (menuIndex == 3) {

            g.setColor(0, 0, 0);
            g.fillRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - (11 * menuCount) / 2 - 2 - 5, 10 + textWidth(" Main Menu ") + 6, (menuCount * 13) + 6);

            g.setColor(254, 74, 138);
            g.drawRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - (11 * menuCount) / 2 - 2 - 5, 10 + textWidth(" Main Menu ") + 6, (menuCount * 13) + 6);
            drawText(g, "Do you want", screenWidth / 2 + 2, screenHeight / 2 - 11, 17, true, 1); 
            drawText(g, "to exit?", screenWidth / 2 + 2, screenHeight / 2 + 8, 17, true, 1); 
            drawText(g, "Yes", textWidth("Yes") + 6 - textWidth("Yes") >> 1, screenHeight - 9, 1, true, 1);
            drawText(g, "No", screenWidth - (textWidth("No") + 6) + (textWidth("No") + 6 - textWidth("No") >> 1), screenHeight - 9, 1, true, 1);
        }

    }

    /**
     * Gallery screen: a title band, then the picture at unlockIndex inside its frame, with left
     * and right arrows at the screen edges for the keys that step through the six pictures.
     */
    private void drawUnlock(Graphics g) {

        g.drawImage(menuBackground, 0, 0, 20);
        // The title is an 18-px band of menuImage, shown through a clip with the image shifted up
        // so the wanted band falls inside it.
        g.setClip(screenWidth / 2 - (menuImage.getWidth() >> 1), 6 + menuImage.getHeight() / 8, menuImage.getWidth(), 18);
        g.drawImage(menuImage, screenWidth / 2 - (19 + menuImage.getWidth() >> 1), 1 + (menuImage.getHeight() / 6) - (menuImage.getHeight() / 6) * 3, 20);

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(235, 185, 88);
        g.drawRect(screenWidth / 2 - unlockImages[unlockIndex].getWidth() / 2 - 1, screenHeight / 2 - (unlockImages[unlockIndex].getHeight() >> 1) - 1, unlockImages[unlockIndex].getWidth() + 1, unlockImages[unlockIndex].getHeight() + 1);

        // A locked picture is drawn and then covered in (184, 20, 79), which is the base colour
        // 0xb8144f, and the score figure for it is written over the cover.
        if (unlockState[unlockIndex] == -1) {

            g.drawImage(unlockImages[unlockIndex], screenWidth / 2, screenHeight / 2 - (unlockImages[unlockIndex].getHeight() >> 1), 17);
            g.setColor(184, 20, 79);
            g.fillRect(screenWidth / 2 - (unlockImages[unlockIndex].getWidth() >> 1), screenHeight / 2 - (unlockImages[unlockIndex].getHeight() >> 1), unlockImages[unlockIndex].getWidth(), unlockImages[unlockIndex].getHeight());
            drawText(g, "Score", screenWidth / 2 - textWidth(" Score ") / 2, screenHeight / 2 - 22 + 0, 4, true, 1);

            // Figures shown per picture: 300, 1000, 2000, 3200, 5500 and 9800.
            if (unlockIndex == 0) {
                unlockScore = 300;
            }
            if (unlockIndex == 1) {
                unlockScore = 1000;
            }
            if (unlockIndex == 2) {
                unlockScore = 2000;
            }
            if (unlockIndex == 3) {
                unlockScore = 3200;
            }
            if (unlockIndex == 4) {
                unlockScore = 5500;
            }
            if (unlockIndex == 5) {
                unlockScore = 9800;
            }

            drawText(g, "" + unlockScore, screenWidth / 2 - textWidth("  " + unlockScore) / 2, screenHeight / 2 - 22 + 13, 4, true, 1);
            drawText(g, "to unlock", screenWidth / 2 - textWidth(" to Unlock ") / 2, screenHeight / 2 - 22 + 26, 4, true, 1);
            drawText(g, "my image", screenWidth / 2 - textWidth(" my image ") / 2, screenHeight / 2 - 22 + 39, 4, true, 1);

        } else {
            g.drawImage(unlockImages[unlockIndex], screenWidth / 2, screenHeight / 2 - (unlockImages[unlockIndex].getHeight() >> 1), 17);
        }

        g.setClip(screenWidth / 2 - unlockImages[unlockIndex].getWidth() / 2 - 4, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2 - 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1);
        g.drawImage(galleryFrame, screenWidth / 2 - unlockImages[unlockIndex].getWidth() / 2 - 4, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2 - 4, 20);
        drawMirrored(g, galleryFrame, (screenWidth / 2 + unlockImages[unlockIndex].getWidth() / 2 - galleryFrame.getWidth()) + 4, screenHeight / 2 - unlockImages[unlockIndex].getHeight() / 2 - 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0, 0, (byte) 0);
        drawMirrored(g, galleryFrame, screenWidth / 2 - unlockImages[unlockIndex].getWidth() / 2 - 4, screenHeight / 2 + unlockImages[unlockIndex].getHeight() / 2 - (galleryFrame.getHeight() >> 1) + 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0, 0, (byte) 1);
        drawMirrored(g, galleryFrame, (screenWidth / 2 + unlockImages[unlockIndex].getWidth() / 2 - galleryFrame.getWidth()) + 4, screenHeight / 2 + unlockImages[unlockIndex].getHeight() / 2 - (galleryFrame.getHeight() >> 1) + 4, galleryFrame.getWidth(), galleryFrame.getHeight() >> 1, 0, galleryFrame.getHeight() >> 1, (byte) 0);

        // Right arrow: five columns 8, 6, 4, 2 and 0 px tall, white with a gold copy one px
        // further right.
        for (byte byte2 = 0; byte2 < 5; byte2++) {
            g.setColor(255, 255, 255);
            g.fillRect(screenWidth - 11 + byte2, screenHeight / 2 + byte2, 1, 8 - 2 * byte2);
            g.setColor(235, 185, 88);
            g.fillRect(screenWidth - 10 + byte2, screenHeight / 2 + byte2, 1, 8 - 2 * byte2);
        }

        // Left arrow, the same columns built leftward from x 11 with the gold copy one px further
        // left.
        for (byte byte3 = 0; byte3 < 5; byte3++) {
            g.setColor(255, 255, 255);
            g.fillRect(11 - byte3, screenHeight / 2 + byte3, 1, 8 - 2 * byte3);
            g.setColor(235, 185, 88);
            g.fillRect(10 - byte3, screenHeight / 2 + byte3, 1, 8 - 2 * byte3);

        }

    }

    /**
     * Draws a mirrored copy of a w x h region of image whose top-left on the image is (srcX, srcY),
     * placed with its top-left on screen at (x, y). drawImage cannot flip, so mode 0 copies one
     * 1-px column at a time: screen column x + n takes image column srcX + (w - 1 - n). For w = 13,
     * column 0 takes image column srcX + 12. Mode 1 does the same with rows. The clip is reset to
     * the whole canvas after every strip.
     */
    private void drawMirrored(Graphics g, Image image, int x, int y, int w, int h, int srcX, int srcY, byte mode) {
        if (mode == 0) {
            int flip = w - 1;
            for (int col = 0; col < w; col++) {
                g.setClip(x + col, y, 1, h);
                g.drawImage(image, (x + col - srcX) - flip, y - srcY, 20);
                // The clip goes back to the whole canvas after each strip, not to the clip the
                // caller had set.
                g.setClip(0, 0, getWidth(), getHeight());
                flip--;
            }

        }
        if (mode == 1) {

            int flip = h - 1;
            for (int row = 0; row < h; row++) {
                g.setClip(x, y + row, w, 1);
                g.drawImage(image, x - srcX, (y + row - srcY) - flip, 20);
                g.setClip(0, 0, getWidth(), getHeight());
                flip--;
            }
            return;
        }
    }

    /**
     * Options screen: a half-height band of aboutImage holding the two choices, with the
     * highlighted row redrawn from another part of the same picture. Without a save the rows are
     * menuCursor 6 and 7, with a save 7 and 8, matching handleMenuSelect().
     */
    private void drawOptions(Graphics g) {

        g.drawImage(menuBackground, 0, 0, 20);

        g.setClip(screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, (screenHeight >> 1) - (aboutImage.getHeight() >> 2), aboutImage.getWidth(), aboutImage.getHeight() >> 1);
        g.drawImage(aboutImage, screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, (screenHeight >> 1) - (aboutImage.getHeight() >> 2), 20);

        if (!hasSave) {
            if (menuCursor == 6) {
                g.setClip(screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, (screenHeight >> 1) - (aboutImage.getHeight() >> 2), aboutImage.getWidth(), aboutImage.getHeight() >> 2);
                // The picture is shifted up 36 px, or 54 px for the second row, so a different
                // band of it shows inside the row's quarter-height clip.
                g.drawImage(aboutImage, screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, ((screenHeight >> 1) - (aboutImage.getHeight() >> 2)) - 36, 20);
            }

            if (menuCursor == 7) {
                g.setClip(screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, ((screenHeight >> 1) - (aboutImage.getHeight() >> 2)) + (aboutImage.getHeight() >> 2), aboutImage.getWidth(), aboutImage.getHeight() >> 2);
                g.drawImage(aboutImage, screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, (((screenHeight >> 1) - (aboutImage.getHeight() >> 2)) + (aboutImage.getHeight() >> 2)) - 54, 20);
            }

        } else {
            if (menuCursor == 7) {
                g.setClip(screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, (screenHeight >> 1) - (aboutImage.getHeight() >> 2), aboutImage.getWidth(), aboutImage.getHeight() >> 2);
                g.drawImage(aboutImage, screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, ((screenHeight >> 1) - (aboutImage.getHeight() >> 2)) - 36, 20);
            }

            if (menuCursor == 8) {
                g.setClip(screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, ((screenHeight >> 1) - (aboutImage.getHeight() >> 2)) + (aboutImage.getHeight() >> 2), aboutImage.getWidth(), aboutImage.getHeight() >> 2);
                g.drawImage(aboutImage, screenWidth - (aboutImage.getWidth() + (aboutImage.getWidth() >> 2)) + 6, (((screenHeight >> 1) - (aboutImage.getHeight() >> 2)) + (aboutImage.getHeight() >> 2)) - 54, 20);
            }
        }

        // Sparkles use divisor 2, which takes half the picture height minus 10.
        drawMenuSparkles(g, aboutImage, 2, cursorY + 40);

    }

    /**
     * Score table: the heading band from menuImage, then one row per name 13 px apart starting at
     * y 40, the name at x 15 and the score after a colon from mid-screen.
     */
    private void drawHighScores(Graphics g) {

        g.drawImage(menuBackground, 0, 0, 20);
        g.setClip(screenWidth / 2 - (menuImage.getWidth() >> 1), 6 + (menuImage.getHeight() / 8), menuImage.getWidth(), 22);
        g.drawImage(menuImage, screenWidth / 2 - (menuImage.getWidth() >> 1), 7 + (menuImage.getHeight() / 8) - (menuImage.getHeight() / 6) * 5, 20);
        g.setColor(0x73cfef);

        int y = 27;

        // An empty first name means there are no scores; the loop below then returns on its first
        // pass.
        if (scoreNames[0] == null) {
            drawText(g, "No Scores Exist", screenWidth - textWidth("No Score Exist") >> 1, screenHeight >> 1, 3, true, 1);
        }

        for (int i = 0; i < scoreNames.length; i++) {
            y += 13;
            if (scoreNames[i] == null) {
                return;
            } else {
                drawText(g, "" + scoreNames[i], 15, y, 9, true, 1);
                drawText(g, ":            " + scoreValues[i], screenWidth >> 1, y, 9, true, 1);
            }

        }

    }

    /**
     * Main menu: the menu picture, the highlighted row from menuRolloverImage, the sound bars, the
     * sparkles and, if set, the exit question. Rows in the picture are 17 px apart.
     */
    private void drawMainMenu(Graphics g) {

        g.drawImage(menuBackground, 0, 0, 20);

        if (hasSave == false) {

            // Without a save the picture is drawn 17 px higher and clipped, so its first row, the
            // resume row, is hidden and the other rows move up one place.
            g.setClip(screenWidth / 2 - 32, screenHeight / 2 - (menuImage.getHeight() >> 1), getWidth(), menuImage.getHeight() - 17);
            g.drawImage(menuImage, screenWidth / 2 + 10, screenHeight / 2 - (menuImage.getHeight() >> 1) - 17, 17);
            // Highlight: the rollover picture at the same place, clipped to the 17-px band of the
            // chosen row at y 51 + 17 x menuCursor.
            g.setClip(screenWidth / 2 - 32, 51 + menuCursor * 17, getWidth(), 17);
            g.drawImage(menuRolloverImage, screenWidth / 2 + 10, screenHeight / 2 - (menuImage.getHeight() >> 1) - 17, 17);

        } else {
            g.setClip(screenWidth / 2 - 32, screenHeight / 2 - (menuImage.getHeight() >> 1), getWidth(), menuImage.getHeight());
            g.drawImage(menuImage, screenWidth / 2 + 10, screenHeight / 2 - (menuImage.getHeight() >> 1), 17);
            // With a save the highlight band is 15 px tall at the row's offset from the picture
            // top.
            g.setClip(screenWidth / 2 - 32, screenHeight / 2 - (menuImage.getHeight() >> 1) + menuCursor * 17, getWidth(), 15);
            g.drawImage(menuRolloverImage, screenWidth / 2 + 10, screenHeight / 2 - (menuImage.getHeight() >> 1), 17);

        }

        if (hasSave) {
            menuOffset = 18;
        } else {
            menuOffset = 0;
        }

        // Sound bars: up to three strips of soundImage, 10, 12 and 14 px tall, beside the sound
        // row; with a save menuOffset moves them 18 px down to that row's new place.
        if (hasSave == false) {

            if (soundLevel > 0) {

                if (soundLevel == 1) {
                    g.setClip((screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1), 5, 10);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1), 20);

                } else if (soundLevel == 2) {
                    g.setClip((screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1), 5, 10);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1), 20);
                    g.setClip((screenWidth >> 1) + 71 - 29, screenHeight / 2 + 54 - (menuImage.getHeight() >> 1), 5, 12);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 34, screenHeight / 2 + 54 - (menuImage.getHeight() >> 1), 20);

                } else if (soundLevel == 3) {
                    g.setClip((screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1), 5, 10);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1), 20);
                    g.setClip((screenWidth >> 1) + 71 - 29, screenHeight / 2 + 54 - (menuImage.getHeight() >> 1), 5, 12);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 33, screenHeight / 2 + 54 - (menuImage.getHeight() >> 1), 20);
                    g.setClip((screenWidth >> 1) + 71 - 22, screenHeight / 2 + 52 - (menuImage.getHeight() >> 1), 5, 14);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 32, screenHeight / 2 + 52 - (menuImage.getHeight() >> 1), 20);

                }
            }

        } else {

            if (soundLevel > 0) {

                if (soundLevel == 1) {
                    g.setClip((screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1) + menuOffset, 5, 10);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1) + menuOffset, 20);

                } else if (soundLevel == 2) {
                    g.setClip((screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1) + menuOffset, 5, 10);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1) + menuOffset, 20);
                    g.setClip((screenWidth >> 1) + 71 - 28, screenHeight / 2 + 54 - (menuImage.getHeight() >> 1) + menuOffset, 5, 12);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 33, screenHeight / 2 + 54 - (menuImage.getHeight() >> 1) + menuOffset, 20);

                } else if (soundLevel == 3) {
                    g.setClip((screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1) + menuOffset, 5, 10);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 34, screenHeight / 2 + 56 - (menuImage.getHeight() >> 1) + menuOffset, 20);
                    g.setClip((screenWidth >> 1) + 71 - 28, screenHeight / 2 + 54 - (menuImage.getHeight() >> 1) + menuOffset, 5, 12);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 33, screenHeight / 2 + 54 - (menuImage.getHeight() >> 1) + menuOffset, 20);
                    g.setClip((screenWidth >> 1) + 71 - 22, screenHeight / 2 + 52 - (menuImage.getHeight() >> 1) + menuOffset, 5, 14);
                    g.drawImage(soundImage, (screenWidth >> 1) + 71 - 32, screenHeight / 2 + 52 - (menuImage.getHeight() >> 1) + menuOffset, 20);
                }
            }

        }

        if (hasSave == false) {
            // Sparkles around the menu picture, one px lower with a save.
            drawMenuSparkles(g, menuImage, 8, cursorY + 5);
        } else {

            drawMenuSparkles(g, menuImage, 8, cursorY + 6);
        }

        g.setClip(0, 0, screenWidth, screenHeight);

        if (exitConfirm) {
            g.setColor(0, 0, 0);
            g.fillRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - (11 * menuCount) / 2 - 2 - 5, 10 + textWidth(" Main Menu ") + 6, (menuCount * 13) + 6);
            
            g.setColor(254, 74, 138);
            g.drawRect(screenWidth / 2 - textWidth(" Main Menu ") / 2 - 5 - 4, screenHeight / 2 - (11 * menuCount) / 2 - 2 - 5, 10 + textWidth(" Main Menu ") + 6, (menuCount * 13) + 6);
            drawText(g, "Do you want", screenWidth / 2 + 2, screenHeight / 2 - 11, 17, true, 3); 
            drawText(g, "to exit?", screenWidth / 2 + 2, screenHeight / 2 + 8, 17, true, 3);
        }

    }

    /**
     * Sparkles around a menu picture, chosen by blinkTick in four 25-tick windows; at exactly 25,
     * 50, 75, 100 or 125 nothing is drawn. fx*[n] describe piece n of menuElements: its position
     * in the image and its size. divisor is 2 on the options screen, where half the picture height
     * minus 10 is used, and divisor also divides the vertical offset.
     */
    private void drawMenuSparkles(Graphics g, Image image, int divisor, int y) {
        // State 9 widens the area by 20 px and state 5 by 38 px.
        if (GameState.screenState == 9) {
            imgWidth = 20 + image.getWidth();
        } else if (GameState.screenState == 5) {
            imgWidth = 38 + image.getWidth();
        } else {
            imgWidth = image.getWidth();
        }
        if (divisor == 2) {
            imgHeight = image.getHeight() / 2 - 10;
        } else {
            imgHeight = image.getHeight();
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        if (blinkTick > 25 && blinkTick < 50) {
            g.setClip((fxBaseX + (imgWidth - imgWidth / 4)), y + 2, fxWidth[0], fxHeight[0]);
            g.drawImage(menuElements, (fxBaseX + (imgWidth - imgWidth / 4)) - fxOffsetX[0], (y + 2) - fxOffsetY[0], 20);
        }
        if (blinkTick < 75 && blinkTick > 50) {
            g.setClip((fxBaseX + (imgWidth - imgWidth / 4)) - 2, y - 3, fxWidth[4], fxHeight[4]);
            g.drawImage(menuElements, (fxBaseX + (imgWidth - imgWidth / 4)) - 2 - fxOffsetX[4], (y - 3) - fxOffsetY[4], 20);
            g.setClip((fxBaseX + (imgWidth - imgWidth / 4)) - 4, y - 3, fxWidth[1], fxHeight[1]);
            g.drawImage(menuElements, (fxBaseX + (imgWidth - imgWidth / 4)) - 4 - fxOffsetX[1], (y - 3) - fxOffsetY[1], 20);
        }
        if (blinkTick < 100 && blinkTick > 75) {
            g.setClip((fxBaseX + imgWidth / 3) + 4, y - imgHeight / divisor, fxWidth[0], fxHeight[0]);
            g.drawImage(menuElements, (fxBaseX + imgWidth / 3 + 4) - fxOffsetX[0], (y - imgHeight / divisor) - fxOffsetY[0], 20);
            g.setClip(fxBaseX + (imgWidth - imgWidth / 4), y, fxWidth[0], fxHeight[0]);
            g.drawImage(menuElements, (fxBaseX + (imgWidth - imgWidth / 4)) - fxOffsetX[0], y - fxOffsetY[0], 20);
        }
        if (blinkTick < 125 && blinkTick > 100) {
            g.setClip(fxBaseX + (imgWidth - imgWidth / 4), y, fxWidth[0], fxHeight[0]);
            g.drawImage(menuElements, (fxBaseX + (imgWidth - imgWidth / 4)) - fxOffsetX[0], y - fxOffsetY[0], 20);
            g.setClip((fxBaseX + imgWidth / 3) - 3 + 4, y - (imgHeight / divisor + fxHeight[0] / 2), fxWidth[3], fxHeight[3]);
            g.drawImage(menuElements, (fxBaseX + imgWidth / 3 - 3 + 4) - fxOffsetX[3], (y - (imgHeight / divisor + fxHeight[0] / 2)) - fxOffsetY[3], 20);
        }

    }

    /**
     * White screen with the centred logo; once introTicks passes 30, about 3 seconds of 100 ms
     * ticks, it switches to the sound prompt and drops the logo.
     */
    private void drawSplash(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (introTicks <= 31) {
            g.drawImage(logoImage, screenWidth >> 1, (screenHeight >> 1)
                    - (logoImage.getHeight() >> 1), 17);
        }
        if (introTicks > 30) {
            GameState.screenState = 1;
            logoImage = null;
        }
    }

    /**
     * Asks whether to turn sound on; paint() adds Yes and No, which keyPressed() maps to the
     * select keys and the right soft key.
     */
    private void drawSoundPrompt(Graphics g) {
        drawText(g, "Activate Sound ?", screenWidth >> 1, screenHeight >> 1, 17, true, 1);
    }

    /**
     * Splash picture with a blinking prompt: introTicks rises here on each paint and in run(),
     * wraps after 15, and the prompt shows while it is above 5.
     */
    private void drawJoystickPrompt(Graphics g) {
        g.drawImage(splashImage, 0, 0, 20);

        if (introTicks > 5) {
            g.setColor(184, 20, 79);
            // A rounded border in the base colour, then a black plate 1 px smaller inside it, then
            // the text.
            g.fillRoundRect(screenWidth / 2 - textWidth(" Press Joystick ") / 2 - 6, screenHeight - 80 - 1 - 4, textWidth(" Press Joystick ") + 12, 12, 8, 8);
            g.setColor(0, 0, 0);
            g.fillRoundRect(screenWidth / 2 - textWidth(" Press Joystick ") / 2 - 5, screenHeight - 80 - 4, textWidth(" Press Joystick ") + 10, 10, 8, 8);
            drawText(g, "Press Joystick", (screenWidth >> 1) - (textWidth("Press JoyStick") >> 1), screenHeight - 78 - 4, 33, true, 1);
        }

        introTicks++;
        if (introTicks > 15) {
            introTicks = 0;
        }
    }


    /**
     * Acts on a main menu or options row. Without a save the Resume row is missing, so the row is
     * raised by one and each case keeps one meaning: 0 resume, 1 new game through the intro pages,
     * 2 options, 3 gallery, 4 the sound row, changed with left and right, 5 scores, 7 About and 8
     * Instructions.
     */
    private void handleMenuSelect(byte row) {
        if (!hasSave) {
            row++;
        }
        switch (row) {
            case 0: 
                cellSize = 16;
                if (!hasSave) {
                    setupLevel();
                }
                // The first resume after loading records starts the saved level on a fresh board,
                // since the board itself is not stored.
                if (recordsLoaded) {
                    recordsLoaded = false;
                    setupLevel();
                }
                levelActive = true;
                // Gives the gem a full delay and lets drops happen again.
                restartDropTimer();
                GameState.screenState = 4;
                showScreen((byte) 4);
                break;

            case 1: 
                // The intro text comes first, then the how-to-play page; the game itself starts
                // from key 5 in state 14.
                loadText("intro.txt", smallFont, 110, (screenHeight * 3) / 4, 5, " ", false);
                GameState.screenState = 13;
                break;

            case 2: 
                GameState.screenState = 5;
                cursorY = 54;
                break;

            case 3: 
                GameState.screenState = 11;
                // The gallery always opens at the first picture.
                unlockIndex = 0;
                break;

            case 4: 
                break;

            case 5: 
                GameState.screenState = 8;
                // The table arrays are taken from the score store as they are, not copied.
                scoreNames = midlet.scoreStore.names;
                scoreValues = midlet.scoreStore.scores;
                break;

            case 7: 
                loadText("abt.txt", smallFont, 110, (screenHeight * 3) / 4, 5,
                        "ABOUT", false);
                GameState.screenState = 6;
                break;

            case 8: 
                loadText("inst.txt", smallFont, 110, (screenHeight * 3) / 4, 5,
                        "INSTRUCTIONS", false);
                GameState.screenState = 7;
                break;
        }
    }

    /**
     * Key codes: KEY_NUM0-KEY_NUM9 are the digit keys (2 up, 4 left, 5 select, 6 right, 8 down).
     * -1 to -4 are the FullCanvas arrow keys (up, down, left, right), -5 the centre key, and -6
     * and -7 the left and right soft keys, matching where drawSoftKeys() places its labels. A
     * repaint follows unless a branch returns early.
     */
    public final void keyPressed(int keyCode) {
        if (GameState.screenState == 4) {
            // While levelActive is false and nothing is won or lost, only 5 acts, restarting the
            // drop timer; the left soft key takes the normal path below.
            if (keyCode != -6 && !levelActive && !levelWon && !lostGame) {
                if (keyCode == KEY_NUM5) {
                    restartDropTimer();
                }
            } else {
                // Keys are ignored while the lose animation runs and during level-up.
                if (loseTick > 0 && loseTick < 1400) {
                    return;
                }
                if (GameState.levelingUp) {
                    return;
                }
                switch (keyCode) {
                    case KEY_NUM6: 
                    case -4: 
                        if (!menuOpen) { 
                            // Copies the steered gem one cell right and empties its old cell, up
                            // to column 6. A new gem starts at column 6, so right has no effect
                            // until it has moved left.
                            if (fallCol != boardCols - 2 && pieceActive && !lostGame && !levelWon) { 
                                board[0][fallCol + 1] = board[0][fallCol]; 
                                board[0][fallCol] = emptyCell; 
                                fallCol++; 
                            }
                            break; 
                        }
                        // In the pause menu the right key raises the volume on the Sound row,
                        // turning sound on first.
                        if (menuOpen && menuIndex == 1) {
                            if (!soundPlayer.soundOn) {
                                soundPlayer.soundOn = true;
                            }

                            if (soundLevel < 3) {
                                soundLevel++;
                                soundPlayer.restartSound(0);
                            }
                        }
                        break;

                    case KEY_NUM4: 
                    case -3: 
                        if (!menuOpen) { 
                            // Copies the steered gem one cell left and empties its old cell, down
                            // to column 0.
                            if (fallCol != 0 && pieceActive && !lostGame && !levelWon) {
                                board[0][fallCol - 1] = board[0][fallCol]; 
                                board[0][fallCol] = emptyCell; 
                                fallCol--; 
                            }
                            break; 
                        }
                        if (menuOpen && menuIndex == 1) {

                            // Lowering from 1 turns sound off altogether.
                            if (soundLevel <= 1) {
                                soundLevel = 0;
                                soundPlayer.soundOn = false;
                                soundPlayer.stopAll();
                            } else {
                                soundLevel--;
                                soundPlayer.restartSound(0);
                            }

                        }
                        break;

                    case KEY_NUM8: 
                    case -2: 
                        if (!menuOpen) { 
                            // Drops the steered gem now instead of waiting for its timer.
                            if (!fallingPiece && !lostGame && !levelWon) { 
                                lockPiece(); 
                            }
                        } else if (menuOpen) {
                            // The menu cursor wraps 0, 1, 2, 0 going down; during the exit
                            // question the arrows do nothing.
                            if (menuIndex == 3) 
                                return; 
                            if (menuIndex == 2) { 
                                menuIndex = 0; 
                            } else { 
                                menuIndex++; 
                            }
                        }
                        break;

                    case KEY_NUM2: 
                    case -1: 
                        if (menuOpen) { 
                            if (menuIndex == 3) 
                                return; 
                            if (menuIndex == 0) { 
                                menuIndex = 2; 
                            } else { 
                                menuIndex--; 
                            }
                        }
                        break;

                    case KEY_NUM5: 
                    case -5: 
                        if (!menuOpen) { 
                            // On the win screens 5 starts the next level, with level 6 taking two
                            // presses as finalLevelSeen records; during play it drops the gem like
                            // the down key.
                            if (levelWon && !lostGame) {
                                if (level == 6) {
                                    if (finalLevelSeen == false) {
                                        finalLevelSeen = true;
                                        System.out.println("Coming in here ");
                                        break;
                                    } else {
                                        System.out.println("Coming in here alos");
                                        if (menuOpen) {
                                            menuOpen = false;
                                        }
                                        finalLevelSeen = false;
                                    }
                                } else if (menuOpen) {
                                    menuOpen = false;
                                }
                                level++;
                                levelActive = true;
                                winCountdown = 5;
                                // levelScore was reset by advanceLevel(), and score carries over
                                // into the new level.
                                setupLevel();
                                if (level >= 7)
                                    menuBackground = null;
                            } else if (!fallingPiece && !lostGame && !levelWon) { 
                                lockPiece();
                            }
                        }
                        break;

                    // Left soft key: opens the pause menu and halts drops, or acts on the chosen
                    // menu row; after a loss it retries the level.
                    case -6: 
                        if (!lostGame) {
                            if (!menuOpen && !levelWon) {
                                menuOpen = true;
                                dropping = false;
                                return;
                            }
                            if (menuOpen) {
                                switch (menuIndex) { 
                                    case 0:  
                                        // resumeAfterHide was set by hideNotify(), which also
                                        // turned sound off, so this branch calls soundPlayer again
                                        // before play resumes.
                                        if (!resumeAfterHide) {
                                            restartDropTimer();
                                            menuOpen = false; 
        
                                        } else {
                                            resumeAfterHide = false;
                                            soundPlayer.stopAll();
                                            soundPlayer.startPlayer((byte) 0);
                                            restartDropTimer();
                                            menuOpen = false;
                                        }
        
                                        return;
        
                                    case 1:  
                                        // Sound row: a fresh timer is armed but dropping stays
                                        // false, so that timer will not lock the gem and the menu
                                        // stays open.
                                        restartDropTimer();
                                        dropping = false;
                                        return;
        
                                    case 2:  
                                        // Main Menu asks first: menuIndex 3 shows the exit
                                        // question.
                                        menuIndex = 3; 
                                        return;
        
                                    case 3:  
                                        // Yes to the question: leave for the main menu, keeping
                                        // the game as a save whose level and score are written as
                                        // records 2 and 3 if the player exits from there.
                                        menuIndex = 0; 
        
                                        menuOpen = false; 
                                        GameState.screenState = 3; 
                                        showScreen((byte) 3); 
                                        hasSave = true; 
                                        savedScoreText = "" + score; 
                                        savedLevel = "" + level; 
                                        break;
        
                                }
                                return;
                            }
                        } else if (lostGame) {
                            // Retry replays the same level and restores the score to savedScore,
                            // the value stored at the last level win. lostGame is cleared only
                            // after setupLevel() has stopped the lost gem, so run() cannot move it
                            // meanwhile.
                            System.out.println("Level " + level);
                            if (hasSave) {
                                hasSave = false;
                            }
                            cellSize = 16;
                            boardOffset = 0;
                            levelScore = 0;
                            levelActive = true;
                            setupLevel();
                            lostGame = false;
                            score = savedScore;
                            restartDropTimer();
                        }
                        return;
                        
                    case -7: 
                        // Right soft key: in the pause menu it returns the cursor to Resume, which
                        // also answers No to the exit question; after a loss it leaves the game.
                        if (!lostGame) {
                            if (menuOpen)
                                menuIndex = 0; 
                        } else if (lostGame) {
                            // A positive score that makes the table goes to the name form owned by
                            // the MIDlet; otherwise play goes straight back to the main menu.
                            if (midlet.scoreStore.isHighScore(score) && score > 0) {
                                midlet.display.setCurrent(midlet.form); 
                                hasSave = false; 
                                cursorY = 54; 
                                menuCursor = 0; 
                            } else {
                                GameState.screenState = 3;
                                hasSave = false; 
                                showScreen((byte) 3); 
                                menuCursor = 0; 
                                cursorY = 54; 
                                menuCursor = 0; 
                                if (keyCode != KEY_NUM5) 
                                    return;
                            }
                        }
                        break;

                }
            }
        } else if (GameState.screenState == 3) {
            switch (keyCode) {
                case -7: 
                    // The right soft key toggles the exit question.
                    if (exitConfirm) {
                        exitConfirm = false; 
                    } else if (!exitConfirm) {
                        exitConfirm = true; 

                    }
                    break; 

                case KEY_NUM5: 
                case -5: 
                case -6: 

                    // Yes to exit: with hasSave set the progress is saved, otherwise the store is
                    // deleted so the next start has no Resume row; then the MIDlet ends.
                    if (exitConfirm == true) {
                        if (hasSave)
                            saveRecords();
                        else
                            deleteRecords();
                        midlet.destroyApp(false);
                        midlet.notifyDestroyed();
                    } else if (exitConfirm == false) {
                        // After selecting, the cursor moves to the first options row if Options
                        // was chosen, so the options screen opens on it.
                        handleMenuSelect(menuCursor);

                        if (hasSave == false) {
                            if (menuCursor == 1) {
                                menuCursor = 6;
                            }
                        } else {
                            if (menuCursor == 2) {
                                menuCursor = 7;
                            }
                        }
                    }
                    break; 

                case KEY_NUM2: 
                case -1: 
                    // Up and down stay within the rows, 0 to 5 with a save and 0 to 4 without,
                    // moving the sparkles 17 px per row.
                    if (!exitConfirm) {
                        if (hasSave) {
                            if (menuCursor > 0) {
                                menuCursor--;
                                cursorY -= 17;
                            }
                        } else if (menuCursor > 0) {
                            menuCursor--;
                            cursorY -= 17;

                        }

                        if (menuCursor == 0) {
                            menuOffset = 0;
                        }

                    }
                    break;

                case KEY_NUM8: 
                case -2: 
                    if (!exitConfirm) {
                        if (hasSave) {
                            if (menuCursor < 5) {
                                menuCursor++;
                                cursorY += 17;
                            }
                        } else if (menuCursor < 4) {
                            menuCursor++;
                            cursorY += 17;

                        }
                    }
                    break; 

                case KEY_NUM6: 
                case -4: 
                    // Left and right change the volume only on the sound row, row 3 without a save
                    // and row 4 with one.
                    if (!hasSave) {
                        if (menuCursor == 3) {

                            if (!soundPlayer.soundOn) {
                                soundPlayer.soundOn = true;
                            }
                            if (soundLevel < 3) {
                                soundLevel++;
                                soundPlayer.restartSound(0);
                            }
                        }
                    } else {
                        if (menuCursor == 4) {

                            if (!soundPlayer.soundOn) {
                                soundPlayer.soundOn = true;
                            }
                            if (soundLevel < 3) {
                                soundLevel++;
                                soundPlayer.restartSound(0);
                            }
                        }

                    }
                    break;

                case KEY_NUM4: 
                case -3: 

                    if (!hasSave) {
                        if (menuCursor == 3) {

                            if (soundLevel <= 1) {
                                soundLevel = 0;
                                soundPlayer.soundOn = false;
                                soundPlayer.stopAll();
                            } else {
                                soundLevel--;
                                soundPlayer.restartSound(0);
                            }

                        }
                    } else {
                        if (menuCursor == 4) {
                            if (soundLevel <= 1) {
                                soundLevel = 0;
                                soundPlayer.soundOn = false;
                                soundPlayer.stopAll();
                            } else {
                                soundLevel--;
                                soundPlayer.restartSound(0);
                            }

                        }

                    }
                    break;
            }
        } else if (GameState.screenState == 14) {
            switch (keyCode) {
                case -6: 
                case -5: 
                case KEY_NUM5: 
                    // Starts a new game from the how-to-play page; the first time this happens the
                    // call returns before repaint().
                    GameState.screenState = 4;
                    startNewGame();
                    if (firstRun) {
                        firstRun = false;
                        return;
                    }
                    break; 

                case KEY_NUM8: 
                case -2: 
                    scrollPageDown();
                    break; 

                case -1: 
                case KEY_NUM2: 
                    scrollPageUp();
                    break; 

                case -7: 
                    // Back from how-to-play reloads the intro text and shows it again.
                    loadText("intro.txt", smallFont, 110,
                            (screenHeight * 3) / 4, 5, " ", false);
                    GameState.screenState = 13;
                    break; 
            }
        } else if (GameState.screenState == 13) {
            switch (keyCode) {
                case -6: 
                case -5: 
                case KEY_NUM5: 
                    GameState.screenState = 14;
                    // Select on the intro moves to the how-to-play page, loading its text.
                    loadText("htp.txt", smallFont, 110, (screenHeight * 3) / 4,
                            5, "- HOW TO PLAY -", false);
                    break;

                case KEY_NUM8: 
                case -2: 
                    scrollPageDown();
                    break; 

                case -1: 
                case KEY_NUM2: 
                    scrollPageUp();
                    break; 

                case -7: 
                    GameState.screenState = 3;
                    break;
            }
        } else if (GameState.screenState == 5) {
            switch (keyCode) {
                case KEY_NUM8: 
                case -2: 
                    if (!hasSave) {
                        if (menuCursor == 6) {
                            menuCursor = 7;
                            cursorY += 17;
                        }
                    } else if (menuCursor == 7) {
                        menuCursor = 8;
                        cursorY += 17;
                    }
                    break;

                case KEY_NUM2: 
                case -1: 
                    if (!hasSave) {
                        if (menuCursor == 7) {
                            menuCursor = 6;
                            cursorY -= 17;
                        }
                    } else if (menuCursor == 8) {
                        menuCursor = 7;
                        cursorY -= 17;
                    }
                    break;

                case -7: 
                    GameState.screenState = 3;
                    // Back to the main menu with the cursor on the Options row, sparkles at y 71
                    // or 89.
                    if (!hasSave) {
                        menuCursor = 1;
                        cursorY = 71;
                    } else {
                        menuCursor = 2;
                        cursorY = 89;
                    }
                    break;

                case -6: 
                case -5: 
                case KEY_NUM5: 
                    handleMenuSelect(menuCursor);
                    break;
            }
        }
        // These are plain ifs outside the else-if chain, so a state set earlier in this call is
        // tested again here. The keys that lead into states 11, 8, 6 and 7 (KEY_NUM5, -5, -6) are
        // not handled in those states' blocks, so one press is not acted on twice.
        if (GameState.screenState == 11) {
            // The gallery keys step through the six pictures, wrapping at both ends.
            switch (keyCode) {
                case KEY_NUM4: 
                case -3: 
                    if (unlockIndex > 0)
                        unlockIndex--;
                    else
                        unlockIndex = 5;
                    break; 

                case KEY_NUM6: 
                case -4: 
                    if (unlockIndex < 5)
                        unlockIndex++; 
                    else
                        unlockIndex = 0;
                    break; 

                case -7: 
                    GameState.screenState = 3;
                    break; 
            }
        }
        if (GameState.screenState == 8) {
            switch (keyCode) {
                case -7: 
                    GameState.screenState = 3;
                    showScreen((byte) 3);
                    // Back to the main menu with the cursor and sparkles on the scores row, 4 or
                    // 5.
                    if (!hasSave) {
                        menuCursor = 4;
                        cursorY = 122;
                    } else {
                        menuCursor = 5;
                        cursorY = 140;
                    }
                    break; 
            }
        }

        if (GameState.screenState == 6 || GameState.screenState == 7) {
            switch (keyCode) {
                case -7: 
                    // Back to the options screen with the cursor on the item just read.
                    if (!hasSave) {
                        if (GameState.screenState == 6)
                            menuCursor = 6;
                        else
                            menuCursor = 7;
                    } else if (GameState.screenState == 6) {
                        menuCursor = 7;
                    } else {
                        menuCursor = 8;
                    }
                    GameState.screenState = 5;
                    break; 

                case -2: 
                case KEY_NUM8: 
                    scrollPageDown();
                    break; 

                case KEY_NUM2: 
                case -1: 
                    scrollPageUp();
                    break;
            }
        }
        // State 2's block comes before state 1's, so the press that leaves the sound prompt is not
        // also taken as the press that leaves the joystick prompt.
        if (GameState.screenState == 2) {
            switch (keyCode) {
                case -5: 
                case KEY_NUM5: 
                    GameState.screenState = 3;
                    showScreen((byte) 3);
                    break;
            }
        }
        if (GameState.screenState == 1) {
            switch (keyCode) {
                case KEY_NUM5: 
                case -6: 
                case -5: 
                    // Yes starts the sound player; No sets the volume to 0 and leaves sound off.
                    GameState.screenState = 2;
                    soundPlayer.soundOn = true;
                    soundPlayer.startPlayer((byte) 0);
                    break;

                case -7: 
                    soundLevel = 0;
                    GameState.screenState = 2;
                    soundPlayer.soundOn = false;
                    break;

            }
        }
        repaint();
    }

    /**
     * Moves the view one step up, a single line since paged is false, and clears lastPage; on the
     * first step it does nothing.
     */
    private void scrollPageUp() {
        if (currentPage > 1) { 
            currentPage--; 
            lastPage = false;
            if (paged)
                firstLine = (currentPage - 1) * linesPerPage;
            else
                firstLine = currentPage - 1; 
        }
    }

    /**
     * Moves the view one step down unless the last line already shows, then sets lastPage once
     * firstLine + linesPerPage reaches the last entry. Example: 20 entries and 8 lines a page stop
     * at firstLine 11, since 11 + 8 = 19 = 20 - 1.
     */
    private void scrollPageDown() { 
        if (!lastPage && (currentPage + 1) < pageLines.size()) { 
            currentPage++; 
        } else if (lastPage) {
            return; 
        }
        if (paged)
            firstLine = (currentPage - 1) * linesPerPage;
        else
            firstLine = currentPage - 1;
        if (firstLine + linesPerPage >= pageLines.size() - 1) {
            lastPage = true;
        } else 
            lastPage = false;
    }

    /**
     * The platform calls this when the canvas is hidden. During play it opens the pause menu,
     * stops drops and turns sound off, and resumeAfterHide makes Resume call soundPlayer before
     * play goes on. Nothing changes during the level-up animation or once the level is won or lost.
     */
    public final void hideNotify() {
        if (GameState.screenState == 4) {
            if (GameState.levelingUp || lostGame || levelWon) {
                return;
            }
            resumeAfterHide = true;
            if (!menuOpen) {
                menuOpen = true;
                dropping = false;
            }
            if (soundPlayer.soundOn) {
                soundPlayer.soundOn = false;
                soundLevel = 0;
                soundPlayer.stopAll();

            }
        } else {
            // Outside play only the sound is turned off.
            if (soundPlayer.soundOn) {
                soundPlayer.soundOn = false;
                soundLevel = 0;
                soundPlayer.stopAll();
            }
        }
    }

    /**
     * Draws s from bitmap font strips; the Graphics font and colour play no part. type 1 picks the
     * white strips and type 3 the pink ones. Letters with any other type advance x without being
     * drawn. With showAll true the whole string is drawn. With showAll false one more character
     * is revealed per call, through visibleChars, which is shared by all calls.
     */
    private void drawText(Graphics g, String s, int x, int y, int anchor, boolean showAll, int type) {
        try {

            // Each strip loads once, on first need; a failed load is printed and that strip stays
            // null.
            if (smallFontWhite == null) {
                smallFontWhite = Image.createImage("/smallfontwhite.png");
            }

            if (bigFontWhite == null) {
                bigFontWhite = Image.createImage("/bigfontwhite.png");
            }
            if (whiteNumbers == null) {
                whiteNumbers = Image.createImage("/whiteNos.png");
            }
            if (smallFontPink == null) {
                smallFontPink = Image.createImage("/smallFontPink.png");
            }
            if (largeFontPink == null) {
                largeFontPink = Image.createImage("/largeFontPink.png");
            }
            if (pinkNumbers == null) {
                pinkNumbers = Image.createImage("/nos.png");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        int width = textWidth(s);
        int penX = x;
        // anchor 17 centres the text on x, 24 right-aligns it
        if (anchor == 17) { 
            penX -= width >> 1;
            penX -= 2;
        } else if (anchor == 24) { 
            penX -= width;
        }
        if (showAll) {
            visibleChars = s.length(); 
        } else if (visibleChars < s.length()) {
            visibleChars++;
        }
        for (int i = 0; i < visibleChars; i++) {

            char c = s.charAt(i);
            int glyph = charIndex(c);

            // Digits come from whiteNumbers for type 1 and pinkNumbers for type 3, drawn one px
            // higher than letters.
            if (c >= '0' && c <= '9') {
                switch (type) {
                    case 1:
                        g.setClip(penX, y - 1, DIGIT_WIDTHS[glyph], whiteNumbers.getHeight());
                        // With tickerMode on, which only the ticker sets, a glyph reaching into the
                        // last 50 px or starting left of x = 12 gets a clip width of its glyph
                        // width minus 50, below zero. That leaves no area to draw in and keeps the
                        // ticker inside its band.
                        if (tickerMode) {
                            if (penX + UPPER_WIDTHS[glyph] > getWidth() - 50) {
                                g.setClip(penX, y, UPPER_WIDTHS[glyph] - 50, whiteNumbers.getHeight());
                            }

                            if (penX < 12) {
                                g.setClip(penX + 12, y, UPPER_WIDTHS[glyph] - 50, whiteNumbers.getHeight());
                            }
                        }

                        g.drawImage(whiteNumbers, penX - DIGIT_OFFSETS[glyph], y - 1, 20);
                        break;


                    case 3:
                        g.setClip(penX, y - 1, DIGIT_WIDTHS[glyph], pinkNumbers.getHeight());

                        if (tickerMode) {
                            if (penX + UPPER_WIDTHS[glyph] > getWidth() - 50) {
                                g.setClip(penX, y, UPPER_WIDTHS[glyph] - 50, whiteNumbers.getHeight());
                            }

                            if (penX < 12) {
                                g.setClip(penX + 12, y, UPPER_WIDTHS[glyph] - 50, whiteNumbers.getHeight());
                            }
                        }

                        g.drawImage(pinkNumbers, penX - DIGIT_OFFSETS[glyph], y - 1, 20);
                        break;


                }

                g.setClip(0, 0, screenWidth, screenHeight);
                // Each glyph advances the pen by its width plus a 1-px gap.
                penX += DIGIT_WIDTHS[glyph] + 1;
                continue;
            }
            // Capitals and these symbols come from the big strips.
            if ((c >= 'A' && c <= 'Z') || c == '@' || c == '*' || c == '#' || c == '(' || c == ')' || c == '?' || c == '&' || c == '/') {

                g.setClip(penX, y, UPPER_WIDTHS[glyph], bigFontWhite.getHeight());


                if (tickerMode) {
                    if (penX + UPPER_WIDTHS[glyph] > getWidth() - 50) {
                        g.setClip(penX, y, UPPER_WIDTHS[glyph] - 50, bigFontWhite.getHeight());
                    }

                    if (penX < 12) {
                        g.setClip(penX + 12, y, UPPER_WIDTHS[glyph] - 50, bigFontWhite.getHeight());
                    }
                }


                if (type == 1)
                    g.drawImage(bigFontWhite, penX - UPPER_OFFSETS[glyph], y, 20);

                if (type == 3)
                    g.drawImage(largeFontPink, penX - UPPER_OFFSETS[glyph], y, 20);

                g.setClip(0, 0, screenWidth, screenHeight);

                penX += UPPER_WIDTHS[glyph] + 1;
                continue;
            }

            // Small letters, the space and this punctuation come from the small strips; the space
            // is slot 33, 2 px wide.
            if ((c >= 'a' && c <= 'z') || c == ',' || c == '`' || c == '!' || c == '-' || c == ' ' || c == ':' || c == '\'' || c == '.') {


                g.setClip(penX, y, LOWER_WIDTHS[glyph], smallFontWhite.getHeight());

                if (tickerMode) {
                    if (penX + UPPER_WIDTHS[glyph] > getWidth() - 50) {
                        g.setClip(penX, y, UPPER_WIDTHS[glyph] - 50, smallFontWhite.getHeight());
                    }

                    if (penX < 12) {
                        g.setClip(penX + 12, y, UPPER_WIDTHS[glyph] - 50, smallFontWhite.getHeight());
                    }
                }

                if (type == 1)
                    g.drawImage(smallFontWhite, penX - LOWER_OFFSETS[glyph], y,
                            20);

                if (type == 3)
                    g.drawImage(smallFontPink, penX - LOWER_OFFSETS[glyph], y, 20);

                g.setClip(0, 0, screenWidth, screenHeight);

                penX += LOWER_WIDTHS[glyph] + 1;
                continue;
            }
            if (c == ' ') {
                int spaceGlyph = charIndex(c);
                penX += LOWER_WIDTHS[spaceGlyph];
            }
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Maps a character to its slot in a strip: digits to 0 to 9, letters of either case to 0 to 25
     * after lowering, and each punctuation slot shared by one small-strip and one big-strip
     * character, such as ',' and '@' at 26. Example: 'K' becomes 'k', slot 10. Any other character
     * gets 0.
     */
    private static int charIndex(char c) {
        
        c = Character.toLowerCase(c);
        if (c >= '0' && c <= '9')
            return c - '0';
        
        if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
            return c - 'a';
        }
        
        if (c == ',' || c == '@') {
            return 26;
        }else if(c == ':' || c== '*') {
            return 27;
        }else if(c == '`' || c == '\'' || c ==  '#') {
            return 28;
        }else if(c == '!' || c == '(') {
            return 29;
        }else if(c == '-' || c == ')') {
            return 30;
        }else if(c == '.' || c == '?') {
            return 31;
        }
        
        switch (c) {
            case '&':
                return 32;

            case ' ':
            case '/':
                return 33;
        }
        return 0;
    }


    /**
     * Pixel width drawText() aligns with: small letters, punctuation and digits add their width
     * plus 1 px except for the last character, capitals and big-strip symbols add only their
     * width, other characters add nothing, and 1 px is added at the end. Example: "Back" is 5 + 5
     * + 5 + 4 + 1 = 20. A null string throws inside the try and yields 1.
     */
    private static int textWidth(String s) {
        int width = 0;
        try {
         
            for (int i = 0; i < s.length(); i++) { 
                char c;
                if ((c = s.charAt(i)) >= 'A' && c <= 'Z' || c == '@' || c == '*' || c == '#' || c == '(' || c == ')' || c == '?' || c == '&' || c == '/') {
                    width += UPPER_WIDTHS[charIndex(c)];
                } else if ((c >= 'a' && c <= 'z') || c == ',' || c == '`' || c == '!' || c == '-' || c == ' ' || c == ':' || c == '\'' || c == '.') {
                    width += LOWER_WIDTHS[charIndex(c)]; 
                    if (i != s.length() - 1) { 
                        width++; 
                    }
                } else if (c >= '0' && c <= '9') { 
                    width += DIGIT_WIDTHS[charIndex(c)]; 
                    if (i != s.length() - 1) { 
                        width++; 
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return width + 1;
    }


    /**
     * Puts the text page layout back to its starting values before a new file is loaded.
     */
    private void resetTextState() {
        titleHeight = 0;
        boxWidth = 0;
        boxHeight = 0;
        textWidth = 0;
        textHeight = 0;
        padding = 0;
        currentPage = 1;
        firstLine = 0;
        paged = false;
        lineHeight = 0;
        lastPage = false;
        title = "";
    }

    /**
     * Reads a text resource and splits it into display lines: the file ends at its first '#', '|'
     * forces a break, and a line wider than the text area breaks at the last space, or inside a
     * word wider than a whole line. Box, title and text-area sizes are worked out first, and each
     * line is stored in pageLines as "start,length" into textChars.
     */
    private void loadText(String fileName, Font font, int boxW, int boxH, int pad, String titleText, boolean isPaged) {
        resetTextState();
        InputStream is = getClass().getResourceAsStream("/" + fileName); 
        int i = 1;
        textChars = new char[1]; 

        try {
            // First pass counts bytes up to and including the first '#': for "ab#" i ends at 3.
            // The stream is then reopened as a reader to read that many characters.
            while (is.read() != '#') { 
                i++; 
            }

            is.close(); 
            InputStreamReader isr = new InputStreamReader(getClass()
                    .getResourceAsStream("/" + fileName)); 
            textChars = new char[i]; 
            isr.read(textChars, 0, i); 
            isr.close();
        } catch (IOException e) {
            System.out.println("Exception thrown in reading file :" + e);
        }

   
        textFont = font;

        lineHeight = (short) (textFont.getHeight() + 1);
     
        measureFont = Font.getFont(textFont.getStyle(), Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        short bodyHeight = (short) measureFont.getHeight();
        
     
        title = titleText; 
        titleHeight = 0; 
     
        short titleWidth = 0; 
     
        // Every caller passes a non-empty title, so a title band of the bold font height plus 2 px
        // is reserved.
        if (title != "") { 
           
            titleHeight = (short) (bodyHeight + 2); 
           
            titleWidth = (short) (measureFont.stringWidth(title) + (pad << 1)); 
        } else { 
            titleHeight = 0; 
        }
        boxWidth = boxW; 
        boxHeight = boxH; 
        paged = isPaged; 
        padding = pad; 

        // The box is at least four 'W' widths plus padding wide, at least one line plus padding
        // and title tall, and at least as wide as the title.
        if (boxWidth < (textFont.charWidth('W') << 2) + (padding << 1)) {
            boxWidth = (textFont.charWidth('W') << 2) + (padding << 1); 
        }

        if (boxHeight < lineHeight + (padding << 1) + titleHeight) {
            boxHeight = lineHeight + (padding << 1) + titleHeight; 
        }

        if (boxWidth <= titleWidth) {
            boxWidth = titleWidth;
        }

        // k and lineNum start equal and are only ever raised together, so every break adds an
        // entry to pageLines.
        int k = 1;
        int lineCount = textChars.length; 
     
        // With boxW 110 and padding 5 the text area is 100 px wide.
        textWidth = boxWidth - (padding << 1); 
     
        textHeight = boxHeight - (padding << 1) - titleHeight;  
     
        // Example: a 120-px box on a 160-px screen, padding 5, a 14-px title band and 13-px lines
        // leave 96 px of text height, so 96 / 13 = 7 lines fit.
        linesPerPage = textHeight / lineHeight; 
     
        int s = 0; 
        int j1 = 0; 
        int lineNum = 1; 
        int lines = 0; 
        int l1 = 0; 

        pageLines = new Vector(1);

        int i2;
        for (i2 = 0; i2 < lineCount; i2++) {
            if (textChars[i2] != '|') {
                // j1 is the width of the current line so far; a '|' adds nothing to it.
                j1 += textFont.charWidth(textChars[i2]);
            }
            // Forced break: the line ends before the '|' and the next begins right after it. i2 is
            // stepped once more, so the character after '|' is not measured though it stays at the
            // start of the next entry; drawTextPage() trims each line.
            if (textChars[i2] == '|') { 
                if (lineNum == k) { 
                   
                    pageLines.addElement(new String(s + "," + (i2 - s))); 
                    lines++; 
                } else { 
                    lineNum++;  
                }
                s = i2 + 1; 
                i2++;
                j1 = 0; 
            } else if (j1 > textWidth) { 
                if (textChars[i2] == ' ' || textChars[i2] == '#') {
                   
                } else { 
                    int wordWidth = 0; 
                    wordWidth += textFont.charWidth(textChars[i2]); 
                   
                    int nextCharIndex = i2; 
                    // step back to the previous space, unless the word is wider than the line
                    while (textChars[i2] != ' ' && wordWidth < textWidth) {
                        textFont.charWidth(textChars[i2 - 1]);
                        textFont.charWidth(textChars[i2]);
                        if (i2 > 0)
                            i2--;
                        wordWidth += textFont.charWidth(textChars[i2]);
                    }

                    // The word is as wide as a line: go back to the overflow point and break two
                    // characters before it, splitting the word.
                    if (wordWidth >= textWidth) {
                        i2 = nextCharIndex;
                        
                        if (nextCharIndex > 1 && textChars[i2 - 2] != ' ') {
                            textFont.charWidth(textChars[i2 - 2]);
                            textFont.charWidth(textChars[i2 - 1]);
                            textFont.charWidth(textChars[i2]);
                            if (i2 > 1)
                                i2 -= 2;
                        }
                    }

                }
                // The line runs from s up to but not including i2; the next starts at i2, and i2
                // is stepped back one so the loop increment lands on it again.
                int i5 = i2 - s; 
                if (lineNum == k) { 
                    pageLines.addElement(new String(s + "," + i5)); 
                    lines++; 
                } else { 
                    lineNum++; 
                }
                s = i2;
                j1 = 0;
               
                if (i2 > 0)
                    i2--;
                textFont.charWidth(textChars[i2]);

             } 

            // After linesPerPage lines both counters move on together.
            if (lines == linesPerPage) { 
                k++;  
                lineNum++; 
                lines = 0; 
            }
        } 

        // The rest of the text becomes the last line, minus the closing '#'. Example: 30
        // characters in all with s at 20 give a length of 9.
        if (lineNum == k) { 
            pageLines.addElement(new String(s + "," + (lineCount - s - 1)));
        }

        firstLine = 0; 

        // First view and lastPage are set with the same rule scrolling uses.
        if (paged) { 
            
            firstLine = (currentPage - 1) * linesPerPage; 
        } else { 
            
            firstLine = currentPage - 1; 
        }
        if (firstLine + linesPerPage > pageLines.size() - 1) { 
            
            lastPage = true; 
        } else { 
           
            lastPage = false; 
        }
        return;
    }

    /**
     * Draws the current page from pageLines, starting at (left + padding, top + padding + 2), one
     * lineHeight apart. align sets the alignment: 1 centre, 4 left, 8 right. align | 16 is passed
     * to drawText(), so 1 becomes anchor 17 (centred), 4 becomes 20 (left at x) and 8 becomes 24
     * (right-aligned). The colour and measureFont set here do not change drawText(), which
     * draws from bitmap strips.
     */
    private void drawTextPage(Graphics g, int left, int top, int align, int unused, int color) {
        g.drawImage(menuBackground, 0, 0, 20);
        g.setFont(measureFont);
        int x = 0;
        int j1 = 0;
        int k2 = 0; 
        // About (state 6) and Instructions (state 7) take their heading from bands of aboutImage;
        // other pages draw title as text.
        if (GameState.screenState == 6) { 

            g.setClip(65, 10, 0 + 42, 18); 
            g.drawImage(aboutImage, 65, 10, 17);

        } else if (GameState.screenState == 7) { 

            g.setClip(55, 10, 0 + 80, 18); 
         
            g.drawImage(aboutImage, 55, -8, 20);
         
        } else { 
            drawText(g, title, (screenWidth >> 1) - (textWidth(title) >> 1), 7, 1, true, 1);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);

        // Scroll arrows appear only when there are more lines than a page, centred under the text
        // area: a down arrow on the first view, up and down arrows in the middle, an up arrow on
        // the last.
        if (pageLines.size() > linesPerPage) {
            if (lastPage == false && currentPage - 1 == 0) {
                int j2 = 0; 
                j1 += top + boxHeight - padding; 
                x += left + (boxWidth >> 1); 
                j2 = j1 - 2;
                k2 = x - 4;
               
                g.drawRect(k2 + 1, j2 + 1, 5, 1);
               
                g.drawRect(k2 + 2, j2 + 1 + 1, 3, 1);
                g.drawRect(k2 + 3, j2 + 1 + 2, 1, 1);
            } else if (lastPage == false && currentPage - 1 != 0) {
                int j2 = 0;
                j1 += top + boxHeight - padding; 
                x += left + (boxWidth >> 1); 
                j2 = j1 - 2; 

                k2 = x - 4; 
                g.drawRect(k2 - 1, j2 + 1, 1, 1);
                g.drawRect(k2 - 2, j2 + 2, 3, 1);
                g.drawRect(k2 - 3, j2 + 3, 5, 1);
                
                k2 = x + 0; 
                g.drawRect(k2 + 1, j2 + 1, 5, 1);
                g.drawRect(k2 + 2, j2 + 1 + 1, 3, 1);
                g.drawRect(k2 + 3, j2 + 1 + 2, 1, 1);
            } else {
                if (lastPage == true) {
                    int j2 = 0; 
					
                    j1 += top + boxHeight - padding; 
                    x += left + (boxWidth >> 1); 
                    j2 = j1 - 2;
                    k2 = x - 1;
                   
                    g.drawRect(k2, j2 + 1, 1, 1);
               
                    g.drawRect(k2 - 1, j2 + 2, 3, 1);
               
                    g.drawRect(k2 - 2, j2 + 3, 5, 1);
                }
            }
        }
        // Lines start at the padded top left; align 1 adds half the text width, so with left 35,
        // padding 5 and a 100-px area the centre is at x 90.
        x = left + padding; 
        j1 = top + padding + 2;
        int x1 = 0;
        switch (align) { 
            case 1: 
                x1 = textWidth >> 1;
                break;
            case 4: 
                x1 = 0;
                break;
            case 8: 
                x1 = textWidth;
                break;
        }

        // Up to linesPerPage + 1 lines are drawn, stopping at the end of pageLines.
        for (int i1 = 0; i1 < linesPerPage + 1; i1++) { 
            if (firstLine + i1 < pageLines.size()) { 
               
                String s = pageLines.elementAt(firstLine + i1).toString();
               
                int comma = s.indexOf(","); 
                int start = Integer.parseInt(s.substring(0, comma));
               
                int lineSize = Integer.parseInt(s.substring(comma + 1, s.length()));
               
                // Leading and trailing whitespace of the line are trimmed before drawing.
                StringBuffer line = new StringBuffer((new String(textChars, start, lineSize)).trim());
               
                g.setColor(color);
               
                drawText(g, line.toString(), x + x1, j1, align | 16, true, 1);
                j1 += lineHeight; 
            }
        }

    }

    /**
     * Opens the "gemsRecords" store, creating it if absent, and if it holds any record reads
     * record 1 (unlock characters), record 2 (level) and record 3 (score) as text, then sets
     * hasSave and recordsLoaded. Errors are printed and the store is closed before returning. The
     * constructor ignores the return value and reads the fields it sets.
     */
    private boolean loadRecords()  {
        try { 
            try {
                recordStore = RecordStore.openRecordStore("gemsRecords", true);
            } catch (Exception e) {
                System.out
                        .println("Exception in getRecords " + e.toString());
            }

            System.out.println("recordStore.getNumRecords()  " + recordStore.getNumRecords());
            
            // Any record counts as a save; a store with fewer than three records throws on the
            // missing one, which is logged and leaves hasSave unset.
            if (recordStore.getNumRecords() > 0) {
                try {
                    unlockString = new String(recordStore.getRecord(1));
                    levelString = new String(recordStore.getRecord(2));
                    rmsScore = new String(recordStore.getRecord(3));
                    hasSave = true;
                    recordsLoaded = true;
                } catch (Exception e) {
                    System.out.println("Exception e" + e.toString());
                }
               
            }
            recordStore.closeRecordStore();
        } catch (Exception ev1) {
            
            ev1.printStackTrace();
        } 
        return false;
    }

    /**
     * Deletes the whole store, so the next start finds no save; deleteRecordStore() throws when
     * the store is absent or still open, and that is only printed.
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
     * Writes progress to "gemsRecords": record 1 the unlock characters, record 2 savedLevel,
     * record 3 savedScoreText. A fresh store gets the three records in that order through
     * addRecord(), which numbers them 1, 2 and 3; an existing one is overwritten with setRecord().
     * Returns true on success, or false after printing the stack trace.
     */
    private boolean saveRecords() {
        try { 

            try { 
                recordStore = RecordStore.openRecordStore("gemsRecords", true);
            } catch (Exception e1) {
                System.out.println("exception" + e1.toString());
            }

            unlockString = "";
            // 0 becomes '0' and -1 becomes '1'. Example: {0, 0, -1, -1, -1, -1} gives "001111",
            // which the constructor turns back into two unlocked pictures.
            for (int i = 0; i < unlockState.length; i++) {

                if(unlockState[i]==0) {
                    unlockFlags[i]=unlockState[i];
                    unlockString = unlockString + "" + unlockFlags[i];
    
                }else if(unlockState[i]==-1) {
                    unlockFlags[i]=1;
                    unlockString = unlockString + "" + unlockFlags[i];
    
                }
                System.out.println("unlockArray    " + unlockFlags[i]);
            }

            String s = "" + savedScoreText;
            String s2 = "" + savedLevel;
           
            if (recordStore.getNumRecords() <= 0) {
                // The byte count passed is the string length; level, score and unlock texts are
                // made of ASCII characters, one byte each.
                recordStore.addRecord(unlockString.getBytes(), 0, unlockString.length());
                recordStore.addRecord(s2.getBytes(), 0, s2.length());
                recordStore.addRecord(s.getBytes(), 0, s.length());
                
                System.out.println("Record **Saved** Successfuly");
            
            } else {
               
                recordStore.setRecord(1, unlockString.getBytes(), 0, unlockString.length());
                recordStore.setRecord(2, s2.getBytes(), 0, s2.length());
                recordStore.setRecord(3, s.getBytes(), 0, s.length());
                
                System.out.println("Record **Updated** Successfuly");
            
            }

            recordStore.closeRecordStore();
         
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }
}
