package mivevan;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen. It holds the board of the level being played, reads the keys and swipes that
 * roll the bird, and owns the one timer that ticks every screen through GameTimerTask.
 */
public final class MazeView extends Canvas {

    /**
     * One character for each tile code in the level maps of /levels.txt, and the code it stands
     * for. 'S' is not listed: it marks the bird's start on an empty tile.
     */
    private static final String TILE_CHARS = ".W=5678BXO*|-";
    private static final int[] TILE_CODES = { 0, 1, 3, 5, 6, 7, 8, 9, 17, 22, -14, -29, -26 };

    private BoxOBox midlet;                      // Application MIDlet instance
    private TextTable levels;                    // Level maps, one entry a level

    // Board, indexed [row][column]
    public int[][] tileMap = new int[16][12];     // Tile codes read by Bird
    public int[][] numberTiles = new int[16][12]; // 9 where a box has been bumped
    public boolean[][] numberFlags = new boolean[16][12]; // True on a box not yet bumped
    private boolean[][] litTiles = new boolean[16][12];   // -14 tiles the bird has crossed
    private Vector queuedMoves = new Vector();   // Mover tiles crossed in this slide, as {x, y}

    // Positions of up to three 17 tiles, -1 where the level has fewer
    public int ball1Row = -1;
    public int ball1Col = -1;
    public int ball2Row = -1;
    public int ball2Col = -1;
    public int ball3Row = -1;
    public int ball3Col = -1;

    public int ballX;                            // Start column of the bird
    public int ballY;                            // Start row of the bird
    public boolean ballActive;                   // Bird placed on its start tile

    // Level state
    public boolean gameOver;                     // Bird stopped on the border
    public boolean levelComplete;                // Every box bumped
    public boolean resetRequested;               // Next level wanted by GameTimerTask
    public int gameState;                        // 3 once the level is complete
    public int tickCount;                        // Ticks since the level was completed
    public int nextLevel;                        // Level GameTimerTask loads next
    public boolean allowRetry = true;            // A retry may start
    public boolean introPending;                 // Level banner showing
    public boolean pendingStart;                 // Intro over, steps count
    public int exitState;                        // 1 after back from the game
    public boolean returnToMenu;                 // Back from the game to the level grid
    private int stepsPerTick = 1;                // Bird updates a tick, set by setSpeed

    // Clock
    public int fps = 12;                         // Ticks a second
    public long startTime;                       // Start of the second being counted
    public long pauseStart;                      // Time of the last clock tick
    public long lastTickTime;                    // Time since startTime
    public boolean needsRepaint;                 // Game screen showing
    private int secondsElapsed;                  // Seconds played in this level
    private int frameTicks;                      // Rounds of 30000 seconds
    private int idleTicks;                       // Rounds of 59 frame ticks
    private int countdown;                       // Seconds before the clock counts
    private int pauseTicks;                      // Goes down with each counted second
    private int bannerTimer;                     // Ticks the banner still shows

    // Images
    private Image[] tileImages = new Image[TILE_CODES.length]; // One per tile code
    private Image markedBoxImage;                // Box that has been bumped
    private Image birdImage;                     // The bird
    private Image completeImage;                 // Level complete banner
    private Image gameOverImage;                 // Game over banner
    private Image backImage;                     // Back soft key

    // Layout
    private int tileSize;                        // Tile edge in pixels
    private int boardX;                          // Left edge of the board
    private int boardY;                          // Top edge of the board
    private int panelWidth = 150;                // Width of a banner panel
    private int panelHeight = 50;                // Height of a banner panel
    private int textSize = 10;                   // BitmapFont size of the board texts
    private int bannerSize = 22;                 // BitmapFont size of the banner texts
    private int backAreaW = 60;                  // Width of the back tap area
    private int backAreaH = 50;                  // Height of the back tap area
    private int pressX;                          // Pointer press X
    private int pressY;                          // Pointer press Y

    public MazeView(BoxOBox midlet) {
        this.midlet = midlet;
        midlet.setScreen(this);
        levels = new TextTable("/levels.txt");
        new Timer().schedule(new GameTimerTask(this, midlet), 0, 1000 / fps);
    }

    /**
     * Fills the board from the map of the level, and clears the highlights and queued moves that
     * the last level left.
     */
    public final void buildTiles(int level) {
        String map = levels.lookup("level" + level);
        int balls = 0;
        ball1Row = ball1Col = ball2Row = ball2Col = ball3Row = ball3Col = -1;
        queuedMoves.removeAllElements();
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 12; col++) {
                char c = map.charAt(row * 12 + col);
                int code = 0;
                if (c == 'S') {
                    ballX = col;
                    ballY = row;
                } else {
                    code = TILE_CODES[TILE_CHARS.indexOf(c)];
                }
                tileMap[row][col] = code;
                numberTiles[row][col] = 0;
                numberFlags[row][col] = (code == 9);
                litTiles[row][col] = false;
                if (code == 17) {
                    balls++;
                    if (balls == 1) {
                        ball1Row = row;
                        ball1Col = col;
                    } else if (balls == 2) {
                        ball2Row = row;
                        ball2Col = col;
                    } else if (balls == 3) {
                        ball3Row = row;
                        ball3Col = col;
                    }
                }
            }
        }
    }

    /**
     * Zeroes the clock counters and arms the intro banner for the start of a level.
     */
    public final void resetCounters() {
        secondsElapsed = 0;
        frameTicks = 0;
        idleTicks = 0;
        countdown = 0;
        pauseTicks = 0;
        gameOver = false;
        levelComplete = false;
        resetRequested = false;
        gameState = 0;
        tickCount = 0;
        pendingStart = false;
        introPending = true;
        bannerTimer = 15;
    }

    /**
     * Clears what a finished level leaves before the next one loads.
     */
    static void resetLevelFor(MazeView g) {
        g.resetRequested = false;
        g.gameState = 0;
        g.gameOver = false;
    }

    static int getSecondsElapsed(MazeView g) {
        return g.secondsElapsed;
    }

    static void incSeconds(MazeView g) {
        g.secondsElapsed++;
    }

    static void resetSeconds(MazeView g, int value) {
        g.secondsElapsed = value;
    }

    static int getFrameTicks(MazeView g) {
        return g.frameTicks;
    }

    static void incFrameTicks(MazeView g) {
        g.frameTicks++;
    }

    static void clearFrameTicks(MazeView g, int value) {
        g.frameTicks = value;
    }

    static void incIdleTicks(MazeView g) {
        g.idleTicks++;
    }

    static int getCountdown(MazeView g) {
        return g.countdown;
    }

    static void decCountdown(MazeView g) {
        g.countdown--;
    }

    static void resetPauseTicks(MazeView g, int value) {
        g.pauseTicks = value;
    }

    static void decPauseTicks(MazeView g) {
        g.pauseTicks--;
    }

    static int getBannerTimer(MazeView g) {
        return g.bannerTimer;
    }

    static void resetBannerTimer(MazeView g, int value) {
        g.bannerTimer = value;
    }

    /**
     * One game tick. It places the bird, runs the banner timer and the slide, moves the movers
     * that the slide crossed, and completes the level once every box is bumped. It holds the
     * bird's lock, so a move that starts meanwhile is seen whole; the save and the sound of a
     * completed level come after it.
     */
    static void nextAnimTick(MazeView g) {
        Bird ball = g.midlet.getBall();
        boolean completed = false;
        synchronized (ball) {
            if (!g.ballActive) {
                ball.placeAt(g.ballX, g.ballY);
                g.ballActive = true;
            }
            if (g.bannerTimer > 0) {
                g.bannerTimer--;
            } else if (g.introPending) {
                g.introPending = false;
                g.pendingStart = true;
            }
            for (int i = 0; i < g.stepsPerTick && ball.isMoving(); i++) {
                ball.update();
            }
            if (ball.isMoving()) {
                return;
            }
            for (int i = 0; i < g.queuedMoves.size(); i++) {
                int[] tile = (int[]) g.queuedMoves.elementAt(i);
                g.stepMover(tile[0], tile[1]);
            }
            g.queuedMoves.removeAllElements();
            if (!g.levelComplete && g.allBoxesMarked()) {
                g.levelComplete = true;
                g.gameState = 3;
                g.resetRequested = true;
                g.tickCount = 0;
                g.bannerTimer = 15;
                g.allowRetry = false;
                completed = true;
            }
        }
        if (completed) {
            g.recordTime();
            g.midlet.stopSound();
            g.midlet.playSound(2);
        }
    }

    private boolean allBoxesMarked() {
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 12; col++) {
                if (tileMap[row][col] == 9 && numberTiles[row][col] != 9) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Records this run's seconds as the level time, and as the best time when it is lower than
     * the earlier one (0 means none yet), then saves.
     */
    private void recordTime() {
        int level = midlet.mCurrentMap;
        GameStorage session = midlet.session;
        if (level < session.lastTimes.length && level < session.bestTimes.length) {
            session.lastTimes[level] = secondsElapsed;
            if (session.bestTimes[level] == 0 || secondsElapsed < session.bestTimes[level]) {
                session.bestTimes[level] = secondsElapsed;
            }
            session.save();
        }
    }

    /**
     * Moves a crossed mover one cell along its axis into an empty neighbour: down or right first,
     * else up or left. It stays where neither is empty, and never enters the border.
     */
    private void stepMover(int x, int y) {
        int dx = 0;
        int dy = 0;
        if (tileMap[y][x] == -29) {
            dy = 1;
        } else if (tileMap[y][x] == -26) {
            dx = 1;
        } else {
            return;
        }
        if (!isInnerEmpty(x + dx, y + dy)) {
            dx = -dx;
            dy = -dy;
            if (!isInnerEmpty(x + dx, y + dy)) {
                return;
            }
        }
        tileMap[y + dy][x + dx] = tileMap[y][x];
        tileMap[y][x] = 0;
    }

    private boolean isInnerEmpty(int x, int y) {
        return x > 0 && x < 11 && y > 0 && y < 15 && tileMap[y][x] == 0;
    }

    public final void markHighlight(int x, int y) {
        litTiles[y][x] = true;
    }

    public final void queueVerticalMove(int x, int y) {
        queuedMoves.addElement(new int[] { x, y });
    }

    public final void queueHorizontalMove(int x, int y) {
        queuedMoves.addElement(new int[] { x, y });
    }

    /**
     * The bird slides one more update a tick from level 25 on.
     */
    public final void setSpeed(int level) {
        stepsPerTick = 1 + level / 25;
    }

    public final boolean hasPointerInput() {
        return hasPointerEvents() && hasPointerMotionEvents();
    }

    /**
     * Plays the current level again from its start.
     */
    private void retry() {
        buildTiles(midlet.mCurrentMap);
        resetCounters();
        midlet.loadMap(midlet.mCurrentMap);
        startTime = System.currentTimeMillis();
    }

    /**
     * -7 is back to the level grid. Arrows roll the bird while the level is played, and FIRE or
     * -6 retries after game over.
     */
    public final void keyPressed(int key) {
        if (key == -7) {
            midlet.stopSound();
            returnToMenu = true;
            exitState = 1;
            midlet.resumeMIDlet();
            return;
        }
        int action = getGameAction(key);
        if (gameOver) {
            if ((action == FIRE || key == -6) && allowRetry) {
                retry();
            }
        } else if (!levelComplete) {
            roll(action);
        }
        repaint();
    }

    private void roll(int action) {
        if (action == LEFT) {
            midlet.rollBall(Mode.STATE_1);
        } else if (action == RIGHT) {
            midlet.rollBall(Mode.STATE_2);
        } else if (action == UP) {
            midlet.rollBall(Mode.STATE_3);
        } else if (action == DOWN) {
            midlet.rollBall(Mode.STATE_4);
        }
    }

    public final void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
    }

    /**
     * A drag of more than 20 px rolls the bird that way. A tap in the bottom-right corner is back,
     * and any other tap after game over retries.
     */
    public final void pointerReleased(int x, int y) {
        int dx = x - pressX;
        int dy = y - pressY;
        if (Math.abs(dx) > 20 || Math.abs(dy) > 20) {
            if (!gameOver && !levelComplete) {
                if (Math.abs(dx) > Math.abs(dy)) {
                    roll(dx < 0 ? LEFT : RIGHT);
                } else {
                    roll(dy < 0 ? UP : DOWN);
                }
            }
        } else if (pressX >= getWidth() - backAreaW && pressY >= getHeight() - backAreaH) {
            keyPressed(-7);
        } else if (gameOver) {
            keyPressed(-6);
        }
    }

    public final void loadTileImages() {
        try {
            for (int i = 0; i < TILE_CODES.length; i++) {
                if (tileImages[i] == null) {
                    tileImages[i] = Image.createImage("/tile" + TILE_CODES[i] + ".png");
                }
            }
            if (markedBoxImage == null) {
                markedBoxImage = Image.createImage("/boxdone.png");
            }
            if (birdImage == null) {
                birdImage = Image.createImage("/bird.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadOverlayImages() {
        try {
            if (completeImage == null) {
                completeImage = Image.createImage("/complete.png");
            }
            if (gameOverImage == null) {
                gameOverImage = Image.createImage("/gameover.png");
            }
            if (backImage == null) {
                backImage = Image.createImage("/backbtn.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the 12 x 16 tiles into w x h with square tiles, centred.
     */
    public final void layoutScreen(int w, int h) {
        tileSize = Math.min(w / 12, h / 16);
        boardX = (w - 12 * tileSize) / 2;
        boardY = (h - 16 * tileSize) / 2;
    }

    public final void resetLayout() {
        layoutScreen(getWidth(), getHeight());
    }

    public final void showNotify() {
        midlet.gamestep = 2;
        needsRepaint = true;
        loadTileImages();
        loadOverlayImages();
        resetLayout();
        startTime = System.currentTimeMillis();
        midlet.stopSound();
        midlet.playSound(1);
        if (hasPointerInput()) {
            // On touch devices back comes as a command, which the MIDlet hands back as key -7.
            addCommand(midlet.backCommand);
            setCommandListener(midlet);
        }
    }

    public final void hideNotify() {
        needsRepaint = false;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 12; col++) {
                int x = boardX + col * tileSize;
                int y = boardY + row * tileSize;
                for (int i = 0; i < TILE_CODES.length; i++) {
                    if (tileMap[row][col] == TILE_CODES[i]) {
                        drawTile(g, tileImages[i], x, y);
                    }
                }
                if (numberTiles[row][col] == 9) {
                    drawTile(g, markedBoxImage, x, y);
                }
                if (litTiles[row][col]) {
                    g.setColor(255, 255, 0);
                    g.drawRect(x, y, tileSize - 1, tileSize - 1);
                }
            }
        }
        if (ballActive) {
            Bird ball = midlet.getBall();
            drawTile(g, birdImage, boardX + (int) (ball.getSmoothX() * tileSize),
                    boardY + (int) (ball.getSmoothY() * tileSize));
        }
        BitmapFont.drawText(g, "LEVEL " + midlet.mCurrentMap, 2, 2, 0, textSize, 2);
        String seconds = "" + secondsElapsed;
        BitmapFont.drawText(g, seconds, getWidth() - 2 - BitmapFont.stringWidth(seconds, textSize), 2, 0, textSize, 2);
        if (gameOver) {
            drawBanner(g, "GAME OVER", gameOverImage);
        } else if (levelComplete) {
            drawBanner(g, "COMPLETE", completeImage);
        } else if (introPending) {
            drawBanner(g, "LEVEL " + midlet.mCurrentMap, null);
        }
        g.drawImage(backImage, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
    }

    private void drawTile(Graphics g, Image image, int x, int y) {
        g.setClip(x, y, tileSize, tileSize);
        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * A panel in the way of the LOADING panel, with the banner image and the text centred on it.
     */
    private void drawBanner(Graphics g, String text, Image image) {
        int x = (getWidth() - panelWidth) / 2;
        int y = (getHeight() - panelHeight) / 2;
        g.setColor(6, 35, 68);
        g.fillRoundRect(x, y, panelWidth, panelHeight, 10, 10);
        g.setColor(255);
        g.drawRoundRect(x, y, panelWidth - 1, panelHeight - 1, 10, 10);
        if (image != null) {
            g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        BitmapFont.drawText(g, text, (getWidth() - BitmapFont.stringWidth(text, bannerSize)) / 2,
                (getHeight() - 14) / 2, 0, bannerSize, 2);
    }
}
