package com.selvovo.hub.filesystem;

import com.google.common.base.Preconditions;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Reads a directory from a system property once, at construction, and delegates listing and lookup
 * to FileRetriever. An unset property leaves the directory null.
 */
public abstract class AbstractFileSystemFileRetriever {

    private final @Nullable Path directoryPath;
    private final String pathSystemPropertyKey;
    private final FileRetriever fileRetriever;

    protected AbstractFileSystemFileRetriever(String pathSystemPropertyKey, SystemProperties systemProperties,
            FileRetriever fileRetriever) {
        this.fileRetriever = fileRetriever;
        SystemPropertyKey<File> directory = SystemPropertyKey.fileProperty(pathSystemPropertyKey);
        // A missing property becomes null rather than an error, so listing still works and returns
        // an empty list.
        this.directoryPath = systemProperties.getProperty(directory).map(File::toPath).orElse(null);
        this.pathSystemPropertyKey = pathSystemPropertyKey;
    }

    /**
     * @return the list of names of files in the configured directory, excluding folders and dotfiles
     */
    public List<String> listFilenames() {
        // Checks again on every call, because the directory can be removed or replaced after
        // construction.
        checkSystemProperty(pathSystemPropertyKey);
        return fileRetriever.listFilenames(this.directoryPath);
    }

    /**
     *
     * @param filename
     *            the name of the file to retrieve. Must be a filename, not a path
     * @return the Path to the file, on the filesystem. It is assured that the file is readable and is inside the
     *         configured directory
     */
    public Path retrieveFile(String filename) {
        Preconditions.checkNotNull(filename, "Must provide fileName");
        // An unset directory fails here with IllegalArgumentException before any filesystem
        // access.
        Preconditions.checkArgument(directoryPath != null);
        checkSystemProperty(pathSystemPropertyKey);
        return fileRetriever.retrieveFile(Preconditions.checkNotNull(directoryPath), filename);
    }

    private void checkSystemProperty(String pathSystemPropertyKey) {
        // Skipped when the property is unset, so listFilenames can return an empty list instead of
        // failing.
        if (directoryPath != null) {
            Preconditions.checkState(
                    Files.isDirectory(directoryPath),
                    "System property %s is invalid; %s is not a directory or is not readable",
                    pathSystemPropertyKey, Preconditions.checkNotNull(directoryPath).toAbsolutePath().toString());
        }
    }
}
