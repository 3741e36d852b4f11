/*
 * Converts in both directions between a TestRail id string and a ContainerLink that points at a
 * section or a test suite. Inbound, "0" gives no link. Otherwise the container type is chosen from
 * the field template, a handle is built from the type, the id and a placeholder parent test id,
 * and the target artifact is fetched through the artifact service to read its summary. The link
 * then carries both that summary and the handle. Outbound, the target's id is returned, or an
 * empty string when the link has no target.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailType;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailContainerLinkConverter implements ToEntityValueConverter<String, ContainerLink>,
        ToModelValueConverter<ContainerLink, String> {

    @Inject
    private ContainerLinkBuilder containerLinkBuilder;

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private ArtifactService artifactService;

    @Override
    @Nullable
    public ContainerLink toEntityValue(Entity entity, Field<ContainerLink> field, String value) {
        // "0" stands for no container and yields null rather than a link to a nonexistent
        // artifact.
        if ("0".equals(value)) { // NON-NLS
            return null;
        }

        ValueWithLabel containerType = getContainerType(field);

        ArtifactHandle target =
                handleBuilder //
                        .setAttribute(TestRailArtifactHandleSchema.TYPE, containerType) //
                        .setAttribute(TestRailArtifactHandleSchema.ID, value)//
                        .setAttribute(TestRailArtifactHandleSchema.PARENT_TEST_ID, "NotApplicable") // NON-NLS
                        .create();

        // Each inbound conversion retrieves the target artifact through the service just to read
        // its summary. A null summary becomes "" so the link builder always receives a string.
        String summary =
                Strings.nullToEmpty(artifactService.retrieveArtifact(target).getAttribute(
                        ArtifactFields.SUMMARY));

        return containerLinkBuilder.summary(summary).target(target).create();
    }

    /**
     * Only the SECTION field template maps to a section. Every other template, including none,
     * maps to a test suite.
     */
    private ValueWithLabel getContainerType(Field<ContainerLink> field) {
        if (TestRailFieldTemplates.SECTION.equals(field.getFieldTemplate())) {
            return TestRailType.SECTION.toValueWithLabel();
        }
        return TestRailType.TEST_SUITE.toValueWithLabel();
    }

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<ContainerLink> field, ContainerLink value) {
        // An absent target gives "", the same value the null-value strategy supplies for model
        // nulls. checkNotNull only satisfies the null analysis, since the target was just checked.
        return value.getTarget() == null ? "" : Preconditions.checkNotNull(value.getTarget()).getAttribute(
                TestRailArtifactHandleSchema.ID);
    }
}
