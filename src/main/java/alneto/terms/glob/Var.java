/*
 * A variable projects to a local variable with the same name for every role, so it still matches
 * its enclosing Mu.
 */
package alneto.terms.glob;

import alneto.terms.Role;
import alneto.terms.loc.Loc;

public class Var extends alneto.terms.Var<Glob> implements Glob {
    public Var(String v) {
        super(v);
    }

    @Override
    public Loc project(Role r) {
        return new alneto.terms.loc.Var(vName);
    }

    @Override
    public Glob cast() {
        return this;
    }
}
