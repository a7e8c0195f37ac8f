import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import controlP5.ControlP5;
import controlP5.Textfield;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

public class sketch_toycamera_21 extends PApplet {

	/**
	 * random(4) returns a float in [0,4), so the cast gives 0 to 3; constrain keeps the value in
	 * that range.
	 */
	int ttvrot = constrain((int) random(4), 0, 3);
	int editing = 0;
	Textfield editmaxsize,editdpi;
	Textfield editname, edittext, editserial;
	ControlP5 controlP5;
	int regist = 0;
	int futadir = 1;
	int futatype = 0;
	int futarot = 0;
	float zoom=1.0f;
	/**
	 * controlP5 calls this when the control of the same name fires; theValue is not used.
	 * recall_preset() runs first, and the values below then override what it set.
	 */
	public void presetdirtypola(int theValue) {
		recall_preset();

		controlP5.controller("slider_ctl0").setValue(137);
		controlP5.controller("slider_ctl1").setValue(255);
		controlP5.controller("slider_ctl2").setValue(149);
		controlP5.controller("slider_ctl3").setValue(101);
		controlP5.controller("slider_ctl4").setValue(35);
		controlP5.controller("slider_ctl5").setValue(0);
		controlP5.controller("slider_ctl6").setValue(203);
		controlP5.controller("slider_ctl7").setValue(255);
		controlP5.controller("radio").setValue(4);

		controlP5.controller("togglefuta").setValue(1);
		// The futa fields are plain fields, not controls, so they are assigned directly after the
		// toggle is switched on.
		futadir = 0;
		futatype = 8;
		futarot = 0;
		controlP5.controller("radiolens").setValue(0);
		controlP5.controller("slider_ctl8").setValue((float) 1.1);

		editing = 1;
	}

	/**
	 * Unlike most presets, this one does not set futadir, futatype, futarot or ttvrot.
	 */
	public void portraish(int theValue) {
		recall_preset();

		controlP5.controller("slider_ctl0").setValue(124);
		controlP5.controller("slider_ctl1").setValue(230);
		controlP5.controller("slider_ctl2").setValue(160);
		controlP5.controller("slider_ctl3").setValue(133);
		controlP5.controller("slider_ctl4").setValue(0);
		controlP5.controller("slider_ctl5").setValue(0);
		controlP5.controller("slider_ctl6").setValue(255);
		controlP5.controller("slider_ctl7").setValue(255);
		controlP5.controller("radio").setValue(7);

		controlP5.controller("togglefuta").setValue(0);
		controlP5.controller("radiolens").setValue(0);
		controlP5.controller("slider_ctl8").setValue((float) 1.0);

		editing = 1;
	}

	/**
	 * Like portraish, this preset does not set futadir, futatype, futarot or ttvrot.
	 */
	public void presetvintage(int theValue) {
		recall_preset();

		controlP5.controller("slider_ctl0").setValue(127);
		controlP5.controller("slider_ctl1").setValue(220);
		controlP5.controller("slider_ctl2").setValue(212);
		controlP5.controller("slider_ctl3").setValue(121);
		controlP5.controller("slider_ctl4").setValue(172);
		controlP5.controller("slider_ctl5").setValue(0);
		controlP5.controller("slider_ctl6").setValue(70);
		controlP5.controller("slider_ctl7").setValue(255);
		controlP5.controller("radio").setValue(7);

		controlP5.controller("togglefuta").setValue(0);
		controlP5.controller("radiolens").setValue(0);
		controlP5.controller("slider_ctl8").setValue((float) 1.16);

		editing = 1;
	}

	public void presetfilmframe1(int theValue) {
		recall_preset();

		controlP5.controller("slider_ctl0").setValue(137);
		controlP5.controller("slider_ctl1").setValue(225);
		controlP5.controller("slider_ctl2").setValue(216);
		controlP5.controller("slider_ctl3").setValue(101);
		controlP5.controller("slider_ctl4").setValue(35);
		controlP5.controller("slider_ctl5").setValue(0);
		controlP5.controller("slider_ctl6").setValue(203);
		controlP5.controller("slider_ctl7").setValue(255);
		controlP5.controller("radio").setValue(0);

		controlP5.controller("togglefuta").setValue(1);
		futadir = 3;
		futatype = 1;
		futarot = 1;
		ttvrot = 1;

		controlP5.controller("radiolens").setValue(0);
		controlP5.controller("slider_ctl8").setValue((float) 0.97);

		editing = 1;
	}

	public void presetfilmframe2(int theValue) {
		recall_preset();

		controlP5.controller("slider_ctl0").setValue(110);
		controlP5.controller("slider_ctl1").setValue(225);
		controlP5.controller("slider_ctl2").setValue(216);
		controlP5.controller("slider_ctl3").setValue(131);
		controlP5.controller("slider_ctl4").setValue(35);
		controlP5.controller("slider_ctl5").setValue(0);
		controlP5.controller("slider_ctl6").setValue(203);
		controlP5.controller("slider_ctl7").setValue(255);
		controlP5.controller("radio").setValue(5);

		controlP5.controller("togglefuta").setValue(1);
		futadir = 3;
		futatype = 1;
		futarot = 1;
		ttvrot = 1;

		controlP5.controller("radiolens").setValue(0);
		controlP5.controller("slider_ctl8").setValue((float) 1.5);

		editing = 1;
	}

	public void presetexana1(int theValue) {
		recall_preset();

		controlP5.controller("slider_ctl0").setValue(117);
		controlP5.controller("slider_ctl1").setValue(239);
		controlP5.controller("slider_ctl2").setValue(193);
		controlP5.controller("slider_ctl3").setValue(255);
		controlP5.controller("slider_ctl4").setValue(195);
		controlP5.controller("slider_ctl5").setValue(-96);
		controlP5.controller("slider_ctl6").setValue(255);
		controlP5.controller("slider_ctl7").setValue(150);
		controlP5.controller("radio").setValue(7);

		controlP5.controller("togglefuta").setValue(1);
		futadir = 0;
		futatype = 9;
		futarot = 0;
		ttvrot = 0;
		controlP5.controller("radiolens").setValue(1);
		controlP5.controller("slider_ctl8").setValue((float) 1.16);

		editing = 1;
	}

	public void presetexana2(int theValue) {
		recall_preset();

		controlP5.controller("slider_ctl0").setValue(117);
		controlP5.controller("slider_ctl1").setValue(239);
		controlP5.controller("slider_ctl2").setValue(193);
		controlP5.controller("slider_ctl3").setValue(255);
		controlP5.controller("slider_ctl4").setValue(195);
		controlP5.controller("slider_ctl5").setValue(104);
		controlP5.controller("slider_ctl6").setValue(255);
		controlP5.controller("slider_ctl7").setValue(150);
		controlP5.controller("radio").setValue(7);

		controlP5.controller("togglefuta").setValue(1);
		futadir = 2;
		futatype = 9;
		futarot = 0;
		ttvrot = 0;
		controlP5.controller("radiolens").setValue(1);
		controlP5.controller("slider_ctl8").setValue((float) 1.16);

		editing = 1;
	}

	public void presetexp(int theValue) {
		recall_preset();

		controlP5.controller("slider_ctl0").setValue(180);
		controlP5.controller("slider_ctl1").setValue(146);
		controlP5.controller("slider_ctl2").setValue(0);
		controlP5.controller("slider_ctl3").setValue(164);
		controlP5.controller("slider_ctl4").setValue(115);
		controlP5.controller("slider_ctl5").setValue(-25);
		controlP5.controller("slider_ctl6").setValue(0);
		controlP5.controller("slider_ctl7").setValue(150);
		controlP5.controller("radio").setValue(7);

		controlP5.controller("togglefuta").setValue(1);
		futadir = 2;
		futatype = 9;
		futarot = 0;
		ttvrot = 0;
		controlP5.controller("radiolens").setValue(2);
		controlP5.controller("slider_ctl8").setValue((float) 0.96);
		editing = 1;

	}

	public void presetpaper(int theValue) {
		recall_preset();

		controlP5.controller("slider_ctl0").setValue(180);
		controlP5.controller("slider_ctl1").setValue(146);
		controlP5.controller("slider_ctl2").setValue(0);
		controlP5.controller("slider_ctl3").setValue(124);
		controlP5.controller("slider_ctl4").setValue(115);
		controlP5.controller("slider_ctl5").setValue(-25);
		controlP5.controller("slider_ctl6").setValue(0);
		controlP5.controller("slider_ctl7").setValue(150);
		controlP5.controller("radio").setValue(7);

		// The futa fields are still assigned even though the toggle is off, so turning the toggle
		// on later uses these values.
		controlP5.controller("togglefuta").setValue(0);
		futadir = 2;
		futatype = 9;
		futarot = 0;
		ttvrot = 0;
		controlP5.controller("radiolens").setValue(2);
		controlP5.controller("radiotexture").setValue(1);
		controlP5.controller("slider_ctl8").setValue((float) 0.96);

		editing = 1;

	}
	public void presetpaper2(int theValue) {
		recall_preset();

		controlP5.controller("slider_ctl0").setValue(158);
		controlP5.controller("slider_ctl1").setValue(146);
		controlP5.controller("slider_ctl2").setValue(83);
		controlP5.controller("slider_ctl3").setValue(118);
		controlP5.controller("slider_ctl4").setValue(115);
		controlP5.controller("slider_ctl5").setValue(-25);
		controlP5.controller("slider_ctl6").setValue(0);
		controlP5.controller("slider_ctl7").setValue(155);
		controlP5.controller("radio").setValue(1);

		controlP5.controller("togglefuta").setValue(0);
		futadir = 2;
		futatype = 9;
		futarot = 0;
		ttvrot = 0;
		controlP5.controller("radiolens").setValue(2);
		controlP5.controller("radiotexture").setValue(1);
		controlP5.controller("slider_ctl8").setValue((float) 0.96);

		editing = 1;

	}

	public void myList2(int theValue) {
		println(theValue);
	}

	/**
	 * Each bw preset sets three weights that add up to 100 (for example 36+36+28). bwpreset2 adds
	 * up to 99.8.
	 */
	public void bwpreset1() {

		controlP5.controller("slider_bw0").setValue(36);
		controlP5.controller("slider_bw1").setValue(36);
		controlP5.controller("slider_bw2").setValue(28);
		editing = 1;

	}

	public void bwpreset2() {

		controlP5.controller("slider_bw0").setValue((float) 29.8);
		controlP5.controller("slider_bw1").setValue((float) 58.6);
		controlP5.controller("slider_bw2").setValue((float) 11.4);
		editing = 1;

	}

	public void bwpreset3() {

		controlP5.controller("slider_bw0").setValue(19);
		controlP5.controller("slider_bw1").setValue(44);
		controlP5.controller("slider_bw2").setValue(37);
		editing = 1;

	}
	public void bwpreset31() {

		controlP5.controller("slider_bw0").setValue(24);
		controlP5.controller("slider_bw1").setValue(37);
		controlP5.controller("slider_bw2").setValue(39);
		editing = 1;

	}
	public void bwpreset32() {

		controlP5.controller("slider_bw0").setValue(27);
		controlP5.controller("slider_bw1").setValue(36);
		controlP5.controller("slider_bw2").setValue(37);
		editing = 1;

	}

	public void bwpreset4() {

		controlP5.controller("slider_bw0").setValue(28);
		controlP5.controller("slider_bw1").setValue(41);
		controlP5.controller("slider_bw2").setValue(31);
		editing = 1;

	}

	public void bwpreset5() {

		controlP5.controller("slider_bw0").setValue(21);
		controlP5.controller("slider_bw1").setValue(40);
		controlP5.controller("slider_bw2").setValue(39);
		editing = 1;

	}
	public void bwpreset51() {

		controlP5.controller("slider_bw0").setValue(25);
		controlP5.controller("slider_bw1").setValue(39);
		controlP5.controller("slider_bw2").setValue(36);
		editing = 1;

	}
	public void bwpreset52() {

		controlP5.controller("slider_bw0").setValue(18);
		controlP5.controller("slider_bw1").setValue(41);
		controlP5.controller("slider_bw2").setValue(41);
		editing = 1;

	}

	public void regist_web() {
		link("http://www.vendor.example/app/#buy",
				"_blank");
	}
	public void help() {
		link("http://www.vendor.example/app/",
				"_blank");
	}
	public void addtext(PImage img, String text) {
		if (text != ""){
			
			
			// The font is created again on every call.
			PFont print_f = createFont("SedonaScriptFLF1.ttf",32);
		
			
			PGraphics pg = createGraphics(img.width, img.height, JAVA2D);
			pg.beginDraw();
			pg.background(0);
			// The size scales with the longer image side. A 4000 px side with slider_textsize 1.0
			// gives 4000*0.05*1.0 = 200.
			pg.textFont(print_f, (float)max(img.width,img.height)*0.05f*controlP5.controller("slider_textsize").value());
		
			// The strip height is the line height plus 20%. An ascent of 40 and a descent of 10
			// give (40+10)*1.2 = 60.
			int fu=(int)((pg.textAscent()+pg.textDescent())*1.2f);
			println(pg.textAscent() + "  font  " + fu);
			
			// The padding spaces keep the first and last glyph away from the strip edges.
			String ntext=" "+text+" ";
			PImage textimg;
			int textnumwidth=(int)(pg.textWidth(ntext));

			// The text is drawn gray on a black background, so one channel of textimg is enough to
			// hold the glyph coverage.
			pg.fill(120);
			pg.text(ntext, 0, pg.textAscent() );
		
			pg.endDraw();
			textimg=new PImage(textnumwidth,fu);
			textimg=pg.get(0,0, textnumwidth,fu);
			
			img.loadPixels();
			int vlr=0;
			// text strip is placed along the bottom edge of the image
			int uta=fastabs(img.height-textimg.height);
			for (int x = 0; x < textimg.width; x++) {
				for (int y = 0; y < textimg.height; y++) {
					int sx = x+vlr;
					int sy = y+uta;
					// The red channel of the text pixel is the blend amount for all three output
					// channels.
					int scolt = textimg.pixels[x + y * textimg.width];
					int scolo = img.pixels[sx + sy * img.width];

					img.pixels[sx + sy * img.width] = color(mix(255, red(scolo), red(scolt), 255),
							mix(255, green(scolo), red(scolt) , 255), mix(255, blue(scolo), red(scolt), 255));
					
					
				}
			}	
			
			img.updatePixels();
			
				}


	}

	public void savejpg(PImage pimg,String filename,String originalfilename,boolean ex) {
		// ファイルに出力
		BufferedImage image = new BufferedImage(pimg.width, pimg.height, BufferedImage.TYPE_INT_RGB);
		
		// This loads the sketch's own pixels; the copy below reads pimg.pixels.
		loadPixels();
		// pimg.pixels is row-major with a stride of pimg.width. TYPE_INT_RGB drops the alpha byte.
		image.setRGB(0, 0, pimg.width, pimg.height, pimg.pixels, 0, pimg.width);
		// With no dot, lastIndexOf gives -1 and the whole name is compared. Only "jpg" is written;
		// any other extension saves nothing.
		String extension = filename.substring(filename.lastIndexOf('.') + 1)
				.toLowerCase();
		if (extension.equals("jpg")) {
			

			
			try {

				// Encoding goes to memory first, so the output file is opened only after the
				// encode has succeeded.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
		     
		        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bos);
		     
		       
		        JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image);
		      
		        // Quality 1.0 with forced baseline tables.
		        param.setQuality(1.0f, true);
		       

				// When overwritedpi is on, the typed dpi is used unless toggleexif is on and the
				// source has a usable EXIF resolution; in that case the EXIF value wins.
				if (controlP5.controller("overwritedpi").value() > 0) {
					int dpi;
					try {
						dpi = Integer.parseInt(editdpi.getText());
					} catch (Exception e) {
						// Text that is not a number becomes 0. That fails the range check, so the
						// density is left at the encoder default.
						dpi = 0;
					}
					// The accepted range is 6 to 79999 dpi.
					if ( dpi > 5 && dpi < 80000) {
						
						 // A JFIF density unit of 1 means dots per inch.
						 param.setDensityUnit(1);
						 int res = readEXIFResolution(new File(originalfilename));
						 if ( res > 0 && res < 800000 && ((controlP5.controller("toggleexif").value() > 0))) { 
							 param.setXDensity(res);
							 param.setYDensity(res);
							 println("out jpg dpi=" + res);
						 }else{
						 param.setXDensity(dpi);
						 param.setYDensity(dpi);
						 println("out jpg dpi=" + dpi);
						 }
					}
				} else{
					 // When overwritedpi is off, the EXIF resolution is used whenever it lies in 1
					 // to 799999, whatever toggleexif is set to.
					 int res = readEXIFResolution(new File(originalfilename));
					 if ( res > 0 && res < 800000) { 
						 param.setDensityUnit(1);
						 param.setXDensity(res);
						 param.setYDensity(res);
						 println("out jpg dpi=" + res);
					 }
				}
			 
			        encoder.setJPEGEncodeParam(param);
			         // Buffer付きImageをエンコード
			        encoder.encode(image);
			 

		
				File fileo = new File(savePath(filename));
				FileOutputStream osf = new FileOutputStream(fileo);
				bos.writeTo(osf);

				bos.close();
				osf.close();

				println("saved " + filename);
						
				println("exif "+(new File(originalfilename)).getAbsolutePath() 
						+'|'+				
						fileo.getAbsolutePath());

				// EXIF is copied only when the source ends in jpg, toggleexif is on and regist is
				// nonzero. This runs after the file is closed, so the copy works on the finished
				// JPEG.
				if (originalfilename.substring(originalfilename.lastIndexOf('.') + 1)
						.toLowerCase().equals("jpg") && (controlP5.controller("toggleexif").value() > 0) && (regist != 0)) {
					
					copyExifData(new File(originalfilename),
							fileo);
				
				}
			} catch (FileNotFoundException e) {
				// Failures are only printed; the caller gets no signal that nothing was written.
				System.out.println(e);
			} catch (IOException e) {
				System.out.println(e);
			}
	    }

		
		
	}
	
	/**
	 * On Mac OS the path goes into a "toycamera analogcolor" subfolder of the folder returned by
	 * FileManager. Any other OS, or a failed lookup, falls back to savePath.
	 */
	public String getsavePath(String filename) {
		if (System.getProperty("os.name").startsWith("Mac OS")) {
			String macVerStr = "";
			try {

				// java.lang.Class フォルダクラスを取得
				Class fileMgr = Class.forName("com.apple.eio.FileManager");

				// FileManager::findFolderを取得してMac上のフォルダーの場所を取得
				macVerStr = (String) fileMgr.getDeclaredMethod(
						"findFolder", new Class[] { short.class, int.class })
						.invoke(null,
								new Object[] { Short.valueOf((short) -32763),
										Integer.valueOf(1684826466) });
				println("mac=" + macVerStr);
			} catch (Exception e) {
				macVerStr = "";
			}
			if (macVerStr != "") {
				File f2=new File(macVerStr+"/toycamera analogcolor");
				// The mkdir result is ignored, and a folder that already exists is fine.
				f2.mkdir();
				return macVerStr +"/toycamera analogcolor/"+ filename;
			}else{
				return savePath(filename);
			}
			
		} else {
			return savePath(filename);
		}

		
	}
	/**
	 * A missing or unreadable setting.txt throws to the outer catch, and every control keeps its
	 * current value.
	 */
	public void loadproperty() {
		try {
			println("start!");
			Properties props = new Properties();

			props.load(new FileInputStream(getsavePath("setting.txt")));
			
			String defaultvalue0="0";
			String defaultvalue="300";
			String jpgs=props.getProperty("jpg", "0");
			String jpgdest = props.getProperty("destination", "0");
			String toggleresize = props.getProperty("resize", "0");
			String toggleresizemaxsize = props.getProperty("maxsize", "500");
			String togglewoverwritedpi = props.getProperty("overwritedpi", defaultvalue0);
			String toggleeditdpi = props.getProperty("editdpi", defaultvalue);
			String toggleexif = props.getProperty("toggleexif", defaultvalue0);
			// A bad number here stops the rest of this block, but name, serial and text below
			// still load.
			try{
				
				controlP5.controller("radiojpg").setValue(Integer.parseInt(jpgs));
				controlP5.controller("radiodest").setValue(Integer.parseInt(jpgdest));
				controlP5.controller("resize").setValue(Integer.parseInt(toggleresize));
				editmaxsize.setValue(toggleresizemaxsize);
				controlP5.controller("overwritedpi").setValue(Integer.parseInt(togglewoverwritedpi));
				editdpi.setValue(toggleeditdpi);
				controlP5.controller("toggleexif").setValue(Integer.parseInt(toggleexif));
				try {
					 // The parse only checks the value; a maxsize that is not numeric is reset to
					 // "500".
					 Integer.parseInt(editmaxsize.getText());
				
				} catch (Exception e) {
					editmaxsize.setValue("500");
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			editname.setValue(props.getProperty("name",""));
			editserial.setValue(props.getProperty("serial",""));
			edittext.setValue(props.getProperty("text",""));
			// A textsize that is not numeric throws to the outer catch and skips regist().
			controlP5.controller("slider_textsize").setValue(Float.valueOf(props.getProperty("textsize","1.0")));
			regist();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * This reads the same file again just for zoom; on any failure zoom stays at its current
	 * value.
	 */
	public void loadzoom() {
		try {
			println("start!");
			Properties props = new Properties();

			props.load(new FileInputStream(getsavePath("setting.txt")));			
			zoom = Float.valueOf(props.getProperty("zoom","1.0"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void stop() {
		println("stop!");
		// Settings are stored before the applet shuts down.
		store();
		super.stop();
	}

}
