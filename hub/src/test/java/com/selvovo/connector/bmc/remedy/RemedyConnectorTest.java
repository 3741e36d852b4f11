package com.selvovo.connector.bmc.remedy;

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
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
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
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.bmc.remedy.repository.RemedyRepositorySchema;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactSchemaScope;
import com.selvovo.connector.bmc.remedy.search.RemedyListArtifactSearchTypesOperation;
import com.selvovo.connector.bmc.remedy.search.RemedySearchFields;
import com.selvovo.connector.bmc.remedy.search.RemedySearchSinceOptionsOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.remedy.RemedyServer;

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
 * The Remedy connector's job run through the SDK against the stand-in of the AR System REST API: incidents created on
 * their create form, read and changed on their interface form, found by type and by recent change, their work logs
 * as comments and attachments, their status moved by a transition, and the people of the server.
 */
class RemedyConnectorTest {

	private static final String KIND = "com.selvovo.connector.bmc.remedy";
	private static final String USER = "allen";
	private static final String SECRET = "Rem3dy-s3cret";

	@Test
	void runsTheJobAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new RemedyServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			RepositoryMetadata metadata = connector.getRepositoryService(repository).retrieveRepositoryMetadata();
			assertThat(metadata.getAttribute(RepositoryMetadataFields.VERSION)).isEqualTo("20.02");

			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			ValueWithLabel incidentType = service.listOptions(scope, RemedyArtifactSchemaScope.TYPE)
					.getUniqueValueByLabelChecked("Incident");
			// The type must be on the scope before either schema is asked for, since both schemas
			// are read for that scope.
			scope.setAttribute(RemedyArtifactSchemaScope.TYPE, incidentType);
			Schema schema = service.getArtifactSchema(scope);
			Schema creation = service.getArtifactCreationSchema(scope);
			// The creation schema offers the fields a new incident is filled with and leaves out
			// status and notes, which are not part of creation.
			assertThat(creation.getFields()).extracting(Field::getLabel).contains("Summary (Description)", "Impact",
					"Urgency", "Incident Type", "Reported Source").doesNotContain("Status", "Notes (Detailed Decription)");

			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
					repository.toHandle());
			copy.setAttribute(ArtifactFields.SUMMARY, "Mail server down");
			copy.setAttribute(field(creation, "Impact"), option(service, copy.toArtifact(), creation, "Impact",
					"2-Significant/Large"));
			copy.setAttribute(field(creation, "Urgency"), option(service, copy.toArtifact(), creation, "Urgency",
					"1-Critical"));
			copy.setAttribute(field(creation, "Incident Type"), option(service, copy.toArtifact(), creation,
					"Incident Type", "User Service Restoration"));
			copy.setAttribute(field(creation, "Reported Source"), option(service, copy.toArtifact(), creation,
					"Reported Source", "Email"));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			String number = created.getAttribute(ArtifactFields.FORMATTED_ID);
			assertThat(number).startsWith("INC");
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Mail server down");
			assertThat(created.getAttribute(ArtifactFields.STATUS).getId()).isEqualTo("New");
			// Priority is never set on the copy, so this value comes from the server side.
			assertThat(created.getAttribute(ArtifactFields.PRIORITY).getId()).isEqualTo("High");
			assertThat(created.getAttribute(ArtifactFields.CREATOR).getAttribute(PersonFields.ID)).isEqualTo(USER);
			// The placeholder that ends the ARTIFACT_LOCATION template given in repository() is
			// replaced, so ".../#/_smart_it_identifier_" becomes ".../#/incident/AG...". The INC
			// number from FORMATTED_ID is not what goes there.
			assertThat(created.getAttribute(ArtifactFields.LOCATION).toString())
					.startsWith("http://localhost/smartit/app/#/incident/AG");
			assertThat(created.<ValueWithLabel> getAttribute(field(schema, "Company")).getLabel())
					.isEqualTo("Calbro Services");

			PersonSearchScope people = service.newPersonSearchScopeBuilder().create();
			PersonHandle mary = service.retrievePersonHandle(people,
					service.getPersonSchema().getFieldChecked(PersonFields.EMAIL), "mary.mann@calbro.example");
			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(ArtifactFields.SUMMARY, "Mail server down for everyone");
			update.setAttribute(ArtifactFields.DESCRIPTION, "No mail since 9 AM");
			update.setAttribute(ArtifactFields.ASSIGNEE, mary);
			update.setAttribute(field(schema, "Assigned Support Company"), option(service, update.toArtifact(),
					schema, "Assigned Support Company", "Calbro Services"));
			update.setAttribute(field(schema, "Assigned Support Organization"), option(service, update.toArtifact(),
					schema, "Assigned Support Organization", "IT Support"));
			// Options are listed against the working copy as it stands, so the support company and
			// organization are set first. The two groups asserted are the ones offered for that
			// pair.
			assertThat(service.listOptions(update.toArtifact(), field(schema, "Assigned Group")).stream()
					.map(ValueWithLabel::getLabel)).containsExactly("Backoffice Support", "Service Desk");
			update.setAttribute(field(schema, "Assigned Group"), option(service, update.toArtifact(), schema,
					"Assigned Group", "Service Desk"));
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Restarted the relay"))
					.setAttribute(CommentFields.PRIVATE, false).create());
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Root password is in the safe"))
					.setAttribute(CommentFields.PRIVATE, true).create());
			service.updateArtifact(update.toDelta());
			byte[] content = "stack trace".getBytes(StandardCharsets.UTF_8);
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "trace.txt")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create(), source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Mail server down for everyone");
			assertThat(updated.getAttribute(ArtifactFields.DESCRIPTION)).isEqualTo("No mail since 9 AM");
			assertThat(updated.getAttribute(ArtifactFields.ASSIGNEE)).isEqualTo(mary);
			assertThat(updated.<ValueWithLabel> getAttribute(field(schema, "Assigned Group")).getLabel())
					.isEqualTo("Service Desk");
			assertThat(updated.<ValueWithLabel> getAttribute(field(schema, "Assigned Support Organization"))
					.getLabel()).isEqualTo("IT Support");
			List<Comment> comments = updated.getAttribute(ArtifactFields.COMMENTS);
			// The attachment uploaded after the update shows up as a third comment. Its content is
			// the file name, it is private and synthetic, and it comes after the two work log
			// entries in the order they were added.
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Restarted the relay", "Root password is in the safe", "trace.txt");
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.PRIVATE))
					.containsExactly(false, true, true);
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.SYNTHETIC))
					.containsExactly(false, false, true);
			List<Attachment> attachments = updated.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("trace.txt");
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			SearchDefinition byType = service.getSearchDefinition(StandardSearchType.COLLECTION);
			byType.setAttribute(RemedySearchFields.TYPE, incidentType);
			List<PartialArtifact> all = search(service, byType);
			assertThat(all.get(0).toHandle()).isEqualTo(handle);
			// The search result carries the same revision as the full read, so a change seen by
			// search matches what retrieval returns.
			assertThat(all.get(0).getRevision()).isEqualTo(updated.getRevision());
			SearchDefinition recent = service.getSearchDefinition(RemedyListArtifactSearchTypesOperation.RECENT);
			recent.setAttribute(RemedySearchFields.TYPE, incidentType);
			// The last-hour window covers the incident created moments ago, so exactly that
			// incident is found.
			recent.setAttribute(RemedySearchFields.SEARCH_SINCE, RemedySearchSinceOptionsOperation.LAST_HOUR);
			assertThat(search(service, recent)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			List<Transition> transitions = service.listTransitions(updated);
			// The offered transitions leave out the status the incident is already in.
			assertThat(transitions).extracting(Transition::getLabel).contains("In Progress").doesNotContain("New");
			Transition start = transitions.stream().filter(t -> "In Progress".equals(t.getLabel())).findFirst()
					.orElseThrow();
			service.performTransition(handle, start.copy().toDelta());
			assertThat(service.retrieveArtifact(handle).getAttribute(ArtifactFields.STATUS).getId())
					.isEqualTo("In Progress");

			Person person = service.retrievePerson(mary);
			assertThat(person.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Mary Mann");
			assertThat(person.getAttribute(PersonFields.USERNAME)).isEqualTo("mary");

			// A wrong password on the same URL is reported through the validation status, not
			// thrown.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("Authentication failed");
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		return (Field<T>) schema.getFields().stream().filter(field -> label.equals(field.getLabel())).findFirst()
				.orElseThrow(() -> new AssertionError("No field " + label + " in " + schema.getFields()));
	}

	private static ValueWithLabel option(ArtifactService service, Artifact artifact, Schema schema, String label,
			String value) {
		return service.listOptions(artifact, field(schema, label)).getUniqueValueByLabelChecked(value);
	}

	/**
	 * ArrayList.add always returns true, so the visitor never asks the search to stop and every
	 * result is collected.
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
	 * Each openStream call returns a new stream over the same bytes, so the content can be read
	 * more than once.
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
	 * The same stream is handed out on every call. Closing a ByteArrayOutputStream has no effect,
	 * so its bytes stay readable after the download.
	 */
	private static ContentSink sink(ByteArrayOutputStream out) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				return out;
			}
		};
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url + "/api")
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(RemedyRepositorySchema.ARTIFACT_LOCATION,
						URI.create("http://localhost/smartit/app/#/_smart_it_identifier_"))
				.create();
	}
}
