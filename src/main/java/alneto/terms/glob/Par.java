/*
 * Projects a global parallel composition by projecting each subterm in iteration order and
 * wrapping the results in a local parallel node.
 */
package alneto.terms.glob;

import java.util.ArrayList;
import java.util.List;

import alneto.terms.Role;
import alneto.terms.loc.Loc;

public class Par extends alneto.terms.Par<Glob> implements Glob {
    public Par(List<Glob> l) {
        super(l);
    }

    @Override
    public Loc project(Role r) {
        ArrayList<Loc> l = new ArrayList<>();
        // Each branch is projected onto the same role, so the local node has as many branches as
        // the global one.
        for (Glob g: subterms) {
            l.add(g.project(r));
        }
        return new alneto.terms.loc.Par(l);
    }

    @Override
    public Glob cast() {
        return this;
    }
}
