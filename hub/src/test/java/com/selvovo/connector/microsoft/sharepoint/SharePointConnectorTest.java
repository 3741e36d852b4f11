package com.selvovo.connector.microsoft.sharepoint;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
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
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldTemplates;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointPersonSchema;
import com.selvovo.connector.microsoft.sharepoint.search.SharePointDefineQuerySearchOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.sharepoint.SharepointServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The SharePoint connector's job against the stand-in of SharePoint's REST API, on premises with basic
 * authentication.
 */
class SharePointConnectorTest {

	private static final String KIND = "com.selvovo.connector.microsoft.sharepoint";
	private static final String USER = "hub.integration";
	private static final String SECRET = "s3cret";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new SharepointServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			assertThat(connector.getRepositoryService(repository).retrieveRepositoryMetadata()
					.getAttribute(RepositoryMetadataFields.VERSION)).isEqualTo("16.0.10337.12109");
			ArtifactService service = connector.getArtifactService(repository);

			// schema scope and fields: the hidden list, the catalog and the document library are left out
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			Field<ValueWithLabel> listField = scope.getSchema().getFieldChecked(ArtifactFields.PROJECT);
			assertThat(service.listOptions(scope, listField)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Tasks");
			ValueWithLabel tasks = service.listOptions(scope, listField).getUniqueValueByLabelChecked("Tasks");
			scope.setAttribute(listField, tasks);
			Field<ValueWithLabel> typeField = scope.getSchema().getFieldChecked(ArtifactFields.TYPE);
			// The type options are listed with the list already in the scope, so the list is set
			// first.
			ValueWithLabel task = service.listOptions(scope, typeField).getUniqueValueByLabelChecked("Task");
			scope.setAttribute(typeField, task);
			// The creation schema leaves out fields that the artifact schema shows, such as
			// Checkmark and Modified. "Created By" is in neither, and the creator shows as
			// "Creator".
			assertThat(labels(service.getArtifactCreationSchema(scope))).contains("Title", "Description",
					"Task Status", "Due Date", "% Complete", "Assigned To", "Predecessors", "Reference", "Parent Item")
					.doesNotContain("Checkmark", "Created By", "Modified");
			Schema schema = service.getArtifactSchema(scope);
			assertThat(labels(schema)).contains("Checkmark", "Creator", "Modified By", "Modified", "Attachments")
					.doesNotContain("Created By");

			// persons
			Field<?> email = service.getPersonSchema().getFieldChecked(PersonFields.EMAIL);
			PersonHandle sam = searchPersons(service, email, "sam.member@example.com").get(0);
			assertThat(sam.getAttribute(SharePointPersonSchema.TITLE)).isEqualTo("Sam Member");

			// create and retrieve: a task under a parent task, which it also follows
			ArtifactHandle parent = create(service, scope, schema, "Plan the launch");
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(field(schema, "Title"), "Book the venue");
			copy.setAttribute(field(schema, "Description"),
					RichText.create("<p>Seats for <b>200</b></p>", SharePointEnhancedHtmlLanguage.MEDIA_TYPE));
			// Only the id is given, and the values read back are compared by id.
			copy.setAttribute(field(schema, "Task Status"), ValueWithLabel.create("In Progress"));
			copy.setAttribute(field(schema, "Priority"), ValueWithLabel.create("(1) High"));
			// Read back and compared by Date equality, so the exact millisecond value must come
			// back.
			copy.setAttribute(field(schema, "Due Date"), new Date(1767225600000L));
			// The value is a fraction: 0.5 here, and 1.0 once the task is Completed below.
			copy.setAttribute(field(schema, "% Complete"), 0.5);
			copy.setAttribute(field(schema, "Assigned To"), List.of(sam));
			copy.setAttribute(field(schema, "Predecessors"), List.of(ArtifactLink.create(parent)));
			copy.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(parent));
			Field<List<WebLink>> reference = field(schema, "Reference");
			copy.setAttribute(reference, List.of(service.newWebLinkBuilder(copy, reference)
					.setAttribute(WebLinkFields.LOCATION, URI.create("https://venues.example.com/hall-7")).create()));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			Artifact booked = service.retrieveArtifact(handle);
			assertThat(booked.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Book the venue");
			assertThat(booked.getAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION).getContent()).contains("200");
			assertThat(booked.getAttribute(ArtifactFields.STATUS).getId()).isEqualTo("In Progress");
			assertThat(booked.getAttribute(ArtifactFields.PRIORITY).getId()).isEqualTo("(1) High");
			assertThat(booked.getAttribute(ArtifactFields.DUE)).isEqualTo(new Date(1767225600000L));
			assertThat(booked.<Double> getAttribute(field(schema, "% Complete"))).isEqualTo(0.5);
			assertThat(booked.<List<PersonHandle>> getAttribute(field(schema, "Assigned To"))).containsExactly(sam);
			assertThat(booked.<List<ArtifactLink>> getAttribute(field(schema, "Predecessors")))
					.extracting(link -> link.getTarget().getAttribute(SharePointFieldTemplates.HANDLE_ID))
					.containsExactly(parent.getAttribute(SharePointFieldTemplates.HANDLE_ID));
			assertThat(booked.getAttribute(ArtifactFields.PARENT_ARTIFACT).getTarget()
					.getAttribute(SharePointFieldTemplates.HANDLE_ID))
					.isEqualTo(parent.getAttribute(SharePointFieldTemplates.HANDLE_ID));
			assertThat(booked.getAttribute(reference)).singleElement().satisfies(link -> {
				assertThat(link.getAttribute(WebLinkFields.LOCATION)).hasToString("https://venues.example.com/hall-7");
				// No label was set on the link, so the label reads back as the URL.
				assertThat(link.getAttribute(WebLinkFields.LABEL)).isEqualTo("https://venues.example.com/hall-7");
			});
			// The test never sets Checkmark. It reads false here, and true once the status is
			// Completed and % Complete is 1.0 below.
			assertThat(booked.<Boolean> getAttribute(field(schema, "Checkmark"))).isFalse();
			// The creator is the user the repository signs in with.
			assertThat(booked.getAttribute(ArtifactFields.CREATOR).getAttribute(SharePointPersonSchema.TITLE))
					.isEqualTo("Hub Integration");
			String id = handle.getAttribute(SharePointFieldTemplates.HANDLE_ID);
			// The location is built from the run's URL and the item id, and the whole string must
			// match.
			assertThat(booked.getAttribute(ArtifactFields.LOCATION))
					.hasToString(run.url() + "/Lists/Tasks/DispForm.aspx?ID=" + id);
			// The ids come back in alphabetical order, and containsExactly checks that order.
			assertThat(service.listOptions(booked, field(schema, "Task Status"))).extracting(ValueWithLabel::getId)
					.containsExactly("Completed", "Deferred", "In Progress", "Not Started");

			// update
			ArtifactWorkingCopy change = booked.createWorkingCopy();
			change.setAttribute(field(schema, "Task Status"), ValueWithLabel.create("Completed"));
			change.setAttribute(field(schema, "% Complete"), 1.0);
			service.updateArtifact(change.toDelta());
			Artifact done = service.retrieveArtifact(handle);
			assertThat(done.getAttribute(ArtifactFields.STATUS).getId()).isEqualTo("Completed");
			assertThat(done.<Boolean> getAttribute(field(schema, "Checkmark"))).isTrue();
			assertThat(done.getRevision()).isNotEqualTo(booked.getRevision());

			// change search: the list's tasks of the type, latest change first; a query; the formatted id
			SearchDefinition changes = service.getSearchDefinition(StandardSearchType.COLLECTION);
			changes.setAttribute(ArtifactFields.PROJECT, tasks);
			changes.setAttribute(ArtifactFields.TYPE, task);
			// The parent was created before the task, and the task was updated after that. So the
			// task comes first, then the parent.
			assertThat(search(service, changes)).extracting(PartialArtifact::toHandle).startsWith(handle, parent);
			assertThat(search(service, changes).get(0).getRevision()).isEqualTo(done.getRevision());
			SearchDefinition query = service.getSearchDefinition(searchType(service, "query-search"));
			query.setAttribute(ArtifactFields.PROJECT, tasks);
			query.setAttribute(SharePointDefineQuerySearchOperation.QUERY, "Status eq 'Completed'");
			assertThat(search(service, query)).extracting(PartialArtifact::toHandle).containsExactly(handle);
			SearchDefinition byId = service.getSearchDefinition(StandardSearchType.FORMATTED_ID);
			byId.setAttribute(ArtifactFields.PROJECT, tasks);
			// The formatted id is taken from the item as read back, not built by the test.
			byId.setAttribute(ArtifactFields.FORMATTED_ID, done.getAttribute(ArtifactFields.FORMATTED_ID));
			assertThat(search(service, byId)).singleElement().satisfies(found -> {
				assertThat(found.toHandle()).isEqualTo(handle);
				assertThat(found.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Book the venue");
			});

			// attachments
			byte[] content = "row 1: stage\nrow 2: seats\n".getBytes(StandardCharsets.UTF_8);
			Attachment upload = service.newAttachmentBuilder(change)
					.setAttribute(AttachmentFields.FILENAME, "floor plan.txt")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create();
			// Each openStream call returns a fresh stream over the same bytes, so the content can
			// be read more than once.
			service.createAttachment(handle, upload, new ContentSource() {
				@Override
				public InputStream openStream() {
					return new ByteArrayInputStream(content);
				}
			});
			Attachment attachment = service.retrieveArtifact(handle).getAttribute(ArtifactFields.ATTACHMENTS).get(0);
			assertThat(attachment.getAttribute(AttachmentFields.FILENAME)).isEqualTo("floor plan.txt");
			ByteArrayOutputStream retrieved = new ByteArrayOutputStream();
			// The sink hands back the same buffer every time, and it is compared byte for byte
			// afterwards.
			service.retrieveAttachment(attachment.toHandle(), new ContentSink() {
				@Override
				public OutputStream openStream() {
					return retrieved;
				}
			});
			assertThat(retrieved.toByteArray()).isEqualTo(content);

			// a wrong secret: the connector's refusal
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class);
		}
	}

	@Test
	void turnsTheToolsErrorsIntoTheConnectorsExceptionsAndEmptySearches() throws Exception {
		try (StandInRun run = StandInRun.start(new SharepointServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			ValueWithLabel tasks = service.listOptions(scope, scope.getSchema().getFieldChecked(ArtifactFields.PROJECT))
					.getUniqueValueByLabelChecked("Tasks");
			scope.setAttribute(ArtifactFields.PROJECT, tasks);
			// The first type offered, whichever it is.
			scope.setAttribute(ArtifactFields.TYPE, service
					.listOptions(scope, scope.getSchema().getFieldChecked(ArtifactFields.TYPE)).get(0));
			Schema schema = service.getArtifactSchema(scope);
			Artifact first = service.retrieveArtifact(create(service, scope, schema, "Order chairs"));
			ArtifactWorkingCopy change = first.createWorkingCopy();
			change.setAttribute(field(schema, "Title"), "Order 200 chairs");
			// This update moves the item to a new revision. Sending the same working copy again
			// carries the revision from before, and the server refuses it.
			service.updateArtifact(change.toDelta());

			// an update of a revision changed since: stale
			assertThatThrownBy(() -> service.updateArtifact(change.toDelta()))
					.isInstanceOf(StaleArtifactException.class)
					.hasMessageContaining("does not match the object's ETag value");
			// a missing item, a missing person
			ArtifactHandle missing = ArtifactHandle.builder(connector, service.getRepository())
					.setAttribute(ArtifactFields.PROJECT, tasks).setAttribute(SharePointFieldTemplates.HANDLE_ID, "999")
					.create();
			// The handle is built by hand, with only the list and an id that no item has.
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessage("Item does not exist. It may have been deleted by another user.");
			// The person id is a Long, and the message echoes it.
			assertThatThrownBy(() -> service.retrievePerson(service.newPersonHandleBuilder()
					.setAttribute(SharePointFieldTemplates.PERSON_ID, 404L).create()))
					.isInstanceOf(PersonNotFoundException.class).hasMessage("404 is not a valid user ID.");
			// searches that find nothing: an id that is not a number or not there, a query on a column not there
			SearchDefinition byId = service.getSearchDefinition(StandardSearchType.FORMATTED_ID);
			byId.setAttribute(ArtifactFields.PROJECT, tasks);
			// An id that is not a number gives an empty search, not an exception.
			byId.setAttribute(ArtifactFields.FORMATTED_ID, "TASK-1");
			assertThat(search(service, byId)).isEmpty();
			// A numeric id with no item behind it is empty too.
			byId.setAttribute(ArtifactFields.FORMATTED_ID, "999");
			assertThat(search(service, byId)).isEmpty();
			SearchDefinition query = service.getSearchDefinition(searchType(service, "query-search"));
			query.setAttribute(ArtifactFields.PROJECT, tasks);
			// A query on a column the list lacks gives an empty result rather than an error.
			query.setAttribute(SharePointDefineQuerySearchOperation.QUERY, "Venue eq 'Hall 7'");
			assertThat(search(service, query)).isEmpty();
		}
	}

	private static ArtifactHandle create(ArtifactService service, ArtifactSchemaScope scope, Schema schema,
			String title) {
		ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
		copy.setAttribute(field(schema, "Title"), title);
		return service.createArtifact(copy.toDelta());
	}

	/**
	 * Only the user and password are set, with no authentication settings, so the connector signs
	 * in with these.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret).create();
	}

	private static SearchType searchType(ArtifactService service, String id) {
		// orElseThrow raises NoSuchElementException if the connector offers no search type with
		// that id.
		return service.listSearchTypes().stream().filter(type -> type.getId().equals(id)).findFirst().orElseThrow();
	}

	private static List<String> labels(Schema schema) {
		List<String> labels = new ArrayList<>();
		schema.getFields().forEach(field -> labels.add(field.getLabel()));
		return labels;
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		return (Field<T>) schema.getFields().stream().filter(field -> field.getLabel().equals(label)).findFirst()
				.orElseThrow(() -> new AssertionError("No field " + label + " in " + labels(schema)));
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> results = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so every result is collected.
				return results.add(result);
			}
		});
		return results;
	}

	private static List<PersonHandle> searchPersons(ArtifactService service, Field<?> field, Object value) {
		List<PersonHandle> found = new ArrayList<>();
		service.searchPerson(service.newPersonSearchScopeBuilder().create(), field, value, new PersonHandleVisitor() {
			@Override
			public boolean accept(PersonHandle handle) {
				return found.add(handle);
			}
		});
		return found;
	}
}
