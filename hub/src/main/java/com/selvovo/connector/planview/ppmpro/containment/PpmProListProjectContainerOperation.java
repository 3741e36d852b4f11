/*
 * Lists projects as container links. A SOAP FindEntity call returns entity objects, and each
 * becomes a link whose handle carries the entity ID and the projects type and whose summary is one
 * requested field. The links are then sorted by summary. The field and parent arguments are not
 * used, so any parent gets the same flat list.
 */
package com.selvovo.connector.planview.ppmpro.containment;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityResponse;
import com.selvovo.connector.planview.ppmpro.options.PpmProListTypesOperation;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactHandleSchema;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This operation lists projects.
 * This operation uses the soap FindEntity operation to get the data needed.
 */
public class PpmProListProjectContainerOperation extends ListContainerOperation {

    /**
     * SOAP client supplied by injection; it has to be set before listContainers runs.
     */
    @Inject
    protected SoapClient soapClient;

    @Override
    protected @Nullable List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {
        // Request the project entity together with its display field
        PpmProFindEntityRequest payload = new PpmProFindEntityRequest("4");
        // The field ID requested here is the same one read back as the summary in
        // getContainerLink, so the two must change together.
        payload.addFieldRequest("436");
        List<PpmProEntityObject> results = soapClient.doCall(PpmProFindEntityResponse.class, payload)
                .getEntityObject();

        List<ContainerLink> containerLinks = new ArrayList<ContainerLink>();
        // One link per returned entity, in response order until the sort; an empty entity list
        // gives an empty, non-null result.
        for (PpmProEntityObject result : results) {
            containerLinks.add(getContainerLink(result));
        }

        // Ordered with the comparator below; for example, summaries "Beta" and "Alpha" come out as
        // Alpha, Beta.
        containerLinks.sort(new PpmProAlphabeticalContainerComparator());
        return containerLinks;
    }

    private ContainerLink getContainerLink(PpmProEntityObject result) {
        ArtifactHandle handle = newHandleBuilder().setAttribute(PpmProArtifactHandleSchema.FORMATTED_ID, result.getEntityId())
                .setAttribute(PpmProArtifactHandleSchema.TYPE, PpmProListTypesOperation.PROJECTS_TYPE).create();

        String summary = result.getElementValueById("436");

        return newContainerLinkBuilder().summary(summary).target(handle).create();
    }

    /**
     * Comparator for sorting containers alphabetically.
     */
    public static class PpmProAlphabeticalContainerComparator implements Comparator<ContainerLink> {

        @Override
        public int compare(@Nullable ContainerLink container1, @Nullable ContainerLink container2) {
            // Guava's checkNotNull throws NullPointerException for a null link; non-null links are
            // ordered by the natural ordering of their summaries.
            return Preconditions.checkNotNull(container1).getSummary()
                    .compareTo(Preconditions.checkNotNull(container2).getSummary());
        }
    }


}
