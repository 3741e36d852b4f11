/*
 * Serves GET requests that return a suggested CREATE TABLE DDL for an artifact model in a given
 * repository. The handler looks up the repository and the model by their ids. It passes the
 * repository's handle, the model and a list of namespace parts to the DDL service. The returned
 * string is wrapped in a RestSuggestedDdl. All three collaborators come in through the injected
 * constructor and are held in final fields.
 */
package com.selvovo.internal.hub.datastream.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.datastream.analytics.services.ArtifactModelDdlService;
import com.selvovo.hub.datastream.rest.model.RestSuggestedDdl;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ArtifactModelDdlWebService.BASE_PATH)
public class ArtifactModelDdlWebService {

	/**
	 * The {repositoryId} placeholder binds to the handler's repositoryId parameter, so a full
	 * request path is this base plus /{artifactModelId}.
	 */
	static final String BASE_PATH = "/api/repositories/{repositoryId}/artifact-model-ddl-suggestions";
	private final ArtifactModelDdlService artifactModelDdlService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final ArtifactModelService artifactModelService;

	@Inject
	ArtifactModelDdlWebService(ArtifactRepositoryRegistry artifactRepositoryRegistry,
			ArtifactModelService artifactModelService, ArtifactModelDdlService artifactModelDdlService) {
		this.artifactRepositoryRegistry = checkNotNull(artifactRepositoryRegistry);
		this.artifactModelService = checkNotNull(artifactModelService);
		this.artifactModelDdlService = checkNotNull(artifactModelDdlService);
	}

	@GetMapping("/{artifactModelId}")
	public RestSuggestedDdl retrieveDdl(@PathVariable String repositoryId, @PathVariable String artifactModelId,
			@Nullable @RequestParam(name = "namespace", required = false) List<String> namespace /* URL-escaped namespace parts */) {
		ArtifactRepository repository = artifactRepositoryRegistry.retrieveById(repositoryId);
		ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
		// A missing namespace parameter becomes an empty list, so the service always receives a
		// list; for example ?namespace=a&namespace=b binds as [a, b].
		return new RestSuggestedDdl(artifactModelDdlService.generateCreateTableDdl(repository.toHandle(),
				artifactModel, Optional.ofNullable(namespace).orElse(ImmutableList.<String> of()) /*
																									 * NB: these parts are
																									 * automatically url
																									 * decoded by spring MVC
																									 */));
	}
}
