/*
 * Registers the list-of-persons to string transformation keyed by display name, converting each
 * person with the single-handle display-name transformation and inheriting list handling.
 */
package com.selvovo.internal.hub.transform.person;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MultiPersonHandleToNameStringValueTransformation extends MultiPersonHandleToStringValueTransformation {

    @Inject
    protected MultiPersonHandleToNameStringValueTransformation(
            PersonHandleToNameStringValueTransformation personHandleToNameStringValueTransformation) {
        super("multi-person-handle-to-string-by-name", "Person to String (Display Name)",
                personHandleToNameStringValueTransformation);
    }

}
