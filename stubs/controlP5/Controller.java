/*
 * Stand-in for the controlP5 GUI library (see ControlP5.java): what every control has, a name,
 * a label, a box, a value, colours and a tab.
 */
package controlP5;

import processing.core.PApplet;

public class Controller {
	final ControlP5 cp5;
	final String name;
	String label;
	int x, y, width, height;
	float value;
	Tab tab;
	boolean hidden;
	int colorBackground, colorForeground, colorActive, colorLabel = 0xffffffff, colorValue = 0xffffffff;

	Controller(ControlP5 cp5, String name, float value, int x, int y, int w, int h) {
		this.cp5 = cp5;
		this.name = name;
		this.label = name;
		this.value = value;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		colorBackground = cp5.colorBackground;
		colorForeground = cp5.colorForeground;
		colorActive = cp5.colorActive;
	}

	public void setValue(float value) {
		this.value = value;
		cp5.broadcast(this);
	}

	public float value() {
		return value;
	}

	String stringValue() {
		return "" + value;
	}

	public String name() {
		return name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setColorForeground(int color) {
		colorForeground = color;
	}

	public void setColorActive(int color) {
		colorActive = color;
	}

	public void setColorBackground(int color) {
		colorBackground = color;
	}

	public void setColorLabel(int color) {
		colorLabel = color;
	}

	public void setColorValue(int color) {
		colorValue = color;
	}

	public void moveTo(String tabName) {
		tab = cp5.tab(tabName);
	}

	public void hide() {
		hidden = true;
	}

	public void show() {
		hidden = false;
	}

	boolean inside(int mx, int my) {
		return mx >= x && mx < x + width && my >= y && my < y + height;
	}

	boolean hover(PApplet p) {
		return inside(p.mouseX, p.mouseY);
	}

	/** A box in the background colour, or the foreground colour under the mouse. */
	void box(PApplet p, int bx, int by, int bw, int bh, boolean hover) {
		p.fill(hover ? colorForeground : colorBackground);
		p.rect(bx, by, bw, bh);
	}

	void text(PApplet p, int color, String s, float tx, float ty) {
		p.fill(color);
		p.text(s, tx, ty);
	}

	/** A button: a box with its label; a click sends its value. */
	void draw(PApplet p) {
		box(p, x, y, width, height, hover(p));
		text(p, colorLabel, label, x + 3, y + height / 2f);
	}

	void press(int mx, int my) {
		cp5.broadcast(this);
	}
}
