/*
 * Holds the header fields and color table of one BMP image as read-only Image I/O metadata. The
 * reader in this package fills the package-private fields while it parses a header, then hands the
 * object out. getAsTree turns those fields into a DOM tree: either the native
 * BitmapFileHeader/BitmapInfoHeader/ColorTable layout, or the standard format built by the
 * inherited getStandardTree. Calls to mergeTree or reset throw instead of changing anything.
 */
package com.welletix.slideshow;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

public class BMPImageMetadata extends IIOMetadata {
	
	/**
	 * Root element name of the native tree. BMPImageMetadataFormat and the reader SPI use this
	 * same constant, so all three stay in step through it.
	 */
	static final String nativeMetadataFormatName =
			"javax_imageio_bmp_image_1.0";
	/**
	 * Enumerated values that BMPImageMetadataFormat declares as the legal settings for biBitCount
	 * and biCompression.
	 */
	static final String[] bitCountValues = {
		"1", "4", "8", "24"
	};
	static final String[] compressionValues = {
		"BI_RGB", "BI_RLE8", "BI_RLE4"
	};
	/**
	 * Header values as read from the stream. The 4-byte unsigned fields use long, so values above
	 * Integer.MAX_VALUE stay positive.
	 */
	long bfSize;
	int bfReserved1;
	int bfReserved2;
	long bfOffBits;
	long biSize;
	int biWidth;
	int biHeight;
	short biPlanes;
	int biBitCount;
	int biCompression;
	int biSizeImage;
	int biXPelsPerMeter;
	int biYPelsPerMeter;
	int biClrUsed;
	int biClrImportant;
	/**
	 * One int per palette entry. When this is null, getNativeTree emits no ColorTable node.
	 */
	int [] colorTable;
	
	public BMPImageMetadata() {
		// Passing true declares the standard metadata format supported, which is what lets
		// getAsTree serve the standard format name.
		super(true, nativeMetadataFormatName,
				"com.welletix.slideshow.BMPImageMetadataFormat",
				null, null);
	}
	
	// Returns an IIOMetadataNode representing the metadata grouped by standard
	// metadata format name or the native metadata format for the plug - in.
	public Node getAsTree(String formatName) {
		// Matching is exact and case-sensitive. Any name other than these two is rejected.
		if (formatName.equals(nativeMetadataFormatName)) {
			return getNativeTree();
		} else if (formatName.equals(IIOMetadataFormatImpl.standardMetadataFormatName)) {
			return getStandardTree();
		} else {
			throw new IllegalArgumentException("Not a recognized format!");
		}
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
	
	// Returns an IIOMetadataNode representing the native tree.
	private Node getNativeTree() {
		IIOMetadataNode node;
		IIOMetadataNode root = new IIOMetadataNode(nativeMetadataFormatName);
		node = new IIOMetadataNode("BitmapFileHeader");
		// bfType is always written as "BM" rather than taken from a stored field.
		node.setAttribute("bfType", "BM");
		node.setAttribute("bfSize", Long.toString(bfSize));
		node.setAttribute("bfReserved1", Integer.toString(bfReserved1));
		node.setAttribute("bfReserved2", Integer.toString(bfReserved2));
		node.setAttribute("bfOffBits", Long.toString(bfOffBits));
		root.appendChild(node);
		node = new IIOMetadataNode("BitmapInfoHeader");
		node.setAttribute("biSize", Long.toString(biSize));
		node.setAttribute("biWidth", Integer.toString(biWidth));
		node.setAttribute("biHeight", Integer.toString(biHeight));
		node.setAttribute("biPlanes", Short.toString(biPlanes));
		node.setAttribute("biBitCount", Integer.toString(biBitCount));
		node.setAttribute("biCompression", Integer.toString(biCompression));
		node.setAttribute("biSizeImage", Integer.toString(biSizeImage));
		node.setAttribute("biXPelsPerMeter", Integer.toString(biXPelsPerMeter));
		node.setAttribute("biYPelsPerMeter", Integer.toString(biYPelsPerMeter));
		node.setAttribute("biClrUsed", Integer.toString(biClrUsed));
		node.setAttribute("biClrImportant", Integer.toString(biClrImportant));
		root.appendChild(node);
		if (colorTable != null) {
			node = new IIOMetadataNode("ColorTable");
			// With a four-entry table, sizeOfColorTable is "4" and the children are indexed 0 to
			// 3, each Value being that entry printed as a signed decimal int.
			int numEntries = colorTable.length;
			node.setAttribute("sizeOfColorTable",
					Integer.toString(numEntries));
			for (int i = 0; i < numEntries; i++) {
				IIOMetadataNode colorEntry = new IIOMetadataNode("ColorTableEntry");
				colorEntry.setAttribute("index", Integer.toString(i));
				colorEntry.setAttribute("Value", Integer.toString(colorTable[i]));
				node.appendChild(colorEntry);
			}
			root.appendChild(node);
		}
		return root;
	}

}
