/*
 * A global communication from role p to role q with label l and payload y. Projection gives a send
 * for p, a receive for q, and a silent step naming both roles for any other role. As a term it has
 * one reduction, labelled by itself, that leads to the empty term One. Equality and hashing use
 * all four fields, so communications that differ only in payload are distinct.
 */
package alneto.terms.glob.act;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import alneto.terms.Act;
import alneto.terms.Reduction;
import alneto.terms.Role;
import alneto.terms.glob.Glob;
import alneto.terms.glob.One;
import alneto.terms.loc.Loc;
import alneto.terms.loc.act.Send;

public class Comm extends Act<Glob> implements Glob {
    public final Role p;
    public final Role q;
    public final String l;
    public final String y;

    public Comm(Role p, Role q, String l, String y) {
        this.p = p;
        this.q = q;
        this.l = l;
        this.y = y;
    }

    @Override
    public Loc project(Role r) {
        // Example: projecting a->b onto a gives Send, onto b gives Recv, and onto c gives
        // Epsi(a,b).
        if (p.equals(r) && !q.equals(r)) {
            return new Send(p, q, l, y);
        } else if (!p.equals(r) && q.equals(r)) {
            return new alneto.terms.loc.act.Recv(p, q, l, y);
        } else if (!p.equals(r) && !q.equals(r)) {
            return new alneto.terms.loc.act.Epsi(p, q);
        } else {
            // This branch is reached only when r equals both p and q, so a communication from a
            // role to itself has no projection onto that role.
            throw new IllegalStateException();
        }
    }

    @Override
    public Glob cast() {
        return this;
    }

    @Override
    public Set<Reduction<Glob>> getReductions() {
        // The term acts as its own action and leaves a new One behind, so there is exactly one
        // reduction.
        LinkedHashSet<Reduction<Glob>> s = new LinkedHashSet<>();

        Comm t = this;
        Comm a = this;
        One tPrime = new One();
        Reduction<Glob> r = new Reduction<>(t, a, tPrime);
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
        // Dots in the payload become underscores. If p and q print as a and b, l is m and y is
        // x.v, the result is comm_a_b_m_x_v.
        return "comm_" + p + "_" + q + "_" + l + "_" + y.replace('.', '_');
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Comm comm = (Comm) o;
        return Objects.equals(p, comm.p) && Objects.equals(q, comm.q) && Objects.equals(l, comm.l) && Objects.equals(y, comm.y);
    }

    @Override
    public int hashCode() {
        return Objects.hash(p, q, l, y);
    }

    @Override
    public String toString() {
        String s = p + "->" + q;
        // The label appears only when it is non-empty, and the payload only when the label is also
        // present: a->b, a->b:m or a->b:m(x).
        if (!l.isEmpty()) {
            s += ":" + l;
            if (!y.isEmpty()) {
                s += "(" + y + ")";
            }
        }
        return s;
    }
}
