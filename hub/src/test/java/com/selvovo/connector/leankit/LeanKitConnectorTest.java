package com.selvovo.connector.leankit;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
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
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.leankit.authentication.LeankitTokenAuthenticationSchema;
import com.selvovo.connector.leankit.crud.LeanKitListTransitionsOperation;
import com.selvovo.connector.leankit.options.LeanKitListTypeOptions;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;
import com.selvovo.connector.leankit.schema.LeanKitArtifactSchema;
import com.selvovo.connector.leankit.schema.LeanKitCommentSchema;
import com.selvovo.connector.leankit.schema.LeanKitConnectedCardFields;
import com.selvovo.connector.leankit.schema.LeanKitFieldTemplates;
import com.selvovo.connector.leankit.schema.LeanKitFields;
import com.selvovo.connector.leankit.schema.LeanKitPersonSchema;
import com.selvovo.connector.leankit.schema.LeanKitSchemaScope;
import com.selvovo.connector.leankit.search.LeanKitListSearchTypes;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.leankit.LeankitServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The LeanKit connector's job against the stand-in of the LeanKit API, and the connector's rules for links and the
 * formatted id search.
 */
class LeanKitConnectorTest {

	private static final String KIND = "com.selvovo.connector.leankit";
	private static final String USER = "sam";
	private static final String SECRET = "token-7f3a";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new LeankitServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ValidationStatus valid = connector.getRepositoryService(repository).validate();
			// The status is passed as the description so that a failure prints its messages.
			assertThat(valid.isError()).as("%s", valid).isFalse();
			RepositoryMetadata metadata = connector.getRepositoryService(repository).retrieveRepositoryMetadata();
			assertThat(metadata.getAttribute(metadata.getSchema().getFieldByIdentity("timezone")))
					.isEqualTo("America/Toronto");

			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = developmentBoard(service);
			Schema schema = service.getArtifactSchema(scope);
			Field<ValueWithLabel> cardType = fieldOf(schema, LeanKitFieldTemplates.CARD_TYPE);
			// Custom fields are looked up by label. A missing label fails with
			// NoSuchElementException from fieldLabelled.
			Field<?> risk = fieldLabelled(schema, "Risk");
			Field<?> estimate = fieldLabelled(schema, "Estimate");
			assertThat(fieldLabelled(schema, "Due").getType()).isEqualTo(java.util.Date.class);

			PersonHandle me = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					LeanKitPersonSchema.USER_NAME, USER);
			ArtifactWorkingCopy copy = newCard(service, scope, "Checkout fails on empty cart", "Doing:Coding", "Defect");
			copy.setAttribute(LeanKitFields.DESCRIPTION,
					RichText.create("<p>Steps to reproduce</p>", AgilePlaceMarkupLanguage.MEDIA_TYPE))
					.setAttribute(LeanKitFields.PRIORITY, option(service, copy, LeanKitFields.PRIORITY, "High"))
					.setAttribute(LeanKitFields.SIZE, 3L).setAttribute(LeanKitFields.ASSIGNED_USERS, List.of(me))
					.setAttribute(LeanKitFields.SUB_LEVEL_PLANNING_INCREMENTS, List.of(option(service, copy,
							LeanKitFields.SUB_LEVEL_PLANNING_INCREMENTS, "Releases: Q1: Q1 Sprint 2")));
			set(copy, risk, option(service, copy, risk, "High"));
			set(copy, estimate, 5.5);
			// The numeric card id from the handle is what FORMATTED_ID and LOCATION are checked
			// against below.
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			Long id = handle.getAttribute(LeanKitArtifactHandleSchema.ID);

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(LeanKitFields.TITLE)).isEqualTo("Checkout fails on empty cart");
			assertThat(created.getAttribute(LeanKitArtifactSchema.LANE).getLabel()).isEqualTo("Doing:Coding");
			assertThat(created.getAttribute(cardType).getLabel()).isEqualTo("Defect");
			assertThat(created.getAttribute(LeanKitFields.PRIORITY).getId()).isEqualTo("high");
			// The custom option reads back as a value equal to ValueWithLabel.create("High"),
			// compared by value rather than as the listed option.
			assertThat(created.getAttribute(risk)).isEqualTo(ValueWithLabel.create("High"));
			assertThat(created.getAttribute(estimate)).isEqualTo(5.5);
			assertThat(created.getAttribute(LeanKitFields.ASSIGNED_USERS)).extracting(p -> p.getAttribute(PersonFields.ID))
					.containsExactly(me.getAttribute(PersonFields.ID));
			assertThat(created.getAttribute(LeanKitFields.SUB_LEVEL_PLANNING_INCREMENTS))
					.extracting(ValueWithLabel::getLabel).containsExactly("Releases: Q1: Q1 Sprint 2");
			// PLANNING_SERIES is never set. It follows from the increment, so "Releases: Q1: Q1
			// Sprint 2" gives the series "Releases".
			assertThat(created.getAttribute(LeanKitFields.PLANNING_SERIES)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Releases");
			assertThat(created.getAttribute(LeanKitArtifactSchema.CREATED_BY).getAttribute(PersonFields.DISPLAY_NAME))
					.isEqualTo("Sam Rivera");
			// The formatted id is the numeric id as text, so id 42 gives "42".
			assertThat(created.getAttribute(LeanKitArtifactSchema.FORMATTED_ID)).isEqualTo(String.valueOf(id));
			assertThat(created.getAttribute(LeanKitArtifactSchema.LOCATION).toString())
					.matches(java.util.regex.Pattern.quote(run.url()) + "/Boards/View/\\d+/" + id);

			// The child is created before the board search so that two cards are found. It is
			// linked under the first card further down.
			ArtifactHandle childHandle = service
					.createArtifact(newCard(service, scope, "Guard against empty cart", "Backlog", "Feature").toDelta());
			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(LeanKitFields.TITLE, "Checkout fails when the cart is empty")
					.setAttribute(LeanKitArtifactSchema.EXTERNAL_LINK,
							List.of(service.newWebLinkBuilder(update, LeanKitArtifactSchema.EXTERNAL_LINK)
									.setLocation(URI.create("https://shop.example/cart")).setLabel("Cart").create()))
					.addComment(service.newCommentBuilder(update).setAttribute(CommentFields.CONTENT,
							RichText.create("<p>Seen on mobile too</p>", AgilePlaceMarkupLanguage.MEDIA_TYPE)).create());
			service.updateArtifact(update.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(LeanKitFields.TITLE)).isEqualTo("Checkout fails when the cart is empty");
			assertThat(updated.getAttribute(LeanKitArtifactSchema.REVISION))
					.isNotEqualTo(created.getAttribute(LeanKitArtifactSchema.REVISION));
			// The time must move forward strictly between create and update.
			assertThat(updated.getAttribute(LeanKitArtifactSchema.UPDATED_ON))
					.isAfter(created.getAttribute(LeanKitArtifactSchema.UPDATED_ON));
			assertThat(updated.getAttribute(LeanKitArtifactSchema.EXTERNAL_LINK)).extracting(WebLink::getLocation)
					.containsExactly(URI.create("https://shop.example/cart"));
			assertThat(updated.getAttribute(LeanKitArtifactSchema.COMMENTS))
					.extracting(c -> c.getAttribute(LeanKitCommentSchema.CONTENT).getContent())
					.containsExactly("<p>Seen on mobile too</p>");

			SearchDefinition changes = service.getSearchDefinition(LeanKitListSearchTypes.SEARCH_TYPE_BOARD);
			changes.setAttribute(LeanKitFieldTemplates.BOARD, scope.getAttribute(LeanKitSchemaScope.BOARD));
			changes.setAttribute(LeanKitFieldTemplates.TYPE, LeanKitListTypeOptions.CARD);
			// The updated card comes before the child created after it, so this expects results by
			// last change, newest first. startsWith allows further cards on the board after these
			// two.
			assertThat(search(service, changes)).extracting(p -> p.getAttribute(LeanKitFields.TITLE)).startsWith(
					"Checkout fails when the cart is empty", "Guard against empty cart");

			byte[] content = "stack trace".getBytes(StandardCharsets.UTF_8);
			service.createAttachment(handle, service.newAttachmentBuilder(updated.createWorkingCopy())
					.setAttribute(AttachmentFields.FILENAME, "trace.txt")
					.setAttribute(AttachmentFields.DESCRIPTION, "Server log")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create(), source(content));
			// The card has exactly one attachment at this point, so index 0 is the one just
			// created.
			Attachment stored = service.retrieveArtifact(handle).getAttribute(LeanKitArtifactSchema.ATTACHMENTS).get(0);
			assertThat(stored.getFilename()).isEqualTo("trace.txt");
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			service.retrieveAttachment(stored.toHandle(), sink(read));
			assertThat(read.toByteArray()).isEqualTo(content);

			ArtifactWorkingCopy linking = service.retrieveArtifact(childHandle).createWorkingCopy();
			// The link is set only from the child's side. The parent's CHILD_CARDS and counts
			// below come from it.
			linking.setAttribute(LeanKitArtifactSchema.PARENT_CARDS, List.of(ArtifactLink.create(handle)));
			service.updateArtifact(linking.toDelta());
			Artifact parent = service.retrieveArtifact(handle);
			assertThat(parent.getAttribute(LeanKitArtifactSchema.CHILD_CARDS))
					.extracting(link -> link.getTarget().getAttribute(LeanKitArtifactHandleSchema.ID))
					.containsExactly(childHandle.getAttribute(LeanKitArtifactHandleSchema.ID));
			assertThat(parent.getAttribute(LeanKitConnectedCardFields.TOTAL_COUNT)).isEqualTo(1L);
			// The one child is in Backlog, so it counts as not started.
			assertThat(parent.getAttribute(LeanKitConnectedCardFields.NOT_STARTED_COUNT)).isEqualTo(1L);

			// For an unblocked card the block transition is listed first. Once blocked, unblock is
			// the only one.
			Transition block = service.listTransitions(parent).get(0);
			assertThat(block.getId()).isEqualTo(LeanKitListTransitionsOperation.BLOCK_TRANSITION_ID);
			service.performTransition(handle, block.copy()
					.setAttribute(LeanKitListTransitionsOperation.BLOCK_REASON, "Waiting for payments team").toDelta());
			Artifact blocked = service.retrieveArtifact(handle);
			assertThat(blocked.getAttribute(LeanKitArtifactSchema.IS_BLOCKED)).isTrue();
			assertThat(blocked.getAttribute(LeanKitArtifactSchema.BLOCK_REASON)).isEqualTo("Waiting for payments team");
			assertThat(service.listTransitions(blocked)).extracting(Transition::getId)
					.containsExactly(LeanKitListTransitionsOperation.UNBLOCK_TRANSITION_ID);

			// A wrong token gives exactly one message, pointing at the API_TOKEN field and
			// carrying the 401 status.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong-token"))
					.validate();
			assertThat(refused.getMessages()).singleElement().satisfies(message -> {
				assertThat(message.getException()).isInstanceOf(AuthenticationFailedException.class);
				assertThat(message.getMessage()).contains("401");
				assertThat(message.getFields()).containsExactly(LeankitTokenAuthenticationSchema.API_TOKEN);
			});
		}
	}

	@Test
	void linksToUnknownCardsAndCyclesAreRefused() throws Exception {
		try (StandInRun run = StandInRun.start(new LeankitServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = developmentBoard(service);
			ArtifactHandle parent = service.createArtifact(newCard(service, scope, "Epic", "Backlog", "Feature").toDelta());
			ArtifactHandle child = service.createArtifact(newCard(service, scope, "Story", "Backlog", "Feature").toDelta());
			link(service, child, parent);
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(LeanKitArtifactHandleSchema.ID, 987654321L).create();

			// child is already under parent, so putting parent under child would close the loop.
			assertThatThrownBy(() -> link(service, parent, child)).isInstanceOf(ConnectorException.class)
					.isNotInstanceOf(LinkedArtifactNotFoundException.class)
					.hasMessage("Operation would create a circular reference.");
			assertThat(service.retrieveArtifact(parent).getAttribute(LeanKitArtifactSchema.PARENT_CARDS)).isEmpty();
			assertThatThrownBy(() -> link(service, child, missing)).isInstanceOf(LinkedArtifactNotFoundException.class)
					.hasMessage("Invalid card id 987654321");
		}
	}

	@Test
	void formattedIdSearchFindsOnlyTheCardOfANumericId() throws Exception {
		try (StandInRun run = StandInRun.start(new LeankitServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ArtifactHandle handle = service
					.createArtifact(newCard(service, developmentBoard(service), "Spike", "Doing:Review", "Feature")
							.toDelta());
			String id = String.valueOf(handle.getAttribute(LeanKitArtifactHandleSchema.ID));

			assertThat(searchFormattedId(service, id)).extracting(p -> p.getAttribute(LeanKitFields.TITLE))
					.containsExactly("Spike");
			assertThat(searchFormattedId(service, "987654321")).isEmpty();
			assertThat(searchFormattedId(service, id + "a")).isEmpty();
		}
	}

	/**
	 * The token is sent both as the password and as the API token. Passing "wrong-token" changes
	 * both.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String token) {
		// the repository schema also asks for a username and password, which token authentication doesn't send
		ArtifactRepository repository = ArtifactRepository.builder(connector).location(url)
				.setAttribute(LeanKitRepositorySchema.USERNAME, USER).setAttribute(LeanKitRepositorySchema.PASSWORD, token)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, url.startsWith("https")).create();
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(repository,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(LeankitTokenAuthenticationSchema.API_TOKEN, token);
		// The settings builder needs an existing repository, so the result is a copy of it with
		// the settings attached.
		return repository.copy().authenticationSettings(settings.create()).create();
	}

	private static ArtifactSchemaScope developmentBoard(ArtifactService service) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		// The scope is changed in place and returned. Every card made from it lands on the board
		// labelled "Development".
		scope.setAttribute(LeanKitSchemaScope.BOARD, option(service, scope, LeanKitSchemaScope.BOARD, "Development"));
		return scope;
	}

	private static ArtifactWorkingCopy newCard(ArtifactService service, ArtifactSchemaScope scope, String title,
			String lane, String type) {
		ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
		Field<ValueWithLabel> cardType = fieldOf(copy.getSchema(), LeanKitFieldTemplates.CARD_TYPE);
		return copy.setAttribute(LeanKitFields.TITLE, title)
				.setAttribute(LeanKitArtifactSchema.LANE, option(service, copy, LeanKitArtifactSchema.LANE, lane))
				.setAttribute(cardType, option(service, copy, cardType, type))
				.setAttribute(LeanKitFields.PRIORITY, option(service, copy, LeanKitFields.PRIORITY, "Normal"));
	}

	private static void link(ArtifactService service, ArtifactHandle child, ArtifactHandle parent) {
		ArtifactWorkingCopy copy = service.retrieveArtifact(child).createWorkingCopy();
		// List.of replaces the child's parent list, so any earlier parent is dropped.
		copy.setAttribute(LeanKitArtifactSchema.PARENT_CARDS, List.of(ArtifactLink.create(parent)));
		service.updateArtifact(copy.toDelta());
	}

	private static List<PartialArtifact> searchFormattedId(ArtifactService service, String formattedId) {
		SearchDefinition definition = service.getSearchDefinition(LeanKitListSearchTypes.SEARCH_TYPE_FORMATTED_ID);
		definition.setAttribute(ArtifactFields.FORMATTED_ID, formattedId);
		return search(service, definition);
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so every result is accepted.
				return found.add(result);
			}
		});
		return found;
	}

	private static ValueWithLabel option(ArtifactService service, Entity entity, Field<?> field, String label) {
		return service.listOptions(entity, field).getUniqueValueByLabelChecked(label);
	}

	private static Field<?> fieldLabelled(Schema schema, String label) {
		// The first field whose label matches exactly wins.
		return schema.getFields().stream().filter(f -> f.getLabel().equals(label)).findFirst().orElseThrow();
	}

	private static <T> Field<T> fieldOf(Schema schema, com.selvovo.artifacts.schema.FieldTemplate<T> template) {
		return schema.getFieldChecked(template);
	}

	/**
	 * Labelled fields come back as Field<?>. The value must still fit the field's type, as 5.5
	 * does for the estimate.
	 */
	@SuppressWarnings("unchecked")
	private static void set(ArtifactWorkingCopy copy, Field<?> field, Object value) {
		copy.setAttribute((Field<Object>) field, value);
	}

	private static ContentSource source(byte[] content) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				// Each open returns a fresh stream over the same bytes, so the content can be read
				// more than once.
				return new ByteArrayInputStream(content);
			}
		};
	}

	private static ContentSink sink(OutputStream out) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				// The same stream is returned on every open, so all bytes written collect in out.
				return out;
			}
		};
	}
}
