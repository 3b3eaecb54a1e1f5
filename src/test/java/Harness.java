import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the real MIDlet once per test JVM in headless MicroEmulator, hands tests the running
 * instance and presses keys on the screen it shows.
 */
public final class Harness {

	private static Main midlet;

	private static EditorCanvas canvas;

	private static Common emulator;

	public static synchronized Main midlet() {
		if (midlet == null) {
			try {
				// Headless.main's own start, kept so that restart can start the MIDlet again on
				// the same record stores.
				Field field = Headless.class.getDeclaredField("emulator");
				field.setAccessible(true);
				// A new Headless builds the Common, and reading its field keeps the emulator
				// reachable after the first start.
				emulator = (Common) field.get(new Headless());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			// Memory record stores live as long as this JVM. Files the MIDlet writes under c/
			// appear under target/home/.microemulator/filesystem.
			emulator.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem", "Main")),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			// The first start also goes through restart, with old still null.
			restart();
		}
		return midlet;
	}

	/**
	 * Starts the MIDlet again, as the phone's next start after an exit; the record stores stay.
	 */
	public static synchronized void restart() {
		// The old instance is kept so the wait only ends on a new one that already shows the
		// editor canvas. Without that, canvas would be read too early.
		Main old = midlet;
		emulator.initMIDlet(true);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != old && MIDletBridge.getCurrentMIDlet() instanceof Main
				&& ((Main) MIDletBridge.getCurrentMIDlet()).display.getCurrent() instanceof EditorCanvas);
		midlet = (Main) MIDletBridge.getCurrentMIDlet();
		canvas = (EditorCanvas) midlet.display.getCurrent();
	}

	public static EditorCanvas canvas() {
		// Starts the MIDlet on first use.
		midlet();
		return canvas;
	}

	public static FileBrowser browser() {
		return canvas().browser;
	}

	public static Displayable current() {
		return midlet().display.getCurrent();
	}

	/**
	 * Presses and releases each key on the canvas shown now (the editor or a FileList), on the
	 * display's event thread as the phone does.
	 */
	public static void keys(int... codes) {
		for (int code : codes) {
			// The screen is read again for each key, since a key may change it.
			Displayable d = current();
			// The check runs on the test thread so the failure reaches JUnit.
			if (!(d instanceof EditorCanvas) && !(d instanceof FileList))
				Assert.fail("no canvas shown: " + d);
			onEventThread(() -> {
				if (d instanceof EditorCanvas) {
					((EditorCanvas) d).keyPressed(code);
				} else {
					((FileList) d).keyPressed(code);
					((FileList) d).keyReleased(code);
				}
			});
		}
	}

	/**
	 * Runs the action on the display's event thread and waits for it.
	 */
	public static void onEventThread(Runnable action) {
		// An array lets the lambda set the flag. Setting it in finally ends the wait even when the
		// action throws on the event thread.
		boolean[] done = new boolean[1];
		midlet().display.callSerially(() -> {
			try {
				action.run();
			} finally {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	/**
	 * Runs the action on the event thread and waits one more event: a screen it sets shows only
	 * in a later one.
	 */
	public static void run(Runnable action) {
		onEventThread(action);
		// The empty action is queued after the one that changed the screen, so the change is
		// visible on return.
		onEventThread(() -> { });
	}

	/**
	 * Chooses the editor menu's item of that id.
	 */
	public static void menu(int id) {
		run(() -> browser().onSelect(id));
	}

	/**
	 * Gives the command to the screen shown now.
	 */
	public static void command(Command c) {
		// Read before queueing, so the command goes to the screen shown at the time of the call.
		Displayable d = current();
		run(() -> browser().commandAction(c, d));
	}

	/**
	 * Ticks or clears one box of the display settings (screen 6) and confirms the form.
	 */
	public static void display(int box, boolean on) {
		menu(71);
		((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(box, on);
		command(MenuCommands.confirm);
	}

	/**
	 * Types text as a PC keyboard does: each character arrives as its code.
	 */
	public static void type(String text) {
		for (int i = 0; i < text.length(); i++)
			keys(text.charAt(i) == '\n' ? -5 : text.charAt(i));
	}

	public static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to 10 s, then fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				Assert.fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
