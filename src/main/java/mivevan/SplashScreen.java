/*
 * Shows a logo, then a splash picture with a prompt, before handing control to the menu.
 * showNotify loads the session and the sound setting from the record store, writing a default
 * record on first use, then starts a thread that waits 1.5 seconds and sets introReady. paint
 * draws the logo until then, and afterwards the splash with its prompt and sound. Once the splash
 * has been painted, any key or pointer release calls midlet.set(1).
 */
package mivevan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class SplashScreen extends Canvas implements Runnable {

    private BoxOBox midlet;
    private Thread loadThread;
    private boolean loaded;
    private Image logoImage;
    private Image splashImage;
    private Image buttonImage;
    private int fontSize;
    private int textBottomMargin;
    private int barHeight;
    private boolean introReady;
    private boolean introActive;

    /**
     * Passes y as a key code; keyPressed ignores its argument, so any release counts.
     */
    public final void pointerReleased(int x, int y) {
        if (introActive){
        keyPressed(y);
        }
    }

    public final void showNotify() {
        midlet.session.load();
        String saveKey = "Mivevan";
        try {
            RecordStore rs;
            // An empty store gets one record holding true, so sound starts enabled; RMS numbers
            // the first record 1, which the read below relies on.
            if ((rs = RecordStore.openRecordStore(saveKey, true)).getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    dos.writeBoolean(true);
                } catch (Exception e) {
                }
                midlet.soundRecord = baos.toByteArray();
                rs.addRecord(midlet.soundRecord, 0, midlet.soundRecord.length);
                try {
                    baos.flush();
                    baos.close();
                } catch (Exception e) {
                }
            }
            rs.closeRecordStore();
        } catch (Exception rre) {
        }
        try {
            RecordStore rs;
            byte[] packedData = (rs = RecordStore.openRecordStore(saveKey, true)).getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(packedData);
            DataInputStream dis = new DataInputStream(bais);
            try {
                midlet.midletsound = dis.readBoolean();

            } catch (Exception e) {
            }
            dis.close();
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        // loaded is set by run, so the thread is started at most once even when the canvas is
        // shown again; a Java Thread cannot be started twice.
        if (!loaded && !loadThread.isAlive()) {
            loadThread.start();
        }
    }

    public final void hideNotify() {
    }

    public SplashScreen(BoxOBox midlet) {
        loadThread =
                new Thread(this);
        loaded = false;
        logoImage = null;
        splashImage = null;
        buttonImage = null;
        // Font size and offsets used for the prompt bar at the bottom of the screen.
        fontSize = 10;
        textBottomMargin = 10;
        barHeight = 12;
        introActive = false;
        this.midlet = midlet;
        midlet.setScreen(this);
    }

    public final void paint(Graphics g) {
        BoxOBox.backLightOn();
        try {
            // The three images load on the first paint; if any of them is still null, all three
            // are reloaded.
            if (splashImage == null || logoImage == null || buttonImage == null) {
                splashImage = Image.createImage("/splash.jpg");
                buttonImage = Image.createImage("/selectbtn.png");
                logoImage = Image.createImage("/logo.jpg");
            }
            if (introReady) {
                g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(35, 43, 133);
                g.fillRect(0, midlet.height - barHeight, midlet.width, barHeight);
                String skipText = "";
                if (hasPointerEvents() && hasPointerMotionEvents()) {
                    skipText = "TAP SCREEN TO CONTINUE";
                } else {
                    skipText = "PRESS ANY KEY";
                }
                // Centres the prompt horizontally and draws it 10 pixels above the bottom, inside
                // the 12-pixel bar.
                BitmapFont.drawText(g, skipText, (midlet.width - BitmapFont.stringWidth(skipText, fontSize)) / 2, midlet.height - textBottomMargin, 0, fontSize, 2);
                // Each repaint in this state restarts sound 0.
                midlet.stopSound();
                midlet.playSound(0);
                introActive = true;
                return;
            } else {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(logoImage, midlet.width / 2, midlet.height / 2, Graphics.HCENTER | Graphics.VCENTER);
                return;
            }
        } catch (IOException ioe) {
            System.out.println("welcome paint exception =" + ioe);
            g.drawString("This is splash Screen", 0, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
        return;
    }

    public final void keyPressed(int k) {
        if (introActive) {
            midlet.set(1);
        }
    }

    public final void run() {
        // Set before sleeping so that a showNotify during the pause does not start the thread
        // again.
        loaded = true;
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException ie) {
        }
        introReady = true;
        repaint();
    }
}
