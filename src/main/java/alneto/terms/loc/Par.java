/*
 * The local parallel node; it only adds the Loc typing to the generic parallel term.
 */
package alneto.terms.loc;

import java.util.List;

public class Par extends alneto.terms.Par<Loc> implements Loc {
    public Par(List<Loc> l) {
        super(l);
    }

    @Override
    public Loc cast() {
        return this;
    }
}
