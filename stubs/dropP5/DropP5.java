/*
 * Stand-in for the dropP5 library, which no package registry serves. Written from the calls of
 * sketch_toycamera_21 alone: it makes the applet a drop target for files and hands each dropped
 * file, in order, to the sketch's dropEvent(DropEvent).
 */
package dropP5;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import processing.core.PApplet;

public class DropP5 extends DropTargetAdapter {
	final PApplet applet;

	public DropP5(PApplet applet) {
		this.applet = applet;
		new DropTarget(applet, DnDConstants.ACTION_COPY, this, true);
	}

	public void drop(DropTargetDropEvent event) {
		if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			event.rejectDrop();
			return;
		}
		event.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			Method dropEvent = applet.getClass().getMethod("dropEvent", DropEvent.class);
			for (Object file : files) {
				try {
					dropEvent.invoke(applet, new DropEvent(event, (File) file));
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
				}
			}
			event.dropComplete(true);
		} catch (Exception e) {
			e.printStackTrace();
			event.dropComplete(false);
		}
	}
}
