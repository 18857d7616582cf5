/*
 * Builds a BookModel from an XML stream. parseFile does a non-validating DOM parse, creates a
 * model around an empty root BookNode, and lets the subclass's handleRoot walk the document, which
 * calls handleTag for the nodes it meets. Tag handlers registered by element name turn elements
 * into Sentences. The model field is shared between parseFile and handleTag, so handleTag only has
 * a model during a parse.
 */
package ua.ralleren.blacktower.io;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ua.ralleren.blacktower.BookModel;
import ua.ralleren.blacktower.BookNode;
import ua.ralleren.blacktower.Sentence;
import ua.ralleren.blacktower.TextSentence;
import ua.ralleren.blacktower.io.resources.ProxyResourceManager;

public abstract class XmlParser
{
	/**
	 * Maps element names to handlers; a second registration for the same name replaces the first.
	 */
	protected Map<String,ObjectTagHandler> tagMap = new HashMap<String, ObjectTagHandler>();
	protected BookModel model;

	public BookModel parseFile(URL file) throws Exception
	{
		// The URL's content is cast to InputStream, so content of any other type throws
		// ClassCastException; resources are looked up through a ProxyResourceManager over
		// bookdata/.
		return parseFile(((InputStream)file.getContent()), new ProxyResourceManager("bookdata/"));
	}

	/**
	 * Synchronized because the shared model field is replaced here and read by handleTag during
	 * handleRoot, so two parses on one parser would otherwise mix their models.
	 */
	public synchronized BookModel parseFile(InputStream stream, ResourceManager manager) throws Exception
	{
		long time = System.currentTimeMillis();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		System.err.println("Initing SAX done in " + (System.currentTimeMillis() - time) + "ms");

		time = System.currentTimeMillis();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document d = builder.parse(stream);
		Element root = d.getDocumentElement();
		System.err.println("Parsing XML done in " + (System.currentTimeMillis() - time) + "ms");

		time = System.currentTimeMillis();
		BookNode rootNode = new BookNode(null,"|Root|");
		model = new BookModel(rootNode);
		model.setResourceManager(manager);
		handleRoot(root, model);
		System.err.println("Done Model building in " + (System.currentTimeMillis() - time) + "ms");
		// handleRoot can reassign the protected model field, so it is checked before levels are
		// recounted over the finished tree.
		if(model != null)
			model.recountLevels();

		return model;
	}

	public void registerTagHandler(String tag, ObjectTagHandler handler)
	{
		tagMap.put(tag,handler);
	}

	protected Sentence handleTag(Node node)
	{
		assert node != null;
		// Any node without children goes to handleCdata, including an empty element such as <br/>,
		// which then becomes a TextSentence of its empty text content.
		if(node.hasChildNodes())//non cdata text
			return (null==tagMap.get(node.getNodeName()))?handleUnknownTag(node):tagMap.get(node.getNodeName()).parse(model, node);
		else //cdata text node
			return handleCdata(node);
	}




	public abstract void handleRoot(Element root, BookModel model);

	protected Sentence handleCdata(Node node)
	{
		return new TextSentence(node.getTextContent());
	}

	/**
	 * Logs the text and returns an empty sentence, so an unregistered element's content is dropped
	 * from the model.
	 */
	protected Sentence handleUnknownTag(Node node)
	{
		System.err.println("Unknown node: " + node.getTextContent());
		return new TextSentence("");
	}
}
