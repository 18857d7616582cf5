/*
 * Loads small books through PlainFormatHandler with the FB2, XBCL and XHTML parsers, and through
 * JarFormatHandler. It then compares the resulting model's attributes, node tree, paragraph
 * styles, resources and XML form. Files that do not parse or do not exist load as null, while a
 * failed jar save throws.
 */
package ua.ralleren.blacktower.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import ua.ralleren.blacktower.BookModel;
import ua.ralleren.blacktower.BookNode;
import ua.ralleren.blacktower.Books;
import ua.ralleren.blacktower.Paragraph;
import ua.ralleren.blacktower.Resource;
import ua.ralleren.blacktower.Sentence;
import ua.ralleren.blacktower.TextSentence;
import ua.ralleren.blacktower.io.handlers.JarFormatHandler;
import ua.ralleren.blacktower.io.handlers.PlainFormatHandler;
import ua.ralleren.blacktower.io.parsers.Fb2Parser;
import ua.ralleren.blacktower.io.parsers.XbclParser;
import ua.ralleren.blacktower.io.parsers.XhtmlParser;

class FormatHandlerTest {

	/**
	 * Three nested levels with the escapes &amp;, &lt;, &gt; and &quot; and two emphasis roles,
	 * laid out exactly as toXML writes it, newlines included, so round trips can compare whole
	 * strings.
	 */
	static final String XBCL = "<level level='0' title=\"|Root|\">\n"
			+ "<para name='default'>Intro &amp; &lt;more&gt; <emphasis role='italic'>slanted</emphasis></para>\n"
			+ "<level level='1' title=\"Part &quot;1&quot;\">\n<para name='remark'>Remark</para>\n"
			+ "<level level='2' title=\"Part 1.1\">\n<para name='quote'>Quoted <emphasis role='bold'>strong</emphasis></para>\n"
			+ "</level>\n</level>\n</level>\n";

	static BookModel load(XmlParser parser, String suffix, String text) throws Exception {
		return new PlainFormatHandler(parser).loadFile(Books.file(suffix, text));
	}

	/**
	 * Only the root's direct children are visited: each gives its level and title, then one line
	 * per sentence, which is why the XBCL check lists Part 1 but not Part 1.1.
	 */
	private static List<String> lines(BookNode node) {
		List<String> out = new ArrayList<String>();
		for (BookNode n : node.getChildren()) {
			out.add(n.getLevel() + " " + n.getTitle());
			for (Paragraph p : n.getContent())
				for (Sentence s : p.getContents())
					out.add(s.toString());
		}
		return out;
	}

	@Test
	void loadsFb2WithItsCoverAndEachSectionOnce() throws Exception {
		BookModel model = load(new Fb2Parser(), ".fb2", Books.fb2(Books.SECTIONS
				+ "<section><title><p>Two\n  lines</p></title><empty-line/><p>A  <i>b</i>\n c</p><poem>Verse</poem></section>", true));
		assertEquals("John Smith", model.getAttribute("author"));
		assertEquals("Tales", model.getAttribute("title"));
		// All FB2 sections, nested or not, come out as level-1 children of the root. Runs of
		// spaces and newlines collapse to one space, empty-line adds nothing, and poem text gives
		// a line of its own.
		assertEquals(List.of("1 Chapter One", "First.", "1 Inner", "Nested text.", "1 Two lines", "A b c", "Verse"),
				lines(model.getRootNode()));
		byte[] png = model.getResourceManager().getResource("cover").getData();
		// Bytes 1 to 3 of a PNG header spell PNG, so the base64 binary was decoded and stored
		// under the name cover.
		assertEquals("PNG", new String(png, 1, 3));
	}

	@Test
	void aBookThatDoesNotParseGivesNull() throws Exception {
		// Unclosed XML, an FB2 file without an author and a missing file all give null rather than
		// an exception.
		assertNull(load(new Fb2Parser(), ".fb2", "<FictionBook><body>"));
		// an FB2 file without an author cannot be read either
		assertNull(load(new Fb2Parser(), ".fb2", "<FictionBook><book-title>T</book-title></FictionBook>"));
		assertNull(new PlainFormatHandler(new XbclParser()).loadFile(new File("no/such/file.xml")));
		assertThrows(UnsupportedOperationException.class,
				() -> new PlainFormatHandler(new XbclParser()).saveFile(new File("x"), null));
	}

	@Test
	void xbclReadsBackToTheSameXml() throws Exception {
		BookModel model = load(new XbclParser(), ".xml", XBCL);
		assertEquals(XBCL, model.toXML());
		assertEquals(List.of("1 Part \"1\"", "Remark"), lines(model.getRootNode()));
		// Parsing the written XML again from a file gives the same text.
		assertEquals(XBCL, new XbclParser().parseFile(Books.file(".xml", model.toXML()).toURI().toURL()).toXML());
	}

	@Test
	void xbclKeepsStrayTextAndDropsWhitespace() throws Exception {
		// Whitespace-only text between elements is dropped, while other loose text, spacing kept,
		// and the content of an unknown element each become a default paragraph.
		BookModel model = load(new XbclParser(), ".xml", "<level>\n  <para name='x'>a</para>\n stray <b>bold</b>\n</level>");
		assertEquals("<level level='0' title=\"|Root|\">\n<para name='x'>a</para>\n<para name='default'>\n stray </para>\n"
				+ "<para name='default'>bold</para>\n</level>\n", model.toXML());
	}

	@Test
	void loadsXhtmlBlocksAndInlineStyles() throws Exception {
		BookModel model = load(new XhtmlParser(), ".html", "<html><head><title>Page</title></head><body>"
				+ "<h1>Head</h1><p>Plain <b>bold <i>both</i></b><script>var x;</script></p><p align='center'>Mid</p><div><style>p {}</style>loose</div></body></html>");
		assertEquals("Page", model.getAttribute("title"));
		List<Paragraph> paras = model.getRootNode().getContent();
		assertEquals(4, paras.size());
		assertEquals("H1", paras.get(1).getStyle().getName());
		assertEquals("default", paras.get(2).getStyle().getName());
		assertEquals("image", paras.get(3).getStyle().getName());
		// Script text adds no sentence, so the p holds three sentences, and the nested b and i
		// give one run whose role lists italic then bold.
		TextSentence both = (TextSentence) paras.get(2).getSentence(2);
		assertEquals("both", both.toString());
		assertEquals("<emphasis role='italic bold'>both</emphasis>", both.toXML());
		assertEquals(3, paras.get(2).getSentencesCount());
		assertEquals("loose", paras.get(3).getSentence(1).toString());
		// Without a title element the attribute is null.
		assertNull(load(new XhtmlParser(), ".html", "<html><head/></html>").getAttribute("title"));
	}

	@Test
	void jarBookSavesAndLoadsWithItsResources() throws Exception {
		BookModel model = load(new Fb2Parser(), ".fb2", Books.fb2(Books.SECTIONS, true));
		// importResources replaces what the parser stored, so cover now holds these two bytes and
		// carries a label.
		model.getResourceManager().importResources(List.of(
				new Resource(new byte[] { 1, 2 }, "cover", "Обложка"), new Resource(new byte[] { 3 }, "pic.png")));
		File jar = File.createTempFile("book", ".jar");
		jar.deleteOnExit();
		new JarFormatHandler(new XbclParser()).saveFile(jar, model);

		try (JarFile file = new JarFile(jar)) {
			assertNotNull(file.getEntry("book.xml"));
			assertEquals("Обложка", file.getEntry("bookdata/cover").getComment());
			String main = file.getManifest().getMainAttributes().getValue("Main-Class");
			// The jar must run on its own: the manifest's Main-Class and the viewer, renderer,
			// parser and resource classes, inner classes included, must be inside.
			assertNotNull(file.getEntry(main.replace('.', '/') + ".class"));
			for (String needed : new String[] { "Viewer", "render/DocumentBuilder$BatchDocument", "io/parsers/XbclParser$1",
					"io/resources/ProxyResourceManager" })
				assertNotNull(file.getEntry("ua/ralleren/blacktower/" + needed + ".class"), needed);
		}
		BookModel back = new JarFormatHandler(new XbclParser()).loadFile(jar);
		// Loading back gives the same XML and the same resources, the label restored from the
		// entry comment.
		assertEquals(model.toXML(), back.toXML());
		Resource cover = back.getResourceManager().getResource("cover");
		assertArrayEquals(new byte[] { 1, 2 }, cover.getData());
		assertEquals("Обложка", cover.getLabel());
		assertEquals(3, back.getResourceManager().getResource("pic.png").getData()[0]);
	}

	@Test
	void aJarWithoutABookGivesNull() throws Exception {
		// A file that is not a zip and an empty zip without book.xml both load as null.
		assertNull(new JarFormatHandler(new XbclParser()).loadFile(Books.file(".jar", "not a zip")));
		File empty = File.createTempFile("empty", ".jar");
		empty.deleteOnExit();
		new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(empty)).close();
		assertNull(new JarFormatHandler(new XbclParser()).loadFile(empty));
		// a book that cannot be written is not reported as saved
		assertThrows(UncheckedIOException.class, () -> new JarFormatHandler(new XbclParser())
				.saveFile(new File(empty, "book.jar"), new BookModel(new BookNode(null, "r"))));
	}
}
