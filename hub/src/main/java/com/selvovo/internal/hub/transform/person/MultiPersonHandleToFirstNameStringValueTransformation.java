/*
 * Registers the list-of-persons to string transformation keyed by first name, with each person
 * converted by the single-handle first-name transformation and list handling from the parent.
 */
package com.selvovo.internal.hub.transform.person;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MultiPersonHandleToFirstNameStringValueTransformation extends MultiPersonHandleToStringValueTransformation {

    @Inject
    protected MultiPersonHandleToFirstNameStringValueTransformation(PersonHandleToFirstNameStringValueTransformation delegate) {
        super("multi-person-handle-to-string-by-first-name", "Person to String (First Name)", delegate);
    }

}
