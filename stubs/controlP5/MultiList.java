/*
 * Stand-in for the controlP5 GUI library (see ControlP5.java): a list of buttons; a click on one
 * opens or closes its items, a click on an item sends that item's value to the sketch's method of
 * the item's name and closes the list.
 */
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class MultiList extends Controller {
	/** Kept for the sketch; this stand-in's list stays open until a click or close(). */
	public int closeDelay;
	final List<MultiListButton> buttons = new ArrayList<MultiListButton>();

	MultiList(ControlP5 cp5, String name, int x, int y, int w, int h) {
		super(cp5, name, 0, x, y, w, h);
	}

	public MultiListButton add(String name, float value) {
		MultiListButton b = new MultiListButton(cp5, name, value, x, y + height * buttons.size(), width, height);
		buttons.add(b);
		return b;
	}

	public void close() {
		for (MultiListButton b : buttons) b.open = false;
	}

	/** The button or open item under the mouse, or null. */
	MultiListButton at(int mx, int my) {
		for (MultiListButton b : buttons) {
			if (b.inside(mx, my)) return b;
			for (MultiListButton item : b.items) {
				if (b.open && item.inside(mx, my)) return item;
			}
		}
		return null;
	}

	boolean inside(int mx, int my) {
		return at(mx, my) != null;
	}

	void draw(PApplet p) {
		for (MultiListButton b : buttons) {
			drawButton(p, b);
			for (MultiListButton item : b.items) {
				if (b.open) drawButton(p, item);
			}
		}
	}

	void drawButton(PApplet p, MultiListButton b) {
		box(p, b.x, b.y, b.width, b.height - 1, b.hover(p));
		text(p, colorLabel, b.label, b.x + 3, b.y + b.height / 2f);
	}

	void press(int mx, int my) {
		MultiListButton hit = at(mx, my);
		if (buttons.contains(hit)) {
			hit.open = !hit.open;
		} else {
			close();
			cp5.broadcast(hit);
		}
	}
}
