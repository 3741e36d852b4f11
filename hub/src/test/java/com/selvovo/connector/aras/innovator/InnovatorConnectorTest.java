package com.selvovo.connector.aras.innovator;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.gson.Gson;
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
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactWorkflowStep;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.aras.innovator.model.InnovatorField;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactSchemaScope;
import com.selvovo.connector.aras.innovator.schema.InnovatorPersonHandleSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorPersonSchema;
import com.selvovo.connector.aras.innovator.schema.convert.InnovatorPersonFieldConverter;
import com.selvovo.connector.aras.innovator.search.InnovatorCollectionSearchDefinition;
import com.selvovo.connector.aras.innovator.search.InnovatorFormattedIdSearchDefinition;
import com.selvovo.connector.aras.innovator.search.InnovatorListSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.innovator.InnovatorServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Innovator connector's job run through the SDK against the stand-in of Aras Innovator (OData, SOAP and vault).
 */
class InnovatorConnectorTest {

	private static final String KIND = "com.selvovo.connector.aras.innovator";
	private static final String USER = "admin";
	private static final String SECRET = "innovator-s3cret";

	@Test
	void partJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new InnovatorServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			assertThat(connector.getRepositoryService(repository).retrieveRepositoryMetadata()
					.getAttribute(RepositoryMetadataFields.VERSION)).isEqualTo("12.0 SP9 Build: 1234");
			ArtifactService service = connector.getArtifactService(repository);
			// only the item types that the connector knows are offered
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			assertThat(service.listOptions(scope, InnovatorArtifactSchemaScope.TYPE).toList()).extracting(ValueWithLabel::getId)
					.containsExactly("PR", "Part");
			scope.setAttribute(ArtifactFields.TYPE, ValueWithLabel.create("Part"));
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Part Number", "Name", "Make/Buy",
					"Owner", "BOM", "Files", "Reviewers", "created_by_id");
			// on parts, cost and weight are the tool's to set
			assertThat(List.of(field(schema, "Cost"), field(schema, "Weight"))).allMatch(Field::isReadOnly);
			assertThat(service.getArtifactCreationSchema(scope).getFields()).extracting(Field::getLabel)
					.contains("Part Number", "Name", "Standard Part").doesNotContain("Weight", "BOM", "Files", "State");

			ArtifactHandle bracket = service.createArtifact(newPart(service, scope, "P-1001", "Bracket").toDelta());
			ArtifactHandle screw = service.createArtifact(newPart(service, scope, "P-1002", "Screw").toDelta());
			Artifact created = service.retrieveArtifact(bracket);
			String id = bracket.getAttribute(InnovatorArtifactHandleSchema.CONFIG_ID);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Bracket");
			assertThat(created.getAttribute(ArtifactFields.FORMATTED_ID)).isEqualTo(id);
			assertThat(created.getAttribute(ArtifactFields.STATUS).getId()).isEqualTo("Preliminary");
			assertThat(created.getAttribute(InnovatorConnectorTest.<ValueWithLabel> field(schema, "Make/Buy")).getId())
					.isEqualTo("Buy");
			assertThat((Object) created.getAttribute(field(schema, "Standard Part"))).isEqualTo(true);
			assertThat(created.getAttribute(ArtifactFields.LOCATION).toString())
					.isEqualTo(run.url() + "/InnovatorServer/?StartItem=Part:" + id);
			PersonHandle admin = created.getAttribute(ArtifactFields.CREATOR);
			assertThat(service.retrievePerson(admin).getAttribute(PersonFields.DISPLAY_NAME))
					.isEqualTo("Innovator Admin");

			PersonHandle alice = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					InnovatorPersonSchema.USERNAME, "alice");
			PersonHandle bob = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					InnovatorPersonSchema.EMAIL, "bob@example.com");
			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(ArtifactFields.SUMMARY, "Bracket, steel");
			update.setAttribute(field(schema, "Owner"), alice);
			update.setAttribute(field(schema, "BOM"), List.of(ArtifactLink.create(screw)));
			update.setAttribute(field(schema, "Reviewers"), List.of(bob));
			service.updateArtifact(update.toDelta());
			byte[] content = "drawing".getBytes(StandardCharsets.UTF_8);
			service.createAttachment(bracket, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "bracket.txt")
					.setAttribute(AttachmentFields.DESCRIPTION, "First drawing")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create(), source(content));

			Artifact updated = service.retrieveArtifact(bracket);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Bracket, steel");
			assertThat((Object) updated.getAttribute(field(schema, "Owner"))).isEqualTo(alice);
			assertThat((List<ArtifactLink>) updated.getAttribute(field(schema, "BOM")))
					.extracting(link -> link.getTarget().getAttribute(InnovatorArtifactHandleSchema.CONFIG_ID))
					.containsExactly(screw.getAttribute(InnovatorArtifactHandleSchema.CONFIG_ID));
			assertThat((List<PersonHandle>) updated.getAttribute(field(schema, "Reviewers"))).containsExactly(bob);
			assertThat(updated.getAttribute(ArtifactFields.MODIFIED))
					.isAfterOrEqualTo(created.getAttribute(ArtifactFields.MODIFIED));
			List<Attachment> attachments = updated.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("bracket.txt");
			assertThat(attachments.get(0).getAttribute(AttachmentFields.SIZE)).isEqualTo((long) content.length);
			assertThat(attachments.get(0).getAttribute(AttachmentFields.DESCRIPTION)).isEqualTo("First drawing");
			assertThat(attachments.get(0).getAttribute(AttachmentFields.CREATOR)).isEqualTo(admin);
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			// the state changes by the transitions of the life cycle only
			List<Transition> transitions = new ArrayList<>();
			service.retrieveArtifactWorkflow(scope).getSteps().stream().map(ArtifactWorkflowStep::getTransition)
					.forEach(transitions::add);
			assertThat(transitions).extracting(Transition::getLabel).containsExactlyInAnyOrder("In Review",
					"Released");
			service.performTransition(bracket, transition(transitions, "In Review").copy().toDelta());
			Artifact inReview = service.retrieveArtifact(bracket);
			assertThat(inReview.getAttribute(ArtifactFields.STATUS).getId()).isEqualTo("In Review");

			// changes: the most recently modified part first
			SearchDefinition changes = service.getSearchDefinition(InnovatorListSearchTypesOperation.ARTIFACT_TYPE);
			changes.setAttribute(InnovatorCollectionSearchDefinition.TYPE, ValueWithLabel.create("Part"));
			List<PartialArtifact> found = search(service, changes);
			assertThat(found).extracting(PartialArtifact::toHandle).containsExactly(bracket, screw);
			assertThat(found.get(0).getRevision()).isEqualTo(inReview.getRevision());
			assertThat(found.get(0).getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Bracket, steel");

			SearchDefinition byId = service.getSearchDefinition(InnovatorListSearchTypesOperation.FORMATTED_ID);
			byId.setAttribute(InnovatorFormattedIdSearchDefinition.TYPE, ValueWithLabel.create("Part"));
			byId.setAttribute(InnovatorFormattedIdSearchDefinition.FORMATTED_ID, id);
			assertThat(search(service, byId)).extracting(PartialArtifact::toHandle).containsExactly(bracket);

			assertThat(service.retrievePerson(alice).getAttribute(PersonFields.EMAIL)).isEqualTo("alice@example.com");

			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class);
		}
	}

	@Test
	void linksPagesAndMissingItemsFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new InnovatorServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope partScope = scope(service, "Part");
			ArtifactSchemaScope prScope = scope(service, "PR");
			Schema prSchema = service.getArtifactCreationSchema(prScope);
			ArtifactHandle bracket = service.createArtifact(newPart(service, partScope, "P-2001", "Bracket")
					.toDelta());
			ArtifactHandle screw = service.createArtifact(newPart(service, partScope, "P-2002", "Screw").toDelta());

			// a problem report's priority is the common priority, from its list; its part is a single link
			ArtifactWorkingCopy report = new ArtifactWorkingCopy(prSchema, prScope, connector.getArtifactHandleSchema(),
					repository.toHandle());
			report.setAttribute(field(prSchema, "PR Number"), "PR-1");
			report.setAttribute(ArtifactFields.SUMMARY, "Bracket cracks");
			report.setAttribute(ArtifactFields.PRIORITY, service.listOptions(report.toArtifact(),
					report.getSchema().getFieldChecked(ArtifactFields.PRIORITY)).getUniqueValueByLabelChecked("High"));
			report.setAttribute(field(prSchema, "Part"), ArtifactLink.create(bracket));
			ArtifactHandle problem = service.createArtifact(report.toDelta());
			Artifact reported = service.retrieveArtifact(problem);
			assertThat(reported.getAttribute(ArtifactFields.PRIORITY).getId()).isEqualTo("1");
			assertThat(reported.<ArtifactLink> getAttribute(field(reported.getSchema(), "Part")).getTarget())
					.isEqualTo(bracket);
			// the status is offered from the states of the report's life cycle
			assertThat(service.listOptions(reported, reported.getSchema().getFieldChecked(ArtifactFields.STATUS))
					.toList()).extracting(ValueWithLabel::getLabel).containsExactly("Closed", "In Work", "New");

			// a removed link is deleted, the links added with it stay
			Artifact part = service.retrieveArtifact(bracket);
			Field<List<ArtifactLink>> bom = field(part.getSchema(), "BOM");
			ArtifactWorkingCopy linking = part.createWorkingCopy();
			linking.setAttribute(bom, List.of(ArtifactLink.create(screw), ArtifactLink.create(bracket)));
			service.updateArtifact(linking.toDelta());
			ArtifactWorkingCopy unlinking = service.retrieveArtifact(bracket).createWorkingCopy();
			unlinking.setAttribute(bom, List.of(ArtifactLink.create(bracket)));
			service.updateArtifact(unlinking.toDelta());
			assertThat(service.retrieveArtifact(bracket).getAttribute(bom)).extracting(ArtifactLink::getTarget)
					.containsExactly(bracket);

			// the search follows the tool's next links, 50 items a page
			for (int i = 2; i <= 51; i++) {
				report.setAttribute(field(prSchema, "PR Number"), "PR-" + i);
				service.createArtifact(report.toDelta());
			}
			SearchDefinition reports = service.getSearchDefinition(InnovatorListSearchTypesOperation.ARTIFACT_TYPE);
			reports.setAttribute(InnovatorCollectionSearchDefinition.TYPE, ValueWithLabel.create("PR"));
			List<PartialArtifact> found = search(service, reports);
			assertThat(found).hasSize(51);
			assertThat(found.get(50).toHandle()).isEqualTo(problem);

			// what isn't there
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(InnovatorArtifactHandleSchema.TYPE, ValueWithLabel.create("Part"))
					.setAttribute(InnovatorArtifactHandleSchema.CONFIG_ID, "0123456789ABCDEF0123456789ABCDEF").create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);
			SearchDefinition byId = service.getSearchDefinition(InnovatorListSearchTypesOperation.FORMATTED_ID);
			byId.setAttribute(InnovatorFormattedIdSearchDefinition.TYPE, ValueWithLabel.create("Part"));
			byId.setAttribute(InnovatorFormattedIdSearchDefinition.FORMATTED_ID, "0123456789ABCDEF0123456789ABCDEF");
			assertThat(search(service, byId)).isEmpty();
			byId.setAttribute(InnovatorFormattedIdSearchDefinition.FORMATTED_ID, "P-2001");
			assertThatThrownBy(() -> search(service, byId)).isInstanceOf(ValidationException.class)
					.hasMessageContaining("is not a valid id");
			assertThatThrownBy(() -> service.retrievePerson(service.newPersonHandleBuilder()
					.setAttribute(InnovatorPersonHandleSchema.ID, "0123456789ABCDEF0123456789ABCDEF").create()))
					.isInstanceOf(PersonNotFoundException.class).hasMessageContaining("No items of type User");
		}
	}

	/**
	 * The creator and modifier fields are told by their property names, whatever labels the tool shows for them.
	 */
	@Test
	void creatorAndModifierMapByPropertyName() {
		assertThat(personField("created_by_id", "Created By").getFieldTemplate()).isEqualTo(ArtifactFields.CREATOR);
		assertThat(personField("modified_by_id", "Modified By").getFieldTemplate())
				.isEqualTo(ArtifactFields.MODIFIED_BY);
	}

	private static Field<PersonHandle> personField(String name, String label) {
		InnovatorField field = new Gson().fromJson("{\"name\": \"" + name + "\", \"label\": \"" + label
				+ "\", \"data_type\": \"item\", \"data_source@aras.keyed_name\": \"User\"}", InnovatorField.class);
		return new InnovatorPersonFieldConverter().createFieldBuilder(field, ManagedFields.instance()).identity(name)
				.label(label).create();
	}

	private static ArtifactSchemaScope scope(ArtifactService service, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(ArtifactFields.TYPE, ValueWithLabel.create(type));
		return scope;
	}

	private static ArtifactWorkingCopy newPart(ArtifactService service, ArtifactSchemaScope scope, String number,
			String name) {
		Schema schema = service.getArtifactCreationSchema(scope);
		ArtifactWorkingCopy copy = new ArtifactWorkingCopy(schema, scope, service.getConnector()
				.getArtifactHandleSchema(), service.getRepository().toHandle());
		copy.setAttribute(ArtifactFields.TYPE, scope.getAttribute(ArtifactFields.TYPE));
		copy.setAttribute(field(schema, "Part Number"), number);
		copy.setAttribute(ArtifactFields.SUMMARY, name);
		copy.setAttribute(field(schema, "Make/Buy"), service.listOptions(copy.toArtifact(),
				field(schema, "Make/Buy")).getUniqueValueByLabelChecked("Buy"));
		copy.setAttribute(field(schema, "Standard Part"), true);
		return copy;
	}

	private static Transition transition(List<Transition> transitions, String label) {
		return transitions.stream().filter(transition -> transition.getLabel().equals(label)).findFirst().orElseThrow();
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition search) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(search, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				return found.add(result);
			}
		});
		return found;
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		return (Field<T>) schema.getFields().stream().filter(field -> label.equals(field.getLabel())).findFirst()
				.orElseThrow(() -> new AssertionError("No field " + label));
	}

	/**
	 * A repository on the stand-in's web alias and database, with the user and the given password.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url + "/InnovatorServer")
				.setAttribute(InnovatorRepositorySchema.DATABASE, InnovatorServer.DATABASE)
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, secret)
				.create();
	}

	private static ContentSource source(byte[] content) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				return new ByteArrayInputStream(content);
			}
		};
	}

	private static ContentSink sink(ByteArrayOutputStream out) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				return out;
			}
		};
	}
}
