/*
 * Builds a class loader for an optional JDBC driver jar. When a file is given, its URI becomes a
 * URL inside a one-element array; when none is given, the loader gets an empty URL array. The
 * public method only delegates to the private builder.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.selvovo.hub.executor.CheckedExecutor;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class DatabaseDriverClassLoaderFactory {
    public URLClassLoader getDatabaseDriverClassLoader(Optional<File> jdbcDriverFile) {
        return createClassLoader(jdbcDriverFile);
    }

    private SafeUrlClassLoader createClassLoader(Optional<File> jdbcDriverFile) {
        URL[] urls = jdbcDriverFile.map(File::toURI)
                .map(uri -> CheckedExecutor.call(() -> uri.toURL()))
                .map(u -> new URL[] { u }).orElse(new URL[0]);
        return new SafeUrlClassLoader(urls);
    }

}
