import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;
import processing.core.PImage;

/**
 * Starts sketch_toycamera_21 through its own main, as a person does, and drives it with mouse,
 * key and drop events; file dialogs are answered the way a person picks a file in them.
 * Positions are those setup() gives at zoom 1.
 */
class Sketch {
	static final int TAB_MAIN_X = 5, TAB_OPTIONS_X = 50, TAB_BW_X = 110, TAB_Y = 8;
	static final int SLIDER_X = 365, ROW = 35, TOP = 60;
	static final int BUTTON_Y = 380, PREVIEW_X = 35, COPY_X = 90, PASTE_X = 140, LOAD_X = 210, SAVE_X = 280;
	static final int RADIO_Y = 367, LENS_X = 490, FRAME_X = 608, FRAME_Y = 397, TEXTURE_Y = 429;

	static sketch_toycamera_21 shared;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	sketch_toycamera_21 s;

	@Before
	public void mainTabNoFrame() throws Exception {
		s = shared();
		click(s, TAB_MAIN_X, TAB_Y);
		if (s.polamode != 0) click(s, FRAME_X, FRAME_Y);
	}

	float value(String name) {
		return s.controlP5.controller(name).value();
	}

	void set(String name, float value) {
		s.controlP5.controller(name).setValue(value);
	}

	/** The one window the tests share, started with no setting.txt. */
	static synchronized sketch_toycamera_21 shared() throws Exception {
		if (shared == null) {
			new File("setting.txt").delete();
			shared = start();
		}
		return shared;
	}

	/** Quits the window the way its frame does, waiting for the settings it stores on the way. */
	static void close(sketch_toycamera_21 s) throws Exception {
		Thread t = (Thread) field("thread").get(s);
		s.stop();
		t.join(10000);
		s.frame.dispose();
	}

	static sketch_toycamera_21 start() throws Exception {
		// Initialised here, before a window can see the pointer: the toolkit thread waits on this
		// class when the pointer crosses a window, while its initialiser waits on the toolkit.
		Class.forName(MouseEvent.class.getName());
		List<Frame> before = Arrays.asList(Frame.getFrames());
		sketch_toycamera_21.main(new String[0]);
		for (int i = 0; i < 600; i++) {
			for (Frame f : Frame.getFrames()) {
				if (!before.contains(f) && f.getComponentCount() > 0 && f.getComponent(0) instanceof sketch_toycamera_21) {
					sketch_toycamera_21 s = (sketch_toycamera_21) f.getComponent(0);
					if (s.frameCount > 0) return s;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the window did not open");
	}

	/** A press comes after the mouse has moved there: Processing takes mouseX from moves and drags. */
	static void mouse(PApplet s, int id, int x, int y, int button) {
		if (id == MouseEvent.MOUSE_PRESSED) mouse(s, MouseEvent.MOUSE_MOVED, x, y, 0);
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		s.dispatchEvent(new MouseEvent(s, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED || button == 0 ? 0 : mask,
				x, y, 1, button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, button));
		if (id == MouseEvent.MOUSE_RELEASED || !looping(s)) idle(s);
	}

	static void click(PApplet s, int x, int y) {
		mouse(s, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1);
		mouse(s, MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1);
	}

	static void drag(PApplet s, int x0, int y0, int x1, int y1) {
		mouse(s, MouseEvent.MOUSE_PRESSED, x0, y0, MouseEvent.BUTTON1);
		mouse(s, MouseEvent.MOUSE_DRAGGED, x1, y1, MouseEvent.BUTTON1);
		mouse(s, MouseEvent.MOUSE_RELEASED, x1, y1, MouseEvent.BUTTON1);
	}

	static void key(PApplet s, int code, char c, int modifiers) {
		s.dispatchEvent(new KeyEvent(s, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, c));
		s.dispatchEvent(new KeyEvent(s, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, c));
		idle(s);
	}

	static void type(PApplet s, String text) {
		for (char c : text.toCharArray()) key(s, KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
	}

	/**
	 * Waits until the sketch has handled every queued event and drawn the frames asked for, so
	 * that the test's own calls do not run beside a draw (Processing keeps the colour being made
	 * in the renderer). A replayed drop turns looping on until the release, and events wait for
	 * the animation thread's next frame meanwhile.
	 */
	static void idle(PApplet s) {
		try {
			for (int i = 0; i < 500; i++) {
				Thread animation = (Thread) field("thread").get(s);
				if (!looping(s) && !field("redraw").getBoolean(s) && field("mouseEventCount").getInt(s) == 0
						&& (animation == null || animation.getState() == Thread.State.TIMED_WAITING)) return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static boolean looping(PApplet s) {
		try {
			return field("looping").getBoolean(s);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Field field(String name) throws Exception {
		Field f = PApplet.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Drops the files on the window at once, as a file manager does. */
	static void drop(sketch_toycamera_21 s, File... files) {
		DropTarget target = s.getDropTarget();
		final List<File> list = Arrays.asList(files);
		target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(100, 150),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Transferable getTransferable() {
				return transferable(DataFlavor.javaFileListFlavor, list);
			}

			public void acceptDrop(int action) {
			}

			public void dropComplete(boolean success) {
			}
		});
		idle(s);
	}

	/** What a program puts on the clipboard or drags: one flavour of data. */
	static Transferable transferable(final DataFlavor flavor, final Object data) {
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { flavor };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return flavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) {
				return data;
			}
		};
	}

	/** Picks the file in the next file dialog that opens, or cancels it when file is null. */
	static Thread answerDialog(final File file) {
		Thread t = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 400; i++) {
						for (Window w : Window.getWindows()) {
							if (w instanceof FileDialog && w.isShowing()) {
								Thread.sleep(300);
								FileDialog fd = (FileDialog) w;
								if (file != null) {
									fd.setDirectory(file.getParent() + File.separator);
									fd.setFile(file.getName());
								}
								fd.setVisible(false);
								return;
							}
						}
						Thread.sleep(50);
					}
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		};
		t.start();
		return t;
	}

	/** A photo-like test image: a gradient with a red disc and a green box. */
	static File photo(File dir, String name, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		for (int y = 0; y < h; y++) {
			g.setColor(new Color(40 + 180 * y / h, 120, 220 - 180 * y / h));
			g.drawLine(0, y, w, y);
		}
		g.setColor(new Color(200, 40, 30));
		g.fillOval(w / 3, h / 4, w / 3, h / 2);
		g.setColor(new Color(30, 170, 80));
		g.fillRect(w / 10, h * 2 / 3, w / 5, h / 4);
		g.dispose();
		File f = new File(dir, name);
		ImageIO.write(img, name.endsWith(".png") ? "png" : "jpeg", f);
		return f;
	}

	static int[] pixels(PImage img) {
		img.loadPixels();
		return img.pixels.clone();
	}
}
