package com.welletix.slideshow;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class containing misc. utility methods.
 */

public class CLUtils {

	//-----------------------------------------------------------------------
	// CLASS VARIABLES
	//-----------------------------------------------------------------------

	/** Debug mode. If true, output is printed to console.
	 */
	private static final boolean debug = false;

	/** Empty image.
	 */
	public static final Image emptyImage =
		new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);


	//-----------------------------------------------------------------------
	// METHODS
	//-----------------------------------------------------------------------

	/**
	 * Print <code>text</code> to the console if debug mode is set.
	 *
	 * @param text : <i>String</i> text to be printed.
	 */

	public static void debug(String text) {
		// debug is a constant false, so nothing is printed until it is changed here.
		if(debug)
			System.out.println(text);
	}

	/**
	 * Strip all but the rightmost <code>count</code> characters from
	 * <code>text</code>.
	 *
	 * @param text : <i>String</i> text to be stripped.
	 * @param count : <i>int</i> no. of characters to keep.
	 *
	 * @return <i>String</i> : the stripped text.
	 */

	public static String right(String text, int count) {
		// A count larger than the text returns the whole text, e.g. right("5", 3) is "5"; a
		// negative count makes substring throw.
		int length = text.length();
		if(length < count)
			length = count;
		return text.substring(length - count);
	}

	/**
	 * Get formatted file size string for the specified <code>files</code>.
	 *
	 * @param files : the <i>files</i> to calculate size of.
	 * @param extended : <i>boolean</i> append the exact size in bytes.
	 *
	 * @return <i>String</i> : the formatted string.
	 */

	public static String fileSizeFormat(File[] files, boolean extended) {
	 	// The exact byte tail is built first and only dropped below for sizes under 1024, where
	 	// the plain number is already exact.
	 	String tail = "";
	 	long size = getCommonSize(files);
	 	if(extended)
	 	 	tail = new StringBuffer(" (").append(spacify(size))
	 				.append(" Bytes)").toString();
	 	String unit =  "Bytes";
	 	// Division truncates: 1536 gives "1 kB (1 536 Bytes)", 2047 still gives "1 kB", 1048576
	 	// gives "1 MB".
	 	if(size < 1024)
	 		tail = "";
	 	else if(size < 1048576) {
	 		unit = "kB";
	 		size /= 1024;
	 	}
	 	else {
	 		unit = "MB";
	 		size /= 1048576;
	 	}
	 	return new StringBuffer(spacify(size)).append(" ").append(unit)
	 			.append(tail).toString();
	 }

   /**
	 * Get the common size for the specified <code>files</code>.
	 *
	 * @param files : the <i>files</i> to get size of.
	 *
	 * @return <i>long</i> : common size in bytes.
	 */

	private static long getCommonSize(File[] files) {
		// An empty array sums to 0. File.length() counts a missing file as 0 bytes.
		long size = 0L;
	 	for(int i=0; i<files.length; i++) {
            size += files[i].length();
		}
	 	return size;
	}

	/**
	 * Separate each power of 1000 in <code>size</code> by a space.
	 *
	 * @param size  : <i>long</i> number to be spacified.
	 *
	 * @return <i>String</i> : the spacified number.
	 */

	public static String spacify(long size) {
	 	String rv;
 		// Each recursion level peels off three digits. The "00" prefix plus right(…, 3) pads a
 		// group to three digits, e.g. 1005007 becomes "1 005 007".
 		if(size < 1000)
			rv = Long.toString(size);
		else
			rv = new StringBuffer(spacify(size / 1000)).append(" ")
					.append(right("00" + (size % 1000), 3)).toString();
	 	return rv;
 	}

	/**
	 * Return the description of file type for the specified file.
	 * JPG, GIF and BMP are recognized; all other file types return
	 * "Image format unknown".
	 *
	 * @param f : <i>File</i> - the file to inspect.
	 *
	 * @return <i>String</i> : filetype description.
	 */

	public static String getFiletypeDescription(File f) {
		String name = f.getName();
		// Without a dot, lastIndexOf gives -1 and the whole name is taken as the extension. The
		// comparison is case-sensitive, so "JPG" is unknown.
		String ext = name.substring(name.lastIndexOf(".") + 1);
		if(ext.equals("jpg"))
			return "Joint Picture Experts Group";
		else if(ext.equals("gif"))
			return "Graphics Interchange Format";
		else if(ext.equals("bmp"))
			return "Windows Bitmap";
		else
			return "Image format unknown";
	}

	/**
	 * Get the filetype description for the specified <code>files</code>.
	 * <code>null</code> is returned if the description is not common
	 * to them all.
	 *
	 * @param files : the <i>files</i> which should be checked.
	 *
	 * @return <i>String</i> : the filetype description.
	 */

	public static String getFiletypeDescription(File[] files) {
		// Needs at least one file; an empty array throws. Returns null at the first description
		// that differs.
		String type = getFiletypeDescription(files[0]);
	 	for(int i=0; i<files.length;i++)
	 		if(!type.equals(getFiletypeDescription(files[i]))) {
	 			type = null;
	 			break;
	 		}
	 	return type;
	}

	/**
	 * Return the filetype (= extension) for the specified file,
	 * provided it is a JPG, GIF or BMP file; "logo" otherwise.
	 *
	 * @param f : <i>File</i> - the file to inspect.
	 *
	 * @return <i>String</i> : filetype.
	 */

	private static String getFileType(File f) {
		// Same extension rule as getFiletypeDescription; anything else maps to the "logo" icon
		// name.
		String type = "logo";
		int dot = f.getName().lastIndexOf(".");
		String curType = f.getName().substring(dot + 1);
		if(curType.equals("jpg") || curType.equals("gif") ||
				curType.equals("bmp"))
			type = curType;
		return type;
	}

	/**
	 * Get the icon for the common filetype (= extension) of the specified
	 * <code>files</code>.
	 *
	 * @param files : the <i>files</i> to check.
	 *
	 * @return <i>Icon</i> : icon of the common filetype.
	 */

	public static Icon getCommonTypeIcon(File[] files) {
		// Needs a non-empty array. Mixed types fall back to the "logo" icon, e.g. a jpg plus a
		// gif.
		String type = getFileType(files[0]);
	 	for(int i=1; i<files.length; i++)
	 		if(!type.equals(getFileType(files[i]))) {
	 			type = "logo";
	 			break;
	 		}
    return new ImageIcon(CLUtils.class.getResource(
				new StringBuffer("/icons/").append(type).append(".gif").toString()));
	}

	/**
	 * Return the common directory of the specified <code>files</code> or null
	 * if they don't have a common parent directory.
	 *
	 * @param files : the <i>files</i> to be checked.
	 *
	 * @return <i>String</i> : the common directory.
	 */

	public static String getCommonDirectory(File[] files) {
	 	// An empty array gives null. So does the first file whose parent differs from the first
	 	// file's parent.
	 	if(files.length == 0)
	 		return null;
		String path = files[0].getAbsoluteFile().getParent();
		for(int i=1; i<files.length; i++)
			if(!path.equals(files[i].getAbsoluteFile().getParent())) {
				path = null;
				break;
			}
		return path;
	}

	/**
	 * Replace all occurences of <code>what</code> in <code>text</code> with
	 * the string <code>with</code> and return the resulting string.
	 *
	 * @param text : <i>String</i> text to process.
	 * @param what : <i>String</i> text to search for.
	 * @param with : <i>String</i> replacement text.
	 *
	 * @return <i>String</i> : = <code>text</code> with replacements.
	 */

	public static String replace(String text, String what, String with) {
		// Replaces matches left to right without overlap. The inserted text is never searched
		// again, e.g. replace("aaa", "aa", "b") is "ba".
		int index = text.indexOf(what);
		if(index == -1)
			return text;
		String output = text.substring(0, index);
		output = new StringBuffer(output).append(with).toString();
		// only the rest of the text is searched again
 		output = new StringBuffer(output).append(replace(text.substring(
				index + what.length(),
				text.length()), what, with)).toString();
		return output;
	}
}
