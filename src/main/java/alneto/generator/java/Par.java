/*
 * Generates a parallel split. The par method takes one callback per branch, and its implementation
 * forks each branch with a new state for that branch's continuation. All branches share the
 * caller's continuations map. After this node's own code, each branch's continuation is generated
 * depth first, sharing naming and the done set.
 */
package alneto.generator.java;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import alneto.terms.Role;

public class Par implements API {

    private final List<API> continuations = new ArrayList<>();

    public Par(List<API> continuations) {
        this.continuations.addAll(continuations);
    }

    @Override
    public String generate(Role r, SerialNumbers serialNumbers, Map<String, API> mus, Set<API> done) {
        if (done.contains(this)) {
            return "";
        }
        done.add(this);

        StringBuilder b = new StringBuilder()
                .append("public interface ").append(getInterfaceName(r, serialNumbers)).append(" { ");
        b.append(System.lineSeparator());
        b.append("void par(");
        for (int i = 0; i < continuations.size(); i++) {
            API continuation = continuations.get(i);
            // Asking for each branch's name here fixes its serial before the branches are
            // generated.
            b.append("Continuation<").append(continuation.getInterfaceName(r, serialNumbers)).append("> c").append(i).append(", ");
        }
        // Removes the trailing ", ", which assumes at least one branch.
        b.delete(b.length() - 2, b.length())
                .append(");");
        b.append(System.lineSeparator());
        b.append("}");

        b.append(System.lineSeparator());
        b.append("private class ").append(getInterfaceName(r, serialNumbers)).append("$impl extends State implements ")
                .append(getInterfaceName(r, serialNumbers))
                .append(" {");

        b.append(System.lineSeparator());
        b.append("private ").append(getInterfaceName(r, serialNumbers)).append("$impl(java.util.Map<String, Object> continuations)")
                .append(" { super(").append(r).append(".resources, continuations); }");

        b.append(System.lineSeparator());
        b.append("public void par(");
        for (int i = 0; i < continuations.size(); i++) {
            API continuation = continuations.get(i);
            b.append("Continuation<").append(continuation.getInterfaceName(r, serialNumbers)).append("> c").append(i).append(", ");
        }
        b.delete(b.length() - 2, b.length());
        b.append(") {");
        b.append(System.lineSeparator());
        b.append("use(() -> { ");
        for (int i = 0; i < continuations.size(); i++) {
            API continuation = continuations.get(i);

            b.append(System.lineSeparator());
            // Each branch goes through the role's fork with its own callback, c0, c1, …, in branch
            // order, and every branch gets the same continuations map.
            b.append(r).append(".fork(() -> c").append(i).append(".run(new ").append(continuation.getInterfaceName(r, serialNumbers)).append("$impl(continuations)").append("));");
        }
        b.append(System.lineSeparator());
        b.append(" });");
        b.append(System.lineSeparator());

        b.append("}");
        b.append(System.lineSeparator());
        b.append("}");

        // Branch continuations are generated in order, and a branch equal to one already emitted
        // adds an empty string.
        for (API continuation : continuations) {
            b.append(System.lineSeparator());
            b.append(continuation.generate(r, serialNumbers, mus, done));
        }
        return b.toString();
    }

    /**
     * Equality is order-sensitive over the branch list, so the same branches in another order form
     * a different node with its own serial.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Par par = (Par) o;
        return Objects.equals(continuations, par.continuations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(continuations);
    }
}
