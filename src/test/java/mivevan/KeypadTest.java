/*
 * Runs the menus on a phone without pointer events, so every step is a key. BACK on the main menu
 * ends the MIDlet, while on any deeper menu it goes up one level and restores the row that was
 * picked. Menu numbers tell the screens apart: 1 main, 7 level grid, 6 options, 5 help.
 */
package mivevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The menus on a phone without pointer events: commands come through the soft keys, and back
 * goes through the menu's cancel command.
 */
public class KeypadTest {

    @Test
    public void exitCommandEndsTheMidlet() throws Exception {
        Phone phone = Phone.atMainMenu(true);
        assertFalse(phone.midlet.menu.supportsPointer());
        phone.key(Phone.BACK);
        assertTrue(phone.ended());
    }

    @Test
    public void backLeavesTheGridAboutAndHelp() throws Exception {
        Phone phone = Phone.atMainMenu(true);
        LevelMenuCanvas menu = phone.midlet.menu;
        phone.key(Phone.FIRE);
        assertEquals(7, phone.midlet.menuNo);
        phone.key(Phone.BACK);
        assertEquals(1, phone.midlet.menuNo);
        assertFalse(phone.midlet.levelmenu);

        // UP from the first main row wraps to the third, OPTIONS.
        phone.key(Phone.UP);
        phone.key(Phone.FIRE);
        assertEquals(6, phone.midlet.menuNo);
        // The second options row opens the shared help canvas; the BACK after it must leave that
        // canvas and stop on the options menu.
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertSame(phone.midlet.helpCanvas, phone.current());
        phone.key(Phone.BACK);
        assertSame("the release does not leave OPTIONS too", menu, phone.current());
        assertEquals(6, phone.midlet.menuNo);
        assertEquals(1, menu.getSelectedIndex());

        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertEquals(5, phone.midlet.menuNo);
        phone.key(Phone.BACK);
        assertEquals(6, phone.midlet.menuNo);
    }
}
