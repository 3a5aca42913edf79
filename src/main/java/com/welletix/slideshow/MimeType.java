/*
 * Describes an image format by description, MIME type string and short name. It also picks one of
 * the predefined instances from two 16-bit values taken from the start of a file. Equality and
 * hashing use only the MIME type string.
 */
package com.welletix.slideshow;

public final class MimeType {

	private String description;
	private String type;
	private String shortDesc;
	
	public static MimeType BMP = new MimeType("Windows Bitmap",
			"image/bmp", "bmp");
	
	public static MimeType GIF = new MimeType("Graphics Interchange Format",
			"image/gif", "gif");
	
	public static MimeType JPG = new MimeType("Joint Picture Experts Group",
			"image/jpeg", "jpg");
	
	public static MimeType PNG = new MimeType("Portable Network Graphics", 
			"image/png", "png");
	
	public static MimeType UNKNOWN = new MimeType("Unknown type", "unknown",
			"unknown");
	
	public static MimeType[] knownMimeTypes = { BMP, GIF, JPG, PNG, UNKNOWN };
	
	/**
	 * The short name is set to the type string, and the description is empty.
	 */
	public MimeType(String type) {
		this("", type, type);
	}
	
	public MimeType(String description, String type, String shortDesc) {
		this.description = description;
		this.type = type;
		this.shortDesc = shortDesc;
	}
	
	/**
	 * BMP and JPG are recognized from magNum[0] alone, while GIF and PNG need both entries to
	 * match. The checks run in order, and anything unmatched gives UNKNOWN.
	 */
	public static MimeType getMimeType(int[] magNum) {
		MimeType mt = UNKNOWN;
		if(magNum[0] == 0x424D)
			mt = BMP;
		else if(magNum[0] == 0x4749
				&& magNum[1] == 0x4638)
			mt = GIF;
		else if(magNum[0] == 0xFFD8)
			mt = JPG;
		else if(magNum[0] == 0x8950
				&& magNum[1] == 0x4E47)
			mt = PNG;
		return mt;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getShortDesc() {
		return shortDesc;
	}
	
	public String getType() {
		return type;
	}
	
	public boolean equals(Object o) {
		// Any argument that is not a MimeType falls back to identity comparison. Two instances
		// with the same type string are equal even if their descriptions differ, which agrees with
		// hashCode.
		if(! getClass().isInstance(o)) {
			return super.equals(o);
		}
		else {
			return type.equals(((MimeType) o).getType());
		}
	}

	public int hashCode() {
		return type.hashCode();
	}
}
