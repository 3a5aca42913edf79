package com.welletix.slideshow;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class BMPImageReaderSpi extends ImageReaderSpi {
	
	// The String names to associate with this provider.
	static final String [] names = { "BMP", "bmp" };
	
	// File suffixes associated with this format.
	static final String [] suffixes = { "BMP", "bmp" };
	
	// MIME types associated with this format.
	static final String [] MIMETypes = { "image/bmp" };
	
	public BMPImageReaderSpi() {
		super(
				"Sample Vendor",
				"02.12.21",
				names,
				suffixes,
				MIMETypes,
				"com.welletix.slideshow.BMPImageReader",
				STANDARD_INPUT_TYPE,
				null, // no image writer
				true, // supports standard stream metadata
				"javax_imageio_bmp_stream_1.0",
				"com.welletix.slideshow.BMPStreamMetadataFormat",
				null, null, // no extra stream formats
				true, // supports standard image metadata
				BMPImageMetadata.nativeMetadataFormatName,
				"com.welletix.slideshow.BMPImageMetadataFormat",
				null, null // no extra image formats
				);
	}
	
	// Returns "Standard BMP image reader."
	public String getDescription(Locale locale) {
		return "Standard BMP image reader";
	}
	
	// Returns a boolean indicating whether the ImageInputStream is a BMP file.
	// The first two bytes of any BMP file must be 'B' and 'M'.
	public boolean canDecodeInput(Object input) throws IOException {
		if (!(input instanceof ImageInputStream)) {
			return false;
		}
		ImageInputStream stream = (ImageInputStream) input;
		byte [] b = new byte[2];
		stream.mark();
		stream.readFully(b);
		stream.reset();
		if (b[0] != (byte) 'B' ||
			b[1] != (byte) 'M') {
			return false;
		}
		return true;
	}
	
	// Returns a new BMPImageReader instance.
	public ImageReader createReaderInstance(Object extension) throws IOException {
		return new BMPImageReader(this);
	}
}
