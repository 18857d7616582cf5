/*
 * Builds a BookModel from an XML tree where nested level elements become nested BookNodes and para
 * elements become paragraphs. handleRoot copies the root's title attribute and then calls
 * parseNode, which recurses through levels. Each para is passed to parseParagraph, which sends
 * every child through the inherited handleTag. The constructor registers the "emphasis" handler
 * that handleTag can use. Any other node that holds real text is kept as a plain paragraph and
 * reported on standard error.
 */
package ua.ralleren.blacktower.io.parsers;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ua.ralleren.blacktower.BookModel;
import ua.ralleren.blacktower.BookNode;
import ua.ralleren.blacktower.BookStyle;
import ua.ralleren.blacktower.ObjectData;
import ua.ralleren.blacktower.Paragraph;
import ua.ralleren.blacktower.Sentence;
import ua.ralleren.blacktower.TextSentence;
import ua.ralleren.blacktower.io.ObjectTagHandler;
import ua.ralleren.blacktower.io.XmlParser;
import ua.ralleren.util.Pair;

public class XbclParser extends XmlParser{

	public XbclParser(){
		
		
		registerTagHandler("emphasis", new ObjectTagHandler() {
			@Override
			public Class getType() {
				return TextSentence.class;
			}
			@Override
			public String serialize(ObjectData data) {
				return null;
			}
			@Override
			public Sentence parse(BookModel model, Node node) {
				Element m = ((Element)node);
				// Splits the role on single spaces, so role="bold italic" gives ["bold",
				// "italic"]. An empty role gives one style with an empty name.
				String[] styles = m.getAttribute("role").trim().split(" ");
				Pair<BookStyle> pair = new Pair<BookStyle>();
				for(String style:styles){
					// Each style is prepended to the chain, so the last role ends up at the head:
					// Pair(italic, Pair(bold, Pair())).
					pair = new Pair<BookStyle>(new BookStyle("inline", style , false), pair);
				}
				// Uses the flattened text, so markup nested inside emphasis gets no style of its
				// own.
				return new TextSentence(m.getTextContent(), pair);
			}
		});
	}
	
	
	public static final String NODE_TAG = "level";
	public static final String NODE_TITLE_ATTR = "title";
	public static final String PARA_TAG = "para";
	public static final String PARA_STYLE_ATTR = "name";

	@Override
	public void handleRoot(Element node, BookModel model) {
		BookNode root = model.getRootNode();
		model.setAttribute("title", node.getAttribute("title"));
		parseNode(node, root);
	}
	
	/**
	 * Visits only direct children. The casts below hold because only element nodes have the names
	 * level or para; text nodes are named "#text".
	 */
	private BookNode parseNode(Element node, BookNode parent) {
		assert (node!=null);
		Node cur = node.getFirstChild();
		if(cur==null) return parent;
		do{
			if(NODE_TAG.equals(cur.getNodeName())){
				parseNode((Element)cur, new BookNode(parent, ((Element)cur).getAttribute(NODE_TITLE_ATTR)));
			} else if(PARA_TAG.equals(cur.getNodeName())){
				parseParagraph((Element)cur, parent);
			} else{
				// Everything else arrives here, including the whitespace text between tags and
				// comment nodes.
				errornousNode(cur, parent);
			}
		} while(null != (cur=cur.getNextSibling()));
		return parent;
	}

	private void errornousNode(Node node, BookNode parent) {
		// Whitespace-only nodes are dropped silently, so indentation produces no empty paragraphs
		// and no error messages.
		if("".equals(node.getTextContent().replaceAll("\n|\\s+",""))) return;
		Paragraph p = new Paragraph();
		// Keeps the raw text without collapsing whitespace.
		p.addSentence(new TextSentence(node.getTextContent()));
		parent.addChild(p);
		System.err.println("XML Error! Node '" + node.getNodeName() + "' skiped.");
	}

	private void parseParagraph(Element el, BookNode parent) {
		String styleName;
		// The name attribute serves as both the style's name and its id. A missing attribute reads
		// as an empty string in DOM.
		Paragraph p = new Paragraph(new BookStyle(styleName = el.getAttribute(PARA_STYLE_ATTR),styleName, true));
		Node node = el.getFirstChild();
		if(node!=null)
		do{
			// Every child, text nodes included, becomes a sentence through the inherited
			// handleTag.
			p.addSentence(handleTag(node));
		}while(null!=(node=node.getNextSibling()));
		parent.addChild(p);
	}
	
	/**
	 * Parses a fixed file from the working directory and prints the model as XML. Any failure
	 * prints the stack trace and ends the run.
	 */
	public static void main(String[] args){
		XbclParser parser = new XbclParser();
		BookModel model;
		try {
			model = parser.parseFile(new File("stirka.xml")
					.toURI().toURL());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		System.out.println(model.toXML());
	}
}
