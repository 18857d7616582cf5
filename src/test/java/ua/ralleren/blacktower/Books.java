/*
 * Builds small book texts and temporary files for the tests. fb2 wraps a body in a minimal
 * FictionBook document, adding a base64 PNG binary when a cover is asked for, and file writes any
 * text to a temporary file that the tests hand to format handlers.
 */
package ua.ralleren.blacktower;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Small book files for the tests.
 */
public class Books {

	/**
	 * Two sections, the second nested inside the first, each with a title and one paragraph, so
	 * readers can be checked on nesting and on reading each section once.
	 */
	public static final String SECTIONS = "<section><title><p>Chapter One</p></title><p>First.</p>"
			+ "<section><title><p>Inner</p></title><p>Nested text.</p></section></section>";

	/** An FB2 book by John Smith, "Tales", with the given body and a red PNG cover when asked. */
	public static String fb2(String body, boolean cover) throws IOException {
		String binary = "";
		if (cover) {
			// A 4 by 4 image filled with pure red, which the shelf test finds by looking for red
			// pixels in the drawn shelf.
			BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(Color.RED);
			g.fillRect(0, 0, 4, 4);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			// FB2 writes its base64 over several lines
			binary = "<binary id='cover.png' content-type='image/png'>\n"
					+ Base64.getMimeEncoder(8, "\n".getBytes()).encodeToString(png.toByteArray()) + "\n</binary>";
		}
		return "<?xml version='1.0' encoding='UTF-8'?><FictionBook><description><title-info><author>"
				+ "<first-name>John</first-name><last-name>Smith</last-name></author><book-title>Tales</book-title>"
				+ "</title-info></description><body>" + body + "</body>" + binary + "</FictionBook>";
	}

	/**
	 * The suffix ends the file name, and the file is removed when the JVM exits; text is always
	 * written as UTF-8.
	 */
	public static File file(String suffix, String text) throws IOException {
		File f = File.createTempFile("book", suffix);
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}
}
