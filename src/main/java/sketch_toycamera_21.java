/*
 * Turns a photo into a toy-camera style picture inside a Processing window, with controlP5
 * sliders, radio buttons and preset menus as the controls. A photo can arrive by drag and drop,
 * the load dialog, a clipboard paste or a rotate from the popup menu. Each of these cuts and
 * scales a small copy into previewsrcimg and runs effect() into previeweffimg, which draw() then
 * paints. effect() rewrites every pixel through a radial blur and darkening, a grain or paper
 * texture, a contrast curve, tone and colour tables read from image files, and optional
 * light-leak, frame, B&W or saturation steps. The draw loop is paused, so the control callbacks
 * only set editing, and mouseReleased reruns effect on the preview when that flag is set. Saving
 * and copying run effect again on the full-size or resized source, optionally inside a polaroid
 * frame, and settings persist in setting.txt through store() and loadproperty().
 */
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.ListBox;
import controlP5.MultiList;
import controlP5.MultiListButton;
import controlP5.Radio;
import controlP5.Textfield;
import controlP5.Textlabel;
import controlP5.Toggle;

import dropP5.DropEvent;
import dropP5.DropP5;
import java.awt.FileDialog;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

/**
 * Main window of the toy-camera tool: builds every control in setup, sized by a saved window zoom,
 * with the window's drawing loop paused until input arrives.
 * Toy-camera effect sketch. effect() renders im1 into im2 through lens, vignette, grain, tone,
 * LUT, overlay and frame stages. Image assets are cached by file name in the fields below.
 */
public class sketch_toycamera_21 extends PApplet {

	float[][] matrix2;
	
	PGraphics pg;//off screen1
	PGraphics previewg;//offscreen2
	ControlP5 controlP5;
	DropP5 dropP5;
	PFont fontA;
	
	PImage srcimg;
	PImage previeweffimg; // effected image to show the preview;
	/**
	 * Filled only by dropEvent in polamode 1: the whole photo scaled so it covers the 217x225*zoom
	 * preview box on its shorter side. It is wider or taller than that box, so dragging can slide
	 * it.
	 */
	PImage preview_org_ratio; // without resized source image
	
	/**
	 * Fraction 0..1 giving where the photo sits inside the polaroid crop along its longer side,
	 * with 0.5 centring it. Every load resets it to 0.5, mouseDragged changes it, and
	 * mouseReleased, savefile and copy read it.
	 */
	float pola_position=0.5f;
	/**
	 * pola_position at the moment of the mouse press, so that a drag is measured from where it
	 * started and not from the last drag event.
	 */
	float pola_position_mousedown=0.5f;
	/**
	 * 1 while a drag is sliding a dropped photo inside the polaroid preview; mousePressed sets it
	 * and mouseReleased clears it.
	 */
	int pola_move=0;
	/**
	 * Mouse position at the press; mouseDragged subtracts the current position from it.
	 */
	Point pola_move_mousedown = new Point();	
	PImage previewsrcimg; // source-resized image to show the preview;
	PImage logo;
	PImage drop;
	PImage demo;
	PImage pola;
	PImage polaframe;
	PImage futa;
	PImage lens;
	PImage grain;
	PImage ttvframe;
	/**
	 * Name of the file now held in ttvframe; the film-frame step in effect compares it to skip
	 * loading the small frame again.
	 */
	String ttvframefn="";
	PImage ttvframe2;
	String ttvframefn2="";	
	/**
	 * Quarter-turn count 0..3 for the film frame, passed to scaleHq as its angle. It starts
	 * random, advances on each film-frame choice and on key code 7, and some presets and preset
	 * files set it.
	 */
	int ttvrot = constrain( (int)random(4) , 0, 3);
	/**
	 * Large colour lookup image, loaded the first time process type index 7 runs and kept
	 * afterwards; img4096fn records that it is in place.
	 */
	PImage img4096;
	String img4096fn="";
	/**
	 * Colour lookup strip read as a flat pixel array: process type n uses 768 consecutive pixels
	 * starting at n*768, 256 each for red, green and blue. The X slider (ctl7) sets how far each
	 * channel moves toward the table value.
	 */
	PImage xp;
	/**
	 * Path of the photo's file, or empty after a paste. savefile builds the output name from it,
	 * radiopola reloads from it, and mousePressed compares it with the last drop.
	 */
	String filename="";
	
	int dpi=0;//dpi initialize
	String title="Toycamera Analogcolor :";//タイトル
	/**
	 * Dirty flag: controls and presets set it to 1, and mouseReleased or a preset load reruns
	 * effect on the preview when it is set and then clears it.
	 */
	int editing = 0;
	/**
	 * Becomes 1 only at the end of setup; savefile, copy, paste and the B&W total label do nothing
	 * while it is 0.
	 */
	int loaded =0;//initializing check
	
	/**
	 * Scratch slots for effect's per-pixel arithmetic, written by put and read by get. The shown
	 * code uses slots 0 to 13, and the green and blue passes overwrite the red pass's slots except
	 * 1 to 3.
	 */
	float[] vals = new float[100];
	
	Textfield editmaxsize;
	Textfield editdpi;
	Textfield editname;
	Textfield edittext;
	Textfield editserial;
	
	/**
	 * Stays 0 unless regist() accepts the license fields. While it is 0, effect blends demo.png
	 * into outputs wider or taller than 350 pixels, and the polaroid paths use the demo frame
	 * images.
	 */
	int regist = 0; // registration 0=demo 1=full
	

	
	Textlabel label_regist;
	Textlabel label_name;
	/**
	 * Shows the sum of the three B&W weights, written by the slider_bw callbacks.
	 */
	Textlabel label_bwtotal;
	
	//pola frame mode
	int polamode = 0; // 0=normal,1=polaroid
	
	//futa mode 0,close 1,open
	int futamode = 0;
	//futa animation dir 1 open -1 close
	int futadir = 1;
	//futa wait offset
	float futawoffset = 0;
	
	/**
	 * Column of the 200-pixel light-leak tile taken from futaall.jpg; effect reads source x from
	 * futatype*200. togglefuta picks it at random from 0..9.
	 */
	int futatype = 0;
	/**
	 * Row of that tile: effect adds futarot*200 to the source y, so 0 and 1 select two different
	 * tiles in one column.
	 */
	int futarot = 0;
	
	/**
	 * Preset menu whose items call the preset methods of the same names.
	 */
	MultiList presetlist;
	MultiList bwpresetlist;
	
	ListBox lbpresetlist;
	
	ListBox lbtexture;
	
	int posteffecttype=0;
	
	/**
	 * 0 selects grayscale film grain combined with an overlay blend; 1 and 2 select colour paper
	 * textures that are added and subtracted. radiotexture sets it.
	 */
	int texturetype =0;
	/**
	 * File name of the image now in grain; effect compares it so a texture is loaded only when the
	 * choice changes.
	 */
	String texturename ="";
	
	/**
	 * Window size at zoom 1; setup multiplies both values by zoom.
	 */
	int default_window_width = 730;
	int default_window_height = 476;
	
	
	/**
	 * Side of the square preview area at zoom 1.
	 */
	int default_previewsize = 300;
	/**
	 * Window scale read from setting.txt, clamped to 0.8–1.5 in setup, and multiplied into most
	 * layout positions. slider_zoom only stores a new value, which takes effect on the next start.
	 */
	float zoom = 1f;
	int bwsettings = 0;
	
	/**
	 * 1 from a key press until its release; savefile uses it together with keyCode == SHIFT to
	 * force the save dialog.
	 */
	int keypressing = 0;
	/**
	 * This initializer runs with zoom 1, so setup computes it again after the stored zoom is
	 * loaded.
	 */
	float previewsize = round(default_previewsize*zoom);
	
	/**
	 * Last drop event. radiopola replays it to rebuild the images for a new frame mode, and
	 * mousePressed compares its text with filename to tell that a dropped photo is on show.
	 */
	DropEvent lastevent;
	
	int rotation = 0;
	
	
	//セットアップ
	public void setup() {

		// Sets the default locale to US before anything formats numbers, so locale-sensitive
		// formatting such as validname's DecimalFormat follows US rules.
		Locale.setDefault( Locale.US );

		
		//try to load last window zoom
		loadzoom();
		// Keeps a stored zoom inside the same 0.8–1.5 range that slider_zoom allows, so the window
		// stays within its designed sizes.
		if(zoom>1.5f){zoom=1.5f;}
		if(zoom<0.8f){zoom=0.8f;}
		// Needed because the field initializer used zoom 1; at zoom 1.5 the preview becomes 450
		// pixels.
		previewsize = round(default_previewsize * zoom);
		
		// At zoom 1.2 the window is round(876) by round(571.2), giving 876x571.
		size(round(default_window_width*zoom), round(default_window_height*zoom));//x,y サイズ指定
		// From here on colour arguments use a 0–256 range per channel.
		colorMode(RGB, 256);
		background(128);
		noStroke();
		fill(0,255,255);			
		//x position of the right-hand controls
		int controls_x = round(365*zoom);
		//icon
		ImageIcon icon = new ImageIcon(loadBytes("16icon.gif"));
		frame.setIconImage(icon.getImage());
		
		// Applies only while loop() is on, such as while radiopola replays a drop.
		frameRate(10);
		
		// Adds the right-click menu for saving and loading presets and for rotating the photo.
		setpopupmenu();
		// -- disable loop to wait mouse/key input 

		noLoop();
		
		// Font for the caption in the preview; radiopola and togglepola swap it when the frame
		// mode changes.
		fontA = createFont("SedonaScriptFLF1.ttf", 12);
  
		// drop p5
		dropP5 = new DropP5(this);
    
		// controller
		controlP5 = new ControlP5(this);
        frame.setTitle( title );
        



		
		// Vertical spacing between slider rows before zoom; dgap is the top offset of the first
		// row. Row n sits at dgap + round(35*zoom)*n, so at zoom 1 row 3 is at y = 60 + 105 = 165.
		int gap1 = 35;
        int dgap = round(60 * zoom);

// ---- main sliders

        
		controlP5.
        addSlider("slider_ctl0", 0, 255, 170, controls_x, dgap+round(gap1*zoom)*0, round(290*zoom), round(14*zoom)).
        setLabel( "start" );
        
        
        // Each slider named slider_ctlN calls the method of the same name, which only sets
        // editing. effect reads the value by name into ctls[N] at its start.
        controlP5.
        addSlider("slider_ctl1",0, 255, 100, controls_x, dgap+round(gap1*zoom)*1, round(290*zoom), round(14*zoom)).
        setLabel( "Amount" );
        
        controlP5.
        addSlider("slider_ctl2", 0, 255, 34, controls_x, dgap+round(gap1*zoom)*2, round(290*zoom), round(14*zoom)).
        setLabel( "Blur" );

        controlP5.
        addSlider("slider_ctl3", 0, 255, 85, controls_x, dgap+round(gap1*zoom)*3, round(290*zoom), round(14*zoom)).
        setLabel( "Texture Noize" );
        
        controlP5.
        addSlider("slider_ctl4", 0, 255, 129, controls_x, dgap+round(gap1*zoom)*4, round(290*zoom), round(14*zoom)).
        setLabel( "Dodge" );
        
		// Colour shift: effect adds ctl(5)/12 to green and subtracts ctl(5)/4 from blue with
		// integer division, so -30 gives green -2 and blue +7, while red is left alone.
		controlP5.
        addSlider("slider_ctl5", -127, 127, 0, controls_x, dgap+round(gap1*zoom)*5, round(290*zoom), round(14*zoom)).
        setLabel( "Color" );       
        
        // Contrast: 0 leaves values alone and 255 applies the full S-shaped curve in effect.
        controlP5.
        addSlider("slider_ctl6", 0, 255, 0, controls_x, dgap+round(gap1*zoom)*6, round(290*zoom), round(14*zoom)).
        setLabel( "Contrast" );
        
                
        // LUT strength, drawn in row 8 below LEVEL: 255 uses the table value from xp (and from
        // img4096 for type index 7), and 0 keeps the value from before the LUT.
        controlP5.
        addSlider("slider_ctl7",0, 255, 255, controls_x, dgap+round(gap1*zoom)*8, round(290*zoom), round(14*zoom)).
        setLabel( "X" );
        
         
        // Tone level in 0.1–1.9; effect truncates it to two decimals, and only values away from 1
        // blend in the tone tables in lens_exp.png.
        controlP5.
        addSlider("slider_ctl8",0.1f, 1.9f, 1.0f  , controls_x, dgap+round(gap1*zoom)*7, round(290*zoom), round(14*zoom)).
        setLabel( "LEVEL" );

// ---- radio buttons

        //プロセスタイプ
		int xgap = 120;
        // The chosen value 0..7 becomes filtertype in effect. It picks the xp LUT row; 5 also
        // scales saturation by 0.8, 6 mixes to B&W with the B&W weights, and 7 also uses the large
        // lookup image.
        Radio radio = controlP5.
        addRadio("radio", controls_x, dgap+ round(gap1*zoom)*8+round(22*zoom), round(10*zoom), round(10*zoom),round(14*zoom));
		

        radio.add("process type1", 0);        
        radio.add("process type2", 1);
        radio.add("process type3", 2);        
        radio.add("process type4", 3);
        radio.add("process type5", 4);
        radio.add("process e6c41", 5);
        radio.add("process B&W", 6);
        radio.add("process sepia", 7);
        // Process type index 1 is in effect at startup.
        controlP5.controller("radio").setValue(1);

        //プロセスレンズ
        Radio radio1 = controlP5.
		addRadio("radiolens", controls_x + round(xgap*zoom),dgap+ round(gap1*zoom)*8+round(22*zoom), round(10*zoom), round(10*zoom), round(14*zoom));
		
        // lenstype 1 and 2 send each pixel through a soft 3x3 blur and the lens curves in
        // lens_exp.png; 0 skips that step.
        radio1.add("normal lens",0);
        radio1.add("f.zuiko lens",1);
        radio1.add("expired film",2);
        // normal lens is in effect at startup
        controlP5.controller("radiolens").setValue(0);

        //フィルム　テクスチャ
        Radio radio2 = controlP5.
		addRadio("radiotexture", controls_x + round(xgap*zoom),dgap+ round(gap1*zoom)*8+round(84*zoom), round(10*zoom), round(10*zoom), round(14*zoom));
        
        radio2.add("texture film grain",0);
        radio2.add("texture paper1",1);
        radio2.add("texture paper2",2);
        // film grain is in effect at startup
        controlP5.controller("radiotexture").setValue(0);
        

// ---- presets        
        
        //プリセットリスト (プロセスバーの上に表示されます）
        presetlist = controlP5.addMultiList("myList",  30,round(39*zoom),80, round(12*zoom));
		
		
        // Delay before the open preset menu closes again.
        presetlist.closeDelay = 3;
		MultiListButton b4;
		// Each item calls the method with the item's name. Several values repeat (21, 26), so it
		// is the name, not the value, that selects the preset.
		b4 = presetlist.add("preset", 1);
        b4.add("preset1", 11).setLabel("High key");
        b4.add("preset2", 12).setLabel("warm room");
		b4.add("preset3", 13).setLabel("randomize");
		b4.add("preset4", 14).setLabel("sunny day");
        b4.add("preset5", 15).setLabel("white room");
        b4.add("preset6", 16).setLabel("toy camera");
        b4.add("preset7", 17).setLabel("green pola");
        b4.add("preset8", 18).setLabel("blue pola");
        b4.add("preset9", 19).setLabel("yellow pola");
		b4.add("preset10", 20).setLabel("yellow pola2");
		b4.add("preset11", 21).setLabel("strong contrast");
		b4.add("preset13", 21).setLabel("fake lomo");
		b4.add("presetbw", 22).setLabel("B&W contrast");
		b4.add("presetbwhi", 23).setLabel("B&W Hi contrast");
		b4.add("presetdirtypola", 24).setLabel("dirty pola");
		b4.add("presetvintage", 25).setLabel("sepia");
		b4.add("presetfilmframe1", 26).setLabel("film frame1");
		b4.add("presetfilmframe2", 26).setLabel("film frame2");
		b4.add("presetexana1", 27).setLabel("extreme analog1");
		b4.add("presetexana2", 28).setLabel("extreme analog2");
		b4.add("presetexp", 29).setLabel("Expired Film");
		b4.add("presetpaper", 30).setLabel("Paper Texture");
		b4.add("presetpaper2", 31).setLabel("Paper Texture2");
		b4.add("preset12", 21).setLabel("default");

		
//buttons
        controlP5.addToggle("preview",true,30,round(60*zoom)+previewsize+round(12*zoom),round(20*zoom),round(20*zoom));
		
		
		// Right-aligned with the preview area: at zoom 1 the x is 30 + 300 - 80 + 1 = 251, and the
		// 80-wide button ends at 331. The y is 60 + 300 + 12 = 372.
		controlP5.addButton("savefile", 50, round(30+previewsize-round(80*zoom)+1), round(round(60*zoom)+previewsize+round(12*zoom)), round(80*zoom), round(20*zoom));

		// At zoom 1 the x is 30 + 300 - 130 + 1 = 201; the 40-wide button ends at 241, leaving a
		// 10-pixel gap before save.
		controlP5.addButton("loadfile", 50, round(30+previewsize-round(130*zoom)+1), round(round(60*zoom)+previewsize+round(12*zoom)), round(40*zoom), round(20*zoom)).setLabel("load");
        
		// copy and paste sit at x = 30 + 50*zoom and 30 + 100*zoom, on the same row as the file
		// buttons.
		controlP5.addButton("copy", 50, 30+round(50*zoom), round(round(60*zoom)+previewsize+round(12*zoom)), round(40*zoom), round(20*zoom));	


		controlP5.addButton("paste", 50, 30+round(100*zoom), round(round(60*zoom)+previewsize+round(12*zoom)) , round(40*zoom), round(20*zoom));	
		
		
		//logo
		logo = loadImage("logo.png");
		drop = loadImage("drop.png");
		demo = loadImage("demo.png");
		
		xp = loadImage("xp1.png");

        
        //colors
        controlP5.setColorBackground(color(60));
        controlP5.setColorActive(color(2, 189, 211));
        
        //controller colors
        controlP5.controller("radiolens").setColorForeground(color(71,79,20));        
        controlP5.controller("radiolens").setColorActive(color(178,216,56));        

        
        controlP5.controller("radiotexture").setColorForeground(color(20,60,40));
		controlP5.controller("radiotexture").setColorActive(color(26,203,130));
  
        
        controlP5.controller("slider_ctl0").setColorForeground( color(204,189,20) );
        controlP5.controller("slider_ctl1").setColorForeground( color(151,196,52) );
        controlP5.controller("slider_ctl2").setColorForeground( color(81,204,94) );
        controlP5.controller("slider_ctl3").setColorForeground( color(27,204,131) );
        controlP5.controller("slider_ctl4").setColorForeground( color(6,188,153) );
        controlP5.controller("slider_ctl5").setColorForeground( color(1,163,168) );
        controlP5.controller("slider_ctl6").setColorForeground( color(0,143,178) );

        controlP5.controller("slider_ctl8").setColorForeground( color(120,120,120) );
        
        // Active colours are the foreground colours times 1.2; for example 204*1.2 = 244.8, and
        // the colour call keeps it within range.
        controlP5.controller("slider_ctl0").setColorActive( color(204*1.2f, 189*1.2f, 20*1.2f) );
        controlP5.controller("slider_ctl1").setColorActive( color(151*1.2f, 196*1.2f, 52*1.2f) );
        controlP5.controller("slider_ctl2").setColorActive( color(81*1.2f, 204*1.2f, 94*1.2f) );
        controlP5.controller("slider_ctl3").setColorActive( color(27*1.2f, 204*1.2f, 131*1.2f) );
        controlP5.controller("slider_ctl4").setColorActive( color(6*1.2f, 188*1.2f, 153*1.2f) );
        controlP5.controller("slider_ctl5").setColorActive( color(1*1.2f, 163*1.2f, 168*1.2f) );
        controlP5.controller("slider_ctl6").setColorActive( color(0, 143*1.2f, 178*1.2f) );

        controlP5.controller("slider_ctl8").setColorActive( color(144,144,144) );
		
        // ---- tabs
        //help button position
		final int tab_init_x=220;
		final int tab_init_y=0;
        // Options tab for file type, resize, dpi, EXIF, license, text and zoom; its label differs
        // from its internal name "settings", which moveTo uses.
        controlP5.tab("settings").setColorForeground(0xFFFF0000);
		controlP5.tab("settings").setLabel("options");
		controlP5.tab("default").setLabel("main");
		
		// With events on, tab clicks reach controlEvent, which stores the settings when the main
		// tab is selected again.
		controlP5.tab("default").activateEvent(true);
		controlP5.tab("settings").activateEvent(true);

		controlP5.tab("bwsettings").setLabel("B&W settings");
		controlP5.tab("bwsettings").activateEvent(true);
		// Hidden at start; mouseReleased shows this tab only while the process type is 6 (B&W).
		controlP5.tab("bwsettings").hide();

		controlP5.
		addButton("help", 50, tab_init_x, tab_init_y, 26, 16).
		setColorBackground( color(30 ) );
		controlP5.controller("help").setLabel("help");
		controlP5.controller("help").setColorLabel(color(90));

		
		final int bw_gap = gap1;
		
		
		
		//B&W panel
        bwpresetlist = controlP5.addMultiList("bwList",  controls_x,dgap + round(gap1*zoom)*3,100, round(14*zoom));
		// The preset menu and the controls below live only on the B&W tab.
		bwpresetlist.moveTo("bwsettings");
        bwpresetlist.closeDelay = 7;
		MultiListButton b5;
		
		// Items call bwpreset1 … bwpreset52; every one of these sets weights that add up to 100.
		b5 = bwpresetlist.add("b&W preset", 1);
        b5.add("bwpreset1", 1).setLabel("default");
		b5.add("bwpreset2", 2).setLabel("NTSC");
		b5.add("bwpreset3", 3).setLabel("TRI-X");
		b5.add("bwpreset31", 31).setLabel("Tmax 100");
		b5.add("bwpreset32", 32).setLabel("Tmax 400");
		b5.add("bwpreset4", 4).setLabel("Ilford FP4");
		b5.add("bwpreset5", 5).setLabel("Agfapan 100");
		b5.add("bwpreset51", 51).setLabel("Agfapan 25");
		b5.add("bwpreset52", 52).setLabel("Agfa 200X");

        // The x sits at controls_x + 290*zoom, which is where the slider width ends, so the label reads
        // to the right of the preset list row.
        label_bwtotal = controlP5.addTextlabel("labelbwtotal", "TOTAL 100",controls_x + round(290*zoom), dgap + round(gap1*zoom)*3+5);
		label_bwtotal.moveTo("bwsettings");

		
		
		// R, G and B weights in percent from -150 to 150. effect divides them by 100, so the
		// default 36/36/28 mixes 0.36 R + 0.36 G + 0.28 B.
		controlP5.addSlider("slider_bw0", -150, 150, 36, controls_x, dgap+round(bw_gap*zoom)*0, round(290*zoom), round(14*zoom)).setSliderMode(0);
		controlP5.controller("slider_bw0").moveTo("bwsettings");
        controlP5.controller("slider_bw0").setLabel( "R (%)" );
        controlP5.controller("slider_bw0").setColorForeground( color(199,55,31) );
		controlP5.controller("slider_bw0").setColorActive( color(199*1.2f, 55*1.2f, 31*1.2f) );
		
        controlP5.addSlider("slider_bw1", -150, 150, 36, controls_x, dgap+round(bw_gap*zoom)*1, round(290*zoom), round(14*zoom)).setSliderMode(0);
		controlP5.controller("slider_bw1").moveTo("bwsettings");
        controlP5.controller("slider_bw1").setLabel( "G (%)" );
        controlP5.controller("slider_bw1").setColorForeground( color(148,200,35) );
		controlP5.controller("slider_bw1").setColorActive( color(148*1.2f, 200*1.2f, 35*1.2f) );
		
        controlP5.addSlider("slider_bw2", -150, 150, 28, controls_x, dgap+round(bw_gap*zoom)*2, round(290*zoom), round(14*zoom)).setSliderMode(0);
		controlP5.controller("slider_bw2").moveTo("bwsettings");
        controlP5.controller("slider_bw2").setLabel( "B (%)" );
        controlP5.controller("slider_bw2").setColorForeground( color(0,177,182) );
		controlP5.controller("slider_bw2").setColorActive( color(0, 177*1.2f, 182*1.2f) );
		
		
		//sub panel

		//file type
		Radio radio3 = controlP5.
		addRadio("radiojpg", controls_x+10, 80);
		// 0 saves PNG and 1 saves JPEG through savejpg; store keeps the choice.
		radio3.add("save as png",0);
		radio3.add("save as jpeg",1);
		controlP5.controller("radiojpg").moveTo("settings");

		//save type
		controlP5.addTextlabel("label0", "File type >",controls_x, 60).moveTo("settings");


//resize
		controlP5.addTextlabel("label1", "Resize image >",controls_x, 140).moveTo("settings");

		//resize
		controlP5.addToggle("resize",false,controls_x +10, 160, 10, 10).moveTo("settings");
		//change size
		
		editmaxsize =  controlP5.addTextfield("maxsize",controls_x + 50, 160, 80, 20);
		// Longest side in pixels that the resize option scales saved output down to; savefile
		// treats an unparsable value as 0, which means no resize.
		editmaxsize.setValue("500");
		editmaxsize.setLabel("MAX SIZE ( PIXEL )");
		editmaxsize.moveTo("settings");
		// Keeps the typed text after Enter, so savefile, copy and store can still read it with
		// getText.
		editmaxsize.setAutoClear(false);


		//dpi "300"
		Toggle dpitoggle = controlP5.addToggle("overwritedpi",false,controls_x + 180, 160, 10, 10);
		dpitoggle.moveTo("settings");
		dpitoggle.setLabel("overwrite dpi");
		
		// Density written into saved JPEGs when overwritedpi is on; savejpg accepts only values
		// from 6 to 79999.
		editdpi=controlP5.addTextfield("editdpi",controls_x + 260, 160, 70, 20);
		editdpi.setValue("300");
		editdpi.setLabel("DPI");
		editdpi.moveTo("settings");
		editdpi.setAutoClear(false);

		//exif
		Toggle exiftoggle = controlP5.addToggle("toggleexif",false,controls_x + 180, 190, 10, 10);
		exiftoggle.moveTo("settings");
		exiftoggle.setLabel("copy exif");
		
		//license
		
		controlP5.addTextlabel("label2", "License Informations >",controls_x,220).moveTo("settings");
		// x of every license control, 10 pixels right of the labels.
		final int licence_cont_pos_x = controls_x+10;  

		editname=controlP5.addTextfield("name",licence_cont_pos_x, 260, 160, 20);
		editname.moveTo("settings");
		editname.setAutoClear(false);

		editserial=controlP5.addTextfield("License Key",licence_cont_pos_x, 300, 160, 20);
		editserial.moveTo("settings");
		editserial.setAutoClear(false);
		
		// The button calls regist(), which checks the name and key fields.
		controlP5.addButton("regist", 50, licence_cont_pos_x+170, 300, 50, 20).moveTo("settings");

		//signature text
		edittext=controlP5.addTextfield("text", 30, PApplet.parseInt(round(60*zoom)+previewsize+round(12*zoom)), 170, 20);
		edittext.setLabel("signature / text");
		edittext.moveTo("settings");
		edittext.setAutoClear(false);

		// Multiplies the caption size in the preview, in addtext and in the saved polaroid frame.
		controlP5.addSlider("slider_textsize", 0.8f, 1.5f, 1.0f, 210, PApplet.parseInt(round(60*zoom)+previewsize+round(12*zoom))+4, 50, 12).setSliderMode(0);
		controlP5.controller("slider_textsize").moveTo("settings");
		controlP5.controller("slider_textsize").setLabel("font size");

		//license status
		label_regist = controlP5.addTextlabel("label3", "Status : DEMO", licence_cont_pos_x, 240);
		label_regist.moveTo("settings");
		label_regist.setColorValue(color(250,60,60));

		controlP5.addButton("regist_web", 50, licence_cont_pos_x+170+60, 300, 50, 20).moveTo("settings");
		controlP5.controller("regist_web").setLabel("purchase");
		controlP5.controller("regist_web").setColorBackground(color(255,0,132));

      		
		//zoom
		controlP5.addSlider("slider_zoom", 0.8f, 1.5f, 1.0f, controls_x, 360, 180, 14).setSliderMode(0);
		controlP5.controller("slider_zoom").moveTo("settings");
		controlP5.controller("slider_zoom").setLabel("WINDOW ZOOM (restart to apply)");
		// Shows the stored zoom; mouseReleased stores the settings whenever the slider differs
		// from the zoom this window was built with.
		controlP5.controller("slider_zoom").setValue(zoom);

		//save destination
		controlP5.addTextlabel("labeldest", "Save Destination >",controls_x,410).moveTo("settings");
		
		// 0 saves next to the source file and 1 always opens the save dialog; savefile reads it as
		// an int.
		Radio radio4 = controlP5.addRadio("radiodest", licence_cont_pos_x, 430);       
        radio4.add("Into the same folder as source",0);
        radio4.add("By asking for a destination",1);
		
        controlP5.controller("radiodest").moveTo("settings");            

		
        //プロセスFUTA
		controlP5.addToggle("togglefuta",false,controls_x+round(238*zoom),dgap+ round(gap1*zoom)*8+round(22*zoom), round(10*zoom), round(10*zoom)).setLabel("cover open");

        // Choosing an entry calls radiopola with its value 0..4, which rebuilds the images for
        // that frame style.
        Radio radiopola = controlP5.
		addRadio("radiopola", controls_x + round(238*zoom), dgap+ round(gap1*zoom)*8+round(52*zoom), round(10*zoom), round(10*zoom), round(14*zoom));

        radiopola.add("no Frame",0);
        radiopola.add("pola Frame",1);
        radiopola.add("TTV frame",2);
        radiopola.add("TTV frame2",3);
        radiopola.add("Film frame",4);

		//label
		final int labelpos_y = 20;
		// After a successful regist() it shows the licensee name in upper case.
		label_name = controlP5.addTextlabel("labelname", "",30, labelpos_y+dgap + round(gap1*zoom)*8+round(100*zoom));
		controlP5.controller("labelname").setColorValue(color(35));
		label_name.setValue("");
		
		
		
		//initialize params
		loadproperty();
		//load tai lut file
		maketaitable();
		
		// From here on savefile, copy, paste and the B&W total label act.
		loaded =1;

		// The window's close box ends the program by System.exit, which never reaches stop(), so
		// the settings are stored on the way out as well.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				store();
			}
		});

		//load defaults
		polaframe = loadImage("polaframe2.png");
		grain = loadImage("grain_1000_small.jpg");
		// Matches the file just loaded into grain, so the first effect run sees the grayscale
		// texture as current and does not load it again.
		texturename="grain_1000_small.jpg";
		
		// Reflects the regist() call inside loadproperty above.
		if(regist==0){
			exiftoggle.setLabel("copy exif (Registered User Only)");
		}
    }

  /**
   * Stores val in slot index and returns it, so one call can both save and pass on a value.
   */
  public float put(float val, int index){
    vals[index]=val;
    return val;
  }
  public float get(int index){
    return vals[index];
  }

  /**
   * Integer snapshot of slider_ctl0..7, refreshed at the start of every effect run; 64 slots, of
   * which the shown code uses 8.
   */
  int ctls[]=new int[64];
  public int ctl(int index){
    return ctls[index];
  }

  /**
   * Linear blend that gives a the weight t/tmax and b the rest: mix(200, 100, 64, 255) = 200*0.251
   * + 100*0.749 ≈ 125.1.
   */
  public float mix(float a, float b, float t, float tmax){

    return a*t/tmax+b*(tmax-t)/tmax;
  }




  /**
   * Maps a 0..255 control value into valMin..valMax: with ctl 0 at 170 and M = 212, val(0, 0, M) ≈
   * 141.3.
   */
  public float val(int ctlNumber, float valMin, float valMax)
  {

    return map(ctl(ctlNumber), 0, 255, valMin, valMax);
  }

  /**
   * Integer form of map that truncates: mapi(128, 0, 255, 0, 100) = 12800 / 255 = 50.
   */
  public int mapi(int val, int idx0, int idx1, int out0, int out1)
  {
    return out0+(out1-out0)*(val-idx0)/(idx1-idx0);
  }
  /**
   * Absolute value without a branch: mask is -1 for negatives and 0 otherwise, and (x ^ -1) - (-1)
   * gives -x. For -5 that is 4 + 1 = 5.
   */
  public int fastabs(int x)
  {
    int r, mask;
    mask=x>>31;
    r=(x ^ mask)-mask;
    return r;
  }

  /**
   * Clamps val to x1..x2 by testing the low bound first; it expects x1 <= x2.
   */
  public int constrain2(int val, int x1, int x2)
  {
    if (val<x1)val=x1;
    if (val>x2)val=x2;
    return val;
  }

  /**
   * 3x3 weighted sum with float weights, where dd5 weights the centre and dd1..dd9 run row by row.
   * The total is divided by div, and border pixels come back unchanged.
   */
  public int cnvo(PImage u, int p, float dd1, float dd2, float dd3, float dd4, float dd5, float dd6, float dd7, float dd8, float dd9, float div){

    int col=u.pixels[p];
    float rr=0;
    rr+=red(col)*dd5;
    float gg=0;
    gg+=green(col)*dd5;
    float bb=0;
    bb+=blue(col)*dd5;

    // Column and row recovered from the flat pixel index.
    int x=p%u.width;
    int y=floor(p/u.width);
    // The eight neighbours would fall outside the pixel array on the border, so the centre colour
    // is returned there before any neighbour is read.
    if(x==0||y==0||x==u.width-1||y==u.height-1){return col;}

    int col1,col2,col3,col4,col5,col6,col7,col8;



    col1=u.pixels[p-u.width-1];
    rr+=red(col1)*dd1;
    gg+=green(col1)*dd1;
    bb+=blue(col1)*dd1;

    col2=u.pixels[p-u.width];
    rr+=red(col2)*dd2;
    gg+=green(col2)*dd2;
    bb+=blue(col2)*dd2;

    col3=u.pixels[p-u.width+1];
    rr+=red(col3)*dd3;
    gg+=green(col3)*dd3;
    bb+=blue(col3)*dd3;



    col4=u.pixels[p-1];
    rr+=red(col4)*dd4;
    gg+=green(col4)*dd4;
    bb+=blue(col4)*dd4;


    col5=u.pixels[p+1];
    rr+=red(col5)*dd6;
    gg+=green(col5)*dd6;
    bb+=blue(col5)*dd6;



    col6=u.pixels[p+u.width-1];
    rr+=red(col6)*dd7;
    gg+=green(col6)*dd7;
    bb+=blue(col6)*dd7;

    col7=u.pixels[p+u.width];
    rr+=red(col7)*dd8;
    gg+=green(col7)*dd8;
    bb+=blue(col7)*dd8;

    col8=u.pixels[p+u.width+1];
    rr+=red(col8)*dd9;
    gg+=green(col8)*dd9;
    bb+=blue(col8)*dd9;


    int rrgg=color(PApplet.parseInt(rr/div),PApplet.parseInt(gg/div),PApplet.parseInt(bb/div));
    return rrgg;
  }

  /**
   * Length of tai2sen, about 1.0471^255. With the 1.04 base set in maketaitable the largest
   * sen2tai entry is about 22,050, so averages of sen2tai values stay inside the table.
   */
  int TMAX = 125021;
  /**
   * Exponential table filled by maketaitable: entry i holds (int)1.04^i, so entry 100 is 50 and
   * entry 200 is about 2550.
   */
  int sen2tai[] = new int[256];
  /**
   * Inverse table: entry v holds (int)log base 1.04 of v, so entry 50 is 99 and entry 2192 is 196.
   */
  int tai2sen[] = new int[TMAX];
  /**
   * Truncates to int and clamps to 0..255 so a colour channel can index sen2tai.
   */
  public int intc(float a){
      return constrain2(PApplet.parseInt(a),0,255);
  }
  /**
   * Integer 3x3 weighted mean of u around pixel p that divides by the sum of the nine weights it
   * applies. Kernel 0,1,0,1,4,1,0,1,0 sums to 8; 1,2,1,2,2,2,1,2,1 sums to 14.
   */
  public int cnv(PImage u, int p, int dd1, int dd2, int dd3, int dd4, int dd5, int dd6, int dd7, int dd8, int dd9, int div){

    int x=p%u.width;
    int y=PApplet.parseInt(p/u.width);
    int col=u.pixels[p];



    int rr=PApplet.parseInt(red(col))*dd5;
    int gg=PApplet.parseInt(green(col))*dd5;
    int bb=PApplet.parseInt(blue(col))*dd5;
    int dd=dd5;


    // on the image border the 3x3 window is shifted inward
    int dx=0;
    int dy=0;
    // On the first or last column or row the eight neighbours are read two pixels inward. At x = 0
    // the left, middle and right neighbours come from columns 1, 2 and 3, while the centre weight
    // still reads p itself.
    if(x==0)dx+=2;
    if(x==u.width-1)dx-=2;
    if(y==0)dy+=u.width*2;
    if(y==u.height-1)dy-=u.width*2;
    // One flat offset moves the whole window: columns by dx, rows by dy times the width.
    int k=dx+dy;
    int col1,col2,col3,col4,col5,col6,col7,col8;
    col1=u.pixels[p-u.width-1+k];
    rr+=red(col1)*dd1;
    gg+=green(col1)*dd1;
    bb+=blue(col1)*dd1;
    dd+=dd1;

    col2=u.pixels[p-u.width+k];
    rr+=red(col2)*dd2;
    gg+=green(col2)*dd2;
    bb+=blue(col2)*dd2;
    dd+=dd2;



    col3=u.pixels[p-u.width+1+k];
    rr+=red(col3)*dd3;
    gg+=green(col3)*dd3;
    bb+=blue(col3)*dd3;
    dd+=dd3;



    col4=u.pixels[p-1+k];
    rr+=red(col4)*dd4;
    gg+=green(col4)*dd4;
    bb+=blue(col4)*dd4;
    dd+=dd4;


    col5=u.pixels[p+1+k];
    rr+=red(col5)*dd6;
    gg+=green(col5)*dd6;
    bb+=blue(col5)*dd6;
    dd+=dd6;

    col6=u.pixels[p+u.width-1+k];
    rr+=red(col6)*dd7;
    gg+=green(col6)*dd7;
    bb+=blue(col6)*dd7;
    dd+=dd7;

    col7=u.pixels[p+u.width+k];
    rr+=red(col7)*dd8;
    gg+=green(col7)*dd8;
    bb+=blue(col7)*dd8;
    dd+=dd8;

    col8=u.pixels[p+u.width+1+k];
    rr+=red(col8)*dd9;
    gg+=green(col8)*dd9;
    bb+=blue(col8)*dd9;
    dd+=dd9;


    if(y==u.height-1 && x==0)println("dd="+dd);
    // Integer division by dd truncates each channel.
    int rrgg=color(rr/dd,gg/dd,bb/dd);
    return rrgg;
  }

/**
 * Same 3x3 mean as cnv, but taken over 1.04^v values and mapped back with tai2sen, so bright
 * neighbours count for more. Centre 100 with eight neighbours at 200 and the 14-weight kernel
 * gives (2*50 + 12*2550)/14 = 2192, which maps to 196, where cnv gives 2600/14 = 185.
 */
public int cnvtai(PImage u, int p, int dd1, int dd2, int dd3, int dd4, int dd5, int dd6, int dd7, int dd8, int dd9, int div){

    int x=p%u.width;
    int y=PApplet.parseInt(p/u.width);
    int col=u.pixels[p];



  // Each channel goes into the exponential domain before it is weighted.
  int rr=sen2tai[intc(red(col))]*dd5;


  int gg=sen2tai[intc(green(col))]*dd5;
  int bb=sen2tai[intc(blue(col))]*dd5;
    int dd=dd5;


    // on the image border the 3x3 window is shifted inward
    int dx=0;
    int dy=0;
    if(x==0)dx+=2;
    if(x==u.width-1)dx-=2;
    if(y==0)dy+=u.width*2;
    if(y==u.height-1)dy-=u.width*2;
    int k=dx+dy;
    int col1,col2,col3,col4,col5,col6,col7,col8;
    col1=u.pixels[p-u.width-1+k];
    rr+=sen2tai[intc(red(col1))]*dd1;
    gg+=sen2tai[intc(green(col1))]*dd1;
    bb+=sen2tai[intc(blue(col1))]*dd1;
    dd+=dd1;

    col2=u.pixels[p-u.width+k];
    rr+=sen2tai[intc(red(col2))]*dd2;
    gg+=sen2tai[intc(green(col2))]*dd2;
    bb+=sen2tai[intc(blue(col2))]*dd2;
    dd+=dd2;



    col3=u.pixels[p-u.width+1+k];
    rr+=sen2tai[intc(red(col3))]*dd3;
    gg+=sen2tai[intc(green(col3))]*dd3;
    bb+=sen2tai[intc(blue(col3))]*dd3;
    dd+=dd3;



    col4=u.pixels[p-1+k];
    rr+=sen2tai[intc(red(col4))]*dd4;
    gg+=sen2tai[intc(green(col4))]*dd4;
    bb+=sen2tai[intc(blue(col4))]*dd4;
    dd+=dd4;


    col5=u.pixels[p+1+k];
    rr+=sen2tai[intc(red(col5))]*dd6;
    gg+=sen2tai[intc(green(col5))]*dd6;
    bb+=sen2tai[intc(blue(col5))]*dd6;
    dd+=dd6;

    col6=u.pixels[p+u.width-1+k];
    rr+=sen2tai[intc(red(col6))]*dd7;
    gg+=sen2tai[intc(green(col6))]*dd7;
    bb+=sen2tai[intc(blue(col6))]*dd7;
    dd+=dd7;

    col7=u.pixels[p+u.width+k];
    rr+=sen2tai[intc(red(col7))]*dd8;
    gg+=sen2tai[intc(green(col7))]*dd8;
    bb+=sen2tai[intc(blue(col7))]*dd8;
    dd+=dd8;

    col8=u.pixels[p+u.width+1+k];
    rr+=sen2tai[intc(red(col8))]*dd9;
    gg+=sen2tai[intc(green(col8))]*dd9;
    bb+=sen2tai[intc(blue(col8))]*dd9;
    dd+=dd9;


    if(y==u.height-1 && x==0)println("dd="+dd);
    // The average is clamped to the table length before it goes back through tai2sen.
    int rrgg=color(	tai2sen[constrain2(rr/dd,0,TMAX-1)],
		    	tai2sen[constrain2(gg/dd,0,TMAX-1)],
			tai2sen[constrain2(bb/dd,0,TMAX-1)]);
    return rrgg;
  }

int m[]=new int[49];
/**
 * 5x5 variant of cnvtai: weight m[j*5+i] applies to column offset i-2 and row offset j-2, m[12] is
 * the centre, and an offset that would leave the image is reflected back in.
 */
public int cnvtai5(PImage u, int p, int m[], int __x){

    int x=p%u.width;
    int y=PApplet.parseInt(p/u.width);
    int col=u.pixels[p];



  int rr=sen2tai[intc(red(col))]*m[12];
  int gg=sen2tai[intc(green(col))]*m[12];
  int bb=sen2tai[intc(blue(col))]*m[12];
    int dd=m[12];

    int dx=0;
    int dy=0;
    if(x==0)dx+=2;
    if(x==u.width-1)dx-=2;
    if(y==0)dy+=u.width*2;
    if(y==u.height-1)dy-=u.width*2;
    int col1;
	int ix,iy,ii;
    // 5x5 kernel; offsets that fall outside the image are mirrored back in
    for(int i=0;i<5;i++)for(int j=0;j<5;j++){
	if(i==2&&j==2)continue; // the centre and its weight were added above
	ix = (i-2);
	iy = (j-2);
		int p_x = p%u.width;
		int p_y = p/u.width;
		// For example at x = 1 the offset -2 would reach column -1, so it flips to +2 and reads
		// column 3.
		if(p_x+ix<0)ix=abs(ix);
		if(p_y+iy<0)iy=abs(iy);
		if(p_x+ix>=u.width)ix=-1*abs(ix);
		if(p_y+iy>=u.height)iy=-1*abs(iy);
	// Flat index of the neighbour after any reflection.
	ii= p + (iy*u.width+ix);
	if(ii>=90000)println("ii="+ii);
	col1=u.pixels[ii];
    rr+=sen2tai[intc(red(col1))]*m[j*5+i];
    gg+=sen2tai[intc(green(col1))]*m[j*5+i];
    bb+=sen2tai[intc(blue(col1))]*m[j*5+i];
    dd+=m[j*5+i];

    }
    if(y==u.height-1 && x==0)println("dd="+dd);
    int rrgg=color(	tai2sen[constrain2(rr/dd,0,TMAX-1)],
		    	tai2sen[constrain2(gg/dd,0,TMAX-1)],
			tai2sen[constrain2(bb/dd,0,TMAX-1)]);
    return rrgg;
}

    /**
     * Runs the whole pipeline from im1's pixels into im2's pixels and returns early if either is
     * null. The loop counts im2's pixels but indexes im1 by the same i, so both images are
     * expected to share dimensions. It never runs beside draw(): with colorMode(RGB, 256) each
     * color() goes through the renderer's colour state, which the drawing writes too.
     */
    public synchronized void effect(PImage im1, PImage im2) {
        if (im1 == null || im2 == null) {
            return;
        }

        // global marking - - - - - - - - - -

        ctls[0] = parseInt(controlP5.controller("slider_ctl" + 0).value());
        // Keeps Rstart at M/255 or more. The inner branch maps over 0..Rstart, which would be an
        // empty range if Rstart were 0.
        if (ctls[0] < 1) ctls[0] = 1;
        ctls[1] = parseInt(controlP5.controller("slider_ctl" + 1).value());
        ctls[2] = parseInt(controlP5.controller("slider_ctl" + 2).value());
        ctls[3] = parseInt(controlP5.controller("slider_ctl" + 3).value());
        ctls[4] = parseInt(controlP5.controller("slider_ctl" + 4).value());
        ctls[5] = parseInt(controlP5.controller("slider_ctl" + 5).value());
        ctls[6] = parseInt(controlP5.controller("slider_ctl" + 6).value());
        ctls[7] = parseInt(controlP5.controller("slider_ctl" + 7).value());

        // Percent to weight: a slider at 36 gives 0.36. The weights need not add up to 1; the B&W
        // step clamps the mix to 0..255.
        float bw0 = controlP5.controller("slider_bw0").value() / 100;
        float bw1 = controlP5.controller("slider_bw1").value() / 100;
        float bw2 = controlP5.controller("slider_bw2").value() / 100;
        // ----- global marking -----
        long startTimer = System.currentTimeMillis();

        // Process type chosen on the radio buttons, 0..7; it picks the LUT row and the extra steps
        // at the end of the pixel loop.
        int filtertype = round(controlP5.controller("radio").value());
        // ------ filters --------

        // futa
        PImage futai = new PImage(2, 2);
        // Light leak on: one 200-pixel tile of futaall.jpg is scaled to the output size into
        // futai. The pixel loop later combines it with each channel by a screen blend.
        if (futamode == 1) {
            // In polaroid mode tile column 8 is always drawn without a flip.
            if (polamode == 1 && futatype == 8) {
                futadir = 0;
            }
            // Read from disk on every run that uses a light leak.
            futa = loadImage("futaall.jpg");

            BufferedImage futai1 = new BufferedImage(im2.width, im2.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = futai1.createGraphics();

            // Copies the PImage pixels into an ARGB BufferedImage so Java2D can scale it with the
            // hints below.
            BufferedImage futa2 = new BufferedImage(futa.width, futa.height, BufferedImage.TYPE_INT_ARGB);
            futa2.setRGB(0, 0, futa.width, futa.height, futa.pixels, 0, futa.width);

            // The Mac branch sets both values again before using them; the other path scales
            // inside drawImage.
            double scw = (double) im2.width / futa.height;
            double sch = (double) im2.height / futa.height;

            AffineTransform scaleAT = new AffineTransform();

            HashMap hints = new HashMap();
            hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            // A map holds one value per key, so this later KEY_ANTIALIASING entry (ANTIALIAS_ON)
            // is the one applied.
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHints(hints);

            // The source rectangle picks and mirrors the tile. futadir 0 reads it as it is, 1
            // flips it vertically, 2 horizontally and 3 both, because round(futadir/4f) is 1 only
            // for 2 and 3. With futatype 2, futadir 3 and futarot 0 the source runs from (600,200)
            // to (400,0).
            g2d.drawImage(futa2, 0, 0, im2.width, im2.height, 0 + ((futatype) * 200) + (round(futadir / 4f) * 200),
                    0 + ((futadir % 2) * 200) + (futarot * 200),
                    ((futatype) * 200) + 200 - (round(futadir / 4f) * 200),
                    200 - ((futadir % 2) * 200) + (futarot * 200), null);

            g2d.dispose();


            // On Mac the tile is drawn at 200x200 and then scaled by a bicubic AffineTransformOp
            // into futai1, writing over what drawImage put there.
            if (System.getProperty("os.name").startsWith("Mac OS")) {
                println("mac bicubic");
                BufferedImage futa4 = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);

                Graphics2D g2dfuta = futa4.createGraphics();
                g2dfuta
                        .drawImage(futa2, 0, 0, 200, 200, 0 + ((futatype) * 200) + (round(futadir / 4f) * 200),
                                0 + ((futadir % 2) * 200) + (futarot * 200),
                                ((futatype) * 200) + 200 - (round(futadir / 4f) * 200),
                                200 - ((futadir % 2) * 200) + (futarot * 200), null);

                scw = (double) (futai1.getWidth()) / 200;
                sch = (double) (futai1.getHeight()) / 200;

                scaleAT = AffineTransform.getScaleInstance(scw, sch);
                AffineTransformOp scaleOp = new AffineTransformOp(scaleAT, AffineTransformOp.TYPE_BICUBIC);
                scaleOp.filter(futa4, futai1);
                g2dfuta.dispose();
            }
            // The PImage built from the BufferedImage provides the pixels the loop reads by index.
            futai = new PImage(futai1);
            futai1 = null;
        }
        // Runs even for the 2x2 placeholder; the loop reads futai only when futamode is 1.
        futai.loadPixels();


        // ttv
        PImage ttv = new PImage(2, 2);

        // TV frame: the whole ttvframe image, loaded by radiopola, is stretched to the output
        // size, and each output channel is later multiplied by its red channel.
        if (polamode == 2) {
            BufferedImage ttv1 = new BufferedImage(im2.width, im2.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = ttv1.createGraphics();

            BufferedImage ttvf = new BufferedImage(ttvframe.width, ttvframe.height, BufferedImage.TYPE_INT_ARGB);
            ttvf.setRGB(0, 0, ttvframe.width, ttvframe.height, ttvframe.pixels, 0, ttvframe.width);

            double scw = (double) im2.width / ttvframe.height;
            double sch = (double) im2.height / ttvframe.height;

            AffineTransform scaleAT = new AffineTransform();

            HashMap hints = new HashMap();
            hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHints(hints);

            // Scales the full frame to im2's size.
            g2d.drawImage(ttvf, 0, 0, im2.width, im2.height, 0, 0, ttvframe.width, ttvframe.height, null);

            g2d.dispose();

            // Same Mac-only bicubic path as for the light leak.
            if (System.getProperty("os.name").startsWith("Mac OS")) {
                println("mac bicubic");
                BufferedImage ttvnative = new BufferedImage(ttvframe.width, ttvframe.height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2dttv = ttvnative.createGraphics();
                g2dttv.drawImage(ttvf, 0, 0, ttvframe.width, ttvframe.height, 0, 0, ttvframe.width,
                        ttvframe.height, null);
                scw = (double) ttv1.getWidth() / ttvframe.width;
                sch = (double) ttv1.getHeight() / ttvframe.height;
                scaleAT = AffineTransform.getScaleInstance(scw, sch);
                AffineTransformOp scaleOp = new AffineTransformOp(scaleAT, AffineTransformOp.TYPE_BICUBIC);
                scaleOp.filter(ttvnative, ttv1);
                g2dttv.dispose();
            }
            ttv = new PImage(ttv1);
            ttv1 = null;
        }
        ttv.loadPixels();

        // 4096
        if (filtertype == 7 && (img4096fn != "4096.png")) {
            // From here on the large table stays loaded, so later runs of type index 7 reuse it.
            img4096fn = "4096.png";
            img4096 = loadImage(img4096fn);
            img4096.loadPixels();
        }

        // lens
        lens = loadImage("lens_exp.png");
        // lens_exp.png is read again on every run; its pixels serve both the lens curves and the
        // tone tables.
        lens.loadPixels();
        // 0 normal, 1 and 2 pick a set of lens curves.
        int lenstype = round(controlP5.controller("radiolens").value());
        println("lenstype" + lenstype);


        // -- texture marking --
        if (texturetype == 0) {
            // grayscale
            if (texturename != "grain_1000_small.jpg") {
                // Loads the grayscale grain only when the texture choice has changed.
                grain = loadImage("grain_1000_small.jpg");
                texturename = "grain_1000_small.jpg";
            }
            // Outputs over 1200 pixels use the big grain file for this run; the end of effect
            // loads the small one again, and texturename keeps naming the small file throughout.
            if (max(im2.width, im2.height) > 1200) {
                grain = loadImage("grain_1000_big.jpg");
                println("big_grain");
            }
        } else if (texturetype == 1) {
            // color
            if (texturename != "tex1.jpg") {
                grain = loadImage("tex1.jpg");
                texturename = "tex1.jpg";
            }
        } else if (texturetype == 2) {
            // color2
            if (texturename != "tex2.jpg") {
                grain = loadImage("tex2.jpg");
                texturename = "tex2.jpg";
            }
        }
        println("current teture is " + texturename);

        // -- texture marking --

        boolean smallgr = false;
        // Outputs up to 640 pixels take grain from the blue channel instead of red.
        if (max(im2.width, im2.height) <= 640) {
            smallgr = true;
        }
        // grain is read by index in the loop below.
        grain.loadPixels();

        // Truncates to two decimals: 1.163 becomes 116 and then 1.16.
        float tonelevel = parseInt((controlP5.controller("slider_ctl8").value()) * 100) / 100.0f;


        im2.loadPixels();
        xp.loadPixels();
        // Half the diagonal, the largest distance from the centre: 400x300 gives 250.
        float M = sqrt(sq(im2.width) + sq(im2.height)) / 2;
        // The loop count comes from im2, and im1 is indexed by the same i.
        int pixm = im2.width * im2.height;
        print("M=" + M);
        // Per pixel, the red, green and blue passes each build slots 9, 10, 5, 0, 11 and 13 in
        // turn, then apply contrast, tone, LUT and light leak, and the steps after the three
        // passes work on all three channels.
        for (int i = 0; i < pixm; i++) {
            // Progress in the window title every 10000 pixels: pixel 50000 of 90000 shows 55%.
            if (i % 10000 == 0) {
                frame.setTitle(title + " processing " + parseInt((i) / (pixm + 0.0f) * 100) + "%");
            } else if (i == pixm - 1) {
                frame.setTitle(title + " " + filename);
            }

            int outred = 0;
            int outgreen = 0;
            int outblue = 0;
            int temp = 0;
            // Holds the colour split into hue, saturation and lightness for the type-5 step.
            float[] hsl = new float[3];
            float h, s, l;

            int pixel = im1.pixels[i];
            int red = parseInt(red(pixel));
            int green = parseInt(green(pixel));
            int blue = parseInt(blue(pixel));
            outred = red;
            outgreen = green;
            outblue = blue;
            // Column and row of pixel i; R is its distance from the image centre.
            int xx = i % im1.width;
            int yy = floor(i / im1.width);
            float R = sqrt(sq(xx - im1.width / 2f) + sq(yy - im1.height / 2f));

            // --- first lens ---
            if (lenstype >= 1) {
                // A soft blur (weights 4 in the centre, 1 for the four edge neighbours, divided by
                // 8) goes through the lens curves. lens.pixels is read as a flat array where set
                // lenstype starts at lenstype*1536, with green 512 and blue 1024 further on. Set 1
                // with green 100 reads index 2148.
                int i1 = cnv(im1, i, 0, 1, 0, 1, 4, 1, 0, 1, 0, 8);
                // These lens values replace red, green and blue, which the three passes start
                // from.
                red = (int) red(lens.pixels[constrain((int) (red(i1)), 0, 255) + (lenstype) * (512 * 3)]);
                green = (int) green(lens.pixels[constrain((int) (green(i1)), 0, 255) + 512 + lenstype * (512 * 3)]);
                blue = (int) blue(lens.pixels[constrain((int) (blue(i1)), 0, 255) + 512 + 512 + lenstype * (512 * 3)]);
            }

            // blend towards a blurred copy outside the radius Rstart
            float Rstart = val(0, 0, M);
            // Blur source for the edges: ctl2 up to 20 uses the unblurred pixel, 21–119 the linear
            // 3x3 mean, and 120 or more the exponential-domain mean, which favours highlights.
            if (ctl(2) <= 20) {
                temp = pixel;
            } else if (ctl(2) > 20 && ctl(2) < 120) {
                temp = cnv(im1, i, 1, 2, 1, 2, 2, 2, 1, 2, 1, 14);
            } else {
                temp = cnvtai(im1, i, 1, 2, 1, 2, 2, 2, 1, 2, 1, 14);
            }
            // Slot 9: inside Rstart the channel as it is; outside, a blend from it toward the
            // blurred channel that reaches the blurred value at M. Halfway between Rstart and M it
            // is half of each.
            put((ctl(2) == 0) ? red :
                    ((R > Rstart) ? map(R, Rstart, M, red, red(temp)) : red), 9);
            // Outside Rstart the value darkens linearly with radius, up to ctl(1)/6 at the corners.
            put(get(9) - ((R > Rstart) ? constrain(map(R, Rstart, M, 0, ctl(1) / 6), 0, ctl(1) / 6) : 0), 9);

            // Red gets no colour shift; the green and blue passes add their share of ctl5 here.
            put(get(9), 10);
            // Slot 5 is the value doubled and capped at 255, a brightened version; slot 0 is 2v -
            // 255 floored at 0, a darkened version. v = 100 gives 200 and 0; v = 200 gives 255 and
            // 145.
            put((get(10) + get(10) > 255) ? 255 : (get(10) + get(10)), 5);
            put((get(10) + get(10) < 255) ? 0 : (get(10) * 2.0f - 255), 0);
            // Slot 1 maps R from Rstart..M onto 0..25500. Slot 3 squares it back into the same
            // range, so halfway out gives 12750 → 6375. Slots 1–3 are filled only in this red
            // pass, and the green and blue passes reuse slot 3.
            put(map(R, Rstart, M, 0, 255 * 100), 1);
            put(map(get(1), 0, 255 * 100, 0, 255), 2);
            put(get(1) * get(1) / (100 * 255f), 3);
            // Slot 11 blends toward the darkened slot 0 outside Rstart with weight slot3/25500
            // times ctl1/255, and toward the brightened slot 5 inside with a weight that grows
            // toward the centre times ctl4/255. Halfway out with ctl1 = 100 and v = 200:
            // 145*25/255 + 200*230/255 ≈ 194.6. At the centre with Rstart 141, M 212, ctl4 129 and
            // v = 100, the weight is 85.8/255 and the result ≈ 133.7.
            put((R > Rstart) ? mix(get(0), get(10), map(get(3), 0, 255 * 100, 0, ctl(1)), 255) : mix(get(5), get(10), map(((Rstart - R) * (Rstart - R) / M), 0, Rstart, 0, ctl(4)), 255), 11);

            // Treats the texture as 1000 pixels wide and repeats it every 1000 pixels in both
            // directions.
            int grainpix = grain.pixels[xx % 1000 + (yy % 1000) * 1000];
            int gval = parseInt(red(grainpix));
            int gval2 = parseInt(green(grainpix));
            // Small outputs read the blue channel of the grain.
            if (smallgr) {
                gval = parseInt(blue(grainpix));
            }
            // gval is worked out here in the red pass only, and the green and blue passes reuse
            // it.
            if (texturetype == 0) {
                // The Texture Noize slider pulls the grain toward the neutral 128: ctl3 = 255
                // keeps the grain, 0 makes it 128.
                gval = parseInt(constrain(mix(gval, 128.0f, ctl(3), 255), 0, 255));
                // Overlay blend of slot 11 with the grain: below 128 it multiplies, above it
                // screens. Grain 128 leaves base 100 at about 100.4.
                put((get(11) < 128.0f) ? (2.0f * get(11) * gval / 255.0f) : (255.0f - 2.0f * (255.0f - get(11)) * (255 - gval) / 255.0f), 13);
            } else if (texturetype == 1 || texturetype == 2) {
                // Colour textures: the red channel is pulled toward 0 by the slider, and the green
                // channel is pulled the same way and halved.
                gval = parseInt(constrain(mix(gval, 0.0f, ctl(3), 255.0f), 0, 255));
                gval2 = parseInt(constrain(mix(gval2, 0.0f, ctl(3), 255) / 2.0f, 0, 255));
                // Adds the texture's red and subtracts half its green; the next line clamps the
                // sum.
                put((get(11) + gval - gval2), 13);
            }
            put(constrain(get(13), 0, 255), 13);
            // With the slider at 0 the texture step is skipped entirely.
            if (ctl(3) == 0) {
                put(get(11), 13);
            }
            // tone for red curve
            outred = parseInt(mix((get(13) < 128) ? 2 * (map(get(13), 0, 255, 64, 192)) * get(13) / 255f :
                            255 - 2 * (255 - map(get(13), 0, 255, 64, 192)) * (255 - get(13)) / 255f,
                    get(13), ctl(6), 255f));
            // lens
            if (tonelevel > 1) {
                // The lens tone table starts at index 256 with the same 512-per-channel spacing.
                // tonelevel < 1 reads a second set 1536 entries further on.
                outred = parseInt(mix(red(lens.pixels[256 + constrain(outred, 0, 255) + 0]),
                        outred, tonelevel - 1, 0.9f));
            } else if (tonelevel < 1) {
                outred = parseInt(mix(red(lens.pixels[256 + constrain(outred, 0, 255) + 512 + (512 * 2)]),
                        outred, 1 - tonelevel, 0.9f));
            }
            // LUT applied
            outred = parseInt(mix(red(xp.pixels[constrain(outred, 0, 255) + (filtertype) * (256 * 3)]),
                    outred, ctl(7), 255));
            // Screen blend with the light-leak tile, a + b - ab/255: leak 128 over value 100 gives
            // 128 + 100 - 50.2 ≈ 177.8.
            if (futamode == 1) {
                outred = parseInt(red(futai.pixels[i]) + outred - ((red(futai.pixels[i])) * (
                        outred)) / 255.0f);
            }

            // calculated again for each of r, g and b
            put((ctl(2) == 0) ? green :
                    ((R > Rstart) ? map(R, Rstart, M, green, green(temp)) : green), 9);
            put(get(9) - ((R > Rstart) ? constrain(map(R, Rstart, M, 0, ctl(1) / 6), 0, ctl(1) / 6) : 0), 9);
            // Green shift is ctl(5)/12 with integer division: ctl5 = 30 adds 2.
            put(get(9) + ctl(5) / 12, 10);
            put((get(10) + get(10) > 255) ? 255 : (get(10) + get(10)), 5);
            put((get(10) + get(10) < 255) ? 0 : (get(10) * 2.0f - 255), 0);
            put((R > Rstart) ? mix(get(0), get(10), map(get(3), 0, 255 * 100, 0, ctl(1)), 255) : mix(get(5), get(10), map(((Rstart - R) * (Rstart - R) / M), 0, Rstart, 0, ctl(4)), 255), 11);
            if (texturetype == 0) {
                put((get(11) < 128.0f) ? (2.0f * get(11) * gval / 255.0f) : (255.0f - 2.0f * (255.0f - get(11)) * (255 - gval) / 255.0f), 13);
            } else if (texturetype == 1 || texturetype == 2) {
                put((get(11) + gval - gval2), 13);
            }
            put(constrain(get(13), 0, 255), 13);
            // Contrast: the value is overlay-blended with itself using a factor from 64 to 192, so
            // 64 becomes about 48 and 192 about 208. The result is then mixed in by ctl6/255.
            outgreen = parseInt(mix((get(13) < 128) ? 2 * (map(get(13), 0, 255, 64, 192)) * get(13) / 255f :
                            255 - 2 * (255 - map(get(13), 0, 255, 64, 192)) * (255 - get(13)) / 255f,
                    get(13), ctl(6), 255f));
            // Tone tables: tonelevel above 1 mixes toward one table with weight (tonelevel-1)/0.9,
            // so 1.45 gives half and 1.9 gives all. Below 1 it mixes toward a table 1536 entries
            // further on with weight (1-tonelevel)/0.9.
            if (tonelevel > 1) {
                outgreen = parseInt(mix(green(lens.pixels[256 + constrain(outgreen, 0, 255) + 512 + 0]),
                        outgreen, tonelevel - 1, 0.9f));
            } else if (tonelevel < 1) {
                outgreen = parseInt(mix(green(lens.pixels[256 + constrain(outgreen, 0, 255) + 512 + 1536]),
                        outgreen, 1 - tonelevel, 0.9f));
            }
            // LUT applied
            outgreen = parseInt(mix(green(xp.pixels[constrain(outgreen, 0, 255) + 256 + (filtertype) * (256 * 3)]),
                    outgreen, ctl(7), 255));
            if (futamode == 1) {
                outgreen = parseInt(green(futai.pixels[i]) + outgreen - (green(futai.pixels[i])) * (outgreen) / 255.0f);
            }

            // calculated again for each of r, g and b
            put((ctl(2) == 0) ? blue :
                    ((R > Rstart) ? map(R, Rstart, M, blue, blue(temp)) : blue), 9);
            put(get(9) - ((R > Rstart) ? constrain(map(R, Rstart, M, 0, ctl(1) / 6), 0, ctl(1) / 6) : 0), 9);
            // Blue takes the colour shift the other way and four times as strong: ctl5 = 30
            // subtracts 7.
            put(get(9) - ctl(5) / 4, 10);
            put((get(10) + get(10) > 255) ? 255 : (get(10) + get(10)), 5);
            put((get(10) + get(10) < 255) ? 0 : (get(10) * 2.0f - 255), 0);
            put((R > Rstart) ? mix(get(0), get(10), map(get(3), 0, 255 * 100, 0, ctl(1)), 255) : mix(get(5), get(10), map(((Rstart - R) * (Rstart - R) / M), 0, Rstart, 0, ctl(4)), 255), 11);
            if (texturetype == 0) {
                put((get(11) < 128.0f) ? (2.0f * get(11) * gval / 255.0f) : (255.0f - 2.0f * (255.0f - get(11)) * (255 - gval) / 255.0f), 13);
            } else if (texturetype == 1 || texturetype == 2) {
                put((get(11) + gval - gval2), 13);
            }
            put(constrain(get(13), 0, 255), 13);
            outblue = parseInt(mix((get(13) < 128) ? 2 * (map(get(13), 0, 255, 64, 192)) * get(13) / 255f :
                            255 - 2 * (255 - map(get(13), 0, 255, 64, 192)) * (255 - get(13)) / 255f,
                    get(13), ctl(6), 255f));
            // lens
            if (tonelevel > 1) {
                outblue = parseInt(mix(blue(lens.pixels[256 + constrain(outblue, 0, 255) + 512 + 512 + 0]),
                        outblue, tonelevel - 1, 0.9f));
            } else if (tonelevel < 1) {
                outblue = parseInt(mix(blue(lens.pixels[256 + constrain(outblue, 0, 255) + 512 + 512 + 1536]),
                        outblue, 1 - tonelevel, 0.9f));
            }
            // LUT
            outblue = parseInt(mix(blue(xp.pixels[constrain(outblue, 0, 255) + 256 + 256 + (filtertype) * (256 * 3)]),
                    outblue, ctl(7), 255));
            if (futamode == 1) {
                outblue = parseInt(blue(futai.pixels[i]) + outblue - (blue(futai.pixels[i])) * (outblue) / 255.0f);
            }

            // 4096
            if (filtertype == 7) {
                // The large table is laid out as 16 by 16 tiles of 128x128 in an image 2048 wide.
                // Blue picks the tile, and halved red and green pick x and y in it. Red 200, green
                // 100, blue 37 reads tile (640,256) at offset (100,50).
                int lutx = constrain(floor(outred / 2f), 0, 127);
                int luty = constrain(floor(outgreen / 2f), 0, 127);
                int b = constrain(floor(outblue), 0, 255);
                // The column of the tile is blue mod 16 and the row is blue / 16.
                int tilex = (b % 16) * 128;
                int tiley = floor(b / 16f) * 128;

                // The table colour is mixed in by the same X slider (ctl7) as the first LUT.
                int lutcolor = img4096.pixels[tilex + lutx + 2048 * (tiley + luty)];
                outred = parseInt(mix(red(lutcolor), outred, ctl(7), 255));
                outgreen = parseInt(mix(green(lutcolor), outgreen, ctl(7), 255));
                outblue = parseInt(mix(blue(lutcolor), outblue, ctl(7), 255));
            }
            // polaroid ver
            if (polamode == 2) {
                // TV frame: each channel is multiplied by the frame's red channel, so black frame
                // areas become black and white areas keep the picture.
                outblue = parseInt(outblue * (red(ttv.pixels[i])) / 255.0f);
                outgreen = parseInt(outgreen * (red(ttv.pixels[i])) / 255.0f);
                outred = parseInt(outred * (red(ttv.pixels[i])) / 255.0f);
            }

            // BandlW
            if (filtertype == 6) {
                // B&W mix with the slider weights: 0.36*200 + 0.36*100 + 0.28*50 = 122, written to
                // all three channels.
                int temp1 = parseInt(outred * bw0 + outgreen * bw1 + outblue * bw2);
                temp1 = constrain(temp1, 0, 255);
                outred = temp1;
                outgreen = temp1;
                outblue = temp1;
            }

            // satulation
            if (filtertype == 5) {
                // Type 5 round-trips through HSL and scales saturation to 0.8.
                hsl = rgb2hsl(outred, outgreen, outblue);
                h = hsl[0];
                s = hsl[1];
                l = hsl[2];
                if (filtertype == 5) {
                    s = s * 0.8f;
                } else if (filtertype == 7) {
                    s = s * 0.9f;
                }
                int[] rgb = hsl2rgb(h, s, l);
                outred = rgb[0];
                outgreen = rgb[1];
                outblue = rgb[2];
            }

            // Written back into the same pixel index of im2.
            temp = color(outred, outgreen, outblue);
            im2.pixels[i] = temp;
        }

        println("time=" + (System.currentTimeMillis() - startTimer));

        // registration
        if (regist == 0 && max(im2.width, im2.height) > 350) {
            // For larger outputs the demo image is added at the bottom-right corner: half of its
            // red channel is added to each output channel.
            demo.loadPixels();
            // Offsets place the demo image against the right and bottom edges.
            int startx = fastabs(im2.width - demo.width);
            int starty = fastabs(im2.height - demo.height);
            for (int i = 0; i < demo.width; i++) {
                for (int j = 0; j < demo.height; j++) {
                    int x = i + startx;
                    int y = j + starty;
                    int tempdemo = demo.pixels[i + j * demo.width];
                    int temppix = im2.pixels[x + y * im2.width];

                    if (i == 0 & j == 0) {
                        println("alpha=" + alpha(tempdemo));
                    }
                    // color() keeps each sum within range.
                    im2.pixels[x + y * im2.width] = color(
                            red(temppix) + red(tempdemo) / 2.0f,
                            green(temppix) + red(tempdemo) / 2.0f,
                            blue(temppix) + red(tempdemo) / 2.0f);
                }
            }

        }
        // Pushes the edited pixel array back into im2 before the frame step, which draws im2
        // through a PGraphics.
        im2.updatePixels();    // end pixelloop -------------


        // FILM FILTER ----------------

        if (polamode == 4) {
            // Film frame: the first frame image is screen-blended over the photo and the second
            // one multiplied, both turned by ttvrot.
            frame.setTitle(title + " add frame...");
            PImage framelayer = createImage(im2.width, im2.height, RGB);
            // Outputs over 512 pixels always load the double-size frame file.
            if (max(im2.width, im2.height) > 512) {
                println("hirez");
                ttvframefn = "filmframe_2x.png";
                ttvframe = loadImage(ttvframefn);
            } else {
                if (ttvframefn != "filmframe.png") {
                    ttvframefn = "filmframe.png";
                    println(ttvframefn);
                    ttvframe = loadImage(ttvframefn);
                }
            }
            // Scales and turns the first frame into framelayer, the same size as the output.
            scaleHq(framelayer, ttvframe, im2.width, im2.height, ttvrot);
            // Off-screen canvas where the photo and the two frame layers are blended.
            PGraphics framegraphics = createGraphics(im2.width, im2.height, "processing.core.PGraphics2D");
            framegraphics.beginDraw();
            framegraphics.image(im2, 0, 0);
            // SCREEN lightens, so the light parts of the first frame show on the photo.
            framegraphics.blend(framelayer, 0, 0, framelayer.width, framelayer.height, 0, 0, im2.width, im2.height, SCREEN);

            if (max(im2.width, im2.height) > 512) {
                println("hirez");
                // The name is cleared with the large frame so a later small output loads
                // filmframe.png again.
                ttvframe = null;
                ttvframefn = "";
                ttvframefn2 = "filmframe2_2x.png";
                ttvframe2 = loadImage(ttvframefn2);
            } else {
                if (ttvframefn2 != "filmframe2.png") {
                    ttvframefn2 = "filmframe2.png";
                    println(ttvframefn2);
                    ttvframe2 = loadImage(ttvframefn2);
                }
            }
            scaleHq(framelayer, ttvframe2, im2.width, im2.height, ttvrot);

            // MULTIPLY darkens, so the dark parts of the second frame mask the photo.
            framegraphics.blend(framelayer, 0, 0, framelayer.width, framelayer.height, 0, 0, im2.width, im2.height, MULTIPLY);
            framegraphics.endDraw();

            // Copies the blended canvas back into im2, the method's output.
            im2.copy(framegraphics, 0, 0, im2.width, im2.height, 0, 0, im2.width, im2.height);
        }

        // Puts back the small grain after a run that used the big one.
        if (texturetype == 0 && max(im2.width, im2.height) > 1200) {
            grain = loadImage("grain_1000_small.jpg");
            println("big_grain");
        }

        // Clears the progress text from the title.
        frame.setTitle(title + " " + filename);
    } // end effects
    // -----



	// high-quality scaling of src into handimg, rotated by angle*90 degrees
	public void scaleHq (PImage handimg, PImage src, int dstWidth,
			int dstHeight, int angle) {
		// Target buffer at the requested size; its pixels end up in handimg.
		BufferedImage handimgout = new BufferedImage(dstWidth, dstHeight,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D handg2 = handimgout.createGraphics();

		BufferedImage imgstg = new BufferedImage(src.width, src.height,
				BufferedImage.TYPE_INT_ARGB);

		// The PImage pixels are copied into an ARGB buffer so Java2D can scale and turn them.
		imgstg.setRGB(0, 0, src.width, src.height, src.pixels, 0, src.width);

		HashMap<Object, Object> ht = new HashMap<Object, Object>();
		ht.put(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		ht.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		ht.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		ht.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		ht.put(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		ht.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		handg2.setRenderingHints(ht);

		// Turns by angle*90 degrees about the centre of the target. Film mode crops photos to
		// squares, so a quarter turn still covers the whole target.
		handg2.rotate(angle * 90 * Math.PI / 180,
				(float) dstWidth / 2, (float) dstHeight / 2);

		// Other systems draw with the hints in one step; on Mac the source is turned at its own
		// size first and then scaled by a bicubic AffineTransformOp below.
		if (!System.getProperty("os.name").startsWith("Mac OS")) {
			handg2.drawImage(imgstg, 0, 0, dstWidth, dstHeight, 0, 0,
					src.width, src.height, null);
		}
		handg2.dispose();

		// Mac path: turn at source size, then bicubic scale into the target buffer.
		if (System.getProperty("os.name").startsWith("Mac OS")) {
			println("mac bicubic");
			BufferedImage im2 = new BufferedImage(src.width, src.height,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = im2.createGraphics();

			g2.rotate(angle * 90 * Math.PI / 180,
					(float) src.width / 2, (float) src.height / 2);
			g2.drawImage(imgstg, 0, 0, src.width, src.height, 0, 0, src.width,
					src.height, null);

			// Scale factors take the source size to the target size.
			AffineTransform trans = AffineTransform.getScaleInstance(
					(double) handimgout.getWidth() / src.width,
					(double) handimgout.getHeight() / src.height);
			AffineTransformOp op = new AffineTransformOp(trans,
					AffineTransformOp.TYPE_BICUBIC);
			op.filter(im2, handimgout);
			g2.dispose();

		}

		// Copies the result into the caller's image, which must be at least dstWidth x dstHeight.
		handimg.copy(new PImage(handimgout), 0, 0, dstWidth, dstHeight,
				0, 0, dstWidth, dstHeight);

	}

	/**
	 * Runs only on redraw() calls and while loop() is on, since setup calls noLoop(). It shares
	 * the lock with effect, so painting waits while pixels are being rewritten.
	 */
	public synchronized void draw() {
		background(30);
		fill(30);
		stroke(50);
		// Dark square behind the preview, one pixel larger than the preview area.
		rect( 30,  round(60*zoom), previewsize+1, 
		previewsize+1);
		// The drop guide drawn next sits under any photo and shows only while the area is empty.
		fill(188);
		// show drop guide
		image(drop,30+(previewsize-drop.width)/2, round(60*zoom)+(previewsize-drop.height)/2 );
		textAlign(LEFT);
		if (previeweffimg != null && previewsrcimg!=null) {
			// The preview toggle switches between the effected and the unprocessed copy.
			if (controlP5.controller("preview").value() > 0) {
				// Polaroid mode: the photo sits 14*zoom below the top, and the 246x300*zoom frame
				// image is drawn over it.
				if (polamode == 1) {
				
					image(
							previeweffimg,
							30+(previewsize-previeweffimg.width)/2+1-round(1*zoom),
							round(60*zoom)+ round(14*zoom)+1);
							image(
								polaframe,30+(previewsize-round(246*zoom))/2+1, round(60*zoom)+1, round(246*zoom), round(300*zoom));
					// During a drag, the whole scaled photo is drawn shifted by pola_position and
					// the frame is drawn again on top, so the frame covers the overhang.
					if (pola_move==1){
					// The offset (effect width - full width) * pola_position is negative, so a
					// larger position moves the photo left.
					image(
						preview_org_ratio,
						30+(previewsize-previeweffimg.width)/2+1-round(1*zoom)+(previeweffimg.width-preview_org_ratio.width)*pola_position,
						round(60*zoom)+ round(14*zoom)+1+(previeweffimg.height-preview_org_ratio.height)*pola_position);
						image(
								polaframe,30+(previewsize-round(246*zoom))/2+1, round(60*zoom)+1, round(246*zoom), round(300*zoom));
					}
					
				} else {
				
					// Normal mode centres the preview in the square area.
					image(
						previeweffimg,
						30+(previewsize-previeweffimg.width)/2+1,
						round(60*zoom)+1+(previewsize-previeweffimg.height)/2);
				}
			}
			else
			{
				if (polamode == 1) {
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

			// Caption text from the options tab, drawn on the preview as it would be saved.
			String textarea = edittext.getText();

			// Polaroid caption, centred in the frame's bottom strip at y = 335*zoom.
			if (textarea != ""&& polamode == 1 &&previeweffimg!= null ) {

				textFont(fontA, 24*zoom * controlP5.controller("slider_textsize").value());
				fill(30);
				textAlign(CENTER);
				text(textarea, 30+previewsize * 0.5f, 335f*zoom);
			}
			// Normal mode: the text size is 5% of the longer preview side, in white at alpha 130
			// along the bottom-left.
			if (textarea != ""&& polamode == 0 &&previeweffimg!= null) {

				float textwidthfactor = max(previeweffimg.width,previeweffimg.height);
				textFont(fontA, 0.05f *textwidthfactor* controlP5.controller("slider_textsize").value());
				textAlign(LEFT);
				fill(color(255, 255, 255,130));

				text(" "+ textarea+" ",  30+(previewsize-previeweffimg.width)/2+1,
				round(60*zoom)+1+(previewsize-previeweffimg.height)/2+previeweffimg.height-textDescent()*2);
			}
		}
		// The logo appears only on the main tab.
		if (controlP5.window(this).currentTab().name()=="default") image(logo, 30,  previewsize+round(120*zoom) );

	}

public void controlEvent(ControlEvent theEvent) {
	// Returning to the main tab saves all settings.
	if (theEvent.isTab()) {
		if (theEvent.tab().name()=="default") store();
	}

	// Stores the chosen post effect and marks the preview for a new render.
	if (theEvent.name() == "posteffect") {
		posteffecttype = round(theEvent.group().value());
		editing = 1;
	}
}

public void loadfile(float theValue) {
	// Display loading dialog
	FileDialog fd = new FileDialog(frame, "load image ...", FileDialog.LOAD);
	// Starts the dialog in the folder of the current photo.
	if (filename!=""){ 
		File f=new File(filename);
		println(f.getParent());
		fd.setDirectory(f.getParent());
	}
	fd.setVisible(true);
	String directory = fd.getDirectory();
	String file = fd.getFile();
	File selectedFile;
	// Cancelling returns a null file name, and nothing is loaded.
	if (file == null) {
		selectedFile = null;
	} else {
		selectedFile = new File(directory, file);
	}
	if (selectedFile == null) {
		return;
	}
	openimage(selectedFile.getAbsolutePath());
}

/**
 * Loads the picked file as the photo, cut for the frame in use; radiopola calls it again to cut a
 * loaded photo for a new frame. The file becomes the photo's filename only once its extension
 * passed the check.
 */
public void openimage(String filename) {
	println("load dialog fn=" + filename);
	// Text after the last dot, in lower case; a name without a dot yields the whole name, which
	// fails the check below.
	String extention = filename
	.substring(filename.lastIndexOf('.') + 1)
	.toLowerCase();

	// Any other extension is ignored, and filename and the images stay as they were.
	if (extention.equals("jpg") || extention.equals("jpeg")|| extention.equals("png")) {
		this.filename = filename;
		srcimg = loadImage(filename);
		pola_position = 0.5f;
		frame.setTitle(title + " " + filename);

		// TV and film frames need a square photo: 4000x3000 becomes the 3000x3000 centre, taken
		// from x = 500.
		if (polamode == 2 || polamode==4) { // cut image in case of polamode
			
			PImage tempimg;
			// The square side is the shorter of the two sides.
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

		// Float divided by int: 300/4000 = 0.075, so 4000x3000 gives a 300x225 preview.
		float ratio = previewsize
		/ PApplet.max(srcimg.width, srcimg.height);
		println(ratio);
		int resizedwidth = round(srcimg.width * ratio);
		int resizedheight = round(srcimg.height * ratio);
		// A photo smaller than the preview area keeps its size and is not enlarged.
		if (ratio >= 1) {
			resizedwidth = round(srcimg.width);
			resizedheight = round(srcimg.height);
		}
		// The polaroid preview window is always 217x225*zoom.
		if (polamode==1) {
			resizedwidth = round(217*zoom);
			resizedheight = round(225*zoom);
		}
		
		
		// 217/225, the shape of the polaroid preview window.
		float polaratio=0.96444446f;
		int resizedwidthpola=0;int	resizedheightpola=0;
		// A photo wider than that shape keeps its full height and is cut to height*0.9644 wide:
		// 4000x3000 gives a centred 2893x3000 crop.
		if ((srcimg.width/(srcimg.height+0.0f))>polaratio) {
			resizedheightpola=srcimg.height;
			resizedwidthpola=round(srcimg.height*polaratio);
		} else {
			resizedwidthpola=srcimg.width;
			resizedheightpola=round(srcimg.width*(1/polaratio));
		}
		// Preview copy at the size worked out above.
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

		
		// Output buffer for effect, the same size as the preview copy.
		previeweffimg = new PImage(previewsrcimg.width, previewsrcimg.height);

		// Renders the preview at once so draw() has something to show.
		effect(previewsrcimg, previeweffimg);
		redraw();
		editing = 0;

	}

}

public void savefile(float theValue) {
	println("save" + keyCode+keypressing);

	// Nothing to save before setup has finished or without a photo.
	if (loaded == 0)
		return;
	if (srcimg == null)
		return;
	// Repaints before a possible dialog.
	redraw();

	// A dialog opens when there is no file yet, when Shift is held, or when radiodest is 1;
	// otherwise output goes next to the current filename. The dialog's path names only the output;
	// filename stays the photo's own file.
	String savename = filename;
	if (filename == "" || (keypressing==1 && keyCode==SHIFT) || PApplet.parseInt(controlP5.controller("radiodest").value()) == 1) {
			// Reset so the next save does not ask again unless Shift is held once more.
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
		// Full path chosen in the dialog; savefile appends "_effected" and an extension to it
		// later.
		savename = (selectedFile == null ? "" : selectedFile
		.getAbsolutePath());
		if (savename == "")
			return;
		println("save dialog fn=" + savename);

	}

	int srcw = srcimg.width;
	int srch = srcimg.height;
	int maxsizenum = 0;

	// A value that does not parse becomes 0, which turns resizing off.
	try {
		maxsizenum = Integer.parseInt(editmaxsize.getText());
	} catch (Exception e) {
		maxsizenum = 0;
	}

	float ratio;
	int resizedwidth;
	int resizedheight;
	// With a 500 limit, 4000x3000 gives ratio 0.125 and 500x375. A limit at or above the longest
	// side keeps the source size.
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

	// Plain copy at the target size; when resizing applies, a smooth scaled copy replaces it
	// below.
	org_resize = new PImage(resizedwidth, resizedheight);
	org_resize.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0,
	org_resize.width, org_resize.height);

	if (controlP5.controller("resize").value() > 0 && maxsizenum > 0) {
		frame.setTitle(title + "scaling ...");
		println("width=" + srcimg.width + "::" + srcimg.height);
		// An RGB buffer filled from the source pixels for Image.getScaledInstance with
		// SCALE_SMOOTH.
		BufferedImage imgstg = new BufferedImage(srcimg.width, srcimg.height,
		BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = imgstg.createGraphics();
		srcimg.loadPixels();

		imgstg.setRGB(0, 0, srcimg.width, srcimg.height, srcimg.pixels, 0,
		srcimg.width);
		g2.dispose();
		if (controlP5.controller("resize").value() > 0 && maxsizenum > 0) {
			// PImage reads the scaled Image's pixels here.
			org_resize = new PImage(imgstg.getScaledInstance(resizedwidth,
			resizedheight, Image.SCALE_SMOOTH));
		}
	}
	// Output size taken before org_resize may be dropped below.
	int resizedoutwidth = org_resize.width;
	int resizedoutheight = org_resize.height;

	// Without a real resize the scaled copy is released, and effect reads srcimg directly.
	if (controlP5.controller("resize").value() < 1
	|| (resizedwidth == srcimg.width && resizedheight == srcimg.height)) {
		org_resize = null;
		System.gc();
	}

	// Output buffer for the non-polaroid path.
	PImage effectedimg = new PImage(resizedoutwidth, resizedoutheight);
	int polawidth = 0;
	int polaheight = 0;
	int defaultfontsizex;
	int polaframeWidth;
	int polaframeHeight;

	// Polaroid mode: a crop of the photo is scaled so its cut side fits a window in a frame image
	// scaled to the chosen height, effected, and drawn under the frame with the caption.
	if (polamode == 1) {
		//------------------------------------go polamode-------------------------------
		polawidth = 435;
		polaheight = 449;
		
		int resizedwidthpola=0;int	resizedheightpola=0;
		// About 435/449, the shape of that window.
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
			// The demo frame is swapped in only for this drawing and polaframe2.png is restored
			// right after, so the preview keeps its own frame.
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
		// Frame size at full resolution with the larger value used as the height: 2537 high by
		// 2079 wide when registered, 1270 by 1040 otherwise.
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
			// An unreadable limit, or resizing turned off, gives a 600-pixel frame height.
			maxsizenumpola = 600;
		}
		if (controlP5.controller("resize").value()==0) maxsizenumpola=600;
		// Clamped to 32 up to the full frame height, so the frame is never scaled above its file
		// size limit.
		maxsizenumpola=constrain(maxsizenumpola,32,round(polawidthrate3));
		polaframeHeight = maxsizenumpola;
		// The width keeps the frame's shape: height 1000 gives round(1000/2537*2079) = 819.
		polaframeWidth = round(maxsizenumpola / polawidthrate3 * polaheightrate3);
		if (maxsizenumpola > polaframeHeight) {
			polaframeHeight = round(polawidthrate3);
			polaframeWidth = round(polaheightrate3);
		}
		// Positions below are given for a 1270-high frame: height 1000 gives scale 0.787, a
		// 726x753 photo window and an offset of (43,44).
		scale = polaframeHeight / 1270f;
		ratio = scale;
		
		polawidth =
		round(922*ratio);
		polaheight = round(956*ratio);
		int polaposx = round(54*ratio);
		int polaposy = round(56*ratio);
		int resizedwidthpola2;int	resizedheightpola2;

		PImage polaimgtemp2 ;


		// Source pixels per output pixel along the side that is cut to fit. 4000x3000 into 726x753
		// is wider than the window, so the factor is 3000/753 ≈ 3.98.
		float resolutionratio = 1;
		polaimgtemp2 = new PImage(polawidth,polaheight);
		if ((srcimg.width/(srcimg.height+0.0f))>polaratio) {
			resizedheightpola2=srcimg.height;
			resizedwidthpola2=round(srcimg.height*polaratio);
			resolutionratio = resizedheightpola2/(polaheight+0.0f);

		} else {
			resizedwidthpola2=srcimg.width;
			resizedheightpola2=round(srcimg.width*(1/polaratio));
			resolutionratio = resizedwidthpola2/(polawidth+0.0f);
		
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

		// The whole photo is scaled by that factor so its cut side fills the window: 4000x3000
		// becomes about 1004x753.
		org_resize = new PImage(imgstgpola.getScaledInstance(
						round(srcimg.width/resolutionratio),
						round(srcimg.height/resolutionratio),
						Image.SCALE_SMOOTH));

		PGraphics polaimgTempGraphics = createGraphics(polawidth,
		polaheight, "processing.core.PGraphics2D");
		
		// The scaled photo is placed at pola_position (0.5 centres it), and get() keeps only
		// polawidth x polaheight, so overhang on the longer side is cut off.
		polaimgTempGraphics.beginDraw();
		polaimgTempGraphics.image(
				org_resize,
				round((polawidth-org_resize.width)*pola_position),
				round((polaheight-org_resize.height)*pola_position));
		polaimgTempGraphics.endDraw();

		// Crops to the window, dropping the overhang of the longer side.
		PImage polaimgTemp2 = polaimgTempGraphics.get(0, 0, polawidth, polaheight);		
		
		PImage polaimgoutput = new PImage(polaimgTemp2.width,polaimgTemp2.height);
		
		// Effect runs on the window-sized crop only, so the vignette is centred on the visible
		// photo.
		effect(polaimgTemp2, polaimgoutput);
		
		// Full-size frame images, chosen by registration.
		if (regist==0) {
			polaframe = loadImage("polaframe1040demo.png");
		} else {
			polaframe = loadImage("polaframe1040.png");
		}
		BufferedImage imgstgpolaf = new BufferedImage(polaframe.width,
		polaframe.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2polaf = imgstgpolaf.createGraphics();

		// Marked ARGB so the frame's transparent window lets the photo drawn beneath show through.
		polaframe.format = PImage.ARGB;
		polaframe.loadPixels();
		imgstgpolaf.setRGB(0, 0, polaframe.width, polaframe.height, polaframe.pixels, 0,
		polaframe.width);
		g2polaf.dispose();


		// Frame scaled to the output size chosen above.
		polaframe = new PImage(imgstgpolaf.getScaledInstance(polaframeWidth,
		polaframeHeight, Image.SCALE_SMOOTH));

		polaframe.format = PImage.ARGB;
		// ↓描画先 y
		PGraphics pgraphics = createGraphics(polaframeWidth, polaframeHeight,JAVA2D);
		// ↓描画開始 y
		pgraphics.beginDraw();
		// ↓描画画像を貼り付け y
		pgraphics.image(polaimgoutput, polaposx, polaposy);
		// Drawn after the photo so the frame covers its edges.
		pgraphics.image(polaframe, 0, 0);

		// ↓文字描画y
		String textarea = edittext.getText();
		// The caption size is 24 points times the output width over 246, the preview frame's
		// width: 819 pixels wide gives about 79.9 before the font-size slider.
		if (textarea != "") {
			String fontfile="rabiohead.ttf";
			defaultfontsizex=32;
			PFont polafontG = createFont(fontfile, defaultfontsizex);
			 
			pgraphics.textFont(polafontG, (polaframeWidth/246f)*24 * controlP5.controller("slider_textsize").value());
			pgraphics.textAlign(CENTER | BASELINE);
			
			pgraphics.fill(color(25,25,25, 242.25f));
			
			// Centred on the baseline at 93.05% of the frame height, in the bottom strip.
			pgraphics.text(textarea, polaframe.width/2, polaframe.height*0.9305f);
		}
		pgraphics.endDraw();
		// ↓コンポーネントを画像に保存 y
		PImage resultImageeffpola = pgraphics.get(0, 0, polaframeWidth,
		polaframeHeight);

		effectedimg = resultImageeffpola;
		
		// Restores the preview frame after the save used the full-size one.
		polaframe = loadImage("polaframe2.png"); // border-image file

	} else {
		//------------------------------------end of polamode-------------------------------
		println("effectstart");
		// Without a real resize, effect works on the full source; otherwise on the smooth scaled
		// copy.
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

	// In normal mode the caption is burned into the bottom of the saved image.
	if (edittext.getText() != "" && polamode == 0) {
		addtext(effectedimg, edittext.getText());

	}

	// 1 writes JPEG through savejpg and anything else writes PNG; both names go through validname
	// so no file is overwritten.
	if (PApplet.parseInt(controlP5.controller("radiojpg").value()) == 1)
		savejpg(
		effectedimg,
		validname(savename + "_effected", ".jpg"),
		filename,
		(effectedimg.width == srcimg.width && effectedimg.height == srcimg.height));
	else
		effectedimg.save(validname(savename + "_effected", ".png"));
	redraw();
}

/**
 * Returns filename + extension, or the first free name with a three-digit counter. If
 * "photo.jpg_effected.jpg" exists, "photo.jpg_effected-001.jpg" comes next.
 */
public String validname(String filename, String extention) {

	String fn = filename + extention;
	int cnt = 0;
	// Tries names until none exists on disk.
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

/**
 * All slider callbacks only mark the preview dirty; mouseReleased does the render, so dragging a
 * slider does not run effect on every step.
 */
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
	// Greys the LEVEL slider by its value: theValue 1.0 gives 120, which maps to 134, while the
	// ends 0.1 and 1.9 give 75 and about 191.
	int tonercolor= PApplet.parseInt(map(theValue*120, 12, 240, 75, 200));
	controlP5.controller("slider_ctl8").setColorForeground(color(tonercolor, tonercolor, tonercolor));
	controlP5.controller("slider_ctl8").setColorActive(color(tonercolor+30, tonercolor+30, tonercolor+30));
}
public void slider_bw0 (float theValue) {
	editing = 1;
		// Shows the sum of the three weights, such as "TOTAL 100" for the defaults; skipped until
		// setup has finished.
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


	/**
	 * Puts one image on the system clipboard as the standard image flavor and acts as its owner.
	 */
	class ImageSelection implements Transferable, ClipboardOwner {
		Image image = null;

		public ImageSelection(Image image) {
			this.image = image;
		}

		/**
		 * Hands out the image only for imageFlavor and throws for any other flavor.
		 */
		public Object getTransferData(    DataFlavor flavor )
				throws UnsupportedFlavorException {
			if ( DataFlavor.imageFlavor.equals( flavor ) ) {
				return image;
			} else {
				throw new UnsupportedFlavorException( flavor );
			}
		}

		/**
		 * The only flavor on offer.
		 */
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		public boolean isDataFlavorSupported(    DataFlavor flavor ) {
			return DataFlavor.imageFlavor.equals( flavor );
		}

		/**
		 * Drops the image reference once another program owns the clipboard.
		 */
		public void lostOwnership(    Clipboard clipboard,  Transferable transferable ) {
			image = null;
		}
	}


	/**
	 * Marks the preview dirty; mouseReleased also shows or hides the B&W tab from the same value.
	 */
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
	/**
	 * Ends the key-held state that savefile checks for Shift.
	 */
	public void keyReleased()
	{
		keypressing = 0;
	}

	/**
	 * Clears all images and switches the frame mode without reloading anything; mode 1 also sets
	 * start 137 and Amount 255 and the polaroid font.
	 */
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
	 * Clears the current images, then rebuilds them for the new mode by replaying the last drop, or
	 * by loading the photo's file again when it came by "load".
	 * Mode 3 is stored as polamode 2 with the second TV frame.
	 */
	public void radiopola(int i)
	{
		srcimg = null;
		previeweffimg = null;
		previewsrcimg = null;
		// Stored first and changed for modes 3 and 4 below.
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
			// Both TV frames share polamode 2; only the frame file differs.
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
			// Each choice of the film frame turns it a further quarter: 3 goes back to 0.
			ttvrot = constrain((ttvrot + 1) % 4, 0, 3);
			print("pola4" + ttvframe.width);
		}
		else
		{
			fontA = createFont("SedonaScriptFLF1.ttf", 12f);
		}
		// loop() keeps drawing while the dropped file is reloaded; mouseReleased calls noLoop() to
		// stop it. A photo that came by "load" is loaded again from its file.
		if (lastevent != null && filename.equals(lastevent.toString()))
		{
			// Only an image drop is replayed; replaying runs the full load path, including the
			// square cut for the new mode.
			if (lastevent.isImage())
			{
				loop();
				dropEvent(lastevent);
			}
		}
		else if (!"".equals(filename))
		{
			// A photo opened by the dialog is loaded again from its path.
			openimage(filename);
		}
		else
		{
			redraw();
		}

		redraw();

	}
	/**
	 * Marks the preview dirty only when the choice really changes.
	 */
	public void radiotexture(int i)
	{
		int previous = texturetype;
		texturetype = i;
		if (previous != texturetype)
		{
			editing = 1;
		}
	}
	/**
	 * Turning the light leak on moves futadir to the next flip, picks a new tile column and row,
	 * and marks the preview dirty.
	 */
	public void togglefuta(int mode)
	{
		println("tog");
		futamode = mode;
		if (mode == 1)
		{
			// futadir cycles 0, 1, 2, 3, 0 through no flip, vertical, horizontal and both.
			futadir = (futadir + 1) % 4;
			// round(random(0, 9)) gives 0..9, with 0 and 9 half as likely as the others.
			futatype = round(random(0, 9));
			futarot = round(random(0, 1));
		}
		editing = 1;
	}

	boolean isprocessing = false;
	/**
	 * The draw loop is off, so a repaint on mouse movement keeps the controls' hover states up to
	 * date.
	 */
	public void mouseMoved()
	{
		redraw();
	}
	public void keyPressed()
	{
		// Also closes the preset menu.
		if (key == ESC)
		{
			key = 0; // disable default key behaviour (quit on escape)
			presetlist.close();
		}
		// Key code 18 applies the randomize preset and renders it at once through mouseReleased.
		if (PApplet.parseInt(key) == 18)
		{
			preset3(0);
			mouseReleased();
		}
		// Key code 6 picks a new light-leak tile and flip and renders it.
		if (PApplet.parseInt(key) == 6)
		{
			futadir = (futadir + 1) % 4;
			futatype = round(random(0, 9));
			futarot = round(random(0, 1));
			editing = 1;
			mouseReleased();
		}
		// Key code 7 turns the film frame a quarter and renders it.
		if (PApplet.parseInt(key) == 7)
		{
			ttvrot = (ttvrot + 1) % 4;
			editing = 1;
			mouseReleased();
		}
		
		redraw();
		// Marks a key as held for savefile's Shift check.
		keypressing = 1;
	}
	public void mousePressed()
	{
		// Starts a photo drag only inside the preview square and only in polaroid mode.
		if(mouseX>30&&mouseX<30+previewsize&&mouseY>round(60*zoom)&&mouseY<round(60*zoom)+previewsize&&polamode==1)
		{
			pola_move_mousedown.x=mouseX;
			pola_move_mousedown.y=mouseY;
			// Remembers the start of the drag.
			pola_position_mousedown=pola_position;
			println("pola_position="+pola_position);
			// Only the dropped photo shown has a preview_org_ratio to slide.
			if(lastevent!=null&&filename.equals(lastevent.toString()))pola_move=1;
		}
		redraw();

	}
	public void mouseReleased() {
		// End of a polaroid drag: the preview copy is cut again from the full scaled photo at the
		// new position.
		if(pola_move==1)
		{
			pola_move=0;	
			// With a 290-wide full copy, a 217-wide window and position 0.5, the cut starts at
			// round(36.5) = 37.
			previewsrcimg.copy(preview_org_ratio, round((preview_org_ratio.width-previewsrcimg.width)*pola_position), round((preview_org_ratio.height-previewsrcimg.height)*pola_position), previewsrcimg.width, previewsrcimg.height, 0, 0, previewsrcimg.width, previewsrcimg.height);
			editing=1;
		}

		println("mouse released");
		// Stops the loop that radiopola starts when it replays a drop.
		noLoop();
		// Shows the B&W tab only for process type 6.
		if(round(controlP5.controller("radio").value())==6)
		{
			controlP5.tab("bwsettings").show();
		}
		else
		{
			controlP5.tab("bwsettings").hide();
		}
		// Saves all settings when the zoom slider moved; the new zoom applies on the next start.
		if (controlP5.controller("slider_zoom").value() != zoom)
		{
			store();
		}
		// Renders the preview once for all changes made since the last render.
		if (editing > 0)
		{
			effect(previewsrcimg, previeweffimg);
			editing = 0;
		}
		redraw();

	}
	public void mouseDragged()
	{
		// Moves the photo only along its longer side.
		if(pola_move==1)
			{
			// Landscape: the drag distance in x is added to the pixel offset at the press and
			// divided by the movable range.
			if(preview_org_ratio.width>preview_org_ratio.height)
			{
				println(mouseX-pola_move_mousedown.x);
				// Dragging left gives a positive delta and a larger position: range 73, start 0.5
				// and a 20-pixel drag left give (36.5 + 20)/73 ≈ 0.774.
				float delta=pola_move_mousedown.x-mouseX;
 
				// Clamped so the photo never leaves the window.
				pola_position=constrain(((preview_org_ratio.width-previeweffimg.width)*pola_position_mousedown+delta)/(preview_org_ratio.width-previeweffimg.width+0.0f),0.0f,1.0f);
				println("pola_position="+pola_position);
			}
			else if(preview_org_ratio.width<preview_org_ratio.height)
			{
				println(mouseY-pola_move_mousedown.y);
				// Portrait: the same calculation with y.
				float delta=pola_move_mousedown.y-mouseY;

				pola_position=constrain(((preview_org_ratio.height-previeweffimg.height)*pola_position_mousedown+delta)/(preview_org_ratio.height-previeweffimg.height+0.0f),0.0f,1.0f);
				println("pola_position="+(preview_org_ratio.height-previeweffimg.height));
			}
			}

		redraw();
	}


	public void dropEvent(DropEvent theDropEvent)
	{
		// Kept so radiopola can replay this drop for another frame mode.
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
			// Removes the URI prefix to get a plain path.
			File file = new File(filename2.replaceAll("file://", ""));
			if (file.exists())
			{
				filename2 = file.getAbsolutePath();
			}
		}
		// Loads when dropP5 reports an image or the Linux path was found.
		if (theDropEvent.isImage()||filename2!="")
		{
			// On Linux the path comes from the drop text; elsewhere from the event's file.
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
			pola_position = 0.5f;
			// TV and film frames need a square: the centred square of the shorter side is kept.
			if (polamode == 2 || polamode == 4)
			{
				PImage cutimg = new PImage(min(srcimg.width, srcimg.height), min(srcimg.width, srcimg.height));
				cutimg.copy(srcimg, parseInt((srcimg.width - cutimg.width) / 2), parseInt((srcimg.height - cutimg.height) / 2), cutimg.width, cutimg.height, 0, 0, cutimg.width, cutimg.height);
				srcimg = new PImage(min(srcimg.width, srcimg.height), min(srcimg.width, srcimg.height));
				srcimg.copy(cutimg, 0, 0, cutimg.width, cutimg.height, 0, 0, cutimg.width, cutimg.height);
			}

			frame.setTitle(title + " " + filename);
			// Same preview sizing as openimage: 4000x3000 gives 300x225 at zoom 1, and smaller
			// photos keep their size.
			float per = previewsize / max(srcimg.width, srcimg.height);
			println(per);
			int previewwidth = round(srcimg.width * per), previewheight = round(srcimg.height * per);
			if (per >= 1)
			{
				previewwidth = round(srcimg.width);
				previewheight = round(srcimg.height);
			}

			// Polaroid preview window is fixed at 217x225*zoom.
			if (polamode == 1)
			{
				previewwidth = round(217f*zoom);
				previewheight = round(225f*zoom);
			}

			// Shape of the polaroid preview window.
			float ratio = 217f / 225f;
			int cropwidth = 0, cropheight = 0, preview_org_width, preview_org_height;
			// Wider photos are cut to full height and height*217/225 wide; the full scaled copy
			// then matches the window height.
			if (srcimg.width / (float) srcimg.height > ratio)
			{
				cropheight = srcimg.height;
				cropwidth = round(srcimg.height * ratio);
				preview_org_height = previewheight;
				// 4000x3000 in polaroid mode gives a full copy 300 wide and 225 high, leaving 83
				// pixels to slide over.
				preview_org_width = round(srcimg.width * (previewheight / (float) srcimg.height));
			}
			else
			{
				cropwidth = srcimg.width;
				cropheight = round(srcimg.width * (1 / ratio));
				preview_org_width = previewwidth;
				// Taller photos match the window width instead and slide vertically.
				preview_org_height = round(srcimg.height * (previewwidth / (float) srcimg.width));
			}

			// Preview copy handed to effect.
			previewsrcimg = new PImage(previewwidth, previewheight);
			if (polamode == 1)
			{
				previewsrcimg.copy(srcimg, round((srcimg.width - cropwidth) / 2f), round((srcimg.height - cropheight) / 2f), cropwidth, cropheight, 0, 0, previewwidth, previewheight);
				println("polascale="+cropwidth+":"+cropheight+" src= "+srcimg.width+":"+srcimg.height);
				// Only polaroid mode keeps the full scaled photo, which mouseDragged and
				// mouseReleased slide.
				preview_org_ratio= new PImage(preview_org_width, preview_org_height);
				preview_org_ratio.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0, preview_org_width, preview_org_height);
				println("pola_pre_org="+preview_org_width+":"+preview_org_height+" src= "+srcimg.width+":"+srcimg.height);
			}
			else
			{
				previewsrcimg.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0, previewwidth, previewheight);
			}
			previewsrcimg.width = previewwidth;
			previewsrcimg.height = previewheight;
			// Output buffer for the preview effect.
			previeweffimg = new PImage(previewsrcimg.width, previewsrcimg.height);
			effect(previewsrcimg, previeweffimg);
			redraw();
			editing = 0;
			// Underlying AWT drop event, used to count how many files were dropped.
			DropTargetDropEvent event = theDropEvent.dropTargetDropEvent();
			// With a file list it checks for more than one file.
			if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
				// We may have more than one file so we'll handle this as a list
				try
				{
					Transferable tr = event.getTransferable();
					// A drop of two or more files saves the photo just loaded at once, with the
					// current settings.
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
			// Reads the dpi for the dropped file's path.
			dpi = getdpi(filename);
			println("dpi="+dpi);
		}

	}
	/**
	 * Text after the last dot, the whole name when there is none, and null for null: "a.b.JPG"
	 * gives "JPG".
	 */
	public String getSuffix(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Position of the last dot.
		int point = fileName.lastIndexOf(".");
		if (point != -1) {
			return fileName.substring(point + 1);
		}
		return fileName;
	}
	public void paste()
	{
		// No paste before setup has finished.
		if (loaded == 0) return;
		println("paste1111111111111111111111111111111111111111111111111");
		// null when the clipboard holds no image or reading it failed.
		Image clipboardImage=getImageFromClipboard(null);

		// Leaves the current photo in place and shows the failure in the title.
		if (clipboardImage == null)
		{
			frame.setTitle(title + " can not paste.");
			return;
		}
		// Images from other programs come as byte-raster BufferedImages, which PImage(Image) cannot
		// read; going through the image's producer gives it pixels it can grab.
		srcimg = new PImage(createImage(clipboardImage.getSource()));
		pola_position = 0.5f;
		// A pasted photo has no file: savefile asks for a destination, and radiopola finds nothing
		// to reload and only repaints.
		filename = "";
		frame.setTitle(title);
		// Square cut for TV and film frames, as in openimage.
		if (polamode == 2 || polamode == 4)
		{
			PImage cutimg = new PImage(min(srcimg.width, srcimg.height), min(srcimg.width, srcimg.height));
			cutimg.copy(srcimg, parseInt((srcimg.width - cutimg.width) / 2), parseInt((srcimg.height - cutimg.height) / 2), cutimg.width, cutimg.height, 0, 0, cutimg.width, cutimg.height);
			srcimg = new PImage(min(srcimg.width, srcimg.height), min(srcimg.width, srcimg.height));
			srcimg.copy(cutimg, 0, 0, cutimg.width, cutimg.height, 0, 0, cutimg.width, cutimg.height);
		}

		// Same preview sizing as openimage and dropEvent.
		float per = previewsize / max(srcimg.width, srcimg.height);
		println(per);
		int previewwidth = round(srcimg.width * per), previewheight = round(srcimg.height * per);
		if (per >= 1)
		{
			previewwidth = round(srcimg.width);
			previewheight = round(srcimg.height);
		}

		// Polaroid preview window is fixed at 217x225*zoom.
		if (polamode == 1)
		{
			previewwidth = round(217f*zoom);
			previewheight = round(225f*zoom);
		}

		// Crop shape for the polaroid preview; no full scaled copy is made here, so a pasted photo
		// cannot be slid.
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
			previewsrcimg.copy(srcimg, round((srcimg.width - cropwidth) / 2f), round((srcimg.height - cropheight) / 2f), cropwidth, cropheight, 0, 0, previewwidth, previewheight);
			println("polascale="+cropwidth+":"+cropheight+" src= "+srcimg.width+":"+srcimg.height);
		}
		else
		{
			previewsrcimg.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0, previewwidth, previewheight);
		}
		previewsrcimg.width = previewwidth;
		previewsrcimg.height = previewheight;
		// Renders the preview for draw().
		previeweffimg = new PImage(previewsrcimg.width, previewsrcimg.height);
		effect(previewsrcimg, previeweffimg);
		redraw();
		editing = 0;
	}
	public void copy()
	{
		// No copy before setup has finished.
		if (loaded == 0)return;
		PImage resultimg2;
		// Without a photo the title reports it and the clipboard is left alone.
		if (srcimg == null)
		{
			frame.setTitle(title + " can not copy. image is empty.");
			return;
		}
		frame.setTitle(title + "coping...");

		// Polaroid mode builds the framed picture the way savefile does, scaled with area
		// averaging and with a frame height of at most 1270.
		if (polamode == 1)
		{
			PImage polaform_;
			int cropwidth = 0, cropheight = 0;
			// About 435/449, the same window shape savefile uses.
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
			resultimg2.copy(srcimg, round((srcimg.width - cropwidth) / 2f), round((srcimg.height - cropheight) / 2f), cropwidth, cropheight, 0, 0, polawidth, polaheight);
			PImage result2 = new PImage(resultimg2.width, resultimg2.height);
			PGraphics pg2 = createGraphics(polaframe.width, polaframe.height, "processing.core.PGraphics2D");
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
			// Frame height from the size field; a bad value, or resize turned off, gives 600.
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
			// Unlike savefile, the limit here is 1270 whether or not the copy is registered.
			h = constrain(h, 32, 1270);
			// Width keeps the 1270:1040 frame shape: height 600 gives 491.
			int w = round(h / 1270f * 1040f);
			if(h>1270)
			{
				h=1270;
				w=1040;
			}
			
			// Window and offset scaled from the 1270-high layout: height 600 gives a 436x452
			// window at (26,26).
			float scale = h / 1270f;
			 cropwidth = round(922 * scale);  cropheight = round(956 *scale);
			int rp_x = round(54 * scale);
			int rp_y = round(56 * scale);
			// Source pixels per output pixel along the side that is cut to fit.
			float per2 = 1;
			if (srcimg.width / (float) srcimg.height > ratio)
			{
				per2 = (srcimg.height) / (float) (cropheight);
			}
			else
			{
				per2 = (srcimg.width) / (float) (cropwidth);
			}

			BufferedImage img = new BufferedImage(srcimg.width, srcimg.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = img.createGraphics();
			srcimg.loadPixels();
			img.setRGB(0, 0, srcimg.width, srcimg.height, srcimg.pixels, 0, srcimg.width);
			g2d.dispose();
			// The whole photo scaled so that side fills the window.
			PImage img_ = new PImage(img.getScaledInstance(round(srcimg.width / per2), round(srcimg.height / per2), Image.SCALE_AREA_AVERAGING));

			// Window-sized canvas; the scaled photo is placed at pola_position and the overhang is
			// cut off.
			PGraphics pg = createGraphics(cropwidth, cropheight, "processing.core.PGraphics2D");
			// place the scaled source inside the crop area at pola_position (0.5 centres it)
			pg.beginDraw();
			pg.image(img_, round((cropwidth - img_.width) * pola_position), round((cropheight - img_.height) * pola_position));
			pg.endDraw();
			polaform_ = pg.get(0, 0, cropwidth, cropheight);
			PImage result3 = new PImage(polaform_.width, polaform_.height);
			// Effect runs on the window crop, as in savefile.
			effect(polaform_, result3);

			// Frame image chosen by registration.
			if (regist == 0)
			{
				polaframe = loadImage("polaframe1040demo.png");
			}
			else
			{
				polaframe = loadImage("polaframe1040.png");
			}

			BufferedImage img3 = new BufferedImage(polaframe.width, polaframe.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d3 = img3.createGraphics();
			polaframe.loadPixels();
			img3.setRGB(0, 0, polaframe.width, polaframe.height, polaframe.pixels, 0, polaframe.width);
			g2d3.dispose();
			// Frame scaled to w x h and marked ARGB so its transparent window shows the photo.
			polaframe = new PImage(img3.getScaledInstance(w, h, Image.SCALE_AREA_AVERAGING));
			polaframe.format = PImage.ARGB;

			// Java2D canvas with smoothing for the final composite.
			PGraphics pg3 = createGraphics(w, h, "processing.core.PGraphicsJava2D");
			pg3.smooth();
				
			pg3.beginDraw();
			pg3.smooth();
			pg3.image(result3, rp_x, rp_y);
			pg3.image(polaframe, 0, 0); 
			pg3.endDraw();
			
			// The framed picture that goes onto the clipboard.
			resultimg2 = pg3.get(0, 0, w, h);
			// Restores the small preview frame.
			polaframe = loadImage("polaframe2.png");

		}
		else
		{
			resultimg2 = new PImage(srcimg.width, srcimg.height);
			effect(srcimg, resultimg2);

		}
		// The pixels are copied into a plain int array, which MemoryImageSource turns into an AWT
		// image.
		resultimg2.loadPixels(); int w2 = resultimg2.width, h2 = resultimg2.height, pixels[] = new int[w2*h2];
		for (int y2 = 0;y2 < h2;y2++)
		{
			for (int x2 = 0;x2 < w2;x2++)
			{
				pixels[y2 * w2 + x2] = resultimg2.pixels[y2 * w2 + x2];
			}
		}
		// Image built from that array with the window's toolkit.
		Image i = createImage(new MemoryImageSource(w2, h2, pixels, 0, w2));
		ImageSelection imageSelection = new ImageSelection(i);
		// The selection is both the content and the owner, so lostOwnership clears its reference.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageSelection, imageSelection);
		frame.setTitle(title + " copy complete.");

	}


//ガンマテーブル
int[] ganmma = new int[258];
  /**
   * Base of the exponential tables; maketaitable sets it to 1.04 before it fills them.
   */
  float tei = 1.0471f;
  
/**
 * Fills sen2tai, tai2sen and the identity ganmma table; setup calls it once before any effect run
 * that uses them.
 */
public void maketaitable() {
    // With base 1.04, 255 steps reach about 22,050, inside tai2sen's range.
    tei = 1.04f;
    for (int i = 0; i < 256; i++) {
      sen2tai[i] = (int) (pow(tei, i));
      ganmma[i]=i;
    }
    // Each index v gets its log base 1.04, truncated.
    for (int i = 0; i < TMAX; i++) {
     tai2sen[i] = (int) (lognn(i, tei));
    }
  }
  
 /**
  * Log of val in base dd: lognn(50, 1.04) ≈ 99.7.
  */
 public float lognn(float val,float dd){
 
  return log(val)/log(dd);
 
 }
 
  /**
   * Clamped lookup into the exponential table.
   */
  public int sen2tai(int p) {
    return(sen2tai[constrain(p, 0, 255)]);
      
  }
  
  /**
   * Clamped lookup back from the exponential domain.
   */
  public int tai2sen(int p) {
    return(tai2sen[constrain(p, 0, TMAX-1)]);
    
  }
  
   /**
    * Replaces all 256 entries of ganmma with a power curve.
    */
   public void setgamma(float gamma){
        for (int i=0; i<256; i++){
        // Plain power curve: gamma 1 leaves values unchanged and values above 1 lift midtones. With
        // gamma 2, input 64 gives (64/255)^0.5 × 255 + 0.5 ≈ 128.
        ganmma[i]=constrain((int)(Math.pow(i/255.0f, 1/gamma)*255.0+0.5), 0, 255);
        }
  }
  
  
    /**
     * Replaces all 256 entries of ganmma with a power curve worked in the exponential domain.
     */
    public void setgammatai(float gamma){
        for (int i=0; i<256; i++){
        float k1=sen2tai[i];
         // In the log domain, raising the linear value to 1/gamma divides the index by gamma. With
         // gamma 2, input 200 reads 1.04^200 ≈ 2550; its square root plus 0.5 truncates to 50, and
         // tai2sen[50] is 99. Inputs 0 to 17 read 1, which stays 1, so the dark end maps to 0.
         ganmma[i]=constrain(tai2sen[constrain((int)((Math.pow(k1, 1/gamma)+0.5)), 0, TMAX-1)],0 ,255);  
        }
  }
  
  
   /**
    * Replaces all 256 entries of ganmma with a gain in the exponential domain.
    */
   public void setgammatai2(float gain){
        for (int i=0; i<256; i++){
        float k1=sen2tai[i];
         // Multiplying the linear value by gain shifts the index up by log base 1.04 of gain,
         // about 17.7 steps for 2. Input 100 reads 50; doubled plus 0.5 that gives 100, and
         // tai2sen[100] is 117. Results above 255 are clamped.
         ganmma[i]=constrain(tai2sen[constrain((int)(k1*gain+0.5f), 0, TMAX-1)],0 ,255);  
        }
  }
  
  
  
  
  //色
  
public float[] rgb2hsl(float r,float g,float b){

   // Returns hue in whole degrees, and saturation and lightness as 0..1.
   float[] hsl =new float[3]; 
  // Channels scaled to 0..1.
  float r2=r/255.0f;
  float g2=g/255.0f;
  float b2=b/255.0f;
  float l,s,h,cmin,cmax;   
  
    cmax=max(r2,max(g2,b2));
    cmin=min(r2,min(g2,b2));
    // Lightness is the mid-point of the largest and smallest channel.
    l=(cmax+cmin)/2.0f;
    s=0.0f;
    h=0.0f;
    
    // Saturation uses a different formula for dark and light colours.
    if(l<0.5f)s=(cmax-cmin)/(cmax+cmin+0.0f);
    if(l>=0.5f)s=(cmax-cmin)/(2.0f-cmax-cmin);
    // Hue sector by the largest channel; when two channels tie, the later test wins, so green
    // beats red and blue beats both.
    if(r2==cmax)h=(g2-b2)/(cmax-cmin+0.0f);
    if(g2==cmax)h=2.0f+(b2-r2)/(cmax-cmin+0.0f);
    if(b2==cmax)h=4.0f+(r2-g2)/(cmax-cmin+0.0f);
    
    // Grey gives 0/0 in the hue formulas, so both hue and saturation are forced to 0.
    if(cmax==cmin)s=h=0.0f;
    
    // Truncated to whole degrees and may be negative: r 1, g 0, b 0.5 gives -0.5*60 = -30, which
    // hsl2rgb wraps.
    hsl[0]=(int)(h*60.0f);
    hsl[1]=s; //0-1
    hsl[2]=l;
     
    return hsl;//hsl[0]=h,[1]=s,[2]=l
    

}

/**
 * Inverse of rgb2hsl: returns 0..255 channels, truncated rather than rounded, so a round trip can
 * lose one step.
 */
public int[] hsl2rgb(float h,float s, float l) {

  int[] rgb=new int[3]; 
  
  float p,q,hk,t1,t2,t3;
  
  // No saturation means grey: all three channels are l*255.
  if(s==0.0f) {
    
      rgb[0]=(int)(l*255.0f);
      rgb[2]=rgb[1]=rgb[0];
      
      return rgb;
      
  }
    
    // q is the upper bound of the channel range and p the lower.
    q=0.0f;
    if(l<0.5f) q=l*(1.0f+s);
    if(l>=0.5f) q=l+s-(l*s);
    p=2.0f*l-q;
    // Hue as a fraction of a turn; red, green and blue sit a third of a turn apart.
    hk=h/360.0f;
    
    //RGB成分の0-1での値
    t1=hk+(1.0f/3.0f);
    // Wraps into 0..1: hue -30 gives hk ≈ -0.083, so t1 = 0.25, t2 ≈ 0.917 and t3 ≈ 0.583.
    if(t1<0.0f) t1++;
    if(t1>1.0f) t1--;
    
    t2=hk;
    if(t2<0.0f) t2++;
    if(t2>1.0f) t2--;
    
    t3=hk-(1.0f/3.0f);
    if(t3<0.0f) t3++;
    if(t3>1.0f) t3--;
    
    //RGBの配列格納
    if(6.0f*t1<1.0f) rgb[0]=(int)((p+(q-p)*6.0f*t1)*255.0f);
    else if(2.0f*t1<1.0f) rgb[0]=(int)((q)*255.0f);
    else if(3.0f*t1<2.0f) rgb[0]=(int)((p+(q-p)*(2.0f/3.0f-t1)*6.0f)*255.0f);
    else rgb[0]=(int)((p)*255.0f);
    
    // Piecewise ramp: rising in the first sixth, flat at q up to a half, falling to two thirds,
    // then flat at p.
    if(6.0f*t2<1.0f) rgb[1]=(int)((p+(q-p)*6.0f*t2)*255.0f);
    else if(2.0f*t2<1.0f) rgb[1]=(int)((q)*255.0f);
    else if(3.0f*t2<2.0f) rgb[1]=(int)((p+(q-p)*(2.0f/3.0f-t2)*6.0f)*255.0f);
    else rgb[1]=(int)((p)*255.0f);
    
    if(6.0f*t3<1.0f) rgb[2]=(int)((p+(q-p)*6.0f*t3)*255.0f);
    else if(2.0f*t3<1.0f) rgb[2]=(int)((q)*255.0f);
    else if(3.0f*t3<2.0f) rgb[2]=(int)((p+(q-p)*(2.0f/3.0f-t3)*6.0f)*255.0f);
    else rgb[2]=(int)((p)*255.0f);
        
           return rgb;


}


//リコールボタン用
public void preset1(int theColor) {
   // Each numbered preset first resets every control to the defaults, including lens, light leak
   // and texture, and then overrides its own values.
   recall_preset();
     controlP5.controller("slider_ctl0").setValue(63);
  controlP5.controller("slider_ctl1").setValue(73);
  controlP5.controller("slider_ctl2").setValue(34);
  controlP5.controller("slider_ctl3").setValue(85);
  controlP5.controller("slider_ctl4").setValue(129);
  controlP5.controller("slider_ctl5").setValue(0);
  controlP5.controller("slider_ctl6").setValue(0);
  controlP5.controller("slider_ctl7").setValue(230);
  controlP5.controller("radio").setValue(1);
  controlP5.controller("slider_ctl8").setValue(1);
 
 editing=1; 
  }
  
public void preset2(int theColor) {
   recall_preset();
     controlP5.controller("slider_ctl0").setValue(153);
  controlP5.controller("slider_ctl1").setValue(209);
  controlP5.controller("slider_ctl2").setValue(34);
  controlP5.controller("slider_ctl3").setValue(95);
  controlP5.controller("slider_ctl4").setValue(140);
  controlP5.controller("slider_ctl5").setValue(-30);
  controlP5.controller("slider_ctl6").setValue(30);
  controlP5.controller("slider_ctl7").setValue(255);
  controlP5.controller("radio").setValue(1);
  controlP5.controller("slider_ctl8").setValue(1);
editing=1; 
  }
  
  
  
    
  /**
   * Random values for all sliders and the process type; a light leak that was on stays on with a
   * new tile.
   */
  public void preset3(int theColor) {
     // Saved first because recall_preset switches the light-leak toggle off.
     int tmpcap = futamode;       // futamode用
  
    recall_preset();
 
      controlP5.controller("slider_ctl0").setValue(random(0,255));
    controlP5.controller("slider_ctl1").setValue(random(0,255));
    controlP5.controller("slider_ctl2").setValue(random(0, 255));
    controlP5.controller("slider_ctl3").setValue(random(0, 255));
    controlP5.controller("slider_ctl4").setValue(random(0,255));
     controlP5.controller("slider_ctl5").setValue(random(-60, 60));
       controlP5.controller("slider_ctl6").setValue(random(0, 255));
       controlP5.controller("slider_ctl7").setValue(random(128,  255));
  
    // round(random(0, 7)) gives 0..7, with 0 and 7 half as likely as the others.
    controlP5.controller("radio").setValue(round(random(0,7)));
   controlP5.controller("slider_ctl8").setValue(1);
   
   // The toggle is set back on and togglefuta picks a new flip and tile.
   if (tmpcap == 1){
  controlP5.controller("togglefuta").setValue(tmpcap);
  togglefuta(tmpcap);
  } 
  editing=1;
  }
  
  
      
  public void preset4(int thePreset) {
    recall_preset();
    controlP5.controller("slider_ctl0").setValue(104);
    controlP5.controller("slider_ctl1").setValue(34);
    controlP5.controller("slider_ctl2").setValue(26); 
    controlP5.controller("slider_ctl3").setValue(85);
    controlP5.controller("slider_ctl4").setValue(177);
    controlP5.controller("slider_ctl5").setValue(-6);
    controlP5.controller("slider_ctl6").setValue(62); 
 
    controlP5.controller("slider_ctl7").setValue(255); 
    controlP5.controller("radio").setValue(1);
    controlP5.controller("slider_ctl8").setValue(1);
     editing=1; 
          
  }
  
  
   
  public void preset5(int thePreset) {
    recall_preset();
    controlP5.controller("slider_ctl0").setValue(104);
    controlP5.controller("slider_ctl1").setValue(87);
    controlP5.controller("slider_ctl2").setValue(26); 
    controlP5.controller("slider_ctl3").setValue(85);
    controlP5.controller("slider_ctl4").setValue(123);
    controlP5.controller("slider_ctl5").setValue(-6);
    controlP5.controller("slider_ctl6").setValue(0); 
 
    controlP5.controller("slider_ctl7").setValue(255); 
    controlP5.controller("radio").setValue(0);
    controlP5.controller("slider_ctl8").setValue(1);
     editing=1; 
          
  }
  
  
  public void preset6(int thePreset) {
    recall_preset();
    controlP5.controller("slider_ctl0").setValue(160);
    controlP5.controller("slider_ctl1").setValue(238);
    controlP5.controller("slider_ctl2").setValue(26); 
    controlP5.controller("slider_ctl3").setValue(85);
    controlP5.controller("slider_ctl4").setValue(163);
    controlP5.controller("slider_ctl5").setValue(-17);
    controlP5.controller("slider_ctl6").setValue(131); 
 
    controlP5.controller("slider_ctl7").setValue(174); 
    controlP5.controller("radio").setValue(1);
    controlP5.controller("slider_ctl8").setValue(1);
     editing=1; 
        }


  public void preset7(int thePreset) {
    recall_preset();
    controlP5.controller("slider_ctl0").setValue(137);
    controlP5.controller("slider_ctl1").setValue(255);
    controlP5.controller("slider_ctl2").setValue(89); 
    controlP5.controller("slider_ctl3").setValue(85);
    controlP5.controller("slider_ctl4").setValue(119);
    controlP5.controller("slider_ctl5").setValue(0);
    controlP5.controller("slider_ctl6").setValue(130); 
 
    controlP5.controller("slider_ctl7").setValue(255); 
    controlP5.controller("radio").setValue(0);
    controlP5.controller("slider_ctl8").setValue(1);
     editing=1; 
          
  }
  
     
  public void preset8(int thePreset) {
    recall_preset();
    controlP5.controller("slider_ctl0").setValue(137);
    controlP5.controller("slider_ctl1").setValue(255);
    controlP5.controller("slider_ctl2").setValue(89); 
    controlP5.controller("slider_ctl3").setValue(85);
    controlP5.controller("slider_ctl4").setValue(119);
    controlP5.controller("slider_ctl5").setValue(0);
    controlP5.controller("slider_ctl6").setValue(130); 
 
    controlP5.controller("slider_ctl7").setValue(255); 
    controlP5.controller("radio").setValue(4);
    controlP5.controller("slider_ctl8").setValue(1);
     editing=1; 
          
  }
  
  
    
  public void preset9(int thePreset) {
    recall_preset();
    controlP5.controller("slider_ctl0").setValue(137);
    controlP5.controller("slider_ctl1").setValue(255);
    controlP5.controller("slider_ctl2").setValue(89); 
    controlP5.controller("slider_ctl3").setValue(85);
    controlP5.controller("slider_ctl4").setValue(119);
    controlP5.controller("slider_ctl5").setValue(0);
    controlP5.controller("slider_ctl6").setValue(50); 
 
    controlP5.controller("slider_ctl7").setValue(255); 
    controlP5.controller("radio").setValue(1);
    controlP5.controller("slider_ctl8").setValue(1);
    editing=1; 
          
  }
  
  
 
   
  public void preset10(int thePreset) {
    recall_preset();
    controlP5.controller("slider_ctl0").setValue(137);
    controlP5.controller("slider_ctl1").setValue(255);
    controlP5.controller("slider_ctl2").setValue(89); 
    controlP5.controller("slider_ctl3").setValue(85);
    controlP5.controller("slider_ctl4").setValue(119);
    controlP5.controller("slider_ctl5").setValue(0);
    controlP5.controller("slider_ctl6").setValue(70); 
 
    controlP5.controller("slider_ctl7").setValue(150); 
    controlP5.controller("radio").setValue(3);
     // Switching the toggle on fires togglefuta, which picks a random tile, so the fixed values
     // set on the next lines must come after it.
     controlP5.controller("togglefuta").setValue(1);
    // Fixed tile for this preset: horizontal flip off, vertical on, column 2, row 0.
    futadir=1;
    futatype=2;
    futarot=0;
    controlP5.controller("radiolens").setValue(1);  
    controlP5.controller("slider_ctl8").setValue(1);
     editing=1;           
  }
  
  
   
  public void preset11(int thePreset) {
    recall_preset();
    controlP5.controller("slider_ctl0").setValue(137);
    controlP5.controller("slider_ctl1").setValue(255);
    controlP5.controller("slider_ctl2").setValue(149); 
    controlP5.controller("slider_ctl3").setValue(94);  
    controlP5.controller("slider_ctl4").setValue(35);
    controlP5.controller("slider_ctl5").setValue(0);
    controlP5.controller("slider_ctl6").setValue(196); 
 
    controlP5.controller("slider_ctl7").setValue(255); 
    controlP5.controller("radio").setValue(3);
    // Same order as preset10: toggle on first, then the fixed tile.
    controlP5.controller("togglefuta").setValue(1);
    futadir=3;
    futatype=5;
    futarot=1;
    controlP5.controller("radiolens").setValue(0);  
    
    controlP5.controller("slider_ctl8").setValue(1);
     editing=1;           
  }
  
  
  public void preset13(int thePreset) {
    recall_preset();
    controlP5.controller("slider_ctl0").setValue(137);
    controlP5.controller("slider_ctl1").setValue(255);
    controlP5.controller("slider_ctl2").setValue(149); 
    controlP5.controller("slider_ctl3").setValue(101);  
    controlP5.controller("slider_ctl4").setValue(35);
    controlP5.controller("slider_ctl5").setValue(0);
    controlP5.controller("slider_ctl6").setValue(203); 
 
    controlP5.controller("slider_ctl7").setValue(255); 
    controlP5.controller("radio").setValue(5);
    
    
    controlP5.controller("togglefuta").setValue(1);
    futadir=3;
    futatype=5;
    futarot=1;
    controlP5.controller("radiolens").setValue(0);  
    
    // Slightly below 1, so a little of the second tone table set is mixed in.
    controlP5.controller("slider_ctl8").setValue(0.97f);
     editing=1;           
  }
  
  
  //通常のリコール
  public void preset12(int thePreset) {
    // Plain reset to the defaults.
    recall_preset(); 
    }
    
   
  /**
   * Default values; every preset starts from here, and the light-leak toggle is switched off.
   */
  public void recall_preset() {
  
  
    controlP5.controller("slider_ctl0").setValue(170);
  controlP5.controller("slider_ctl1").setValue(100);
  controlP5.controller("slider_ctl2").setValue(34);
  controlP5.controller("slider_ctl3").setValue(85);
  controlP5.controller("slider_ctl4").setValue(129);
  controlP5.controller("slider_ctl5").setValue(0);
  controlP5.controller("slider_ctl6").setValue(0);
  controlP5.controller("slider_ctl7").setValue(255);
  controlP5.controller("radio").setValue(1);
  controlP5.controller("slider_ctl8").setValue(1);
  
  // Also resets lens, light leak and texture, which the sliders above do not cover.
  controlP5.controller("radiolens").setValue(0);
   controlP5.controller("togglefuta").setValue(0);
   controlP5.controller("radiotexture").setValue(0);
   
  editing=1;
  }
  
  
  
/**
 * B&W preset: default weights, then contrast 255 and process type 6, which shows the B&W tab on
 * the next mouse release.
 */
public void presetbw() {
  
   recall_preset();
   bwpreset1();
    controlP5.controller("slider_ctl0").setValue(147);
  controlP5.controller("slider_ctl1").setValue(255);
  controlP5.controller("slider_ctl2").setValue(34);
  controlP5.controller("slider_ctl3").setValue(160);
  controlP5.controller("slider_ctl4").setValue(129);
  controlP5.controller("slider_ctl5").setValue(0);
  controlP5.controller("slider_ctl6").setValue(255);
  controlP5.controller("slider_ctl7").setValue(255);
  controlP5.controller("radio").setValue(6);
  controlP5.controller("slider_ctl8").setValue(0.92f);
  editing=1;          
}

public void presetbwhi() {
  
  recall_preset();
  bwpreset1();
    
   // Weights adding up to 111, so the mix comes out brighter than the colour values.
   controlP5.controller("slider_bw0").setValue(19);
  controlP5.controller("slider_bw1").setValue(55);
  controlP5.controller("slider_bw2").setValue(37);
  
  controlP5.controller("slider_ctl0").setValue(137);
  controlP5.controller("slider_ctl1").setValue(155);
  controlP5.controller("slider_ctl2").setValue(34);
  controlP5.controller("slider_ctl3").setValue(160);
  controlP5.controller("slider_ctl4").setValue(99);
  controlP5.controller("slider_ctl5").setValue(0);
  controlP5.controller("slider_ctl6").setValue(255);
  controlP5.controller("slider_ctl7").setValue(255);
  controlP5.controller("radio").setValue(6);
  controlP5.controller("slider_ctl8").setValue(0.82f);
  editing=1;          
}


  /**
   * Returns the first clipboard flavor whose class is java.awt.Image, or null when the clipboard
   * is empty, holds no image or fails to deliver one.
   */
  public static Image getImageFromClipboard (Object obj) {
        Transferable transferable =
  Toolkit.getDefaultToolkit().getSystemClipboard().getContents(obj);
        DataFlavor dataFlavor = null;
        Image image;

        if (transferable == null) {
          
            return null;
        }

        DataFlavor dataFlavors[] = transferable.getTransferDataFlavors();

        // DataFlavorの取得
        for (int i = 0; i < dataFlavors.length; i ++) {
           // The match is by representation class name, so any flavor carrying an Image is
           // accepted.
           if (dataFlavors[i].getRepresentationClass().getName().equals("java.awt.Image")) {
              print("typeok");
                dataFlavor = dataFlavors[i];
                break;
            }
        }

        // No image flavor found.
        if (dataFlavor == null) return null;

        try {
            // クリップボード内から画像の取得
            image = (Image)transferable.getTransferData(dataFlavor);
        } catch (IOException exception) {
            image = null;
            exception.printStackTrace();
        } catch (UnsupportedFlavorException exception) {
            image = null;
            exception.printStackTrace();
        }

        return image;
    }




   /**
    * 49 weights, the size of the array cnvtai5's first argument is taken from.
    */
   float[] elements7 = {
  0,1/10f,1/10f,1/10f,1/10f,
  0,0,0,0,0,
  1/10f,0,0,0,0,
  0,0,1/10f,0,0,
  0,0,1/10f,0,1/10f,
  0,1/10f,0,0,0,
  0,1/10f,0,0,0,
  0,0,0,1/10f,0,
  0,0,0,0,1/10f,
  0,0,0,0
};

   /**
    * One twenty-first, so the 21 non-zero weights of the 5x5 kernels below add up to 1.
    */
   float f5=1/21f;

    /**
     * 5x5 disc: every cell except the four corners has weight 1/21.
     */
    float[] elements5= {
  0,f5,f5,f5,0,
  f5,f5,f5,f5,f5,
  f5,f5,f5,f5,f5,
   f5,f5,f5,f5,f5,
  0,f5,f5,f5,0
    };

    float[] elements3= {
  0,f5,f5,f5,0,
  f5,f5,f5,f5,f5,
  f5,f5,f5,f5,f5,
   f5,f5,f5,f5,f5,
  0,f5,f5,f5,0
    };


	/**
	 * Light leak column 8 without a flip; in polaroid mode effect forces that flip anyway.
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
		futadir = 0;
		futatype = 8;
		futarot = 0;
		controlP5.controller("radiolens").setValue(0);
		controlP5.controller("slider_ctl8").setValue(1.1f);

		editing = 1;
	}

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
		controlP5.controller("slider_ctl8").setValue(1.0f);

		editing = 1;
	}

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
		controlP5.controller("slider_ctl8").setValue(1.16f);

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
		controlP5.controller("slider_ctl8").setValue(0.97f);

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
		controlP5.controller("slider_ctl8").setValue(1.5f);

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
		controlP5.controller("slider_ctl8").setValue(1.16f);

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
		controlP5.controller("slider_ctl8").setValue(1.16f);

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
		controlP5.controller("slider_ctl8").setValue(0.96f);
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

		controlP5.controller("togglefuta").setValue(0);
		futadir = 2;
		futatype = 9;
		futarot = 0;
		ttvrot = 0;
		controlP5.controller("radiolens").setValue(2);
		controlP5.controller("radiotexture").setValue(1);
		controlP5.controller("slider_ctl8").setValue(0.96f);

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
		controlP5.controller("slider_ctl8").setValue(0.96f);

		editing = 1;

	}

	public void myList2(int theValue) {
		println(theValue);
	}

	/**
	 * Default weights, R 36, G 36, B 28, adding up to 100.
	 */
	public void bwpreset1() {

		controlP5.controller("slider_bw0").setValue(36);
		controlP5.controller("slider_bw1").setValue(36);
		controlP5.controller("slider_bw2").setValue(28);
		editing = 1;

	}

	public void bwpreset2() {

		// 29.8, 58.6 and 11.4, adding up to 100 like the other B&W presets.
		controlP5.controller("slider_bw0").setValue(29.8f);
		controlP5.controller("slider_bw1").setValue(58.6f);
		controlP5.controller("slider_bw2").setValue(11.4f);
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
	/**
	 * Burns a caption into the bottom-left corner of img: the text is drawn grey on black, and its
	 * brightness then sets how far each pixel moves toward white.
	 */
	public void addtext(PImage img, String text) {
		// An empty caption leaves the image as it is.
		if (text != ""){
			
			
			PFont print_f = createFont("SedonaScriptFLF1.ttf",32);
		
			
			PGraphics pg = createGraphics(img.width, img.height, JAVA2D);
			pg.beginDraw();
			pg.background(0);
			// Text size is 5% of the longer image side times the font-size slider.
			pg.textFont(print_f, max(img.width,img.height)*0.05f*controlP5.controller("slider_textsize").value());
		
			// Strip height is 1.2 times ascent plus descent.
			int stripheight=(int)((pg.textAscent()+pg.textDescent())*1.2f);
			println(pg.textAscent() + "  font  " + stripheight);
			
			String ntext=" "+text+" ";
			PImage textimg;
			// The strip is cut to the width of the padded text.
			int textnumwidth=(int)(pg.textWidth(ntext));

			pg.fill(120);
			pg.text(ntext, 0, pg.textAscent() );
		
			pg.endDraw();
			// Only the text strip is kept from the black canvas.
			textimg=pg.get(0,0, textnumwidth,stripheight);
			
			img.loadPixels();
			int stripx=0;
			// text strip is placed along the bottom edge of the image
			int stripy=fastabs(img.height-textimg.height);
			for (int x = 0; x < textimg.width; x++) {
				for (int y = 0; y < textimg.height; y++) {
					int sx = x+stripx;
					int sy = y+stripy;
					int scolt = textimg.pixels[x + y * textimg.width];
					int scolo = img.pixels[sx + sy * img.width];

					// Text pixels of grey 120 move a pixel 120/255 toward white: a value of 40
					// becomes 120 + 40*135/255 ≈ 141, and black areas of the strip leave the pixel
					// alone.
					img.pixels[sx + sy * img.width] = color(mix(255, red(scolo), red(scolt), 255),
							mix(255, green(scolo), red(scolt) , 255), mix(255, blue(scolo), red(scolt), 255));
					
					
				}
			}	
			
			// Pushes the edited pixels back into img.
			img.updatePixels();
			
				}


	}

	/**
	 * Writes pimg as a JPEG at full quality, with a density chosen from the dpi settings or the
	 * source file's EXIF resolution, then copies EXIF when allowed; names that do not end in .jpg
	 * are not written.
	 */
	public void savejpg(PImage pimg,String filename,String originalfilename,boolean ex) {
		// ファイルに出力
		BufferedImage image = new BufferedImage(pimg.width, pimg.height, BufferedImage.TYPE_INT_RGB);
		
		loadPixels();
		// The pixels go into an RGB buffer, so any alpha is dropped.
		image.setRGB(0, 0, pimg.width, pimg.height, pimg.pixels, 0, pimg.width);
		String extension = filename.substring(filename.lastIndexOf('.') + 1)
				.toLowerCase();
		// validname passes ".jpg", so a normal save always takes this branch.
		if (extension.equals("jpg")) {
			

			
			try {

				// Encoded into memory first and written to the file after encoding succeeds.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
		     
		        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bos);
		     
		       
		        JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image);
		      
		        // Quality 1.0 is the encoder's highest.
		        param.setQuality(1.0f, true);
		       

				// When the override is on, the typed dpi is used unless EXIF copying is on and the
				// source has a resolution, which then wins.
				if (controlP5.controller("overwritedpi").value() > 0) {
					int dpi;
					try {
						dpi = Integer.parseInt(editdpi.getText());
					} catch (Exception e) {
						dpi = 0;
					}
					// Typed values outside 6..79999 leave the density untouched.
					if ( dpi > 5 && dpi < 80000) {
						
						 // Density unit 1 means dots per inch in the JFIF header.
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
					 // Without the override, the source's EXIF resolution is used when it is
					 // positive and below 800000.
					 int res = readEXIFResolution(new File(originalfilename));
					 if ( res > 0 && res < 800000) { 
						 param.setDensityUnit(1);
						 param.setXDensity(res);
						 param.setYDensity(res);
						 println("out jpg dpi=" + res);
					 }
				}
			 
			        // Applies the density settings before encoding.
			        encoder.setJPEGEncodeParam(param);
			         // Buffer付きImageをエンコード
			        encoder.encode(image);
			 

		
				// The file is written at the path savePath gives for the name.
				File fileo = new File(savePath(filename));
				FileOutputStream osf = new FileOutputStream(fileo);
				try {
					bos.writeTo(osf);
				} finally {
					osf.close();
				}

				bos.close();

				println("saved " + filename);
						
				println("exif "+(new File(originalfilename)).getAbsolutePath() 
						+'|'+				
						fileo.getAbsolutePath());

				// EXIF is copied only for sources ending in .jpg, with the EXIF toggle on and when
				// registered.
				if (originalfilename.substring(originalfilename.lastIndexOf('.') + 1)
						.toLowerCase().equals("jpg") && (controlP5.controller("toggleexif").value() > 0) && (regist != 0)) {
					
					copyExifData(new File(originalfilename),
							fileo);
				
				}
			} catch (FileNotFoundException e) {
				System.out.println(e);
			} catch (IOException e) {
				System.out.println(e);
			}
	    }

		
		
	}
	
	/**
	 * Path for setting.txt: on Mac, a folder found through Apple's FileManager plus a "toycamera
	 * analogcolor" subfolder; elsewhere savePath of the name.
	 */
	public String getsavePath(String filename) {
		// The Apple class is looked up by reflection, so a failure lands in the catch and the code
		// falls back to savePath.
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
				// Creates the subfolder if it is not there yet; store writes into it.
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
	 * Restores the saved options into the controls and runs regist(). A file that cannot be read
	 * leaves every control at its setup value and skips regist().
	 */
	public void loadproperty() {
		try {
			println("start!");
			Properties props = new Properties();

			// Throws if the file is not there, which the outer catch reports.
			FileInputStream in = new FileInputStream(getsavePath("setting.txt"));
			props.load(in);
			in.close();
			
			String defaultvalue0="0";
			String defaultvalue="300";
			// Each value has a default used when its key is absent.
			String jpgs=props.getProperty("jpg", "0");
			String jpgdest = props.getProperty("destination", "0");
			String toggleresize = props.getProperty("resize", "0");
			String toggleresizemaxsize = props.getProperty("maxsize", "500");
			String togglewoverwritedpi = props.getProperty("overwritedpi", defaultvalue0);
			String toggleeditdpi = props.getProperty("editdpi", defaultvalue);
			String toggleexif = props.getProperty("toggleexif", defaultvalue0);
			// A value that fails to parse stops the rest of this block, while the name, key and
			// caption below still load.
			try{
				
				controlP5.controller("radiojpg").setValue(Integer.parseInt(jpgs));
				controlP5.controller("radiodest").setValue(Integer.parseInt(jpgdest));
				controlP5.controller("resize").setValue(Integer.parseInt(toggleresize));
				editmaxsize.setValue(toggleresizemaxsize);
				controlP5.controller("overwritedpi").setValue(Integer.parseInt(togglewoverwritedpi));
				editdpi.setValue(toggleeditdpi);
				controlP5.controller("toggleexif").setValue(Integer.parseInt(toggleexif));
				// A size that is not a number falls back to "500".
				try {
					 Integer.parseInt(editmaxsize.getText());
				
				} catch (Exception e) {
					editmaxsize.setValue("500");
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// Name, key and caption are restored before regist() checks the license fields.
			editname.setValue(props.getProperty("name",""));
			editserial.setValue(props.getProperty("serial",""));
			edittext.setValue(props.getProperty("text",""));
			controlP5.controller("slider_textsize").setValue(Float.valueOf(props.getProperty("textsize","1.0")));
			// Registration state depends on the fields just restored.
			regist();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Reads only the zoom, before any control exists, so setup can size the window; without a file
	 * zoom stays 1.
	 */
	public void loadzoom() {
		try {
			println("start!");
			Properties props = new Properties();

			FileInputStream in = new FileInputStream(getsavePath("setting.txt"));
			props.load(in);
			in.close();			
			zoom = Float.valueOf(props.getProperty("zoom","1.0"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Saves the settings on a normal stop before the applet shuts down.
	 */
	public void stop() {
		println("stop!");
		store();
		super.stop();
	}



	/**
	 * Writes every option, the zoom slider, the caption and the license fields into setting.txt,
	 * replacing the whole file.
	 */
	public void store(){

		println("store!");

		try{

			Properties prop =new Properties();

			prop.setProperty("jpg",""+ PApplet.parseInt(controlP5.controller("radiojpg").value()));
			prop.setProperty("destination", ""+PApplet.parseInt(controlP5.controller("radiodest").value()));

			prop.setProperty("resize", ""+ PApplet.parseInt(controlP5.controller("resize").value()));

			prop.setProperty("maxsize", ""+ editmaxsize.getText());

			prop.setProperty("overwritedpi", ""+ PApplet.parseInt(controlP5.controller("overwritedpi").value()));
			prop.setProperty("editdpi", ""+ editdpi.getText());


			prop.setProperty("toggleexif", ""+PApplet.parseInt(controlP5.controller("toggleexif").value()));

			// The slider's value, not the zoom in use, so a change applies at the next start.
			prop.setProperty("zoom",""+ controlP5.controller("slider_zoom").value());

			prop.setProperty("textsize",""+ controlP5.controller("slider_textsize").value());

			prop.setProperty("text",""+ edittext.getText());

			prop.setProperty("name",""+ editname.getText());
			prop.setProperty("serial",""+ editserial.getText());



			// Same location that loadproperty and loadzoom read.
			FileOutputStream out = new FileOutputStream(getsavePath("setting.txt"));
			prop.store(out, "toycamera settings");
			out.close();

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Part of the text hashed by regist().
	 */
	String softname="Toycamera analogcolor 1";

	MessageDigest md;

	/**
	 * Compares the typed key with an MD5 digest built from the upper-cased name and softname. A
	 * name starting with ACADEMIC: carries an expiry month and passes only until then. On a match
	 * it hides the license controls, shows the licensee and sets regist to 1.
	 */
	public void regist(){
		String serialhash=getmd5(editname.getText().trim().toUpperCase()+softname);

		int regged=0;

		if(editname.getText().trim().toUpperCase().startsWith("ACADEMIC:")){
			if(editname.getText().trim().length()==11){

				int aindex=editname.getText().trim().toUpperCase().indexOf(":");
				String syear=editname.getText().trim().toUpperCase().substring(aindex+1,aindex+2);
				String smonth=editname.getText().trim().toUpperCase().substring(aindex+2,aindex+3);

				int acyear=2000+PApplet.parseInt(syear.charAt(0)-'A');
				int acmonth=PApplet.parseInt(smonth.charAt(0)-'A');
				int ac=acyear*100+acmonth;

				int nyear=year();
				int nmonth=month();
				int n=nyear*100+nmonth;

				if(n<=ac){
					if(serialhash.toUpperCase().indexOf(editserial.getText().trim().toUpperCase())==0){
						if(editserial.getText().trim().length()>=9){
							regged=1;
						}
					}
				}

			}
		}
		// Either the normal check or the academic one sets the licensed state.
		if((serialhash.toUpperCase().indexOf(editserial.getText().trim().toUpperCase())==0&&
        		    editserial.getText().trim().length()>=10)||
				    regged==1){

			editname.hide();
			editserial.hide();
			controlP5.controller("regist").hide();
			controlP5.controller("regist_web").hide();

			label_regist.setColorValue(color(60,250,60));
			label_regist.setValue("Status : Licensed to "+editname.getText().trim().toUpperCase()+". Thank you for your purchase!");

			// Lifts the demo limits in effect, savefile and copy.
			regist=1;

			label_name.setValue(editname.getText().trim().toUpperCase());


		}


	}

	/**
	 * MD5 of the string's bytes as lowercase hex, two characters per byte, so always 32
	 * characters.
	 */
	public String getmd5(String input){
		try{
			md=MessageDigest.getInstance("MD5");
		}catch (NoSuchAlgorithmException e){
			e.printStackTrace();
			return "";
		}
		// getBytes uses the platform's default charset.
		md.update(input.getBytes());

		byte[] hash =md.digest();
		StringBuffer hashString=new StringBuffer("");


		for (int i=0;i<hash.length;i++){
			int ix=hash[i] & 0xff;
			// Zero-pads bytes below 16, so 0x0a becomes "0a".
			if (ix<16){
				hashString.append("0");
			}
			hashString.append(Integer.toString(ix,16));
		}
		return hashString.toString();
	}

	/**
	 * Reloads the photo from its file, turns it a quarter and rebuilds the preview; it starts from
	 * the file each time, so turns do not add up. A pasted photo has no file and is not turned.
	 */
	public void reloadfile_rotate(int degree){
		if (filename!=""){

			srcimg=loadImage(filename);

			// Turned buffer with width and height swapped.
			BufferedImage turnedimg=new BufferedImage(srcimg.height,srcimg.width,BufferedImage.TYPE_INT_RGB);//生成
			BufferedImage srcbufimg = new BufferedImage(srcimg.width,srcimg.height,BufferedImage.TYPE_INT_RGB);
			srcbufimg.setRGB(0,0,srcimg.width,srcimg.height,srcimg.pixels,0,srcimg.width);

			int x=0;
			int y=0;

			Graphics2D g=(Graphics2D)turnedimg.getGraphics();

			// Turning about the origin moves the picture out of view, so it is drawn shifted back:
			// a 4000x3000 photo turned 90° is drawn at y = -3000 into a 3000x4000 buffer.
			if(degree==90){
				g.rotate(Math.toRadians(90));
				y= -turnedimg.getWidth(null);
				g.drawImage(srcbufimg,x,y,null);
			}
			else if(degree==-90){
				// -90° turns the other way, so the picture is shifted back along x instead.
				g.rotate(Math.toRadians(-90));
				x= -turnedimg.getHeight(null);
				g.drawImage(srcbufimg,x,y,null);
			}

			g.dispose();
			srcimg=null;
			srcimg=new PImage(turnedimg);
			pola_position=0.5f;


			PImage squareimg=null;

			// TV and film frames need the square centre, as in the other load paths.
			if(polamode==2||polamode==4){
				squareimg= new PImage(min(srcimg.width,srcimg.height),min(srcimg.width,srcimg.height));

				squareimg.copy(srcimg, PApplet.parseInt((srcimg.width-squareimg.width)/2),
						PApplet.parseInt((srcimg.height-squareimg.height)/2), squareimg.width, squareimg.height, 0, 0, squareimg.width, squareimg.height);

				srcimg=new PImage(min(srcimg.width,srcimg.height),min(srcimg.width,srcimg.height));
				srcimg.copy(squareimg, 0, 0, squareimg.width, squareimg.height, 0, 0, squareimg.width, squareimg.height);
			}

			//ラージ画像からプレビュー用画像を作る						

			float divratio=previewsize/max(srcimg.width,srcimg.height);
			println(divratio);

			int nw=round(srcimg.width*divratio);
			int nh=round(srcimg.height*divratio);


			if(divratio>=1){//アップスケールはしない				
				nw=round(srcimg.width);
				nh=round(srcimg.height);
			}

			if(polamode==1){
				nw=round(217*zoom);
				nh=round(225*zoom);
			}
			///////////////////////////////////////						

			////ポラロイド
			float base=217/225.0f;
			// Crop to the 217/225 preview shape, as in openimage.
			int asx=0,asy=0;
			float polascale=0;
			// Wider photos keep their height; taller ones keep their width.
			if(srcimg.width/(srcimg.height+0.0f)>base){
				polascale=srcimg.height*base;
				asx=round(polascale);
				asy=srcimg.height;
			}
			else{
				polascale=srcimg.width*(1.0f/base);
				asx=srcimg.width;
				asy=round(polascale);
			}


			// Preview copy handed to effect.
			previewsrcimg=new PImage(nw,nh);//effectに渡されるコピーイメージ

			if(polamode==1){
				previewsrcimg.copy(srcimg, round((srcimg.width-asx)/2.0f), round((srcimg.height-asy)/2.0f), asx, asy, 0, 0, nw, nh);
				println("polascale="+asx+":"+asy +" src= "+srcimg.width+":"+srcimg.height);
			}
			else{
				previewsrcimg.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0, nw, nh);
			}

			previewsrcimg.width=nw;
			previewsrcimg.height=nh;
			previeweffimg=new PImage(previewsrcimg.width,previewsrcimg.height);

			// Renders the turned photo at once.
			effect(previewsrcimg,previeweffimg);
			redraw();
			editing=0;

		}
	}


	/**
	 * Builds the right-click menu with save preset, load preset and the two rotations, and shows
	 * it from the applet's mouse events.
	 */
	public void setpopupmenu(){

		final JPopupMenu menu = new JPopupMenu();

		JMenuItem menu1=new JMenuItem("Save preset ...");

		// Saves the current control values and light-leak tile to a properties file the user
		// picks.
		menu1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				java.awt.FileDialog dialog1=new java.awt.FileDialog(frame,"save preset ...",FileDialog.SAVE);
				dialog1.setVisible(true);

				String directory1=dialog1.getDirectory();//選択したディレクトリ
				String filename1=dialog1.getFile();
				File selectfile1=(filename1==null)?null:new File(directory1,filename1);
				String path1=(selectfile1==null)?"":selectfile1.getAbsolutePath();

				// Cancelling the dialog writes nothing.
				if(path1=="")return;

				try{

					Properties prop1=new Properties();

					prop1.setProperty("slider_ctl0",""+ controlP5.controller("slider_ctl0").value());
					prop1.setProperty("slider_ctl1",""+ controlP5.controller("slider_ctl1").value());
					prop1.setProperty("slider_ctl2",""+ controlP5.controller("slider_ctl2").value());
					prop1.setProperty("slider_ctl3",""+ controlP5.controller("slider_ctl3").value());
					prop1.setProperty("slider_ctl4",""+ controlP5.controller("slider_ctl4").value());
					prop1.setProperty("slider_ctl5",""+ controlP5.controller("slider_ctl5").value());
					prop1.setProperty("slider_ctl6",""+ controlP5.controller("slider_ctl6").value());
					prop1.setProperty("slider_ctl7",""+ controlP5.controller("slider_ctl7").value());
					prop1.setProperty("slider_ctl8",""+ controlP5.controller("slider_ctl8").value());
					///bwsettings
					prop1.setProperty("slider_bw0",""+ controlP5.controller("slider_bw0").value());
					prop1.setProperty("slider_bw1",""+ controlP5.controller("slider_bw1").value());
					prop1.setProperty("slider_bw2",""+ controlP5.controller("slider_bw2").value());



					// Process type, light-leak toggle and tile, lens, film turn, frame and texture
					// are saved with the sliders.
					prop1.setProperty("xtype",""+ controlP5.controller("radio").value());
					prop1.setProperty("lightleaks",""+controlP5.controller("togglefuta").value());
					prop1.setProperty("lightleaks_dir",""+futadir);
					prop1.setProperty("lightleaks_type",""+futatype);
					prop1.setProperty("lightleaks_rot",""+futarot);
					prop1.setProperty("lens",""+ controlP5.controller("radiolens").value());


					prop1.setProperty("ttvrot",""+ ttvrot);
					prop1.setProperty("radiopola",""+controlP5.controller("radiopola").value());
					prop1.setProperty("radiotexture",""+controlP5.controller("radiotexture").value());

					// Overwrites the chosen file.
					FileOutputStream fileOut1 = new FileOutputStream(path1);

					prop1.store(fileOut1,"toycamera preset");
					fileOut1.close();

				}
				catch (Exception e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(frame,"save preset error");
				}
			}
		}
		);

		menu.add(menu1);

		JMenuItem menu2=new JMenuItem("Load preset ...");

		// Loads a preset file into the controls; keys that are absent fall back to the defaults
		// given.
		menu2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				java.awt.FileDialog dialog1=new java.awt.FileDialog(frame,"Load preset ...",FileDialog.LOAD);
				dialog1.setVisible(true);

				String directory1=dialog1.getDirectory();//選択したディレクトリ
				String filename1=dialog1.getFile();
				File selectfile1=(filename1==null)?null:new File(directory1,filename1);
				String path1=(selectfile1==null)?"":selectfile1.getAbsolutePath();

				// Cancelling the dialog changes nothing.
				if(path1=="")return;

				try{

					Properties prop1=new Properties();
					FileInputStream fileIn1 = new FileInputStream(path1);
					prop1.load(fileIn1);
					fileIn1.close();

					controlP5.controller("slider_ctl0").setValue(Float.parseFloat(prop1.getProperty("slider_ctl0","63")));
					controlP5.controller("slider_ctl1").setValue(Float.parseFloat(prop1.getProperty("slider_ctl1","73")));
					controlP5.controller("slider_ctl2").setValue(Float.parseFloat(prop1.getProperty("slider_ctl2","34")));
					controlP5.controller("slider_ctl3").setValue(Float.parseFloat(prop1.getProperty("slider_ctl3","85")));
					controlP5.controller("slider_ctl4").setValue(Float.parseFloat(prop1.getProperty("slider_ctl4","129")));
					controlP5.controller("slider_ctl5").setValue(Float.parseFloat(prop1.getProperty("slider_ctl5","0")));
					controlP5.controller("slider_ctl6").setValue(Float.parseFloat(prop1.getProperty("slider_ctl6","0")));
					controlP5.controller("slider_ctl7").setValue(Float.parseFloat(prop1.getProperty("slider_ctl7","230")));
					controlP5.controller("slider_ctl8").setValue(Float.parseFloat(prop1.getProperty("slider_ctl8","1")));
					///b/w
					controlP5.controller("slider_bw0").setValue(Float.parseFloat(prop1.getProperty("slider_bw0","36")));
					controlP5.controller("slider_bw1").setValue(Float.parseFloat(prop1.getProperty("slider_bw1","36")));
					controlP5.controller("slider_bw2").setValue(Float.parseFloat(prop1.getProperty("slider_bw2","28")));


					// Process type from the "xtype" key.
					controlP5.controller("radio").setValue(Float.parseFloat(prop1.getProperty("xtype","1")));

					// -1 means the file has no frame mode.
					float tmp=Float.parseFloat(prop1.getProperty("radiopola","-1"));
					if(tmp>=0){
						// Set only when it differs, because setting it fires radiopola, which
						// reloads the photo.
						if((int)tmp!=(int)controlP5.controller("radiopola").value()){
							controlP5.controller("radiopola").setValue((int)tmp);
						}
					}

					// Setting the toggle fires togglefuta, which picks a random tile; the saved
					// tile read below overwrites that choice.
					controlP5.controller("togglefuta").setValue(Float.parseFloat(prop1.getProperty("lightleaks","0")));

					controlP5.controller("radiolens").setValue(Float.parseFloat(prop1.getProperty("lens","0")));

					///radiotexture
					controlP5.controller("radiotexture").setValue(Float.parseFloat(prop1.getProperty("radiotexture","0")));


					// Values are parsed as floats first, because the save side writes values such
					// as "3" that way too.
					futadir=(int) Float.parseFloat(prop1.getProperty("lightleaks_dir","3"));
					futatype=(int) Float.parseFloat(prop1.getProperty("lightleaks_type","5"));
					futarot=(int) Float.parseFloat(prop1.getProperty("lightleaks_rot","1"));

					ttvrot=(int) Float.parseFloat(prop1.getProperty("ttvrot","0"));


					editing=1;

					// A preset that cannot be written back, such as a read-only one, still loads.
					try{
						FileOutputStream fileOut1 = new FileOutputStream(path1);
						prop1.store(fileOut1,"toycamera preset");
						fileOut1.close();
					}catch(IOException e3){
						println(e3);
					}


					// No mouse release follows a menu action, so the preview is rendered here.
					if(editing>0){
						effect(previewsrcimg,previeweffimg);
						editing=0;
					}

				}
				catch (Exception e2) {
					e2.printStackTrace();
					println(e2);
					JOptionPane.showMessageDialog(frame,"load preset error");
				}
			}

		});

		menu.add(menu2);

		JMenuItem menu3=new JMenuItem("Rotate 90");
		// Turns the photo from its file a quarter clockwise.
		menu3.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				reloadfile_rotate(90);
			}
		});
		menu.add(menu3);

		JMenuItem menu4=new JMenuItem("Rotate -90");
		menu4.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				reloadfile_rotate(-90);
			}
		});
		menu.add(menu4);

		// The popup is checked on both press and release because platforms differ on which of the
		// two is the popup trigger.
		addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				if(e.isPopupTrigger()){
					menu.show(e.getComponent(),e.getX(),e.getY());
				}
			}
			public void mouseReleased(MouseEvent e){
				if(e.isPopupTrigger()){
					menu.show(e.getComponent(),e.getX(),e.getY());
				}
			}
		});

	}

	/**
	 * Returns the EXIF X resolution of a JPEG as an int, or -1 when there is no EXIF, no such tag,
	 * or reading fails.
	 */
	public int readEXIFResolution(File file){
		int dpi=-1;
		try{
			// The cast assumes JPEG metadata; other formats end in the catch and return -1.
			org.apache.sanselan.formats.jpeg.JpegImageMetadata m=(org.apache.sanselan.formats.jpeg.JpegImageMetadata)org.apache.sanselan.Sanselan.getMetadata(file);
			if(m!=null){

				// Only files with an EXIF block are read.
				if(m.getExif()!=null){
					///exif情報あり					
					org.apache.sanselan.formats.tiff.TiffField field = m.findEXIFValue(org.apache.sanselan.formats.tiff.constants.ExifTagConstants.EXIF_TAG_XRESOLUTION);
					if(field!=null){
						println("read exif XRESOLUTION="+field.getValueDescription());
						dpi=field.getIntValue();
					}

				}
			}
		}	catch (org.apache.sanselan.ImageReadException e) {e.printStackTrace();} catch (IOException e) {e.printStackTrace();} catch (Exception e){e.printStackTrace();}
		return dpi;
	}


	////exif  jpgにコピーする
	public void copyExifData(File src,File dst){
		// Copies the EXIF block of src into dst without re-encoding the image data, by writing a
		// new file and renaming it over dst.
		try{

			org.apache.sanselan.formats.jpeg.JpegImageMetadata m=(org.apache.sanselan.formats.jpeg.JpegImageMetadata)org.apache.sanselan.Sanselan.getMetadata(src);

			// Sources without metadata or EXIF leave dst as it is.
			if(m!=null){
				org.apache.sanselan.formats.tiff.TiffImageMetadata exif= m.getExif();

				if(exif!=null){
					org.apache.sanselan.formats.tiff.write.TiffOutputSet outputSet=exif.getOutputSet();

					// The new file is written beside dst with "_exif_.jpg" appended to its name.
					OutputStream os=new BufferedOutputStream(new FileOutputStream(new File(dst.getAbsolutePath()+"_exif_.jpg")));
					try{
						// Copies dst's image data with src's EXIF set into the new file.
						new org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter().updateExifMetadataLossless(dst,os,outputSet);
					}finally{
						os.close();
					}

					File newdst=new File(dst.getAbsolutePath()+"_exif_.jpg");

					String path1=dst.getAbsolutePath();
					// dst is deleted before the new file takes its name.
					dst.delete();
					newdst.renameTo(new File(path1));
				}

			}
		} catch (ImageReadException e) {
			e.printStackTrace();
		} catch (ImageWriteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	////あまり意味なし
	public void zoom(float delta) {		

	}

	public int getdpi(String filename){
		int dpi=0;
		return dpi;
	}

	public static void main(String _args[]) {
		// Starts the applet by class name with a light grey window background.
		PApplet.main(new String[] { "--bgcolor=#ddd9d3", "sketch_toycamera_21" });
	}
}
