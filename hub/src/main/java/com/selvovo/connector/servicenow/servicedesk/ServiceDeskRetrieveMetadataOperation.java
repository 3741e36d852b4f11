/*
 * Reads two system properties from the ServiceNow sys_properties table in one request and turns
 * them into repository metadata. retrieveMetadata calls getProperties, which builds a query URL
 * for the keys in KEYS, fetches the records through the injected RestClient and maps each record's
 * name to its value. The version value is split at its first hyphen into a version and extra
 * information, and the time zone is copied as is. A missing property, or a failed fetch that
 * yields an empty map, is replaced by a fixed placeholder text, so metadata is still created.
 */
package com.selvovo.connector.servicenow.servicedesk;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList;
import com.selvovo.connector.servicenow.servicedesk.model.SystemProperty;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskRetrieveMetadataOperation extends RetrieveRepositoryMetadataOperation {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskRetrieveMetadataOperation.class);
    private static final String VERSION_KEY = "mid.version";
    private static final String TIMEZONE_KEY = "glide.sys.default.tz";
    /**
     * Iterated by createQuery in insertion order, so the query lists the version condition before
     * the time zone one.
     */
    private static final Set<String> KEYS = ImmutableSet.of(VERSION_KEY, TIMEZONE_KEY);

    @Inject
    private RestClient client;

    @Override
    protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
        Map<String, String> properties = getProperties();
        String fullVersion = properties.getOrDefault(VERSION_KEY, "could not retrieve version");
        RepositoryMetadataBuilder metaDataBuilder = newBuilder();
        StringBuilder additionMetaData = new StringBuilder();
        // The version must be set before setAdditionalMetadata runs, because setVersion is what
        // fills additionMetaData.
        setVersion(metaDataBuilder, fullVersion, additionMetaData);
        setAdditionalMetadata(metaDataBuilder, additionMetaData);
        return metaDataBuilder.setTimezone(properties.getOrDefault(TIMEZONE_KEY, "could not retrieve time zone"))
                .create();
    }

    private void setVersion(RepositoryMetadataBuilder metaDataBuilder, String fullVersion, StringBuilder additionMetaData) {
        // A limit of 2 splits only at the first hyphen, so "abc-12-x" gives version "abc" and
        // extra info "12-x". A value with no hyphen, including the placeholder, stays whole and
        // leaves additionMetaData empty.
        String[] versionArray = fullVersion.split("-", 2);
        if (versionArray.length > 1) {
            metaDataBuilder.setVersion(versionArray[0]);
            additionMetaData.append("other version info: " + versionArray[1]);
        } else {
            metaDataBuilder.setVersion(fullVersion);
        }
    }

    private void setAdditionalMetadata(RepositoryMetadataBuilder metaDataBuilder, StringBuilder additionMetaData) {
        if (additionMetaData.length() > 0) {
            metaDataBuilder.setAdditionalMetadata(additionMetaData.toString());
        } else {
            metaDataBuilder.setAdditionalMetadata("could not retrieve additional metadata");
        }
    }

    @VisibleForTesting
    Map<String, String> getProperties() {
        try {
            String url = new ServiceDeskTableApiUrlBuilder().table("sys_properties").limitToFields("value", "sys_name")
                    .query(createQuery(KEYS)).toQueryUrl();

            ResultList.SystemPropertyList results = client.doGet(url, ResultList.SystemPropertyList.class);
            List<SystemProperty> properties = results.getRecords();
            return propertiesToMap(properties);
        } catch (ConnectorException e) {
            LOGGER.warn("Failed to retrieve repository meta data with error: {}", e);
            // An empty map makes every lookup in retrieveMetadata fall back to its placeholder
            // text.
            return ImmutableMap.of();
        }
    }

    @VisibleForTesting
    String createQuery(Set<String> keys) {
        // With KEYS this yields "sys_name=mid.version^ORsys_name=glide.sys.default.tz". An empty
        // set gives an empty string, which the URL builder's query method ignores.
        return keys.stream().map(key -> MessageFormat.format("{0}={1}", "sys_name", key))
                .collect(Collectors.joining("^OR"));
    }

    private Map<String, String> propertiesToMap(List<SystemProperty> properties) {
        // Collectors.toMap throws IllegalStateException if two records share a name, and
        // NullPointerException on a null value.
        return properties.stream().collect(Collectors.toMap(SystemProperty::getName, SystemProperty::getValue));
    }

}
