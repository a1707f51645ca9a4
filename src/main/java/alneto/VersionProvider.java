package alneto;

import picocli.CommandLine;

/**
 * Used by {@link picocli} to generate version information for the {@code --version} option.
 */
public class VersionProvider implements CommandLine.IVersionProvider {
    /**
     * picocli prints each array element on its own line for --version.
     */
    @Override
    public String[] getVersion() { return new String[] {"alneto 0.0.0", "Alex Sample (alex@mail.example)"}; }
}
