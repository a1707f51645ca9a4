/*
 * A local term builds new nodes through the shared LocFactory instance.
 */
package alneto.terms.loc;

import alneto.terms.Term;
import alneto.terms.TermFactory;

public interface Loc extends Term<Loc> {
    @Override
    default TermFactory<Loc> getFactory() {
        return LocFactory.instance;
    }
}
