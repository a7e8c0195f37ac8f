/*
 * Stand-in for com.sun.image.codec.jpeg (see JPEGCodec.java): the quality and the JFIF density
 * that the encoder writes.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	float quality = 0.75f;
	int densityUnit = 0, xDensity = 1, yDensity = 1;

	/** The JDK's writer always writes baseline JPEG, so forceBaseline asks for nothing more. */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}

	/** 0 gives the aspect ratio only, 1 dots per inch, 2 dots per centimetre. */
	public void setDensityUnit(int unit) {
		densityUnit = unit;
	}

	public void setXDensity(int density) {
		xDensity = density;
	}

	public void setYDensity(int density) {
		yDensity = density;
	}
}
