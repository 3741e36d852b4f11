/*
 * Checks a repository connection by listing projects with the name wildcard, then loading the
 * first project not marked excluded; validation passes when neither call throws, and the loaded
 * project is discarded.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProProject;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProProjects;

import javax.inject.Inject;

public class RequisiteProValidateRepositoryOperation extends ValidateRepositoryOperation {

    @Inject
    private RestClient client;

    @Blocking
    @Override
    protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
        RequisiteProProjects projects = RequisiteProClient.create(client, "*").getProjects();
        // An empty list is reported as an authentication failure; if every project is excluded,
        // Iterables.find below throws NoSuchElementException instead.
        if (projects.getProjects().isEmpty()) {
            throw new AuthenticationFailedException("Cannot find a project to authenticate against.");
        }
        // use the first project that is not excluded
        RequisiteProProject project = Iterables.find(projects.getProjects(),
                Predicates.not(RequisiteProPredicates.excluded()));
        // perform validation
        RequisiteProClient.create(client, project.getName()).getProject();
    }

}
