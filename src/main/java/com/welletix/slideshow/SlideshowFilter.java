package com.welletix.slideshow;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for the image files the slideshow shows, or for the
 * files of one extension.
 */
public class SlideshowFilter extends FileFilter {

	private final String[] extensions;
	private final String description;
	private final boolean acceptDirs;

	/**
	 * Accept the image files of the known mime types (UNKNOWN, the last one,
	 * left out) and "jpeg".
	 *
	 * @param acceptDirs : <i>boolean</i> accept directories too.
	 */

	public SlideshowFilter(boolean acceptDirs) {
		MimeType[] mts = MimeType.knownMimeTypes;
		extensions = new String[mts.length];
		StringBuffer desc = new StringBuffer("Images (");
		for (int i = 0; i < mts.length - 1; i++) {
			extensions[i] = mts[i].getShortDesc();
			desc.append("*.").append(extensions[i]).append(", ");
		}
		extensions[mts.length - 1] = "jpeg";
		description = desc.append("*.jpeg)").toString();
		this.acceptDirs = acceptDirs;
	}

	/**
	 * Accept the files with extension <code>extension</code>.
	 *
	 * @param extension : <i>String</i> extension without the dot.
	 * @param description : <i>String</i> description of these files.
	 * @param acceptDirs : <i>boolean</i> accept directories too.
	 */

	public SlideshowFilter(String extension, String description,
			boolean acceptDirs) {
		extensions = new String[] { extension };
		this.description = description;
		this.acceptDirs = acceptDirs;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return acceptDirs;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++)
			if (name.endsWith("." + extensions[i]))
				return true;
		return false;
	}

	public String getDescription() {
		return description;
	}
}
