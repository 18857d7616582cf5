/*
 * Builds a BookModel from a parsed FB2 DOM. handleRoot first copies the book title and the
 * author's first and last names into model attributes. It then tries to import the first binary
 * element as a resource named "cover". After that it walks every section element in document
 * order, giving each one a new BookNode under the model root. fillsect then fills each node from
 * that section's direct children.
 */
package ua.ralleren.blacktower.io.parsers;

import java.util.Arrays;
import java.util.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ua.ralleren.blacktower.BookModel;
import ua.ralleren.blacktower.BookNode;
import ua.ralleren.blacktower.Paragraph;
import ua.ralleren.blacktower.Resource;
import ua.ralleren.blacktower.TextSentence;
import ua.ralleren.blacktower.io.XmlParser;

public class Fb2Parser extends XmlParser{


	/**
	 * Returns the text of the first descendant with this tag. If there is none, item(0) is null
	 * and this throws, so a missing title or author name aborts handleRoot.
	 */
	private String get(Element node, String tag){
		return node.getElementsByTagName(tag).item(0).getTextContent();
	}
	
	@Override
	public void handleRoot(Element node, BookModel model) {
		model.setAttribute("title", get(node,"book-title"));
		// Both names come from their first occurrence anywhere under the root, joined by a single
		// space.
		model.setAttribute("author", get(node,"first-name")+" "+get(node, "last-name"));
		// A missing binary element and a failed Base64 decode both land in this catch, so the book
		// is simply loaded without a cover.
		try{
			model.getResourceManager().importResources(Arrays.asList(new Resource[] {
					new Resource(Base64.getMimeDecoder().decode(get(node, "binary")) , "cover")
			}));
		} catch (Exception e) {
			System.out.println("No image present!");
		}
		BookNode root = model.getRootNode();
		// getElementsByTagName returns nested sections too, so every section, at any depth,
		// becomes a flat child of the root.
		NodeList sections = node.getElementsByTagName("section");
		for(int i=0;i<sections.getLength();i++){
			Element e = (Element)sections.item(i);
			// Each node starts with a fixed placeholder title; a title child in the section
			// replaces it.
			BookNode sect = new BookNode(root, "Безымянный");
			fillsect(sect, e);
		}
	}
	

	/**
	 * Collapses each run of whitespace to one space, so "A\n   B" becomes "A B".
	 */
	public static final String CLEAN_REGEX = "(\\s|\n)+";

	private void fillsect(BookNode sect, Element e) {
		Node child = e.getFirstChild();
		if(child==null)return;
		do{
			if(child instanceof Element){
				Element node = (Element)child;
				String name = node.getNodeName();
				if(name.equals("title")){
					// Takes the whole flattened text of the title, including any paragraphs inside
					// it; if a section has several titles, the last one wins.
					sect.setTitle(node.getTextContent().replaceAll(CLEAN_REGEX, " ").trim());
				} else if(name.equals("empty-line")){
					// empty lines are skipped
				} else if(name.equals("section")){
					// nested sections are skipped: handleRoot makes each its own node
				} else if(name.equals("p")){
					Paragraph p = new Paragraph();
					p.addSentence(new TextSentence(node.getTextContent().replaceAll(CLEAN_REGEX, " ").trim()));
					sect.addChild(p);
				} else{
					// Unknown elements are still kept as paragraphs of their text, so no content
					// is lost. Bare text directly under a section is not an Element and is
					// ignored.
					System.err.println("Unknown node: " + node.getNodeName());
					Paragraph p = new Paragraph();
					p.addSentence(new TextSentence(node.getTextContent().replaceAll(CLEAN_REGEX, " ").trim()));
					sect.addChild(p);
				}
			}
		}while(null!=(child=child.getNextSibling()));
	}
}
