/*
 * Generates the source text of one Java class from one Loc per Role. The class embeds a fixed
 * runtime for thread-per-role execution, single-use state objects and one-slot message buffers.
 * After the runtime come a buffer for every ordered pair of distinct roles, a run method that
 * starts each role's implementation on its own thread, and the per-role interfaces and classes
 * produced by the API built from that role's Loc. For any one role, the same SerialNumbers object
 * is passed to every interface-name and generate call.
 */
package alneto.generator.java;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import alneto.terms.Role;
import alneto.terms.loc.Loc;

/**
 * Holds the fixed runtime text and the static generator; no state is kept between generate calls.
 */
public class Session {
    /**
     * Runtime copied verbatim into each generated class. A LinearResource registers itself in its
     * owner's resource set and may be used once; a second use throws "linearity violation".
     * Individual.fork runs work on a new thread and throws "premature termination" if an
     * individual's last running task ends while registered resources are still unused.
     * forkIfNeeded runs inline unless the stack is deeper than 128 frames. _send stores the
     * message, wakes the receiver, then blocks until the cell is emptied; _recv scans its buffers
     * in order, takes the first full cell, clears it and wakes the sender, or else waits.
     */
    private static final String runtime = "" +
        "    public static void delay(long millis) {\n" +
        "        var deadline = System.currentTimeMillis() + millis;\n" +
        "        while (System.currentTimeMillis() < deadline) {\n" +
        "            try {\n" +
        "                Thread.sleep(millis);\n" +
        "            } catch (InterruptedException e) {\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "    public interface Continuation<S> {\n" +
        "        void run(S s);\n" +
        "    }\n" +
        "    public interface SendContinuation<S> {\n" +
        "        void run(S s);\n" +
        "    }\n" +
        "    public interface RecvContinuation<T, S> {\n" +
        "        void run(T payl, S s);\n" +
        "    }\n" +
        "    private class Message {\n" +
        "        private final String p;\n" +
        "        private final String q;\n" +
        "        private final String lab;\n" +
        "        private final String type;\n" +
        "        private final Object payl;\n" +
        "        public Message(String p, String q, String lab, String type, Object payl) {\n" +
        "            this.p = p;\n" +
        "            this.q = q;\n" +
        "            this.lab = lab;\n" +
        "            this.type = type;\n" +
        "            this.payl = payl;\n" +
        "        }\n" +
        "    }\n" +
        "    private class LinearResource {\n" +
        "        private final AtomicBoolean used = new AtomicBoolean(false);\n" +
        "        private final Set<LinearResource> resources;\n" +
        "        protected LinearResource(Set<LinearResource> resources) {\n" +
        "            this.resources = resources;\n" +
        "            this.resources.add(this);\n" +
        "        }\n" +
        "        protected void use(Runnable r) {\n" +
        "            if (used.getAndSet(true)) {\n" +
        "                throw new IllegalStateException(\"linearity violation\");\n" +
        "            } else {\n" +
        "                resources.remove(this);\n" +
        "                r.run();\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "    private class State extends LinearResource {\n" +
        "        protected final java.util.Map<String, Object> continuations;\n" +
        "        public State(Set<LinearResource> resources, java.util.Map<String, Object> continuations) {\n" +
        "            super(resources);\n" +
        "            this.continuations = continuations;\n" +
        "        }\n" +
        "    }\n" +
        "    private class Individual {\n" +
        "        private final Set<LinearResource> resources = ConcurrentHashMap.newKeySet();\n" +
        "        private final Set<Runnable> runnables = ConcurrentHashMap.newKeySet();\n" +
        "        private final Object sendMonitor = new Object();\n" +
        "        private final Object recvMonitor = new Object();\n" +
        "        private void fork(Runnable r) {\n" +
        "            new Thread(() -> {\n" +
        "                runnables.add(r);\n" +
        "                r.run();\n" +
        "                runnables.remove(r);\n" +
        "                if (runnables.isEmpty() && !resources.isEmpty()) {\n" +
        "                    throw new RuntimeException(\"premature termination\");\n" +
        "                }\n" +
        "            }).start();\n" +
        "        }\n" +
        "        private void forkIfNeeded(Runnable r) {\n" +
        "            if (Thread.currentThread().getStackTrace().length > 128) {\n" +
        "                fork(r);\n" +
        "            } else {\n" +
        "                r.run();\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "    private class Buffer {\n" +
        "        private volatile Message cell;\n" +
        "    }\n" +
        "    private void _send(Object sender, Object receiver, Buffer buffer, Message message) {\n" +
        "        synchronized (sender) {\n" +
        "            synchronized (receiver) {\n" +
        "                buffer.cell = message;\n" +
        "                receiver.notifyAll();\n" +
        "            }\n" +
        "            synchronized (buffer) {\n" +
        "                while (buffer.cell != null) {\n" +
        "                    try {\n" +
        "                        buffer.wait();\n" +
        "                    } catch (InterruptedException e) {\n" +
        "                    }\n" +
        "                }\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "    private Message _recv(Object receiver, Buffer... buffers) {\n" +
        "        synchronized (receiver) {\n" +
        "            while (true) {\n" +
        "                for (Buffer buffer : buffers) {\n" +
        "                    if (buffer.cell != null) {\n" +
        "                        var message = buffer.cell;\n" +
        "                        buffer.cell = null;\n" +
        "                        synchronized (buffer) {\n" +
        "                            buffer.notifyAll();\n" +
        "                        }\n" +
        "                        return message;\n" +
        "                    }\n" +
        "                }\n" +
        "                try {\n" +
        "                    receiver.wait();\n" +
        "                } catch (InterruptedException e) {\n" +
        "                }\n" +
        "            }\n" +
        "        }\n" +
        "    }";
    
    /**
     * Buffer field name for an ordered pair of roles; roles printing as A and B give buffer_A_B,
     * which is a different field from buffer_B_A.
     */
    static String toBufferName(Role p, Role q) {
        return "buffer_" + p + "_" + q;
    }

    /**
     * Builds the whole class text in one StringBuilder, with roles in the iteration order of locs.
     * locs must be non-empty for the run header to come out well formed.
     */
    public static String generate(String packageName, String className, Map<Role, Loc> locs) {

        // One API and one SerialNumbers per role are created up front, so the run method and the
        // later declarations for a role reuse the same objects.
        LinkedHashMap<Role, API> apis = new LinkedHashMap<>();
        LinkedHashMap<Role, API.SerialNumbers> serialNumberss = new LinkedHashMap<>();

        for (Map.Entry<Role, Loc> e : locs.entrySet()) {
            Role r = e.getKey();
            Loc l = e.getValue();
            apis.put(r, API.newAPI(l));
            serialNumberss.put(r, new API.SerialNumbers());
        }

        StringBuilder b = new StringBuilder();
        b.append("package ").append(packageName).append(";");
        b.append(System.lineSeparator());
        b.append("import java.util.*;");
        b.append(System.lineSeparator());
        b.append("import java.util.concurrent.*;");
        b.append(System.lineSeparator());
        b.append("import java.util.concurrent.atomic.*;");
        b.append(System.lineSeparator());
        b.append("public class ").append(className).append(" {");
        b.append(System.lineSeparator());
        b.append(runtime);
        b.append(System.lineSeparator());
        // Emits one Buffer per ordered pair of distinct roles, so n roles give n*(n-1) fields; for
        // example, 3 roles give 6.
        for (var r1 : locs.keySet()) {
            for (var r2 : locs.keySet()) {
                if (!r1.equals(r2)) {
                    b.append(System.lineSeparator());
                    b.append("private final Buffer ").append(toBufferName(r1, r2)).append(" = new Buffer();");
                }
            }
        }
        b.append(System.lineSeparator());
        b.append(System.lineSeparator());
        // Guards run so that the protocol can be started at most once per instance of the
        // generated class.
        b.append("private final AtomicBoolean runnable = new AtomicBoolean(true);");
        b.append(System.lineSeparator());
        // Each role adds a parameter whose type is the role's interface and whose name is the role
        // in lower case; for example, role A yields "A a, ".
        b.append("public void run(");
        for (Map.Entry<Role, Loc> e : locs.entrySet()) {
            Role r = e.getKey();
            b.append(r).append(" ").append(r.toString().toLowerCase()).append(", ");
        }
        // Removes the trailing ", " after the last parameter before closing the header.
        b.delete(b.length() - 2, b.length()).append(") {");
        b.append(System.lineSeparator());
        // The first call flips the flag and starts every role; any later call reaches the else
        // branch and throws.
        b.append("if (runnable.getAndSet(false)) {");
        for (Map.Entry<Role, Loc> e : locs.entrySet()) {
            Role r = e.getKey();
            API api = apis.get(r);
            API.SerialNumbers serialNumbers = serialNumberss.get(r);
            b.append(System.lineSeparator());
            // Each role's implementation runs on a new thread of its Individual and receives a
            // fresh state object of the role's initial interface with an empty continuation map.
            b.append(r).append(".fork(() -> ").append(r.toString().toLowerCase()).append(".run(new ").append(api.getInterfaceName(r, serialNumbers)).append("$impl(new HashMap())));");
        }
        b.append(System.lineSeparator());
        b.append("} else { throw new IllegalStateException(\"linearity violation\"); }");
        b.append(System.lineSeparator());
        b.append("}");
        b.append(System.lineSeparator());
        // For each role, this emits its Individual field and then the public role interface, a
        // continuation over the initial state. The field and the interface share the role's name,
        // which Java allows because fields and types use separate namespaces. Last come the role
        // API's state interfaces, generated from an empty recursion map and an empty done set.
        for (Map.Entry<Role, Loc> e : locs.entrySet()) {
            Role r = e.getKey();
            API api = apis.get(r);
            API.SerialNumbers serialNumbers = serialNumberss.get(r);
            b.append(System.lineSeparator());
            b.append("private final Individual ").append(r).append(" = new Individual();");
            b.append(System.lineSeparator());
            b.append("public interface ").append(r).append(" extends Continuation<").append(api.getInterfaceName(r, serialNumbers)).append("> {}");
            b.append(System.lineSeparator());
            b.append(api.generate(r, serialNumbers, new HashMap<>(), new HashSet<>()));
        }
        b.append("}");
        return b.toString();
    }
}
