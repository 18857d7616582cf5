/*
 * Converts between a file on disk and a BookModel, in both directions.
 */
package ua.ralleren.blacktower.io;

import java.io.File;

import ua.ralleren.blacktower.BookModel;

public interface FormatHandler
{
	BookModel loadFile(File f);
	void saveFile(File f, BookModel model);

}
