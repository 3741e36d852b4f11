package com.selvovo.connector.trello;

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
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.trello.authentication.TrelloAuthenticationSchema;
import com.selvovo.connector.trello.options.TrelloListTypesOperation;
import com.selvovo.connector.trello.schema.TrelloArtifactHandleSchema;
import com.selvovo.connector.trello.schema.TrelloArtifactSchema;
import com.selvovo.connector.trello.schema.TrelloArtifactSchemaScope;
import com.selvovo.connector.trello.schema.TrelloFieldTemplates;
import com.selvovo.connector.trello.schema.TrelloPersonSchema;
import com.selvovo.connector.trello.search.TrelloFormattedIdSearchDefinition;
import com.selvovo.connector.trello.search.TrelloListSearchTypesOperation;
import com.selvovo.connector.trello.search.TrelloSearchByBoardDefinition;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.trello.TrelloServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Trello connector's job run through the SDK against the stand-in of Trello's REST API.
 */
class TrelloConnectorTest {

	private static final String KIND = "com.selvovo.connector.trello";
	/**
	 * This is the API key, not a username. repository() sends it as the key along with the token.
	 */
	private static final String USER = "f3a9c1d2e4b5a6978877665544332211";
	private static final String SECRET = "token-0123456789abcdef";

	@Test
	void cardJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new TrelloServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			ValueWithLabel board = service.listOptions(scope, TrelloArtifactSchemaScope.BOARD)
					.getUniqueValueByLabelChecked("Development");
			scope.setAttribute(TrelloArtifactSchemaScope.BOARD, board);
			// The board is set before the type, since the board's options were listed against this
			// scope.
			scope.setAttribute(TrelloArtifactSchemaScope.TYPE, TrelloListTypesOperation.CARD);
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Name", "List", "Customer",
					"Estimate", "Approved", "Deadline", "Priority", "Children");

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			// Options are listed against the card being built, so the lists and labels are those
			// of the chosen board.
			ValueWithLabel toDo = service.listOptions(copy.toArtifact(), TrelloArtifactSchema.LIST)
					.getUniqueValueByLabelChecked("To Do");
			ValueWithLabel bug = service.listOptions(copy.toArtifact(), TrelloArtifactSchema.LABELS)
					.getUniqueValueByLabelChecked("Bug");
			PersonHandle alice = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					TrelloPersonSchema.USERNAME, "alice");
			copy.setAttribute(TrelloArtifactSchema.NAME, "Checkout fails");
			copy.setAttribute(TrelloArtifactSchema.DESCRIPTION, RichText.createTextPlain("Pay button does nothing"));
			copy.setAttribute(TrelloArtifactSchema.LIST, toDo);
			copy.setAttribute(TrelloArtifactSchema.LABELS, List.of(bug));
			copy.setAttribute(TrelloArtifactSchema.MEMBERS, List.of(alice));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			// The same copy is reused. Each call creates a new card with the same list, labels and
			// members, and only the name changes, giving three cards.
			ArtifactHandle related = service.createArtifact(
					copy.setAttribute(TrelloArtifactSchema.NAME, "Payment provider timeout").toDelta());
			ArtifactHandle child = service.createArtifact(
					copy.setAttribute(TrelloArtifactSchema.NAME, "Safari button styles").toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(TrelloArtifactSchema.NAME)).isEqualTo("Checkout fails");
			assertThat(created.getAttribute(TrelloArtifactSchema.DESCRIPTION).getContent())
					.isEqualTo("Pay button does nothing");
			assertThat(created.getAttribute(TrelloArtifactSchema.LIST).getId()).isEqualTo(toDo.getId());
			assertThat(created.getAttribute(TrelloArtifactSchema.LABELS)).containsExactly(bug);
			assertThat(created.getAttribute(TrelloArtifactSchema.MEMBERS)).containsExactly(alice);
			// The formatted id is the card's number on the board, digits only.
			assertThat(created.getAttribute(TrelloArtifactSchema.FORMATTED_ID)).containsOnlyDigits();

			ArtifactWorkingCopy update = created.createWorkingCopy();
			Field<Double> estimate = customField(schema, "Estimate");
			Field<ValueWithLabel> priority = customField(schema, "Priority");
			Field<Boolean> approved = customField(schema, "Approved");
			Field<Date> deadline = customField(schema, "Deadline");
			// Given in UTC. The equality check below requires the deadline to come back as the
			// same instant.
			Date friday = Date.from(Instant.parse("2030-05-17T16:00:00Z"));
			Field<List<ArtifactLink>> children = schema.getFieldChecked(TrelloFieldTemplates.CHILDREN);
			ValueWithLabel high = service.listOptions(created, priority).getUniqueValueByLabelChecked("High");
			update.setAttribute(TrelloArtifactSchema.NAME, "Checkout fails on Safari");
			update.setAttribute(estimate, 3.5);
			update.setAttribute(priority, high);
			update.setAttribute(approved, true);
			update.setAttribute(deadline, friday);
			// Two comments, whose order must survive the round trip.
			for (String comment : List.of("Seen twice", "Also on iPad")) {
				update.addComment(service.newCommentBuilder(update)
						.setAttribute(CommentFields.CONTENT, RichText.createTextPlain(comment)).create());
			}
			// This link has the label "Logs". In the other test a link without a label reads back
			// with its URL as its label.
			update.setAttribute(TrelloArtifactSchema.LINKS, List.of(service.newWebLinkBuilder(update,
					TrelloArtifactSchema.LINKS).setLocation(URI.create("https://example.com/logs/1")).setLabel("Logs")
					.create()));
			update.setAttribute(TrelloArtifactSchema.RELATED_TO, List.of(ArtifactLink.create(related)));
			update.setAttribute(children, List.of(ArtifactLink.create(child)));
			service.updateArtifact(update.toDelta());
			byte[] content = "stack trace".getBytes(StandardCharsets.UTF_8);
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "trace.txt")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create(), source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(TrelloArtifactSchema.NAME)).isEqualTo("Checkout fails on Safari");
			assertThat(updated.getAttribute(estimate)).isEqualTo(3.5);
			assertThat(updated.getAttribute(priority).getId()).isEqualTo(high.getId());
			assertThat(updated.getAttribute(approved)).isTrue();
			assertThat(updated.getAttribute(deadline)).isEqualTo(friday);
			assertThat(updated.getAttribute(TrelloArtifactSchema.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Seen twice", "Also on iPad");
			assertThat(updated.getAttribute(TrelloArtifactSchema.LINKS)).extracting(WebLink::getLabel)
					.containsExactly("Logs");
			assertThat(updated.getAttribute(TrelloArtifactSchema.RELATED_TO)).extracting(ArtifactLink::getTarget)
					.containsExactly(related);
			assertThat(updated.getAttribute(children)).extracting(ArtifactLink::getTarget).containsExactly(child);
			List<Attachment> attachments = updated.getAttribute(TrelloArtifactSchema.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("trace.txt");
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			SearchDefinition changes = service.getSearchDefinition(TrelloListSearchTypesOperation.BOARD);
			changes.setAttribute(TrelloSearchByBoardDefinition.BOARD, board);
			changes.setAttribute(TrelloSearchByBoardDefinition.TYPE, TrelloListTypesOperation.CARD);
			List<PartialArtifact> found = new ArrayList<>();
			service.search(changes, new PartialArtifactVisitor() {
				@Override
				public boolean accept(PartialArtifact result) {
					// add always returns true, so the visitor keeps asking for more results.
					return found.add(result);
				}
			});
			// most recently changed first
			assertThat(found).extracting(PartialArtifact::toHandle).startsWith(handle, child, related);
			// The revision in a search result matches the retrieved card's revision, so the two
			// can be compared.
			assertThat(found.get(0).getRevision()).isEqualTo(updated.getAttribute(TrelloArtifactSchema.REVISION));

			// With a wrong token, validate reports an error status instead of throwing. The cause
			// is an AuthenticationFailedException whose message names the token.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("invalid token");
		}
	}

	@Test
	void formattedIdsMissingCardsAndRemovedValuesFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new TrelloServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			ValueWithLabel board = service.listOptions(scope, TrelloArtifactSchemaScope.BOARD)
					.getUniqueValueByLabelChecked("Development");
			scope.setAttribute(TrelloArtifactSchemaScope.BOARD, board);
			scope.setAttribute(TrelloArtifactSchemaScope.TYPE, TrelloListTypesOperation.CARD);
			Schema schema = service.getArtifactSchema(scope);
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(TrelloArtifactSchema.NAME, "Login slow");
			copy.setAttribute(TrelloArtifactSchema.LIST,
					service.listOptions(copy.toArtifact(), TrelloArtifactSchema.LIST).get(0));
			// This card serves as the target of the related link below.
			ArtifactHandle other = service.createArtifact(copy.toDelta());
			ArtifactHandle handle = service.createArtifact(copy.setAttribute(TrelloArtifactSchema.NAME, "Login fails")
					.toDelta());

			// the card number is looked up on the board; a number that is not a card's, or no number, finds nothing
			String number = service.retrieveArtifact(handle).getAttribute(TrelloArtifactSchema.FORMATTED_ID);
			assertThat(searchByFormattedId(service, board, number)).containsExactly(handle);
			assertThat(searchByFormattedId(service, board, "99999")).isEmpty();
			// A number with trailing letters finds nothing; it does not fail.
			assertThat(searchByFormattedId(service, board, number + "a")).isEmpty();

			// values removed in an update are removed from the card: links, related cards and custom fields
			Field<String> customer = customField(schema, "Customer");
			ArtifactWorkingCopy update = service.retrieveArtifact(handle).createWorkingCopy();
			update.setAttribute(customer, "ACME");
			update.setAttribute(TrelloArtifactSchema.LINKS, List.of(service.newWebLinkBuilder(update,
					TrelloArtifactSchema.LINKS).setLocation(URI.create("https://example.com/sso")).create()));
			update.setAttribute(TrelloArtifactSchema.RELATED_TO, List.of(ArtifactLink.create(other)));
			service.updateArtifact(update.toDelta());
			Artifact linked = service.retrieveArtifact(handle);
			assertThat(linked.getAttribute(customer)).isEqualTo("ACME");
			assertThat(linked.getAttribute(TrelloArtifactSchema.LINKS)).extracting(WebLink::getLabel)
					.containsExactly("https://example.com/sso");
			ArtifactWorkingCopy removal = linked.createWorkingCopy();
			// null clears the custom field and empty lists clear links and related cards. All
			// three must be gone when read back.
			removal.setAttribute(customer, null);
			removal.setAttribute(TrelloArtifactSchema.LINKS, List.of());
			removal.setAttribute(TrelloArtifactSchema.RELATED_TO, List.of());
			service.updateArtifact(removal.toDelta());
			Artifact cleared = service.retrieveArtifact(handle);
			assertThat(cleared.getAttribute(customer)).isNull();
			assertThat(cleared.getAttribute(TrelloArtifactSchema.LINKS)).isEmpty();
			assertThat(cleared.getAttribute(TrelloArtifactSchema.RELATED_TO)).isEmpty();

			// a card that doesn't exist, or an id Trello can't read, is not found
			for (String id : List.of("0123456789abcdef01234567", "not a card")) {
				ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
						.setAttribute(TrelloArtifactHandleSchema.ID, id)
						.setAttribute(TrelloArtifactHandleSchema.TYPE, TrelloListTypesOperation.CARD).create();
				assertThatThrownBy(() -> service.retrieveArtifact(missing))
						.isInstanceOf(ArtifactNotFoundException.class);
			}

			// the location must be the server alone
			ValidationStatus withPath = connector.getRepositoryService(repository.copy()
					.setAttribute(RepositoryFields.LOCATION, URI.create(run.url() + "/1")).create()).validate();
			// A location with a path is reported as a message on the LOCATION field, not as an
			// exception.
			assertThat(withPath.getMessages()).anySatisfy(
					message -> assertThat(message.getFields()).contains(TrelloRepositorySchema.LOCATION));
		}
	}

	private static List<ArtifactHandle> searchByFormattedId(ArtifactService service, ValueWithLabel board,
			String number) {
		SearchDefinition search = service.getSearchDefinition(TrelloListSearchTypesOperation.FORMATTED_ID);
		search.setAttribute(TrelloFormattedIdSearchDefinition.BOARD, board);
		search.setAttribute(TrelloFormattedIdSearchDefinition.TYPE, TrelloListTypesOperation.CARD);
		search.setAttribute(TrelloFormattedIdSearchDefinition.FORMATTED_ID, number);
		List<ArtifactHandle> found = new ArrayList<>();
		service.search(search, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				return found.add(result.toHandle());
			}
		});
		return found;
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String token) {
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
		// The authentication settings are built against the bare repository. The result is then
		// copied with them attached, keeping the location and the insecure flag.
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(TrelloAuthenticationSchema.API_KEY, USER);
		settings.setAttribute(TrelloAuthenticationSchema.TOKEN, token);
		return bare.copy().authenticationSettings(settings.create()).create();
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> customField(Schema schema, String label) {
		// The cast is unchecked, so a wrong T fails only where the value is used. A missing label
		// throws NoSuchElementException.
		return (Field<T>) schema.getFields().stream().filter(field -> field.getLabel().equals(label)).findFirst()
				.orElseThrow();
	}

	private static ContentSource source(byte[] content) {
		// A new stream each time, so the upload can be reopened.
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				return new ByteArrayInputStream(content);
			}
		};
	}

	private static ContentSink sink(ByteArrayOutputStream out) {
		// Every open returns the same stream, so repeated downloads append to it.
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				return out;
			}
		};
	}
}
