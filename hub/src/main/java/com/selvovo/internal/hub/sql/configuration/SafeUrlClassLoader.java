/*
 * A URLClassLoader that refuses lookups once it has been closed. close sets an atomic flag before
 * releasing the loader's resources. Each overridden lookup method checks that flag first and
 * throws IllegalStateException with "ClassLoader is closed." instead of delegating.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jdt.annotation.Nullable;

class SafeUrlClassLoader extends URLClassLoader {

    /**
     * Atomic so that a close on one thread is seen by lookups running on another.
     */
    private final AtomicBoolean closed = new AtomicBoolean();

    public SafeUrlClassLoader(URL[] urls) {
        // A null URL array fails here with NullPointerException before the superclass receives it.
        super(Preconditions.checkNotNull(urls));
    }

    @Override
    public void close() throws IOException {
        // The flag is set before super.close, so lookups racing with close fail fast instead of
        // reaching a loader that is being released. The flag stays set even if super.close throws.
        closed.set(true);
        super.close();
    }

    @Override
    public URL getResource(@Nullable String name) {
        checkClosed();
        return super.getResource(name);
    }

    @Override
    public URL findResource(@Nullable String name) {
        checkClosed();
        return super.findResource(name);
    }

    @Override
    public Enumeration<URL> findResources(@Nullable String name) throws IOException {
        checkClosed();
        return super.findResources(name);
    }

    @Override
    public InputStream getResourceAsStream(@Nullable String name) {
        checkClosed();
        return super.getResourceAsStream(name);
    }

    @Override
    public Enumeration<URL> getResources(@Nullable String name) throws IOException {
        checkClosed();
        return super.getResources(name);
    }

    @Override
    public Class<?> loadClass(@Nullable String name) throws ClassNotFoundException {
        checkClosed();
        return super.loadClass(name);
    }

    private void checkClosed() {
        Preconditions.checkState(!closed.get(), "ClassLoader is closed.");
    }

}
