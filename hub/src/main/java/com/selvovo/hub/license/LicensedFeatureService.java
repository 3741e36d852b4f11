package com.selvovo.hub.license;

import java.util.List;
import java.util.Optional;

/**
 * Answers feature questions against the currently configured license.
 */
public interface LicensedFeatureService {
	/**
	 * Determine whether the given feature is licensed.
	 * 
	 * @param feature
	 *            a non-null feature.
	 * @return true if the given feature is licensed.
	 */
	boolean isLicensed(LicensedFeature<?> feature);

	/**
	 * Retrieve the data associated with the given licensed feature.
	 * 
	 * @param feature
	 *            a non-null feature.
	 * @return data associated with the given licensed feature. If the license does not include the given feature or if the given feature does not declare any data, the
	 *         result will be empty.
	 */
	<T> Optional<T> getLicensedFeatureData(LicensedFeature<T> feature);

	/**
	 * list all licensed features available in the system
	 */
	List<LicensedFeature<?>> list();
}
