/*
 * Generates a recursion point. The interface has a mu_ method named after the variable that takes
 * a callback for the body's state. Its implementation records that callback in a copy of the
 * continuations map under the variable name, then starts the body. While the body's code is
 * generated, mus binds the variable to the body, and afterwards the earlier binding is restored.
 */
package alneto.generator.java;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import alneto.terms.Role;

public class Mu implements API {

    private final String vName;
    private final API continuation;

    Mu(String vName, API continuation) {
        this.vName = vName;
        this.continuation = continuation;
    }

    @Override
    public String generate(Role r, SerialNumbers serialNumbers, Map<String, API> mus, Set<API> done) {
        if (done.contains(this)) {
            return "";
        }
        done.add(this);

        // The previous binding is saved and later put back, which scopes the name to this subtree;
        // for example, an inner Mu that reuses name X replaces the outer body only while its own
        // body generates.
        API oldBody = mus.get(vName);
        mus.put(vName, continuation);

        StringBuilder b = new StringBuilder();

        b.append("public interface ").append(getInterfaceName(r, serialNumbers)).append(" {");
        b.append(System.lineSeparator());
        // mus.get(vName) is the body just bound, so the callback is typed with the body's
        // interface.
        b.append("void mu_").append(vName).append("(")
                .append("Continuation<").append(mus.get(vName).getInterfaceName(r, serialNumbers)).append("> c")
                .append(");");
        b.append(System.lineSeparator());
        b.append("}");

        b.append(System.lineSeparator());
        b.append("public class ").append(getInterfaceName(r, serialNumbers)).append("$impl extends State implements ")
                .append(getInterfaceName(r, serialNumbers))
                .append(" {");

        b.append(System.lineSeparator());
        b.append("private ").append(getInterfaceName(r, serialNumbers)).append("$impl(java.util.Map<String, Object> continuations)")
                .append(" { super(").append(r).append(".resources, continuations); }");

        b.append(System.lineSeparator());
        b.append("public void mu_").append(vName)
                .append("(")
                .append("Continuation<").append(mus.get(vName).getInterfaceName(r, serialNumbers)).append("> c")
                .append(") {");

        b.append(System.lineSeparator());
        // At run time the generated method copies the continuations map, binds the variable name
        // to c, and runs the body on the copy, which leaves the caller's map unchanged.
        b.append("use(() -> { var m = new HashMap<>(continuations);");
        b.append(System.lineSeparator());
        b.append("m.put(\"").append(vName).append("\", c);");
        b.append(System.lineSeparator());
        b.append("c.run(new ").append(continuation.getInterfaceName(r, serialNumbers)).append("$impl(m)").append("); });");
        b.append(System.lineSeparator());
        b.append("}");
        b.append(System.lineSeparator());
        b.append("}");

        b.append(System.lineSeparator());
        b.append(continuation.generate(r, serialNumbers, mus, done));

        // Removing rather than storing null keeps mus free of a key for a variable that was
        // unbound on entry.
        if (oldBody == null) {
            mus.remove(vName);
        } else {
            mus.put(vName, oldBody);
        }
        return b.toString();
    }

    /**
     * Equality uses both the variable name and the body, so the same body under two names gives
     * two nodes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Mu mu = (Mu) o;
        return Objects.equals(vName, mu.vName) && Objects.equals(continuation, mu.continuation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vName, continuation);
    }
}
