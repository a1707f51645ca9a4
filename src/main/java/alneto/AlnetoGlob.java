/*
 * Implements the glob subcommand: call parses a global type, then either prints it (--parse),
 * animates its reductions step by step (--run), or repeatedly checks it, projects it onto roles,
 * optionally compares global and projected behaviour with external mCRL2 tools, and generates Java
 * or JSON output. picocli injects the options into the fields before call runs. Each pass of the
 * main loop adds one nanosecond timing to a SummaryStatistics, whose sample count bounds the loop
 * by --reps and which, with --benchmark, ends it early once the confidence interval is narrow. All
 * output files share a prefix built from --out and the input's base name.
 */
package alneto;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import alneto.terms.Alpha;
import alneto.terms.Reduction;
import alneto.terms.Role;
import alneto.terms.glob.Glob;
import alneto.terms.loc.Loc;

import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;

@Command(
    name = "glob",
    description = "MPST++ command-line tools for global types",
    versionProvider = VersionProvider.class,
    mixinStandardHelpOptions = true
)

public class AlnetoGlob
implements Callable<Void>
{
    @Option(names = "--parse", description = "Parse the global type.")
    private boolean parse;

    @Option(names = "--run", description = "Parse and run the global type.")
    private boolean run;

    /**
     * Together with mcrl2 this picks the check mode: without mcrl2 the global type and each
     * projection are checked through Util; with it, only the mCRL2 comparison runs.
     */
    @Option(names = "--check", description = "Parse the global type and check if it and its projections (if --project) are ok.")
    private boolean check;

    @Option(names = "--mcrl2", arity = "1", paramLabel = "<equivalence>", description = "Use only mCRL2 to check operational correspondence under the specified equivalence (e.g., 'none', 'bisim', 'branching-bisim', 'weak-bisim', 'weak-trace').")
    private String mcrl2;

    /**
     * Stays null when the option is absent, meaning no projections; the empty string is treated by
     * call as a request to project onto every role.
     */
    @Option(names = "--project", arity = "0..1", paramLabel = "<role>", description = "Parse and project the global type onto the specified role, or onto all roles (if no role is specified).")
    private String project;

    @Option(names = "--java", arity = "1", paramLabel = "<packageName>", description = "Generate Java APIs.")
    private String java;

    @Option(names = "--json", description = "Generate JSON specification.")
    private boolean json;

    @Option(names = "--times", description = "Print elapsed times.")
    private boolean times;

    @Option(names = "--parallel", description = "Use parallel processing wherever possible.")
    private boolean parallel;

    /**
     * Upper bound on passes of the measurement loop; a converged benchmark can end it sooner.
     */
    @Option(names = "--reps", arity = "1", paramLabel = "<n>", description = "Number of repetitions (default: 1)")
    private int reps = 1;

    /**
     * Zero disables the CSV report; any value below 0.1 also keeps per-pass check results printed,
     * while larger values silence them so only CSV rows appear.
     */
    @Option(names = "--benchmark", arity = "1", paramLabel = "<confidenceLevel>", description = "Benchmark under the specified confidence level.")
    private float benchmark = 0F;

    /**
     * Files are written only if this is an existing writable directory, but whenever it is set it
     * also prefixes every output name and makes check lines name files instead of printing terms.
     */
    @Option(names = "--out", description = "Output directory to write the global type and its projections to (ignored if --parse)")
    private File out;

    /**
     * Passed whole to Util.parseGlob; a .glob or .scr suffix only affects the output name.
     */
    @Parameters(index = "0", description = "Global type (in single quotes or in a .glob file)")
    private String in;

    @Override
    public Void
    call()
    {
        try
        {
            // The name defaults to g plus the current time in milliseconds; a .glob input instead
            // keeps the text after the last separator and drops the five-character suffix, so
            // dir/pay.glob gives pay, and .scr drops four characters the same way.
            String name = "g" + System.currentTimeMillis();
            if(in.endsWith(".glob"))  name = in.substring(in.lastIndexOf(File.separator) + 1, in.length() - 5);
            if(in.endsWith(".scr"))  name = in.substring(in.lastIndexOf(File.separator) + 1, in.length() - 4);
            final StringBuilder fileNamePrefixBuilder = new StringBuilder();
            // With out set to results, the prefix becomes results/pay, so files are named like
            // results/pay.glob.
            if(out != null) fileNamePrefixBuilder.append(out.getPath()).append(File.separator);
            fileNamePrefixBuilder.append(name);
            final String fileNamePrefix = fileNamePrefixBuilder.toString();
            long parseTime = System.currentTimeMillis();
            Glob glob = Util.parseGlob(in);
            parseTime = System.currentTimeMillis() - parseTime;
            if(parse)
            {
                System.out.println(glob);
                return null;
            }
            if(run)
            {
                // Interruptions are swallowed, so an interrupted sleep simply ends early.
                final Consumer<Long> sleep = millis -> {
                    try
                    {
                        Thread.sleep(millis);
                    }
                    catch(InterruptedException interrupted) {}
                };
                // Each get yields the next reduction, carrying the action taken and the resulting
                // term.
                final Supplier<Reduction<Glob>> supplier = Util.runAsync(glob);
                System.out.println(glob);
                long time = System.currentTimeMillis();
                Reduction<Glob> r;
                Alpha alpha;
                Glob globNext;
                while(true)
                {
                    r = supplier.get();
                    alpha = r.a;
                    globNext = r.t$prime;
                    // Pads each step so the action label appears at least 500 ms after the
                    // previous term was printed, however long the reduction took; a further 500 ms
                    // passes before the next term is printed.
                    sleep.accept(Math.max(0L, 500L - (System.currentTimeMillis() - time)));
                    System.out.println(" ** " + alpha + " **");
                    // Deadlock and termination are the only exits from this loop.
                    if(alpha == Alpha.deadlock || alpha == Alpha.termination) return null;
                    sleep.accept(500L);
                    System.out.println(globNext);
                    time = System.currentTimeMillis();
                }
            }
            final SummaryStatistics stats = new SummaryStatistics();
            if(benchmark > 0)
            {
                // Header for the CSV rows printed after each pass; the leading unnamed column
                // holds the raw sample in nanoseconds.
                System.out.println(",mean,sd,min,max,ciw/2,(ciw/2)/mean,");
            }
            // Kept so that every mCRL2 pass alpha-converts the parsed term afresh rather than
            // converting an already converted one.
            final Glob globNotAlphaConverted = glob;
            while(stats.getN() < reps)
            {
                long projectAndCheckTime = System.currentTimeMillis();
                long projectAndCheckNano = System.nanoTime();
                if(check && mcrl2 == null)
                {
                    final boolean ok = Util.checkGlob(glob);
                    // A benchmark value below 0.1 includes the default of 0, so ordinary runs
                    // print check results while benchmarks keep the output to CSV.
                    if(benchmark < 0.1)
                    {
                        System.out.println("Checks:");
                        System.out.println(" [" + (ok ? "X" : " ") + "] Global type" + (out == null? ": " + glob : " (" + fileNamePrefix + ".glob)"));
                    }
                }
                if(check && mcrl2 != null) glob = globNotAlphaConverted.alphaConvert();
                final Map<Role, Loc> locs;
                // With --project absent the map is empty, so the projection checks, mCRL2
                // translation, code generation and file writing that follow see no roles.
                if(project == null) locs = Collections.emptyMap();
                else if(project.equals("")) locs = Util.projectOntoAll(glob);
                else locs = Util.projectOntoOne(glob, new Role(project));
                if(check && mcrl2 == null)
                {
                    // With --parallel the projections are checked concurrently, so their result
                    // lines may print in any order.
                    final Stream<Map.Entry<Role, Loc>> stream = parallel?locs.entrySet().parallelStream():locs.entrySet().stream();
                    stream.forEach(
                        entry -> {
                            final Role role = entry.getKey();
                            final Loc loc = entry.getValue();
                            final boolean projOk = Util.checkLoc(loc);
                            if(benchmark < 0.1)
                            {
                                System.out.println(" [" + (projOk?"X":" ") + "] Projection onto " + role + (out == null ? ": " + loc : " (" + fileNamePrefix + "." + role + ".loc)"));
                            }
                        }
                    );
                }
                if(check && mcrl2 != null)
                {
                    // These names already end in .glob or .locs; the tool-specific extensions are
                    // appended after them.
                    final String globFileNameWithoutExtension = fileNamePrefix + ".glob";
                    final String locsFileNameWithoutExtension = fileNamePrefix + ".locs";

                    // File names and the equivalence are passed as positional shell parameters, not spliced into the script
                    final Process rmProcess = new ProcessBuilder("/bin/sh", "-c", "rm \"$1\" \"$2\" \"$3\" \"$4\"", "sh", globFileNameWithoutExtension + ".mcrl2", globFileNameWithoutExtension + ".aut", locsFileNameWithoutExtension + ".mcrl2", locsFileNameWithoutExtension + ".aut").start();
                    // Waiting ensures stale .mcrl2 and .aut files from an earlier pass are removed
                    // before new ones are written; rm's exit status is not checked.
                    rmProcess.waitFor();

                    // The third argument selects the side being modelled: the global type here,
                    // the projection map for the second specification.
                    final String globMCRL2 = Util.toMCRL2(glob, locs, glob);
                    Alneto.write(globFileNameWithoutExtension + ".mcrl2", globMCRL2);

                    final String globCommand = "mcrl22lps \"$1\" | lps2lts /dev/stdin \"$2\"";
                    // mcrl22lps linearises the specification and pipes it into lps2lts, which
                    // writes the state space as an .aut file for ltscompare.
                    final Process globProcess = new ProcessBuilder("/bin/sh", "-c", globCommand, "sh", globFileNameWithoutExtension + ".mcrl2", globFileNameWithoutExtension + ".aut").start();
                    globProcess.waitFor();
                    // Only the first line of standard error is read; a line starting with [error]
                    // aborts the whole run through the outer catch.
                    String globProcessOutput = new BufferedReader(new InputStreamReader(globProcess.getErrorStream())).readLine();
                    if(globProcessOutput != null && globProcessOutput.startsWith("[error]"))
                    {
                        throw new Exception(globProcessOutput);
                    }

                    final String locsMCRL2 = Util.toMCRL2(glob, locs, locs);
                    Alneto.write(locsFileNameWithoutExtension + ".mcrl2", locsMCRL2);

                    final String locsCommand = "mcrl22lps \"$1\" | lps2lts /dev/stdin \"$2\"";
                    final Process locsProcess = new ProcessBuilder("/bin/sh", "-c", locsCommand, "sh", locsFileNameWithoutExtension + ".mcrl2", locsFileNameWithoutExtension + ".aut").start();
                    locsProcess.waitFor();
                    String locsProcessOutput = new BufferedReader(new InputStreamReader(locsProcess.getErrorStream())).readLine();
                    if(locsProcessOutput != null && locsProcessOutput.startsWith("[error]"))
                    {
                        throw new Exception(locsProcessOutput);
                    }

                    final String compCommand = "ltscompare --equivalence=\"$1\" \"$2\" \"$3\"";
                    // The --mcrl2 value is passed straight through as ltscompare's equivalence,
                    // comparing the global state space with the projected one.
                    final Process compProcess = new ProcessBuilder("/bin/sh", "-c", compCommand, "sh", mcrl2, globFileNameWithoutExtension + ".aut", locsFileNameWithoutExtension + ".aut").start();
                    compProcess.waitFor();
                    String compProcessOutput = new BufferedReader(new InputStreamReader(compProcess.getErrorStream())).readLine();
                    if(compProcessOutput != null && compProcessOutput.startsWith("[error]"))
                    {
                        throw new Exception(compProcessOutput);
                    }
                    // The first line of ltscompare's standard error is printed as the result of
                    // the comparison.
                    if(benchmark < 0.1)
                        System.out.println(compProcessOutput);
                }
                String outJava = null;
                if(java != null)
                {
                    // Generated from the projections only, so without --project the map passed in
                    // is empty.
                    outJava = Util.generateJava(java, name, locs);
                    if(out == null)
                    {
                        System.out.println();
                        System.out.println(outJava);
                    }
                }
                String outJson = null;
                if(json)
                {
                    outJson = Util.generateJson(locs);
                    if(out == null)
                    {
                        System.out.println();
                        System.out.println(outJson);
                    }
                }
                projectAndCheckNano = System.nanoTime() - projectAndCheckNano;
                projectAndCheckTime = System.currentTimeMillis() - projectAndCheckTime;
                // Only the nanosecond measurement feeds the statistics; the millisecond figure
                // serves --times, and parse time is measured once, before the loop.
                stats.addValue(projectAndCheckNano);
                if(times)
                {
                    System.out.println("Times elapsed:");
                    System.out.println(" * Parse:               " + parseTime + "ms");
                    System.out.println(" * Check-project-check: " + projectAndCheckTime + "ms");
                }
                // Files are rewritten on every pass, replacing the previous pass's output, and
                // silently skipped if out is unset, not a directory or not writable.
                if(out != null && out.isDirectory() && out.canWrite())
                {
                    Alneto.write(fileNamePrefix + ".glob", glob.toString());
                    for(final Map.Entry<Role, Loc> e: locs.entrySet())
                    {
                        final Role r = e.getKey();
                        final Loc l = e.getValue();
                        Alneto.write(fileNamePrefix + "." + r + ".loc", l.toString());
                    }
                    if(outJava != null) Alneto.write(fileNamePrefix + ".java", outJava);
                    if(outJson != null) Alneto.write(fileNamePrefix + ".json", outJson);
                }
                if(benchmark > 0)
                {
                    final Function<Double, String> f = d -> String.format(Locale.US, "%.2f", d);
                    // Row layout: this pass's nanoseconds, mean, standard deviation, minimum,
                    // maximum, then the interval half-width and its ratio to the mean.
                    final StringBuilder b = new StringBuilder().append(projectAndCheckNano).append(",").append(f.apply(stats.getMean())).append(",").append(f.apply(stats.getStandardDeviation())).append(",").append(stats.getMin()).append(",").append(stats.getMax()).append(",");
                    if(stats.getN() > 1)
                    {
                        /* Half-width of the confidence interval, from Student's t-distribution */
                        final float confidenceLevel = benchmark;
                        // With n samples the t-distribution has n − 1 degrees of freedom; for a
                        // 0.95 level the two-sided critical value is the 0.975 quantile, about
                        // 2.262 when n is 10.
                        final TDistribution distribution = new TDistribution(stats.getN() - 1);
                        final double criticalValue = distribution.inverseCumulativeProbability(1 - (1 - confidenceLevel)/2);
                        // Half-width is t·s/√n; with n = 10, s = 3000 ns and t ≈ 2.262 it comes to
                        // about 2146 ns.
                        final double epsilon = criticalValue*stats.getStandardDeviation()/Math.sqrt(stats.getN());
                        b.append(f.apply(epsilon)).append(",").append(epsilon/stats.getMean());
                        System.out.println(b.toString());
                        // Converged when the half-width drops below 5% of the mean; a summary line
                        // also goes to standard error, apart from the CSV on standard output.
                        if(epsilon < stats.getMean()*0.05)
                        {
                            System.out.println();
                            System.out.println("Converged (confidence level: " + confidenceLevel + ") after measurement " + stats.getN());
                            System.err.println(in + ", " + (mcrl2 == null ? "no mcrl2" : "mcrl2 (" + mcrl2 + ")") + ", converged (confidence level: " + confidenceLevel + ") after measurement " + stats.getN() + " -> " + b.toString());
                            return null;
                        }
                    }
                    else
                    {
                        // A single sample gives no interval, so the two interval columns are left
                        // empty.
                        b.append(",");
                        System.out.println(b.toString());
                    }
                }
            }
        }
        catch(Throwable e)
        {
            // Any failure, including an [error] line from the mCRL2 tools, prints a stack trace
            // and exits with status 1.
            e.printStackTrace();
            System.exit(1);
        }
        return null;
    }

    public static void
    main(String[] args)
    {
        // Runs the subcommand on its own; picocli parses the arguments and invokes call.
        CommandLine.call(new AlnetoGlob(), args);
    }
}
