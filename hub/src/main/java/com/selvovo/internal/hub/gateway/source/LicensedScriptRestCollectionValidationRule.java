/*
 * Rejects a REST collection that names a payload transformation script when the payload
 * transformation feature isn't licensed. validate collects errors into an immutable list. The list
 * is empty when no script id is set or when the feature is licensed. Otherwise it holds exactly
 * one EXTENSION_PAYLOAD_TRANSFORMATION_VIOLATES_LICENSE_RESTRICTIONS error whose cause context is
 * built from the collection.
 */
package com.selvovo.internal.hub.gateway.source;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.scripting.license.ScriptingFeatures;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LicensedScriptRestCollectionValidationRule extends ValidationRule<RestCollection> {

    private final HubContextService contextService;
    private final LicensedFeatureService licensedFeatureService;

    @Inject
    LicensedScriptRestCollectionValidationRule(HubContextService contextService,
            LicensedFeatureService licensedFeatureService) {
        this.contextService = checkNotNull(contextService);
        this.licensedFeatureService = checkNotNull(licensedFeatureService);
    }

    @Override
    public List<ApplicationError> validate(RestCollection restCollection) {
        Builder<ApplicationError> validationResult = ImmutableList.builder();

        validatePayloadTransformationScript(validationResult, restCollection);

        return validationResult.build();
    }

    private void validatePayloadTransformationScript(Builder<ApplicationError> validationResult,
            RestCollection restCollection) {
        // Because of the short-circuit &&, the license is checked only when a script id is
        // present. Collections without a script never reach the license service.
        if (hasPayloadTransformation(restCollection) && !isPayloadTransformationLicensed()) {
            validationResult.add(ApplicationError
                    .builder(
                            LinkErrorType.EXTENSION_PAYLOAD_TRANSFORMATION_VIOLATES_LICENSE_RESTRICTIONS)
                    .causeContext(contextService.create(restCollection)).create());
        }
    }

    private boolean hasPayloadTransformation(RestCollection restCollection) {
        // Whether a script is present is judged only by a non-null id; the script itself is never
        // looked up here.
        return restCollection.getPayloadTransformationScriptId() != null;
    }

    private boolean isPayloadTransformationLicensed() {
        return licensedFeatureService.isLicensed(ScriptingFeatures.PAYLOAD_TRANSFORMATION_FEATURE);
    }
}
