/*
 * A silent local step that a role takes for a communication between p and q when it is neither of
 * them. It counts as a Tau, prints to mCRL2 as tau, and reduces once to One. Equality uses both
 * roles, so silent steps for different pairs stay distinct as terms.
 */
package alneto.terms.loc.act;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import alneto.terms.Act;
import alneto.terms.Reduction;
import alneto.terms.Role;
import alneto.terms.Tau;
import alneto.terms.loc.Loc;
import alneto.terms.loc.One;

public class Epsi extends Act<Loc> implements Tau, Loc {
    public final Role p;
    public final Role q;

    public Epsi(Role p, Role q) {
        this.p = p;
        this.q = q;
    }

    @Override
    public Loc cast() {
        return this;
    }

    @Override
    public Set<Reduction<Loc>> getReductions() {
        // Like the other actions, it acts as its own label and leaves a new One behind.
        LinkedHashSet<Reduction<Loc>> s = new LinkedHashSet<>();

        Epsi t = this;
        Epsi a = this;
        One tPrime = new One();
        Reduction<Loc> r = new Reduction<>(t, a, tPrime);
        s.add(r);

        return s;
    }

    @Override
    public Set<Role> getRoles() {
        // If p equals q, the set has a single element.
        HashSet<Role> s = new HashSet<>();
        s.add(p);
        s.add(q);
        return s;
    }

    @Override
    public String toMCRL2(String procPrefix) {
        // The name is the same whatever the roles are, so silent steps for different pairs cannot
        // be told apart in the mCRL2 output.
        return "tau";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Epsi epsi = (Epsi) o;
        return Objects.equals(p, epsi.p) && Objects.equals(q, epsi.q);
    }

    @Override
    public int hashCode() {
        return Objects.hash(p, q);
    }

    @Override
    public String toString() {
        // For roles that print as a and b, this gives <a,b>.
        return "<" + p + "," + q + ">";
    }
}
