/*
 * Base class for a choice among subterms. Most rewrites map over the subterm list and rebuild the
 * choice through the factory's makeAltFlat. Queries combine the branch answers with "any"
 * (canTerminate, isFinal) or "all" (guardedness and the tau, One and occurrence checks).
 * Reductions of the choice are those of each branch, restated to start from the whole term.
 * Printing joins the branches with " + " inside parentheses.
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

public abstract class Alt<T extends Term<T>> implements Term<T> {
    /**
     * Branches in order, kept as the list passed in; equals and hashCode compare this list, so the
     * order of branches matters for equality.
     */
    public final List<T> subterms;

    public Alt(List<T> subterms) {
        this.subterms = subterms;
    }

    /**
     * Rebuilds a choice through the factory's flattening constructor and casts it to T; the
     * rewrites below that change branches go through it.
     */
    private T newAlt(List<T> subterms) {
        return getFactory().makeAltFlat(subterms).cast();
    }

    @Override
    public T alphaConvert() {
        ArrayList<T> l = new ArrayList<>();
        for (T sub : subterms) {
            l.add(sub.alphaConvert());
        }
        return newAlt(l);
    }

    @Override
    public T bind(Map<String, T> spec) {
        ArrayList<T> l = new ArrayList<>();
        for (T sub : subterms) {
            l.add(sub.bind(spec));
        }
        return newAlt(l);
    }

    @Override
    public boolean canTerminate() {
        for (T sub : subterms) {
            if (sub.canTerminate()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public T eliminateTaus() {
        ArrayList<T> l = new ArrayList<>();
        for (T sub : subterms) {
            T simplified = sub.eliminateTaus();
            if (!(simplified instanceof Tau)) {
                l.add(simplified);
            }
        }
        // Tau results are dropped. If every branch became a tau, the choice turns into One: (tau +
        // tau) gives One, while (a + tau) gives a choice built from [a] alone.
        return l.isEmpty() ? getFactory().makeOne().cast() : newAlt(l);
    }

    /**
     * True only if every branch ends with vName; a choice with no branches gives true.
     */
    @Override
    public boolean endsWith(String vName) {
        for (T sub : subterms) {
            if (!sub.endsWith(vName)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Set<Act<T>> getActs() {
        LinkedHashSet<Act<T>> s = new LinkedHashSet<>();
        for (T sub : subterms) {
            s.addAll(sub.getActs());
        }
        return s;
    }

    @Override
    public Set<T> getEqualsUpTo(List<Axiom> axioms) {
        // WT and WTM are removed before recursing, so they are not applied to the branches of a
        // choice.
        ArrayList<Axiom> remaining = new ArrayList<>(axioms);
        remaining.remove(Axiom.WT);
        remaining.remove(Axiom.WTM);
        // Builds the Cartesian product of the branches' equivalent forms. For branch i it tries
        // each equivalent term, pushes it, recurses to i + 1 and pops. At i == size the stack
        // holds one pick per branch in order, and that becomes a new choice. Branches with 2 and 3
        // equivalents give up to 6 results, fewer when equal results merge in the set.
        class Recursion implements BiFunction<Integer, Stack<T>, Set<T>> {
            @Override
            public Set<T> apply(Integer i, Stack<T> stack) {
                LinkedHashSet<T> s = new LinkedHashSet<>();
                if (i == subterms.size()) {
                    ArrayList<T> l = new ArrayList<>(stack);
                    s.add(newAlt(l));
                } else {
                    T sub = subterms.get(i);
                    for (T subEq : sub.getEqualsUpTo(remaining)) {
                        stack.push(subEq);
                        s.addAll(apply(i + 1, stack));
                        stack.pop();
                    }
                }
                return s;
            }
        }
        return new Recursion().apply(0, new Stack<>());
    }

    @Override
    public Set<T> getFreeVars() {
        HashSet<T> s = new HashSet<>();
        for (T sub : subterms) {
            s.addAll(sub.getFreeVars());
        }
        return s;
    }

    @Override
    public Set<Mu<T>> getMus() {
        LinkedHashSet<Mu<T>> s = new LinkedHashSet<>();
        for (T sub : subterms) {
            s.addAll(sub.getMus());
        }
        return s;
    }

    /**
     * Each reduction of a branch becomes a reduction of the whole choice: the source is replaced
     * by this term, and the label and the target are kept.
     */
    @Override
    public Set<Reduction<T>> getReductions() {
        LinkedHashSet<Reduction<T>> s = new LinkedHashSet<>();
        T t = cast();
        for (T sub : subterms) {
        	for (Reduction<T> old : sub.getReductions()) {
        		Alpha alpha = old.a;
        		T tPrime = old.t$prime;
        		Reduction<T> r = new Reduction<>(t, alpha, tPrime);
        		s.add(r);
			}
		}
        return s;
    }

    @Override
    public Set<Role> getRoles() {
        LinkedHashSet<Role> s = new LinkedHashSet<>();
        for (T sub : subterms) {
            s.addAll(sub.getRoles());
        }
        return s;
    }

    /**
     * Returns a copy, so callers may change the list without changing this choice.
     */
    @Override
    public List<T> getSubterms() {
        return new ArrayList<>(subterms);
    }

    @Override
    public Set<String> getVarNames() {
        LinkedHashSet<String> s = new LinkedHashSet<>();
        for (T sub : subterms) {
            s.addAll(sub.getVarNames());
        }
        return s;
    }

    @Override
    public boolean hasNoOccurrencesOfOne() {
        for (T sub : subterms) {
            if (!sub.hasNoOccurrencesOfOne()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasNoOccurrencesOfTau() {
        for (T sub : subterms) {
            if (!sub.hasNoOccurrencesOfTau()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasOnlyAsyncOccurrencesOf(Act act) {
        for (T sub : subterms) {
            if (!sub.hasOnlyAsyncOccurrencesOf(act)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasOnlyOccurrencesOfTau() {
        for (T sub : subterms) {
            if (!sub.hasOnlyOccurrencesOfTau()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false if two reductions share a label, because labels are counted in a set. For
     * example, two branches that both start with action a give two reductions but only one label.
     * Otherwise every branch must itself be deterministic.
     */
    @Override
    public boolean isDeterministic() {
        Set<Reduction<T>> reductions = getReductions();
        HashSet<Object> actions = new HashSet<>();
        for (Reduction<T> r: reductions) {
            actions.add(r.a);
        }
        if (reductions.size() != actions.size()) {
            return false;
        }
        for (T sub : subterms) {
            if (!sub.isDeterministic()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Final if any branch is final, whereas guardedness needs every branch.
     */
    @Override
    public boolean isFinal() {
        for (T sub : subterms) {
            if (sub.isFinal()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isGuarded() {
        for (T sub : subterms) {
            if (!sub.isGuarded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Choices returned by simplifying a branch are spliced in, so ((a + b) + c) becomes the
     * three-branch choice (a + b + c).
     */
    @Override
    public T simplify() {
        ArrayList<T> l = new ArrayList<>();
        for (T sub : subterms) {
            T simplified = sub.simplify();
            if (simplified instanceof Alt) {
                l.addAll(simplified.getSubterms());
            } else {
                l.add(simplified);
            }
        }
        return newAlt(l);
    }

    @Override
    public String toMCRL2(String procPrefix) {
        StringBuilder b = new StringBuilder();
        b.append("(");
        for (T sub : subterms) {
            b.append(sub.toMCRL2(procPrefix));
            b.append(" + ");
        }
        // Each branch is followed by " + ", and the last three characters are then removed, so [a,
        // b] prints as (a + b).
        b.delete(b.length() - 3, b.length());
        b.append(")");
        return b.toString();
    }

    @Override
    public T unfold() {
        // A choice is not unfolded itself; it is returned unchanged.
        return cast();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Alt<?> alt = (Alt<?>) o;
        return Objects.equals(subterms, alt.subterms);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subterms);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("(");
        for (T sub : subterms) {
            b.append(sub);
            b.append(" + ");
        }
        // Same layout as toMCRL2, but it uses each branch's toString.
        b.delete(b.length() - 3, b.length());
        b.append(")");
        return b.toString();
    }
}
