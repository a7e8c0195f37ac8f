/*
 * Stand-in for com.sun.image.codec.jpeg, which current JDKs no longer have: only the members that
 * sketch_toycamera_21's savejpg calls, handing the encoding on to the JDK's javax.imageio writer.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
