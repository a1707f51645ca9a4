/*
 * The local action in which role p sends message l with payload y to role q; it is what Comm
 * projects to for p. It has one reduction, labelled by itself, that leads to One. Its mCRL2 name
 * lists the roles, label and payload, and equality and hashing use all four fields.
 */
package alneto.terms.loc.act;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import alneto.terms.Act;
import alneto.terms.Reduction;
import alneto.terms.Role;
import alneto.terms.loc.Loc;
import alneto.terms.loc.One;

public class Send extends Act<Loc> implements Loc {
    public final Role p;
    public final Role q;
    public final String l;
    public final String y;

    public Send(Role p, Role q, String l, String y) {
        this.p = p;
        this.q = q;
        this.l = l;
        this.y = y;
    }

    @Override
    public Loc cast() {
        return this;
    }

    @Override
    public Set<Reduction<Loc>> getReductions() {
        // The term acts as its own action and leaves a new One behind, so there is exactly one
        // reduction.
        LinkedHashSet<Reduction<Loc>> s = new LinkedHashSet<>();

        Send t = this;
        Send a = this;
        One tPrime = new One();
        Reduction<Loc> r = new Reduction<>(t, a, tPrime);
        s.add(r);

        return s;
    }

    @Override
    public Set<Role> getRoles() {
        // Both ends of the message are reported, so the sender is not the only role in the set; if
        // p equals q, the set has one element.
        HashSet<Role> s = new HashSet<>();
        s.add(p);
        s.add(q);
        return s;
    }

    @Override
    public String toMCRL2(String procPrefix) {
        // Dots in the payload become underscores. If p and q print as a and b, l is m and y is
        // x.v, the result is send_a_b_m_x_v.
        return "send_" + p + "_" + q + "_" + l + "_" + y.replace('.', '_');
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Send send = (Send) o;
        return Objects.equals(p, send.p) && Objects.equals(q, send.q) && Objects.equals(l, send.l) && Objects.equals(y, send.y);
    }

    @Override
    public int hashCode() {
        return Objects.hash(p, q, l, y);
    }

    @Override
    public String toString() {
        String s;
        // The exclamation mark marks a send. The label appears only when it is non-empty, and the
        // payload only when the label is also present: [a,b]!m(x).
        s = "[" + p + "," + q + "]!";
        if (!l.isEmpty()) {
            s += l;
            if (!y.isEmpty()) {
                s += "(" + y + ")";
            }
        }
        return s;
    }
}
