package com.welletix.slideshow;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.junit.Test;

/** J23 image files: the BMP reader and the header of ImageFile. */
public class ImageFilesTest {

	static final int[] PALETTE = { 0x000000, 0xff0000, 0x00ff00, 0x0000ff };
	static final String RGB = "ff0000 00ff00 0000ff";

	/** A 3 x 2 BMP as the test writes it: file and info header, palette, masks, rows bottom up. */
	static byte[] bmp(int bits, int compression, int[] palette, int... rows) {
		int offset = 54 + 4 * palette.length + (compression == 3 ? 12 : 0);
		ByteBuffer b = ByteBuffer.allocate(offset + rows.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(offset + rows.length).putInt(0).putInt(offset);
		b.putInt(40).putInt(3).putInt(2).putShort((short) 1).putShort((short) bits).putInt(compression);
		b.putInt(rows.length).putInt(0).putInt(0).putInt(palette.length).putInt(0);
		for (int p : palette)
			b.putInt(p);
		if (compression == 3)
			b.putInt(0x7c00).putInt(0x3e0).putInt(0x1f);
		for (int r : rows)
			b.put((byte) r);
		return b.array();
	}

	/** The pixels that BMPImageReader reads, top row first. */
	static String read(byte[] bmp) throws Exception {
		BMPImageReader reader = new BMPImageReader(new BMPImageReaderSpi());
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bmp)));
		BufferedImage img = reader.read(0);
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++)
				sb.append(String.format(x == 0 ? (y == 0 ? "%06x" : "|%06x") : " %06x", img.getRGB(x, y) & 0xffffff));
		return sb.toString();
	}

	@Test
	public void bmpOf16And32BitsWithRowPadding() throws Exception {
		// 16 bits, BI_RGB (no masks): rows of 6 bytes and 2 of padding
		assertEquals("0000ff 00ff00 ff0000|" + RGB, read(bmp(16, 0, new int[0],
				0x00, 0x7c, 0xe0, 0x03, 0x1f, 0x00, 0, 0, 0x1f, 0x00, 0xe0, 0x03, 0x00, 0x7c, 0, 0)));
		// 16 bits, BI_BITFIELDS: the masks come before the rows
		assertEquals("0000ff 00ff00 ff0000|" + RGB, read(bmp(16, 3, new int[0],
				0x00, 0x7c, 0xe0, 0x03, 0x1f, 0x00, 0, 0, 0x1f, 0x00, 0xe0, 0x03, 0x00, 0x7c, 0, 0)));
		// 32 bits: rows of 12 bytes need no padding
		assertEquals("0000ff 00ff00 ff0000|" + RGB, read(bmp(32, 0, new int[0],
				0, 0, 0xff, 0, 0, 0xff, 0, 0, 0xff, 0, 0, 0, 0xff, 0, 0, 0, 0, 0xff, 0, 0, 0, 0, 0xff, 0)));
	}
}
