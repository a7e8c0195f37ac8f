/*
 * Checks the rules behind the jobs, calling the sketch's methods directly as well as through
 * events. It covers licence keys, file naming, JPEG density, frame cropping and captions, the demo
 * mark, settings persistence, colour maths and error paths. @Before restores the default preset on
 * top of Sketch's reset. Tests that switch options put them back, so the shared window stays at
 * its defaults. Saved files are read back with ImageIO and the JPEG metadata tree to compare
 * sizes, pixels and densities.
 */
import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;

import org.apache.sanselan.common.RationalNumber;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

import processing.core.PImage;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest extends Sketch {
	@Before
	public void defaults() {
		// Default sliders mean every effect-based test starts from the same parameters.
		s.recall_preset();
	}

	@Test
	public void licenceStaysDemoForWrongEmptyAndExpiredKeys() throws Exception {
		// Each name and key pair, including an empty key, must leave regist at 0 and the label on
		// DEMO.
		String[][] tries = { { "Alice", "0123456789abcdef" }, { "Alice", "" }, { "ACADEMIC:AA", "0123456789" } };
		for (String[] t : tries) {
			s.editname.setValue(t[0]);
			s.editserial.setValue(t[1]);
			s.regist();
			assertEquals(0, s.regist);
			assertEquals("Status : DEMO", JobsTest.text(s.label_regist));
		}
	}

	@Test
	public void validnameNumbersTakenNames() throws Exception {
		String base = new File(tmp.getRoot(), "x_effected").getPath();
		// A free name comes back unchanged. With the plain and -001 names taken, the next is -002.
		assertEquals(base + ".png", s.validname(base, ".png"));
		tmp.newFile("x_effected.png");
		tmp.newFile("x_effected-001.png");
		assertEquals(base + "-002.png", s.validname(base, ".png"));
	}

	@Test
	public void savefileResizesAndWritesTheJpegDensity() throws Exception {
		// 600×400 with maxsize 200 saves as 200×133, since 400×200/600 = 133.3 is cut down.
		// Overwritten density 300 is written with resUnits 1, JFIF's dots-per-inch unit.
		File photo = photo(tmp.getRoot(), "big.jpg", 600, 400);
		drop(s, photo);
		set("radiojpg", 1);
		set("resize", 1);
		s.editmaxsize.setValue("200");
		set("overwritedpi", 1);
		s.editdpi.setValue("300");
		s.savefile(0);
		File saved = new File(photo.getPath() + "_effected.jpg");
		assertEquals(200, ImageIO.read(saved).getWidth());
		assertEquals(133, ImageIO.read(saved).getHeight());
		assertEquals("300", jfif(saved).getAttribute("Xdensity"));
		assertEquals("1", jfif(saved).getAttribute("resUnits"));

		// With overwriting off, the density comes from the source's EXIF 72 dpi instead.
		File tagged = tagged(photo);
		drop(s, tagged);
		set("overwritedpi", 0);
		s.savefile(0);
		assertEquals("72", jfif(new File(tagged.getPath() + "_effected.jpg")).getAttribute("Xdensity"));
		set("radiojpg", 0);
		set("resize", 0);
		s.editmaxsize.setValue("500");
	}

	/** A copy of the JPEG whose EXIF says 72 dpi. */
	File tagged(File photo) throws Exception {
		// Writes XResolution 72/1 into the root directory. The lossless rewrite keeps the image
		// data and changes only the EXIF.
		TiffOutputSet exif = new TiffOutputSet();
		exif.getOrCreateRootDirectory().add(TiffOutputField.create(TiffConstants.TIFF_TAG_XRESOLUTION, exif.byteOrder,
				new RationalNumber(72, 1)));
		File tagged = new File(tmp.getRoot(), "tagged.jpg");
		OutputStream out = new BufferedOutputStream(new FileOutputStream(tagged));
		new ExifRewriter().updateExifMetadataLossless(photo, out, exif);
		out.close();
		return tagged;
	}

	static Element jfif(File jpeg) throws Exception {
		// Reads the JPEG's native metadata tree and returns its first app0JFIF node, whose
		// attributes hold the density and unit.
		ImageInputStream in = ImageIO.createImageInputStream(jpeg);
		ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		Element tree = (Element) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0");
		in.close();
		return (Element) tree.getElementsByTagName("app0JFIF").item(0);
	}

	@Test
	public void savefileAsksWhereWhenTheOptionSaysSoAndKeepsTheSource() throws Exception {
		File source = tagged(photo(tmp.getRoot(), "source.jpg", 300, 200));
		drop(s, source);
		set("radiojpg", 1);
		set("radiodest", 1);
		// With radiodest 1, saving must ask for a place. The answer chosen.jpg gives
		// chosen.jpg_effected.jpg, still carrying the source's 72 dpi.
		Thread answer = answerDialog(new File(tmp.getRoot(), "chosen.jpg"));
		click(s, SAVE_X, BUTTON_Y);
		answer.join();
		set("radiodest", 0);
		assertEquals("72", jfif(new File(tmp.getRoot(), "chosen.jpg_effected.jpg")).getAttribute("Xdensity"));
		// With radiodest back to 0, the next save must go next to the source.
		click(s, SAVE_X, BUTTON_Y);
		set("radiojpg", 0);
		assertTrue(new File(source.getPath() + "_effected.jpg").exists());
	}

	@Test
	public void polaPrintFrameIsSizedAndCarriesTheCaption() throws Exception {
		click(s, FRAME_X, FRAME_Y + 14);
		File photo = photo(tmp.getRoot(), "pola.jpg", 500, 400);
		// In pola mode a 500×400 photo prints at 491×600. A caption must change only the band
		// below y 480, leaving the centre pixel equal.
		drop(s, photo);
		s.savefile(0);
		s.edittext.setValue("Hi there");
		s.savefile(0);
		s.edittext.setValue("");
		BufferedImage plain = ImageIO.read(new File(photo.getPath() + "_effected.png"));
		BufferedImage captioned = ImageIO.read(new File(photo.getPath() + "_effected-001.png"));
		assertEquals(491, plain.getWidth());
		assertEquals(600, plain.getHeight());
		assertEquals(plain.getRGB(245, 250), captioned.getRGB(245, 250));
		boolean differs = false;
		for (int y = 480; y < 600; y++) {
			for (int x = 0; x < 491; x++) differs |= plain.getRGB(x, y) != captioned.getRGB(x, y);
		}
		assertTrue(differs);
	}

	@Test
	public void polaPrintIsCutWhereTheCropWasDraggedAndANewPhotoStartsCentred() throws Exception {
		click(s, FRAME_X, FRAME_Y + 14);
		// Left half red (0xc82818), right half blue.
		BufferedImage halves = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 600; x++) {
			for (int y = 0; y < 300; y++) halves.setRGB(x, y, x < 300 ? 0xc82818 : 0x1828c8);
		}
		File photo = new File(tmp.getRoot(), "halves.png");
		ImageIO.write(halves, "png", photo);
		drop(s, photo);
		// Dragging the crop from x 180 to 40 moves it, so the print's pixel (60,250) comes out
		// bluer than red. Dropping the photo again must re-centre the crop, making the same pixel
		// redder than blue.
		drag(s, 180, 200, 40, 200);
		s.savefile(0);
		drop(s, photo);
		s.savefile(0);
		int edge = ImageIO.read(new File(photo.getPath() + "_effected.png")).getRGB(60, 250);
		int centred = ImageIO.read(new File(photo.getPath() + "_effected-001.png")).getRGB(60, 250);
		assertTrue(Integer.toHexString(edge), (edge & 0xff) > (edge >> 16 & 0xff));
		assertTrue(Integer.toHexString(centred), (centred >> 16 & 0xff) > (centred & 0xff));
	}

	@Test
	public void demoMarkIsAddedWhileUnlicensed() {
		// A flat grey 400×300 goes through effect while unlicensed.
		PImage grey = s.createImage(400, 300, PImage.RGB), out = s.createImage(400, 300, PImage.RGB);
		Arrays.fill(grey.pixels, 0xff606060);
		s.effect(grey, out);
		float right = 0, left = 0;
		// Over the bottom 50 rows, the right half is summed against the mirrored left half, 10000
		// pixels each. Their average blue must differ by more than 15 levels, showing a mark on
		// the lower right.
		for (int y = 250; y < 300; y++) {
			for (int x = 0; x < 200; x++) {
				right += out.pixels[y * 400 + 200 + x] & 0xff;
				left += out.pixels[y * 400 + 199 - x] & 0xff;
			}
		}
		assertTrue((right - left) / 10000 > 15);
	}

	@Test
	public void storeAndLoadpropertyKeepTheOptions() throws Exception {
		// Stores one set of options, overwrites them, then loadproperty must bring back every
		// stored value.
		options(1, "640", "sig", 1.25f);
		s.store();
		options(0, "500", "", 1);
		s.loadproperty();
		assertEquals(1, value("radiojpg"), 0);
		assertEquals(1, value("resize"), 0);
		assertEquals("640", s.editmaxsize.getText());
		assertEquals("sig", s.edittext.getText());
		assertEquals(1.25f, value("slider_textsize"), 0);
		options(0, "500", "", 1);
		new File("setting.txt").delete();
	}

	@Test
	public void signatureTextStaysAfterEnter() throws Exception {
		click(s, TAB_OPTIONS_X, TAB_Y);
		// (60,380) on the options tab is the signature field, and pressing Enter must not clear
		// what was typed.
		click(s, 60, 380);
		type(s, "sig");
		key(s, KeyEvent.VK_ENTER, '\n', 0);
		assertEquals("sig", s.edittext.getText());
		s.edittext.setValue("");
	}

	/**
	 * Sets both format and resize to the same state, plus the three other stored options.
	 */
	void options(int on, String maxsize, String text, float textsize) {
		set("radiojpg", on);
		set("resize", on);
		s.editmaxsize.setValue(maxsize);
		s.edittext.setValue(text);
		set("slider_textsize", textsize);
	}

	@Test
	public void colourMaths() {
		// Both checks fit a blend where the third argument over the fourth is the share of the
		// first: 10×1/4 + 0×3/4 = 2.5, and 10×0 + 7×1 = 7.
		assertEquals(2.5f, s.mix(10, 0, 1, 4), 0);
		assertEquals(7f, s.mix(10, 7, 0, 255), 0);
		// Each colour must survive a round trip through HSL within 3 per channel, including the
		// grey with no saturation.
		int[][] colours = { { 255, 0, 0 }, { 20, 200, 90 }, { 30, 40, 220 }, { 200, 30, 120 }, { 128, 128, 128 } };
		for (int[] c : colours) {
			float[] hsl = s.rgb2hsl(c[0], c[1], c[2]);
			int[] back = s.hsl2rgb(hsl[0], hsl[1], hsl[2]);
			for (int i = 0; i < 3; i++) assertEquals(Arrays.toString(c), c[i], back[i], 3);
		}
	}

	@Test
	public void blackAndWhiteWeightsTakeEachChannel() throws Exception {
		// A colour render with ctl7 at 0 and radio 1 serves as the reference. Radio 6 with a
		// single 100 weight must then equal that channel.
		PImage photo = s.loadImage(photo(tmp.getRoot(), "small.png", 120, 90).getPath()), colour = s.createImage(photo.width, photo.height, PImage.RGB);
		set("slider_ctl7", 0);
		set("radio", 1);
		s.effect(photo, colour);
		set("radio", 6);
		for (int channel = 0; channel < 3; channel++) {
			set("slider_bw0", channel == 0 ? 100 : 0);
			set("slider_bw1", channel == 1 ? 100 : 0);
			set("slider_bw2", channel == 2 ? 100 : 0);
			PImage grey = s.createImage(photo.width, photo.height, PImage.RGB);
			s.effect(photo, grey);
			// shift is 16, 8 and 0 for red, green and blue. Every 7th pixel is sampled, and
			// bwpreset1 restores the weights afterwards.
			int shift = 16 - 8 * channel;
			for (int i = 0; i < grey.pixels.length; i += 7) {
				assertEquals((colour.pixels[i] >> shift) & 0xff, grey.pixels[i] & 0xff, 1);
			}
		}
		s.bwpreset1();
	}

	@Test
	public void reloadfileRotateTurnsThePhotoBothWays() throws Exception {
		// A 40×20 image with a red pixel at (0,0).
		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 0xff0000);
		File f = new File(tmp.getRoot(), "corner.png");
		ImageIO.write(img, "png", f);
		s.filename = f.getPath();
		// +90 gives 20×40 with red at (19,0). -90 then gives red at (0,39), which shows the
		// rotation starts again from the file on disk instead of from the turned image.
		s.reloadfile_rotate(90);
		assertEquals(20, s.srcimg.width);
		assertEquals(40, s.srcimg.height);
		assertEquals(0xff0000, s.srcimg.get(19, 0) & 0xffffff);
		s.reloadfile_rotate(-90);
		assertEquals(0xff0000, s.srcimg.get(0, 39) & 0xffffff);
	}

	@Test
	public void loadIgnoresOtherNamesAndCancel() throws Exception {
		drop(s, photo(tmp.getRoot(), "kept.jpg", 200, 100));
		PImage kept = s.srcimg;
		// A cancelled dialog and then a non-image file must both leave the same srcimg object and
		// the same filename.
		Thread answer = answerDialog(null);
		click(s, LOAD_X, BUTTON_Y);
		answer.join();
		answer = answerDialog(tmp.newFile("notes.txt"));
		click(s, LOAD_X, BUTTON_Y);
		answer.join();
		assertSame(kept, s.srcimg);
		assertEquals(new File(tmp.getRoot(), "kept.jpg").getAbsolutePath(), s.filename);
	}

	@Test
	public void frameChangeCutsTheLoadedPhotoNotTheLastDropped() throws Exception {
		drop(s, photo(tmp.getRoot(), "dropped.jpg", 400, 300));
		File loaded = photo(tmp.getRoot(), "loaded.png", 240, 360);
		Thread answer = answerDialog(loaded);
		click(s, LOAD_X, BUTTON_Y);
		answer.join();
		// The frame change must recut the loaded 240×360 photo: pola previews at 217×225. Frames 2
		// to 4 square it to 240×240 while keeping the loaded filename.
		click(s, FRAME_X, FRAME_Y + 14);
		assertEquals(360, s.srcimg.height);
		assertEquals(217, s.previewsrcimg.width);
		assertEquals(225, s.previewsrcimg.height);
		for (int frame = 2; frame <= 4; frame++) {
			click(s, FRAME_X, FRAME_Y + frame * 14);
			assertEquals(loaded.getAbsolutePath(), s.filename);
			assertEquals(240, s.srcimg.width);
			assertEquals(240, s.srcimg.height);
		}
	}

	@Test
	public void squareFramesCropAndMaskTheCorners() throws Exception {
		// The square frame crops 400×300 to 300×300 and blacks out the corner pixel. Ctrl+G (char
		// 7) must step ttvrot by one, wrapping after 3.
		click(s, FRAME_X, FRAME_Y + 2 * 14);
		drop(s, photo(tmp.getRoot(), "tv.jpg", 400, 300));
		assertEquals(300, s.srcimg.width);
		assertEquals(300, s.srcimg.height);
		assertEquals(0, s.previeweffimg.get(0, 0) & 0xffffff);
		click(s, FRAME_X, FRAME_Y + 4 * 14);
		assertEquals(4, s.polamode);
		int rot = s.ttvrot;
		int[] before = pixels(s.previeweffimg);
		key(s, KeyEvent.VK_G, (char) 7, InputEvent.CTRL_DOWN_MASK);
		assertEquals((rot + 1) % 4, s.ttvrot);
		assertFalse(Arrays.equals(before, pixels(s.previeweffimg)));
	}

	@Test
	public void copyNeedsAPhotoAndGivesThePolaPrintInPolaMode() throws Exception {
		// With no photo, copy must report in the title. In pola mode the clipboard gets the full
		// 491×600 print.
		s.srcimg = null;
		click(s, COPY_X, BUTTON_Y);
		assertTrue(s.frame.getTitle().endsWith("can not copy. image is empty."));
		click(s, FRAME_X, FRAME_Y + 14);
		drop(s, photo(tmp.getRoot(), "pola.jpg", 500, 400));
		click(s, COPY_X, BUTTON_Y);
		ImageIcon copied = new ImageIcon((Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor));
		assertEquals(491, copied.getIconWidth());
		assertEquals(600, copied.getIconHeight());
	}

	@Test
	public void polaPressWithoutADroppedPhotoStartsNoDrag() throws Exception {
		click(s, FRAME_X, FRAME_Y + 14);
		// With an empty filename, a press and drag in the preview must not start a drag or move
		// the crop.
		s.filename = "";
		float position = s.pola_position;
		mouse(s, MouseEvent.MOUSE_PRESSED, 180, 200, MouseEvent.BUTTON1);
		mouse(s, MouseEvent.MOUSE_DRAGGED, 120, 200, MouseEvent.BUTTON1);
		mouse(s, MouseEvent.MOUSE_RELEASED, 120, 200, MouseEvent.BUTTON1);
		assertEquals(0, s.pola_move);
		assertEquals(position, s.pola_position, 0);
	}
}
