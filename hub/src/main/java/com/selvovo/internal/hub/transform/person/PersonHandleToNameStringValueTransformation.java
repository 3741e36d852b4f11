/*
 * Renders a person handle as its display name through the shared sub-field logic; the copy
 * transformation uses it to set display names on logical handles.
 */
package com.selvovo.internal.hub.transform.person;

import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class PersonHandleToNameStringValueTransformation extends PersonHandleToSubFieldStringValueTransformation {

    /**
     * Public, which lets other code refer to this transformation by its id.
     */
    public static final String TRANSFORMATION_ID = "person-handle-to-string-by-name";

    @Inject
    PersonHandleToNameStringValueTransformation(Provider<ArtifactServiceLocator> artifactServiceLocatorProvider) {
        super(TRANSFORMATION_ID, "Person to String (Display Name)", artifactServiceLocatorProvider,
                StandardFields.PERSON_DISPLAY_NAME);
    }

}
