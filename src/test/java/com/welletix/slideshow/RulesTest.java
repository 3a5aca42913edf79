/*
 * Checks single rules that the file jobs depend on, without starting the program: reading, writing
 * and saving settings, also from two threads at once; the size, folder and type texts of CLUtils;
 * the file types picked from two header words; and the MultiLabel button. Each test builds its own
 * objects, and only the settings test writes a file, into the per-test temporary folder.
 */
package com.welletix.slideshow;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the jobs rest on: settings, utilities, file types, the scale button. */
public class RulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configurationPathsAttributesDefaultsAndFile() throws Exception {
		Configuration c = new Configuration(false);
		assertNull(c.getValue("a/b", "x"));
		assertFalse(c.isModified());
		// Asking with a default stores that default, so the settings count as modified and the
		// entry then exists.
		assertEquals("1", c.getValue("a/b", "x", "1"));
		assertTrue(c.isModified() && c.exists("a/b", "x"));
		c.add("a/b", "@title", "T");
		// An "@" name sets an attribute of the list's element rather than a child setting.
		c.set("a/b", "@title", "U");
		c.set("a/b", "x", "2");
		c.set("a", "flag", true);
		c.add("a/list", "image", "p1");
		c.add("a/list", "image", " p2 ");
		// getEntryList trims each value, so " p2 " reads as "p2", while getValueList gives the
		// values as stored.
		assertArrayEquals(new String[] { "p1", "p2" }, c.getEntryList("a/list", "image"));
		assertEquals(Arrays.asList("p1", " p2 "), c.getValueList("a/list", "image"));
		c.remove("a", "list");
		assertNull(c.getEntryList("a/list", "image"));
		File f = tmp.newFile("slideshow.xml");
		c.save(f);
		Configuration read = new Configuration(new FileInputStream(f), true);
		assertEquals("2 U true", read.getInt("a/b", "x") + " " + read.getValue("a/b", "@title") + " "
				+ read.getBoolean("a", "flag"));
		// Settings just read from a file are not modified.
		assertFalse(read.isModified());
		read.set("a", "flag", false);
		read.save(f);
		assertTrue(new Configuration(new FileInputStream(f), true).getBoolean("a", "flag"));
		// an empty setting reads as empty and takes a value
		Configuration empty = new Configuration(new ByteArrayInputStream("<s><a><x/></a></s>".getBytes()), false);
		assertEquals("", empty.getValue("a", "x"));
		empty.set("a", "x", "3");
		assertEquals(3, empty.getInt("a", "x"));
	}

	@Test
	public void configurationServesTwoThreadsAtOnce() throws Exception {
		Configuration c = new Configuration(false);
		c.set("misc", "dir", "x");
		// The writer changes one setting 100000 times while this thread keeps reading another; the
		// read must keep giving "x" and must never throw.
		FutureTask<Void> writer = new FutureTask<>(() -> {
			for (int i = 0; i < 100000; i++)
				c.set("window/dim", "width", i);
			return null;
		});
		new Thread(writer).start();
		while (!writer.isDone())
			assertEquals("x", c.getValue("misc", "dir"));
		// get rethrows any exception the writer thread hit.
		writer.get();
	}

	@Test
	public void utilities() throws Exception {
		// Groups digits by thousands with spaces, so 1005007 gives "1 005 007".
		assertEquals("1 005 007", CLUtils.spacify(1005007));
		// Replaces from the left without overlap: "aaa" holds one "aa" and a leftover "a".
		assertEquals("ba", CLUtils.replace("aaa", "aa", "b"));
		assertEquals("Add files", CLUtils.replace("Add _files", "_", ""));
		File one = tmp.newFolder("one"), a = new File(one, "a.jpg"), b = new File(one, "b.jpg");
		File c = new File(tmp.newFolder("two"), "c.gif");
		new RandomAccessFile(a, "rw").setLength(1536);
		new RandomAccessFile(b, "rw").setLength(1048576);
		c.createNewFile();
		// 1536 bytes, 1.5 kB, show as 1 kB; true adds the exact count in brackets.
		assertEquals("1 kB (1 536 Bytes)", CLUtils.fileSizeFormat(new File[] { a }, true));
		// 1536 + 1048576 = 1050112 bytes shows as 1 MB, without the bytes.
		assertEquals("1 MB", CLUtils.fileSizeFormat(new File[] { a, b }, false));
		assertEquals(one.getPath(), CLUtils.getCommonDirectory(new File[] { a, b }));
		// Files in different folders have no common folder and give null.
		assertNull(CLUtils.getCommonDirectory(new File[] { a, c }));
		// Relative files resolve against the working folder.
		assertEquals(new File("").getAbsolutePath(), CLUtils.getCommonDirectory(new File[] { new File("a.jpg"), new File("b.jpg") }));
		assertEquals("Joint Picture Experts Group", CLUtils.getFiletypeDescription(new File[] { a, b }));
		// Files of two types give no shared description.
		assertNull(CLUtils.getFiletypeDescription(new File[] { a, c }));
	}

	@Test
	public void mimeTypesByMagicNumber() {
		// Each pair is the first two header words; the GIF and PNG pairs only match with their
		// second word, so the first word alone gives UNKNOWN, as do zeros.
		int[][] magic = { { 0x424D, 0 }, { 0x4749, 0x4638 }, { 0xFFD8, 0 }, { 0x8950, 0x4E47 }, { 0x4749, 0 },
				{ 0x8950, 0 }, { 0, 0 } };
		MimeType[] types = { MimeType.BMP, MimeType.GIF, MimeType.JPG, MimeType.PNG, MimeType.UNKNOWN,
				MimeType.UNKNOWN, MimeType.UNKNOWN };
		for (int i = 0; i < magic.length; i++)
			assertSame(types[i], MimeType.getMimeType(magic[i]));
	}

	@Test
	public void multiLabelRunsTheNextStatesAction() {
		Action[] actions = new Action[3];
		for (int i = 0; i < 3; i++)
			actions[i] = new AbstractAction("a" + i) {
				public void actionPerformed(ActionEvent e) {
				}
			};
		MultiLabel label = new MultiLabel(new String[] { "L0", "L1", "L2" }, actions, 0);
		JButton button = UI.find(label, JButton.class, x -> true);
		// With state 0 the button shows the first label but runs the second action, the one that
		// leads to the next state.
		assertTrue(button.getAction() == actions[1] && button.getText().contains(">L0<"));
		label.setState(2);
		// From the last state the button's action wraps around to the first one.
		assertTrue(button.getAction() == actions[0] && button.getText().contains(">L2<"));
		assertThrows(IllegalArgumentException.class, () -> label.setState(3));
		// A state out of range and label and action arrays of differing length are both refused.
		assertThrows(IllegalArgumentException.class, () -> new MultiLabel(new String[] { "L0" }, actions, 0));
	}
}
