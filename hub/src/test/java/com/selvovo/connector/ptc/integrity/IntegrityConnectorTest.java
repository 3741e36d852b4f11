package com.selvovo.connector.ptc.integrity;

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
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactWorkflowStep;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.ptc.integrity.schema.IntegrityArtifactSchemaScope;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFields;
import com.selvovo.connector.ptc.integrity.search.IntegrityDefineProjectSearchOperation;
import com.selvovo.connector.ptc.integrity.search.IntegrityListSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.integrity.IntegrityServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The integrity connector's job, run through the SDK against the stand-in of the tool's web services.
 */
class IntegrityConnectorTest {

	private static final String KIND = "com.selvovo.connector.ptc.integrity";
	private static final String USER = "analyst";
	private static final String SECRET = "stand-in-secret-88";

	/**
	 * One pass in a fixed order: later steps rely on the item, link and revision that earlier ones
	 * leave.
	 */
	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new IntegrityServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);

			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();

			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			// Type options carry their names as ids, so Defect is picked by id.
			assertThat(service.listOptions(scope, IntegrityArtifactSchemaScope.TYPE)).extracting(ValueWithLabel::getId)
					.containsExactly("Defect", "Task");
			ValueWithLabel defect = service.listOptions(scope, IntegrityArtifactSchemaScope.TYPE)
					.getValueByIdChecked("Defect");
			scope.setAttribute(IntegrityArtifactSchemaScope.TYPE, defect);
			Schema creation = service.getArtifactCreationSchema(scope);
			assertThat(field(creation, "Summary").isRequired()).isTrue();
			assertThat(field(creation, "Assigned User").isRequired()).isFalse();
			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
					repository.toHandle());
			Field<ValueWithLabel> project = field(creation, "Project");
			assertThat(service.listOptions(copy, project)).extracting(ValueWithLabel::getId)
					.containsExactly("/Hub", "/Hub/Backend");
			copy.setAttribute(project, service.listOptions(copy, project).getValueByIdChecked("/Hub"));
			copy.setAttribute(field(creation, "Summary"), "Printer jams on A3");
			copy.setAttribute(field(creation, "Description"), RichText.create("<p>Jams on <b>A3</b> paper</p>",
					MediaType.TEXT_HTML));
			Field<ValueWithLabel> priority = field(creation, "Priority");
			assertThat(service.listOptions(copy, priority)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Low", "Medium", "High");
			// Chosen by the label High, the value is stored with id 3, as checked after creation.
			copy.setAttribute(priority, service.listOptions(copy, priority).getUniqueValueByLabelChecked("High"));
			PersonSearchScope people = service.newPersonSearchScopeBuilder().create();
			// The person is looked up by address; its id, dev1, is also its username.
			PersonHandle dana = service.retrievePersonHandle(people,
					service.getPersonSchema().getFieldChecked(PersonFields.EMAIL), "dana@example.com");
			copy.setAttribute(field(creation, "Assigned User"), dana);
			// Estimate holds a Long, so the literal needs the L suffix.
			copy.setAttribute(field(creation, "Estimate"), 5L);
			copy.setAttribute(field(creation, "Reproducible"), true);

			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			Long id = handle.getAttribute(IntegrityFields.ID);
			Artifact created = service.retrieveArtifact(handle);
			// the connector binds no schema of the type alone: an item's schema is built from its type and state
			Schema schema = created.getSchema();
			assertThat(field(schema, "Summary").getType()).isEqualTo(String.class);
			assertThat(field(schema, "Description").getType()).isEqualTo(RichText.class);
			assertThat(field(schema, "Priority").getType()).isEqualTo(ValueWithLabel.class);
			assertThat(field(schema, "Estimate").getType()).isEqualTo(Long.class);
			assertThat(field(schema, "Assigned User").getType()).isEqualTo(PersonHandle.class);
			assertThat(field(schema, "Blocks").getComponentType()).isEqualTo(ArtifactLink.class);
			assertThat(field(schema, "Comments").getComponentType()).isEqualTo(Comment.class);
			assertThat(field(schema, "Attachments").getComponentType()).isEqualTo(Attachment.class);
			assertThat(field(schema, "State").isReadOnly()).isTrue();
			// The formatted id is the numeric id as a decimal string: id 42 gives "42".
			assertThat(created.getAttribute(ArtifactFields.FORMATTED_ID)).isEqualTo(String.valueOf(id));
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Printer jams on A3");
			assertThat(created.<RichText> getAttribute(field(schema, "Description")).getContent())
					.isEqualTo("<p>Jams on <b>A3</b> paper</p>");
			assertThat(created.<ValueWithLabel> getAttribute(field(schema, "Priority")).getId()).isEqualTo("3");
			assertThat(created.<PersonHandle> getAttribute(field(schema, "Assigned User"))
					.getAttribute(PersonFields.ID)).isEqualTo("dev1");
			assertThat(created.<Long> getAttribute(field(schema, "Estimate"))).isEqualTo(5L);
			assertThat(created.<Boolean> getAttribute(field(schema, "Reproducible"))).isTrue();
			assertThat(created.getAttribute(ArtifactFields.STATUS).getId()).isEqualTo("Submitted");
			assertThat(created.getAttribute(ArtifactFields.PROJECT).getId()).isEqualTo("/Hub");
			assertThat(created.getAttribute(ArtifactFields.CREATOR).getAttribute(PersonFields.ID)).isEqualTo(USER);
			// With no comments yet, the field may come back as null or as an empty list.
			assertThat(created.getAttribute(ArtifactFields.COMMENTS)).isNullOrEmpty();

			// the change search: the defects of the project, newest first
			SearchDefinition byProject = service.getSearchDefinition(IntegrityListSearchTypesOperation.SEARCH_TYPE_PROJECT);
			// The project search takes the path as a bare id, without a label.
			byProject.setAttribute(IntegrityDefineProjectSearchOperation.SEARCH_PROJECT, ValueWithLabel.create("/Hub"));
			byProject.setAttribute(IntegrityDefineProjectSearchOperation.SEARCH_TYPE, defect);
			List<PartialArtifact> found = search(service, byProject);
			// The new item leads, and the second result is the seeded defect.
			assertThat(found).extracting(PartialArtifact::toHandle).hasSize(2).startsWith(handle);
			// The search reports the same revision as a full retrieval, and the update below
			// changes it.
			assertThat(found.get(0).getRevision()).isEqualTo(created.getRevision());
			ArtifactHandle seeded = found.get(1).toHandle();
			assertThat(found.get(1).getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Nightly build fails");

			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(ArtifactFields.SUMMARY, "Printer jams on A3 and A4");
			// Priority is set by id here; id 1 reads back with the label Low.
			update.setAttribute(field(schema, "Priority"), ValueWithLabel.create("1", "Low"));
			update.setAttribute(field(schema, "Estimate"), 8L);
			// Linking Blocks here makes the seeded item list this one under Blocked By.
			update.setAttribute(field(schema, "Blocks"), List.of(ArtifactLink.create(seeded)));
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Cleaned the rollers")).create());
			service.updateArtifact(update.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Printer jams on A3 and A4");
			assertThat(updated.<ValueWithLabel> getAttribute(field(schema, "Priority")).getLabel()).isEqualTo("Low");
			assertThat(updated.<Long> getAttribute(field(schema, "Estimate"))).isEqualTo(8L);
			assertThat(updated.<List<ArtifactLink>> getAttribute(field(schema, "Blocks")))
					.extracting(link -> link.getTarget().getAttribute(IntegrityFields.ID))
					.containsExactly(seeded.getAttribute(IntegrityFields.ID));
			List<Comment> comments = updated.getAttribute(ArtifactFields.COMMENTS);
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Cleaned the rollers");
			assertThat(comments.get(0).getAttribute(CommentFields.CREATOR).getAttribute(PersonFields.ID))
					.isEqualTo(USER);
			assertThat(updated.getRevision()).isNotEqualTo(created.getRevision());
			// After the update the item still leads the newest-first search.
			assertThat(search(service, byProject)).extracting(PartialArtifact::toHandle).startsWith(handle);

			// the other side of the link, and the seeded item's attachment
			Artifact blocked = service.retrieveArtifact(seeded);
			assertThat(blocked.<List<ArtifactLink>> getAttribute(field(schema, "Blocked By")))
					.extracting(link -> link.getTarget().getAttribute(IntegrityFields.ID)).containsExactly(id);
			List<Attachment> attachments = blocked.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("build.log");
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			// The attachment content includes its trailing newline and is read as UTF-8.
			assertThat(downloaded.toString(StandardCharsets.UTF_8)).isEqualTo("build failed at step 3\n");

			// the workflow: from Submitted to Open
			List<Transition> transitions = service.retrieveArtifactWorkflow(scope).getSteps().stream()
					.map(ArtifactWorkflowStep::getTransition).collect(Collectors.toList());
			assertThat(transitions).extracting(Transition::getId).containsExactlyInAnyOrder("Unspecified/Submitted",
					"Submitted/Open", "Submitted/Closed", "Open/Closed", "Closed/Open");
			Transition open = transitions.stream().filter(t -> "Submitted/Open".equals(t.getId())).findFirst()
					.orElseThrow();
			service.performTransition(handle, open.copy().toDelta());
			assertThat(service.retrieveArtifact(handle).getAttribute(ArtifactFields.STATUS).getId()).isEqualTo("Open");

			Person person = service.retrievePerson(dana);
			assertThat(person.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Dana Developer");
			assertThat(person.getAttribute(PersonFields.USERNAME)).isEqualTo("dev1");

			// The handle is built straight from the numeric id template. 999999 is no seeded item,
			// so retrieval throws ArtifactNotFoundException.
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(IntegrityFieldTemplates.ID_TEMPLATE, 999_999L).create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);

			// A wrong password yields an error status carrying AuthenticationFailedException
			// instead of throwing.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class);
		}
	}

	/**
	 * The formatted id search finds one item or none, and the tool's fault for a user it does not know becomes the
	 * connector's.
	 */
	@Test
	void findsByFormattedIdAndReportsAnUnknownPerson() throws Exception {
		// No type is set for the id search. An unknown id gives an empty result, not an exception.
		try (StandInRun run = StandInRun.start(new IntegrityServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			SearchDefinition byId = service.getSearchDefinition(IntegrityListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
			byId.setAttribute(ArtifactFields.FORMATTED_ID, "1001");
			List<PartialArtifact> found = search(service, byId);
			assertThat(found).extracting(result -> result.getAttribute(ArtifactFields.SUMMARY))
					.containsExactly("Nightly build fails");
			assertThat(found.get(0).toHandle().getAttribute(IntegrityFields.ID)).isEqualTo(1001L);
			byId.setAttribute(ArtifactFields.FORMATTED_ID, "999999");
			assertThat(search(service, byId)).isEmpty();

			// A person id the tool does not know raises PersonNotFoundException, with the id in
			// its message.
			assertThatThrownBy(() -> service.retrievePerson(service.newPersonHandleBuilder().id("ghost").create()))
					.isInstanceOf(PersonNotFoundException.class).hasMessageContaining("ghost");
		}
	}

	/**
	 * The comment and attachment fields are named here; they match the Comments and Attachments
	 * labels the assertions read.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url)
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(IntegrityRepositorySchema.COMMENT_FIELD, "Comments")
				.setAttribute(IntegrityFieldTemplates.ATTACHMENT_FIELD_ID, "Attachments")
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, url.startsWith("https")).create();
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		return (Field<T>) schema.getFields().stream().filter(field -> label.equals(field.getLabel())).findFirst()
				.orElseThrow(() -> new AssertionError("No field " + label + " in " + schema.getFields()));
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so the search never stops early.
				return found.add(result);
			}
		});
		return found;
	}

	/**
	 * Every open returns the same buffer. Closing a ByteArrayOutputStream has no effect, so the
	 * bytes stay readable afterwards.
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
