/*
 * Renders a person handle as its first name using the shared sub-field logic fixed to the standard
 * first-name field; a logical handle without one renders as its person ID.
 */
package com.selvovo.internal.hub.transform.person;

import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class PersonHandleToFirstNameStringValueTransformation extends PersonHandleToSubFieldStringValueTransformation {

    @Inject
    PersonHandleToFirstNameStringValueTransformation(Provider<ArtifactServiceLocator> artifactServiceLocatorProvider) {
        super("person-handle-to-string-by-first-name", "Person to String (First Name)", artifactServiceLocatorProvider,
                StandardFields.PERSON_FIRST_NAME);
    }

}
