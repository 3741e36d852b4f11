/*
 * String constants and one field property key shared by the Jama connector: REST field names, type
 * labels, three-letter type keys, a media type and the REST core type marker. The class cannot be
 * instantiated and only holds static values.
 */
package com.selvovo.connector.jama;

import com.selvovo.artifacts.schema.FieldPropertyKey;

public class JamaConstants {
    public static final String NAME_ID = "documentKey";

    public static final String NAME_NAME = "name";

    /**
     * The heading constant points at the "sequence" field, not at a field named heading.
     */
    public static final String NAME_HEADING = "sequence";

    public static final String NAME_DESCRIPTION = "description";

    public static final String NAME_LAST_ACTIVITY_DATE = "lastActivityDate";

    public static final String KEY_ORGANIZATION_ID = "organizationId";

    public static final String RELEASE = "Release";

    public static final String CATEGORY = "Category";

    public static final String TEXT = "Text";

    public static final String COMPONENT = "Component";

    /**
     * SET and FOLDER hold the same strings that JamaArtifactServiceCapabilities compares literally
     * against the TYPE label.
     */
    public static final String SET = "Set";

    public static final String FOLDER = "Folder";

    public static final String ATTACHMENT_HEADER_ACCEPT_OCTET_STREAM = "application/octet-stream";

    public static final String REST_CORE_TYPE = "CORE";

    /**
     * Three-letter type keys, distinct from the capitalised type labels above.
     */
    public static final String FOLDER_TYPE_KEY = "FLD";

    public static final String COMPONENT_TYPE_KEY = "CMP";

    public static final String SET_TYPE_KEY = "SET";

    public static final String TEST_CASE = "TEST_CASE";

    /**
     * Field property telling at which level of the Jama hierarchy artifacts are created.
     */
    public static final FieldPropertyKey<String> CONTAINER_TYPE_ID = FieldPropertyKey.stringProperty("container-type-id");

    private JamaConstants() {
    }

}
