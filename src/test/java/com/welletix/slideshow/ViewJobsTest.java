package com.welletix.slideshow;

import static com.welletix.slideshow.UI.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The settings, view and help jobs: J13 to J19. */
public class ViewJobsTest {

	static final String QUIET = "misc/splash=false misc/autostart=false ";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() throws Exception {
		closeAll();
	}

	/** Which of list, status line and toolbar show, then which of their View items are ticked. */
	static String parts(Slideshow app) {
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
}
