/*
 * Lists options for a reference field by delegating to ServiceDeskReferenceFieldOptionsRetriever,
 * built from the injected REST client and artifact service. The order the retriever returns is
 * kept unchanged.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;

public class ServiceDeskListReferenceFieldOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Inject
    private ArtifactService artifactService;

    @Override
    protected @NonNull List<ValueWithLabel> listOptions(Field<?> field) {
        // A fresh retriever is created per call, so no retriever instance is shared between option
        // lookups.
        return new ServiceDeskReferenceFieldOptionsRetriever(client, artifactService).listOptions(field);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.none();
    }

}
