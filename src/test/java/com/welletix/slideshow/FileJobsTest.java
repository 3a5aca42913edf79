package com.welletix.slideshow;

import static com.welletix.slideshow.UI.*;
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file jobs: J3 to J12, J21, J22. */
public class FileJobsTest {

	static final String QUIET = "misc/splash=false misc/autostart=false image/random=false ";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() throws Exception {
		closeAll();
	}

	/** Drags with the mouse from one component's centre to another's, with Ctrl held if copy. */
	static void drag(JComponent from, JComponent to, boolean copy) throws Exception {
		Robot r = robot();
		Point a = from.getLocationOnScreen(), b = to.getLocationOnScreen();
		a.translate(from.getWidth() / 2, Math.min(8, from.getHeight() / 2));
		b.translate(to.getWidth() / 2, to.getHeight() / 2);
		r.mouseMove(a.x, a.y);
		if (copy)
			r.keyPress(KeyEvent.VK_CONTROL);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// start the gesture along the pressed row
		for (int i = 1; i <= 10; i++)
			r.mouseMove(a.x + i, a.y);
		for (int i = 1; i <= 20; i++)
			r.mouseMove(a.x + (b.x - a.x) * i / 20, a.y + (b.y - a.y) * i / 20);
		r.mouseMove(b.x + 1, b.y + 1);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		if (copy)
			r.keyRelease(KeyEvent.VK_CONTROL);
		idle();
	}

	@Test
	public void dragAndDrop() throws Exception {
		File dir = tmp.newFolder("drop");
		image(dir, "sub/b.png", 20, 20, 0xff);
		File a = image(tmp.getRoot(), "a.gif", 20, 20, 0xff00);
		Slideshow target = start(QUIET + "window/dim/xpos=300 window/dim/width=400");
		JLabel source = new JLabel("files");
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
		drag(source, target.stage, true);
		until(() -> names(target).equals(Arrays.asList("a.gif", "b.png")));

		Slideshow other = start(QUIET + "window/dim/xpos=0 window/dim/width=280");
		drag(list(target), other.stage, false);
		until(() -> names(other).equals(Arrays.asList("a.gif")));
	}

	@Test
	public void propertiesOfOneAndOfSeveralFiles() throws Exception {
		File a = image(tmp.getRoot(), "a.jpg", 20, 20, 0xff), b = image(tmp.newFolder("o"), "b.jpg", 20, 20, 0);
		Slideshow app = start(QUIET, a.getPath(), b.getPath());
		edt(() -> list(app).setSelectedIndex(0));
		click(app, "Properties");
		String text = answer("OK");
		for (String s : new String[] { "Properties of a.jpg", "Name:\na.jpg", "Location:\n" + a.getParent(),
				"Type:\nJoint Picture Experts Group", "Size:\n" + a.length() })
			assertTrue(text, text.contains(s));
		edt(() -> list(app).setSelectionInterval(0, 1));
		click(app, "Properties");
		JDialog d = dialog();
		assertEquals(16, find(d, JOptionPane.class, x -> true).getIcon().getIconWidth());
		text = answer("OK");
		for (String s : new String[] { "Location:\ndifferent folders", "Type:\nJoint Picture Experts Group",
				"Total size:\n1 kB (" + String.format(Locale.ROOT, "%,d", a.length() + b.length()).replace(',', ' ') })
			assertTrue(text, text.contains(s));
	}
}
