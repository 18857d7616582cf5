/*
 * Drives a Shelf directly through its package-visible fields and mouse handlers. Books are put
 * into numbered slots, and the test reads pixels from the shelf's image buffer to see which cover
 * is drawn where. It then checks tooltips, deletion, right-click selection and the animated
 * turning between shelves, running most steps on the Swing event thread through invokeAndWait.
 */
package ua.ralleren.blacktower;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.HeadlessException;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ShelfTest {

	/**
	 * One event serves for both moves and presses: click count 1, no modifiers and no
	 * popup-trigger flag.
	 */
	private static MouseEvent press(Shelf shelf, int button, int x, int y) {
		return new MouseEvent(shelf, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, button);
	}

	/** What the "Добавить" item does once a file is chosen. */
	private static void add(Shelf shelf, int slot, File file) {
		// The slot is chosen before loading, and drawStill redraws the still shelf so later pixel
		// reads include the new book.
		shelf.selected = slot;
		BookModel model = shelf.handler.loadFile(file);
		assertNotNull(model);
		shelf.store.setBook(slot, new Storage.Book(file, model));
		shelf.drawStill();
	}

	@Test
	void addHoverRenameAndDelete() throws Exception {
		Shelf shelf = new Shelf();
		SwingUtilities.invokeAndWait(() -> {
			try {
				add(shelf, 0, Books.file(".fb2", Books.fb2(Books.SECTIONS, true)));
				add(shelf, 1, Books.file(".fb2", Books.fb2(Books.SECTIONS, false)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// slot 0 is drawn at x 180, y 105 with the red cover, slot 1 at x 270 with nocover
			assertEquals(0xFF0000, shelf.imageBuffer.getRGB(225, 155) & 0xFFFFFF);
			// A book without a cover gets the shared nocover image itself, so assertSame holds.
			assertSame(Shelf.nocover, shelf.store.getBook(1).getCover());
			// The probe at 315, 155 minus slot 1's origin at 270, 105 gives offset 45, 50 inside
			// the cover image.
			assertEquals(Shelf.nocover.getRGB(45, 50), shelf.imageBuffer.getRGB(315, 155));

			shelf.mouseMoved(press(shelf, MouseEvent.NOBUTTON, 225, 155));
			assertEquals("John Smith - Tales", shelf.getToolTipText());
			// After setTitle the tooltip shows only the new title, so the text is built again on
			// each move.
			shelf.store.getBook(0).setTitle("Renamed");
			shelf.mouseMoved(press(shelf, MouseEvent.NOBUTTON, 225, 155));
			assertEquals("Renamed", shelf.getToolTipText());
			// y 230 lies below the covers, so the tooltip becomes an empty string.
			shelf.mouseMoved(press(shelf, MouseEvent.NOBUTTON, 225, 230));
			assertEquals("", shelf.getToolTipText());

			shelf.selected = 0;
			shelf.new Killer().actionPerformed(null);
			assertNull(shelf.store.getBook(0));
			assertNotEquals(0xFF0000, shelf.imageBuffer.getRGB(225, 155) & 0xFFFFFF);
		});
	}

	@Test
	void rightClickSelectsTheSlotUnderTheMouse() {
		Shelf shelf = new Shelf();
		shelf.shelf = 1;
		// row 1, column 2 of the second shelf; the menu cannot show headless
		assertThrows(HeadlessException.class, () -> shelf.mousePressed(press(shelf, MouseEvent.BUTTON3, 365, 300)));
		// 1 shelf times 15 slots, plus row 1 times 5 columns, plus column 2 gives slot 22.
		assertEquals(15 + 5 + 2, shelf.selected);
		shelf.selected = -1;
		shelf.mousePressed(press(shelf, MouseEvent.BUTTON3, 365, 250)); // between rows
		shelf.mousePressed(press(shelf, MouseEvent.BUTTON3, 100, 300)); // left of the slots
		assertEquals(-1, shelf.selected);
	}

	@Test
	void turnsShelvesWithTheAnimationAndWrapsAround() throws Exception {
		Shelf shelf = new Shelf();
		shelf.store.setBook(15, new Storage.Book("b", new BookModel(new BookNode(null, "r")), "b"));
		// A left click at x 700 changes the shelf at once and starts the FORWARD animation.
		SwingUtilities.invokeAndWait(() -> shelf.mousePressed(press(shelf, MouseEvent.BUTTON1, 700, 300)));
		assertEquals(1, shelf.shelf);
		assertEquals(Shelf.State.FORWARD, shelf.state);
		// clicks during the animation are ignored
		SwingUtilities.invokeAndWait(() -> shelf.mousePressed(press(shelf, MouseEvent.BUTTON1, 700, 300)));
		assertEquals(1, shelf.shelf);
		// Polls up to 100 times at 40 ms, about four seconds, for the animation to finish.
		for (int i = 0; i < 100 && shelf.state != Shelf.State.STILL; i++)
			Thread.sleep(40);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(Shelf.State.STILL, shelf.state);
			assertEquals(0, shelf.frameno);
			// the second shelf's first slot holds a book without a cover
			assertEquals(Shelf.nocover.getRGB(45, 50), shelf.imageBuffer.getRGB(225, 155));
			shelf.mousePressed(press(shelf, MouseEvent.BUTTON1, 100, 300));
			assertEquals(0, shelf.shelf);
			assertEquals(Shelf.State.BACKWARD, shelf.state);
			// A backward turn starts from the last frame, while a finished forward turn rests at
			// frame 0.
			assertEquals(shelf.images.length - 1, shelf.frameno);
			// state is forced to STILL so the next click is not ignored as mid-animation; the
			// shelf number wraps from 0 back to 2 and from 2 forward to 0.
			shelf.state = Shelf.State.STILL;
			shelf.mousePressed(press(shelf, MouseEvent.BUTTON1, 100, 300));
			assertEquals(2, shelf.shelf);
			shelf.state = Shelf.State.STILL;
			shelf.mousePressed(press(shelf, MouseEvent.BUTTON1, 700, 300));
			assertEquals(0, shelf.shelf);
		});
	}

	@Test
	void readerShowsEachTitleThenItsParagraphs() throws Exception {
		Shelf shelf = new Shelf();
		add(shelf, 0, Books.file(".fb2", Books.fb2(Books.SECTIONS, false)));
		Viewer viewer = new Viewer(shelf.store.getBook(0).getModel());
		// The text starts with a newline, then each title is followed by its paragraphs in reading
		// order.
		assertEquals("\nChapter One\nFirst.\nInner\nNested text.", viewer.area.getDocument().getText(0, viewer.area.getDocument().getLength()));
	}
}
