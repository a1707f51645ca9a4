/*
 * Represents a named variable as a leaf term with no reductions, actions, subterms, roles or mus.
 * Its only content is vName, which drives binding, equality, hashing, printing and the mCRL2
 * process name. The transforming methods return cast() and build nothing new, and bind swaps the
 * variable for the term that spec maps its name to.
 */
package alneto.terms;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class Var<T extends Term<T>> implements Term<T> {

	public final String vName;

	public Var(String vName) {
		this.vName = vName;
	}

	@Override
	public T alphaConvert() {
		return cast();
	}

	@Override
	public T bind(Map<String, T> spec) {
		// A name absent from spec leaves cast() in place; since containsKey is checked rather than
		// the value, a name mapped to null yields null.
		return spec.containsKey(vName) ? spec.get(vName) : cast();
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
		return this.vName.equals(vName);
	}

	@Override
	public Set<Act<T>> getActs() {
		return Collections.emptySet();
	}

	@Override
	public Set<T> getEqualsUpTo(List<Axiom> axioms) {
		LinkedHashSet<T> s = new LinkedHashSet<>();
		s.add(cast());
		return s;
	}

	@Override
	public Set<T> getFreeVars() {
		HashSet<T> s = new HashSet<>();
		s.add(cast());
		return s;
	}

	@Override
	public Set<Mu<T>> getMus() {
		return Collections.emptySet();
	}

	@Override
	public Set<Reduction<T>> getReductions() {
		// With no reductions, the Terms checks that collect successors add none for a variable.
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
        LinkedHashSet<String> s = new LinkedHashSet<>();
        s.add(vName);
        return s;
    }

    @Override
    public boolean hasNoOccurrencesOfOne() {
        return true;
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
        return false;
    }

    @Override
    public boolean isGuarded() {
        // A bare variable counts as unguarded and as neither final nor able to terminate.
        return false;
    }

    @Override
    public T simplify() {
        return cast();
    }

    @Override
    public String toMCRL2(String procPrefix) {
        // For example, prefix "P" and vName "X" give "P_X".
        return procPrefix + "_" + vName;
    }

    @Override
    public T unfold() {
        return cast();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass makes two different Var subclasses with the same vName unequal.
        if (o == null || getClass() != o.getClass()) return false;
        Var var = (Var) o;
        return Objects.equals(vName, var.vName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vName);
    }

    @Override
    public String toString() {
        return vName;
    }

}
