/*
 * Reports whether a script type may be used under the current license by mapping each ScriptType
 * to one of four feature constants from ScriptingFeatures. It then asks the injected
 * LicensedFeatureService about that feature. isLicensed is the public entry point, and
 * getLicensedFeature does the mapping.
 */
package com.selvovo.hub.scripting.license;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.hub.scripting.license.ScriptingFeatures.PAYLOAD_TRANSFORMATION_FEATURE;
import static com.selvovo.hub.scripting.license.ScriptingFeatures.PERSON_MAPPING_FEATURE;
import static com.selvovo.hub.scripting.license.ScriptingFeatures.STATE_TRANSITION_FEATURE;
import static com.selvovo.hub.scripting.license.ScriptingFeatures.VALUE_TRANSFORMATION_FEATURE;

import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.scripting.ScriptType;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Provide access to licensing information for the Scripting plugin.
 */
@Component
public class ScriptLicensedFeatureService {

	private final LicensedFeatureService licensedFeatureService;

	@Inject
	ScriptLicensedFeatureService(LicensedFeatureService licensedFeatureService) {
		// A null service fails here at construction time, not later on the first license check.
		this.licensedFeatureService = checkNotNull(licensedFeatureService);
	}

	/**
	 * Return true if the script type is currently covered by a license
	 */
	public boolean isLicensed(ScriptType scriptType) {
		return licensedFeatureService.isLicensed(getLicensedFeature(scriptType));
	}

	/**
	 * Any ScriptType outside the four listed cases reaches the default branch and throws
	 * IllegalStateException carrying the constant's name, so a new enum constant needs a case here
	 * before isLicensed can answer for it.
	 */
	LicensedFeature<Void> getLicensedFeature(ScriptType scriptType) {
		// A null scriptType throws NullPointerException with this message before the switch is
		// reached.
		checkNotNull(scriptType, "Must provide a scriptType");
		switch (scriptType) {
		case ARTIFACT_STATE_TRANSITION:
			return STATE_TRANSITION_FEATURE;
		case PAYLOAD_TRANSFORMATION:
			return PAYLOAD_TRANSFORMATION_FEATURE;
		case PERSON_MAPPING:
			return PERSON_MAPPING_FEATURE;
		case VALUE_TRANSFORMATION:
			return VALUE_TRANSFORMATION_FEATURE;
		default:
			throw new IllegalStateException(scriptType.name());

		}
	}
}
