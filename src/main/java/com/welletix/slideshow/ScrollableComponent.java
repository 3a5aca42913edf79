package com.welletix.slideshow;

import javax.swing.JScrollPane;

/**
 * Implemented by components that supply their own scroll pane for display.
 */
public interface ScrollableComponent {

	/**
	 * Returns a scroll pane as defined by the client.
	 * 
	 * @return a <tt>JScrollPane</tt> that lays out the content
	 *         of the scrollable component
	 */

	public JScrollPane getScrollPane();
}
