/*
 * The local choice node; it only adds the Loc typing to the generic choice term.
 */
package alneto.terms.loc;

import java.util.List;

public class Alt extends alneto.terms.Alt<Loc> implements Loc {
    public Alt(List<Loc> l) {
        super(l);
    }

    @Override
    public Loc cast() {
        return this;
    }
}
