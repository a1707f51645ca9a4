/*
 * Represents parallel composition of a list of subterms, applying each operation subterm by
 * subterm and rebuilding results through the factory's flattening constructor. Steps interleave:
 * one subterm moves while the others stay in place. Equality and hashing ignore subterm order by
 * sorting copies on their string form, so (a | b) and (b | a) are the same term. getEqualsUpTo
 * enumerates every combination of the subterms' equal variants with a depth-first recursion over
 * one shared stack.
 */
package alneto.terms;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.function.BiFunction;

public abstract class Par<T extends Term<T>> implements Term<T> {

  public final List<T> subterms;

  public Par(List<T> subterms) {
    this.subterms = subterms;
  }

  private T newPar(List<T> subterms) {
    return getFactory().makeParFlat(subterms).cast();
  }

  @Override
  public T alphaConvert() {
    var l = new ArrayList<T>();
    for (var t$prime : subterms)
      l.add(t$prime.alphaConvert());
    return newPar(l);
  }

  @Override
  public T bind(Map<String, T> spec) {
    var l = new ArrayList<T>();
    for (var t$prime : subterms)
      l.add(t$prime.bind(spec));
    return newPar(l);
  }

  @Override
  public boolean canTerminate() {
    // The composition can stop only if every subterm can; an empty list gives true.
    for (var t : subterms)
      if (!t.canTerminate())
        return false;
    return true;
  }

  @Override
  public boolean endsWith(String vName) {
    for (var t : subterms)
      if (t.endsWith(vName))
        return true;
    return false;
  }

  @Override
  public T eliminateTaus() {
    var l = new ArrayList<T>();
    for (var t$prime : subterms) {
      var t$prime$ast = t$prime.eliminateTaus();
      // Subterms reduced to Tau are dropped; if all were, the result is One.
      if (!(t$prime$ast instanceof Tau))
        l.add(t$prime$ast);
    }
    if (l.isEmpty()) return getFactory().makeOne().cast();
    else return newPar(l);
  }

  @Override
  public Set<Act<T>> getActs() {
    var s = new LinkedHashSet<Act<T>>();
    for (T t$prime : subterms)
      s.addAll(t$prime.getActs());
    return s;
  }

  @Override
  public Set<T> getEqualsUpTo(List<Axiom> axioms) {
    class Recursion implements BiFunction<Integer, Stack<T>, Set<T>> {
      @Override
      public Set<T> apply(Integer i, Stack<T> stack) {
        var s = new LinkedHashSet<T>();
        // Once every index has a chosen variant on the stack, one composition is built. Before
        // that, each variant of subterm i is pushed, the rest is enumerated, and the variant is
        // popped again, so the stack is reused. Two subterms with two variants each yield four
        // compositions.
        if (i == subterms.size()) {
          ArrayList<T> l = new ArrayList<>();
          // Under WTM, Tau components are removed, and the first Tau is kept only when nothing
          // else is left, so a composition of only Taus becomes a single Tau.
          if (axioms.contains(Axiom.WTM)) {
            T firstTau = null;
            for (T t : stack)
              if (t instanceof Tau) firstTau = (firstTau == null) ? t : firstTau;
              else l.add(t);
            if (l.isEmpty()) l.add(firstTau);
          }
          else l.addAll(stack);
          s.add(newPar(l));
         }
         else {
          T t$prime = subterms.get(i);
          for (T t$primePrime : t$prime.getEqualsUpTo(axioms)) {
            stack.push(t$primePrime);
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
    var s = new HashSet<T>();
    for (var t : subterms)
      s.addAll(t.getFreeVars());
    return s;
  }

  @Override
  public Set<Mu<T>> getMus() {
    var s = new LinkedHashSet<Mu<T>>();
    for (var t : subterms)
      s.addAll(t.getMus());
    return s;
  }

  @Override
  public Set<Reduction<T>> getReductions() {
    var s = new LinkedHashSet<Reduction<T>>();
    T t = cast();
    // For each step of subterm i, the target copies the list with slot i replaced by the step's
    // target: with [p, q, r] and q stepping to q', the target is built from [p, q', r]. The source
    // is always this whole term.
    for (int i = 0; i < subterms.size(); i++) {
      T t$prime = subterms.get(i);
      for (var r$prime : t$prime.getReductions()) {
        var a = r$prime.a;
        var t$primePrime = r$prime.t$prime;
        var l = new ArrayList<>(subterms.subList(0, i));
        l.add(t$primePrime);
        l.addAll(subterms.subList(i + 1, subterms.size()));
        var t$primePrime$ast = newPar(l);
        var r$ast = new Reduction<>(t, a, t$primePrime$ast);
        s.add(r$ast);
      }
    }
    return s;
  }

  @Override
  public Set<Role> getRoles() {
    var s = new LinkedHashSet<Role>();
    for (T t$prime : subterms)
      s.addAll(t$prime.getRoles());
    return s;
  }

  @Override
  public List<T> getSubterms() {
    // Returns a copy, so changes to it do not reach this term's list.
    return new ArrayList<>(subterms);
  }

  @Override
  public Set<String> getVarNames() {
    var s = new LinkedHashSet<String>();
    for (T t$prime : subterms)
      s.addAll(t$prime.getVarNames());
    return s;
  }

  @Override
  public boolean hasNoOccurrencesOfOne() {
    for (T t$prime : subterms)
      if (!t$prime.hasNoOccurrencesOfOne())
        return false;
    return true;
  }

  @Override
  public boolean hasNoOccurrencesOfTau() {
    for(T t$prime : subterms)
      if (!t$prime.hasNoOccurrencesOfTau())
        return false;
    return true;
  }

  @Override
  public boolean hasOnlyAsyncOccurrencesOf(Act a) {
    for (T t : subterms)
      if (!(t.equals(a) || t.hasOnlyAsyncOccurrencesOf(a)))
        return false;
    return true;
  }

  @Override
  public boolean hasOnlyOccurrencesOfTau() {
    for (var t$prime : subterms)
      if (!t$prime.hasOnlyOccurrencesOfTau())
        return false;
    return true;
  }

  @Override
  public boolean isDeterministic() {
    // Deterministic when each subterm is, and no action appears in the action sets of two
    // different subterms. The s1 != s2 test only skips pairing a set object with itself.
    var l = new ArrayList<Set<Act<T>>>();
    for (T t$prime : subterms)
      if (!t$prime.isDeterministic()) return false;
      else l.add(t$prime.getActs());
    for (var s1 : l)
      for (var s2 : l)
        if (s1 != s2)
          for (var a1 : s1)
            for (var a2 : s2)
              if (a1.equals(a2))
                return false;
    return true;
  }

  @Override
  public boolean isFinal() {
    for (var t$prime : subterms)
      if (!t$prime.isFinal())
        return false;
    return true;
  }

  @Override
  public boolean isGuarded() {
    for (var t : subterms)
      if (!t.isGuarded())
        return false;
    return true;
  }

  @Override
  public T simplify() {
    var l = new ArrayList<T>();
    // Simplified One components are dropped and nested compositions are spliced in, so (a | 1 | (b
    // | c)) becomes (a | b | c). An empty result becomes One.
    for (var t$prime : subterms) {
      var t$prime$ast = t$prime.simplify();
      if (t$prime$ast instanceof One); // drop
      else if (t$prime$ast instanceof Par) l.addAll(t$prime$ast.getSubterms());
      else l.add(t$prime$ast);
    }
    if (l.isEmpty()) return getFactory().makeOne().cast();
    return newPar(l);
  }

  @Override
  public String toMCRL2(String procPrefix) {
    StringBuilder b = new StringBuilder();
    b.append("(");
    for (T t : subterms) {
      b.append(t.toMCRL2(procPrefix));
      b.append(" || ");
    }
    // Removes the trailing " || " separator. This needs at least one subterm; with none, the range
    // would start before the buffer.
    b.delete(b.length() - 4, b.length());
    b.append(")");
    return b.toString();
  }

  @Override
  public T unfold() {
    return cast();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    Par<?> par = (Par<?>) o;
    // Copies are sorted by toString and then compared, so the same subterms in any order are
    // equal, and the stored order is left intact.
    ArrayList<T> l1 = new ArrayList<T>(subterms);
    ArrayList<? extends Term<?>> l2 = new ArrayList<>(par.subterms);
    Comparator<Term<?>> c = Comparator.comparing(Object::toString);
    l1.sort(c);
    l2.sort(c);
    return Objects.equals(l1, l2);
  }

  @Override
  public int hashCode() {
    // Sorted with the same ordering as equals, so equal terms hash alike.
    ArrayList<T> l = new ArrayList<T>(subterms);
    Comparator<Term<?>> c = Comparator.comparing(Object::toString);
    l.sort(c);
    return Objects.hash(l);
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("(");
    for (T t : subterms) {
      b.append(t);
      b.append(" | ");
    }
    // Removes the trailing " | " separator; as in toMCRL2, at least one subterm is needed.
    b.delete(b.length() - 3, b.length());
    b.append(")");
    return b.toString();
  }

}
