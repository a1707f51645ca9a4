/*
 * Builds local term nodes for generic code that only holds a TermFactory of Loc; each call returns
 * a new node of this package's own subclass.
 */
package alneto.terms.loc;

import java.util.List;

import alneto.terms.TermFactory;

public class LocFactory implements TermFactory<Loc> {
    /**
     * The private constructor makes this the only instance, and Loc.getFactory returns it.
     */
    public static final LocFactory instance = new LocFactory();
    private LocFactory() {}

    @Override
    public Alt makeAlt(List<Loc> l) {
        return new Alt(l);
    }

    @Override
    public Mu makeMu(String v, Loc t) {
        return new Mu(v, t);
    }

    @Override
    public One makeOne() {
        return new One();
    }

    @Override
    public Par makePar(List<Loc> l) {
        return new Par(l);
    }

    @Override
    public Seq makeSeq(List<Loc> l) {
        return new Seq(l);
    }

    @Override
    public Var makeVar(String v) {
        return new Var(v);
    }
}
