/*
 * Collects Tau-labelled steps in insertion order and hands the set out once.
 */
package alneto.terms;

import java.util.LinkedHashSet;
import java.util.Set;

public class ReductionSetBuilder<T extends Term<T>> {
  
  private Set<Reduction<T>> set = new LinkedHashSet<>();
  
  public Set<Reduction<T>> build() {
    // A second build throws IllegalStateException, because the field is cleared when the set is
    // handed out; all adds must come first.
    if (set == null)
      throw new IllegalStateException();
    var s = set;
    set = null;
    return s;
  }
  
  public ReductionSetBuilder<T> addTauReduction(T t, T t$prime) {
    set.add(new Reduction<>(t, Tau.instance, t$prime));
    return this;
  }
  
}
