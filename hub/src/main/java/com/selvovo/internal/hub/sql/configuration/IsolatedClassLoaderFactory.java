/*
 * Builds a URLClassLoader over a single JAR whose parent rejects every class name, so a lookup
 * delegated upward always fails and classes come from the JAR URL instead. The checked exception
 * from turning the path into a URL is passed through CheckedExecutor.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.selvovo.hub.executor.CheckedExecutor;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class IsolatedClassLoaderFactory {
    static class EmptyClassLoader extends ClassLoader {
        public EmptyClassLoader() {
            super(null);
        }

        @SuppressWarnings("null")
        @Override
        protected Class<?> loadClass(@Nullable String name, boolean resolve) throws ClassNotFoundException {
            // Overriding loadClass bypasses the bootstrap delegation that a null parent would
            // otherwise give, so every request that reaches this loader fails here.
            throw new ClassNotFoundException(name);
        }
    }

    public URLClassLoader create(Path jarPath) {
        return CheckedExecutor
                .call(() -> new URLClassLoader(new URL[] { jarPath.toUri().toURL() }, new EmptyClassLoader()));
    }
}
