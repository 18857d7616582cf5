/*
 * Shows one BookModel in a scrolling text pane, with a document that DocumentBuilder builds from
 * the model, 15-pixel empty margins and a popup menu. main loads an FB2 file named by the first
 * argument and opens it in a window.
 */
package ua.ralleren.blacktower;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import ua.ralleren.blacktower.io.FormatHandler;
import ua.ralleren.blacktower.io.XmlParser;
import ua.ralleren.blacktower.io.handlers.PlainFormatHandler;
import ua.ralleren.blacktower.io.parsers.Fb2Parser;
import ua.ralleren.blacktower.render.DocumentBuilder;
import ua.ralleren.util.GuiUtils;
import ua.ralleren.util.gui.Button;

public class Viewer extends JPanel {
	protected JTextPane area;
	protected BookModel book;

	public Viewer(BookModel document) {
		book = document;

		// addQuote is already set here because field initializers run before the constructor body.
		JPopupMenu menu = (JPopupMenu) GuiUtils.addObjectArray(new JPopupMenu("Действия"),
				new Button("В цитаты!", addQuote)
				);
		area = new JTextPane(DocumentBuilder.buildDocumentFromModel(document));
		area.setComponentPopupMenu(menu);
		int margin = 15;
		area.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
		setLayout(new BorderLayout());
		add(new JScrollPane(area));
	}

	public static void main(String[] args) {
		XmlParser parser = new Fb2Parser();
		FormatHandler handler = new PlainFormatHandler(parser);
		// Expects the file path as args[0]; loading goes through Fb2Parser wrapped by
		// PlainFormatHandler, as in Shelf.
		BookModel model = handler.loadFile(new File(args[0]));
		Viewer v = new Viewer(model);
		JFrame frame = GuiUtils.createWindow("Viewer", 800, 800);
		frame.add(v);
		// Unlike Shelf's reader windows, which only dispose, closing this window ends the program.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	ActionListener addQuote = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
		}
	};

	ActionListener addBookmark = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
		}
	};
}
