/*
 * Stand-in for the controlP5 GUI library, which no package registry serves. Written from the calls
 * of sketch_toycamera_21 alone: it holds the controllers and tabs, draws them after the sketch's
 * draw(), and turns mouse and key input into value changes that reach the sketch's methods.
 */
package controlP5;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;

/**
 * Keeps controllers and tabs in the order they were made; draw and mouseEvent walk them tabs
 * first. A press goes to the first visible one under the mouse, and the pressed and focus fields
 * carry later slider drags and key presses to it.
 */
public class ControlP5 {
	final PApplet applet;
	final List<Controller> controllers = new ArrayList<Controller>();
	final List<Tab> tabs = new ArrayList<Tab>();
	Tab currentTab;
	Controller pressed;
	Textfield focus;
	int colorBackground = 0xff1e3a4c, colorForeground = 0xff2f6f8f, colorActive = 0xff4fb0d8;
	final PFont font;

	public ControlP5(PApplet applet) {
		this.applet = applet;
		font = applet.createFont("SansSerif", 10);
		currentTab = tab("default");
		applet.registerDraw(this);
		applet.registerMouseEvent(this);
		applet.registerKeyEvent(this);
	}

	<C extends Controller> C add(C c) {
		c.tab = tab("default");
		controllers.add(c);
		return c;
	}

	public Slider addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
		return add(new Slider(this, name, min, max, value, x, y, w, h));
	}

	public Radio addRadio(String name, int x, int y) {
		return addRadio(name, x, y, 10, 10, 14);
	}

	public Radio addRadio(String name, int x, int y, int itemWidth, int itemHeight, int spacing) {
		return add(new Radio(this, name, x, y, itemWidth, itemHeight, spacing));
	}

	public MultiList addMultiList(String name, int x, int y, int w, int h) {
		return add(new MultiList(this, name, x, y, w, h));
	}

	public Toggle addToggle(String name, boolean on, float x, float y, int w, int h) {
		return add(new Toggle(this, name, on, (int) x, (int) y, w, h));
	}

	public Controller addButton(String name, float value, int x, int y, int w, int h) {
		return add(new Controller(this, name, value, x, y, w, h));
	}

	public Textfield addTextfield(String name, int x, int y, int w, int h) {
		return add(new Textfield(this, name, x, y, w, h));
	}

	public Textlabel addTextlabel(String name, String text, int x, int y) {
		return add(new Textlabel(this, name, text, x, y));
	}

	public Controller controller(String name) {
		for (Controller c : controllers) {
			if (c.name.equals(name)) return c;
		}
		return null;
	}

	/** The tab of that name, made on first use. */
	public Tab tab(String name) {
		for (Tab t : tabs) {
			if (t.name.equals(name)) return t;
		}
		Tab t = new Tab(this, name);
		tabs.add(t);
		return t;
	}

	/** This stand-in has a single window: the applet's. */
	public ControlP5 window(PApplet applet) {
		return this;
	}

	public Tab currentTab() {
		return currentTab;
	}

	public void setColorBackground(int color) {
		colorBackground = color;
		for (Controller c : all()) c.colorBackground = color;
	}

	public void setColorActive(int color) {
		colorActive = color;
		for (Controller c : all()) c.colorActive = color;
	}

	List<Controller> all() {
		List<Controller> all = new ArrayList<Controller>(tabs);
		all.addAll(controllers);
		return all;
	}

	/** Calls the sketch's own method named like the controller, with the value its parameter takes. */
	void broadcast(Controller c) {
		// Only methods declared on the sketch's own class are matched, and no field is set,
		// whereas controlP5 also sets a sketch field of the controller's name and sends every
		// change to controlEvent.
		for (Method m : applet.getClass().getDeclaredMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(c.name) || types.length > 1) continue;
			Object[] args = types.length == 0 ? new Object[0]
					: types[0] == float.class ? new Object[] { c.value }
					: types[0] == int.class ? new Object[] { (int) c.value }
					: types[0] == String.class ? new Object[] { c.stringValue() } : null;
			if (args != null) {
				invoke(m, args);
				return;
			}
		}
	}

	void invoke(Method m, Object[] args) {
		try {
			m.invoke(applet, args);
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void controlEvent(Tab tab) {
		try {
			invoke(applet.getClass().getMethod("controlEvent", ControlEvent.class), new Object[] { new ControlEvent(tab) });
		} catch (NoSuchMethodException e) {
			// the sketch takes no events
		}
	}

	/** Lays out the row of visible tabs at the top left. */
	void layoutTabs() {
		applet.textFont(font);
		int x = 1;
		for (Tab t : tabs) {
			if (t.hidden) continue;
			t.x = x;
			t.width = (int) applet.textWidth(t.label) + 12;
			x += t.width + 2;
		}
	}

	boolean shown(Controller c) {
		return !c.hidden && c.tab == currentTab && !currentTab.hidden;
	}

	/** Under the applet's lock, as the sketch's draw() and effect(), which share its colour state. */
	public void draw() {
		synchronized (applet) {
			applet.pushStyle();
			applet.rectMode(PApplet.CORNER);
			applet.noStroke();
			layoutTabs();
			applet.textAlign(PApplet.LEFT, PApplet.CENTER);
			for (Tab t : tabs) {
				if (!t.hidden) t.draw(applet);
			}
			for (Controller c : controllers) {
				if (shown(c)) c.draw(applet);
			}
			applet.popStyle();
		}
	}

	public void mouseEvent(MouseEvent e) {
		int mx = e.getX(), my = e.getY();
		if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) {
			pressed = null;
			focus = null;
			layoutTabs();
			for (Tab t : tabs) {
				if (!t.hidden && t.inside(mx, my)) {
					t.press(mx, my);
					return;
				}
			}
			for (Controller c : controllers) {
				if (shown(c) && c.inside(mx, my)) {
					pressed = c;
					c.press(mx, my);
					return;
				}
			}
		} else if (e.getID() == MouseEvent.MOUSE_DRAGGED && pressed instanceof Slider) {
			pressed.press(mx, my);
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			pressed = null;
		}
	}

	public void keyEvent(KeyEvent e) {
		if (focus != null && e.getID() == KeyEvent.KEY_PRESSED) focus.key(e);
	}
}
