/*
 * Holds a parsed book: its BookNode tree root, its styles, string attributes such as author and
 * title, and the resource manager that Storage.Book asks for the cover.
 */
package ua.ralleren.blacktower;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.ralleren.blacktower.io.ResourceManager;
import ua.ralleren.blacktower.io.resources.StoredResouceManager;

public class BookModel 
{
	private Map<String, String> attributes = new HashMap<String, String>();
	private List<BookStyle> styles = new ArrayList<BookStyle>();

	private ResourceManager resourceManager = new StoredResouceManager();

	private BookNode root;
	public BookModel(BookNode root) { this.root = root; }
	public BookNode getRootNode() { return root; }
	public List<BookStyle> getStyles() { return new ArrayList<BookStyle>(styles); }
	
	public String toXML() { return root.getXML(); }

	public BookStyle addStyle(BookStyle bookStyle)
	{
		styles.add(bookStyle); 
		return bookStyle;
	}
	
	/**
	 * Nodes still at level 0 take their parent's level plus one. The walk goes top-down, so each
	 * parent is set before its children read it: root 0, child 0 becomes 1, grandchild 0 becomes
	 * 2, and a node already at 3 keeps it.
	 */
	public synchronized void recountLevels() {
		for(BookNode n : root.getChildren())
			recalc(n);
	}
	private void recalc(BookNode node) {
		if (node.getLevel() == 0) {
			node.setLevel(node.getParent().getLevel() + 1);
		}
		for(BookNode n : node.getChildren())
			recalc(n);
	}
	public ResourceManager getResourceManager() {
		return resourceManager;
	}
	public void setResourceManager(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}
	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}
	public String getAttribute(String attribute) {
		return attributes.get(attribute);
	}
}
