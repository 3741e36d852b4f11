/*
 * Cuts a key at its last '$': "name$12" gives "name" and "a$b$c" gives "a$b". Keys without '$'
 * come back unchanged, and null is rejected.
 */
package com.selvovo.connector.jama.crud;

import com.google.common.base.Preconditions;

import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;

public final class JamaCustomFieldTerminationRemover implements Function<String, String> {

    @Override
    public String apply(@Nullable String key) {
        Preconditions.checkNotNull(key);
        if (key.contains("$")) {
            return key.substring(0, key.lastIndexOf('$'));
        }
        return key;
    }

}
