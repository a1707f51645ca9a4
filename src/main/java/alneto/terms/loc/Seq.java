/*
 * The local sequence node; it only adds the Loc typing to the generic sequence term.
 */
package alneto.terms.loc;

import java.util.List;

public class Seq extends alneto.terms.Seq<Loc> implements Loc {
    public Seq(List<Loc> l) {
        super(l);
    }

    @Override
    public Loc cast() {
        return this;
    }
}
