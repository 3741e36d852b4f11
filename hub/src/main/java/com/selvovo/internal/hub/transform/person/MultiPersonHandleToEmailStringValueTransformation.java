/*
 * Registers the list-of-persons to string transformation keyed by email, handing each person to
 * the single-handle email transformation; list handling comes from the parent class.
 */
package com.selvovo.internal.hub.transform.person;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MultiPersonHandleToEmailStringValueTransformation extends MultiPersonHandleToStringValueTransformation {

    @Inject
    protected MultiPersonHandleToEmailStringValueTransformation(PersonHandleToEmailStringValueTransformation delegate) {
        super("multi-person-handle-to-string-by-email", "Person to String (Email)", delegate);
    }

}
