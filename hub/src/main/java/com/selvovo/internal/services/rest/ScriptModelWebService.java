/*
 * Exposes script models over REST under /api/scripts, covering create, read, update, delete,
 * options filtered by script type, templates, licensed types, delete consequences, entity schemas
 * for scripts and line completion. Request bodies arrive as Rest types, are checked with
 * WebServicePreconditions and are turned into ScriptModel by the injected converter before
 * reaching ScriptModelService. Create and update answer by reading the stored model back through
 * retrieve instead of echoing the request. Schema lookups go to ScriptEntitySchemaController, and
 * completions go to ScriptCompleterService, with results mapped by a locally built
 * ScriptCompletionConverter.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateEquals;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateNotNull;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateNotNullOrEmpty;

import com.google.common.base.Objects;
import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.js.ScriptTemplateService;
import com.selvovo.hub.scripting.js.completer.ScriptCompleterService;
import com.selvovo.hub.scripting.license.ScriptLicensedFeatureService;
import com.selvovo.internal.services.rest.controllers.ScriptEntitySchemaController;
import com.selvovo.internal.services.rest.converters.ScriptCompletionConverter;
import com.selvovo.internal.services.rest.converters.ScriptModelConverter;
import com.selvovo.services.rest.model.RestEditConsequence;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestScriptCompletion;
import com.selvovo.services.rest.model.RestScriptCompletionRequest;
import com.selvovo.services.rest.model.RestScriptModel;
import com.selvovo.services.rest.model.RestScriptType;
import com.selvovo.services.rest.model.ScriptEntitySchemaModel;
import com.selvovo.services.rest.model.converters.DuplicateRemovingConsequenceConverter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST interface for {@link ScriptModel}.
 */
@RestController
@RequestMapping(ScriptModelWebService.BASE_PATH)
public class ScriptModelWebService {
    /**
     * The class-level mapping uses this path, so every endpoint path below is relative to it.
     */
    public static final String BASE_PATH = "/api/scripts";

    private final ScriptModelService scriptModelService;
    private final ScriptTemplateService scriptTemplateService;
    private final ScriptModelConverter converter;
    private final ConfigurationConsequenceService consequenceService;
    private final ScriptLicensedFeatureService licensedFeatureService;
    private final ScriptEntitySchemaController scriptEntitySchemaController;
    private final ScriptCompleterService scriptCompleterService;
    /**
     * Constructed here rather than injected, unlike the other collaborators.
     */
    private final ScriptCompletionConverter completionConverter = new ScriptCompletionConverter();

    @Inject
    public ScriptModelWebService(
            ScriptModelService scriptModelService,
            ScriptModelConverter converter,
            ConfigurationConsequenceService consequenceService,
            ScriptTemplateService scriptTemplateService,
            ScriptLicensedFeatureService licensedFeatureService,
            ScriptEntitySchemaController scriptEntitySchemaController,
            ScriptCompleterService scriptCompleterService) {
        this.scriptModelService = scriptModelService;
        this.converter = converter;
        this.consequenceService = consequenceService;
        this.scriptTemplateService = scriptTemplateService;
        this.licensedFeatureService = licensedFeatureService;
        this.scriptEntitySchemaController = scriptEntitySchemaController;
        this.scriptCompleterService = scriptCompleterService;
    }

    @PostMapping
    public RestScriptModel create(@RequestBody RestScriptModel restModel) {
        // The null check on the body runs before restModel.getId() is read on the next line.
        validateModel(restModel);
        // A new model must arrive without an id. The response then reads the id from the converted
        // model after scriptModelService.create.
        validateEquals(restModel.getId(), null, "Extension Id must not be provided.");
        ScriptModel model = converter.toScriptModel(restModel);
        scriptModelService.create(model);
        // Going through retrieve makes the response reflect what the service stored, using the
        // same id check and conversion as the GET endpoint.
        return retrieve(model.getId());
    }

    @GetMapping("/{id}")
    public RestScriptModel retrieve(@PathVariable String id) {
        validateId(id);
        return converter.toRestScriptModel(scriptModelService.retrieve(id));
    }

    /**
     * A POST to a specific id acts as an update. The path id and body id must be equal, so a body
     * cannot change a script other than the one the URL names.
     */
    @PostMapping("/{id}")
    public RestScriptModel update(@PathVariable String id, @RequestBody RestScriptModel restModel) {
        validateId(id);
        validateModel(restModel);
        validateEquals(id, restModel.getId(), "Model must match resource path.");
        ScriptModel model = converter.toScriptModel(restModel);
        scriptModelService.update(model);
        return retrieve(model.getId());
    }

    /**
     * Answers 204 with no body once the service has deleted the script.
     */
    @DeleteMapping("/{id}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void delete(@PathVariable String id) {
        validateId(id);
        scriptModelService.delete(id);
    }

    @GetMapping
    public List<RestScriptModel> list() {
        return scriptModelService.list().stream().map(m -> converter.toRestScriptModel(m))
                .collect(Collectors.toList());
    }

    /**
     * The requested type is converted again for each script inside the filter. Guava's
     * Objects.equal treats two nulls as equal, so if the conversion yields null, only scripts
     * whose type is null match. Each option carries the script id and name.
     */
    @GetMapping("/options/{type}")
    public List<RestOption> listOptionsForType(@PathVariable RestScriptType type) {
        return scriptModelService.list().stream()
                .filter(s -> Objects.equal(converter.toScriptType(type), s.getType()))
                .map(s -> new RestOption(s.getId(), s.getName())).collect(Collectors.toList());
    }

    @GetMapping("/templates/{type}")
    public String retrieveTemplateForType(@PathVariable RestScriptType type) {
        // validateScriptType rejects a type that the converter maps to null before the template
        // lookup happens.
        return scriptTemplateService.retrieve(validateScriptType(converter.toScriptType(type)));
    }

    /**
     * Lists only the types whose mapped ScriptType is licensed. checkNotNull throws
     * NullPointerException if any RestScriptType constant has no mapping. The option value is the
     * enum constant's name and the label is its getLabel.
     */
    @GetMapping("/types")
    public List<RestOption> listTypes() {
        return Arrays.stream(RestScriptType.values())
                .filter(t -> licensedFeatureService.isLicensed(checkNotNull(converter.toScriptType(t))))
                .map(t -> new RestOption(t.name(), t.getLabel()))
                .collect(Collectors.toList());
    }

    /**
     * Unlike validateId, this check also rejects an empty id. The consequences of deleting the
     * retrieved script pass through a new DuplicateRemovingConsequenceConverter before being
     * returned.
     */
    @GetMapping("/{id}/delete-consequences")
    public List<RestEditConsequence> listDeleteConsequences(@PathVariable String id) {
        validateNotNullOrEmpty(id, "Extension Id must be provided.");
        ScriptModel scriptModel = scriptModelService.retrieve(id);

        return new DuplicateRemovingConsequenceConverter().toRestEditConsequences(
                consequenceService
                        .getDeleteElementConsequences(scriptModel));
    }

    /**
     * Both schema endpoints hand the path id straight to ScriptEntitySchemaController, with no
     * validation in this class.
     */
    @GetMapping("/repository-collection-schemas/{collectionId}")
    public ScriptEntitySchemaModel getRepositoryCollectionSchemas(@PathVariable String collectionId) {
        return scriptEntitySchemaController.getSchemasForCollection(collectionId);
    }

    @GetMapping("/artifact-model-schemas/{artifactModelId}")
    public ScriptEntitySchemaModel getArtifactModelSchemas(@PathVariable String artifactModelId) {
        return scriptEntitySchemaController.getSchemasForModel(artifactModelId);
    }

    /**
     * Only the request's line is sent to the completer, and each completion is converted in the
     * order the completer returns them.
     */
    @PostMapping("/complete")
    public List<RestScriptCompletion> complete(@RequestBody RestScriptCompletionRequest completionRequest) {

        return scriptCompleterService.getCompletions(completionRequest.getLine()).stream()
                .map(completionConverter::toRest)
                .collect(Collectors.toList());
    }

    private void validateId(String id) {
        validateNotNull(id, "Must specify an id.");
    }

    private void validateModel(RestScriptModel model) {
        validateNotNull(model, "Must provide a model.");
    }

    /**
     * Returns the checked value, so callers can use it inline, as retrieveTemplateForType does.
     */
    @SuppressWarnings("null")
    private ScriptType validateScriptType(@Nullable ScriptType scriptType) {
        return validateNotNull(scriptType, "Must provide a scriptType.");
    }

}
