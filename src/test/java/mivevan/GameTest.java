/*
 * Plays levels in two ways. End to end, a phone is driven from the main menu by keys and taps
 * while the game's own timer ticks. Tick by tick, load and roll call MazeView.nextAnimTick
 * directly, so each slide ends before the next assertion. load keeps the order the game uses:
 * build the board, reset the counters, load the map into the MIDlet, attach the view, then one
 * tick. LevelsTest reuses load and roll for every level.
 */
package mivevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Playing a level. Level 1 puts the bird at column 3, row 12 and its one box at column 10 of the
 * same row, so RIGHT wins it and LEFT slides onto the border.
 */
public class GameTest {

    /**
     * The first FIRE on the main menu opens the level grid and the second opens the selected first
     * cell, level 1; the view must be current before the test presses keys.
     */
    private Phone playingLevelOne() throws Exception {
        Phone phone = Phone.atMainMenu(false);
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        phone.waitForLevel(1);
        assertSame(phone.midlet.mGameV, phone.current());
        return phone;
    }

    /**
     * Polls every 50 ms, at most 100 times, so about 5 s, while the game timer runs the slide; the
     * assert then reports the last value if the wanted one never came.
     */
    private static void waitForGameOver(MazeView view, boolean over) throws Exception {
        for (int i = 0; i < 100 && view.gameOver != over; i++) {
            Thread.sleep(50);
        }
        assertEquals(over, view.gameOver);
    }

    /**
     * Loads a level without showing it, as the game does, for moves driven tick by tick.
     */
    static MazeView load(Phone phone, int level) {
        // The sound flag is cleared first so the load runs with it off.
        MazeView view = phone.midlet.mGameV;
        phone.midlet.midletsound = false;
        view.buildTiles(level);
        view.resetCounters();
        phone.midlet.loadMap(level);
        phone.midlet.setMazeView(view);
        // One tick before any move places the bird on the start tile that buildTiles found, when
        // ballActive is still false.
        MazeView.nextAnimTick(view);
        return view;
    }

    static void roll(Phone phone, Mode direction) {
        phone.midlet.rollBall(direction);
        // Ticks until the bird stops, capped at 200 ticks.
        for (int i = 0; i < 200 && phone.midlet.getBall().isMoving(); i++) {
            MazeView.nextAnimTick(phone.midlet.mGameV);
        }
        // The extra tick also runs when the roll started no slide, so queued movers and the
        // completion check still get a pass.
        MazeView.nextAnimTick(phone.midlet.mGameV);
    }

    @Test
    public void levelOneIsWonAndLevelTwoUnlocksAndLoads() throws Exception {
        Phone phone = playingLevelOne();
        MazeView view = phone.midlet.mGameV;
        assertEquals(9, view.tileMap[12][10]);
        assertEquals(3, (int) phone.midlet.getBall().getSmoothX());

        // From column 3 the bird slides right to the box at column 10 and bumps it, which
        // completes the level.
        phone.key(Phone.RIGHT);
        assertEquals("the bumped box is marked", 9, view.numberTiles[12][10]);
        phone.waitForLevel(2);
        assertEquals(2, phone.midlet.session.unlockedLevel);
        // bestTimes[1] was 0, meaning none yet, so recordTime copied the run's time into it.
        assertEquals("first time is the best", phone.midlet.session.lastTimes[1],
                phone.midlet.session.bestTimes[1]);
        // Loading level 2 ran resetCounters, which clears levelComplete.
        assertFalse(view.levelComplete);

        // A short tap in the bottom-right back area of the game screen reaches keyPressed(-7).
        phone.tap(170, 215);
        assertSame("back to the grid", phone.midlet.menu, phone.current());
        assertEquals(7, phone.midlet.menuNo);
        phone.tap(60, 30);
        assertSame("level 2 is open", view, phone.current());
    }

    @Test
    public void progressAndTimesAreSavedAndReadBack() throws Exception {
        Phone phone = playingLevelOne();
        // An earlier best of 1 s that no real run can beat.
        phone.midlet.session.bestTimes[1] = 1;
        // Sleeping 2.3 s lets the clock count at least 2 s before the winning move.
        Thread.sleep(2300);
        phone.key(Phone.RIGHT);
        phone.waitForLevel(2);

        // A fresh GameStorage reads back what recordTime saved.
        GameStorage stored = new GameStorage();
        stored.load();
        assertEquals(2, stored.unlockedLevel);
        assertTrue(stored.levelDone[1]);
        assertTrue("level time " + stored.lastTimes[1], stored.lastTimes[1] >= 2);
        assertEquals("the earlier best stays", 1, stored.bestTimes[1]);
    }

    @Test
    public void borderStopIsGameOverAndFireOrTapRetries() throws Exception {
        Phone phone = playingLevelOne();
        MazeView view = phone.midlet.mGameV;
        Bird bird = phone.midlet.getBall();
        phone.key(Phone.LEFT);
        waitForGameOver(view, true);
        assertEquals(0, bird.gridX);
        // While gameOver is set, keyPressed only looks for a retry, so this arrow starts no slide.
        phone.key(Phone.RIGHT);
        assertFalse("no moves after game over", bird.isMoving());

        // allowRetry is still true, since only completing a level clears it, so FIRE calls retry.
        phone.key(Phone.FIRE);
        assertFalse(view.gameOver);
        phone.waitForLevel(1);
        assertEquals(3, (int) bird.getSmoothX());

        phone.key(Phone.LEFT);
        waitForGameOver(view, true);
        // A short tap outside the back corner after game over becomes keyPressed(-6), another
        // retry.
        phone.tap(80, 100);
        assertFalse(view.gameOver);
    }

    @Test
    public void aBoxCountsOnceAndEveryBoxIsNeeded() throws Exception {
        Phone phone = new Phone(false);
        MazeView view = load(phone, 1);
        // A second box at column 5, between the bird and the box at column 10.
        view.tileMap[12][5] = 9;
        view.numberFlags[12][5] = true;

        roll(phone, Mode.STATE_2);
        assertEquals(9, view.numberTiles[12][5]);
        roll(phone, Mode.STATE_2);
        // The bird stopped at column 4 against the box, so the second RIGHT leaves it there and
        // the box counts once.
        assertEquals(4, phone.midlet.getBall().gridX);
        assertFalse(view.levelComplete);
        assertEquals(0, view.numberTiles[12][10]);
    }

    @Test
    public void crossedMoversStepAfterTheSlide() throws Exception {
        Phone phone = new Phone(false);
        MazeView view = load(phone, 1);
        // A horizontal mover right above the bird with a wall to its right, so the UP slide
        // crosses it.
        view.tileMap[11][3] = -26;
        view.tileMap[11][4] = 1;
        roll(phone, Mode.STATE_3);
        // stepMover tries the right neighbour first; the wall sends the mover one cell left
        // instead.
        assertEquals("right is blocked: left", -26, view.tileMap[11][2]);
        assertEquals(0, view.tileMap[11][3]);

        view = load(phone, 1);
        view.tileMap[12][6] = -29;
        view.tileMap[12][7] = -29;
        view.tileMap[11][7] = 1;
        view.tileMap[13][7] = 1;
        // No tick has run yet, and movers step only in nextAnimTick once the bird has stopped.
        phone.midlet.rollBall(Mode.STATE_2);
        assertEquals("nothing steps during the slide", -29, view.tileMap[12][6]);
        roll(phone, Mode.STATE_2);
        assertEquals("down first", -29, view.tileMap[13][6]);
        assertEquals(0, view.tileMap[12][6]);
        // Walls above and below column 7 leave this vertical mover no empty neighbour.
        assertEquals("boxed in: stays", -29, view.tileMap[12][7]);
    }

    @Test
    public void aLitTileOnTheBorderIsCrossedInEveryDirection() throws Exception {
        Phone phone = new Phone(false);
        Bird bird = phone.midlet.getBall();
        MazeView view = load(phone, 1);
        view.tileMap[12][0] = -14;
        roll(phone, Mode.STATE_1);
        assertEquals(0, bird.gridX);

        view = load(phone, 1);
        view.tileMap[12][10] = 0;
        view.tileMap[12][11] = -14;
        roll(phone, Mode.STATE_2);
        assertEquals(11, bird.gridX);

        view = load(phone, 1);
        // Clears column 3 above the bird so an UP slide can reach row 0.
        for (int y = 0; y < 12; y++) {
            view.tileMap[y][3] = 0;
        }
        view.tileMap[0][3] = -14;
        roll(phone, Mode.STATE_3);
        assertEquals(0, bird.gridY);

        view = load(phone, 1);
        view.tileMap[15][3] = -14;
        roll(phone, Mode.STATE_4);
        assertEquals(15, bird.gridY);
    }
}
