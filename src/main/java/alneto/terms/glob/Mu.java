/*
 * Projects a global recursion by keeping its variable name and projecting only its body.
 */
package alneto.terms.glob;

import alneto.terms.Role;
import alneto.terms.loc.Loc;

public class Mu extends alneto.terms.Mu<Glob> implements Glob {
    public Mu(String v, Glob t) {
        super(v, t);
    }

    @Override
    public Loc project(Role r) {
        // Because the name is kept, any Var in the body that refers to this binder still matches
        // the local Mu after projection.
        Loc lBody = tBody.project(r);
        return new alneto.terms.loc.Mu(vName, lBody);
    }

    @Override
    public Glob cast() {
        return this;
    }
}
