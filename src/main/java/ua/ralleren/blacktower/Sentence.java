/*
 * Inline paragraph content that renders itself as an XML fragment.
 */
package ua.ralleren.blacktower;

public interface Sentence 
{
	String toXML();
}
