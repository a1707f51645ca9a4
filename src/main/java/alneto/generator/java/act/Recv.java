/*
 * Wraps a local receive action term for the Java generator.
 */
package alneto.generator.java.act;

public class Recv {

    public final alneto.terms.loc.act.Recv recv;

    public Recv(alneto.terms.loc.act.Recv recv) {
        this.recv = recv;
    }
}
