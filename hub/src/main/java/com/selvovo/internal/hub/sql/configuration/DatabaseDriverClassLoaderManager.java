/*
 * Holds a single driver class loader in a static AtomicReference, so every instance of this
 * component shares it. getDatabaseDriverClassLoader builds it on first use from the file the
 * driver service returns after promoting any pending replacement jar. stop removes the cached
 * loader and closes it, so the next request builds a new one.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.sql.configuration.DatabaseDriverService;

import java.net.URLClassLoader;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DatabaseDriverClassLoaderManager {

    private final DatabaseDriverService driverService;

    private final DatabaseDriverClassLoaderFactory classLoaderFactory;

    /**
     * Static, so the cached loader outlives any one instance and is shared by all of them.
     */
    private static final AtomicReference<URLClassLoader> classLoader = new AtomicReference<>();

    @Inject
    public DatabaseDriverClassLoaderManager(DatabaseDriverService driverService,
            DatabaseDriverClassLoaderFactory classLoaderFactory) {
        this.driverService = driverService;
        this.classLoaderFactory = classLoaderFactory;
    }

    public URLClassLoader getDatabaseDriverClassLoader() {
        // A new loader is built only when the reference is null, so a replacement jar copied by
        // the driver service reaches callers only after stop() has cleared the cached loader.
        return classLoader.updateAndGet(c -> Optional.ofNullable(c).orElseGet(() -> classLoaderFactory.getDatabaseDriverClassLoader(driverService.updateAndGetDatabaseDriverFile())));
    }

    public void stop() {
        // getAndSet clears the cache before closing, so a second stop() sees null and closes
        // nothing.
        URLClassLoader currentLoader = classLoader.getAndSet(null);
        if (currentLoader != null) {
            close(currentLoader);
        }
    }

    /**
     * Returns the cached loader without building one; null before first use or after stop().
     */
    URLClassLoader getCurrentClassLoader() {
        return classLoader.get();
    }

    private void close(URLClassLoader classLoader) {
        CheckedExecutor.run(() -> classLoader.close());
    }
}
