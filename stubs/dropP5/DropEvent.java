/*
 * Stand-in for the dropP5 library (see DropP5.java): one dropped file.
 */
package dropP5;

import java.awt.dnd.DropTargetDropEvent;
import java.io.File;

public class DropEvent {
	final DropTargetDropEvent event;
	final File file;

	DropEvent(DropTargetDropEvent event, File file) {
		this.event = event;
		this.file = file;
	}

	public boolean isFile() {
		return file != null;
	}

	public File file() {
		return file;
	}

	/** A .jpg, .jpeg or .png file: the kinds the sketch opens. */
	public boolean isImage() {
		return file.getName().toLowerCase().matches(".*\\.(jpe?g|png)");
	}

	/** The dropped file's absolute path. */
	public String toString() {
		return file.getAbsolutePath();
	}

	public DropTargetDropEvent dropTargetDropEvent() {
		return event;
	}
}
