/*
 * Lists the object types a user can pick. It fetches every sobject from the REST client and keeps
 * those that are supportable, treated as artifacts, and whose key prefix has an entry in the
 * current repository state. Each kept object is offered as its API name with its display label,
 * sorted by label.
 */
package com.selvovo.connector.salesforce.options;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.model.SalesforceSobjectResult;
import com.selvovo.connector.salesforce.model.SalesforceSobjectsDescribeResponse;
import com.selvovo.connector.salesforce.repository.SalesforceRepositoryStateUtils;
import com.selvovo.connector.salesforce.schema.SalesforceObjectProperties;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Lists the Salesforce object types that are supportable, treated as artifacts and known to the repository state.
 */
public class SalesforceListObjectTypeOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;
    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        List<SalesforceSobjectResult> sobjects = client.doGet("/sobjects", SalesforceSobjectsDescribeResponse.class)
                .getSobjects();

        // The state is read once per listing and shared by every filter check.
        RepositoryState repositoryState = repositoryStateProvider.get();
        return filterAndConvertSobjects(sobjects, repositoryState);
    }

    /**
     * Package-visible and given the state as an argument, so tests can supply both inputs without
     * REST or provider calls.
     */
    @VisibleForTesting
    List<ValueWithLabel> filterAndConvertSobjects(List<SalesforceSobjectResult> sobjects,
            RepositoryState repositoryState) {

        return sobjects.stream()
                .filter(SalesforceObjectProperties::isSupportable)
                .filter(SalesforceObjectProperties::isTreatedAsArtifact)
                .filter(sobject -> hasRepositoryStatePrefixKey(sobject, repositoryState))
                .map(this::toValueWithLabel)
                .collect(Collectors.toList());

    }

    private boolean hasRepositoryStatePrefixKey(SalesforceSobjectResult sobject, RepositoryState repositoryState) {
        // The key prefix is mapped to a repository-state key; objects without stored state are
        // left out.
        return repositoryState
                .hasStateFor(SalesforceRepositoryStateUtils.getStateKeyForPrefix(sobject.getKeyPrefix()));
    }

    private ValueWithLabel toValueWithLabel(SalesforceSobjectResult sobject) {
        return ValueWithLabel.create(sobject.getName(), sobject.getLabel());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Sorted by label, unlike the other option operations here, which keep source order.
        return OptionsOrdering.byLabel();
    }
}
