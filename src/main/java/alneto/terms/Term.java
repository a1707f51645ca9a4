/*
 * Defines the operations on process terms, typed by the concrete term type T so that
 * transformations return that type, and cast converts this to T. The default equalsUpTo combines
 * getEqualsUpTo, unfold and getReductions to decide equivalence under a list of axioms.
 */
package alneto.terms;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface Term<T extends Term<T>> {
	public T alphaConvert();

	public default boolean equalsUpTo(T t, Axiom ... axioms) {
		return equalsUpTo(t, Arrays.asList(axioms));
	}
	
	/**
	 * If each side has exactly one equivalent form, those forms are compared directly, then
	 * through unfolding the first, then step by step. Each tau step of one side must lead to the
	 * other term itself, and each visible step must be matched by a step with an equal label and
	 * residue, or by both sides looping to themselves. This is checked in both directions.
	 * Otherwise the sets of equivalents must share a member.
	 */
	public default boolean equalsUpTo(T t, List<Axiom> axioms) {
		if (equals(t)) {
			return true;
		} else {
			Set<T> s1 = getEqualsUpTo(axioms), s2 = t.getEqualsUpTo(axioms);
			if (s1.size() == 1 && s2.size() == 1) {
				T t1 = s1.iterator().next(), t2 = s2.iterator().next();
				if (t1.equals(t2) || t1.unfold().equals(t2)) {
					return true;
				} else {
					Set<Reduction<T>> reductions1 = t1.getReductions(), reductions2 = t2.getReductions();
					for (Reduction<T> r1 : reductions1) {
						Alpha a1 = r1.a;
						T t1$prime = r1.t$prime;
						boolean equal = false;
						if (a1 instanceof Tau) {
							equal = t1$prime.equals(t2);
						} else {
							for (Reduction<T> r2 : reductions2) {
								Alpha a2 = r2.a;
								T t2$prime = r2.t$prime;
								if (a1.equals(a2)) {
									equal = equal
											|| t1$prime.equals(t2$prime)
											|| (t1.equals(t1$prime) && t2.equals(t2$prime));
								}
							}
						}
						if (!equal) {
							return false;
						}
					}
					for (Reduction<T> r2 : reductions2) {
						Alpha a2 = r2.a;
						T t2$prime = r2.t$prime;
						boolean equal = false;
						if (a2 instanceof Tau) {
							equal = t2$prime.equals(t1);
						} else {
							for (Reduction<T> r1 : reductions1) {
								Alpha a1 = r1.a;
								T t1$prime = r1.t$prime;
								if (a2.equals(a1)) {
									equal = equal
											|| t2$prime.equals(t1$prime)
											|| (t1.equals(t1$prime) && t2.equals(t2$prime));
								}
							}
						}
						if (!equal) {
							return false;
						}
					}
					return true;
				}
			} else {
				// retainAll changes s1 in place to the intersection.
				s1.retainAll(s2);
				return !s1.isEmpty();
			}
		}
	}

	public T bind(Map<String, T> spec);

	public boolean canTerminate();

	public T cast();
	
	public boolean endsWith(String vName);

	public T eliminateTaus();
	
	public Set<Act<T>> getActs();

	public default Set<T> getEqualsUpTo(Axiom ... axioms) {
		return getEqualsUpTo(Arrays.asList(axioms));
	}

	public Set<T> getEqualsUpTo(List<Axiom> axioms);

	public TermFactory<T> getFactory();

	public Set<T> getFreeVars();

	public Set<Mu<T>> getMus();

	public Set<String> getVarNames();

	public Set<Reduction<T>> getReductions();
	public Set<Role> getRoles();

	public List<T> getSubterms();

	public boolean hasNoOccurrencesOfOne();

	public boolean hasNoOccurrencesOfTau();

	public boolean hasOnlyAsyncOccurrencesOf(Act a);

	public boolean hasOnlyOccurrencesOfTau();

	public default boolean isClosed() {
		return getFreeVars().isEmpty();
	}
	
	public boolean isDeterministic();
	
	public boolean isFinal();

	public boolean isGuarded();

	public T simplify();
	
	public T unfold();

	public String toMCRL2(String string);

}
