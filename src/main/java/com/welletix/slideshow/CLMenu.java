/*
 * Swing menu that takes each label's keyboard mnemonic from the character after an underscore and
 * then removes the underscore. Its add overloads can also set an accelerator from a KeyStroke
 * string or set an item's selected state.
 */
package com.welletix.slideshow;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class CLMenu extends JMenu {
	
  /**
   * Leaves the text unset and applies no mnemonic.
   */
  public CLMenu() {
	super();
  }
	/**
	* Creates a menu using text, of form "Event_Text".
	*/
  public CLMenu(String text) {
	super(text);
	setMnemonicFromItem(this);
  }
	
	public JMenuItem add(Action action) {
	  JMenuItem mi = super.add(action);
	  setMnemonicFromItem(mi);
	  return mi;
	}
	
	public JMenuItem add(Action action, KeyStroke k) {
	  JMenuItem mi = add(action);
	  mi.setAccelerator(k);
	  return mi;
	}
	
		/**
  		* Convinience method for creating a new KeyStroke from text.
  		* @see KeyStroke#getKeyStroke
  		*/
	public JMenuItem add(Action action, String k) {
	  return add(action, KeyStroke.getKeyStroke(k));
	}
	
	public JMenuItem add(JMenuItem mi, boolean state) {
	  super.add(mi);
	  setMnemonicFromItem(mi);
	  mi.setSelected(state);
	  return mi;
	}
	  
	public JMenuItem add(JMenuItem mi, boolean state, String k) {
	  mi = add(mi, state);
	  mi.setAccelerator(KeyStroke.getKeyStroke(k));
	  return mi;
	}
	  
  /**
   * For "E_xit", indexOf gives 1, so i is 2. The label becomes "Exit", the mnemonic is 'x', and
   * the underline index is 1. With no underscore, i is 0, so the first character becomes the
   * mnemonic at index 0.
   */
  private void setMnemonicFromItem(JMenuItem mi) {
	String s = mi.getText();
	int i = s.indexOf("_") + 1;
	mi.setText(CLUtils.replace(s, "_", ""));
	mi.setMnemonic(s.charAt(i));
	mi.setDisplayedMnemonicIndex(Math.max(0, i - 1));
  }
}
