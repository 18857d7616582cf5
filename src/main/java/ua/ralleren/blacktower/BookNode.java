/*
 * A book section in a tree that implements Swing's TreeNode; each node keeps its child sections
 * and its own paragraphs. The constructor links a node into its parent, navigation goes by index
 * in the parent's child list, and getXML serializes a node with everything below it.
 */
package ua.ralleren.blacktower;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import ua.ralleren.util.TextUtils;

@SuppressWarnings("unchecked")
public class BookNode implements TreeNode, Serializable
{
	protected BookNode parent;
	protected List<BookNode> children = new ArrayList<BookNode>();
	protected List<Paragraph> content = new ArrayList<Paragraph>();	
	protected String title;
	private int level;
	
	public BookNode(BookNode parent, String title)
	{
		this.parent = parent;
		this.title = title;
		// Appends the new node at the end of the parent's children; a null parent makes it a root.
		if(null != parent) parent.addChild(this);
	}

	void addChild(BookNode node) { children.add(node); }
	/**
	 * Moves the paragraph out of its current node first, so this call never leaves it in two
	 * content lists; re-adding it to the same node moves it to the end.
	 */
	public void addChild(Paragraph paragraph) { 
		if(null != paragraph.parent) 
			paragraph.parent.removeChild(paragraph); 
		paragraph.parent = this;
		content.add(paragraph); 
	}
	public void removeChild(BookNode node) { children.remove(node); }
	public void removeChild(Paragraph paragraph) { content.remove(paragraph); }
	
	public List<Paragraph> getContent() { return new ArrayList<Paragraph>(content); }
	/**
	 * Returns the live list, unlike getContent, so changes made through it alter the tree.
	 */
	public List<BookNode> getChildren() { return children; }
	 
	public BookNode nextSibling() 
	{
		if (parent == null) 
			return null;
	    int c;
	    if ((c = parent.getIndex(this)) == parent.getChildCount()-1)
    		return null;
	    return parent.getChildAt(c+1);
	}
	public BookNode previousSibling() {
		if (parent == null) 
			return null;
	    int c;
	    if ((c = parent.getIndex(this)) == 0)
    		return null;
	    return parent.getChildAt(c-1);
	}
	/**
	 * Pre-order successor: the first child, else the next sibling, else the next sibling of the
	 * nearest ancestor that has one; in A(B(C), D), C gives D and D gives null.
	 */
	public BookNode nextNode() {
	    if (!this.isLeaf()) {
	      return getChildAt(0);
	    } else {
	      if (nextSibling() != null){ 
	        return nextSibling();
	      }  else{
	        BookNode n = parent; 
	        while (n.nextSibling() == null && n.parent != null){
	          n = n.parent;
	        }
	        return n.nextSibling();
	      }
	    }
	  }
	  /**
	   * Returns the previous sibling itself, not its last descendant, or else the parent; from D
	   * in A(B(C), D) it gives B.
	   */
	  public BookNode previousNode(){
	    if (previousSibling() != null){
	      return previousSibling();
	    }else{
	      return parent;
	    }
	  }
	

	public BookNode getChildAt(int childIndex) {
		return children.get(childIndex);
	}

	public int getChildCount() {
		return children.size();
	}

	public BookNode getParent() {
		return parent;
	}

	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public Enumeration children() {
		return Collections.enumeration(children);
	}
	
	@Override
	public String toString() {
		return title;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * All of this node's paragraphs come before all of its child sections. For example, level 2
	 * titled Intro opens as <level level='2' title="Intro">, with the title escaped.
	 */
	public String getXML() 
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<level level='").append(level).append("' title=\"").append(TextUtils.escape(title)).append("\">\n");
		for (Paragraph para : content) 
			buffer.append(para.getXML());
		for (BookNode node : children)
			buffer.append(node.getXML());
		buffer.append("</level>\n");
		return buffer.toString();
	}
	
}
