/*
 * Parses small XBCL and XHTML books from strings, builds a Swing StyledDocument from each model,
 * and checks the text and the character and paragraph attributes at chosen words. The run and para
 * helpers find a word by its first occurrence in the whole document text, so each probe word must
 * first appear where it is meant to be checked.
 */
package ua.ralleren.blacktower.render;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;

import ua.ralleren.blacktower.BookModel;
import ua.ralleren.blacktower.io.XmlParser;
import ua.ralleren.blacktower.io.parsers.XbclParser;
import ua.ralleren.blacktower.io.parsers.XhtmlParser;
import ua.ralleren.blacktower.io.resources.StoredResouceManager;

class DocumentBuilderTest {

	/**
	 * Reads from memory with a fresh empty resource manager, so no file is needed.
	 */
	private static BookModel parse(XmlParser parser, String text) throws Exception {
		return parser.parseFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), new StoredResouceManager());
	}

	private static StyledDocument build(BookModel model) throws Exception {
		StyledDocument doc = DocumentBuilder.buildDocumentFromModel(model);
		assertNotNull(doc);
		return doc;
	}

	/**
	 * The assertion message is the searched text, so a missing word is named in the failure.
	 */
	private static AttributeSet run(StyledDocument doc, String text) throws Exception {
		int at = doc.getText(0, doc.getLength()).indexOf(text);
		assertTrue(at >= 0, text);
		return doc.getCharacterElement(at).getAttributes();
	}

	private static AttributeSet para(StyledDocument doc, String text) throws Exception {
		return doc.getParagraphElement(doc.getText(0, doc.getLength()).indexOf(text)).getAttributes();
	}

	@Test
	void rendersHeadingsParagraphStylesAndInlineStyles() throws Exception {
		StyledDocument doc = build(parse(new XbclParser(), 
				"<level><para name='default'>Intro <emphasis role='italic'>slanted</emphasis> <emphasis role='nosuch'>odd</emphasis></para>"
				+ "<level title='Part'><para name='remark'>Remark</para><level title='Sub'><para name='quote'>Quoted</para>"
				+ "<para name='image'>Pic</para></level></level><para name='epigraph'>Unknown <emphasis role='bold'>style</emphasis></para></level>"));
		// Root paragraphs come first, even the epigraph written after the nested levels; each
		// level's title then gets its own line before that level's paragraphs.
		assertEquals("\nIntro slanted odd\nUnknown style\nPart\nRemark\nSub\nQuoted\nPic", doc.getText(0, doc.getLength()));
		// Heading size shrinks with depth, 28 for the first nested level and 24 for the second,
		// against 14 for body text.
		assertEquals(28, StyleConstants.getFontSize(run(doc, "Part")));
		assertEquals(24, StyleConstants.getFontSize(run(doc, "Sub")));
		assertTrue(StyleConstants.isBold(run(doc, "Sub")));

		assertTrue(StyleConstants.isItalic(run(doc, "slanted")));
		assertFalse(StyleConstants.isItalic(run(doc, "Intro")));
		// An unknown emphasis role adds no styling.
		assertFalse(StyleConstants.isItalic(run(doc, "odd")));
		assertEquals(14, StyleConstants.getFontSize(run(doc, "Intro")));

		// Each named paragraph style has its own look: remark is red, quote monotype, image
		// centred and default justified.
		assertEquals(Color.RED, StyleConstants.getForeground(run(doc, "Remark")));
		assertEquals("monotype", StyleConstants.getFontFamily(run(doc, "Quoted")));
		assertEquals(StyleConstants.ALIGN_CENTER, StyleConstants.getAlignment(para(doc, "Pic")));
		assertEquals(StyleConstants.ALIGN_JUSTIFIED, StyleConstants.getAlignment(para(doc, "Intro")));
		// a paragraph style the document lacks falls back to the default one
		assertEquals(StyleConstants.ALIGN_JUSTIFIED, StyleConstants.getAlignment(para(doc, "Unknown")));
		assertTrue(StyleConstants.isBold(run(doc, "style")));
	}

	@Test
	void rendersXhtmlInlineStyles() throws Exception {
		StyledDocument doc = build(parse(new XhtmlParser(), "<html><body><p>Plain <b>bold <i>both</i></b> "
				+ "<u>under</u> x<sup>2</sup> H<sub>0</sub> <a href='#'>link</a></p></body></html>"));
		assertFalse(StyleConstants.isBold(run(doc, "Plain")));
		assertTrue(StyleConstants.isBold(run(doc, "bold")));
		AttributeSet both = run(doc, "both");
		assertTrue(StyleConstants.isBold(both) && StyleConstants.isItalic(both));
		assertTrue(StyleConstants.isUnderline(run(doc, "under")));
		assertTrue(StyleConstants.isSuperscript(run(doc, "2")));
		assertTrue(StyleConstants.isSubscript(run(doc, "0")));
		// Links are blue, and b, i, u, sup and sub give bold, italic, underline, superscript and
		// subscript, with nested tags combining.
		assertEquals(Color.BLUE, StyleConstants.getForeground(run(doc, "link")));
	}
}
