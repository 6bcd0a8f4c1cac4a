package mivevan;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and gives it keys and pointer events as
 * a user does. Key codes are the host's: arrows -1 to -4, FIRE -5, soft keys -6 and -7.
 */
final class Phone {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int BACK = -7;

    final BoxOBox midlet;
    final DisplayAccess display;

    /**
     * A touch phone (the host's default device), or a keypad phone without pointer events.
     */
    Phone(boolean keypad) throws Exception {
        if (keypad) {
            Headless.main(new String[] { "--appclassloader", "system", "--device",
                    "org/microemu/device/default/keypad.xml", "mivevan.BoxOBox" });
        } else {
            Headless.main(new String[] { "--appclassloader", "system", "mivevan.BoxOBox" });
        }
        midlet = (BoxOBox) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        settle();
    }

    /**
     * Starts the game and goes on from the splash to the main menu.
     */
    static Phone atMainMenu(boolean keypad) throws Exception {
        Phone phone = new Phone(keypad);
        Thread.sleep(1700);
        phone.key(FIRE);
        return phone;
    }

    void key(int code) throws Exception {
        display.keyPressed(code);
        display.keyReleased(code);
        settle();
    }

    void tap(int x, int y) throws Exception {
        drag(x, y, x, y);
    }

    /**
     * The menu takes touches only after it has armed them again, at every 12th frame.
     */
    void drag(int x1, int y1, int x2, int y2) throws Exception {
        if (current() == midlet.menu) {
            for (int i = 0; i < 100 && !((Boolean) field(midlet.menu, "interactive")).booleanValue(); i++) {
                Thread.sleep(20);
            }
        }
        display.pointerPressed(x1, y1);
        display.pointerDragged(x2, y2);
        display.pointerReleased(x2, y2);
        settle();
    }

    /**
     * Returns once the host has handled every event posted before.
     */
    void settle() throws Exception {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            display.getDisplay().callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            done.await(5, TimeUnit.SECONDS);
        }
    }

    Displayable current() {
        return display.getCurrent();
    }

    boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /**
     * Waits until the game has loaded the level, or five seconds.
     */
    void waitForLevel(int level) throws Exception {
        for (int i = 0; i < 100 && (midlet.mCurrentMap != level || !midlet.mGameV.ballActive); i++) {
            Thread.sleep(50);
        }
    }

    static byte soundRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Mivevan", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record[0];
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
