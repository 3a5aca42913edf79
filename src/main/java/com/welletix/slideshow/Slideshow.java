/*
 * Runs an image slideshow in a Swing window. The image list can be filled from the command line,
 * from file and folder choosers, by drag and drop, or from the list saved at the last exit. The
 * shared Vector pics holds every listed image, and toShow holds those still due in the current
 * round. curImg and nextImg index into pics. recalcNextImg always preloads the following image
 * into next, so showNextImage, run by each tick of the Swing timer or by the navigation keys, only
 * has to put that image on the stage. Settings live in the Configuration conf and are written back
 * on exit. All visible text comes from the language pack lang, and the actions built in initGUI
 * are shared by the menu, the toolbar, the popup menu and the key bindings.
 */
package com.welletix.slideshow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowFocusListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Slideshow {

	/**
	 * Command codes carried by SlideshowAction. SlideshowAction.actionPerformed runs the quick
	 * ones on the calling thread and hands every other code to a new ActionHandler thread.
	 * ActionHandler throws an AssertionError for a code that neither switch matches, so a new code
	 * has to be added to one of the two switches.
	 */
	final static int ADD_FILE = 1;
	final static int ADD_DIR = 2;
	final static int REM_FILE = 3;
	final static int START_STOP = 4;
	final static int REPEAT = 5;
	final static int RANDOM = 6;
	final static int SCALE_NONE = 7;
	final static int SCALE_OVER = 8;
	final static int SCALE_ALL = 9;
	final static int DELAY = 10;
	final static int ABOUT = 11;
	final static int INFO = 12;
	final static int EXIT = 13;
	final static int FULLSCREEN = 14;
	final static int CHANGE_LIST = 15;
	final static int CHANGE_STATUS = 16;
	final static int CHANGE_TOOLBAR = 17;
	final static int TIMER = 18;
	final static int MOVE_BACK = 19;
	final static int MOVE_FORWARD = 20;
	final static int DEL_FILE = 21;
	final static int CHECK = 22;
	final static int OPTIONS = 23;
	final static int COPY_FILE = 24;
	final static int SHOW_FILE = 25;
	final static int SHOW_PROPS = 26;

	public static final String version = "03.02.27";

	private static final String versText = "CL Slideshow " + version;

	final static String iconDir = "/icons/";
	final static String langDir = "/lang/";
	/**
	 * Every image in the list, in list order. resetList sorts it again after each batch that
	 * FileAdder adds, and curImg and nextImg are indices into it.
	 */
	protected Vector pics;
	/**
	 * Images not yet shown in the current round. recalcNextImg takes the next image out of it and
	 * refills it from pics once it is empty, which is how the end of a round is detected.
	 */
	protected Vector toShow;
	/**
	 * Static icon map that loadFileIcons fills. The key is a MIME type's short description, and
	 * the same key with "_small" appended holds the small icon used in the list.
	 */
	private static Hashtable fileIcons;
	/**
	 * Index in pics of the image on the stage. It is -1 before anything has been shown, and it
	 * becomes -1 again when removals empty the list.
	 */
	private int curImg;
	/**
	 * Index in pics of the image already preloaded into next. It stays -1 until recalcNextImg
	 * first runs on a non-empty list.
	 */
	private int nextImg;
	/**
	 * Image data for nextImg, preloaded by recalcNextImg or loaded by showImageAt.
	 * showBufferedImage hands it to the stage.
	 */
	private Image next;
	/**
	 * Fires a TIMER action after each delay, and each TIMER action advances one image. The timer
	 * is started and stopped through startstop, apart from exit, which ends the program.
	 */
	protected javax.swing.Timer timer;
	/**
	 * True while in full-screen mode. It makes setFullScreen ignore a request for the mode already
	 * active, and it stops window state changes from being written to conf.
	 */
	private boolean fullscreen;
	
	/**
	 * User settings, read from slideshow.xml in the working directory at startup and saved back by
	 * exit only if they were modified.
	 */
	protected Configuration conf;
	private Configuration lang;

	protected JFrame frame;
	private JMenuBar menubar;
	private javax.swing.ActionMap actionmap;
	protected Stage stage;
	private JScrollPane scrollPane;
	private DroppableList list;
	private javax.swing.JSplitPane splitter;
	/**
	 * Menu items by key, for example "list", "scale0" or "forward". The setters use them to keep
	 * check marks in step, and DroppableList copies their accelerators.
	 */
	private MenuItemGroup menuItems;

	protected CLToolBar toolbar;
	protected StatusLine statusline;

	private static final int DROP_OPTIONS = 3;

	/*
	 * CONSTRUCTORS
	 */

	public Slideshow(String[] args) {
		// this() builds the whole window first. addInput then blocks until its FileAdder thread
		// has finished, so count is the number of images really added, and autostart only happens
		// when there is at least one.
		this();
		int count = addInput(args);
		if (count > 0 && conf.getBoolean("misc", "autostart")) {
			startstop();
		}
	}

	public Slideshow() {
		// The system look and feel is set before any component exists, so every component is
		// created with it.
		try {
			String laf =
				javax.swing.UIManager.getSystemLookAndFeelClassName();
			javax.swing.UIManager.setLookAndFeel(laf);
		} catch (Exception e) {
			error(lang.getValue("err", "laf") + ".");
		}

		// is it possible to load BMPs? If not, add BMP plugin
		IIORegistry iior = IIORegistry.getDefaultInstance();

		// scanForPlugins picks up any readers on the class path first. The bundled BMP reader is
		// registered only when no provider of that class is already present, so it is never
		// registered twice.
		ImageIO.scanForPlugins();
		if (iior.getServiceProviderByClass(BMPImageReaderSpi.class) == null) {
			BMPImageReaderSpi spi = new BMPImageReaderSpi();
			iior.registerServiceProvider(spi);
		}

		// A relative name, so it resolves against the working directory. exit saves to the same
		// name.
		File confFile = new File("slideshow.xml");

		// if necessary read configuration file
		try {
			// A missing file gives default settings. A read failure is reported and then also
			// falls back to defaults, so conf is never left null.
			if (!confFile.exists()) {
				conf = new Configuration(false);
			} else {
				conf =
					new Configuration(new FileInputStream(confFile), false);
			}
		} catch (java.io.IOException e) {
			error(
				"Can't create configuration file!\n"
					+ "Make sure the directory is write enabled.");
			conf = new Configuration(false);
		}
		if (conf.getBoolean("misc", "remember", true))
			conf.getValue(
				"misc",
				"dir",
				System.getProperty("user.dir"));
		else
			conf.getValue(
				"misc",
				"defaultdir",
				System.getProperty("user.home"));

		conf.getBoolean("misc", "autostart", true);

		// Path of the language pack, for example "/lang/ENG.pak" for the default "ENG". Without it
		// no text can be looked up, so the program stops with status 1.
		String strlang =
			langDir + conf.getValue("misc", "lang", "ENG") + ".pak";
		InputStream stream = this.getClass().getResourceAsStream(strlang);
		if (stream == null) {
			error(
				"FATAL: Language pack " + strlang + " not found!");
			error(
				"Please go to www.vendor.example and look for a fixed version.");
			System.exit(1);
		}
		lang = new Configuration(stream, true);

		SplashScreen splash = null;
		if (conf.getBoolean("misc", "splash", true)) {
			splash =
				new SplashScreen(
					frame,
					iconDir + "splash.gif",
					version);
			splash.setText(lang.getValue("splash", "res") + "...");
			splash.show();
			splash.setText(
				lang.getValue("splash", "init") + "...");
		}
		// These must exist before initGUI. It checks pics to disable navigation, hands pics to the
		// list, and fills menuItems.
		pics = new Vector();
		toShow = new Vector();
		fileIcons = new Hashtable();
		menuItems = new MenuItemGroup();
		curImg = -1;
		nextImg = -1;
		// The delay comes from conf with a default of 3000 ms. The 500 ms initial delay makes the
		// first change come half a second after a start, not after a full delay.
		timer =
			new javax.swing.Timer(
				conf.getInt("image", "delay", 3000),
				new SlideshowAction(TIMER));
		timer.setInitialDelay(500);
		fullscreen = false;

		initGUI(null, splash);

		// check for a new version
		if (conf.getBoolean("misc", "checkVersion", false))
			checkVersion();

		// Reloads the absolute paths that saveImageList stored at the last exit.
		if (conf.getBoolean("misc", "loadlast", false))
			addInput(conf.getEntryList("misc/imagelist", "image"));
	}

	/*
	 * initialize GUI
	 */

	private void initGUI(Stage s, SplashScreen splash) {

		// initilize frame
		frame = new JFrame(versText);
		// Builds the frame, menus, toolbar, status line, list and splitter. It is called by the
		// constructor and again by showOptions after a language change. The order matters:
		// actionmap and menuItems must be filled before DroppableList is created, because its
		// constructor looks up actions and accelerators by key. The saved visibility is applied
		// only after all parts have been added to the content pane.
		java.awt.Toolkit tk = frame.getToolkit();
		frame.setIconImage(
			tk.createImage(this.getClass().getResource(iconDir + "logo.gif")));

		Container content = frame.getContentPane();
		content.setLayout(new BorderLayout());
		// handle closing of window
		frame.setDefaultCloseOperation(
			javax.swing.JFrame.EXIT_ON_CLOSE);

		// fileIcons has to be filled before the list renderer or a properties dialog asks for a
		// type icon.
		loadFileIcons();

		// read toggle settings
		boolean repeat = conf.getBoolean("image", "repeat", true);
		boolean random = conf.getBoolean("image", "random", true);
		int scale = conf.getInt("image", "scale", Stage.SCALE_OVERSIZED);

		// create main area
		if (s == null) {
			// Every call shown here passes null, so a new stage is made with 10 pixels reserved on
			// each axis for the border.
			stage = new Stage(10, 10);
			stage.setVisible(true);
		} else {
			stage = s;
			stage.setBorderDim(10, 10);
		}
		stage.setScaleMode(scale);
		stage.setScaleAlg(
			conf.getInt("image", "scalemode", Stage.SCALE_ALG_DEFAULT));

		/*
		 * create menu and toolbar
		 */

		// create actionmap for accelerators
		actionmap = new javax.swing.ActionMap();

		// create menu-actions
		if (splash != null) {
			splash.setText(lang.getValue("splash", "menu") + "...");
		}
		// Each action is created once and shared by its menu item, its toolbar button and
		// actionmap, so enabling or renaming it changes every place at once. The string keys
		// stored in actionmap and menuItems are what DroppableList, setButtonsEnabled, startstop
		// and the visibility setters look up later.
		String node = "menu/actions";
		CLMenu actions = new CLMenu(lang.getValue(node, "@title"));
		Action addAction =
			new SlideshowAction(
				lang.getValue(node, "add")
					+ "...",
				getIcon("open.gif"),
				ADD_FILE);
		JMenuItem add = actions.add(addAction, "control F");

		Action dirAction =
			new SlideshowAction(
				lang.getValue(node, "dir") + "...",
				getIcon("opendir.gif"),
				ADD_DIR);
		JMenuItem adddir = actions.add(dirAction, "control D");

		actions.addSeparator();

		Action showAction =
			new SlideshowAction(lang.getValue(node, "show"), SHOW_FILE);
		// Show, copy, properties, remove and delete start disabled. DroppableList.valueChanged
		// enables them according to how many entries are selected.
		showAction.setEnabled(false);
		JMenuItem show = actions.add(showAction, "SPACE");
		actionmap.put("show", showAction);
		menuItems.put("show", show);

		Action copyAction =
			new SlideshowAction(lang.getValue(node, "copy"), COPY_FILE);
		copyAction.setEnabled(false);
		JMenuItem copy = actions.add(copyAction, "control C");
		actionmap.put("copy", copyAction);
		menuItems.put("copy", copy);

		Action propsAction =
			new SlideshowAction(lang.getValue(node, "props"), SHOW_PROPS);
		propsAction.setEnabled(false);
		JMenuItem props = actions.add(propsAction, "alt ENTER");
		actionmap.put("props", propsAction);
		menuItems.put("props", props);

		Action remAction =
			new SlideshowAction(lang.getValue(node, "rem"), REM_FILE);
		remAction.setEnabled(false);
		JMenuItem rem =
			actions.add(remAction, "DELETE");
		actionmap.put("remove", remAction);
		menuItems.put("remove", rem);

		Action deleteAction =
			new SlideshowAction(lang.getValue(node, "delete"), DEL_FILE);
		deleteAction.setEnabled(false);
		JMenuItem delete =
			actions.add(deleteAction, "shift DELETE");
		actionmap.put("delete", deleteAction);
		menuItems.put("delete", delete);

		actions.addSeparator();

		Action startstopAction =
			new SlideshowAction(
				lang.getValue(node, "start"),
				getIcon("start.gif"),
				START_STOP);
		JMenuItem startstop =
			actions.add(startstopAction, KeyStroke.getKeyStroke("ENTER"));		
		actionmap.put("startstop", startstopAction);
		menuItems.put("startstop", startstop);

		actions.addSeparator();

		Action backAction =
			new SlideshowAction(
				lang.getValue(node, "back"),
				getIcon("back.gif"),
				MOVE_BACK);
		actionmap.put("back", backAction);
		JMenuItem back = actions.add(backAction, "LEFT");
		menuItems.put("back", back);

		Action fwdAction =
			new SlideshowAction(
				lang.getValue(node, "forward"),
				getIcon("forward.gif"),
				MOVE_FORWARD);
		actionmap.put("forward", fwdAction);
		JMenuItem forward = actions.add(fwdAction, "RIGHT");
		menuItems.put("forward", forward);

		// disable some start-initially-disabled items
		if (pics.isEmpty()) {
			// Navigation stays disabled while the list is empty. FileAdder enables it through
			// setButtonsEnabled(true) once a batch fills an empty list.
			fwdAction.setEnabled(false);
			backAction.setEnabled(false);
		}

		actions.add(new SlideshowAction(lang.getValue(node, "exit"), EXIT), "control Q");

		// create settings-actions
		node = "menu/settings";
		CLMenu settings = new CLMenu(lang.getValue(node, "title"));
		Action repeatAction =
			new SlideshowAction(lang.getValue(node, "repeat"), REPEAT);
		JCheckBoxMenuItem mRepeat = new JCheckBoxMenuItem(repeatAction);
		settings.add(mRepeat, repeat);
		menuItems.put("repeat", mRepeat);

		Action randomAction =
			new SlideshowAction(lang.getValue(node, "random"), RANDOM);
		JCheckBoxMenuItem mRandom = new JCheckBoxMenuItem(randomAction);
		settings.add(mRandom, random);
		menuItems.put("random", mRandom);

		// scale-menu
		node += "/scale";
		CLMenu scaling = new CLMenu(lang.getValue(node, "title"));		
		Action scaleNoneAction =
			new SlideshowAction(
				lang.getValue(node, "none"),
				SCALE_NONE);		
		JRadioButtonMenuItem mScaleNone =
			new JRadioButtonMenuItem(scaleNoneAction);
		scaling.add(mScaleNone, (scale == Stage.SCALE_NONE));
		// The keys "scale0" to "scale2" follow the values 0 to 2 of Stage.SCALE_NONE,
		// SCALE_OVERSIZED and SCALE_ALL, because setScale looks the item up as "scale" plus the
		// mode.
		menuItems.put("scale0", mScaleNone);
		Action scaleOverAction =
			new SlideshowAction(
				lang.getValue(node, "over"),
				SCALE_OVER);		
		JRadioButtonMenuItem mScaleOver =
			new JRadioButtonMenuItem(scaleOverAction);
		scaling.add(mScaleOver, (scale == Stage.SCALE_OVERSIZED));
		menuItems.put("scale1", mScaleOver);
		Action scaleAllAction =
			new SlideshowAction(
				lang.getValue(node, "all"),
				SCALE_ALL);		
		JRadioButtonMenuItem mScaleAll = new JRadioButtonMenuItem(scaleAllAction);
		scaling.add(mScaleAll, (scale == Stage.SCALE_ALL));
		menuItems.put("scale2", mScaleAll);
		// The group keeps at most one scale item selected, so picking one clears the other two.
		ButtonGroup scGroup = new ButtonGroup();
		scGroup.add(mScaleNone);
		scGroup.add(mScaleOver);
		scGroup.add(mScaleAll);
		settings.add(scaling);

		// other settings
		node = "menu/settings";
		Action delayAction =
			new SlideshowAction(
				lang.getValue(node, "delay"),
				DELAY);
		settings.add(delayAction);
		settings.addSeparator();
		Action optionsAction =
			new SlideshowAction(
				lang.getValue(node, "options") + "...",
				OPTIONS);		
		settings.add(optionsAction);

		// create view-actions
		node = "menu/view";
		CLMenu view = new CLMenu(lang.getValue(node, "title"));

		// The visibility flags read here are applied further down through the forced setters, once
		// the components are in place.
		boolean listVisible =
			conf.getBoolean("window/visible", "list", true);
		Action listAction =
			new SlideshowAction(lang.getValue(node, "list"), CHANGE_LIST);
		JCheckBoxMenuItem iList = new JCheckBoxMenuItem(listAction);
		view.add(iList, listVisible, "control L");
		actionmap.put("list", listAction);
		menuItems.put("list", iList);

		boolean statusVisible =
			conf.getBoolean("window/visible", "status", true);
		Action statusAction =
			new SlideshowAction(lang.getValue(node, "status"), CHANGE_STATUS);
		JCheckBoxMenuItem iStatus = new JCheckBoxMenuItem(statusAction);
		view.add(iStatus, statusVisible, "control S");
		menuItems.put("status", iStatus);

		boolean toolbarVisible =
			conf.getBoolean("window/visible", "toolbar", true);
		Action toolbarAction =
			new SlideshowAction(
				lang.getValue(node, "toolbar"),
				CHANGE_TOOLBAR);
		JCheckBoxMenuItem iToolbar = new JCheckBoxMenuItem(toolbarAction);
		view.add(iToolbar, toolbarVisible, "control T");
		actionmap.put("toolbar", toolbarAction);
		menuItems.put("toolbar", iToolbar);

		Action fsAction =
			new SlideshowAction(
				lang.getValue(node, "full"),
				getIcon("fullscreen.gif"),
				FULLSCREEN);
		actionmap.put("fullscreen", fsAction);
		JMenuItem full = view.add(fsAction, "F11");
		menuItems.put("full", full);

		// disable some start-initially-disabled items
		if (pics.isEmpty()) {
			fsAction.setEnabled(false);
			startstopAction.setEnabled(false);
		}

		// create info-actions
		node = "menu/help";
		CLMenu help = new CLMenu(lang.getValue(node, "@title"));
		Action aboutAction =
			new SlideshowAction(
				lang.getValue(node, "about") + "...", 
				ABOUT);			
		help.add(aboutAction);
		Action infoAction =
			new SlideshowAction("Info...", getIcon("info.gif"), INFO);			
		JMenuItem info = help.add(infoAction);
		help.addSeparator();
		Action checkAction =
			new SlideshowAction(lang.getValue(node, "check"), CHECK);		
		help.add(checkAction);

		menubar = new JMenuBar();
		menubar.setBorderPainted(false);
		menubar.add(actions);
		menubar.add(settings);
		menubar.add(view);
		menubar.add(help);

		frame.setJMenuBar(menubar);

		/*
		 * Set up toolbar
		 */

		toolbar = new CLToolBar();
		toolbar.add(addAction, "add", add.getText());
		toolbar.add(dirAction, "dir", adddir.getText());
		toolbar.addSeparator();
		toolbar.add(startstopAction, "startstop", startstop.getText());
		toolbar.add(backAction, "back", back.getText());
		toolbar.add(fwdAction, "fwd", forward.getText());
		toolbar.addSeparator();
		toolbar.add(fsAction, "full", full.getText());
		toolbar.add(infoAction, "info", info.getText());

		/*
		 * initialize statusline with actions from menu
		 */

		if (splash != null) {
			splash.setText(lang.getValue("splash", "status") + "...");
		}
		try {
			// The status line receives the same toggle and scale actions as the menu, so both stay
			// in step. An IllegalArgumentException from its constructor ends the program.
			Action[] statusActions =
				{ repeatAction, randomAction, scaleNoneAction, scaleOverAction, scaleAllAction };
			statusline =
				new StatusLine(
					lang,
					versText,
					repeat,
					random,
					scale,
					statusActions);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			System.exit(1);
		}

		/*
		 * Set up list (drag'n'drop also)
		 */
 		
		list = new DroppableList(pics);
		list.getScrollPane().setSize(new Dimension(50,100));

		/*
		 * Set up the main container
		 */

		scrollPane = new JScrollPane(stage);
		// The list goes on the left and the image viewport on the right. The true flag asks for
		// continuous layout while the divider is dragged.
		splitter =
			new javax.swing.JSplitPane(
				javax.swing.JSplitPane.HORIZONTAL_SPLIT,
				true);
		splitter.setLeftComponent(list.getScrollPane());
		splitter.setRightComponent(scrollPane);
		splitter.setDividerSize(2);
		splitter.setOneTouchExpandable(false);
		int loc = conf.getInt("window/dim", "divider", 150);
		splitter.setDividerLocation(loc);
		// Any resize of the splitter, from the window or the divider, rescales the current image
		// to the new viewport.
		splitter
			.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent e) {
				stage.resizeImage();
			}
		});
		// Files dropped anywhere on the splitter are added the same way as files dropped on the
		// list or the stage.
		new DropTarget(splitter, DnDConstants.ACTION_COPY_OR_MOVE, new DTListener(), true);
		// The divider component is taken from BasicSplitPaneUI so that mouse listeners can be
		// attached to the divider itself.
		Container divider =
			((javax.swing.plaf.basic.BasicSplitPaneUI) splitter
				.getUI())
				.getDivider();
		// The position is stored on every drag step. setListVisible and the next start restore it
		// from conf.
		divider.addMouseMotionListener(
			new java.awt.event.MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				conf.set(
					"window/dim",
					"divider",
					splitter.getDividerLocation());
			}
		});
		divider.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click fits the list: the divider goes to the list's preferred width
				// plus the divider size, capped at the frame width minus 10. For example, 180 + 2
				// = 182 in an 800-pixel frame.
				if (e.getClickCount() != 2)
					return;
				int listWidth = list.getScrollPane().getPreferredSize().width;
				int maxWidth = frame.getWidth();
				int newPos =
					Math.min(listWidth + splitter.getDividerSize(), maxWidth - 10);
				splitter.setDividerLocation(newPos);
				conf.set("window/dim", "divider", newPos);
			}
		});

		content.add(toolbar, BorderLayout.NORTH);
		content.add(splitter, BorderLayout.CENTER);
		content.add(statusline, BorderLayout.SOUTH);

		// force is needed because conf already says hidden, which would otherwise make the setter
		// return early and leave the new component showing.
		if (!listVisible) {
			setListVisible(false, true);
		}
		if (!statusVisible) {
			setStatusVisible(false, true);
		}
		if (!toolbarVisible) {
			setToolbarVisible(false, true);
		}

		/*
		 * create listener for window management Saves size/localeion of window
		 * at ComponentEvents in conf-structure. Handles frame-closing routines
		 * register dim-listener (resize/move)
		 */
		frame.addComponentListener(new java.awt.event.ComponentAdapter() {
			// Position and size are not stored while maximized. The saved values therefore stay
			// the normal bounds that the state listener below restores.
			public void componentMoved(java.awt.event.ComponentEvent e) {
				int max = javax.swing.JFrame.MAXIMIZED_BOTH;
				if ((max & frame.getExtendedState()) == max)
					return;
				Point pos = frame.getLocation();
				conf.set("window/dim", "xpos", pos.x);
				conf.set("window/dim", "ypos", pos.y);
			}
			public void componentResized(java.awt.event.ComponentEvent e) {
				int max = javax.swing.JFrame.MAXIMIZED_BOTH;
				if ((max & frame.getExtendedState()) == max)
					return;
				Dimension d = frame.getSize();
				conf.set("window/dim", "width", d.width);
				conf.set("window/dim", "height", d.height);
			}
		});
		// register winclosing-listener
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				exit();
			}
		});
		// register window state listener
		frame.addWindowStateListener(
			new java.awt.event.WindowStateListener() {
			public void windowStateChanged(java.awt.event.WindowEvent e) {
				// state changes in full-screen mode are not stored
				if (fullscreen)
					return;

				// When the window leaves the maximized state, the saved normal bounds are put back
				// only if the size differs, and the maximized flag in conf follows the new state.
				int max = javax.swing.JFrame.MAXIMIZED_BOTH;
				if ((e.getNewState() & max) == max)
					conf.set("window", "maximized", true);
				else {
					int x = conf.getInt("window/dim", "xpos");
					int y = conf.getInt("window/dim", "ypos");
					int w = conf.getInt("window/dim", "width");
					int h = conf.getInt("window/dim", "height");
					if (w != frame.getWidth() || h != frame.getHeight())
						frame.setBounds(x, y, w, h);
					conf.set("window", "maximized", false);
				}
			}
		});

		if (splash != null) {
			splash.setText(lang.getValue("splash", "finish") + ".");
		}

		/*
		 * read in dimension of window and set
		 */
		int x = conf.getInt("window/dim", "xpos", 0);
		int y = conf.getInt("window/dim", "ypos", 0);
		int w = conf.getInt("window/dim", "width", 800);
		int h = conf.getInt("window/dim", "height", 600);
		frame.setLocation(x, y);
		// A zero or negative saved size leaves the frame at its default size.
		if (w > 0 && h > 0)
			frame.setSize(w, h);
		frame.setVisible(true);

		boolean isMax = conf.getBoolean("window", "maximized", false);
		int frmax = javax.swing.JFrame.MAXIMIZED_BOTH; 
		// The window is maximized if the saved area is zero or it was maximized last time, and
		// only where the platform supports that state.
		if (tk.isFrameStateSupported(frmax) && ((w * h) == 0 || isMax)) {
			frame.setExtendedState(frmax); 
		}

		// closing splash screen
		if (splash != null) {
			// The splash is removed last, after the frame has become visible.
			splash.setText("");
			splash.dispose();
			splash = null;
		}

	}

	/* 
	 * return an image properties dialog 
	 */

	public void showProps(int[] indices) {
		// Turns the selected list indices into a properties dialog. An empty selection does
		// nothing, one index shows that file's details, and several show shared details.
		switch(indices.length){
			case 0: 
				return;
			case 1: 
				showProps((ImageFile)pics.elementAt(indices[0]));
				break;
			default: 
				File[] files = new File[indices.length];		
				for(int i=0; i<files.length; i++) files[i] = (File) pics.elementAt(indices[i]);
				showProps(files);
		}
	}

	private void showProps(ImageFile f) {
		JPanel outerPane = new JPanel();
		outerPane.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		// A grid of four rows with two columns each: a label from the language pack, then the
		// value for name, location, type and size.
		JPanel propsPane = new JPanel(new GridLayout(4, 2));
		propsPane.setBorder(javax.swing.BorderFactory.createEmptyBorder());
		JLabel dName = new JLabel(lang.getValue("file", "name"));
		JLabel fName = new JLabel(f.getName());
		JLabel dLocation = new JLabel(lang.getValue("file", "location"));
		JLabel fLocation = new JLabel(f.getAbsoluteFile().getParent());
		JLabel dType = new JLabel(lang.getValue("file", "type"));
		JLabel fType = new JLabel(f.getMimeType().getDescription());
		JLabel dSize = new JLabel(lang.getValue("file", "size"));
		JLabel fSize = new JLabel(f.fileSizeFormat(true));	
		propsPane.add(dName);
		propsPane.add(fName);
		propsPane.add(dLocation);
		propsPane.add(fLocation);
		propsPane.add(dType);
		propsPane.add(fType);
		propsPane.add(dSize);
		propsPane.add(fSize);
		String propsTitle = lang.getValue("props","title") + " " + f.getName();
		outerPane.add(propsPane);
		// The dialog's icon is picked by the file's MIME type through getTypeIcon.
		JOptionPane.showMessageDialog(frame, outerPane, propsTitle, JOptionPane.INFORMATION_MESSAGE, getTypeIcon(f));
		outerPane = null;
	}

	private void showProps(File[] files) {
		JPanel outerPane = new JPanel();
		outerPane.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		JPanel propsPane = new JPanel(new GridLayout(3, 2));
		propsPane.setBorder(javax.swing.BorderFactory.createEmptyBorder());
		JLabel dLocation = new JLabel(lang.getValue("file", "location"));
		// A null result is shown as the pack's "diffdir" text. A null type description is handled
		// the same way with "difftype".
		String locDesc = CLUtils.getCommonDirectory(files);
		if(locDesc == null) locDesc =  lang.getValue("file", "diffdir");
		JLabel fLocation = new JLabel( locDesc );
		JLabel dType = new JLabel(lang.getValue("file", "type"));
		String desc = CLUtils.getFiletypeDescription(files);
		if(desc == null) desc = lang.getValue("file", "difftype");
		JLabel fType = new JLabel(desc);
		JLabel dSize = new JLabel(lang.getValue("file", "commonsize"));
		JLabel fSize = new JLabel(CLUtils.fileSizeFormat(files, true));
		propsPane.add(dLocation);
		propsPane.add(fLocation);
		propsPane.add(dType);
		propsPane.add(fType);
		propsPane.add(dSize);
		propsPane.add(fSize);
		String propsTitle = lang.getValue("props", "commontitle");
		outerPane.add(propsPane);
		JOptionPane.showMessageDialog(frame, outerPane, propsTitle, JOptionPane.INFORMATION_MESSAGE, CLUtils.getCommonTypeIcon(files));
		outerPane = null;
	}

	/*
	 * show a filechooser dialog
	 */

	public void showFileSelector() {
		// The chooser allows both files and directories, but addFiles is called non-recursively. A
		// chosen directory is therefore not walked, and FileAdder only records it as the
		// remembered directory when remember is on.
		JFileChooser chooser = initChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setMultiSelectionEnabled(true);
		
		int returnVal = chooser.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File[] files = chooser.getSelectedFiles();
			if (conf.getBoolean("misc", "remember")) {
				String curDir =
					chooser.getCurrentDirectory().getAbsolutePath();
				conf.set("misc", "dir", curDir);
			}
			addFiles(files, false);
		}

		// The chooser reference is dropped and garbage collection is requested once the dialog has
		// closed.
		chooser = null;
		System.gc();
	}

	public void showDirSelector() {
		JFileChooser chooser = initChooser();
		// One directory at a time. The check box added as the accessory decides whether subfolders
		// are walked.
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);		
		// create additional tick box for recursive directory search
		JCheckBox sub = new JCheckBox(lang.getValue("dialog", "inclfolders"));
		chooser.setAccessory(sub);

		int returnVal = chooser.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File dir = chooser.getSelectedFile();
			if (conf.getBoolean("misc", "remember")) {
				conf.set("misc", "dir", dir.getAbsolutePath());
			}
			addDirectory(dir, sub.isSelected());
		}

		chooser = null;
		System.gc();
	}

	/*
	 * helper function for initialization of a file chooser 
	 */
	private JFileChooser initChooser() {
		String curDir;
		// With remember on, the chooser opens in the last used directory, otherwise in the
		// configured default. A null value leaves the chooser's own starting directory.
		if (conf.getBoolean("misc", "remember")) {
			curDir = conf.getValue("misc", "dir");
		} else {
			curDir = conf.getValue("misc", "defaultdir");
		}
		JFileChooser chooser;
		if (curDir == null)
			chooser = new JFileChooser();
		else {
			chooser = new JFileChooser(new File(curDir));
		}
		chooser.setFileFilter(new SlideshowFilter(true));
		return chooser;
	}

	/*
	 * show a info dialog with the release notes
	 */

	public void showInfo() {
		HTMLPane info;
		try {
			// The release notes are read from a class path resource. An IOException is reported
			// and no dialog is shown.
			java.net.URL url =
				this.getClass().getResource("/docs/relnotes.html");
			info = new HTMLPane(url);
		} catch (IOException e) {
			error(lang.getValue("err", "info"));
			return;
		}

		info.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JScrollPane pane = new JScrollPane(info);
		pane.setPreferredSize(new Dimension(500, 400));
		JOptionPane.showMessageDialog(
			frame,
			pane,
			versText + " Info",
			JOptionPane.PLAIN_MESSAGE);
	}

	/*
	 * show a slider to select a delay-time
	 */

	public void showDelay() {
		// The slider works in whole seconds from 2 to 10. The timer's milliseconds are divided
		// down, so 3500 starts at 3. JSlider needs the start value inside that range.
		int delay = timer.getDelay();
		JSlider slider = new JSlider(SwingConstants.HORIZONTAL, 2, 10, delay / 1000);
		slider.setMinorTickSpacing(1);
		slider.setMajorTickSpacing(2);
		slider.setSnapToTicks(true);
		slider.setPaintLabels(true);
		slider.setPaintTicks(true);

		String title = lang.getValue("dialog", "delaytitle");
		int rv =
			JOptionPane.showConfirmDialog(
				frame,
				slider,
				title,
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if (rv == JOptionPane.OK_OPTION) {
			// The chosen seconds go back to milliseconds, for example 4 becomes 4000. They are
			// applied to the timer at once and stored in conf.
			delay = slider.getValue() * 1000;
			timer.setDelay(delay);
			conf.set("image", "delay", delay);
		}
	}

	/*
	 * show a dialog with settings
	 */

	public void showOptions() {
		// create dialog
		JTabbedPane pane = new JTabbedPane();
		// Builds a two-tab dialog, Display and Misc, fills its controls from conf and the stage,
		// and applies nothing unless the user confirms with OK.
		pane.setSize(200, 200);

		// New Tab: Display
		String node = "options/display";
		Box display = new Box(BoxLayout.Y_AXIS);
		display.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 3, 3, 3));
		pane.addTab(lang.getValue(node, "@title"), display);

		//   New Selection: order
		JPanel orderPane = new JPanel(new GridLayout(1, 2));
		String orderTitle = lang.getValue(node, "order");
		orderPane.setBorder(javax.swing.BorderFactory.createTitledBorder(orderTitle));
		JCheckBox repeatBox = new JCheckBox(lang.getValue(node, "repeat"));
		repeatBox.setSelected(conf.getBoolean("image", "repeat"));
		orderPane.add(repeatBox);
		JCheckBox randomBox = new JCheckBox(lang.getValue(node, "random"));
		randomBox.setSelected(conf.getBoolean("image", "random"));
		orderPane.add(randomBox);
		display.add(orderPane);

		JPanel scalePane = new JPanel(new GridLayout(1, 3));
		// Underscores are stripped from the menu labels before they are reused on the radio
		// buttons.
		String none =
			CLUtils.replace(lang.getValue("menu/settings/scale", "none"), "_", "");
		JRadioButton scaleNone =
			new JRadioButton(none);
		scaleNone.setSelected(conf.getInt("image", "scale") == Stage.SCALE_NONE);
		String over =
			CLUtils.replace(lang.getValue("menu/settings/scale", "over"), "_", "");
		JRadioButton scaleOver =
			new JRadioButton(over);
		scaleOver.setSelected(conf.getInt("image", "scale") == Stage.SCALE_OVERSIZED);
		String all =
			CLUtils.replace(lang.getValue("menu/settings/scale", "all"), "_", "");
		JRadioButton scaleAll = new JRadioButton(all);
		scaleAll.setSelected(conf.getInt("image", "scale") == Stage.SCALE_ALL);
		ButtonGroup scGroup = new ButtonGroup();
		scGroup.add(scaleNone);
		scGroup.add(scaleOver);
		scGroup.add(scaleAll);

		scalePane.add(scaleNone);
		scalePane.add(scaleOver);
		scalePane.add(scaleAll);

		Box scaleBorder = new Box(BoxLayout.Y_AXIS);
		String scaleTitle = lang.getValue(node, "scale");
		scaleBorder.setBorder(javax.swing.BorderFactory.createTitledBorder(scaleTitle));
		scaleBorder.add(scalePane);

		// The order of these names must match the index switch below and the string comparison
		// after the dialog.
		String[] modes = { "Default", "Fast", "Smooth" };
		JComboBox modeChooser = new JComboBox(modes);
		// A scale algorithm not listed leaves the combo box on its first entry, "Default".
		switch (stage.getScaleAlg()) {
			case Stage.SCALE_ALG_DEFAULT :
				modeChooser.setSelectedIndex(0);
				break;
			case Stage.SCALE_ALG_SPEED :
				modeChooser.setSelectedIndex(1);
				break;
			case Stage.SCALE_ALG_SMOOTH :
				modeChooser.setSelectedIndex(2);
				break;
		}
		
		scaleBorder.add(modeChooser);
		display.add(scaleBorder);
		
		int delay = timer.getDelay();
		JSlider slider = new JSlider(SwingConstants.HORIZONTAL, 2, 10, delay / 1000);
		slider.setMinorTickSpacing(1);
		slider.setMajorTickSpacing(2);
		slider.setSnapToTicks(true);
		slider.setPaintLabels(true);
		slider.setPaintTicks(true);
		JPanel delayPane = new JPanel(new BorderLayout());
		delayPane.setBorder(
			javax.swing.BorderFactory.createTitledBorder(lang.getValue(node, "delay")));
		delayPane.add(slider, BorderLayout.CENTER);
		display.add(delayPane);

		// New Tab: Miscellaneous
		node = "options/misc";
		Box misc = new Box(BoxLayout.Y_AXIS);
		misc.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 3, 3, 3));
		pane.addTab(lang.getValue(node, "@title"), misc);

		// New Selection: Startup behaviour
		node = "options/misc/startup";
		JPanel startupPane = new JPanel(new GridLayout(2, 0));
		startupPane.setBorder(
			javax.swing.BorderFactory.createTitledBorder(lang.getValue(node, "@title")));

		JCheckBox showSplash = new JCheckBox(lang.getValue(node, "splash"));
		showSplash.setSelected(conf.getBoolean("misc", "splash"));
		startupPane.add(showSplash);

		JCheckBox checkVersion = new JCheckBox(lang.getValue(node, "check"));
		checkVersion.setSelected(
			conf.getBoolean("misc", "checkVersion"));
		startupPane.add(checkVersion);

		JCheckBox autoStart = new JCheckBox(lang.getValue(node, "autostart"));
		autoStart.setSelected(conf.getBoolean("misc", "autostart"));
		startupPane.add(autoStart);

		JCheckBox loadlast = new JCheckBox(lang.getValue(node, "loadlast"));
		loadlast.setSelected(conf.getBoolean("misc", "loadlast"));
		startupPane.add(loadlast);

		misc.add(startupPane);

		// New selection: confirmation of deletions
		node = "options/misc";
		JPanel confirmPane = new JPanel(new BorderLayout(4, 4));
		JCheckBox confDel = new JCheckBox(lang.getValue(node, "confirm"));
		confDel.setSelected(conf.getBoolean("misc", "confirm", true));
		confirmPane.add(confDel, BorderLayout.NORTH);
		misc.add(confirmPane);

		// New selection: language
		JComboBox langBox = new JComboBox();
		// index.txt lists one pack file per line. Each non-empty line gives an entry with its
		// extension cut off, so "ENG.pak" becomes "ENG", and the entry equal to the current
		// language is preselected. The language panel is only added when this resource exists.
		InputStream stream = getClass().getResourceAsStream(langDir + "index.txt");	
		String curlang = conf.getValue("misc", "lang");
		JPanel langPane = new JPanel(new BorderLayout());
		if(stream != null) {
			BufferedReader reader = new BufferedReader( new InputStreamReader(stream));
			java.util.Vector paks = new java.util.Vector();
			try {
				for(String line; (line = reader.readLine()) != null; ) paks.add(line);
			} catch (java.io.IOException e) {
				error("Error in reading paks");
			}				
			for( java.util.ListIterator li = paks.listIterator(); li.hasNext(); ) {
				String fName = (String) li.next();
				if(fName != null && !fName.equals("")) { 
					String alang = fName.substring(0, fName.lastIndexOf("."));
					langBox.addItem(alang);
					if(alang.equals(curlang))
						langBox.setSelectedItem(alang);
				}
			}
			String langTitle = lang.getValue(node, "language");
			langPane.setBorder(javax.swing.BorderFactory.createTitledBorder(langTitle));
			langPane.add(langBox, BorderLayout.NORTH);
		misc.add(langPane);
		}

		// default directory
		JPanel defaultDir = new JPanel(new BorderLayout());
		JPanel dirPane = new JPanel(new BorderLayout());
		String defaultTitle = lang.getValue(node, "default");
		defaultDir.setBorder(
			javax.swing.BorderFactory.createTitledBorder(defaultTitle));
		
		JCheckBox remember = new JCheckBox();
		final JTextField directory =
			new JTextField(conf.getValue("misc", "defaultdir"));
		directory.setColumns(12);
		directory.setCaretPosition(0);
		final JButton browse = new JButton();
		// Remembering the last directory makes the default directory irrelevant, so ticking the
		// box disables the text field and the browse button.
		remember.setAction(new AbstractAction(
			lang.getValue(node, "remember")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				boolean b = ((AbstractButton) e.getSource()).isSelected();
				directory.setEnabled(!b);
				directory.setOpaque(!b);
				browse.setEnabled(!b);
			}
		});
		
		browse.setAction(new AbstractAction("...") {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(
					JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(frame)
					== JFileChooser.APPROVE_OPTION) {
					directory.setText(
						chooser.getSelectedFile().getAbsolutePath());
				}
			}
		});

		remember.setSelected(conf.getBoolean("misc", "remember"));
		defaultDir.add(remember, BorderLayout.WEST);
		dirPane.add(directory, BorderLayout.CENTER);
		dirPane.add(browse, BorderLayout.EAST);
		defaultDir.add(dirPane, BorderLayout.SOUTH);

		misc.add(defaultDir);

		// setSelected fires no ActionEvent, so the enabled state that matches the initial check
		// box value is set here by hand.
		boolean b = remember.isSelected();
		directory.setEnabled(!b);
		directory.setOpaque(!b);
		browse.setEnabled(!b);
		
		// show dialog and read results
		String title = lang.getValue("menu", "options");
		int rv =
			JOptionPane.showConfirmDialog(
				frame,
				pane,
				title,
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		// Cancel or closing the dialog discards every change made in it.
		if (rv != JOptionPane.OK_OPTION)
			return;

		// save new settings
		setRepeat(repeatBox.isSelected());
		setRandom(randomBox.isSelected());
		if (scaleNone.isSelected())
			setScale(Stage.SCALE_NONE);
		else if (scaleOver.isSelected())
			setScale(Stage.SCALE_OVERSIZED);
		else
			setScale(Stage.SCALE_ALL);

		// Maps the chosen name back to its Image scaling hint and stores the hint's value in conf.
		String mode = (String) modeChooser.getSelectedItem();
		if (mode.equals("Default")) {
			stage.setScaleAlg(Stage.SCALE_ALG_DEFAULT);
		} else if (mode.equals("Fast")) {
			stage.setScaleAlg(Stage.SCALE_ALG_SPEED);
		} else if (mode.equals("Smooth")) {
			stage.setScaleAlg(Stage.SCALE_ALG_SMOOTH);
		}
		conf.set(
			"image",
			"scalemode",
			stage.getScaleAlg());

		delay = slider.getValue() * 1000;
		timer.setDelay(delay);
		conf.set("image", "delay", delay);
		conf.set("misc", "remember", remember.isSelected());
		// The default directory is stored only when remembering is off and the field is not empty.
		if (!remember.isSelected()) {
			String dirString = directory.getText();
			if (!dirString.equals("")) {
				conf.set(
					"misc",
					"defaultdir",
					dirString);
			}
		}
		remember = null;
		conf.set("misc", "splash", showSplash.isSelected());
		conf.set("misc", "checkVersion", checkVersion.isSelected());
		conf.set("misc", "autostart", autoStart.isSelected());
		conf.set("misc", "loadlast", loadlast.isSelected());
		conf.set("misc", "confirm", confDel.isSelected());

		String newlang = (String) langBox.getSelectedItem();
		// The GUI is rebuilt with the new pack. startstop is called before and after the rebuild:
		// if the show was running, it is stopped and started again; if it was stopped, it is
		// started and stopped. Either way the running state is kept, and the second call labels
		// the new Start/Stop action correctly.
		if(!newlang.equals(curlang)) {
			String pak = langDir + newlang + ".pak";
			stream = getClass().getResourceAsStream(pak);
			if(stream != null) {
				lang = new Configuration(stream, true);
				conf.set("misc", "lang", newlang);
				// dispose & start again to update gui
				startstop();
				frame.dispose();
				initGUI(null,null);
				startstop();
			}
		}
	}

	/*
	 * check for the Slideshow-version
	 */

	public void checkVersion() {
		// Asks a fixed HTTP host for version.txt, whose first line is compared with the built-in
		// version. If the remote version is newer, it offers to download the jar to a file the
		// user picks. Every outcome ends in a single dialog.
		String msg = null;
		boolean newVersAvail = false;
		int type;
		String vers = "";
		BufferedReader reader = null;
		// check request
		try {
			URL url = new URL("http", "www.vendor.example", "/slideshow/version.txt");
			reader = new BufferedReader(new InputStreamReader(url.openStream()));
			vers = reader.readLine();
			// A "1" is put in front of the digits with dots removed, so leading zeros still count.
			// For example, "02.10" becomes 10210. The numeric comparison orders versions only when
			// both have the same number of digits.
			int newVers =
				Integer.parseInt("1" + CLUtils.replace(vers, ".", ""));
			int curVers =
				Integer.parseInt("1" + CLUtils.replace(version, ".", ""));
			if (newVers > curVers) {
				newVersAvail = true;
			} else {
				msg = lang.getValue("dialog/check", "old");
				reader.close();
			}
		} catch (MalformedURLException mue) {
			msg =
				CLUtils.replace(lang.getValue("err", "check"), "_1", "www.vendor.example")
					+ ":\n"
					+ mue;
		} catch (IOException ioe) {
			msg =
				CLUtils.replace(lang.getValue("err", "check"), "_1", "www.vendor.example")
					+ ":\n"
					+ ioe;
		}
		// With no newer version, msg holds either the "old" text or the error text, and inform
		// shows it with the version string as its title. Only the newer-version path keeps the
		// reader open for the second line.
		if (!newVersAvail) {
			inform(msg, version);
			return;
		} else
			newVersAvail = false;

		// download request
		try {
			msg = CLUtils.replace(lang.getValue("dialog/check", "new"), "_1", "www.vendor.example");
			msg = CLUtils.replace(msg, "_2", vers) + "\n";
			msg += lang.getValue("dialog/check", "desc") + "\n";
			// The second line of version.txt is the description of the new version shown to the
			// user.
			msg += reader.readLine();
			reader.close();

			if(!openConfirmDialog(msg, ""))
				return;

			// request target file
			String selected = "Slideshow.jar";
			File curDir = new File(System.getProperty("user.dir"));
			File download = new File(curDir, selected);

			JFileChooser chooser = new JFileChooser(curDir);
			chooser.setFileFilter(new SlideshowFilter("jar", "Java Archives (JAR)", false));
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setSelectedFile(download);
			int returnVal = chooser.showOpenDialog(frame);
			if (returnVal != JFileChooser.APPROVE_OPTION)
		 		 return; 
			download = chooser.getSelectedFile();
			// confirm overwrite if necessary
			if(conf.getBoolean("misc", "confirm", true) && download.exists()) {
				if(!openConfirmDialog(
						CLUtils.replace(lang.getValue("dialog/overwrite", "msg"), 
								"_1",download.getAbsolutePath()), 
						lang.getValue("dialog/overwrite", "title") ))
				return;
			}

			URL url = new URL("http", "www.vendor.example", "/slideshow/"+selected);
			// The jar is copied in 512-byte chunks. Both streams are closed by the
			// try-with-resources block, even when a read or write fails.
			try (BufferedInputStream bis = new BufferedInputStream(url.openStream());
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(download))) {
				int read = 0;
				byte[] bytes = new byte[512];
				while ((read = bis.read(bytes, 0, 512)) > 0) {
					bos.write(bytes, 0, read);
				}
			}
			msg = lang.getValue("dialog/download","success");
			msg = CLUtils.replace(msg, "_1", download.getAbsolutePath());
			type = JOptionPane.INFORMATION_MESSAGE;
		} catch (MalformedURLException mue) {
			msg = lang.getValue("err", "check") + ": " + mue;
			msg = CLUtils.replace(msg, "_1", "www.vendor.example");
			type = JOptionPane.ERROR_MESSAGE;
		} catch (IOException ioe) {
			msg = lang.getValue("err", "check") + ": " + ioe;
			msg = CLUtils.replace(msg, "_1", "www.vendor.example");
			type = JOptionPane.ERROR_MESSAGE;
		}
		// type and msg are set on every path that reaches here, either to success or to the error.
		JOptionPane.showMessageDialog(
			frame,
			msg,
			lang.getValue("dialog/download", "title"),
			type);
	}

	/*
	 * Error-Method. Handles errors according to current status
	 */
	public void error(String msg) {
		// Shows a dialog while the frame is visible, uses the status line before that, and writes
		// to standard error when neither exists yet.
		if (frame != null && frame.isVisible()) {
			String text = lang.getValue("err", "start") + ": " + msg;
			JOptionPane.showMessageDialog(frame, text, "", JOptionPane.ERROR_MESSAGE);
		} else if (statusline != null) {
			statusline.setStatus(lang.getValue("err", "start") + ": " + msg);
		} else {
			// no window and no language pack yet
			System.err.println(msg);
		}
	}

	/**
	 * The status line fallback expects initGUI to have run already.
	 */
	public void inform(String msg, String title) {
		if (frame != null && frame.isVisible()) {
			JOptionPane.showMessageDialog(frame, msg, title, JOptionPane.INFORMATION_MESSAGE);
		} else {
			statusline.setStatus(msg);
		}
	}

	/*
	 * Exit program
	 */
	public void exit() {
		// The image list is saved into conf first so that it is part of the configuration written
		// below.
		if (conf.getBoolean("misc", "loadlast")) {
			saveImageList();
		}
		if (conf.isModified())
			conf.save(new File("slideshow.xml"));
		frame.dispose();
		System.exit(0);
	}

	/*
	 * Turn to full-screen / turn out of full-screen
	 */
	public void setFullScreen() {
		// The public entry only switches full screen on. Leaving goes through the Escape key
		// handled by the full-screen key listener.
		if (!fullscreen)
			setFullScreen(true);
	}

	private void setFullScreen(boolean full) {
		// A request for the mode already active does nothing, which keeps the listener setup below
		// from running twice.
		if (fullscreen == full)
			return;
		
		fullscreen = full;
		if (!full) {
			// remove focus and key listeners from the frame
			WindowFocusListener[] ls =
				frame.getListeners(WindowFocusListener.class);
			// Full-screen mode adds one key listener. The first registered listener of each kind
			// is removed again here.
			if (ls.length > 0)
				frame.removeWindowFocusListener(ls[0]);
			KeyListener[] kls = frame.getListeners(KeyListener.class);
			if (kls.length > 0)
				frame.removeKeyListener(kls[0]);

			// adjust & create components in non-full-screen mode
			frame.dispose();
			// The frame was disposed just above because a frame must not be displayable when
			// setUndecorated is called. setVisible makes it displayable again afterwards.
			frame.setUndecorated(false);
			frame.setJMenuBar(menubar);
			frame.getContentPane().setBackground(null);
			stage.setBorderDim(10, 10);
			frame.getContentPane().remove(stage);
			// The stage goes back into a new scroll pane, and the field is replaced because
			// Stage.resizeImage sizes that scroll pane's viewport.
			scrollPane = new JScrollPane(stage);
			frame.setVisible(true);
			frame.setResizable(true);
			// The saved normal bounds come back first, then the saved maximized state.
			int x = conf.getInt("window/dim", "xpos");
			int y = conf.getInt("window/dim", "ypos");
			int width = conf.getInt("window/dim", "width");
			int height = conf.getInt("window/dim", "height");
			frame.setBounds(x, y, width, height);
			if (conf.getBoolean("window", "maximized"))
				frame.setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH);
			else
				frame.setExtendedState(javax.swing.JFrame.NORMAL);
			splitter.setRightComponent(scrollPane);
			splitter.setDividerLocation(
				conf.getInt("window/dim", "divider"));
			frame.getContentPane().add(splitter, BorderLayout.CENTER);
			stage.validate();
			// The toolbar, list and status line come back visible, and conf records them as
			// visible, whatever their state was before full screen.
			setToolbarVisible(true);
			setListVisible(true);
			setStatusVisible(true);		
			frame.setCursor(Cursor.getDefaultCursor());
			frame.validate();
			frame.requestFocus();
		} else {
			// adjust & create components full-screen mode
			assert (full);
			// Full screen: the frame is disposed to drop its decoration, then the menu, bars and
			// list are hidden, and the stage is placed directly in the content pane on black.
			frame.dispose();
			frame.setUndecorated(true);
			frame.setJMenuBar(null);
			setToolbarVisible(false);
			setListVisible(false);
			setStatusVisible(false);
			frame.getContentPane().remove(splitter);
			frame.getContentPane().setBackground(Color.BLACK);
			// invisible cursor
			Cursor inv =
				frame.getToolkit().createCustomCursor(
					CLUtils.emptyImage,
					new Point(0, 0),
					"empty");
			// The cursor is made invisible by building a custom cursor from an empty image.
			frame.setCursor(inv);
			frame.setVisible(true);
			// The frame takes focus so that the key listener added below receives key presses.
			frame.requestFocusInWindow();
			frame.setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH);
			frame.setResizable(false);
			// No border is reserved in full screen, so scaled images can fill the whole screen.
			stage.setBorderDim(0, 0);
			frame.getContentPane().add(stage, BorderLayout.CENTER);
			// register KeyListener for keyboard in fullscreen
			frame.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent e) {					
					// Enter toggles the show and Escape leaves full screen. Space or Page Down go
					// forward and Page Up goes back, each stopping a running show first so the
					// timer doesn't advance again straight away.
					switch (e.getKeyCode()) {
						case KeyEvent.VK_ENTER :
							startstop();
							break;
						case KeyEvent.VK_ESCAPE :
							setFullScreen(false);
							break;
						case KeyEvent.VK_SPACE :
						case KeyEvent.VK_PAGE_DOWN :
							if (timer.isRunning())
								startstop();
							showNextImage();
							break;
						case KeyEvent.VK_PAGE_UP :
							if (timer.isRunning())
								startstop();
							showPreviousImage();
							break;
					}
				}				
			});

		}
		// scale the image to the stage's new area
		stage.resizeImage();
	}

	private void setToolbarVisible(boolean visible) {
		setToolbarVisible(visible, false);
	}

	/**
	 * Does nothing unless the requested state differs from conf, or force is set. It keeps the
	 * component, conf and the menu check mark in step.
	 */
	private void setToolbarVisible(boolean visible, boolean force) {
		boolean isVisible =
			conf.getBoolean("window/visible", "toolbar", true);
		if (isVisible == visible && !force)
			return;
		toolbar.setVisible(visible);
		conf.set("window/visible", "toolbar", visible);
		menuItems.get("toolbar").setSelected(visible);
	}

	private void setStatusVisible(boolean visible) {
		setStatusVisible(visible, false);
	}

	private void setStatusVisible(boolean visible, boolean force) {
		boolean isVisible =
			conf.getBoolean("window/visible", "status", true);
		if (isVisible == visible && !force)
			return;
		statusline.setVisible(visible);
		conf.set("window/visible", "status", visible);
		menuItems.get("status").setSelected(visible);
	}

	private void setListVisible(boolean visible) {
		setListVisible(visible, false);
	}

	/**
	 * Showing restores the divider position from conf. Hiding first saves the current position and
	 * sets the divider size to 0 so that no handle is left.
	 */
	private void setListVisible(boolean visible, boolean force) {
		boolean isVisible =
			conf.getBoolean("window/visible", "list", true);
		if (isVisible == visible && !force)
			return;
		if (visible) {
			list.setVisible(true);
			int divloc = conf.getInt("window/dim", "divider");
			splitter.setLeftComponent(list.getScrollPane());
			splitter.setDividerSize(2);
			splitter.setDividerLocation(divloc);
			conf.set("window/visible", "list", true);
		} else {
			int divloc = splitter.getDividerLocation();
			conf.set("window/dim", "divider", divloc);
			splitter.setDividerSize(0);
			splitter.remove(list.getScrollPane());
			list.setVisible(false);
			conf.set("window/visible", "list", false);
		}
		menuItems.get("list").setSelected(visible);
	}

	/**
	 * Returns true only for Yes. No or closing the dialog gives false.
	 */
	protected boolean openConfirmDialog(String msg, String title) {
		int rv =
			JOptionPane.showConfirmDialog(
				frame,
				msg,
				title,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		return (rv == JOptionPane.YES_OPTION);
	}

	/**
	 * Replaces the stored list under misc/imagelist with every image's absolute path, in list
	 * order. The constructor reads it back when "loadlast" is on.
	 */
	private void saveImageList() {
		conf.remove("misc", "imagelist");
		ListIterator it = pics.listIterator();
		while (it.hasNext()) {
			ImageFile imgfile = (ImageFile) it.next();
			conf.add("misc/imagelist", "image", imgfile.getAbsolutePath());
		}
	}
	/*
	 * image-handling methods
	 */

	/*
	* add a number of files
	*/
	public void addFiles(File[] files, boolean recursive) {
		// Returns at once. The files are checked and added on the FileAdder thread, which calls
		// resetList when it finishes.
		new FileAdder(files, recursive).start();
	};

	/*
	* insert counter files to imagelist (called by FileAdder)
	*/
	private void resetList(int counter) {
		// Called by FileAdder after a batch. It sorts pics and toShow, finds the index of the
		// current image again, and refreshes the list, the preloaded next image and the status
		// line with the number added.
		ImageFile curSelected = null;
		if (curImg >= 0)
			curSelected = (ImageFile) pics.elementAt(curImg);
		// The single selection is noted before the list data is replaced, so that it can be
		// selected again afterwards.
		boolean oneselected = list.getSelectedIndices().length == 1;
		Object[] listArray = pics.toArray();
		java.util.Arrays.sort(listArray);
		pics = new Vector(java.util.Arrays.asList(listArray));
		// the image shown keeps its index in the sorted list
		if (curSelected != null)
			curImg = pics.indexOf(curSelected);
		listArray = toShow.toArray();
		java.util.Arrays.sort(listArray);
		toShow = new Vector(java.util.Arrays.asList(listArray));
		list.setListData(pics);
		// keep previous selection
		if (curImg >= 0 && oneselected)
			list.setSelectedValue(curSelected, true);
		// Sorting changed the indices, so the next image is chosen again. In sequential mode the
		// choice can be a different file.
		recalcNextImg();
		statusline.initProgress();
		statusline.setStatus(
			counter + " " + lang.getValue("inform", "filesadd") + ".");
		statusline.setCounter(Integer.toString(pics.size()));
	}

	public void addDirectory(File dir, boolean recursive) {
		// Anything that is not a directory is ignored. Its top-level entries go to FileAdder,
		// which walks subdirectories only when recursive is set.
		if (!dir.isDirectory())
			return;
		addFiles(dir.listFiles(), recursive);
	}

	public synchronized int addInput(String[] args) {
		// A null array gives -1. Paths that don't exist are reported and skipped, and the others
		// are added recursively. The method returns only after the adder thread has finished, with
		// the number of images added.
		if (args == null)
			return -1;
		// check input
		Vector files = new Vector();
		for (int i = 0; i < args.length; i++) {
			// An ImageFile is created here so that FileAdder keeps this instance and doesn't make
			// another.
			File f = new ImageFile(args[i]);
			if (!f.exists()) {
				error("File " + f + " does not exist.");
			} else {
				files.add(f);
			}
		}

		// add the stuff
		File[] out = new File[files.size()];
		FileAdder adder =
			new FileAdder((File[]) files.toArray(out), true);
		adder.start();
		try {
			adder.join();
		} catch (java.lang.InterruptedException e) {
			e.printStackTrace();
		}
		return adder.getCount();
	}

	private void removeFile(File file) {
		// do NOT invoke this with !pics.contains(f) !!
		removeFile(file, pics.indexOf(file));
	}

	private void removeFile(File file, int index) {
		// Removes one file and repairs curImg. If the current image was removed and the stage is
		// showing, the following image is shown, and an empty list blanks the stage.
		boolean update = false;
		pics.remove(file);
		toShow.remove(file);
		list.setListData(pics);

		if (index == curImg)
			update = true;
		// the image that followed a removed current one is the next
		if (index <= curImg)
			curImg--;

		// The clamp keeps curImg inside pics; an empty list gives -1.
		if (curImg >= pics.size())
			curImg = pics.size() - 1;

		assert(curImg < pics.size());

		recalcNextImg();
		// An emptied list disables navigation, which also stops a running show.
		if (pics.isEmpty()) setButtonsEnabled(false);
		statusline.setCounter(Integer.toString(pics.size()));

		// show next image if the current one was removed
		if (pics.isEmpty())
			stage.setBlank();
		else if (update && stage.isShowing())
			showNextImage();
	}

	/**
	 * indices must be ascending, as JList.getSelectedIndices returns them. Each earlier removal
	 * moves the later ones one place to the left, so i is subtracted. For example, with {1, 3} and
	 * curImg 3: the first removal takes index 1 and curImg becomes 2; the second takes 3 - 1 = 2,
	 * which matches curImg, so update is set and curImg becomes 1.
	 */
	private void removeFiles(int[] indices) {
		if (indices.length == 0)
			return;
		boolean update = false;
		for (int i = 0; i < indices.length; i++) {
			int index = indices[i] - i;
			File f = (File) pics.remove(index);
			if (index == curImg)
				update = true;
			if (curImg >= index)
				curImg--;
			toShow.remove(f);
		}
		if (curImg >= pics.size())
			curImg = pics.size() - 1;
		assert(curImg < pics.size());
		if(pics.size() != 0) recalcNextImg();
		
		list.setListData(pics);
		
		if (pics.isEmpty()) setButtonsEnabled(false);
		statusline.setCounter(Integer.toString(pics.size()));
		statusline.setStatus(
			indices.length + " " + lang.getValue("inform", "filesrem") + ".");
		// show next image if the current one was removed
		if (pics.isEmpty())
			stage.setBlank();
		else if (update && stage.isShowing())
			showNextImage();
	}

	/*
	 * create a copy of the file in selected location
	 */

	private boolean copyFileTo(int index) {
		// Asks for a target directory and copies the file there under its own name, after an
		// overwrite question if that file already exists. It returns false on cancel, on a refused
		// overwrite or on an I/O error.
		File source = (File) pics.elementAt(index);
		File parent = source.getParentFile();
		JFileChooser chooser = new JFileChooser(parent);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int rv = chooser.showOpenDialog(frame);
		if (rv != JFileChooser.APPROVE_OPTION)
			return false;

		File saveTo = chooser.getSelectedFile();
		File dest = saveTo;
		if (saveTo.isDirectory())
			dest = new File(saveTo, source.getName());
		// confirm overwrite if necessary
		if (dest.exists()) {
			String msg = lang.getValue("dialog/overwrite", "msg");
			msg = msg.replaceFirst("_1", dest.getName());
			String title = lang.getValue("dialog/overwrite", "title");		
			if(!openConfirmDialog(msg, title)) return false;
		}
		// a copy onto the file itself would empty it
		if (dest.getAbsoluteFile().equals(source.getAbsoluteFile()))
			return true;
		// The loop writes the chunk read in the previous pass, so the first write is empty. For a
		// 10000-byte file: write 0, read 8192, write 8192, read 1808, write 1808, read -1, and the
		// loop stops.
		try (FileInputStream in = new FileInputStream(source);
			FileOutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int count = 0;
			do {
				out.write(buffer, 0, count);
				count = in.read(buffer, 0, buffer.length);
			} while (count != -1);
			return true;
		} catch (java.io.IOException e) {
			error(e.toString());
			return false;
		}
	}
	
	/* 
	 * delete a given file
	 */

	private void deleteFile(int index) {
		// The file is removed from the list even when deleting it on disk fails; that failure is
		// only reported.
		File f = (File) pics.elementAt(index);
		String msg = lang.getValue("dialog/delete1", "msg");
		msg = msg.replaceFirst("_1", f.getName());
		String title = lang.getValue("dialog/delete1", "title");
		if(conf.getBoolean("misc", "confirm", true) && !openConfirmDialog(msg, title))
			return;
		if(!f.delete()) {
			msg = lang.getValue("err", "delete");
			msg = msg.replaceFirst("_1", f.getAbsolutePath());
			error(msg);			
		}
		removeFile(f);
	}


	/**
	 * Several files get one shared confirmation, each is deleted in turn with failures reported,
	 * and then all are removed from the list together.
	 */
	private void deleteFiles(int[] indices ) {
		switch(indices.length) {
			case 0 : 
				return;
			case 1 : 
				deleteFile(indices[0]);				
				break;
			default : 
				String msg = lang.getValue("dialog/deleten", "msg");
				msg = msg.replaceFirst("_1", Integer.toString(indices.length));
				String title = lang.getValue("dialog/deleten", "title");
				if(conf.getBoolean("misc", "confirm", true) && !openConfirmDialog(msg, title))
					return;
				// Deleting on disk leaves pics untouched, so the selected indices are still valid
				// when removeFiles gets them.
				for(int i = 0; i<indices.length; i++) {
					File f = (File) pics.elementAt(indices[i]);
					if(!f.delete()) {
						msg = lang.getValue("err", "delete");
						msg = msg.replaceFirst("_1", f.getAbsolutePath());
						error(msg);			
					}	
				}				
				removeFiles(indices);				
		}
	}

	/*
	 * disable/enable buttons during slideshow
	 */
	
	private void setButtonsEnabled(boolean b) {
		// a show whose list is emptied stops before its Stop is disabled
		if (!b && timer.isRunning())
			startstop();
		// These four actions are shared with the menu and the toolbar, so both follow.
		actionmap.get("fullscreen").setEnabled(b);
		actionmap.get("startstop").setEnabled(b);
		actionmap.get("forward").setEnabled(b);
		actionmap.get("back").setEnabled(b);
	}
	
	/*
	 * toggle slideshow/circle
	 */

	public void startstop() {
		// Does nothing when the list is empty and no show is running. Otherwise it stops or starts
		// the timer and relabels the shared action.
		if (pics.isEmpty() && !timer.isRunning()) {
			return;
		}

		// toggle startstop
		Action startstop = actionmap.get("startstop");

		// local variable for modification
		Icon icon;
		String s, value;
		if (timer.isRunning()) {
			timer.stop();
			icon = getIcon("start.gif");
			s = lang.getValue("menu/actions", "start");
			s = CLUtils.replace(s, "_", "");
			value = lang.getValue("status", "stopped");
		} else {
			if(pics.size()<=0) return;
			icon = getIcon("stop.gif");
			s = lang.getValue("menu/actions", "stop");
			s = CLUtils.replace(s, "_", "");
			value = lang.getValue("status", "started");
			timer.start();
		}

		// The shared action is changed, so the menu item and the toolbar button switch icon and
		// text together.
		startstop.putValue(Action.SMALL_ICON, icon);
		startstop.putValue(Action.NAME, s);
		// change description to show again in toolbar
		startstop.putValue(Action.SHORT_DESCRIPTION, s);
		statusline.setStatus("Slideshow " + value);
	}

	/*
	 * handle images
	 */

	public static Icon getIcon(String fName) {
		// Icons are class path resources under /icons/.
		return new ImageIcon(Slideshow.class.getResource(iconDir + fName));
	}

	/**
	 * The logo is the fallback when a file has no MIME type.
	 */
	public static Icon getTypeIcon(ImageFile f) {
		MimeType mime = f.getMimeType();
		if (mime != null) {
			return (Icon) fileIcons.get(mime.getShortDesc());
		}
		return getIcon("logo.gif");
	}

	public static Icon getSmallTypeIcon(ImageFile f) {
		MimeType mime = f.getMimeType();
		if (mime != null) {
			return (Icon) fileIcons.get(mime.getShortDesc() + "_small");
		}
		return getIcon("logo_small.gif");
	}

	private void loadFileIcons() {
		// For each known MIME type, "<short desc>.gif" and "<short desc>_small.gif" are loaded
		// under matching keys.
		MimeType[] mts = MimeType.knownMimeTypes;
		for (int i = 0; i < mts.length; i++) {
			String name = mts[i].getShortDesc();
			fileIcons.put(name, getIcon(name + ".gif"));
			name += "_small";
			// small version of icon
			fileIcons.put(name, getIcon(name + ".gif"));
		}
	}

	/**
	 * Chooses nextImg, takes it out of toShow and preloads its data. An empty pics leaves
	 * everything unchanged.
	 */
	private void recalcNextImg() {
		// nothing to show
		if (pics.isEmpty())
			return;

		// empty list -> reshow
		if (toShow.isEmpty()) {
			// A new round begins by refilling toShow from pics. A running show stops here if there
			// is only one image or repeat is off, so a non-repeating show ends after one full
			// round.
			toShow.addAll(pics);
 			// if necessary, stop timer and turn buttons to play
			if ( timer.isRunning() && (pics.size() == 1 || !conf.getBoolean("image", "repeat")))
 				startstop();
		}

		assert(!toShow.isEmpty());

		// In random mode the pick is uniform among the images not yet shown. For example, with
		// toShow holding 4 entries, Math.random() 0.6 picks element 2, and pics.indexOf maps it to
		// its list index.
		if (conf.getBoolean("image", "random")) {
			int nxt2Show =
				(int) Math.floor(Math.random() * toShow.size());
			nextImg = pics.indexOf(toShow.elementAt(nxt2Show));
		} else {
			// In sequential mode the next index wraps around: with 5 images, curImg 4 gives 0, and
			// curImg -1 gives 0.
			nextImg = (curImg + 1) % pics.size();
		}

		ImageFile nextFile = (ImageFile) pics.elementAt(nextImg);
		// Taking the chosen file out of toShow marks it as used for this round.
		toShow.remove(nextFile);
		
		// Nothing is reloaded when the next image is the current one, as with a single image. The
		// new file records the current one as its previous, which showPreviousImage follows.
		if (curImg != nextImg) {
			next = getImageData(nextImg);
			if(curImg >= 0) {
				nextFile.setPrevious((ImageFile) pics.elementAt(curImg));
			}
		}
	}

	/*
	 * get the next image, load and show it
	 */
	public void showNextImage() {
		// Shows the image preloaded by the last recalcNextImg, then preloads the one after it.
		curImg = nextImg;
		showBufferedImage();
		recalcNextImg();
	}

	public void showPreviousImage() {
		// before any image was shown, Back starts at the last one
		ImageFile previous = curImg < 0 ? null : ((ImageFile) pics.elementAt(curImg)).getPrevious();
		// Without a recorded previous file, Back steps one index back and wraps from 0 to the last
		// image.
		int index;
		if(previous == null) {		
			index = curImg - 1;
			if(index < 0) index = pics.size() - 1;
		} else 
			index = pics.indexOf(previous);
		showImageAt(index);
	}

	/**
	 * Shows an arbitrary list entry. In random mode it is taken out of toShow so that it doesn't
	 * come up again this round. Its data is loaded here unless it is already the preloaded next
	 * image.
	 */
	public void showImageAt(int index) {		
		File f = (File)pics.elementAt(index);
		if (conf.getBoolean("image", "random") && toShow.contains(f)) {
			toShow.remove(f);
		}		
		curImg = index;
		if(nextImg != index) {
			// if this imageFile is the next to show
			// -> no need to preload again
			next = getImageData(index);
		}
		showBufferedImage();

		recalcNextImg();
	}

	private void showBufferedImage() {
		// Garbage collection is requested before the next image replaces the current one on the
		// stage.
		System.gc();
		ImageFile imageFile = (ImageFile) pics.elementAt(curImg);
		// The counter shows a 1-based position, for example "3/10" for index 2 of 10.
		stage.setImage(next);

		// update statusline
		statusline.setCounter(
			(pics.indexOf(imageFile) + 1) + "/" + (pics.size()));
		statusline.setFilename(imageFile.getName());	
		statusline.setFilesize(imageFile.fileSizeFormat(false));	
		// select and ensure visibility
		list.setSelectedValue(imageFile, true);
	}

	/**
	 * BMP files are read with ImageIO, relying on the reader registered in the constructor. Other
	 * types go through the toolkit by path. An exception removes the file from the list, is
	 * reported, and gives null.
	 */
	private Image getImageData(int index) {
		ImageFile imageFile = (ImageFile) pics.elementAt(index);
		try {
			Image image;
			if (imageFile.getMimeType().equals(MimeType.BMP)) {
				image =
					ImageIO.read(imageFile);
			} else {
				image =
					frame.getToolkit().createImage(imageFile.getAbsolutePath());
			}
			return image;
			
		} catch (Exception e) {
			removeFile(imageFile);
			error("Image " + imageFile.getName() + ": " + e);
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * set settings
	 */

	public void setRandom(boolean b) {
		// recalcNextImg reads the setting on every call, so the new mode takes effect with the
		// next choice.
		menuItems.get("random").setSelected(b);
		statusline.setRandom(b);
		conf.set("image", "random", b);
	}

	public void setRepeat(boolean b) {
		menuItems.get("repeat").setSelected(b);
		statusline.setRepeat(b);
		conf.set("image", "repeat", b);
	}

	/*
	 * set the scale mode according to the Stage.SCALE_XXXX constants 
	 */
	public void setScale(int s) {
		// s must be one of Stage.SCALE_NONE, SCALE_OVERSIZED or SCALE_ALL, since it also builds
		// the menu key. The current image is rescaled right away.
		assert(0<=s&&s<3) ;
		menuItems.get("scale" + s).setSelected(true);
		statusline.setScale(s);
		stage.setScaleMode(s);
		conf.set("image", "scale", s);
		stage.resizeImage(); 
	}

	/*
	 * Method to start slideshow
	 */
	public static void main(String args[]) {
		
		// Leading arguments that start with "-" are options. One dash is stripped, so "-fs" and
		// "--fullscreen" both match; any other option prints the usage and exits with 0. The first
		// non-option argument ends parsing, and it and the rest become the file list. For example,
		// ["-fs", "a.jpg"] opens a.jpg in full screen. ["--fullscreen"] alone only warns and opens
		// an empty window.
		try {
			if (args.length != 0) {
				Vector argv = new Vector(java.util.Arrays.asList(args));
				boolean fs = false;
				while(true) {
					String str  = (String) argv.firstElement();
					if(str.startsWith("-"))	{
						str = str.substring(1);
					 	if (str.equals("fs") || str.equals("-fullscreen")) 
							if(args.length > 1) 
								fs=true;
							else {
								System.err.println("No file specified for full-screen mode. Ignoring.");
								new Slideshow();
								return;
							}  
						else {
							String err = "Usage: [JRE_BIN/]java[w] -jar ";
							err += "Slideshow.jar [OPTIONS] [FILES]\n\n";
							err += "JRE_BIN             ";
							err += "Path to your JRE bin directory (if not in PATH)\n";
							err += "\nOptions:\n";
							err +=
								"-fs, --fullscreen   "; 
							err += "Start the show in fullscreen mode.\n";
							err += "                    ";
							err +=
								"NOTE: This options only takes effect if at ";
							err += "least one image file is specified.\n\n";
							err += "-h, --help          ";
							err += "Display this help message\n";
							System.out.println(err);
							System.exit(0);
						}
					} else {
						String[] files = new String[argv.size()];
						Slideshow slideshow = new Slideshow((String[]) argv.toArray(files));
						if (fs)
							slideshow.setFullScreen(true);
						break;
					}
					// The option just handled is dropped, so firstElement gives the next argument.
					argv.remove(0);
				}
			} else
				new Slideshow();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The label that shows the current image. It scales the image to its parent's size minus a
	 * border reserve according to the scale mode, and it reports original and shown sizes to the
	 * status line.
	 */
	class Stage extends JLabel {	
		private Dimension borderDim;
		private Image image;
		private int scale;
		private int scaleAlg;

		public Stage(int innerwidth, int innerheight) {
			// Starts with the empty placeholder image and the default scaling hint.
			this(CLUtils.emptyImage, innerwidth, innerheight, SCALE_ALG_DEFAULT);
		}

		public Stage(Image i, int innerwidth, int innerheight, int scalealg) {
			setImage(i);
			scaleAlg = scalealg;
			scale = Stage.SCALE_NONE;
			setBorderDim(innerwidth, innerheight);
			setHorizontalAlignment(SwingConstants.CENTER);
			// The stage also accepts dropped files.
			new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE,
						   new DTListener(), true);
			revalidate();
			repaint();
		}

		// set the image to show
		public void setImage(Image i) {
			// Null or the empty placeholder is stored without resizing. Otherwise the existing
			// icon gets this label as its image observer so that loading updates reach it, and the
			// image is scaled to fit.
			image = i;
			if (image != null && !i.equals(CLUtils.emptyImage)) {
				if (getIcon() != null)
					 ((ImageIcon) getIcon()).setImageObserver(this);
				resizeImage();	
			}
		}

		// Hide previous image
		public void setBlank() {
			// Shows the empty placeholder in place of the current image.
			image = CLUtils.emptyImage;
			if (getIcon() != null) {
				((ImageIcon)getIcon()).setImage(image);
			}
			revalidate();
			repaint();
		}

		// scale to currently visible frame resolution
		public synchronized void resizeImage() {
			// Sizes the current image for the space available. SCALE_NONE always shows the
			// original size. SCALE_OVERSIZED only shrinks images larger than the space. SCALE_ALL
			// scales every image to fit, enlarging small ones too.
			if(image == null || image.equals(CLUtils.emptyImage)) return;

			// get new image to set
			Image curImage = image;
			// The original dimensions come from the ImageFile, not from the Image.
			ImageFile imageFile = (ImageFile) pics.elementAt(curImg);
			int w = imageFile.getWidth();
			int h = imageFile.getHeight();
			// the viewport in the window, the content pane in full screen
			Dimension dim = getParent().getSize();
			// The border reserve is subtracted from the parent's size. A 810 by 610 viewport with
			// a 10 by 10 reserve leaves 800 by 600.
			int maxW = dim.width - borderDim.width;
			int maxH = dim.height - borderDim.height;
			if (scale > Stage.SCALE_NONE) {
				// In SCALE_OVERSIZED an image that fits both limits, such as 640 by 480 in 800 by
				// 600, is shown as it is.
				if (scale != Stage.SCALE_ALL && (w <= maxW && h <= maxH)) {
					//no scale or image to small - show image in origin resolution								
					statusline.setDimText(w,h);
				} else {
					//scale		
					double faktor =	Math.min(Math.abs((double)maxW)/w, Math.abs((double)maxH) / h);
					// The smaller of the two ratios keeps the aspect ratio. For example, 1600 by
					// 1200 into 800 by 600 gives a factor of 0.5 and 800 by 600, while 400 by 300
					// under SCALE_ALL gives a factor of 2 and also 800 by 600.
					int sw = (int) Math.floor(w * faktor);
					int sh = (int) Math.floor(h * faktor);																								
					// scaleAlg is one of the Image scaling hints defined below.
					curImage = image.getScaledInstance(sw, sh, scaleAlg);									
					statusline.setDimText(w,h,sw,sh);
					w = sw;
					h = sh;
				}
			} else {
				statusline.setDimText(w,h);
			}

			// show image
			scrollPane.getViewport().setViewSize(new Dimension(w, h));
			// The existing icon is reused; it is only created when the label has none yet.
			if (getIcon() != null) {
				((ImageIcon)getIcon()).setImage(curImage);
			} else {
				setIcon(new ImageIcon(curImage));
			}	
			revalidate();

			// center the view on an unscaled image larger than the viewport
			if (scale == Stage.SCALE_NONE) {
				// An unscaled image larger than the viewport is centered. For example, 1000 pixels
				// wide in an 800-pixel extent scrolls to x = 100.
				dim = scrollPane.getViewport().getExtentSize();
				int viewx = Math.max(0, (w - dim.width) / 2);
				int viewy = Math.max(0, (h - dim.height) / 2);
				if ( viewx > 0 | viewy > 0) {
					java.awt.Point p = new java.awt.Point(viewx, viewy);
					scrollPane.getViewport().setViewPosition(p);
				}
			}
			repaint();
		}

		/*
		 *	set offset to fit within stage
		 */
		public void setBorderDim(int w, int h) {
			setBorderDim(new Dimension(w, h));
		}

		public void setBorderDim(Dimension d) {
			// The border reserve is set to 10 by 10 in the window and 0 by 0 in full screen.
			borderDim = d;
		}

		public void setScaleAlg(int alg) {
			scaleAlg =alg;
		}

		public int getScaleAlg() {
			return scaleAlg;
		}

		/*
		 * set scaleMode
		 */
		public void setScaleMode(int scaleMode) {
			scale = scaleMode;
		}

		/**
		 * The algorithm constants are the java.awt.Image hints passed to getScaledInstance.
		 */
		public static final int SCALE_ALG_SPEED = java.awt.Image.SCALE_FAST;
		public static final int SCALE_ALG_SMOOTH = java.awt.Image.SCALE_SMOOTH;
		public static final int SCALE_ALG_DEFAULT = java.awt.Image.SCALE_DEFAULT;
		
		/**
		 * The scale modes are 0, 1 and 2. setScale and the menu keys "scale0" to "scale2" depend
		 * on these values.
		 */
		public static final int SCALE_NONE = 0;
		public static final int SCALE_OVERSIZED = 1;
		public static final int SCALE_ALL = 2;
	}

	/*
	 * JList with Drag'n'Drop
	 */

	class DroppableList
		extends JList
		implements
			Transferable,
			ScrollableComponent,
			MouseListener,
			ListSelectionListener {
		/**
		 * A JList over pics that lives in its own scroll pane. It is a drag source, offering its
		 * selection as a file list, and a drop target that adds files. Its popup menu, key
		 * bindings and action enabling all use the shared actionmap.
		 */
		private DropTarget target;
		private DragSource source;
		private DGListener dgListener;
		private DTListener dtListener;
		private JPopupMenu popup;
		private JScrollPane scrollpane;

		public DroppableList(Vector data) {
			super(data);
			
			setBorder(
				javax.swing.BorderFactory.createEmptyBorder(2, 4, 0, 2));

			scrollpane = new JScrollPane(this);
			setCellRenderer(new ImageListRenderer());
			// create popup menu
			popup = new JPopupMenu();
			// Each item is added by popup.add(action), and adding an item again moves it to the
			// end. The final order is Hide, separator, Show, Copy, Remove, Delete, separator,
			// Properties.
			JMenuItem pHide = popup.add(actionmap.get("list"));
			pHide.setAccelerator(menuItems.get("list").getAccelerator());
			pHide.setText(lang.getValue("popup", "hide"));
			popup.addSeparator();
			JMenuItem pShow = popup.add(actionmap.get("show"));
			pShow.setAccelerator(menuItems.get("show").getAccelerator());
			pShow.setText(lang.getValue("popup", "show"));
			popup.add(pShow);
			JMenuItem pCopy = popup.add(actionmap.get("copy"));
			pCopy.setAccelerator(menuItems.get("copy").getAccelerator());
			pCopy.setText(lang.getValue("popup", "copy"));
			JMenuItem pRemove = popup.add(actionmap.get("remove"));
			pRemove.setAccelerator(menuItems.get("remove").getAccelerator());
			pRemove.setText(lang.getValue("popup", "remove"));
			JMenuItem pDelete = popup.add(actionmap.get("delete"));
			pDelete.setAccelerator(menuItems.get("delete").getAccelerator());
			pDelete.setText(lang.getValue("popup", "delete"));
			popup.add(pDelete);	
			JMenuItem pProps = popup.add(actionmap.get("props"));
			pProps.setAccelerator(menuItems.get("props").getAccelerator());
			pProps.setText(lang.getValue("popup", "props"));
			popup.addSeparator();
			popup.add(pProps);
			// these accelerators run the menu's actions here, before the list's own bindings take them
			String[] keys = { "forward", "back", "show", "copy", "delete" };
			// Forward, back, show, copy and delete are bound to the menu accelerators and resolved
			// through actionmap.
			for (int i = 0; i < keys.length; i++)
				getInputMap().put(menuItems.get(keys[i]).getAccelerator(), keys[i]);
			// The list's own ActionMap becomes the parent of actionmap, so keys not found there
			// still reach the JList's default actions.
			actionmap.setParent(getActionMap());
			setActionMap(actionmap);
			// make JList draggable
			dgListener = new DGListener(this);			
			// Drag gestures on the list start a drag through DGListener, with the list itself as
			// the Transferable.
			source = DragSource.getDefaultDragSource();			
			source.createDefaultDragGestureRecognizer(
				this,
				DnDConstants.ACTION_COPY_OR_MOVE,
				dgListener);

			// make JList droptarget
			dtListener = new DTListener();
			// Files dropped on the list go through the same DTListener handling as drops on the
			// splitter and the stage.
			target =
				new DropTarget(
					this,
					DnDConstants.ACTION_COPY_OR_MOVE,
					dtListener,
					true);

			// add some listeners
			addMouseListener(this);	
			addListSelectionListener(this);

		}

		public JScrollPane getScrollPane() {
			return scrollpane;
		};

		/**
		 * Only the Java file list flavor is supported. The selected ImageFile objects are returned
		 * as a Vector, and a drop back onto the list is filtered for duplicates by FileAdder.
		 */
		public Object getTransferData(DataFlavor flavor) {
			if (!flavor.equals(DataFlavor.javaFileListFlavor))
				return null;
			Vector files = new Vector();
			java.lang.Object[] values = getSelectedValues();
			for (int i = 0; i < values.length; i++) {
				files.add(values[i]);
			}
			return files;
		}

		public DataFlavor[] getTransferDataFlavors() {
			DataFlavor[] flavors = { DataFlavor.javaFileListFlavor };
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(DataFlavor.javaFileListFlavor);
		}

		public void mouseClicked(MouseEvent e) {
			// handled here, as getClickCount() and getButton() aren't correct in mouseReleased
			switch(e.getButton()) {				
				// A double click with the left button shows the entry under the pointer.
				case MouseEvent.BUTTON1:
						if(e.getClickCount() != 2 || pics.isEmpty())
							return;
						showImageAt(list.locationToIndex(e.getPoint()));
						break;
				case MouseEvent.BUTTON3: 
					if(pics.isEmpty()) return;
					// display popup on right-click
					Point p = e.getPoint();
					// locationToIndex returns the nearest cell, so the bounds check keeps clicks
					// below the last entry from opening the popup. A right click on an unselected
					// row replaces the selection; one on a selected row keeps a multiple
					// selection.
					int index = locationToIndex(p);
					if (getCellBounds(index, index).contains(p)) {
						if (!isSelectedIndex(index)) {
							clearSelection();
							this.setSelectedIndex(index);
						}
						popup.show(this, p.x, p.y);
						// Clears any item highlighted in the popup when it opens.
						popup.getSelectionModel().clearSelection();
					}						
					break;					
				}
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		// EVENT HANDLING FOR ACTIONS ON JLIST
		// Called when selection is made to enable buttons
		public void valueChanged(ListSelectionEvent e) {		
			// Show and copy need exactly one selected entry. Properties, remove and delete work on
			// any number greater than zero.
			switch( getSelectedIndices().length) {
				case 0 : 
					actionmap.get("show").setEnabled(false);
					actionmap.get("copy").setEnabled(false);
					actionmap.get("props").setEnabled(false);
					actionmap.get("remove").setEnabled(false);
					actionmap.get("delete").setEnabled(false);
					break;
				case 1 : 
					actionmap.get("show").setEnabled(true);
					actionmap.get("copy").setEnabled(true);
					actionmap.get("props").setEnabled(true);
					actionmap.get("remove").setEnabled(true);
					actionmap.get("delete").setEnabled(true);
					break;
				default: 
					actionmap.get("show").setEnabled(false);
					actionmap.get("copy").setEnabled(false);
					actionmap.get("props").setEnabled(true);
					actionmap.get("remove").setEnabled(true);
					actionmap.get("delete").setEnabled(true);			
			}
		}

	}

	/*
	 * imagelist-renderer: icon and name
	 */

	class ImageListRenderer extends JPanel implements ListCellRenderer {
		/**
		 * Only the label, placed at WEST, gets the selection colors, so the highlight covers just
		 * the icon and name, not the whole row.
		 */
		JLabel label;
		public ImageListRenderer() {
			setLayout(new BorderLayout());
			setOpaque(true);
			label = new JLabel();
			label.setOpaque(true);		
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setVerticalAlignment(SwingConstants.CENTER);

			add(label, BorderLayout.WEST);
			setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 1, 1, 1));
		}

		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			setBackground(list.getBackground());

			if (isSelected) {
				label.setBackground(list.getSelectionBackground());
				label.setForeground(list.getSelectionForeground());
			} else {
				label.setBackground(list.getBackground());
				label.setForeground(list.getForeground());
			}

			ImageFile file = (ImageFile) value;
			label.setText(file.getName());
			label.setIcon(file.getSmallIcon());
			return this;
		}
	}

	/*
	 * drag'n'drop support classes
	 */

	// Dragging - create listener and support for exporting drag-objects
	class DGListener implements DragGestureListener, DragSourceListener {
		/**
		 * Starts a copy drag of the list's selection; the drag source callbacks do nothing.
		 */
		private final DroppableList list;

		public DGListener(DroppableList list) {
			this.list = list;
		}

		public void dragGestureRecognized(DragGestureEvent e) {
			// The list itself is the Transferable, so the dragged data is its selection at the
			// moment the drag starts.
			e.startDrag(DragSource.DefaultCopyDrop, list, this);			
		}

		public void dragDropEnd(DragSourceDropEvent e) {
		};

		public void dragEnter(DragSourceDragEvent e) {
		};

		public void dragExit(DragSourceEvent e) {
		};

		public void dragOver(DragSourceDragEvent e) {
		};

		public void dropActionChanged(DragSourceDragEvent e) {
		};

	}

	// Dropping - create listener and support to import objects
	class DTListener implements java.awt.dnd.DropTargetListener {
		/**
		 * Accepts dropped file lists from this program or other applications and adds them
		 * recursively.
		 */
		private final DataFlavor flavor = DataFlavor.javaFileListFlavor;

		// the file gets accepted, add them
		public void drop(java.awt.dnd.DropTargetDropEvent e) {
			// Only copy or move drops that carry a file list are accepted; anything else is
			// rejected.
			if (((e.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0)
				&& e.isDataFlavorSupported(flavor)) {
				try {
					e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

					Object data = e.getTransferable().getTransferData(
						flavor);
					// An empty list completes the drop without adding anything. Otherwise the
					// files are added and the window is brought to the front.
					File[] files = (File[]) ((List) data).toArray(new File[0]);
					if (files.length > 0) {
						addFiles(files, true);
						frame.toFront();
					}
					e.dropComplete(true);
				} catch (IllegalArgumentException iae) {
					e.dropComplete(false);
				} catch (Exception ex) {
					ex.printStackTrace();
					e.dropComplete(false);
				}
			} else {
				e.rejectDrop();
			}

		}
		
		/**
		 * Any copy or move drag is accepted as a copy, and everything else is refused. dragOver
		 * repeats this check on every move.
		 */
		public void dragEnter(java.awt.dnd.DropTargetDragEvent e) {
			// set to copy action only
			if ((e.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0) {
				e.acceptDrag(DnDConstants.ACTION_COPY);
			} else {
				e.rejectDrag();
			}

		}

		public void dragExit(DropTargetEvent e) {
		}
		
		public void dragOver(java.awt.dnd.DropTargetDragEvent e) {
			dragEnter(e);
		}
		
		public void dropActionChanged(java.awt.dnd.DropTargetDragEvent e) {
		}

	}

	/*
	 * background worker class to add files - filechooser-selected, input from
	 * commandline and drag&dropped
	 */

	class FileAdder extends Thread {
		/**
		 * Worker thread that checks a batch of files and directories, appends new images to pics
		 * and toShow, and finishes with resetList. count is the number of images added.
		 */
		File[] files;
		boolean recursive;
		int count;

		public FileAdder(File[] files, boolean recursive) {
			super("File Adder");
			this.files = files;
			this.recursive = recursive;
			count = 0;
		}

		public void run() {
			// length counts the entries still to process, including those added by expanding
			// directories. The status line's maximum grows to match.
			int length = files.length;
			statusline.increaseMax(length);
			File[] buffer = new File[length];
			// The work is done on a copy, so the caller's array is never changed.
			System.arraycopy(files, 0, buffer, 0, length);
			for (int i = 0; i < length; i++) {
				File file = buffer[i];
				if (file.isDirectory()) {
					if (recursive) {
						// replace the directory by its entries at the end of the buffer
						File[] subdir = file.listFiles();
						// A directory that can't be listed is treated as empty.
						if (subdir == null) // unreadable
							subdir = new File[0];
						// The directory's slot is replaced by its entries at the end. For example,
						// [a, D, b] with D holding x and y becomes [a, b, x, y]. The i-- makes the
						// loop handle b next, and the maximum grows by one, since D itself was
						// counted already.
						int extra = subdir.length;
						length += extra - 1;
						File[] help = new File[length];
						if (i > 0)
							System.arraycopy(buffer, 0, help, 0, i);
						if (buffer.length > i+1)
							System.arraycopy(buffer, i + 1, help, i, length - i - extra);
						System.arraycopy(subdir, 0, help, length - extra, extra);
						buffer = help;
						i--;
						statusline.increaseMax(extra - 1);
					}
					// Every directory met is recorded as the remembered directory when remember is
					// on, whether or not it was walked.
					if (conf.getBoolean("misc", "remember", true))
						conf.set("misc", "dir", file.getAbsolutePath());
				} else {
					// Progress advances once for every file checked, whether or not it is added.
					statusline.increaseProgress();
					ImageFile ifile;
					if (file instanceof ImageFile)
						ifile = (ImageFile) file;
					else
						ifile = new ImageFile(file.getPath());

					// Files already in pics by equals, and files of unknown type, are skipped.
					if (!pics.contains(ifile) && ifile.getMimeType() != MimeType.UNKNOWN) {
						pics.add(ifile);
						toShow.add(ifile);
						count++;
					}
				}
			}
			resetList(count);
			// Navigation is enabled only when this batch filled a previously empty list.
			if( count > 0 && count == pics.size() ) setButtonsEnabled(true);
		}

		public int getCount() {
			return count;
		}

	}

	/*
	 * Action dispatching the menu, toolbar and timer commands
	 */
	class SlideshowAction extends AbstractAction {
			/**
			 * One Action class for every command. The command code stored at construction picks
			 * what actionPerformed does.
			 */
			private final int action;
	        
			// action without name and icon
			public SlideshowAction(int action) {
				this(null, null, action);
			}
	        
	        // action with a name only
			public SlideshowAction(String name, int action) {
				this(name, null, action);
			}
	        
	        // constructor for actions with icons
			public SlideshowAction(String name, Icon icon, int action) {
				super(name, icon);
				this.action = action;
			}
	        
	        // quick actions are handled here, the others in a background thread
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The toggles, scaling, visibility changes, full screen, timer ticks and showing
				// the selected entry run right away. Commands that open dialogs, touch files or
				// navigate run on an ActionHandler thread.
				switch (action) {
						case EXIT :
							exit();
							break;
						case REPEAT :
							setRepeat(!conf.getBoolean("image", "repeat"));
							break;
						case RANDOM :
							setRandom(!conf.getBoolean("image","random"));
							break;
						case SCALE_NONE :
							setScale(Stage.SCALE_NONE);
							break;
						case SCALE_OVER :
							setScale(Stage.SCALE_OVERSIZED);
							break;
						case SCALE_ALL :
							setScale(Stage.SCALE_ALL);
							break;
						case CHANGE_TOOLBAR :
							setToolbarVisible(!conf.getBoolean("window/visible", "toolbar", true));
							break;
						case CHANGE_LIST :
							setListVisible(!conf.getBoolean("window/visible", "list", true));
							break;
						case CHANGE_STATUS :
							setStatusVisible(!conf.getBoolean("window/visible", "status", true));
							break;
						case FULLSCREEN :
							setFullScreen(true);
							break;
						case TIMER:
							showNextImage();
							break;
						case SHOW_FILE: 
							// Shows the one selected entry; the action is only enabled when
							// exactly one is selected.
							showImageAt(list.getSelectedIndex());
							break;
						// the remaining actions run in background
						default:
							new ActionHandler(action).start();		
				}
			}
		};

		/**
		 * Thread that runs a single background command and then ends.
		 */
		class ActionHandler extends Thread {
			int action;
 
	        public ActionHandler(int action) {
				super("Action Handler");	
				this.action = action;
			}

			public void run() {
				switch(action) {					
					case DELAY :
						showDelay();
						break;
					case OPTIONS:
						showOptions();
						break;
					case ABOUT :						
						new SplashScreen(frame, iconDir + "splash.gif", version, true).show();
						break;
					case INFO :
						showInfo();
						break;
					case ADD_FILE :
						showFileSelector();
						break;
					case ADD_DIR :
						showDirSelector();
						break;
					case REM_FILE:
						removeFiles(list.getSelectedIndices());
						break;
					case DEL_FILE:
						deleteFiles(list.getSelectedIndices());	
						break;						
					case COPY_FILE:
						copyFileTo(list.getSelectedIndex());
						break;
					case SHOW_PROPS: 
						showProps(list.getSelectedIndices());	
						break;				
					case START_STOP :
						startstop();
						break;
					case MOVE_FORWARD :
						// A manual step stops a running show first, so the timer doesn't move on
						// straight after it.
						if (timer.isRunning())
							startstop();
						showNextImage();	
						break;
					case MOVE_BACK :
						if (timer.isRunning())
							startstop();
						showPreviousImage();
						break;
					case CHECK :
						checkVersion();
						break;
					
					default:
						// Reached only by a code that neither dispatcher handles.
						throw new AssertionError(action); 
				}
			}
	};
}
