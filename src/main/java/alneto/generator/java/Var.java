/*
 * Generates, for one role, the state interface and its State-based implementation for a recursion
 * variable. The body's API is looked up by variable name in mus, and its interface name types the
 * continuation, the state produced by mu_, the recursive call and unf. Because equality is by
 * name, the done set lets each variable be emitted only once per traversal.
 */
package alneto.generator.java;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import alneto.terms.Role;

public class Var implements API {

    private final String vName;

    public Var(String vName) {
        this.vName = vName;
    }

    @Override
    public String generate(Role r, API.SerialNumbers serialNumbers, Map<String, API> mus, Set<API> done) {
        // Returns an empty string on a repeat visit; since equals compares names, a different Var
        // object with the same name also counts as done.
        if (done.contains(this)) {
            return "";
        }
        done.add(this);

        StringBuilder b = new StringBuilder();
        // The API bound to this name in mus; if the entry is missing, the calls below that use it
        // throw NullPointerException.
        API continuation = mus.get(vName);
        b.append("public interface ").append(getInterfaceName(r, serialNumbers)).append(" {");
        b.append(System.lineSeparator());
        b.append("void mu_").append(vName).append("(Continuation<").append(mus.get(vName).getInterfaceName(r, serialNumbers)).append("> c);");
        b.append(System.lineSeparator());
        b.append("void ").append(vName).append("();");
        b.append(System.lineSeparator());
        b.append(continuation.getInterfaceName(r, serialNumbers)).append(" unf();");
        b.append(System.lineSeparator());
        b.append("}");
        b.append(System.lineSeparator());
        b.append("private class ").append(getInterfaceName(r, serialNumbers)).append("$impl extends State implements ").append(getInterfaceName(r, serialNumbers)).append(" {");
        b.append(System.lineSeparator());
        b.append("private ").append(getInterfaceName(r, serialNumbers)).append("$impl(java.util.Map<String, Object> continuations) { super(").append(r).append(".resources, continuations); }");
        b.append(System.lineSeparator());
        b.append("public void mu_").append(vName).append("(Continuation<").append(mus.get(vName).getInterfaceName(r, serialNumbers)).append("> c) {");
        b.append(System.lineSeparator());
        // mu_ consumes this state, copies the continuation map and binds the name to c in the
        // copy. The binding reaches the new body state, and this state's own map is left
        // unchanged.
        b.append("use(() -> { var m = new HashMap<>(continuations);");
        b.append(System.lineSeparator());
        b.append("m.put(\"").append(vName).append("\", c);");
        b.append(System.lineSeparator());
        b.append("c.run(new ").append(continuation.getInterfaceName(r, serialNumbers)).append("$impl(m)); });");
        b.append(System.lineSeparator());
        b.append("}");
        b.append(System.lineSeparator());
        b.append("public void ").append(vName).append("() {");
        // The recursive call consumes this state and then runs the continuation stored under the
        // name, handing it a new body state that shares the same map. forkIfNeeded moves that jump
        // to a new thread once the stack exceeds 128 frames.
        b.append("use(() -> ").append(r).append(".forkIfNeeded(() -> ((Continuation<").append(continuation.getInterfaceName(r, serialNumbers)).append(">) ").append("continuations.get").append("(\"").append(vName).append("\")).run(new ").append(continuation.getInterfaceName(r, serialNumbers)).append("$impl(continuations))));");
        b.append(System.lineSeparator());
        b.append("}");
        b.append(System.lineSeparator());
        b.append("public ").append(continuation.getInterfaceName(r, serialNumbers)).append(" unf() {");
        b.append(System.lineSeparator());
        // unf marks this state as used and returns a body state with the same map, without running
        // any continuation.
        b.append("use(() -> {});");
        b.append(System.lineSeparator());
        b.append("return new ").append(continuation.getInterfaceName(r, serialNumbers)).append("$impl(continuations);");
        b.append(System.lineSeparator());
        b.append("}");
        b.append(System.lineSeparator());
        b.append("}");
        b.append(System.lineSeparator());

        return b.toString();

    }

    /**
     * Identity depends only on the variable name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Var var = (Var) o;
        return Objects.equals(vName, var.vName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vName);
    }
}
