/*
 * Turns the local terms of each role into a JSON description of state machines and decides
 * bisimilarity between terms. generate walks each role's reachable states breadth-first from its
 * start term. It numbers them S1, S2 and so on, and gives a newly reached term the number of an
 * already-numbered bisimilar one instead of a fresh number. Each state lists its send and receive
 * transitions, with duplicates removed by comparing their printed JSON. The bisimulation check
 * works on a queue of term pairs and a done set. When several reductions match, it recurses
 * through isSimulated with the pairs seen so far taken as related.
 */
package alneto.generator.json;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonStructure;
import javax.json.stream.JsonGenerator;

import alneto.terms.Alpha;
import alneto.terms.Reduction;
import alneto.terms.Role;
import alneto.terms.Term;
import alneto.terms.loc.Loc;
import alneto.terms.loc.act.Recv;
import alneto.terms.loc.act.Send;

public class Protocol {

    /**
     * Checks that each side's reductions are matched by same-label reductions of the other side,
     * starting from the pair (t1, t2) with nothing assumed related.
     */
    public static <T extends  Term<T>>  boolean areBisimilar(T t1, T t2) {
        return areBisimilar(t1, t2, new HashSet<>());
    }

    /**
     * As above, with the pairs in related taken as related already. Of several matching
     * reductions, one whose targets are related is enough: each is checked on its own, with the
     * pairs seen so far taken as related.
     */
    private static <T extends  Term<T>>  boolean areBisimilar(T t1, T t2, Set<Pair<T>> related) {
        ArrayList<Pair<T>> todo = new ArrayList<>();
        // done starts as a copy, so pairs marked during a nested check never leak back into the
        // caller's set.
        HashSet<Pair<T>> done = new HashSet<>(related);

        todo.add(new Pair<>(t1, t2));

        while (!todo.isEmpty()) {
            Pair<T> p = todo.remove(0);

            // A pair that was already checked or assumed is skipped, which ends the loop when
            // reductions cycle back to earlier terms.
            if (done.contains(p)) {
                continue;
            }

            done.add(p);

            // Forward direction: every reduction of t1 needs a reduction of t2 with an equal
            // label. A reduction with no match makes isSimulated return false.
            for (Reduction<T> r1 : p.t1.getReductions()) {

                ArrayList<Pair<T>> matches = new ArrayList<>();

                for (Reduction<T> r2 : p.t2.getReductions()) {

                    if (r1.a.equals(r2.a)) {
                        matches.add(new Pair<>(r1.t$prime, r2.t$prime));
                    }
                }

                if (!isSimulated(matches, todo, done)) {
                    return false;
                }
            }

            // Backward direction, with the roles of t1 and t2 swapped and the same test.
            for (Reduction<T> r2 : p.t2.getReductions()) {

                ArrayList<Pair<T>> matches = new ArrayList<>();

                for (Reduction<T> r1 : p.t1.getReductions()) {

                    if (r1.a.equals(r2.a)) {
                        matches.add(new Pair<>(r1.t$prime, r2.t$prime));
                    }
                }

                if (!isSimulated(matches, todo, done)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A single matching pair is queued. Of several, the first that is bisimilar on its own counts,
     * so the others need not match; none at all means the reduction is not simulated.
     */
    private static <T extends  Term<T>>  boolean isSimulated(ArrayList<Pair<T>> matches, ArrayList<Pair<T>> todo, Set<Pair<T>> done) {
        if (matches.size() == 1) {
            todo.add(matches.get(0));
            return true;
        }

        for (Pair<T> match : matches) {
            if (areBisimilar(match.t1, match.t2, done)) {
                return true;
            }
        }

        return false;
    }

    public static String generate(Map<Role, Loc> locs) {

        // Pretty-prints any JSON structure to a string. It is used both for the keys that remove
        // duplicate transitions and for the final result.
        Function<JsonStructure, String> f = (JsonStructure structure) -> {
            StringWriter w = new StringWriter();
            HashMap<String, Boolean> config = new HashMap<>();
            config.put(JsonGenerator.PRETTY_PRINTING, true);
            javax.json.JsonWriterFactory writerFactory = Json.createWriterFactory(config);
            writerFactory.createWriter(w).write(structure);
            return w.toString();
        };

        //json.add() always appends to the bottom - fixed order

        JsonObjectBuilder json = Json.createObjectBuilder();

        // Roles appear in the order that locs.keySet() gives, so that order depends on the kind of
        // map passed in.
        JsonArrayBuilder rolesBuilder = Json.createArrayBuilder();
        //exhibit roles in order
        for (Role r : locs.keySet()) {
            rolesBuilder.add(r.toString());
        }
        json.add("roles", rolesBuilder);

        JsonArrayBuilder protocolBuilder = Json.createArrayBuilder();

        //we assume that conversion for each role is still in order

        for (Map.Entry<Role, Loc> e : locs.entrySet()) {
            Role r = e.getKey();
            Loc l = e.getValue();

            JsonObjectBuilder b = Json.createObjectBuilder();
            b.add("role", r.toString());

            JsonArrayBuilder statesBuilder = Json.createArrayBuilder();

            //to assign consistent IDs to equivalent states
            int nextId = 1;
            // Maps each numbered term to its state number. Lookups go through Loc's equals and
            // hashCode.
            HashMap<Loc, Integer> ids = new HashMap<>();

            // The start term is always S1.
            ids.put(l, nextId++);

            ArrayList<Loc> todo = new ArrayList<>(Collections.singleton(l));

            while (!todo.isEmpty()) {
                JsonObjectBuilder stateBuilder = Json.createObjectBuilder();

                Loc lPrime = todo.remove(0);
                Set<Reduction<Loc>> lPrimeReductions = lPrime.getReductions();

                Integer lPrimeId = ids.get(lPrime);
                stateBuilder.add("name", "S" + lPrimeId);

                String lPrimeType = "normal";

                // A reference comparison, so only the start object itself is marked initial.
                if (lPrime == l) {
                    lPrimeType = "initial";
                }

                // A state with no reductions is final, even when it is the start state.
                if (lPrimeReductions.isEmpty()) {
                    lPrimeType = "final";
                }

                stateBuilder.add("type", lPrimeType);

                JsonArrayBuilder transitionsBuilder = Json.createArrayBuilder();

                HashSet<String> transitionStrings = new HashSet<>();

                for (Reduction<Loc> reduction : lPrime.getReductions()) {
                    JsonObjectBuilder transitionBuilder = Json.createObjectBuilder();

                    Alpha aPrime = reduction.a;
                    Loc lPrimePrime = reduction.t$prime;
                    int lPrimePrimeId = -1;

                    // A target that is not in ids is compared, by bisimulation, with each numbered
                    // term in the HashMap's iteration order, and the first match supplies the
                    // number. A matched target is not added to ids, so meeting it again repeats
                    // the search.
                    if (!ids.containsKey(lPrimePrime)) {
                        for (Map.Entry<Loc, Integer>  idEntry : ids.entrySet()) {
                            if (Protocol.areBisimilar(lPrimePrime, idEntry.getKey())) {
                                lPrimePrimeId = idEntry.getValue();
                                break;
                            }
                        }

                        // No bisimilar state exists, so the target gets the next number and is
                        // queued for its own transitions. For example, the first new target after
                        // the start becomes S2.
                        if (lPrimePrimeId == -1) {
                            lPrimePrimeId = nextId++;
                            ids.put(lPrimePrime, lPrimePrimeId);
                            todo.add(lPrimePrime);
                        }
                    } else {
                        lPrimePrimeId = ids.get(lPrimePrime);
                    }

                    // For a send, role holds the q field. For a receive, role holds the p field.
                    // An action of any other kind carries only next.
                    if (aPrime instanceof Send) {
                        Send send = (Send) aPrime;
                        transitionBuilder.add("op", "send");
                        transitionBuilder.add("message", send.l);
                        transitionBuilder.add("role", send.q.toString());
                    }

                    if (aPrime instanceof Recv) {
                        Recv recv = (Recv) aPrime;
                        transitionBuilder.add("op", "recv");
                        transitionBuilder.add("message", recv.l);
                        transitionBuilder.add("role", recv.p.toString());
                    }

                    transitionBuilder.add("next", "S" + lPrimePrimeId);

                    JsonObject transition = transitionBuilder.build();

                    // Transitions that print to the same JSON text, with the same op, message,
                    // role and next, are emitted once per state.
                    String s = f.apply(transition);

                    if (!transitionStrings.contains(s)) {
                        transitionStrings.add(s);
                        transitionsBuilder.add(transition);
                    }
                }

                stateBuilder.add("transitions", transitionsBuilder);

                statesBuilder.add(stateBuilder);
            }

            b.add("states", statesBuilder);
            protocolBuilder.add(b);
        }

        json.add("protocol", protocolBuilder);

        return f.apply(json.build());
    }

    public static class Pair<T extends Term<T>> {
        final T t1;
        final T t2;

        public Pair(T t1, T t2) {
            this.t1 = t1;
            this.t2 = t2;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Pair<?> pair = (Pair<?>) o;
            return Objects.equals(t1, pair.t1) &&
                    Objects.equals(t2, pair.t2);
        }

        @Override
        public int hashCode() {
            return Objects.hash(t1, t2);
        }
    }
}
