/*
 * Stand-in for com.sun.image.codec.jpeg (see JPEGCodec.java): writes a BufferedImage as JPEG with
 * the param's quality and JFIF density, through the JDK's javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * encode reads whichever param setJPEGEncodeParam set last; until then it uses a default made with
 * the encoder.
 */
public class JPEGImageEncoder {
	static final String FORMAT = "javax_imageio_jpeg_image_1.0";
	final OutputStream out;
	JPEGEncodeParam param = new JPEGEncodeParam();

	JPEGImageEncoder(OutputStream out) {
		this.out = out;
	}

	/**
	 * The image is ignored and each call gives fresh defaults, whereas Sun's codec fits the
	 * default param to the image's colour model.
	 */
	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam(JPEGEncodeParam param) {
		this.param = param;
	}

	public void encode(BufferedImage image) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam write = writer.getDefaultWriteParam();
		write.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		write.setCompressionQuality(param.quality);
		IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), write);
		IIOMetadataNode tree = (IIOMetadataNode) metadata.getAsTree(FORMAT);
		IIOMetadataNode jfif = (IIOMetadataNode) tree.getElementsByTagName("app0JFIF").item(0);
		jfif.setAttribute("resUnits", "" + param.densityUnit);
		jfif.setAttribute("Xdensity", "" + param.xDensity);
		jfif.setAttribute("Ydensity", "" + param.yDensity);
		metadata.setFromTree(FORMAT, tree);
		ImageOutputStream stream = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(stream);
			writer.write(null, new IIOImage(image, null, metadata), write);
		} finally {
			stream.close();
			writer.dispose();
		}
	}
}
