/*
 * Implements sequential composition of terms, where each subterm runs after the previous one. Most
 * operations either map over the subterms and rebuild the result through the factory's flattening
 * constructor, or fold a boolean over the subterms. Reductions and termination checks move left to
 * right: a later subterm takes part only while every earlier one is final or can terminate.
 * Equivalent forms are built as the cross product of each subterm's equivalents, with the W and WT
 * axioms dropping tau steps.
 */
package alneto.terms;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.function.BiFunction;

public abstract class Seq<T extends Term<T>> implements Term<T> {
	/**
	 * The list is stored as passed in; getSubterms hands out a copy instead.
	 */
	public final List<T> subterms;

	public Seq(List<T> subterms) {
		this.subterms = subterms;
	}

	/**
	 * Goes through makeSeqFlat, so a one-element list yields that element itself, nested sequences
	 * are spliced in, and an empty list throws IllegalArgumentException; callers guard against
	 * empty lists before calling.
	 */
	private T newSeq(List<T> subterms) {
		return getFactory().makeSeqFlat(subterms);
	}

	@Override
	public T alphaConvert() {
		ArrayList<T> l = new ArrayList<>();
		for (T t1 : subterms) {
			l.add(t1.alphaConvert());
		}
		return newSeq(l);
	}

	@Override
	public T bind(Map<String, T> spec) {
		ArrayList<T> l = new ArrayList<>();
		for (T t1 : subterms) {
			l.add(t1.bind(spec));
		}
		return newSeq(l);
	}

	@Override
	public boolean canTerminate() {
		for (T t1 : subterms) {
			if (!t1.canTerminate()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public T eliminateTaus() {
		ArrayList<T> l = new ArrayList<>();
		for (T t1 : subterms) {
			T t1$ast = t1.eliminateTaus();
			if (!(t1$ast instanceof Tau)) {
				l.add(t1$ast);
			}
		}
		// When every subterm reduces to Tau the list is empty, so One is returned instead of
		// calling newSeq, which rejects empty lists.
		return l.isEmpty() ? getFactory().makeOne().cast() : newSeq(l);
	}

	@Override
	public boolean endsWith(String vName) {
		for (T t1 : subterms) {
			if (t1.endsWith(vName)) {
				return true;
			}
			// Only a subterm reached after terminable predecessors can be the one that ends the
			// sequence; scanning stops at the first that cannot terminate.
			if (!t1.canTerminate()) {
				return false;
			}
		}
		return false;
	}

	@Override
	public Set<Act<T>> getActs() {
		LinkedHashSet<Act<T>> s = new LinkedHashSet<>();
		for (T t1 : subterms) {
			s.addAll(t1.getActs());
		}
		return s;
	}

	@Override
	public Set<T> getEqualsUpTo(List<Axiom> axioms) {
		// Builds every combination of equal subterms, one position at a time
		class Recursion implements BiFunction<Integer, Stack<T>, Set<T>> {
			public Set<T> apply(Integer i, Stack<T> stack) {
				LinkedHashSet<T> s = new LinkedHashSet<>();
				// At full depth the stack holds one chosen equivalent per position.
				if (i == subterms.size()) {
					ArrayList<T> l = new ArrayList<>();
					if (axioms.contains(Axiom.W) || axioms.contains(Axiom.WT)) {
						// WT lets position 0 be dropped when it is a tau, and W lets the last
						// position be dropped. For example, with only W and stack [tau, a, tau,
						// b]: first=1 and last=4, so positions 1 to 3 give [a, b], then stack[0]
						// is put in front, giving [tau, a, b].
						int first = axioms.contains(Axiom.WT) ? 0 : 1;
						int last = stack.size() - (axioms.contains(Axiom.W) ? 0 : 1);
						T firstTau = null;
						for (int j = first; j < last; j++) {
							T t = stack.get(j);
							if (t instanceof Tau) {
								firstTau = firstTau != null ? firstTau : t;
							} else {
								l.add(t);
							}
						}
						if (!axioms.contains(Axiom.WT)) {
							l.add(0, stack.get(0));
						}
						if (!axioms.contains(Axiom.W)) {
							l.add(stack.get(stack.size() - 1));
						}
						// The list can be empty only when both axioms apply and every element was
						// a tau, so the sequence collapses to its first tau.
						if (l.isEmpty()) {
							l.add(firstTau);
						}
					}else{	
						l.addAll(stack);
					}
					s.add(newSeq(l));
				} else {
					T t1 = subterms.get(i);
					// Every equivalent of this position is combined with every equivalent of the
					// later ones; the LinkedHashSet merges combinations that rebuild to the same
					// term.
					for (T eq : t1.getEqualsUpTo(axioms)) {
						stack.push(eq);
						s.addAll(apply(i + 1, stack));
						// The stack is shared across the recursion, so popping restores it before
						// the next alternative is tried.
						stack.pop();
					}
				}
				return s;
			}
		}
		return new Recursion().apply(0, new Stack<T>());
	}

	@Override
	public Set<T> getFreeVars() {
		HashSet<T> s = new HashSet<>();
		for (T t1 : subterms) {
			s.addAll(t1.getFreeVars());
		}
		return s;
	}

	@Override
	public Set<Mu<T>> getMus() {
		LinkedHashSet<Mu<T>> s = new LinkedHashSet<>();
		for (T t1 : subterms) {
			s.addAll(t1.getMus());
		}
		return s;
	}

	@Override
	public Set<Reduction<T>> getReductions() {
		LinkedHashSet<Reduction<T>> s = new LinkedHashSet<>();
		T t = cast();
		for (int i = 0; i < subterms.size(); i++) {
			T t1 = subterms.get(i);
			// Each step of subterm i leaves its residue followed by the untouched later subterms;
			// the earlier subterms, all final here, are dropped. For example, with [x, b], x final
			// and b stepping to b', one reduction is b' alone.
			for (Reduction<T> r1 : t1.getReductions()) {
				Alpha a = r1.a;
				T t$prime = r1.t$prime;
				ArrayList<T> l = new ArrayList<>();
				l.add(t$prime);
				l.addAll(subterms.subList(i + 1, subterms.size()));
				t$prime = l.size() == 1 ? t$prime : newSeq(l);
				Reduction<T> r = new Reduction<>(t, a, t$prime);
				s.add(r);
			}
			// Stopping after the first non-final subterm keeps later subterms from moving before
			// it.
			if (!t1.isFinal()) {
				break;
			}
		}
		return s;
	}
	
	@Override
	public Set<Role> getRoles() 
	{
		LinkedHashSet<Role> s = new LinkedHashSet<Role>();
		for (T t: subterms)
		{
			s.addAll(t.getRoles());
		}
		return s;
	}

	@Override
	public List<T> getSubterms() {
		return new ArrayList<>(subterms);
	}

	@Override
	public Set<String> getVarNames() {
		LinkedHashSet<String> s = new LinkedHashSet<>();
		for (T t1 : subterms) {
			s.addAll(t1.getVarNames());
		}
		return s;
	}

	@Override
	public boolean hasNoOccurrencesOfOne() {
		for (T t1 : subterms) {
			if (!t1.hasNoOccurrencesOfOne()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean hasNoOccurrencesOfTau() {
		for (T t1 : subterms) {
			if (!t1.hasNoOccurrencesOfTau()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean hasOnlyAsyncOccurrencesOf(Act a) {
		for (T t1 : subterms) {
			if (!t1.hasOnlyAsyncOccurrencesOf(a)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean hasOnlyOccurrencesOfTau() {
		for (T t1 : subterms) {
			if (!t1.hasOnlyOccurrencesOfTau()) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isDeterministic() {
		for (T t : subterms) {
			if (!t.isDeterministic()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isFinal() {
		for (T t1 : subterms) {
			if (!t1.isFinal()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isGuarded() {
		// Guardedness depends only on the first subterm.
		return subterms.get(0).isGuarded();
	}

	@Override
	public T simplify() {
		ArrayList<T> l = new ArrayList<>();
		for (T t1 : subterms) {
			t1 = t1.simplify();
			// One subterms are removed and nested sequences are spliced in, so (1 . (a . b))
			// simplifies to (a . b).
			if (t1 instanceof One) {
				continue;
			} else if (t1 instanceof Seq) {
				l.addAll(t1.getSubterms());
			} else {
				l.add(t1);
			}
		}
		return l.isEmpty() ? getFactory().makeOne().cast() : newSeq(l);
	}
	
	@Override
	public String toMCRL2(String procPrefix) {
		StringBuilder b = new StringBuilder();
		b.append("(");
		for (T t1 : subterms) {
			b.append(t1.toMCRL2(procPrefix));
			b.append(" . ");
		}
		// Removes the trailing " . " left by the loop.
		b.delete(b.length() - 3, b.length());
		b.append(")");
		return b.toString();
	}

	@Override
	public T unfold() {
		return cast();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null || getClass() != o.getClass()) {
			return false;
		} else {
			Seq<?> seq = (Seq<?>) o;
			return Objects.equals(subterms, seq.subterms);
		}
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(subterms);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("(");
		for (T t1 : subterms) {
			b.append(t1);
			b.append(" . ");
		}
		b.delete(b.length() - 3, b.length());
		b.append(")");
		return b.toString();
	}
}
