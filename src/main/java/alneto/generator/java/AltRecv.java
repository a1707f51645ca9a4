/*
 * Generates code for a choice among receives. A recv method takes one typed callback per branch,
 * and its implementation takes one message from the branches' buffers and passes it to the
 * callback whose sender, label and type match. Branches are kept as parallel lists in which index
 * i pairs a receive with its continuation. Each continuation's code is appended after this node's
 * own.
 */
package alneto.generator.java;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import alneto.generator.java.act.Recv;
import alneto.terms.Role;

public class AltRecv implements API {

    /**
     * recvs.get(i) and continuations.get(i) form branch i, and both constructors grow the two
     * lists together.
     */
    private final List<Recv> recvs = new ArrayList<>();
    private final List<API> continuations = new ArrayList<>();

    AltRecv(Recv recv, API continuation) {
        this.recvs.add(recv);
        this.continuations.add(continuation);
    }

    /**
     * Concatenates the branch lists of the given nodes in order, so branch numbers c0, c1, …
     * follow the alternative's subterm order.
     */
    AltRecv(List<AltRecv> altRecvs) {
        for (AltRecv l: altRecvs) {
            this.recvs.addAll(l.recvs);
            this.continuations.addAll(l.continuations);
        }
    }

    @Override
    public String generate(Role r, SerialNumbers serialNumbers, Map<String, API> mus, Set<API> done) {
        // A node that is reached again through sharing or recursion, or an equal node, is emitted
        // only once; later calls return an empty string.
        if (done.contains(this)) {
            return "";
        }
        done.add(this);

        StringBuilder b = new StringBuilder()
                .append("public interface ").append(getInterfaceName(r, serialNumbers)).append(" { ");
        b.append(System.lineSeparator());
        b.append("void recv(");
        for (int i = 0; i < recvs.size(); i++) {
            Recv recv = recvs.get(i);
            API continuation = continuations.get(i);
            // An empty payload type is written as Object. Asking for the continuation's name here
            // fixes its serial before that continuation is generated.
            b.append("RecvContinuation<")
                    .append(recv.recv.y.isEmpty() ? "Object" : recv.recv.y)
                    .append(", ").append(continuation.getInterfaceName(r, serialNumbers)).append("> c").append(i).append(", ");
        }
        // Strips the ", " after the last parameter, which assumes there is at least one branch.
        b.delete(b.length() - 2, b.length())
                .append(");");
        b.append(System.lineSeparator());
        b.append("}");

        b.append(System.lineSeparator());
        b.append("private class ").append(getInterfaceName(r, serialNumbers)).append("$impl extends State implements ")
                .append(getInterfaceName(r, serialNumbers))
                .append(" { ");

        b.append(System.lineSeparator());
        b.append("private ").append(getInterfaceName(r, serialNumbers)).append("$impl(java.util.Map<String, Object> continuations)")
                .append(" { super(").append(r).append(".resources, continuations); }");

        b.append(System.lineSeparator());
        b.append("public void recv(");
        for (int i = 0; i < recvs.size(); i++) {
            Recv recv = recvs.get(i);
            API continuation = continuations.get(i);
            b.append("RecvContinuation<")
                    .append(recv.recv.y.isEmpty() ? "Object" : recv.recv.y)
                    .append(", ").append(continuation.getInterfaceName(r, serialNumbers)).append("> c").append(i).append(", ");
        }
        b.delete(b.length() - 2, b.length());
        b.append(") {");

        b.append(System.lineSeparator());
        b.append("use(() ->  {");
        // The generated call gets the role's receive monitor and one buffer name per branch, in
        // branch order.
        b.append("var message = _recv(").append(r).append(".recvMonitor, ");
        for (Recv recv : recvs) {
            b.append(Session.toBufferName(recv.recv.p, recv.recv.q)).append(", ");
        }
        b.delete(b.length() - 2, b.length()).append("); ");
        for (int i = 0; i < recvs.size(); i++) {
            Recv recv = recvs.get(i);
            API continuation = continuations.get(i);

            b.append(System.lineSeparator());
            // Sender, label and type are compared as strings. There is no else branch, so a
            // message that matches no branch runs no callback.
            b.append("if (message.p.equals(\"").append(recv.recv.p).append("\")")
                    .append(" && message.lab.equals(\"").append(recv.recv.l).append("\")")
                    .append(" && message.type.equals(\"").append(recv.recv.y.isEmpty() ? "Object" : recv.recv.y).append("\")")
                    .append(") {");
            b.append(System.lineSeparator());
            // The callback gets the payload cast to the branch's type and a new state for the
            // continuation that carries the same continuations map.
            b.append("c").append(i).append(".run((").append(recv.recv.y.isEmpty() ? "Object" : recv.recv.y).append(")")
                    .append(" message.payl, ")
                    .append("new ").append(continuation.getInterfaceName(r, serialNumbers)).append("$impl(continuations)")
                    .append(");");
            b.append(System.lineSeparator());
            b.append("}");
        }
        b.append(System.lineSeparator());
        b.append("});");
        b.append(System.lineSeparator());
        b.append("}");
        b.append(System.lineSeparator());

        b.append("}");

        // Continuations are generated depth first after this node, sharing serialNumbers, mus and
        // done.
        for (int i = 0; i < recvs.size(); i++) {
            API continuation = continuations.get(i);
            b.append(System.lineSeparator());
            b.append(continuation.generate(r, serialNumbers, mus, done));
        }

        return b.toString();
    }

    /**
     * Structural equality over both lists, using the action classes' own equals, lets
     * SerialNumbers and done treat equal subtrees as one node.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        AltRecv altRecv = (AltRecv) o;
        return Objects.equals(recvs, altRecv.recvs) && Objects.equals(continuations, altRecv.continuations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(recvs, continuations);
    }
}
