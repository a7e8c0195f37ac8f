import controlP5.ControlP5;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

/**
 * Toy-camera effect sketch. effect() renders im1 into im2 through lens, vignette, grain, tone,
 * LUT, overlay and frame stages. Image assets are cached by file name in the fields below.
 */
public class sketch_toycamera_21 extends PApplet {
    ControlP5 controlP5;

    PImage demo;
    PImage futa;
    PImage lens;
    PImage grain;
    PImage ttvframe;
    String ttvframefn = "";
    PImage ttvframe2;
    String ttvframefn2 = "";
    /**
     * random(4) returns a value in [0,4), so the cast gives 0..3. The frame rotation is picked
     * once per instance and reused for every frame overlay.
     */
    int ttvrot = constrain((int) random(4), 0, 3);
    PImage img4096;
    String img4096fn = "";
    PImage xp;

    String filename = "";
    String title = "Toycamera Analogcolor :";
    int regist = 0;
    int polamode = 0;
    int futamode = 0;
    int futadir = 1;
    int futatype = 0;
    int futarot = 0;
    int texturetype = 0;
    String texturename = "";

    // ---- controls -----

    int[] ctls = new int[64];

    // ----------

    float f5 = 0.04761905F;

    /**
     * Runs the whole pipeline from im1's pixels into im2's pixels and returns early if either is
     * null. The loop counts im2's pixels but indexes im1 by the same i, so both images are
     * expected to share dimensions.
     */
    public void effect(PImage im1, PImage im2) {
        if (im1 == null || im2 == null) {
            return;
        }

        // global marking - - - - - - - - - -

        int controlMarking[] = {1, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 1};

        ctls[0] = parseInt(controlP5.controller("slider_ctl" + 0).value());
        // Keeps ctls[0] at least 1 even when its slider sits at 0.
        if (ctls[0] < 1) ctls[0] = 1;
        ctls[1] = parseInt(controlP5.controller("slider_ctl" + 1).value());
        ctls[2] = parseInt(controlP5.controller("slider_ctl" + 2).value());
        ctls[3] = parseInt(controlP5.controller("slider_ctl" + 3).value());
        ctls[4] = parseInt(controlP5.controller("slider_ctl" + 4).value());
        ctls[5] = parseInt(controlP5.controller("slider_ctl" + 5).value());
        ctls[6] = parseInt(controlP5.controller("slider_ctl" + 6).value());
        ctls[7] = parseInt(controlP5.controller("slider_ctl" + 7).value());

        float bw0 = (float) (controlP5.controller("slider_bw0").value()) / 100;
        float bw1 = (float) (controlP5.controller("slider_bw1").value()) / 100;
        float bw2 = (float) (controlP5.controller("slider_bw2").value()) / 100;
        // ----- global marking -----
        long startTimer = System.currentTimeMillis();

        int filtertype = round(controlP5.controller("radio").value());
        // ------ filters --------

        // futa
        PImage futai = new PImage(2, 2);
        if (futamode == 1) {
            // With polamode 1 and futatype 8 the overlay is never mirrored or flipped.
            if (polamode == 1 && futatype == 8) {
                futadir = 0;
            }
            futa = loadImage("futaall.jpg");

            BufferedImage futai1 = new BufferedImage(im2.width, im2.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = futai1.createGraphics();

            BufferedImage futa2 = new BufferedImage(futa.width, futa.height, BufferedImage.TYPE_INT_ARGB);
            futa2.setRGB(0, 0, futa.width, futa.height, futa.pixels, 0, futa.width);

            double scw = (double) (im2.width) / (double) (futa.height);
            double sch = (double) (im2.height) / (double) (futa.height);

            AffineTransform scaleAT = new AffineTransform();

            HashMap hints = new HashMap();
            hints.clear();
            hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHints(hints);

            // futaall.jpg is a grid of 200x200 tiles: column = futatype, row = futarot. futadir
            // picks the orientation by swapping source corners. 0 is as-is, 1 (odd) flips
            // vertically, and 2 (round(0.5)=1) mirrors horizontally. With futatype 2, futarot 1,
            // futadir 2, the source x runs 600→400 and y runs 200→400.
            g2d.drawImage(futa2, 0, 0, im2.width, im2.height, 0 + ((futatype) * 200) + (round(futadir / 4f) * 200),
                    0 + ((futadir % 2) * 200) + (futarot * 200),
                    ((futatype) * 200) + 200 - (round(futadir / 4f) * 200),
                    200 - ((futadir % 2) * 200) + (futarot * 200), null);

            g2d.dispose();


            // On Mac OS the tile is first copied at its native 200x200 size. It is then enlarged
            // with an explicit bicubic AffineTransformOp into futai1, overwriting what drawImage
            // produced above.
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
            futai = new PImage(futai1);
            futai1 = null;
        }
        // When futamode is not 1, futai stays a 2x2 placeholder. It is only read inside futamode
        // == 1 branches, so its size never limits indexing by i.
        futai.loadPixels();


        // ttv
        PImage ttv = new PImage(2, 2);

        // The stretched frame's red channel later scales every output channel, so black areas of
        // ttvframe black out the photo.
        if (polamode == 2) {
            BufferedImage ttv1 = new BufferedImage(im2.width, im2.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = ttv1.createGraphics();

            BufferedImage ttvf = new BufferedImage(ttvframe.width, ttvframe.height, BufferedImage.TYPE_INT_ARGB);
            ttvf.setRGB(0, 0, ttvframe.width, ttvframe.height, ttvframe.pixels, 0, ttvframe.width);

            double scw = (double) (im2.width) / (double) (ttvframe.height);
            double sch = (double) (im2.height) / (double) (ttvframe.height);

            AffineTransform scaleAT = new AffineTransform();

            HashMap hints = new HashMap();
            hints.clear();
            hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHints(hints);

            g2d.drawImage(ttvf, 0, 0, im2.width, im2.height, 0, 0, ttvframe.width, ttvframe.height, null);

            g2d.dispose();

            if (System.getProperty("os.name").startsWith("Mac OS")) {
                println("mac bicubic");
                BufferedImage turiduman2 = new BufferedImage(ttvframe.width, ttvframe.height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2dttv = turiduman2.createGraphics();
                g2dttv.drawImage(ttvf, 0, 0, ttvframe.width, ttvframe.height, 0, 0, ttvframe.width,
                        ttvframe.height, null);
                scw = (double) (ttv1.getWidth()) / (double) (ttvframe.width);
                sch = (double) (ttv1.getHeight()) / (double) (ttvframe.height);
                scaleAT = AffineTransform.getScaleInstance(scw, sch);
                AffineTransformOp scaleOp = new AffineTransformOp(scaleAT, AffineTransformOp.TYPE_BICUBIC);
                scaleOp.filter(turiduman2, ttv1);
                g2dttv.dispose();
            }
            ttv = new PImage(ttv1);
            ttv1 = null;
        }
        // As with futai, the 2x2 placeholder is only read when polamode == 2.
        ttv.loadPixels();

        // 4096
        if (filtertype == 7 && (img4096fn != "4096.png")) {
            img4096fn = "4096.png";
            img4096 = loadImage(img4096fn);
            img4096.loadPixels();
        }

        // lens
        lens = loadImage("lens_exp.png");
        lens.loadPixels();
        int lenstype = round(controlP5.controller("radiolens").value());
        println("lenstype" + lenstype);


        // -- texture marking --
        if (texturetype == 0) {
            // grayscale
            if (texturename != "grain_1000_small.jpg") {
                grain = loadImage("grain_1000_small.jpg");
                texturename = "grain_1000_small.jpg";
            }
            // Images larger than 1200 px on a side switch to the big grain. The small grain is
            // restored at the end of effect(), because texturename still names the small file and
            // would not trigger a reload.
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
        // For images up to 640 px the grain value comes from the blue channel instead of red.
        if (max(im2.width, im2.height) <= 640) {
            smallgr = true;
        }
        grain.loadPixels();

        // The slider value is truncated to two decimals, e.g. 1.237 → 123.7 → 123 → 1.23. A value
        // of exactly 1 skips the lens tone step.
        float tgb = parseInt((controlP5.controller("slider_ctl8").value()) * 100) / 100.0f;


        im2.loadPixels();
        xp.loadPixels();
        // M is half the image diagonal, so R never exceeds M. For 640x480, M = sqrt(640² + 480²)/2
        // = 400.
        float M = sqrt(sq(im2.width) + sq(im2.height)) / 2;
        int pixm = im2.width * im2.height;
        print("M=" + M);
        for (int i = 0; i < pixm; i++) {
            // The window title shows progress every 10000 pixels. The final title is also set
            // after the loop, so the i == pixm-1 case is not the only place it is restored.
            if (i % 10000 == 0) {
                frame.setTitle(title + " processing " + parseInt((i) / (pixm + 0.0f) * 100) + "%");
            } else if (i == pixm - 1) {
                frame.setTitle(title + " " + filename);
            }

            int outred = 0;
            int outgreen = 0;
            int outblue = 0;
            int temp = 0;
            float[] hsl = new float[3];
            float h, s, l;

            int pixel = im1.pixels[i];
            int red = parseInt(red(pixel));
            int green = parseInt(green(pixel));
            int blue = parseInt(blue(pixel));
            outred = red;
            outgreen = green;
            outblue = blue;
            int xx = i % im1.width;
            int yy = floor(i / im1.width);
            float R = sqrt(sq(xx - im1.width / 2f) + sq(yy - im1.height / 2f));

            int temp2 = pixel;
            // --- first lens ---
            if (lenstype >= 1) {
                int i1 = cnv(im1, i, 0, 1, 0, 1, 4, 1, 0, 1, 0, 8);
                // lens_exp.png holds one block of 1536 pixels per lenstype: red at offset 0, green
                // at 512, blue at 1024. Example: lenstype 2, green 100 → index 100 + 512 + 3072 =
                // 3684.
                red = (int) red(lens.pixels[constrain((int) (red(i1)), 0, 255) + (lenstype) * (512 * 3)]);
                green = (int) green(lens.pixels[constrain((int) (green(i1)), 0, 255) + 512 + lenstype * (512 * 3)]);
                blue = (int) blue(lens.pixels[constrain((int) (blue(i1)), 0, 255) + 512 + 512 + lenstype * (512 * 3)]);
            }

            // blend towards a blurred copy outside the radius Rh2s
            float Rh2s = val(0, 0, M);
            // Only above 20 does the vignette blend toward a cnv or cnvtai result. Up to 20 it
            // blends toward the untouched pixel.
            if (ctl(2) <= 20) {
                temp = pixel;
            } else if (ctl(2) > 20 && ctl(2) < 120) {
                temp = cnv(im1, i, 1, 2, 1, 2, 2, 2, 1, 2, 1, 14);
            } else {
                temp = cnvtai(im1, i, 1, 2, 1, 2, 2, 2, 1, 2, 1, 14);
            }
            put((ctl(2) == 0) ? red :
                    ((R > Rh2s) ? map(R, Rh2s, M, red, red(temp)) : red), 9);
            // Outside Rh2s the value darkens linearly with radius, up to ctl(1)/6 at the corners.
            put(get(9) - ((R > Rh2s) ? constrain(map(R, Rh2s, M, 0, ctl(1) / 6), 0, ctl(1) / 6) : 0), 9);

            put(get(9), 10);
            // Slot 5 is the value doubled and capped at 255. Slot 0 is 2v−255 floored at 0. v=100
            // gives 200 and 0; v=200 gives 255 and 145.
            put((get(10) + get(10) > 255) ? 255 : (get(10) + get(10)), 5);
            put((get(10) + get(10) < 255) ? 0 : (get(10) * 2.0f - 255), 0);
            // Slot 1 maps R from Rh2s..M onto 0..25500. Slot 3 squares it back into the same
            // range, so halfway out gives 12750 → 6375. Slots 1–3 are filled only in this red
            // pass, and the green and blue passes reuse slot 3.
            put(map(R, Rh2s, M, 0, 255 * 100), 1);
            put(map(get(1), 0, 255 * 100, 0, 255), 2);
            put(get(1) * get(1) / (100 * 255f), 3);
            put((R > Rh2s) ? mix(get(0), get(10), map(get(3), 0, 255 * 100, 0, ctl(1)), 255) : mix(get(5), get(10), map(((Rh2s - R) * (Rh2s - R) / M), 0, Rh2s, 0, ctl(4)), 255), 11);

            // The grain repeats every 1000 px in both directions, so the grain image must be at
            // least 1000x1000. gval and gval2 come from this red pass and are reused for green and
            // blue.
            int grainpix = grain.pixels[xx % 1000 + (yy % 1000) * 1000];
            int gval = parseInt(red(grainpix));
            int gval2 = parseInt(green(grainpix));
            if (smallgr) {
                gval = parseInt(blue(grainpix));
            }
            if (texturetype == 0) {
                // Mixing the grain toward 128 weakens it, since 128 is neutral in the overlay
                // below. Values under 128 in slot 11 multiply and values above screen.
                gval = parseInt(constrain(mix(gval, 128.0f, ctl(3), 255), 0, 255));
                put((get(11) < 128.0f) ? (2.0f * get(11) * gval / 255.0f) : (255.0f - 2.0f * (255.0f - get(11)) * (255 - gval) / 255.0f), 13);
            } else if (texturetype == 1 || texturetype == 2) {
                gval = parseInt(constrain(mix(gval, 0.0f, ctl(3), 255.0f), 0, 255));
                gval2 = parseInt(constrain(mix(gval2, 0.0f, ctl(3), 255) / 2.0f, 0, 255));
                put((get(11) + gval - gval2), 13);
            }
            put(constrain(get(13), 0, 255), 13);
            // A zero grain strength bypasses the texture and passes slot 11 through.
            if (ctl(3) == 0) {
                put(get(11), 13);
            }
            // tone for red curve
            outred = parseInt(mix((get(13) < 128) ? 2 * (map(get(13), 0, 255, 64, 192)) * get(13) / 255f :
                            255 - 2 * (255 - map(get(13), 0, 255, 64, 192)) * (255 - get(13)) / 255f,
                    get(13), ctl(6), 255f));
            // lens
            if (tgb > 1) {
                // The lens tone table starts at index 256 with the same 512-per-channel spacing.
                // tgb < 1 reads a second set 1536 entries further on.
                outred = parseInt(mix(red(lens.pixels[256 + constrain(outred, 0, 255) + 0]),
                        outred, tgb - 1, 0.9f));
            } else if (tgb < 1) {
                outred = parseInt(mix(red(lens.pixels[256 + constrain(outred, 0, 255) + 512 + (512 * 2)]),
                        outred, 1 - tgb, 0.9f));
            }
            // LUT applied
            outred = parseInt(mix(red(xp.pixels[constrain(outred, 0, 255) + (filtertype) * (256 * 3)]),
                    outred, ctl(7), 255));
            if (futamode == 1) {
                // Screen blend: a + b − ab/255, e.g. 100 and 100 → 160.8.
                outred = parseInt(red(futai.pixels[i]) + outred - ((red(futai.pixels[i])) * (
                        outred)) / 255.0f);
            }

            // calculated again for each of r, g and b
            put((ctl(2) == 0) ? green :
                    ((R > Rh2s) ? map(R, Rh2s, M, green, green(temp)) : green), 9);
            put(get(9) - ((R > Rh2s) ? constrain(map(R, Rh2s, M, 0, ctl(1) / 6), 0, ctl(1) / 6) : 0), 9);
            // Only green and blue are shifted by ctl(5): green by +1/12 of it and blue by −1/4.
            put(get(9) + ctl(5) / 12, 10);
            put((get(10) + get(10) > 255) ? 255 : (get(10) + get(10)), 5);
            put((get(10) + get(10) < 255) ? 0 : (get(10) * 2.0f - 255), 0);
            put((R > Rh2s) ? mix(get(0), get(10), map(get(3), 0, 255 * 100, 0, ctl(1)), 255) : mix(get(5), get(10), map(((Rh2s - R) * (Rh2s - R) / M), 0, Rh2s, 0, ctl(4)), 255), 11);
            if (texturetype == 0) {
                put((get(11) < 128.0f) ? (2.0f * get(11) * gval / 255.0f) : (255.0f - 2.0f * (255.0f - get(11)) * (255 - gval) / 255.0f), 13);
            } else if (texturetype == 1 || texturetype == 2) {
                put((get(11) + gval - gval2), 13);
            }
            put(constrain(get(13), 0, 255), 13);
            outgreen = parseInt(mix((get(13) < 128) ? 2 * (map(get(13), 0, 255, 64, 192)) * get(13) / 255f :
                            255 - 2 * (255 - map(get(13), 0, 255, 64, 192)) * (255 - get(13)) / 255f,
                    get(13), ctl(6), 255f));
            if (tgb > 1) {
                outgreen = parseInt(mix(green(lens.pixels[256 + constrain(outgreen, 0, 255) + 512 + 0]),
                        outgreen, tgb - 1, 0.9f));
            } else if (tgb < 1) {
                outgreen = parseInt(mix(green(lens.pixels[256 + constrain(outgreen, 0, 255) + 512 + 1536]),
                        outgreen, 1 - tgb, 0.9f));
            }
            // LUT applied
            outgreen = parseInt(mix(green(xp.pixels[constrain(outgreen, 0, 255) + 256 + (filtertype) * (256 * 3)]),
                    outgreen, ctl(7), 255));
            if (futamode == 1) {
                outgreen = parseInt(green(futai.pixels[i]) + outgreen - (green(futai.pixels[i])) * (outgreen) / 255.0f);
            }

            // calculated again for each of r, g and b
            put((ctl(2) == 0) ? blue :
                    ((R > Rh2s) ? map(R, Rh2s, M, blue, blue(temp)) : blue), 9);
            put(get(9) - ((R > Rh2s) ? constrain(map(R, Rh2s, M, 0, ctl(1) / 6), 0, ctl(1) / 6) : 0), 9);
            put(get(9) - ctl(5) / 4, 10);
            put((get(10) + get(10) > 255) ? 255 : (get(10) + get(10)), 5);
            put((get(10) + get(10) < 255) ? 0 : (get(10) * 2.0f - 255), 0);
            put((R > Rh2s) ? mix(get(0), get(10), map(get(3), 0, 255 * 100, 0, ctl(1)), 255) : mix(get(5), get(10), map(((Rh2s - R) * (Rh2s - R) / M), 0, Rh2s, 0, ctl(4)), 255), 11);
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
            if ((tgb > 1)) {
                outblue = parseInt(mix(blue(lens.pixels[256 + constrain(outblue, 0, 255) + 512 + 512 + 0]),
                        outblue, tgb - 1, 0.9f));
            } else if (tgb < 1) {
                outblue = parseInt(mix(blue(lens.pixels[256 + constrain(outblue, 0, 255) + 512 + 512 + 1536]),
                        outblue, 1 - tgb, 0.9f));
            }
            // LUT
            outblue = parseInt(mix(blue(xp.pixels[constrain(outblue, 0, 255) + 256 + 256 + (filtertype) * (256 * 3)]),
                    outblue, ctl(7), 255));
            if (futamode == 1) {
                outblue = parseInt(blue(futai.pixels[i]) + outblue - (blue(futai.pixels[i])) * (outblue) / 255.0f);
            }

            // 4096
            if (filtertype == 7) {
                // 4096.png is 2048 px wide, in 16x16 tiles of 128x128. Red/2 gives x inside a
                // tile, green/2 gives y, and blue picks the tile. Example: (200,100,37) → tile
                // (5,2) → index 640+100 + 2048·(256+50) = 627428.
                int lutwa = constrain(floor(outred / 2f), 0, 127);
                int lutta = constrain(floor(outgreen / 2f), 0, 127);
                int b = constrain(floor(outblue), 0, 255);
                int hokan1x = (b % 16) * 128;
                int hokan1y = floor(b / 16f) * 128;

                int hokan1ma = img4096.pixels[hokan1x + lutwa + 2048 * (hokan1y + lutta)];
                outred = parseInt(mix(red(hokan1ma), outred, ctl(7), 255));
                outgreen = parseInt(mix(green(hokan1ma), outgreen, ctl(7), 255));
                outblue = parseInt(mix(blue(hokan1ma), outblue, ctl(7), 255));
            }
            // polaroid ver
            if (polamode == 2) {
                outblue = parseInt(outblue * (red(ttv.pixels[i])) / 255.0f);
                outgreen = parseInt(outgreen * (red(ttv.pixels[i])) / 255.0f);
                outred = parseInt(outred * (red(ttv.pixels[i])) / 255.0f);
            }

            // BandlW
            if (filtertype == 6) {
                // Black and white uses the three bw sliders as percent weights. The weighted sum
                // is clamped because the weights may add up to more than 1.
                int temp1 = parseInt(outred * bw0 + outgreen * bw1 + outblue * bw2);
                temp1 = constrain(temp1, 0, 255);
                outred = temp1;
                outgreen = temp1;
                outblue = temp1;
            }

            // satulation
            if (filtertype == 5) {
                hsl = rgb2hsl(outred, outgreen, outblue);
                h = hsl[0];
                s = hsl[1];
                l = hsl[2];
                if (filtertype == 5) {
                    // Filter 5 lowers saturation by 20% in HSL space.
                    s = s * 0.8f;
                } else if (filtertype == 7) {
                    s = s * 0.9f;
                }
                int[] rgb = hsl2rgb(h, s, l);
                outred = rgb[0];
                outgreen = rgb[1];
                outblue = rgb[2];
            }

            temp = color(outred, outgreen, outblue);
            im2.pixels[i] = temp;
        }

        println("time=" + (System.currentTimeMillis() - startTimer));

        // registration
        if (regist == 0 && max(im2.width, im2.height) > 350) {
            demo.loadPixels();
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
                    im2.pixels[x + y * im2.width] = color(
                            red(temppix) + red(tempdemo) / 2.0f,
                            green(temppix) + red(tempdemo) / 2.0f,
                            blue(temppix) + red(tempdemo) / 2.0f);
                }
            }

        }
        im2.updatePixels();    // end pixelloop -------------


        // FILM FILTER ----------------

        if (polamode == 4) {
            frame.setTitle(title + " add frame...");
            PImage demo1 = createImage(im2.width, im2.height, RGB);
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
            scaleHq(demo1, ttvframe, im2.width, im2.height, ttvrot);
            PGraphics da1 = createGraphics(im2.width, im2.height, "processing.core.PGraphics2D");
            da1.beginDraw();
            da1.image(im2, 0, 0);
            da1.blend(demo1, 0, 0, demo1.width, demo1.height, 0, 0, im2.width, im2.height, SCREEN);

            if (max(im2.width, im2.height) > 512) {
                println("hirez");
                // Clearing the hi-res frame and its name forces the next small image to reload
                // filmframe.png.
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
            scaleHq(demo1, ttvframe2, im2.width, im2.height, ttvrot);

            da1.blend(demo1, 0, 0, demo1.width, demo1.height, 0, 0, im2.width, im2.height, MULTIPLY);
            da1.endDraw();

            im2.copy(da1, 0, 0, im2.width, im2.height, 0, 0, im2.width, im2.height);
        }

        if (texturetype == 0 && max(im2.width, im2.height) > 1200) {
            grain = loadImage("grain_1000_small.jpg");
            println("big_grain");
        }

        frame.setTitle(title + " " + filename);
    } // end effects
    // -----
}
