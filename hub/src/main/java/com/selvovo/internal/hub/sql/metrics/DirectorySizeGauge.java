/*
 * Reports the total byte length of all files under a directory tree, or -1 if the walk fails.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.google.common.base.Preconditions;
import com.selvovo.metrics.Gauge;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.jdt.annotation.Nullable;

class DirectorySizeGauge implements Gauge<Long> {
    private final Path path;

    DirectorySizeGauge(Path path) {
        this.path = Preconditions.checkNotNull(path);
    }

    public Path getPath() {
        return path;
    }

    @Override
    public Long getValue() {
        try {
            // Compute size of all files in path
            final AtomicLong size = new AtomicLong();
            Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(@Nullable Path file, @Nullable BasicFileAttributes attrs)
                        throws IOException {
                    // Only files reach visitFile. Directories add nothing themselves; only their
                    // contents count.
                    size.addAndGet(Preconditions.checkNotNull(file).toFile().length());
                    return FileVisitResult.CONTINUE;
                }
            });
            return size.get();
        } catch (IOException e) {
            // An IOException anywhere in the walk, for example a file removed partway through,
            // gives -1 rather than a partial sum.
            return -1L;
        }
    }

}
