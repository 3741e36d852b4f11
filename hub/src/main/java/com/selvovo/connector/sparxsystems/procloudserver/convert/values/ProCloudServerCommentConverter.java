/*
 * Converts comments between the server's comment model and the artifact Comment type. Incoming,
 * each non-null field of a server comment is applied to the injected comment builder through the
 * entity conversions. The description is first unescaped according to the server version held in
 * repository state. Outgoing, ProCloudServerCommentBuilder turns the Comment into a discussion or
 * reply model, the authenticated user's identifier GUID is added, and the model's request is
 * returned.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerComment;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerCommentCreatorWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerCommentRequest;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerAuthenticationState;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerRetrieveRepositoryStateOperation;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerVersion;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerCommentConverter implements
        ToEntityValueConverter<ProCloudServerComment, Comment>,
        ToModelValueConverter<Comment, ProCloudServerCommentRequest> {

    @Inject
    private Conversions conversions;
    @Inject
    private CommentBuilder commentBuilder;
    @Inject
    private AuthenticationStateProvider authenticationStateProvider;
    @Inject
    private ArtifactRepository artifactRepository;
    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    @Override
    @Nullable
    public Comment toEntityValue(Entity entity, Field<Comment> field, ProCloudServerComment proCloudServerComment) {
        // The conversions write into the injected commentBuilder, and create() at the end builds
        // the Comment from the values they applied.
        ToEntityValueConversion conversion = conversions.forEntity(commentBuilder);

        // Content is applied on every call because a missing description falls back to an empty
        // string. The fields below are skipped when null, so a missing creator or parent leaves
        // that field unset.
        convertDescriptionToContent(proCloudServerComment, conversion);
        apply(conversion, CommentFields.ID, proCloudServerComment.getIdentifier());
        apply(conversion, CommentFields.CREATED, proCloudServerComment.getCreatedDateTime());
        // The parent identifier becomes IN_REPLY_TO. When a Comment is sent back,
        // ProCloudServerCommentBuilder treats one with an empty IN_REPLY_TO as a discussion rather
        // than a reply.
        apply(conversion, CommentFields.IN_REPLY_TO, proCloudServerComment.getParentIdentifier());
        ProCloudServerCommentCreatorWrapper creator = proCloudServerComment.getCreator();
        if (creator != null) {
            apply(conversion, ProCloudServerFieldTemplates.AUTHOR_TEMPLATE, creator.getName());
        }
        return commentBuilder.create();
    }

    private void convertDescriptionToContent(ProCloudServerComment comment, ToEntityValueConversion conversion) {
        ProCloudServerVersion version = repositoryStateProvider.get().//
                get(ProCloudServerRetrieveRepositoryStateOperation.PRO_CLOUD_VERSION);
        String description = Optional.ofNullable(comment.getDescription()).orElse("");
        // How much is unescaped depends on the server version. Below 4.2, or from 5.0 up to but
        // not including 5.1.123, all five entities are restored. From 5.1.123 only &#039; is
        // restored, and from 4.2 below 5.0 the text is kept as is. For example, "a &lt; b" becomes
        // "a < b" on 4.1 but stays unchanged on 5.2.
        description = new ProCloudServerCommentCorrector(version).correctEscapeCharacters(description);
        apply(conversion, CommentFields.CONTENT,
                RichText.create(description, MediaType.TEXT_PLAIN));
    }

    /**
     * Apply the value to a field of an {@link Comment}, if it is not <tt>null</tt>.
     *
     * @param toEntity
     *            the conversion implementation we are using.
     * @param toFieldTemplate
     *            the destination field.
     * @param value
     *            the value to apply.
     */
    private void apply( //
            ToEntityValueConversion toEntity, //
            FieldTemplate<?> toFieldTemplate, //
            @Nullable Object value //
    ) {
        // Null values are skipped rather than converted, so a field with no value is never
        // applied.
        if (value != null) {
            toEntity.convert(value).applyTo(toFieldTemplate);
        }
    }

    @Override
    @Nullable
    public ProCloudServerCommentRequest toModelValue(Entity entity, Field<Comment> field, Comment value) {
        // The repository username is passed in as the fallback author, used when the comment's
        // AUTHOR converts to null. A fixed default name is used when that is null or empty too.
        ProCloudServerCommentBuilder commentBuilder = new ProCloudServerCommentBuilder( //
                entity,//
                value, //
                conversions, //
                artifactRepository.getUsername());
        ProCloudServerComment proCloudServerComment = commentBuilder.buildComment();
        setUserAuthorizationIfEnabled(proCloudServerComment);
        return proCloudServerComment.getRequest();
    }

    private void setUserAuthorizationIfEnabled(ProCloudServerComment proCloudServerComment) {
        ProCloudServerAuthenticationState authenticationState = new ProCloudServerAuthenticationState(
                authenticationStateProvider);
        // The GUID comes from a new ProCloudServerAuthenticationState built on the injected
        // provider. It is set before getRequest is called at the return.
        proCloudServerComment.setUseridentifier(authenticationState.getUserIdentifierGuid());
    }

}
