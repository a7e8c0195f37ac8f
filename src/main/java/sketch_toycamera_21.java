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
import java.awt.Point;
import java.util.Locale;

import javax.swing.ImageIcon;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

/**
 * Main window of the toy-camera tool: builds every control in setup, sized by a saved window zoom,
 * with the window's drawing loop paused until input arrives.
 */
public class sketch_toycamera_21 extends PApplet {

	float[][] matrix2;
	
	PGraphics pg;//off screen1
	PGraphics previewg;//offscreen2
	ControlP5 controlP5;
	DropP5 dropP5;
	PFont fontA;
	
	PImage srcimg;
	PImage previeweffimg;
	PImage preview_org_ratio;
	
	float pola_position=0.5f;
	float pola_position_mousedown=0.5f;
	int pola_move=0;
	Point pola_move_mousedown = new Point();	
	PImage previewsrcimg;
	PImage logo;
	PImage drop;
	PImage demo;
	PImage pola;
	PImage polaframe;
	PImage futa;
	PImage lens;
	PImage grain;
	PImage ttvframe;
	String ttvframefn="";
	PImage ttvframe2;
	String ttvframefn2="";	
	/**
	 * random(4) returns a value in [0, 4), so the cast gives 0 to 3; constrain keeps the result
	 * within 0 to 3 even if the cast ever yields 4.
	 */
	int ttvrot = constrain( (int)random(4) , 0, 3);
	PImage img4096;
	String img4096fn="";
	PImage xp;
	String filename="";
	
	int dpi=0;//dpi initialize
	String title="Toycamera Analogcolor :";//タイトル
	int editing = 0;
	int loaded =0;//initializing check
	
	float[] vals = new float[100];
	
	Textfield editmaxsize;
	Textfield editdpi;
	Textfield editname;
	Textfield edittext;
	Textfield editserial;
	
	int regist = 0;
	

	
	Textlabel label_regist;
	Textlabel label_name;
	Textlabel label_bwtotal;
	
	//pola frame mode
	int polamode = 0;
	
	//futa mode 0,close 1,open
	int futamode = 0;
	//futa animation dir 1 open -1 close
	int futadir = 1;
	//futa wait offset
	float futawoffset = 0;
	
	int futatype = 0;
	int futarot = 0;
	
	MultiList presetlist;
	MultiList bwpresetlist;
	
	ListBox lbpresetlist;
	
	ListBox lbtexture;
	
	int posteffecttype=0;
	
	int texturetype =0;
	String texturename ="";
	
	int default_window_width = 730;
	int default_window_height = 476;
	
	
	int default_previewsize = 300;
	float zoom = 1f;
	int bwsettings = 0;
	
	int keypressing = 0;
	/**
	 * This field initializer runs with zoom still 1, giving 300; setup recomputes it once the
	 * saved zoom is loaded.
	 */
	float previewsize = round(default_previewsize*zoom);
	
	DropEvent lastevent;
	
	int rotation = 0;
	
	
	//セットアップ
	public void setup() {

		// Forces US conventions, such as a dot as the decimal separator, on locale-dependent
		// number formatting and parsing, whatever the system locale is.
		Locale.setDefault( Locale.US );

		
		//try to load last window zoom
		loadzoom();
		// The clamp matches the 0.8 to 1.5 range of slider_zoom, so a stored value outside that
		// range cannot oversize or shrink the window.
		if(zoom>1.5f){zoom=1.5f;}
		if(zoom<0.8f){zoom=0.8f;}
		// Must follow the clamp and precede size() and every control position. Example: zoom 1.2
		// gives previewsize 360 and a window of 876 x 571.
		previewsize = round(default_previewsize * zoom);
		
		size(round(default_window_width*zoom), round(default_window_height*zoom));//x,y サイズ指定
		colorMode(RGB, 256);
		background(128);
		noStroke();
		fill(0,255,255);			
		//x position of the right-hand controls
		int ymove = round(365*zoom);
		//icon
		ImageIcon icon = new ImageIcon(loadBytes("16icon.gif"));
		frame.setIconImage(icon.getImage());
		
		// The rate only matters while looping; noLoop below stops continuous drawing, so the frame
		// redraws only when redraw is requested.
		frameRate(10);
		
		setpopupmenu();
		// -- disable loop to wait mouse/key input 

		noLoop();
		
		fontA = createFont("SedonaScriptFLF1.ttf", 12);
  
		// drop p5
		dropP5 = new DropP5(this);
    
		// controller
		controlP5 = new ControlP5(this);
        frame.setTitle( title );
        



		
		// Row pitch is round(35*zoom), added to a scaled top offset. At zoom 1 the rows fall at y
		// 60, 95, 130 and so on up to 340 for row 8.
		int gap1 = 35;
        int dgap = round(60 * zoom);

// ---- main sliders

        
		controlP5.
        addSlider("slider_ctl0", 0, 255, 170, ymove, dgap+round(gap1*zoom)*0, round(290*zoom), round(14*zoom)).
        setLabel( "start" );
        
        
        controlP5.
        addSlider("slider_ctl1",0, 255, 100, ymove, dgap+round(gap1*zoom)*1, round(290*zoom), round(14*zoom)).
        setLabel( "Amount" );
        
        controlP5.
        addSlider("slider_ctl2", 0, 255, 34, ymove, dgap+round(gap1*zoom)*2, round(290*zoom), round(14*zoom)).
        setLabel( "Blur" );

        controlP5.
        addSlider("slider_ctl3", 0, 255, 85, ymove, dgap+round(gap1*zoom)*3, round(290*zoom), round(14*zoom)).
        setLabel( "Texture Noize" );
        
        controlP5.
        addSlider("slider_ctl4", 0, 255, 129, ymove, dgap+round(gap1*zoom)*4, round(290*zoom), round(14*zoom)).
        setLabel( "Dodge" );
        
		// Unlike the other sliders, this one is centred on zero and runs from -127 to 127.
		controlP5.
        addSlider("slider_ctl5", -127, 127, 0, ymove, dgap+round(gap1*zoom)*5, round(290*zoom), round(14*zoom)).
        setLabel( "Color" );       
        
        controlP5.
        addSlider("slider_ctl6", 0, 255, 0, ymove, dgap+round(gap1*zoom)*6, round(290*zoom), round(14*zoom)).
        setLabel( "Contrast" );
        
                
        // Sits in row 8, below LEVEL in row 7, so screen order differs from the index order in the
        // names.
        controlP5.
        addSlider("slider_ctl7",0, 255, 255, ymove, dgap+round(gap1*zoom)*8, round(290*zoom), round(14*zoom)).
        setLabel( "X" );
        
         
        // A multiplier-style range, 0.1 to 1.9, with 1.0 as the neutral default.
        controlP5.
        addSlider("slider_ctl8",0.1f, 1.9f, 1.0f  , ymove, dgap+round(gap1*zoom)*7, round(290*zoom), round(14*zoom)).
        setLabel( "LEVEL" );

// ---- radio buttons

        //プロセスタイプ
		int xgap = 120;
        // The radio rows start 22 scaled pixels below row 8, under slider_ctl7.
        Radio radio = controlP5.
        addRadio("radio", ymove, dgap+ round(gap1*zoom)*8+round(22*zoom), round(10*zoom), round(10*zoom),round(14*zoom));
		

        radio.add("process type1", 0);        
        radio.add("process type2", 1);
        radio.add("process type3", 2);        
        radio.add("process type4", 3);
        radio.add("process type5", 4);
        radio.add("process e6c41", 5);
        radio.add("process B&W", 6);
        radio.add("process sepia", 7);
        // Value 1 selects "process type2" at startup; the item values run from 0 to 7.
        controlP5.controller("radio").setValue(1);

        //プロセスレンズ
        Radio radio1 = controlP5.
		addRadio("radiolens", ymove + round(xgap*zoom),dgap+ round(gap1*zoom)*8+round(22*zoom), round(10*zoom), round(10*zoom), round(14*zoom));
		
        radio1.add("normal lens",0);
        radio1.add("f.zuiko lens",1);
        radio1.add("expired film",2);

        //フィルム　テクスチャ
        Radio radio2 = controlP5.
		addRadio("radiotexture", ymove + round(xgap*zoom),dgap+ round(gap1*zoom)*8+round(84*zoom), round(10*zoom), round(10*zoom), round(14*zoom));
        
        radio2.add("texture film grain",0);
        radio2.add("texture paper1",1);
        radio2.add("texture paper2",2);
        

// ---- presets        
        
        //プリセットリスト (プロセスバーの上に表示されます）
        presetlist = controlP5.addMultiList("myList",  30,round(39*zoom),80, round(12*zoom));
		
		
        presetlist.closeDelay = 3;
		MultiListButton b4;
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
		
		
		// The x is chosen so the button ends at the preview's right edge. At zoom 1: 30+300-80+1 =
		// 251, width 80. Load sits at 201, ending 10 pixels before save. Every button in this row
		// uses y = 60+300+12 = 372.
		controlP5.addButton("savefile", 50, round(30+previewsize-round(80*zoom)+1), round(round(60*zoom)+previewsize+round(12*zoom)), round(80*zoom), round(20*zoom));

		controlP5.addButton("loadfile", 50, round(30+previewsize-round(130*zoom)+1), round(round(60*zoom)+previewsize+round(12*zoom)), round(40*zoom), round(20*zoom)).setLabel("load");
        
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
        
        controlP5.controller("slider_ctl0").setColorActive( color(244.8f, 226.8f, 24) );
        controlP5.controller("slider_ctl1").setColorActive( color(181.20001f, 235.20001f, 62.4f) );
        controlP5.controller("slider_ctl2").setColorActive( color(97.200005f,244.8f,112.8f) );
        controlP5.controller("slider_ctl3").setColorActive( color(32.4f,244.8f,157.20001f) );
        controlP5.controller("slider_ctl4").setColorActive( color(7.2000003f,225.6f,183.6f) );
        controlP5.controller("slider_ctl5").setColorActive( color(1.2f,195.6f,201.6f) );
        controlP5.controller("slider_ctl6").setColorActive( color(0,171.6f,213.6f) );

        controlP5.controller("slider_ctl8").setColorActive( color(144,144,144) );
		
        // ---- tabs
        //help button position
		final int tab_init_x=220;
		final int tab_init_y=0;
        controlP5.tab("settings").setColorForeground(0xFFFF0000);
		controlP5.tab("settings").setLabel("options");
		controlP5.tab("default").setLabel("main");
		
		// Tabs do not report clicks unless activateEvent is on; the same applies to the other two
		// tabs.
		controlP5.tab("default").activateEvent(true);
		controlP5.tab("settings").activateEvent(true);

		controlP5.tab("bwsettings").setLabel("B&W settings");
		controlP5.tab("bwsettings").activateEvent(true);
		// The B&W tab exists from startup but is hidden until something shows it.
		controlP5.tab("bwsettings").hide();

		// Fixed, unscaled position in the tab bar, so it does not move with zoom.
		controlP5.
		addButton("help", 50, tab_init_x, tab_init_y, 26, 16).
		setColorBackground( color(30 ) );
		controlP5.controller("help").setLabel("help");
		controlP5.controller("help").setColorLabel(color(90));

		
		// Using the same pitch as the main sliders puts the B&W rows 0 to 2 level with the main
		// slider rows.
		final int bw_gap = gap1;
		
		
		
		//B&W panel
        bwpresetlist = controlP5.addMultiList("bwList",  ymove,dgap + round(gap1*zoom)*3,100, round(14*zoom));
		bwpresetlist.moveTo("bwsettings");
        bwpresetlist.closeDelay = 7;
		MultiListButton b5;
		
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

        // The x sits at ymove + 290*zoom, which is where the slider width ends, so the label reads
        // to the right of the preset list row.
        label_bwtotal = controlP5.addTextlabel("labelbwtotal", "TOTAL 100",ymove + round(290*zoom), dgap + round(gap1*zoom)*3+5);
		label_bwtotal.moveTo("bwsettings");

		
		
		// The defaults 36 + 36 + 28 add up to 100, matching the "TOTAL 100" text set above. Each
		// channel can go from -150 to 150.
		controlP5.addSlider("slider_bw0", -150, 150, 36, ymove, dgap+round(bw_gap*zoom)*0, round(290*zoom), round(14*zoom)).setSliderMode(0);
		controlP5.controller("slider_bw0").moveTo("bwsettings");
        controlP5.controller("slider_bw0").setLabel( "R (%)" );
        controlP5.controller("slider_bw0").setColorForeground( color(199,55,31) );
		controlP5.controller("slider_bw0").setColorActive( color(238.8f, 66, 37.2f) );
		
        controlP5.addSlider("slider_bw1", -150, 150, 36, ymove, dgap+round(bw_gap*zoom)*1, round(290*zoom), round(14*zoom)).setSliderMode(0);
		controlP5.controller("slider_bw1").moveTo("bwsettings");
        controlP5.controller("slider_bw1").setLabel( "G (%)" );
        controlP5.controller("slider_bw1").setColorForeground( color(148,200,35) );
		controlP5.controller("slider_bw1").setColorActive( color(177.6f, 240.00002f, 42) );
		
        controlP5.addSlider("slider_bw2", -150, 150, 28, ymove, dgap+round(bw_gap*zoom)*2, round(290*zoom), round(14*zoom)).setSliderMode(0);
		controlP5.controller("slider_bw2").moveTo("bwsettings");
        controlP5.controller("slider_bw2").setLabel( "B (%)" );
        controlP5.controller("slider_bw2").setColorForeground( color(0,177,182) );
		controlP5.controller("slider_bw2").setColorActive( color(0,212.40001f,218.40001f) );
		
		
		//sub panel

		//file type
		Radio radio3 = controlP5.
		addRadio("radiojpg", ymove+10, 80);
		radio3.add("save as png",0);
		radio3.add("save as jpeg",1);
		controlP5.controller("radiojpg").moveTo("settings");

		//save type
		controlP5.addTextlabel("label0", "File type >",ymove, 60).moveTo("settings");


//resize
		controlP5.addTextlabel("label1", "Resize image >",ymove, 140).moveTo("settings");

		//resize
		controlP5.addToggle("resize",false,ymove +10, 160, 10, 10).moveTo("settings");
		//change size
		
		editmaxsize =  controlP5.addTextfield("maxsize",ymove + 50, 160, 80, 20);
		editmaxsize.setValue("500");
		editmaxsize.setLabel("MAX SIZE ( PIXEL )");
		editmaxsize.moveTo("settings");
		// Auto-clear is turned off so the typed size stays in the field after Enter; the other
		// text fields below do the same.
		editmaxsize.setAutoClear(false);


		//dpi "300"
		Toggle dpitoggle = controlP5.addToggle("overwritedpi",false,ymove + 180, 160, 10, 10);
		dpitoggle.moveTo("settings");
		dpitoggle.setLabel("overwrite dpi");
		
		editdpi=controlP5.addTextfield("editdpi",ymove + 260, 160, 70, 20);
		editdpi.setValue("300");
		editdpi.setLabel("DPI");
		editdpi.moveTo("settings");
		editdpi.setAutoClear(false);

		//exif
		Toggle exiftoggle = controlP5.addToggle("toggleexif",false,ymove + 180, 190, 10, 10);
		exiftoggle.moveTo("settings");
		exiftoggle.setLabel("copy exif");
		
		//license
		
		controlP5.addTextlabel("label2", "License Informations >",ymove,220).moveTo("settings");
		final int licence_cont_pos_x = ymove+10;  

		editname=controlP5.addTextfield("name",licence_cont_pos_x, 260, 160, 20);
		editname.moveTo("settings");
		editname.setAutoClear(false);

		editserial=controlP5.addTextfield("License Key",licence_cont_pos_x, 300, 160, 20);
		editserial.moveTo("settings");
		editserial.setAutoClear(false);
		
		controlP5.addButton("regist", 50, licence_cont_pos_x+170, 300, 50, 20).moveTo("settings");

		//signature text
		edittext=controlP5.addTextfield("text", 30, PApplet.parseInt(round(60*zoom)+previewsize+round(12*zoom)), 170, 20);
		edittext.setLabel("signature / text");
		edittext.moveTo("settings");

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
		controlP5.addSlider("slider_zoom", 0.8f, 1.5f, 1.0f, ymove, 360, 180, 14).setSliderMode(0);
		controlP5.controller("slider_zoom").moveTo("settings");
		controlP5.controller("slider_zoom").setLabel("WINDOW ZOOM (restart to apply)");
		controlP5.controller("slider_zoom").setValue(zoom);

		//save destination
		controlP5.addTextlabel("labeldest", "Save Destination >",ymove,410).moveTo("settings");
		
		Radio radio4 = controlP5.addRadio("radiodest", licence_cont_pos_x, 430);       
        radio4.add("Into the same folder as source",0);
        radio4.add("By asking for a destination",1);
		
        controlP5.controller("radiodest").moveTo("settings");            

		
        //プロセスFUTA
		controlP5.addToggle("togglefuta",false,ymove+round(238*zoom),dgap+ round(gap1*zoom)*8+round(22*zoom), round(10*zoom), round(10*zoom)).setLabel("cover open");

        Radio radiopola = controlP5.
		addRadio("radiopola", ymove + round(238*zoom), dgap+ round(gap1*zoom)*8+round(52*zoom), round(10*zoom), round(10*zoom), round(14*zoom));

        radiopola.add("no Frame",0);
        radiopola.add("pola Frame",1);
        radiopola.add("TTV frame",2);
        radiopola.add("TTV frame2",3);
        radiopola.add("Film frame",4);

		//label
		final int labelpos_y = 20;
		label_name = controlP5.addTextlabel("labelname", "",30, labelpos_y+dgap + round(gap1*zoom)*8+round(100*zoom));
		controlP5.controller("labelname").setColorValue(color(35));
		label_name.setValue("");
		
		
		
		//initialize params
		loadproperty();
		//load tai lut file
		maketaitable();
		
		// Stays 0 while controls are being created and properties applied, and is set only after
		// both are done.
		loaded =1;


		//load defaults
		polaframe = loadImage("polaframe2.png");
		grain = loadImage("grain_1000_small.jpg");
		texturename="grain_1000_small.jpg";
		
		// regist starts at 0 and is read only after loadproperty has run, so the label reflects
		// the loaded state.
		if(regist==0){
			exiftoggle.setLabel("copy exif (Registered User Only)");
		}
    }
	
	
}
