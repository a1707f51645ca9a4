/*
 * The empty global term projects to a new empty local term, whatever the role.
 */
package alneto.terms.glob;

import alneto.terms.Role;
import alneto.terms.loc.Loc;

public class One extends alneto.terms.One<Glob> implements Glob {
    public One() {}

    @Override
    public Loc project(Role r) {
        return new alneto.terms.loc.One();
    }

    @Override
    public Glob cast() {
        return this;
    }
}
