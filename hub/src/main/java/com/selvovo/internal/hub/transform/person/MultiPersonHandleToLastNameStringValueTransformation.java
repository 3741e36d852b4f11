/*
 * Registers the list-of-persons to string transformation keyed by last name, with each person
 * converted by the single-handle last-name transformation and list handling from the parent.
 */
package com.selvovo.internal.hub.transform.person;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MultiPersonHandleToLastNameStringValueTransformation extends MultiPersonHandleToStringValueTransformation {

    @Inject
    protected MultiPersonHandleToLastNameStringValueTransformation(
            PersonHandleToLastNameStringValueTransformation delegate) {
        super("multi-person-handle-to-string-by-last-name", "Person to String (Last Name)", delegate);
    }

}
