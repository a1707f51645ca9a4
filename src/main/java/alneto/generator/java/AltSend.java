/*
 * Generates code for a choice among sends. The interface has one method per branch, and the caller
 * picks a branch by which method it calls, passing a payload and a callback. The implementation
 * writes the message to the buffer between sender and receiver, then hands the callback a state
 * for that branch's continuation. Sends and continuations are parallel lists indexed by branch,
 * and continuations are generated after this node.
 */
package alneto.generator.java;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import alneto.generator.java.act.Send;
import alneto.terms.Role;

public class AltSend implements API {

    /**
     * sends.get(i) and continuations.get(i) form branch i, and both constructors add to the two
     * lists together.
     */
    private final List<Send> sends = new ArrayList<>();
    private final List<API> continuations = new ArrayList<>();

    AltSend(Send send, API continuation) {
        this.sends.add(send);
        this.continuations.add(continuation);
    }

    AltSend(List<AltSend> altSends) {
        for (AltSend l: altSends) {
            this.sends.addAll(l.sends);
            this.continuations.addAll(l.continuations);
        }
    }

    @Override
    public String generate(Role r, SerialNumbers serialNumbers, Map<String, API> mus, Set<API> done) {
        if (done.contains(this)) {
            return "";
        }
        done.add(this);

        StringBuilder b = new StringBuilder();

        b.append("public interface ").append(getInterfaceName(r, serialNumbers)).append(" { ");

        // Method names come from toMethodName, and an empty payload type becomes Object.
        for (int i = 0; i < sends.size(); i++) {
            Send send = sends.get(i);
            API continuation = continuations.get(i);

            b.append(System.lineSeparator());
            b.append("void ").append(send.toMethodName()).append("(")
                    .append(send.send.y.isEmpty() ? "Object" : send.send.y)
                    .append(" payl, ")
                    .append("SendContinuation<").append(continuation.getInterfaceName(r, serialNumbers)).append("> c").append(");");
        }

        b.append(System.lineSeparator());
        b.append("}");

        b.append(System.lineSeparator());
        b.append("private class ").append(getInterfaceName(r, serialNumbers)).append("$impl extends State implements ")
                .append(getInterfaceName(r, serialNumbers))
                .append(" { ");

        b.append(System.lineSeparator());
        b.append("private ").append(getInterfaceName(r, serialNumbers)).append("$impl(java.util.Map<String, Object> continuations)")
                .append(" { super(").append(r).append(".resources, continuations); }");

        for (int i = 0; i < sends.size(); i++) {
            Send send = sends.get(i);
            API continuation = continuations.get(i);

            b.append(System.lineSeparator());
            b.append("public void ").append(send.toMethodName()).append("(")
                    .append(send.send.y.isEmpty() ? "Object" : send.send.y)
                    .append(" payl, ")
                    .append("SendContinuation<").append(continuation.getInterfaceName(r, serialNumbers)).append("> c").append(") {");

            b.append(System.lineSeparator());
            b.append("use(() ->  {");
            // The generated body passes p's send monitor, q's receive monitor and the p-to-q
            // buffer a Message made of sender p, receiver q, label l, type name and payload. It
            // then runs c with a new state for the continuation.
            b.append("_send(").append(send.send.p).append(".sendMonitor, ").append(send.send.q).append(".recvMonitor, ")
                    .append(Session.toBufferName(send.send.p, send.send.q))
                    .append(", new Message(\"").append(send.send.p).append("\", \"").append(send.send.q).append("\", \"").append(send.send.l).append("\", \"")
                    .append(send.send.y.isEmpty() ? "Object" : send.send.y)
                    .append("\", payl)");
            b.append("); ");
            b.append("c.run(new ").append(continuation.getInterfaceName(r, serialNumbers)).append("$impl(continuations)").append("); });");
            b.append(System.lineSeparator());
            b.append("}");
        }
        b.append("}");

        // Each continuation is generated after this node's class, sharing done, so a continuation
        // already emitted contributes an empty string.
        for (API continuation: continuations) {
            b.append(System.lineSeparator());
            b.append(continuation.generate(r, serialNumbers, mus, done));
        }
        return b.toString();
    }

    /**
     * Equality is element-wise over both lists, so equal send choices get one serial and one
     * emitted interface.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        AltSend altSend = (AltSend) o;
        return Objects.equals(sends, altSend.sends) && Objects.equals(continuations, altSend.continuations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sends, continuations);
    }
}
