/*
 * Drives the shared sketch window the way a person would, with clicks, drags, keys, drops and
 * answered file dialogs, and checks what each job visibly produces. The checks cover preview
 * sizes, pixel arrays before and after a change, controller values, the window title, files
 * written next to the photo, and the contents of setting.txt. Each test inherits the window from
 * Sketch, whose @Before returns to the main tab with no frame mode. Tests that move radios or
 * sliders mostly put them back at the end so later tests start from the defaults. j01 starts its
 * own windows and j14 its own JVM, so that setting.txt is read at start and written at quit
 * without touching the shared window.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.Test;

import controlP5.Textlabel;
import processing.core.PApplet;

/** One test for each job of jobs.md, through the started window. */
public class JobsTest extends Sketch {
	/**
	 * Drops a 480×320 photo and returns it so tests can find the _effected files saved next to it,
	 * or compare against its size.
	 */
	File dropPhoto() throws Exception {
		File photo = photo(tmp.getRoot(), "photo.jpg", 480, 320);
		drop(s, photo);
		return photo;
	}

	/**
	 * Textlabel keeps its text in a private field, so the label is read by reflection to compare
	 * what it shows.
	 */
	static String text(Textlabel label) throws Exception {
		Field text = Textlabel.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(label);
	}

	@Test
	public void j01_startOpensTheWindowAndReadsSettingTxt() throws Exception {
		File setting = new File("setting.txt");
		setting.delete();
		sketch_toycamera_21 fresh = start();
		assertEquals(730, fresh.width);
		assertEquals(476, fresh.height);
		assertEquals("500", fresh.editmaxsize.getText());
		assertEquals(0, fresh.controlP5.controller("radiolens").value(), 0);
		assertEquals(0, fresh.controlP5.controller("radiotexture").value(), 0);
		assertNotNull(fresh.logo);
		assertNotNull(fresh.drop);
		for (String name : new String[] { "slider_ctl0", "slider_ctl8", "radio", "radiolens", "radiotexture", "myList",
				"preview", "savefile", "loadfile", "copy", "paste", "help", "bwList", "slider_bw2", "radiojpg", "resize",
				"maxsize", "overwritedpi", "editdpi", "toggleexif", "name", "License Key", "regist", "text",
				"slider_textsize", "regist_web", "slider_zoom", "radiodest", "togglefuta", "radiopola" }) {
			assertNotNull(name, fresh.controlP5.controller(name));
		}
		close(fresh);
		assertTrue(setting.exists());

		// zoom=2.0 is stored, but the slider comes back as 1.5 and the window as 1095×714, which
		// is 730×1.5 by 476×1.5.
		FileWriter w = new FileWriter(setting);
		w.write("jpg=1\nresize=1\nmaxsize=640\nname=Alice\nserial=0123456789\ntext=hello\nzoom=2.0\n");
		w.close();
		sketch_toycamera_21 zoomed = start();
		assertEquals(1095, zoomed.width);
		assertEquals(714, zoomed.height);
		assertEquals(1.5f, zoomed.controlP5.controller("slider_zoom").value(), 0.001f);
		assertEquals(1f, zoomed.controlP5.controller("radiojpg").value(), 0);
		assertEquals("640", zoomed.editmaxsize.getText());
		assertEquals("hello", zoomed.edittext.getText());
		assertEquals("Alice", zoomed.editname.getText());
		assertEquals(0, zoomed.regist);
		close(zoomed);
		setting.delete();
	}

	@Test
	public void j02_loadButtonShowsThePhotoWithTheEffect() throws Exception {
		File photo = photo(tmp.getRoot(), "loaded.png", 480, 320);
		// The answering thread starts before the click because the dialog may hold the clicking
		// thread until it closes. join makes sure the file was picked before the checks run.
		Thread answer = answerDialog(photo);
		click(s, LOAD_X, BUTTON_Y);
		answer.join();
		assertEquals(photo.getAbsolutePath(), s.filename);
		// A 480×320 photo previews at 300×200, a scale of 0.625 on both sides.
		assertEquals(300, s.previewsrcimg.width);
		assertEquals(200, s.previewsrcimg.height);
		assertFalse(Arrays.equals(pixels(s.previewsrcimg), pixels(s.previeweffimg)));
	}

	@Test
	public void j03_droppingTwoFilesSavesEach() throws Exception {
		File a = photo(tmp.getRoot(), "a.jpg", 400, 300), b = photo(tmp.getRoot(), "b.png", 300, 400);
		drop(s, a, b);
		assertEquals(b.getAbsolutePath(), s.filename);
		// b is the last file dropped, so it stays loaded. Its 300-pixel width previews as 225, a
		// scale of 0.75. Each saved file still keeps its full width.
		assertEquals(225, s.previewsrcimg.width);
		assertEquals(400, ImageIO.read(new File(a.getPath() + "_effected.png")).getWidth());
		assertEquals(300, ImageIO.read(new File(b.getPath() + "_effected.png")).getWidth());
	}

	@Test
	public void j04_pasteTakesTheClipboardImage() throws Exception {
		BufferedImage img = ImageIO.read(photo(tmp.getRoot(), "clip.png", 200, 150));
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(transferable(DataFlavor.imageFlavor, img), null);
		click(s, PASTE_X, BUTTON_Y);
		assertEquals(200, s.srcimg.width);
		assertEquals(150, s.previeweffimg.height);
		// A pasted image has no file behind it, so filename is left empty.
		assertEquals("", s.filename);

		// With only text on the clipboard, paste must report failure in the title instead of
		// changing the photo.
		clipboard.setContents(new StringSelection("no image"), null);
		click(s, PASTE_X, BUTTON_Y);
		assertTrue(s.frame.getTitle().endsWith("can not paste."));
	}

	@Test
	public void j05_aSliderRendersThePreviewAgainOnRelease() throws Exception {
		dropPhoto();
		int[] before = pixels(s.previeweffimg);
		// Row 6 sits at y = 60 + 6×35 + 7 = 277. Dragging from x 370 to 605 should land near 211,
		// and editing must be back to 0 after the release.
		drag(s, SLIDER_X + 5, TOP + 6 * ROW + 7, SLIDER_X + 240, TOP + 6 * ROW + 7);
		assertEquals(211, value("slider_ctl6"), 1);
		assertEquals(0, s.editing);
		assertFalse(Arrays.equals(before, pixels(s.previeweffimg)));
	}

	@Test
	public void j06_blackAndWhiteShowsItsSettingsTab() throws Exception {
		dropPhoto();
		// Radio item 6 is at y = 367 + 6×14 = 451. Every preview pixel must then have equal red,
		// green and blue.
		click(s, SLIDER_X + 5, RADIO_Y + 6 * 14);
		assertEquals(6, value("radio"), 0);
		for (int p : pixels(s.previeweffimg)) {
			assertTrue((p & 0xff) == (p >> 8 & 0xff) && (p & 0xff) == (p >> 16 & 0xff));
		}
		click(s, TAB_BW_X, TAB_Y);
		assertEquals("bwsettings", s.controlP5.window(s).currentTab().name());
		// Clicks on the bw tab's first and fourth rows must give weights 19 and 44 while the total
		// label still reads 100.
		click(s, SLIDER_X + 15, 172);
		click(s, SLIDER_X + 15, 172 + 3 * 14);
		assertEquals(19, value("slider_bw0"), 0);
		assertEquals(44, value("slider_bw1"), 0);
		assertEquals("TOTAL 100", text(s.label_bwtotal));
		// Returns to the main tab and picks radio item 1 so later tests see the usual effect.
		click(s, TAB_MAIN_X, TAB_Y);
		click(s, SLIDER_X + 5, RADIO_Y + 14);
	}

	@Test
	public void j07_lensAndTextureChangeThePreview() throws Exception {
		dropPhoto();
		int[] before = pixels(s.previeweffimg);
		click(s, LENS_X, RADIO_Y + 14);
		assertEquals(1, value("radiolens"), 0);
		int[] lens = pixels(s.previeweffimg);
		assertFalse(Arrays.equals(before, lens));
		click(s, LENS_X, TEXTURE_Y + 2 * 14);
		assertEquals("tex2.jpg", s.texturename);
		assertFalse(Arrays.equals(lens, pixels(s.previeweffimg)));
		// Puts lens and texture back on their first items.
		click(s, LENS_X, RADIO_Y);
		click(s, LENS_X, TEXTURE_Y);
	}

	@Test
	public void j08_coverOpenAddsALightLeakAndCtrlFPicksAnother() throws Exception {
		dropPhoto();
		int[] closed = pixels(s.previeweffimg);
		click(s, FRAME_X, RADIO_Y);
		assertEquals(1, s.futamode);
		int[] open = pixels(s.previeweffimg);
		assertFalse(Arrays.equals(closed, open));
		int dir = s.futadir;
		// Ctrl+F is sent with char 6, the control character that key combination produces. The
		// direction must step by one and wrap after 3.
		key(s, KeyEvent.VK_F, (char) 6, InputEvent.CTRL_DOWN_MASK);
		assertEquals((dir + 1) % 4, s.futadir);
		assertFalse(Arrays.equals(open, pixels(s.previeweffimg)));
		// A second click on the same radio turns the cover off again.
		click(s, FRAME_X, RADIO_Y);
	}

	@Test
	public void j09_polaFrameCropIsDraggedInThePreview() throws Exception {
		click(s, FRAME_X, FRAME_Y + 14);
		assertEquals(1, s.polamode);
		drop(s, photo(tmp.getRoot(), "wide.jpg", 600, 300));
		// The wide 600×300 photo is cut to the pola crop, whose preview is 217×225.
		assertEquals(217, s.previewsrcimg.width);
		assertEquals(225, s.previewsrcimg.height);
		int[] before = pixels(s.previeweffimg);
		mouse(s, MouseEvent.MOUSE_PRESSED, 180, 200, MouseEvent.BUTTON1);
		mouse(s, MouseEvent.MOUSE_DRAGGED, 120, 200, MouseEvent.BUTTON1);
		assertEquals(1, s.pola_move);
		// Dragging 60 pixels left from x 180 to 120 should move the crop to (116.5 + 60) / 233 ≈
		// 0.758, where 116.5 is half of 233.
		assertEquals((116.5f + 60) / 233, s.pola_position, 0.001f);
		mouse(s, MouseEvent.MOUSE_RELEASED, 120, 200, MouseEvent.BUTTON1);
		assertEquals(0, s.pola_move);
		assertFalse(Arrays.equals(before, pixels(s.previeweffimg)));
	}

	@Test
	public void j10_presetListCtrlRAndEsc() throws Exception {
		// The click at (40,45) opens the preset list, and the row 12 pixels lower picks an entry
		// that sets ctl0 to 63 and ctl7 to 230.
		click(s, 40, 45);
		click(s, 40, 45 + 12);
		assertEquals(63, value("slider_ctl0"), 0);
		assertEquals(230, value("slider_ctl7"), 0);
		// Ctrl+R (char 18) gives random settings, so only their ranges are checked.
		key(s, KeyEvent.VK_R, (char) 18, InputEvent.CTRL_DOWN_MASK);
		assertTrue(value("slider_ctl7") >= 128);
		assertTrue(value("radio") >= 0 && value("radio") <= 7);
		set("slider_ctl0", 100);
		// Esc must close the open list, so the later click at the entry's position picks nothing
		// and ctl0 keeps 100. recall_preset then restores the defaults.
		click(s, 40, 45);
		key(s, KeyEvent.VK_ESCAPE, (char) 27, 0);
		click(s, 40, 45 + 12);
		assertEquals(100, value("slider_ctl0"), 0);
		s.recall_preset();
	}

	@Test
	public void j11_previewToggleShowsTheUntouchedPhoto() throws Exception {
		dropPhoto();
		// Turning preview off must show the untouched photo. Window point (181,211) is compared
		// with preview pixel (150,100).
		click(s, PREVIEW_X, BUTTON_Y);
		assertEquals(0, value("preview"), 0);
		assertShown(s.previewsrcimg.get(150, 100));
		click(s, PREVIEW_X, BUTTON_Y);
		assertShown(s.previeweffimg.get(150, 100));
	}

	/**
	 * Polls up to 100 times, redrawing and sleeping 50 ms each time (about 5 s), because drawing
	 * happens on the animation thread. Only the RGB bits are compared, and the final assert
	 * reports the mismatch.
	 */
	void assertShown(int expected) throws Exception {
		for (int i = 0; i < 100 && (s.get(181, 211) & 0xffffff) != (expected & 0xffffff); i++) {
			s.redraw();
			Thread.sleep(50);
		}
		assertEquals(expected & 0xffffff, s.get(181, 211) & 0xffffff);
	}

	@Test
	public void j12_savefileWritesNextToTheSourceWithoutOverwriting() throws Exception {
		File photo = dropPhoto();
		// Two saves: the first writes _effected.png at the photo's full 480×320, and the second
		// must take the -001 name instead of overwriting.
		click(s, SAVE_X, BUTTON_Y);
		click(s, SAVE_X, BUTTON_Y);
		BufferedImage saved = ImageIO.read(new File(photo.getPath() + "_effected.png"));
		assertEquals(480, saved.getWidth());
		assertEquals(320, saved.getHeight());
		assertTrue(new File(photo.getPath() + "_effected-001.png").exists());
	}

	@Test
	public void j13_copyPutsTheProcessedPhotoOnTheClipboard() throws Exception {
		dropPhoto();
		click(s, COPY_X, BUTTON_Y);
		// The clipboard image is wrapped in an ImageIcon to read its size. It must be the full
		// 480×320, not the preview.
		ImageIcon copied = new ImageIcon((Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor));
		assertEquals(480, copied.getIconWidth());
		assertEquals(320, copied.getIconHeight());
		assertTrue(s.frame.getTitle().endsWith("copy complete."));
	}

	@Test
	public void j14_optionsAreStoredOnMainZoomAndQuit() throws Exception {
		// Deleting setting.txt first means whatever the file holds afterwards was written during
		// this test.
		new File("setting.txt").delete();
		click(s, TAB_OPTIONS_X, TAB_Y);
		// (450,170) focuses the maxsize field on the options tab. Five backspaces clear the
		// default "500" before typing, and leaving the tab must store the value.
		click(s, 450, 170);
		for (int i = 0; i < 5; i++) key(s, KeyEvent.VK_BACK_SPACE, '\b', 0);
		type(s, "777");
		click(s, TAB_MAIN_X, TAB_Y);
		Properties stored = new Properties();
		stored.load(new FileInputStream("setting.txt"));
		assertEquals("777", stored.getProperty("maxsize"));
		// Restores maxsize so the shared window keeps its default.
		s.editmaxsize.setValue("500");

		click(s, TAB_OPTIONS_X, TAB_Y);
		// Dragging the zoom slider on the options tab must store 1.5 at once.
		drag(s, SLIDER_X + 5, 367, SLIDER_X + 200, 367);
		stored.load(new FileInputStream("setting.txt"));
		assertEquals("1.5", stored.getProperty("zoom"));
		set("slider_zoom", 1);
		new File("setting.txt").delete();

		// The quit case runs in a child JVM whose working directory is a temporary folder, so its
		// setting.txt lands there. waitFor returning true within 60 s shows the child ended.
		File work = tmp.newFolder("quit");
		Process quit = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "JobsTest").directory(work).inheritIO().start();
		assertTrue(quit.waitFor(60, TimeUnit.SECONDS));
		stored.load(new FileInputStream(new File(work, "setting.txt")));
		assertEquals("1", stored.getProperty("resize"));
	}

	/** j14's own JVM: switches "resize" on, on "options", then quits by the window's close box. */
	public static void main(String[] args) throws Exception {
		sketch_toycamera_21 s = start();
		click(s, TAB_OPTIONS_X, TAB_Y);
		// (380,165) switches on the resize option. The WINDOW_CLOSING event then takes the
		// window's own quit path, which must store it.
		click(s, 380, 165);
		s.frame.dispatchEvent(new WindowEvent(s.frame, WindowEvent.WINDOW_CLOSING));
	}

	@Test
	public void j15_aWrongKeyStaysDemoAndTheWebPagesOpen() throws Exception {
		// The launcher script appends its first argument to opened.txt. It is put into PApplet's
		// static openLauncher by reflection, so opened web pages are recorded in that file.
		File opened = new File(tmp.getRoot(), "opened.txt"), launcher = tmp.newFile("launcher.sh");
		Files.write(launcher.toPath(), ("#!/bin/sh\necho \"$1\" >> " + opened + "\n").getBytes());
		launcher.setExecutable(true);
		Field openLauncher = PApplet.class.getDeclaredField("openLauncher");
		openLauncher.setAccessible(true);
		openLauncher.set(null, launcher.getPath());

		click(s, TAB_OPTIONS_X, TAB_Y);
		// Types a name and a wrong key and presses the register button at (560,310). The key must
		// leave regist at 0 and the label on DEMO.
		click(s, 400, 270);
		type(s, "Alice");
		click(s, 400, 310);
		type(s, "0123456789abcdef");
		click(s, 560, 310);
		assertEquals(0, s.regist);
		assertEquals("Status : DEMO", text(s.label_regist));
		// (620,310) on options and (230,8) on main each open a page. The loop waits up to about 5
		// s for both lines to be written.
		click(s, 620, 310);
		click(s, TAB_MAIN_X, TAB_Y);
		click(s, 230, 8);
		for (int i = 0; i < 100 && (!opened.exists() || Files.readAllLines(opened.toPath()).size() < 2); i++) Thread.sleep(50);
		assertTrue(Files.readAllLines(opened.toPath()).containsAll(
				Arrays.asList("http://www.vendor.example/app/#buy", "http://www.vendor.example/app/")));
	}

	@Test
	public void j16_rightClickMenuSavesAndLoadsPresetsAndRotates() throws Exception {
		// Starts from the defaults so the saved preset holds ctl0 = 170.
		s.recall_preset();
		dropPhoto();
		int[] before = pixels(s.previeweffimg);
		File preset = new File(tmp.getRoot(), "my.preset");
		menuItem("Save preset ...", preset);
		Properties saved = new Properties();
		saved.load(new FileInputStream(preset));
		assertEquals("170.0", saved.getProperty("slider_ctl0"));

		set("slider_ctl0", 20);
		menuItem("Load preset ...", preset);
		assertEquals(170, value("slider_ctl0"), 0);
		assertArrayEquals(before, pixels(s.previeweffimg));

		// Rotating by 90 must swap the 480×320 photo to 320×480.
		menuItem("Rotate 90", null);
		assertEquals(320, s.srcimg.width);
		assertEquals(480, s.srcimg.height);
	}

	/**
	 * A right press with the popup-trigger flag opens the context menu, and the first element of
	 * the selected path is that popup. The item is found by its label, and the test fails with
	 * that label if no item matches.
	 */
	void menuItem(String label, File answer) throws Exception {
		mouse(s, MouseEvent.MOUSE_PRESSED, 600, 450, MouseEvent.BUTTON3);
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		for (Component c : menu.getComponents()) {
			if (label.equals(((JMenuItem) c).getText())) {
				// The menu is hidden first, as a real pick would close it. The dialog thread
				// starts before doClick because the item may open a file dialog that holds this
				// thread.
				menu.setVisible(false);
				Thread t = answer == null ? null : answerDialog(answer);
				((JMenuItem) c).doClick();
				if (t != null) t.join();
				return;
			}
		}
		fail(label);
	}
}
