/*
 * Renders a person handle as its email address by fixing the shared sub-field logic to the
 * standard email field, including that logic's fallback to the person ID for logical handles.
 */
package com.selvovo.internal.hub.transform.person;

import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class PersonHandleToEmailStringValueTransformation extends PersonHandleToSubFieldStringValueTransformation {

    @Inject
    PersonHandleToEmailStringValueTransformation(Provider<ArtifactServiceLocator> artifactServiceLocatorProvider) {
        super("person-handle-to-string-by-email", "Person to String (Email)", artifactServiceLocatorProvider,
                StandardFields.PERSON_EMAIL);
    }

}
