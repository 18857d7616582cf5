/*
 * Turns a book model into a Swing styled document, using named styles for paragraphs, headings and
 * inline text. The entry method registers the styles with createStyles, then walks the root node's
 * paragraphs and its child nodes depth first; each paragraph is split into sentences whose text or
 * embedded components are appended at the document's end. When the target is a BatchDocument,
 * every append is queued as an element spec instead of being inserted. processBatchUpdates then
 * applies the whole queue in one insert. Other StyledDocument targets receive each string
 * immediately through insertString.
 */
package ua.ralleren.blacktower.render;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import ua.ralleren.blacktower.BookModel;
import ua.ralleren.blacktower.BookNode;
import ua.ralleren.blacktower.BookStyle;
import ua.ralleren.blacktower.EmbededObject;
import ua.ralleren.blacktower.ObjectData;
import ua.ralleren.blacktower.Paragraph;
import ua.ralleren.blacktower.Sentence;
import ua.ralleren.blacktower.TextSentence;
import ua.ralleren.util.Pair;

/**
 * Class that helps to build a document.
 */
public class DocumentBuilder {

	// No constructor for util class.
	private DocumentBuilder() {
		
	}

	/**
	 * Builds the whole document in batch mode; returns null when the final batched insert throws
	 * BadLocationException, so callers get either a complete document or nothing.
	 */
	public static StyledDocument buildDocumentFromModel(BookModel model) {
		BatchDocument doc = new BatchDocument();
		createStyles(doc);
		long time = System.currentTimeMillis();
		BookNode node = model.getRootNode();
		for (Paragraph p : node.getContent()) {
			appendParagraph(doc, p);
		}
		for (BookNode bn : node.getChildren()) {
			appendNode(doc, bn);
		}
		try {
			// Nothing is in the document text until this call; closes any still-open paragraph and
			// inserts all queued specs at once.
			doc.processBatchUpdates(0);
		} catch (BadLocationException e) {
			e.printStackTrace();
			return null;
		}
		System.err.println("Done Document building in" + (System.currentTimeMillis() - time) + "ms");
		return doc;
	}

	/**
	 * The heading uses the style named by the prefix plus the node level, e.g. level 2 looks up
	 * the prefix followed by 2; a level with no registered style gives a null style, and the title
	 * is appended without attributes.
	 */
	public static void appendNodeContent(StyledDocument document, BookNode node) {
		Style s = document.getStyle(BookStyle.NODE_STYLE_PREFIX+node.getLevel());
		appendString(document, node.getTitle(), s);
		appendString(document, "\n", null);
		for (Paragraph p : node.getContent()) {
			appendParagraph(document, p);
		}
	}

	/**
	 * Pre-order walk: a node's title and paragraphs come before those of all its descendants.
	 */
	public static void appendNode(StyledDocument document, BookNode node) {
		appendNodeContent(document, node);
		for (BookNode bn : node.getChildren()) {
			appendNode(document, bn);
		}
	}

	public static void appendParagraph(StyledDocument document, Paragraph para) {
		// The paragraph style is found by name, falling back to the default style when the
		// document has no style of that name.
		Style base = document.getStyle(para.getStyle().getName());
		if (base == null) base = document.getStyle(BookStyle.DEFAULT_STYLE.getName());
		if (base != null) {
			// Applies to the empty range at the current end, so only the paragraph that the next
			// text lands in is affected.
			document.setParagraphAttributes(len(document), 0, base, true);
		}
		if (document instanceof BatchDocument) {
			((BatchDocument)document).openPara(base);
		}
		// ObjectData sentences become embedded components, TextSentence text gets merged styles,
		// and any other sentence is added as plain text in the paragraph style.
		for (Sentence sentence : para.getContents()) {
			if (sentence instanceof ObjectData) {
				appendObject(document, ((ObjectData) sentence).constructObject());
			} else if (sentence instanceof TextSentence) {
				Pair<BookStyle> bs = ((TextSentence) sentence).getStyle();
				// Starts from a copy of the paragraph style and resolves to it, so attributes not
				// set by the sentence styles fall back to the paragraph.
				SimpleAttributeSet s = new SimpleAttributeSet(base);
				s.addAttribute(StyleConstants.ResolveAttribute, base);
				// Walks the style list from this pair along its cdr chain; each later style found
				// in the document overrides attributes of earlier ones, and pairs with a null car
				// are skipped.
				if (bs != null) for (Pair<BookStyle> pa : bs) {
					BookStyle sty;
					Style mix;
					// Found document styles are merged into s; sentence styles with none are
					// reported.
					if (null == (sty = pa.car())) {
						continue;
					}
					if (null != (mix = document.getStyle(sty.getName()))) {
						s.addAttributes(mix);
						continue;
					}
					System.err.println(sty.getName()+" style not found!");
				}
				// Stores the sentence object itself as an attribute, so the sentence behind a
				// piece of text can be recovered from that text's attributes.
				s.addAttribute(BookStyle.SentenceData, sentence);
				appendString(document, sentence.toString(), s);
			} else {
				appendString(document, sentence.toString(), base);
			}
		}
		// The newline ends the paragraph: in a BatchDocument it closes the open paragraph spec.
		appendString(document, "\n", null);
	}

	private static void appendObject(StyledDocument document, EmbededObject object) {
		// Registers a style under the component style name that carries the object as its
		// component, then inserts one space; that character is the text the component is drawn in
		// place of.
		Style obj = document.addStyle(ObjectData.COMPONENT_STYLE, null);
		StyleConstants.setComponent(obj, object);
		appendString(document, " ", obj);
	}

	private static int len(StyledDocument document) {
		// The end position lies one past the document's implicit trailing newline, so subtracting
		// 1 gives the offset where appended text goes.
		return document.getEndPosition().getOffset() - 1;
	}

	public static void appendString(StyledDocument document, String s, AttributeSet set) {
		if (document instanceof BatchDocument) {
			((BatchDocument) document).appendBatchString(s, set);
		} else try {
			// Failures are printed and swallowed; the string is then simply not added.
			document.insertString(len(document), s, set);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Styles created with the default style as parent inherit its justified 14pt layout; those
	 * with a null parent hold only their own attributes and are meant to be merged into a
	 * sentence's attribute set.
	 */
	public static void createStyles(StyledDocument document) {
		//Create default style.
		Style base =  document.addStyle(BookStyle.DEFAULT_STYLE.getName(), null);
		StyleConstants.setFirstLineIndent(base, 10f);
		StyleConstants.setSpaceBelow(base, 5f);
		StyleConstants.setSpaceAbove(base, 5f);
		StyleConstants.setAlignment(base, StyleConstants.ALIGN_JUSTIFIED);
		StyleConstants.setFontSize(base, 14);
		StyleConstants.setFontFamily(base, "arial");
		// Applied at offset 0, so the first paragraph of an empty document already uses the
		// default layout.
		document.setParagraphAttributes(0, 0, base, true);

		Style style = document.addStyle("definition", base);
		style = document.addStyle("quote", null);
		StyleConstants.setFontFamily(style, "monotype");
		style = document.addStyle("remark", base);
		StyleConstants.setForeground(style, Color.RED);
		style = document.addStyle("image", null);
		StyleConstants.setAlignment(style, StyleConstants.ALIGN_CENTER);
		// Heading sizes shrink with level: i = 1 gives 16 + 4*3 = 28, i = 2 gives 24, i = 3 gives
		// 20; levels from NODE_STYLE_DEPTH up get no style.
		for (int i=1; i<BookStyle.NODE_STYLE_DEPTH; i++) {
			Style s = document.addStyle(BookStyle.NODE_STYLE_PREFIX+i, null);
			StyleConstants.setAlignment(s, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontSize(s, 16 +4*(4-i));
			StyleConstants.setBold(s, true);
		}

		style = document.addStyle("bold", null);
		StyleConstants.setBold(style, true);

		style = document.addStyle("italic", null);
		StyleConstants.setItalic(style, true);

		style = document.addStyle("underline", null);
		StyleConstants.setUnderline(style, true);

		style = document.addStyle("superscript", null);
		StyleConstants.setSuperscript(style, true);

		style = document.addStyle("subscript", null);
		StyleConstants.setSubscript(style, true);

		style = document.addStyle("therm", null);
		StyleConstants.setItalic(style, true);

		style = document.addStyle("hyperlink", base);
		StyleConstants.setUnderline(style, true);
		StyleConstants.setForeground(style, Color.BLUE);

		style = document.addStyle("tooltip", base);
		StyleConstants.setUnderline(style, true);
		StyleConstants.setForeground(style, Color.GRAY);

		style = document.addStyle("anchor", base);
		StyleConstants.setBackground(style, Color.GREEN);

	}
	/**
	 * Collects element specs in memory and applies them in one insert, instead of updating the
	 * element tree for every string.
	 */
	public static class BatchDocument extends DefaultStyledDocument {

		/**
		 * Content of the newline that ends each closed paragraph.
		 */
		private static final char[] EOL_ARRAY = new char[] { '\n' };

		/**
		 * Queued specs in document order, consumed and cleared by processBatchUpdates.
		 */
		private List<ElementSpec> batch = null;

		/**
		 * Tracks whether a paragraph start tag has been queued without its end tag, so start and
		 * end tags stay balanced.
		 */
		private boolean inPara = false;

		public BatchDocument() {
			batch = new ArrayList<>();
			// The leading end tag closes the paragraph at the insert point, so the queued
			// paragraphs follow it as new paragraphs.
			batch.add(new ElementSpec(null, ElementSpec.EndTagType));
		}

		public void appendBatchString(String str, AttributeSet a) {
			// Only a string that is exactly "\n" ends a paragraph; a newline inside a longer
			// string is queued as ordinary content.
			if (str.equals("\n")) {
				closePara(a);
			} else {
				if (!inPara) {
					openPara(a);
				}
				// copyAttributes returns a set that does not change over time, so later edits to
				// the caller's mutable set do not alter the queued spec.
				if (a != null) a = a.copyAttributes();
				batch.add(new ElementSpec(a, ElementSpec.ContentType, str.toCharArray(), 0, str.length()));
			}
		}

		public void openPara(AttributeSet a) {
			// When no attributes are given, the new paragraph copies the attributes of the
			// document's first paragraph.
			Element paragraph = getParagraphElement(0);
			AttributeSet pattr = paragraph.getAttributes().copyAttributes();
			if (a != null) {
				SimpleAttributeSet pars = new SimpleAttributeSet(a);
				// The start tag copies the style's attributes and also resolves to the style, so
				// attributes it lacks are looked up there.
				pars.addAttribute(StyleConstants.ResolveAttribute, a);
				batch.add(new ElementSpec(pars, ElementSpec.StartTagType));
			} else {
				batch.add(new ElementSpec(pattr, ElementSpec.StartTagType));
			}
			inPara = true;
		}

		public void closePara(AttributeSet a) {
			// Closing without an open paragraph queues nothing; a second newline in a row does not
			// create an empty paragraph.
			if (!inPara) return;
			ElementSpec el = new ElementSpec(null, ElementSpec.ContentType, EOL_ARRAY, 0, 1);
			batch.add(el);
			el = new ElementSpec(null, ElementSpec.EndTagType);
			batch.add(el);
			inPara = false;
		}

		public void processBatchUpdates(int offs) throws BadLocationException {
			closePara(null);
			ElementSpec[] inserts = batch.toArray(new ElementSpec[batch
					.size()]);
			batch.clear();
			// All queued specs go in through a single insert; the queue is cleared beforehand, so
			// a later call only applies specs added after this one.
			super.insert(1, inserts);
		}
	}

}
