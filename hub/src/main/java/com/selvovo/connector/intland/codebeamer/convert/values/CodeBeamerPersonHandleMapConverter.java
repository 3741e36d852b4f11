/*
 * Turns codeBeamer person maps into person handles. The abstract base holds the handle creator and
 * the injected builder, and two nested subclasses expose the same logic for maps with String
 * values and maps with Object values. Each conversion reads the map's "uri" entry. It yields a
 * handle keyed by that uri only when the uri names a user rather than a user group; otherwise it
 * returns null.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This is an intermediate class to assemble handle mappings from maps.
 */
abstract class CodeBeamerPersonHandleMapConverter {

    /**
     * The creator has no fields, so one instance per converter serves every call.
     */
    private final CodeBeamerPersonHandleCreator handleCreator = new CodeBeamerPersonHandleCreator();

    @Inject
    private PersonHandleBuilder handleBuilder;

    /**
     * Non-String uri entries, missing entries and group uris such as "/user/group/5" all produce
     * null.
     */
    @Nullable
    protected PersonHandle createPersonHandle(Map<String, ?> value) {
        return handleCreator.createFromMap(handleBuilder, value);
    }

    /**
     * Separate subclasses give each generic map type its own ToEntityValueConverter declaration,
     * and both delegate to createPersonHandle.
     */
    static class CodeBeamerPersonHandleMapOfStringsConverter extends CodeBeamerPersonHandleMapConverter implements
            ToEntityValueConverter<Map<String, String>, PersonHandle> {
        @Override
        @Nullable
        public PersonHandle toEntityValue(Entity source, Field<PersonHandle> field, Map<String, String> value) {
            return createPersonHandle(value);
        }
    }

    static class CodeBeamerPersonHandleMapOfObjectsConverter extends CodeBeamerPersonHandleMapConverter implements
            ToEntityValueConverter<Map<String, Object>, PersonHandle> {
        @Override
        @Nullable
        public PersonHandle toEntityValue(Entity source, Field<PersonHandle> field, Map<String, Object> value) {
            return createPersonHandle(value);
        }
    }

}
