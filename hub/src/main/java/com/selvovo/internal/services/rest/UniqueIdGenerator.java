/*
 * Hands out ids that do not clash with the starting list or with one another, adding "-0", "-1"
 * and so on when the proposed id is taken.
 */
package com.selvovo.internal.services.rest;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UniqueIdGenerator {
	private final Set<String> existingIds;

	public UniqueIdGenerator(List<String> existingIds) {
		this.existingIds = new HashSet<>(existingIds);
	}

	public String generateUniqueId(String proposedId) {
		if (!existingIds.contains(proposedId)) {
			existingIds.add(proposedId);
			return proposedId;
		}

		// With {"a", "a-0"} already taken, "a" yields "a-1", which is recorded so the next call
		// yields "a-2".
		int i = 0;
		while (true) {
			String candidateId = MessageFormat.format("{0}-{1}", proposedId, i);

			if (!existingIds.contains(candidateId)) {
				existingIds.add(candidateId);
				return candidateId;
			}

			i++;
		}
	}
}
