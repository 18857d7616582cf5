package ua.ralleren.blacktower;

import java.util.Map;

public class BookStyle 
{
	/**
	 * Shared by every Paragraph made with the no-argument constructor, so its setters affect all
	 * of them.
	 */
	public static final BookStyle DEFAULT_STYLE = new BookStyle("Обычный", "default", true);
	/**
	 * Heading styles are named by the prefix and the node level; DocumentBuilder makes them for
	 * the levels below the depth.
	 */
	public static final String NODE_STYLE_PREFIX = "H";
	public static final int NODE_STYLE_DEPTH = 5;
	
	/**
	 * The attribute key under which DocumentBuilder keeps each text run's sentence.
	 */
	public static final String SentenceData = "SentenceData";
	
	private static Map<String, BookStyle> styleMap;
	
	protected String title;
	protected String name;
	protected boolean block;
	
	public BookStyle(String title, String name, boolean block)
	{
		this.title = title;
		this.name = name;
		this.block = block;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
	public String toString() 
	{
		return title;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public boolean isBlock() {
		return block;
	}
}
