/*
 * Projects a global sequence by projecting each step in iteration order and wrapping the results
 * in a local sequence.
 */
package alneto.terms.glob;

import java.util.ArrayList;
import java.util.List;

import alneto.terms.Role;
import alneto.terms.loc.Loc;

public class Seq extends alneto.terms.Seq<Glob> implements Glob {
    public Seq(List<Glob> l) {
        super(l);
    }

    @Override
    public Loc project(Role r) {
        ArrayList<Loc> l = new ArrayList<>();
        // The order of the steps is kept, so the local sequence runs its projected steps in the
        // same order as the global one.
        for (Glob g: subterms) {
            l.add(g.project(r));
        }
        return new alneto.terms.loc.Seq(l);
    }

    @Override
    public Glob cast() {
        return this;
    }
}
