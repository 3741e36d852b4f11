package com.selvovo.connector.clarizen;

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
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionBuilder;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinitionBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactWorkflowStep;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.clarizen.authentication.apikey.ClarizenApiKeyAuthenticationSchema;
import com.selvovo.connector.clarizen.person.ClarizenPersonHandleSchema;
import com.selvovo.connector.clarizen.person.ClarizenPersonSchema;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactHandleSchema;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactSchemaScope;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;
import com.selvovo.connector.clarizen.search.ClarizenFormattedIdSearchDefinition;
import com.selvovo.connector.clarizen.search.ClarizenSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.clarizen.ClarizenServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The Clarizen connector's job run through the SDK against the stand-in of Clarizen's REST API.
 */
class ClarizenConnectorTest {

	private static final String KIND = "com.selvovo.connector.clarizen";
	private static final String USER = "integration.user";
	private static final String SECRET = "clz-7f3a9c0e5b";

	@Test
	void taskJobRunsAgainstTheStandIn() {
		// The server accepts only USER with SECRET. Closing the run stops it, even when an
		// assertion fails.
		try (StandInRun run = StandInRun.start(new ClarizenServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ValidationStatus valid = connector.getRepositoryService(repository).validate();
			// The validation messages are shown if the check fails.
			assertThat(valid.isError()).as(String.valueOf(valid.getMessages())).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			scope.setAttribute(ClarizenArtifactSchemaScope.TYPE,
					service.listOptions(scope, ClarizenArtifactSchemaScope.TYPE).getUniqueValueByLabelChecked("Task"));
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Name", "Description", "Importance",
					"% Completed", "Priority", "Manager", "Related Task", "Notes", "Timesheets");
			Field<String> name = schema.getFieldChecked(ArtifactFields.SUMMARY);
			Field<String> description = field(schema, "Description");
			Field<ValueWithLabel> importance = field(schema, "Importance");
			Field<PersonHandle> manager = field(schema, "Manager");
			Field<Double> percent = field(schema, "PercentCompleted");
			Field<Long> priority = field(schema, "Priority");
			Field<Boolean> billable = field(schema, "Billable");
			Field<Date> due = field(schema, "DueDate");
			Field<RichText> notes = field(schema, "C_Notes");
			Field<ArtifactLink> related = field(schema, "C_RelatedTask");
			Field<ArtifactLink> project = field(schema, "Project");
			Field<ContainerLink> parent = schema.getFieldChecked(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE);
			Field<ContainerLink> program = schema.getFieldChecked(ClarizenFieldTemplates.ANCESTOR_PROGRAM);

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			ContainerLink transformation = service.listContainers(copy.toArtifact(), program).get(0);
			assertThat(transformation.getSummary()).isEqualTo("Digital Transformation");
			// Passing the program narrows the list to projects under that program.
			ContainerLink website = service.listContainers(copy.toArtifact(), parent, transformation).get(0);
			assertThat(website.getSummary()).isEqualTo("Website Relaunch");
			PersonHandle alice = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					ClarizenPersonSchema.USERNAME, "alice");
			copy.setAttribute(name, "Checkout fails");
			copy.setAttribute(description, "Pay button does nothing");
			copy.setAttribute(importance,
					service.listOptions(copy.toArtifact(), importance).getUniqueValueByLabelChecked("High"));
			copy.setAttribute(manager, alice);
			copy.setAttribute(parent, website);
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			// The same working copy is reused, so this task also gets the description, importance,
			// manager and parent set above. Only the name differs.
			ArtifactHandle other = service.createArtifact(copy.setAttribute(name, "Payment provider timeout")
					.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(name)).isEqualTo("Checkout fails");
			assertThat(created.getAttribute(description)).isEqualTo("Pay button does nothing");
			assertThat(created.getAttribute(importance).getLabel()).isEqualTo("High");
			assertThat(created.getAttribute(manager)).isEqualTo(alice);
			assertThat(created.getAttribute(parent).getTarget()).isEqualTo(website.getTarget());
			// The program is never set on the copy. It is derived from the parent project.
			assertThat(created.getAttribute(program).getTarget()).isEqualTo(transformation.getTarget());
			// The parent here is a project, so the task's project is that same item.
			assertThat(created.getAttribute(project).getTarget()).isEqualTo(website.getTarget());
			// A new task starts in Draft; the transition further down moves it to Active.
			assertThat(created.getAttribute(ArtifactFields.STATUS).getLabel()).isEqualTo("Draft");
			// A task's formatted ID is "T-" followed by exactly six digits.
			assertThat(created.getAttribute(ArtifactFields.FORMATTED_ID)).matches("T-\\d{6}");
			assertThat(created.getAttribute(ArtifactFields.LOCATION)).hasToString(
					run.url() + "/Clarizen/View/?type=Task&id="
							+ handle.getAttribute(ClarizenFieldTemplates.EXTERNAL_ID));
			// The creator resolves to the user the repository logs in as.
			assertThat(service.retrievePerson(created.getAttribute(ArtifactFields.CREATOR))
					.getAttribute(PersonFields.USERNAME)).isEqualTo(USER);

			ArtifactWorkingCopy update = created.createWorkingCopy();
			// Midnight UTC is given as an exact instant. The due date must come back equal to it,
			// with no shift.
			Date friday = Date.from(Instant.parse("2030-05-17T00:00:00Z"));
			update.setAttribute(name, "Checkout fails on Safari");
			// A fractional percent checks that the value is not rounded to a whole number.
			update.setAttribute(percent, 35.5);
			update.setAttribute(priority, 3L);
			update.setAttribute(billable, true);
			update.setAttribute(due, friday);
			update.setAttribute(notes, RichText.create("<p>Seen on <b>iPad</b></p>", MediaType.TEXT_HTML));
			update.setAttribute(related, ArtifactLink.create(other));
			for (String comment : List.of("<p>Seen twice</p>", "<p>Also on iPad</p>")) {
				update.addComment(service.newCommentBuilder(update).setAttribute(CommentFields.CONTENT,
						RichText.create(comment, MediaType.TEXT_HTML)).create());
			}
			Worklog worklog = service.newWorklogBuilder(update)
					.setAttribute(WorklogFields.DURATION, Duration.create(90, TimeUnit.MINUTES))
					.setAttribute(WorklogFields.START, Date.from(Instant.parse("2030-05-13T00:00:00Z")))
					.setAttribute(WorklogFields.WORKER, alice).create();
			// A single worklog is set, and exactly one must come back.
			update.setAttribute(ArtifactFields.WORKLOGS, List.of(worklog));
			service.updateArtifact(update.toDelta());
			// "stack trace" is 11 bytes in UTF-8, so the SIZE read back must be 11.
			byte[] content = "stack trace".getBytes(StandardCharsets.UTF_8);
			// The attachment is added against the stored handle after the update. The retrieve
			// that follows must see both.
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "trace.txt")
					.setAttribute(AttachmentFields.DESCRIPTION, "Browser console").create(), source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(name)).isEqualTo("Checkout fails on Safari");
			assertThat(updated.getAttribute(percent)).isEqualTo(35.5);
			assertThat(updated.getAttribute(priority)).isEqualTo(3L);
			assertThat(updated.getAttribute(billable)).isTrue();
			assertThat(updated.getAttribute(due)).isEqualTo(friday);
			assertThat(updated.getAttribute(notes).getContent()).isEqualTo("<p>Seen on <b>iPad</b></p>");
			assertThat(updated.getAttribute(related).getTarget()).isEqualTo(other);
			// Both comments were added in one update and must come back in the order they were
			// added.
			assertThat(updated.getAttribute(ArtifactFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("<p>Seen twice</p>", "<p>Also on iPad</p>");
			List<Worklog> worklogs = updated.getAttribute(ArtifactFields.WORKLOGS);
			assertThat(worklogs).singleElement().satisfies(logged -> {
				assertThat(logged.getAttribute(WorklogFields.DURATION))
						.isEqualTo(Duration.create(90, TimeUnit.MINUTES));
				assertThat(logged.getAttribute(WorklogFields.WORKER)).isEqualTo(alice);
			});
			List<Attachment> attachments = updated.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("trace.txt");
			assertThat(attachments.get(0).getAttribute(AttachmentFields.SIZE)).isEqualTo((long) content.length);
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			// The transition is chosen by its label among the workflow steps for the Task scope.
			service.performTransition(handle, transition(service, scope, "Active").copy().toDelta());
			Artifact active = service.retrieveArtifact(handle);
			assertThat(active.getAttribute(ArtifactFields.STATUS).getLabel()).isEqualTo("Active");

			SearchDefinition changes = service.getSearchDefinition(ClarizenSearchTypesOperation.COLLECTION);
			changes.setAttribute(ClarizenArtifactSchemaScope.TYPE,
					scope.getAttribute(ClarizenArtifactSchemaScope.TYPE));
			List<PartialArtifact> found = search(service, changes);
			// most recently changed first
			assertThat(found).extracting(PartialArtifact::toHandle).startsWith(handle, other);
			// The first hit must carry the revision read after the transition. That shows the
			// search reports the latest change, not the one from creation.
			assertThat(found.get(0).getRevision()).isEqualTo(active.getAttribute(ArtifactFields.REVISION));

			SearchDefinition byId = service.getSearchDefinition(ClarizenSearchTypesOperation.FORMATTED_ID);
			byId.setAttribute(ClarizenFormattedIdSearchDefinition.TYPE,
					scope.getAttribute(ClarizenArtifactSchemaScope.TYPE));
			byId.setAttribute(ClarizenFormattedIdSearchDefinition.FORMATTED_ID,
					active.getAttribute(ArtifactFields.FORMATTED_ID));
			// A formatted ID identifies exactly one task.
			assertThat(search(service, byId)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			// Both the password and the API key become "wrong", since the helper uses one secret
			// for both.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("LoginFailure");
			// The failure is tied to the API key field, not only reported for the repository as a
			// whole.
			assertThat(refused.getMessages()).anySatisfy(message -> assertThat(message.getFields())
					.contains(ClarizenApiKeyAuthenticationSchema.API_KEY));
		}
	}

	@Test
	void repliesMovesAndProgramsFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new ClarizenServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ArtifactSchemaScope scope = scope(service, "Task");
			Schema schema = service.getArtifactSchema(scope);
			Field<ContainerLink> parent = schema.getFieldChecked(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE);
			Field<ContainerLink> program = schema.getFieldChecked(ClarizenFieldTemplates.ANCESTOR_PROGRAM);
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			ContainerLink transformation = service.listContainers(copy.toArtifact(), program).get(0);
			ContainerLink website = service.listContainers(copy.toArtifact(), parent, transformation).get(0);
			// without a program, the projects that stand alone
			ContainerLink mobile = service.listContainers(copy.toArtifact(), parent).get(0);
			assertThat(mobile.getSummary()).isEqualTo("Mobile App");
			copy.setAttribute(ArtifactFields.SUMMARY, "Login slow");
			copy.setAttribute(parent, website);
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			// a comment that answers another is created as a reply to the other's post
			ArtifactWorkingCopy commented = service.retrieveArtifact(handle).createWorkingCopy();
			commented.addComment(comment(service, commented, "<p>Slow since Monday</p>", null));
			service.updateArtifact(commented.toDelta());
			// A comment only has an ID after it is stored, so the post must be read back before a
			// reply can point at it.
			Comment post = service.retrieveArtifact(handle).getAttribute(ArtifactFields.COMMENTS).get(0);
			assertThat(post.getAttribute(CommentFields.ID)).isNotNull();
			// The reply is built on a fresh read, so the working copy already includes the stored
			// post.
			ArtifactWorkingCopy answered = service.retrieveArtifact(handle).createWorkingCopy();
			answered.addComment(comment(service, answered, "<p>Fixed in 2.1</p>", post.getAttribute(CommentFields.ID)));
			service.updateArtifact(answered.toDelta());
			// The post has no IN_REPLY_TO. The reply carries the post's ID.
			assertThat(service.retrieveArtifact(handle).getAttribute(ArtifactFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.IN_REPLY_TO))
					.containsExactly(null, post.getAttribute(CommentFields.ID));

			// a task is moved to another project, and out of any: its program follows its project
			service.updateArtifact(service.retrieveArtifact(handle).createWorkingCopy().setAttribute(parent, mobile)
					.toDelta());
			Artifact moved = service.retrieveArtifact(handle);
			assertThat(moved.getAttribute(parent).getTarget()).isEqualTo(mobile.getTarget());
			// Mobile App stands alone, so moving the task there clears its ancestor program.
			assertThat(moved.getAttribute(program)).isNull();
			// Setting the parent to null takes the task out of any project.
			service.updateArtifact(moved.createWorkingCopy().setAttribute(parent, null).toDelta());
			assertThat(service.retrieveArtifact(handle).getAttribute(parent)).isNull();

			// a project is put under a program through its ancestor program, then under a project of the program
			ArtifactSchemaScope projectScope = scope(service, "Project");
			Schema projectSchema = service.getArtifactSchema(projectScope);
			Field<ContainerLink> parentProject = projectSchema
					.getFieldChecked(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE);
			Field<ContainerLink> projectProgram = projectSchema
					.getFieldChecked(ClarizenFieldTemplates.ANCESTOR_PROGRAM);
			ArtifactWorkingCopy project = service.newArtifactWorkingCopy(projectScope);
			project.setAttribute(ArtifactFields.SUMMARY, "Checkout redesign");
			project.setAttribute(projectProgram, transformation);
			ArtifactHandle projectHandle = service.createArtifact(project.toDelta());
			Artifact underProgram = service.retrieveArtifact(projectHandle);
			// Setting only the ancestor program leaves the project without a parent project.
			assertThat(underProgram.getAttribute(parentProject)).isNull();
			assertThat(underProgram.getAttribute(projectProgram).getTarget()).isEqualTo(transformation.getTarget());
			service.updateArtifact(underProgram.createWorkingCopy().setAttribute(parentProject, website).toDelta());
			Artifact underProject = service.retrieveArtifact(projectHandle);
			assertThat(underProject.getAttribute(parentProject).getTarget()).isEqualTo(website.getTarget());
			// Website Relaunch belongs to the same program, so the program stays unchanged after
			// the move.
			assertThat(underProject.getAttribute(projectProgram).getTarget()).isEqualTo(transformation.getTarget());
		}
	}

	@Test
	void searchesAndMissingItemsFollowTheConnectorsRules() {
		try (StandInRun standIn = StandInRun.start(new ClarizenServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, standIn.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = scope(service, "Task");
			Field<ValueWithLabel> importance = field(service.getArtifactSchema(scope), "Importance");
			// names of this run, as a stand-in started apart keeps the items of earlier runs
			String run = "#" + Long.toString(System.nanoTime(), 36);
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			Options importances = service.listOptions(copy.toArtifact(), importance);
			ArtifactHandle high = service.createArtifact(copy.setAttribute(ArtifactFields.SUMMARY, "Triage high " + run)
					.setAttribute(importance, importances.getUniqueValueByLabelChecked("High")).toDelta());
			ArtifactHandle low = service.createArtifact(copy.setAttribute(ArtifactFields.SUMMARY, "Triage low " + run)
					.setAttribute(importance, importances.getUniqueValueByLabelChecked("Low")).toDelta());
			// Importance must be cleared explicitly here. Otherwise "Low", set on the reused copy
			// just before, would carry over.
			ArtifactHandle none = service.createArtifact(copy.setAttribute(ArtifactFields.SUMMARY, "Triage none " + run)
					.setAttribute(importance, null).toDelta());

			// "not equal" finds the tasks without a value too
			QueryLanguageSearchDefinitionBuilder query = service.newQueryLanguageBuilder(scope);
			Schema querySchema = query.create().getSchema();
			Field<String> name = querySchema.getFieldChecked(ArtifactFields.SUMMARY);
			Field<ValueWithLabel> queryImportance = field(querySchema, "Importance");
			// All three conditions must hold. The run tag keeps tasks from earlier runs out.
			query.setExpression(LogicalExpressionBuilder.and().add(AttributeCondition.where(name).contains("Triage"))
					.add(AttributeCondition.where(name).contains(run))
					.add(AttributeCondition.where(queryImportance).is(ConditionOperator.NOT_EQUALS,
							importances.getUniqueValueByLabelChecked("Low")))
					.create());
			// containsExactly also pins the order: none, created last, comes before high.
			assertThat(search(service, query.create())).extracting(PartialArtifact::toHandle)
					.containsExactly(none, high).doesNotContain(low);

			// a search reads every page of the answer
			List<ArtifactHandle> bulk = new ArrayList<>();
			for (int i = 0; i < 105; i++) {
				// The reused copy still has no importance, so the bulk tasks have none.
				bulk.add(service.createArtifact(copy.setAttribute(ArtifactFields.SUMMARY, "Bulk " + i).toDelta()));
			}
			SearchDefinition all = service.getSearchDefinition(ClarizenSearchTypesOperation.COLLECTION);
			all.setAttribute(ClarizenArtifactSchemaScope.TYPE, scope.getAttribute(ClarizenArtifactSchemaScope.TYPE));
			List<ArtifactHandle> found = search(service, all).stream().map(PartialArtifact::toHandle)
					.collect(Collectors.toList());
			// Besides the 105 bulk tasks, the collection holds the three triage tasks made above,
			// so it has at least 108 items. It has more if the stub server kept earlier runs.
			// Newest first puts Bulk 104 and then Bulk 103 at the head.
			assertThat(found).hasSizeGreaterThan(105).containsAll(bulk).startsWith(bulk.get(104), bulk.get(103));

			// a task, a person or a linked task that isn't there
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(ClarizenArtifactHandleSchema.TYPE,
							scope.getAttribute(ClarizenArtifactSchemaScope.TYPE))
					.setAttribute(ClarizenArtifactHandleSchema.EXTERNAL_ID, "0f0f0f0f").create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);
			PersonHandle nobody = service.newPersonHandleBuilder()
					.setAttribute(ClarizenPersonHandleSchema.EXTERNAL_ID, "0f0f0f0f").create();
			assertThatThrownBy(() -> service.retrievePerson(nobody)).isInstanceOf(PersonNotFoundException.class);
			Field<ArtifactLink> related = field(service.getArtifactSchema(scope), "C_RelatedTask");
			// The copy still holds the earlier attributes. Only the summary and the broken link
			// change.
			assertThatThrownBy(() -> service.createArtifact(copy.setAttribute(ArtifactFields.SUMMARY, "Orphan")
					.setAttribute(related, ArtifactLink.create(missing)).toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class);
		}
	}

	private static ArtifactSchemaScope scope(ArtifactService service, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(ClarizenArtifactSchemaScope.TYPE,
				service.listOptions(scope, ClarizenArtifactSchemaScope.TYPE).getUniqueValueByLabelChecked(type));
		return scope;
	}

	/**
	 * A null inReplyTo makes a top-level post.
	 */
	private static Comment comment(ArtifactService service, ArtifactWorkingCopy copy, String html, String inReplyTo) {
		return service.newCommentBuilder(copy)
				.setAttribute(CommentFields.CONTENT, RichText.create(html, MediaType.TEXT_HTML))
				.setAttribute(CommentFields.IN_REPLY_TO, inReplyTo).create();
	}

	/**
	 * The first transition with the label wins. A missing label throws NoSuchElementException.
	 */
	private static Transition transition(ArtifactService service, ArtifactSchemaScope scope, String label) {
		return service.retrieveArtifactWorkflow(scope).getSteps().stream().map(ArtifactWorkflowStep::getTransition)
				.filter(transition -> transition.getLabel().equals(label)).findFirst().orElseThrow();
	}

	/**
	 * ArrayList.add always returns true, so the visitor never answers false. The paging check
	 * above relies on getting every result.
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
	 * The repository must be built before authentication settings can be made for it. The settings
	 * are then attached to a copy.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url)
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(ClarizenRepositorySchema.HOURS_PER_DAY, "8")
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(ClarizenApiKeyAuthenticationSchema.API_KEY, secret);
		return bare.copy().authenticationSettings(settings.create()).create();
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String identity) {
		return (Field<T>) schema.getFieldByIdentity(identity);
	}

	/**
	 * A fresh stream is opened on each call, so the content can be read more than once.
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
	 * The same stream is returned on every call. ByteArrayOutputStream.close has no effect, so the
	 * bytes stay readable after the service closes it.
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
