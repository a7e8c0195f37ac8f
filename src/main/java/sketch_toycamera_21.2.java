import processing.core.PApplet;
import processing.core.PImage;

public class sketch_toycamera_21 extends PApplet {

  float[] vals=new float[100];
  /**
   * Returns val so a store can sit inside an expression; index must be 0..99.
   */
  public float put(float val, int index){
    vals[index]=val;
    return val;
  }
  public float get(int index){
    return vals[index];
  }

  int ctls[]=new int[64];
  public int ctl(int index){
    return ctls[index];
  }

  public float mix(float a, float b, float t, float tmax){

    // Returns b at t=0 and a at t=tmax; a=10, b=0, t=1, tmax=4 gives 2.5.
    return a*t/tmax+b*(tmax-t)/tmax;
  }




  public float val(int ctlNumber, float valMin, float valMax)
  {

    // Maps a controller value 0..255 onto valMin..valMax, so 255 gives valMax.
    return map(ctl(ctlNumber), 0, 255, valMin, valMax);
  }

  public int mapi(int val, int idx0, int idx1, int out0, int out1)
  {
    // Multiplies before the integer division to keep precision: mapi(5,0,10,0,3) = 15/10 = 1.
    // Equal idx0 and idx1 throw ArithmeticException.
    return out0+(out1-out0)*(val-idx0)/(idx1-idx0);
  }
  public int fastabs(int x)
  {
    int r, mask;
    mask=x>>31;
    // mask is -1 for negative x and 0 otherwise; for -5, (-5 ^ -1) - (-1) = 4 + 1 = 5.
    // Integer.MIN_VALUE comes back unchanged.
    r=(x ^ mask)-mask;
    return r;
  }

  public int constrain2(int val, int x1, int x2)
  {
    // Expects x1 <= x2; otherwise x2 wins.
    if (val<x1)val=x1;
    if (val>x2)val=x2;
    return val;
  }

  public int cnvo(PImage u, int p, float dd1, float dd2, float dd3, float dd4, float dd5, float dd6, float dd7, float dd8, float dd9, float div){

    int col=u.pixels[p];
    float rr=0;
    rr+=red(col)*dd5;
    float gg=0;
    gg+=green(col)*dd5;
    float bb=0;
    bb+=blue(col)*dd5;

    int x=p%u.width;
    int y=floor(p/u.width);
    // Border pixels are returned unchanged because their 3x3 window would leave the image.
    if(x==0||y==0||x==u.width-1||y==u.height-1){return col;}

    int col1,col2,col3,col4,col5,col6,col7,col8;

    int w=u.width;
    int h=u.height;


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


    // The weighted sum is divided by div, not by the sum of the weights.
    int rrgg=color(PApplet.parseInt(rr/div),PApplet.parseInt(gg/div),PApplet.parseInt(bb/div));
    return rrgg;
  }

  int TMAX = 125021;
  int sen2tai[] = new int[256];
  int tai2sen[] = new int[TMAX];
  public int intc(float a){
      // Truncates and clamps to 0..255 so the value can index sen2tai.
      return constrain2(PApplet.parseInt(a),0,255);
  }
  public int cnv(PImage u, int p, int dd1, int dd2, int dd3, int dd4, int dd5, int dd6, int dd7, int dd8, int dd9, int div){

    int x=p%u.width;
    int y=PApplet.parseInt(p/u.width);
    int col=u.pixels[p];

    int w=u.width;
    int h=u.height;


    int rr=PApplet.parseInt(red(col))*dd5;
    int gg=PApplet.parseInt(green(col))*dd5;
    int bb=PApplet.parseInt(blue(col))*dd5;
    int dd=dd5;


    // on the image border the 3x3 window is shifted inward
    int dx=0;
    int dy=0;
    if(x==0)dx+=2;
    if(x==u.width-1)dx-=2;
    if(y==0)dy+=u.width*2;
    if(y==u.height-1)dy-=u.width*2;
    // k shifts only the eight neighbours; at x=0 they come from columns 1 to 3 while the centre
    // stays at column 0, so the image needs at least four columns and four rows.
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
    // dd is the sum of all nine weights, so weights summing to zero throw ArithmeticException
    // here.
    int rrgg=color(rr/dd,gg/dd,bb/dd);
    return rrgg;
  }

public int cnvtai(PImage u, int p, int dd1, int dd2, int dd3, int dd4, int dd5, int dd6, int dd7, int dd8, int dd9, int div){

    int x=p%u.width;
    int y=PApplet.parseInt(p/u.width);
    int col=u.pixels[p];

    int w=u.width;
    int h=u.height;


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
    // Channels are averaged after the sen2tai lookup and mapped back through tai2sen; each average
    // is clamped so it always indexes inside tai2sen.
    int rrgg=color(	tai2sen[constrain2(rr/dd,0,TMAX-1)],
		    	tai2sen[constrain2(gg/dd,0,TMAX-1)],
			tai2sen[constrain2(bb/dd,0,TMAX-1)]);
    return rrgg;
  }

int m[]=new int[49];
public int cnvtai5(PImage u, int p, int m[], int __x){

    int x=p%u.width;
    int y=PApplet.parseInt(p/u.width);
    int col=u.pixels[p];

    int w=u.width;
    int h=u.height;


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
	ix = (i-2);
	iy = (j-2);
		int p_x = p%u.width;
		int p_y = p/u.width;
		// Offsets that leave the image are mirrored, e.g. at x=1 the offset -2 gives column -1, so
		// it becomes +2 and reads column 3.
		if(p_x+ix<0)ix=abs(ix);
		if(p_y+iy<0)iy=abs(iy);
		if(p_x+ix>=u.width)ix=-1*abs(ix);
		if(p_y+iy>=u.height)iy=-1*abs(iy);
	ii= p + (iy*u.width+ix);
	if(ii>=90000)println("ii="+ii);
	col1=u.pixels[ii];
    // Weights are row-major: j is the row offset and i the column offset, so m[12] is the centre.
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

}
