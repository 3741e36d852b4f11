package com.selvovo.connector.zendesk;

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
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.zendesk.schema.ZendeskAttachmentFields;
import com.selvovo.connector.zendesk.schema.ZendeskCommentFields;
import com.selvovo.connector.zendesk.schema.ZendeskFields;
import com.selvovo.connector.zendesk.schema.ZendeskOrganizationFields;
import com.selvovo.connector.zendesk.schema.ZendeskUserFields;
import com.selvovo.connector.zendesk.search.ZendeskDefineViewSearchDefinitionOperation;
import com.selvovo.connector.zendesk.search.ZendeskListArtifactSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.zendesk.ZendeskServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Zendesk connector's job against the stand-in of Zendesk's REST API.
 */
class ZendeskConnectorTest {

	private static final String KIND = "com.selvovo.connector.zendesk";
	private static final String USER = "ada.admin@example.com";
	private static final String SECRET = "s3cret";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new ZendeskServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			// schema scope and fields
			ArtifactSchemaScope scope = scope(service, "Ticket");
			Schema creation = service.getArtifactCreationSchema(scope);
			// The labels listed must be in the creation schema, and "Legacy code" and "Group" must
			// stay out of it. The full schema below comes from a different call.
			assertThat(labels(creation)).contains("Subject", "Description", "Status", "Type", "Priority",
					"Assignee", "Product version", "Customer tier", "Escalated").doesNotContain("Legacy code", "Group");
			Schema schema = service.getArtifactSchema(scope);
			Field<ValueWithLabel> tier = field(schema, "Customer tier");

			// create and retrieve
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(field(schema, "Subject"), "Printer is on fire");
			copy.setAttribute(field(schema, "Description"), RichText.createTextPlain("Smoke rises from the printer."));
			copy.setAttribute(field(schema, "Priority"), ValueWithLabel.create("high", "High"));
			copy.setAttribute(field(schema, "Type"), ValueWithLabel.create("incident", "Incident"));
			copy.setAttribute(field(schema, "Product version"), "2.4.1");
			copy.setAttribute(tier, ValueWithLabel.create("tier_gold", "Gold"));
			copy.setAttribute(ZendeskFields.TAGS, List.of(ValueWithLabel.create("printer"), ValueWithLabel.create("fire")));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			Artifact ticket = service.retrieveArtifact(handle);
			assertThat(ticket.<String> getAttribute(field(schema, "Subject"))).isEqualTo("Printer is on fire");
			assertThat(ticket.<RichText> getAttribute(field(schema, "Description")).getContent())
					.isEqualTo("Smoke rises from the printer.");
			// Status is never set on the copy, and a new ticket reads "new".
			assertThat(ticket.<ValueWithLabel> getAttribute(field(schema, "Status")).getId()).isEqualTo("new");
			assertThat(ticket.<ValueWithLabel> getAttribute(field(schema, "Priority")).getId()).isEqualTo("high");
			assertThat(ticket.<ValueWithLabel> getAttribute(field(schema, "Type")).getId()).isEqualTo("incident");
			assertThat(ticket.<String> getAttribute(field(schema, "Product version"))).isEqualTo("2.4.1");
			assertThat(ticket.getAttribute(tier).getId()).isEqualTo("tier_gold");
			// Tags come back in any order.
			assertThat(ticket.getAttribute(ZendeskFields.TAGS)).extracting(ValueWithLabel::getId)
					.containsExactlyInAnyOrder("printer", "fire");
			// The description does not count as a comment, so a fresh ticket has none.
			assertThat(ticket.getAttribute(ZendeskFields.COMMENTS)).isEmpty();
			assertThat(service.listOptions(ticket, tier)).extracting(ValueWithLabel::getLabel).containsExactly("Gold",
					"Silver");
			// The location is the server URL, then "/agent/#/tickets/", then the ticket's id, so
			// id 7 gives "<url>/agent/#/tickets/7".
			assertThat(ticket.getAttribute(ZendeskFields.LOCATION).toString())
					.isEqualTo(run.url() + "/agent/#/tickets/" + handle.getAttribute(ZendeskFields.ID));

			// persons: the requester is the signed-in user
			PersonHandle requester = ticket.getAttributeChecked(ZendeskFields.REQUESTER);
			Person person = service.retrievePerson(requester);
			assertThat(person.getAttribute(PersonFields.EMAIL)).isEqualTo(USER);
			assertThat(person.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Ada Admin");
			Field<?> email = service.getPersonSchema().getFieldChecked(PersonFields.EMAIL);
			// "sam.support" is only part of an address, yet it finds exactly one person.
			assertThat(searchPersons(service, email, "sam.support")).hasSize(1);
			List<PersonHandle> byId = searchPersons(service, service.getPersonSchema().getFieldChecked(PersonFields.ID),
					requester.getAttribute(PersonFields.ID));
			assertThat(byId).containsExactly(requester);
			// This agent becomes the assignee, the comment author and the attachment author, and
			// each is compared against it later.
			PersonHandle agent = searchPersons(service, email, "sam.support").get(0);

			// update with a comment
			ArtifactWorkingCopy change = ticket.createWorkingCopy();
			change.setAttribute(field(schema, "Status"), ValueWithLabel.create("open", "Open"));
			change.setAttribute(field(schema, "Assignee"), agent);
			// The comment is written through the creation fields and read back through BODY,
			// AUTHOR and PRIVATE.
			change.addComment(service.newCommentBuilder(change)
					.setAttribute(ZendeskCommentFields.BODY_CREATION, RichText.createTextPlain("Extinguisher on its way."))
					.setAttribute(ZendeskCommentFields.AUTHOR_CREATION, agent)
					.setAttribute(ZendeskCommentFields.PRIVATE_CREATION, true).create());
			service.updateArtifact(change.toDelta());
			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.<ValueWithLabel> getAttribute(field(schema, "Status")).getId()).isEqualTo("open");
			assertThat(updated.<PersonHandle> getAttribute(field(schema, "Assignee"))).isEqualTo(agent);
			// Any update must change the revision, and the change searches below compare against
			// the new one.
			assertThat(updated.getRevision()).isNotEqualTo(ticket.getRevision());
			List<Comment> comments = updated.getAttributeChecked(ZendeskFields.COMMENTS);
			assertThat(comments).singleElement().satisfies(comment -> {
				assertThat(comment.getAttribute(ZendeskCommentFields.BODY).getContent())
						.isEqualTo("Extinguisher on its way.");
				assertThat(comment.getAttribute(ZendeskCommentFields.AUTHOR)).isEqualTo(agent);
				assertThat(comment.getAttribute(ZendeskCommentFields.PRIVATE)).isTrue();
			});

			// change search: all tickets, latest change first; a view; the formatted id
			SearchDefinition all = service
					.getSearchDefinition(ZendeskListArtifactSearchTypesOperation.SEARCH_TYPE_ALL);
			all.setAttribute(ArtifactFields.TYPE, ValueWithLabel.create("Ticket"));
			// Only the first result is checked. The updated ticket must lead, carrying the
			// revision seen after the update.
			assertThat(search(service, all)).first().satisfies(found -> {
				assertThat(found.toHandle().getAttribute(ZendeskFields.ID)).isEqualTo(handle.getAttribute(ZendeskFields.ID));
				assertThat(found.getRevision()).isEqualTo(updated.getRevision());
			});
			SearchDefinition view = service
					.getSearchDefinition(ZendeskListArtifactSearchTypesOperation.SEARCH_TYPE_VIEW);
			view.setAttribute(ArtifactFields.TYPE, ValueWithLabel.create("Ticket"));
			ValueWithLabel unsolved = option(service.listOptions(view, ZendeskDefineViewSearchDefinitionOperation.VIEW),
					"All unsolved tickets");
			view.setAttribute(ZendeskDefineViewSearchDefinitionOperation.VIEW, unsolved);
			// The view is picked by its label. The ticket, now open, must be among its results,
			// which may also hold others.
			assertThat(search(service, view)).extracting(PartialArtifact::toHandle).contains(handle);
			SearchDefinition byFormattedId = service.getSearchDefinition(StandardSearchType.FORMATTED_ID);
			byFormattedId.setAttribute(ArtifactFields.TYPE, ValueWithLabel.create("Ticket"));
			byFormattedId.setAttribute(ArtifactFields.FORMATTED_ID, updated.getAttribute(ZendeskFields.FORMATTED_ID));
			assertThat(search(service, byFormattedId)).singleElement()
					.satisfies(found -> assertThat(found.toHandle()).isEqualTo(handle));

			// attachments
			byte[] content = "smoke,flames\n1,2\n".getBytes(StandardCharsets.UTF_8);
			Attachment upload = service.newAttachmentBuilder(change)
					.setAttribute(ZendeskAttachmentFields.FILENAME_CREATION, "readings.csv")
					.setAttribute(ZendeskAttachmentFields.AUTHOR_CREATION, agent).create();
			// Each openStream call builds a new stream over the same bytes, so the content can be
			// read more than once.
			service.createAttachment(handle, upload, new ContentSource() {
				@Override
				public InputStream openStream() {
					return new ByteArrayInputStream(content);
				}
			});
			Artifact withAttachment = service.retrieveArtifact(handle);
			Attachment attachment = withAttachment.getAttributeChecked(ZendeskFields.ATTACHMENTS).get(0);
			assertThat(attachment.getAttribute(ZendeskAttachmentFields.FILENAME)).isEqualTo("readings.csv");
			// The size is the byte count of the upload. "smoke,flames\n1,2\n" is 12 + 1 + 3 + 1 =
			// 17 bytes in UTF-8.
			assertThat(attachment.getAttribute(ZendeskAttachmentFields.SIZE)).isEqualTo((long) content.length);
			assertThat(attachment.getAttribute(ZendeskAttachmentFields.AUTHOR)).isEqualTo(agent);
			// Uploading an attachment adds a comment of its own. That comment comes last and is
			// both synthetic and private.
			assertThat(withAttachment.getAttributeChecked(ZendeskFields.COMMENTS)).last().satisfies(comment -> {
				assertThat(comment.getAttribute(ZendeskCommentFields.SYNTHETIC)).as("synthetic").isTrue();
				assertThat(comment.getAttribute(ZendeskCommentFields.PRIVATE)).as("private").isTrue();
			});
			ByteArrayOutputStream retrieved = new ByteArrayOutputStream();
			// The sink hands back the same buffer on every call, so everything written ends up in
			// one array.
			service.retrieveAttachment(attachment.toHandle(), new ContentSink() {
				@Override
				public OutputStream openStream() {
					return retrieved;
				}
			});
			assertThat(retrieved.toByteArray()).isEqualTo(content);

			// links: a user whose default organization is a new organization
			ArtifactSchemaScope organizations = scope(service, "Organization");
			ArtifactWorkingCopy organizationCopy = service.newArtifactWorkingCopy(organizations);
			organizationCopy.setAttribute(ZendeskOrganizationFields.NAME, "Fire Brigade");
			organizationCopy.setAttribute(ZendeskOrganizationFields.NOTES, "Comes quickly");
			ArtifactHandle organization = service.createArtifact(organizationCopy.toDelta());
			ArtifactSchemaScope users = scope(service, "User");
			ArtifactWorkingCopy userCopy = service.newArtifactWorkingCopy(users);
			userCopy.setAttribute(ZendeskUserFields.NAME, "Frank Firefighter");
			// The organization is created first because the link needs its handle.
			userCopy.setAttribute(ZendeskUserFields.DEFAULT_ORGANIZATION, ArtifactLink.create(organization));
			ArtifactHandle user = service.createArtifact(userCopy.toDelta());
			Artifact userArtifact = service.retrieveArtifact(user);
			assertThat(userArtifact.getAttribute(ZendeskUserFields.NAME)).isEqualTo("Frank Firefighter");
			assertThat(userArtifact.getAttributeChecked(ZendeskUserFields.DEFAULT_ORGANIZATION).getTarget()
					.getAttribute(ZendeskFields.ID)).isEqualTo(organization.getAttribute(ZendeskFields.ID));
			ArtifactWorkingCopy userChange = userArtifact.createWorkingCopy();
			userChange.setAttribute(ZendeskUserFields.ALIAS, "Frankie");
			// Only the user's alias changes, and the organization's notes, read afterwards, stay
			// as created.
			service.updateArtifact(userChange.toDelta());
			assertThat(service.retrieveArtifact(user).getAttribute(ZendeskUserFields.ALIAS)).isEqualTo("Frankie");
			Artifact organizationArtifact = service.retrieveArtifact(organization);
			assertThat(organizationArtifact.getAttribute(ZendeskOrganizationFields.NOTES)).isEqualTo("Comes quickly");
			// The "all" definition is reused, with its type switched to reach organizations and
			// then users.
			all.setAttribute(ArtifactFields.TYPE, ValueWithLabel.create("Organization"));
			assertThat(search(service, all)).extracting(PartialArtifact::toHandle).contains(organization);
			all.setAttribute(ArtifactFields.TYPE, ValueWithLabel.create("User"));
			assertThat(search(service, all)).extracting(PartialArtifact::toHandle).contains(user);

			// a wrong secret: the connector's refusal
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			// With the wrong secret, validate reports the failure in its status instead of
			// throwing.
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class);
		}
	}

	@Test
	void listsTicketOptionsInTheConnectorsOrder() throws Exception {
		try (StandInRun run = StandInRun.start(new ZendeskServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ArtifactSchemaScope scope = scope(service, "Ticket");
			Schema schema = service.getArtifactSchema(scope);
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(field(schema, "Description"), RichText.createTextPlain("Paper jam"));
			copy.setAttribute(ZendeskFields.TAGS, List.of(ValueWithLabel.create("paper"), ValueWithLabel.create("jam")));
			Artifact ticket = service.retrieveArtifact(service.createArtifact(copy.toDelta()));

			assertThat(service.listOptions(ticket, field(schema, "Status"))).extracting(ValueWithLabel::getId)
					.containsExactly("new", "open", "pending", "hold", "solved", "closed");
			assertThat(service.listOptions(ticket, field(schema, "Priority"))).extracting(ValueWithLabel::getId)
					.containsExactly("urgent", "high", "normal", "low");
			assertThat(service.listOptions(ticket, field(schema, "Type"))).extracting(ValueWithLabel::getId)
					.containsExactly("question", "incident", "problem", "task");
			assertThat(service.listOptions(ticket, ZendeskFields.TAGS)).extracting(ValueWithLabel::getId)
					.contains("jam", "paper").isSorted();
		}
	}

	@Test
	void turnsTheToolsErrorsIntoTheConnectorsExceptions() throws Exception {
		try (StandInRun run = StandInRun.start(new ZendeskServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = scope(service, "Ticket");
			Schema schema = service.getArtifactSchema(scope);

			// An unknown id throws ArtifactNotFoundException for tickets and users alike. For
			// users the message is exactly "User not found.", while a person search by that id
			// returns nothing.
			assertThatThrownBy(() -> service.retrieveArtifact(handle(connector, repository, "Ticket", 999999L)))
					.isInstanceOf(ArtifactNotFoundException.class);
			assertThatThrownBy(() -> service.retrieveArtifact(handle(connector, repository, "User", 999999L)))
					.isInstanceOf(ArtifactNotFoundException.class).hasMessage("User not found.");
			assertThat(searchPersons(service, service.getPersonSchema().getFieldChecked(PersonFields.ID), "999999"))
					.isEmpty();

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(field(schema, "Description"), RichText.createTextPlain("Toner low"));
			// "tier_bronze" is not among the tier options, which read "Gold" and "Silver".
			// Creation fails with the tool's field error carried in the message.
			copy.setAttribute(field(schema, "Customer tier"), ValueWithLabel.create("tier_bronze"));
			assertThatThrownBy(() -> service.createArtifact(copy.toDelta())).isInstanceOf(ConnectorException.class)
					.hasMessageContaining("[custom_fields] - Customer tier: tier_bronze is not a valid option");

			ArtifactWorkingCopy user = service.newArtifactWorkingCopy(scope(service, "User"));
			user.setAttribute(ZendeskUserFields.NAME, "Olga Orphan");
			user.setAttribute(ZendeskUserFields.DEFAULT_ORGANIZATION,
					ArtifactLink.create(handle(connector, repository, "Organization", 999999L)));
			// A link to an organization that does not exist fails with
			// LinkedArtifactNotFoundException when the user is created.
			assertThatThrownBy(() -> service.createArtifact(user.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class);

			SearchDefinition view = service
					.getSearchDefinition(ZendeskListArtifactSearchTypesOperation.SEARCH_TYPE_VIEW);
			view.setAttribute(ArtifactFields.TYPE, ValueWithLabel.create("Ticket"));
			view.setAttribute(ZendeskDefineViewSearchDefinitionOperation.VIEW, ValueWithLabel.create("999999"));
			// An unknown view id fails only when the search runs, as a ConnectorException whose
			// message starts with "View-based query failed".
			assertThatThrownBy(() -> search(service, view)).isInstanceOf(ConnectorException.class)
					.hasMessageStartingWith("View-based query failed");
		}
	}

	private static ArtifactHandle handle(ArtifactConnector connector, ArtifactRepository repository, String type,
			long id) {
		return ArtifactHandle.builder(connector, repository).setAttribute(ArtifactFields.TYPE, ValueWithLabel.create(type))
				.setAttribute(ZendeskFields.ID, id).create();
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		// Every repository here allows an insecure connection, including the wrong-secret one, so
		// only the secret differs between them.
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
	}

	private static ArtifactSchemaScope scope(ArtifactService service, String type) {
		// This picks the type option by exact label. An unknown type fails the test with an
		// AssertionError listing the options.
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		Field<ValueWithLabel> typeField = scope.getSchema().getFieldChecked(ArtifactFields.TYPE);
		scope.setAttribute(typeField, option(service.listOptions(scope, typeField), type));
		return scope;
	}

	private static ValueWithLabel option(Iterable<ValueWithLabel> options, String label) {
		for (ValueWithLabel option : options) {
			// The match is exact and case-sensitive, and the first option wins if labels repeat.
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

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		// Fields are looked up by label, not identity. The first field with that label wins, and a
		// missing one fails with the labels present.
		return (Field<T>) schema.getFields().stream().filter(field -> field.getLabel().equals(label)).findFirst()
				.orElseThrow(() -> new AssertionError("No field " + label + " in " + labels(schema)));
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> results = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so every result is accepted and kept in
				// arrival order.
				return results.add(result);
			}
		});
		return results;
	}

	private static List<PersonHandle> searchPersons(ArtifactService service, Field<?> field, Object value) {
		PersonSearchScope scope = service.newPersonSearchScopeBuilder().create();
		List<PersonHandle> found = new ArrayList<>();
		service.searchPerson(scope, field, value, new PersonHandleVisitor() {
			@Override
			public boolean accept(PersonHandle handle) {
				// Every person handle found is accepted and kept in arrival order.
				return found.add(handle);
			}
		});
		return found;
	}
}
