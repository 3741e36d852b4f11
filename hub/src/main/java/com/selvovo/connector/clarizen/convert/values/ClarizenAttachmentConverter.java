/*
 * Turns a Clarizen item that describes a document into an attachment. The item's attributes are
 * copied onto the injected attachment builder through the entity conversions. A view URL is then
 * added that combines the repository's application location with the item's external ID, and the
 * builder produces the attachment.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.google.inject.Inject;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.repository.ClarizenRepositoryStateKeys;
import com.selvovo.connector.clarizen.schema.ClarizenAttachmentSchema;

import java.net.URI;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenAttachmentConverter implements ToEntityValueConverter<ClarizenItem, Attachment> {

    @Inject
    private Conversions conversions;

    @Inject
    private AttachmentBuilder attachmentBuilder;

    @Inject
    private RepositoryStateProvider stateProvider;

    @Nullable
    @Override
    public Attachment toEntityValue(Entity entity, @SuppressWarnings("null") Field<Attachment> field,
            ClarizenItem value) {
        // The same builder instance both defines the conversions and receives the converted
        // values.
        new ClarizenToEntityConverter(conversions.forEntity(attachmentBuilder), value)
                .applyConversions(attachmentBuilder);

        attachmentBuilder.setAttribute(ClarizenAttachmentSchema.URL, createArtifactLocationUri(value));

        return attachmentBuilder.create();
    }

    private URI createArtifactLocationUri(ClarizenItem clarizenItem) {
        RepositoryState repositoryState = stateProvider.get();
        // With a base location B and external ID 42, this gives B/View/?type=Document&id=42; the
        // base is inserted without encoding.
        String uri = UriUtil.replaceUriVariables(
                "{baseUri:unencoded}/View/?type=Document&id={ExternalID}",
                repositoryState.get(ClarizenRepositoryStateKeys.APP_LOCATION),
                clarizenItem.getExternalId());
        return URI.create(uri);
    }
}
