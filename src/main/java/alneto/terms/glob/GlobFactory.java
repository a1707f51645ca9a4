/*
 * Builds global term nodes for generic code that only holds a TermFactory of Glob; each call
 * returns a new node of this package's own subclass.
 */
package alneto.terms.glob;

import java.util.List;

import alneto.terms.TermFactory;

public class GlobFactory implements TermFactory<Glob> {
    /**
     * The private constructor makes this the only instance, and Glob.getFactory returns it.
     */
    public static final GlobFactory instance = new GlobFactory();
    private GlobFactory() {}

    @Override
    public Alt makeAlt(List<Glob> l) {
        return new Alt(l);
    }

    @Override
    public One makeOne() {
        return new One();
    }

    @Override
    public Mu makeMu(String v, Glob t) {
        return new Mu(v, t);
    }

    @Override
    public Par makePar(List<Glob> l) {
        return new Par(l);
    }

    @Override
    public Seq makeSeq(List<Glob> l) {
        return new Seq(l);
    }

    @Override
    public Var makeVar(String v) {
        return new Var(v);
    }
}
