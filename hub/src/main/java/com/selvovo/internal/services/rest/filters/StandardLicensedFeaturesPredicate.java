/*
 * Accepts a licensed feature unless its id is one of the two listed non-standard ids.
 */
package com.selvovo.internal.services.rest.filters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.license.LicensedFeature;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class StandardLicensedFeaturesPredicate implements Predicate<LicensedFeature<?>> {
	private static final Set<String> NON_STANDARD_FEATURE_IDS = ImmutableSet.of("com.selvovo.services.all",
			"com.selvovo.services.processing-services");

	@Override
	public boolean apply(@Nullable LicensedFeature<?> feature) {
		// Matching is by exact id only; a null feature fails checkNotNull rather than returning
		// false.
		return !NON_STANDARD_FEATURE_IDS.contains(checkNotNull(feature).getId());
	}
}
