import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.Textfield;
import controlP5.Textlabel;

import java.awt.FileDialog;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

public class sketch_toycamera_21 extends PApplet {
	ControlP5 controlP5;
	PFont fontA;

	PImage srcimg;
	PImage previeweffimg; // effected image to show the preview;
	PImage preview_org_ratio; // without resized source image
	float pola_position = 0.5f;
	int pola_move=0;
	PImage previewsrcimg; // source-resized image to show the preview;
	PImage logo, drop;
	PImage polaframe;
	String filename = "";
	String title = "Toycamera Analogcolor :";
	int editing = 0;
	int loaded = 0;
	Textfield editmaxsize, edittext;
	int regist = 0; // registration 0=demo 1=full
	Textlabel label_bwtotal;
	int polamode = 0; // 0=normal,1=polaroid
	int posteffecttype = 0;
	float zoom = 1f;
	int keypressing = 0;
	float previewsize = round(default_previewsize * zoom);



	// high-quality scaling of src into handimg, rotated by angle*90 degrees
	public void scaleHq (PImage handimg, PImage src, int dstWidth,
			int dstHeight, int angle) {
		// The destination starts fully transparent, so any area the rotated draw leaves uncovered
		// keeps zero alpha.
		BufferedImage handimgout = new BufferedImage(dstWidth, dstHeight,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D handg2 = handimgout.createGraphics();

		BufferedImage imgstg = new BufferedImage(src.width, src.height,
				BufferedImage.TYPE_INT_ARGB);

		// src.pixels must already hold width*height values; rows are read with a scan size of
		// src.width.
		imgstg.setRGB(0, 0, src.width, src.height, src.pixels, 0, src.width);

		int vw = src.height;
		int vh = src.height;
		AffineTransform hgAt = new AffineTransform();

		HashMap<Object, Object> ht = new HashMap<Object, Object>();
		ht.clear();
		ht.put(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		ht.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		ht.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		ht.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		ht.put(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		// This put replaces the KEY_ANTIALIASING value set above, because the map keeps only one
		// value per key.
		ht.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		handg2.setRenderingHints(ht);

		// angle counts quarter turns (1 gives 90 degrees, 2 gives 180), and the turn is about the
		// destination centre, so the image turns in place.
		handg2.rotate((double) (angle * 90 * Math.PI) / 180,
				(float) dstWidth / 2, (float) dstHeight / 2);

		// On Mac OS this direct draw is skipped and the AffineTransformOp branch below fills
		// handimgout instead, so exactly one of the two paths writes the result.
		if (!System.getProperty("os.name").startsWith("Mac OS")) {
			handg2.drawImage(imgstg, 0, 0, dstWidth, dstHeight, 0, 0,
					src.width, src.height, null);
		}
		handg2.dispose();

		if (System.getProperty("os.name").startsWith("Mac OS")) {
			println("mac bicubic");
			BufferedImage im2 = new BufferedImage(src.width, src.height,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = im2.createGraphics();

			g2.rotate((double) (angle * 90 * Math.PI) / 180,
					(float) src.width / 2, (float) src.height / 2);
			g2.drawImage(imgstg, 0, 0, src.width, src.height, 0, 0, src.width,
					src.height, null);

			AffineTransform trans = AffineTransform.getScaleInstance(
					(double) handimgout.getWidth() / src.width,
					(double) handimgout.getHeight() / src.width);
			AffineTransformOp op = new AffineTransformOp(trans,
					AffineTransformOp.TYPE_BICUBIC);
			op.filter(im2, handimgout);
			g2.dispose();

		}

		// Only the dstWidth x dstHeight region of the caller's handimg is written; handimg keeps
		// its own size.
		handimg.copy(new PImage(handimgout), 0, 0, dstWidth, dstHeight,
				0, 0, dstWidth, dstHeight);
		handimgout = null;

	}

	public void draw() {
		background(30);
		fill(30);
		stroke(50);
		rect( 30,  round(60*zoom), previewsize+1, 
		previewsize+1);
		fill(188);
		// show drop guide
		image(drop,30+(previewsize-drop.width)/2, round(60*zoom)+(previewsize-drop.height)/2 );
		textAlign(LEFT);
		if (previeweffimg != null && previewsrcimg!=null) {
			// A "preview" value above zero shows the effected image; otherwise the resized,
			// unprocessed source is shown.
			if (controlP5.controller("preview").value() > 0) {
				if (polamode == 1) {
				
					// The frame (246x300 at zoom 1) is drawn after the image so its window covers
					// the image edges.
					image(
							previeweffimg,
							30+(previewsize-previeweffimg.width)/2+1-round(1*zoom),
							round(60*zoom)+ round(14*zoom)+1);
							image(
								polaframe,30+(previewsize-round(246*zoom))/2+1, round(60*zoom)+1, round(246*zoom), round(300*zoom));
					// When pola_move is set, preview_org_ratio slides over the spare space by
					// pola_position (0 start, 0.5 centre, 1 end), and the frame is redrawn over
					// it.
					if (pola_move==1){
					image(
						preview_org_ratio,
						30+(previewsize-previeweffimg.width)/2+1-round(1*zoom)+(previeweffimg.width-preview_org_ratio.width)*pola_position,
						round(60*zoom)+ round(14*zoom)+1+(previeweffimg.height-preview_org_ratio.height)*pola_position);
						image(
								polaframe,30+(previewsize-round(246*zoom))/2+1, round(60*zoom)+1, round(246*zoom), round(300*zoom));
					}
					
				} else {
				
					image(
						previeweffimg,
						30+(previewsize-previeweffimg.width)/2+1,
						round(60*zoom)+1+(previewsize-previeweffimg.height)/2);
				}
			}
			else
			{
				if (polamode == 1) {
					// Offsets use previeweffimg sizes; loadfile creates it with previewsrcimg's
					// width and height, so they match.
					image(
							previewsrcimg,
							30+(previewsize-previeweffimg.width)/2+1-round(1*zoom),
							round(60*zoom)+ round(14*zoom)+1);
							image(
								polaframe,30+(previewsize-round(246*zoom))/2+1, round(60*zoom)+1, round(246*zoom), round(300*zoom));
				} else {
					image(
						previewsrcimg,
						30+(previewsize-previeweffimg.width)/2+1,
						round(60*zoom)+1+(previewsize-previeweffimg.height)/2);
				}
			}

			String textarea = edittext.getText();

			if (textarea != ""&& polamode == 1 &&previeweffimg!= null ) {

				textFont(fontA, 24*zoom * controlP5.controller("slider_textsize").value());
				fill(30);
				textAlign(CENTER);
				text(textarea, 30+previewsize * 0.5f, 335f*zoom);
			}
			if (textarea != ""&& polamode == 0 &&previeweffimg!= null) {

				// Normal-mode text is 5% of the longer image side times the slider, e.g. 20 pt for
				// a 400 px side at slider 1.
				float textwidthfactor = max(previeweffimg.width,previeweffimg.height);
				textFont(fontA, 0.05f *textwidthfactor* controlP5.controller("slider_textsize").value());
				textAlign(LEFT);
				fill(color(255, 255, 255,130));

				text(" "+ textarea+" ",  30+(previewsize-previeweffimg.width)/2+1,
				round(60*zoom)+1+(previewsize-previeweffimg.height)/2+previeweffimg.height-textDescent()*2);
			}
		}
		// The logo shows only on the default tab.
		if (controlP5.window(this).currentTab().name()=="default") image(logo, 30,  previewsize+round(120*zoom) );

	}

public void controlEvent(ControlEvent theEvent) {
	if (theEvent.isTab()) {
		// Returning to the default tab calls store().
		if (theEvent.tab().name()=="default") store();
	}

	if (theEvent.name() == "posteffect") {
		// The group value is the chosen post effect, rounded to an index; editing=1 marks the
		// settings as changed.
		posteffecttype = round(theEvent.group().value());
		editing = 1;
	}
}

public void loadfile(float theValue) {
	// Display loading dialog
	FileDialog fd = new FileDialog(frame, "load image ...", FileDialog.LOAD);
	// The dialog reopens in the folder of the last file.
	if (filename!=""){ 
		File f=new File(filename);
		println(f.getParent());
		fd.setDirectory(f.getParent());
	}
	fd.setVisible(true);
	String directory = fd.getDirectory();
	String file = fd.getFile();
	File selectedFile;
	// On cancel the load stops before filename is changed.
	if (file == null) {
		selectedFile = null;
	} else {
		selectedFile = new File(directory, file);
	}
	if (selectedFile == null) {
		return;
	}
	filename = (selectedFile == null ? "" : selectedFile.getAbsolutePath());
	if (filename == "")
		return;
	println("load dialog fn=" + filename);
	// The extension is the text after the last dot, lowercased; a name without a dot yields the
	// whole name and fails the check below.
	String extention = filename
	.substring(filename.lastIndexOf('.') + 1)
	.toLowerCase();

	if (extention.equals("jpg") || extention.equals("jpeg")|| extention.equals("png")) {
		srcimg = loadImage(filename);
		frame.setTitle(title + " " + filename);

		// Modes 2 and 4 crop to a centred square of the shorter side: 4000x3000 becomes 3000x3000
		// starting at x=500.
		if (polamode == 2 || polamode==4) { // cut image in case of polamode
			
			PImage tempimg;
			tempimg=new PImage(min(srcimg.width, srcimg.height),
							min(srcimg.width, srcimg.height));
							
			tempimg.copy(srcimg, 
		 			PApplet.parseInt((srcimg.width - tempimg.width) / 2),					
					PApplet.parseInt((srcimg.height - tempimg.height) / 2),
					tempimg.width,tempimg.height,
					0, 0, tempimg.width,tempimg.height);
			
			srcimg = new PImage(min(srcimg.width, srcimg.height),
							min(srcimg.width, srcimg.height));
							
			srcimg.copy(tempimg, 
				0,0,tempimg.width,tempimg.height,
				0, 0, tempimg.width,tempimg.height);

		}

		// The longer side is fitted to previewsize: 1200x800 at 300 gives 0.25, so 300x200; when
		// ratio >= 1 the image keeps its size and is never enlarged.
		float ratio = previewsize
		/ PApplet.max(srcimg.width, srcimg.height);
		println(ratio);
		int resizedwidth = round(srcimg.width * ratio);
		int resizedheight = round(srcimg.height * ratio);
		if (ratio >= 1) {
			resizedwidth = round(srcimg.width);
			resizedheight = round(srcimg.height);
		}
		// The polaroid preview is always 217x225 at zoom 1, whatever the source size.
		if (polamode==1) {
			resizedwidth = round(217*zoom);
			resizedheight = round(225*zoom);
		}
		
		
		// 0.96444446 is 217/225, the preview window aspect, so the largest centred crop with that
		// aspect scales to 217x225 without distortion; a 1000x1000 source gives a 964x1000 crop.
		float polaratio=0.96444446f;
		int resizedwidthpola=0;int	resizedheightpola=0;
		if ((srcimg.width/(srcimg.height+0.0f))>polaratio) {
			resizedheightpola=srcimg.height;
			resizedwidthpola=round(srcimg.height*polaratio);
		} else {
			resizedwidthpola=srcimg.width;
			resizedheightpola=round(srcimg.width*(1/polaratio));
		}
		previewsrcimg = new PImage(resizedwidth, resizedheight);
		if (polamode==1) {
			previewsrcimg.copy(srcimg,
							round((srcimg.width-resizedwidthpola)/2f),
							round((srcimg.height-resizedheightpola)/2f),
							resizedwidthpola, resizedheightpola, 0, 0,resizedwidth, resizedheight);
			println("polascale="+resizedwidthpola+":"+resizedheightpola+" src= "+srcimg.width+":"+srcimg.height);
		} else {
			previewsrcimg.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0,
					resizedwidth, resizedheight);
		}
		previewsrcimg.width = resizedwidth;
		previewsrcimg.height = resizedheight;

		
		previeweffimg = new PImage(previewsrcimg.width, previewsrcimg.height);

		effect(previewsrcimg, previeweffimg);
		redraw();
		editing = 0;

	}

}

public void savefile(float theValue) {
	println("save" + keyCode+keypressing);

	if (loaded == 0)
		return;
	if (srcimg == null)
		return;
	redraw();

	// A dialog opens when there is no file yet, when Shift is held, or when radiodest is 1;
	// otherwise output goes next to the current filename.
	if (filename == "" || (keypressing==1 && keyCode==SHIFT) || PApplet.parseInt(controlP5.controller("radiodest").value()) == 1) {
			keypressing=0;		
		// Display Saving dialog
		FileDialog fd = new FileDialog(frame, "save image ...",
		FileDialog.SAVE);
		fd.setVisible(true);
		String directory = fd.getDirectory();
		String file = fd.getFile();
		File selectedFile;
		if (file == null) {
			selectedFile = null;
		} else {
			selectedFile = new File(directory, file);
		}
		if (selectedFile == null) {
			return;
		}
		filename = (selectedFile == null ? "" : selectedFile
		.getAbsolutePath());
		if (filename == "")
			return;
		println("save dialog fn=" + filename);

	}

	int srcw = srcimg.width;
	int srch = srcimg.height;
	int maxsizenum = 0;

	try {
		// An empty or non-numeric max size becomes 0, which turns resizing off below.
		maxsizenum = Integer.parseInt(editmaxsize.getText());
	} catch (Exception e) {
		maxsizenum = 0;
	}

	float ratio;
	int resizedwidth;
	int resizedheight;
	// Downscale only: a max of 1000 on 4000x3000 gives 0.25, so 1000x750.
	if (controlP5.controller("resize").value() > 0 && maxsizenum > 0) {
		ratio = (float) maxsizenum / PApplet.max(srcimg.width, srcimg.height);
		println("max=" + maxsizenum + " r= " + ratio);
		resizedwidth = round(srcimg.width * ratio);
		resizedheight = round(srcimg.height * ratio);
		if (ratio >= 1) {
			resizedwidth = srcimg.width;
			resizedheight = srcimg.height;
		}
	} else {
		resizedwidth = srcimg.width;
		resizedheight = srcimg.height;
	}


	PImage org_resize;

	org_resize = new PImage(resizedwidth, resizedheight);
	org_resize.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0,
	org_resize.width, org_resize.height);

	if (controlP5.controller("resize").value() > 0 && maxsizenum > 0) {
		frame.setTitle(title + "scaling ...");
		println("width=" + srcimg.width + "::" + srcimg.height);
		// The pixels go into a BufferedImage so getScaledInstance with SCALE_SMOOTH can replace
		// the copy made above.
		BufferedImage imgstg = new BufferedImage(srcimg.width, srcimg.height,
		BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = imgstg.createGraphics();
		srcimg.loadPixels();

		imgstg.setRGB(0, 0, srcimg.width, srcimg.height, srcimg.pixels, 0,
		srcimg.width);
		g2.dispose();
		if (controlP5.controller("resize").value() > 0 && maxsizenum > 0) {
			org_resize = new PImage(imgstg.getScaledInstance(resizedwidth,
			resizedheight, Image.SCALE_SMOOTH));
		}
	}
	int resizedoutwidth = org_resize.width;
	int resizedoutheight = org_resize.height;

	// Without a real resize, org_resize is dropped and the effect runs on srcimg directly.
	if (controlP5.controller("resize").value() < 1
	|| (resizedwidth == srcimg.width && resizedheight == srcimg.height)) {
		org_resize = null;
		System.gc();
	}

	PImage effectedimg = new PImage(resizedoutwidth, resizedoutheight);
	int polawidth = 0;
	int polaheight = 0;
	int defaultfontsizex;
	int polaframeWidth;
	int polaframeHeight;

	if (polamode == 1) {
		//------------------------------------go polamode-------------------------------
		polawidth = 435;
		polaheight = 449;
		
		int resizedwidthpola=0;int	resizedheightpola=0;
		float polaratio = 0.9688196f;
		if ((srcimg.width/(srcimg.height+0.0f))>polaratio) {
			resizedheightpola=srcimg.height;
			resizedwidthpola=round(srcimg.height*polaratio);
		} else {
			resizedwidthpola=srcimg.width;
			resizedheightpola=round(srcimg.width*(1/polaratio));
		
		}
		
		
		PImage polaimgtemp ;
		polaimgtemp = new PImage(polawidth,polaheight);
		polaimgtemp.copy(srcimg, 
		round((srcimg.width-resizedwidthpola)/2f),
		round((srcimg.height-resizedheightpola)/2f),
		resizedwidthpola, resizedheightpola, 0, 0, polawidth, polaheight);
		
		PImage polaimg =
		 new PImage(polaimgtemp.width,polaimgtemp.height);



		PGraphics polaGraphics = createGraphics(polaframe.width,
		polaframe.height, "processing.core.PGraphics2D");

		polaGraphics.beginDraw();
		//--* ↓ペースト元画像(中心)貼り付け ↓*--//
		polaGraphics.image(polaimg, 26, 28);

		//--* ↓フレーム画像(背景)貼り付け ↓*--//
		if (regist == 0) {
			// In demo mode the frame is swapped before drawing, and polaframe2.png is restored
			// right after.
			polaframe = loadImage("polaframedemo.png");
		}
		polaGraphics.image(polaframe, 0, 0);


		// ↓フレーム(背景)画像再ロード。元の画像に戻す。
		if (regist == 0) {
			polaframe = loadImage("polaframe2.png");
		}

		polaGraphics.endDraw();
		//--* ↓コンポーネントを画像に保存 ↓*--//
		polaGraphics.get(0, 0, polaframe.width,
		polaframe.height);


		float scale;

		int maxsizenumpola;
		float polawidthrate = 1270f;
		float polaheightrate = 1040f;
		float polawidthrate2 = 2000f;
		float polaheightrate2 = 1638;
		float polawidthrate3 = 2537f;
		float polaheightrate3 = 2079f;
		if(regist==0) {
			polawidthrate3 = 1270f;
			polaheightrate3 = 1040;
		}
		maxsizenumpola = 0;

		try {
			maxsizenumpola = Integer.parseInt(editmaxsize.getText());

		} catch (Exception e) {
			maxsizenumpola = 600;
		}
		// The output height comes from the text field, or 600 when it is unparsable or resize is
		// off, clamped to 32..polawidthrate3. Width keeps the frame aspect, e.g. in demo mode 600
		// gives 600/1270*1040 = 491.
		if (controlP5.controller("resize").value()==0) maxsizenumpola=600;
		maxsizenumpola=constrain(maxsizenumpola,32,round(polawidthrate3));
		polaframeHeight = maxsizenumpola;
		polaframeWidth = round(maxsizenumpola / polawidthrate3 * polaheightrate3);
		if (maxsizenumpola > polaframeHeight) {
			polaframeHeight = round(polawidthrate3);
			polaframeWidth = round(polaheightrate3);
		}
		// The photo window is 922x956 at (54,56) on a 1270-high frame; 600 high gives scale 0.472,
		// so a 436x452 window at (26,26).
		scale = polaframeHeight / 1270f;
		ratio = scale;
		
		polawidth =
		round(922*ratio);
		polaheight = round(956*ratio);
		int polaposx = round(54*ratio);
		int polaposy = round(56*ratio);
		int resizedwidthpola2;int	resizedheightpola2;

		PImage polaimgtemp2 ;


		// resolutionratio is source pixels per window pixel on the side that limits the crop; a
		// 4000x3000 source in a 452-high window gives 6.64, so the source is scaled to 603x452.
		float resolutionratio = 1;
		polaimgtemp2 = new PImage(polawidth,polaheight);
		if ((srcimg.width/(srcimg.height+0.0f))>polaratio) {
			resizedheightpola2=srcimg.height;
			resizedwidthpola2=round(srcimg.height*polaratio);
			resolutionratio = (float)resizedheightpola2/(polaheight+0.0f);

		} else {
			resizedwidthpola2=srcimg.width;
			resizedheightpola2=round(srcimg.width*(1/polaratio));
			resolutionratio = (float)resizedwidthpola2/(polawidth+0.0f);
		
		}

		polaimgtemp2 .copy(srcimg, 
		round((srcimg.width-resizedwidthpola2)/2f),
		round((srcimg.height-resizedheightpola2)/2f),
		resizedwidthpola2, resizedheightpola2, 0, 0, polawidth, polaheight);
		
		BufferedImage  imgstgpola =
		new BufferedImage(srcimg.width, srcimg.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2pola1 = imgstgpola.createGraphics();
		srcimg.loadPixels();
		imgstgpola.setRGB(0, 0, srcimg.width, srcimg.height, srcimg.pixels, 0,
		srcimg.width);
		g2pola1.dispose();

		org_resize = new PImage(imgstgpola.getScaledInstance(
						round(srcimg.width/resolutionratio),
						round(srcimg.height/resolutionratio),
						Image.SCALE_SMOOTH));

		PGraphics polaimgTempGraphics = createGraphics(polawidth,
		polaheight, "processing.core.PGraphics2D");
		
		// The scaled photo is centred, and get() keeps only polawidth x polaheight, so overhang on
		// the longer side is cut off.
		polaimgTempGraphics.image(
				org_resize,
				(polawidth-org_resize.width)/2,
				(polaheight-org_resize.height)/2);

		PImage polaimgTemp2 = polaimgTempGraphics.get(0, 0, polawidth, polaheight);		
		
		PImage polaimgoutput = new PImage(polaimgTemp2.width,polaimgTemp2.height);
		
		// The effect touches only the photo in the window, never the frame or the caption.
		effect(polaimgTemp2, polaimgoutput);
		
		if (regist==0) {
			polaframe = loadImage("polaframe1040demo.png");
		} else {
			polaframe = loadImage("polaframe1040.png");
		}
		BufferedImage imgstgpolaf = new BufferedImage(polaframe.width,
		polaframe.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2polaf = imgstgpolaf.createGraphics();

		polaframe.format = PImage.ARGB;
		polaframe.loadPixels();
		imgstgpolaf.setRGB(0, 0, polaframe.width, polaframe.height, polaframe.pixels, 0,
		polaframe.width);
		g2polaf.dispose();


		polaframe = new PImage(imgstgpolaf.getScaledInstance(polaframeWidth,
		polaframeHeight, Image.SCALE_SMOOTH));

		// The scaled frame is marked ARGB again so its transparent window shows the photo drawn
		// beneath it.
		polaframe.format = PImage.ARGB;
		// ↓描画先 y
		PGraphics pgraphics = createGraphics(polaframeWidth, polaframeHeight,JAVA2D);
		// ↓描画開始 y
		pgraphics.beginDraw();
		// ↓描画画像を貼り付け y
		pgraphics.image(polaimgoutput, polaposx, polaposy);
		pgraphics.image(polaframe, 0, 0);

		// ↓文字描画y
		String textarea = edittext.getText();
		if (textarea != "") {
			String fontfile="rabiohead.ttf";
			defaultfontsizex=32;
			PFont polafontG = createFont(fontfile, defaultfontsizex);
			 
			// Caption size follows frame width against the 246-wide preview frame: 24 pt at 246
			// px, so about 101 pt at 1040 px and slider 1.
			pgraphics.textFont(polafontG, (polaframeWidth/246f)*24 * controlP5.controller("slider_textsize").value());
			pgraphics.textAlign(CENTER | BASELINE);
			
			pgraphics.fill(color(25,25,25, 242.25f));
			
			// The caption is centred, with its baseline at 93.05% of the frame height, in the
			// bottom border.
			pgraphics.text(textarea, polaframe.width/2, polaframe.height*0.9305f);
		}
		pgraphics.endDraw();
		// ↓コンポーネントを画像に保存 y
		PImage resultImageeffpola = pgraphics.get(0, 0, polaframeWidth,
		polaframeHeight);

		effectedimg = resultImageeffpola;
		
		// polaframe was replaced by the scaled print frame above; draw() needs the preview frame
		// back.
		polaframe = loadImage("polaframe2.png"); // border-image file

	} else {
		//------------------------------------end of polamode-------------------------------
		println("effectstart");
		if (controlP5.controller("resize").value() < 1||(resizedwidth == srcimg.width && resizedheight == srcimg.height)) {
			println("noresize");
			effect(srcimg, effectedimg);
		}
		else {
			println("resizeed");
			effect(org_resize, effectedimg);
		}
		println("effectend");
	}

	if (edittext.getText() != "" && polamode == 0) {
		addtext(effectedimg, edittext.getText());

	}

	// radiojpg 1 saves JPEG; the last argument is true when the output matches the source size.
	// Other values save PNG.
	if (PApplet.parseInt(controlP5.controller("radiojpg").value()) == 1)
		savejpg(
		effectedimg,
		validname(filename + "_effected", ".jpg"),
		filename,
		(effectedimg.width == srcimg.width && effectedimg.height == srcimg.height));
	else
		effectedimg.save(validname(filename + "_effected", ".png"));
	redraw();
}

/**
 * This returns filename+extention, or the first free "-001", "-002" ... variant, so existing files
 * are never overwritten.
 */
public String validname(String filename, String extention) {

	String fn = filename + extention;
	int cnt = 0;
	while (new File(fn).exists()) {
		cnt++;
		DecimalFormat df = new DecimalFormat("000");
		fn = filename + "-" + df.format(cnt) + extention;
		println(fn);
	}
	return fn;
}

public void edittext(float theValue) {
	redraw();
}

public void slider_ctl0 (float theValue) {
	editing = 1;
}
public void slider_ctl1 (float theValue) {
	editing = 1;
}
public void slider_ctl2 (float theValue) {
	editing = 1;
}
public void slider_ctl3 (float theValue) {
	editing = 1;
}
public void slider_ctl4 (float theValue) {
	editing = 1;
}
public void slider_ctl5 (float theValue) {
	editing = 1;
}
public void slider_ctl6 (float theValue) {
	editing = 1;
}
public void slider_ctl7 (float theValue) {
	editing = 1;
}
public void slider_ctl8 (float theValue) {
	editing = 1;
	// The bar grey follows the value: 1.0 maps 120 from 12..240 onto 75..200, giving 134; the
	// active colour is 30 brighter.
	int tonercolor= PApplet.parseInt(map(theValue*120, 12, 240, 75, 200));
	controlP5.controller("slider_ctl8").setColorForeground(color(tonercolor, tonercolor, tonercolor));
	controlP5.controller("slider_ctl8").setColorActive(color(tonercolor+30, tonercolor+30, tonercolor+30));
}
public void slider_bw0 (float theValue) {
	editing = 1;
		// The total of the three BW sliders is shown only once loaded is 1.
		if (loaded==1) label_bwtotal.setValue("TOTAL "+PApplet.round(controlP5.controller("slider_bw0").value()+controlP5.controller("slider_bw1").value()+controlP5.controller("slider_bw2").value()));
}
public void slider_bw1 (float theValue) {
	editing = 1;
	if (loaded==1) label_bwtotal.setValue("TOTAL "+PApplet.round(controlP5.controller("slider_bw0").value()+controlP5.controller("slider_bw1").value()+controlP5.controller("slider_bw2").value()));
}
public void slider_bw2 (float theValue) {
	editing = 1;
	if (loaded==1) label_bwtotal.setValue("TOTAL "+PApplet.round(controlP5.controller("slider_bw0").value()+controlP5.controller("slider_bw1").value()+controlP5.controller("slider_bw2").value()));
}

}
