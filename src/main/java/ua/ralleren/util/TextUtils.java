/*
 * String helpers: file suffixes, wrapping text in tags, character escaping and counting, and a
 * small builder for tags with escaped attributes.
 */
package ua.ralleren.util;

public class TextUtils {

	public static String fileSuffix(String fileName) {
		int d;
		// Takes the text after the last dot, e.g. "a.tar.gz" gives "gz"; a name without a dot
		// gives "".
		return (d=fileName.lastIndexOf(".")) == -1?"" : fileName.substring(d+1);
	}

	public static String surroundWith(String tag, String text){
		return surroundWith(tag, "", text);
	}

	@Deprecated
	public static String surroundWith(String tag, String params, String text){
		return "<" + tag + params + ">"+ text + "</" + tag + ">";
	}

	@Deprecated
	public static String attribute(String attr, String value) {
		return " " + attr + "='" + escape(value) + "'";
	}

	public static enum EscapeType {
		/**
		 * Each entry's first character is the character to replace and the rest is its
		 * replacement; the ampersand comes first so ampersands added by later entries are not
		 * escaped again.
		 */
		XML_ESCAPES("&&amp;", "<&lt;", "\"&quot;", "'&apos;",">&gt;"),
		SQL_ESCAPES("\\\\\\", "'\\'", "\"\\\""),
		;
		private EscapeType(String... escapes) {
			this.escapes = escapes;
		}

		protected String[] escapes;
	}

	public static String escape(String s) {
		return escape(s, EscapeType.XML_ESCAPES);
	}

	public static String escape(String s, EscapeType type) {
		for (String m: type.escapes) {
			// Applied in declaration order, e.g. "<a&b>" becomes "&lt;a&amp;b&gt;".
			s = s.replace(m.substring(0, 1), m.substring(1));
		}
		return s;
	}
	
	public static int countChar(String s, int c) {
		int p = 0, i = 0;
		// Each match moves the search to one past it; when indexOf returns -1 the sum is 0 and the
		// loop stops, e.g. "a.b.c" with '.' counts 2.
		while((i = s.indexOf(c, i)+1)>0) {
			p ++;
		}
		return p;
	}

	public static class Tag {
		/**
		 * Holds the tag's opening text; attribute and $ append escaped attributes to it, and open,
		 * surround and getText build output from it.
		 */
		StringBuffer buffer = new StringBuffer("<");
		String data, name;
		public Tag(String name) {
			this.buffer.append(name);
			this.name = name;
		}

		public Tag attribute(String name, Object value) {
			this.buffer.append(" ").append(name).append("='").append(escape(value.toString())).append("'");
			return this;
		}

		public Tag $(String name, Object value) {
			this.buffer.append(" ").append(name).append("='").append(escape(value.toString())).append("'");
			return this;
		}

		public Tag data(String data) {
			this.data = data;
			return this;
		}

		public Tag data(Object data) {
			this.data = data.toString();
			return this;
		}

		public String open() {
			return buffer + ">";
		}

		public String close() {
			return "</" + name + ">";
		}
		
		public String surround(Object data) {
			return open() + data + close();
		}

		private boolean finalized = false;

		@Deprecated
		public String toString() {
			return open() + data + close();
		}

		/**
		 * The first call appends the closing part to the buffer: "/>" when no data was set,
		 * otherwise the data and a closing tag. Later calls return the stored text unchanged.
		 */
		public String getText() {
			if (finalized){
				return this.buffer.toString();
			} else {
				finalized = true;
			}

			if (null == data) {
				this.buffer.append("/>");
			} else {
				this.buffer.append(">").append(data).append("</").append(name).append(">");
			}
			return this.buffer.toString();			
		}
	}	
}
