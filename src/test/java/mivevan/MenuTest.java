/*
 * Drives the menus of a touch phone by taps, drags and keys, and checks the menu number, selection
 * and screen after each. Taps aim at the button centres worked out from the drawn layout, and the
 * corner tap stands for back. options() reaches the options menu, which several tests start from.
 * Some tests wait on fields set in the background: the splash flag, the message shown by the host
 * and the score row count.
 */
package mivevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The menu jobs on a touch phone, the host's default device. The taps land on the centre of each
 * drawn button, 28 px apart from y 36; the back corner is the bottom right of the 128 x 160 screen
 * the menus draw on.
 */
public class MenuTest {

    /**
     * Centres of the four button rows, 28 px apart: row 2 is at 36 + 2 * 28 + 13 = 105.
     */
    static final int ROW_X = 64;
    static final int[] ROW_Y = { 49, 77, 105, 133 };
    static final int CORNER_X = 120;
    static final int CORNER_Y = 150;

    /**
     * The third main row opens the options menu, menu number 6.
     */
    private Phone options() throws Exception {
        Phone phone = Phone.atMainMenu(false);
        phone.tap(ROW_X, ROW_Y[2]);
        assertEquals(6, phone.midlet.menuNo);
        return phone;
    }

    @Test
    public void startShowsLogoThenSplashAndAKeyOpensTheMainMenu() throws Exception {
        Phone phone = new Phone(false);
        assertTrue(phone.current() instanceof SplashScreen);
        assertFalse(((Boolean) Phone.field(phone.current(), "introReady")).booleanValue());
        // A FIRE before introReady is set does not leave the splash.
        phone.key(Phone.FIRE);
        assertTrue("no key before the splash", phone.current() instanceof SplashScreen);
        // The sound flag follows the stored sound record: on only when the record is 1.
        assertEquals(Phone.soundRecord() == 1, phone.midlet.midletsound);

        // After 1.7 s the splash has set introReady and takes keys.
        Thread.sleep(1700);
        assertTrue(((Boolean) Phone.field(phone.current(), "introReady")).booleanValue());
        phone.key(Phone.FIRE);
        assertSame(phone.midlet.menu, phone.current());
        assertEquals(1, phone.midlet.menuNo);
    }

    @Test
    public void mainMenuWrapsSelectsByTapAndBackEndsTheMidlet() throws Exception {
        Phone phone = Phone.atMainMenu(false);
        LevelMenuCanvas menu = phone.midlet.menu;
        assertEquals(0, menu.getSelectedIndex());
        // Three rows, so UP from 0 wraps to 2 and DOWN from 2 wraps to 0.
        phone.key(Phone.UP);
        assertEquals(2, menu.getSelectedIndex());
        phone.key(Phone.DOWN);
        assertEquals(0, menu.getSelectedIndex());

        phone.tap(ROW_X, ROW_Y[2]);
        assertEquals(6, phone.midlet.menuNo);
        // The host's soft key: its press fires the back command, its release comes as the key.
        phone.display.commandAction(phone.midlet.backCommand, menu);
        phone.display.keyReleased(Phone.BACK);
        phone.settle();
        assertEquals(1, phone.midlet.menuNo);
        assertFalse(phone.ended());
        assertEquals("OPTIONS stays highlighted", 2, menu.getSelectedIndex());
        assertTrue("and is drawn", ((Boolean) Phone.field(menu, "visible")).booleanValue());
        // There are three main buttons, so a tap on the fourth row position changes nothing.
        phone.tap(ROW_X, ROW_Y[3]);
        assertEquals("no row below the buttons", 2, menu.getSelectedIndex());

        // On the main menu the back corner ends the MIDlet.
        phone.tap(CORNER_X, CORNER_Y);
        assertTrue(phone.ended());
    }

    @Test
    public void levelGridLocksFlipsPagesAndOpensAnOpenLevel() throws Exception {
        Phone phone = Phone.atMainMenu(false);
        LevelMenuCanvas menu = phone.midlet.menu;
        phone.tap(ROW_X, ROW_Y[0]);
        assertEquals(7, phone.midlet.menuNo);

        // The second grid cell selects level 2, but a locked level opens nothing.
        phone.tap(60, 30);
        assertEquals("level 2 is picked", 1, menu.selected);
        assertSame("but locked", menu, phone.current());
        phone.tap(124, 30);
        assertEquals("no column right of the grid", 1, menu.selected);

        // A 60 px drag to the left moves to the next page of nine levels.
        phone.drag(100, 60, 40, 60);
        assertEquals("swipe left: next page", 9, menu.topIndex);
        phone.drag(40, 60, 100, 60);
        assertEquals("swipe right: back", 0, menu.topIndex);
        assertEquals(8, menu.selected);
        phone.key(Phone.RIGHT);
        assertEquals(9, menu.topIndex);
        // DOWN steps three cells, 9 to 12 to 15; from the bottom row it wraps to the top of the
        // same page.
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        assertEquals(15, menu.selected);
        phone.key(Phone.DOWN);
        assertEquals("DOWN wraps in the page", 9, menu.selected);

        // Press, two repeats and a release of the held back key must make one step back, not end
        // the MIDlet.
        phone.display.keyPressed(Phone.BACK);
        phone.display.keyRepeated(Phone.BACK);
        phone.display.keyRepeated(Phone.BACK);
        phone.display.keyReleased(Phone.BACK);
        phone.settle();
        assertEquals("a held back goes back once", 1, phone.midlet.menuNo);
        assertFalse(phone.ended());
        phone.tap(ROW_X, ROW_Y[0]);
        // The first grid cell is level 1, which is open, so the game view takes the screen.
        phone.tap(20, 30);
        assertSame(phone.midlet.mGameV, phone.current());
        phone.waitForLevel(1);
        assertEquals(1, phone.midlet.mCurrentMap);
    }

    @Test
    public void moreAppsHandsTheStoreAddressToTheHost() throws Exception {
        final StringBuffer shown = new StringBuffer();
        // Collects whatever text the host's message listener is given while the main menu handles
        // the tap.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                shown.append(text);
            }
        });
        Phone phone = Phone.atMainMenu(false);
        phone.tap(ROW_X, ROW_Y[1]);
        // Waits up to about 1 s, 50 polls of 20 ms, for the message.
        for (int i = 0; i < 50 && shown.length() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(shown.toString(), shown.toString().indexOf("http://store.") >= 0);
        assertFalse(phone.ended());
        assertSame(phone.midlet.menu, phone.current());
        assertEquals(1, phone.midlet.menuNo);
    }

    @Test
    public void soundRowFlipsTheStoredFlagAndTheMusic() throws Exception {
        Phone phone = options();
        StringHolder[] items = (StringHolder[]) Phone.field(phone.midlet.menu, "items");
        assertTrue(phone.midlet.midletsound);
        // While sound is on, the first options row offers to turn it off.
        assertEquals("SOUND OFF", items[0].text);

        phone.tap(ROW_X, ROW_Y[0]);
        // Each tap flips the flag, the stored record and the music player, and the row label then
        // shows the opposite choice.
        assertFalse(phone.midlet.midletsound);
        assertEquals(0, Phone.soundRecord());
        assertNull(Phone.field(phone.midlet, "soundPlayer"));
        assertEquals("SOUND ON", items[0].text);

        phone.tap(ROW_X, ROW_Y[0]);
        assertTrue(phone.midlet.midletsound);
        assertEquals(1, Phone.soundRecord());
        assertNotNull(Phone.field(phone.midlet, "soundPlayer"));
        assertEquals("SOUND OFF", items[0].text);
    }

    @Test
    public void aboutPageAndBackToAboutUs() throws Exception {
        Phone phone = options();
        phone.tap(ROW_X, ROW_Y[1]);
        assertEquals(4, phone.midlet.menuNo);
        assertSame(phone.midlet.helpCanvas, phone.current());

        // The corner leaves the about page and returns to options with the second row still
        // selected.
        phone.tap(CORNER_X, CORNER_Y);
        assertSame(phone.midlet.menu, phone.current());
        assertEquals(6, phone.midlet.menuNo);
        assertEquals(1, phone.midlet.menu.getSelectedIndex());
    }

    @Test
    public void helpPagesFlipWithWrapAndSwipe() throws Exception {
        Phone phone = options();
        LevelMenuCanvas menu = phone.midlet.menu;
        phone.tap(ROW_X, ROW_Y[2]);
        assertEquals(5, phone.midlet.menuNo);
        assertEquals(0, menu.getSelectedIndex());

        phone.key(Phone.RIGHT);
        assertEquals(1, menu.getSelectedIndex());
        // Two LEFTs from page 1 wrap past page 0 to page 4, the last of five.
        phone.key(Phone.LEFT);
        phone.key(Phone.LEFT);
        assertEquals(4, menu.getSelectedIndex());
        assertTrue("the left arrow shows", ((Boolean) Phone.field(menu, "arrowPointsLeft")).booleanValue());
        // A 30 px drag to the left goes back one page here, and a drag to the right goes forward.
        phone.drag(100, 80, 70, 80);
        assertEquals(3, menu.getSelectedIndex());
        phone.drag(70, 80, 100, 80);
        assertEquals(4, menu.getSelectedIndex());

        phone.key(Phone.BACK);
        assertEquals(6, phone.midlet.menuNo);
        // Back from help leaves the third options row, help, selected.
        assertEquals(2, menu.getSelectedIndex());
    }

    @Test
    public void scoreTableScrollsWithWrapAndBackToScore() throws Exception {
        Phone phone = options();
        // Five unlocked levels give the score table five rows.
        phone.midlet.session.unlockedLevel = 5;
        phone.tap(ROW_X, ROW_Y[3]);
        GameScreen score = phone.midlet.helpCanvas;
        assertEquals(8, phone.midlet.menuNo);
        assertSame(score, phone.current());
        // Waits up to about 2 s for the table to count its five rows.
        for (int i = 0; i < 100 && !Integer.valueOf(5).equals(Phone.field(score, "noOfElements")); i++) {
            Thread.sleep(20);
        }

        // UP from row 0 wraps to row 4 and shows the up arrow; DOWN from row 4 wraps to row 0 and
        // shows the down arrow.
        phone.key(Phone.UP);
        assertEquals(4, Phone.field(score, "currentMarker"));
        assertEquals("up arrow", 0, Phone.field(score, "scrollDown"));
        phone.key(Phone.DOWN);
        assertEquals(0, Phone.field(score, "currentMarker"));
        assertEquals("down arrow", 1, Phone.field(score, "scrollDown"));

        phone.tap(CORNER_X, CORNER_Y);
        assertSame(phone.midlet.menu, phone.current());
        assertEquals(6, phone.midlet.menuNo);
        assertEquals(3, phone.midlet.menu.getSelectedIndex());
    }

    @Test
    public void pauseStopsTheMusic() throws Exception {
        Phone phone = Phone.atMainMenu(false);
        assertNotNull(Phone.field(phone.midlet, "soundPlayer"));
        // Pausing through the emulator's MIDlet access must release the music player.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertNull(Phone.field(phone.midlet, "soundPlayer"));
    }
}
