/*
 * The local empty term; it is what every local action reduces to.
 */
package alneto.terms.loc;

public class One extends alneto.terms.One<Loc> implements Loc {
    public One() {}

    @Override
    public Loc cast() {
        return this;
    }
}
