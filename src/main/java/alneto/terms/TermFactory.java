/*
 * Creates terms of type T. Each Flat default throws on an empty list, returns a single element as
 * is, and otherwise splices in the subterms of direct children of the same kind before building
 * the node. makeAltFlat also drops duplicates.
 */
package alneto.terms;

import java.util.ArrayList;
import java.util.List;

public interface TermFactory<T extends Term<T>> {
	public Alt<T> makeAlt(List<T> subterms);

	public default T makeAltFlat(List<T> subterms) {
		if (subterms.isEmpty()) {
			throw new IllegalArgumentException();
		} else if (subterms.size() == 1) {
			return subterms.get(0);
		} else {
			ArrayList<T> l = new ArrayList<>();
			for (T t : subterms) {
				if (t instanceof Alt) {
					l.addAll(t.getSubterms());
				} else {
					l.add(t);
				}
			}
			// Duplicates are found by equals and the first occurrence keeps its place, so [a, (b +
			// a)] flattens to [a, b, a] and then becomes [a, b].
			ArrayList<T> distinct = new ArrayList<>();
			for (T t : l) {
				if (!distinct.contains(t)) {
					distinct.add(t);
				}
			}
			return makeAlt(distinct).cast();
		}
	}

	public Mu<T> makeMu(String name, T term);

	public One<T> makeOne();

	public Par<T> makePar(List<T> subterms);

	public default T makeParFlat(List<T> subterms) {
		if (subterms.isEmpty()) {
			throw new IllegalArgumentException();
		} else if (subterms.size() == 1) {
			return subterms.get(0);
		} else {
			ArrayList<T> l = new ArrayList<>();
			for (T t : subterms) {
				// Only one level is spliced, so nesting below a direct Par child stays as it is.
				if (t instanceof Par) {
					l.addAll(t.getSubterms());
				} else {
					l.add(t);
				}
			}
			return makePar(l).cast();
		}
	}

	public Seq<T> makeSeq(List<T> subterms);

	public default T makeSeqFlat(List<T> subterms) {
		if (subterms.isEmpty()) {
			throw new IllegalArgumentException();
		} else if (subterms.size() == 1) {
			return subterms.get(0);
		} else {
			ArrayList<T> l = new ArrayList<>();
			for (T t : subterms) {
				if (t instanceof Seq) {
					l.addAll(t.getSubterms());
				} else {
					l.add(t);
				}
			}
			return makeSeq(l).cast();
		}
	}

	public Var<T> makeVar(String name);

}
