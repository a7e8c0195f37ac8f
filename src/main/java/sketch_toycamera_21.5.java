import controlP5.ControlP5;
import controlP5.MultiList;
import controlP5.Textfield;

import dropP5.DropEvent;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.IOException;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

public class sketch_toycamera_21 extends PApplet {
	ControlP5 controlP5;

	PFont fontA;

	PImage srcimg, previeweffimg,preview_org_ratio;
	float pola_position=0.5f,pola_position_mousedown=0.5f;
	int pola_move=0;
	Point pola_move_mousedown=new Point();
	PImage previewsrcimg;
	PImage polaframe, ttvframe, ttvframe2;
	String ttvframefn = "", ttvframefn2 = "";
	/**
	 * Frame rotation is kept in 0..3, a quarter turn per step.
	 */
	int ttvrot = constrain((int) random(4), 0, 3);
	String filename = "";
	int dpi = 0;
	String title = "Toycamera Analogcolor :";
	int editing = 0;
	int loaded = 0;
	/**
	 * Clipboard payload that offers only the image flavour; any other flavour throws
	 * UnsupportedFlavorException.
	 */
	class ImageSelection implements Transferable, ClipboardOwner {
		Image image = null;

		public ImageSelection(Image image) {
			this.image = image;
		}

		public Object getTransferData(    DataFlavor flavor )
				throws UnsupportedFlavorException {
			if ( DataFlavor.imageFlavor.equals( flavor ) ) {
				return image;
			} else {
				throw new UnsupportedFlavorException( flavor );
			}
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		public boolean isDataFlavorSupported(    DataFlavor flavor ) {
			return DataFlavor.imageFlavor.equals( flavor );
		}

		/**
		 * Drop the image reference once another program owns the clipboard.
		 */
		public void lostOwnership(    Clipboard clipboard,  Transferable transferable ) {
			image = null;
		}
	}
	Textfield editmaxsize;
	int regist = 0;
	int polamode = 0;
	int futamode = 0;
	int futadir = 1;
	int futatype = 0;
	int futarot = 0;
	MultiList presetlist;
	int texturetype = 0;
	float zoom = 1.0f;
	int keypressing = 0;
	/**
	 * Field initialisers run in textual order, so zoom is already 1.0 here.
	 */
	float previewsize = round(default_previewsize*zoom);

	public void radio(int value) {
		println("radio "+value);
		editing = 1;
	}
	public void radiolens(int value) {
		editing = 1;
		println("radiolens");
	}
	public void preview(int i)
	{
		println(i);
	}
	public void keyReleased()
	{
		keypressing = 0;
	}

	public void togglepola(int mode)
	{
		srcimg = null;
		previeweffimg = null;
		previewsrcimg = null;
		polamode = mode;
		if (mode == 1)
		{
			controlP5.controller("slider_ctl0").setValue(137f);
			controlP5.controller("slider_ctl1").setValue(255f);
			fontA = createFont("rabiohead.ttf", 12f);
		}
		else
		{
			fontA = createFont("SedonaScriptFLF1.ttf", 12f);
		}

	}
	/**
	 * Clears the current images, then rebuilds them for the new mode by replaying the last drop.
	 * Mode 3 is stored as polamode 2 with the second TV frame.
	 */
	public void radiopola(int i)
	{
		srcimg = null;
		previeweffimg = null;
		previewsrcimg = null;
		polamode = i;
		if (i == 1)
		{
			controlP5.controller("slider_ctl0").setValue(137f);
			controlP5.controller("slider_ctl1").setValue(255f);
			fontA = createFont("rabiohead.ttf", 12f);
		}
		else if (i == 2)
		{
			frame.setTitle(title + " loading...");
			fontA = createFont("SedonaScriptFLF1.ttf", 12f);
			ttvframefn = "ttv1.jpg";
			ttvframe = loadImage(ttvframefn);
			frame.setTitle(title + " " + filename);
		}
		else if (i == 3)
		{
			frame.setTitle(title + " loading...");
			polamode = 2;
			fontA = createFont("SedonaScriptFLF1.ttf", 12f);
			ttvframefn = "ttv2.jpg";
			ttvframe = loadImage(ttvframefn);
			frame.setTitle(title + " " + filename);
		}
		else if (i == 4)
		{
			polamode = 4;
			fontA = createFont("SedonaScriptFLF1.ttf", 12f);
			ttvframefn = "filmframe.png";
			ttvframe = loadImage(ttvframefn);
			ttvframefn2 = "filmframe2.png";
			ttvframe2 = loadImage(ttvframefn2);
			// Each selection of mode 4 turns the film frame one more quarter.
			ttvrot = constrain((ttvrot + 1) % 4, 0, 3);
			print("pola4" + ttvframe.width);
		}
		else
		{
			fontA = createFont("SedonaScriptFLF1.ttf", 12f);
		}
		// loop() keeps drawing while the dropped file is reloaded; mouseReleased calls noLoop() to
		// stop it.
		if (!"".equals(filename) && lastevent != null)
		{
			if (lastevent.isImage())
			{
				loop();
				dropEvent(lastevent);
			}
		}
		else
		{
			redraw();
		}

		redraw();

	}
	public void radiotexture(int i)
	{
		int previous = texturetype;
		texturetype = i;
		// Only a real change of texture marks the preview for re-rendering.
		if (previous != texturetype)
		{
			editing = 1;
		}
	}
	public void togglefuta(int mode)
	{
		println("tog");
		futamode = mode;
		if (mode == 1)
		{
			// Direction cycles 0..3; type is 0..9 and rotation 0 or 1.
			futadir = (futadir + 1) % 4;
			futatype = round(random(0, 9));
			futarot = round(random(0, 1));
		}
		editing = 1;
	}

	boolean isprocessing = false;
	public void mouseMoved()
	{
		redraw();
	}
	public void keyPressed()
	{
		if (PApplet.parseInt(key) == 27)
		{
			key = 0; // disable default key behaviour (quit on escape)
			presetlist.close();
		}
		if (PApplet.parseInt(key) == 18)
		{
			preset3(0);
			// The edit is applied at once by running the same path as a mouse release.
			mouseReleased();
		}
		if (PApplet.parseInt(key) == 6)
		{
			futadir = (futadir + 1) % 4;
			futatype = round(random(0, 9));
			futarot = round(random(0, 1));
			editing = 1;
			mouseReleased();
		}
		if (PApplet.parseInt(key) == 7)
		{
			ttvrot = (ttvrot + 1) % 4;
			editing = 1;
			mouseReleased();
		}
		
		redraw();
		keypressing = 1;
	}
	public void mousePressed()
	{
		// Dragging the crop starts only inside the preview area and only in polamode 1.
		if(mouseX>30&&mouseX<30+previewsize&&mouseY>round(60*zoom)&&mouseY<round(60*zoom)+previewsize&&polamode==1)
		{
			pola_move_mousedown.x=mouseX;
			pola_move_mousedown.y=mouseY;
			pola_position_mousedown=pola_position;
			println("pola_position="+pola_position);
		}
		redraw();

	}
	public void mouseReleased() {
		if(pola_move==1)
		{
			pola_move=0;	
			// Re-cut the preview from the wide source at the dragged position. The offset is free
			// range times pola_position, so 0 is one edge and 1 the other.
			previewsrcimg.copy(preview_org_ratio, round((preview_org_ratio.width-previewsrcimg.width)*pola_position), round((preview_org_ratio.height-previewsrcimg.height)*pola_position), previewsrcimg.width, previewsrcimg.height, 0, 0, previewsrcimg.width, previewsrcimg.height);
			editing=1;
		}

		println("mouse released");
		noLoop();
		if(round(controlP5.controller("radio").value())==6)
		{
			controlP5.tab("bwsettings").show();
		}
		else
		{
			controlP5.tab("bwsettings").hide();
		}
		// A zoom slider value that differs from zoom triggers store().
		if (controlP5.controller("slider_zoom").value() != zoom)
		{
			store();
		}
		// The effect is re-run only after a control marked an edit, then the flag is cleared.
		if (editing > 0)
		{
			effect(previewsrcimg, previeweffimg);
			editing = 0;
		}
		redraw();

	}
	public void mouseDragged()
	{
		if(pola_move==1)
			{
			if(preview_org_ratio.width>preview_org_ratio.height)
			{
				println(mouseX-pola_move_mousedown.x);
				float delta=(pola_move_mousedown.x-(float)mouseX);
 
				// Position is the window offset in pixels divided by the free range, clamped to
				// 0..1. Example: range 100, press at 0.5 (offset 50), drag 20 px left gives
				// (50+20)/100 = 0.7. Square sources match neither branch and keep their position.
				pola_position=constrain(((preview_org_ratio.width-previeweffimg.width)*pola_position_mousedown+(float)(delta))/(preview_org_ratio.width-previeweffimg.width+0.0f),0.0f,1.0f);
				println("pola_position="+pola_position);
			}
			else if(preview_org_ratio.width<preview_org_ratio.height)
			{
				println(mouseY-pola_move_mousedown.y);
				float delta=(pola_move_mousedown.y-(float)mouseY);

				pola_position=constrain(((preview_org_ratio.height-previeweffimg.height)*pola_position_mousedown+(float)(delta))/(preview_org_ratio.height-previeweffimg.height+0.0f),0.0f,1.0f);
				println("pola_position="+(preview_org_ratio.height-previeweffimg.height));
			}
			}

		redraw();
	}

	DropEvent lastevent;

	public void dropEvent(DropEvent theDropEvent)
	{
		lastevent = theDropEvent;
		if (theDropEvent.isFile())
		{

			File file = theDropEvent.file();

			println("file path : "+file.getAbsolutePath());
			println("is directory ? "+file.isDirectory());

		}

		String filename2 = "";
		if (System.getProperty("os.name").startsWith("Linux")&&(theDropEvent.toString().toLowerCase().trim().endsWith(".jpg")||theDropEvent.toString().toLowerCase().trim().endsWith(".jpeg")||theDropEvent.toString().toLowerCase().trim().endsWith(".png")))
		{
			filename2 = theDropEvent.toString().trim();
			File file = new File(filename2.replaceAll("file://", ""));
			if (file.exists())
			{
				filename2 = file.getAbsolutePath();
			}
		}
		if (theDropEvent.isImage()||filename2!="")
		{
			if (System.getProperty("os.name").startsWith("Linux"))
			{ 
				filename = filename2;
				srcimg = loadImage(filename);
			}
			else
			{
				File file = theDropEvent.file();
				filename = file.getAbsolutePath();
				srcimg = loadImage(file.getAbsolutePath());
			}
			if (polamode == 2 || polamode == 4)
			{
				// Square modes keep a centred square. Example: 1600x1200 becomes 1200x1200 taken
				// from x offset 200.
				PImage cutimg = new PImage(min(srcimg.width, srcimg.height), min(srcimg.width, srcimg.height));
				cutimg.copy(srcimg, parseInt((srcimg.width - cutimg.width) / 2), parseInt((srcimg.height - cutimg.height) / 2), cutimg.width, cutimg.height, 0, 0, cutimg.width, cutimg.height);
				srcimg = new PImage(min(srcimg.width, srcimg.height), min(srcimg.width, srcimg.height));
				srcimg.copy(cutimg, 0, 0, cutimg.width, cutimg.height, 0, 0, cutimg.width, cutimg.height);
			}

			frame.setTitle(title + " " + filename);
			// Scale factor that fits the longer side into previewsize. Example: previewsize 400
			// and a 1600x1200 image give per 0.25 and a 400x300 preview; per >= 1 keeps the
			// original size, so small images are never enlarged.
			float per = (previewsize) / (float) max(srcimg.width, srcimg.height);
			println(per);
			int previewwidth = round(srcimg.width * per), previewheight = round(srcimg.height * per);
			if (per >= 1)
			{
				previewwidth = round(srcimg.width);
				previewheight = round(srcimg.height);
			}

			if (polamode == 1)
			{
				previewwidth = round(217f*zoom);
				previewheight = round(225f*zoom);
			}

			float ratio = 217f / 225f;
			int cropwidth = 0, cropheight = 0, preview__org_width, preview__org_height;
			// Crop to the 217:225 frame shape around the centre. Example: 1600x1200 is wider than
			// 0.964, so the full 1200 height is kept and the width becomes round(1200*0.964) =
			// 1157.
			if (srcimg.width / (float) srcimg.height > ratio)
			{
				cropheight = srcimg.height;
				cropwidth = round(srcimg.height * ratio);
				preview__org_height = previewheight;
				preview__org_width = round(srcimg.width * (previewheight / (float) srcimg.height));
			}
			else
			{
				cropwidth = srcimg.width;
				cropheight = round(srcimg.width * (1 / ratio));
				preview__org_width = previewwidth;
				preview__org_height = round(srcimg.height * (previewwidth / (float) srcimg.width));
			}

			previewsrcimg = new PImage(previewwidth, previewheight);
			if (polamode == 1)
			{
				previewsrcimg.copy(srcimg, round((srcimg.width - cropwidth) / 2f), round((srcimg.height - cropheight) / 2f), (int) cropwidth, (int) cropheight, 0, 0, previewwidth, previewheight);
				println("polascale="+cropwidth+":"+cropheight+" src= "+srcimg.width+":"+srcimg.height);
				// Holds the whole source scaled to the preview height or width. Dragging later
				// picks a frame-sized window out of it at pola_position.
				preview_org_ratio= new PImage(preview__org_width, preview__org_height);
				preview_org_ratio.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0, preview__org_width, preview__org_height);
				println("pola_pre_org="+preview__org_width+":"+preview__org_height+" src= "+srcimg.width+":"+srcimg.height);
			}
			else
			{
				previewsrcimg.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0, previewwidth, previewheight);
			}
			previewsrcimg.width = previewwidth;
			previewsrcimg.height = previewheight;
			previeweffimg = new PImage(previewsrcimg.width, previewsrcimg.height);
			effect(previewsrcimg, previeweffimg);
			redraw();
			editing = 0;
			DropTargetDropEvent event = theDropEvent.dropTargetDropEvent();
			if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
				// We may have more than one file so we'll handle this as a list
				try
				{
					Transferable tr = event.getTransferable();
					List < ? > files = (List < ? > ) tr.getTransferData(DataFlavor.javaFileListFlavor);
					// With two or more files dropped, save right away
					if (files.size() >= 2)
					{
						println("files!"+files.size());
						savefile(0);
					}

				}
				catch (UnsupportedFlavorException e)
				{
					println(e);
				}
				catch (IOException e)
				{
					println(e);
				}
			}
			// The dpi is read from the file just loaded.
			dpi = getdpi(filename);
			println("dpi="+dpi);
		}

	}
	/**
	 * Returns the text after the last dot, for example "a.tar.jpg" gives "jpg". A name without a
	 * dot is returned whole, and null gives null.
	 */
	public String getSuffix(String fileName) {
		if (fileName == null) {
			return null;
		}
		int point = fileName.lastIndexOf(".");
		if (point != -1) {
			return fileName.substring(point + 1);
		}
		return fileName;
	}
	public void paste()
	{
		// Paste and copy do nothing until loaded is set.
		if (loaded == 0) return;
		println("paste1111111111111111111111111111111111111111111111111");
		Image clipboardImage=getImageFromClipboard(null);

		if (clipboardImage == null)
		{
			frame.setTitle(title + " can not paste.");
			return;
		}
		srcimg = new PImage(clipboardImage);
		// Clearing filename stops a mode switch from replaying an earlier dropped file over the
		// pasted image.
		filename = "";
		frame.setTitle(title);
		if (polamode == 2 || polamode == 4)
		{
			PImage cutimg = new PImage(min(srcimg.width, srcimg.height), min(srcimg.width, srcimg.height));
			cutimg.copy(srcimg, parseInt((srcimg.width - cutimg.width) / 2), parseInt((srcimg.height - cutimg.height) / 2), cutimg.width, cutimg.height, 0, 0, cutimg.width, cutimg.height);
			srcimg = new PImage(min(srcimg.width, srcimg.height), min(srcimg.width, srcimg.height));
			srcimg.copy(cutimg, 0, 0, cutimg.width, cutimg.height, 0, 0, cutimg.width, cutimg.height);
		}

		float per = (previewsize) / (float) max(srcimg.width, srcimg.height);
		println(per);
		int previewwidth = round(srcimg.width * per), previewheight = round(srcimg.height * per);
		if (per >= 1)
		{
			previewwidth = round(srcimg.width);
			previewheight = round(srcimg.height);
		}

		if (polamode == 1)
		{
			previewwidth = round(217f*zoom);
			previewheight = round(225f*zoom);
		}

		float ratio = 217f / 225f;
		int cropwidth = 0, cropheight = 0;
		if (srcimg.width / (float) srcimg.height > ratio)
		{
			cropwidth = round(srcimg.height * ratio);
			cropheight = srcimg.height;
		}
		else
		{
			cropwidth = srcimg.width;
			cropheight = round(srcimg.width * (1 / ratio));
		}

		previewsrcimg = new PImage(previewwidth, previewheight);
		if (polamode == 1)
		{
			previewsrcimg.copy(srcimg, round((srcimg.width - cropwidth) / 2f), round((srcimg.height - cropheight) / 2f), (int) cropwidth, (int) cropheight, 0, 0, previewwidth, previewheight);
			println("polascale="+cropwidth+":"+cropheight+" src= "+srcimg.width+":"+srcimg.height);
		}
		else
		{
			previewsrcimg.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0, previewwidth, previewheight);
		}
		previewsrcimg.width = previewwidth;
		previewsrcimg.height = previewheight;
		previeweffimg = new PImage(previewsrcimg.width, previewsrcimg.height);
		effect(previewsrcimg, previeweffimg);
		redraw();
		editing = 0;
	}
	public void copy()
	{
		if (loaded == 0)return;
		PImage resultimg2;
		if (srcimg == null)
		{
			frame.setTitle(title + " can not copy. image is empty.");
			return;
		}
		frame.setTitle(title + "coping...");

		if (polamode == 1)
		{
			PImage polaform_;
			int cropwidth = 0, cropheight = 0;
			float ratio = 435f / 449f;
			if (srcimg.width / (float) srcimg.height > ratio)
			{
				cropwidth = round(srcimg.height * ratio);
				cropheight = srcimg.height;
			}
			else
			{
				cropwidth = srcimg.width;
				cropheight = round(srcimg.width * (1 / ratio));
			}
			int polawidth = 435;
			int polaheight = 449;
			resultimg2 = new PImage(polawidth, polaheight);
			resultimg2.copy(srcimg, round((srcimg.width - cropwidth) / 2f), round((srcimg.height - cropheight) / 2f), (int) cropwidth, (int) cropheight, 0, 0, polawidth, polaheight);
			PImage result2 = new PImage(resultimg2.width, resultimg2.height);
			PGraphics pg2 = createGraphics(polaframe.width, polaframe.height, "processing.core.PGraphics2D");
			// When regist is 0, the demo frames are loaded instead of the full ones.
			if (regist == 0)
			{
				polaframe = loadImage("polaframedemo.png");

			}

			pg2.beginDraw();
			pg2.image(result2, 26, 28);
			pg2.image(polaframe, 0, 0);
			pg2.endDraw();
			pg2.get(0, 0, polaframe.width, polaframe.height);
			if (regist == 0)
			{
				polaframe = loadImage("polaframe2.png");

			}
			int resize = 0;
			int h=0;
			try
			{
				 h=Integer.parseInt(editmaxsize.getText());
			}
			catch(Exception e)
			{
				 h=600;
			}
			
			if (controlP5.controller("resize").value() == 0)
			{
				h=600;
			}
			// Height is held to 32..1270 before the width is derived from it.
			h = constrain(h, 32, 1270);
			// Output keeps the 1040:1270 frame shape. Example: h 600 gives w round(491.3) = 491.
			int w = round(h / 1270f * 1040f);
			if(h>1270)
			{
				h=1270;
				w=1040;
			}
			
			// Photo area and its offset scale with the frame. Example: h 600 gives scale 0.472,
			// crop 436x452 and offset 26,26.
			float scale = h / 1270f;
			 cropwidth = round(922 * scale);  cropheight = round(956 *scale);
			int rp_x = round(54 * scale);
			int rp_y = round(56 * scale);
			PImage polaframe2 = new PImage(cropwidth, cropheight);
			float per2 = 1;
			// Divisor that makes the source cover the crop area. Example: 1600x1200 into 436x452
			// gives per2 1200/452 = 2.65, scaling to about 603x452. The sides then overhang and
			// are cut off when centred.
			if (srcimg.width / (float) srcimg.height > ratio)
			{
				per2 = (srcimg.height) / (float) (cropheight);
			}
			else
			{
				per2 = (srcimg.width) / (float) (cropwidth);
			}

			BufferedImage img = new BufferedImage(srcimg.width, srcimg.height, 2);
			Graphics2D g2d = img.createGraphics();
			srcimg.loadPixels();
			img.setRGB(0, 0, srcimg.width, srcimg.height, srcimg.pixels, 0, srcimg.width);
			g2d.dispose();
			PImage img_ = new PImage(img.getScaledInstance(round(srcimg.width / per2), round(srcimg.height / per2), Image.SCALE_AREA_AVERAGING));

			PGraphics pg = createGraphics(cropwidth, cropheight, "processing.core.PGraphics2D");
			// center the scaled source inside the crop area
			pg.image(img_, (cropwidth - img_.width) / 2, (cropheight - img_.height) / 2);
			polaform_ = pg.get(0, 0, cropwidth, cropheight);
			PImage result3 = new PImage(polaform_.width, polaform_.height);
			effect(polaform_, result3);

			if (regist == 0)
			{
				polaframe = loadImage("polaframe1040demo.png");
			}
			else
			{
				polaframe = loadImage("polaframe1040.png");
			}

			BufferedImage img3 = new BufferedImage(polaframe.width, polaframe.height, 2);
			Graphics2D g2d3 = img3.createGraphics();
			polaframe.loadPixels();
			img3.setRGB(0, 0, polaframe.width, polaframe.height, polaframe.pixels, 0, polaframe.width);
			g2d3.dispose();
			polaframe = new PImage(img3.getScaledInstance(w, h, Image.SCALE_AREA_AVERAGING));
			polaframe.format = PImage.ARGB;

			PGraphics pg3 = createGraphics(w, h, "processing.core.PGraphicsJava2D");
			pg3.smooth();
				
			pg3.beginDraw();
			pg3.smooth();
			pg3.image(result3, rp_x, rp_y);
			pg3.image(polaframe, 0, 0); 
			pg3.endDraw();
			
			resultimg2 = pg3.get(0, 0, w, h);
			// Put back the frame used for the on-screen preview, since polaframe was replaced by
			// the full-size frame above.
			polaframe = loadImage("polaframe2.png");

		}
		else
		{
			resultimg2 = new PImage(srcimg.width, srcimg.height);
			effect(srcimg, resultimg2);

		}
		// Copy the result pixels into a fresh array for MemoryImageSource, so the clipboard image
		// does not share the PImage buffer.
		resultimg2.loadPixels(); int w2 = resultimg2.width, h2 = resultimg2.height, pixels[] = new int[w2*h2];
		for (int y2 = 0;y2 < h2;y2++)
		{
			for (int x2 = 0;x2 < w2;x2++)
			{
				pixels[y2 * w2 + x2] = resultimg2.pixels[y2 * w2 + x2];
			}
		}
		Image i = createImage(new MemoryImageSource(w2, h2, pixels, 0, w2));
		ImageSelection imageSelection = new ImageSelection(i);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageSelection, imageSelection);
		frame.setTitle(title + " copy complete.");

	}

}
