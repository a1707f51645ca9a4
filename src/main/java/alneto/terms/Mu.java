/*
 * Defines the recursion binder of a term algebra: a bound variable name plus a body in which that
 * name may occur. Most queries delegate straight to the body, while the methods that rebuild terms
 * go through the factory, so subclasses get their own node types. Unfolding substitutes the whole
 * term for its variable via bind, and getReductions derives its steps from one such unfolding. A
 * static counter shared by every instance supplies fresh names for alpha conversion.
 */
package alneto.terms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

public abstract class Mu<T extends Term<T>> implements Term<T> {

  public final String vName;
  public final T tBody;

  public Mu(String vName, T tBody) {
    this.vName = vName;
    this.tBody = tBody;
  }

  private T newMu(String vName, T tBody) {
    return getFactory().makeMu(vName, tBody).cast();
  }

  private T newVar(String vName) {
    return getFactory().makeVar(vName).cast();
  }

  /**
   * True when the body is a choice in which at most one summand is nonempty. A summand counts as
   * nonempty if it has any action other than Tau or ends with this variable. For example, a
   * Tau-only summand beside one ending in the variable gives true, while two summands that each
   * have a visible action give false. A body that is not a choice gives false.
   */
  public boolean isSpecial() {
    if (tBody instanceof Alt) {
      Alt<T> alt = ((Alt<T>) tBody);
      BooleanSupplier x = () -> {
        int nonempties = 0;
        for (T t$prime : alt.getSubterms()) {
          boolean nonempty = false;
          for (Act a : t$prime.getActs())
            if (!(a instanceof Tau)) {
              nonempty = true;
              break;
            }
          nonempty = nonempty || t$prime.endsWith(vName);
          if (nonempty) nonempties++;
          if (nonempties > 1) return false;
        }
        return true;
      };
      if (x.getAsBoolean()) return true;
    }
    return false;
  }

  /**
   * Shared by every instance, so successive conversions draw different suffixes.
   */
  private static AtomicInteger freshIds = new AtomicInteger();

  @Override
  public T alphaConvert() {
    // The body is converted first. A name of the form variable plus counter value is then chosen
    // that the converted body does not use: for X with the counter at 3, X3 is tried, then X4 if
    // X3 is taken. The old name is then rebound to the new variable throughout the body.
    T tBody$ast = tBody.alphaConvert();
    Set<String> set = tBody$ast.getVarNames();
    String vName$ast;
    for (vName$ast = (vName + freshIds.getAndIncrement()); set.contains(vName$ast); vName$ast = (vName + freshIds.getAndIncrement()));
    var spec = new LinkedHashMap<String, T>();
    spec.put(vName, newVar(vName$ast));
    return newMu(vName$ast, tBody$ast.bind(Collections.unmodifiableMap(spec)));
  }

  @Override
  public T bind(Map<String, T> spec) {
    // The binder shadows its own name, so that entry is removed from a copy of the substitution
    // and bound occurrences in the body stay untouched.
    var newSpec = new LinkedHashMap<>(spec);
    newSpec.remove(vName);
    return newMu(vName, tBody.bind(Collections.unmodifiableMap(newSpec)));
  }

  @Override
  public boolean canTerminate() {
    return tBody.canTerminate();
  }

  @Override
  public T eliminateTaus() {
    T tBody$ast = tBody.eliminateTaus();
    // When the Tau-free body is a choice, summands that are just this variable are dropped. If
    // nothing remains, the whole term becomes One.
    if (tBody$ast instanceof Alt) {
      var l = new ArrayList<T>();
      for (var t$prime : tBody$ast.getSubterms())
        if (!((t$prime instanceof Var) && ((Var<T>) t$prime).vName.equals(vName)))
          l.add(t$prime);
      if (l.isEmpty()) return getFactory().makeOne().cast();
      else return newMu(vName, getFactory().makeAltFlat(l));
    } else return newMu(vName, tBody.eliminateTaus());
  }

  @Override
  public boolean endsWith(String vName) {
    return tBody.endsWith(vName);
  }

  @Override
  public Set<Act<T>> getActs() {
    return tBody.getActs();
  }

  @Override
  public Set<T> getEqualsUpTo(List<Axiom> axioms) {
    var s = new LinkedHashSet<T>();
    // Each body equal up to the axioms is wrapped in the binder again; more work is done only when
    // WUng1 is given and the body is a choice.
    for (T tBody$ast : tBody.getEqualsUpTo(axioms))
      if (axioms.contains(Axiom.WUng1))
        if (tBody$ast instanceof Alt) {
          ArrayList<T> l = new ArrayList<>();
          T lastSummand = null;
          for (T tBody$1$ast : tBody$ast.getSubterms()) {
            lastSummand = tBody$1$ast;
            if (tBody$1$ast instanceof Seq) {
              T tBody$1$1$ast = tBody$1$ast.getSubterms().get(0);
              T tBody$1$2$ast = tBody$1$ast.getSubterms().get(1);
              if (tBody$1$1$ast instanceof Tau)
                if (tBody$1$2$ast instanceof Var)
                  continue;
            }
            l.add(tBody$1$ast);
          }
          if (l.isEmpty()) l.add(lastSummand);
          // Each variant of the trimmed choice keeps the binder only if the variable is still free
          // in it; otherwise it is added bare. A changed body is expanded again recursively, while
          // one equal to the original body is added as is, which ends the recursion.
          for (T tBody$dag : getFactory().makeAltFlat(l).getEqualsUpTo(axioms)) {
            T tVar = getFactory().makeVar(vName).cast();
            if (tBody$dag.getFreeVars().contains(tVar)) {
              if (!tBody$dag.equals(tBody)) s.addAll(newMu(vName, tBody$dag).getEqualsUpTo(axioms));
              else s.add(newMu(vName, tBody$dag));
            }
            else s.add(tBody$dag);
          }
        }
        else s.add(newMu(vName, tBody$ast));
      else s.add(newMu(vName, tBody$ast));
    return s;
  }

  @Override
  public Set<T> getFreeVars() {
    // A copy of the body's free variables without this binder's variable, matched by equality with
    // a factory-made variable of the same name.
    var s = new HashSet<>(tBody.getFreeVars());
    s.remove(getFactory().makeVar(vName).cast());
    return s;
  }

  @Override
  public Set<Mu<T>> getMus() {
    // Binders from the body come first in iteration order, then this one.
    var s = new LinkedHashSet<>(tBody.getMus());
    s.add(this);
    return s;
  }

  @Override
  public Set<Reduction<T>> getReductions() {
    var s = new LinkedHashSet<Reduction<T>>();
    T t = cast();
    // Steps are those of a single unfolding, each re-labelled with this term as its source; the
    // targets stay as reached from the unfolded body.
    for (var r : unfold().getReductions()) {
      var a = r.a;
      var t$prime = r.t$prime;
      var r$ast = new Reduction<>(t, a, t$prime);
      s.add(r$ast);
    }
    return s;
  }

  @Override
  public Set<Role> getRoles() {
    return tBody.getRoles();
  }

  @Override
  public List<T> getSubterms() {
    // Two entries: null in the first slot and the body in the second, so the body is at index 1.
    return (List<T>) (List<?>) (Arrays.asList(null, tBody));
  }

  @Override
  public Set<String> getVarNames() {
    // The bound name comes first, followed by every name used in the body.
    var s = new LinkedHashSet<String>();
    s.add(vName);
    s.addAll(tBody.getVarNames());
    return s;
  }

  @Override
  public boolean hasNoOccurrencesOfOne() {
    return tBody.hasNoOccurrencesOfOne();
  }

  @Override
  public boolean hasNoOccurrencesOfTau() {
    return tBody.hasNoOccurrencesOfTau();
  }

  @Override
  public boolean hasOnlyAsyncOccurrencesOf(Act a) {
    return tBody.hasOnlyAsyncOccurrencesOf(a);
  }

  @Override
  public boolean hasOnlyOccurrencesOfTau() {
    return tBody.hasOnlyOccurrencesOfTau();
  }

  @Override
  public boolean isDeterministic() {
    return tBody.isDeterministic();
  }

  @Override
  public boolean isFinal() {
    return tBody.isFinal();
  }

  @Override
  public boolean isGuarded() {
    return tBody.isGuarded();
  }

  @Override
  public T simplify() {
    // If the simplified body no longer mentions the variable, the binder is dropped, so mu X.a
    // simplifies to a.
    T tBody$ast = tBody.simplify();
    var tVar = getFactory().makeVar(vName).cast();
    if (!tBody$ast.getFreeVars().contains(tVar)) return tBody$ast;
    return newMu(vName, tBody$ast);
  }

  @Override
  public String toMCRL2(String procPrefix) {
    // Emits only a reference to a process named from the prefix and the variable, so prefix P and
    // variable X give P_X; the body is not written here.
    return procPrefix + "_" + vName;
  }

  @Override
  public T unfold() {
    var newSpec = new LinkedHashMap<String, T>();
    // Free occurrences of the variable are replaced by this whole term, so mu X.(a.X) unfolds to
    // a.(mu X.(a.X)).
    newSpec.put(vName, cast());
    return tBody.bind(Collections.unmodifiableMap(newSpec));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    Mu<?> mu = (Mu<?>) o;
    // Structural equality on variable name and body, so terms differing only in the bound name are
    // unequal.
    return Objects.equals(vName, mu.vName) && Objects.equals(tBody, mu.tBody);
  }

  @Override
  public int hashCode() {
    return Objects.hash(vName, tBody);
  }

  @Override
  public String toString() {
    return "(mu " + vName + " " + tBody + ")";
  }

}
