/*
 * Turns a summary into a fixed-length lookup key: the SHA-256 digest of its UTF-8 bytes, rendered
 * as 64 lowercase hex characters.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactSummaryHashingService {
	public static final HashFunction HASHING_FUNCTION = Hashing.sha256();

	public String hash(String summary) {
		// Null is rejected with NullPointerException, so callers map absent summaries to an empty
		// string first.
		Preconditions.checkNotNull(summary);
		Hasher hasher = HASHING_FUNCTION.newHasher();
		hasher.putString(summary, StandardCharsets.UTF_8);
		return hasher.hash().toString();
	}
}
