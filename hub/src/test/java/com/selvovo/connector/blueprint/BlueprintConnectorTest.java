package com.selvovo.connector.blueprint;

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
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.blueprint.schema.BlueprintArtifactSchemaScope;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;
import com.selvovo.connector.blueprint.schema.BlueprintFields;
import com.selvovo.connector.blueprint.search.BlueprintDefineRecentlyModifiedSearchOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.blueprint.BlueprintServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Blueprint connector's job run through the SDK against the stand-in of Blueprint's REST API: requirements of
 * the project "Payments Portal", its folders, users, traces, comments and attachments.
 */
class BlueprintConnectorTest {

	/**
	 * The id the test asks the registry for; it must match the kind the Blueprint connector
	 * registers under.
	 */
	private static final String KIND = "com.selvovo.connector.blueprint";
	private static final String USER = "dwhitfield";
	private static final String SECRET = "bp-Secret-4471";
	/**
	 * The project most of the test works in; the other project offered is used only to check that
	 * links across projects are refused.
	 */
	private static final String PROJECT = "Payments Portal";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new BlueprintServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			// The server accepts USER with SECRET; repository() sends both as user name and
			// password.
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			RepositoryMetadata metadata = connector.getRepositoryService(repository).retrieveRepositoryMetadata();
			assertThat(metadata.getAttribute(RepositoryMetadataFields.VERSION)).isEqualTo("7.4.1.2048");
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			// containsExactly, so the projects must come back in this order and no others.
			assertThat(service.listOptions(scope, BlueprintArtifactSchemaScope.PROJECT).toList())
					.extracting(ValueWithLabel::getLabel).containsExactly("Mobile Banking", PROJECT);
			// The project is set before types are listed, because the types offered belong to the
			// project.
			scope.setAttribute(BlueprintArtifactSchemaScope.PROJECT,
					service.listOptions(scope, BlueprintArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked(PROJECT));
			// the type Review has a base type the connector doesn't support
			assertThat(service.listOptions(scope, BlueprintArtifactSchemaScope.TYPE).toList())
					.extracting(ValueWithLabel::getLabel).containsExactly("Folder", "Requirement", "Use Case");
			scope = scope(service, PROJECT, "Requirement");
			Schema schema = service.getArtifactSchema(scope);
			// "Content" is missing here because requirements don't carry it; the use case in the
			// next test does.
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Name", "ID", "Description",
					"Priority", "Components", "Source", "Estimate", "Story Points", "Due Date", "Reviewers",
					"Created By", "Created On", "Last Edited On", "Parent Artifact", "Manual Traces (To)",
					"Child Artifacts").doesNotContain("Content");
			// The creation schema leaves out fields Blueprint assigns itself: IDs, child artifacts
			// and incoming traces.
			assertThat(service.getArtifactCreationSchema(scope).getFields()).extracting(Field::getLabel)
					.contains("Name", "Priority", "Reviewers", "Parent Artifact")
					.doesNotContain("ID", "Child Artifacts", "Manual Traces (To)", "Numeric ID");

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			Field<ContainerLink> parent = copy.getSchema().getFieldChecked(BlueprintFieldTemplates.PARENT_CONTAINER);
			// folders only: the use case at the top of the project is no container
			List<ContainerLink> top = service.listContainers(copy.toArtifact(), parent);
			assertThat(top).extracting(ContainerLink::getSummary).containsExactly("Requirements");
			// Passing a folder lists the folders inside it.
			List<ContainerLink> folders = service.listContainers(copy.toArtifact(), parent, top.get(0));
			assertThat(folders).extracting(ContainerLink::getSummary).containsExactly("Checkout");

			PersonSearchScope people = service.newPersonSearchScopeBuilder().create();
			Schema personSchema = service.getPersonSchema();
			PersonHandle jordan = service.retrievePersonHandle(people, personSchema.getFieldChecked(PersonFields.USERNAME),
					"jlee");
			// The display name is read from the handle itself, without retrieving the person.
			assertThat(jordan.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Jordan Lee");
			// a group is not a person
			assertThat(service.retrievePersonHandle(people, personSchema.getFieldChecked(PersonFields.DISPLAY_NAME),
					"Reviewers")).isNull();

			// These fields have no constants in the test, so they are looked up by label; field()
			// fails if a label is missing.
			Field<RichText> description = field(schema, "Description");
			Field<ValueWithLabel> priority = field(schema, "Priority");
			Field<List<ValueWithLabel>> components = field(schema, "Components");
			Field<ValueWithLabel> source = field(schema, "Source");
			Field<Double> estimate = field(schema, "Estimate");
			Field<Long> points = field(schema, "Story Points");
			Field<Date> due = field(schema, "Due Date");
			Field<List<PersonHandle>> reviewers = field(schema, "Reviewers");
			copy.setAttribute(parent, folders.get(0));
			copy.setAttribute(ArtifactFields.SUMMARY, "Refund card payments");
			// Written without a wrapper in Blueprint's multi-line HTML type; it reads back wrapped
			// in <html>.
			copy.setAttribute(description, RichText.create("Refunds go back to the <b>card</b>",
					BlueprintConstants.MEDIA_TYPE_BLUEPRINT_MULTI_LINE_HTML));
			copy.setAttribute(priority, option(service, copy, priority, "High"));
			copy.setAttribute(components, List.of(option(service, copy, components, "API"),
					option(service, copy, components, "UI")));
			// Source takes free text rather than one of the offered choices, and keeps it as the
			// label.
			copy.setAttribute(source, ValueWithLabel.create("Chargeback team"));
			copy.setAttribute(estimate, 2.5);
			copy.setAttribute(points, 5L);
			// A fixed instant, because the due date must come back equal to the millisecond.
			copy.setAttribute(due, new Date(1782777600000L));
			copy.setAttribute(reviewers, List.of(jordan));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			// The numeric ID from which both the formatted ID and the link are built.
			long id = handle.getAttribute(BlueprintFieldTemplates.ID);

			Artifact created = service.retrieveArtifact(handle);
			// The type's prefix followed by the numeric ID, so ID 42 would read "RQ42".
			assertThat(created.getAttribute(ArtifactFields.FORMATTED_ID)).isEqualTo("RQ" + id);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Refund card payments");
			assertThat(created.getAttribute(description).getContent()).isEqualTo("<html>Refunds go back to the <b>card</b></html>");
			assertThat(created.getAttribute(priority).getLabel()).isEqualTo("High");
			assertThat(created.getAttribute(components)).extracting(ValueWithLabel::getLabel).containsExactly("API", "UI");
			assertThat(created.getAttribute(source).getLabel()).isEqualTo("Chargeback team");
			assertThat(created.getAttribute(estimate)).isEqualTo(2.5);
			assertThat(created.getAttribute(points)).isEqualTo(5L);
			assertThat(created.getAttribute(due)).isEqualTo(new Date(1782777600000L));
			// Reviewers are compared by PERSON_ID rather than as whole handles.
			assertThat(created.getAttribute(reviewers)).extracting(p -> p.getAttribute(BlueprintFieldTemplates.PERSON_ID))
					.containsExactly(jordan.getAttribute(BlueprintFieldTemplates.PERSON_ID));
			assertThat(created.getAttribute(ArtifactFields.CREATOR).getAttribute(PersonFields.DISPLAY_NAME))
					.isEqualTo("Dana Whitfield");
			assertThat(created.getAttribute(ArtifactFields.CREATED)).isNotNull();
			// A newly created artifact starts at revision 1.
			assertThat(created.getAttribute(ArtifactFields.REVISION)).isEqualTo(Revision.numberBased(1));
			assertThat(created.getAttribute(BlueprintFieldTemplates.PARENT_CONTAINER).getSummary()).isEqualTo("Checkout");
			// Only the end is checked, since the start of the link depends on the server URL.
			assertThat(created.getAttribute(ArtifactFields.LOCATION).toString()).endsWith("/?ArtifactId=" + id);

			List<PartialArtifact> requirements = search(service, projectSearch(service, scope));
			ArtifactHandle accept = requirements.stream()
					.filter(found -> "Accept card payments".equals(found.getAttribute(ArtifactFields.SUMMARY)))
					.findFirst().orElseThrow().toHandle();
			// The project search also finds the seeded "Accept card payments" requirement, which
			// is used below as a trace target.
			assertThat(requirements).extracting(PartialArtifact::toHandle).contains(handle);

			ArtifactWorkingCopy change = created.createWorkingCopy();
			change.setAttribute(ArtifactFields.SUMMARY, "Refund card and wallet payments");
			change.setAttribute(priority, option(service, change, priority, "Medium"));
			change.setAttribute(BlueprintFields.MANUAL_TRACES_TO, List.of(ArtifactLink.create(accept)));
			// The comment is sent in the same update as the field changes and the trace.
			change.addComment(service.newCommentBuilder(change).setAttribute(CommentFields.CONTENT,
					RichText.create("Needs <i>3-D Secure</i>", BlueprintConstants.MEDIA_TYPE_BLUEPRINT_MULTI_LINE_HTML))
					.create());
			service.updateArtifact(change.toDelta());
			Artifact commented = service.retrieveArtifact(handle);
			// A reply needs the ID the server gave the first comment, so the artifact is read
			// again before replying.
			String first = commented.getAttribute(ArtifactFields.COMMENTS).get(0).getAttribute(CommentFields.ID);
			ArtifactWorkingCopy reply = commented.createWorkingCopy();
			reply.addComment(service.newCommentBuilder(reply).setAttribute(CommentFields.CONTENT,
					RichText.create("Agreed, for cards only", BlueprintConstants.MEDIA_TYPE_BLUEPRINT_MULTI_LINE_HTML))
					.setAttribute(CommentFields.IN_REPLY_TO, first).create());
			service.updateArtifact(reply.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Refund card and wallet payments");
			assertThat(updated.getAttribute(priority).getLabel()).isEqualTo("Medium");
			// Still 2 after two updates: the update carrying only the reply did not raise the
			// revision.
			assertThat(updated.getAttribute(ArtifactFields.REVISION)).isEqualTo(Revision.numberBased(2));
			// MODIFIED must move forward with the update.
			assertThat(updated.getAttribute(ArtifactFields.MODIFIED)).isAfter(created.getAttribute(ArtifactFields.MODIFIED));
			assertThat(updated.getAttribute(BlueprintFields.MANUAL_TRACES_TO)).extracting(ArtifactLink::getTarget)
					.containsExactly(accept);
			// a stand-in started apart may hold the traces of earlier runs too
			assertThat(service.retrieveArtifact(accept).getAttribute(BlueprintFields.MANUAL_TRACES_FROM))
					.extracting(ArtifactLink::getTarget).contains(handle);
			// Comments come back oldest first, each wrapped in <html>; only the reply has
			// IN_REPLY_TO set.
			assertThat(updated.getAttribute(ArtifactFields.COMMENTS)).extracting(
					comment -> comment.getAttribute(CommentFields.CONTENT).getContent(),
					comment -> comment.getAttribute(CommentFields.IN_REPLY_TO),
					comment -> comment.getAttribute(CommentFields.CREATOR).getAttribute(PersonFields.DISPLAY_NAME))
					.containsExactly(tuple("<html>Needs <i>3-D Secure</i></html>", null, "Dana Whitfield"),
							tuple("<html>Agreed, for cards only</html>", first, "Dana Whitfield"));

			SearchDefinition recent = service.getSearchDefinition(BlueprintConstants.SEARCH_TYPE_RECENTLY_MODIFIED);
			recent.setAttribute(BlueprintFields.SEARCH_PROJECT, scope.getAttribute(BlueprintArtifactSchemaScope.PROJECT));
			recent.setAttribute(BlueprintFields.SEARCH_TYPE, scope.getAttribute(BlueprintArtifactSchemaScope.TYPE));
			recent.setAttribute(BlueprintDefineRecentlyModifiedSearchOperation.SINCE,
					service.listOptions(recent, BlueprintDefineRecentlyModifiedSearchOperation.SINCE)
							.getUniqueValueByLabelChecked("Last 24 hours"));
			List<PartialArtifact> changed = search(service, recent);
			// the seeded requirement was last edited three days ago
			assertThat(changed).extracting(PartialArtifact::toHandle).contains(handle).doesNotContain(accept);
			// The search result itself carries the current revision and the formatted ID, without
			// retrieving the artifact.
			assertThat(changed).filteredOn(found -> found.toHandle().equals(handle)).singleElement()
					.satisfies(found -> {
						assertThat(found.getRevision()).isEqualTo(Revision.numberBased(2));
						assertThat(found.getAttribute(ArtifactFields.FORMATTED_ID)).isEqualTo("RQ" + id);
					});
			SearchDefinition byId = service.getSearchDefinition(BlueprintConstants.SEARCH_TYPE_FORMATTED_ID);
			byId.setAttribute(BlueprintFields.SEARCH_PROJECT, scope.getAttribute(BlueprintArtifactSchemaScope.PROJECT));
			byId.setAttribute(BlueprintFields.SEARCH_TYPE, scope.getAttribute(BlueprintArtifactSchemaScope.TYPE));
			byId.setAttribute(BlueprintFields.SEARCH_ID, "RQ" + id);
			assertThat(search(service, byId)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			byte[] content = "1. reverse the charge\n2. notify the customer".getBytes(StandardCharsets.UTF_8);
			// The non-ASCII name checks that the filename comes back unchanged; SIZE is the exact
			// byte count of the UTF-8 content.
			service.createAttachment(handle, service.newAttachmentBuilder(change)
					.setAttribute(AttachmentFields.FILENAME, "Rückbuchung.txt")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create(), source(content));
			Artifact attached = service.retrieveArtifact(handle);
			List<Attachment> attachments = attached.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).singleElement().satisfies(attachment -> {
				assertThat(attachment.getFilename()).isEqualTo("Rückbuchung.txt");
				assertThat(attachment.getAttribute(AttachmentFields.SIZE)).isEqualTo((long) content.length);
			});
			// Adding an attachment raises the revision, from 2 to 3.
			assertThat(attached.getAttribute(ArtifactFields.REVISION)).isEqualTo(Revision.numberBased(3));
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			// The download must give back the uploaded bytes exactly.
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			// A refused login shows up as the status's exception, with Blueprint's own message.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("Invalid username or password");
		}
	}

	/**
	 * The connector's own rules: diagrams carry their image as a synthetic attachment, use cases their content;
	 * Blueprint's errors become the SDK's exceptions, and a failed update leaves nothing pending; the parent is moved
	 * by a parent trace and must be in the same project.
	 */
	@Test
	void followsBlueprintsRulesAndErrors() throws Exception {
		try (StandInRun run = StandInRun.start(new BlueprintServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope useCases = scope(service, PROJECT, "Use Case");
			// A seeded use case, found by summary because its ID is not known to the test.
			PartialArtifact payByCard = search(service, projectSearch(service, useCases)).stream()
					.filter(found -> "Pay by card".equals(found.getAttribute(ArtifactFields.SUMMARY))).findFirst()
					.orElseThrow();
			Artifact useCase = service.retrieveArtifact(payByCard.toHandle());
			assertThat(useCase.getAttribute(BlueprintFields.CONTENT).getContent()).contains("Bank authorises the payment");
			// The use case's diagram is its first attachment.
			Attachment image = useCase.getAttribute(ArtifactFields.ATTACHMENTS).get(0);
			assertThat(image.getFilename()).isEqualTo("MainDiagram.png");
			// Synthetic: the image is produced from the diagram, not stored as an upload.
			assertThat(image.isSynthetic()).isTrue();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			service.retrieveAttachment(image.toHandle(), sink(png));
			// The reported SIZE must equal the byte count actually downloaded.
			assertThat(png.size()).isEqualTo(image.getAttribute(AttachmentFields.SIZE).intValue());
			// In a PNG file, bytes 1 to 3 are the ASCII letters "PNG".
			assertThat(new String(png.toByteArray(), 1, 3, StandardCharsets.US_ASCII)).isEqualTo("PNG");

			ArtifactSchemaScope scope = scope(service, PROJECT, "Requirement");
			Schema schema = service.getArtifactSchema(scope);
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(ArtifactFields.SUMMARY, "Show the refund status");
			// A value made from the label alone is accepted when the label is one of the field's
			// choices; "Urgent" below is not one of them.
			copy.setAttribute(field(schema, "Priority"), ValueWithLabel.create("Low"));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			Artifact created = service.retrieveArtifact(handle);
			// An artifact created without a parent sits at the top of the project and reads back
			// null.
			assertThat(created.getAttribute(BlueprintFieldTemplates.PARENT_CONTAINER)).isNull();

			// an update on an old version is refused as stale, and its changes are discarded
			ArtifactWorkingCopy first = created.createWorkingCopy();
			first.setAttribute(ArtifactFields.SUMMARY, "Show the refund status to the customer");
			// This update raises the revision to 2, while "late" still starts from revision 1.
			service.updateArtifact(first.toDelta());
			ArtifactWorkingCopy late = created.createWorkingCopy();
			late.setAttribute(ArtifactFields.SUMMARY, "Hide the refund status");
			assertThatThrownBy(() -> service.updateArtifact(late.toDelta())).isInstanceOf(StaleArtifactException.class)
					.hasMessageContaining("(result code: 411)");
			// The refused change leaves no trace: the summary and revision are those of the first
			// update.
			Artifact current = service.retrieveArtifact(handle);
			assertThat(current.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Show the refund status to the customer");
			assertThat(current.getAttribute(ArtifactFields.REVISION)).isEqualTo(Revision.numberBased(2));

			// a user, an option and a trace target that Blueprint doesn't have
			ArtifactWorkingCopy stranger = current.createWorkingCopy();
			// A handle built with only an ID that Blueprint has no user for.
			stranger.setAttribute(field(schema, "Reviewers"), List.of(service.newPersonHandleBuilder()
					.setAttribute(BlueprintFieldTemplates.PERSON_ID, 999999L).create()));
			assertThatThrownBy(() -> service.updateArtifact(stranger.toDelta()))
					.isInstanceOf(PersonNotFoundException.class).hasMessageContaining("User with ID 999999 does not exist");
			ArtifactWorkingCopy urgent = current.createWorkingCopy();
			Field<ValueWithLabel> priority = field(schema, "Priority");
			urgent.setAttribute(priority, ValueWithLabel.create("Urgent"));
			// The message names the field by its identity, so the expected text is built from
			// priority.getIdentity().
			assertThatThrownBy(() -> service.updateArtifact(urgent.toDelta())).isInstanceOf(ConnectorException.class)
					.hasMessageContaining("The artifact could not be updated (result code: 400), Error setting property with id '"
							+ priority.getIdentity() + "': 'Urgent' is not a valid value (error code: InvalidValue)");
			// A handle built by hand with a project and an ID that does not exist.
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(ArtifactFields.PROJECT, scope.getAttribute(BlueprintArtifactSchemaScope.PROJECT))
					.setAttribute(BlueprintFieldTemplates.ID, 999999L).create();
			ArtifactWorkingCopy dangling = current.createWorkingCopy();
			dangling.setAttribute(BlueprintFields.MANUAL_TRACES_TO, List.of(ArtifactLink.create(missing)));
			assertThatThrownBy(() -> service.updateArtifact(dangling.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class)
					.hasMessageContaining("Artifact with ID 999999 does not exist");
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("Artifact not found (result code: 404)");
			SearchDefinition byId = service.getSearchDefinition(BlueprintConstants.SEARCH_TYPE_FORMATTED_ID);
			byId.setAttribute(BlueprintFields.SEARCH_PROJECT, scope.getAttribute(BlueprintArtifactSchemaScope.PROJECT));
			byId.setAttribute(BlueprintFields.SEARCH_TYPE, scope.getAttribute(BlueprintArtifactSchemaScope.TYPE));
			byId.setAttribute(BlueprintFields.SEARCH_ID, "RQ999999");
			// An ID nothing matches gives an empty result, not an error.
			assertThat(search(service, byId)).isEmpty();
			// an ID shorter than the type's prefix finds nothing
			byId.setAttribute(BlueprintFields.SEARCH_ID, "R");
			assertThat(search(service, byId)).isEmpty();
			// None of the refused updates raised the revision; it is still 2.
			assertThat(service.retrieveArtifact(handle).getAttribute(ArtifactFields.REVISION))
					.isEqualTo(Revision.numberBased(2));

			// the parent is moved into a folder and back to the top of the project
			Field<ContainerLink> parent = schema.getFieldChecked(BlueprintFieldTemplates.PARENT_CONTAINER);
			// The first top-level container is the "Requirements" folder.
			ContainerLink requirementsFolder = service.listContainers(current, parent).get(0);
			ArtifactWorkingCopy move = current.createWorkingCopy();
			move.setAttribute(parent, requirementsFolder);
			service.updateArtifact(move.toDelta());
			Artifact moved = service.retrieveArtifact(handle);
			assertThat(moved.getAttribute(parent).getSummary()).isEqualTo("Requirements");
			// The folder's child list must show the move as well.
			assertThat(service.retrieveArtifact(requirementsFolder.getTarget()).getAttribute(BlueprintFields.CHILDREN))
					.extracting(ArtifactLink::getTarget).contains(handle);
			ArtifactWorkingCopy back = moved.createWorkingCopy();
			// Setting the parent to null moves the artifact back to the top of the project.
			back.setAttribute(parent, null);
			service.updateArtifact(back.toDelta());
			assertThat(service.retrieveArtifact(handle).getAttribute(parent)).isNull();

			// a parent in another project is refused before anything is sent
			ArtifactWorkingCopy elsewhere = service.newArtifactWorkingCopy(scope(service, "Mobile Banking", "Requirement"));
			elsewhere.setAttribute(ArtifactFields.SUMMARY, "Refund in the app");
			elsewhere.setAttribute(elsewhere.getSchema().getFieldChecked(BlueprintFieldTemplates.PARENT_CONTAINER),
					requirementsFolder);
			// The message names the project the parent belongs to.
			assertThatThrownBy(() -> service.createArtifact(elsewhere.toDelta())).isInstanceOf(ValidationException.class)
					.hasMessageContaining("Cannot create a link to an artifact in a different project (" + PROJECT + ")");
		}
	}

	/**
	 * The project goes on first, because the types offered depend on it.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, String project, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(BlueprintArtifactSchemaScope.PROJECT,
				service.listOptions(scope, BlueprintArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked(project));
		scope.setAttribute(BlueprintArtifactSchemaScope.TYPE,
				service.listOptions(scope, BlueprintArtifactSchemaScope.TYPE).getUniqueValueByLabelChecked(type));
		return scope;
	}

	/**
	 * Finds every artifact of the scope's type in the scope's project.
	 */
	private static SearchDefinition projectSearch(ArtifactService service, ArtifactSchemaScope scope) {
		SearchDefinition all = service.getSearchDefinition(BlueprintConstants.SEARCH_TYPE_PROJECT);
		all.setAttribute(BlueprintFields.SEARCH_PROJECT, scope.getAttribute(BlueprintArtifactSchemaScope.PROJECT));
		all.setAttribute(BlueprintFields.SEARCH_TYPE, scope.getAttribute(BlueprintArtifactSchemaScope.TYPE));
		return all;
	}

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

	private static ValueWithLabel option(ArtifactService service, ArtifactWorkingCopy copy, Field<?> field,
			String label) {
		// Options are asked for the copy's current state, so they follow its project and type.
		return service.listOptions(copy.toArtifact(), field).getUniqueValueByLabelChecked(label);
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret).create();
	}

	/**
	 * The cast is not checked, so asking for the wrong value type fails only where the field's
	 * value is used.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		// With duplicate labels the first field is taken; orElseThrow fails the test when none
		// matches.
		return (Field<T>) schema.getFields().stream().filter(field -> label.equals(field.getLabel())).findFirst()
				.orElseThrow();
	}

	private static ContentSource source(byte[] content) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				// Each call opens a fresh stream from the start, so the content can be read more
				// than once.
				return new ByteArrayInputStream(content);
			}
		};
	}

	private static ContentSink sink(ByteArrayOutputStream out) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				// Every call hands back the same stream, so everything written collects in one
				// buffer.
				return out;
			}
		};
	}
}
