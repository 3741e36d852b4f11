/*
 * Renders a person handle as its last name using the shared sub-field logic fixed to the standard
 * last-name field; a logical handle without one renders as its person ID.
 */
package com.selvovo.internal.hub.transform.person;

import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class PersonHandleToLastNameStringValueTransformation extends PersonHandleToSubFieldStringValueTransformation {

    @Inject
    PersonHandleToLastNameStringValueTransformation(Provider<ArtifactServiceLocator> artifactServiceLocatorProvider) {
        super("person-handle-to-string-by-last-name", "Person to String (Last Name)", artifactServiceLocatorProvider,
                StandardFields.PERSON_LAST_NAME);
    }
}
