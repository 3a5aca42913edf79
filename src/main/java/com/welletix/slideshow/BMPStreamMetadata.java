package com.welletix.slideshow;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

public class BMPStreamMetadata extends IIOMetadata {
	
	// The version identifier for the BMP Metadata format.
	static final String nativeMetadataFormatName =
			"javax_imageio_bmp_image_1.0";
	
	public BMPStreamMetadata() {
		super(
				true, nativeMetadataFormatName,
				"com.welletix.slideshow.BMPStreamMetadataFormat",
				null, null);
	}
	
	// Returns a tree whose root node is a IIOMetadataNode named
	// "javax_imageio_bmp_image_1.0" with no children, regardless of
	// formatName.
	public Node getAsTree(String formatName) {
		return new IIOMetadataNode(nativeMetadataFormatName);
	}
	
	// Returns true, since this object does not support the mergeTree and reset
	// methods.
	public boolean isReadOnly() {
		return true;
	}
	
	// Throws IllegalStateException, since the isReadOnly method returns true.
	public void mergeTree(String formatName, Node root)
		throws IIOInvalidTreeException {
			throw new IllegalStateException("Metadata is read-only!");
	}
	
	// Throws IllegalStateException, since the isReadOnly method returns true.
	public void reset() {
		throw new IllegalStateException("Metadata is read-only!");
	}
}
