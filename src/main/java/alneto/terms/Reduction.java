/*
 * Holds one labelled step from a source term to a target term, with value equality over all three
 * parts.
 */
package alneto.terms;

import java.util.Objects;

public class Reduction<T extends Term<T>> {
  
  public final T t;
  public final Alpha a;
  public final T t$prime;
  
  public Reduction(T t, Alpha a, T t$prime) {
    // Both terms are stored simplified, so steps that differ only before simplification compare
    // equal and collapse in sets.
    this.t = t.simplify();
    this.a = a;
    this.t$prime = t$prime.simplify();
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    Reduction<?> reduction = (Reduction<?>) o;
    return Objects.equals(t, reduction.t) && Objects.equals(a, reduction.a) && Objects.equals(t$prime, reduction.t$prime);
  }

  @Override
  public int hashCode() {
    return Objects.hash(t, a, t$prime);
  }
  
  @Override
  public String toString() {
    return "(" + t + "," + a + "," + t$prime + ")";
  }
  
}
