/*
 * A global term can be projected onto a role as a local term, and builds new nodes through the
 * shared GlobFactory.
 */
package alneto.terms.glob;

import alneto.terms.Role;
import alneto.terms.Term;
import alneto.terms.TermFactory;
import alneto.terms.loc.Loc;

public interface Glob extends Term<Glob> {
    Loc project(Role r);

    @Override
    default TermFactory<Glob> getFactory() {
        return GlobFactory.instance;
    }
}
