package com.welletix.slideshow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Test helper: starts the program, finds its parts and reads and answers its dialogs; a test
 * folder for each test, and what the test started is closed after it.
 */
class UI {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final List<Slideshow> started = new Vector<>();
	static Robot robot;

	/** Writes slideshow.xml from "list/setting=value" pairs. */
	static void settings(String settings) {
		Configuration c = new Configuration(false);
		for (String s : settings.split(" ")) {
			int eq = s.indexOf('='), slash = s.lastIndexOf('/', eq);
			if (eq > 0)
				c.set(s.substring(0, slash), s.substring(slash + 1, eq), s.substring(eq + 1));
		}
		c.save(new File("slideshow.xml"));
	}

	static Slideshow start(String settings, String... args) throws Exception {
		settings(settings);
		Slideshow app = args.length == 0 ? new Slideshow() : new Slideshow(args);
		started.add(app);
		idle();
		return app;
	}

	/** Starts the program on a thread of its own, for starts that show a dialog or a splash. */
	static FutureTask<Slideshow> startLater(String settings, String... args) {
		FutureTask<Slideshow> app = new FutureTask<>(() -> start(settings, args));
		new Thread(app).start();
		return app;
	}

	/** Saves the settings as exit does and starts again. */
	static Slideshow restart(Slideshow app) throws Exception {
		app.conf.save(new File("slideshow.xml"));
		Slideshow next = new Slideshow();
		started.add(next);
		idle();
		return next;
	}

	/** Closes what the test started. */
	@After
	public void closeAll() throws Exception {
		for (Slideshow app : started) {
			app.timer.stop();
			edt(() -> app.frame.dispose());
		}
		started.clear();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				edt(() -> w.dispose());
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** What f gives on the event thread, for calls that lay out as they read. */
	static <T> T onEdt(Callable<T> f) throws Exception {
		FutureTask<T> t = new FutureTask<>(f);
		SwingUtilities.invokeAndWait(t);
		return t.get();
	}

	static void idle() throws Exception {
		edt(() -> { });
		Thread.sleep(50);
		edt(() -> { });
	}

	/**
	 * Polls until f gives something other than null or false, also while f throws on a window
	 * that the program still builds; fails after ten seconds.
	 */
	static <T> T until(Callable<T> f) throws Exception {
		Exception last = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			try {
				T t = f.call();
				if (t != null && !Boolean.FALSE.equals(t))
					return t;
			} catch (Exception e) {
				last = e;
			}
		}
		throw new AssertionError("timed out waiting", last);
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		Component[] cs = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : cs) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, test);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static JMenuItem item(Slideshow app, String text) {
		return find(app.frame.getJMenuBar(), JMenuItem.class, m -> text.equals(m.getText()));
	}

	static JList list(Slideshow app) {
		try {
			java.lang.reflect.Field f = Slideshow.class.getDeclaredField("list");
			f.setAccessible(true);
			return (JList) f.get(app);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The names in the program's list. */
	static List<String> names(Slideshow app) {
		List<String> names = new ArrayList<>();
		ListModel m = list(app).getModel();
		for (int i = 0; i < m.getSize(); i++)
			names.add(m.getElementAt(i).toString());
		return names;
	}

	static void click(AbstractButton b) throws Exception {
		edt(b::doClick);
	}

	static void click(Slideshow app, String item) throws Exception {
		click(item(app, item));
	}

	/**
	 * Whether a window the program builds on a thread of its own shows. Window.isShowing() alone
	 * is true while the window is still constructed: Window.init lists it in getWindows() before
	 * it sets visible false. A window shown has its peer as well.
	 */
	static boolean onScreen(Window w) {
		return w.isDisplayable() && w.isShowing();
	}

	/** The newest dialog that shows now, given the time to enter its modal loop as a user would. */
	static JDialog dialog() throws Exception {
		JDialog dialog = until(() -> {
			JDialog d = null;
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && onScreen(w))
					d = (JDialog) w;
			return d;
		});
		Thread.sleep(200);
		return dialog;
	}

	/**
	 * The texts of labels and text parts. Read under the AWT tree lock: the program builds and
	 * shows its splash and dialogs on threads of its own and holds that lock when it adds their
	 * parts and shows them, and getComponents() leaves the locking to its caller.
	 */
	static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		synchronized (c.getTreeLock()) {
			find(c, Component.class, x -> {
				if (x instanceof JLabel && ((JLabel) x).getText() != null)
					sb.append(((JLabel) x).getText()).append('\n');
				else if (x instanceof JTextComponent)
					sb.append(((JTextComponent) x).getText()).append('\n');
				return false;
			});
		}
		return sb.toString();
	}

	static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Reads the dialog that shows now and presses its button. */
	static String answer(String button) throws Exception {
		JDialog d = dialog();
		String text = d.getTitle() + "\n" + text(d);
		click(button(d, button));
		until(() -> !d.isShowing());
		return text;
	}

	/** Chooses files in the file chooser that shows now. */
	static JFileChooser choose(File... files) throws Exception {
		JFileChooser fc = find(dialog(), JFileChooser.class, x -> true);
		edt(() -> {
			if (fc.isMultiSelectionEnabled())
				fc.setSelectedFiles(files);
			else
				fc.setSelectedFile(files[0]);
			fc.approveSelection();
		});
		return fc;
	}

	/** Writes images of one colour each into dir, and gives their paths. */
	static String[] images(File dir, String... names) throws Exception {
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++)
			paths[i] = image(dir, names[i], 40, 30, 0x402000 * (i + 1)).getPath();
		return paths;
	}

	/** A child JVM on the tests' class path, started in dir. */
	static ProcessBuilder java(File dir, String... args) {
		List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path")));
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).directory(dir);
	}

	/** Writes an image of one colour in the format of its extension. */
	static File image(File dir, String name, int w, int h, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, rgb);
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), f);
		return f;
	}

	static Robot robot() throws Exception {
		if (robot == null) {
			robot = new Robot();
			robot.setAutoDelay(20);
		}
		return robot;
	}

	/** Presses the keys together, as Shift and Delete. */
	static void key(int... codes) throws Exception {
		for (int code : codes)
			robot().keyPress(code);
		for (int i = codes.length - 1; i >= 0; i--)
			robot().keyRelease(codes[i]);
		idle();
	}

	/** Clicks a row of the list until the list has the keyboard focus. */
	static void focusList(Slideshow app, int row) throws Exception {
		until(() -> {
			clickAt(at(list(app), 20, onEdt(() -> list(app).getCellBounds(row, row)).y + 5));
			return list(app).isFocusOwner();
		});
	}

	static Point at(Component c, int x, int y) {
		Point p = c.getLocationOnScreen();
		p.translate(x, y);
		return p;
	}

	static void clickAt(Point p) throws Exception {
		robot().mouseMove(p.x, p.y);
		robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		idle();
	}

	/** Drags with the mouse, with Ctrl held for a copy. */
	static void drag(Point a, Point b, boolean copy) throws Exception {
		Robot r = robot();
		r.mouseMove(a.x, a.y);
		if (copy)
			r.keyPress(KeyEvent.VK_CONTROL);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// start the gesture sideways, along a list's row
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
}
