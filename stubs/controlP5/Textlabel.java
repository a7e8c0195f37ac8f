/*
 * Stand-in for the controlP5 GUI library (see ControlP5.java): a text label, its text in its value
 * colour.
 */
package controlP5;

import processing.core.PApplet;

public class Textlabel extends Controller {
	String text;

	Textlabel(ControlP5 cp5, String name, String text, int x, int y) {
		super(cp5, name, 0, x, y, 0, 0);
		this.text = text;
	}

	public void setValue(String text) {
		this.text = text;
	}

	void draw(PApplet p) {
		p.textAlign(PApplet.LEFT, PApplet.TOP);
		text(p, colorValue, text, x, y);
		p.textAlign(PApplet.LEFT, PApplet.CENTER);
	}
}
