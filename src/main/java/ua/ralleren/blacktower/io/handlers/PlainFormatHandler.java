/*
 * Reads a book from a plain XML file with the given XmlParser and a new no-argument
 * StoredResouceManager; saving is refused.
 */
package ua.ralleren.blacktower.io.handlers;

import java.io.File;
import java.io.FileInputStream;

import ua.ralleren.blacktower.BookModel;
import ua.ralleren.blacktower.io.FormatHandler;
import ua.ralleren.blacktower.io.XmlParser;
import ua.ralleren.blacktower.io.resources.StoredResouceManager;

public class PlainFormatHandler implements FormatHandler
{
	protected XmlParser parser;

	public PlainFormatHandler(XmlParser parser)
	{
		this.parser = parser;
	}
	@Override
	public BookModel loadFile(File f)
	{
		try
		{
			return parser.parseFile(new FileInputStream(f), new StoredResouceManager());
		}
		catch(Exception e)
		{
			// Failures are printed and reported as a null model.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void saveFile(File f, BookModel model)
	{
		// Always throws, so this format can only be read.
		throw new UnsupportedOperationException("Loading-only");
	}
}
