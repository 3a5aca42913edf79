/*
 * Fixed, rollover Swing toolbar that stores each added action button under a caller-chosen id so
 * get can find it later.
 */
package com.welletix.slideshow;

import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class CLToolBar extends JToolBar {
	
  private Hashtable comps = new Hashtable();
  public CLToolBar() {
	super();
	setFloatable(false);
	setRollover(true);
  }
	
  public JButton add(Action cmd, Object id, String toolTipText) {
	JButton button = super.add(cmd);
	// Buttons never take focus, so clicking one leaves keyboard focus where it was.
	button.setFocusable(false);
	comps.put(id, button);
	button.setToolTipText(toolTipText);
	return button;
  }
	
  public JButton get(String id) {
	return (JButton)comps.get(id);
  }
}
