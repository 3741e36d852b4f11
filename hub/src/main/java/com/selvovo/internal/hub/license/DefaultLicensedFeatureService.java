/*
 * Answers whether a feature is licensed, and with what data, using only the first license that
 * licenseService.list() returns. A feature counts as licensed if that license names it directly or
 * enables any registered feature group containing it. Data comes from the license itself when it
 * has the feature and returns data; otherwise it comes from the first enabled group containing the
 * feature. Every query reads the license list again, and features missing from LicensedFeatures
 * are rejected with IllegalArgumentException.
 */
package com.selvovo.internal.hub.license;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.license.License;
import com.selvovo.hub.license.LicenseService;
import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.license.LicensedFeatureService;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultLicensedFeatureService implements LicensedFeatureService {

	private final LicenseService licenseService;

	private final LicensedFeatures licensedFeatures;

	@Inject
	public DefaultLicensedFeatureService(LicenseService licenseService, LicensedFeatures licensedFeatures) {
		this.licenseService = checkNotNull(licenseService);
		this.licensedFeatures = checkNotNull(licensedFeatures);
	}

	@Override
	public boolean isLicensed(LicensedFeature<?> feature) {
		checkLicensedFeature(feature);

		Optional<License> license = findLicense();
		// With no license both checks give false, and the group check runs only when the direct
		// check fails.
		return licenseContainsFeature(license, feature) ||  isLicensedByFeatureGroup(license, feature);
	}
	
	private boolean licenseContainsFeature(Optional<License> license, LicensedFeature<?> feature) {
		return license.map(l -> l.hasLicensedFeature(feature)).orElse(false);
	}

	private boolean isLicensedByFeatureGroup(Optional<License> license,LicensedFeature<?> feature) {		
		return license.map(l -> licensedFeatures.listFeatureGroups().stream()
			.filter(g -> g.getLicensedFeatures().contains(feature))
			.anyMatch(g -> l.hasLicensedFeatureGroup(g))).orElse(false);
	}

	@Override
	public <T> Optional<T> getLicensedFeatureData(LicensedFeature<T> feature) {
		checkLicensedFeature(feature);

		Optional<License> license = findLicense();
		Optional<T> dataFromLicense = extractDataFromLicense(license, feature);
		// License data takes precedence; a group's data is used only when the license lacks the
		// feature or returns no data for it.
		if(dataFromLicense.isPresent()) {
			return dataFromLicense;
		}
		
		return extractDataFromEnabledFeatureGroup(license, feature);
	}
	
	private <T> Optional<T> extractDataFromLicense(Optional<License> license,LicensedFeature<T> feature){
		return license.filter(l -> l.hasLicensedFeature(feature))
				.flatMap(l -> l.getLicensedFeatureData(feature));
	}
	
	private <T> Optional<T> extractDataFromEnabledFeatureGroup(Optional<License> license,LicensedFeature<T> feature){
		return license.flatMap(l -> licensedFeatures.listFeatureGroups().stream()
				.filter(g -> g.getLicensedFeatures().contains(feature))
				.filter(g -> l.hasLicensedFeatureGroup(g))
				.findFirst().flatMap(g -> g.getFeatureData(feature))
			);
	}

	private Optional<License> findLicense() {
		// Only the first license counts; any further licenses that list returns are ignored.
		return licenseService.list().stream().findFirst();
	}

	private void checkLicensedFeature(LicensedFeature<?> feature) {
		checkNotNull(feature, "Must provide a feature");
		// Equality follows LicensedFeature.equals against the registered list.
		checkArgument(licensedFeatures.list().contains(feature), "Unexpected feature %s", feature);
	}
	
	@Override
	public List<LicensedFeature<?>> list() {
		return licensedFeatures.list();
	}

}
