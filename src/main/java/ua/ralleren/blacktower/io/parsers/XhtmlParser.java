/*
 * Flattens an XHTML body into paragraphs placed directly under the model root. handleRoot reads
 * the first title element, finds the first body and calls parseTag. parseTag walks the tree
 * recursively, storing the paragraph that receives text in the para field. Block styles from the
 * HTML map open a new paragraph, and registered tag handlers add a whole sentence. Other elements
 * push their inline style onto a Pair chain handed to their children, and text nodes become
 * TextSentences carrying that chain. Because para and current are shared instance fields,
 * handleRoot is synchronized so parses on one instance do not interleave.
 */
package ua.ralleren.blacktower.io.parsers;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ua.ralleren.blacktower.BookModel;
import ua.ralleren.blacktower.BookNode;
import ua.ralleren.blacktower.BookStyle;
import ua.ralleren.blacktower.Paragraph;
import ua.ralleren.blacktower.TextSentence;
import ua.ralleren.blacktower.io.XmlParser;
import ua.ralleren.util.Pair;

public class XhtmlParser extends XmlParser {

	@Override
	public synchronized void handleRoot(Element node, BookModel model) {
		// try to find 'body'
		NodeList nl = node.getElementsByTagName("title");
		// Without a body element the method returns before setting the title or adding anything.
		node = (Element) node.getElementsByTagName("body").item(0);
		if(node == null){
			System.err.println("Errornous HTML!");
			return;
		}
		model.setAttribute("title", nl.getLength()>0 ? nl.item(0).getTextContent() : "");
		current = model.getRootNode();
		// Text that appears before the first block element goes into this initial paragraph, which
		// is added even if it stays empty.
		para = new Paragraph();
		current.addChild(para);
		parseTag(node, null);
	}

	/**
	 * Maps tag names to styles. p, h5 and li share the DEFAULT_STYLE instance, which parseTag
	 * compares by identity to apply centre alignment.
	 */
	protected static Map<String, BookStyle> HTML = new HashMap<String, BookStyle>();

	static {
		HTML.put("h1", new BookStyle("Заголовок 1", "H1", true));
		HTML.put("h2", new BookStyle("Заголовок 2", "H2", true));
		HTML.put("h3", new BookStyle("Заголовок 3", "H3", true));
		HTML.put("h4", new BookStyle("Заголовок 4", "H4", true));

		HTML.put("p", BookStyle.DEFAULT_STYLE);
		HTML.put("h5", BookStyle.DEFAULT_STYLE);
		HTML.put("li", BookStyle.DEFAULT_STYLE);

		HTML.put("center", new BookStyle("По центру", "image", true));
		HTML.put("i", new BookStyle("Курсив", "italic", false));
		BookStyle boldStyle;
		// b and strong share one style object.
		HTML.put("b", boldStyle = new BookStyle("Жирный", "bold", false));
		HTML.put("strong", boldStyle);
		HTML.put("u", new BookStyle("Подчеркнутый", "underline", false));
		HTML.put("sub", new BookStyle("Подникс", "subscript", false));
		HTML.put("sup", new BookStyle("Индекс", "superscript", false));
		HTML.put("a", new BookStyle("Гиперссылка", "hyperlink", false));
	}

	/**
	 * The paragraph that receives sentences. It changes only when a block element opens a new one.
	 */
	private Paragraph para;
	/**
	 * The node that receives new paragraphs; handleRoot sets it to the root.
	 */
	private BookNode current;

	private void parseTag(Element node, Pair<BookStyle> inline) {
		Node child = node.getFirstChild();
		if(child == null) return;
		do {
			if (child instanceof Element) {
				node = (Element) child;

				BookStyle style = HTML.get(node.getNodeName());
				// For example, <p align="center"> gets the centre style. Only tags mapped to
				// DEFAULT_STYLE are checked.
				if (style == BookStyle.DEFAULT_STYLE
						&& node.getAttribute("align").equals("center"))
					style = HTML.get("center");

				// A block element's children keep the inherited inline chain. After it closes,
				// para still points at its paragraph, so text that follows joins that paragraph.
				if (null != style && style.isBlock()) { // if block-level style
														// start new paragraph
					Paragraph para = new Paragraph(style);
					current.addChild(para);
					this.para = para;
					parseTag(node, inline);
				} else if (tagMap.containsKey(node.getNodeName())
						&& (!node.getTagName().equals("table")
								|| node
									.getElementsByTagName("img")
									.getLength() <= 0 &&  
									node.getElementsByTagName("tr").getLength()>=2)) { // if registered tag handler
					// A table goes to its handler only if it has no img and at least two tr
					// elements. A one-row table, for example, falls through and its cells are
					// parsed as inline text.
					para.addSentence(tagMap.get(node.getNodeName()).parse(
							model, node));
				} else if (!node.getNodeName().equals("script") && !node.getNodeName().equals("style")) { // if inline style
					// An unknown tag adds no style, but its children are still parsed with the
					// inherited styles; script and style code is no book text.
					Pair<BookStyle> pair = (null == style ? inline
							: new Pair<BookStyle>(style, inline));
					parseTag(node, pair);
				}
			} else {
				// Any non-element child, including comment nodes, is treated as text here.
				String text = child.getTextContent();
				// In a do-while, continue jumps to the loop condition, so the next sibling is
				// still reached.
				if (text == null || "".equals(text.trim()))
					continue;
				// Whitespace is collapsed but not trimmed, so "a\n  b " becomes "a b " and the
				// spaces between inline runs are kept.
				para.addSentence(new TextSentence(text.replaceAll("\n|\\s+",
						" "), inline));
			}
		} while (null != (child = child.getNextSibling()));
	}
}
