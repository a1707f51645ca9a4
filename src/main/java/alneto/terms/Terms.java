package alneto.terms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public class Terms {

    /**
     * Greatest-fixed-point check: a term is accepted when p holds for it and, recursively, for
     * every successor p adds to the set. Terms already seen count as accepted, so a cycle in the
     * reduction graph ends with true instead of looping. The instance keeps state between calls,
     * which is why each check below builds a fresh one.
     */
    public static class Coinduction<T extends Term<T>> implements Predicate<T> {
        private final Set<T> done;
        private final BiPredicate<T, Set<T>> p;
        private final boolean debug;

        public Coinduction(BiPredicate<T, Set<T>> p) {
            done = new HashSet<>();
            this.p = p;
            debug = false;
        }

        public Coinduction(BiPredicate<T, Set<T>> p, boolean debug) {
            done = new HashSet<>();
            this.p = p;
            this.debug = debug;
        }

        @Override
        public boolean test(T t) {
            if (done.contains(t)) {
                return true;
            }
            // Marking t before calling p is what lets a cycle back to t succeed; adding it after
            // the recursion would recurse forever on looping terms.
            done.add(t);
            // Insertion order keeps the successor walk, and so the first failing term,
            // reproducible from run to run.
            LinkedHashSet<T> successors = new LinkedHashSet<>();
            if (!p.test(t, successors)) {
                if (debug) {
                    // Only the term at which p itself failed is printed, not the terms that led to
                    // it.
                    System.err.println(t);
                }
                return false;
            }
            for (T tPrime : successors) {
                if (!test(tPrime)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * A Par is accepted and its subterms are checked on their own. Otherwise every branch must
     * carry the same action and reach targets equal up to all axioms. A term with zero or one
     * reduction passes that first part.
     */
    public static <T extends Term<T>> boolean isChain(T t, Set<T> successors) {
        if (t instanceof Par) {
            successors.addAll(t.getSubterms());
            return true;
        } else {
            Set<Reduction<T>> reductions = t.getReductions();
            // check whether different branches have the same actions and subterms
            if (reductions.size() > 1) {
                Iterator<Reduction<T>> i = reductions.iterator();
                Reduction<T> r1 = i.next();
                Alpha a1 = r1.a;
                T t1Prime = r1.t$prime;
                while (i.hasNext()) {
                    Reduction<T> r2 = i.next();
                    Alpha a2 = r2.a;
                    T t2Prime = r2.t$prime;
                    if (!a1.equals(a2) || !t1Prime.equalsUpTo(t2Prime, Axiom.values())) {
                        return false;
                    }
                }
            }
            // consecutive actions must share a role; a successor is checked further unless
            // its tau-reductions lead back to it without passing a Par or a non-tau action
            for (Reduction<T> r : reductions) {
                Alpha a = r.a;
                T tPrime = r.t$prime;
                for (Reduction<T> rPrime : tPrime.getReductions()) {
                    Alpha aPrime = rPrime.a;
                    T tDoublePrime = rPrime.t$prime;
                    // A fresh copy is made for each pair because retainAll changes the set it is
                    // called on.
                    HashSet<Role> roles = new HashSet<>(a.getRoles());
                    roles.retainAll(aPrime.getRoles());
                    if (roles.isEmpty()) {
                        return false;
                    }
                    boolean ok = true;
                    // tPrime is queued only when aPrime is tau and the tau-closure of tDoublePrime
                    // reaches a Par, or reaches a non-tau step from a term other than tPrime. When
                    // aPrime is not tau, ok stays true and tPrime is not queued.
                    if (aPrime instanceof Tau) {
                        ArrayList<T> todo = new ArrayList<>();
                        HashSet<T> done = new HashSet<>();
                        todo.add(tDoublePrime);
                        while (ok && !todo.isEmpty()) {
                            // Breadth-first walk. The done set stops it on tau-cycles, and
                            // reaching tPrime ends that branch without looking at its reductions.
                            T tAst = todo.remove(0);
                            if (done.contains(tAst)) {
                                continue;
                            }
                            if (tAst instanceof Par) {
                                ok = false;
                                continue;
                            }
                            done.add(tAst);
                            if (!tAst.equals(tPrime)) {
                                for (Reduction<T> rAst : tAst.getReductions()) {
                                    Alpha aAst = rAst.a;
                                    T tAstAst = rAst.t$prime;
                                    if (aAst instanceof Tau) {
                                        todo.add(tAstAst);
                                    } else {
                                        ok = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (!ok) {
                        successors.add(tPrime);
                    }
                }
            }
        }
        return true;
    }

    public static <T extends Term<T>> boolean isChainCoinductively(T t) {
        return new Coinduction<T>(Terms::isChain).test(t);
    }


    /**
     * Deterministic means no label leads to two different targets. The same condition is then
     * required of every successor.
     */
    public static <T extends Term<T>> boolean isDeterministic(T t, Set<T> successors) {
        if (t instanceof Par) {
            Par par = (Par) t;
            // A two-party Par where one side is an Act that the other side has only asynchronously
            // is accepted outright. No successors are queued, so nothing below it is examined.
            if (par.subterms.size() == 2) {
                Term t1 = (Term) par.subterms.get(0);
                Term t2 = (Term) par.subterms.get(1);
                // one of the participants is an action, which occurs only asynchronously in the other.
                if (t1 instanceof Act && t2.hasOnlyAsyncOccurrencesOf((Act) t1)) {
                    return true;
                }
                if (t2 instanceof Act && t1.hasOnlyAsyncOccurrencesOf((Act) t2)) {
                    return true;
                }
            }
        }
        Set<Reduction<T>> reductions = t.getReductions();
        //  1. no two reductions can carry the same label and lead to different subterms
        HashMap<Alpha, T> actionsToTerms = new HashMap<>();
        for (Reduction<T> r : reductions) {
            Alpha a = r.a;
            T tPrime = r.t$prime;
            // The default of tPrime makes the first reduction of a label compare with itself. Only
            // a later reduction with the same label and a target that is not equals() fails. This
            // uses plain equals, not equality up to axioms.
            T tAst = actionsToTerms.getOrDefault(a, tPrime);
            if (!tPrime.equals(tAst)) {
                return false;
            }
            actionsToTerms.put(r.a, r.t$prime);
        }
        // 2. all successors have to be deterministic as well
        successors.addAll(Reductions.getSuccessors(t));
        return true;
    }

    public static <T extends Term<T>> boolean isDeterministicCoinductively(T t) {
        return new Coinduction<T>(Terms::isDeterministic).test(t);
    }

    /**
     * A Par is split into its subterms, and a special Mu is accepted with no successors queued. A
     * non-special Mu falls through to the tau check.
     */
    public static <T extends Term<T>> boolean isDiamond(T t, Set<T> successors) {
        if (t instanceof Par) {
            // t is a parallel composition, so its subterms are checked instead
            successors.addAll(t.getSubterms());
            return true;
        } else if (t instanceof Mu) {
            // a special Mu term is trivially a diamond
            Mu mu = (Mu) t;
            if (mu.isSpecial()) {
                return true;
            }
        }
        // A tau label with several reductions is checked once per reduction, with the same result
        // each time.
        for (Reduction<T> r : Reductions.getReductions(t, r1 -> r1.a instanceof Tau)) {
            // only tau-transitions need to be either tau-neutral or a tau-diamond
            Tau tau = (Tau) r.a;
            // if the tau-transitions with this label are not neutral
            if (!isTauNeutral(t, tau)) {
                // there has to be a tau-diamond for the given transition
                if (!isTauDiamond(t, tau)) {
                    return false;
                }
            }
        }
        // if not already returned, t is a diamond-term, so we can add its successors to 'successors'
        successors.addAll(Reductions.getSuccessors(t));
        return true;
    }

    public static <T extends Term<T>> boolean isDiamondCoinductively(T t) {
        // With debug on, the term that breaks the diamond property is printed to stderr.
        return new Terms.Coinduction<T>(Terms::isDiamond, true).test(t);
    }

    public static <T extends Term<T>> boolean isHeart(T t, Set<T> successors) {
        // when t is a parallel composition, we test the conditions
        // (i) isChainCoinductively holds for all subterms of t, or
        // (ii) isHeartParCoinductively(t) holds
        if (t instanceof Par) {
            // Because of the && short-circuit, the remaining subterms are skipped after the first
            // one that is not a chain, and isHeartPar decides. In the Par case nothing is added to
            // successors.
            boolean ok = true;
            for (T t1 : t.getSubterms()) {
                ok = ok && isChainCoinductively(t1);
            }
            return ok || isHeartParCoinductively(t);
        } else if (t instanceof Mu) {
            // a special Mu term is trivially a "heart"-term
            Mu mu = (Mu) t;
            if (mu.isSpecial()) {
                return true;
            }
        }
        // otherwise t is a "heart"-term if it is a chain, or if every t -tau-> t1' -a-> t1''
        // (a not tau) is matched by some t -a-> t2' where t2' or one of its tau-successors equals t1''
        if (isChainCoinductively(t)) {
            return true;
        }
        for (Reduction<T> r1 : Reductions.getReductions(t, r -> r.a instanceof Tau)) {
            T t1Prime = r1.t$prime;
            for (Reduction<T> r1Prime : Reductions.getReductions(t1Prime, r -> !(r.a instanceof Tau))) {
                Alpha a = r1Prime.a;
                T t1DoublePrime = r1Prime.t$prime;
                // The lambda lets a plain return leave both nested loops. A match is one a-step
                // followed by at most one tau-step; longer tau paths are not followed.
                BooleanSupplier x = () -> {
                    for (Reduction<T> r2 : Reductions.getReductions(t, r -> r.a.equals(a))) {
                        T t2Prime = r2.t$prime;
                        for (Reduction<T> r2Prime : Reductions.getReductions(t2Prime, r -> r.a instanceof Tau)) {
                            T t2DoublePrime = r2Prime.t$prime;
                            if (t1DoublePrime.equalsUpTo(t2DoublePrime, Axiom.values())) {
                                return true;
                            }
                        }
                        if (t1DoublePrime.equalsUpTo(t2Prime, Axiom.values())) {
                            return true;
                        }
                    }
                    return false;
                };
                if(!x.getAsBoolean()) {
                    return false;
                }
            }
        }
        successors.addAll(Reductions.getSuccessors(t));
        return true;
    }

    public static <T extends Term<T>> boolean isHeartCoinductively(T t) {
        return new Terms.Coinduction<T>(Terms::isHeart).test(t);
    }


    /**
     * Same matching rule as isHeart but without the chain shortcut. A Par is split into its
     * subterms, and a special Mu gets no exemption.
     */
    public static <T extends Term<T>> boolean isHeartPar(T t, Set<T> successors) {
        if (t instanceof Par) {
            successors.addAll(t.getSubterms());
            return true;
        }
        for (Reduction<T> r1 : Reductions.getReductions(t, r -> r.a instanceof Tau)) {
            T t1Prime = r1.t$prime;
            for (Reduction<T> r1Prime : Reductions.getReductions(t1Prime, r -> !(r.a instanceof Tau))) {
                Alpha a = r1Prime.a;
                T t1DoublePrime = r1Prime.t$prime;
                BooleanSupplier x = () -> {
                    for (Reduction<T> r2 : Reductions.getReductions(t, r -> r.a.equals(a))) {
                        T t2Prime = r2.t$prime;
                        for (Reduction<T> r2Prime : Reductions.getReductions(t2Prime, r -> r.a instanceof Tau)) {
                            T t2DoublePrime = r2Prime.t$prime;
                            if (t1DoublePrime.equalsUpTo(t2DoublePrime, Axiom.values())) {
                                return true;
                            }
                        }
                        if (t1DoublePrime.equalsUpTo(t2Prime, Axiom.values())) {
                            return true;
                        }
                    }
                    return false;
                };
                if(!x.getAsBoolean()) {
                    return false;
                }
            }
        }
        successors.addAll(Reductions.getSuccessors(t));
        return true;
    }

    public static <T extends Term<T>> boolean isHeartParCoinductively(T t) {
        return new Terms.Coinduction<T>(Terms::isHeartPar).test(t);
    }

    /**
     * Every reduction labelled tau must lead back to t up to all axioms. The result is true when t
     * has no such reduction.
     */
    public static <T extends Term<T>> boolean isTauNeutral(T t, Tau tau) {
        for (Reduction<T> r : Reductions.getReductions(t, r1 -> r1.a.equals(tau))) {
            T tPrime = r.t$prime;
            if (!t.equalsUpTo(tPrime, Axiom.values())) {
                return false;
            }
        }
        return true;
    }

    /**
     * For each t -tau-> t1' and every other reduction t -a2-> t2', the two steps must be closed by
     * one of the rules below. r1 itself is skipped, so a term whose only reduction is this tau
     * passes.
     */
    public static <T extends Term<T>> boolean isTauDiamond(T t, Tau tau) {
        for (Reduction<T> r1 : Reductions.getReductions(t, r -> r.a.equals(tau))) {
            Alpha a1 = r1.a;
            T t1Prime = r1.t$prime;
            for (Reduction<T> r2 : t.getReductions()) {
                Alpha a2 = r2.a;
                T t2Prime = r2.t$prime;
                if (r1.equals(r2)) {
                    continue;
                }
                // Once eq is set, the later checks are guarded by !eq and skip their comparisons.
                boolean eq = false;
                // get all t1'' such that t1' -a2-> t1''
                Set<T> s1 = Reductions.getSuccessors(t1Prime, r -> r.a.equals(a2));
                // get all t2'' such that t2' -a1-> t2''
                Set<T> s2 = Reductions.getSuccessors(t2Prime, r -> r.a.equals(a1));
                Axiom[] axioms = Axiom.values();
                // if a2 is tau and t1' = t2', then the condition is met.
                if (a2 instanceof Tau && t1Prime.equalsUpTo(t2Prime, axioms)) {
                    eq = true;
                }
                // if t2' = t1'', then the condition is met.
                for (T t1DoublePrime : s1) {
                    if (!eq && t1DoublePrime.equalsUpTo(t2Prime, axioms)) {
                        eq = true;
                    }
                }
                // if a2 is tau and some term in s2 equals t1', then the condition is met.
                for (T t2DoublePrime : s2) {
                    if (!eq && a2 instanceof Tau && t2DoublePrime.equalsUpTo(t1Prime, axioms)) {
                        eq = true;
                    }
                }
                // if t1'' = t2'', then the condition is met.
                for (T t1DoublePrime : s1) {
                    for (T t2DoublePrime : s2) {
                        if (!eq && t1DoublePrime.equalsUpTo(t2DoublePrime, axioms)) {
                            eq = true;
                        }
                    }
                }
                if (!eq) {
                    return false;
                }
            }
        }
        return true;
    }

}
