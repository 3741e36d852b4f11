/*
 * Computes a lowercase hex digest for an artifact event from its integration id, optional artifact
 * reference id and optional error message, using SHA-256 unless a different Guava hash function is
 * passed in. The error message goes through SqlStringLengthService.truncate before it is hashed.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.selvovo.hub.sql.SqlStringLengthService;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactEventHashingService {

    public static final HashFunction DEFAULT_HASHING_FUNCTION = Hashing.sha256();

    private final SqlStringLengthService stringLengthService;

    @Inject
    public SqlArtifactEventHashingService(SqlStringLengthService stringLengthService) {
        this.stringLengthService = stringLengthService;
    }

    /**
     * Delegates to the general overload with SHA-256, so the result is a 64-character hex string.
     */
    public String hash(String integrationId, Optional<String> artifactReferenceId, Optional<String> errorMessage) {
        return hash(DEFAULT_HASHING_FUNCTION, integrationId, artifactReferenceId, errorMessage);
    }

    public String hash(HashFunction hashFunction, String integrationId, Optional<String> artifactReferenceId,
            Optional<String> errorMessage) {
        // Null arguments throw NullPointerException before any hashing; absence must be expressed
        // with an empty Optional.
        Preconditions.checkNotNull(hashFunction);
        Preconditions.checkNotNull(integrationId);
        Preconditions.checkNotNull(artifactReferenceId);
        Preconditions.checkNotNull(errorMessage);

        Hasher hasher = hashFunction.newHasher();

        hasher.putString(integrationId, StandardCharsets.UTF_8);
        // Present values are fed in a fixed order as UTF-8 bytes: integration id, reference id,
        // then the truncated error, and absent values add nothing.
        if (artifactReferenceId.isPresent()) {
            hasher.putString(artifactReferenceId.get(), StandardCharsets.UTF_8);
        }
        if (errorMessage.isPresent()) {
            hasher.putString(errorMessage.map(stringLengthService::truncate).get(), StandardCharsets.UTF_8);
        }

        // HashCode.toString renders the digest bytes as lowercase hex, two characters per byte.
        return hasher.hash().toString();
    }
}
