package alneto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import alneto.generator.java.Session;
import alneto.generator.json.Protocol;
import alneto.parser.ErrorListener;
import alneto.parser.GlobVisitor;
import alneto.parser.LocVisitor;
import alneto.parser.ScrVisitor;
import alneto.parser.gen.GlobLexer;
import alneto.parser.gen.GlobParser;
import alneto.parser.gen.LocLexer;
import alneto.parser.gen.LocParser;
import alneto.parser.gen.ScrLexer;
import alneto.parser.gen.ScrParser;
import alneto.terms.Act;
import alneto.terms.Alpha;
import alneto.terms.Axiom;
import alneto.terms.Mu;
import alneto.terms.Par;
import alneto.terms.Reduction;
import alneto.terms.Role;
import alneto.terms.Term;
import alneto.terms.Terms;
import alneto.terms.Var;
import alneto.terms.glob.Glob;
import alneto.terms.glob.act.Comm;
import alneto.terms.loc.Loc;
import alneto.terms.loc.act.Recv;
import alneto.terms.loc.act.Send;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;

/**
 * Utility methods for stand-alone use of {@code alneto} functionality.
 */
public class Util {
  /**
   * @return
   * predicate that encodes the requirements for global specifications; output is {@code true} if
   * and only if {@code g} satisfies those requirements.
   */
  public static boolean checkGlob(Glob g) {
    // All conditions must hold; the coinductive determinism check runs only when isDeterministic()
    // returns false.
    return
      g.isGuarded() &&
      g.isClosed() &&
      g.hasNoOccurrencesOfOne() &&
      (
        g.isDeterministic() ||
        Terms.isDeterministicCoinductively(g)
      )
    ;
  }

  /**
   * @return
   * predicate that encodes the requirements for local specifications; output is {@code true} if
   * and only if {@code l} satisfies those requirements.
   */
  public static boolean checkLoc(Loc l) {
    // A term without any tau, or a special Mu, is accepted at once; the remaining checks apply
    // only otherwise.
    if (l.hasNoOccurrencesOfTau()) return true;
    if (l instanceof Mu) {
      Mu<Loc> mu = (Mu<Loc>)l;
      if (mu.isSpecial()) return true;
    }
    // A parallel composition is rejected when one component has a Send and another a Recv with
    // equal p, q, l and y, as both sides could match on that action. Every ordered pair of
    // components is compared, and equal components are skipped.
    if (l instanceof Par) {
      for (Loc l1 : l.getSubterms()) {
        for (Loc l2 : l.getSubterms()) {
          if (!l1.equals(l2)) {
            for (Act<Loc> a1 : l1.getActs()) {
              for (Act<Loc> a2 : l2.getActs()) {
                if (
                  a1 instanceof Send &&
                  a2 instanceof Recv &&
                  Objects.equals(((Send)a1).p,((Recv)a2).p) &&
                  Objects.equals(((Send)a1).q,((Recv)a2).q) &&
                  Objects.equals(((Send)a1).l,((Recv)a2).l) &&
                  Objects.equals(((Send)a1).y,((Recv)a2).y)
                ) return false;
                if (
                  a1 instanceof Recv &&
                  a2 instanceof Send &&
                  Objects.equals(((Recv)a1).p,((Send)a2).p) &&
                  Objects.equals(((Recv)a1).q,((Send)a2).q) &&
                  Objects.equals(((Recv)a1).l,((Send)a2).l) &&
                  Objects.equals(((Recv)a1).y,((Send)a2).y)
                ) return false;
              }
            }
          }
        }
        // Each component must also pass on its own, so nested Par and Mu terms are checked
        // recursively.
        if (!checkLoc(l1)) return false;
      }
      // A Par that passes is accepted without the heart and diamond checks below.
      return true;
    }
    // Any other term must satisfy both coinductive properties.
    return
      Terms.isHeartCoinductively(l) &&
      Terms.isDiamondCoinductively(l)
    ;
  }

  /**
   * @return {@linkplain alneto.generator.java.Session session generator} output for Java code
   * on localized (see {@link Loc#eliminateTaus()}) variants of {@code locs}.
   */
  public static String generateJava(String packageName, String className, Map<Role,Loc> locs) {
    // LinkedHashMap keeps the iteration order of locs for the generator.
    LinkedHashMap<Role,Loc> m = new LinkedHashMap<>();
    for (Map.Entry<Role,Loc> e : locs.entrySet()) {
      Role r = e.getKey(); Loc l = e.getValue();
      // Which axiom-equal term is used depends on the set's iteration order. Every entry must have
      // at least one such term, or the whole call fails.
      Set<Loc> equals = l.getEqualsUpTo(Axiom.values());
      if (!equals.isEmpty()) {
        Loc l1 = equals.iterator().next();
        m.put(r,l1.eliminateTaus());
      } else {
        throw new IllegalArgumentException();
      }
    }
    return Session.generate(packageName,className,m);
  }

  /**
   * @return {@linkplain alneto.generator.json.Protocol protocol generator} output for json code
   * on localized (see {@link Loc#eliminateTaus()}) variants of {@code locs}
   */
  public static String generateJson(Map<Role,Loc> locs) {
    // Same normalisation as generateJava, with the JSON protocol generator as target.
    LinkedHashMap<Role, Loc> m = new LinkedHashMap<>();
    for (Map.Entry<Role, Loc> e : locs.entrySet()) {
      Role r = e.getKey();
      Loc l = e.getValue();
      Set<Loc> equals = l.getEqualsUpTo(Axiom.values());
      if (!equals.isEmpty()) {
        Loc l1 = equals.iterator().next();
        m.put(r, l1.eliminateTaus());
      } else {
        throw new IllegalArgumentException();
      }
    }
    return Protocol.generate(m);
  }

  /**
   * @return the {@link Glob} that is parsed from either {@code s} or, if {@code s} ends in
   * {@code .glob} or {@code .scr}, the contents of the file with the path {@code s}. {@code .scr}
   * files are parsed using a primitive Scribble parser. The {@link alneto.parser} package is used.
   * @throws IOException when an I/O problem related to parsing occurs
   */
  public static Glob parseGlob(String s) throws IOException {
    // The .scr check comes first, so such paths never reach the Glob grammar.
    if (s.endsWith(".scr")) return parseScr(s);  // crudely dispatch to Scribble parser
    // s is lexed as specification text unless it ends in .glob, in which case it is read as a file
    // path. Text that happens to end that way is read as a path too.
    CharStream stream = CharStreams.fromString(s);
    if (s.endsWith(".glob")) stream = CharStreams.fromFileName(s);
    GlobLexer lexer = new GlobLexer(stream);
    lexer.addErrorListener(new ErrorListener());
    CommonTokenStream tokens = new CommonTokenStream(lexer);
    GlobParser parser = new GlobParser(tokens);
    parser.addErrorListener(new ErrorListener());
    return new GlobVisitor().visit(parser.glob()).simplify();
  }

  /**
   * @return the result returned by {@link #parseGlob(String)}
   * @throws RuntimeException when an I/O problem occurs related to parsing
   */
  public static Glob parseGlobOrThrowUnchecked(String s) {
    try {
      return parseGlob(s);
    } catch (IOException e) {
      // The trace is printed here, and the cause is also kept inside the wrapper.
      e.printStackTrace();
      throw new RuntimeException(e);  // bubble up "unchecked"
    }
  }

  /**
   * @return the {@link Loc} that is parsed from either {@code s} or, if {@code s} ends in
   * {@code .loc}, the contents of the file with the path {@code s}. The {@link alneto.parser}
   * package is used.
   * @throws IOException when an I/O problem related to parsing occurs
   */
  public static Loc parseLoc(String s) throws IOException {
    CharStream stream = CharStreams.fromString(s);
    // As in parseGlob, only the suffix decides whether s is a path.
    if (s.endsWith(".loc")) stream = CharStreams.fromFileName(s);
    LocLexer lexer = new LocLexer(stream);
    lexer.addErrorListener(new ErrorListener());
    CommonTokenStream tokens = new CommonTokenStream(lexer);
    LocParser parser = new LocParser(tokens);
    parser.addErrorListener(new ErrorListener());
    return new LocVisitor().visit(parser.loc()).simplify();
  }

  /**
   * @return the result returned by {@link #parseLoc(String)}
   * @throws RuntimeException when an I/O problem occurs related to parsing
   */
  public static Loc parseLocOrThrowUnchecked(String s) {
    try {
      return parseLoc(s);
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);  // bubble up "unchecked"
    }
  }

  /**
   * @return the {@link Glob} that is parsed from either {@code s} or, if {@code s} ends in
   * {@code .scr}, the contents of the file with the path {@code s}. This method uses a primitive
   * Scribble parser; the {@link alneto.parser} package is used.
   * @throws IOException when an I/O problem related to parsing occurs
   */
  public static Glob parseScr(String s) throws IOException {
    CharStream stream = CharStreams.fromString(s);
    if (s.endsWith(".scr")) stream = CharStreams.fromFileName(s);
    ScrLexer lexer = new ScrLexer(stream);
    lexer.addErrorListener(new ErrorListener());
    CommonTokenStream tokens = new CommonTokenStream(lexer);
    ScrParser parser = new ScrParser(tokens);
    parser.addErrorListener(new ErrorListener());
    return new ScrVisitor().visit(parser.scr()).simplify();
  }

  /**
   * @return projection of {@code g} onto {@code r}
   */
  public static Map<Role,Loc> projectOntoOne(Glob g, Role r) {
    // The map always holds exactly one entry, with the same shape as projectOntoAll.
    LinkedHashMap<Role,Loc> m = new LinkedHashMap<>();
    m.put(r,g.project(r));
    return m;
  }

  /**
   * @return projections of {@code g} onto {@link Glob#getRoles() all roles} of {@code g}
   */
  public static Map<Role,Loc> projectOntoAll(Glob g) {
    // Entry order follows the iteration order of getRoles().
    LinkedHashMap<Role,Loc> m = new LinkedHashMap<>();
    for (Role r : g.getRoles()) {
      m.put(r,g.project(r));
    }
    return m;
  }

  /**
   * @return a {@linkplain Supplier supplier} that (upon each call) returns the next value yielded
   * by an asynchronous random reduction process with {@code t} as initial term (see
   * {@link Term#getReductions()}).
   */
  public static <T extends Term<T>> Supplier<Reduction<T>> runAsync(T t) {
    // With a capacity of 10, the producer thread blocks once 10 reductions are waiting, so it runs
    // at most 10 steps ahead of the caller.
    ArrayBlockingQueue<Reduction<T>> queue = new ArrayBlockingQueue<>(10);  // shared "buffer"
    // Interrupts are swallowed and take is retried, so get() never returns without a value.
    // Catching the exception clears the thread's interrupt flag.
    Supplier<Reduction<T>> taker = () -> {
      while (true) {
        try {
          return queue.take();
        } catch (InterruptedException i) { /* ignore */ }
      }
    };
    Consumer<Reduction<T>> putter = r -> {
      while (true) {
        try {
          queue.put(r);
          return;
        } catch (InterruptedException i) { /* ignore */ }
      }
    };
    Random random = new Random();
    // The set must be non-empty, because nextInt(0) throws. For example, with 3 reductions n is 0,
    // 1 or 2, and the element at that position in iteration order is returned.
    Function<Set<Reduction<T>>, Reduction<T>> selector = rs -> {
      int i = 0;
      int n = random.nextInt(rs.size());
      for (Reduction<T> r : rs) if (i++ == n) return r;  // "pick" n'th reduction from rs
      throw new IllegalArgumentException();  // should not happen
    };
    // The thread is a daemon: once the consumer stops taking, it stays blocked in put, but it does
    // not keep the JVM from exiting.
    Thread producer = new Thread(() -> {
      T tPrime = t;
      for (; !tPrime.isFinal(); ) {
        Set<Reduction<T>> reductions = tPrime.getReductions();
        // A deadlock is reported as a self-loop on the stuck term, and then the thread ends.
        if (reductions.isEmpty()) {  // no reductions -> deadlock
          Reduction<T> r = new Reduction<T>(tPrime,Alpha.deadlock,tPrime);
          putter.accept(r);
          return;
        } else {  // non-empty set of reductions -> random selection
          Reduction<T> r = selector.apply(reductions);  // pick random reduction
          putter.accept(r);
          tPrime = r.t$prime;
        }
      }
      // After this final self-loop nothing more is queued, so any further get() blocks forever.
      Reduction<T> r = new Reduction<T>(tPrime,Alpha.termination,tPrime);  // termination reached
      putter.accept(r);
    });
    producer.setDaemon(true);
    producer.start();
    return taker;
  }

  /**
   * @return mCRL2 code for the actions of {@code glob} and, depending on {@code init}, for
   * {@code glob} (if {@code init} is {@code glob}) or for {@code locs} (if {@code init} is
   * {@code locs}), as described in {@link Term#toMCRL2(String)}; {@code init} also determines
   * the {@code init} section of the code.
   */
  public static String toMCRL2(Glob glob, Map<Role, Loc> locs, Object init) {
    // init is compared by reference, so it must be the very glob or locs object passed in. Any
    // other value yields only the section headers and the action list.
    StringBuilder b = new StringBuilder();
    List<Act<Glob>> gActs = new ArrayList<Act<Glob>>();
    List<Act<Loc>> lActs = new ArrayList<Act<Loc>>();
    // act
    b.append("act");
    for (Act<Glob> a : glob.getActs()) {
      // global action
      Comm comm = (Comm) a.cast();
      gActs.add(comm);
      b.append(System.lineSeparator());
      b.append("  ").append(comm.toMCRL2("")).append(", ");
      // Send and Recv actions are declared only in locs mode, because only there do local
      // processes use them.
      if (locs == init) {
        // local actions associated with global action
        Send send = (Send) comm.project(comm.p);
        Recv recv = (Recv) comm.project(comm.q);
        lActs.add(send);
        lActs.add(recv);
        b.append(send.toMCRL2("")).append(", ").append(recv.toMCRL2("")).append(", ");
      }
    }
    // This drops the trailing ", " left by the loop, which assumes at least one action was
    // appended.
    b.delete(b.length() - 2, b.length()).append(" ;");
    // proc
    b.append(System.lineSeparator()).append("proc");
    if (glob == init) {
      // proc of Glob
      String procPrefix = "Glob";
      b.append(System.lineSeparator()).append("  ").append(procPrefix).append(" = ").append(glob.toMCRL2(procPrefix)).append(" ;");
      // Each Mu becomes its own process named prefix_vName, for example Glob_X.
      for (Mu<Glob> gMu : glob.getMus()) {
        b.append(System.lineSeparator()).append("  ").append(procPrefix).append("_").append(gMu.vName).append(" = ").append(gMu.tBody.toMCRL2(procPrefix)).append(" ;");
      }
    }
    if (locs == init) {
      for (Map.Entry<Role, Loc> e : locs.entrySet()) {
        // proc of Loc
        Role r = e.getKey();
        Loc loc = e.getValue();
        Set<Loc> s = loc.getEqualsUpTo(Axiom.values());
        // The axiom-equal form replaces loc only when it is unique; otherwise the term is kept as
        // given.
        if (s.size() == 1) loc = s.iterator().next();
        // The process name uses the role's string form, for example Loc_p.
        String procPrefix = "Loc_" + r;
        b.append(System.lineSeparator()).append("  ").append(procPrefix).append(" = ").append(loc.toMCRL2(procPrefix)).append(" ;");
        for (Mu<Loc> lMu : loc.getMus()) {
          b.append(System.lineSeparator()).append("  ").append(procPrefix).append("_").append(lMu.vName)
            .append(" = ").append((lMu.tBody instanceof Var) ? "tau . " : "") // if vacuous mu, insert dummy tau
            .append(lMu.tBody.toMCRL2(procPrefix)).append(" ;");
        }
      }
    }
    // init
    b.append(System.lineSeparator()).append("init");
    if (glob == init) {
      b.append(System.lineSeparator()).append("  allow(");
      b.append(System.lineSeparator()).append("    { ");
      // The allow set contains only global actions.
      for (Term<?> t : gActs) {
        b.append(t.toMCRL2("")).append(", ");
      }
      b.delete(b.length() - 2, b.length()).append(" },");
      b.append(System.lineSeparator()).append("  Glob");
      b.append(System.lineSeparator()).append("  ) ;");
    }
    if (locs == init) {
      b.append(System.lineSeparator()).append("  allow(");
      b.append(System.lineSeparator()).append("    { ");
      for (Term<?> t : gActs) {
        b.append(t.toMCRL2("")).append(", ");
      }
      b.delete(b.length() - 2, b.length()).append(" },");
      // comm turns each matching send|recv pair into its global action. Because allow keeps only
      // global actions, unmatched sends and receives are blocked.
      b.append(System.lineSeparator()).append("    comm(");
      b.append(System.lineSeparator()).append("      { ");
      for (Term<Glob> a : gActs) {
        Comm comm = (Comm) a.cast();
        Send send = (Send) comm.project(comm.p);
        Recv recv = (Recv) comm.project(comm.q);
        b.append(send.toMCRL2(""))
          .append("|")
          .append(recv.toMCRL2(""))
          .append(" -> ")
          .append(comm.toMCRL2(""))
          .append(", ")
        ;
      }
      b.delete(b.length() - 2, b.length()).append(" },");
      for (Map.Entry<Role, Loc> e : locs.entrySet()) {
        Role r = e.getKey();
        String procPrefix = "Loc_" + r;
        b.append(System.lineSeparator()).append("      ").append(procPrefix);
        b.append(" ||");
      }
      // This removes the final " ||" (3 characters), so locs must have at least one entry.
      b.delete(b.length() - 3, b.length());
      b.append(System.lineSeparator()).append("  ) ) ;");
    }
    return b.toString();
  }
}
