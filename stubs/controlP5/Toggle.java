/*
 * Stand-in for the controlP5 GUI library (see ControlP5.java): a toggle, a box filled when on with
 * its label under it; a click flips it between 0 and 1.
 */
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller {
	Toggle(ControlP5 cp5, String name, boolean on, int x, int y, int w, int h) {
		super(cp5, name, on ? 1 : 0, x, y, w, h);
	}

	void draw(PApplet p) {
		box(p, x, y, width, height, hover(p));
		if (value > 0) {
			p.fill(colorActive);
			p.rect(x, y, width, height);
		}
		text(p, colorLabel, label, x, y + height + 7);
	}

	void press(int mx, int my) {
		setValue(value > 0 ? 0 : 1);
	}
}
