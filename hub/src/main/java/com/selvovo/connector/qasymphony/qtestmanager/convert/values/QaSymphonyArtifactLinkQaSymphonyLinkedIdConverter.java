/*
 * Converts between artifact links and the connector's id wrapper in both directions. Toward the
 * model, only the target's ID attribute is kept. Toward the entity, it builds a handle from the
 * entity's project, a type taken from the field's link constraint, the given id and a
 * not-applicable parent test run id, then wraps that handle in a link. Both injected builders are
 * instance fields, so their attributes carry over between calls until overwritten.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyIdValueField;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactHandleSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyArtifactLinkQaSymphonyLinkedIdConverter
        implements ToModelValueConverter<ArtifactLink, QaSymphonyIdValueField>,
        ToEntityValueConverter<QaSymphonyIdValueField, ArtifactLink> {

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private ArtifactLinkBuilder linkBuilder;

    @Inject
    private Conversions conversions;

    @Override
    @Nullable
    public QaSymphonyIdValueField toModelValue(Entity entity, Field<ArtifactLink> field,
            ArtifactLink value) {
        // Uses getAttribute rather than the checked variant, so whatever it returns for a missing
        // ID is wrapped as is.
        return new QaSymphonyIdValueField(value.getTarget().getAttribute(QaSymphonyFieldTemplates.ID));
    }

    @Override
    @Nullable
    public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field,
            QaSymphonyIdValueField value) {
        handleBuilder.setAttribute(ArtifactFields.PROJECT, entity.getAttribute(ArtifactFields.PROJECT));
        ToEntityValueConversion conversion = conversions.forEntity(handleBuilder);

        // The type comes from the field schema, not from the value, so every link made for one
        // field targets the same type.
        conversion.convert(getLinkedTypeId(field)).applyTo(ArtifactFields.TYPE);
        // The id is set directly on the builder; unlike the type, it does not pass through the
        // conversion.
        handleBuilder.setAttribute(QaSymphonyFieldTemplates.ID, value.getId());

        handleBuilder.setAttribute(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID,
                QaSymphonyArtifactHandleSchema.HANDLE_PARENT_ID_NOT_APPLICABLE);

        linkBuilder.target(handleBuilder.create());
        return linkBuilder.create();
    }

    private String getLinkedTypeId(Field<ArtifactLink> field) {
        // Takes the first value of the field's target-attribute constraint. When that set is
        // empty, a ConnectorException naming the field's label is thrown.
        return ((LinkRequiresAttributeValue) field.getConstraints()
                .getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)).getValues().stream()
                .findFirst()
                .orElseThrow(() -> new ConnectorException(
                        MessageFormat.format("No linked type constraint found for field {0}",
                                field.getLabel())));
    }
}
