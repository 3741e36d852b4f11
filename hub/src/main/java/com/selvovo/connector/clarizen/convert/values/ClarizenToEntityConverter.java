/*
 * Copies the raw attributes of a ClarizenItem onto an Entity through a ToEntityValueConversion.
 * applyConversions walks every non-synthetic field of the entity and takes the Clarizen API name
 * of each. For label, link, person, container and comment-post fields it reads the id from a map
 * attribute, and for other fields the plain string value; the conversion then writes the result
 * into the field. Entities that are neither comment nor attachment builders also get their
 * revision from the item's last-modified attribute.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.convert.ClarizenConversionUtility;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.schema.ClarizenCommentSchema;
import com.selvovo.connector.clarizen.schema.ClarizenFieldProperties;
import com.selvovo.connector.clarizen.schema.ClarizenFields;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a {@link ClarizenItem} into an {@link Entity}
 * 
 * 
 */
public class ClarizenToEntityConverter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClarizenToEntityConverter.class);

    private final ToEntityValueConversion conversion;
    private final ClarizenItem workItem;

    public ClarizenToEntityConverter(ToEntityValueConversion conversion,
            ClarizenItem workItem) {
        this.conversion = conversion;
        this.workItem = workItem;
    }

    public void applyConversions(Entity entity) {
        FieldIterable.from(entity).stream()
                .filter(FieldPredicates.not(FieldPredicates.withPropertyValue(ClarizenFieldProperties.IS_SYNTHETIC,
                        true)))
                .forEach(this::convertValue);

        if (!(entity instanceof CommentBuilder) && !(entity instanceof AttachmentBuilder)) {
            conversion.convert(workItem.getAttributeAsString(ClarizenFields.LAST_MODIFIED.getIdentity())).applyTo(
                    ArtifactFields.REVISION);
        }
    }

    private void convertValue(Field<?> field) {
        String id = ClarizenConversionUtility.toApiName(field);
        try {
            if (isReferencedEntityField(field)) {
                // Reference-typed fields are read through getIdFromMapAttribute, so the converter
                // receives only the id string, not the attribute's plain string form.
                conversion.convert(workItem.getIdFromMapAttribute(id)).applyTo(field);
            } else {
                conversion.convert(workItem.getAttributeAsString(id)).applyTo(field);
            }
        } catch (ConnectorException e) {
            handleParsingException(e, field);
        }
    }

    private void handleParsingException(ConnectorException e, Field<?> field) {
        // Only a failure caused by NumberFormatException is tolerated: it is logged as a warning,
        // the field stays empty and the stream moves on to the next field. Any other
        // ConnectorException is rethrown and stops the whole conversion.
        if (e.getCause() instanceof NumberFormatException) {
            LOGGER.warn("Conversion for field {} failed. Leaving field empty.", field, e);
        } else {
            throw e;

        }
    }

    /**
     * Types are compared by exact class equality, so a subclass of one of these types is read as a
     * plain string. The comment POST field is matched as a field through equals.
     */
    private boolean isReferencedEntityField(Field<?> field) {
        return field.getType().equals(ValueWithLabel.class) || field.getType().equals(ArtifactLink.class)
                || field.getType().equals(PersonHandle.class)
                || field.getType().equals(ContainerLink.class)
                || ClarizenCommentSchema.POST.equals(field);
    }

}
