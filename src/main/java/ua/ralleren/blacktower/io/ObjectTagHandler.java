package ua.ralleren.blacktower.io;

import org.w3c.dom.Node;

import ua.ralleren.blacktower.BookModel;
import ua.ralleren.blacktower.ObjectData;
import ua.ralleren.blacktower.Sentence;

/**
 * Interface for extending xml file format with new types of objects
 */
public interface ObjectTagHandler
{
	/**
	 * Parse xml representation of object
	 *
	 * @param model destination model
	 * @param n xml dom node with data
	 * @return Sentence with new object instance in it
	 */
	Sentence parse(BookModel model, Node n);

	/**
	 * Return class of objects, for which this handler is intended
	 *
	 * @return object class for handler
	 */
	Class getType();

	/**
	 * Convert object data to string representation inline in xml
	 *
	 * @param data object data
	 * @return string for using object inline in xml
	 */
	String serialize(ObjectData data);
}
