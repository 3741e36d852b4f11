/*
 * Converts in both directions between a TestRail id string and an ArtifactLink. Inbound, the value
 * "0" gives no link. Any other value becomes a handle built from three attributes: a target type
 * taken from the field's single allowed target-attribute value, the id itself, and a fixed
 * parent-test placeholder. That handle is then wrapped in a link. Outbound, the id attribute is
 * read back from the link's target handle, so the inbound and outbound paths share the same ID
 * attribute.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailArtifactLinkConverter implements ToEntityValueConverter<String, ArtifactLink>,
        ToModelValueConverter<ArtifactLink, String> {

    @Inject
    private ArtifactLinkBuilder artifactLinkBuilder;

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private ArtifactOptionsProvider optionsProvider;

    @Override
    @Nullable
    public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, String value) {
        // A value of "0" is treated as no linked item and yields null, which leaves the field
        // empty instead of pointing at an artifact with id 0.
        if ("0".equals(value)) { // NON-NLS
            return null;
        }
        // The type attribute must be set before create() on the builder, and it is derived from
        // the field's link constraint, not from the value.
        handleBuilder.setAttribute(TestRailArtifactHandleSchema.TYPE, getExpectedTargetType(entity, field));
        handleBuilder.setAttribute(TestRailArtifactHandleSchema.ID, value);

        // placeholder sub-value for the handle
        handleBuilder.setAttribute(TestRailArtifactHandleSchema.PARENT_TEST_ID, "NotApplicable");// NON-NLS

        return artifactLinkBuilder.target(handleBuilder.create()).create();
    }

    /**
     * Reads the field's target-attribute constraint, which is cast to LinkRequiresAttributeValue.
     * checkState throws IllegalStateException when the set holds zero or several types. The single
     * id is then resolved to an option through getOrCreateById on the entity's TYPE options.
     */
    private ValueWithLabel getExpectedTargetType(Entity entity, Field<ArtifactLink> field) {
        Set<String> values =
                ((LinkRequiresAttributeValue) field.getConstraints().getConfiguration(
                        ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)).getValues();
        Preconditions.checkState(values.size() == 1, "Expected only a single allowed target type");
        return optionsProvider.getOptions(entity, TestRailArtifactHandleSchema.TYPE).getOrCreateById(
                values.iterator().next());
    }

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
        // Returns the same ID attribute the inbound path stored, so an id converted in and out
        // comes back unchanged.
        return value.getTarget().getAttribute(TestRailArtifactHandleSchema.ID);
    }
}
