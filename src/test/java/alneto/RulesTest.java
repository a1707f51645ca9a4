/*
 * Tests Util's functions directly, without the command-line layer: well-formedness checks,
 * projection, reading Scribble modules, syntax errors and JSON state machines. Types are parsed
 * from inline text and compared by their printed form, so the expected strings also fix the
 * printing format.
 */
package alneto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.NoSuchFileException;

import javax.json.Json;
import javax.json.JsonArray;

import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.junit.jupiter.api.Test;

import alneto.terms.Role;
import alneto.terms.glob.Glob;

/**
 * The rules that the jobs rest on, related cases grouped.
 */
class RulesTest {

    /**
     * Given the name of a file that does not exist, parseGlob throws NoSuchFileException rather
     * than a syntax error.
     */
    static Glob glob(String s) throws Exception {
        return Util.parseGlob(s);
    }

    @Test
    void checkGlobRefusesUnguardedOpenAndNondeterministicTypes() throws Exception {
        // These are refused: unguarded recursion (mu X X), a free variable X, and a choice whose
        // branches both start with A->B:m.
        assertFalse(Util.checkGlob(glob("(mu X X)")));
        assertFalse(Util.checkGlob(glob("A->B:m . X")));
        assertFalse(Util.checkGlob(glob("A->B:m . B->C:n + A->B:m . B->C:k")));
        // This is accepted: a guarded X, with choice branches starting with the distinct labels m
        // and k.
        assertTrue(Util.checkGlob(glob("(mu X A->B:m . X + A->B:k)")));
    }

    @Test
    void checkLocRefusesAndAcceptsTypesWithTaus() throws Exception {
        // A local choice is refused when both branches start with the same <A,B> step.
        assertFalse(Util.checkLoc(Util.parseLoc("<A,B> . [B,C]?n + <A,B> . [B,C]?k")));
        // A send [A,B]!m in parallel with a branch that receives [A,B]?m is refused.
        assertFalse(Util.checkLoc(Util.parseLoc("[A,B]!m | <C,D> . [A,B]?m")));
        assertTrue(Util.checkLoc(Util.parseLoc("<A,B> . [B,C]?n")));
        // <C,D> and then <A,B> close the diamond of <A,B> and <C,D>.
        assertTrue(Util.checkLoc(Util.parseLoc("<A,B> . <X,Y> + <C,D> . (<A,B> . <X,Y> + <E,F> . <X,Y>)")));
    }

    @Test
    void projectionOfChoiceAndRecursionAndOfAMessageToOneself() throws Exception {
        final Glob g = glob("(mu X A->B:m . X + A->B:q . B->C:r)");
        // Onto A, messages A sends become [A,B]!, those without A become <B,C>, and both the mu
        // and the choice stay in place.
        assertEquals("(mu X (([A,B]!m . X) + ([A,B]!q . <B,C>)))", g.project(new Role("A")).toString());
        // Onto C, both A->B messages become <A,B> steps, yet the choice is kept.
        assertEquals("(mu X ((<A,B> . X) + (<A,B> . [B,C]?r)))", g.project(new Role("C")).toString());
        // A message from a role to itself parses, but projecting it throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> glob("A->A:m").project(new Role("A")));
    }

    @Test
    void scribbleRecursionAliasesAndParameters() throws Exception {
        // The alias Str resolves to java.lang.String. The aux protocol is inlined with its roles
        // C,D replaced by A,B. Its do M(…) call becomes the variable M_A_B, bound by a mu at the
        // top. "choice" prints as "+", "par" as "|", and an empty payload prints with no
        // parentheses.
        assertEquals("(mu M_A_B ((A->B:item(java.lang.String) . B->A:ok . M_A_B) + A->B:bye + (A->B:x | B->A:y)))", Util.parseScr(String.join("\n",
            "module M;",
            "type <java> \"java.lang.String\" from \"rt.jar\" as Str;",
            "global protocol M(role A, role B) {",
            "  choice at A { item(Str) from A to B; do Loop(A, B); }",
            "  or { bye() from A to B; }",
            "  or { par { x() from A to B; } and { y() from B to A; } }",
            "}",
            "aux global protocol Loop(role C, role D) { ok() from D to C; do M(C, D); }")).toString());
        // A non-recursive do is inlined at each call, so calling P twice gives m twice.
        assertEquals("((A->B:go . A->B:m . A->B:m) + (A->B:stop . A->B:m))", Util.parseScr(String.join("\n",
            "module M;",
            "global protocol M(role A, role B) { choice at A { go() from A to B; do P(A, B); do P(A, B); } or { stop() from A to B; do P(A, B); } }",
            "aux global protocol P(role A, role B) { m() from A to B; }")).toString());
    }

    @Test
    void scribbleErrors() {
        final String main = "global protocol M(role A, role B) { ";
        assertEquals("used but not declared: C", assertThrows(IllegalArgumentException.class,
            () -> Util.parseScr("module M; " + main + "m() from A to C; }")).getMessage());
        assertEquals("used but not declared: P", assertThrows(IllegalArgumentException.class,
            () -> Util.parseScr("module M; " + main + "do P(A, B); }")).getMessage());
        assertEquals("number of parameters mismatch", assertThrows(IllegalArgumentException.class,
            () -> Util.parseScr("module M; " + main + "do M(A); }")).getMessage());
        assertEquals("module name and main global protocol name must be the same", assertThrows(IllegalArgumentException.class,
            () -> Util.parseScr("module N; " + main + "m() from A to B; }")).getMessage());
        // A type declaration with target language xsd is refused, with the name given in the
        // message.
        assertEquals("unsupported target language: xsd", assertThrows(IllegalArgumentException.class,
            () -> Util.parseScr("module M; type <xsd> \"T\" from \"t.xsd\" as T; " + main + "m(T) from A to B; }")).getMessage());
    }

    @Test
    void syntaxErrorsAndMissingFiles() {
        // Positions use ErrorListener's "line L:C" format with zero-based columns: in "A->B:m # x"
        // the # sits at index 7. Lexer errors also cancel parsing.
        assertTrue(assertThrows(ParseCancellationException.class, () -> glob("A->B:m .\n + B->C")).getMessage().startsWith("line 2:1 "));
        assertEquals("line 1:7 token recognition error at: '#'", assertThrows(ParseCancellationException.class, () -> glob("A->B:m # x")).getMessage());
        // The missing term after "." is reported at end of input, column 9, the length of the
        // text.
        assertTrue(assertThrows(ParseCancellationException.class, () -> Util.parseLoc("[A,B]!m .")).getMessage().startsWith("line 1:9 "));
        // Column 28 is the ")" of an empty role list, which the grammar refuses.
        assertTrue(assertThrows(ParseCancellationException.class, () -> Util.parseScr("module M; global protocol M() {}")).getMessage().startsWith("line 1:28 "));
        assertThrows(NoSuchFileException.class, () -> glob("missing.glob"));
    }

    @Test
    void jsonStatesAndTransitionsOfARecursiveType() throws Exception {
        // projectOntoOne then generateJson gives a single protocol entry, so index 0 is A's.
        final JsonArray states = Json.createReader(new StringReader(Util.generateJson(Util.projectOntoOne(
            glob("(mu X A->B:m . B->A:k . X + A->B:q)"), new Role("A"))))).readObject()
            .getJsonArray("protocol").getJsonObject(0).getJsonArray("states");
        // States are named S1, S2 and so on, and marked initial, normal or final. Receiving k
        // leads back to S1, the state where the loop began.
        assertEquals("[{\"name\":\"S1\",\"type\":\"initial\",\"transitions\":["
            + "{\"op\":\"send\",\"message\":\"m\",\"role\":\"B\",\"next\":\"S2\"},"
            + "{\"op\":\"send\",\"message\":\"q\",\"role\":\"B\",\"next\":\"S3\"}]},"
            + "{\"name\":\"S2\",\"type\":\"normal\",\"transitions\":[{\"op\":\"recv\",\"message\":\"k\",\"role\":\"B\",\"next\":\"S1\"}]},"
            + "{\"name\":\"S3\",\"type\":\"final\",\"transitions\":[]}]", states.toString());
        // After stop comes the unfolding of the loop after go, which offers m twice: the two are one state.
        final String loop = "(mu X A->B:m . A->B:n . X + A->B:m . A->B:k . X)";
        final JsonArray twoMs = Json.createReader(new StringReader(Util.generateJson(Util.projectOntoOne(
            glob("A->B:go . " + loop + " + A->B:stop . (A->B:m . A->B:n . " + loop + " + A->B:m . A->B:k . " + loop + ")"), new Role("A")))))
            .readObject().getJsonArray("protocol").getJsonObject(0).getJsonArray("states");
        // The test expects four states for A in total.
        assertEquals(4, twoMs.size());
    }
}
