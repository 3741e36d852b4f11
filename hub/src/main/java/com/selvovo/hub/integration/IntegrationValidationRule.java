package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ObjectArrays;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorBuilder;
import com.selvovo.hub.error.ErrorType;

/**
 * Base of the rules that check a configured {@link Integration}; errors it starts are caused by the integration and
 * any further configuration elements named.
 */
public abstract class IntegrationValidationRule extends ValidationRule<Integration> {

    /**
     * Builds the cause context that attaches the integration and the other named elements to each
     * error.
     */
    private final HubContextService contextService;

    protected IntegrationValidationRule(HubContextService contextService) {
        this.contextService = Preconditions.checkNotNull(contextService, "Must provide a contextService");
    }

    /**
     * Starts an error of the given type whose cause context holds the integration and the other given elements,
     * e.g. the collections of the pair at fault.
     */
    protected ApplicationErrorBuilder newErrorBuilder(ErrorType errorType, Integration integration,
            Object... otherCauses) {
        // The integration always comes first in the cause context, so it must be present.
        Preconditions.checkNotNull(integration, "Must provide an integration");
        // ObjectArrays.concat puts the integration first and then the other causes in the order
        // given; with none given, the context holds only the integration.
        return ApplicationError.builder(errorType)
                .causeContext(contextService.create(ObjectArrays.concat(integration, otherCauses)));
    }
}
