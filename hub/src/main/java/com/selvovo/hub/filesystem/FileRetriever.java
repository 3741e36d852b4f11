package com.selvovo.hub.filesystem;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.executor.CheckedExecutor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Utility class to help retrieve files off the filesystem.
 */
@Component
public class FileRetriever {

    /**
     * Depth 1 lists only the directory's direct entries and never descends into subfolders.
     */
    private static final int MAX_FILE_LOOKUP_DEPTH = 1;

    /**
     * @return the list of top-level filenames, excluding both folders and dotfiles in the given directory
     */
    public List<String> listFilenames(@Nullable Path directoryPath) {
        if (directoryPath == null) {
            return ImmutableList.of();
        }
        // The walk includes the directory itself at depth 0, and the isDirectory filter drops it.
        return CheckedExecutor.call(() -> Files.walk(directoryPath, MAX_FILE_LOOKUP_DEPTH)
                .filter(path -> !Files.isDirectory(path))
                .map(path -> path.getFileName().toString())
                .filter(name -> !name.startsWith("."))
                .collect(Collectors.toList()));
    }

    /**
     * @param directoryPath
     *            the path to the directory.
     * @param filename
     *            the name of the file to retrieve. Must be a filename, not a path i.e. cannot
     *            contain {@link java.io.File#separator separator characters}.
     * @return the Path to the file, on the filesystem. It is assured that the file is readable and is inside the
     *         configured directory
     */
    public Path retrieveFile(Path directoryPath, String filename) {
        Preconditions.checkNotNull(filename, "Must provide filename");
        Preconditions.checkNotNull(directoryPath);
        // Only names already in the listing are accepted, so a filename containing separators or
        // ".." can never match and resolve outside the directory.
        List<String> fileNamesInDirectory = listFilenames(directoryPath);
        Preconditions.checkArgument(fileNamesInDirectory.contains(filename), "File \"%s\" was not found in directory \"%s\". Files present: %s",
                filename, directoryPath.toAbsolutePath().toString(), fileNamesInDirectory);
        Preconditions.checkState(
                Files.exists(directoryPath)
                        && Files.isDirectory(directoryPath)
                        && isReadable(directoryPath),
                "Path %s is invalid; %s is not a readable directory.",
                directoryPath, directoryPath.toAbsolutePath().toString());
        Path filePath = directoryPath.resolve(filename);
        // Permission is checked only after the name has been matched, so a missing name gets the
        // "not found" message instead.
        Preconditions.checkArgument(Files.exists(filePath) && isReadable(filePath),
                "The file \"%s\" cannot be read: permission denied.", filename);
        return filePath;
    }

    /**
     * Package-private, not static, so tests can override it to simulate unreadable files.
     */
    boolean isReadable(Path path) {
        return Files.isReadable(path);
    }

}
