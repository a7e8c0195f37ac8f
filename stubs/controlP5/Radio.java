/*
 * Stand-in for the controlP5 GUI library (see ControlP5.java): a radio, its items stacked one
 * under the other, each a box with its label; its value is the selected item's, -1 with none.
 */
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class Radio extends Controller {
	final int itemWidth, itemHeight, spacing;
	final List<String> labels = new ArrayList<String>();
	final List<Float> values = new ArrayList<Float>();

	Radio(ControlP5 cp5, String name, int x, int y, int itemWidth, int itemHeight, int spacing) {
		super(cp5, name, -1, x, y, 0, 0);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.spacing = spacing;
	}

	public void add(String label, float value) {
		labels.add(label);
		values.add(value);
		cp5.applet.textFont(cp5.font);
		width = Math.max(width, itemWidth + 4 + (int) cp5.applet.textWidth(label));
		height = (labels.size() - 1) * spacing + itemHeight;
	}

	/** Selects the item whose value is the given one. */
	public void setValue(float value) {
		super.setValue(values.contains(value) ? value : -1);
	}

	void draw(PApplet p) {
		for (int i = 0; i < labels.size(); i++) {
			int iy = y + i * spacing;
			box(p, x, iy, itemWidth, itemHeight, p.mouseX >= x && p.mouseX < x + width && p.mouseY >= iy && p.mouseY < iy + itemHeight);
			if (values.get(i) == value) {
				p.fill(colorActive);
				p.rect(x, iy, itemWidth, itemHeight);
			}
			text(p, colorLabel, labels.get(i), x + itemWidth + 4, iy + itemHeight / 2f);
		}
	}

	void press(int mx, int my) {
		int i = (my - y) / spacing;
		if (i < labels.size() && my - y - i * spacing < itemHeight) setValue(values.get(i));
	}
}
