/*
 * Copies one XlReleaseRelease into an artifact working copy. convert gets a new working copy from
 * the supplier, opens an entity conversion on it, and writes the fixed fields and then the
 * variable fields. Variable fields are the schema fields flagged VARIABLE_FIELD. Each one is
 * matched to a release variable whose key equals the field identity and whose type equals the
 * field's VARIABLE_TYPE property. The first match supplies the value; with no match a warning is
 * logged and the field is left unset.
 */
package com.selvovo.connector.xebialabs.xlrelease.convert;

import com.google.common.base.Objects;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseField;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseRelease;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchema;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseFields;

import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XlReleaseReleaseConverter {
    private final XlReleaseRelease release;
    private static final Logger LOGGER = LoggerFactory.getLogger(XlReleaseReleaseConverter.class);

    public XlReleaseReleaseConverter(XlReleaseRelease release) {
        this.release = release;
    }

    /**
     * The supplier is called exactly once, and the same working copy is both filled and returned.
     */
    public ArtifactWorkingCopy convert(Supplier<ArtifactWorkingCopy> workingCopySupplier, Conversions conversions) {
        ArtifactWorkingCopy workingCopy = workingCopySupplier.get();
        ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

        convertCommonFields(conversion);
        convertVariableFields(workingCopy, conversion);

        return workingCopy;
    }

    private void convertCommonFields(ToEntityValueConversion conversion) {
        // The release id is written to three fields: FORMATTED_ID, ID and LOCATION.
        conversion.convert(release.getId()).applyTo(XlReleaseArtifactSchema.FORMATTED_ID);
        conversion.convert(release.getId()).applyTo(XlReleaseArtifactSchema.ID);
        conversion.convert(release.getType()).applyTo(XlReleaseArtifactSchema.TYPE);
        conversion.convert(release.getTitle()).applyTo(XlReleaseArtifactSchema.RELEASE_TITLE);
        conversion.convert(release.calculatedRevision()).applyTo(XlReleaseArtifactSchema.REVISION);
        conversion.convert(release.getId()).applyTo(XlReleaseArtifactSchema.LOCATION);
        conversion.convert(release.getFlagComment()).applyTo(XlReleaseArtifactSchema.FLAG_COMMENT);
        conversion.convert(release.getDescription()).applyTo(XlReleaseArtifactSchema.DESCRIPTION);
        conversion.convert(release.getScheduledStartDate()).applyTo(XlReleaseArtifactSchema.START_DATE);
        conversion.convert(release.getDueDate()).applyTo(XlReleaseArtifactSchema.DUE_DATE);
        conversion.convert(release.getStatus()).applyTo(XlReleaseArtifactSchema.STATUS);
        conversion.convert(release.getTags()).applyTo(XlReleaseArtifactSchema.TAGS);
    }

    /**
     * Walks the schema of the working copy being filled, so the variable fields converted depend
     * on that schema rather than on the release's own variable list.
     */
    private void convertVariableFields(ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion) {
        workingCopy.getSchema().getFields().stream()
            .filter(field -> field.hasProperty(XlReleaseFields.VARIABLE_FIELD))
            .forEach(field -> convertVariableField(field, conversion));
    }

    /**
     * If several variables match, the first one in the release's list wins.
     */
    private void convertVariableField(Field<?> field, ToEntityValueConversion conversion) {
        Optional<XlReleaseField> variableField = release.getVariables()
            .stream()
            .filter(variable -> matchesKeyAndType(variable, field))
            .findFirst();

        if (variableField.isPresent()) {
            conversion.convert(variableField.get().getValue()).applyTo(field);
        } else {
            LOGGER.warn("Unable to find a variable with name {} and type {}",
                field.getIdentity(),
                field.getProperty(XlReleaseFields.VARIABLE_TYPE));
        }
    }

    /**
     * Guava's Objects.equal is null-safe, so a variable with a null key or type matches a field
     * whose identity or VARIABLE_TYPE property is also null.
     */
    private boolean matchesKeyAndType(XlReleaseField variable, Field<?> field) {
        return Objects.equal(variable.getKey(), field.getIdentity()) &&
            Objects.equal(variable.getType(), field.getProperty(XlReleaseFields.VARIABLE_TYPE));
    }
}
