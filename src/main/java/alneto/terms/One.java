/*
 * Models the terminated term 1: it has no actions, variables, binders or steps, and every
 * transformation returns the term itself.
 */
package alneto.terms;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class One<T extends Term<T>> implements Term<T> {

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
    // Termination is immediate, so this is always true.
    return true;
  }

  @Override
  public T eliminateTaus() {
    return cast();
  }

  @Override
  public boolean endsWith(String vName) {
    return false;
  }

  @Override
  public Set<Act<T>> getActs() {
    return Collections.emptySet();
  }

  @Override
  public Set<T> getEqualsUpTo(List<Axiom> axioms) {
    var s = new LinkedHashSet<T>();
    // Under any axioms the only equal term is this one, returned in a fresh mutable set.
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
  public Set<Reduction<T>> getReductions() {
    return Collections.emptySet();
  }

  @Override
  public Set<Role> getRoles() {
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
    // False because this term is itself an occurrence of One; Par.simplify drops such components.
    return false;
  }

  @Override
  public boolean hasNoOccurrencesOfTau() {
    return true;
  }

  @Override
  public boolean hasOnlyAsyncOccurrencesOf(Act a) {
    return true;
  }

  @Override
  public boolean hasOnlyOccurrencesOfTau() {
    return true;
  }

  @Override
  public boolean isDeterministic() {
    return true;
  }

  @Override
  public boolean isFinal() {
    return true;
  }

  @Override
  public boolean isGuarded() {
    return false;
  }

  @Override
  public T simplify() {
    return cast();
  }

  @Override
  public String toMCRL2(String procPrefix) {
    // Rendered as the internal action tau in mCRL2 output.
    return "tau";
  }

  @Override
  public T unfold() {
    return cast();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // Any two instances of the same class are equal, and hashCode returns a constant to stay
    // consistent with that.
    return o != null && getClass() == o.getClass();
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public String toString() {
    return "1";
  }

}
