/*
 * Exposes extensions as a REST resource under /api/v1/extensions, translating between the public
 * RestApiExtensions shape and the internal RestScriptModel that ScriptModelWebService stores. Each
 * handler calls the script model service to read or write data and the converter to map between
 * the two shapes; the class keeps no state beyond those two collaborators. Update and create
 * finish by calling getExtensionWithId, so their responses show what was stored rather than
 * echoing the request body. The converter's boolean flag is true for single lookups and false for
 * the unfiltered list.
 */
package com.selvovo.internal.services.rest.publicapi;

import com.selvovo.internal.services.rest.ScriptModelWebService;
import com.selvovo.internal.services.rest.converters.RestApiExtensionConverter;
import com.selvovo.services.rest.model.RestScriptModel;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.api.RestApiExtensions;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.headers.Header;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/extensions")
public class ExtensionApiWebService {

	private final ScriptModelWebService scriptModelWebService;
	private final RestApiExtensionConverter restApiExtensionConverter;

	/**
	 * Constructor injection keeps both collaborators final, and the class holds no other fields.
	 */
	@Inject
	ExtensionApiWebService(ScriptModelWebService scriptModelWebService,
			RestApiExtensionConverter restApiExtensionConverter) {
		this.scriptModelWebService = scriptModelWebService;
		this.restApiExtensionConverter = restApiExtensionConverter;
	}

	@GetMapping(value = "/{extensionId}")
	@Operation(summary = "Fetch the extension with the given ID")
	@ApiResponses({ @ApiResponse(responseCode = "200", description = "If the request was successful."),
			@ApiResponse(responseCode = "400", description = "Produced if the request is invalid.", content = @Content(schema = @Schema(implementation = RestApiExtensions.class))),
			@ApiResponse(responseCode = "404", description = "Produced if the extension is not found.") })
	public RestApiExtensions getExtensionWithId(
			@Parameter(description = "The id of the extension.") @PathVariable String extensionId) {
		// Retrieval, including any not-found outcome, is left to ScriptModelWebService. Unlike the
		// unfiltered list below, the result is converted with the flag set to true.
		RestScriptModel restModel = scriptModelWebService.retrieve(extensionId);
		return restApiExtensionConverter.toRestApiExtensions(restModel, true);
	}

	@GetMapping
	@Operation(summary = "Lists all extensions. Callers may specify a name to filter the extension.")
	@ApiResponses({ @ApiResponse(responseCode = "200", description = "If the request was successful."),
			@ApiResponse(responseCode = "400", description = "Produced if the request is invalid.", content = @Content(schema = @Schema(implementation = RestApiExtensions.class))) })
	public List<RestApiExtensions> getExtensions(
			@Parameter(description = "The name of the extension.") @RequestParam(name = "name", required = false) @Nullable String name) {
		List<RestScriptModel> restModels = scriptModelWebService.list();
		List<RestApiExtensions> restExtensions = new ArrayList<>();
		// A null name and an empty name both mean no filter. With a name, every model whose name
		// is exactly equal (case-sensitive) is kept, so duplicate names all appear. For example,
		// models named a, b, a with name=a yield two entries. Each match is re-fetched through
		// getExtensionWithId and so converted with true, while the unfiltered branch converts the
		// listed models directly with false.
		if (null != name && !name.isEmpty()) {
			for (RestScriptModel restModel : restModels) {
				if (name.equals(restModel.getName())) {
					restExtensions.add(getExtensionWithId(restModel.getId()));
				}
			}
		} else {
			for (RestScriptModel restModel : restModels) {
				restExtensions.add(restApiExtensionConverter.toRestApiExtensions(restModel, false));
			}
		}
		return restExtensions;
	}

	@PutMapping(value = "/{extensionId}")
	@Operation(summary = "Update the extension with the given ID.")
	@ApiResponses({ @ApiResponse(responseCode = "200", description = "If the request was successful."),
			@ApiResponse(responseCode = "400", description = "Produced if the request is invalid.", content = @Content(schema = @Schema(implementation = RestApiExtensions.class))),
			@ApiResponse(responseCode = "404", description = "Produced if the extension is not found.", content = @Content(schema = @Schema(implementation = RestApiExtensions.class))) })
	public RestApiExtensions updateExtensions(
			@Parameter(description = "The ID of the extension") @PathVariable String extensionId,
			@RequestBody(required = false) RestApiExtensions restApiExtensions) {
		// The body is bound with required=false, so it may be null here, and this check runs
		// before getId is called on it.
		WebServicePreconditions.validateNotNull(restApiExtensions,
				"restApiExtensions must be provided when update the extension.");
		// The path ID governs the update, and a body whose ID differs from it does not pass this
		// check.
		WebServicePreconditions.validateEquals(extensionId, restApiExtensions.getId(),
				"restApiExtensions ID must match resource path.");
		// The converter is given the path ID alongside the body. The response after the update is
		// a fresh read, not the submitted body.
		RestScriptModel restModel = restApiExtensionConverter.toRestScriptModel(restApiExtensions, extensionId);
		scriptModelWebService.update(extensionId, restModel);
		return getExtensionWithId(extensionId);
	}

	@PostMapping
	@Operation(summary = "Create the given extension.")
	@ApiResponses({ @ApiResponse(responseCode = "201", headers = @Header(name = "location", schema = @Schema(implementation = URI.class), description = "Location where extension is created"), description = "If the request was successful."),
		@ApiResponse(responseCode = "400", description = "Produced if the request is invalid.", content = @Content(schema = @Schema(implementation = RestApiExtensions.class))) })
	public ResponseEntity<RestApiExtensions> createExtension(@RequestBody(required = false) RestApiExtensions restApiExtensions) {
		WebServicePreconditions.validateNotNull(restApiExtensions,
				"restApiExtensions must be provided when create an extension.");
		// Creation expects the body to carry no ID. The converter is given an empty string as ID,
		// and the real ID comes back from create.
		WebServicePreconditions.validateEquals(restApiExtensions.getId(), null,
				"restApiExtensions ID must not be provided.");
		RestScriptModel restModel = restApiExtensionConverter.toRestScriptModel(restApiExtensions, "");
		String createdExtensionId = scriptModelWebService.create(restModel).getId();
		String response = "/api/api/v1/extensions/" + createdExtensionId;
		// The response body is the created extension read back by its new ID, and the location
		// header is built from that ID.
		return ResponseEntity.created(URI.create(response)).body(getExtensionWithId(createdExtensionId));
	}
}
