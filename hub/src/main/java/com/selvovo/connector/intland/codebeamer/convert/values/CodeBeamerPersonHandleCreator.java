package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Creates {@link PersonHandle} object from person maps.
 */
class CodeBeamerPersonHandleCreator {

    /**
     * Both paths are prefixes, and "/user/group" also starts with "/user", so the group path has
     * to be excluded separately.
     */
    private static final String USER_URI_PATH = "/user";

    private static final String USER_GROUP_URI_PATH = "/user/group";

    static boolean hasUserPath(String personUri) {
        // user pseudo url is /user only or /user/id or /user/login - /user/group is a UserGroup!
        return personUri.startsWith(USER_URI_PATH) && !personUri.startsWith(USER_GROUP_URI_PATH);
    }

    @Nullable
    PersonHandle createFromMap(PersonHandleBuilder handleBuilder, Map<?, ?> value) {
        Object personUri = value.get("uri");
        if (personUri instanceof String && hasUserPath((String) personUri)) {
            // The uri itself becomes the person id, so the id takes forms such as "/user/42".
            return handleBuilder.newEmptyBuilder().setAttribute(PersonFields.ID, (String) personUri).create();
        }
        // anything without a user uri is ignored
        return null;
    }

}
