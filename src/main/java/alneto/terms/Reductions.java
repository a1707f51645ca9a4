/*
 * Static helpers that query a term's steps: filtering them, collecting their targets, and
 * computing the Tau closure up to a bounded number of steps.
 */
package alneto.terms;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;

public class Reductions {
  
  public static <T extends Term<T>> Set<Reduction<T>> getReductions(T t, Predicate<Reduction<T>> filter) {
    var s = new LinkedHashSet<Reduction<T>>();
    for (Reduction<T> r : t.getReductions())
      if (filter.test(r)) s.add(r);
    return s;
  }
  
  /**
   * Returns a step from t to every term reachable by one to depth consecutive Tau steps, ignoring
   * non-Tau steps. With depth 2 and Tau steps t to u to v, the result holds (t,Tau,u) and
   * (t,Tau,v).
   */
  public static <T extends Term<T>> Set<Reduction<T>> getStarReductions(T t, int depth) {
    class GetTauReductions implements BiFunction<T, Integer, Set<Reduction<T>>> {
      
      private final Map<T, Integer> done = new HashMap<>();
      
      @Override
      public Set<Reduction<T>> apply(T t, Integer depth) {
        var s = new LinkedHashSet<Reduction<T>>();
        // Depth zero or below yields nothing, which bounds the recursion.
        if (depth < 1) return s;
        // A term is expanded again only when reached with more depth left than before, which ends
        // cycles; what it reached with less depth is already collected.
        if (done.getOrDefault(t, 0) >= depth) return s;
        done.put(t, depth);
        for (Reduction<T> r : t.getReductions()) {
          Alpha a = r.a;
          T t$prime = r.t$prime.cast();
          if (a instanceof Tau) {
            s.add(new Reduction<>(t, Tau.instance, t$prime));
            // Closure steps found from the target are re-rooted at t, keeping their final term.
            for (Reduction<T> r$prime : apply(t$prime, depth - 1)) {
              T t$prime$prime = r$prime.t$prime;
              s.add(new Reduction<>(t, Tau.instance, t$prime$prime));
            }
          }
        }
        return s;
      }
      
    };
    return new GetTauReductions().apply(t, depth);
  }
  
  public static <T extends Term<T>> Set<T> getSuccessors(T t) {
    // The filter accepts every step.
    return getSuccessors(t, r -> true);
  }
  
  public static <T extends Term<T>> Set<T> getSuccessors(T t, Predicate<Reduction<T>> filter) {
    var s = new LinkedHashSet<T>();
    for (Reduction<T> r : getReductions(t, filter)) {
      T t$prime = r.t$prime;
      s.add(t$prime);
    }
    return s;
  }
  
}
