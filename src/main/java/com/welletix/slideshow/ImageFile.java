package com.welletix.slideshow;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;

/**
 * File that reads its image type and pixel size from the file header on construction.
 */
public class ImageFile extends File {


	//---------------------------------------------------------------------
	// MEMBER
	//---------------------------------------------------------------------

	/**
	 * Local reference to previous entry in filelist.
	 */

	protected ImageFile previous;

	/**
	 * Local MimeType.
	 */

	private MimeType mt;

  /**
   * Icon representing this ImageFile.
   */

	protected Icon icon;

  /**
   * Small version of <code>icon</code>.
   */

 	protected Icon smallIcon;


	//---------------------------------------------------------------------
	// Width & Height
	//---------------------------------------------------------------------

	private int width;
	private int height;


	//---------------------------------------------------------------------
	// CONSTRUCTORS
	//---------------------------------------------------------------------

	/**
	 * Creates a new instance of ImageFile
	 */

	public ImageFile(String path) {
		super(path);

		// For directories, mt stays null, the size stays 0x0, and no icons are set.
		if(isDirectory())
			return;
		// Holds the first four bytes as two big-endian 16-bit values.
		int[] magNum = new int[2];
		mt = MimeType.UNKNOWN;
		try (ImageInputStream stream = new FileImageInputStream(this)) {
			// read magic number
			magNum[0] = stream.readUnsignedByte() << 8 |
					stream.readUnsignedByte();
			magNum[1] = stream.readUnsignedByte() << 8 |
					stream.readUnsignedByte();
			
			// assign corresponding mime type
			mt = MimeType.getMimeType(magNum);
			// determine width and height
			if(mt == MimeType.BMP) {
				// Four bytes are read, so skipping 14 reaches offset 18, where the BMP info header
				// keeps width and height as little-endian 32-bit ints.
				stream.setByteOrder(ByteOrder.LITTLE_ENDIAN);
				stream.skipBytes(14);
				width = stream.readInt();
				height = stream.readInt();
			}
			else if(mt == MimeType.GIF) {
				// 4 + 2 bytes reach offset 6, the GIF logical screen width and height, stored as
				// little-endian 16-bit values.
				stream.setByteOrder(ByteOrder.LITTLE_ENDIAN);
				stream.skipBytes(2);
				width = stream.readUnsignedShort();
				height = stream.readUnsignedShort();
			}
			else if(mt == MimeType.JPG) {
				stream.setByteOrder(ByteOrder.BIG_ENDIAN);
				// magNum[1] is 0xFF plus the first segment marker; % 256 keeps the marker. Each
				// segment length counts its own 2 bytes, hence the -2. The scan then runs to the
				// next 0xFF and reads the following marker.
				short segType = (short)(magNum[1] % 256);
				while(! isJPGSOF(segType)) {
					int skip = stream.readUnsignedShort() - 2;
					stream.skipBytes(skip);
					while(stream.readUnsignedByte() != 0xFF);
					segType = (short)stream.readUnsignedByte();
				}
				// Skips the SOF length (2 bytes) and precision (1 byte). JPEG stores height before
				// width.
				stream.skipBytes(3);
				height = stream.readUnsignedShort();
				width = stream.readUnsignedShort();
			}
			else if(mt == MimeType.PNG) {
				stream.setByteOrder(ByteOrder.BIG_ENDIAN);
				// 4 + 12 bytes reach offset 16, the IHDR width and height, stored as big-endian
				// ints.
				stream.skipBytes(12);
				width = stream.readInt();
				height = stream.readInt();
			}
		} catch (IOException ioex) {
			// On a read error, any size not yet read stays 0. The icons are still assigned below.
			System.err.println(this);
			ioex.printStackTrace();
		}
		icon = Slideshow.getTypeIcon(this);
		smallIcon = Slideshow.getSmallTypeIcon(this);
	}

	/**
	 * SOF markers are 0xC0 to 0xCF, except 0xC4, 0xC8 and 0xCC, which mark other segments.
	 */
	private boolean isJPGSOF(short marker) {
		if (marker < 0xc0 || marker > 0xcf)
			return false;
		switch (marker) {
    	case 0xc4:
    	case 0xc8:
    	case 0xcc:
				return false;
      default:
				return true;
		}
	}


	//---------------------------------------------------------------------
	// METHODS
	//---------------------------------------------------------------------

	/**
   * Get the icon for this file.
   */

  public Icon getIcon() {
  	return icon;
 	}

  /**
   * Get the small icon for this file.
   */

	public Icon getSmallIcon() {
 		return smallIcon;
  }

  /**
   * Get the file name (overriding File.toString()).
   */

  public String toString() {
    return getName();
  }

	/**
  * Sets the previous entry in the filelist.
  * @param prev previous entry in filelist
  */

	public void setPrevious(ImageFile prev) {
		previous = prev;
	}

	/**
	 * Returns the previous entry in the filelist.
	 * @return previous entry in filelist
	 */

	public ImageFile getPrevious() {
		return previous;
	}

	/**
	 * Null for directories; UNKNOWN for unrecognised headers.
	 */
	public MimeType getMimeType() {
		return mt;
	}
	
	public Dimension getSize() {
		return new Dimension(width, height);
	}
	
	/**
	 * Get formatted file size string for <code>this</code>file.
	 *
	 * @param extended : <i>boolean</i> append the exact size in bytes.
	 *
	 * @return <i>String</i> : the formatted string.
	 */

	public String fileSizeFormat(boolean extended) {
	 	String tail = "";
	 	long size = length();
	 	if(extended)
	 	 	tail = new StringBuffer(" (").append(CLUtils.spacify(size))
	 				.append(" Bytes)").toString();
	 	String unit =  "Bytes";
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
	 	return new StringBuffer(CLUtils.spacify(size))
	 			.append(" ").append(unit).append(tail).toString();
	 }

	/**
	 * Compare this ImageFile object to the specified <i>imgFile</i>
	 * by file name.
	 *
	 * @param imgFile : <i>ImageFile</i> object to compare to.
	 *
	 * @return <i>int</i> : comparison value.
	 */

	public int compareTo(ImageFile imgFile) {
    	// Compares names, case-sensitively, and the same name in other folders by path.
    	int c = getName().compareTo(imgFile.getName());
    	return c != 0 ? c : getAbsoluteFile().compareTo(imgFile.getAbsoluteFile());
 	}

  public int compareTo(File o) {
    // Any File that is not an ImageFile throws ClassCastException.
    return compareTo((ImageFile)o);
  }
  
  public int getHeight() {
  	return height;
  }
  
  public int getWidth() {
  	return width;
  }
}
