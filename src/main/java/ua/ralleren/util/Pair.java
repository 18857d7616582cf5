/*
 * Singly linked list cell with a value (car) and the rest of the list (cdr); cons prepends a new
 * head, and iterating a pair visits it and each following cell until a null cdr.
 */
package ua.ralleren.util;

import java.util.Iterator;

public class Pair<U> implements Iterable<Pair<U>> {
	private U car;
	private Pair<U> cdr;

	public Pair() {
		this(null);
	}

	public Pair(U car) {
		this.car = car;
	}

	public Pair(U car, Pair<U> cdr) {
		this.car = car;
		this.cdr = cdr;
	}

	public U car() {
		return car;
	}

	public Pair<U> cdr() {
		return cdr;
	}

	public Pair<U> cons(U car) {
		return new Pair<U>(car, this);
	}

	/**
	 * Starting point for iterators created from this pair, so iteration begins at this cell.
	 */
	private Pair<U> parent = this;

	public Iterator<Pair<U>> iterator() {
		return new Iterator<Pair<U>>() {

			private Pair<U> current = parent;

			public boolean hasNext() {
				return null != current;
			}

			public Pair<U> next() {
				Pair<U> n = current;
				current = current.cdr;
				return n;
			}

			public void remove() {

			}
		};
	}

	public static void main(String[] args) {
		// Each cons puts a new head in front, so the loop prints "4 3 2 1 ".
		Pair<String> p = new Pair<String>("1").cons("2").cons("3").cons("4");
		for (Pair<String> s : p) {
			System.out.print(s.car() + " ");
		}
	}
}
