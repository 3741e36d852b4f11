/*
 * Validates a script model against licensing. validate checks whether the script's type is
 * licensed. If it is not, validate returns a single SCRIPT_NOT_LICENSED error. The error message
 * uses describe to give a readable phrase for the type.
 */
package com.selvovo.internal.hub.scripting.license;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.license.ScriptLicensedFeatureService;
import com.selvovo.internal.hub.scripting.ScriptingErrorType;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class LicensedScriptValidationRule extends ValidationRule<ScriptModel> {
    private final HubContextService contextService;
    private final ScriptLicensedFeatureService licensedFeatureService;

    @Inject
    LicensedScriptValidationRule(HubContextService contextService,
            ScriptLicensedFeatureService licensedFeatureService) {
        this.contextService = Preconditions.checkNotNull(contextService);
        this.licensedFeatureService = Preconditions.checkNotNull(licensedFeatureService);
    }

    @Override
    public List<ApplicationError> validate(ScriptModel script) {
        Preconditions.checkNotNull(script);
        ImmutableList.Builder<ApplicationError> builder = ImmutableList.builder();

        // A null script or null type fails fast with NullPointerException instead of producing an
        // error entry.
        ScriptType scriptType = Preconditions.checkNotNull(script.getType());
        // A licensed type yields an empty list. For example, an unlicensed PERSON_MAPPING script
        // named X gives the message: Extension "X" cannot be used because licensing does not
        // include person mapping.
        if (!licensedFeatureService.isLicensed(scriptType)) {
            builder.add(ApplicationError
                    .builder(ScriptingErrorType.SCRIPT_NOT_LICENSED)
                    .detailMessage(
                            MessageFormat.format("Extension \"{0}\" cannot be used because licensing does not include {1}.",
                                    script.getName(), describe(scriptType)))
                    .causeContext(contextService.create(script))
                    .create());
        }

        return builder.build();
    }

    /**
     * Maps four ScriptType constants to phrases. validate calls it only for unlicensed types, so
     * an unmapped type fails only in that case.
     */
    String describe(ScriptType type) {
        switch (type) {
        case ARTIFACT_STATE_TRANSITION:
            return "artifact state transitions";

        case PAYLOAD_TRANSFORMATION:
            return "gateway payload transformations";

        case PERSON_MAPPING:
            return "person mapping";

        case VALUE_TRANSFORMATION:
            return "value transformations";
        }
        // Reached for any constant not handled above; the exception carries the constant's name.
        throw new IllegalStateException(type.name());
    }
}
