/*
 * Tests the start of the program: the splash and the window built from the settings, the fallback
 * to defaults when slideshow.xml is broken or cannot be read, the files and options on the command
 * line, and the usage text of a separate JVM. Most tests write their settings and start through
 * UI; those that need a thread free during the start use startLater, and the option tests call
 * Slideshow.main directly.
 */
package com.welletix.slideshow;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

/** The start and the command line. */
public class StartTest extends UI {

	/**
	 * Four images in four formats, one in a subfolder, beside a text file that must not be listed.
	 */
	File folder() throws Exception {
		File dir = tmp.newFolder("pics");
		image(dir, "b.png", 40, 30, 0x00ff00);
		image(dir, "d.bmp", 40, 30, 0x0000ff);
		image(dir, "sub/c.gif", 40, 30, 0xff0000);
		image(dir, "a.jpg", 40, 30, 0xffffff);
		Files.writeString(new File(dir, "notes.txt").toPath(), "not an image\n");
		return dir;
	}

	@Test
	public void startShowsSplashThenWindowAsConfigured() throws Exception {
		// The start runs on its own thread, so this thread can look for the splash while the
		// program builds.
		FutureTask<Slideshow> starting = startLater("window/dim/width=640 window/dim/height=480");
		boolean splash = false;
		while (!starting.isDone() && !splash)
			for (Window w : Window.getWindows())
				splash |= w instanceof SplashScreen && w.isShowing();
		Slideshow app = starting.get();
		assertTrue(splash);
		for (Window w : Window.getWindows())
			assertFalse(w instanceof SplashScreen && w.isShowing());
		JMenuBar bar = app.frame.getJMenuBar();
		String[] menus = new String[bar.getMenuCount()];
		for (int i = 0; i < menus.length; i++)
			menus[i] = bar.getMenu(i).getText();
		assertArrayEquals(new String[] { "Actions", "Settings", "View", "Help" }, menus);
		assertTrue(app.toolbar.isShowing() && list(app).isShowing());
		assertTrue(app.stage.isShowing() && app.statusline.isShowing());
		assertEquals(640, app.frame.getWidth());
		assertEquals(480, app.frame.getHeight());
	}

	@Test
	public void malformedOrUnreadableSettingsStartWithDefaults() throws Exception {
		File conf = new File("slideshow.xml");
		// A cut-off XML file still lets the program start, with its defaults.
		Files.writeString(conf.toPath(), "<slideshow><misc>");
		Slideshow app = new Slideshow();
		started.add(app);
		assertTrue(app.frame.isShowing());
		// a settings file that cannot be read, as a folder of that name
		conf.delete();
		// A folder named slideshow.xml cannot be read as a file; finally removes it, so later
		// tests can write the file again.
		conf.mkdir();
		try {
			Slideshow next = new Slideshow();
			started.add(next);
			assertTrue(next.frame.isShowing());
		} finally {
			conf.delete();
		}
	}

	@Test
	public void filesOnTheCommandLineAreListedAndShown() throws Exception {
		File dir = folder();
		image(dir, "sub/b.png", 40, 30, 0xff00ff);
		Slideshow app = start("misc/splash=false", dir.getPath());
		// The folder is read with its subfolders and sorted by name, so the two b.png files from
		// two folders both appear; the text file is left out.
		assertEquals(Arrays.asList("a.jpg", "b.png", "b.png", "c.gif", "d.bmp"), names(app));
		// Without autostart=false in the settings, the show starts at once.
		assertTrue(app.timer.isRunning());
		until(() -> app.stage.getIcon() != null && list(app).getSelectedValue() != null);
	}

	@Test
	public void fullScreenOptionOpensFullScreen() throws Exception {
		File dir = folder();
		settings("misc/splash=false misc/autostart=false");
		Slideshow.main(new String[] { "-fs", dir.getPath() });
		// With -fs and a file, a frame without decoration shows.
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.isUndecorated()));
	}

	@Test
	public void fullScreenOptionAloneWarnsAndStartsNormally() throws Exception {
		settings("misc/splash=false");
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Catches what the program prints to System.err; finally puts the stream back even if main
		// throws.
		System.setErr(new PrintStream(out, true));
		try {
			Slideshow.main(new String[] { "-fs" });
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString().contains("No file specified"));
		// -fs without a file only warns, and an ordinary decorated window opens.
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(
				f -> f instanceof JFrame && f.isShowing() && !f.isUndecorated()));
	}

	@Test
	public void missingPathGivesErrorDialog() throws Exception {
		File missing = new File(tmp.getRoot(), "missing.jpg");
		// The error dialog holds up the start until it is answered, so the start runs on another
		// thread while this one answers.
		FutureTask<Slideshow> app = startLater("misc/splash=false", missing.getPath());
		String text = answer("OK");
		// Waits for the start to finish after the dialog closes.
		app.get();
		assertTrue(text, text.contains("Error: File missing.jpg does not exist."));
	}

	@Test
	public void helpOptionPrintsUsageAndExits() throws Exception {
		// A child JVM, because the help option ends the program after printing.
		Process p = java(tmp.getRoot(), Slideshow.class.getName(), "-h").redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		assertTrue(out, out.startsWith("Usage: [JRE_BIN/]java[w] -jar Slideshow.jar [OPTIONS] [FILES]"));
		// Printing help writes no settings file into the working folder.
		assertFalse(new File(tmp.getRoot(), "slideshow.xml").exists());
	}
}
