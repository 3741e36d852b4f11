/*
 * Gives program-based searches a shared way to parse and check the comma-separated program IDs and
 * to find the program field. getProgramIds splits the raw attribute. getValidatedProgramIds keeps
 * only the parts that Long.parseLong accepts and throws a ValidationException when none are left.
 * Subclasses use the injected client and conversions to make the actual requests.
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldTemplates;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Contains shared functionality for program-based searches.
 *
 */
public abstract class JiraAlignAbstractProgramSearchOperation extends JiraAlignSearchOperation {

    @Inject
    RestClient client;
    @Inject
    Conversions conversions;

    /**
     * Returns the API name of the schema's revision field, which subclasses use in the $orderBy
     * clause.
     */
    String getLastModifiedFieldName(Schema artifactSchema) {
        return JiraAlignFieldProperties.getApiName(revisionField(artifactSchema));
    }

    String getProgramFieldId(Schema artifactSchema) {
        return getProgramField(artifactSchema).getIdentity();
    }

    /**
     * Example: "12, 34,abc" becomes ["12","34"]. An empty attribute splits to [""], which is
     * filtered out, so the call throws.
     */
    List<String> getValidatedProgramIds(SearchDefinition searchDefinition) {
        List<String> filteredProgramIds = getProgramIds(searchDefinition).stream()
                .filter(programId -> isNumber(programId)).collect(Collectors.toList());

        if (filteredProgramIds.size() == 0) {
            throw new ValidationException(getValidationStatus(searchDefinition));
        }

        return filteredProgramIds;
    }

    /**
     * The error message includes the raw attribute value and is attached to the SEARCH_PROGRAM_IDS
     * field.
     */
    ValidationStatus getValidationStatus(SearchDefinition searchDefinition) {
        ValidationStatus rv = new ValidationStatus();

        rv.addError(
                MessageFormat.format(
                        "No valid ID values could be generated for JiraAlignProgramSearch from the provided list: {0}",
                        searchDefinition.getAttributeChecked(JiraAlignProgramSearchDefinition.SEARCH_PROGRAM_IDS)),
                JiraAlignProgramSearchDefinition.SEARCH_PROGRAM_IDS);

        return rv;
    }

    /**
     * A single-valued PROGRAM field takes precedence. Otherwise the schema must have PROGRAMS,
     * because getFieldChecked is used for it.
     */
    Field<?> getProgramField(Schema artifactSchema) {
        return artifactSchema.hasField(JiraAlignFieldTemplates.PROGRAM)
                ? artifactSchema.getFieldChecked(JiraAlignFieldTemplates.PROGRAM)
                : artifactSchema.getFieldChecked(JiraAlignFieldTemplates.PROGRAMS);
    }

    @VisibleForTesting
    List<String> getProgramIds(SearchDefinition searchDefinition) {
        // Every space is removed before splitting. String.split drops trailing empty parts, so
        // "1,2," gives ["1","2"], while an empty part in the middle, as in "1,,2", is kept and
        // later fails isNumber.
        String programIdString = searchDefinition.getAttributeChecked(JiraAlignProgramSearchDefinition.SEARCH_PROGRAM_IDS);
        return Arrays.asList(programIdString.replace(" ", "").split(","));
    }

    /**
     * Long.parseLong accepts a leading "+" or "-", so "-5" counts as a number here.
     */
    boolean isNumber(String string) {
        try {
            Long.parseLong(string);
            return true;
        } catch (NumberFormatException exc) {
            return false;
        }
    }
}
