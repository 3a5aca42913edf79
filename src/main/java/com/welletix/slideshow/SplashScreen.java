package com.welletix.slideshow;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Borderless window showing an image with status and version text laid over it.
 */
public class SplashScreen extends JWindow {
	
	/** Contents for the splash window */
	private JLabel imageLbl;
	/** Status information */
	private JLabel textLbl;
	/** Application version */
	private JLabel versionLbl;

	/**
	 * Construct new <code>SplashScreen</code>.
	 *
	 * @param parent : <i>Frame</i> parent frame to use.
   * @param image : <i>String</i> resource name of splash image.
	 * @param version : <i>String</i> application version.
	 */

	public SplashScreen(Frame parent, String image, String version) {
		this(parent, image, version, false);
	}
	
	 /**
     * Construct new, optionally clickable <code>SplashScreen</code>.
     *
     * @param parent : <i>Frame</i> parent frame to use.
	 * @param image : <i>String</i> resource name of splash image.
     * @param version : <i>String</i> application version.
	 * @param clickable : <i>boolean</i> determines if splashscreen
	 * should be disposed after clicking.
     */

  public SplashScreen(Frame parent, String image, String version,
      boolean clickable) {
    	super(parent);
    	// The image name resolves as a class resource, relative to this package unless it starts
    	// with "/".
    	imageLbl = new JLabel(new ImageIcon(getClass().getResource(image)));
			textLbl = new JLabel();
			// JLabel has no layout manager, so the child labels sit at the fixed bounds given. The
			// image must be large enough to show them.
			imageLbl.add(textLbl);
			textLbl.setBounds(18, 100, 170, 20);
			if(version != null) {
				versionLbl = new JLabel(
						new StringBuffer("Version ").append(version).toString());
				imageLbl.add(versionLbl);
				versionLbl.setBounds(18, 75, 150, 20);
			}
			getContentPane().add(imageLbl);
			// Calculate location of splash screen
			Toolkit tk = Toolkit.getDefaultToolkit();
			Dimension d = tk.getScreenSize();
			// The 100 and 75 offsets centre a window about 200 by 150 pixels.
			setLocation((d.width / 2) - 100, (d.height / 2) - 75);
			// When not clickable, the caller must dispose the window.
			if(clickable)
				addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						dispose();
					}
				});
			// Sizes the window to the image.
			pack();
		}

		/**
		 * Set status text to <code>text</code>.
		 *
		 * @param text : <i>String</i> status text.
		 */

		public void setText(String text) {
			textLbl.setText(text);
		}
}
