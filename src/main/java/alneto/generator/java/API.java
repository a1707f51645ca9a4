/*
 * Turns a local protocol term (Loc) into a tree of API nodes and gives each node an interface name
 * per role. newAPI recurses over the term, and each node's generate emits its own interface and
 * $impl class before those of its continuations. All nodes share one SerialNumbers for naming, a
 * mus map of recursion bindings, and a done set so that equal nodes are emitted once.
 */
package alneto.generator.java;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import alneto.terms.Role;
import alneto.terms.loc.Alt;
import alneto.terms.loc.Loc;
import alneto.terms.loc.Seq;
import alneto.terms.loc.act.Recv;
import alneto.terms.loc.act.Send;

public interface API {

    /**
     * Numbers nodes 1, 2, 3, … in the order their names are first asked for. Lookup goes through
     * the nodes' equals and hashCode, so structurally equal nodes share one number.
     */
    class SerialNumbers {
        private final Map<API, Integer> m = new LinkedHashMap<>();
        private int nextSerialNumber = 1;

        public Integer get(API l) {
            if (!m.containsKey(l)) {
                m.put(l, nextSerialNumber++);
            }
            return m.get(l);
        }
    }

    /**
     * A lone Send or Recv gets End as its continuation, which makes it a one-step protocol.
     */
    static API newAPI(Loc l) {
        if (l instanceof Send) {
            Send send = (Send) l;
            return new AltSend(new alneto.generator.java.act.Send(send), new End());
        }

        if (l instanceof Recv) {
            Recv recv = (Recv) l;
            return new AltRecv(new alneto.generator.java.act.Recv(recv), new End());
        }

        if (l instanceof Alt) {
            Alt alt = (Alt) l;

            // The alternative merges only when every converted branch is the same kind of node;
            // for example, three sends give one AltSend with three branches. A mix of sends and
            // receives passes neither size check and falls through. An empty alternative passes
            // the first check and yields an AltSend with no branches.
            ArrayList<AltSend> altSends = new ArrayList<>();
            ArrayList<AltRecv> altRecvs = new ArrayList<>();
            for (Loc l1 : alt.subterms) {
                API l1Api = newAPI(l1);
                if (l1Api instanceof AltSend) {
                    altSends.add((AltSend) l1Api);
                }
                if (l1Api instanceof AltRecv) {
                    altRecvs.add((AltRecv) l1Api);
                }
            }
            if (alt.subterms.size() == altSends.size()) {
                return new AltSend(altSends);
            }
            if (alt.subterms.size() == altRecvs.size()) {
                return new AltRecv(altRecvs);
            }
        }

        if (l instanceof Seq) {
            Seq seq = (Seq) l;
            // Splits off the first action. A Seq whose head is neither Send nor Recv falls
            // through, and an empty Seq fails at get(0).
            Loc seqHead = seq.subterms.get(0);
            Loc seqTail = l.getFactory().makeSeqFlat(seq.subterms.subList(1, seq.subterms.size()));

            if (seqHead instanceof Send) {
                Send send = (Send) seqHead;
                return new AltSend(new alneto.generator.java.act.Send(send), newAPI(seqTail));
            }
            if (seqHead instanceof Recv) {
                Recv recv = (Recv) seqHead;
                return new AltRecv(new alneto.generator.java.act.Recv(recv), newAPI(seqTail));
            }
        }

        // The term classes are written with full paths because this package's Par and Mu shadow
        // their simple names.
        if (l instanceof alneto.terms.loc.Par) {
            alneto.terms.loc.Par par = (alneto.terms.loc.Par) l;
            ArrayList<API> continuations = new ArrayList<>();
            for (Loc l1 : par.subterms) {
                continuations.add(newAPI(l1));
            }
            return new Par(continuations);
        }

        if (l instanceof alneto.terms.loc.Mu) {
            alneto.terms.loc.Mu mu = (alneto.terms.loc.Mu) l;

            return new alneto.generator.java.Mu(mu.vName, newAPI(mu.tBody));
        }

        if (l instanceof alneto.terms.loc.Var) {
            alneto.terms.loc.Var v = (alneto.terms.loc.Var) l;
            return new Var(v.vName);
        }

        throw new IllegalArgumentException(l.toString());
    }

    /**
     * Role text plus serial; for example, role A with serial 3 gives A3.
     */
    default String getInterfaceName(Role r, SerialNumbers serialNumbers) {
        return r.toString() + serialNumbers.get(this);
    }

    String generate(Role r, SerialNumbers serialNumbers, Map<String, API> mus, Set<API> done);


}
