package com.welletix.slideshow;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class BMPImageReader extends ImageReader {
	
	// Input stream this reader is currently tied to, or null if not tied to any.
	ImageInputStream stream;
	
	// Width of image.
	int width;
	
	// Height of image.
	int height;
	
	// Number of bits used to represent pixel color in image.
	int bitCount;
	
	// Compression algorithm used by image, or BI_RGB if not compressed.
	int compression;
	
	int [] colorTable;
	int valuesPerPixel;
	int pixelsPerByte;
	int log;
	int bytesPerRow;
	int bytesPerPixel;
	boolean gotHeader;
	BMPStreamMetadata streamMetadata;
	BMPImageMetadata imageMetadata;
	BufferedImage theImage;
	static final int TYPE = BufferedImage.TYPE_INT_RGB;
	
	public BMPImageReader(ImageReaderSpi originatingProvider) {
		super(originatingProvider);
	}
	
	public BufferedImage read(int imageIndex, ImageReadParam param)
		throws IOException {
			
		if (imageIndex != 0) {
			throw new IllegalArgumentException("Only one image in stream!");
		}
		readHeader();
		processImageStarted(imageIndex);
		theImage = getDestination(param,
				getImageTypes(imageIndex), imageMetadata.biWidth,
				imageMetadata.biHeight);
		readImageData();
		processImageComplete();
		return theImage;
	}
	
	public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
		readHeader();
		return imageMetadata;
	}
	
	// Returns null for stream metadata.
	public IIOMetadata getStreamMetadata() {
		return streamMetadata;
	}
	
	// Returns an Iterator containing a single entry with the image type TYPE,
	// regardless of the imageIndex.
	public Iterator getImageTypes(int imageIndex) {
		List types = new ArrayList();
		types.add(ImageTypeSpecifier.createFromBufferedImageType(
				TYPE));
		return types.iterator();
	}
	
	// Returns the instance variable 'height', read from the header.
	public int getHeight(int imageIndex) throws IOException {
		readHeader();
		return height;
	}
	
	// Returns the instance variable 'width', read from the header.
	public int getWidth(int imageIndex) throws IOException {
		readHeader();
		return width;
	}
	
	// Always returns 1.
	public int getNumImages(boolean allowSearch) {
		return 1;
	}
	
	public void setInput(Object input, boolean seekForwardOnly,
					boolean ignoreMetadata) {
		super.setInput(input, seekForwardOnly, ignoreMetadata);
		if (input != null) {
			if (!(input instanceof ImageInputStream)) {
				throw new IllegalArgumentException("not an ImageInputStream!");
			}
			stream = (ImageInputStream) input;
		} else {
			stream = null;
		}
		resetStreamSettings();
	}
	
	private void readHeader() throws IIOException {
		if (gotHeader) {
			return;
		}
		if (stream == null) {
			throw new IllegalStateException("Input not set!");
		}
		try {
			long start = stream.getStreamPosition();
			imageMetadata = new BMPImageMetadata();
			stream.setByteOrder(ByteOrder.LITTLE_ENDIAN);
			// read 2-byte signature
			byte [] signature = new byte[2];
			stream.readFully(signature);
			// read 4-byte file size
			long filesize = stream.readUnsignedInt();
			if (filesize == 0) {
				throw new IIOException("File size is zero");
			}
			imageMetadata.bfSize = filesize;
			imageMetadata.bfReserved1 = stream.readUnsignedShort();
			imageMetadata.bfReserved2 = stream.readUnsignedShort();
			// read 4-byte unsigned bits offset of pixels
			long bitsOffset = stream.readUnsignedInt();
			imageMetadata.bfOffBits = bitsOffset;
			// read 4-byte unsigned header size
			long headerSize = stream.readUnsignedInt();
			imageMetadata.biSize = headerSize;
			// read 4-byte width
			width = stream.readInt();
			imageMetadata.biWidth = width;
			// read 4-byte height
			height = stream.readInt();
			imageMetadata.biHeight = height;
			if (width <= 0 || height <= 0) {
				throw new IIOException("Invalid image dimensions: " + width +
					" x " + height);
			}
			// read 2-byte planes value
			imageMetadata.biPlanes = stream.readShort();
			// read 2-byte bit count
			bitCount = stream.readUnsignedShort();
			if (bitCount != 1 && bitCount != 2 && bitCount != 4 && bitCount != 8 &&
				bitCount != 16 && bitCount != 24 && bitCount != 32) {
				throw new IIOException("Unsupported bit count: " + bitCount);
			}
			imageMetadata.biBitCount = bitCount;
			// read 4-byte compression value
			compression = stream.readInt();
			imageMetadata.biCompression = compression;
			// read 4-byte sizeimage value
			int sizeImage = stream.readInt();
			imageMetadata.biSizeImage = sizeImage;
			// read 4-byte x pixels per meter
			imageMetadata.biXPelsPerMeter = stream.readInt();
			// read 4-byte y pixels per meter
			imageMetadata.biYPelsPerMeter = stream.readInt();
			// read 4-byte color count (actual number in image, not just theoretical)
			int clrUsed = stream.readInt();
			if (clrUsed == 0) {
				clrUsed = 1 << bitCount; // Default value
			}
			if (bitCount < 16 && (clrUsed < 0 || clrUsed > 1 << bitCount)) {
				throw new IIOException("Invalid color count: " + clrUsed);
			}
			imageMetadata.biClrUsed = clrUsed;
			if (bitCount < 16) {
				colorTable = new int[1 << bitCount];
			}
			// read 4-byte important color count
			imageMetadata.biClrImportant = stream.readInt();
			// read color table if present, after the info header of its size
			if (bitCount < 16) {
				stream.seek(start + 14 + headerSize);
				stream.readFully(colorTable, 0, clrUsed);
				imageMetadata.colorTable = Arrays.copyOf(colorTable, clrUsed);
			}
			valuesPerPixel = 1 << bitCount;
			if (bitCount < 16) {
				pixelsPerByte = 8 / bitCount;
			} else {
				bytesPerPixel = bitCount >> 3;
			}
			if ((long) width * Math.max(2, bytesPerPixel) > Integer.MAX_VALUE) {
				throw new IIOException("Image width too large: " + width);
			}
			log = 0;
			int p = pixelsPerByte >> 1;
			while (p != 0) {
				log++;
				p >>= 1;
			}
			bytesPerRow = width + pixelsPerByte - 1 >> log;
			// the pixels start at their offset, past any color masks
			stream.seek(start + bitsOffset);
		} catch (IOException e) {
			throw new IIOException("Error reading header", e);
		}
		gotHeader = true;
	}
	
	private void readImageData() throws IOException {
		if (bitCount > 16) {
			read3or4ByteImage();
		} else if (bitCount == 16) {
			read2ByteImage();
		} else if (compression == 0) { // BI_RGB, uncompressed
			readByteImage();
		} else if (bitCount == 8) {
			read8BitCompressedImage();
		} else if (bitCount == 4) {
			read4BitCompressedImage();
		}
	}
	
	private void read4BitCompressedImage() throws IOException {
		int col = 0;
		int row = 0;
		int command;
		int argument;
		int [] colorBuf = new int[2];
		byte [] byteBuf = new byte[bytesPerRow];
		// rowBuf is used for setRGB
		int [] rowBuf = new int[width];
		int byteOffset;
		int offset;
		int bitBufInt = 0;
		do {
			command = stream.readUnsignedByte();
			argument = stream.readUnsignedByte();
			if (command != 0) {
				// Encoded mode
				colorBuf[0] = colorTable[argument >> 4];
				colorBuf[1] = colorTable[argument % 0x10];
				for (int i = 0; i < command; i++) {
					if (col >= width) {
						break;
					}
					rowBuf[col++] = colorBuf[i % 2];
				}
				continue;
			}
			switch (argument) {
				case 0:
					// End of line marker
					if (row >= height) {
						return;
					}
					if (abortRequested()) {
						return;
					}
					theImage.setRGB(0, height - row - 1, width, 1, rowBuf, 0, width);
					col = 0;
					row++;
					processImageProgress(100.0F * row / height);
					break;
				case 1:
					//end of image marker; a row it ends is written first
					if (col > 0 && row < height) {
						theImage.setRGB(0, height - row - 1, width, 1, rowBuf, 0, width);
					}
					return;
				case 2:
					//delta marker
					int dx = stream.readUnsignedByte();
					int dy = stream.readUnsignedByte();
					if (dy > 0 && row < height) {
						writeDeltaRow(rowBuf, col, row);
					}
					col += dx;
					row += dy;
					System.out.println("Moving " + dx + " right and " + dy +
						" down.");
					break;
				default:
					//absolute mode
					int maxBytes = Math.max(0, Math.min(argument, width - col));
					stream.readFully(byteBuf, 0, (maxBytes + 1) / 2);
					for (int i = 0; i < maxBytes; i++) {
						byteOffset = i % pixelsPerByte * bitCount;
						if (byteOffset == 0) {
							bitBufInt = 0xFF & byteBuf[i >> log];
						}
						rowBuf[col++] = colorTable[(bitBufInt >> 8 - bitCount - byteOffset) %
							valuesPerPixel];
					}
					offset = ((argument + 1) / 2) % 2;
					stream.skipBytes(offset);
					break;
		} // command switch
	} while (true);
}

private void read8BitCompressedImage() throws IOException {
	int col = 0;
	int row = 0;
	int command;
	int argument;
	int i;
	int dx;
	int dy;
	// rowBuf is used for setRGB
	int [] rowBuf = new int[width];
	byte [] byteBuf = new byte[bytesPerRow];
	do {
		command = stream.readUnsignedByte();
		argument = stream.readUnsignedByte();
		if (command != 0) { // encoded mode
			int end = Math.min(col + command, width);
			if (col < end) {
				Arrays.fill(rowBuf, col, end, colorTable[argument]);
			}
			col += command;
			continue;
		}
		switch (argument) {
			case 0: // end of line marker
				if (row >= height) {
					return;
				}
				if (abortRequested()) {
					return;
				}
				theImage.setRGB(0, height - row - 1, width, 1, rowBuf, 0, width);
				col = 0;
				row++;
				processImageProgress(100.0F * row / height);
				break;
			case 1: // end of image marker; a row it ends is written first
				if (col > 0 && row < height) {
					theImage.setRGB(0, height - row - 1, width, 1, rowBuf, 0, width);
				}
				return;
			case 2: // delta marker
				dx = stream.readUnsignedByte();
				dy = stream.readUnsignedByte();
				if (dy > 0 && row < height) {
					writeDeltaRow(rowBuf, col, row);
				}
				col += dx;
				row += dy;
				System.out.println("Moving " + dx + " right and " + dy +
					" down.");
				break;
			default: // absolute mode
				int count = Math.max(0, Math.min(argument, width - col));
				stream.readFully(byteBuf, 0, count);
				stream.skipBytes(argument - count);
				for (i = 0; i < count; i++) {
					rowBuf[col++] = colorTable[0xFF & byteBuf[i]];
				}
				int offset = argument % 2; // padding byte
				stream.skipBytes(offset);
				break;
		} // switch (argument)
	} while (true);
}

private void readByteImage() throws IOException {
	// Read pixels modulo 32 bits
	int offset = ((width + pixelsPerByte - 1 >> log) % 4);
	// 4 - the above because we need to read enough to make it an even 4 bytes.
	if (offset != 0) {
		offset = 4 - offset;
	}
	int row = 0;
	int bitBufInt = 0;
	byte byteOffset = 0;
	// rowBuf is used for setRGB
	int [] rowBuf = new int[width];
	byte [] byteBuf = new byte[bytesPerRow];
	do {
		stream.readFully(byteBuf);
		for (int i = 0; i < width; i++) {
			byteOffset = (byte)(i % pixelsPerByte * bitCount);
			if (byteOffset == 0) {
				bitBufInt = 0xFF & byteBuf[i >> log];
			}
			rowBuf[i] = colorTable[(bitBufInt >>
					8 - bitCount - byteOffset) % valuesPerPixel];
		}
		theImage.setRGB(0, height - row - 1, width, 1, rowBuf, 0, width);
		row++;
		if (row == height) {
			return;
		}
		if (abortRequested()) {
			return;
		}
		processImageProgress(100.0F * row / height);
		stream.skipBytes(offset);
	} while (true);
}

private void read2ByteImage() throws IOException {
	// Read pixels modulo 32 bits
	int offset = width % 2 * 2;
	// rowBuf is used for setRGB
	int [] rowBuf = new int[width];
	byte [] byteBuf = new byte[2 * width];
	int row = 0;
	int pixel;
	do {
		stream.readFully(byteBuf);
		for (int i = 0; i < width; i++) {
			// Little endian
			pixel = 0xFF & byteBuf[2 * i] | (0xFF & byteBuf[2 * i + 1]) << 8;
			rowBuf[i] = 0xFF & pixel % 32 * 255 / 31 |
				(0xFF & (pixel >> 5) % 32 * 255 / 31) << 8 |
				(0xFF & (pixel >> 10) % 32 * 255 / 31) << 16 |
				0xFF000000;
		}
		theImage.setRGB(0, height - row - 1, width, 1, rowBuf, 0, width);
		row++;
		if (row == height) {
			return;
		}
		if (abortRequested()) {
			return;
		}
		processImageProgress(100.0F * row / height);
		stream.skipBytes(offset);
	} while (true);
}

private void read3or4ByteImage() throws IOException {
	int offset;
	offset = (4 - bytesPerPixel * width % 4) % 4;
	int row = 0;
	// rowBuf is used for setRGB
	int [] rowBuf = new int[width];
	byte [] byteBuf = new byte[bytesPerPixel * width];
	do {
		stream.readFully(byteBuf);
		for (int i = 0; i < width; i++) {
			rowBuf[i] = (0xFF & byteBuf[bytesPerPixel * i]) |
				(0xFF & byteBuf[bytesPerPixel * i + 1]) << 8 |
				(0xFF & byteBuf[bytesPerPixel * i + 2]) << 16 |
				0xFF000000;
		}
		theImage.setRGB(0, height - row - 1, width, 1, rowBuf, 0, width);
		row++;
		if (row == height) {
			return;
		}
		if (abortRequested()) {
			return;
		}
		processImageProgress(100.0F * row / height);
		stream.skipBytes(offset);
	} while (true);
}

// Writes the row that a delta down leaves, the pixels it skips black, and
// blanks the buffer for the next one.
private void writeDeltaRow(int [] rowBuf, int col, int row) {
	Arrays.fill(rowBuf, Math.min(col, width), width, 0);
	theImage.setRGB(0, height - row - 1, width, 1, rowBuf, 0, width);
	Arrays.fill(rowBuf, 0);
}

// Resets the per-stream state.
private void resetStreamSettings() {
	gotHeader = false;
	streamMetadata = null;
	imageMetadata = null;
	theImage = null;
	width = -1;
	height = -1;
}
}
