package com.selvovo.connector.mozilla.bugzilla;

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
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.repository.authentication.BugzillaAuthenticationSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactCreationSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaAttachmentCreationSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaPersonSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaTransitionBuilder;
import com.selvovo.connector.mozilla.bugzilla.search.BugzillaFormattedIdSearchDefinition;
import com.selvovo.connector.mozilla.bugzilla.search.BugzillaRecentlyModifiedSearchDefinition;
import com.selvovo.connector.mozilla.bugzilla.search.BugzillaSearchTypes;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.bugzilla.BugzillaServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Bugzilla connector's job, run through the SDK against the stand-in of Bugzilla's REST API.
 */
class BugzillaConnectorTest {

	/**
	 * Connector kind id that the registry resolves to the Bugzilla connector at each test's start.
	 */
	private static final String KIND = "com.selvovo.connector.mozilla.bugzilla";
	private static final String USER = "reporter@example.com";
	private static final String SECRET = "stand-in-api-key-83";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new BugzillaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);

			// validate() reports failure in its status instead of throwing, which is why the
			// wrong-key check further down reads isError() too.
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			assertThat(connector.getRepositoryService(repository).retrieveRepositoryMetadata()
					.getAttribute(RepositoryMetadataFields.VERSION)).isNotEmpty();

			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			// The type must be set on the scope before the schemas are asked for. "bug" is looked
			// up by option id in the scope's own type field.
			scope.setAttribute(ArtifactFields.TYPE, service.listOptions(scope, scopeType(scope)).getValueById("bug"));
			Schema schema = service.getArtifactSchema(scope);
			// Custom fields are reached only by identity: cf_customer is in the full schema, while
			// cf_shipped is left out of the creation schema.
			assertThat(schema.getFieldByIdentity("cf_customer")).isNotNull();
			assertThat(schema.getFieldByIdentity("whiteboard")).isNotNull();
			Schema creation = service.getArtifactCreationSchema(scope);
			assertThat(creation.getFieldByIdentity("cf_shipped")).isNull();

			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
					repository.toHandle());
			// The product is set first and kept, since listOptions gets the copy as it stands; it
			// is reused for the status options and the change search.
			ValueWithLabel product = option(service, copy, BugzillaArtifactCreationSchema.PRODUCT, "Hub");
			copy.setAttribute(BugzillaArtifactCreationSchema.PRODUCT, product);
			copy.setAttribute(BugzillaArtifactCreationSchema.PRODUCT_COMPONENT,
					option(service, copy, BugzillaArtifactCreationSchema.PRODUCT_COMPONENT, "Backend"));
			copy.setAttribute(BugzillaArtifactCreationSchema.PRODUCT_VERSION,
					option(service, copy, BugzillaArtifactCreationSchema.PRODUCT_VERSION, "1.0"));
			copy.setAttribute(BugzillaArtifactCreationSchema.SUMMARY, "Sync stops at midnight");
			copy.setAttribute(BugzillaArtifactCreationSchema.DESCRIPTION, "Steps: wait for midnight.");
			copy.setAttribute(BugzillaArtifactCreationSchema.SEVERITY,
					option(service, copy, BugzillaArtifactCreationSchema.SEVERITY, "major"));
			// These two fields are set by identity through setByIdentity, which resolves the
			// option against this copy.
			setByIdentity(service, copy, "op_sys", "Linux");
			setByIdentity(service, copy, "platform", "PC");
			copy.setAttribute(BugzillaArtifactCreationSchema.KEYWORDS,
					List.of(option(service, copy, BugzillaArtifactCreationSchema.KEYWORDS, "crash")));
			// The custom field comes back as Field<?>; the cast lets a String be set, and the same
			// field object reads the value back later.
			@SuppressWarnings("unchecked")
			Field<String> customer = (Field<String>) copy.getSchema().getFieldByIdentity("cf_customer");
			copy.setAttribute(customer, "ACME");

			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			Artifact artifact = service.retrieveArtifact(handle);

			assertThat(artifact.getAttribute(BugzillaArtifactSchema.SUMMARY)).isEqualTo("Sync stops at midnight");
			assertThat(artifact.getAttribute(BugzillaArtifactSchema.DESCRIPTION)).isEqualTo("Steps: wait for midnight.");
			assertThat(artifact.getAttribute(BugzillaArtifactSchema.PRODUCT).getLabel()).isEqualTo("Hub");
			assertThat(artifact.getAttribute(BugzillaArtifactSchema.PRODUCT_COMPONENT).getId()).isEqualTo("Backend");
			assertThat(artifact.getAttribute(BugzillaArtifactSchema.STATUS).getId()).isEqualTo("UNCONFIRMED");
			assertThat(artifact.getAttribute(BugzillaArtifactSchema.KEYWORDS)).extracting(ValueWithLabel::getId)
					.containsExactly("crash");
			assertThat(artifact.getAttribute(customer)).isEqualTo("ACME");
			// The location is derived from the repository URL and the numeric id, e.g.
			// <url>/show_bug.cgi?id=1 for bug 1.
			assertThat(artifact.getAttribute(BugzillaArtifactSchema.LOCATION).toString())
					.isEqualTo(run.url() + "/show_bug.cgi?id=" + handle.getAttribute(BugzillaArtifactSchema.ID));
			// The creator is the account the API key belongs to, and the person id is its e-mail
			// address.
			assertThat(artifact.getAttribute(BugzillaArtifactSchema.CREATOR).getAttribute(PersonFields.ID)).isEqualTo(USER);
			Person creator = service.retrievePerson(artifact.getAttribute(BugzillaArtifactSchema.CREATOR));
			assertThat(creator.getAttribute(BugzillaPersonSchema.EMAIL)).isEqualTo(USER);

			// a new bug takes the statuses that the workflow allows at the start
			ArtifactWorkingCopy next = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
					repository.toHandle());
			// Only the product is set, so the status options are those open to a bug that has no
			// status yet, in this order.
			next.setAttribute(BugzillaArtifactCreationSchema.PRODUCT, product);
			assertThat(service.listOptions(next, BugzillaArtifactCreationSchema.STATUS)).extracting(ValueWithLabel::getId)
					.containsExactly("UNCONFIRMED", "CONFIRMED", "IN_PROGRESS");

			// a second bug, which the first blocks: a link
			ArtifactHandle secondHandle = newBug(service, scope, "Screen shows an old sync time");

			ArtifactWorkingCopy update = artifact.createWorkingCopy();
			update.setAttribute(BugzillaArtifactSchema.SUMMARY, "Sync stops at midnight UTC");
			// Setting BLOCKS on the first bug is enough: the second bug later shows the first in
			// DEPENDS_ON.
			update.setAttribute(BugzillaArtifactSchema.BLOCKS, List.of(ArtifactLink.create(secondHandle)));
			// Two comments in one update must come back in the order they were added.
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Seen again today."))
					.create());
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("And yesterday."))
					.create());
			service.updateArtifact(update.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(BugzillaArtifactSchema.SUMMARY)).isEqualTo("Sync stops at midnight UTC");
			assertThat(updated.getAttribute(BugzillaArtifactSchema.BLOCKS)).extracting(
					link -> link.getTarget().getAttribute(BugzillaArtifactSchema.ID))
					.containsExactly(secondHandle.getAttribute(BugzillaArtifactSchema.ID));
			assertThat(updated.getAttribute(BugzillaArtifactSchema.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Seen again today.", "And yesterday.");
			// Equal is accepted, so the check holds even when both changes fall on the same
			// timestamp.
			assertThat(updated.getAttribute(BugzillaArtifactSchema.LAST_CHANGE_TIME))
					.isAfterOrEqualTo(artifact.getAttribute(BugzillaArtifactSchema.LAST_CHANGE_TIME));
			assertThat(service.retrieveArtifact(secondHandle).getAttribute(BugzillaArtifactSchema.DEPENDS_ON))
					.extracting(link -> link.getTarget().getAttribute(BugzillaArtifactSchema.ID))
					.containsExactly(handle.getAttribute(BugzillaArtifactSchema.ID));

			// attachments
			ArtifactWorkingCopy forAttachment = updated.createWorkingCopy();
			Attachment attachment = service.newAttachmentBuilder(forAttachment)
					.setAttribute(BugzillaAttachmentCreationSchema.FILE_NAME, "sync.log")
					.setAttribute(BugzillaAttachmentCreationSchema.SUMMARY, "Log of the night")
					.create();
			// The content is UTF-8 text, read back below through a byte buffer and compared as a
			// UTF-8 string.
			service.createAttachment(handle, attachment, source("00:00 sync stopped\n"));
			Artifact withAttachment = service.retrieveArtifact(handle);
			List<Attachment> attachments = withAttachment.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("sync.log");
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(content));
			assertThat(content.toString(StandardCharsets.UTF_8)).isEqualTo("00:00 sync stopped\n");
			// Adding the attachment also adds exactly one synthetic comment; the two comments
			// written earlier are not synthetic.
			assertThat(withAttachment.getAttribute(BugzillaArtifactSchema.COMMENTS)).filteredOn(Comment::isSynthetic)
					.hasSize(1);

			// change search: bugs of the product changed in the last 24 hours, newest first; and by formatted id
			SearchDefinition recent = service.getSearchDefinition(BugzillaSearchTypes.RECENTLY_MODIFIED);
			// The same product option as at creation, so both bugs made in this test match the
			// filter.
			recent.setAttribute(BugzillaRecentlyModifiedSearchDefinition.PRODUCT, product);
			recent.setAttribute(BugzillaRecentlyModifiedSearchDefinition.LAST_MODIFIED,
					service.listOptions(recent, BugzillaRecentlyModifiedSearchDefinition.LAST_MODIFIED).getValueById("1"));
			// startsWith rather than containsExactly: the first bug was changed last, so it leads.
			// Other bugs of the product may follow.
			assertThat(search(service, recent)).extracting(result -> result.getAttribute(ArtifactFields.SUMMARY))
					.startsWith("Sync stops at midnight UTC", "Screen shows an old sync time");
			// The formatted id is the bug's numeric id as a decimal string.
			SearchDefinition byId = service.getSearchDefinition(BugzillaSearchTypes.FORMATTED_ID);
			byId.setAttribute(BugzillaFormattedIdSearchDefinition.FORMATTED_ID,
					String.valueOf(secondHandle.getAttribute(BugzillaArtifactSchema.ID)));
			assertThat(search(service, byId)).extracting(result -> result.getAttribute(ArtifactFields.SUMMARY))
					.containsExactly("Screen shows an old sync time");

			// persons
			List<PersonHandle> found = new ArrayList<>();
			service.searchPerson(service.newPersonSearchScopeBuilder().create(), BugzillaPersonSchema.NAME, "dana",
					new PersonHandleVisitor() {
						@Override
						public boolean accept(PersonHandle person) {
							// ArrayList.add always returns true, so every handle the search offers
							// is accepted.
							return found.add(person);
						}
					});
			assertThat(found).extracting(person -> person.getAttribute(PersonFields.ID)).containsExactly("dana@example.com");

			// transitions: resolve the bug
			Transition resolve = service.listTransitions(withAttachment).stream()
					.filter(transition -> transition.getId().equals("RESOLVED")).findFirst().orElseThrow();
			// copy() yields a builder, so the resolution is set on it and not on the listed
			// transition.
			service.performTransition(handle, resolve.copy()
					.setAttribute(BugzillaTransitionBuilder.STATUS_RESOLUTION, service.listOptions(resolve,
							BugzillaTransitionBuilder.STATUS_RESOLUTION).getValueById("FIXED"))
					.toDelta());
			Artifact resolved = service.retrieveArtifact(handle);
			assertThat(resolved.getAttribute(BugzillaArtifactSchema.STATUS).getId()).isEqualTo("RESOLVED");
			assertThat(resolved.getAttribute(BugzillaArtifactSchema.STATUS_RESOLUTION).getId()).isEqualTo("FIXED");

			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(BugzillaArtifactSchema.ID, 999_999L).create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("Bug #999999 does not exist.");

			ArtifactRepository wrongKey = repository(connector, run.url(), "wrong-key");
			assertThat(connector.getRepositoryService(wrongKey).validate().isError()).isTrue();
			assertThatThrownBy(() -> connector.getArtifactService(wrongKey).retrieveArtifact(handle))
					.isInstanceOf(AuthenticationFailedException.class).hasMessageContaining("API key");
		}
	}

	/**
	 * Actual time goes to the tool as the work time added since the last read; the tool's errors become the
	 * connector's: a missing linked bug, an unknown user, a value the tool doesn't know.
	 */
	@Test
	void sendsWorkTimeAsAnIncrementAndReportsTheToolsErrors() throws Exception {
		try (StandInRun run = StandInRun.start(new BugzillaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			scope.setAttribute(ArtifactFields.TYPE, service.listOptions(scope, scopeType(scope)).getValueById("bug"));
			ArtifactHandle handle = newBug(service, scope, "Export is slow");

			// Each round reads the bug afresh, so the tool gets the time added since that read:
			// 2.5, then 4.0 - 2.5 = 1.5. The total reads back as 4.0.
			for (double actualTime : new double[] { 2.5, 4.0 }) {
				ArtifactWorkingCopy worked = service.retrieveArtifact(handle).createWorkingCopy();
				worked.setAttribute(BugzillaArtifactSchema.ACTUAL_TIME, actualTime);
				service.updateArtifact(worked.toDelta());
			}
			Artifact bug = service.retrieveArtifact(handle);
			assertThat(bug.getAttribute(BugzillaArtifactSchema.ACTUAL_TIME)).isEqualTo(4.0);

			ArtifactWorkingCopy linked = bug.createWorkingCopy();
			// A link to a bug that does not exist becomes LinkedArtifactNotFoundException,
			// carrying the tool's bug number.
			linked.setAttribute(BugzillaArtifactSchema.DEPENDS_ON, List.of(ArtifactLink.create(ArtifactHandle
					.builder(connector, service.getRepository()).setAttribute(BugzillaArtifactSchema.ID, 999_999L)
					.create())));
			assertThatThrownBy(() -> service.updateArtifact(linked.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class).hasMessageContaining("Bug #999999");

			assertThatThrownBy(() -> service.retrievePerson(service.newPersonHandleBuilder()
					.id("nobody@example.com").create())).isInstanceOf(PersonNotFoundException.class);

			ArtifactWorkingCopy invalid = bug.createWorkingCopy();
			// A priority outside the tool's values surfaces as a plain ConnectorException that
			// starts with the tool's own message.
			invalid.setAttribute(BugzillaArtifactSchema.PRIORITY, ValueWithLabel.create("Urgent"));
			assertThatThrownBy(() -> service.updateArtifact(invalid.toDelta())).isInstanceOf(ConnectorException.class)
					.hasMessageStartingWith("Invalid field value submitted");
		}
	}

	/**
	 * A new bug of the product Hub, component Frontend, created through the connector's creation schema.
	 */
	private static ArtifactHandle newBug(ArtifactService service, ArtifactSchemaScope scope, String summary) {
		// The creation schema comes from the scope, which must already carry the type "bug".
		ArtifactWorkingCopy copy = new ArtifactWorkingCopy(service.getArtifactCreationSchema(scope), scope,
				service.getConnector().getArtifactHandleSchema(), service.getRepository().toHandle());
		copy.setAttribute(BugzillaArtifactCreationSchema.PRODUCT,
				option(service, copy, BugzillaArtifactCreationSchema.PRODUCT, "Hub"));
		copy.setAttribute(BugzillaArtifactCreationSchema.PRODUCT_COMPONENT,
				option(service, copy, BugzillaArtifactCreationSchema.PRODUCT_COMPONENT, "Frontend"));
		copy.setAttribute(BugzillaArtifactCreationSchema.PRODUCT_VERSION,
				option(service, copy, BugzillaArtifactCreationSchema.PRODUCT_VERSION, "unspecified"));
		copy.setAttribute(BugzillaArtifactCreationSchema.SUMMARY, summary);
		copy.setAttribute(BugzillaArtifactCreationSchema.DESCRIPTION, "Seen by a customer.");
		setByIdentity(service, copy, "op_sys", "All");
		setByIdentity(service, copy, "platform", "All");
		return service.createArtifact(copy.toDelta());
	}

	/**
	 * The API key goes into the default authenticator's settings, and the repository is copied to
	 * carry them.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String apiKey) {
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url).create();
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(BugzillaAuthenticationSchema.API_KEY, apiKey);
		return bare.copy().authenticationSettings(settings.create())
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, url.startsWith("https"))
				.create();
	}

	private static Field<ValueWithLabel> scopeType(ArtifactSchemaScope scope) {
		return scope.getSchema().getField(ArtifactFields.TYPE);
	}

	/**
	 * Tries the option id first and falls back to the unique label, so callers may pass either,
	 * e.g. "Hub".
	 */
	private static ValueWithLabel option(ArtifactService service, ArtifactWorkingCopy copy, Field<?> field,
			String idOrLabel) {
		Options options = service.listOptions(copy, field);
		ValueWithLabel value = options.getValueById(idOrLabel);
		return value != null ? value : options.getUniqueValueByLabel(idOrLabel);
	}

	@SuppressWarnings("unchecked")
	private static void setByIdentity(ArtifactService service, ArtifactWorkingCopy copy, String identity, String id) {
		// Assumes the field found by this identity holds a ValueWithLabel.
		Field<ValueWithLabel> field = (Field<ValueWithLabel>) copy.getSchema().getFieldByIdentity(identity);
		copy.setAttribute(field, option(service, copy, field, id));
	}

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
	 * Each openStream call returns a new stream over the same bytes, so the content can be read
	 * more than once.
	 */
	private static ContentSource source(String text) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	/**
	 * Every openStream call returns the same buffer, so repeated writes append to it.
	 */
	private static ContentSink sink(ByteArrayOutputStream content) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				return content;
			}
		};
	}
}
