package ua.ralleren.blacktower.browser;

import javax.swing.JFrame;

import ua.ralleren.blacktower.BookModel;
import ua.ralleren.blacktower.Viewer;
import ua.ralleren.blacktower.io.parsers.XbclParser;
import ua.ralleren.util.GuiUtils;

/**
 * Start of a book saved by JarFormatHandler: reads book.xml from its own jar, with the resources
 * under bookdata/, and shows it in a Viewer.
 */
public class Browser {
	public static void main(String[] args) throws Exception {
		// The leading slash looks book.xml up at the root of the classpath, that is, at the top of
		// the jar this class runs from.
		BookModel model = new XbclParser().parseFile(Browser.class.getResource("/book.xml"));
		JFrame frame = GuiUtils.createWindow("Viewer", 800, 800);
		frame.add(new Viewer(model));
		frame.setVisible(true);
	}
}
