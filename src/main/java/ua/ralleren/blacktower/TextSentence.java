/*
 * A run of text with an optional Pair chain of styles, written as escaped text or as an emphasis
 * element naming those styles.
 */
package ua.ralleren.blacktower;

import ua.ralleren.util.Pair;
import ua.ralleren.util.TextUtils;

public class TextSentence implements Sentence 
{
	protected String text;
	protected Pair<BookStyle> style;

	public TextSentence(String text, Pair<BookStyle> style) 
	{
		this(text);
		this.style = style;
	}

	public TextSentence(String text) 
	{
		this.text = text;
	}
	
	public Pair<BookStyle> getStyle() { return style; }
	public String toString() { return text; }
	public String toXML() 
	{			
		if(null == style)
			return TextUtils.escape(text);
		StringBuffer styles = new StringBuffer();
		// Collects non-null style names along cdr(); bold then italic yields role "bold italic"
		// once the trailing space is cut.
		for(Pair<BookStyle> sty = style;sty!=null;)
		{
			if(sty.car() != null) 
				styles.append(sty.car().getName()).append(" ");
			sty = sty.cdr();
			if(sty==null) break;
		}
		if(styles.length()==0)
			return TextUtils.escape(text);
		return new TextUtils.Tag("emphasis").$("role", styles.deleteCharAt(styles.length()-1)).data(TextUtils.escape(text)).getText(); 
	}
}
