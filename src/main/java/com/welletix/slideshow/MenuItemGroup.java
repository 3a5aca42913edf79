/*
 * Stores menu items by caller-chosen key; put replaces any item under an equal key, and get
 * returns null when none exists.
 */
package com.welletix.slideshow;

import java.util.Hashtable;

import javax.swing.JMenuItem;

public class MenuItemGroup {

	private Hashtable items;

	public MenuItemGroup() {
		super();
		items = new Hashtable();
	}

	public void put(Object key, JMenuItem item) {
		items.put(key, item);
	}

	public JMenuItem get(Object key) {
		return (JMenuItem)items.get(key);
	}
}
