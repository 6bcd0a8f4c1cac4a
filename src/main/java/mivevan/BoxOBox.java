/*
 * Runs a menu-driven maze game on a MIDP device. A single shared LevelMenuCanvas is refilled for
 * each menu state held in menuNo. commandAction reads menuNo and the highlighted index, then
 * either rebuilds the menu through addToMenu, shows the help canvas, or starts a level on the
 * MazeView by resetting the Bird through loadMap. The set method is the entry point that creates
 * the menu on first use and shows it. A sound on/off flag is kept in a record store, and looped
 * MIDI playback is driven by playSound and stopSound.
 */
package mivevan;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BoxOBox extends MIDlet implements CommandListener {

	/**
	 * Holds the index of the grid cell chosen in the level menu, and set(2) and set(6) reuse it to
	 * restore the highlight. Case 7 of commandAction sets it to menu.selected.
	 */
	public boolean midletPaused = false;
	public LevelMenuCanvas menu;
	public int menuNo;
	/**
	 * Built during field initialisation, before the constructor body runs, so it exists before any
	 * menu action can show it.
	 */
	GameScreen helpCanvas = new GameScreen(this);
	/**
	 * Loads the text resource at path "/Game.txt", from which the help screens read their "Help2"
	 * entry.
	 */
	private TextTable textResource = new TextTable("/" + "Game" + ".txt");
	public Command backCommand;
	private Command exitCommand;
	private Command okCommand;

	private Player soundPlayer;

	public MazeView mGameV;
	public boolean share = true;
	public boolean sharewithfrn = false;
	public int sharecount = 10;

	private static StringBuffer logBuffer = new StringBuffer();
	public static final String[] aboutText = { "", "", "ExampleStudio", "", "",
			"", "http://www.studio.example" };
	/**
	 * width and height are set to 128 and 160 by setScreen, whatever the real screen size.
	 */
	public int width;
	public int height;
	public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Filled in from the record store elsewhere and flipped by the sound toggles. It is read by
	 * playSound and by the options menu label.
	 */
	public boolean midletsound;
	public byte[] soundRecord;
	public boolean menuglage = true;
	public boolean levelmenu;
	GameStorage session;
	/**
	 * Read only when back is pressed on touch devices: values 0 and 2 send back to the game view,
	 * and value 1 sends it to the menu.
	 */
	public int gamestep;
	public int level = 1;
	public boolean levelscreen;
	private Bird ball;

	public int frameRate;

	public int mStepCount = 0;
	public int mCurrentMap = 1;
	public int moves = 0;
	private boolean soundPlaying;

	/**
	 * The index highlighted in the menu when OK arrives. Some branches reset it to a fixed value
	 * so that a later set call restores a chosen highlight.
	 */
	private int selection;
	int leftSoftKey;
	int rightSoftKey;

	public void initialize() {

	}

	/**
	 * The constructor calls this before it assigns display, mGameV and ball, so nothing here may
	 * use those fields. The splash screen is prepared by setScreen before it is made current.
	 */
	public void startMIDlet() {
		Display display = getDisplay();
		session = new GameStorage();
		session.load();

		mainScreen = new SplashScreen(this);
		setScreen(mainScreen);
		display.setCurrent(mainScreen);
		session.load();
	}

	/**
	 * Goes back to the level-select grid, keeping the current selection.
	 */
	public void resumeMIDlet() {

		set(7);

	}

	/**
	 * Goes back to the main menu, with its highlight chosen by set(1).
	 */
	public void resumemainMIDlet() {

		set(1);
	}

	public static void backLightOn() {
	}

	/**
	 * Switch display to the specified Displayable.
	 */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		// The menu must already exist, because this line reads menu.selectCommand. The set method
		// creates the menu.
		if ((command == okCommand) || (command == menu.selectCommand)) {
			selection = menu.getSelectedIndex();

			// Dispatches on the menu that is showing, which can be 1 for the main menu, 2, 6 for
			// options, or 7 for the level grid.
			switch (menuNo) {

			case 1:

				switch (selection) {

				case 0:
					sharewithfrn = true;
					menuNo = 7;

					// On touch devices levelscreen is also raised, so the level grid is marked as
					// the active screen for pointer input.
					levelmenu = true;
					if (mGameV.hasPointerInput())
						levelscreen = true;

					menu.setSelectedIndex(0);
					this.selection = 0;

					addToMenu(this.menuNo);

					break;

				case 1:
					try {
						// Under MIDP, platformRequest returns true when the MIDlet must exit
						// before the host can serve the request. The app then shuts down;
						// otherwise the main menu is rebuilt in place.
						if (platformRequest("http://store.ovi.com/publisher/ExampleStudio")) {
							destroyApp(true);
							notifyDestroyed();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					menu.setSelectedIndex(this.selection);
					addToMenu(this.menuNo);
					break;

				case 2:
					menuNo = 6;

					menu.setSelectedIndex(0);
					this.selection = 2;
					addToMenu(this.menuNo);
					break;

				default:

					break;

				}

				break;

			case 2:
				switch (selection) {
				case 0:
					// The new value is written as a single byte through DataOutputStream, and
					// addToMenu then rebuilds the menu.
					midletsound = !(midletsound);
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
						try {
							dos.writeBoolean(midletsound);

						} catch (Exception ex) {
						}
						byte[] data = baos.toByteArray();
						// The sound flag is stored as one boolean in the first record of the
						// "Mivevan" store. The first write adds it, since record IDs start at 1,
						// and later writes overwrite record 1.
						RecordStore rStore;
						if ((rStore = RecordStore.openRecordStore("Mivevan",
								true)).getNumRecords() == 0) {
							rStore.addRecord(data, 0, data.length);
						} else {
							rStore.setRecord(1, data, 0, data.length);
						}
						try {
							baos.flush();
							baos.close();
							rStore.closeRecordStore();
						} catch (Exception ex) {

						}
						if (midletsound) {
							playSound(0);
						} else {
							stopSound();
						}
						// Setting selection to 3 means that a later set(2), reached through back,
						// highlights index 3.
						this.selection = 3;
						addToMenu(this.menuNo);
					} catch (RecordStoreException d) {
						d.printStackTrace();
					}
					break;
				default:

				}
				break;

			case 6:
				switch (selection) {
				case 0:
					midletsound = !(midletsound);

					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
						try {
							dos.writeBoolean(midletsound);

						} catch (Exception ex) {
						}
						byte[] data = baos.toByteArray();
						RecordStore rStore;
						// The same single-record layout as the toggle above: the first save adds
						// record 1, and later saves overwrite it. Errors from flushing or closing
						// are ignored, so the sound change still takes effect.
						if ((rStore = RecordStore.openRecordStore(
								"Mivevan", true)).getNumRecords() == 0) {
							rStore.addRecord(data, 0, data.length);
						} else {
							rStore.setRecord(1, data, 0,
									data.length);
						}
						try {
							baos.flush();
							baos.close();
							rStore.closeRecordStore();
						} catch (Exception ex) {

						}
						if (midletsound) {
							playSound(0);
						} else {
							stopSound();
						}

						// Rebuilding the options menu swaps the first label between SOUND ON and
						// SOUND OFF, since addToMenu reads midletsound.
						menu.setSelectedIndex(selection);
						this.selection = 3;
						addToMenu(this.menuNo);
					} catch (RecordStoreException d) {
						System.out.println("sound===========" + d);
						d.printStackTrace();
					}
					break;

				// Shows the "Help2" text on the help canvas. Setting menuNo to 4 sends back, on
				// touch devices, to helpCanvas.keyPressed(-7).
				case 1:

					menuNo = 4;

					helpCanvas.setBackgroundColor(16, 52, 68);
					helpCanvas.setTextColor(255, 255, 255);
					helpCanvas.setText(this.textResource.lookup("Help2"));
					this.helpCanvas.backFlag = true;
					this.menu.setSelectedIndex(1);
					display.setCurrent(helpCanvas);
					this.selection = 1;
					break;

				case 2:

					// Opens menu 5, which is five unlabeled items. Back on a keypad device returns
					// from it to options through set(6).
					menuNo = 5;

					menu.setSelectedIndex(0);
					this.selection = 2;
					addToMenu(this.menuNo);
					break;
				case 3:
					// Shows the same "Help2" text as item 1, but with menuNo 8. On a keypad device
					// back from here calls set(2) instead of doing nothing.
					menuNo = 8;

					helpCanvas.setBackgroundColor(16, 52, 68);
					helpCanvas.setTextColor(255, 255, 255);
					helpCanvas.setText(this.textResource.lookup("Help2"));
					this.helpCanvas.backFlag = true;
					this.menu.setSelectedIndex(1);
					display.setCurrent(helpCanvas);
					try {
						sharewithfrn = true;
						menu.setSelectedIndex(selection);
					} catch (Exception e) {
						System.out.println("e====" + e);
					}
					break;
				default:
					break;

				}

				break;

			case 7:
				levelmenu = true;

				// Grid cells are zero-based and levels one-based, so cell 0 starts level 1 and
				// cell 50 starts level 51.
				this.level = menu.selected + 1;

				mGameV.buildTiles(this.level);
				mGameV.resetCounters();
				frameRate = 12;

				// loadMap also moves the ball off the grid and resets the step count, so it must
				// run before the view is shown.
				loadMap(level);
				// frameRate is set to 12 just above, so the game view's fps becomes 12.
				mGameV.fps = frameRate;

				// Points the ball at the view whose tiles were just rebuilt.
				setMazeView(mGameV);
				backLightOn();

				display.setCurrent(mGameV);
				menu.setSelectedIndex(menu.selected);
				this.selection = menu.selected;
				break;

			default:

				break;
			}
		} else if (command == exitCommand) {

			stopSound();
			destroyApp(true);
			notifyDestroyed();

		} else if (command == backCommand) {

			// On keypad devices, back changes screens directly. On touch devices, back is passed as
			// key code -7 to whichever canvas is active, which then handles it.
			if (!menu.supportsPointer()) {
				// Keypad back map: from options or the level grid, set(1) opens the main menu.
				// Leaving options there highlights index 2, OPTIONS. From 2 or 8 the main menu
				// keeps the old selection, and from 5 the options menu opens.
				if ((menuNo == 6) || (menuNo == 7)) {
					set(1);
				} else if ((menuNo == 2) || (menuNo == 8)) {
					set(2);
				} else if (menuNo == 5) {
					set(6);
				}
			} else {
				// On touch devices back is delivered as key -7 to whichever screen owns it: the
				// help canvas for menus 3, 4 and 8, otherwise the game view or menu depending on
				// gamestep.
				if ((menuNo == 4) || (menuNo == 8) || (menuNo == 3)) {
					helpCanvas.keyPressed(-7);
				} else if ((gamestep == 2) || (gamestep == 0)) {
					mGameV.keyPressed(-7);
				} else if (gamestep == 1) {
					if (this.menuNo != 1) {
						// The host sends the soft key's press here as the command, so it arms
						// back as a key press would; the key's release then finds it spent.
						menu.actionReady = true;
						menu.keyReleased(-7);
					}
				}
			}

		}
	}

	public void addToMenu(int menuNo) {

		// Every call starts from an empty menu, so the item indices of one menu state never mix
		// with those of another.
		menu.clearItems();

		switch (menuNo) {

		case 1:

			menu.clearItems();

			try {
				menu.addItem("NEW GAME");
				menu.addItem("MORE APPS");
				menu.addItem("OPTIONS");

				// OK always goes in slot 0. Only keypad devices get slot 1, Exit here and Back in
				// the other menus, and only they get this class as the command listener at this
				// point.
				menu.setCommand(getOkCommand(), 0);
				if (!menu.supportsPointer()) {
					menu.setCommand(getExitCommand(), 1);
					menu.setCommandListener(this);
				}

			} catch (Exception e) {

			}
			break;

		case 5:

			menu.clearItems();

			try {
				// Five items with empty labels. The canvas is left to draw them, so only their
				// positions 0 to 4 matter here.
				menu.addItem("");
				menu.addItem("");
				menu.addItem("");
				menu.addItem("");
				menu.addItem("");
				menu.setCommand(getOkCommand(), 0);
				if (!menu.supportsPointer()) {
					menu.setCommand(getBackCommand(), 1);
					menu.setCommandListener(this);
				}

			} catch (Exception e) {

			}
			break;

		case 6:

			menu.clearItems();

			try {
				// The label names the action the toggle will perform, not the current state.
				if (midletsound)
					menu.addItem("SOUND OFF");
				else
					menu.addItem("SOUND ON");
				menu.addItem("ABOUT US");
				menu.addItem("HELP");
				menu.addItem("SCORE");

				menu.setCommand(getOkCommand(), 0);
				if (!menu.supportsPointer()) {
					menu.setCommand(getBackCommand(), 1);
					menu.setCommandListener(this);
				}

			} catch (Exception e) {

			}
			break;

		case 7:

			// The empty items go to index 0 uncounted, so the 51 labels "1" to "51" that follow
			// still start at index 0 and the grid holds 51 entries.
			for (int i = 0; i < 51; i++) {
				menu.appendEmptyItem(0);
			}
			menu.setTitle("NEW GAME");
			try {

				for (int i = 0; i < 51; i++) {

					menu.addItem("" + (i + 1));

				}

			} catch (Exception e) {

			}
			menu.setCommand(getOkCommand(), 0);
			if (!menu.supportsPointer()) {
				menu.setCommand(getBackCommand(), 1);
				menu.setCommandListener(this);
			}
			break;

		}

		// On touch devices, every menu except the main one gets the back command here, after
		// the switch, so no case needs to add it itself.
		if (menu.supportsPointer() && menuNo != 1) {

			menu.addCommand(backCommand);
			menu.setCommandListener(this);
		}
	}

	/**
	 * Each getter creates its command once and then returns that same object. This matters because
	 * commandAction compares commands by identity.
	 */
	public Command getOkCommand() {
		if (okCommand == null) {
			okCommand = new Command("COMMAND_OK", Command.OK, 1);
		}
		return okCommand;
	}

	/**
	 * The constructor already assigns backCommand, with the label "Back". This getter therefore
	 * returns that command and never builds the "COMMAND_BACK" one.
	 */
	public Command getBackCommand() {
		if (backCommand == null) {
			backCommand = new Command("COMMAND_BACK", Command.BACK, 0);
		}
		return backCommand;
	}

	public Command getExitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command("COMMAND_EXIT", Command.EXIT, 1);
		}
		return exitCommand;
	}

	/**
	 * Every screen uses a fixed 128x160 size and the soft key codes -6 and -7, whatever the real
	 * canvas size is.
	 */
	public void setScreen(Canvas screen) {

		width = 128;
		height = 160;

		// Full-screen mode hides the host's command bar on this canvas.
		screen.setFullScreenMode(true);

		leftSoftKey = -6;
		rightSoftKey = -7;

	}

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * Exit the MIDlet.
	 */
	public void exitMIDlet() {
		// Passes a null displayable before the MIDlet tears itself down.
		switchDisplayable(null, null);
		destroyApp(true);
		notifyDestroyed();
	}

	private static BoxOBox instance;
	private SplashScreen mainScreen;
	public Display display;

	/**
	 * The order matters: startMIDlet shows the splash screen before mGameV, ball and the back
	 * command exist. Those objects must be created before any menu or level code runs.
	 */
	public BoxOBox() {
		initialize();
		startMIDlet();
		display = Display.getDisplay(this);
		BitmapFont.init();
		instance = this;

		mGameV = new MazeView(this);
		ball = new Bird(this, 0, 0);
		backCommand = new Command("Back", Command.BACK, 0);

	}

	/**
	 * Only types 1, 2, 6 and 7 do anything; any other value is ignored. Each handled type creates
	 * the shared menu on first use. The menu is set current only when it is not already, since
	 * setting the current screen again makes the host hide it.
	 */
	public void set(int type) {

		// Type 1 highlights OPTIONS (index 2) when it is coming back from the options menu, and
		// NEW GAME (index 0) otherwise.
		if (type == 1) {

			if (menu == null)
				menu = new LevelMenuCanvas(this, this);

			if (menuNo == 6) {

				menuNo = 1;
				addToMenu(this.menuNo);
				menu.setSelectedIndex(2);

			} else {

				menuNo = 1;
				addToMenu(this.menuNo);
				menu.setSelectedIndex(0);

			}
			Display display = getDisplay();
			if (display.getCurrent() != menu)
				display.setCurrent(menu);

		} else if (type == 2) {

			if (menu == null)
				menu = new LevelMenuCanvas(this, this);

			menuNo = 1;
			addToMenu(this.menuNo);
			menu.setSelectedIndex(selection);
			Display display = getDisplay();
			if (display.getCurrent() != menu)
				display.setCurrent(menu);

		} else if (type == 7) {

			if (menu == null)
				menu = new LevelMenuCanvas(this, this);

			menuNo = 7;
			addToMenu(this.menuNo);
			menu.setSelectedIndex(selection);
			Display display = getDisplay();
			if (display.getCurrent() != menu)
				display.setCurrent(menu);

		} else if (type == 6) {

			if (menu == null)
				menu = new LevelMenuCanvas(this, this);

			menuNo = 6;
			addToMenu(this.menuNo);
			menu.setSelectedIndex(selection);
			Display display = getDisplay();
			if (display.getCurrent() != menu)
				display.setCurrent(menu);

		}

	}

	public void startApp() {

	}

	/**
	 * Pausing releases the player. The flag is left alone, so a later playSound call can start the
	 * music again.
	 */
	public void pauseApp() {

		stopSound();

	}

	public void destroyApp(boolean arg0) {

	}

	/**
	 * Does nothing if sound is off or a track is already playing. Tracks 0 and 1 loop without end,
	 * and track 2 plays once. The method waits half a second before starting, and marks the track
	 * as playing only if start succeeds.
	 */
	public void playSound(int select) {
		if (midletsound) {
			if (!soundPlaying) {

				switch (select) {
				case 0:
					try {

						soundPlayer = Manager.createPlayer(new DataInputStream(
								this.getClass().getResourceAsStream(
										"/sound/0.mid")), "audio/midi");

						soundPlayer.setLoopCount(-1);

					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("First Case" + e);
					} catch (MediaException e) {
						e.printStackTrace();
						System.out.println("First Case1" + e);
					}
					break;

				case 1:
					try {

						soundPlayer = Manager.createPlayer(new DataInputStream(
								this.getClass().getResourceAsStream(
										"/sound/1.mid")), "audio/midi");

						soundPlayer.setLoopCount(-1);

					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("First Case" + e);
					} catch (MediaException e) {
						e.printStackTrace();
						System.out.println("First Case1" + e);
					}
					break;
				case 2:
					try {

						soundPlayer = Manager.createPlayer(new DataInputStream(
								this.getClass().getResourceAsStream(
										"/sound/2.mid")), "audio/midi");

					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("First Case" + e);
					} catch (MediaException e) {
						e.printStackTrace();
						System.out.println("First Case1" + e);
					}

					break;

				}
				try {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					soundPlayer.start();
					this.soundPlaying = true;
				} catch (MediaException e) {
					e.printStackTrace();

				}

			}
		}

	}

	/**
	 * Closes and drops the player and clears soundPlaying, so the next playSound call builds a
	 * fresh player instead of returning early.
	 */
	public void stopSound() {
		if (soundPlayer != null) {
			try {
				soundPlayer.stop();
				soundPlaying = false;
				soundPlayer.deallocate();
				soundPlayer.close();
				soundPlayer = null;
			} catch (MediaException e) {
				e.printStackTrace();
			}

		}
	}

	public void rollBall(Mode direction) {
		// A step is counted only when the ball accepts the move and the view has pendingStart set.
		if (this.ball.startMove(direction)) {
			if (this.mGameV.pendingStart) {
				this.mStepCount++;
			}
		}
	}

	public Bird getBall() {
		return this.ball;
	}

	public void setMazeView(MazeView view) {
		this.ball.setLevel(view);
	}

	/**
	 * commitMove runs before the reset, which finishes any move that is still in progress. The
	 * ball is then placed at -2 in both pixel and grid coordinates, outside the grid, and stays
	 * inactive until the view places it again.
	 */
	public void loadMap(int currentMap) {

		mCurrentMap = currentMap;
		ball.commitMove();
		ball.resetX(-2.0f);
		ball.resetY(-2.0f);
		ball.resetGridX(-2);
		ball.resetGridY(-2);
		mGameV.ballActive = false;
		mStepCount = 0;
		// Restores the default of 12 that commandAction also gives the view's fps.
		frameRate = 12;
		mGameV.resetLayout();
		mGameV.repaint();

	}

}
