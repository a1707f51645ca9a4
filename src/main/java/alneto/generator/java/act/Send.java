/*
 * Wraps a local send action and joins its p, q and l fields after send_ with underscores to make a
 * method name.
 */
package alneto.generator.java.act;

public class Send {

    public final alneto.terms.loc.act.Send send;

    public Send(alneto.terms.loc.act.Send send) {
        this.send = send;
    }

    public String toMethodName() {
        return "send_" + send.p + "_" + send.q + "_" + send.l;
    }
}
