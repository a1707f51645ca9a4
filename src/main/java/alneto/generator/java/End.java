/*
 * Emits the terminal state for a role: an interface whose only method, end(), runs an empty use
 * block and leads to no further state, so generation goes no deeper.
 */
package alneto.generator.java;

import java.util.Map;
import java.util.Set;

import alneto.terms.Role;

public class End implements API {

    @Override
    public String generate(Role r, SerialNumbers serialNumbers, Map<String, API> mus, Set<API> done) {
        if (done.contains(this)) {
            return "";
        }
        done.add(this);

        StringBuilder b = new StringBuilder();
        b.append("public interface ").append(getInterfaceName(r, serialNumbers)).append(" { void end(); }");
        b.append(System.lineSeparator());
        b.append("private class ").append(getInterfaceName(r, serialNumbers)).append("$impl extends State implements ").append(getInterfaceName(r, serialNumbers)).append(" {");
        b.append(System.lineSeparator());
        b.append("private ").append(getInterfaceName(r, serialNumbers)).append("$impl(java.util.Map<String, Object> continuations) { super(").append(r).append(".resources, continuations); }");
        b.append(System.lineSeparator());
        b.append("public void end() { use(() -> {}); }");
        b.append(System.lineSeparator());
        b.append("}");
        return b.toString();
    }

    /**
     * Every End equals every other and hashes to 0, so all ends share one serial and, within one
     * done set, are emitted once.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof End;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
