/*
 * Moves the player piece across a 12-column by 16-row tile map held by the MazeView given to
 * setLevel. startMove fixes a unit direction, then calls tryStep from tile to tile until a tile
 * blocks, leaving the destination in gridX and gridY. Tiles passed on the way can trigger
 * highlights, queued block moves, a pending tile change and per-ball contact flags. update is then
 * called each tick to slide smoothX and smoothY toward that destination, snapping onto it and
 * updating the game-over flag, while commitMove jumps there at once. setLevel must run before
 * startMove, and placeAt sets the start tile and the speed shared by every Bird.
 */
package mivevan;

public final class Bird {
    /**
     * Source of tileMap, ball positions and the highlight and queue callbacks used by tryStep; it
     * is null until setLevel runs.
     */
    private MazeView level;
    /** Exact float position */
    private float smoothX = 0.0f;
    /**
     * Both smooth coordinates are whole numbers between moves, and startMove truncates them with
     * an int cast to find the starting tile.
     */
    private float smoothY = 0.0f;

    /** Grid tile the current move ends on */
    public  int gridX, gridY;
    /**
     * Unit step of the current move, -1, 0 or 1 per axis; tryStep also adds it when stepping onto
     * tiles 5 to 8, so startMove sets it before the first tryStep.
     */
    private int dirX = 0, dirY = 0;
    /**
     * Static, so one value is shared by all Bird instances; update moves speed * 32 tiles per
     * call, 0.32 at first and 0.224 once placeAt has set 0.007.
     */
    private static float speed = 0.01f;
    private long lastTickTime;
    public boolean moving = false;
    /**
     * Direction of the move in progress, which update reads to pick the axis to snap on; it
     * returns to STATE_0 on arrival, in placeAt, or when tile 22 catches the bird in three of the
     * four directions.
     */
    private Mode direction = Mode.STATE_0;
    private BoxOBox midlet;
    boolean arrived = true;
    private boolean snapped = false;
    /**
     * Set to 1 when a 9 tile is found next to the path, with pendingX and pendingY as its
     * coordinates; since it is only set while 0, a move records just the first such tile, and
     * startMove applies and clears it.
     */
    private int hasPending;
    private int pendingX;
    private int pendingY;
    /**
     * Last of the codes 5, 6, 7 or 8 that stopped a move; a 22 tile captures the bird only when
     * this is not one of the two codes that stop the current direction.
     */
    public int lastTileType;
    /**
     * Each ballN flag is set to 1 when a move is stopped by a 17 tile at ball N's row and column,
     * with the suffix naming the direction of that move.
     */
    public int ball1Left = 0;
    public int ball1Right = 0;
    public int ball1Up = 0;
    public int ball1Down = 0;
    public int ball2Left = 0;
    public int ball2Right = 0;
    public int ball2Up = 0;
    public int ball2Down = 0;
    public int ball3Left = 0;
    public int ball3Right = 0;
    public int ball3Up = 0;
    public int ball3Down = 0;


    /**
     * Position starts at tile (0,0); placeAt gives the real start tile.
     */
    public Bird(BoxOBox midlet, int x, int y) {
        this.midlet = midlet;
        smoothX = 0;
        smoothY = 0;
        gridX = 0;
        gridY = 0;

    }

    public final void setLevel(MazeView view) {
        level = view;
    }

    public final boolean isMoving() {
        return moving;
    }


    /**
     * Decides whether the bird may leave tile (gx, gy) for the next tile in dir, returning true to
     * keep sliding and false to stop. Checks run in a fixed order and the first match wins, so
     * tile 3 passes even though positive tiles otherwise block. Tiles 5 to 8 and 22 also move
     * gridX or gridY one tile onto themselves before stopping.
     */
    private boolean tryStep(int gx, int gy, Mode dir) {
        switch (dir.getValue()) {
            case 1: // LEFT
                // Column 0 is the left edge, so a leftward move stops there.
                if (gx <= 0) return false;
                // Tiles 6 and 8 stop a leftward move with the bird on them; gridX += dirX equals
                // gridX - 1 here because gx is gridX in every call from startMove.
                if (level.tileMap[gy][gx - 1] == 6) {
                    lastTileType = 6;
                    gridX += dirX;
                    return false;
                }

                if (level.tileMap[gy][gx - 1] == 8) {
                    lastTileType = 8;
                    gridX += dirX;
                    return false;
                }
                if (level.tileMap[gy][gx - 1] == 3) return true;

                if (level.tileMap[gy][gx - 1] == -14) {
                    level.markHighlight(gx - 1, gy);

                    // Example: moving left from column 5 with -14 at 4 and 9 at 3, standing on
                    // floor: column 4 is highlighted, column 3 becomes pending and true is
                    // returned; on the next call from column 4 the 9 blocks, so the bird stops on
                    // 4. The gx > 1 test keeps gx - 2 inside the row.
                    if (gx > 1 && level.tileMap[gy][gx - 2] == 9 && level.tileMap[gy][gx] <= 0 && hasPending == 0) {
                        hasPending = 1;
                        pendingX = gx - 2;
                        pendingY = gy;
                    }

                    return true;
                }

                // A 9 tile blocks; it is recorded as pending only if the bird stands on a tile of
                // zero or less and nothing is pending yet.
                if (level.tileMap[gy][gx - 1] == 9) {
                    if (level.tileMap[gy][gx] <= 0 && hasPending == 0) {
                        hasPending = 1;
                        pendingX = gx - 1;
                        pendingY = gy;
                    }

                    return false;
                }

                // Tile 22 pulls the bird onto itself and ends the move, unless the last stop was
                // on 6 or 8.
                if ((level.tileMap[gy][gx - 1] == 22 && lastTileType
                        != 8) && lastTileType != 6) {
                    direction = Mode.STATE_0;
                    gridX--;
                    return false;
                }

                // -29 lets the bird pass and asks the level to queue a vertical move of that tile.
                if (level.tileMap[gy][gx - 1] == -29) {
                    level.queueVerticalMove(gx - 1, gy);

                    return true;
                }
                // 17 blocks, flagging each ball whose row and column match that tile.
                if (level.tileMap[gy][gx - 1] ==17) {
                    if(gy == level.ball1Row && (gx-1) == level.ball1Col)
                        ball1Left =1;
                    if(gy == level.ball2Row && (gx-1) == level.ball2Col)
                        ball2Left =1;
                    if(gy == level.ball3Row && (gx-1) == level.ball3Col)
                        ball3Left =1;
                    return false;
                }
                if (level.tileMap[gy][gx - 1] > 0) return false; // obstacle, stop here

                break;

            case 2: // RIGHT
                // Column 11 is the right edge; the gx < 10 test below keeps gx + 2 within it.
                if (gx >= 11) return false;
                // Rightward moves stop onto tiles 5 and 7 instead of 6 and 8.
                if (level.tileMap[gy][gx + 1] == 5) {
                    lastTileType = 5;
                    gridX += dirX;
                    return false;
                }

                if (level.tileMap[gy][gx + 1] == 7) {
                    lastTileType = 7;
                    gridX += dirX;
                    return false;
                }
                if (level.tileMap[gy][gx + 1] == 3) return true;
                if (level.tileMap[gy][gx + 1] == -14) {
                    level.markHighlight(gx + 1, gy);

                    if (gx < 10 && level.tileMap[gy][gx + 2] == 9 && level.tileMap[gy][gx] <= 0 && hasPending == 0) {
                        hasPending = 1;
                        pendingX = gx + 2;
                        pendingY = gy;
                    }

                    return true;
                }

                if (level.tileMap[gy][gx + 1] == 9) {
                    if (level.tileMap[gy][gx] <= 0 && hasPending == 0) {
                        hasPending = 1;
                        pendingX = gx + 1;
                        pendingY = gy;
                    }

                    return false;
                }

                if ((level.tileMap[gy][gx + 1] == 22 && lastTileType
                        != 5) && lastTileType != 7) {
                    direction = Mode.STATE_0;
                    gridX++;
                    return false;
                }

                if (level.tileMap[gy][gx + 1] == -29) {
                    level.queueVerticalMove(gx + 1, gy);

                    return true;
                }
                if (level.tileMap[gy][gx + 1] ==17) {


                    if(gy == level.ball1Row && (gx+1) == level.ball1Col)
                        ball1Right =1;
                    if(gy == level.ball2Row && (gx+1) == level.ball2Col)
                        ball2Right =1;
                    if(gy == level.ball3Row && (gx+1) == level.ball3Col)
                        ball3Right =1;
                    return false;
                }

                if (level.tileMap[gy][gx + 1] > 0) return false;
                break;

            case 3: // UP
                // Row 0 is the top edge; upward moves stop onto tiles 7 and 8.
                if (gy <= 0) return false;
                if (level.tileMap[gy - 1][gx] == 7) {
                    lastTileType = 7;
                    gridY += dirY;
                    return false;
                }

                if (level.tileMap[gy - 1][gx] == 8) {
                    lastTileType = 8;
                    gridY += dirY;
                    return false;
                }
                if (level.tileMap[gy - 1][gx] == 3) return true;
                if (level.tileMap[gy - 1][gx] == -14) {
                    level.markHighlight(gx, gy - 1);
                    if (gy > 1 && level.tileMap[gy - 2][gx] == 9 && level.tileMap[gy][gx] <= 0 && hasPending == 0) {
                        hasPending = 1;
                        pendingX = gx;
                        pendingY = gy - 2;
                    }

                    return true;
                }

                if (level.tileMap[gy - 1][gx] == 9) {
                    if (level.tileMap[gy][gx] <= 0 && hasPending == 0) {
                        hasPending = 1;
                        pendingX = gx;
                        pendingY = gy - 1;
                    }

                    return false;
                }

                if ((level.tileMap[gy - 1][gx] == 22 && lastTileType
                        != 8) && lastTileType != 7) {
                    direction = Mode.STATE_0;
                    gridY--;
                    return false;
                }

                // Vertical moves react to -26 and queue a horizontal move, where horizontal moves
                // react to -29.
                if (level.tileMap[gy - 1][gx] == -26) {
                    level.queueHorizontalMove(gx, gy - 1);

                    return true;
                }
                if (level.tileMap[gy - 1][gx] ==17) {

                    if((gy - 1) == level.ball1Row && gx == level.ball1Col)
                        ball1Up =1;
                    if((gy - 1) == level.ball2Row && (gx) == level.ball2Col)
                        ball2Up =1;
                    if((gy - 1) == level.ball3Row && gx == level.ball3Col)
                        ball3Up =1;

                    return false;
                }
                if (level.tileMap[gy - 1][gx] > 0) return false;
                break;

            case 4: // DOWN
                // Row 15 is the bottom edge; downward moves stop onto 5 and 6, and the gy < 14
                // test below keeps gy + 2 in range.
                if (gy >= 15) return false;
                if (level.tileMap[gy + 1][gx] == 5) {
                    lastTileType = 5;
                    gridY += dirY;
                    return false;
                }

                if (level.tileMap[gy + 1][gx] == 6) {
                    lastTileType = 6;
                    gridY += dirY;
                    return false;
                }
                if (level.tileMap[gy + 1][gx] == 3) return true;
                if (level.tileMap[gy + 1][gx] == -14) {
                    level.markHighlight(gx, gy + 1);
                    if (gy < 14 && level.tileMap[gy + 2][gx] == 9 && level.tileMap[gy][gx] <= 0 && hasPending == 0) {
                        hasPending = 1;
                        pendingX = gx;
                        pendingY = gy + 2;
                    }

                    return true;
                }

                if (level.tileMap[gy + 1][gx] == 9) {
                    if (level.tileMap[gy][gx] <= 0 && hasPending == 0) {
                        hasPending = 1;
                        pendingX = gx;
                        pendingY = gy + 1;
                    }

                    return false;
                }

                if ((level.tileMap[gy + 1][gx] == 22 && lastTileType
                        != 5) && lastTileType != 6) {
                    gridY++;
                    return false;
                }

                if (level.tileMap[gy + 1][gx] == -26) {
                    level.queueHorizontalMove(gx, gy + 1);

                    return true;
                }
                if (level.tileMap[gy + 1][gx] ==17) {

                    if((gy + 1) == level.ball1Row && gx == level.ball1Col)
                        ball1Down =1;
                    if((gy + 1) == level.ball2Row && (gx) == level.ball2Col)
                        ball2Down =1;
                    if((gy + 1) == level.ball3Row && gx == level.ball3Col)
                        ball3Down =1;

                    return false;
                }
                if (level.tileMap[gy + 1][gx] > 0) return false;
                break;
        }

        // Any tile not matched above is zero or less and counts as open floor.
        return true;
    }

    /**
     * Computes the whole slide at once and returns true when the bird will travel, or false while
     * a move is running or when the destination equals the current tile.
     */
    public final synchronized boolean startMove(Mode cmd) {
        if (moving) return false;
        switch (cmd.getValue()) {
            case 1:
                dirX = -1;
                dirY = 0;
                break;
            case 2:
                dirX = 1;
                dirY = 0;
                break;
            case 3:
                dirY = -1;
                dirX = 0;
                break;
            case 4:
                dirX = 0;
                dirY = 1;
                break;
        }

        // The int cast truncates; between moves the smooth position is whole, so this yields the
        // current tile.
        gridX = (int) smoothX;
        gridY = (int) smoothY;

        // Each true from tryStep advances one tile; moving left from column 5 with floor at 4 and
        // 3 and a wall at 2 leaves gridX at 3.
        while (tryStep(gridX, gridY,cmd)) {
            gridX += dirX;
            gridY += dirY;
        }
        // This second call runs tryStep's checks and side effects again from the stopping tile;
        // the pending 9 tile is applied only when it returns false, and only if its numberFlags
        // entry is set.
        if (!tryStep(gridX, gridY, cmd)) {
            if (hasPending == 1) {
                if (level.numberFlags[pendingY][pendingX]) {
                    level.numberTiles[pendingY][pendingX] = 9;
                    level.numberFlags[pendingY][pendingX] = false;
                }

                hasPending = 0;
            }
        }

        // With no distance to travel, moving stays false and direction is left unchanged.
        if (gridX == smoothX && gridY == smoothY) return false;
        moving = true;
        direction = cmd;

        return true;
    }

    /**
     * Ends a move instantly at its destination, without update's snapping or game-over checks;
     * dirX, dirY and direction keep their values.
     */
    public final void commitMove() {
        if (!moving) return;
        moving = false;
        this.smoothX = gridX;
        this.smoothY = gridY;
    }

    /**
     * Called once per tick while a move runs; advances the smooth position by one step toward
     * gridX and gridY and clamps it when the step would pass the target.
     */
    public final void update() {
        long now = System.currentTimeMillis();
        lastTickTime = now;

        // expected movement this tick
        float step = speed * 32;
        // Example at speed 0.007: leaving column 5 for column 3, smoothX goes 4.776, 4.552 and so
        // on, and the ninth call would reach about 2.984, so it is clamped to 3 and snapped.
        float nextX = smoothX + dirX * step;
        float nextY = smoothY + dirY * step;
        snapped = false;

        switch (direction.getValue()) {
            case 1: // LEFT
                if (nextX <= gridX) {
                    nextX = gridX;
                    snapped = true;
                }
                break;
            case 2: // RIGHT
                if (nextX >= gridX) {
                    nextX = gridX;
                    snapped = true;
                }
                break;
            case 3: // UP
                if (nextY <= gridY) {
                    nextY = gridY;
                    snapped = true;
                }
                break;
            case 4: // DOWN
                if (nextY > gridY) {
                    nextY = gridY;
                    snapped = true;
                }
                break;
        }

        smoothX = nextX;
        smoothY = nextY;
        // On arrival the bird's state is cleared below; at tile (0,0) neither game-over branch
        // runs, so gameOver keeps its value.
        if (snapped) {
            arrived = true;

            // stopping on the border sets the game-over flag, an open neighbour clears it
            if (gridX <= 0 && gridY != 15 && gridY != 0)
                midlet.mGameV.gameOver = true;
            else if (gridX > 0 || gridY > 0) {
                // Every border tile other than (0,0) sets the flag in this chain, so the neighbour
                // test is reached only for columns 1 to 10 and rows 1 to 14, and its indices stay
                // inside the map. It clears the flag when any neighbour is zero or less and never
                // sets it.
                if (gridX <= 0 && gridY >= 15)
                    midlet.mGameV.gameOver = true;
                else if (gridX >= 11 && gridY <= 0)
                    midlet.mGameV.gameOver = true;
                else if (gridX >= 11 && gridY >= 15)
                    midlet.mGameV.gameOver = true;
                else  if (gridY >= 15 && gridX != 0)
                    midlet.mGameV.gameOver = true;
                else  if (gridY <= 0 && gridX != 11)
                    midlet.mGameV.gameOver = true;
                else  if (gridX >= 11 && gridY != 0)
                    midlet.mGameV.gameOver = true;

                else  if ((midlet.mGameV.tileMap[gridY][gridX - 1] <= 0) ||
                        (midlet.mGameV.tileMap[gridY][gridX + 1] <= 0) ||
                        (midlet.mGameV.tileMap[gridY - 1][gridX] <= 0) ||
                        (midlet.mGameV.tileMap[gridY + 1][gridX] <= 0))
                    midlet.mGameV.gameOver = false;
            }
            // With dirX and dirY at zero, later update calls leave the position where it is until
            // the next startMove.
            direction = Mode.STATE_0;
            dirX = 0;
            dirY = 0;
            moving = false;
        }
    }

    public final float getSmoothX() {
        return smoothX;
    }

    public final float getSmoothY() {
        return smoothY;
    }

    public final void resetX(float x) {
        smoothX = -2;
    }

    public final void resetY(float y) {
        smoothY = -2;
    }

    public final void resetGridX(int x) {
        gridX = -2;
    }

    public final void resetGridY(int y) {
        gridY= -2;

    }

    /**
     * Puts the bird at rest on tile (x, y), with smooth and grid positions equal so startMove
     * reads this tile; it also lowers the shared static speed for every Bird.
     */
    final void placeAt(int x, int y) {
        dirX = dirY = 0;
        speed = 0.007f;
        moving = false;
        this.direction = Mode.STATE_0;
        smoothX = x;
        smoothY = y;
        this.gridX = x;
        this.gridY = y;
    }
}
