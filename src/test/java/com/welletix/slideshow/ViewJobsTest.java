/*
 * Drives the running window through its settings, view and help jobs, and checks that a setting
 * agrees in the status line, the menu and the stored configuration. parts and order turn such
 * state into a short string, so that one assertEquals compares several components at once. focus
 * clicks into the stage until the frame holds the keyboard focus, which the key tests need before
 * they send keys. Several tests restart the program or reopen a dialog to check that a change was
 * stored and not merely shown.
 */
package com.welletix.slideshow;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

/** The settings, view and help jobs. */
public class ViewJobsTest extends UI {

	/**
	 * Turns off the splash screen and the automatic start, so each test begins with a quiet
	 * window. The trailing space lets further settings be appended.
	 */
	static final String QUIET = "misc/splash=false misc/autostart=false ";

	/** Which of list, status line and toolbar show, then which of their View items are ticked. */
	static String parts(Slideshow app) {
		// Six letters: the first three for List, Status line and Toolbar showing, the last three
		// for their menu items ticked, with '-' for no. With all parts visible and ticked it gives
		// "LSTLST".
		return (list(app).isShowing() ? "L" : "-") + (app.statusline.isShowing() ? "S" : "-")
				+ (app.toolbar.isShowing() ? "T" : "-") + (item(app, "List").isSelected() ? "L" : "-")
				+ (item(app, "Status line").isSelected() ? "S" : "-") + (item(app, "Toolbar").isSelected() ? "T" : "-");
	}

	@Test
	public void viewPartsHideShowAndStaySoAtNextStart() throws Exception {
		Slideshow app = start(QUIET);
		assertEquals("LSTLST", parts(app));
		click(app, "List");
		click(app, "Toolbar");
		assertEquals("-S--S-", parts(app));
		app = restart(app);
		assertEquals("-S--S-", parts(app));
		click(app, "List");
		click(app, "Status line");
		click(app, "Toolbar");
		assertEquals("L-TL-T", parts(app));
		assertEquals("L-TL-T", parts(restart(app)));
	}

	/** The state of a setting in the status line, the Settings menu and slideshow.xml. */
	static String order(Slideshow app, String name) {
		// Joins three booleans, so "truetruetrue" means the status-line button, the menu item and
		// the stored value under image and the lower-cased name are all set.
		return "" + button(app.statusline, name).isSelected() + item(app, name).isSelected()
				+ app.conf.getBoolean("image", name.toLowerCase());
	}

	/** Clicks into the window until it has the keyboard focus. */
	static void focus(Slideshow app) throws Exception {
		// One click may come before the window can take the focus, so the click is repeated.
		until(() -> {
			clickAt(at(app.stage, 50, 50));
			return app.frame.isFocused();
		});
	}

	@Test
	public void orderAndScalingAgreeEverywhere() throws Exception {
		File big = image(tmp.getRoot(), "big.png", 2000, 1500, 0xff);
		// At 2000x1500 the image is large enough that Oversized scaling shrinks it to fit the
		// stage.
		Slideshow app = start(QUIET + "image/scale=0 image/repeat=true image/random=false", big.getPath());
		click(app, "Repeat");
		assertEquals("falsefalsefalse", order(app, "Repeat"));
		click(button(app.statusline, "Repeat"));
		assertEquals("truetruetrue", order(app, "Repeat"));
		click(button(app.statusline, "Random"));
		assertEquals("truetruetrue", order(app, "Random"));
		click(app, "Random");
		assertEquals("falsefalsefalse", order(app, "Random"));

		edt(() -> list(app).setSelectedIndex(0));
		click(app, "Show");
		until(() -> text(app.statusline).contains("2000x1500 pixels\n"));
		JButton scale = find(app.statusline, JButton.class, b -> true);
		// Each pair is the menu item ticked after a click and the text on the scale button. Scale
		// starts at 0, so the three clicks store 1, 2 and 0, as (i + 1) % 3 gives.
		String[][] states = { { "Oversized", "Oversized" }, { "All", "Scale all" }, { "None", "No scaling" } };
		for (int i = 0; i < 3; i++) {
			click(scale);
			assertTrue(item(app, states[i][0]).isSelected() && scale.getText().contains(states[i][1]));
			assertEquals((i + 1) % 3, app.conf.getInt("image", "scale"));
			// the size drawn and the size told agree once the stage has settled
			if (i == 0)
				until(() -> {
					int w = app.stage.getIcon().getIconWidth(), h = app.stage.getIcon().getIconHeight();
					return w < 2000 && w <= app.stage.getWidth() && h <= app.stage.getHeight()
							&& text(app.statusline).contains("2000x1500 pixels (scaled " + w + "x" + h + ")");
				});
		}
		// Back at None, the status line gives the plain size without a scaled part.
		assertTrue(text(app.statusline).contains("2000x1500 pixels\n"));
	}

	@Test
	public void delaySliderSetsTheTimer() throws Exception {
		Slideshow app = start(QUIET + "image/delay=4000");
		click(app, "Delay");
		JSlider slider = find(dialog(), JSlider.class, x -> true);
		// The slider counts seconds: the stored 4000 ms shows as 4, and 7 must come back as a 7000
		// ms timer delay and stored value.
		assertEquals(4, slider.getValue());
		edt(() -> slider.setValue(7));
		answer("OK");
		until(() -> app.timer.getDelay() == 7000);
		assertEquals(7000, app.conf.getInt("image", "delay"));
	}

	@Test
	public void optionsShowTheSettingsAndOkStoresThem() throws Exception {
		Slideshow app = start(QUIET + "image/repeat=false image/scale=2 image/delay=4000 misc/checkVersion=false "
				+ "misc/loadlast=false misc/confirm=false misc/remember=true");
		String[] boxes = { "Repeat", "Show splash screen", "Check for new version", "Start the show",
				"Load the last list", "Confirm deletions" };
		String[] keys = { "image/repeat", "misc/splash", "misc/checkVersion", "misc/autostart", "misc/loadlast",
				"misc/confirm" };
		click(app, "Options...");
		JDialog d = dialog();
		// All six boxes start unticked, matching the false values given at start, splash and
		// autostart included.
		for (String b : boxes)
			assertFalse(b, button(d, b).isSelected());
		// scale=2 shows as the All button, and delay 4000 shows as slider value 4.
		assertTrue(button(d, "All").isSelected() && button(d, "Remember last folder").isSelected());
		assertEquals(4, find(d, JSlider.class, x -> true).getValue());
		answer("Cancel");
		// Cancel must leave the stored value untouched.
		assertEquals("false", app.conf.getValue("image", "repeat"));
		// Escape keeps the settings as Cancel does
		click(app, "Options...");
		JDialog e = dialog();
		edt(() -> button(e, "Repeat").setSelected(true));
		// Escape only reaches the dialog once the dialog has the focus.
		until(() -> e.isFocused());
		key(KeyEvent.VK_ESCAPE);
		until(() -> !e.isShowing());

		click(app, "Options...");
		JDialog o = dialog();
		// The box ticked before Escape shows unticked again, so nothing was kept.
		assertFalse(button(o, "Repeat").isSelected());
		edt(() -> {
			for (String b : boxes)
				button(o, b).setSelected(true);
			button(o, "None").setSelected(true);
			button(o, "Remember last folder").setSelected(false);
			find(o, JTextField.class, x -> true).setText("/srv/pictures");
			find(o, JComboBox.class, c -> "Default".equals(c.getItemAt(0))).setSelectedItem("Smooth");
			find(o, JSlider.class, x -> true).setValue(6);
		});
		answer("OK");
		until(() -> app.timer.getDelay() == 6000);
		for (String k : keys)
			assertEquals(k, "true", app.conf.getValue(k.substring(0, k.indexOf('/')), k.substring(k.indexOf('/') + 1)));
		assertTrue(item(app, "Repeat").isSelected() && item(app, "None").isSelected());
		// Scale 0 is None, and delay 6000 comes from slider value 6. The remaining values are
		// those set in the dialog, with "Smooth" stored as scalemode 4.
		assertEquals("0 4 6000 false /srv/pictures", app.conf.getValue("image", "scale") + " "
				+ app.conf.getValue("image", "scalemode") + " " + app.conf.getValue("image", "delay") + " "
				+ app.conf.getValue("misc", "remember") + " " + app.conf.getValue("misc", "defaultdir"));
	}

	@Test
	public void languageRebuildsTheWindowInGerman() throws Exception {
		Slideshow app = start(QUIET);
		click(app, "Options...");
		JComboBox lang = find(dialog(), JComboBox.class, c -> "ENG".equals(c.getItemAt(0)));
		// The list offers ENG and then DEU, with ENG selected by default.
		assertEquals(Arrays.asList("ENG", "DEU", "ENG"), Arrays.asList(lang.getItemAt(0), lang.getItemAt(1), lang.getSelectedItem()));
		edt(() -> lang.setSelectedItem("DEU"));
		answer("OK");
		// The German labels appear only once the window has been rebuilt, so each one is awaited
		// rather than checked once.
		until(() -> item(app, "Aktionen"));
		for (String m : new String[] { "Einstellungen", "Ansicht", "Hilfe" })
			until(() -> item(app, m).isShowing());
		assertEquals("DEU", app.conf.getValue("misc", "lang"));
	}

	@Test
	public void fullScreenByKeys() throws Exception {
		// image/scale=2 is All, so full screen must scale the image to the whole area.
		Slideshow app = start(QUIET + "image/random=false image/scale=2", images(tmp.getRoot(), "a.png", "b.png"));
		focus(app);
		key(KeyEvent.VK_F11);
		until(() -> app.frame.isUndecorated() && app.frame.isShowing());
		assertEquals(Color.BLACK, app.frame.getContentPane().getBackground());
		assertNull(app.frame.getJMenuBar());
		assertEquals("empty", app.frame.getCursor().getName());
		focus(app);
		key(KeyEvent.VK_PAGE_DOWN);
		until(() -> "a.png".equals(String.valueOf(list(app).getSelectedValue())));
		// scaled to the whole full-screen area
		Container area = app.frame.getContentPane();
		// The smaller of the two margins is the side that fits, and it must be within one pixel of
		// the area.
		until(() -> Math.min(area.getWidth() - app.stage.getIcon().getIconWidth(),
				area.getHeight() - app.stage.getIcon().getIconHeight()) <= 1);
		key(KeyEvent.VK_PAGE_DOWN);
		until(() -> "b.png".equals(String.valueOf(list(app).getSelectedValue())));
		key(KeyEvent.VK_ESCAPE);
		until(() -> !app.frame.isUndecorated() && app.frame.isShowing());
		idle();
		assertNotNull(app.frame.getJMenuBar());
		// Back in the window, the same image no longer fills its parent's width.
		assertTrue(app.stage.getIcon().getIconWidth() < app.stage.getParent().getWidth());
		// parts hidden before full screen show after it, their View items ticked
		click(app, "Toolbar");
		click(app, "Status line");
		focus(app);
		key(KeyEvent.VK_F11);
		until(() -> app.frame.isUndecorated() && app.frame.isShowing());
		focus(app);
		key(KeyEvent.VK_ESCAPE);
		until(() -> !app.frame.isUndecorated() && app.frame.isShowing());
		idle();
		assertEquals("LSTLST", parts(app));
	}

	@Test
	public void aboutShowsTheSplashAndInfoTheReleaseNotes() throws Exception {
		Slideshow app = start(QUIET);
		click(app, "About...");
		// The splash is a window of its own, found by type among all open windows once it is on
		// screen.
		Window splash = until(() -> Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof SplashScreen && onScreen(w)).findAny().orElse(null));
		assertTrue(text((SplashScreen) splash).contains("Version " + Slideshow.version));
		// A click on the splash closes it.
		clickAt(at(splash, 100, 40));
		until(() -> !splash.isShowing());

		click(app, "Info...");
		JDialog d = dialog();
		HTMLPane notes = find(d, HTMLPane.class, x -> true);
		// the first page loads on a thread of its own, so its text may still be coming in
		until(() -> notes.getText().contains("Release notes"));
		JViewport view = (JViewport) notes.getParent();
		until(() -> {
			// modelToView2D lays the text out; off the event thread it raced the painting
			Rectangle link = onEdt(() -> {
				String doc = notes.getDocument().getText(0, notes.getDocument().getLength());
				// Offset 2 lands inside the words "Image files", so a click at half the line
				// height hits that link. A scrolled view then shows the jump to the link's target.
				return notes.modelToView2D(doc.indexOf("Image files") + 2).getBounds();
			});
			clickAt(at(notes, link.x, link.y + link.height / 2));
			return view.getViewPosition().y > 0;
		});
		URL missing = new URL(notes.getPage(), "missing.html#top");
		// The event goes on the event thread straight to the pane's hyperlinkUpdate, as a click on
		// a link to a page that does not exist would.
		SwingUtilities.invokeLater(() -> notes.hyperlinkUpdate(
				new HyperlinkEvent(notes, HyperlinkEvent.EventType.ACTIVATED, missing)));
		// Waits for a dialog other than the Info dialog to come up.
		until(() -> dialog() != d);
		assertTrue(answer("OK").contains("File not found: "));
		answer("OK");
	}
}
