package com.selvovo.connector.servicenow.servicedesk;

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
import com.selvovo.artifacts.PersonSearchScope;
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
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskEnableCommentOptionsOperation;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskPersonSchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskRepositorySchema;
import com.selvovo.connector.servicenow.servicedesk.search.ServiceDeskSearchTypes;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.servicedesk.ServicedeskServer;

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
 * The ServiceNow connector's job against the stand-in of ServiceNow's Table and Attachment APIs.
 */
class ServiceDeskConnectorTest {

	private static final String KIND = "com.selvovo.connector.servicenow.servicedesk";
	private static final String USER = "ada.admin";
	private static final String SECRET = "s3cret";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new ServicedeskServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ValidationStatus valid = connector.getRepositoryService(repository).validate();
			// The status goes into the failure message, so a failed validation shows its cause.
			assertThat(valid.isError()).as("%s", valid).isFalse();
			RepositoryMetadata metadata = connector.getRepositoryService(repository).retrieveRepositoryMetadata();
			assertThat(metadata.getAttribute(metadata.getSchema().getFieldByIdentity("version")))
					.isEqualTo("washingtondc");
			ArtifactService service = connector.getArtifactService(repository);

			// schema scope and fields
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			Field<ValueWithLabel> typeField = scope.getSchema().getFieldChecked(ArtifactFields.TYPE);
			// Tables the tool keeps for its own schema and choice lists are not offered as types.
			// User and group tables are, labelled with their table names in parentheses.
			assertThat(service.listOptions(scope, typeField)).extracting(ValueWithLabel::getLabel)
					.contains("Incident", "Problem", "Task (task)", "User (sys_user)", "Group (sys_user_group)")
					.doesNotContain("Dictionary Entry (sys_dictionary)", "Choices (sys_choice)");
			ArtifactSchemaScope incidents = scope(service, "Incident");
			Schema creation = service.getArtifactCreationSchema(incidents);
			// Fields the server fills or keeps are absent from the creation schema: the number,
			// creation time, update count and work notes.
			assertThat(labels(creation)).contains("Caller", "Short description", "Category", "Subcategory", "State",
					"Priority", "Assigned to", "Assignment group", "Problem", "Parent")
					.doesNotContain("Number", "Created", "Updates", "Work notes");
			Schema schema = service.getArtifactSchema(incidents);
			assertThat(field(schema, "Caller").isRequired()).isTrue();
			assertThat(field(schema, "Problem").getType()).isEqualTo(ArtifactLink.class);

			// persons
			PersonHandle beth = personById(service, "beth.anglin");
			PersonHandle david = personById(service, "david.loo");
			Person person = service.retrievePerson(beth);
			assertThat(person.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Beth Anglin");
			assertThat(person.getAttribute(PersonFields.EMAIL)).isEqualTo("beth.anglin@example.com");
			assertThat(searchPersons(service, ServiceDeskPersonSchema.EMAIL, "david.loo@example.com"))
					.containsExactly(david);

			// create a problem and an incident linked to it, and retrieve the incident
			ArtifactSchemaScope problems = scope(service, "Problem");
			ArtifactWorkingCopy problemCopy = service.newArtifactWorkingCopy(problems);
			problemCopy.setAttribute(field(service.getArtifactSchema(problems), "Short description"),
					"Printers drop off the network");
			ArtifactHandle problem = service.createArtifact(problemCopy.toDelta());

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(incidents);
			copy.setAttribute(field(schema, "Caller"), beth);
			copy.setAttribute(field(schema, "Short description"), "Printer on floor 3 is offline");
			copy.setAttribute(field(schema, "Description"), "It shows no network.");
			// ValueWithLabel.create(id, label): the id, such as "2" for priority, is what the
			// server stores and what getId reads back. The label is for display.
			copy.setAttribute(field(schema, "Category"), ValueWithLabel.create("hardware", "Hardware"));
			copy.setAttribute(field(schema, "Subcategory"), ValueWithLabel.create("disk", "Disk"));
			copy.setAttribute(field(schema, "Priority"), ValueWithLabel.create("2", "2 - High"));
			// The assignment group is given by name only. An unknown name is refused, as the
			// reference test shows.
			copy.setAttribute(field(schema, "Assignment group"), ValueWithLabel.create("Network"));
			copy.setAttribute(field(schema, "Problem"), ArtifactLink.create(problem));
			copy.setAttribute(field(schema, "Parent"), ArtifactLink.create(problem));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			String sysId = handle.getAttribute(ServiceDeskFields.SYS_ID);

			Artifact incident = service.retrieveArtifact(handle);
			// Incident numbers are INC followed by seven digits.
			assertThat(incident.<String> getAttribute(field(schema, "Number"))).matches("INC\\d{7}");
			assertThat(incident.<String> getAttribute(field(schema, "Short description")))
					.isEqualTo("Printer on floor 3 is offline");
			assertThat(incident.<ValueWithLabel> getAttribute(field(schema, "State")).getLabel()).isEqualTo("New");
			assertThat(incident.<ValueWithLabel> getAttribute(field(schema, "Priority")).getId()).isEqualTo("2");
			assertThat(incident.<ValueWithLabel> getAttribute(field(schema, "Subcategory")).getLabel())
					.isEqualTo("Disk");
			assertThat(incident.<ValueWithLabel> getAttribute(field(schema, "Assignment group")).getLabel())
					.isEqualTo("Network");
			assertThat(incident.<PersonHandle> getAttribute(field(schema, "Caller"))).isEqualTo(beth);
			assertThat(incident.getAttribute(ArtifactFields.CREATOR).getAttribute(PersonFields.ID)).isEqualTo(USER);
			assertThat(incident.<ArtifactLink> getAttribute(field(schema, "Problem")).getTarget()
					.getAttribute(ServiceDeskFields.SYS_ID)).isEqualTo(problem.getAttribute(ServiceDeskFields.SYS_ID));
			assertThat(incident.<ArtifactLink> getAttribute(field(schema, "Parent")).getTarget()
					.getAttribute(ArtifactFields.TYPE).getId()).isEqualTo("problem");
			assertThat(incident.getAttribute(ArtifactFields.LOCATION).toString())
					.isEqualTo(run.url() + "/nav_to.do?uri=incident.do?sys_id=" + sysId);
			assertThat(service.listOptions(incident, field(schema, "Subcategory"))).extracting(ValueWithLabel::getId)
					.containsExactly("cpu", "disk", "other");

			// update with a private and a public comment
			ArtifactWorkingCopy change = incident.createWorkingCopy();
			change.setAttribute(field(schema, "State"), ValueWithLabel.create("2", "In Progress"));
			change.setAttribute(field(schema, "Assigned to"), david);
			// One private and one public comment. They must come back in the order added, with
			// their private flags kept and the connection user as creator.
			change.addComment(comment(service, change, "Checked the cable.", true));
			change.addComment(comment(service, change, "We are on it.", false));
			service.updateArtifact(change.toDelta());
			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.<ValueWithLabel> getAttribute(field(schema, "State")).getLabel())
					.isEqualTo("In Progress");
			assertThat(updated.<PersonHandle> getAttribute(field(schema, "Assigned to"))).isEqualTo(david);
			assertThat(updated.getRevision()).isNotEqualTo(incident.getRevision());
			List<Comment> comments = updated.getAttributeChecked(ArtifactFields.COMMENTS);
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Checked the cable.", "We are on it.");
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.PRIVATE))
					.containsExactly(true, false);
			assertThat(comments.get(0).getAttribute(CommentFields.CREATOR).getAttribute(PersonFields.ID))
					.isEqualTo(USER);

			// change search: all incidents, latest change first; changed since; a filter; the number
			SearchDefinition byType = typed(service, ServiceDeskSearchTypes.SEARCH_TYPE_BY_TYPE, "Incident");
			// The by-type search lists the latest change first. So the incident just updated must
			// come first, with the revision of that update and a handle equal to the one create
			// returned.
			assertThat(search(service, byType)).first().satisfies(found -> {
				assertThat(found.getRevision()).isEqualTo(updated.getRevision());
				Artifact again = service.retrieveArtifact(found.toHandle());
				assertThat(again.<String> getAttribute(field(schema, "Short description")))
						.isEqualTo("Printer on floor 3 is offline");
				assertThat(found.toHandle()).isEqualTo(handle);
			});
			Field<Date> modified = schema.getFieldChecked(ArtifactFields.MODIFIED);
			Date changedAt = updated.getAttributeChecked(modified);
			// The condition asks for changes strictly after the given time. One second before the
			// update's modification time must find the incident, and one second after must not.
			// For a change at 10:00:05.000 the bounds are 10:00:04.000 and 10:00:06.000. The
			// one-second margin also covers times the server keeps in whole seconds.
			assertThat(changedSince(service, incidents, new Date(changedAt.getTime() - 1000)))
					.extracting(PartialArtifact::toHandle).contains(handle);
			assertThat(changedSince(service, incidents, new Date(changedAt.getTime() + 1000))).isEmpty();
			SearchDefinition byFilter = typed(service, ServiceDeskSearchTypes.SEARCH_TYPE_BY_FILTER, "Incident");
			byFilter.setAttribute(ServiceDeskFields.FILTER,
					option(service.listOptions(byFilter, ServiceDeskFields.FILTER), "Active incidents"));
			assertThat(search(service, byFilter)).extracting(PartialArtifact::toHandle).contains(handle);
			SearchDefinition byNumber = typed(service, ServiceDeskSearchTypes.SEARCH_TYPE_BY_FORMATTED_ID,
					"Incident");
			byNumber.setAttribute(ArtifactFields.FORMATTED_ID, updated.getAttribute(ArtifactFields.FORMATTED_ID));
			assertThat(search(service, byNumber)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			// attachments
			byte[] content = "ping 10.0.0.7: timeout\n".getBytes(StandardCharsets.UTF_8);
			service.createAttachment(handle,
					service.newAttachmentBuilder(change).setAttribute(AttachmentFields.FILENAME, "ping.txt").create(),
					new ContentSource() {
						@Override
						public InputStream openStream() {
							return new ByteArrayInputStream(content);
						}
					});
			Artifact withAttachment = service.retrieveArtifact(handle);
			Attachment attachment = withAttachment.getAttributeChecked(ArtifactFields.ATTACHMENTS).get(0);
			assertThat(attachment.getAttribute(AttachmentFields.FILENAME)).isEqualTo("ping.txt");
			assertThat(attachment.getAttribute(AttachmentFields.SIZE)).isEqualTo((long) content.length);
			assertThat(attachment.getAttribute(AttachmentFields.CREATOR).getAttribute(PersonFields.ID))
					.isEqualTo(USER);
			// Adding an attachment changes the incident's revision too.
			assertThat(withAttachment.getRevision()).isNotEqualTo(updated.getRevision());
			ByteArrayOutputStream retrieved = new ByteArrayOutputStream();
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
	void followsTheToolsTablesChoicesAndReferences() throws Exception {
		try (StandInRun run = StandInRun.start(new ServicedeskServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope incidents = scope(service, "Incident");
			Schema schema = service.getArtifactSchema(incidents);
			ArtifactSchemaScope problems = scope(service, "Problem");
			Schema problemSchema = service.getArtifactSchema(problems);

			// choices: a type's own table first, else the table it extends; in the user's language only
			ArtifactWorkingCopy problemCopy = service.newArtifactWorkingCopy(problems);
			problemCopy.setAttribute(field(problemSchema, "Short description"), "Disks fill up");
			Artifact problem = service.retrieveArtifact(service.createArtifact(problemCopy.toDelta()));
			// The problem's State choices come from its own table and differ from the incident's
			// list below.
			assertThat(service.listOptions(problem, field(problemSchema, "State"))).extracting(ValueWithLabel::getLabel)
					.containsExactly("Open", "Work in Progress", "Closed Complete", "Closed Incomplete");
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(incidents);
			copy.setAttribute(field(schema, "Caller"), personById(service, USER));
			copy.setAttribute(field(schema, "Short description"), "VPN drops");
			Artifact incident = service.retrieveArtifact(service.createArtifact(copy.toDelta()));
			assertThat(service.listOptions(incident, field(schema, "State"))).extracting(ValueWithLabel::getLabel)
					.containsExactly("New", "In Progress", "On Hold", "Resolved", "Closed", "Canceled");

			// references: a group that isn't there is refused, an artifact or person that isn't there not found
			ArtifactWorkingCopy change = incident.createWorkingCopy();
			// An unknown group name is a validation failure carrying the server's message. An
			// unknown sys_id or person ID is a not-found failure instead.
			change.setAttribute(field(schema, "Assignment group"), ValueWithLabel.create("Plumbing"));
			assertThatThrownBy(() -> service.updateArtifact(change.toDelta())).isInstanceOf(ValidationException.class)
					.hasMessageContaining("references a non-existent entity with value Plumbing");
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(ServiceDeskFields.TYPE, incident.getAttribute(ServiceDeskFields.TYPE))
					.setAttribute(ServiceDeskFields.SYS_ID, "0123456789abcdef0123456789abcdef").create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);
			PersonHandle nobody = service.newPersonHandleBuilder().id("no.body").displayName("No Body").create();
			assertThatThrownBy(() -> service.retrievePerson(nobody)).isInstanceOf(PersonNotFoundException.class);
		}
	}

	@Test
	void writesAndReadsCommentsThroughTheConfiguredFields() throws Exception {
		try (StandInRun run = StandInRun.start(new ServicedeskServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			// public comments only: private ones are not written, and every entry that isn't one is private
			ArtifactRepository repository = repository(connector, run.url(), SECRET).copy()
					.setAttribute(ServiceDeskRepositorySchema.COMMENT_FIELD, "comments_and_work_notes")
					.setAttribute(ServiceDeskRepositorySchema.PUBLIC_COMMENT_CREATION_FIELD, "comments").create();
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope incidents = scope(service, "Incident");
			Schema schema = service.getArtifactSchema(incidents);
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(incidents);
			copy.setAttribute(field(schema, "Caller"), personById(service, USER));
			copy.setAttribute(field(schema, "Short description"), "Mail bounces");
			Artifact incident = service.retrieveArtifact(service.createArtifact(copy.toDelta()));
			ArtifactWorkingCopy change = incident.createWorkingCopy();
			change.addComment(comment(service, change, "Looking into it.", false));
			change.addComment(comment(service, change, "Mail server down.", true));
			service.updateArtifact(change.toDelta());
			// Only the public comment was written, through the outbound field; the private one was
			// dropped. So the list read through the inbound field holds one public entry.
			List<Comment> comments = service.retrieveArtifact(incident.toHandle())
					.getAttributeChecked(ArtifactFields.COMMENTS);
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Looking into it.");
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.PRIVATE))
					.containsExactly(false);

			// an inbound comment field without the outbound one is a wrong setting
			ArtifactRepository withoutOutbound = repository.copy()
					.setAttribute(ServiceDeskRepositorySchema.COMMENT_FIELD, null).create();
			assertThat(connector.getRepositoryService(withoutOutbound).validate().isError()).isTrue();

			// auto-detected comments with an outbound field that has no dependent fields: a schema without comments
			ArtifactRepository noDependents = repository.copy()
					.setAttribute(ServiceDeskRepositorySchema.ENABLE_COMMENTS_FIELD,
							ServiceDeskEnableCommentOptionsOperation.COMMENTS_AUTODETECTED)
					.setAttribute(ServiceDeskRepositorySchema.COMMENT_FIELD, "comments").create();
			ArtifactService autodetected = connector.getArtifactService(noDependents);
			assertThat(autodetected.getArtifactSchema(scope(autodetected, "Incident")).hasField(ArtifactFields.COMMENTS))
					.isFalse();
		}
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
	}

	/**
	 * Picks the type option by exact label. An unknown label fails the test with the labels on
	 * offer.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		Field<ValueWithLabel> typeField = scope.getSchema().getFieldChecked(ArtifactFields.TYPE);
		scope.setAttribute(typeField, option(service.listOptions(scope, typeField), type));
		return scope;
	}

	/**
	 * A search definition of the given search type, restricted to the artifact type with this
	 * label.
	 */
	private static SearchDefinition typed(ArtifactService service, com.selvovo.artifacts.SearchType searchType,
			String type) {
		SearchDefinition definition = service.getSearchDefinition(searchType);
		definition.setAttribute(ServiceDeskFields.SEARCH_TYPE,
				option(service.listOptions(definition, ServiceDeskFields.SEARCH_TYPE), type));
		return definition;
	}

	/**
	 * The first create() only serves to read the MODIFIED field of the query schema. The second
	 * builds the definition with the condition. setOnlyCondition replaces any condition already
	 * set.
	 */
	private static List<PartialArtifact> changedSince(ArtifactService service, ArtifactSchemaScope scope,
			Date since) {
		com.selvovo.artifacts.search.QueryLanguageSearchDefinitionBuilder builder = service
				.newQueryLanguageBuilder(scope);
		Field<Date> updatedOn = builder.create().getSchema().getFieldChecked(ArtifactFields.MODIFIED);
		builder.setOnlyCondition(AttributeCondition.where(updatedOn).is(ConditionOperator.GREATER_THAN, since));
		return search(service, builder.create());
	}

	private static Comment comment(ArtifactService service, ArtifactWorkingCopy copy, String text, boolean isPrivate) {
		return service.newCommentBuilder(copy).setAttribute(CommentFields.CONTENT, RichText.createTextPlain(text))
				.setAttribute(CommentFields.PRIVATE, isPrivate).create();
	}

	/**
	 * The first option with exactly this label wins, and the comparison is case-sensitive. No
	 * match throws AssertionError naming the options.
	 */
	private static ValueWithLabel option(Iterable<ValueWithLabel> options, String label) {
		for (ValueWithLabel option : options) {
			if (option.getLabel().equals(label)) {
				return option;
			}
		}
		throw new AssertionError("No option " + label + " in " + options);
	}

	private static List<String> labels(Schema schema) {
		List<String> labels = new ArrayList<>();
		schema.getFields().forEach(field -> labels.add(field.getLabel()));
		return labels;
	}

	/**
	 * Matches on the display label, not the identity. If two fields share a label, the first in
	 * schema order is returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		return (Field<T>) schema.getFields().stream().filter(field -> field.getLabel().equals(label)).findFirst()
				.orElseThrow(() -> new AssertionError("No field " + label + " in " + labels(schema)));
	}

	/**
	 * Keeps every result in delivery order. ArrayList.add always returns true, so the visitor
	 * never answers false.
	 */
	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> results = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				return results.add(result);
			}
		});
		return results;
	}

	/**
	 * The ID search must hit exactly one person.
	 */
	private static PersonHandle personById(ArtifactService service, String id) {
		List<PersonHandle> found = searchPersons(service, ServiceDeskPersonSchema.ID, id);
		assertThat(found).hasSize(1);
		return found.get(0);
	}

	private static List<PersonHandle> searchPersons(ArtifactService service, Field<?> field, Object value) {
		// A scope with no attributes set.
		PersonSearchScope scope = service.newPersonSearchScopeBuilder().create();
		List<PersonHandle> found = new ArrayList<>();
		service.searchPerson(scope, field, value, new PersonHandleVisitor() {
			@Override
			public boolean accept(PersonHandle handle) {
				// ArrayList.add always returns true, so no person is refused.
				return found.add(handle);
			}
		});
		return found;
	}
}
