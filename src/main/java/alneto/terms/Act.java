/*
 * Base class for action terms, the leaves of a term tree: an action has no subterms, free
 * variables, variable names or Mu nodes. Each rewriting method returns the action itself through
 * cast(), and each query answers for that single action.
 */
package alneto.terms;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Act<T extends Term<T>> implements Alpha, Term<T> {

    @Override
    public T alphaConvert() {
        return cast();
    }

    @Override
    public T bind(Map<String, T> spec) {
        return cast();
    }

    @Override
    public boolean canTerminate() {
        return false;
    }

    @Override
    public T eliminateTaus() {
        return cast();
    }

    @Override
    public boolean endsWith(String vName) {
        return false;
    }

    /**
     * Returns a new mutable set holding only this action, which composite terms merge into their
     * own sets.
     */
    @Override
    public Set<Act<T>> getActs() {
        LinkedHashSet<Act<T>> s = new LinkedHashSet<>();
        s.add(this);
        return s;
    }

    /**
     * With no subterms to rewrite, the only term equal to an action under any axiom list is the
     * action itself.
     */
    @Override
    public Set<T> getEqualsUpTo(List<Axiom> axioms) {
        LinkedHashSet<T> s = new LinkedHashSet<>();
        s.add(cast());
        return s;
    }

    @Override
    public Set<T> getFreeVars() {
        return Collections.emptySet();
    }

    @Override
    public Set<Mu<T>> getMus() {
        return Collections.emptySet();
    }

    @Override
    public List<T> getSubterms() {
        return Collections.emptyList();
    }

    @Override
    public Set<String> getVarNames() {
        return Collections.emptySet();
    }

    @Override
    public boolean hasNoOccurrencesOfOne() {
        return true;
    }

    /**
     * Only a Tau instance counts here; any other action gives true here and false in
     * hasOnlyOccurrencesOfTau.
     */
    @Override
    public boolean hasNoOccurrencesOfTau() {
        return !(this instanceof Tau);
    }

    /**
     * Final: true exactly when this action is not equal to act.
     */
    @Override
    public final boolean hasOnlyAsyncOccurrencesOf(Act act) {
        return !equals(act);
    }

    @Override
    public boolean hasOnlyOccurrencesOfTau() {
        return this instanceof Tau;
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public final boolean isFinal() {
        return false;
    }

    @Override
    public final boolean isGuarded() {
        return true;
    }

    @Override
    public T simplify() {
        return cast();
    }

    @Override
    public T unfold() {
        return cast();
    }
}
