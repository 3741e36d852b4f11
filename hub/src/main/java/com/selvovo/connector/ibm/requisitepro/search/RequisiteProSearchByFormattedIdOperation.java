/*
 * Finds at most one item by its formatted ID. For packages, the ID is parsed as a numeric key and
 * the package is fetched. For requirements, the ID is sent as a tag lookup within the chosen type.
 * Bad input becomes a ValidationException on the FORMATTED_ID field, so the error shows on that
 * input. An item that isn't found gives an empty result, not an error.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProParentPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirement;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProTypes;

import java.util.Arrays;

import javax.inject.Inject;

public class RequisiteProSearchByFormattedIdOperation extends RequisiteProAbstractSearchOperation {

    @Inject
    protected RestClient client;

    @Override
    @Blocking
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        String formattedId = searchDefinition.getAttributeChecked(RequisiteProSearchByFormattedIdDefinition.FORMATTED_ID);

        // The search type decides the path: packages are looked up by key, and anything else is
        // looked up as a requirement tag.
        if (RequisiteProTypes.isPackage(searchDefinition)) {
            searchPackages(searchDefinition, visitor, formattedId);
            return;
        }

        searchRequirements(searchDefinition, visitor, formattedId);
    }

    private void searchPackages(SearchDefinition searchDefinition, SearchResultVisitor visitor, String formattedId) {
        try {
            final RequisiteProParentPackage pkg;
            // Long.parseLong throws NumberFormatException for input such as "PR12" or "". That is
            // reported as invalid input rather than as a missing item.
            pkg = RequisiteProClient.create(client, getProject(searchDefinition)).getPackage(Long.parseLong(formattedId));
            acceptPackages(visitor, Arrays.asList(pkg), searchDefinition);
        } catch (NumberFormatException e) {
            throw validationException(e);
        } catch (ArtifactNotFoundException e) {
            return;
        }
    }

    private void searchRequirements(SearchDefinition searchDefinition, SearchResultVisitor visitor, String formattedId) {
        try {
            RequisiteProRequirement req = RequisiteProClient.create(client, getProject(searchDefinition))
                    .getRequirementByTag(getType(searchDefinition), formattedId);
            // A null result means no requirement carries that tag, which gives an empty result.
            if (req != null) {
                acceptRequirements(visitor, Arrays.asList(req), searchDefinition);
            }
        } catch (ConnectorException e) {
            throw validationException(e);
        }
    }

    /**
     * Builds a status with a single error tied to the FORMATTED_ID field, keeping the cause for
     * diagnosis.
     */
    private ValidationException validationException(Exception cause) {
        ValidationStatus status = new ValidationStatus();
        status.addError("Invalid Formatted ID", cause, new Field<?>[] { RequisiteProSearchByFormattedIdDefinition.FORMATTED_ID });
        return new ValidationException(status);
    }

}
