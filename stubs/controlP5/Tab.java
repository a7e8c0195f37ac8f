/*
 * Stand-in for the controlP5 GUI library (see ControlP5.java): a tab, a labelled box in the row at
 * the top left; a click makes it current and, with activateEvent(true), tells the sketch's
 * controlEvent.
 */
package controlP5;

import processing.core.PApplet;

public class Tab extends Controller {
	boolean activateEvent;

	Tab(ControlP5 cp5, String name) {
		super(cp5, name, 0, 0, 0, 0, 16);
	}

	public void activateEvent(boolean activate) {
		activateEvent = activate;
	}

	void draw(PApplet p) {
		box(p, x, y, width, height, hover(p));
		if (cp5.currentTab == this) {
			p.fill(colorActive);
			p.rect(x, y, width, height);
		}
		text(p, colorLabel, label, x + 6, y + height / 2f);
	}

	/** Hiding the current tab makes "default" current. */
	public void hide() {
		super.hide();
		if (cp5.currentTab == this) cp5.currentTab = cp5.tab("default");
	}

	void press(int mx, int my) {
		cp5.currentTab = this;
		if (activateEvent) cp5.controlEvent(this);
	}
}
