package com.selvovo.connector.intland.codebeamerstarc;

import static org.assertj.core.api.Assertions.assertThat;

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
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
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
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.intland.codebeamer.options.CodeBeamerListSearchTypesOperation;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactSchemaScope;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerPersonSchema;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerProjectSearchDefinition;
import com.selvovo.connector.intland.codebeamerstarc.authentication.CodeBeamerStarcAuthenticationSchema;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.codebeamer.CodebeamerServer;
import com.selvovo.stubs.servers.codebeamerstarc.CodebeamerstarcServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The codebeamer STARC connector's job run through the SDK against the stand-in of the codebeamer server behind its
 * sign-in of application id and token.
 */
class CodebeamerStarcConnectorTest {

	/**
	 * Kind under which the registry holds the STARC connector.
	 */
	private static final String KIND = "com.selvovo.connector.intland.codebeamerstarc";
	private static final String CLIENT_ID = "hub-integration";
	private static final String CLIENT_SECRET = "starc-token-7f3e";

	@Test
	void trackerItemJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new CodebeamerstarcServer(CLIENT_ID, CLIENT_SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), CLIENT_SECRET);
			ValidationStatus validation = connector.getRepositoryService(repository).validate();
			assertThat(validation.isError()).as(String.valueOf(validation.getException())).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			ValueWithLabel project = service.listOptions(scope, CodeBeamerArtifactSchemaScope.PROJECT)
					.getUniqueValueByLabelChecked("Powertrain");
			scope.setAttribute(CodeBeamerArtifactSchemaScope.PROJECT, project);
			ValueWithLabel tasks = service.listOptions(scope, CodeBeamerArtifactSchemaScope.TRACKER)
					.getUniqueValueByLabelChecked("Tasks");
			scope.setAttribute(CodeBeamerArtifactSchemaScope.TRACKER, tasks);
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Summary", "Description", "Status",
					"Priority", "Assigned to", "Customer", "Estimate", "depends", "related (external)");

			PersonHandle alice = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					CodeBeamerPersonSchema.EMAIL, "alice@example.com");
			assertThat(service.retrievePerson(alice).getAttribute(CodeBeamerPersonSchema.LAST_NAME))
					.isEqualTo("Archer");

			Field<String> customer = field(schema, "1000");
			Field<Double> estimate = field(schema, "1001");
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(ArtifactFields.SUMMARY, "Injector test bench stalls");
			copy.setAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION, RichText.createTextPlain("At 3000 rpm"));
			copy.setAttribute(ArtifactFields.ASSIGNEES, List.of(alice));
			copy.setAttribute(customer, "Plant 4");
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			// The working copy is reused, so the second item differs from the first only in its
			// summary.
			ArtifactHandle other = service.createArtifact(copy.setAttribute(ArtifactFields.SUMMARY, "Bench firmware")
					.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Injector test bench stalls");
			assertThat(created.getAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION).getContent()).isEqualTo("At 3000 rpm");
			assertThat(created.getAttribute(ArtifactFields.STATUS).getLabel()).isEqualTo("New");
			assertThat(created.getAttribute(ArtifactFields.ASSIGNEES)).containsExactly(alice);
			assertThat(created.getAttribute(customer)).isEqualTo("Plant 4");

			ArtifactWorkingCopy update = created.createWorkingCopy();
			Field<List<ArtifactLink>> depends = label(schema, "depends");
			update.setAttribute(ArtifactFields.SUMMARY, "Injector test bench stalls when cold");
			update.setAttribute(estimate, 8.0);
			update.setAttribute(depends, List.of(ArtifactLink.create(other)));
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Needs a cold start")).create());
			service.updateArtifact(update.toDelta());
			// SIZE must match the bytes sent: 10 + 1 + 6 = 17 bytes in UTF-8.
			byte[] content = "rpm,torque\n3000,0".getBytes(StandardCharsets.UTF_8);
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "bench.csv")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create(), source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Injector test bench stalls when cold");
			assertThat(updated.getAttribute(estimate)).isEqualTo(8.0);
			assertThat(updated.getAttribute(depends)).extracting(ArtifactLink::getTarget).containsExactly(other);
			assertThat(updated.getAttribute(ArtifactFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Needs a cold start");
			List<Attachment> attachments = updated.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("bench.csv");
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			SearchDefinition changes = service.getSearchDefinition(CodeBeamerListSearchTypesOperation.SEARCH_TYPE_PROJECT);
			changes.setAttribute(CodeBeamerProjectSearchDefinition.PROJECT, project);
			changes.setAttribute(CodeBeamerProjectSearchDefinition.TRACKER, tasks);
			List<PartialArtifact> found = new ArrayList<>();
			service.search(changes, new PartialArtifactVisitor() {
				@Override
				public boolean accept(PartialArtifact result) {
					return found.add(result);
				}
			});
			// most recently changed first
			assertThat(found).extracting(PartialArtifact::toHandle).startsWith(handle, other);
			// The first result carries the revision the item has after its update.
			assertThat(found.get(0).getRevision()).isEqualTo(updated.getAttribute(ArtifactFields.REVISION));

			// the REST API endpoint may be given without its leading slash
			ArtifactRepository relative = repository.copy()
					.setAttribute(CodeBeamerStarcRepositorySchema.REST_API_ENDPOINT, "api/v3").create();
			assertThat(connector.getRepositoryService(relative).validate().isError()).isFalse();

			// The wrong token is refused on validation as an error status.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("Invalid application id or token");
		}
	}

	/**
	 * Sign-in is set through the default authenticator's settings, not through repository
	 * attributes. The settings builder needs a repository, so a bare one is built first.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url + CodebeamerServer.CONTEXT)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(CodeBeamerStarcAuthenticationSchema.CLIENT_ID, CLIENT_ID);
		settings.setAttribute(CodeBeamerStarcAuthenticationSchema.CLIENT_SECRET, secret);
		// Returns a copy of the bare repository carrying the sign-in settings.
		return bare.copy().authenticationSettings(settings.create()).create();
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String identity) {
		return (Field<T>) schema.getFieldByIdentity(identity);
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> label(Schema schema, String label) {
		// First field with exactly this label. Throws NoSuchElementException when there is none.
		return (Field<T>) schema.getFields().stream().filter(field -> label.equals(field.getLabel())).findFirst()
				.orElseThrow();
	}

	/**
	 * Each call opens a fresh stream over the same bytes.
	 */
	private static ContentSource source(byte[] content) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				return new ByteArrayInputStream(content);
			}
		};
	}

	/**
	 * Every call returns the same buffer, and closing it does not discard its bytes.
	 */
	private static ContentSink sink(ByteArrayOutputStream out) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				return out;
			}
		};
	}
}
