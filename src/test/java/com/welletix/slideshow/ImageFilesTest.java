package com.welletix.slideshow;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;

import org.junit.Test;

/** Image files: the BMP reader and the header of ImageFile. */
public class ImageFilesTest extends UI {

	static final int[] PALETTE = { 0x000000, 0xff0000, 0x00ff00, 0x0000ff };
	/** Blue, green, red in the top row; red, green, blue in the bottom one. */
	static final String BGR_RGB = "0000ff 00ff00 ff0000|ff0000 00ff00 0000ff";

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
		// the size is read from the header before the image
		assertEquals("3x2", reader.getWidth(0) + "x" + reader.getHeight(0));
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
		assertEquals(BGR_RGB, read(bmp(16, 0, new int[0],
				0x00, 0x7c, 0xe0, 0x03, 0x1f, 0x00, 0, 0, 0x1f, 0x00, 0xe0, 0x03, 0x00, 0x7c, 0, 0)));
		// 16 bits, BI_BITFIELDS: the masks come before the rows
		assertEquals(BGR_RGB, read(bmp(16, 3, new int[0],
				0x00, 0x7c, 0xe0, 0x03, 0x1f, 0x00, 0, 0, 0x1f, 0x00, 0xe0, 0x03, 0x00, 0x7c, 0, 0)));
		// 32 bits: rows of 12 bytes need no padding
		assertEquals(BGR_RGB, read(bmp(32, 0, new int[0],
				0, 0, 0xff, 0, 0, 0xff, 0, 0, 0xff, 0, 0, 0, 0xff, 0, 0, 0, 0, 0xff, 0, 0, 0, 0, 0xff, 0)));
	}

	@Test
	public void bmpOf1To24BitsAndRunLengthEncoded() throws Exception {
		assertEquals("00ff00 00ff00 ff0000|ff0000 00ff00 ff0000",
				read(bmp(1, 0, new int[] { 0xff0000, 0x00ff00 }, 0x40, 0, 0, 0, 0xc0, 0, 0, 0)));
		assertEquals(BGR_RGB, read(bmp(4, 0, PALETTE, 0x12, 0x30, 0, 0, 0x32, 0x10, 0, 0)));
		assertEquals(BGR_RGB, read(bmp(8, 0, PALETTE, 1, 2, 3, 0, 3, 2, 1, 0)));
		assertEquals(BGR_RGB, read(bmp(24, 0, new int[0], 0, 0, 0xff, 0, 0xff, 0, 0xff, 0, 0, 0, 0, 0,
				0xff, 0, 0, 0, 0xff, 0, 0, 0, 0xff, 0, 0, 0)));
		// an info header of 124 bytes before the palette, and 4 bytes between palette and rows
		byte[] b = bmp(8, 0, PALETTE, 1, 2, 3, 0, 3, 2, 1, 0), v5 = new byte[b.length + 88];
		System.arraycopy(b, 0, v5, 0, 54);
		System.arraycopy(b, 54, v5, 138, 16);
		System.arraycopy(b, 70, v5, 158, 8);
		ByteBuffer.wrap(v5).order(ByteOrder.LITTLE_ENDIAN).putInt(10, 158).putInt(14, 124);
		assertEquals(BGR_RGB, read(v5));
		// RLE8: absolute run of three, end of line; three runs of one, end of line, end of image
		assertEquals(BGR_RGB, read(bmp(8, 1, PALETTE, 0, 3, 1, 2, 3, 0, 0, 0, 1, 3, 1, 2, 1, 1, 0, 0, 0, 1)));
		// RLE4: the same with nibbles; a run of two alternates the two colours of its byte
		assertEquals(BGR_RGB, read(bmp(4, 2, PALETTE, 0, 3, 0x12, 0x30, 0, 0, 1, 0x30, 2, 0x21, 0, 0, 0, 1)));
	}

	@Test
	public void bmpWithZeroSizeOrBadBitCountIsRefused() throws Exception {
		byte[] zero = bmp(8, 0, PALETTE, 1, 2, 3, 0, 3, 2, 1, 0);
		zero[2] = zero[3] = zero[4] = zero[5] = 0;
		for (byte[] b : new byte[][] { zero, bmp(3, 0, new int[0], 0) })
			try {
				read(b);
				fail();
			} catch (IIOException e) {
				// refused
			}
	}

	@Test
	public void imageFilesAreTypedAndSizedFromTheirHeaders() throws Exception {
		File dir = tmp.newFolder("pics");
		image(dir, "a.bmp", 11, 7, 0xff);
		image(dir, "b.gif", 12, 8, 0xff);
		image(dir, "c.jpg", 13, 9, 0xff);
		image(dir, "d.png", 14, 10, 0xff);
		File text = new File(dir, "e.txt");
		Files.writeString(text.toPath(), "hi\n");
		Slideshow app = start("misc/splash=false misc/autostart=false", dir.getPath());
		StringBuilder sb = new StringBuilder();
		for (Object o : app.pics) {
			ImageFile f = (ImageFile) o;
			sb.append(f.getName() + " " + f.getMimeType().getType() + " " + f.getWidth() + "x" + f.getHeight() + "\n");
		}
		assertEquals("a.bmp image/bmp 11x7\nb.gif image/gif 12x8\nc.jpg image/jpeg 13x9\nd.png image/png 14x10\n",
				sb.toString());
		assertSame(MimeType.UNKNOWN, new ImageFile(text.getPath()).getMimeType());
		assertNotNull(IIORegistry.getDefaultInstance().getServiceProviderByClass(BMPImageReaderSpi.class));
	}
}
