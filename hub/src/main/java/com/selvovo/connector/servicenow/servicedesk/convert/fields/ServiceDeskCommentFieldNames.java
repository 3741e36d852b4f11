/*
 * Resolves the three comment field names from repository attributes. When none of the three is
 * set, the built-in default names apply. Otherwise each set attribute is used as given, and each
 * unset one yields null. A null name leaves the matching field unfound in
 * ServiceDeskCommentFieldCreator.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.fields;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskRepositorySchema;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskCommentFieldNames {
    @VisibleForTesting
    static final String COMMENTS_AND_WORK_NOTES = "comments_and_work_notes";

    @VisibleForTesting
    public static final String COMMENTS = "comments";

    @VisibleForTesting
    public static final String WORK_NOTES = "work_notes";

    @Nullable
    public static String getCommentFieldName(ArtifactRepository repository) {
        return getAttributeOrDefault(repository, ServiceDeskRepositorySchema.COMMENT_FIELD, COMMENTS_AND_WORK_NOTES);

    }

    @Nullable
    public static String getPublicCommentCreationFieldName(ArtifactRepository repository) {
        return getAttributeOrDefault(repository, ServiceDeskRepositorySchema.PUBLIC_COMMENT_CREATION_FIELD, COMMENTS);
    }

    @Nullable
    public static String getPrivateCommentCreationFieldName(ArtifactRepository repository) {
        return getAttributeOrDefault(repository, ServiceDeskRepositorySchema.PRIVATE_COMMENT_CREATION_FIELD,
                WORK_NOTES);
    }

    /**
     * Example: only the public setting is "x". Then the comment name is null, the public name is
     * "x", and the private name is null. With nothing set, the names are
     * "comments_and_work_notes", "comments" and "work_notes".
     */
    @Nullable
    private static String getAttributeOrDefault(ArtifactRepository repository, Field<String> userDefinedField,
            String defaultField) {
        // This check comes first, so defaults apply only when the user configured none of the
        // three.
        if (areAllCommentFieldsEmpty(repository)) {
            // Comments settings have been left as default -> get comments as usual
            return defaultField;
        } else if (!Strings.isNullOrEmpty(repository.getAttribute(userDefinedField))) {
            // Comments settings have been explicitly set -> respect user's wishes
            return repository.getAttributeChecked(userDefinedField);
        } else {
            // Other comment settings have been set but not this one -> no field
            return null;
        }
    }

    private static boolean areAllCommentFieldsEmpty(ArtifactRepository repository) {
        // Null and "" both count as empty for every attribute.
        return Strings.isNullOrEmpty(repository.getAttribute(ServiceDeskRepositorySchema.COMMENT_FIELD))
                && Strings.isNullOrEmpty(repository.getAttribute(ServiceDeskRepositorySchema.PUBLIC_COMMENT_CREATION_FIELD))
                && Strings.isNullOrEmpty(repository.getAttribute(ServiceDeskRepositorySchema.PRIVATE_COMMENT_CREATION_FIELD));
    }

    private ServiceDeskCommentFieldNames() {
    }
}
