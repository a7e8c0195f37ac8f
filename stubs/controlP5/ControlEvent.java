/*
 * Stand-in for the controlP5 GUI library (see ControlP5.java): the event the sketch's
 * controlEvent receives.
 */
package controlP5;

public class ControlEvent {
	final Controller source;

	ControlEvent(Controller source) {
		this.source = source;
	}

	public boolean isTab() {
		return source instanceof Tab;
	}

	public Tab tab() {
		return (Tab) source;
	}

	public String name() {
		return source.name;
	}

	public Controller group() {
		return source;
	}
}
