/*
 * Dispatches the alneto command line: main parses the arguments with picocli against the glob and
 * loc subcommands, answers help and version requests itself, and otherwise invokes the chosen
 * subcommand's call method. write is the shared helper those subcommands use to save a string,
 * followed by a line break, to a file.
 */
package alneto;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import picocli.CommandLine;
import picocli.CommandLine.Command;

@Command(
    name = "alneto",
    description = "MPST++ command-line tools",
    versionProvider = VersionProvider.class,
    mixinStandardHelpOptions = true
)
public class Alneto
{
    public static void
    main(String[] args)
    {
        final CommandLine commandLine = new CommandLine(new Alneto());

        commandLine.addSubcommand("glob", new AlnetoGlob());
        commandLine.addSubcommand("loc", new AlnetoLoc());

        // A parse failure exits with status 1 before parsed is read, so the null starting value is
        // never dereferenced.
        List<CommandLine> parsed = null;
        try
        {
            parsed = commandLine.parse(args);
        }
        catch(Exception e)
        {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        // A single parsed entry means no subcommand was given, so the top-level usage is printed
        // unless version help was asked for.
        if(parsed.size() == 1)
        {
            final CommandLine command = parsed.get(0);
            if(command.isVersionHelpRequested())
            {
                command.printVersionHelp(System.out);
                return;
            }
            command.usage(System.out);
        }
        else
        {
            // Index 1 is the subcommand; its help and version flags are checked here because parse
            // only records them and does not act on them.
            final CommandLine command = parsed.get(1);
            if(command.isVersionHelpRequested())
            {
                command.printVersionHelp(System.out);
                return;
            }
            if(command.isUsageHelpRequested())
            {
                command.usage(System.out);
                return;
            }
            if(command.getCommand() instanceof AlnetoGlob)
                ((AlnetoGlob) command.getCommand()).call();
            if(command.getCommand() instanceof AlnetoLoc)
                ((AlnetoLoc) command.getCommand()).call();
        }
    }

    public static void
    write(final String fileName, final String s)
    {
        try
        {
            final BufferedWriter w = new BufferedWriter(new FileWriter(fileName));
            w.write(s);
            w.newLine();
            w.close();
        }
        catch(IOException e)
        {
            // Write errors are reported on standard error but not rethrown, so callers carry on as
            // if the file had been written.
            System.err.println(e.getMessage());
        }
    }
}
