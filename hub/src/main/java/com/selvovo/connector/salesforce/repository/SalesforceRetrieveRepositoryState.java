/*
 * Describes all sobject types of the instance and keeps only those that SalesforceObjectProperties
 * deems supportable. For each kept type it stores the permission flags under the type name. It
 * also stores the name and label under the type's key prefix when that prefix is accepted.
 * SalesforceRepositoryStateUtils later reads these entries to answer permission checks and to
 * resolve linked records by their id prefix.
 */
package com.selvovo.connector.salesforce.repository;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.salesforce.model.SalesforceSobjectResult;
import com.selvovo.connector.salesforce.model.SalesforceSobjectsDescribeResponse;
import com.selvovo.connector.salesforce.schema.SalesforceObjectProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesforceRetrieveRepositoryState extends RetrieveRepositoryStateOperation {

    private static final Logger LOGGER = LoggerFactory.getLogger(SalesforceRetrieveRepositoryState.class);

    @Inject
    private RestClient client;

    @Override
    protected void retrieveRepositoryState() {
        // A new excluder is created for each retrieval, so prefixes are checked for uniqueness
        // only within this one describe result.
        TypeExcluder excluder = new TypeExcluder();

        /*
         * Store the permissions of each supported sobject type, and the keyprefix->type correlation so we can tell
         * what sobjects are linked by artifact links.
         */
        retrieveAndFilterSobjectsFromRepository().forEach(sobject -> {
            // Permissions are stored for every supported type, even when its key prefix is
            // rejected below.
            storeValue(SalesforceRepositoryStateUtils.getStateKeyForType(sobject.getName()),
                    new SalesforceRepositoryStateUtils.SobjectPermissions(sobject.isCreateable(),
                    sobject.isUpdateable(), sobject.isDeleteable(), sobject.isFeedEnabled()));
            // Types are checked in describe order, so the first type to claim a prefix keeps it.
            // For example, if A and then B both use "abc", the prefix maps only to A.
            if (excluder.verifySobjectKeyPrefixIsUnique(sobject)) {
                storeValue(SalesforceRepositoryStateUtils.getStateKeyForPrefix(sobject.getKeyPrefix()),
                        new SalesforceRepositoryStateUtils.SobjectNameAndLabel(sobject.getName(), sobject.getLabel()));
            }
        });
    }

    /**
     * The filter is applied before any state is written, so unsupported types get neither
     * permissions nor a prefix mapping.
     */
    private List<SalesforceSobjectResult> retrieveAndFilterSobjectsFromRepository() {
        return client.doGet("/sobjects", SalesforceSobjectsDescribeResponse.class).getSobjects().stream()
                .filter(SalesforceObjectProperties::isSupportable).collect(Collectors.toList());
    }

    /**
     * Tracks the label of the first type seen for each key prefix during one retrieval.
     */
    private static class TypeExcluder {
        private final Map<String, String> seenBefore = new HashMap<>();

        boolean verifySobjectKeyPrefixIsUnique(SalesforceSobjectResult sobject) {
            if ("069".equals(sobject.getKeyPrefix()) && "ContentNote".equals(sobject.getName())) {
                // ContentNote is never mapped by its key prefix 069.
                return false;
            }
            // A repeated prefix is logged with both labels and is not stored. The earlier mapping
            // stays in place.
            if (seenBefore.containsKey(sobject.getKeyPrefix())) {
                LOGGER.warn(
                        "Conflicting keyPrefix definitions found between {} and {} with prefix {}."
                                + "Artifact links to objects of type {} will not synchronize correctly",
                        seenBefore.get(sobject.getKeyPrefix()), sobject.getLabel(), sobject.getKeyPrefix(),
                        sobject.getLabel());
                return false;
            }
            seenBefore.put(sobject.getKeyPrefix(), sobject.getLabel());
            return true;
        }
    }
}
