package com.welletix.slideshow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Provides access to configuration settings stored in an XML file.
 */

public class Configuration {

	//-----------------------------------------------------------------------
	// MEMBER VARIABLES
	//-----------------------------------------------------------------------

	/** Model of XML file. Has to be kept open while program is running.
	 */
	private Document conf;

	/** Read-only state.
	 */
	private final boolean readonly;

	/** Modified flag is set to true whenever the configuration has been
	 * changed.
	 */
	private boolean modified;

	/**	Debug mode.
	 */
	private final boolean debug = true;

	/** Reference to current node. Set this in exists() and add().
	 */
	private Element currentNode;


	//-----------------------------------------------------------------------
	// CONSTRUCTORS
	//-----------------------------------------------------------------------

	/**
	 * Create new empty configuration.
	 *
	 * @param readonly : <i>boolean</i> read-only state.
	 */

	public Configuration(boolean readonly) {
		// A null stream makes the constructor build a fresh document with an empty "slideshow"
		// root.
		this(null, readonly);
	}

	/**
	 * Create new configuration with model from <code>conf</code>.
	 *
	 * @param conf : <i>InputStream</i> raw data of stream containing
	 * configuration. If <code>null</code> is specified an empty configuration
	 * is created.
	 * @param readonly : <i>boolean</i> read-only state.
	 */

	public Configuration(InputStream conf, boolean readonly) {
		// If parsing fails, the catch blocks print and an empty configuration is used instead.
		// If the parser rejects one of these features, conf stays null.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// keep external entities out of the parsed configuration
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			if(conf != null)
				this.conf = builder.parse(conf);
			else {
				this.conf = builder.newDocument();
				Element root = this.conf.createElement("slideshow");
				this.conf.appendChild(root);
				// The leading newline ensures the first setting added by add(), which starts with
				// a tab, appears on its own line.
				root.appendChild(this.conf.createTextNode("\n"));
			}
		} catch (SAXException sxe) {
			// Error generated during parsing
			Exception   x = sxe;
			// A SAXException may wrap the real cause; that cause is printed instead.
			if (sxe.getException() != null)
				x = sxe.getException();
			x.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		if(this.conf == null && conf != null)
			this.conf = new Configuration(null, readonly).conf;
		// A freshly built empty document does not count as modified.
		this.readonly = readonly;
		modified = false;
	}


	//-----------------------------------------------------------------------
	// METHODS
	//-----------------------------------------------------------------------

	/**
	 * Return the <code>modified</code> state. True means the initial
	 * configuration has been changed.
	 *
	 * @return <i>boolean</i> : the <code>modified</code> state.
	 */

	public boolean isModified() {
	 	// add(), set() and getValue() with an alternative set this flag. It is never reset after
	 	// save().
	 	return modified;
	}

	/**
	 * Print <code>text</code> to the console if debug mode is set.
	 *
	 * @param text : <i>String</i> text to be printed.
	 */

	private void debug(String text) {
		if(debug)
			System.out.println(text);
	}

	/**
	 * Flush current configuration to file <code>f</code>.
	 *
	 * @param f : <i>File</i> file to use for storage.
	 */

	public void save(File f) {

		// read-only mode
		if(readonly) {
			// In read-only mode, changes stay in memory only.
			debug("Configuration is write protected.");
			return;
		}

		// creates new file if file does not exist yet
		try {
			if(!f.exists())
				f.createNewFile();
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			DOMSource source = new DOMSource(conf);
			StreamResult result = new StreamResult(f);
			// The transformer writes the tree as is. All indentation in the file comes from the
			// whitespace text nodes that add() inserts.
			transformer.transform(source, result);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (TransformerConfigurationException tce) {
			Throwable x = tce;
			if (tce.getException() != null)
				x = tce.getException();
			x.printStackTrace();
		} catch (TransformerException te) {
			Throwable x = te;
			if (te.getException() != null)
				x = te.getException();
			x.printStackTrace();
		}
	}

	/**
	 * Check if <code>setting</code> exists in root.
	 * Call this whenever another setting is accessed.
	 *
	 * @param setting : <i>String</i> setting to check for.
	 *
	 * @return <i>boolean</i> : true if setting is present.
	 */

	public boolean exists(String setting) {
		// "/" splits into an empty array, so the search starts directly at the root element.
		return exists("/", setting);
	}

	/**
	 * Check if <code>setting</code> exists in <code>list</code>.
	 * Call this whenever another setting is accessed.
	 *
	 * @param list : <i>String</i> setting group to search for setting.
	 * @param setting : <i>String</i> setting to check for.
	 *
	 * @return <i>boolean</i> : true if setting is present.
	 */

 	public synchronized boolean exists(String list, String setting) {
		// Side effect that remove, getValue, set and getEntryList rely on: currentNode is left on
		// the found setting element, or on the attribute's owner element. A list with a leading
		// slash, such as "/a", yields an empty first segment that matches no child and returns
		// false.
		currentNode = conf.getDocumentElement();
		String[] path = list.split("/");
		for(int i=0; i<path.length; i++) {
			// Only the first child with a given name is followed at each level.
			int index = indexOf(currentNode, path[i]);
			if(index == -1)
				return false;
			currentNode = (Element)currentNode.getChildNodes().item(index);
		}
		// Accessing individual settings
		if(setting.startsWith("@")) {
		 	// "@" marks an attribute of the list element. currentNode stays on that element.
		 	return currentNode.hasAttribute(setting.substring(1));
		}
		// Accessing element nodes
		else {
			int index = indexOf(currentNode, setting);
			if(index != -1) {
				currentNode = (Element)currentNode.getChildNodes().item(index);
				return true;
			}
			else
				return false;
		}
	}

	/**
	 * Get the index of <code>parent</code>'s child <code>elem</code>
	 * inside the child collection.
	 *
	 * @param parent : <i>Element</i> parent node whose child collection
	 * has to be checked.
	 * @param elem : <i>String</i> name of requested node.
	 *
	 * @return <i>int</i> : index of requested node. -1 if no such child
	 * exists.
	 */

	private int indexOf(Element parent, String elem) {
		// The index refers to getChildNodes(), which includes whitespace and comment nodes.
		// Callers must index the same NodeList.
		if(!parent.hasChildNodes())
			return -1;
		NodeList list = parent.getChildNodes();
		for(int i=0; i<list.getLength(); i++) {
	 		Node curElem = list.item(i);
			if (curElem.getNodeName().equals(elem))
				return i;
		}
		return -1;
	}

	/**
	 * Remove setting <code>setting</code>.
	 *
	 * @param path : <i>String</i> path to requested setting.
	 * @param setting : <i>String</i> name of requested setting.
	 */

	public synchronized void remove(String path, String setting) {

		// check if the setting does actually exist
		if(!exists(path, setting))
			return;

		// check for attributes
		if(setting.startsWith("@"))
			currentNode.removeAttribute(setting.substring(1));
		else {
			// The preceding text node is the tab add() put before the element. Removing it keeps
			// the indentation tidy. Only the first matching element goes.
			Node parent = currentNode.getParentNode();
			Node prev = currentNode.getPreviousSibling();
			// Remove empty line
			if(prev instanceof Text)
				parent.removeChild(prev);
			// Remove element
			parent.removeChild(currentNode);
		}
		modified = true;
	}

	/**
	 * Get value of <code>setting</code> from root.
	 * This is basically equivalent to <code>getValue("/", setting)</code>.
	 *
	 * @param setting : <i>String</i> name of requested setting.
	 *
	 * @return <i>String</i> : value of setting. null if setting does not exist.
	 */

	public String getValue(String setting) {
		return getValue("/", setting);
	}

	/**
	 * Get the value of the first occurence of setting <code>setting</code>
	 * below node <code>list</code>.
	 * Use getEntryList to get the values of all occurences.
	 *
	 * @param list : <i>String</i> path to requested setting.
	 * @param setting : <i>String</i> name of requested setting.
	 *
	 * @return <i>String</i> : value of requested setting. null if no such
   * setting exists.
	 *
	 * @see #getEntryList
	 */

	public synchronized String getValue(String list, String setting) {

		// check if the setting does exist; else return null
		if(!exists(list, setting))
			return null;

		// check for attributes
		if(setting.startsWith("@"))
			return currentNode.getAttribute(setting.substring(1));
		else {
			// The value is the element's first child, returned untrimmed, unlike getEntryList;
			// an empty element gives "". Duplicate settings yield only the first.
			Node n = currentNode.getChildNodes().item(0);
			return n == null ? "" : n.getNodeValue();
		}
	}

	/**
	 * Get raw data of all values for setting <code>setting</code> under node
	 * <code>list</code>.
	 *
	 * @param list : <i>String</i> path to requested setting.
	 * @param setting : <i>String</i> name of requested setting.
	 *
	 * @return <i>String[]</i> : value of requested setting. null if setting
   *  does not exist.
	 */

	public synchronized String[] getEntryList(String list, String setting) {

		// attribute asked for, which is invalid
		if(setting.startsWith("@"))
			return null;

		// No such setting found
		if(!exists(list, setting))
			return null;

		// Collect the values of all siblings with the setting's name
		Vector v = new Vector();
		// The parent is the list node, so this gathers every same-named child in document order.
		// Values are trimmed.
		NodeList nodeList = currentNode.getParentNode().getChildNodes();
		for(int i=0; i<nodeList.getLength(); i++) {
			Node curElem = nodeList.item(i);
			if(curElem.getNodeName().equals(setting))
				v.add(curElem.getTextContent().trim());
		}
		String[] rv = new String[v.size()];
		return (String[])v.toArray(rv);
	}

	/**
	 * Get value of <code>setting</code> from <code>list</code>.
	 * As opposed to <code>getValue</code>, set
	 * <code>setting</code> to the value of <code>alternative</code>
	 * if <code>setting</code> cannot be found.
	 *
	 * @param list : <i>String</i> path to settings list.
	 * @param setting : <i>String</i> name of requested setting.
	 * @param alternative : <i>String</i> value to use if setting
	 * cannot be found.
   *
	 * @return <i>String</i> : value of requested setting.
	 *
	 * @see #getValue
	 */

	public synchronized String getValue(String list, String setting, String alternative) {
		// A missing setting is written into the document with the default. This marks the
		// configuration as modified, so a mere read changes what save() writes.
		String value = getValue(list, setting);
		if(value == null) {
			add(list, setting, alternative);
			modified = true;
			return alternative;
		}
		else
			return value;
	}

	/**
	 * Get values of all <code>settings</code> from group <code>list</code>.
	 *
	 * @param list : <i>String</i> path to requested setting.
	 * @param setting : <i>String</i> name of requested setting.
	 *
	 * @return <i>Vector</i> : vector of values from all instances of requested
	 * setting.
	 */

	public synchronized Vector getValueList(String list, String setting) {
		if(!exists(list, setting))
			return null;
		Vector v = new Vector();
		// the siblings from the first one found on, past the whitespace text nodes between them
		for(Node node = currentNode; node != null; node = node.getNextSibling()) {
			if(setting.equals(node.getNodeName()))
				v.add(node.getTextContent());
		}
		return v;
	}

	/**
	 * Get boolean value of <code>setting</code> in group <code>list</code>.
	 *
	 * @param list : <i>String</i> path to requested setting.
	 * @param setting : <i>String</i> name of requested setting.
	 *
	 * @return <i>boolean</i> : boolean value of requested setting.
	 *
	 * @see #getValue
	 */

 	public boolean getBoolean(String list, String setting) {
  		// The setting must exist, since a null value throws here. Only the exact string "true"
  		// counts as true, so "TRUE" is false.
  		String val = getValue(list, setting);
 		return val.equals("true");
 	}

	/**
	 * Get boolean value of <code>setting</code> in group <code>list</code>,
	 * with default to <code>alternative</code> if setting is not present.
	 *
	 * @param list : <i>String</i> path to requested setting.
	 * @param setting : <i>String</i> name of requested setting.
	 * @param alternative : <i>boolean</i> alternative value.
	 *
	 * @return <i>boolean</i> : boolean value of requested setting.
	 */

	 public boolean getBoolean(String list, String setting, boolean alternative) {
		// The default is stored as the text "true" or "false".
		String val = getValue(list, setting, (alternative ? "true" : "false"));
	 	return val.equals("true");
	 }

  /**
	 * Get integer value of <code>setting</code> in group <code>list</code>.
	 *
	 * @param list : <i>String</i> path to requested setting.
	 * @param setting : <i>String</i> name of requested setting.
	 *
	 * @return <i>int</i> : integer value of requested setting.
	 *
	 * @see #getValue
	 */

	 public int getInt(String list, String setting) {
	 	String val = getValue(list, setting);
	 	// A missing or non-decimal value makes parseInt throw NumberFormatException.
	 	return Integer.parseInt(val);
	 }

  /**
	 * Get integer value of <code>setting</code> in group <code>list</code>,
	 * with default to <code>alternative</code> if setting is not present.
	 *
	 * @param list : <i>String</i> path to requested setting.
	 * @param setting : <i>String</i> name of requested setting.
	 * @param alternative : <i>int</i> the alternative value.
	 *
	 * @return <i>int</i> : integer value of requested setting.
	 */

	 public int getInt(String list, String setting, int alternative) {
		// A stored value that is not an integer still throws; the alternative only covers a
		// missing setting.
		String val = getValue(list, setting, Integer.toString(alternative));
	 	return Integer.parseInt(val);
	 }

	/**
	 * Add setting <code>setting</code> to configuration with value <code>value</code>.
	 * An existing attribute setting is updated with <code>value</code>;
	 * element settings are always appended.
	 *
	 * @param setting : <i>String</i> setting to add.
	 * @param value : <i>String</i> value to use for setting.
	 */

	public void add(String setting, String value) {
		add("/", setting, value);
	}

	/**
	 * Add setting <code>setting</code> to list <code>list</code>
	 * with value <code>value</code>. If no valid path is given to list
	 * <code>list</code>, it is created automatically.
	 * An existing attribute setting is updated with <code>value</code>;
	 * element settings are always appended.
	 *
	 * @param list : <i>String</i> list to add setting to.
	 * @param setting : <i>String</i> setting to add.
	 * @param value : <i>String</i> value to use for setting.
	 */

	public synchronized void add(String list, String setting, String value) {
		// Missing path elements are created, with whitespace nodes for indentation. For add("a",
		// "x", "1") on an empty root, the document reads
		// "<slideshow>\n\t<a>\n\t\t<x>1</x>\n\t</a>\n</slideshow>".
		currentNode = conf.getDocumentElement();
		String[] path = list.split("/");
		String indent = "";
		for(int i=0; i<path.length; i++) {
			int index = indexOf(currentNode, path[i]);
			if(index == -1) {
				currentNode.appendChild(conf.createTextNode("\t"));
			 	Element child = conf.createElement(path[i]);
			 	child.appendChild(conf.createTextNode("\n\t" + indent));
				currentNode.appendChild(child);
			 	currentNode.appendChild(conf.createTextNode("\n" + indent));
				currentNode = child;
			}
			else
				currentNode = (Element)currentNode.getChildNodes().item(index);
			// Each level deepens the closing indent by one tab.
			indent += "\t";
		}
		// Adding individual settings
		if(setting.startsWith("@")) {
			setting = setting.substring(1);
			// An existing attribute is overwritten.
			if(currentNode.hasAttribute(setting))
				currentNode.getAttributeNode(setting).setNodeValue(value);
			else
				currentNode.setAttribute(setting, value);
		}
		// Adding element nodes
		else {
		 	// Element settings are always appended, never replaced. Duplicates are possible, and
		 	// getValue then sees only the first.
		 	Element elem = conf.createElement(setting);
			elem.appendChild(conf.createTextNode(value));
			currentNode.appendChild(conf.createTextNode("\t"));
			currentNode.appendChild(elem);
		 	currentNode.appendChild(conf.createTextNode("\n" + indent));
		}
		// Set even when the written value equals the old one.
		modified = true;
	}

	/**
	 * Add setting <code>setting</code> to configuration with
	 * value <code>value</code> and append the comment <code>comment</code>.
	 *
	 * @param list : <i>String</i> list to add setting to.
	 * @param setting : <i>String</i> setting to add.
	 * @param value : <i>String</i> value to use for setting.
	 * @param comment : <i>String</i> comment to add.
	 */

	public synchronized void add(String list, String setting, String value, String comment) {
	 	add(list, setting, value);
	 	// currentNode is now the list element, not the new setting. The comment lands after the
	 	// trailing whitespace node.
	 	currentNode.appendChild(conf.createComment(comment));
	}

	/**
	 * Add setting <code>setting</code> in group <code>list</code>
	 * with boolean value <code>value</code> to configuration.
	 *
	 * @param list : <i>String</i> list to add setting to.
	 * @param setting : <i>String</i> setting to add.
	 * @param value : <i>boolean</i> value to use for setting.
	 */

  public void add(String list, String setting, boolean value) {
 		String val = value ? "true" : "false";
 		add(list, setting, val);
 	}

	/**
	 * Add setting <code>setting</code> in group <code>list</code>
	 * with integer value <code>value</code> to configuration.
	 *
	 * @param list : <i>String</i> list to add setting to.
	 * @param setting : <i>String</i> setting to add.
	 * @param value : <i>int</i> value to use for setting.
	 */

	public void add(String list, String setting, int value){
	 	add(list, setting, Integer.toString(value));
	 }

 	/**
	 * Set the value of setting <code>setting</code> in group <code>list</code>
	 * to <code>value</code>. If setting does not already exist, it is
	 * created.
	 *
	 * @param list : <i>String</i> list to add setting to.
	 * @param setting : <i>String</i> setting to add.
	 * @param value : <i>String</i> value to use for setting.
	 */

 	public synchronized void set(String list, String setting, String value) {

 		// setting does not exist in this list yet => create it; add() also overwrites an attribute
 		if(setting.startsWith("@") || !exists(list, setting)) {
	 		// A missing setting is created via add(), which sets modified.
	 		add(list, setting, value);
   			return;
   		}

   	    // Setting already has the value
   		Text node = (Text)currentNode.getChildNodes().item(0);
   		if(node == null)
   			node = (Text)currentNode.appendChild(conf.createTextNode(""));
   		// The value is the element's first child text node, added to an empty element. An
   		// unchanged value returns early, so modified is not set.
   		if(node.getData().equals(value))
   			return;

   		// Modify the setting's value
		node.setData(value);
   		modified = true;
  	}

	/**
 	 * Set the boolean value of setting <code>setting</code> in group
	 * <code>list</code> to <code>value</code>.
 	 * If setting does not already exist, it is created.
	 *
	 * @param list : <i>String</i> list to add setting to.
	 * @param setting : <i>String</i> setting to add.
	 * @param value : <i>boolean</i> value to use for setting.
	 */

  	public void set(String list, String setting, boolean value) {
  		set(list, setting, (value ? "true" : "false"));
 	}

	/**
	 * Set the integer value of setting <code>setting</code> in group
	 * <code>list</code> to <code>value</code>.
	 * If setting does not already exist, it is created.
	 *
	 * @param list : <i>String</i> list to add setting to.
	 * @param setting : <i>String</i> setting to add.
	 * @param value : <i>int</i> value to use for setting.
	 */

	public void set(String list, String setting, int value){
		set(list, setting, Integer.toString(value));
	 }

}
