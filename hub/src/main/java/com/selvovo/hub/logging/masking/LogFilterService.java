/*
 * Masks secrets in a log message. It asks each contributor that applies to the logger for regions
 * and passes the combined list, with the message, to Masker. Regions from different contributors
 * may overlap or repeat, since they are handed over unmerged.
 */
package com.selvovo.hub.logging.masking;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.internal.hub.logging.masking.Masker;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class LogFilterService {

	private final Set<MaskingContributor> maskingContributors;

	private final Masker masker;

	public LogFilterService(Set<MaskingContributor> secretsContributors, Masker masker) {
		this.maskingContributors = Preconditions.checkNotNull(secretsContributors);
		this.masker = Preconditions.checkNotNull(masker);
	}

	public String maskSecrets(String loggerName, String message) {
		Preconditions.checkNotNull(message, "Must provide message");
		Preconditions.checkNotNull(loggerName, "Must provide loggerName");

		ImmutableList.Builder<MaskRegion> builder = ImmutableList.builder();
		// Contributors come from a Set, so the order of regions in the list is not fixed.
		for (MaskingContributor contributor : maskingContributors) {
			if (contributor.appliesTo(loggerName)) {
				builder.addAll(contributor.mask(message));
			}
		}
		return masker.mask(message, builder.build());
	}

}
