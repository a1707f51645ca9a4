/*
 * Runs the command-line tool end to end, mostly in this JVM, by calling its main methods with
 * System.out redirected to a buffer. Each test then checks the captured text or the files written
 * to a temporary directory. Inputs go in either as inline text or as files made by write, whose
 * returned path is passed as an argument. Runs that never end are started in a separate JVM by
 * showsAStep, which stops them once a step appears. Some tests chain outputs: PubSub's printed
 * type becomes a .glob file, and a generated Java API is compiled and run.
 */
package alneto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonObject;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import alneto.generator.alneto.PubSub;

/**
 * One test a job, each run as the program is run: through Alneto.main, or the job's own main.
 */
class JobsTest {

    /**
     * JUnit injects a fresh directory for each test method, so files written by write and --out do
     * not clash across tests even when they share names such as p.glob.
     */
    @TempDir
    Path dir;

    /**
     * Returns everything printed while main runs. The buffer catches output from any thread in the
     * JVM, not just this one, because System.out is a global setting.
     */
    static String out(Runnable main) {
        final PrintStream stdout = System.out;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once, so nothing is lost when the
        // stream is dropped.
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            // Restoring stdout in finally keeps later tests and the JUnit report printing
            // normally, even if main throws.
            System.setOut(stdout);
        }
        return bytes.toString();
    }

    static String alneto(String... args) {
        return out(() -> Alneto.main(args));
    }

    /**
     * Writing a file that already exists replaces its text. The returned path sits under dir,
     * ready to pass on a command line.
     */
    String write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    /** Starts alneto in a JVM of its own, for a run that never ends; true once it shows a step. */
    static boolean showsAStep(String... args) throws Exception {
        // Uses the running JVM's own java binary and class path, so the child process loads the
        // same alneto classes as the tests.
        final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "alneto.Alneto"));
        command.addAll(List.of(args));
        // Merging stderr into the stream read below means error output is scanned too, and a full
        // stderr pipe cannot stall the child.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (BufferedReader lines = process.inputReader()) {
            // anyMatch stops reading at the first line starting with " ** ". If the child exits
            // without printing one, the stream ends and the result is false.
            return lines.lines().anyMatch(l -> l.startsWith(" ** "));
        } finally {
            // The child is killed whether or not a step was seen, because its run does not end by
            // itself.
            process.destroyForcibly();
        }
    }

    @Test
    void helpAndVersion() {
        assertTrue(alneto("--version").startsWith("alneto 0.0.0"));
        assertTrue(alneto("--help").contains("glob"));
        assertTrue(alneto("glob", "--help").startsWith("Usage: alneto glob"));
        // A subcommand's -V prints the same version banner as the top-level --version.
        assertTrue(alneto("loc", "-V").startsWith("alneto 0.0.0"));
    }

    @Test
    void parseReadsBackWhatItPrints() throws Exception {
        // The printed form is fully bracketed, showing that "." binds tighter than "+": A->B:m .
        // (…) + (mu …) groups as ((A->B:m . (…)) + (mu …)).
        final String printed = alneto("glob", "--parse", "A->B:m(java.lang.Integer) . (B->C:n | C->A) + (mu X A->C:k . X)").trim();
        assertEquals("((A->B:m(java.lang.Integer) . (B->C:n | C->A)) + (mu X (A->C:k . X)))", printed);
        // Passing the printed text as a .glob file path must print the same text again.
        assertEquals(printed, alneto("glob", "--parse", write("g.glob", printed)).trim());
        // Sequences and parallels made only of 1 print as a single 1.
        assertEquals("1", alneto("glob", "--parse", "1 . (1 | 1)").trim());
    }

    @Test
    void runEndsInTermination() throws Exception {
        final String run = alneto("glob", "--run", "A->B:m . B->A:k");
        // Each step of the run is printed between " ** " markers, and the last line marks
        // termination.
        assertTrue(run.contains(" ** A->B:m **") && run.contains(" ** B->A:k **"), run);
        assertTrue(run.trim().endsWith("** Termination **"), run);
        // PubSub 7 takes longer than the 500 ms between two steps to reduce.
        assertTrue(showsAStep("glob", "--run", write("p.glob", out(() -> PubSub.main(new String[] {"7"})))));
    }

    @Test
    void checkTheTypeAndItsProjections() {
        // A bare --project lists the projection onto each role in the order A, B, C. A message a
        // role takes no part in shows as <sender,receiver>, and the payload type is kept as
        // written.
        assertEquals(List.of(
            "Checks:",
            " [X] Global type: (A->B:m(Integer) . B->C:n)",
            " [X] Projection onto A: ([A,B]!m(Integer) . <B,C>)",
            " [X] Projection onto B: ([A,B]?m(Integer) . [B,C]!n)",
            " [X] Projection onto C: (<A,B> . [B,C]?n)"),
            alneto("glob", "--check", "A->B:m(Integer) . B->C:n", "--project").lines().toList());
        // skip(2) passes the "Checks:" header and the global type line, leaving only the
        // projection onto B.
        assertEquals(" [X] Projection onto B: ([A,B]?m(Integer) . [B,C]!n)",
            alneto("glob", "--check", "A->B:m(Integer) . B->C:n", "--project=B").lines().skip(2).findFirst().get());
    }

    @Test
    void outWritesTheTypeAndItsProjections() throws Exception {
        // --out names its files after the input file: t.glob for the type and t.<role>.loc for
        // each projection.
        alneto("glob", write("t.glob", "A->B:m . B->C:n"), "--project", "--out", dir.toString());
        assertEquals("(A->B:m . B->C:n)", Files.readString(dir.resolve("t.glob")).trim());
        // The written projection onto C is read back through the loc tool's parser.
        assertEquals("(<A,B> . [B,C]?n)", alneto("loc", "--parse", dir.resolve("t.C.loc").toString()).trim());
        assertTrue(Files.exists(dir.resolve("t.A.loc")) && Files.exists(dir.resolve("t.B.loc")));
    }

    @Test
    void javaApiCompilesAndRunsASession() throws Exception {
        // Generates Ping.java in package ping into dir, which Driver below calls.
        alneto("glob", "--java", "ping", write("Ping.glob", "A->B:m(Integer) . (B->A:yes(String) + B->A:no)"), "--project", "--out", dir.toString());
        // Driver passes one callback chain per role to Ping.run. The latch of 2 opens only after
        // both A and B call end, and it waits up to 10 seconds before returning "timeout".
        write("Driver.java", String.join("\n",
            "package ping;",
            "import java.util.concurrent.*;",
            "public class Driver {",
            "  public static String run() throws Exception {",
            "    var log = new ConcurrentLinkedQueue<String>();",
            "    var done = new CountDownLatch(2);",
            "    new Ping().run(",
            "      a -> a.send_A_B_m(42, a2 -> a2.recv(",
            "        (s, a3) -> { log.add(\"A got \" + s); a3.end(); done.countDown(); },",
            "        (o, a3) -> { log.add(\"A got no\"); a3.end(); done.countDown(); })),",
            "      b -> b.recv((i, b2) -> { log.add(\"B got \" + i); b2.send_B_A_yes(\"yes\", b3 -> { b3.end(); done.countDown(); }); }));",
            "    return done.await(10, TimeUnit.SECONDS) ? String.join(\", \", log) : \"timeout\";",
            "  }",
            "}"));
        final Path classes = Files.createDirectory(dir.resolve("classes"));
        // The system compiler returns 0 on success. Its null streams fall back to the standard
        // ones, so javac messages show in the test output.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-d", classes.toString(), dir.resolve("Ping.java").toString(), dir.resolve("Driver.java").toString()));
        try (URLClassLoader loader = new URLClassLoader(new java.net.URL[] {classes.toUri().toURL()})) {
            // B logs before sending yes, and A logs only after receiving it, so the log order is
            // fixed.
            assertEquals("B got 42, A got yes", loader.loadClass("ping.Driver").getMethod("run").invoke(null));
        }
    }

    @Test
    void jsonSpecOfEachRole() {
        // The JSON lists the roles and holds one protocol entry per role in that same order, so
        // index 1 is B.
        final JsonObject json = Json.createReader(new StringReader(alneto("glob", "--json", "A->B:m . B->A:k", "--project"))).readObject();
        assertEquals("[\"A\",\"B\"]", json.getJsonArray("roles").toString());
        final JsonObject b = json.getJsonArray("protocol").getJsonObject(1);
        assertEquals("B", b.getString("role"));
        // B's first state receives m from A and moves to S2.
        assertEquals("{\"op\":\"recv\",\"message\":\"m\",\"role\":\"A\",\"next\":\"S2\"}",
            b.getJsonArray("states").getJsonObject(0).getJsonArray("transitions").getJsonObject(0).toString());
        // B has three states: before m, before sending k, and the final one.
        assertEquals(3, b.getJsonArray("states").size());
    }

    @Test
    void mcrl2ChecksOperationalCorrespondence() {
        // With --mcrl2 bisim, the check output is reduced to the single verdict of the
        // bisimilarity comparison.
        assertEquals("LTSs are strongly bisimilar",
            alneto("glob", "--check", "--mcrl2", "bisim", "A->B:m . B->A:k", "--project", "--out", dir.toString()).trim());
        // A dotted payload type must not put its dots into the mCRL2 action names.
        assertEquals("LTSs are strongly bisimilar",
            alneto("glob", "--check", "--mcrl2", "bisim", "A->B:m(java.lang.String) . B->A:k", "--project", "--out", dir.toString()).trim());
    }

    @Test
    void timesAndBenchmark() {
        // With --benchmark, the output begins with the CSV header, and the test expects no
        // "Checks:" listing.
        final List<String> lines = alneto("glob", "--check", "A->B:m . B->A:k", "--project", "--times", "--parallel", "--reps", "2", "--benchmark", "0.95").lines().toList();
        assertEquals(",mean,sd,min,max,ciw/2,(ciw/2)/mean,", lines.get(0));
        // --reps 2 yields two "Times elapsed:" blocks, and two CSV rows that start with a count
        // and then decimals.
        assertEquals(2, lines.stream().filter(l -> l.equals("Times elapsed:")).count());
        assertEquals(2, lines.stream().filter(l -> l.matches("\\d+,[\\d.]+,[\\d.]+,.*")).count());
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("Checks:")));
    }

    @Test
    void localTypes() throws Exception {
        // In local types "|" binds tighter than "+", and a receive with no label, [B,A]?, is
        // accepted.
        assertEquals("([A,B]!m(java.lang.String) + (<A,C> | [B,A]?))", alneto("loc", "--parse", "[A,B]!m(java.lang.String) + <A,C> | [B,A]?").trim());
        final String check = alneto("loc", "--check", "[A,B]!m . [B,A]?k", "--times");
        // The loc check uses a singular "Check:" header with a single "Local type" line.
        assertTrue(check.startsWith("Check:\n [X] Local type: ([A,B]!m . [B,A]?k)\nTimes elapsed:"), check);
        assertTrue(alneto("loc", "--run", "[A,B]!m").trim().endsWith("** Termination **"));
        alneto("loc", write("l.loc", "[A,B]!m . [B,A]?k"), "--out", dir.toString());
        assertEquals("([A,B]!m . [B,A]?k)", Files.readString(dir.resolve("l.loc")).trim());
        // The projection of PubSub 7 onto B takes longer than the 500 ms between two steps to reduce.
        alneto("glob", write("p.glob", out(() -> PubSub.main(new String[] {"7"}))), "--project=B", "--out", dir.toString());
        // Runs the projection file written by the line above, named p.B.loc after p.glob and role
        // B.
        assertTrue(showsAStep("loc", "--run", dir.resolve("p.B.loc").toString()));
    }

    @Test
    void pubSubOutputIsReadByTheGlobTool() throws Exception {
        final String pubSub = write("pubsub2.glob", out(() -> PubSub.main(new String[] {"2"})));
        final String check = alneto("glob", "--check", pubSub, "--project");
        // The test expects four checked lines here: the global type and its projections, one of
        // them onto A2.
        assertEquals(4, check.lines().filter(l -> l.startsWith(" [X] ")).count(), check);
        assertTrue(check.contains("Projection onto A2: "), check);
    }

    @Test
    void standaloneEntryPoints() {
        // The standalone entry points take the glob and loc options directly, without the
        // subcommand word.
        assertEquals("A->B:m", out(() -> AlnetoGlob.main(new String[] {"--parse", "A->B:m"})).trim());
        assertEquals("[A,B]!m", out(() -> AlnetoLoc.main(new String[] {"--parse", "[A,B]!m"})).trim());
    }
}
