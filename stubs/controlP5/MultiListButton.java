/*
 * Stand-in for the controlP5 GUI library (see ControlP5.java): a button of a MultiList, which
 * opens its items as a column of buttons of the same size under it.
 */
package controlP5;

import java.util.ArrayList;
import java.util.List;

public class MultiListButton extends Controller {
	final List<MultiListButton> items = new ArrayList<MultiListButton>();
	boolean open;

	MultiListButton(ControlP5 cp5, String name, float value, int x, int y, int w, int h) {
		super(cp5, name, value, x, y, w, h);
	}

	public MultiListButton add(String name, float value) {
		MultiListButton item = new MultiListButton(cp5, name, value, x, y + height * (items.size() + 1), width, height);
		items.add(item);
		return item;
	}
}
