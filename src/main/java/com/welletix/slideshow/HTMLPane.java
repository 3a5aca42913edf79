package com.welletix.slideshow;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;

/**
 * Read-only HTML view that handles its own link clicks.
 */
public class HTMLPane extends JEditorPane implements HyperlinkListener {
		
		public HTMLPane(URL url) throws IOException {
			// not editable before the first page loads on a thread of its own: the change rebuilds
			// the views, and views rebuilt while the page loads could miss its text
			setEditable(false);
			setPage(url);
			// open later pages before setPage returns, so that it throws where a page is missing
			((AbstractDocument) getDocument()).setAsynchronousLoadPriority(-1);
			addHyperlinkListener(this);
		}
	
	  public void hyperlinkUpdate(HyperlinkEvent e) {
	    // Hover enter and exit events are ignored.
	    if(e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
	    	return;
	    URL url = e.getURL();
	    try {
	    	String host = url.getHost();
	    	String ref = url.getRef();
	  		// Only links whose host contains this substring, or links with a non-empty fragment,
	  		// are followed. All others are silently ignored.
	  		if(host.indexOf("faktor7") != -1 || (ref != null && !ref.equals("")))
					setPage(url);
	    } catch (FileNotFoundException fnfex) {
	    	// A missing page is reported in a dialog instead of being thrown.
	    	String msg= new StringBuffer("File not found: ")
	    			.append(fnfex.getMessage()).toString();
				JOptionPane.showMessageDialog(getParent(), msg, "",
						JOptionPane.ERROR_MESSAGE);
	    } catch (IOException ioex) {
	    	String msg = new StringBuffer("Error finding address ")
	    			.append(ioex.getMessage()).toString();
	    	JOptionPane.showMessageDialog(getParent(), msg, "",
	    			JOptionPane.ERROR_MESSAGE);
	    }
	  }
	}
