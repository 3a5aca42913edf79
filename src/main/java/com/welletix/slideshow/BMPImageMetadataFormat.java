/*
 * Declares the allowed shape of the native BMP image metadata tree: a root that may hold
 * BitmapFileHeader, BitmapInfoHeader and ColorTable elements, each with typed attributes carrying
 * defaults, ranges or enumerations. The private constructor registers all of it once. getInstance
 * creates a single shared instance on first call and returns it on every later call.
 */
package com.welletix.slideshow;

import java.util.Arrays;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataFormat;
import javax.imageio.metadata.IIOMetadataFormatImpl;

public class BMPImageMetadataFormat extends IIOMetadataFormatImpl {
	private static IIOMetadataFormat instance = null;
	private BMPImageMetadataFormat() {
		// CHILD_POLICY_SOME lets the root hold any subset of its declared children, in declared
		// order.
		super(BMPImageMetadata.nativeMetadataFormatName,
				CHILD_POLICY_SOME);
	// CHILD_POLICY_EMPTY means the element carries only attributes, never child elements.
	addElement(
			"BitmapFileHeader", BMPImageMetadata.nativeMetadataFormatName,
			CHILD_POLICY_EMPTY);
	addAttribute("BitmapFileHeader", "bfType", DATATYPE_INTEGER,
	true, "BM");
	// Both bounds are inclusive. 4294967295 is the largest unsigned 32-bit value, matching the
	// 4-byte header field.
	addAttribute("BitmapFileHeader", "bfSize", DATATYPE_INTEGER,
	true, null, "0", "4294967295", true, true);
	addAttribute("BitmapFileHeader", "bfReserved1", DATATYPE_INTEGER,
	true, "0");
	addAttribute("BitmapFileHeader", "bfReserved2", DATATYPE_INTEGER,
	true, "0");
	addAttribute("BitmapFileHeader", "bfOffBits", DATATYPE_INTEGER,
	true, null, "0", "4294967295", true, true);
	// Giving 11 as both minimum and maximum declares a repeat policy of exactly 11 children.
	addElement(
			"BitmapInfoHeader", BMPImageMetadata.nativeMetadataFormatName,
			11, 11);
	addAttribute("BitmapInfoHeader", "biSize", DATATYPE_INTEGER,
	true, null, "0", "4294967295", true, true);
	addAttribute("BitmapInfoHeader", "biWidth", DATATYPE_INTEGER,
	true, null, "0", "4294967295", true, true);
	addAttribute("BitmapInfoHeader", "biHeight", DATATYPE_INTEGER,
	true, null, "0", "4294967295", true, true);
	addAttribute("BitmapInfoHeader", "biPlanes", DATATYPE_INTEGER,
	true, "1");
	// Only the strings in BMPImageMetadata.bitCountValues are accepted for this attribute.
	addAttribute("BitmapInfoHeader", "biBitCount", DATATYPE_INTEGER,
	true, null, Arrays.asList(BMPImageMetadata.bitCountValues));
	addAttribute("BitmapInfoHeader", "biCompression",
	DATATYPE_INTEGER, true, null, Arrays.asList(
	BMPImageMetadata.compressionValues));
	addAttribute("BitmapInfoHeader", "biSizeImage", DATATYPE_STRING,
	true, null, "0", "4294967295", true, true);
	addAttribute("BitmapInfoHeader", "biXPelsPerMeter",
	DATATYPE_INTEGER, true, null, "0", "4294967295", true,
	true);
	addAttribute("BitmapInfoHeader", "biYPelsPerMeter",
	DATATYPE_INTEGER, true, null, "0", "4294967295", true,
				true);
	addAttribute("BitmapInfoHeader", "biClrUsed", DATATYPE_INTEGER,
	true, null, "0", "4294967295", true, true);
	addAttribute("BitmapInfoHeader", "biClrImportant",
	DATATYPE_INTEGER, true, null, "0", "4294967295", true,
				true);
	addElement(
			"ColorTable", BMPImageMetadata.nativeMetadataFormatName,
			CHILD_POLICY_EMPTY);
	addAttribute("ColorTable", "sizeOfColorTable", DATATYPE_INTEGER,
	true, null, "0", "16777216", true, true);
	}
	/**
	 * Every element is reported as allowed for every image type.
	 */
	public boolean canNodeAppear(String elementName,
					ImageTypeSpecifier imageType) {
	return true;
	}
	/**
	 * Synchronized, so concurrent first calls cannot build two instances.
	 */
	public static synchronized IIOMetadataFormat getInstance() {
	if (instance == null) {
	instance = new BMPImageMetadataFormat();
	}
	return instance;
	}
}
