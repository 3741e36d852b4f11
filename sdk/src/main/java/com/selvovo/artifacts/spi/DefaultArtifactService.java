package com.selvovo.artifacts.spi;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactServiceCapabilities;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.PersonSearchScopeBuilder;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.TooManyPersonsFoundException;
import com.selvovo.artifacts.exceptions.ExecutionConnectorException;
import com.selvovo.artifacts.exceptions.UnsupportedConnectorOperationException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.partial.ArtifactProfileBuilder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.QueryLanguageCapabilities;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinitionBuilder;
import com.selvovo.artifacts.spi.RepositoryRuntime.CallContext;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfileConfiguration;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefinePersonSearchScopeSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.artifacts.spi.artifact.SearchFullArtifactOperation;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.spi.search.DefineQueryLanguageSearchDefinitionOperation;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepSchemaOperation;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.spi.transition.RetrieveArtifactWorkflowOperation;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogCreationSchemaOperation;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogSchemaOperation;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ArtifactWorkflow;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.AttachmentHandle;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The artifact service of a repository: each call runs the operation the connector bound to it.
 */
final class DefaultArtifactService implements ArtifactService {

	private final RepositoryRuntime runtime;

	DefaultArtifactService(RepositoryRuntime runtime) {
		this.runtime = runtime;
	}

	@Override
	public ArtifactConnector getConnector() {
		return runtime.getConnector();
	}

	@Override
	public ArtifactRepository getRepository() {
		return runtime.getRepository();
	}

	@Override
	public ArtifactServiceCapabilities getArtifactServiceCapabilities(ArtifactSchemaScope scope) {
		return new DefaultArtifactServiceCapabilities(runtime, scope);
	}

	// schemas

	@Override
	public ArtifactSchemaScope getArtifactSchemaScope() {
		// There is one scope schema for the repository, fetched with no entity and cached under a
		// fixed key.
		Schema schema = runtime.cached(RepositoryRuntime.key("scope"),
				() -> runtime.call(DefineArtifactSchemaScopeOperation.class, (Entity) null,
						DefineArtifactSchemaScopeOperation::execute));
		return new ArtifactSchemaScope(schema);
	}

	@Override
	public Schema getArtifactSchema(ArtifactSchemaScope scope) {
		return scopeSchema("artifact", DefineArtifactSchemaOperation.class, scope, operation -> operation.execute(scope));
	}

	@Override
	public Schema getArtifactCreationSchema(ArtifactSchemaScope scope) {
		// Without a creation schema operation for the scope, new artifacts use the plain artifact
		// schema.
		if (!runtime.supports(DefineArtifactCreationSchemaOperation.class, scope)) {
			return getArtifactSchema(scope);
		}
		return scopeSchema("creation", DefineArtifactCreationSchemaOperation.class, scope,
				operation -> operation.execute(scope));
	}

	@Override
	public Schema getAttachmentSchema(ArtifactSchemaScope scope) {
		return scopeSchema("attachment", DefineArtifactAttachmentSchemaOperation.class, scope,
				operation -> operation.execute(scope));
	}

	@Override
	public Schema getCommentSchema(ArtifactSchemaScope scope, Field<List<Comment>> field) {
		return scopeSchema(field, DefineArtifactCommentSchemaOperation.class, scope,
				operation -> operation.execute(scope, field));
	}

	@Override
	public Schema getTestStepSchema(ArtifactSchemaScope scope) {
		return scopeSchema("testStep", DefineTestStepSchemaOperation.class, scope, operation -> operation.execute(scope));
	}

	@Override
	public Schema getWorklogSchema(ArtifactSchemaScope scope) {
		return scopeSchema("worklog", DefineArtifactWorklogSchemaOperation.class, scope,
				operation -> operation.execute(scope));
	}

	@Override
	public Schema getWorklogCreationSchema(ArtifactSchemaScope scope) {
		return scopeSchema("worklogCreation", DefineArtifactWorklogCreationSchemaOperation.class, scope,
				operation -> operation.execute(scope));
	}

	@Override
	public Schema getPersonSchema() {
		return runtime.cached(RepositoryRuntime.key("person"),
				() -> runtime.call(DefinePersonSchemaOperation.class, (Entity) null, DefinePersonSchemaOperation::execute));
	}

	private <O> Schema scopeSchema(Object kind, Class<O> call, ArtifactSchemaScope scope,
			java.util.function.Function<? super O, Schema> body) {
		// The key joins the kind with the scope's key, so each scope gets its own entry. The kind
		// may be a field (comments, web links, links), giving each field its own entry too.
		return runtime.cached(RepositoryRuntime.key(kind, RepositoryRuntime.keyOf(scope)),
				() -> runtime.callWith(call, new CallContext(scope, null, scope), body));
	}

	// search

	@Override
	public List<SearchType> listSearchTypes() {
		return runtime.cached(RepositoryRuntime.key("searchTypes"),
				() -> runtime.call(ListArtifactSearchTypesOperation.class, (Entity) null,
						ListArtifactSearchTypesOperation::execute));
	}

	@Override
	public SearchDefinition getSearchDefinition(SearchType searchType) {
		Class<? extends DefineSearchDefinitionOperation> definitionClass = getSearchBindings()
				.definition(searchType);
		// This is cached by search type id only, and the call has no entity or scope.
		Schema schema = runtime.cached(RepositoryRuntime.key("searchDefinition", searchType.getId()),
				() -> runtime.run(definitionClass, new CallContext(null, null, null),
						operation -> operation.execute(searchType)));
		return new SearchDefinition(searchType, schema);
	}

	@Override
	public SearchDefinition getSearchDefinition(StandardSearchType standardSearchType) {
		// The first listed search type with that standard type wins. When none has it, the method
		// throws.
		for (SearchType searchType : listSearchTypes()) {
			if (standardSearchType == searchType.getStandardSearchType()) {
				return getSearchDefinition(searchType);
			}
		}
		throw new UnsupportedConnectorOperationException("No search type implements " + standardSearchType);
	}

	@Override
	public QueryLanguageSearchDefinitionBuilder newQueryLanguageBuilder(ArtifactSchemaScope scope) {
		Class<? extends DefineQueryLanguageSearchDefinitionOperation> definitionClass = getSearchBindings()
				.queryLanguageDefinition();
		// The definition and its capabilities come from one run and are cached together. Index 0
		// holds the schema and index 1 the capabilities.
		Object[] definition = runtime.cached(RepositoryRuntime.key("queryLanguage", RepositoryRuntime.keyOf(scope)),
				() -> runtime.run(definitionClass, new CallContext(scope, null, scope),
						operation -> new Object[] { operation.execute(scope), operation.executeCapabilities(scope) }));
		return new QueryLanguageSearchDefinitionBuilder((Schema) definition[0], scope,
				(QueryLanguageCapabilities) definition[1]);
	}

	@Override
	public void search(SearchDefinition searchDefinition, PartialArtifactVisitor resultVisitor) {
		PartialArtifactVisitor visitor = wrapFailures(resultVisitor);
		SearchBindings search = getSearchBindings();
		// a definition that names a schema scope (such as project and type) runs in it, so that the search may read
		// the scope's state
		ArtifactSchemaScope scope = scopeOf(searchDefinition);
		// The search runs in the scope only when the scope has a non-empty key and none of its
		// required fields is empty. A definition that leaves a required scope field empty runs
		// with no scope.
		boolean namesScope = !RepositoryRuntime.keyOf(scope).isEmpty() && scope.getSchema().getFields().stream()
				.filter(Field::isRequired).noneMatch(scope::isAttributeEmpty);
		CallContext context = new CallContext(searchDefinition, null, namesScope ? scope : null);
		// The order decides precedence. A query-language definition always goes to the
		// query-language search. Otherwise a full-artifact search bound to the type wins over any
		// conditional searches bound to the same type.
		if (searchDefinition instanceof QueryLanguageSearchDefinition) {
			runtime.run(search.queryLanguageSearch(), context, operation -> {
				operation.execute((QueryLanguageSearchDefinition) searchDefinition, visitor);
				return null;
			});
			return;
		}
		SearchType searchType = searchDefinition.getSearchType();
		Class<? extends SearchFullArtifactOperation> fullSearch = search.fullSearches.get(searchType.getId());
		if (fullSearch != null) {
			runtime.run(fullSearch, context, operation -> {
				operation.execute(searchDefinition, visitor);
				return null;
			});
			return;
		}
		runtime.run(search.search(searchType, searchDefinition, runtime), context, operation -> {
			operation.execute(searchDefinition, visitor);
			return null;
		});
	}

	/**
	 * Passes the results on, wrapping the visitor's failures in an {@link ExecutionConnectorException} so that the
	 * caller can tell them from the connector's.
	 */
	private static PartialArtifactVisitor wrapFailures(PartialArtifactVisitor visitor) {
		return new PartialArtifactVisitor() {

			@Override
			public boolean accept(PartialArtifact result) {
				try {
					return visitor.accept(result);
				} catch (ExecutionConnectorException e) {
					throw e;
				} catch (RuntimeException e) {
					throw new ExecutionConnectorException(e);
				}
			}
		};
	}

	/**
	 * Whether the connector binds a query language search.
	 */
	boolean supportsQueryLanguageSearch() {
		SearchBindings search = getSearchBindings();
		// This reads the fields directly rather than through checkBound, so that a missing binding
		// gives false instead of throwing.
		return search.queryLanguageDefinition != null && search.queryLanguageSearch != null;
	}

	private SearchBindings getSearchBindings() {
		// The binder operation runs only to fill the cache. Bindings made on later calls are not
		// seen while this entry is cached.
		return runtime.cached(RepositoryRuntime.key("searchBindings"), () -> {
			SearchBindings bindings = new SearchBindings();
			// the repository is the entity, so that binders bound on conditions of the repository's state are chosen
			runtime.call(SearchArtifactOperationBinderOperation.class, runtime.getRepository(), operation -> {
				operation.execute(bindings);
				return null;
			});
			return bindings;
		});
	}

	/**
	 * The search operations of the connector, by search type.
	 */
	private static final class SearchBindings implements SearchArtifactOperationBinder {

		final Map<String, Class<? extends DefineSearchDefinitionOperation>> definitions = new HashMap<>();

		/** Several conditional searches may serve one search type, chosen by the search definition. */
		final Map<String, OperationBindings> searches = new HashMap<>();

		final Map<String, Class<? extends SearchFullArtifactOperation>> fullSearches = new HashMap<>();

		@Nullable
		Class<? extends DefineQueryLanguageSearchDefinitionOperation> queryLanguageDefinition;

		@Nullable
		Class<? extends QueryLanguageArtifactSearchOperation> queryLanguageSearch;

		@Override
		public void bindSearchDefinition(Class<? extends DefineSearchDefinitionOperation> operation,
				SearchType searchType) {
			// A later binding for the same search type id replaces the earlier one. The same holds
			// for full searches and both query-language bindings.
			definitions.put(searchType.getId(), operation);
		}

		@Override
		public void bindSearch(Class<? extends SearchArtifactOperation> operation, SearchType searchType) {
			// Unlike the other bindings, conditional searches accumulate per type id. One of them
			// is selected per search definition in search().
			searches.computeIfAbsent(searchType.getId(), id -> new OperationBindings())
					.bind(SearchArtifactOperation.class, operation);
		}

		@Override
		public void bindFullArtifactSearch(Class<? extends SearchFullArtifactOperation> operation,
				SearchType searchType) {
			fullSearches.put(searchType.getId(), operation);
		}

		@Override
		public void bindQueryLanguageSearchDefinition(
				Class<? extends DefineQueryLanguageSearchDefinitionOperation> operation) {
			queryLanguageDefinition = operation;
		}

		@Override
		public void bindArtifactQueryLanguageSearch(Class<? extends QueryLanguageArtifactSearchOperation> operation) {
			queryLanguageSearch = operation;
		}

		Class<? extends DefineSearchDefinitionOperation> definition(SearchType searchType) {
			// The checkBound methods throw UnsupportedConnectorOperationException when nothing is
			// bound, rather than returning null.
			return checkBound(definitions.get(searchType.getId()), "search definition for " + searchType.getId());
		}

		Class<? extends SearchArtifactOperation> search(SearchType searchType, SearchDefinition definition,
				RepositoryRuntime runtime) {
			return checkBound(searches.get(searchType.getId()), "search for " + searchType.getId())
					.select(SearchArtifactOperation.class, definition, runtime.getInjector());
		}

		Class<? extends DefineQueryLanguageSearchDefinitionOperation> queryLanguageDefinition() {
			return checkBound(queryLanguageDefinition, "query language search definition");
		}

		Class<? extends QueryLanguageArtifactSearchOperation> queryLanguageSearch() {
			return checkBound(queryLanguageSearch, "query language search");
		}

		private static <T> T checkBound(@Nullable T operation, String what) {
			if (operation == null) {
				throw new UnsupportedConnectorOperationException("No " + what);
			}
			return operation;
		}
	}

	// options and containers

	@Override
	public Options listOptions(Entity entity, Field<?> field) {
		// With no options binder there is nothing to run, and an empty result is returned without
		// caching.
		if (!runtime.getBindings().has(ListArtifactFieldOptionsOperationBinderOperation.class)) {
			return Options.create();
		}
		// The cache key holds everything the options may depend on. For example: ["options",
		// field, ArtifactWorkingCopy.class, false, scope key, "priority=High"].
		List<Object> key = new ArrayList<>();
		key.add("options");
		key.add(field);
		key.add(entity.getClass());
		// a connector may offer other options for a new artifact than for a created one
		key.add(entity instanceof ArtifactWorkingCopy ? ((ArtifactWorkingCopy) entity).toArtifact().isCreated()
				: entity instanceof com.selvovo.artifacts.CreatableEntity
						&& ((com.selvovo.artifacts.CreatableEntity) entity).isCreated());
		key.add(RepositoryRuntime.keyOf(scopeOf(entity)));
		// Dependencies missing from the entity's schema are left out of the key. A dependency
		// value is keyed by its string form, so a null value becomes "null", and values with equal
		// strings share one entry.
		for (Field<?> dependency : field.dependencies()) {
			if (entity.getSchema().hasField(dependency)) {
				key.add(dependency.getIdentity() + "=" + entity.getAttribute(dependency));
			}
		}
		// The key is copied into an immutable list, so the cached entry's key cannot change
		// through the local list.
		return runtime.cached(ImmutableList.copyOf(key), () -> {
			ListFieldOptionsOperationBinder binder = new ListFieldOptionsOperationBinder();
			runtime.call(ListArtifactFieldOptionsOperationBinderOperation.class, entity, operation -> {
				operation.execute(entity, binder);
				return null;
			});
			return listOptions(runtime, binder, entity, field);
		});
	}

	/**
	 * Runs the options operation bound to the field that applies to the entity; no options when none is bound.
	 */
	static Options listOptions(RepositoryRuntime runtime, ListFieldOptionsOperationBinder binder, Entity entity,
			Field<?> field) {
		OperationBindings bindings = new OperationBindings();
		for (Class<? extends ListFieldOptionsOperation> operation : binder.getBindings(field)) {
			bindings.bind(ListFieldOptionsOperation.class, operation);
		}
		// This checks for an applicable operation first, so select is only reached when one
		// exists. When none applies to the entity, the result is empty options.
		if (!bindings.supports(ListFieldOptionsOperation.class, entity, runtime.getInjector())) {
			return Options.create();
		}
		Class<? extends ListFieldOptionsOperation> operationClass = bindings.select(ListFieldOptionsOperation.class,
				entity, runtime.getInjector());
		// the options of a field of an artifact (or of the working copy becoming one) may come from the state of the
		// artifact's schema scope
		ArtifactSchemaScope scope = entity instanceof Artifact || entity instanceof ArtifactWorkingCopy
				? runtime.getArtifactService().scopeOf(entity)
				: null;
		return runtime.run(operationClass, new CallContext(entity, null, scope), operation -> operation.execute(field));
	}

	@Override
	public List<ContainerLink> listContainers(Entity entity, Field<?> field) {
		return listContainers(entity, field, null);
	}

	@Override
	public List<ContainerLink> listContainers(Entity entity, Field<?> field, @Nullable ContainerLink parent) {
		// Unlike options, container bindings are gathered again on every call. Only operations
		// bound to this field's template are candidates.
		ListMultimap<FieldTemplate<?>, Class<? extends ListContainerOperation>> bound = ArrayListMultimap.create();
		ListContainerOperationBinder binder = (operation, template) -> bound.put(template, operation);
		runtime.call(ListContainerOperationBinderOperation.class, entity, operation -> {
			operation.execute(entity, binder);
			return null;
		});
		OperationBindings bindings = new OperationBindings();
		for (Class<? extends ListContainerOperation> operation : bound.get(field.getFieldTemplate())) {
			bindings.bind(ListContainerOperation.class, operation);
		}
		return runtime.run(bindings.select(ListContainerOperation.class, entity, runtime.getInjector()),
				new CallContext(entity, null, null), operation -> operation.execute(entity, field, parent));
	}

	// artifacts

	@Override
	public ArtifactHandle createArtifact(ArtifactDelta delta) {
		Artifact artifact = delta.toArtifact();
		return runtime.callWith(CreateArtifactOperation.class, new CallContext(artifact, null, scopeOf(artifact)),
				operation -> operation.execute(delta));
	}

	@Override
	public Artifact retrieveArtifact(ArtifactHandle handle) {
		return retrieveArtifact(handle, null);
	}

	@Override
	public Artifact retrieveArtifact(ArtifactHandle handle, @Nullable ArtifactProfile profile) {
		ArtifactSchemaScope scope = scopeOf(handle);
		// A field profile is built only when a profile is given. It needs the scope's artifact
		// schema.
		ArtifactFieldProfile fieldProfile = profile == null ? null
				: new ArtifactFieldProfile(profile, getArtifactSchema(scope),
						runtime.getInjector().getInstance(ArtifactFieldProfileConfiguration.class));
		return runtime.callWith(RetrieveArtifactOperation.class, new CallContext(handle, fieldProfile, scope),
				operation -> operation.execute(handle));
	}

	@Override
	public void updateArtifact(ArtifactDelta delta) {
		Artifact artifact = delta.toArtifact();
		runtime.callWith(UpdateArtifactOperation.class, new CallContext(artifact, null, scopeOf(artifact)), operation -> {
			operation.execute(delta);
			return null;
		});
	}

	// attachments

	@Override
	public void createAttachment(ArtifactHandle handle, Attachment attachment, ContentSource content) {
		CallContext context = new CallContext(handle, null, scopeOf(handle));
		// URL variables of the attachment ({#attachment-filename}) come from it
		context.attachment = attachment;
		runtime.callWith(CreateArtifactAttachmentOperation.class, context,
				operation -> {
					try {
						operation.execute(handle, attachment, content);
					} catch (IOException e) {
						// The operation body cannot throw a checked exception, so the IOException
						// leaves it wrapped. The same holds for attachment retrieval.
						throw ExceptionConverter.wrapIfChecked(e);
					}
					return null;
				});
	}

	@Override
	public void retrieveAttachment(AttachmentHandle attachmentHandle, ContentSink sink) {
		ArtifactHandle handle = attachmentHandle.getArtifactHandle();
		CallContext context = new CallContext(handle, null, scopeOf(handle));
		// URL variables of the attachment ({#attachment-id}) come from it
		context.attachment = attachmentHandle.getAttachment();
		runtime.callWith(RetrieveArtifactAttachmentOperation.class, context,
				operation -> {
					try {
						operation.execute(handle, attachmentHandle.getAttachment(), sink);
					} catch (IOException e) {
						throw ExceptionConverter.wrapIfChecked(e);
					}
					return null;
				});
	}

	// transitions

	@Override
	public ArtifactWorkflow retrieveArtifactWorkflow(ArtifactSchemaScope scope) {
		return runtime.callWith(RetrieveArtifactWorkflowOperation.class, new CallContext(scope, null, scope),
				operation -> operation.execute(scope));
	}

	@Override
	public List<Transition> listTransitions(Artifact artifact) {
		return runtime.callWith(ListArtifactTransitionsOperation.class, new CallContext(artifact, null, scopeOf(artifact)), operation -> operation.execute(artifact));
	}

	@Override
	public void performTransition(ArtifactHandle handle, TransitionDelta transition) {
		runtime.callWith(PerformArtifactTransitionOperation.class, new CallContext(handle, null, scopeOf(handle)),
				operation -> {
					operation.execute(handle, transition);
					return null;
				});
	}

	// persons

	/**
	 * Runs the connector's person retrieval; a connector that lists its persons instead finds the person of the
	 * handle's id in the list, as {@link #searchPerson} searches it.
	 */
	@Override
	public Person retrievePerson(PersonHandle handle) {
		// The fallback lists every person in a default search scope and takes the first one whose
		// id equals the handle's. Objects.equals is used, so a null id matches a person without an
		// id.
		if (listsPersonsInsteadOf(RetrievePersonOperation.class)) {
			Object id = handle.getAttribute(PersonFields.ID);
			return listedPersons(newPersonSearchScopeBuilder().create()).stream()
					.filter(person -> Objects.equals(id, person.getAttribute(PersonFields.ID))).findFirst()
					.orElseThrow(() -> new PersonNotFoundException("No person with id " + id));
		}
		return runtime.call(RetrievePersonOperation.class, handle, operation -> operation.execute(handle));
	}

	@Override
	public @Nullable PersonHandle retrievePersonHandle(PersonSearchScope scope, Field<?> field, Object value) {
		List<PersonHandle> found = new ArrayList<>();
		searchPerson(scope, field, value, new PersonHandleVisitor() {

			@Override
			public boolean accept(PersonHandle handle) {
				found.add(handle);
				// Stopping at the second handle is enough to know the match is not unique, without
				// walking the whole result. The method returns null for no match and throws for
				// two or more.
				return found.size() < 2;
			}
		});
		if (found.size() > 1) {
			throw new TooManyPersonsFoundException(
					"More than one person has " + field.getLabel() + " " + value);
		}
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Runs the connector's person search; a connector that lists its persons instead is searched through the list.
	 */
	@Override
	public void searchPerson(PersonSearchScope scope, Field<?> field, Object value, PersonHandleVisitor visitor) {
		if (listsPersonsInsteadOf(SearchPersonOperation.class)) {
			for (Person person : listedPersons(scope)) {
				// The value must not be null here. Only the person's fields that have an
				// equivalent in the handle schema are copied.
				if (value.equals(person.getAttribute(field))) {
					PersonHandleBuilder handle = newPersonHandleBuilder();
					EntityAttributeCopier.from(person).to(handle).equivalentFieldsOnly().skipMissingTargetFields()
							.copy();
					if (!visitor.accept(handle.create())) {
						return;
					}
				}
			}
			return;
		}
		runtime.call(SearchPersonOperation.class, scope, operation -> {
			operation.execute(scope, field, value, visitor);
			return null;
		});
	}

	/**
	 * True for a connector that binds no such person operation but lists its persons.
	 */
	private boolean listsPersonsInsteadOf(Class<?> operation) {
		// A bound operation always takes precedence over the list fallback. The fallback applies
		// only when listing is bound.
		return !runtime.getBindings().has(operation) && runtime.getBindings().has(ListPersonsOperation.class);
	}

	private List<Person> listedPersons(PersonSearchScope scope) {
		return runtime.call(ListPersonsOperation.class, scope, operation -> operation.execute(scope));
	}

	// builders

	@Override
	public ArtifactWorkingCopy newArtifactWorkingCopy(ArtifactSchemaScope scope) {
		RepositoryRuntime.useScope(scope);
		return new ArtifactWorkingCopy(getArtifactSchema(scope), scope, getConnector().getArtifactHandleSchema(),
				getRepository().toHandle());
	}

	@Override
	public ArtifactProfileBuilder newArtifactProfileBuilder() {
		return new ArtifactProfileBuilder();
	}

	@Override
	public AttachmentBuilder newAttachmentBuilder(ArtifactWorkingCopy workingCopy) {
		return newAttachmentBuilder(scopeOf(workingCopy), workingCopy.toHandle());
	}

	/**
	 * A builder of the attachments of the artifact. Attachments built while an operation runs are the repository's
	 * own (created); those built by the service's users are new.
	 */
	AttachmentBuilder newAttachmentBuilder(ArtifactSchemaScope scope, @Nullable ArtifactHandle artifactHandle) {
		// The created flag is true exactly when an operation is running.
		return new AttachmentBuilder(getAttachmentSchema(scope), RepositoryRuntime.inCall(), artifactHandle) {
		};
	}

	@Override
	public CommentBuilder newCommentBuilder(ArtifactWorkingCopy workingCopy) {
		return newCommentBuilder(scopeOf(workingCopy));
	}

	CommentBuilder newCommentBuilder(ArtifactSchemaScope scope) {
		// a connector that defines no schema of the scope alone makes its artifacts' schemas as it reads them: their
		// comments are those of the standard comments field
		Field<List<Comment>> field = runtime.supports(DefineArtifactSchemaOperation.class, scope)
				? findField(getArtifactSchema(scope), Comment.class)
				: com.selvovo.artifacts.spi.schema.Fields.newCommentsField().create();
		if (field == null) {
			throw new UnsupportedConnectorOperationException("The artifact schema has no comments field");
		}
		// comments built by the service's users are new: the connector's comment creation schema, where it binds one
		if (!RepositoryRuntime.inCall() && runtime.supports(
				com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation.class, scope)) {
			// The kind string includes the field identity, so each comments field gets its own
			// creation schema cache entry, apart from its comment schema entry.
			return new CommentBuilder(scopeSchema("commentCreation:" + field.getIdentity(),
					com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation.class, scope,
					operation -> operation.execute(scope, field)), false) {
			};
		}
		return new CommentBuilder(getCommentSchema(scope, field), false) {
		};
	}

	/**
	 * The first field of the schema whose values (or value) are of the type.
	 */
	@SuppressWarnings("unchecked")
	private static <T> @Nullable Field<T> findField(Schema schema, Class<?> type) {
		for (Field<?> field : schema.getFields()) {
			// A multi-valued field matches by component type, so a List<Comment> field matches
			// Comment.class. The first match in schema order wins, and the result is null when
			// none matches.
			if (type.equals(field.isMultiValue() ? field.getComponentType() : field.getType())) {
				return (Field<T>) field;
			}
		}
		return null;
	}

	@Override
	public WebLinkBuilder newWebLinkBuilder(ArtifactWorkingCopy workingCopy, Field<List<WebLink>> field) {
		return newWebLinkBuilder(scopeOf(workingCopy), field);
	}

	WebLinkBuilder newWebLinkBuilder(ArtifactSchemaScope scope, @Nullable Field<List<WebLink>> field) {
		// A field given by the caller is used as is; the artifact schema is searched only when
		// none is given.
		Field<List<WebLink>> linksField = field != null ? field : findField(getArtifactSchema(scope), WebLink.class);
		if (linksField == null) {
			throw new UnsupportedConnectorOperationException("The artifact schema has no web links field");
		}
		Schema schema = scopeSchema(linksField, DefineArtifactWebLinkSchemaOperation.class, scope,
				operation -> operation.execute(scope, linksField));
		return new WebLinkBuilder(schema, false) {
		};
	}

	/**
	 * A builder of links with the connector's link schema for the first link field of the scope's artifacts (an
	 * empty schema when the connector defines none).
	 */
	ArtifactLinkBuilder newArtifactLinkBuilder(@Nullable ArtifactSchemaScope scope) {
		// The empty schema stays when there is no scope, no link schema operation, or no link
		// field in the artifact schema.
		Schema schema = Schemas.schemaWithFields(ImmutableList.of());
		if (scope != null && runtime.supports(DefineArtifactLinkSchemaOperation.class, scope)) {
			Field<?> linkField = findField(getArtifactSchema(scope), ArtifactLink.class);
			if (linkField != null) {
				schema = scopeSchema(linkField, DefineArtifactLinkSchemaOperation.class, scope,
						operation -> operation.execute(scope, linkField));
			}
		}
		return new ArtifactLinkBuilder(schema) {
		};
	}

	@Override
	public WorklogBuilder newWorklogBuilder(ArtifactWorkingCopy workingCopy) {
		return newWorklogBuilder(scopeOf(workingCopy));
	}

	WorklogBuilder newWorklogBuilder(ArtifactSchemaScope scope) {
		// worklogs built by the service's users are new: the connector's worklog creation schema, where it binds one
		boolean isNew = !RepositoryRuntime.inCall()
				&& runtime.supports(DefineArtifactWorklogCreationSchemaOperation.class, scope);
		return new WorklogBuilder(isNew ? getWorklogCreationSchema(scope) : getWorklogSchema(scope), false) {
		};
	}

	/**
	 * Test steps built while an operation runs are the repository's own (created); those built by the service's users
	 * are new.
	 */
	@Override
	public TestStepBuilder newTestStepBuilder(ArtifactSchemaScope scope) {
		// The created flag comes from inCall, as for attachments.
		return new TestStepBuilder(getTestStepSchema(scope), RepositoryRuntime.inCall()) {
		};
	}

	@Override
	public Containment newContainment(ArtifactSchemaScope scope) {
		return new Containment(scopeSchema("containment", DefineContainmentSchemaOperation.class, scope,
				operation -> operation.execute(scope)));
	}

	@Override
	public PersonHandleBuilder newPersonHandleBuilder() {
		// the person's id and display name when the connector defines no handle schema
		Schema schema = runtime.cached(RepositoryRuntime.key("personHandle"),
				() -> !runtime.supports(DefinePersonHandleSchemaOperation.class, null)
						? Schemas.schemaWithFields(ImmutableList.of(
								com.selvovo.artifacts.spi.schema.Fields.newStringField()
										.mapsTo(com.selvovo.artifacts.schema.PersonFields.ID).required().create(),
								com.selvovo.artifacts.spi.schema.Fields.newStringField()
										.mapsTo(com.selvovo.artifacts.schema.PersonFields.DISPLAY_NAME).create()))
						: runtime.call(DefinePersonHandleSchemaOperation.class, (Entity) null,
								DefinePersonHandleSchemaOperation::execute));
		return new PersonHandleBuilder(schema, getRepository().toHandle()) {
		};
	}

	@Override
	public PersonSearchScopeBuilder newPersonSearchScopeBuilder() {
		// an empty scope when the connector defines none, as for link schemas
		Schema schema = runtime.cached(RepositoryRuntime.key("personSearchScope"),
				() -> !runtime.supports(DefinePersonSearchScopeSchemaOperation.class, null)
						? Schemas.schemaWithFields(ImmutableList.of())
						: runtime.call(DefinePersonSearchScopeSchemaOperation.class, (Entity) null,
								DefinePersonSearchScopeSchemaOperation::execute));
		return new PersonSearchScopeBuilder(schema);
	}

	/**
	 * The schema scope of an entity: a new scope holding the entity's values of the scope fields.
	 */
	ArtifactSchemaScope scopeOf(Entity entity) {
		// A scope is returned as is, not copied. Any other entity gets a new scope from
		// getArtifactSchemaScope, so filling it never touches another caller's scope.
		if (entity instanceof ArtifactSchemaScope) {
			return (ArtifactSchemaScope) entity;
		}
		ArtifactSchemaScope scope = getArtifactSchemaScope();
		copyByIdentity(entity, scope);
		return scope;
	}

	/**
	 * Copies the values of the fields the entities share by identity and type.
	 */
	static void copyByIdentity(Entity from, MutableEntity to) {
		for (Field<?> field : to.getSchema().getFields()) {
			Field<?> source = from.getSchema().getFieldByIdentity(field.getIdentity());
			// Both the type and the component type must match, so a List<String> field is not
			// filled from a List<Integer> field. Empty source values are skipped, and the target
			// keeps its own value for them.
			if (source != null && source.getType().equals(field.getType())
					&& Objects.equals(source.getComponentType(), field.getComponentType())
					&& !from.isAttributeEmpty(source)) {
				copy(from.getAttribute(source), to, field);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> void copy(@Nullable Object value, MutableEntity to, Field<T> field) {
		// The cast is unchecked; copyByIdentity is the caller and has already compared the types.
		to.setAttribute(field, (T) value);
	}
}
