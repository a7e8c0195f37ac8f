/*
 * Stand-in for the controlP5 GUI library (see ControlP5.java): a slider, a bar filled to its value
 * over min..max, set by a press or drag at the mouse x.
 */
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller {
	final float min, max;

	Slider(ControlP5 cp5, String name, float min, float max, float value, int x, int y, int w, int h) {
		super(cp5, name, PApplet.constrain(value, min, max), x, y, w, h);
		this.min = min;
		this.max = max;
	}

	/** This stand-in draws every slider mode the same way. */
	public void setSliderMode(int mode) {
	}

	public void setValue(float value) {
		super.setValue(PApplet.constrain(value, min, max));
	}

	void draw(PApplet p) {
		box(p, x, y, width, height, false);
		p.fill(hover(p) || cp5.pressed == this ? colorActive : colorForeground);
		p.rect(x, y, width * (value - min) / (max - min), height);
		text(p, colorValue, max - min > 10 ? "" + Math.round(value) : PApplet.nf(value, 1, 2), x + 3, y + height / 2f);
		text(p, colorLabel, label, x + width + 4, y + height / 2f);
	}

	void press(int mx, int my) {
		setValue(min + (mx - x) * (max - min) / width);
	}
}
