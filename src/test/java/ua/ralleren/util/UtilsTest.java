/*
 * Checks the text helpers, how GuiUtils.addObjectArray turns Buttons, nulls and strings into
 * components for each kind of container, image loading, the look and feel, and two small helpers.
 */
package ua.ralleren.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import ua.ralleren.util.gui.Button;

class UtilsTest {

	@Test
	void textUtils() {
		// XML escaping covers all five special characters and escapes an existing &amp; again; the
		// SQL mode puts a backslash before quotes and backslashes.
		assertEquals("&lt;a href=&apos;x&apos;&gt;&amp;amp;&quot;", TextUtils.escape("<a href='x'>&amp;\""));
		assertEquals("O\\'Neil \\\\ \\\"q\\\"", TextUtils.escape("O'Neil \\ \"q\"", TextUtils.EscapeType.SQL_ESCAPES));
		assertEquals("gz", TextUtils.fileSuffix("a.tar.gz"));
		// A name without a dot has an empty suffix, and with several dots only the text after the
		// last one counts.
		assertEquals("", TextUtils.fileSuffix("README"));
		assertEquals(3, TextUtils.countChar("a.b.c.", '.'));
		assertEquals(0, TextUtils.countChar("abc", '.'));
		TextUtils.Tag tag = new TextUtils.Tag("p").attribute("name", "a<b").data("x");
		assertEquals("<p name='a&lt;b'>x</p>", tag.getText());
		tag.data("changed");
		// A later data call leaves the text already built unchanged, and a tag with no data is
		// written self-closed.
		assertEquals("<p name='a&lt;b'>x</p>", tag.getText());
		assertEquals("<br/>", new TextUtils.Tag("br").getText());
		assertEquals("<i>t</i>", new TextUtils.Tag("i").surround("t"));
	}

	@Test
	void menusTakeButtonsSeparatorsAndLabels() {
		AtomicInteger pressed = new AtomicInteger();
		JPopupMenu menu = (JPopupMenu) GuiUtils.addObjectArray(new JPopupMenu(),
				new Button("Go", e -> pressed.incrementAndGet()), null, new Button("Idle"), "text");
		assertEquals(4, menu.getComponentCount());
		JMenuItem go = (JMenuItem) menu.getComponent(0);
		assertEquals("Go", go.getText());
		go.doClick();
		assertEquals(1, pressed.get());
		assertTrue(menu.getComponent(1) instanceof JPopupMenu.Separator);
		((JMenuItem) menu.getComponent(2)).doClick();
		assertFalse(menu.getComponent(3).isEnabled());
	}

	@Test
	void containersTakeObjectsInTheirOwnWay() {
		JToolBar bar = (JToolBar) GuiUtils.addObjectArray(new JToolBar(), new Button("B"), null, "L");
		assertTrue(bar.getComponent(0) instanceof JButton);
		assertTrue(bar.getComponent(1) instanceof JToolBar.Separator);
		assertTrue(bar.getComponent(2) instanceof JLabel);
		// In a toolbar null gives a toolbar separator and a string a label, while in a flow panel
		// null gives a JSeparator.
		assertTrue(GuiUtils.addObjectArray(new JPanel(new FlowLayout()), (Object) null).getComponent(0) instanceof JSeparator);

		JPanel panel = (JPanel) GuiUtils.addObjectArray(new JPanel(new BorderLayout()), "n", null, "s");
		BorderLayout layout = (BorderLayout) panel.getLayout();
		assertEquals("n", ((JLabel) layout.getLayoutComponent(BorderLayout.NORTH)).getText());
		// With BorderLayout the objects fill regions in order and null leaves one empty, here
		// north, center and south; six objects are too many.
		assertNull(layout.getLayoutComponent(BorderLayout.CENTER));
		assertEquals("s", ((JLabel) layout.getLayoutComponent(BorderLayout.SOUTH)).getText());
		assertThrows(IllegalArgumentException.class,
				() -> GuiUtils.addObjectArray(new JPanel(new BorderLayout()), 1, 2, 3, 4, 5, 6));

		JSplitPane split = new JSplitPane();
		GuiUtils.addObjectArray(split, "l", "r");
		assertEquals("r", ((JLabel) split.getRightComponent()).getText());
		// A split pane takes a left and a right component, and a third throws.
		assertThrows(IllegalArgumentException.class, () -> GuiUtils.addObjectArray(new JSplitPane(), 1, 2, 3));
	}

	@Test
	void imagesAndLookAndFeel() {
		assertEquals(90, GuiUtils.getImage("nocover.jpg").getIconWidth());
		// Images load by name, with null for a name that is not found.
		assertNull(GuiUtils.getImage("missing.png"));
		GuiUtils.setPlatformLookAndFeel();
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
	}

	@Test
	void checkAndPair() {
		assertEquals("d", CommonUtils.check(null, "d"));
		// check replaces only null, not an empty string.
		assertEquals("", CommonUtils.check("", "d"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture what Pair.main prints and restored in finally even if
		// it fails.
		System.setOut(new PrintStream(printed));
		try {
			Pair.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("4 3 2 1 ", printed.toString());
	}
}
