/*
 * Builds an iRise update-requirement builder from one artifact and the fields its delta marks as
 * changed, reading every value through the shared conversion. Both public entry points first build
 * a properties object from the sync flag and chapter link. They then set text and description on
 * the requirement builder and apply the artifact's custom attributes. The variant that takes an
 * existing requirement seeds custom attributes from it before that shared step. A sync flag,
 * chapter, text or description missing from the changed set is left unset on the builders.
 */
package com.selvovo.connector.irise.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.irise.IRiseFieldTemplates;
import com.selvovo.connector.irise.IRiseFields;
import com.selvovo.connector.irise.model.IRiseRequirement;
import com.selvovo.connector.irise.model.IRiseRequirementProperties;
import com.selvovo.connector.irise.model.IRiseRequirementProperties.IRiseRequirementPropertiesBuilder;
import com.selvovo.connector.irise.model.IRiseUpdateRequirement;
import com.selvovo.connector.irise.model.IRiseUpdateRequirement.IRiseUpdateRequirementBuilder;

/**
 * Keeps one artifact, delta and conversion; each builder call reads them again, so one instance
 * can produce several independent builders.
 */
public class IRiseUpdateRequirementBuilderFactory {
    private final Artifact artifact;
    private final ArtifactDelta delta;
    private final ToModelValueConversion conversion;

    public IRiseUpdateRequirementBuilderFactory(Artifact artifact, ArtifactDelta delta, ToModelValueConversion conversion) {
        this.artifact = artifact;
        this.delta = delta;
        this.conversion = conversion;
    }

    public IRiseUpdateRequirementBuilder createUpdateRequirementBuilder() {
        IRiseRequirementPropertiesBuilder propertiesBuilder = createPropertiesBuilder();
        return createUpdateRequirementBuilderWithProperties(propertiesBuilder);
    }

    public IRiseUpdateRequirement.IRiseUpdateRequirementBuilder createUpdateRequirementBuilderWithOriginalRequirement(IRiseRequirement originalRequirement) {
        IRiseRequirementPropertiesBuilder propertiesBuilder = createPropertiesBuilder();
        return createUpdateRequirementBuilderWithRequirementAndProperties(originalRequirement, propertiesBuilder);
    }

    private IRiseUpdateRequirementBuilder createUpdateRequirementBuilderWithRequirementAndProperties(IRiseRequirement originalRequirement, IRiseRequirementPropertiesBuilder propertiesBuilder) {
        IRiseUpdateRequirementBuilder requirementBuilder = IRiseUpdateRequirement.builder();
        // Runs before the shared step below, which then sets properties, text, description and the
        // artifact's custom attributes on the same builder.
        requirementBuilder.setCustomAttributes(originalRequirement);
        updateRequirementBuilderWithProperties(propertiesBuilder, requirementBuilder);
        return requirementBuilder;
    }

    private IRiseRequirementPropertiesBuilder createPropertiesBuilder(){
        IRiseRequirementPropertiesBuilder propertiesBuilder = IRiseRequirementProperties.builder();
        if (delta.getChangedFields().contains(IRiseFields.SYNC_ENABLED)) {
            // A changed sync flag that converts to null makes checkNotNull throw
            // NullPointerException instead of leaving the flag unset.
            propertiesBuilder.setSyncEnabled(Preconditions.checkNotNull(conversion.convertValueOf(IRiseFields.SYNC_ENABLED).to(Boolean.class)));
        }
        if (delta.getChangedFields().contains(IRiseFields.CHAPTER)) {
            ArtifactLink chapter = conversion.convertValueOf(IRiseFields.CHAPTER).to(ArtifactLink.class);
            // A changed chapter that converts to null leaves the chapter id unset; otherwise the
            // id is the KEY attribute of the link's target.
            if (chapter != null) {
                propertiesBuilder.setChapterId(chapter.getTarget().getAttributeChecked(IRiseFieldTemplates.KEY));
            }
        }
        return propertiesBuilder;
    }

    /**
     * Package-private so tests can pass in a prepared properties builder instead of one derived
     * from the delta.
     */
    @VisibleForTesting
    IRiseUpdateRequirementBuilder createUpdateRequirementBuilderWithProperties(IRiseRequirementPropertiesBuilder propertiesBuilder) {
        IRiseUpdateRequirementBuilder requirementBuilder = IRiseUpdateRequirement.builder();
        return updateRequirementBuilderWithProperties(propertiesBuilder, requirementBuilder);
    }

    private IRiseUpdateRequirementBuilder updateRequirementBuilderWithProperties(IRiseRequirementPropertiesBuilder propertiesBuilder, IRiseUpdateRequirementBuilder requirementBuilder) {
        // The properties builder is built here, once per call, before any requirement field is
        // set.
        requirementBuilder.setProperties(propertiesBuilder.build());
        if (delta.getChangedFields().contains(IRiseFields.TEXT)) {
            // Text is passed on as converted, so a changed but cleared text can be set as null.
            requirementBuilder.setText(conversion.convertValueOf(IRiseFields.TEXT).to(String.class));
        }
        if (delta.getChangedFields().contains(IRiseFields.DESCRIPTION)) {
            // A changed description that converts to null is sent as "", so a cleared description
            // becomes an empty string rather than null.
            requirementBuilder.setDescription(Strings.nullToEmpty(conversion.convertValueOf(IRiseFields.DESCRIPTION).to(String.class)));
        }
        IRiseCustomAttributeSetter customAttributeSetter = new IRiseCustomAttributeSetter();
        // A new setter is made on each call, and it runs whether or not any field appears in the
        // delta.
        customAttributeSetter.setAllAttributes(requirementBuilder, artifact, conversion);
        return requirementBuilder;
    }
}
