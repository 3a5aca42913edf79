/*
 * Shows one borderless button whose label and action change with a selected state. Labels and
 * actions sit interleaved in one array, each label at an even index and its action just after it.
 * setText wraps the label in an HTML table sized to the widest label plus two, so the button keeps
 * one width across states.
 */
package com.welletix.slideshow;

import java.awt.BorderLayout;
import java.awt.FontMetrics;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public class MultiLabel extends JPanel {

   private JButton content;
   private Object[] actionList;
   private int size = 0;
   private int maxWidth = 0;

   public MultiLabel(String[] labels, Action[] actions, int selected) {
		 super();
  	 
		 if(labels.length != actions.length)
			 throw new IllegalArgumentException(
	  		"Number of labels must equal number of actions");
		 
		 size = labels.length;
		 actionList = new Object[2 * size];
		 FontMetrics fm = getFontMetrics(getFont());
		 for(int i=0; i<size; i++) {
		 	actionList[2*i] = labels[i];
		 	// Each label is paired with the next action, wrapping around: with three entries,
		 	// label 0 gets actions[1] and label 2 gets actions[0]. Pairs added through addAction
		 	// are stored unshifted.
		 	actionList[2*i+1] = actions[(i+1) % size];
		 	maxWidth = Math.max(maxWidth, fm.stringWidth(labels[i]));
		 }
	
		 setLayout(new BorderLayout(0, 0));
		 content = new JButton((Action)actionList[2*selected + 1]);
	 	 setText((String)actionList[2*selected]);
		 content.setBorderPainted(false);
		 content.setFocusPainted(false);
		 content.setBorder(null);
		 add(content, BorderLayout.CENTER);
   }
  
   public void setText(String text) {
   		String txt =
				new StringBuffer("<html><table cellpadding=0 cellspacing=0 width=")
				.append(maxWidth+2).append("><tr><td align=center width=")
				.append(maxWidth+2).append(">").append(text)
				.append("</td></tr></table></html>").toString();
  	 	content.setText(txt);
  	 }
  
  	public void setState(int state) {
  		CLUtils.debug(new StringBuffer("setState(").append(state)
  				.append("):").toString());
  		if(state >= size)
  			throw new IllegalArgumentException(
		    new StringBuffer("State ").append(state)
				.append(" not defined").toString());
  		Action action = (Action)actionList[2 * (state % size) + 1];
  		CLUtils.debug(new StringBuffer("  setting action to ")
					.append(action).toString());
  		content.setAction(action);
  		String label = (String)actionList[2 * (state % size)];
  		CLUtils.debug(new StringBuffer("  setting Label to ")
					.append(label).toString());
    	setText(label);
  		}
  
  		public void addAction(String label, Action action) {
  	  	// The array is copied into one that is a pair longer. The new label only widens maxWidth,
  	  	// and the shown text keeps its old table width until setText runs again.
  	  	Object[] newList = new Object[2 * (size + 1)];
  	  	System.arraycopy(actionList, 0, newList, 0, 2 * size);
  	  	newList[2 * size] = label;
  	  	newList[2 * size + 1] = action;
   		size++;
  	  	actionList = newList;
  	  	maxWidth = Math.max(maxWidth, getFontMetrics(getFont())
  						.stringWidth(label));
  	  }

	}
