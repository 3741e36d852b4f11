package com.selvovo.internal.hub.error;

import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorSource;

import org.springframework.stereotype.Component;

/**
 * Provides a central place to decorate an error before it is stored/broadcasted.
 */
@Component
public class ApplicationErrorDecorator {

    /**
     * Applied to every error before it is stored, so callers that store the result always see the
     * decorated form; a null error fails fast here.
     */
    ApplicationError decorate(ApplicationError error) {
        Preconditions.checkNotNull(error);
        return decorateWithBlocksServices(error);
    }

    /**
     * Validation rule errors whose impact is unknown are marked as blocking services.
     */
    private ApplicationError decorateWithBlocksServices(ApplicationError error) {
        // The impact check comes first, so errors that already carry an impact keep it whatever
        // their source.
        if (error.getImpact() == ErrorImpact.UNKNOWN && error.getSource().equals(ErrorSource.VALIDATION_RULE)) {
            return error.copy().impact(ErrorImpact.BLOCKS_SERVICES).create();
        } else {
            return error;
        }
    }
}
