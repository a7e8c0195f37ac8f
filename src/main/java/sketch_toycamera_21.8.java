import controlP5.ControlP5;
import controlP5.Textfield;
import controlP5.Textlabel;

import java.awt.FileDialog;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;

import processing.core.PApplet;
import processing.core.PImage;

public class sketch_toycamera_21 extends PApplet{

	ControlP5 controlP5;
	PImage srcimg,previeweffimg,previewsrcimg;//元写真と変換後,プレビュー用画像

	/**
	 * random(4) yields a value in [0,4), so the cast gives 0 to 3; constrain keeps it in that
	 * range.
	 */
	int ttvrot=constrain((int)random(4),0,3);//初期の上方向

	String filename="";
	int editing=0;

	Textfield editmaxsize,editdpi,editname,edittext,editserial;
	int regist=0;

	Textlabel label_regist,label_name;


	int polamode=0;

	int futadir=1;
	int futatype=0;
	int futarot=0;

	float zoom=1.0f;
	float previewsize=round(default_previewsize*zoom);

	public void store(){

		println("store!");

		try{

			Properties prop =new Properties();

			// Radio and toggle values are stored as integers, while slider values keep their float
			// text.
			prop.setProperty("jpg",""+ PApplet.parseInt(controlP5.controller("radiojpg").value()));
			prop.setProperty("destination", ""+PApplet.parseInt(controlP5.controller("radiodest").value()));

			prop.setProperty("resize", ""+ PApplet.parseInt(controlP5.controller("resize").value()));

			prop.setProperty("maxsize", ""+ editmaxsize.getText());

			prop.setProperty("overwritedpi", ""+ PApplet.parseInt(controlP5.controller("overwritedpi").value()));
			prop.setProperty("editdpi", ""+ editdpi.getText());


			prop.setProperty("toggleexif", ""+PApplet.parseInt(controlP5.controller("toggleexif").value()));

			prop.setProperty("zoom",""+ controlP5.controller("slider_zoom").value());

			prop.setProperty("textsize",""+ controlP5.controller("slider_textsize").value());

			prop.setProperty("text",""+ edittext.getText());

			prop.setProperty("name",""+ editname.getText());
			prop.setProperty("serial",""+ editserial.getText());



			File file=new File(getsavePath("setting.txt"));

			prop.store(new FileOutputStream(getsavePath("setting.txt")), "toycamera settings");

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	String softname="Toycamera analogcolor 1";

	MessageDigest md;

	public void regist(){
		// The serial is checked as a prefix of the lowercase-hex MD5 of the trimmed, upper-cased
		// name followed by softname; case is ignored on both sides.
		String serialhash=getmd5(editname.getText().trim().toUpperCase()+softname);

		int regged=0;

		if(editname.getText().trim().toUpperCase().startsWith("ACADEMIC:")){
			// An academic name is "ACADEMIC:" (9 characters) plus two letters, so the trimmed
			// length must be exactly 11.
			if(editname.getText().trim().length()==11){

				int aindex=editname.getText().trim().toUpperCase().indexOf(":");
				String syear=editname.getText().trim().toUpperCase().substring(aindex+1,aindex+2);
				String smonth=editname.getText().trim().toUpperCase().substring(aindex+2,aindex+3);

				// Letters count from 'A' as 0: a year letter 'M' gives 2012 and a month letter 'D'
				// gives 3, so ac is 201203.
				int acyear=2000+PApplet.parseInt(syear.charAt(0)-'A');
				int acmonth=PApplet.parseInt(smonth.charAt(0)-'A');
				int ac=acyear*100+acmonth;

				int nyear=year();
				int nmonth=month();
				int n=nyear*100+nmonth;

				// Both dates are packed as year*100+month, so a plain integer compare checks that
				// the current month is not past the encoded one.
				if(n<=ac){
					if(serialhash.toUpperCase().indexOf(editserial.getText().trim().toUpperCase())==0){
						// An academic serial may be one character shorter, at least 9, than the
						// normal minimum of 10.
						if(editserial.getText().trim().length()>=9){
							regged=1;
						}
					}
				}

			}
		}
		if((serialhash.toUpperCase().indexOf(editserial.getText().trim().toUpperCase())==0&&
        		    editserial.getText().trim().length()>=10)||
				    regged==1){

			editname.hide();
			editserial.hide();
			controlP5.controller("regist").hide();
			controlP5.controller("regist_web").hide();

			label_regist.setColorValue(color(60,250,60));
			label_regist.setValue("Status : Licensed to "+editname.getText().trim().toUpperCase()+". Thank you for your purchase!");

			regist=1;

			label_name.setValue(editname.getText().trim().toUpperCase());


		}


	}

	public String getmd5(String input){
		try{
			md=MessageDigest.getInstance("MD5");
		}catch (NoSuchAlgorithmException e){
			e.printStackTrace();
			// Returns an empty string when MD5 is not available.
			return "";
		}
		md.update(input.getBytes());

		byte[] hash =md.digest();
		StringBuffer hashString=new StringBuffer("");


		for (int i=0;i<hash.length;i++){
			// Masking with 0xff turns a signed byte such as -1 into 255 ("ff"). Values below 16
			// get a leading zero, so 10 becomes "0a" and the digest is always 32 characters.
			int ix=hash[i] & 0xff;
			if (ix<16){
				hashString.append("0");
			}
			hashString.append(Integer.toString(ix,16));
		}
		return hashString.toString();
	}

	public void reloadfile_rotate(int degree){
		if (filename!=""){

			srcimg=loadImage(filename);

			// The target is allocated with width and height swapped, so a 400x300 source becomes a
			// 300x400 canvas before it is drawn rotated.
			BufferedImage before=new BufferedImage(srcimg.height,srcimg.width,BufferedImage.TYPE_INT_RGB);//生成
			BufferedImage before_bufimg = new BufferedImage(srcimg.width,srcimg.height,BufferedImage.TYPE_INT_RGB);
			before_bufimg.setRGB(0,0,srcimg.width,srcimg.height,srcimg.pixels,0,srcimg.width);

			int x=0;
			int y=0;

			Graphics2D g=(Graphics2D)before.getGraphics();

			// Only 90 and -90 draw anything; any other degree leaves the swapped canvas black.
			if(degree==90){
				g.rotate(Math.toRadians(90));
				// After a +90 rotation the image would land above the canvas; shifting y by the
				// canvas width, which is the source height, brings it back into view.
				y= -before.getWidth(null);
				g.drawImage(before_bufimg,x,y,null);
			}
			else if(degree==-90){
				g.rotate(Math.toRadians(-90));
				// After a -90 rotation the image lands to the left, so x is shifted by the canvas
				// height, which is the source width.
				x= -before.getHeight(null);
				g.drawImage(before_bufimg,x,y,null);
			}

			g.dispose();
			srcimg=null;
			srcimg=new PImage(before);


			PImage polatex=null;

			// Modes 2 and 4 use a centred square crop of the short side, so 1200x800 becomes
			// 800x800 taken from x=200.
			if(polamode==2||polamode==4){
				polatex= new PImage(min(srcimg.width,srcimg.height),min(srcimg.width,srcimg.height));

				polatex.copy(srcimg, PApplet.parseInt((srcimg.width-polatex.width)/2),
						PApplet.parseInt((srcimg.height-polatex.height)/2), polatex.width, polatex.height, 0, 0, polatex.width, polatex.height);

				srcimg=new PImage(min(srcimg.width,srcimg.height),min(srcimg.width,srcimg.height));
				srcimg.copy(polatex, 0, 0, polatex.width, polatex.height, 0, 0, polatex.width, polatex.height);
			}

			//ラージ画像からプレビュー用画像を作る						

			float divratio=previewsize/max(srcimg.width,srcimg.height);
			println(divratio);

			int nw=round(srcimg.width*divratio);
			int nh=round(srcimg.height*divratio);


			// The preview only ever shrinks. With previewsize 500, a 2000x1500 image gives a ratio
			// of 0.25 and a 500x375 preview, while a 300x200 image stays 300x200.
			if(divratio>=1){//アップスケールはしない				
				nw=round(srcimg.width);
				nh=round(srcimg.height);
			}

			// Mode 1 has a fixed 217x225 frame scaled by zoom, whatever the source aspect.
			if(polamode==1){
				nw=round(217*zoom);
				nh=round(225*zoom);
			}
			///////////////////////////////////////						

			////ポラロイド
			float base=217/225.0f;
			int asx=0,asy=0;
			float polascale=0;
			// Crops the source to the 217:225 aspect (about 0.964). A 1000x800 source is wider, so
			// it keeps height 800 and width round(771.6)=772. A 600x800 source keeps width 600 and
			// gets height round(622.1)=622.
			if(srcimg.width/(srcimg.height+0.0f)>base){
				polascale=(float)srcimg.height*base;
				asx=round(polascale);
				asy=srcimg.height;
			}
			else{
				polascale=(float)srcimg.width*(1.0f/base);
				asx=srcimg.width;
				asy=round(polascale);
			}


			previewsrcimg=new PImage(nw,nh);//effectに渡されるコピーイメージ

			if(polamode==1){
				// The crop is centred: for 1000x800 the x offset is round(228/2)=114.
				previewsrcimg.copy(srcimg, round((srcimg.width-asx)/2.0f), round((srcimg.height-asy)/2.0f), asx, asy, 0, 0, nw, nh);
				println("polascale="+asx+":"+asy +" src= "+srcimg.width+":"+srcimg.height);
			}
			else{
				previewsrcimg.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0, nw, nh);
			}

			previewsrcimg.width=nw;
			previewsrcimg.height=nh;
			previeweffimg=new PImage(previewsrcimg.width,previewsrcimg.height);

			effect(previewsrcimg,previeweffimg);
			redraw();
			editing=0;

		}
	}


	public void setpopupmenu(){

		final JPopupMenu menu = new JPopupMenu();

		JMenuItem menu1=new JMenuItem("Save preset ...");

		menu1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				java.awt.FileDialog dialog1=new java.awt.FileDialog(frame,"save preset ...",FileDialog.SAVE);
				dialog1.setVisible(true);

				String directory1=dialog1.getDirectory();//選択したディレクトリ
				String filename1=dialog1.getFile();
				File selectfile1=(filename1==null)?null:new File(directory1,filename1);
				String path1=(selectfile1==null)?"":selectfile1.getAbsolutePath();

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



					prop1.setProperty("xtype",""+ controlP5.controller("radio").value());
					prop1.setProperty("lightleaks",""+controlP5.controller("togglefuta").value());
					prop1.setProperty("lightleaks_dir",""+futadir);
					prop1.setProperty("lightleaks_type",""+futatype);
					prop1.setProperty("lightleaks_rot",""+futarot);
					prop1.setProperty("lens",""+ controlP5.controller("radiolens").value());


					prop1.setProperty("ttvrot",""+ ttvrot);
					prop1.setProperty("radiopola",""+controlP5.controller("radiopola").value());
					prop1.setProperty("radiotexture",""+controlP5.controller("radiotexture").value());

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

		menu2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				java.awt.FileDialog dialog1=new java.awt.FileDialog(frame,"Load preset ...",FileDialog.LOAD);
				dialog1.setVisible(true);

				String directory1=dialog1.getDirectory();//選択したディレクトリ
				String filename1=dialog1.getFile();
				File selectfile1=(filename1==null)?null:new File(directory1,filename1);
				String path1=(selectfile1==null)?"":selectfile1.getAbsolutePath();

				if(path1=="")return;

				try{

					Properties prop1=new Properties();
					prop1.load(new FileInputStream(path1));

					// Each key falls back to the default shown when it is missing from the preset
					// file.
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


					controlP5.controller("radio").setValue(Float.parseFloat(prop1.getProperty("xtype","1")));

					// A missing radiopola key gives -1, which leaves the current mode alone. The
					// controller is only set when the stored mode differs from the current one.
					float tmp=Float.parseFloat(prop1.getProperty("radiopola","-1"));
					if(tmp>=0){
						if((int)tmp!=(int)controlP5.controller("radiopola").value()){
							controlP5.controller("radiopola").setValue((int)tmp);
						}
					}

					controlP5.controller("togglefuta").setValue(Float.parseFloat(prop1.getProperty("lightleaks","0")));

					controlP5.controller("radiolens").setValue(Float.parseFloat(prop1.getProperty("lens","0")));

					///radiotexture
					controlP5.controller("radiotexture").setValue(Float.parseFloat(prop1.getProperty("radiotexture","0")));


					futadir=(int) Float.parseFloat(prop1.getProperty("lightleaks_dir","3"));
					futatype=(int) Float.parseFloat(prop1.getProperty("lightleaks_type","5"));
					futarot=(int) Float.parseFloat(prop1.getProperty("lightleaks_rot","1"));

					ttvrot=(int) Float.parseFloat(prop1.getProperty("ttvrot","0"));


					editing=1;

					FileOutputStream fileOut1 = new FileOutputStream(path1);
					prop1.store(fileOut1,"toycamera preset");
					fileOut1.close();


					// The effect is rerun on the existing preview so the loaded settings show
					// without reloading the photo.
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

		addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				// Both press and release are checked because AWT reports the popup trigger on
				// different events on different platforms.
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

	public int readEXIFResolution(File file){
		int dpi=-1;
		try{
			// Non-JPEG files fail the cast and end in the generic catch, so the method returns -1.
			// It also returns -1 when there is no EXIF block or no X resolution field.
			org.apache.sanselan.formats.jpeg.JpegImageMetadata m=(org.apache.sanselan.formats.jpeg.JpegImageMetadata)org.apache.sanselan.Sanselan.getMetadata(file);
			if(m!=null){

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
		try{

			org.apache.sanselan.formats.jpeg.JpegImageMetadata m=(org.apache.sanselan.formats.jpeg.JpegImageMetadata)org.apache.sanselan.Sanselan.getMetadata(src);

			if(m!=null){
				org.apache.sanselan.formats.tiff.TiffImageMetadata exif= m.getExif();

				// Without EXIF in the source, dst is left untouched.
				if(exif!=null){
					org.apache.sanselan.formats.tiff.write.TiffOutputSet outputSet=exif.getOutputSet();

					// The rewritten JPEG goes to a side file because the rewriter reads dst while
					// writing. dst is then deleted and the side file renamed into its place.
					OutputStream os=new BufferedOutputStream(new FileOutputStream(new File(dst.getAbsolutePath()+"_exif_.jpg")));
					new org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter().updateExifMetadataLossless(dst,os,outputSet);

					os.close();

					File newdst=new File(dst.getAbsolutePath()+"_exif_.jpg");

					String path1=dst.getAbsolutePath();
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
		// The second argument must match this class name for Processing to launch it.
		PApplet.main(new String[] { "--bgcolor=#ddd9d3", "sketch_toycamera_21" });
	}
}
