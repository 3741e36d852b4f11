/*
 * Builds an ArtifactLink from the id of a referenced service desk record. convert resolves the
 * record's artifact type through getTypeForId and turns that type id into a ValueWithLabel option
 * of the TYPE field. It sets that option and the id, as SYS_ID, on a new handle that becomes the
 * link target. The type comes from the field's configured artifact type; only when the field is
 * marked extended is the record fetched over REST to read its actual class name.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;
import com.selvovo.connector.servicenow.servicedesk.model.SingleResult;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskArtifactLinkConverter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskArtifactLinkConverter.class);

    @Nullable
    public ArtifactLink convert(Entity entity, Field<ArtifactLink> field, @Nullable String value,
            ArtifactOptionsProvider optionsProvider, ArtifactHandleBuilder handleBuilder,
            ArtifactLinkBuilder linkBuilder, RestClient client) {
        if (value == null) {
            return null;
        }
        // May issue a GET request for extended fields; see getTypeForId.
        String linkedArtifactTypeId = getTypeForId(field, value, client);
        ValueWithLabel linkedArtifactType = optionsProvider.getOptions(entity, ServiceDeskFields.TYPE)
                .getOrCreateById(linkedArtifactTypeId);

        return linkBuilder.target(handleBuilder.newEmptyBuilder()
                .setAttribute(ServiceDeskFieldTemplates.SYS_ID, value)
                .setAttribute(ArtifactFields.TYPE, linkedArtifactType).create()).create();
    }

    @VisibleForTesting
    String getTypeForId(Field<ArtifactLink> field, String value, RestClient client) {
        // A field without a configured artifact type fails here with NullPointerException from
        // checkNotNull.
        String linkedArtifactTypeId = Preconditions.checkNotNull(field
                .getProperty(ServiceDeskConstants.FIELD_PROPERTY_ARTIFACT_TYPE_KEY));
        Boolean isExtended = field.getProperty(ServiceDeskConstants.FIELD_PROPERTY_ARTIFACT_TYPE_IS_EXTENDED);

        if (isExtended == null || !isExtended) {
            // Since this linked artifact from this field can't be extended to another type we can safely return this
            // type.
            return linkedArtifactTypeId;
        }

        // If this is extended, we want to verify this extended type with an additional query back to the Service Desk.
        ServiceDeskTableApiUrlBuilder urlBuilder = new ServiceDeskTableApiUrlBuilder().table(linkedArtifactTypeId)
                .item(value);
        // Addresses the record by its id within the table named by the configured type id.
        String url = urlBuilder.toItemUrl();

        // Falls back to the configured type when the lookup yields nothing. For example, with
        // configured type "task", a record whose class name is "incident" gives "incident", while
        // a record that is not found gives "task".
        return getExtendedTypeId(client, url, value).orElse(linkedArtifactTypeId);
    }

    private Optional<String> getExtendedTypeId(RestClient client, String url, String linkId) {
        ServiceDeskFieldMetadata fieldMetadata;
        try {
            // Only ArtifactNotFoundException is caught; any other failure of the GET propagates to
            // the caller of convert.
            fieldMetadata = client.doGet(url,
                    SingleResult.FieldMetadataResult.class).getResult();
        } catch (ArtifactNotFoundException e) {
            // Couldn't retrieve this item from the ID, so skip setting it as the type
            LOGGER.info(
                    "Could not retrieve artifact with system ID {}. Please ensure user has permission to retrieve it.",
                    linkId);
            return Optional.empty();
        }

        // A response without a result, or with a result that has no class name, is treated like a
        // missing record.
        if (fieldMetadata == null || fieldMetadata.getSysClassName() == null) {
            LOGGER.info("Could not retrieve type for item with system ID {} due to missing field metadata.", linkId);
            return Optional.empty();
        }

        // Cannot fail, since a null class name has already returned above.
        return Optional.of(Preconditions.checkNotNull(fieldMetadata.getSysClassName()));
    }

}
