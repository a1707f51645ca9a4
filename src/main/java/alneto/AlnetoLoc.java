/*
 * Implements the loc subcommand for a single local type: call parses it, then either prints it
 * (--parse), animates its reductions (--run), or optionally checks it, reports timings and writes
 * it to the --out directory. picocli fills the option fields before call runs; the modes are tried
 * in that order, and the first two return at once.
 */
package alneto;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Supplier;

import alneto.terms.Alpha;
import alneto.terms.Reduction;
import alneto.terms.loc.Loc;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;

@Command(
    name = "loc",
    description = "MPST++ command-line tools for local types",
    versionProvider = VersionProvider.class,
    mixinStandardHelpOptions = true
)
public class AlnetoLoc
implements Callable<Void>
{
    @Option(names = "--parse", description = "Parse the local type.")
    private boolean parse;

    @Option(names = "--run", description = "Parse and run the local type.")
    private boolean run;

    @Option(names = "--check", description = "Parse the local type and check if it is ok.")
    private boolean check;

    @Option(names = "--times", description = "Print elapsed times.")
    private boolean times;

    /**
     * Besides enabling the written .loc file, setting this makes the check line name the file
     * instead of printing the term.
     */
    @Option(names = "--out", description = "Output directory to write the local type to (ignored if --parse)")
    private File out;

    /**
     * Passed whole to Util.parseLoc; a .loc suffix only affects the output name.
     */
    @Parameters(index = "0", description = "Local type (in single quotes or in a .loc file)")
    private String in;

    @Override
    public Void
    call()
    {
        try
        {
            // The name defaults to l plus the current time in milliseconds; a .loc input gives its
            // base name instead, so types/client.loc becomes client.
            String name = "l" + System.currentTimeMillis();
            if(in.endsWith(".loc"))  name = in.substring(in.lastIndexOf(File.separator) + 1, in.length() - 4);
            final StringBuilder fileNamePrefixBuilder = new StringBuilder();
            if(out != null) fileNamePrefixBuilder.append(out.getPath()).append(File.separator);
            fileNamePrefixBuilder.append(name);
            final String fileNamePrefix = fileNamePrefixBuilder.toString();
            long parseTime = System.currentTimeMillis();
            final Loc loc = Util.parseLoc(in);
            parseTime = System.currentTimeMillis() - parseTime;
            if(parse)
            {
                System.out.println(loc);
                return null;
            }
            if(run)
            {
                // Same pacing as the glob run: each action label appears at least 500 ms after the
                // previous term, and the next term 500 ms after the label; interruptions only cut
                // a wait short.
                final Consumer<Long> sleep = millis -> {
                    try
                    {
                        Thread.sleep(millis);
                    }
                    catch(InterruptedException interrupted) {}
                };
                final Supplier<Reduction<Loc>> supplier = Util.runAsync(loc);
                System.out.println(loc);
                long time = System.currentTimeMillis();
                Reduction<Loc> r;
                Alpha alpha;
                Loc locNext;
                while(true)
                {
                    r = supplier.get();
                    alpha = r.a;
                    locNext = r.t$prime;
                    sleep.accept(Math.max(0L, 500L - (System.currentTimeMillis() - time)));
                    System.out.println(" ** " + alpha + " **");
                    // Deadlock and termination are the only exits from this loop.
                    if(alpha == Alpha.deadlock || alpha == Alpha.termination) return null;
                    sleep.accept(500L);
                    System.out.println(locNext);
                    time = System.currentTimeMillis();
                }
            }
            // The check time is measured even without --check, in which case it covers no check at
            // all.
            long checkTime = System.currentTimeMillis();
            if(check)
            {
                final boolean ok = Util.checkLoc(loc);
                System.out.println("Check:");
                System.out.println(" [" + (ok ? "X" : " ") + "] Local type" + (out == null? ": " + loc : "(" + fileNamePrefix + ".loc)"));
            }
            checkTime = System.currentTimeMillis() - checkTime;
            if(times)
            {
                System.out.println("Times elapsed:");
                System.out.println(" * Parse: " + parseTime + "ms");
                System.out.println(" * Check: " + checkTime + "ms");
            }
            // The .loc file is written only when out is an existing writable directory; otherwise
            // nothing is saved and no message is given.
            if(out != null && out.isDirectory() && out.canWrite())
                Alneto.write(fileNamePrefix + ".loc", loc.toString());
        }
        catch(Throwable e)
        {
            // Unlike glob, failures print only the message, without a stack trace, before exiting
            // with status 1.
            System.err.println(e.getMessage());
            System.exit(1);
        }
        return null;
    }

    public static void
    main(String[] args)
    {
        // Standalone entry point; picocli parses the arguments and invokes call.
        CommandLine.call(new AlnetoLoc(), args);
    }
}
