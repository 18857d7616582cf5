/*
 * A fixed array of book slots indexed by shelf position; each Book bundles its model, file path,
 * display title and decoded cover.
 */
package ua.ralleren.blacktower;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Storage 
{
	public static class Citation
	{
		String annotation;
		String content;
	}
	
	public static class Bookmark
	{
		String title;
		int pos;
	}
	public static class Book
	{
		private String title;
		private String path;
		private BufferedImage cover;
		private BookModel model;

		public Book(File file,BookModel model) 
		{
			// Titles the book "author - title" from model attributes; by string concatenation, a
			// missing attribute appears as null.
			this(file.getAbsolutePath(), model, model.getAttribute("author") + " - " +model.getAttribute("title"));
		}
		public Book(String path,BookModel model,String title)
		{
			this.title=title;
			this.model = model;
			this.path = path;
			try {
				// Falls back to Shelf.nocover when there is no cover resource, reading throws, or
				// ImageIO finds no decoder and returns null. That image exists only after a Shelf
				// has run init.
				Resource resource = model.getResourceManager().getResource("cover");
				if(resource != null)
					cover = ImageIO.read(new ByteArrayInputStream(resource.getData()));
			} catch (IOException e) {
				cover=Shelf.nocover;
				e.printStackTrace();
			}
			if(cover==null) cover=Shelf.nocover;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTitle() {
			return title;
		}
		public Image getCover() {
			return cover;
		}

		public BookModel getModel() {
			return model;
		}
	}

	public Book[] 	books;
	public Storage(int len)
	{
		books = new Book[len];
	}
	public void save() {}
	public Book getBook(int i) {
		return books[i];
	}
	public void setBook(int i,Book book) {
		books[i]=book;
	}
 }
