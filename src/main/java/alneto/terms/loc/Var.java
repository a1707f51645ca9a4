/*
 * A local recursion variable; it only adds the Loc typing to the generic variable term.
 */
package alneto.terms.loc;

public class Var extends alneto.terms.Var<Loc> implements Loc {
    public Var(String v) {
        super(v);
    }

    @Override
    public Loc cast() {
        return this;
    }
}
