/*
 * Runs on each tick of a java.util.Timer and acts on midlet.gamestep: step 1 repaints the menu,
 * and step 2 drives the game. In step 2 it advances the animation tick and updates MazeView's
 * counters once per whole second of wall-clock time while the level is neither complete nor over.
 * After a completed level has shown for more than ten ticks with its banner timer at zero, it
 * unlocks, saves and loads the next level, then repaints.
 */
package mivevan;

import java.util.TimerTask;

final class GameTimerTask extends TimerTask {

    private final BoxOBox midlet;
    private final MazeView game;

    GameTimerTask(MazeView g, BoxOBox m) {
        game = g;
        midlet = m;

    }

    public final void run() {
        switch (midlet.gamestep) {

            case 1: { // menu

                midlet.menu.repaint();
            }
            break;
            case 2: { // game running
                MazeView.nextAnimTick(game);
                if (!game.levelComplete && !game.gameOver && (MazeView.getSecondsElapsed(game) >= 0 || MazeView.getFrameTicks(game) >= 0)) {
                    game.pauseStart = System.currentTimeMillis();
                    // Milliseconds since startTime, with pauseStart reused here as the current
                    // time.
                    game.lastTickTime = game.pauseStart - game.startTime;

                    if (game.lastTickTime >= 1000L) {
                        // When the seconds counter reaches 30000 it restarts at 1, the pause
                        // counter is set to 10 and one frame tick is added; 59 frame ticks roll
                        // over into one idle tick.
                        if (MazeView.getSecondsElapsed(game) == 30000) {
                            MazeView.resetSeconds(game, 1);
                            MazeView.resetPauseTicks(game, 10);
                            MazeView.incFrameTicks(game);

                            if (MazeView.getFrameTicks(game) >= 59) {
                                MazeView.clearFrameTicks(game, 0);
                                MazeView.incIdleTicks(game);
                            }
                        }
                        // With needsRepaint set and the countdown used up, each second adds to the
                        // seconds counter and takes from the pause counter; otherwise the second
                        // is spent on the countdown.
                        if (game.needsRepaint && MazeView.getCountdown(game) <= 0) {
                            MazeView.incSeconds(game);
                            MazeView.decPauseTicks(game);
                        } else {
                            MazeView.decCountdown(game);
                        }
                        // The base moves by the whole elapsed span, so time beyond the second is
                        // dropped: with startTime 0 and now 1350, one second is counted and the
                        // next one starts at 1350.
                        game.startTime += game.lastTickTime;
                    }
                }

                if (game.resetRequested) {
                    if (game.gameState == 3) {
                        // Until these conditions hold, tickCount counts the ticks spent in state
                        // 3.
                        if (game.levelComplete && game.tickCount > 10 && MazeView.getBannerTimer(game) == 0) {
                            MazeView.resetLevelFor(game);
                            game.resetCounters();
                            // Level numbers wrap after 50, so map 50 is followed by 0.
                            game.nextLevel = (midlet.mCurrentMap + 1) % 51;
                            midlet.level = game.nextLevel;
                            // Example: unlockedLevel 4 and nextLevel 5 raise it to 5, mark levels
                            // 1 to 4 done and save; replaying an older level skips this block.
                            if (midlet.session.unlockedLevel < game.nextLevel) {
                                midlet.level = game.nextLevel;
                                midlet.session.unlockedLevel = midlet.level;
                                for (int m = 1; m < midlet.session.unlockedLevel; m++) {
                                    midlet.session.levelDone[m] = true;
                                }
                                midlet.session.save();
                            }

                            game.buildTiles(game.nextLevel);
                            game.allowRetry = true;
                            // Clears the tile under the bird's start.
                            game.tileMap[game.ballY][game.ballX] = 0;

                            game.setSpeed(game.nextLevel);
                            midlet.loadMap(game.nextLevel);

                            // Restarting the clock after loading keeps load time out of the next
                            // second count.
                            game.startTime = System.currentTimeMillis();
                            game.fps = 12;
                            game.loadOverlayImages();
                            game.loadTileImages();
                            game.layoutScreen(game.getWidth(), game.getHeight());

                            // tickCount restarts and the banner timer is set for the new level's
                            // intro.
                            game.tickCount = 1;
                            MazeView.resetBannerTimer(game, 15);
                            game.introPending = true;
                            game.levelComplete = false;
                        } else {
                            game.tickCount++;
                        }
                    }
                }
                game.repaint();

            }
            break;
            default:
                break;
        }
    }
}
