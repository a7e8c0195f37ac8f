/*
 * Stand-in for the controlP5 GUI library (see ControlP5.java): a text field, a box with its text
 * and its label under it; a click focuses it, typed keys edit it, Enter sends the text.
 */
package controlP5;

import java.awt.event.KeyEvent;

import processing.core.PApplet;

public class Textfield extends Controller {
	String text = "";
	boolean autoClear = true;

	Textfield(ControlP5 cp5, String name, int x, int y, int w, int h) {
		super(cp5, name, 0, x, y, w, h);
	}

	public void setValue(String text) {
		this.text = text;
		cp5.broadcast(this);
	}

	public String getText() {
		return text;
	}

	String stringValue() {
		return text;
	}

	public void setAutoClear(boolean autoClear) {
		this.autoClear = autoClear;
	}

	void draw(PApplet p) {
		box(p, x, y, width, height, false);
		if (cp5.focus == this) {
			p.fill(colorActive);
			p.rect(x, y + height - 2, width, 2);
		}
		text(p, colorValue, text, x + 3, y + height / 2f);
		text(p, colorLabel, label, x, y + height + 7);
	}

	void press(int mx, int my) {
		cp5.focus = this;
	}

	void key(KeyEvent e) {
		char c = e.getKeyChar();
		if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			if (text.length() > 0) text = text.substring(0, text.length() - 1);
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			cp5.broadcast(this);
			if (autoClear) text = "";
		} else if (c >= ' ' && c != KeyEvent.CHAR_UNDEFINED && c != 127) {
			text += c;
		}
	}
}
