package com.selvovo.connector.sparxsystems.procloudserver;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.LogicalExpressionBuilder;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinitionBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactHandleSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactSchemaScope;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;
import com.selvovo.connector.sparxsystems.procloudserver.search.ProCloudServerDefineCollectionSearchOperation;
import com.selvovo.connector.sparxsystems.procloudserver.search.ProCloudServerDefineFormattedIdSearchOperation;
import com.selvovo.connector.sparxsystems.procloudserver.search.ProCloudServerListSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.procloudserver.ProcloudserverServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Pro Cloud Server connector's job run through the SDK against the stand-in of Pro Cloud Server's OSLC API.
 */
class ProCloudServerConnectorTest {

	/**
	 * The registry looks the connector up by this kind string.
	 */
	private static final String KIND = "com.selvovo.connector.sparxsystems.procloudserver";
	private static final String USER = "analyst";
	private static final String SECRET = "model-pass-7731";

	/**
	 * One run through the requirement job: validate, read metadata, pick the type and package,
	 * create, read back, update, reply to a comment, search, then a refused login. Later steps use
	 * the items made by earlier ones, so the order of the steps matters.
	 */
	@Test
	void requirementJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new ProcloudserverServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			RepositoryMetadata metadata = connector.getRepositoryService(repository).retrieveRepositoryMetadata();
			// The additional metadata is one text holding several "name: value" parts; only that
			// they are present is checked.
			assertThat((String) metadata.getAttribute(metadata.getSchema().getFieldByIdentity("additionalMetadata")))
					.contains("OSLC Version: 5.1.125", "Security Enabled: true", "Model: shop");
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			ValueWithLabel requirement = service.listOptions(scope, ProCloudServerArtifactSchemaScope.TYPE)
					.getUniqueValueByLabelChecked("Requirement");
			scope.setAttribute(ProCloudServerArtifactSchemaScope.TYPE, requirement);
			Schema schema = service.getArtifactSchema(scope);
			// "Type " has a trailing space; that label, and Abstract, must not be in the schema.
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Title", "Description", "Status",
					"Priority", "Creator", "Stereotype", "Modified", "Risk", "Due Date", "Association Outgoing",
					"Trace Incoming").doesNotContain("Abstract", "Type ");

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			Field<ContainerLink> parent = copy.getSchema().getFieldChecked(ProCloudServerFieldTemplates.PARENT);
			// The top-level packages in order; the first, Requirements, becomes the parent.
			List<ContainerLink> packages = service.listContainers(copy.toArtifact(), parent);
			assertThat(packages).extracting(ContainerLink::getSummary).containsExactly("Requirements", "Use Cases");
			// Fields are looked up by identity here, in lower case such as "title", unlike the
			// labels checked above. Tagged values keep their tag name as identity, such as "Risk".
			Field<String> title = field(copy.getSchema(), "title");
			Field<RichText> description = field(copy.getSchema(), "description");
			Field<ValueWithLabel> priority = field(copy.getSchema(), "priority");
			Field<String> creator = field(copy.getSchema(), "creator");
			Field<String> stereotype = field(copy.getSchema(), "stereotype");
			ValueWithLabel high = service.listOptions(copy.toArtifact(), priority).getUniqueValueByLabelChecked("High");
			copy.setAttribute(parent, packages.get(0));
			copy.setAttribute(title, "Checkout takes card payments");
			// The description uses the connector's own HTML type, not text/html.
			copy.setAttribute(description, RichText.create("Pay by <b>card</b>", ProCloudServerHtmlLanguage.PRO_CLOUD_SERVER_HTML_TYPE));
			copy.setAttribute(priority, high);
			copy.setAttribute(creator, "Alice");
			copy.setAttribute(stereotype, "functional");
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			String id = handle.getAttribute(ProCloudServerArtifactHandleSchema.GUID);
			// A requirement's GUID is "el_" followed by a braced 36-character upper-case hex GUID;
			// packages get "pk_" instead.
			assertThat(id).matches("el_\\{[0-9A-F-]{36}\\}");

			Artifact created = service.retrieveArtifact(handle);
			Schema requirementSchema = created.getSchema();
			Field<String> titleOf = field(requirementSchema, "title");
			assertThat(created.getAttribute(titleOf)).isEqualTo("Checkout takes card payments");
			assertThat(created.<RichText>getAttribute(field(requirementSchema, "description")).getContent())
					.isEqualTo("Pay by <b>card</b>");
			assertThat(created.<ValueWithLabel>getAttribute(field(requirementSchema, "priority")).getId()).isEqualTo("High");
			// Status is not set on create, yet it must read back as Proposed.
			assertThat(created.<ValueWithLabel>getAttribute(field(requirementSchema, "status")).getId())
					.isEqualTo("Proposed");
			assertThat(created.getAttribute(creator)).isEqualTo("Alice");
			assertThat(created.getAttribute(stereotype)).isEqualTo("functional");
			// The formatted id is the GUID itself.
			assertThat(created.getAttribute(ArtifactFields.FORMATTED_ID)).isEqualTo(id);
			assertThat(created.getAttribute(ProCloudServerFieldTemplates.PARENT).getSummary()).isEqualTo("Requirements");

			ArtifactWorkingCopy update = created.createWorkingCopy();
			Field<ValueWithLabel> status = field(requirementSchema, "status");
			Field<String> risk = field(requirementSchema, "Risk");
			update.setAttribute(titleOf, "Checkout takes card and wallet payments");
			update.setAttribute(status, service.listOptions(created, status).getUniqueValueByLabelChecked("Approved"));
			update.setAttribute(risk, "Medium");
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Needs 3-D Secure")).create());
			service.updateArtifact(update.toDelta());
			Artifact commented = service.retrieveArtifact(handle);
			// The reply needs the id the server gave the first comment, so the item is read again
			// after the first update before the reply is written.
			Comment first = commented.getAttribute(ArtifactFields.COMMENTS).get(0);
			ArtifactWorkingCopy reply = commented.createWorkingCopy();
			reply.setAttribute(risk, "High");
			reply.addComment(service.newCommentBuilder(reply)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Agreed, for cards only"))
					.setAttribute(CommentFields.IN_REPLY_TO, first.getAttribute(CommentFields.ID)).create());
			service.updateArtifact(reply.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(titleOf)).isEqualTo("Checkout takes card and wallet payments");
			assertThat(updated.getAttribute(status).getId()).isEqualTo("Approved");
			assertThat(updated.getAttribute(risk)).isEqualTo("High");
			assertThat(updated.getAttribute(ArtifactFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent(),
							comment -> comment.getAttribute(CommentFields.IN_REPLY_TO))
					.containsExactly(tuple("Needs 3-D Secure", null),
							tuple("Agreed, for cards only",
									first.getAttribute(CommentFields.ID)));
			// Every comment's author is the login user, not the Alice set as creator.
			assertThat(updated.getAttribute(ArtifactFields.COMMENTS))
					.allSatisfy(comment -> assertThat(comment.getAttribute(ProCloudServerFieldTemplates.AUTHOR_TEMPLATE))
							.isEqualTo(USER));

			SearchDefinition changes = service.getSearchDefinition(ProCloudServerListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
			changes.setAttribute(ProCloudServerDefineCollectionSearchOperation.TYPE, requirement);
			List<PartialArtifact> found = search(service, changes);
			// oldest change first, so the requirement just changed comes last
			assertThat(found).extracting(PartialArtifact::toHandle).endsWith(handle);
			// The last hit, the requirement just changed, carries the revision of the item read
			// after the update.
			assertThat(found.get(found.size() - 1).getRevision()).isEqualTo(updated.getAttribute(ArtifactFields.REVISION));
			SearchDefinition byId = service.getSearchDefinition(ProCloudServerListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
			byId.setAttribute(ProCloudServerDefineFormattedIdSearchOperation.TYPE, requirement);
			byId.setAttribute(ProCloudServerDefineFormattedIdSearchOperation.FORMATTED_ID, id);
			assertThat(search(service, byId)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			// a new reply made with the read comments' schema (its ID field empty, as a sync copies comments) joins
			// the thread too
			ArtifactWorkingCopy copied = updated.createWorkingCopy();
			copied.addComment(new CommentBuilder(first.getSchema(), false) {
			}.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("And for wallets"))
					.setAttribute(CommentFields.IN_REPLY_TO, first.getAttribute(CommentFields.ID)).create());
			service.updateArtifact(copied.toDelta());
			assertThat(service.retrieveArtifact(handle).getAttribute(ArtifactFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent(),
							comment -> comment.getAttribute(CommentFields.IN_REPLY_TO))
					.contains(tuple("And for wallets", first.getAttribute(CommentFields.ID)));

			// A wrong password must not throw here; validate reports an error status that holds
			// the authentication failure and the server's message.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("Invalid User ID or Password");
		}
	}

	@Test
	void linksDiagramsPackagesAndQueriesFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new ProcloudserverServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);

			// the seeded actor is associated with the use case: each end shows the link in its own direction
			ArtifactHandle customer = searchAll(service, "Actor").get(0).toHandle();
			ArtifactHandle placeOrder = searchAll(service, "UseCase").get(0).toHandle();
			Artifact actor = service.retrieveArtifact(customer);
			assertThat(actor.getAttribute(ProCloudServerConnectorTest.<List<ArtifactLink>>field(actor.getSchema(), "AssociationOutgoing")))
					.extracting(ArtifactLink::getTarget).containsExactly(placeOrder);
			Artifact useCase = service.retrieveArtifact(placeOrder);
			assertThat(useCase.getAttribute(ProCloudServerConnectorTest.<List<ArtifactLink>>field(useCase.getSchema(), "AssociationIncoming")))
					.extracting(ArtifactLink::getTarget).containsExactly(customer);
			assertThat(useCase.getAttribute(ProCloudServerConnectorTest.<List<ArtifactLink>>field(useCase.getSchema(), "AssociationOutgoing")))
					.isNullOrEmpty();

			// a diagram comes back with its image in the server's HTML, read-only and not creatable
			PartialArtifact ordering = searchAll(service, "Diagram").get(0);
			Artifact diagram = service.retrieveArtifact(ordering.toHandle());
			assertThat(diagram.getAttribute(ProCloudServerFieldTemplates.DIAGRAM).getContent())
					.contains("data:img/png;base64,iVBORw0KGgo");
			// Every field of a diagram is read-only.
			assertThat(diagram.getSchema().getFields()).allMatch(Field::isReadOnly);
			assertThat(service.getArtifactServiceCapabilities(scope(service, "Diagram")).supportsCreateArtifact())
					.isFalse();

			// a package made through the connector gets the package prefix and lists what is made in it; a package
			// at the top of the model has no container (its parent is the model root)
			ArtifactWorkingCopy packageCopy = service.newArtifactWorkingCopy(scope(service, "Package"));
			Field<ContainerLink> parent = packageCopy.getSchema().getFieldChecked(ProCloudServerFieldTemplates.PARENT);
			// The first top-level package, Requirements, as the first test showed.
			ContainerLink requirements = service.listContainers(packageCopy.toArtifact(), parent).get(0);
			packageCopy.setAttribute(parent, requirements);
			packageCopy.setAttribute(ProCloudServerConnectorTest.<String>field(packageCopy.getSchema(), "title"), "Payments");
			ArtifactHandle payments = service.createArtifact(packageCopy.toDelta());
			assertThat(payments.getAttribute(ProCloudServerArtifactHandleSchema.GUID)).startsWith("pk_{");
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope(service, "Requirement"));
			// The first package inside Requirements is the new Payments package, so the
			// requirement is made in it; the nested-resources check below depends on this.
			copy.setAttribute(parent, service.listContainers(copy.toArtifact(), parent,
					service.listContainers(copy.toArtifact(), parent).get(0)).get(0));
			copy.setAttribute(ProCloudServerConnectorTest.<String>field(copy.getSchema(), "title"), "Refunds go back to the card");
			copy.setAttribute(ProCloudServerConnectorTest.<String>field(copy.getSchema(), "creator"), "Alice");
			ArtifactHandle refunds = service.createArtifact(copy.toDelta());
			Artifact paymentsPackage = service.retrieveArtifact(payments);
			assertThat(paymentsPackage.getAttribute(ProCloudServerFieldTemplates.PARENT).getTarget())
					.isEqualTo(requirements.getTarget());
			assertThat(paymentsPackage.getAttribute(ProCloudServerFieldTemplates.NESTED_RESOURCES))
					.extracting(ArtifactLink::getTarget).containsExactly(refunds);
			assertThat(service.retrieveArtifact(requirements.getTarget()).getAttribute(ProCloudServerFieldTemplates.PARENT))
					.isNull();

			// a query: a person is matched by name, an option by its id
			ArtifactSchemaScope requirementScope = scope(service, "Requirement");
			QueryLanguageSearchDefinitionBuilder query = service.newQueryLanguageBuilder(requirementScope);
			// The query's fields come from the schema of a created definition, not from the
			// artifact schema.
			Schema querySchema = query.create().getSchema();
			Field<String> creator = field(querySchema, "creator");
			Field<ValueWithLabel> status = field(querySchema, "status");
			// Only the new requirement matches: the first test's requirement also has Alice as
			// creator, but its status is Approved.
			assertThat(search(service, query.setExpression(LogicalExpressionBuilder.and()
					.add(AttributeCondition.where(creator).isEqualTo("Alice"))
					.add(AttributeCondition.where(status).isEqualTo(ValueWithLabel.create("Proposed"))).create())
					.create())).extracting(PartialArtifact::toHandle).containsExactly(refunds);
			// setOnlyCondition replaces the whole expression; no requirement has Bob as creator.
			assertThat(search(service, query.setOnlyCondition(AttributeCondition.where(creator).isEqualTo("Bob"))
					.create())).isEmpty();

			// an id the model doesn't have is not found, and a search by it finds nothing
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(ProCloudServerArtifactHandleSchema.GUID, "el_{00000000-0000-0000-0000-000000000000}")
					.create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);
			SearchDefinition byId = service.getSearchDefinition(ProCloudServerListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
			byId.setAttribute(ProCloudServerDefineFormattedIdSearchOperation.TYPE, ValueWithLabel.create("Requirement"));
			byId.setAttribute(ProCloudServerDefineFormattedIdSearchOperation.FORMATTED_ID,
					missing.getAttribute(ProCloudServerArtifactHandleSchema.GUID));
			assertThat(search(service, byId)).isEmpty();
		}
	}

	/**
	 * Picks the type option by its label and sets it on a new scope.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(ProCloudServerArtifactSchemaScope.TYPE,
				service.listOptions(scope, ProCloudServerArtifactSchemaScope.TYPE).getUniqueValueByLabelChecked(type));
		return scope;
	}

	/**
	 * Lists every item of one type through the collection search.
	 */
	private static List<PartialArtifact> searchAll(ArtifactService service, String type) {
		SearchDefinition all = service.getSearchDefinition(ProCloudServerListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
		all.setAttribute(ProCloudServerDefineCollectionSearchOperation.TYPE,
				scope(service, type).getAttribute(ProCloudServerArtifactSchemaScope.TYPE));
		return search(service, all);
	}

	/**
	 * Collects the hits in the order they arrive; accept returns the result of add, which is
	 * always true for an ArrayList.
	 */
	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				return found.add(result);
			}
		});
		return found;
	}

	/**
	 * The location ends in the model name, which the metadata reports as "Model: shop". The tag
	 * names are separated by spaces, with quotes around a name that holds a space, so they give
	 * the fields Risk and Due Date that the schema check expects.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url + "/shop").setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(ProCloudServerRepositorySchema.TAG_NAMES, "Risk \"Due Date\"").create();
	}

	/**
	 * The cast is unchecked: a T that doesn't match the field's value type only fails later, where
	 * the value is used.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String identity) {
		return (Field<T>) schema.getFieldByIdentity(identity);
	}
}
