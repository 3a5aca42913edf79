/*
 * Drives the running program through its file jobs with real mouse and keyboard events and with
 * menu clicks, then checks the list, the status line, the dialogs and the files on disk. Each test
 * writes slideshow.xml through start with the QUIET pairs, acts, and polls with until, because the
 * program answers on the event thread and on threads of its own. record and shown watch the list's
 * selection, which follows each image the program shows. main is the program run by
 * exitSavesTheListForTheNextStart in a child JVM, so that Exit runs in a process of its own.
 */
package com.welletix.slideshow;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JWindow;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.junit.Test;

/** The file jobs: add, drop, show, step, copy, remove and delete files, the last list and the window. */
public class FileJobsTest extends UI {

	/**
	 * Turns off the splash, the show starting by itself and random order, so the order of shown
	 * images is fixed; the trailing space lets a test append more "list/setting=value" pairs.
	 */
	static final String QUIET = "misc/splash=false misc/autostart=false image/random=false ";

	@Test
	public void dragAndDrop() throws Exception {
		File dir = tmp.newFolder("drop");
		image(dir, "sub/b.png", 20, 20, 0xff);
		File a = image(tmp.getRoot(), "a.gif", 20, 20, 0xff00);
		// The two windows get separate x positions and widths, 300 and 0, so that each drop lands
		// on the stage that the test aims at.
		Slideshow target = start(QUIET + "window/dim/xpos=300 window/dim/width=400");
		JLabel source = new JLabel("files");
		// Hands the program a file list holding a folder and a file; the folder's image sits in a
		// subfolder and still gets listed, so a dropped folder is read with its subfolders.
		Transferable files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return DataFlavor.javaFileListFlavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) {
				return Arrays.asList(dir, a);
			}
		};
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(source,
				DnDConstants.ACTION_COPY_OR_MOVE, e -> e.startDrag(null, files));
		JWindow w = new JWindow();
		edt(() -> {
			w.add(source);
			w.setBounds(0, 0, 200, 100);
			w.setVisible(true);
		});
		idle();
		// Holding Ctrl makes this a copy drag; the list then comes out sorted by name, whatever
		// the drop order.
		drag(at(source, 100, 50), at(target.stage, 100, 100), true);
		until(() -> names(target).equals(Arrays.asList("a.gif", "b.png")));

		Slideshow other = start(QUIET + "window/dim/xpos=0 window/dim/width=280");
		// A drag of the first row, the one with a.gif, from one program onto the other's stage
		// adds that file there.
		drag(at(list(target), 20, 8), at(other.stage, 60, 100), false);
		until(() -> names(other).equals(Arrays.asList("a.gif")));
	}

	@Test
	public void propertiesOfOneAndOfSeveralFiles() throws Exception {
		File a = image(tmp.getRoot(), "a.jpg", 20, 20, 0xff), b = image(tmp.newFolder("o"), "b.jpg", 20, 20, 0);
		Slideshow app = start(QUIET, a.getPath(), b.getPath());
		edt(() -> list(app).setSelectedIndex(0));
		click(app, "Properties");
		String text = answer("OK");
		// One selected file gives its name, folder, type and exact size in bytes.
		for (String s : new String[] { "Properties of a.jpg", "Name:\na.jpg", "Location:\n" + a.getParent(),
				"Type:\nJoint Picture Experts Group", "Size:\n" + a.length() })
			assertTrue(text, text.contains(s));
		edt(() -> list(app).setSelectionInterval(0, 1));
		click(app, "Properties");
		JDialog d = dialog();
		// With several files the dialog's icon is 16 pixels wide.
		assertEquals(16, find(d, JOptionPane.class, x -> true).getIcon().getIconWidth());
		text = answer("OK");
		// Files in two folders show "different folders"; the exact total uses spaces between
		// thousands, so the comma grouping of Locale.ROOT is turned into spaces to match.
		for (String s : new String[] { "Location:\ndifferent folders", "Type:\nJoint Picture Experts Group",
				"Total size:\n1 kB (" + String.format(Locale.ROOT, "%,d", a.length() + b.length()).replace(',', ' ') })
			assertTrue(text, text.contains(s));
	}

	String[] images(String... names) throws Exception {
		return UI.images(tmp.getRoot(), names);
	}

	/** The images that the list selects one after the other from now on. */
	static List<String> record(Slideshow app) {
		// A Vector, because the listener adds on the event thread while the test thread reads.
		List<String> seq = new Vector<>();
		list(app).addListSelectionListener(e -> {
			Object v = list(app).getSelectedValue();
			// Skips an empty selection and a repeat of the last name, so several selection events
			// for one image count once.
			if (v != null && (seq.isEmpty() || !seq.get(seq.size() - 1).equals(v.toString())))
				seq.add(v.toString());
		});
		return seq;
	}

	@Test
	public void addFilesThroughTheChooser() throws Exception {
		String[] f = images("b.png", "a.gif", "c.png");
		File text = tmp.newFile("c.txt");
		Files.writeString(text.toPath(), "no image here");
		Slideshow app = start(QUIET, f[2]);
		edt(() -> list(app).setSelectedIndex(0));
		click(app, "Show");
		until(() -> text(app.statusline).startsWith("1/1\nc.png"));
		click(app, "Add files...");
		// Picks two images and a text file; only the two images count as added.
		FileFilter filter = choose(new File(f[0]), text, new File(f[1])).getFileFilter();
		// The chooser's filter takes image files and folders but not the text file.
		assertTrue(filter.accept(new File(f[1])) && filter.accept(tmp.getRoot()) && !filter.accept(text));
		until(() -> text(app.statusline).contains("2 files added."));
		assertEquals(Arrays.asList("a.gif", "b.png", "c.png"), names(app));
		// Right after adding, the status line starts with the count alone, "3", not with a
		// position.
		assertTrue(text(app.statusline).startsWith("3\n"));
		// the image shown keeps its place: Forward goes on to the first
		click(app, "Forward");
		until(() -> text(app.statusline).startsWith("1/3\na.gif"));
	}

	@Test
	public void addADirectoryWithAndWithoutSubfolders() throws Exception {
		File dir = tmp.newFolder("dir");
		UI.images(dir, "a.png", "sub/b.png");
		Slideshow app = start(QUIET);
		click(app, "Add directory...");
		choose(dir);
		// Without the checkbox only the folder's own image is added.
		until(() -> names(app).equals(Arrays.asList("a.png")));
		click(app, "Add directory...");
		JCheckBox sub = find(dialog(), JCheckBox.class, c -> "Include subfolders".equals(c.getText()));
		edt(() -> sub.setSelected(true));
		choose(dir);
		// Adding the same folder again lists a.png once, not twice.
		until(() -> names(app).equals(Arrays.asList("a.png", "b.png")));
	}

	@Test
	public void showRunsThroughTheImagesInOrderThenAtRandom() throws Exception {
		// A 200 ms delay keeps the test short; with repeat off the show stops after the last
		// image.
		Slideshow app = start(QUIET + "image/delay=200 image/repeat=false", images("a.png", "b.png", "c.png"));
		List<String> seq = record(app);
		click(app, "Start");
		// The Start item turns into Stop while the show runs and back to Start when it ends.
		until(() -> item(app, "Stop"));
		until(() -> !app.timer.isRunning());
		assertEquals(Arrays.asList("a.png", "b.png", "c.png"), seq);
		assertNotNull(item(app, "Start"));
		String status = text(app.statusline);
		// The images written by images() are 40x30, which the status line reports.
		assertTrue(status, status.contains("3/3\nc.png\n") && status.contains("Slideshow stopped")
				&& status.contains("40x30 pixels"));
		click(app, "Random");
		click(app, "Repeat");
		seq.clear();
		click(app, "Start");
		until(() -> seq.size() >= 3);
		click(app, "Stop");
		// Only the first three are compared: with Repeat on the show goes on until Stop, and in
		// random order each image appears once among the first three.
		assertEquals(new HashSet<>(Arrays.asList("a.png", "b.png", "c.png")), new HashSet<>(seq.subList(0, 3)));
	}

	@Test
	public void forwardAndBackStepAndStopTheShow() throws Exception {
		// A delay of 5 seconds keeps the timer from stepping by itself during the test.
		Slideshow app = start(QUIET + "image/delay=5000", images("a.png", "b.png", "c.png"));
		List<String> seq = record(app);
		click(app, "Start");
		until(() -> app.timer.isRunning());
		click(app, "Forward");
		// With nothing shown yet, the first Forward shows the first image and stops the show.
		until(() -> seq.size() == 1);
		assertFalse(app.timer.isRunning());
		click(app, "Forward");
		until(() -> seq.size() == 2);
		click(app, "Back");
		until(() -> seq.size() == 3);
		assertEquals(Arrays.asList("a.png", "b.png", "a.png"), seq);
		// the keys of the menu, with the list focused
		focusList(app, 0);
		key(KeyEvent.VK_RIGHT);
		until(() -> text(app.statusline).startsWith("2/3\nb.png"));
		key(KeyEvent.VK_LEFT);
		until(() -> text(app.statusline).startsWith("1/3\na.png"));
	}

	@Test
	public void showTheSelectedImageOrTheOneDoubleClicked() throws Exception {
		Slideshow app = start(QUIET, images("a.png", "b.png", "c.png"));
		edt(() -> list(app).setSelectedIndex(2));
		click(app, "Show");
		until(() -> text(app.statusline).startsWith("3/3\nc.png"));
		// The y of row 1 comes from its cell bounds, read on the event thread; two clicks there
		// make a double click.
		Point p = at(list(app), 20, onEdt(() -> list(app).getCellBounds(1, 1)).y + 5);
		clickAt(p);
		clickAt(p);
		until(() -> text(app.statusline).startsWith("2/3\nb.png"));
		// Down selects in the list, Space shows
		focusList(app, 1);
		key(KeyEvent.VK_DOWN);
		key(KeyEvent.VK_SPACE);
		until(() -> text(app.statusline).startsWith("3/3\nc.png"));
	}

	@Test
	public void copyToAFolderAsksBeforeOverwriting() throws Exception {
		File a = new File(images("a.png")[0]), to = tmp.newFolder("to"), copy = new File(to, "a.png");
		Slideshow app = start(QUIET, a.getPath());
		edt(() -> list(app).setSelectedIndex(0));
		click(app, "Copy to...");
		choose(to);
		// The copy is complete once its length equals the source's.
		until(() -> copy.length() == a.length());
		byte[] image = Files.readAllBytes(a.toPath());
		assertArrayEquals(image, Files.readAllBytes(copy.toPath()));
		Files.writeString(copy.toPath(), "old");
		click(app, "Copy to...");
		choose(to);
		// Answering No keeps the copy already in the folder as it was.
		assertTrue(answer("No").contains("a.png exists. Overwrite it?"));
		assertEquals("old", Files.readString(copy.toPath()));
		// a copy into its own folder leaves the file as it is
		click(app, "Copy to...");
		choose(a.getParentFile());
		// A copy into the file's own folder also asks, and Yes leaves the file unchanged.
		answer("Yes");
		focusList(app, 0);
		// Ctrl+C opens the same Copy to chooser; Yes then overwrites the old copy with the image.
		key(KeyEvent.VK_CONTROL, KeyEvent.VK_C);
		choose(to);
		answer("Yes");
		until(() -> copy.length() == a.length());
		assertArrayEquals(image, Files.readAllBytes(copy.toPath()));
	}

	/** Waits until the image is shown with its counter and selected, which ends showing it. */
	static void shown(Slideshow app, String counter, String name) throws Exception {
		// Both the status line and the list's selection must agree, so a test does not go on while
		// the program is still between the two.
		until(() -> text(app.statusline).startsWith(counter + "\n" + name)
				&& name.equals(String.valueOf(list(app).getSelectedValue())));
	}

	@Test
	public void removeTakesFilesOffTheListOnly() throws Exception {
		String[] f = images("a.png", "b.png", "c.png", "d.png", "e.png");
		Slideshow app = start(QUIET, f);
		edt(() -> list(app).setSelectedIndex(0));
		click(app, "Show");
		// the image that followed the shown one shows in its place
		click(app, "Remove");
		shown(app, "1/4", "b.png");
		// Indices 0 and 2 are b.png and d.png after the first removal, which leaves c.png and
		// e.png.
		edt(() -> list(app).setSelectedIndices(new int[] { 0, 2 }));
		click(app, "Remove");
		until(() -> text(app.statusline).contains("2 files removed."));
		assertEquals(Arrays.asList("c.png", "e.png"), names(app));
		until(() -> text(app.statusline).startsWith("1/2\nc.png"));
		// a.png and d.png were removed from the list but are still on disk.
		assertTrue(new File(f[0]).exists() && new File(f[3]).exists());
		// a show whose list is emptied stops
		click(app, "Start");
		until(() -> app.timer.isRunning());
		edt(() -> list(app).setSelectionInterval(0, 1));
		click(app, "Remove");
		// Removing every file stops the timer and turns the menu item back to Start.
		until(() -> names(app).isEmpty() && !app.timer.isRunning() && item(app, "Start") != null);
	}

	@Test
	public void deleteAsksThenDeletesFromDiskAndList() throws Exception {
		String[] f = images("a.png", "b.png", "c.png", "d.png", "e.png");
		Slideshow app = start(QUIET, f);
		focusList(app, 0);
		click(app, "Show");
		key(KeyEvent.VK_SHIFT, KeyEvent.VK_DELETE);
		// Answering No leaves the file on disk.
		assertTrue(answer("No").contains("Delete a.png from the disk?"));
		assertTrue(new File(f[0]).exists());
		click(app, "Delete");
		answer("Yes");
		// the image that followed the deleted one shows in its place
		shown(app, "1/4", "b.png");
		assertEquals(4, names(app).size());
		assertFalse(new File(f[0]).exists());
		edt(() -> list(app).setSelectionInterval(0, 1));
		click(app, "Delete");
		// For several files the question gives their count instead of a name.
		assertTrue(answer("Yes").contains("Delete these 2 files from the disk?"));
		until(() -> text(app.statusline).contains("2 files removed."));
		// b.png and c.png are deleted, so d.png, once third of four, is now first of two.
		shown(app, "1/2", "d.png");
		assertEquals(Arrays.asList("d.png", "e.png"), names(app));
		assertFalse(new File(f[1]).exists() || new File(f[2]).exists());
		// without confirmation; a file gone from the disk cannot be deleted
		app.conf.set("misc", "confirm", false);
		new File(f[4]).delete();
		edt(() -> list(app).setSelectionInterval(0, 1));
		click(app, "Delete");
		// e.png was removed behind the program's back; deleting it gives an error, yet both files
		// leave the list and d.png is deleted.
		assertTrue(answer("OK").contains("Error: " + f[4] + " could not be deleted"));
		until(() -> names(app).isEmpty());
		assertFalse(new File(f[3]).exists());
	}

	/** The child JVM of exitSavesTheListForTheNextStart. */
	public static void main(String[] args) throws Exception {
		// With arguments the child starts on those files; without them it starts on the list
		// loaded from slideshow.xml in its working folder.
		Slideshow app = args.length == 0 ? new Slideshow() : new Slideshow(args);
		if (args.length == 0) {
			// Empties the loaded list of two files before Exit, for the second half of the test.
			edt(() -> list(app).setSelectionInterval(0, 1));
			click(app, "Remove");
			until(() -> names(app).isEmpty());
		}
		click(app, "Exit");
	}

	@Test
	public void exitSavesTheListForTheNextStart() throws Exception {
		String[] f = images("b.png", "a.png");
		// The child runs in its own working folder, where it reads and writes its own
		// slideshow.xml.
		File dir = tmp.newFolder("work"), saved = new File(dir, "slideshow.xml");
		// loadlast makes the next start load the list that Exit saved.
		settings(QUIET + "misc/loadlast=true");
		Files.copy(new File("slideshow.xml").toPath(), saved.toPath());
		// The child exits with 0 after Exit; waitFor blocks until it ends.
		assertEquals(0, java(dir, FileJobsTest.class.getName(), f[0], f[1]).start().waitFor());
		// The saved file holds each listed file as an image element with its full path.
		assertTrue(Files.readString(saved.toPath()).contains("<image>" + f[1] + "</image>"));
		Files.copy(saved.toPath(), new File("slideshow.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Started in this JVM from the saved file; it lists the two files sorted by name.
		Slideshow next = new Slideshow();
		started.add(next);
		assertEquals(Arrays.asList("a.png", "b.png"), names(next));
		// a list emptied before exit is saved empty
		assertEquals(0, java(dir, FileJobsTest.class.getName()).start().waitFor());
		// An emptied list leaves no imagelist element in the saved file.
		assertFalse(Files.readString(saved.toPath()).contains("<imagelist>"));
	}

	@Test
	public void windowPlaceSizeAndDividerAreKeptForTheNextStart() throws Exception {
		Slideshow app = start(QUIET);
		edt(() -> app.frame.setBounds(40, 30, 600, 450));
		idle();
		JSplitPane split = find(app.frame, JSplitPane.class, x -> true);
		int before = split.getDividerLocation();
		Component divider = ((BasicSplitPaneUI) split.getUI()).getDivider();
		// Drags the divider 60 pixels to the right; the test only asks for more than 40, leaving
		// room for where the drag begins.
		drag(at(divider, 1, 100), at(divider, 61, 100), false);
		int after = split.getDividerLocation();
		assertTrue(before + " " + after, after > before + 40);
		// restart saves the settings as Exit does, so the new window reads this place, size and
		// divider.
		Slideshow next = restart(app);
		assertEquals(new Rectangle(40, 30, 600, 450), next.frame.getBounds());
		assertEquals(after, find(next.frame, JSplitPane.class, x -> true).getDividerLocation());
	}
}
