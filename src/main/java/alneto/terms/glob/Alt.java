/*
 * Projects a global choice onto one role by projecting each subterm in iteration order and
 * wrapping the results in a local choice node.
 */
package alneto.terms.glob;

import java.util.ArrayList;
import java.util.List;

import alneto.terms.Role;
import alneto.terms.loc.Loc;

public class Alt extends alneto.terms.Alt<Glob> implements Glob {
    public Alt(List<Glob> l) {
        super(l);
    }

    @Override
    public Loc project(Role r) {
        ArrayList<Loc> l = new ArrayList<>();
        // Each branch is projected separately, so the local choice keeps one branch per global
        // branch, even when a branch does nothing for this role.
        for (Glob g: subterms) {
            l.add(g.project(r));
        }
        return new alneto.terms.loc.Alt(l);
    }

    @Override
    public Glob cast() {
        return this;
    }
}
