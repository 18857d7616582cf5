/*
 * Stores a book as a runnable jar archive and reads it back. loadFile copies book.xml and every
 * file under bookdata/ into memory, wraps those files in a StoredResouceManager, and has the
 * XmlParser build the model from the XML. saveFile writes the same layout: the model's XML as
 * book.xml, each resource under bookdata/ with its label as the entry comment, then the classes
 * and images listed in the classes array copied from the classpath, and finally a manifest naming
 * the browser's main class. On load, entries other than book.xml and bookdata/ files are ignored,
 * so a saved archive loads back.
 */
package ua.ralleren.blacktower.io.handlers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ua.ralleren.blacktower.BookModel;
import ua.ralleren.blacktower.Resource;
import ua.ralleren.blacktower.io.FormatHandler;
import ua.ralleren.blacktower.io.ResourceManager;
import ua.ralleren.blacktower.io.XmlParser;
import ua.ralleren.blacktower.io.parsers.XbclParser;
import ua.ralleren.blacktower.io.resources.StoredResouceManager;
import ua.ralleren.util.io.StreamUtils;

public class JarFormatHandler implements FormatHandler
{
	/**
	 * The initializer runs before the constructor body, which then replaces this parser with the
	 * one passed in.
	 */
	XmlParser parser = new XbclParser();
	/**
	 * Prefix of resource entries; its length is cut off entry names on load and prepended on save,
	 * so entry bookdata/img/a.png becomes resource img/a.png and is written back to the same
	 * entry.
	 */
	public static final String DATA_DIR = "bookdata/";

	/**
	 * Copies one entry into a byte array in chunks of up to 8192 bytes until read returns -1. A
	 * 20000-byte entry can take reads of 8192, 8192 and 3616, or more reads if fewer bytes arrive
	 * at a time; the finally closes the entry stream even if a read throws.
	 */
	private byte[] readFully(ZipFile file, ZipEntry entry) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int nread = 0;
		InputStream in = file.getInputStream(entry);
		try
		{
			while((nread = in.read(chunk, 0, chunk.length)) != -1)
			{
				buffer.write(chunk, 0, nread);
			}
		}
		finally
		{
			in.close();
		}
		return buffer.toByteArray();
	}

	@Override
	public BookModel loadFile(File f)
	{
		BookModel model = null;
		// Every needed entry is copied into memory before try-with-resources closes the archive,
		// so the model never reads from the open ZipFile.
		try(ZipFile archive = new ZipFile(f))
		{
			Collection<Resource> resources = new ArrayList<Resource>();
			Enumeration e = archive.entries();
			ByteArrayInputStream bookis = null;
			while(e.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) e.nextElement();
				String zename = entry.getName();
				// getSize returns -1 when the entry's size is not known.
				System.out.println(zename + " " + entry.getSize());
				// Matches only a top-level entry, ignoring case; if several entries match, the
				// last one enumerated wins.
				if(zename.equalsIgnoreCase("book.xml"))
				{
					bookis = new ByteArrayInputStream(readFully(archive,entry));
				}
				else if(entry.getName().startsWith(DATA_DIR) && !entry.isDirectory())
				{
					// Directory entries, including bookdata/ itself, are skipped; the entry
					// comment becomes the resource label, the same value saveFile writes as the
					// comment.
					resources.add(new Resource(readFully(archive,entry), zename.substring(DATA_DIR.length()), entry.getComment()));
				}
			}
			ResourceManager manager = new StoredResouceManager(resources);
			// With no book.xml entry bookis is still null, DocumentBuilder.parse rejects a null
			// stream with IllegalArgumentException, and the catch below returns null.
			model = parser.parseFile(bookis, manager);
			if(model != null)
				model.setResourceManager(manager);
			return model;
		}
		catch(Exception e)
		{
			// Any failure, from opening the archive to building the model, is printed and reported
			// to the caller only as a null model.
			e.printStackTrace();
			return null;
		}
	}

	public JarFormatHandler(XmlParser parser)
	{
		this.parser = parser;
	}

	@Override
	public void saveFile(File f, BookModel model)
	{
		// Resources close in reverse order, so JarOutputStream.close writes the archive's central
		// directory and closes the file stream first. I/O failures are rethrown as
		// UncheckedIOException, unlike loadFile, which returns null.
		try(OutputStream of = new FileOutputStream(f); JarOutputStream out = new JarOutputStream(of))
		{
		// The declaration names UTF-8 and the next line encodes with UTF-8, so the declared and
		// actual encodings match.
		String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + model.toXML();
		// book.xml is the name loadFile looks for; the label Book becomes the entry comment.
		addFile("book.xml", "Book", out , s.getBytes(Charset.forName("UTF-8")));
		// Two resources with the same file name give the same entry name, and putNextEntry then
		// throws a ZipException for the duplicate, which reaches the caller as
		// UncheckedIOException.
		for(Resource resource:model.getResourceManager().getResources())
			addFile(DATA_DIR + resource.getFileName(),resource.getLabel(), out, resource.getData());

		// Left open: closing a channel made by Channels.newChannel closes the wrapped stream,
		// which would end the jar before the manifest is written.
		WritableByteChannel outputChannel = Channels.newChannel(out);
		// Each name serves both as a classpath path, made absolute by the leading slash, and as
		// the entry name, so the package layout is reproduced inside the jar; names not found on
		// the classpath are reported and skipped.
		for(String name: classes)
		{

			InputStream stream = JarFormatHandler.class.getResourceAsStream("/" + name);
			if(stream == null)
			{
				System.out.println("File " + name + " not found!");
			}
			else
			{
				ReadableByteChannel inputChannel = Channels.newChannel(stream);
				out.putNextEntry(new JarEntry(name));
				// Called between putNextEntry and closeEntry, so whatever channelCopy writes
				// through outputChannel lands in this entry.
				StreamUtils.channelCopy(inputChannel, outputChannel);
				out.closeEntry();
				// Closing the input channel also closes the classpath stream it wraps.
				inputChannel.close();
			}
		}
		// Every header line ends in CRLF, including the last, because a manifest's final header is
		// only read when its line is terminated; Main-Class lets the jar launch the browser.
		String manifest = "Manifest-Version: 1.0\r\n" +
				"Created-By: JarFormatHandler\r\n" +
				"Main-Class: ua.ralleren.blacktower.browser.Browser\r\n";
		// Added as an ordinary entry after all the others, with an empty label.
		addFile("META-INF/MANIFEST.MF", "", out, manifest.getBytes(Charset.forName("UTF-8")));
		}
		catch(IOException e) {throw new UncheckedIOException(e);}
	}

	/**
	 * Sets the uncompressed size to data.length before writing. For a deflated entry,
	 * ZipOutputStream compares that size with the bytes written when the entry is closed, so the
	 * whole array must be written as given.
	 */
	private void addFile(String file, String label, JarOutputStream out, byte[] data) throws IOException
	{
		JarEntry je = new JarEntry(file);
		// The label is stored as the entry comment, where loadFile reads it back with getComment.
		je.setComment(label);
		je.setSize(data.length);
		out.putNextEntry(je);
		System.out.println("Writing file " + file);
		out.write(data);
		out.closeEntry();
	}

	//TODO: automatic generation of this!
	static String[] classes = {

			"ua/ralleren/util/Pair$1.class",
			"ua/ralleren/util/Pair.class",
			"ua/ralleren/util/ExpandableArray$1.class",
			"ua/ralleren/util/TextUtils$Tag.class",
			"ua/ralleren/util/TextUtils$EscapeType.class",
			"ua/ralleren/util/io/StreamUtils.class",
			"ua/ralleren/util/TextUtils.class",
			"ua/ralleren/util/InterfaceManager$SimpleFileFilter.class",
			"ua/ralleren/util/ExpandableArray.class",
			"ua/ralleren/util/GuiUtils.class",
			"ua/ralleren/util/gui/JDropList$1.class",
			"ua/ralleren/util/gui/TreeContainerNode.class",
			"ua/ralleren/util/gui/JContainer.class",
			"ua/ralleren/util/gui/TextPaneOutputStream$1.class",
			"ua/ralleren/util/gui/Button.class",
			"ua/ralleren/util/ListenerMap.class",
			"ua/ralleren/util/SimpleFileFilter.class",
			"ua/ralleren/util/InterfaceManager$PopupListener.class",
			"ua/ralleren/util/CommonUtils.class",


			"ua/ralleren/blacktower/objects/table/TableDataModel.class",
			"ua/ralleren/blacktower/objects/table/TableData.class",
			"ua/ralleren/blacktower/objects/table/XbclTableHandler.class",
			"ua/ralleren/blacktower/objects/table/XhtmlTableHandler.class",
			"ua/ralleren/blacktower/objects/table/TableObject.class",
			"ua/ralleren/blacktower/objects/hyperlink/Hyperlink.class",
			"ua/ralleren/blacktower/objects/hyperlink/HyperlinkListener.class",
			"ua/ralleren/blacktower/objects/hyperlink/XbclHyperlinkHandler.class",
			"ua/ralleren/blacktower/objects/hyperlink/HyperlinkAdapter.class",
			"ua/ralleren/blacktower/objects/image/XbclImageHandler.class",
			"ua/ralleren/blacktower/objects/image/ImageObject.class",
			"ua/ralleren/blacktower/objects/image/ImageData.class",
			"ua/ralleren/blacktower/objects/image/XhtmlImageHandler.class",
			"ua/ralleren/blacktower/objects/image/ImageFile.class",

			"ua/ralleren/blacktower/objects/tester/TesterData.class",
			"ua/ralleren/blacktower/objects/tester/TesterObject$4.class",
			"ua/ralleren/blacktower/objects/tester/TesterData$Answer.class",
			"ua/ralleren/blacktower/objects/tester/TesterObject.class",
			"ua/ralleren/blacktower/objects/tester/TesterObject$2.class",
			"ua/ralleren/blacktower/objects/tester/TesterObject$3.class",
			"ua/ralleren/blacktower/objects/tester/TesterObject$State.class",
			"ua/ralleren/blacktower/objects/tester/TesterObject$1.class",
			"ua/ralleren/blacktower/objects/tester/TesterData$QustionType.class",
			"ua/ralleren/blacktower/objects/tester/TesterData$Question.class",
			"ua/ralleren/blacktower/objects/tester/XbclTesterHandler.class",
			"ua/ralleren/blacktower/objects/tester/TesterObject$ResultTableModel.class",
			"ua/ralleren/blacktower/objects/demo/DemoObject$1.class",
			"ua/ralleren/blacktower/objects/demo/XbclDemoHandler.class",
			"ua/ralleren/blacktower/objects/demo/DemoObject$2.class",
			"ua/ralleren/blacktower/objects/demo/DemoObject.class",
			"ua/ralleren/blacktower/objects/demo/DemoData.class",

			"ua/ralleren/blacktower/browser/Browser$3.class",
			"ua/ralleren/blacktower/browser/Browser$1.class",
			"ua/ralleren/blacktower/browser/Browser$2.class",
			"ua/ralleren/blacktower/browser/Browser$4.class",
			"ua/ralleren/blacktower/render/DocumentBuilder.class",
			"ua/ralleren/blacktower/render/DocumentBuilder$BatchDocument.class",
			"ua/ralleren/blacktower/browser/Browser$TreeHider.class",
			"ua/ralleren/blacktower/browser/Browser.class",
			"ua/ralleren/blacktower/browser/Browser$Searcher.class",
			"ua/ralleren/blacktower/browser/Browser$Pager.class",
			"ua/ralleren/blacktower/browser/Browser$WormLink.class",
			"ua/ralleren/blacktower/browser/Browser$TreeSelector.class",
			"ua/ralleren/blacktower/Sentence.class",
			"ua/ralleren/blacktower/ObjectData.class",
			"ua/ralleren/blacktower/io/resources/StoredResouceManager.class",
			"ua/ralleren/blacktower/io/parsers/XhtmlParser.class",
			"ua/ralleren/blacktower/io/FormatHandler.class",
			"ua/ralleren/blacktower/io/handlers/JarFormatHandler.class",
			"ua/ralleren/blacktower/io/handlers/PlainFormatHandler.class",
			"ua/ralleren/blacktower/io/parsers/Fb2Parser.class",
			"ua/ralleren/blacktower/io/XmlParser.class",
			"ua/ralleren/blacktower/io/resources/ProxyResourceManager.class",
			"ua/ralleren/blacktower/io/parsers/XbclParser.class",
			"ua/ralleren/blacktower/io/parsers/XbclParser$1.class",
			"ua/ralleren/blacktower/io/ObjectTagHandler.class",
			"ua/ralleren/blacktower/io/ResourceManager.class",
			"ua/ralleren/blacktower/BookModel.class",
			"ua/ralleren/blacktower/Resource.class",
			"ua/ralleren/blacktower/Paragraph.class",
			"ua/ralleren/blacktower/EmbededObject.class",
			"ua/ralleren/blacktower/BookStyle.class",
			"ua/ralleren/blacktower/BookNode.class",
			"ua/ralleren/blacktower/TextSentence.class",
			"ua/ralleren/blacktower/Viewer.class",
			"ua/ralleren/blacktower/Viewer$1.class",
			"ua/ralleren/blacktower/Viewer$2.class",
			"ua/razanur/pig/GUI/Manager.class",
			"ua/razanur/pig/GUI/Manager$2.class",
			"ua/razanur/pig/GUI/Run.class",
			"ua/razanur/pig/GUI/Manager$1.class",
			"ua/razanur/pig/GUI/VgaPanel.class",
			"ua/razanur/pig/GUI/Test.class",
			"ua/razanur/pig/interpretator/Function.class",
			"ua/razanur/pig/interpretator/VirtualMachine.class",
			"ua/razanur/pig/interpretator/Parser.class",
			"ua/razanur/pig/interpretator/Node.class",
			"ua/razanur/pig/interpretator/BigParser.class",
			"ua/razanur/pig/Namespaces/PascalSys/If.class",
			"ua/razanur/pig/Namespaces/PascalSys/Round.class",
			"ua/razanur/pig/Namespaces/PascalSys/Sqr.class",
			"ua/razanur/pig/Namespaces/PascalSys/For.class",
			"ua/razanur/pig/Namespaces/PascalSys/Sin.class",
			"ua/razanur/pig/Namespaces/PascalSys/Equals.class",
			"ua/razanur/pig/Namespaces/PascalSys/Moreeq.class",
			"ua/razanur/pig/Namespaces/PascalSys/Multiply.class",
			"ua/razanur/pig/Namespaces/PascalSys/Lesseq.class",
			"ua/razanur/pig/Namespaces/PascalSys/Add.class",
			"ua/razanur/pig/Namespaces/PascalSys/Block.class",
			"ua/razanur/pig/Namespaces/PascalSys/Abs.class",
			"ua/razanur/pig/Namespaces/PascalSys/Ln.class",
			"ua/razanur/pig/Namespaces/PascalSys/While.class",
			"ua/razanur/pig/Namespaces/PascalSys/Or.class",
			"ua/razanur/pig/Namespaces/PascalSys/Less.class",
			"ua/razanur/pig/Namespaces/PascalSys/Not.class",
			"ua/razanur/pig/Namespaces/PascalSys/And.class",
			"ua/razanur/pig/Namespaces/PascalSys/Cos.class",
			"ua/razanur/pig/Namespaces/PascalSys/Sqrt.class",
			"ua/razanur/pig/Namespaces/PascalSys/Bracket.class",
			"ua/razanur/pig/Namespaces/PascalSys/Writeln.class",
			"ua/razanur/pig/Namespaces/PascalSys/Divide.class",
			"ua/razanur/pig/Namespaces/PascalSys/Subtract.class",
			"ua/razanur/pig/Namespaces/PascalSys/Const.class",
			"ua/razanur/pig/Namespaces/PascalSys/Exp.class",
			"ua/razanur/pig/Namespaces/PascalSys/SysImporter.class",
			"ua/razanur/pig/Namespaces/PascalSys/Prisvoit.class",
			"ua/razanur/pig/Namespaces/PascalSys/More.class",
			"ua/razanur/pig/Namespaces/PascalSys/Var.class",
			"ua/razanur/pig/Namespaces/PascalEvent/Delay.class",
			"ua/razanur/pig/Namespaces/PascalEvent/EventImporter.class",
			"ua/razanur/pig/Namespaces/PascalGraph/GetPixel.class",
			"ua/razanur/pig/Namespaces/PascalGraph/SetColor.class",
			"ua/razanur/pig/Namespaces/PascalGraph/SetBackgroung.class",
			"ua/razanur/pig/Namespaces/PascalGraph/FloodFill.class",
			"ua/razanur/pig/Namespaces/PascalGraph/Line.class",
			"ua/razanur/pig/Namespaces/PascalGraph/ClearDevice.class",
			"ua/razanur/pig/Namespaces/PascalGraph/Graph.class",
			"ua/razanur/pig/Namespaces/PascalGraph/Arc.class",
			"ua/razanur/pig/Namespaces/PascalGraph/PutPixel.class",
			"ua/razanur/pig/Namespaces/PascalGraph/Circle.class",
			"ua/razanur/pig/Namespaces/PascalGraph/Ellipse.class",
			"ua/razanur/pig/Namespaces/PascalGraph/GraphImporter.class",
			"ua/razanur/pig/Namespaces/PascalGraph/Rectangle.class",
			"ua/razanur/pig/Namespaces/PascalGraph/Writeln.class",

			"res/x-office-address-book.png",
			"res/terminus.fnt",
			"res/go-previous.png",
			"res/system-search.png",
			"res/go-next.png",
			"res/text-x-generic.png",
			"res/go-first.png",
			"res/go-last.png",
			"res/empty.gif",
	};

}
