/*
 * A styled paragraph: an ordered list of sentences plus the style whose name becomes the name
 * attribute of its para element; BookNode.addChild sets its parent.
 */
package ua.ralleren.blacktower;

import java.util.ArrayList;
import java.util.List;

import ua.ralleren.util.TextUtils;

public class Paragraph 
{
	BookNode parent;
	BookStyle style;
	
	public Paragraph(BookStyle style) { this.style = style; }
	public Paragraph() { this(BookStyle.DEFAULT_STYLE); }
	
	/**
	 * Field initializers run before either constructor body, so the list exists even though it is
	 * declared below them.
	 */
	List<Sentence> sentences = new ArrayList<Sentence>();
	
	public void addSentence(Sentence sentence) 
	{ 
		sentences.add(sentence); 
	}
	
	public List<Sentence> getContents() { return new ArrayList<Sentence>(sentences); }
	public Sentence getSentence(int n) { return sentences.get(n); }
	
	public int getSentencesCount() { return sentences.size(); }
	
	public BookStyle getStyle() 
	{
		return style; 
	}
	public String getXML() 
	{
		StringBuffer buf = new StringBuffer();
		for(Sentence sentence : sentences) 
			buf.append(sentence.toXML());
		return new TextUtils.Tag("para").attribute("name", style.getName()).surround(buf) + "\n";
	}
}
