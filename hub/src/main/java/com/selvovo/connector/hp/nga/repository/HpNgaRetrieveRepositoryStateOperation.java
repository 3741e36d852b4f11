/*
 * Works out which server features are available by fetching the server version once and comparing
 * it with fixed version thresholds. retrieveRepositoryState fetches the version, derives each flag
 * from it, and stores every flag together with the raw version under public keys.
 * HpNgaRepositoryStateRetriever later reads those keys. Versions are parsed into lists of longs
 * and compared element by element, only over the length they share.
 */
package com.selvovo.connector.hp.nga.repository;

import static com.selvovo.artifacts.spi.repository.RepositoryStateKey.createBooleanKey;
import static com.selvovo.artifacts.spi.repository.RepositoryStateKey.createStringKey;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.hp.nga.model.HpNgaVersion;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class HpNgaRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {
    public static final RepositoryStateKey<Boolean> ATTACHMENT_SIZE_FIELD_EXISTS = createBooleanKey("attachmentSizeFieldExists");
    public static final RepositoryStateKey<Boolean> OPTIMISTIC_LOCKING_IS_SUPPORTED = createBooleanKey("optimisticLockingIsSupported");
    public static final RepositoryStateKey<Boolean> REQUIREMENTS_SUPPORTED = createBooleanKey("requirementsSupported");
    public static final RepositoryStateKey<Boolean> UPDATE_EMPTY_BLOCKED_REASON_REQUIRES_ALTERNATE_HEADER = createBooleanKey("updateEmptyBlockedReasonRequiresAlternateHeader");
    public static final RepositoryStateKey<Boolean> IN_QUERY_OPERATOR_SUPPORTED = createBooleanKey("inQueryOperatorSupported");
    public static final RepositoryStateKey<Boolean> MOVE_DEFECT_SUPPORTED = createBooleanKey("moveDefectSupported");
    /**
     * The stored key string differs from the constant's name. Readers must use this constant, not
     * the string.
     */
    public static final RepositoryStateKey<Boolean> CRUD_DEFECT_WITHOUT_WORKSPACE_SUPPORTED = createBooleanKey(
            "retrieveDefectWithoutWorkspaceSupported");
    public static final RepositoryStateKey<Boolean> CASE_INSENSITIVE_AND_TAG_UNIQUENESS_NOT_ENFORCED = createBooleanKey(
            "caseSensitiveTagsSupported");
    public static final RepositoryStateKey<String> VERSION = createStringKey("version");
    public static final RepositoryStateKey<Boolean> IS_DONE_DATE_VOLATILE = createBooleanKey("isDoneDateVolatile");

    @Inject
    private RestClient client;

    /**
     * Stores each flag before the version itself. Each flag is computed from the same fetched
     * string, so there is only one server call per retrieval.
     */
    @Override
    protected void retrieveRepositoryState() {
        String version = getVersion();

        storeValue(ATTACHMENT_SIZE_FIELD_EXISTS, attachmentSizeFieldExists(version));
        storeValue(REQUIREMENTS_SUPPORTED, requirementsSupported(version));
        storeValue(OPTIMISTIC_LOCKING_IS_SUPPORTED, optimisticLockingIsSupported(version));
        storeValue(UPDATE_EMPTY_BLOCKED_REASON_REQUIRES_ALTERNATE_HEADER, blockedReasonRequiresAlternateHeader(version));
        storeValue(IN_QUERY_OPERATOR_SUPPORTED, inQueryOperatorSupported(version));
        storeValue(MOVE_DEFECT_SUPPORTED, moveDefectSupported(version));
        storeValue(CRUD_DEFECT_WITHOUT_WORKSPACE_SUPPORTED, retrieveDefectWithoutWorkspaceSupported(version));
        storeValue(CASE_INSENSITIVE_AND_TAG_UNIQUENESS_NOT_ENFORCED, caseInSensitiveAndTagUniquenessNotEnforced(version));
        storeValue(IS_DONE_DATE_VOLATILE, isDoneDateVolatile(version));
        storeValue(VERSION, version);
    }

    /**
     * Calls the admin/server/version endpoint and takes the version text from the HpNgaVersion
     * response.
     */
    private String getVersion() {
        return client.doGet("admin/server/version", HpNgaVersion.class).getVersion();
    }

    private boolean attachmentSizeFieldExists(String version) {
        return versionIsLaterThan(convertVersionToListForm(version), ImmutableList.of(
                12L,
                53L,
                20L));
    }

    private boolean optimisticLockingIsSupported(String version) {
        return versionIsLaterThan(convertVersionToListForm(version), ImmutableList.of(
                12L,
                55L,
                8L,
                -1L));
    }

    private boolean requirementsSupported(String version) {
        return versionIsLaterThan(convertVersionToListForm(version), ImmutableList.of(
                12L,
                55L,
                8L));
    }

    /**
     * Negated strict comparison, so it is true at or below the threshold. 12.55.7 gives true,
     * while 12.55.8 and 12.56 give false.
     */
    private boolean blockedReasonRequiresAlternateHeader(String version) {
        return !versionIsLaterThan(convertVersionToListForm(version), ImmutableList.of(
                12L,
                55L,
                7L));
    }

    private boolean inQueryOperatorSupported(String version) {
        return versionIsLaterThan(convertVersionToListForm(version), ImmutableList.of(
                12L,
                55L,
                7L));
    }

    private boolean moveDefectSupported(String version) {
        return versionIsLaterThan(convertVersionToListForm(version), ImmutableList.of(
                12L,
                60L,
                41L));
    }

    private boolean retrieveDefectWithoutWorkspaceSupported(String version) {
        return versionIsLaterThan(convertVersionToListForm(version), ImmutableList.of(
                15L,
                0L,
                8L));
    }

    private boolean caseInSensitiveAndTagUniquenessNotEnforced(String version) {
        return versionIsLaterThan(convertVersionToListForm(version), ImmutableList.of(
                15L,
                1L,
                0L));
    }

    private boolean isDoneDateVolatile(String version) {
        List<Long> versionList = convertVersionToListForm(version);
        List<Long> otherVersionList = ImmutableList.of(
                16L,
                1L,
                34L,
                88L);

        return versionIsLaterThan(versionList, otherVersionList) || otherVersionList.equals(versionList);
    }

    @VisibleForTesting boolean versionIsLaterThan(List<Long> version, List<Long> otherVersion) {
        for (int i = 0; i < Math.min(version.size(), otherVersion.size()); i++) {

            if (version.get(i) > otherVersion.get(i)) {
                return true;
            } else if (version.get(i) < otherVersion.get(i)) {
                return false;
            }
        }
        return false;
    }

    @VisibleForTesting List<Long> convertVersionToListForm(String version) {
        List<Long> versionAsList = Arrays.stream(version.split(Pattern.quote("."))).
                map(Longs::tryParse).
                filter(Objects::nonNull).
                collect(Collectors.toList());

        // Throws IllegalStateException when no part parses, for example "abc". A numeric list is
        // needed before any comparison can run.
        Preconditions.checkState(!versionAsList.isEmpty(), "Invalid version format for version: %s", version);

        return versionAsList;
    }
}
