import controlP5.ControlP5;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import processing.core.PApplet;

public class sketch_toycamera_21 extends PApplet{

ControlP5 controlP5;

int editing=0;
int futamode=0;
int futadir=1;
int futatype=0;
int futarot=0;


//ガンマテーブル
int[] ganmma = new int[258];
  int[] sen2tai = new int[256];
  float tei = 1.0471f;
  int TMAX=125021;
  int[] tai2sen = new int[TMAX];
  
/**
 * Builds the table pair the setgammatai variants read, so it must run before them. It resets tei
 * to 1.04, replacing the field's initial value. sen2tai[i] is 1.04^i truncated: index 100 gives
 * 50, index 255 about 22,000 (well inside TMAX), and indices 0 to 17 all give 1.
 */
public void maketaitable() {
    tei = 1.04f;
    for (int i = 0; i < 256; i++) {
      sen2tai[i] = (int) (pow(tei, i));
      // Identity curve until a setgamma variant overwrites it.
      ganmma[i]=i;
    }
    for (int i = 0; i < TMAX; i++) {
     // Each entry is log base 1.04 of i, truncated, so tai2sen[50] is 99, not 100, and a round
     // trip can lose one step. Index 0 takes log(0), which is negative infinity and casts to
     // Integer.MIN_VALUE. The top index gives about 299, past 255, so readers clamp the result.
     tai2sen[i] = (int) (lognn(i, tei));
    }
  }
  
 public float lognn(float val,float dd){
 
  // dd must be positive and not 1; val 0 gives negative infinity.
  return log(val)/log(dd);
 
 }
 
  public int sen2tai(int p) {
    return(sen2tai[constrain(p, 0, 255)]);
      
  }
  
  /**
   * The index is clamped into the table, so out-of-range input reads an end entry; an argument of
   * 0 or below returns the Integer.MIN_VALUE entry.
   */
  public int tai2sen(int p) {
    return(tai2sen[constrain(p, 0, TMAX-1)]);
    
  }
  
   public void setgamma(float ameg){
        for (int i=0; i<256; i++){
        // Plain power curve: ameg 1 leaves values unchanged and values above 1 lift midtones. With
        // ameg 2, input 64 gives (64/255)^0.5 × 255 + 0.5 ≈ 128.
        ganmma[i]=constrain((int)(Math.pow(i/255.0f, 1/ameg)*255.0+0.5), 0, 255);
        }
  }
  
  
    public void setgammatai(float ages){
        for (int i=0; i<256; i++){
        float k1=sen2tai[i];
         // In the log domain, raising the linear value to 1/ages divides the index by ages. With
         // ages 2, input 200 reads 1.04^200 ≈ 2550; its square root plus 0.5 truncates to 50, and
         // tai2sen[50] is 99. Inputs 0 to 17 read 1, which stays 1, so the dark end maps to 0.
         ganmma[i]=constrain(tai2sen[constrain((int)((Math.pow((float)k1, 1/ages)+0.5)), 0, TMAX-1)],0 ,255);  
        }
  }
  
  
   public void setgammatai2(float ages){
        for (int i=0; i<256; i++){
        float k1=sen2tai[i];
         // Multiplying the linear value by ages shifts the index up by log base 1.04 of ages,
         // about 17.7 steps for 2. Input 100 reads 50; doubled plus 0.5 that gives 100, and
         // tai2sen[100] is 117. Results above 255 are clamped.
         ganmma[i]=constrain(tai2sen[constrain((int)(k1*ages+0.5f), 0, TMAX-1)],0 ,255);  
        }
  }
  
  
  
  
  //色
  
public float[] rgb2hsl(float r,float g,float b){

   float[] hsl =new float[3]; 
  float r2=r/255.0f;
  float g2=g/255.0f;
  float b2=b/255.0f;
  float l,s,h,cmin,cmax;   
  
    cmax=max(r2,max(g2,b2));
    cmin=min(r2,min(g2,b2));
    l=(cmax+cmin)/2.0f;
    s=0.0f;
    h=0.0f;
    
    if(l<0.5f)s=(cmax-cmin)/(cmax+cmin+0.0f);
    if(l>=0.5f)s=(cmax-cmin)/(2.0f-cmax-cmin);
    // When two channels tie for the maximum, the later test wins, and the results agree. For
    // r=g=255, b=0, the red line and the green line both give 1, so the hue is 60 degrees.
    if(r2==cmax)h=(g2-b2)/(cmax-cmin+0.0f);
    if(g2==cmax)h=2.0f+(b2-r2)/(cmax-cmin+0.0f);
    if(b2==cmax)h=4.0f+(r2-g2)/(cmax-cmin+0.0f);
    
    // This must stay after the saturation and hue lines. For a grey pixel those divide by zero and
    // yield NaN or infinity, which this overwrites with 0.
    if(cmax==cmin)s=h=0.0f;
    
    // Hue is in degrees, truncated toward zero. It is negative, between -60 and 0, when red is the
    // maximum and blue exceeds green; hsl2rgb wraps that back.
    hsl[0]=(int)(h*60.0f);
    hsl[1]=s; //0-1
    hsl[2]=l;
     
    return hsl;//hsl[0]=h,[1]=s,[2]=l
    

}

/**
 * Expects s and l in 0 to 1 and h in degrees. Each t is wrapped by one turn only, so h must lie
 * between -240 and 600, which covers what rgb2hsl returns. Channels are truncated, not rounded.
 * For example, h 0, s 1, l 0.5 gives q 1, p 0 and (255, 0, 0).
 */
public int[] hsl2rgb(float h,float s, float l) {

  int[] rgb=new int[3]; 
  
  float p,q,hk,t1,t2,t3;
  
  if(s==0.0f) {
    
      // Grey: all three channels equal l×255 truncated, so l 0.5 gives 127.
      rgb[0]=(int)(l*255.0f);
      rgb[2]=rgb[1]=rgb[0];
      
      return rgb;
      
  }
    
    q=0.0f;
    if(l<0.5f) q=l*(1.0f+s);
    if(l>=0.5f) q=l+s-(l*s);
    p=2.0f*l-q;
    hk=h/360.0f;
    
    //RGB成分の0-1での値
    t1=hk+(1.0f/3.0f);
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
  
  
  
    
  public void preset3(int theColor) {
     // futamode is read before recall_preset because that reset sets the togglefuta control to 0.
     // The saved value is then restored through both the control and togglefuta.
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
  
    // random(0,7) stays below 7, so rounding yields 0 to 7, with 0 and 7 half as likely as the
    // other values.
    controlP5.controller("radio").setValue(round(random(0,7)));
   controlP5.controller("slider_ctl8").setValue(1);
   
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
     controlP5.controller("togglefuta").setValue(1);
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
    
    controlP5.controller("slider_ctl8").setValue(0.97f);
     editing=1;           
  }
  
  
  //通常のリコール
  public void preset12(int thePreset) {
    recall_preset(); 
    }
    
   
  /**
   * Baseline every preset starts from. Besides the sliders it sets radiolens, togglefuta and
   * radiotexture to 0, so a preset only needs to set what differs.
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
  
  controlP5.controller("radiolens").setValue(0);
   controlP5.controller("togglefuta").setValue(0);
   controlP5.controller("radiotexture").setValue(0);
   
  editing=1;
  }
  
  
  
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
    
   // These are set after bwpreset1, so they take precedence over whatever it sets for the same
   // sliders.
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
   * Reads the system clipboard with obj as the requestor. Returns null when the clipboard is
   * empty, when no offered flavor's representation class name matches java.awt.Image, or when the
   * read throws.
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
           if (dataFlavors[i].getRepresentationClass().getName() == "java.awt.Image") {
              print("typeok");
                dataFlavor = dataFlavors[i];
                break;
            }
        }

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


  // クリップボードへ画像を渡すための Transferable
  class ImageSelection implements Transferable, ClipboardOwner {
    /**
     * Only DataFlavor.imageFlavor is offered; a request for any other flavor throws
     * UnsupportedFlavorException.
     */
    Image image = null;
    
    public ImageSelection(Image image) {
      this.image = image;
    }

    public Object getTransferData(DataFlavor flavor ) throws UnsupportedFlavorException {
      if (DataFlavor.imageFlavor.equals(flavor)) {
        return image;
      }
      throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { DataFlavor.imageFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
    }
    
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable transferable) {
      // Drops the image once another owner takes the clipboard, so later getTransferData calls
      // return null.
      image = null;  
    }
  }


   /**
    * 49 weights, written in rows of five. Twelve of them are 1/10, so they sum to 1.2.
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

   float f5=1/21f;

    /**
     * A 5×5 disc: the four corners are 0 and the other 21 cells are 1/21, so the weights sum to 1.
     */
    float[] elements5= {
  0,f5,f5,f5,0,
  f5,f5,f5,f5,f5,
  f5,f5,f5,f5,f5,
   f5,f5,f5,f5,f5,
  0,f5,f5,f5,0
    };

    /**
     * Holds the same 25 values as elements5.
     */
    float[] elements3= {
  0,f5,f5,f5,0,
  f5,f5,f5,f5,f5,
  f5,f5,f5,f5,f5,
   f5,f5,f5,f5,f5,
  0,f5,f5,f5,0
    };

}
