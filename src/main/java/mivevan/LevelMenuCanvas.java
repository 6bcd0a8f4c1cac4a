/*
 * Draws and drives the game's main menu, a list menu, the instruction pages and a paged
 * level-selection grid, all on one full-screen canvas. Key and pointer handlers change the shared
 * selection state and call repaint: selected, the topIndex/bottomIndex window, scrollOffset and
 * the actionReady, highlighted and interactive flags. paint then draws the screen chosen by
 * midlet.menuNo, and in menu 7 it also sets midlet.levelmenu, which switches the handlers to grid
 * navigation. Choices leave through the command listener with the stored select or back command,
 * or on touch devices straight through midlet.set or exitMIDlet. showNotify flags the images for
 * loading, and the next paint creates any that are still null.
 */
package mivevan;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Canvas that draws the main menu, the level selection grid and the
 * instruction screens, and handles key and pointer input for them.
 */
public final class LevelMenuCanvas extends Canvas {

    // --- Configuration & State ---
    private BoxOBox midlet;                      // Application MIDlet instance
    /**
     * Copied from midlet.width in the constructor, so it stays 0 if the constructor fails before
     * that step. paint uses it, with screenHeight, for the clip rectangle and the list-row
     * arithmetic, while most drawing positions read midlet.width and midlet.height directly.
     */
    public int screenWidth;                     // Screen width in pixels
    public int screenHeight;                    // Screen height in pixels
    /**
     * With pageSize 9 this gives six grid pages: 0..8, 9..17 and so on up to 45..49, the last
     * holding only five levels. The navigation code takes a separate unpaged branch whenever
     * pageSize equals levelCount.
     */
    private int levelCount = 50;                 // Total number of levels
    private int spareCode = 202;                 // Unused
    private CommandListener commandListener;    // Listener for menu commands
    private String title;                       // Title string for the menu
    /**
     * Starts at 1, so the first addItem on a new canvas fills items[1]. clearItems brings it to 0,
     * after which addItem starts at items[0]. It is also the modulus for list wrap-around, so it
     * must be positive where those branches run.
     */
    private int itemCount = 1;                  // Number of items currently in the list
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL); // Default font for menu items
    /**
     * In the grid it is a zero-based level index into items, compared against
     * session.unlockedLevel. In the list menus it is the row index, and on the instruction screen
     * (menu 5) it picks the page image.
     */
    int selected = 1;                           // Currently selected index
    /**
     * In the grid, topIndex and bottomIndex bound the page on screen, with bottomIndex exclusive,
     * for example 9 and 18 for the second page. In lists, clampScroll keeps them as an inclusive
     * pair around selected, and the touch code maps rows as topIndex + row.
     */
    int topIndex = 0;                           // Top index of the visible list window
    private int bottomIndex = 0;               // Bottom index of the visible list window
    /**
     * paint declares a local variable with the same name, so this field only sets the two-row
     * window width used by clampScroll.
     */
    private int visibleRows = 2;                // Number of visible rows used when scrolling the list
    private int anchor = Graphics.TOP | Graphics.LEFT; // Drawing anchor point
    /**
     * 55 slots. addItem and removeItem index it directly, so itemCount must stay below 55 for
     * their stores and reads to stay in bounds.
     */
    private StringHolder[] items = new StringHolder[55];

    // Command Objects
    private Command okCommand;                  // 'Select' command
    /**
     * okCommand and cancelCommand are filled by setCommand and cleared by removeCommand. Every
     * firing site checks both the command and commandListener for null, so while either is missing
     * the matching key only spends actionReady.
     */
    private Command cancelCommand;              // 'Back' command
    Command selectCommand = List.SELECT_COMMAND; // List.SELECT_COMMAND

    // Animation & Scrolling State
    private int scrollOffset = 0;               // Horizontal scroll offset for text/grid

    // Images
    private Image levelSprite = null;           // Level selector box image
    /**
     * Every image starts null. paint creates each one only while needsImageLoad is set and the
     * field is still null, so an image stays loaded across shows until releaseImages clears it.
     */
    private Image lockBackImage = null;         // Level tile background image
    private Image lockImage = null;             // Padlock icon image
    private Image instructions1Image = null;    // Help screen 1 image
    private Image instructions2Image = null;    // Help screen 2 image
    private Image instructions3Image = null;    // Help screen 3 image
    private Image instructions4Image = null;    // Help screen 4 image
    private Image instructions5Image = null;    // Help screen 5 image
    private Image endStarImage = null;          // End game star image
    private Image leftArrowImage = null;        // Help navigation left arrow
    private Image rightArrowImage = null;       // Help navigation right arrow
    private Image selectBtnImage = null;        // 'Select' soft key button image
    private Image backBtnImage = null;          // 'Back' soft key button image

    // Layout values
    private int topMargin = screenHeight / 4;
    /**
     * The topMargin initializer above runs before the constructor assigns screenHeight, so
     * topMargin is 0 / 4 = 0, and paint's row arithmetic divides by lineHeight alone. List drawing
     * (listTop + j * lineHeight) and touch mapping (listTop + row * cellSize) both start at this
     * y, and they line up only while cellSize stays 2 * lineHeight.
     */
    private int listTop = 36;
    /**
     * Read only by the main-menu release test in pointerReleased.
     */
    private int menuBottom = 242;
    /**
     * Touch rows are 28 px high, the pitch at which the buttons are drawn (2 * lineHeight), so a
     * tap anywhere on a button picks that button.
     */
    private int cellSize = 28;                  // List row height
    /**
     * Half a list row: paint steps j by 2, so list rows are 28 px apart. The fallback window in
     * paint holds (screenWidth - lineHeight - 5) / lineHeight rows, for example (240 - 19) / 14 =
     * 15 on a 240 px wide screen.
     */
    private int lineHeight = 14;
    /**
     * Together with rightBarWidth this sets the back soft-key hit box, which runs from width - 60
     * to the right edge and from height - 50 to the bottom edge. On a 240 x 320 screen, a press at
     * x 200, y 290 lies inside it (200 >= 180, 290 >= 270), and its release sends key -7.
     */
    int bottomBarHeight = 50;                   // Height of the back soft key touch area
    int spareHeight = 90;
    int rightBarWidth = 60;                     // Width of the back soft key touch area
    /**
     * Vertical text inset. List labels sit (row image height - 10) / 2 below the row top, and the
     * LOADING label sits at (height - 10) / 2.
     */
    private int textOffset = 10;
    /**
     * Passed to BitmapFont both when measuring a label and when drawing it, so the centring
     * arithmetic stays consistent with the drawn width.
     */
    private int textSize = 22;                  // Text size parameter for BitmapFont
    /**
     * Grid tiles are drawn from y 16 and x gridLeft 6. The touch tests use a box moved 8 px up and
     * left (y 8, x -2), so a tap just above or left of a tile still counts.
     */
    private int listY = 16;                     // Grid Y start position
    /**
     * The paging arithmetic relies on columns dividing pageSize. pageSize / columns * columns
     * equals pageSize only then, and both the UP wrap and the DOWN wrap rely on page starts being
     * multiples of columns.
     */
    private int columns = 3;                    // Number of columns in Level Grid
    private int gridLeft = 6;                   // Grid X start position
    /**
     * Tiles are placed 40 px apart horizontally and rowPitch 45 px apart vertically. Touch maps a
     * point to column localX / 40 and row localY / 45 using the same steps.
     */
    private int cellWidth = 40;                 // Grid cell width
    private int rowPitch = 45;                  // Grid row height
    /**
     * selected / pageSize is the page number used by the navigation, the paging and the page
     * markers.
     */
    private int pageSize = 9;                   // Number of levels per page (Grid view)
    /**
     * At the image positions it is added and subtracted in the same expression, so there it
     * cancels. It only matters for the label: the label is centred at cell x + 25, and its y is
     * row top + 25 - textBaseline.
     */
    private int boxSize = 50;                   // Size of the level selection box
    private int textBaseline = 16;              // Text Y baseline offset
    private int textOffsetX = -6;               // Text X offset for centering
    private int markerSize = 8;                 // Size of page marker squares
    /**
     * Page markers are markerSize 8 px squares drawn markerY 22 px above the bottom edge.
     */
    private int markerY = 22;                   // Y position of page markers
    private int spare = 0;                      // Unused
    /**
     * drawArrows moves this by 20 px on every call and resets it to the centre when it leaves its
     * allowed band. 120 is only its value before the first instruction frame.
     */
    private int arrowX = 120;                   // Current X position of navigation arrows
    private int arrowY = -6;                    // Y offset of navigation arrows
    /**
     * drawLoading centres a panel of this size on the screen.
     */
    private int panelWidth = 150;               // Width of "LOADING" panel
    private int panelHeight = 50;               // Height of "LOADING" panel

    // Screen Assets
    private Image levelImage = null;            // Level screen header image
    private Image nameImage = null;             // Game name header image
    private Image unselectMenuImage = null;     // Background for unselected list item
    private Image selectMenuImage = null;       // Background for selected list item
    private Image levelBagImage = null;         // Main background image

    // State Flags
    private int arrowState = 0;                 // Animation state for navigation arrows
    /**
     * Recomputed on every pointer press and release in the grid as listY - 8 and gridLeft - 8.
     */
    private int gridTop;                        // Calculated grid top Y
    private int gridLeftPx;                     // Calculated grid left X
    /**
     * In pointerPressed this is updated only when the column lies inside the grid, so an
     * out-of-range column keeps the previous value. pointerReleased always overwrites it.
     */
    private int pointerCol;                     // Column under pointer
    private int loadingFrame = 0;               // Animation frame for loading text
    /**
     * showNotify resets it to 0 each time the canvas is shown.
     */
    private int levelEntered;                   // 1 once a level was chosen; shows the loading panel
    /**
     * Armed by keyPressed, pointerPressed and, on touch devices, the back command. Cleared once a
     * select or back command fires. A single press therefore fires at most one command, even while
     * keyRepeated keeps calling keyReleased.
     */
    public boolean actionReady;                 // General action ready flag
    /**
     * On touch devices the grid selector sprite is drawn only while this is true. It is set by
     * every press. It is cleared by every release in grid mode, and in the lists by a row hit or
     * the soft-key tap.
     */
    private boolean highlighted;                // Highlight state for touch
    /**
     * Set by showNotify and cleared by hideNotify. While it is false, paint only fills the screen
     * black and keeps counting frames.
     */
    private boolean visible;                    // Visibility flag
    private boolean needsImageLoad;             // Image loading flag
    /**
     * A LEFT or RIGHT on the instruction screen sets both arrow flags. drawArrows clears
     * arrowRedraw after restarting the arrow at the centre, and arrowPointsLeft picks the image
     * and the direction of travel.
     */
    private boolean arrowRedraw;                // Redraw arrows flag
    private boolean arrowPointsLeft;            // Left arrow (backward navigation) shown
    /**
     * The press point is kept until release, so swipes, the drag page turn and the soft-key test
     * all measure from where the gesture began. lastX instead follows the drag, and only in steps
     * larger than 5 px.
     */
    private int pressX;                         // Touch X coordinate
    private int lastX;                          // Last touch X coordinate
    private int pressY;                         // Touch Y coordinate
    /**
     * paint sets this on every twelfth call, and pointerReleased clears it at the end. After a
     * release, presses and releases are therefore ignored for up to twelve painted frames.
     */
    private boolean interactive;                // Interactive state flag
    private int frameCounter;                   // General frame counter
    /**
     * Scratch coordinates and indexes shared by pointerPressed and pointerReleased. Each handler
     * recomputes them before use.
     */
    private int localX;                         // Local X coordinate
    private int localY;                         // Local Y coordinate
    private int rowIdx;                         // Row index
    private int itemIndex;                      // Item index
    /**
     * Set by each press. It is cleared after one drag page turn on menu 5, after a row hit in
     * menus 1 and 6, or after the soft-key tap, so a single gesture triggers at most one of these
     * actions.
     */
    private boolean pointerActive;              // Pointer active state
    /**
     * Marks a grid release as already used by a page swipe, which stops the tap test later in the
     * same release.
     */
    private boolean scrolled;                   // Scroll state for drag gestures

    /**
     * Checks if the device supports touch input.
     * 
     * @return true if pointer events and drag events are supported.
     */
    public final boolean supportsPointer() {
        // Both tap and drag events are required. A device with taps but no motion events is
        // treated as keypad-only: the select soft-key image is drawn, and back goes through
        // cancelCommand.
        return hasPointerEvents() && hasPointerMotionEvents();
    }

    /**
     * Releases memory by nulling out image references and calling GC.
     */
    public final void releaseImages() {
        // Dropping these references lets the garbage collector reclaim the images. Because paint
        // only creates images that are null, the next show after this call loads them again from
        // the resources.
        levelBagImage = null;
        levelSprite = null;
        levelImage = null;
        unselectMenuImage = null;
        nameImage = null;
        selectMenuImage = null;
        selectBtnImage = null;
        backBtnImage = null;

        lockImage = null;
        lockBackImage = null;
        instructions1Image = null;
        instructions2Image = null;
        instructions3Image = null;
        instructions4Image = null;
        instructions5Image = null;
        rightArrowImage = null;
        leftArrowImage = null;
        // A collection hint only; MIDP does not require the VM to collect at this point.
        System.gc();
    }

    /**
     * Handles Key Press events.
     * 
     * @param keyCode The key code pressed.
     */
    public final void keyPressed(int keyCode) {
        // Clearing exitState stops paint from forcing the main-menu selection back to 0, which it
        // does while exitState is 1. actionReady is armed here and not in keyReleased, so only a
        // fresh press can fire a command; repeats find the flag already spent.
        midlet.mGameV.exitState = 0;
        actionReady = true;
    }

    /**
     * Handles Key Release events, including D-Pad navigation and Action
     * Button.
     * Contains the core logic for Grid and List navigation.
     * 
     * @param keyCode The key code released.
     */
    public final void keyReleased(int keyCode) {

        // keyRepeated calls this method too, so holding a direction keeps moving the selection.
        switch (getGameAction(keyCode)) {
            // In grid mode, UP and DOWN stay within the current page and wrap within a column.
            // LEFT and RIGHT step through all levels and wrap from the last to the first. Every
            // grid branch ends with updateWindow, which turns the page when the selection has just
            // left it.
            case UP:
                if (midlet.levelmenu) {
                    // Grid navigation
                    if (pageSize != levelCount) {
                        // selected / pageSize is the page number: 0..5 for 50 levels, well inside
                        // the listed cases. A page number above 11 matches none of them and leaves
                        // selected unchanged.
                        switch ((selected / pageSize)) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                // Not in the page's top row: selected - 3 stays at or above the
                                // page start, so the selection moves up one row. For example, 13
                                // on page 9..17 goes to 10.
                                if ((selected - columns) >= (((selected
                                        / pageSize) * pageSize))) {
                                    selected -= columns;
                                    break;
                                } else if ((selected
                                        + ((pageSize / columns) * columns)) < (levelCount
                                                + columns)) {
                                    // Top row of a page that has another page below it (selected +
                                    // 9 < levelCount + columns, 53 here, which holds for every top
                                    // row except the last page's). Adding 9 lands in the same
                                    // column one page down, and the check below steps back one row
                                    // into this page's bottom row. Example: 0 becomes 9, and 9 >
                                    // 8, so 6; 10 becomes 19, and 19 > 17, so 16.
                                    selected += ((pageSize
                                            / columns) * columns);
                                    // selected / pageSize now names the next page, so pageSize +
                                    // (page - 1) * pageSize - 1 is the last index of the page the
                                    // selection came from. Passing it means the selection steps
                                    // back by one row.
                                    if (selected > ((pageSize
                                            + ((selected / pageSize) - 1)
                                                    * pageSize)
                                            - 1)) {
                                        selected -= columns;
                                    }
                                } else {
                                    // Top row of the last page: add its full rows. For 50 levels
                                    // the last page starts at (50 / 9 - 0) * 9 = 45 and holds 5
                                    // levels, and 5 / 3 * 3 = 3, so 45 goes to 48. 47 gives 50,
                                    // which is past 49, so 3 is taken back and it stays at 47.
                                    // When levelCount is a multiple of pageSize, the ternary moves
                                    // the page start one page back, e.g. 36 for 45 levels.
                                    selected += ((levelCount
                                            - ((levelCount / pageSize)
                                                    - ((levelCount % pageSize) == 0
                                                            ? 1
                                                            : 0))
                                                    * pageSize)
                                            / columns * columns);
                                    if (selected > (levelCount - 1)) {
                                        selected -= columns;
                                        break;
                                    } else {
                                        break;
                                    }
                                }
                            default:
                                break;
                        }
                    } else {
                        // Single unpaged grid. From the top row, add all full rows (levelCount /
                        // columns * columns), then step back one row if that passes the last
                        // level. With 9 levels, 1 becomes 10, which is past 8, so 7.
                        if ((selected - columns) < 0) {
                            selected += (levelCount / columns) * columns;
                            if (selected > (levelCount - 1)) {
                                selected -= columns;
                            }
                        } else {
                            selected -= columns;
                        }
                    }

                    // updateWindow moves the window only when selected sits just outside or at an
                    // edge it recognises, so an UP within a page leaves the window as it was.
                    updateWindow();
                    repaint();
                    break;
                }

                // List screens other than the instruction pages. Java's % keeps the sign of a
                // negative left side, so adding itemCount before the second % wraps the selection:
                // with 4 items, ((0 - 1) % 4 + 4) % 4 = 3. The itemCount check avoids a division
                // by zero, and menu 5 ignores UP.
                if ((midlet.menuNo != 5) && (itemCount > 0)) {
                    selected = (((selected - 1) % itemCount) + itemCount)
                            % itemCount;
                    clampScroll();
                    repaint();
                } else {
                    break;
                }
                break;

            case LEFT:
                if (midlet.levelmenu) {
                    // Grid navigation
                    if (selected == 0) {
                        // Level 0 wraps to the last level. updateWindow then jumps to the last
                        // page, because selected equals levelCount - 1.
                        selected = levelCount - 1;
                    } else {
                        // Stepping left from the first tile of a page makes selected equal
                        // topIndex - 1, which updateWindow reads as a move to the previous page.
                        selected--;
                    }

                    updateWindow();
                    repaint();
                    break;
                }

                // The other list screens only repaint on LEFT. On the instruction screen LEFT
                // moves back one page.
                if (midlet.menuNo != 5) {
                    repaint();
                    break;
                }

                // The two flags make the next drawArrows restart the arrow near the centre and
                // send it leftwards.
                arrowPointsLeft = true;
                arrowRedraw = true;
                // Same wrap as the list UP: with 5 pages, page 0 goes to page 4. itemCount must be
                // positive here for the % to work.
                selected = (((selected - 1) % itemCount) + itemCount)
                        % itemCount;
                repaint();
                break;

            case RIGHT:
                if (midlet.levelmenu) {
                    // The last level wraps to 0, and updateWindow shows the first page again. From
                    // the last tile of any other page, selected becomes bottomIndex and the window
                    // advances one page.
                    if (selected == (levelCount - 1)) {
                        selected = 0;
                    } else {
                        selected++;
                    }

                    updateWindow();
                    repaint();
                    break;
                }

                if (midlet.menuNo != 5) {
                    repaint();
                    break;
                }

                // (selected + 1) % itemCount wraps the last page back to 0, e.g. 4 becomes 0 with
                // 5 pages.
                arrowPointsLeft = false;
                arrowRedraw = true;
                selected = (selected + 1) % itemCount;
                repaint();
                break;

            case DOWN:
                if (midlet.levelmenu) {

                    if (pageSize != levelCount) {
                        switch ((selected / pageSize)) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                // Bottom row of a full page: one row down would pass the page's
                                // last index (page start + 8). After adding columns, the index is
                                // rebuilt as the original page start plus the column, which jumps
                                // back to the top row. Example: 7 becomes 10, then (10 / 9 - 1) *
                                // 9 + 10 % 3 = 1.
                                if ((selected + columns) > (pageSize
                                        + (((selected / pageSize) * pageSize)
                                                - 1))) {
                                    selected += columns;
                                    selected = (((selected / pageSize)
                                            - 1) * pageSize)
                                            + (selected % columns);
                                    break;
                                } else {
                                    // Any other row moves down one. If that passes the last level,
                                    // as on the short last page, the selection goes back to the
                                    // top row of the same column: 48 becomes 51, then 45 + 0 = 45;
                                    // 47 becomes 50, then 45 + 2 = 47.
                                    selected += columns;
                                    if (selected > (levelCount - 1)) {
                                        selected = (selected / pageSize
                                                * pageSize)
                                                + (selected % columns);
                                        break;
                                    } else {
                                        break;
                                    }
                                }
                            default:
                                break;
                        }
                    } else {
                        // selected %= columns returns the selection to its column's top row: with
                        // 9 levels, 7 becomes 10, then 1.
                        selected += columns;
                        if (selected > (levelCount - 1)) {
                            selected %= columns;
                        }
                    }

                    updateWindow();
                    repaint();
                    break;
                }

                // DOWN on the lists wraps the last item back to 0, and clampScroll then moves the
                // two-row window.
                if ((midlet.menuNo != 5) && (itemCount > 0)) {
                    selected = (selected + 1) % itemCount;
                    clampScroll();
                    repaint();
                    break;
                }
                break;

            default:
                break;
        }
        // Handle Action Button (Select)
        if ((keyCode == midlet.leftSoftKey) || (getGameAction(keyCode) == FIRE)
                || keyCode == -6) {
            // Select comes from FIRE, from the stored left soft key, or from raw code -6, which
            // the touch release paths also send. In grid mode only menu 7 acts, and only for an
            // open level (selected below unlockedLevel, the same test paint uses for the lock
            // icon). A locked level leaves actionReady armed. levelEntered makes paint draw the
            // LOADING panel from then on.
            if (midlet.levelmenu) {
                if (midlet.menuNo == 7 && selected < midlet.session.unlockedLevel
                        && actionReady) {
                    if (okCommand != null && commandListener != null) {
                        levelEntered = 1;
                        commandListener.commandAction(okCommand, this);
                    }
                    actionReady = false;
                }
            } else if (actionReady) {
                // On every other screen the first select after a press fires okCommand. Later
                // repeats find actionReady cleared.
                if (okCommand != null && commandListener != null) {
                    commandListener.commandAction(okCommand, this);
                }
                actionReady = false;
            }
        }
        // Handle Cancel/Back Button
        if ((keyCode == midlet.rightSoftKey) || (keyCode == -7)) {
            // On touch devices, back navigates directly through midlet.set or exits, and
            // cancelCommand is not used. actionReady gates it as on keypad devices, so a held key
            // goes back only once.
            if (supportsPointer()) {
                if (!actionReady) {
                    return;
                }
                actionReady = false;

                // Both window bounds go to 0 before leaving grid mode. On the next grid paint,
                // updateWindow starts the first page from there when selected is 0.
                if (midlet.levelmenu) {
                    topIndex = 0;
                    bottomIndex = 0;
                }

                // Each menu number maps to the screen set next: 6 and 7 go to 1, 2 and 8 go to 2,
                // 5 goes to 6, and 1 exits the MIDlet. Any other menu number only spends
                // actionReady.
                if (midlet.menuNo == 6 || midlet.menuNo == 7) {
                    midlet.set(1);
                    return;
                }

                if (midlet.menuNo == 2 || midlet.menuNo == 8) {
                    midlet.set(2);
                    return;
                }

                if (midlet.menuNo == 5) {
                    midlet.set(6);
                    return;
                }

                if (midlet.menuNo == 1) {
                    midlet.exitMIDlet(); // Exit
                    return;
                }

            } else {
                // Keypad back in grid mode clears levelmenu before checking actionReady, so even a
                // repeat leaves grid mode. Later repeats then take the path below, which does
                // nothing while actionReady is false.
                if (midlet.levelmenu) {
                    midlet.levelmenu = false;
                    if (actionReady) {
                        if (cancelCommand != null && commandListener != null) {
                            commandListener.commandAction(cancelCommand, this);
                        }
                        actionReady = false;
                    }
                    return;
                }

                if (actionReady) {
                    if (cancelCommand != null && commandListener != null) {
                        commandListener.commandAction(cancelCommand, this);
                    }
                    actionReady = false;
                }
            }
        }
    }

    /**
     * Handles Key Repeated events.
     * 
     * @param keyCode The key code repeated.
     */
    public final void keyRepeated(int keyCode) {
        // Repeats run the full release logic. A held direction keeps moving the selection, while
        // select and back fire only if actionReady is still armed from the original press.
        keyReleased(keyCode);
    }

    /**
     * Adjusts list scroll position to ensure selection is visible.
     */
    private void clampScroll() {
        // Keeps an inclusive window of visibleRows (2) rows around selected, from topIndex to
        // bottomIndex. With 5 items and window 0..1, DOWN to 2 gives bottom 2 and top 1; wrapping
        // from 4 to 0 gives top 0 and bottom 1.
        if (selected < topIndex) {
            topIndex = selected;
            bottomIndex = (topIndex + visibleRows) - 1;
        } else if (selected > bottomIndex) {
            bottomIndex = selected;
            topIndex = (bottomIndex - visibleRows) + 1;
        } else if ((bottomIndex - topIndex) < (visibleRows - 1)) {
            // A window narrower than two rows, such as the initial 0..0, grows upward by one. The
            // clamp below brings topIndex back to 0 when that makes it negative.
            topIndex--;
        }

        // These clamps keep the window inside 0..itemCount - 1 when the list has fewer than two
        // items.
        if (bottomIndex >= itemCount) {
            bottomIndex = itemCount - 1;
        }

        if (topIndex < 0) {
            topIndex = 0;
        }
    }

    /**
     * Handles touch press events, starting selection or navigation
     * interaction for both swipes and focused taps.
     * 
     * @param x Pointer X coordinate.
     * @param y Pointer Y coordinate.
     */
    public final void pointerPressed(int x, int y) {
        // All touch state is recorded before the interactive check. A press that arrives while
        // input is disabled still arms actionReady and sets the swipe start point that
        // pointerDragged and pointerReleased use.
        actionReady = true;
        highlighted = true;
        pressX = x;
        pressY = y;
        lastX = x;
        pointerActive = true;
        scrolled = false;

        // A press on the main menu while levelmenu is still set turns grid mode off first, so the
        // code below and the key handler treat the screen as a list.
        if (midlet.levelmenu && midlet.menuNo == 1) {
            midlet.levelmenu = false;
        }

        if (!interactive) {
            return;
        }

        // Level grid touch interaction
        if (midlet.levelmenu) {
            // The hit box is the grid origin moved 8 px up and left. It spans columns * cellWidth
            // (120) by rows * rowPitch, where rows is pageSize / columns rounded up: 3 rows, 135
            // px. Points on or beyond its edges are ignored.
            gridTop = listY - 8;
            gridLeftPx = gridLeft - 8;
            if (y <= gridTop
                    || y >= (gridTop + ((pageSize / columns)
                            + ((pageSize % columns) == 0 ? 0 : 1))
                                    * rowPitch)
                    || x <= gridLeftPx
                    || x >= (gridLeftPx + (columns * cellWidth))) {
                return;
            }

            // Example: a press at x 50, y 60 gives localY 52 (row 1) and localX 52 (column 1), so
            // itemIndex = 1 * 3 + 1 = 4, which selects topIndex + 4.
            localY = (y - gridTop);
            localX = (x - gridLeftPx);
            rowIdx = localY / rowPitch;
            if ((localX / cellWidth) < columns) {
                pointerCol = localX / cellWidth;
            }

            itemIndex = (rowIdx * columns) + pointerCol;
            // Cells past the last level of the short last page are rejected: on page 45..49 the
            // bottom-right cell gives 45 + 8 = 53, which is not below 50. A press only moves the
            // selection and clears levelscreen; the level is entered on release.
            if (((itemIndex >= 0) && (itemIndex < pageSize))
                    && ((itemIndex + topIndex) < levelCount)) {
                selected = topIndex + itemIndex;
                midlet.levelscreen = false;
            }
            return;
        }

        // Help/main list touch interaction
        repaint();
        // Help/list menu 6: four 28 px touch rows from y 36 to 148, each mapped to topIndex + row.
        if (midlet.menuNo == 6) {
            if (!pointerActive || listTop >= y
                    || y >= (listTop + (cellSize << 2))) {
                return;
            }

            // Example: a press at y 100 gives localY 64 and row 2, so selected = topIndex + 2. The
            // later release of the same gesture fires the row.
            localY = (y - listTop);
            int row = localY / cellSize;
            selected = topIndex + row;
            return;
        }

        // Main menu: three 28 px touch rows from y 36 to 120, on press as on release.
        if ((midlet.menuNo == 1) && pointerActive && (listTop < y)
                && (y < (listTop + (cellSize * 3)))) {
            // The main menu uses the same mapping over three rows, for example y 70 gives localY
            // 34 and row 1. The press only selects; the release fires.
            localY = (y - listTop);
            int row = localY / cellSize;
            selected = topIndex + row;
        }
    }

    /**
     * Handles touch drag events for scrolling and swipe actions.
     * 
     * @param x Pointer X coordinate.
     * @param y Pointer Y coordinate.
     */
    public final void pointerDragged(int x, int y) {
        // Each horizontal step of more than 5 px moves scrollOffset 10 toward the drag, within
        // -50..50, and moves lastX to the new point. paint adds scrollOffset to the x of every
        // grid tile, so the grid follows the finger until the release resets it. Smaller steps
        // leave lastX in place, so a slow drag builds up until it passes 5 px.
        if (x < lastX) {
            // Dragging left shifts the grid offset
            if (Math.abs(x - lastX) > 5) {
                if (scrollOffset > -50) {
                    scrollOffset -= 10;
                }
                lastX = x;
            }
        } else if (x > lastX && Math.abs(x - lastX) > 5) {
            if (scrollOffset < 50) {
                scrollOffset += 10;
            }
            lastX = x;
        }

        // Horizontal swipe for page navigation (instructions screen)
        if (midlet.menuNo == 5) {
            // Menu 5 turns one page per gesture once the finger is more than 20 px from the press
            // point. A leftward drag passes key code -3 and a rightward one -4 through
            // keyReleased, the path a keypad press takes. Clearing pointerActive stops further
            // turns until the next press.
            if (pressX - x > 20 && pointerActive) {
                pointerActive = false;
                keyReleased(-3);
            } else if (x - pressX > 20 && pointerActive) {
                pointerActive = false;
                keyReleased(-4);
            }
        }
    }

    /**
     * Handles touch release events and executes the relevant action
     * when the pointer is released inside the selection target.
     * 
     * @param x Pointer X coordinate.
     * @param y Pointer Y coordinate.
     */
    public final void pointerReleased(int x, int y) {

        // Reset before the interactive check, so a dragged grid always snaps back when the finger
        // lifts.
        scrollOffset = 0; // Reset scroll on release

        if (!interactive) {
            return;
        }

        // Level grid swipe handling
        if (midlet.levelmenu) {
            gridTop = listY - 8;
            gridLeftPx = gridLeft - 8;

            // Swipe left (next page)
            if (x < pressX) {
                // A leftward swipe of more than 30 px selects bottomIndex, the first level of the
                // next page, so that updateWindow advances. On the last page bottomIndex equals
                // levelCount, so the selection wraps to 0 and the first page.
                if (Math.abs(x - pressX) > 30) {
                    scrolled = true;

                    if (bottomIndex == levelCount) {
                        selected = 0;
                    } else {
                        selected = bottomIndex;
                    }
                    updateWindow();
                }

                // Swipe right (previous page)
            } else if (x > pressX && Math.abs(x - pressX) > 30) {
                // A rightward swipe selects topIndex - 1, the last level of the previous page,
                // which updateWindow reads as a page back. On the first page it wraps to the last
                // level. If returnToMenu is set, it stays on level 0 instead and clears that flag.
                scrolled = true;
                if (topIndex == 0) {
                    if (!midlet.mGameV.returnToMenu) {
                        selected = levelCount - 1;
                    } else {
                        selected = 0;
                        midlet.mGameV.returnToMenu = false;
                    }
                } else {
                    selected = topIndex - 1;
                }
                updateWindow();
            }

            // Tap selection on grid
            if (!scrolled && x < (gridLeftPx + (columns * cellWidth))
                    && (y > gridTop
                            && y < (gridTop + ((pageSize / columns)
                                    + ((pageSize % columns) == 0 ? 0 : 1))
                                            * rowPitch))) {
                // The row and column are worked out as in pointerPressed. A hit selects the tile
                // and passes -6 through keyReleased. That fires okCommand only in menu 7, only for
                // an open level, and only while actionReady is armed.
                localY = (y - gridTop);
                localX = (x - gridLeftPx);
                rowIdx = localY / rowPitch;
                pointerCol = localX / cellWidth;
                itemIndex = (rowIdx * columns) + pointerCol;

                if (((itemIndex >= 0) && (itemIndex < pageSize))
                        && ((itemIndex + topIndex) < levelCount)) {

                    selected = topIndex + itemIndex;
                    keyReleased(-6);
                }
            }

            // Every grid release drops the touch highlight, so on touch devices paint stops
            // drawing the selector sprite until the next press.
            highlighted = false;

        } else if (midlet.menuNo == 6) {
            // A release inside the four rows selects topIndex + row and sends it as a select key.
            // pointerActive is cleared so the soft-key test below cannot fire for the same
            // gesture.
            if (pointerActive
                    && (listTop < y
                            && y < (listTop + (cellSize << 2)))) {

                pointerActive = false;
                localY = (y - listTop);
                int row = localY / cellSize;
                selected = topIndex + row;
                keyReleased(-6);
                highlighted = false;
            }

        } else if (midlet.menuNo == 1) {
            // Releases at or below menuBottom (242) are excluded in addition to the three-row band
            // from y 36.
            if (menuBottom > y
                    && (pointerActive
                            && (listTop < y
                                    && y < (listTop + (cellSize * 3))))) {

                // Example: a release at y 70 gives localY 34 and row 1, so selected = topIndex +
                // 1, which is then fired as a select key.
                localY = (y - listTop);
                int row = localY / cellSize;
                selected = topIndex + row;
                keyReleased(-6);
                highlighted = false;
                pointerActive = false;
            }
        }

        // Bottom-right soft key tap
        if (pointerActive
                && (pressX >= (midlet.width - rightBarWidth)
                        && pressY >= (midlet.height - bottomBarHeight))) {
            // The test uses the press point, not the release point, and runs only if no row hit
            // above has cleared pointerActive. Key -7 takes the back path in keyReleased.
            keyReleased(-7);
            pointerActive = false;
            highlighted = false;
        }

        // Every release disables touch until paint sets interactive again, on the next frame where
        // frameCounter passes 10.
        interactive = false;
    }

    /**
     * Constructor for LevelMenuCanvas.
     * 
     * @param midlet   Parent MIDlet.
     * @param listener Command listener.
     */
    public LevelMenuCanvas(BoxOBox midlet, CommandListener listener) {

        // Full-screen mode is set before the screen size is copied from the midlet. Any exception
        // is swallowed, so if a step fails, screenWidth and screenHeight keep their default of 0.
        spare = 0;
        try {
            this.midlet = midlet;
            commandListener = listener;
            setFullScreenMode(true);
            midlet.setScreen(this);
            screenWidth = midlet.width;
            screenHeight = midlet.height;

        } catch (Exception ex) {
        }
    }

    /**
     * Main drawing method. Handles background, menu lists, grids, and overlays.
     * 
     * @param graphics The graphics context to draw on.
     */
    public final void paint(Graphics graphics) {
        // One frame: clear the screen, load images on the first paint after showNotify, draw the
        // screen for midlet.menuNo, then count the frame that re-enables touch. Exceptions are
        // caught at two levels, so a failing draw ends that frame's drawing but not the later
        // frames.
        try {

            // Clear screen
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, midlet.width, midlet.height);

            // Each image is created only if still null. All the loads share one try, so the first
            // load that fails skips the rest, and those stay null until the next showNotify.
            // MIDP's drawImage throws NullPointerException for a null image, and the catch around
            // the screen drawing ends that frame.
            if (needsImageLoad) {
                graphics.setColor(0);
                graphics.drawRect(0, 0, midlet.width, midlet.height);
                try {
                    if (levelBagImage == null) {
                        levelBagImage = Image.createImage("/levelbag.jpg");
                    }

                    if (levelImage == null) {
                        levelImage = Image.createImage("/levelimg.png");
                    }

                    if (nameImage == null) {
                        nameImage = Image.createImage("/name.png");
                    }

                    if (unselectMenuImage == null) {
                        unselectMenuImage = Image.createImage("/unselectMenu.png");
                    }

                    if (selectMenuImage == null) {
                        selectMenuImage = Image.createImage("/selectMenu.png");
                    }

                    if (lockImage == null) {
                        lockImage = Image.createImage("/lock.png");
                    }

                    if (lockBackImage == null) {
                        lockBackImage = Image.createImage("/lockback.png");
                    }

                    if (levelSprite == null) {
                        levelSprite = Image.createImage("/lvlselect.png");
                    }

                    if (instructions1Image == null) {
                        instructions1Image = Image.createImage("/instructions1.png");
                    }

                    if (instructions2Image == null) {
                        instructions2Image = Image.createImage("/instructions2.png");
                    }

                    if (instructions3Image == null) {
                        instructions3Image = Image.createImage("/instructions3.png");
                    }

                    if (instructions4Image == null) {
                        instructions4Image = Image.createImage("/instructions4.png");
                    }

                    if (instructions5Image == null) {
                        instructions5Image = Image.createImage("/instructions5.png");
                    }

                    if (leftArrowImage == null) {
                        leftArrowImage = Image.createImage("/leftarrow.png");
                    }

                    if (rightArrowImage == null) {
                        rightArrowImage = Image.createImage("/rightarrow.png");
                    }

                    if (endStarImage == null) {
                        endStarImage = Image.createImage("/endstar.png");
                    }

                    if (selectBtnImage == null) {
                        selectBtnImage = Image.createImage("/selectbtn.png");
                    }

                    if (backBtnImage == null) {
                        backBtnImage = Image.createImage("/backbtn.png");
                    }
                } catch (Exception ex) {
                }

                // Because needsImageLoad is cleared just after, the sound restarts only once for
                // each show.
                if (midlet.midletsound) {
                    midlet.stopSound();
                    midlet.playSound(0);
                }

                needsImageLoad = false;
            }

            // While the canvas is hidden nothing is drawn beyond the black fill, but the frame
            // counter below still runs.
            if (visible) {
                /* backlight start */
                BoxOBox.backLightOn();
                try {

                    // The backdrop is drawn first so everything else lands on top of it.
                    graphics.drawImage(levelBagImage, 0, 0, anchor);

                    if (midlet.menuNo == 1) {
                        if (!supportsPointer()) {
                            // The soft-key images sit in the bottom corners. The select image is shown
                            // only on keypad devices, because touch devices select by tapping.
                            graphics.drawImage(
                                    selectBtnImage, 0,
                                    midlet.height, Graphics.BOTTOM | Graphics.LEFT);

                        }
                        graphics.drawImage(backBtnImage,
                                midlet.width, midlet.height, Graphics.BOTTOM | Graphics.RIGHT);
                    }

                    if (midlet.menuNo == 6 || midlet.menuNo == 7 || midlet.menuNo == 8) {
                        if (!supportsPointer()) {
                            graphics.drawImage(selectBtnImage, 0, midlet.height, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        graphics.drawImage(backBtnImage, midlet.width, midlet.height, Graphics.BOTTOM | Graphics.RIGHT);
                    }

                    if (title != null) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    }

                    graphics.setFont(font);
                    graphics.setColor(0);
                    if (itemCount <= 0) {
                        graphics.drawString("No Data", ((screenWidth
                                - graphics.getFont().stringWidth(title)) / 2) + 1, ((screenHeight - lineHeight) / 2) + 1, anchor);

                    } else {

                        // Draw menu items
                        int start = 0;
                        int end = itemCount;
                        // start..end is the item range drawn by menus 6, 9, 1 and 5. With
                        // topMargin 0, the local visibleRows is (screenWidth - 33) / (itemCount *
                        // 14), and while that is at least 1 every item is drawn. Example: a width
                        // of 240 and 3 items give 207 / 42 = 4, so all three are shown.
                        int visibleRows = (screenWidth - (2 * lineHeight) - 5) / ((itemCount) * (lineHeight + topMargin));

                        if (visibleRows <= 0) {
                            // Too many items for that test, e.g. 20 items: 207 / 280 = 0. The
                            // range then holds the last (240 - 19) / 14 = 15 items, 5..19, but it
                            // starts no later than selected, and end is start + 15.
                            start = itemCount - ((screenWidth - lineHeight - 5) / (lineHeight + topMargin));

                            if (start < 0) {
                                start = 0;
                            }

                            if (start > selected) {
                                start = selected;
                            }

                            end = start + ((screenWidth - (lineHeight) - 5)
                                    / (lineHeight + topMargin));
                        }

                        // j counts half-rows: each item adds 2, so item k of the range is drawn at
                        // listTop + 28 * k, the same 28 px pitch the touch code maps.
                        int j = 0;

                        // Menus 6 and 9 draw one centred row per item: selectMenu behind the
                        // selected row and unselectMenu behind the others. The label is centred
                        // horizontally and placed (unselectMenu height - 10) / 2 below the row top
                        // in both cases.
                        if (midlet.menuNo == 6 || midlet.menuNo == 9) {
                            for (int i = start; i < end; i++) {

                                if (selected == i) {
                                    drawClipped(graphics, (midlet.width
                                            - selectMenuImage.getWidth()) / 2, listTop + j * lineHeight, selectMenuImage, 0, 0, selectMenuImage.getWidth(), selectMenuImage.getHeight());

                                    BitmapFont.drawText(graphics,
                                            items[i].text,
                                            (midlet.width - BitmapFont.stringWidth(
                                                    items[i].text, textSize)) / 2,
                                            listTop + j * lineHeight + (unselectMenuImage.getHeight() - textOffset) / 2, 0,
                                            textSize, 2);

                                    // drawClipped has already restored a full-screen clip, using
                                    // the midlet size; this sets the same clip again from
                                    // screenWidth and screenHeight.
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                } else {

                                    drawClipped(graphics, (midlet.width
                                            - unselectMenuImage.getWidth()) / 2, listTop + j * lineHeight, unselectMenuImage, 0, 0, unselectMenuImage.getWidth(), unselectMenuImage.getHeight());
                                    BitmapFont.drawText(graphics, items[i].text,
                                            (midlet.width - BitmapFont.stringWidth(
                                                    items[i].text, textSize)) / 2,
                                            listTop + j * lineHeight + (unselectMenuImage.getHeight() - textOffset) / 2,
                                            0, textSize, 2);

                                }

                                j += 2;
                            }

                            // MIDP treats anchor 0 as TOP | LEFT, so these place the soft-key
                            // images by their top-left corners, one image height above the bottom
                            // edge.
                            if (!supportsPointer()) {
                                graphics.drawImage(selectBtnImage, 0,
                                        midlet.height - backBtnImage.getHeight(),
                                        0);

                            }

                            graphics.drawImage(backBtnImage,
                                    midlet.width - backBtnImage.getWidth(),
                                    midlet.height - backBtnImage.getHeight(),
                                    0);

                            // sharecount is a countdown in frames. Each paint of menu 6 or 9
                            // lowers it until it drops below zero, after which every paint sets
                            // midlet.share. Starting from 3, the fifth such paint is the first to
                            // set it.
                            if (midlet.sharecount < 0) {
                                midlet.share = true;
                            } else {
                                midlet.sharecount--;
                            }

                            // The name header is drawn after the rows, so it sits on top of any
                            // row that reaches the top of the screen.
                            graphics.drawImage(nameImage, (midlet.width - nameImage.getWidth()) / 2, 0, 0);

                        } else if (midlet.menuNo == 7) {

                            // Menu 7 redraws the backdrop, adds the level header and sets
                            // levelmenu, which is what switches the key and pointer handlers to
                            // grid mode. The flag stays set until a back key or a main-menu press
                            // clears it.
                            graphics.drawImage(levelBagImage, 0, 0, anchor);
                            graphics.drawImage(levelImage, (midlet.width - levelImage.getWidth()) / 2, 0, 0);
                            midlet.levelmenu = true;

                            // Draws the window topIndex..bottomIndex - 1. The row, (i - topIndex)
                            // / columns, picks the case, and each case takes the column as (i -
                            // topIndex) modulo a multiple of columns, which gives 0..2 within that
                            // row. Example: offset 7 is row 2, 7 % 6 = 1, so the tile's x is
                            // scrollOffset + 6 + 40.
                            for (int i = topIndex; i < bottomIndex; i++) {

                                // Levels are zero-based here and unlockedLevel is a count. With
                                // unlockedLevel 3, levels 0..2 are open and 3 onward are locked,
                                // which matches the selected < unlockedLevel test in keyReleased.
                                boolean isLocked = (i + 1 > midlet.session.unlockedLevel);
                                switch ((i - topIndex) / columns) {
                                    case 0:
                                        // Each row case uses the same layering. A locked, selected
                                        // level draws the lock, then the selector sprite (on touch
                                        // devices only while highlighted). A locked, unselected
                                        // level draws the tile back, then the lock. An open level
                                        // draws the tile back, the sprite when selected, and then
                                        // its label on top.
                                        if (isLocked) {
                                            // Locked level - show lock icon
                                            if (selected == i) {
                                                graphics.drawImage(
                                                        lockImage,
                                                        scrollOffset
                                                                + gridLeft
                                                                + ((i - topIndex)
                                                                        * cellWidth)
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        listY + (rowPitch
                                                                * ((i - topIndex)
                                                                        / columns))
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        0);
                                                if (supportsPointer()) {
                                                    if (highlighted) {
                                                        graphics.drawImage(
                                                                levelSprite,
                                                                scrollOffset
                                                                        + gridLeft
                                                                        + ((i - topIndex)
                                                                                * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (boxSize / 2),
                                                                listY
                                                                        + (rowPitch
                                                                                * ((i - topIndex)
                                                                                        / columns))
                                                                        + (boxSize / 2)
                                                                        - (boxSize / 2),
                                                                0);
                                                    }
                                                } else {
                                                    graphics.drawImage(
                                                            levelSprite,
                                                            scrollOffset
                                                                    + gridLeft
                                                                    + ((i - topIndex)
                                                                            * cellWidth)
                                                                    + (boxSize / 2)
                                                                    - (boxSize / 2),
                                                            listY
                                                                    + (rowPitch
                                                                            * ((i - topIndex)
                                                                                    / columns))
                                                                    + (boxSize / 2)
                                                                    - (boxSize / 2),
                                                            0);
                                                }
                                            } else {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset + gridLeft + ((i - topIndex) * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);
                                                graphics.drawImage(
                                                        lockImage,
                                                        scrollOffset
                                                                + gridLeft
                                                                + ((i - topIndex)
                                                                        * cellWidth)
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        listY + (rowPitch
                                                                * ((i - topIndex)
                                                                        / columns))
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        0);
                                            }
                                        } else {
                                            if (selected == i) {
                                                graphics.drawImage(lockBackImage, scrollOffset + gridLeft + ((i - topIndex) * cellWidth), listY + (rowPitch * ((i - topIndex) / columns)), 0);
                                                // In the first row only, the selector is also hidden
                                                // while midlet.levelscreen is true. showNotify sets
                                                // that on touch devices, and the first grid press
                                                // clears it.
                                                if (!midlet.levelscreen) {
                                                    if (!supportsPointer() || highlighted) {
                                                        graphics.drawImage(levelSprite, scrollOffset
                                                                + gridLeft + ((i - topIndex) * cellWidth) + (boxSize / 2) - (boxSize / 2), listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - (boxSize / 2), 0);

                                                    }
                                                }
                                                // The label is centred at cell x + boxSize / 2 +
                                                // textOffsetX, which is 25 - 6 = 19 px into the
                                                // cell. Its y is row top + 25 - 16, i.e. 9 px down.
                                                BitmapFont.drawText(
                                                        graphics,
                                                        items[i].text,
                                                        scrollOffset
                                                                + textOffsetX
                                                                + (gridLeft
                                                                        + ((i - topIndex) * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (BitmapFont.stringWidth(
                                                                                items[i].text, textSize)
                                                                                / 2)),
                                                        listY
                                                                + (rowPitch
                                                                        * ((i - topIndex)
                                                                                / columns))
                                                                + (boxSize / 2)
                                                                - textBaseline,
                                                        0,
                                                        textSize,
                                                        2);
                                            } else {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset + gridLeft + ((i - topIndex) * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);
                                                BitmapFont.drawText(
                                                        graphics,
                                                        items[i].text,
                                                        scrollOffset
                                                                + textOffsetX
                                                                + (gridLeft
                                                                        + ((i - topIndex) * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (BitmapFont.stringWidth(
                                                                                items[i].text, textSize)
                                                                                / 2)),
                                                        listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - textBaseline, 0, textSize, 2);
                                            }
                                        }
                                        // continue skips the switch's default break and moves on
                                        // to the next level; every row case ends this way.
                                        continue;
                                    // Second row: (i - topIndex) % columns gives the column, e.g.
                                    // offset 4 gives column 1.
                                    case 1:
                                        if (isLocked) {
                                            // Locked level - show lock icon
                                            if (selected == i) {
                                                graphics.drawImage(
                                                        lockImage,
                                                        scrollOffset
                                                                + gridLeft
                                                                + (((i - topIndex)
                                                                        % columns)
                                                                        * cellWidth)
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        listY + (rowPitch
                                                                * ((i - topIndex)
                                                                        / columns))
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        0);
                                                if (supportsPointer()) {
                                                    if (highlighted) {
                                                        graphics.drawImage(
                                                                levelSprite,
                                                                scrollOffset + gridLeft
                                                                        + (((i - topIndex)
                                                                                % columns)
                                                                                * cellWidth),
                                                                listY + (rowPitch * ((i - topIndex) / columns)), 0);
                                                    }
                                                } else {
                                                    graphics.drawImage(
                                                            levelSprite,
                                                            scrollOffset
                                                                    + gridLeft
                                                                    + (((i
                                                                            - topIndex)
                                                                            % columns)
                                                                            * cellWidth),
                                                            listY + (rowPitch
                                                                    * ((i - topIndex)
                                                                            / columns)),
                                                            0);
                                                }
                                            } else {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset + gridLeft + (((i - topIndex) % columns) * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);
                                                graphics.drawImage(
                                                        lockImage,
                                                        scrollOffset
                                                                + gridLeft
                                                                + (((i - topIndex) % columns)
                                                                        * cellWidth)
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        listY
                                                                + (rowPitch * ((i - topIndex) / columns))
                                                                + (boxSize / 2) - (boxSize / 2),
                                                        0);
                                            }
                                        } else {
                                            if (selected == i) {
                                                graphics.drawImage(lockBackImage, scrollOffset + gridLeft + (((i - topIndex) % columns) * cellWidth) + (boxSize / 2) - (boxSize / 2), listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - (boxSize / 2), 0);

                                                if (!supportsPointer() || highlighted) {
                                                    graphics.drawImage(levelSprite, scrollOffset + gridLeft + (((i - topIndex) % columns) * cellWidth) + (boxSize / 2) - (boxSize / 2), listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - (boxSize / 2), 0);
                                                }
                                                BitmapFont.drawText(
                                                        graphics,
                                                        items[i].text,
                                                        scrollOffset
                                                                + textOffsetX
                                                                + (gridLeft
                                                                        + (((i
                                                                                - topIndex)
                                                                                % columns)
                                                                                * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (BitmapFont.stringWidth(
                                                                                items[i].text, textSize)
                                                                                / 2)),
                                                        listY
                                                                + (rowPitch
                                                                        * ((i - topIndex)
                                                                                / columns))
                                                                + (boxSize / 2)
                                                                - textBaseline,
                                                        0,
                                                        textSize,
                                                        2);
                                            } else {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset
                                                                + gridLeft
                                                                + (((i
                                                                        - topIndex)
                                                                        % columns)
                                                                        * cellWidth),
                                                        listY
                                                                + (rowPitch
                                                                        * ((i - topIndex)
                                                                                / columns)),
                                                        0);
                                                BitmapFont.drawText(
                                                        graphics,
                                                        items[i].text,
                                                        scrollOffset
                                                                + textOffsetX
                                                                + (gridLeft
                                                                        + (((i
                                                                                - topIndex)
                                                                                % columns)
                                                                                * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (BitmapFont.stringWidth(
                                                                                items[i].text, textSize)
                                                                                / 2)),
                                                        listY
                                                                + (rowPitch
                                                                        * ((i - topIndex)
                                                                                / columns))
                                                                + (boxSize / 2)
                                                                - textBaseline,
                                                        0,
                                                        textSize,
                                                        2);
                                            }
                                        }
                                        continue;
                                    // Third row: offsets 6..8 taken modulo 6 give columns 0..2.
                                    case 2:
                                        if (isLocked) {
                                            // Locked level - show lock icon
                                            if (selected == i) {
                                                graphics.drawImage(
                                                        lockImage,
                                                        scrollOffset
                                                                + gridLeft
                                                                + (((i - topIndex)
                                                                        % (2
                                                                                * columns))
                                                                        * cellWidth)
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        listY + (rowPitch
                                                                * ((i - topIndex)
                                                                        / columns))
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        0);
                                                if (supportsPointer()) {
                                                    if (highlighted) {
                                                        graphics.drawImage(
                                                                levelSprite,
                                                                scrollOffset + gridLeft
                                                                        + (((i - topIndex)
                                                                                % (2
                                                                                        * columns))
                                                                                * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (boxSize / 2),
                                                                listY
                                                                        + (rowPitch
                                                                                * ((i - topIndex)
                                                                                        / columns))
                                                                        + (boxSize / 2)
                                                                        - (boxSize / 2),
                                                                0);
                                                    }
                                                } else {
                                                    graphics.drawImage(
                                                            levelSprite, scrollOffset + gridLeft + (((i - topIndex) % (2 * columns)) * cellWidth) + (boxSize / 2) - (boxSize / 2), listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - (boxSize / 2), 0);
                                                }
                                            } else {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset + gridLeft + (((i - topIndex)
                                                                % (2 * columns)) * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);
                                                graphics.drawImage(
                                                        lockImage,
                                                        scrollOffset + gridLeft + (((i - topIndex) % (2 * columns)) * cellWidth) + (boxSize / 2) - (boxSize / 2), listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - (boxSize / 2), 0);
                                            }
                                        } else {
                                            if (selected == i) {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset + gridLeft + (((i - topIndex) % (2 * columns)) * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);

                                                if (!supportsPointer() || highlighted) {
                                                    graphics.drawImage(levelSprite,
                                                            scrollOffset
                                                                    + gridLeft
                                                                    + (((i - topIndex)
                                                                            % (2 * columns))
                                                                            * cellWidth)
                                                                    + (boxSize / 2)
                                                                    - (boxSize / 2),
                                                            listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - (boxSize / 2), 0);
                                                }
                                                BitmapFont.drawText(
                                                        graphics,
                                                        items[i].text,
                                                        scrollOffset
                                                                + textOffsetX
                                                                + (gridLeft
                                                                        + (((i - topIndex)
                                                                                % (2 * columns))
                                                                                * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (BitmapFont.stringWidth(
                                                                                items[i].text, textSize)
                                                                                / 2)),
                                                        listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - textBaseline, 0, textSize, 2);
                                            } else {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset + gridLeft + (((i - topIndex)
                                                                % (2 * columns)) * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);
                                                BitmapFont.drawText(
                                                        graphics,
                                                        items[i].text,
                                                        scrollOffset
                                                                + textOffsetX
                                                                + (gridLeft
                                                                        + (((i - topIndex)
                                                                                % (2 * columns))
                                                                                * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (BitmapFont.stringWidth(
                                                                                items[i].text, textSize)
                                                                                / 2)),
                                                        listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - textBaseline, 0, textSize, 2);
                                            }
                                        }
                                        continue;
                                    // Rows 3 and 4 are reached only when the window holds more
                                    // than nine levels. Their moduli 9 and 12 likewise map offsets
                                    // 9..11 and 12..14 to columns 0..2.
                                    case 3:
                                        if (isLocked) {
                                            // Locked level - show lock icon
                                            if (selected == i) {
                                                graphics.drawImage(
                                                        lockImage,
                                                        scrollOffset
                                                                + gridLeft
                                                                + (((i - topIndex)
                                                                        % (3
                                                                                * columns))
                                                                        * cellWidth)
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        listY + (rowPitch
                                                                * ((i - topIndex)
                                                                        / columns))
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        0);
                                                if (supportsPointer()) {
                                                    if (highlighted) {
                                                        graphics.drawImage(
                                                                levelSprite,
                                                                scrollOffset + gridLeft
                                                                        + (((i - topIndex)
                                                                                % (3
                                                                                        * columns))
                                                                                * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (boxSize / 2),
                                                                listY
                                                                        + (rowPitch
                                                                                * ((i - topIndex)
                                                                                        / columns))
                                                                        + (boxSize / 2)
                                                                        - (boxSize / 2),
                                                                0);
                                                    }
                                                } else {
                                                    graphics.drawImage(
                                                            levelSprite,
                                                            scrollOffset + gridLeft + (((i - topIndex) % (3 * columns)) * cellWidth) + (boxSize / 2) - (boxSize / 2), listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - (boxSize / 2), 0);
                                                }
                                            } else {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset + gridLeft + (((i - topIndex) % (3 * columns)) * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);
                                                graphics.drawImage(
                                                        lockImage,
                                                        scrollOffset + gridLeft + (((i - topIndex) % (3 * columns)) * cellWidth) + (boxSize / 2) - (boxSize / 2), listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - (boxSize / 2), 0);
                                            }
                                        } else {
                                            if (selected == i) {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset + gridLeft + (((i - topIndex) % (3 * columns)) * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);

                                                if (!supportsPointer() || highlighted) {
                                                    graphics.drawImage(levelSprite,
                                                            scrollOffset
                                                                    + gridLeft
                                                                    + (((i - topIndex)
                                                                            % (3 * columns))
                                                                            * cellWidth)
                                                                    + (boxSize / 2)
                                                                    - (boxSize / 2),
                                                            listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - (boxSize / 2), 0);
                                                }
                                                BitmapFont.drawText(
                                                        graphics,
                                                        items[i].text,
                                                        scrollOffset
                                                                + textOffsetX
                                                                + (gridLeft
                                                                        + (((i - topIndex)
                                                                                % (3 * columns))
                                                                                * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (BitmapFont.stringWidth(
                                                                                items[i].text, textSize)
                                                                                / 2)),
                                                        listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - textBaseline, 0, textSize, 2);
                                            } else {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset + gridLeft + (((i - topIndex) % (3 * columns)) * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);
                                                BitmapFont.drawText(
                                                        graphics,
                                                        items[i].text,
                                                        scrollOffset
                                                                + textOffsetX
                                                                + (gridLeft
                                                                        + (((i - topIndex)
                                                                                % (3 * columns))
                                                                                * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (BitmapFont.stringWidth(
                                                                                items[i].text, textSize)
                                                                                / 2)),
                                                        listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - textBaseline, 0, textSize, 2);
                                            }
                                        }
                                        continue;
                                    case 4:
                                        if (isLocked) {
                                            // Locked level - show lock icon
                                            if (selected == i) {
                                                graphics.drawImage(
                                                        lockImage,
                                                        scrollOffset
                                                                + gridLeft
                                                                + (((i - topIndex)
                                                                        % (4
                                                                                * columns))
                                                                        * cellWidth)
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        listY + (rowPitch
                                                                * ((i - topIndex)
                                                                        / columns))
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        0);

                                                if (supportsPointer()) {
                                                    if (highlighted) {
                                                        graphics.drawImage(
                                                                levelSprite,
                                                                scrollOffset + gridLeft
                                                                        + (((i - topIndex)
                                                                                % (4
                                                                                        * columns))
                                                                                * cellWidth)
                                                                        + (boxSize / 2)
                                                                        - (boxSize / 2),
                                                                listY
                                                                        + (rowPitch
                                                                                * ((i - topIndex)
                                                                                        / columns))
                                                                        + (boxSize / 2)
                                                                        - (boxSize / 2),
                                                                0);
                                                    }
                                                } else {
                                                    graphics.drawImage(
                                                            levelSprite,
                                                            scrollOffset + gridLeft + (((i - topIndex) % (4 * columns)) * cellWidth) + (boxSize / 2) - (boxSize / 2), listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - (boxSize / 2), 0);
                                                }
                                            } else {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset + gridLeft + (((i - topIndex) % (4 * columns)) * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);

                                                graphics.drawImage(
                                                        lockImage,
                                                        scrollOffset + gridLeft + (((i - topIndex) % (4 * columns)) * cellWidth)
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        listY + (rowPitch * ((i - topIndex) / columns))
                                                                + (boxSize / 2)
                                                                - (boxSize / 2),
                                                        0);
                                            }
                                        } else {
                                            if (selected == i) {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset
                                                                + gridLeft
                                                                + (((i - topIndex)
                                                                        % (4 * columns))
                                                                        * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);
                                                if (!supportsPointer()
                                                        || highlighted) {
                                                    graphics.drawImage(levelSprite,
                                                            scrollOffset
                                                                    + gridLeft
                                                                    + (((i - topIndex)
                                                                            % (4 * columns))
                                                                            * cellWidth)
                                                                    + (boxSize / 2)
                                                                    - (boxSize / 2),
                                                            listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - (boxSize / 2), 0);

                                                }
                                                BitmapFont.drawText(
                                                        graphics,
                                                        items[i].text, scrollOffset + textOffsetX + (gridLeft + (((i - topIndex) % (4 * columns)) * cellWidth) + (boxSize / 2) - (BitmapFont.stringWidth(items[i].text, textSize) / 2)), listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - textBaseline, 0, textSize, 2);

                                            } else {
                                                graphics.drawImage(
                                                        lockBackImage,
                                                        scrollOffset + gridLeft + (((i - topIndex) % (4 * columns)) * cellWidth),
                                                        listY + (rowPitch * ((i - topIndex) / columns)), 0);

                                                BitmapFont.drawText(
                                                        graphics,
                                                        items[i].text, scrollOffset + textOffsetX + (gridLeft + (((i - topIndex) % (4 * columns)) * cellWidth) + (boxSize / 2) - (BitmapFont.stringWidth(items[i].text, textSize) / 2)), listY + (rowPitch * ((i - topIndex) / columns)) + (boxSize / 2) - textBaseline, 0, textSize, 2);

                                            }
                                        }
                                        continue;
                                    default:
                                        break;
                                }
                            }

                            // Draw page markers
                            graphics.setColor(0, 0xa2, 0xe8);
                            // Six page markers, 8 px squares, drawn at x = k * (width / 6) - 16
                            // for k 1..5, plus one at width - 16. On a 240 px screen that is 24,
                            // 64, 104, 144, 184 and 224.
                            graphics.fillRect((midlet.width / 6) - (2
                                    * markerSize),
                                    midlet.height - markerY, markerSize,
                                    markerSize);
                            graphics.fillRect((2 * (midlet.width / 6))
                                    - (2 * markerSize),
                                    midlet.height - markerY, markerSize,
                                    markerSize);
                            graphics.fillRect((3 * (midlet.width / 6))
                                    - (2 * markerSize),
                                    midlet.height - markerY, markerSize,
                                    markerSize);
                            graphics.fillRect((4 * (midlet.width / 6))
                                    - (2 * markerSize),
                                    midlet.height - markerY, markerSize,
                                    markerSize);
                            graphics.fillRect((5 * (midlet.width / 6))
                                    - (2 * markerSize),
                                    midlet.height - markerY, markerSize,
                                    markerSize);
                            graphics.fillRect(midlet.width - (2 * markerSize),
                                    midlet.height - markerY, markerSize,
                                    markerSize);
                            // The marker for page selected / pageSize is redrawn in blue over the
                            // lighter one: level 20 is below 27, so the third marker lights.
                            // Indexes of 54 or more, past six pages, light none.
                            graphics.setColor(0, 0, 255);

                            if (selected < pageSize) {
                                graphics.fillRect((midlet.width / 6)
                                        - (2 * markerSize),
                                        midlet.height - markerY,
                                        markerSize,
                                        markerSize);
                            } else if (selected < (2 * pageSize)) {
                                graphics.fillRect((2 * (midlet.width / 6))
                                        - (2 * markerSize),
                                        midlet.height - markerY,
                                        markerSize,
                                        markerSize);
                            } else if (selected < (3 * pageSize)) {
                                graphics.fillRect((3 * (midlet.width / 6))
                                        - (2 * markerSize),
                                        midlet.height - markerY,
                                        markerSize,
                                        markerSize);
                            } else if (selected < (4 * pageSize)) {
                                graphics.fillRect((4 * (midlet.width / 6))
                                        - (2 * markerSize),
                                        midlet.height - markerY,
                                        markerSize,
                                        markerSize);
                            } else if (selected < (5 * pageSize)) {
                                graphics.fillRect((5 * (midlet.width / 6))
                                        - (2 * markerSize),
                                        midlet.height - markerY,
                                        markerSize,
                                        markerSize);
                            } else if (selected < (6 * pageSize)) {
                                graphics.fillRect(midlet.width - (2 * markerSize),
                                        midlet.height - markerY, markerSize, markerSize);
                            }
                            // Runs after the tiles are drawn, so any window change made here only
                            // shows on the next frame.
                            updateWindow();

                            if (!supportsPointer()) {
                                drawClipped(graphics, 0, midlet.height - selectBtnImage.getHeight(), selectBtnImage, 0, 0, selectBtnImage.getWidth(), selectBtnImage.getHeight());
                            }

                            drawClipped(graphics, midlet.width - backBtnImage.getWidth(), midlet.height - backBtnImage.getHeight(), backBtnImage, 0, 0, backBtnImage.getWidth(), backBtnImage.getHeight());
                        } else if (midlet.menuNo == 5) {

                            // Instructions menu
                            drawRange(graphics, 0, start, end);

                            // Instruction screen: drawRange draws the page image, drawArrows moves
                            // the arrow, and only the back image is drawn in the corner.
                            drawArrows(graphics);
                            drawClipped(graphics, midlet.width - backBtnImage.getWidth(), midlet.height - backBtnImage.getHeight(), backBtnImage, 0, 0, backBtnImage.getWidth(), backBtnImage.getHeight());

                        } else if (midlet.menuNo == 1) {

                            // While exitState is 1, every frame pins the main-menu selection to
                            // the top row. A key press clears exitState in keyPressed.
                            if (midlet.mGameV.exitState == 1) {
                                selected = 0;
                            }

                            // Main menu
                            for (int i = start; i < end;
                                    i++) {
                                if (selected == i) {

                                    drawClipped(
                                            graphics,
                                            (midlet.width
                                                    - selectMenuImage.getWidth())
                                                    / 2,
                                            listTop
                                                    + (j * lineHeight),
                                            selectMenuImage,
                                            0,
                                            0,
                                            selectMenuImage.getWidth(),
                                            selectMenuImage.getHeight());

                                    BitmapFont.drawText(
                                            graphics,
                                            items[i].text,
                                            (midlet.width
                                                    - BitmapFont.stringWidth(
                                                            items[i].text,
                                                            textSize))
                                                    / 2,
                                            listTop
                                                    + (j * lineHeight)
                                                    + ((unselectMenuImage.getHeight()
                                                            - textOffset)
                                                            / 2),
                                            0,
                                            textSize,
                                            2);

                                } else {
                                    drawClipped(
                                            graphics,
                                            (midlet.width
                                                    - unselectMenuImage.getWidth())
                                                    / 2,
                                            listTop
                                                    + (j * lineHeight),
                                            unselectMenuImage,
                                            0,
                                            0,
                                            unselectMenuImage.getWidth(),
                                            unselectMenuImage.getHeight());
                                    BitmapFont.drawText(
                                            graphics,
                                            items[i].text,
                                            (midlet.width
                                                    - BitmapFont.stringWidth(
                                                            items[i].text,
                                                            textSize))
                                                    / 2,
                                            listTop
                                                    + (j * lineHeight)
                                                    + ((unselectMenuImage.getHeight()
                                                            - textOffset)
                                                            / 2),
                                            0,
                                            textSize,
                                            2);
                                }
                                j += 2;
                            }

                            // The name header is drawn after the rows, over them.
                            graphics.drawImage(nameImage,
                                    (midlet.width - nameImage.getWidth()) / 2, 0,
                                    0);
                        }
                        else 
                        {
                            // A menuNo not handled above gets only the LOADING panel over the
                            // backdrop.
                            drawLoading(graphics);
                        }

                        // Once a level has been chosen, LOADING overlays whatever screen was
                        // drawn, until showNotify resets levelEntered.
                        if (levelEntered == 1) {
                            drawLoading(graphics);
                        }
                    }
                } catch (Exception ex) {

                }
            }

            // frameCounter runs from 0 to 11. The paint that finds it above 10 enables touch and
            // restarts the count, so interactive is set on every twelfth paint.
            if (frameCounter > 10) {
                interactive = true;
                frameCounter = 0;
            } else {
                frameCounter++;
            }
        }
        catch (Exception ex) {
            System.out.println("menu paint exception ==" + ex);
        }
    }

    /**
     * Draws the "LOADING" panel.
     * 
     * @param graphics
     *                 Graphics context
     */
    private void drawLoading(Graphics graphics) {
        // A 150 x 50 rounded panel centred on the screen, at (45, 135) on a 240 x 320 screen.
        // setColor(255) takes a packed RGB value, so the outline is 0x0000FF. The outline is 1 px
        // smaller because MIDP outlines cover width + 1 pixels, which lines it up with the fill.
        graphics.setColor(6, 35, 68);
        graphics.fillRoundRect((midlet.width - panelWidth) / 2, (midlet.height - panelHeight) / 2, panelWidth, panelHeight, 10, 10);
        graphics.setColor(255);
        graphics.drawRoundRect((midlet.width - panelWidth) / 2, (midlet.height - panelHeight) / 2, panelWidth - 1, panelHeight - 1, 10, 10);
        BitmapFont.drawText(graphics, "LOADING", (midlet.width
                - BitmapFont.stringWidth("LOADING", textSize))
                / 2, (midlet.height - textOffset) / 2, 0, textSize, 2);

        // loadingFrame advances once per panel draw and wraps from 4 back to 0.
        loadingFrame++;
        if (loadingFrame > 4) {
            loadingFrame = 0;
        }
    }

    /**
     * Removes a command from the canvas.
     * 
     * @param cmd
     *            Command to remove
     */
    public final void removeCommand(Command cmd) {
        // Matches by reference. A command that is neither stored one is ignored, and after a
        // match, the key that fired that command only spends actionReady.
        if (cmd == okCommand) {
            okCommand = null;
        } else if (cmd == cancelCommand) {
            cancelCommand = null;
        }
    }

    /**
     * Sets a command for the specified type (0 for OK, other for Cancel).
     * 
     * @param cmd
     *                 Command object
     * @param cmdType
     *                 Command type (0=OK, 1+=Cancel)
     */
    public final void setCommand(Command cmd, int cmdType) {
        // Any type other than 0 replaces cancelCommand, and a later call with the same type
        // replaces the earlier command.
        if (cmdType == 0) {
            this.okCommand = cmd;
        } else {
            this.cancelCommand = cmd;
        }
    }

    /**
     * Adds an item to the list/menu.
     * 
     * @param label
     *              String label for the item
     */
    public final void addItem(String label) {
        // Writes at items[itemCount] and then counts the item, so the first call on a new canvas
        // fills slot 1 (itemCount starts at 1), while after clearItems the first call fills slot
        // 0. Writing when itemCount is 55 throws ArrayIndexOutOfBoundsException.
        items[itemCount] = new StringHolder(this);
        items[itemCount].text = label;
        itemCount++;
    }

    /**
     * Puts an item with an empty label at index without counting it, so the labels that addItem
     * appends next still start at that index.
     * 
     * @param index
     *              Index of the empty item
     */
    public final void appendEmptyItem(int index) {
        // itemCount does not change, so when index equals itemCount the next addItem writes over
        // this slot. An index below itemCount keeps the empty label inside the range that paint
        // draws.
        items[index] = new StringHolder(this);
        items[index].text = "";
    }

    /**
     * Sets the title for the current menu screen.
     * 
     * @param title
     *              Title string
     */
    public final void setTitle(String title) {
        // paint reads the title only to decide whether to set a full-screen clip and to measure
        // the No Data message.
        this.title = title;
    }

    /**
     * Returns the index of the currently selected item.
     * 
     * @return Selected index.
     */
    public final int getSelectedIndex() {
        return this.selected;
    }

    /**
     * Sets the currently selected item index.
     * 
     * @param index
     *              New selected index.
     */
    public final void setSelectedIndex(int index) {
        // No range check is made; the handlers and paint read the value as given.
        this.selected = index;
    }

    /**
     * Removes an item at the specified index.
     * 
     * @param index
     *              Index to remove.
     */
    public final void removeItem(int index) {
        // Shifts items index + 1..itemCount down by one and nulls the old last slot. Example with
        // itemCount 4: removing 1 copies 2 to 1, 3 to 2 and 4 to 3, clears slot 4, and leaves
        // itemCount at 3. The loop reads items[itemCount], so itemCount must be below 55. An index
        // at or above itemCount is ignored.
        if (index < itemCount && itemCount > 0) {
            for (int i = index; i < itemCount; i++) {
                items[i] = items[i + 1];
            }
            items[itemCount] = null;
            itemCount--;
            repaint();
        }
    }

    /**
     * Clears all items from the list.
     */
    public final void clearItems() {
        // Removing from the end means every call has i equal to itemCount - 1, so each call
        // removes one slot without shifting any item down. Afterwards itemCount is 0, and every
        // call has also requested a repaint.
        for (int i = itemCount - 1; i >= 0; i--) {
            removeItem(i);
        }
    }

    /**
     * Called when the canvas becomes visible.
     */
    public final void showNotify() {
        // Runs on every show. It clears the LOADING overlay, has the help canvas drop its images,
        // and flags this canvas's images for loading on the next paint.
        midlet.gamestep = 1;
        visible = true;

        try {
            levelEntered = 0;
            // This runs before needsImageLoad is set. If releaseImages throws, the images are not
            // loaded on this show.
            midlet.helpCanvas.releaseImages();
            needsImageLoad = true;

            // On touch devices the grid starts with levelscreen set, which hides the first-row
            // selector until the first grid press.
            if (supportsPointer()) {
                midlet.levelscreen = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the canvas is hidden.
     */
    public final void hideNotify() {
        // Only drawing stops. This canvas keeps its images loaded, and System.gc is only a hint to
        // collect.
        visible = false;
        System.gc();
    }

    /**
     * Draws a clipped portion of an image.
     * 
     * @param g
     *            Graphics context
     * @param x
     *            Destination X
     * @param y
     *            Destination Y
     * @param image
     *            Source Image
     * @param cx
     *            Clip X (unused)
     * @param cy
     *            Clip Y (unused)
     * @param cw
     *            Clip Width
     * @param ch
     *            Clip Height
     * @return true if successful
     */
    private boolean drawClipped(Graphics g, int x, int y, Image image, int cx, int cy, int cw, int ch) {
        // The clip is set to the image's own box, cw by ch at (x, y), and then reset to the full
        // midlet screen, so callers always continue with a full clip. Drawing starts at the
        // image's top-left corner. If any step throws, the result is false.
        boolean drawn = true;

        try {

            // Clip region then draw image and reset clip
            g.setClip(x, y, cw, ch);
            g.drawImage(image, x, y, 0);
            g.setClip(0, 0, midlet.width, midlet.height);

        } catch (Exception ex) {
            drawn = false;
        }

        return drawn;
    }

    /**
     * Updates the visible window of levels in the grid based on selection.
     */
    private void updateWindow() {

        // Check if we need pagination (current level count exceeds page size)
        if (pageSize != levelCount) {
            // Selected is at the bottom of current window
            // Shift window to next page
            if (selected == bottomIndex) {
                // The checks run in order, and a selection that matches none of them leaves the
                // window as it was. This first case is a selection that has stepped one past the
                // window's end, by RIGHT from the last tile or by a leftward swipe: the new page
                // starts at selected. Example: window 0..9 with selected 9 becomes 9..18; selected
                // 45 gives 45..54, which is clamped to 45..50.
                bottomIndex = selected + pageSize;
                topIndex = bottomIndex - pageSize;
                if (bottomIndex > levelCount - 1) {
                    bottomIndex = levelCount;
                }
            } else
            // Selected is at top of window minus one
            // Shift window to previous page
            if (selected == topIndex - 1) {
                // A selection one before the window start moves the window back a full page: 9..18
                // with selected 8 becomes 0..9.
                topIndex -= pageSize;
                bottomIndex = topIndex + pageSize;
            } else
            // Edge case: selected is first level
            // Reset to page 0
            if (selected == 0) {
                // selected 0 always shows the first page; this is also where RIGHT from the last
                // level ends up.
                topIndex = 0;
                bottomIndex = pageSize;
            } else
            // Selected is last level
            // Jump to last page
            if (selected == (levelCount - 1)) {
                // The last level shows the start of its page. For 50 levels, 50 / 9 * 9 = 45,
                // giving 45..50. With 45 levels that start would equal levelCount, so it steps
                // back one page to 36.
                topIndex = (levelCount / pageSize) * pageSize;
                if (topIndex >= levelCount) {
                    topIndex -= pageSize;
                }
                bottomIndex = levelCount;
            }
        } else {
            // No pagination needed (all levels fit)
            // Reset to page 0
            topIndex = 0;
            // Unpaged grid: the window is always 0..pageSize, which covers every level.
            bottomIndex = pageSize;
        }
    }

    /**
     * Draws navigation arrows for help screens.
     * 
     * @param g
     *          Graphics context
     */
    private void drawArrows(Graphics g) {
        // boundary checks

        if (arrowX >= midlet.width - 2 * rightArrowImage.getWidth()) {
            // Keeps the arrow between one arrow width from the left edge and two widths from the
            // right edge. Leaving that band puts it back at the centre, (width - arrow width) / 2.
            // With a 240 px screen and a 20 px arrow, the centre is 110, and the reset happens at
            // x >= 200 or x <= 20.
            arrowX = (midlet.width - rightArrowImage.getWidth()) / 2;
            arrowRedraw = false;
        }

        if (arrowX <= rightArrowImage.getWidth()) {
            arrowX = (midlet.width - rightArrowImage.getWidth()) / 2;
            arrowRedraw = false;
        }

        // After a LEFT or RIGHT on the instruction screen, the arrow restarts at the centre, one
        // arrow width further left for the left arrow.
        if (arrowRedraw) {
            if (!arrowPointsLeft) {
                arrowX = (midlet.width - rightArrowImage.getWidth()) / 2;
            } else {
                arrowX = (midlet.width - 2 * rightArrowImage.getWidth()) / 2;
            }
            arrowRedraw = false;
        }

        // Each paint moves the arrow 20 px in its direction before drawing, so it slides from the
        // centre to the edge of the band and then jumps back. On the example it is drawn at 130,
        // 150, 170, 190 and 210, then reset and drawn at 130 again.
        if (!arrowPointsLeft) {
            // Reset arrow state counter
            arrowState = 0;

            // Draw right arrow (forward navigation)
            arrowX += 20;
            switch (arrowState) {
                case 0:
                    // y is (height + first instruction image height) / 2 - arrowY offset 6; e.g.
                    // (320 + 200) / 2 - 6 = 254.
                    drawClipped(g, arrowX, (((midlet.height + instructions1Image.getHeight()) / 2) + arrowY), rightArrowImage, 0, 0, rightArrowImage.getWidth(), rightArrowImage.getHeight());
                    break;
                case 1:
                    drawClipped(g, arrowX, (((midlet.height + instructions1Image.getHeight()) / 2) + arrowY), rightArrowImage, 0, 0, rightArrowImage.getWidth(), rightArrowImage.getHeight());
                    break;
                case 2:
                    drawClipped(g, arrowX, (((midlet.height + instructions1Image.getHeight()) / 2) + arrowY), rightArrowImage, 0, 0, rightArrowImage.getWidth(), rightArrowImage.getHeight());
                    return;
                case 3:
                    drawClipped(g, arrowX, (((midlet.height + instructions1Image.getHeight()) / 2) + arrowY), rightArrowImage, 0, 0, rightArrowImage.getWidth(), rightArrowImage.getHeight());
                    if (arrowState == 3) {
                        arrowState = 0;
                        return;
                    }
                    break;
                default:
                    return;
            }
            arrowState++;

            return;

        } else {
            // Reset arrow state counter
            arrowState = 0;

            // Draw left arrow (backward navigation)
            arrowX -= 20;
            switch (arrowState) {
                case 0:
                    // The left arrow moves by -20 per paint. On the example it starts at (240 -
                    // 40) / 2 - 20 = 80 and slides to 20, then resets to 90. It is clipped to the
                    // right arrow's width and height.
                    drawClipped(g, arrowX, (((midlet.height + instructions1Image.getHeight()) / 2) + arrowY), leftArrowImage, 0, 0, rightArrowImage.getWidth(), rightArrowImage.getHeight());
                    break;
                case 1:
                    drawClipped(g, arrowX, (((midlet.height + instructions1Image.getHeight()) / 2) + arrowY), leftArrowImage, 0, 0, rightArrowImage.getWidth(), rightArrowImage.getHeight());
                    break;
                case 2:
                    drawClipped(g, arrowX, (((midlet.height + instructions1Image.getHeight()) / 2) + arrowY), leftArrowImage, 0, 0, rightArrowImage.getWidth(), rightArrowImage.getHeight());
                    return;
                case 3:
                    drawClipped(g, arrowX, (((midlet.height + instructions1Image.getHeight()) / 2) + arrowY), leftArrowImage, 0, 0, rightArrowImage.getWidth(), rightArrowImage.getHeight());
                    if (arrowState == 3) {
                        arrowState = 0;
                        return;
                    }
                    break;
                default:
                    return;
            }

            arrowState++;
            return;
        }
    }

    /**
     * Draws the help screen images corresponding to the selected index.
     * 
     * @param g     Graphics context
     * @param dummy Unused parameter
     * @param start Start index
     * @param end   End index (exclusive)
     */
    private void drawRange(Graphics g, int dummy, int start, int end) {
        // Display help screen based on current selection
        // Each case shows centered instructions image
        for (int i = start; i < end; i++) {
            // For a selected index of 0..4, this draws instructions1..5 centred at the top of the
            // screen. Index 0, when not selected, still draws the first page, and any other
            // unselected index draws nothing. The loop runs upward, so the first page is drawn
            // before the selected page, which then lands on top of it.
            if (selected == i) {
                if (selected == 0) {
                    drawClipped(g, (midlet.width
                            - instructions1Image.getWidth()) / 2,
                            0, instructions1Image, 0, 0, instructions1Image.getWidth(), instructions1Image.getHeight());
                }

                if (selected == 1) {
                    drawClipped(g, (midlet.width
                            - instructions2Image.getWidth()) / 2,
                            0, instructions2Image, 0, 0, instructions2Image.getWidth(), instructions2Image.getHeight());

                }

                if (selected == 2) {
                    drawClipped(g, (midlet.width
                            - instructions3Image.getWidth()) / 2,
                            0, instructions3Image, 0, 0, instructions3Image.getWidth(), instructions3Image.getHeight());
                }

                if (selected == 3) {

                    drawClipped(g, (midlet.width
                            - instructions4Image.getWidth()) / 2,
                            0, instructions4Image, 0, 0, instructions4Image.getWidth(), instructions4Image.getHeight());
                }

                if (selected == 4) {
                    drawClipped(g, (midlet.width
                            - instructions5Image.getWidth()) / 2,
                            0, instructions5Image, 0, 0, instructions5Image.getWidth(), instructions5Image.getHeight());
                }
            } else if (i == 0) {
                // Example: with selected 2 and range 0..5, i 0 draws instructions1, and i 2 then
                // draws instructions3 over it.
                drawClipped(g, (midlet.width
                        - instructions1Image.getWidth()) / 2,
                        0, instructions1Image, 0, 0, instructions1Image.getWidth(), instructions1Image.getHeight());
            }
        }
    }
}
