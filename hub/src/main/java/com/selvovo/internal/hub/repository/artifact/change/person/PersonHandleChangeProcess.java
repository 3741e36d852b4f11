/*
 * Declares the person handle change process and its type, which pairs the process class with its
 * model class and the in-progress error for person handle changes. The same TYPE constant is
 * passed to the superclass, referenced by the display data factory and exposed as a Spring bean.
 */
package com.selvovo.internal.hub.repository.artifact.change.person;

import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.internal.hub.repository.artifact.change.ArtifactHandleChangeProcessErrorType;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class PersonHandleChangeProcess extends com.selvovo.hub.process.Process<PersonHandleChangeProcessModel> {

    public static final ProcessType TYPE = ProcessType.create("person-handle-change", "Person Handle Change",
            PersonHandleChangeProcess.class, PersonHandleChangeProcessModel.class,
            ArtifactHandleChangeProcessErrorType.PERSON_HANDLE_CHANGE_IN_PROGRESS);

    @Inject
    PersonHandleChangeProcess() {
        super(TYPE);
    }

    @Override
    public void run(ProgressTracker progressTracker, PersonHandleChangeProcessModel data) {
    }
}
