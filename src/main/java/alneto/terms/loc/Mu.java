/*
 * The local recursion binder; it only adds the Loc typing to the generic recursion term.
 */
package alneto.terms.loc;

public class Mu extends alneto.terms.Mu<Loc> implements Loc {
    public Mu(String v, Loc t) {
        super(v, t);
    }

    @Override
    public Loc cast() {
        return this;
    }
}
