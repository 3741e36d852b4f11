/*
 * Registers the list-of-persons to string transformation keyed by ID, with each person converted
 * by the single-handle ID transformation and the list handling inherited from the parent class.
 */
package com.selvovo.internal.hub.transform.person;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MultiPersonHandleToIdStringValueTransformation extends MultiPersonHandleToStringValueTransformation {

    @Inject
    protected MultiPersonHandleToIdStringValueTransformation(
            PersonHandleToIdStringValueTransformation personHandleToIdStringValueTransformation) {
        super("multi-person-handle-to-string-by-id", "Person to String (ID)", personHandleToIdStringValueTransformation);
    }

}
