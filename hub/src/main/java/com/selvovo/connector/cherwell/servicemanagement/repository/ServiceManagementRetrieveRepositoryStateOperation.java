/*
 * Fetches service information and stores three string values in repository state: the server's UTC
 * offset, its version and its API version. The offset is checked by parsing it as a ZoneOffset and
 * is replaced by "+0" when it is absent or cannot be parsed. This lets the static timezone getter
 * parse the stored value back. The static getters read these keys from a state provider for other
 * operations such as metadata. They return UTC or an empty string when a key has no stored state.
 */
package com.selvovo.connector.cherwell.servicemanagement.repository;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.cherwell.servicemanagement.model.ServiceInfo;

import java.time.DateTimeException;
import java.time.ZoneOffset;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceManagementRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(ServiceManagementRetrieveRepositoryStateOperation.class);

    public static final RepositoryStateKey<String> REPOSITORY_VERSION = RepositoryStateKey
            .createStringKey("serviceManagementRepositoryVersion");
    public static final RepositoryStateKey<String> API_VERSION = RepositoryStateKey
            .createStringKey("serviceManagementApiVersion");
    @VisibleForTesting
    public static final RepositoryStateKey<String> TIMEZONE_OFFSET = RepositoryStateKey
            .createStringKey("serviceManagementTimezoneOffset");

    @Inject
    private RestClient client;

    @Override
    protected void retrieveRepositoryState() {
        ServiceInfo serviceInfo = client.doGet("/serviceInfo", ServiceInfo.class);

        setTimezone(serviceInfo);

        // Null versions are stored as empty strings, so the stored values are never null.
        storeValue(REPOSITORY_VERSION, Strings.nullToEmpty(serviceInfo.getCsmVersion()));
        storeValue(API_VERSION, Strings.nullToEmpty(serviceInfo.getApiVersion()));
    }

    /**
     * Configures the timezone based on the <code>getUtcOffset</code> method of the ServiceInfo model. Sets UTC as the
     * default timezone if the retrieved offset is invalid or not present.
     */
    private void setTimezone(ServiceInfo serviceInfo) {
        String offset = serviceInfo.getUtcOffset();

        storeValue(TIMEZONE_OFFSET, getValidatedOffset(offset));
    }

    /**
     * For example, "+05:30" parses and is returned unchanged, with no normalisation. "abc" throws
     * DateTimeException and null skips parsing; both log and return "+0".
     */
    @VisibleForTesting
    static String getValidatedOffset(@Nullable String offset) {
        if (offset != null) {
            try {
                // The offset is parsed only to validate it, and the parsed result is discarded.
                ZoneOffset.of(offset);
                return offset;
            } catch (DateTimeException e) {
                // fall through
            }
        }

        LOGGER.info("Failed to retrieve valid server timezone. Setting timezone to UTC.");
        // ZoneOffset.of accepts "+0" as a zero offset, so getTimezoneOffset can parse this
        // fallback later.
        return "+0";
    }

    public static ZoneOffset getTimezoneOffset(RepositoryStateProvider provider) {
        RepositoryState state = provider.get();
        // Falls back to UTC when no offset is stored. A stored value is re-parsed here, which
        // works because only validated offsets are stored.
        if (state.hasStateFor(TIMEZONE_OFFSET)) {
            return ZoneOffset.of(state.get(TIMEZONE_OFFSET));
        } else {
            return ZoneOffset.UTC;
        }
    }

    public static String getRepositoryVersion(RepositoryStateProvider provider) {
        RepositoryState state = provider.get();
        // Returns an empty string when the key has no stored state, the same value that is stored
        // for a null version.
        if (state.hasStateFor(REPOSITORY_VERSION)) {
            return provider.get().get(REPOSITORY_VERSION);
        } else {
            return "";
        }
    }

    public static String getApiVersion(RepositoryStateProvider provider) {
        RepositoryState state = provider.get();
        // Returns an empty string when the key has no stored state, the same value that is stored
        // for a null API version.
        if (state.hasStateFor(API_VERSION)) {
            return provider.get().get(API_VERSION);
        } else {
            return "";
        }
    }

}
