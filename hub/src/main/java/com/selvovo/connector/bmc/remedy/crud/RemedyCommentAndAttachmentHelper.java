/*
 * Static helpers for work-info handling. They decide whether a comment is synthetic, pick the
 * attachment key base for a new item by artifact type, find the submitter and the requesting user
 * name, and read the private-view flag with a default. Each isSynthetic overload builds a
 * RemedySyntheticCommentHandler on the comment builder and applies the same two checks. Only the
 * source of the attachment names differs.
 */
package com.selvovo.connector.bmc.remedy.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.authentication.RemedySingleSignOnPreAuthenticatorSchema;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestWorkInfo;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyCommentAndAttachmentHelper {

    /**
     * The filename check runs only when the handler does not already recognise the comment as a
     * known synthetic one, because || short-circuits.
     */
    public static boolean isSynthetic(CommentBuilder commentBuilder, List<Attachment> attachments) {
        RemedySyntheticCommentHandler commentHandler = new RemedySyntheticCommentHandler(commentBuilder);
        return commentHandler.isKnownSyntheticComment() || commentHandler.matchesAttachmentFilename(attachments);
    }

    /**
     * Applies the same rule as the list overload, but matches against a REST work-info entry
     * instead of converted attachments.
     */
    public static boolean isSynthetic(CommentBuilder commentBuilder, RemedyRestWorkInfo entry) {
        RemedySyntheticCommentHandler commentHandler = new RemedySyntheticCommentHandler(commentBuilder);
        return commentHandler.isKnownSyntheticComment() || commentHandler.matchesAttachmentFilename(entry);
    }

    public static String getAttachmentKeyBaseForCreation(ValueWithLabel type) {
        // Task types get "z2AF_Attachment"; every other type gets "z2AF Work Log0".
        return RemedyArtifactType.isTask(type) ? "z2AF_Attachment" : "z2AF Work Log0";
    }

    public static String getWorkInfoSubmitter(ToModelValueConversion conversion,
            FieldTemplate<PersonHandle> submitterField, ArtifactService artifactService) {
        // A null result from the conversion means the value was absent. checkNotNull makes the
        // fallback throw NullPointerException if no requesting user name exists either.
        String submitter = conversion.convertValueOf(submitterField).to(String.class);
        if (submitter == null) {
            // Submitter is not part of our top-level schema - use the user
            submitter = Preconditions.checkNotNull(getRequestorUserName(artifactService.getRepository()));
        }
        return submitter;
    }

    /**
     * Returns the repository user name unless the repository uses the single sign-on
     * pre-authenticator. In that case it returns the configured SSO user-ID attribute, which can
     * be null.
     */
    @Nullable
    public static String getRequestorUserName(ArtifactRepository repository) {
        // A repository on the default (user name and password) authentication may have no settings
        if (repository.usesDefaultAuthentication()) {
            return repository.getUsername();
        }
        AuthenticationSettings auth = repository.getAuthenticationSettings();
        // The authenticator is identified by an exact match on its fully qualified class name
        // string.
        if ("com.selvovo.connector.bmc.remedy.rest.authentication.RemedySingleSignOnPreAuthenticator"
                .equals(auth.getAuthenticatorId())) {
            // When using SSO, the Person/User name for the account is different than
            // the user name the authenticator uses (as it can be anything)
            return auth.getAttribute(RemedySingleSignOnPreAuthenticatorSchema.REMEDY_SSO_PREAUTH_USER_ID);
        }
        return repository.getUsername();
    }

    public static boolean getWorkInfoIsPrivateViewAccess(ToModelValueConversion conversion,
            FieldTemplate<Boolean> viewAccessField) {
        Boolean isPrivate = conversion.convertValueOf(viewAccessField).to(Boolean.class);
        // A missing value counts as private, so null yields true.
        return isPrivate != null ? isPrivate : true;
    }
}
