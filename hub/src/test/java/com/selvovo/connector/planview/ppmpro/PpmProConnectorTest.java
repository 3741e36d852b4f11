package com.selvovo.connector.planview.ppmpro;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactSchemaScope;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldTemplates;
import com.selvovo.connector.planview.ppmpro.schema.PpmProPersonSchema;
import com.selvovo.connector.planview.ppmpro.search.PpmProDefineFilterSearchOperation;
import com.selvovo.connector.planview.ppmpro.search.PpmProDefineProjectSearchOperation;
import com.selvovo.connector.planview.ppmpro.search.PpmProListSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.ppmpro.PpmproServer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The PPM Pro connector's job, run through the SDK against the stand-in of PPM Pro's SOAP MainService.
 */
class PpmProConnectorTest {

	private static final String KIND = "com.selvovo.connector.planview.ppmpro";
	private static final String USER = "pplanner";
	private static final String SECRET = "stand-in-secret-87";

	@Test
	@SuppressWarnings("unchecked")
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new PpmproServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ValidationStatus validation = connector.getRepositoryService(repository).validate();
			assertThat(validation.isError()).as(validation.toString()).isFalse();

			// the schema of tasks
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			assertThat(service.listOptions(scope, PpmProArtifactSchemaScope.TYPE).stream().map(ValueWithLabel::getLabel))
					.containsExactly("Projects", "Tasks");
			scope.setAttribute(PpmProArtifactSchemaScope.TYPE,
					service.listOptions(scope, PpmProArtifactSchemaScope.TYPE).getValueById("5"));
			Schema schema = service.getArtifactSchema(scope);
			Field<Double> hours = (Field<Double>) schema.getFieldByIdentity("507");
			Field<List<ValueWithLabel>> tags = (Field<List<ValueWithLabel>>) schema.getFieldByIdentity("514");
			Field<Date> start = (Field<Date>) schema.getFieldByIdentity("518");
			assertThat(schema.getFieldByIdentity("531")).isNull();
			assertThat(schema.getField(ArtifactFields.MODIFIED).isReadOnly()).isTrue();
			assertThat(schema.getField(ArtifactFields.SUMMARY).getIdentity()).isEqualTo("501");

			// a task under the project Website Relaunch
			Schema creation = service.getArtifactCreationSchema(scope);
			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
					repository.toHandle());
			List<ContainerLink> projects = service.listContainers(copy, creation.getField(PpmProFieldTemplates.PROJECT));
			assertThat(projects).extracting(ContainerLink::getSummary).containsExactly("Data Center Move",
					"Website Relaunch");
			ArtifactHandle relaunch = projects.get(1).getTarget();
			PersonHandle pat = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					PpmProPersonSchema.USERNAME, USER);
			copy.setAttribute(ArtifactFields.TYPE, scope.getAttribute(PpmProArtifactSchemaScope.TYPE));
			copy.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(relaunch));
			copy.setAttribute(ArtifactFields.SUMMARY, "Launch checklist");
			copy.setAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION, RichText.create("<p>Go &amp; no-go</p>",
					com.selvovo.artifacts.types.MediaType.TEXT_HTML));
			copy.setAttribute(ArtifactFields.STATUS, service.listOptions(copy, creation.getField(ArtifactFields.STATUS))
					.getUniqueValueByLabelChecked("Not Started"));
			copy.setAttribute(ArtifactFields.ASSIGNEE, pat);
			copy.setAttribute(creation.getFieldByIdentity("507"), 12.5);
			copy.setAttribute(creation.getFieldByIdentity("518"), date("2024-03-04T09:30:00Z"));
			copy.setAttribute(creation.getFieldByIdentity("514"), List.of(
					service.listOptions(copy, creation.getFieldByIdentity("514")).getUniqueValueByLabelChecked("Backend"),
					service.listOptions(copy, creation.getFieldByIdentity("514")).getUniqueValueByLabelChecked("Frontend")));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			String id = handle.getAttribute(ArtifactFields.FORMATTED_ID);
			assertThat(id).matches("\\d+");

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Launch checklist");
			assertThat(created.getAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION).getContent())
					.isEqualTo("<p>Go &amp; no-go</p>");
			assertThat(created.getAttribute(ArtifactFields.STATUS).getLabel()).isEqualTo("Not Started");
			assertThat(created.getAttribute(ArtifactFields.ASSIGNEE).getAttribute(PersonFields.ID))
					.isEqualTo(pat.getAttribute(PersonFields.ID));
			assertThat(created.getAttribute(hours)).isEqualTo(12.5);
			assertThat(created.getAttribute(start)).isEqualTo(date("2024-03-04T09:30:00Z"));
			assertThat(created.getAttribute(tags)).extracting(ValueWithLabel::getLabel).containsExactly("Backend",
					"Frontend");
			assertThat(created.getAttribute(PpmProFieldTemplates.PROJECT).getSummary()).isEqualTo("Website Relaunch");
			assertThat(created.getAttribute(ArtifactFields.PARENT_ARTIFACT).getTarget()
					.getAttribute(ArtifactFields.FORMATTED_ID)).isEqualTo(relaunch.getAttribute(ArtifactFields.FORMATTED_ID));
			assertThat(created.getAttribute(ArtifactFields.LOCATION).toString())
					.isEqualTo(run.url() + "/home.pa?entityType=5&id=" + id);

			// the seeded task Design, by its id
			SearchDefinition all = service.getSearchDefinition(PpmProListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
			all.setAttribute(ArtifactFields.TYPE, scope.getAttribute(PpmProArtifactSchemaScope.TYPE));
			List<PartialArtifact> tasks = search(service, all);
			// newest first, to the second: the seeded tasks and the new one may share theirs
			assertThat(tasks).extracting(found -> found.getAttribute(ArtifactFields.SUMMARY))
					.containsExactlyInAnyOrder("Launch checklist", "Build", "Design");
			ArtifactHandle design = tasks.stream().filter(found -> found.getAttribute(ArtifactFields.SUMMARY)
					.equals("Design")).findFirst().get().toHandle();
			Artifact designed = service.retrieveArtifact(design);
			assertThat(designed.getAttribute(PpmProArtifactSchema.SCHEDULED_RESOURCES)).hasSize(2);
			// no department: the tool sends its input-stream-null id for it
			assertThat(designed.getAttribute((Field<ValueWithLabel>) schema.getFieldByIdentity("50070"))).isNull();

			// update: fields, a note, an association to Design and a worklog
			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(ArtifactFields.SUMMARY, "Launch checklist v2");
			update.setAttribute(ArtifactFields.STATUS, service.listOptions(update, schema.getField(ArtifactFields.STATUS))
					.getUniqueValueByLabelChecked("In Progress"));
			update.setAttribute(hours, 20.0);
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.create("<p>DNS switch at 6 am</p>",
							com.selvovo.artifacts.types.MediaType.TEXT_HTML)).create());
			update.setAttribute(PpmProArtifactSchema.TASK_ASSOCIATIONS, List.of(ArtifactLink.create(design)));
			List<Worklog> worklogs = new ArrayList<>();
			worklogs.add(service.newWorklogBuilder(update)
					.setAttribute(WorklogFields.DURATION, Duration.create(90, TimeUnit.MINUTES))
					.setAttribute(WorklogFields.START, date("2024-03-05T00:00:00Z"))
					.setAttribute(WorklogFields.WORKER, pat).create());
			update.setAttribute(PpmProArtifactSchema.WORKLOGS, worklogs);
			service.updateArtifact(update.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Launch checklist v2");
			assertThat(updated.getAttribute(ArtifactFields.STATUS).getLabel()).isEqualTo("In Progress");
			assertThat(updated.getAttribute(hours)).isEqualTo(20.0);
			assertThat(updated.getAttribute(ArtifactFields.MODIFIED)).isAfterOrEqualTo(created.getAttribute(ArtifactFields.MODIFIED));
			List<Comment> comments = updated.getAttribute(PpmProArtifactSchema.COMMENTS);
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("<p>DNS switch at 6 am</p>");
			assertThat(comments.get(0).getAttribute(CommentFields.CREATOR).getAttribute(PersonFields.ID))
					.isEqualTo(pat.getAttribute(PersonFields.ID));
			assertThat(updated.getAttribute(PpmProArtifactSchema.TASK_ASSOCIATIONS))
					.extracting(link -> link.getTarget().getAttribute(ArtifactFields.FORMATTED_ID))
					.containsExactly(design.getAttribute(ArtifactFields.FORMATTED_ID));
			assertThat(updated.getAttribute(PpmProArtifactSchema.WORKLOGS))
					.extracting(worklog -> worklog.getAttribute(WorklogFields.DURATION).getAsMinutes(),
							worklog -> worklog.getAttribute(WorklogFields.START))
					.containsExactly(tuple(90L, date("2024-03-05T00:00:00Z")));

			// a reply to the note
			ArtifactWorkingCopy reply = updated.createWorkingCopy();
			reply.addComment(service.newCommentBuilder(reply)
					.setAttribute(CommentFields.CONTENT, RichText.create("<p>Moved to 7 am</p>",
							com.selvovo.artifacts.types.MediaType.TEXT_HTML))
					.setAttribute(CommentFields.IN_REPLY_TO, comments.get(0).getAttribute(CommentFields.ID)).create());
			service.updateArtifact(reply.toDelta());
			assertThat(service.retrieveArtifact(handle).getAttribute(PpmProArtifactSchema.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.IN_REPLY_TO))
					.containsExactly(null, comments.get(0).getAttribute(CommentFields.ID));

			// the worklog changed, then taken back with the association; the task moved under Design
			Artifact logged = service.retrieveArtifact(handle);
			Worklog entry = logged.getAttribute(PpmProArtifactSchema.WORKLOGS).get(0);
			ArtifactWorkingCopy changing = logged.createWorkingCopy();
			List<Worklog> changed = List.of(entry.copy()
					.setAttribute(WorklogFields.DURATION, Duration.create(120, TimeUnit.MINUTES)).create());
			changing.setAttribute(PpmProArtifactSchema.WORKLOGS, changed);
			service.updateArtifact(changing.toDelta());
			assertThat(service.retrieveArtifact(handle).getAttribute(PpmProArtifactSchema.WORKLOGS))
					.extracting(worklog -> worklog.getAttribute(WorklogFields.DURATION).getAsMinutes()).containsExactly(120L);
			ArtifactWorkingCopy relog = service.retrieveArtifact(handle).createWorkingCopy();
			relog.setAttribute(PpmProArtifactSchema.WORKLOGS, List.of());
			relog.setAttribute(PpmProArtifactSchema.TASK_ASSOCIATIONS, List.of());
			relog.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(design));
			service.updateArtifact(relog.toDelta());
			Artifact moved = service.retrieveArtifact(handle);
			assertThat(moved.getAttribute(PpmProArtifactSchema.WORKLOGS)).isEmpty();
			assertThat(moved.getAttribute(PpmProArtifactSchema.TASK_ASSOCIATIONS)).isEmpty();
			assertThat(moved.getAttribute(ArtifactFields.PARENT_ARTIFACT).getTarget().getAttribute(ArtifactFields.TYPE)
					.getId()).isEqualTo("5");

			// a task under a task takes the project of its parent
			ArtifactWorkingCopy subtask = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
					repository.toHandle());
			subtask.setAttribute(ArtifactFields.TYPE, scope.getAttribute(PpmProArtifactSchemaScope.TYPE));
			subtask.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(handle));
			subtask.setAttribute(ArtifactFields.SUMMARY, "Check DNS");
			Artifact sub = service.retrieveArtifact(service.createArtifact(subtask.toDelta()));
			assertThat(sub.getAttribute(PpmProFieldTemplates.PROJECT).getSummary()).isEqualTo("Website Relaunch");
			assertThat(sub.getAttribute(ArtifactFields.PARENT_ARTIFACT).getTarget().getAttribute(ArtifactFields.FORMATTED_ID))
					.isEqualTo(id);

			// the change search, newest first, and the other searches
			List<PartialArtifact> recent = search(service, all);
			assertThat(recent).hasSize(4);
			assertThat(recent.subList(0, 2)).extracting(found -> found.getAttribute(ArtifactFields.SUMMARY))
					.containsExactlyInAnyOrder("Check DNS", "Launch checklist v2");
			SearchDefinition byId = service.getSearchDefinition(PpmProListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
			byId.setAttribute(ArtifactFields.TYPE, scope.getAttribute(PpmProArtifactSchemaScope.TYPE));
			byId.setAttribute(ArtifactFields.FORMATTED_ID, id);
			assertThat(search(service, byId)).extracting(found -> found.getAttribute(ArtifactFields.SUMMARY))
					.containsExactly("Launch checklist v2");
			SearchDefinition filtered = service.getSearchDefinition(PpmProListSearchTypesOperation.SEARCH_TYPE_FILTER);
			filtered.setAttribute(ArtifactFields.TYPE, scope.getAttribute(PpmProArtifactSchemaScope.TYPE));
			filtered.setAttribute(PpmProDefineFilterSearchOperation.FILTER, service.listOptions(filtered,
					PpmProDefineFilterSearchOperation.FILTER).getUniqueValueByLabelChecked("In progress tasks"));
			assertThat(search(service, filtered)).extracting(found -> found.getAttribute(ArtifactFields.SUMMARY))
					.containsExactly("Launch checklist v2", "Design");
			SearchDefinition inProject = service.getSearchDefinition(PpmProListSearchTypesOperation.SEARCH_TYPE_PROJECT);
			inProject.setAttribute(ArtifactFields.PROJECT, service.listOptions(inProject, PpmProDefineProjectSearchOperation.PROJECT)
					.getUniqueValueByLabelChecked("Data Center Move"));
			inProject.setAttribute(ArtifactFields.TYPE, scope.getAttribute(PpmProArtifactSchemaScope.TYPE));
			assertThat(search(service, inProject)).isEmpty();

			// persons
			Person person = service.retrievePerson(pat);
			assertThat(person.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Pat Planner");
			assertThat(person.getAttribute(PersonFields.EMAIL)).isEqualTo("pat.planner@example.com");
			assertThat(person.getAttribute(PersonFields.USERNAME)).isEqualTo(USER);
			List<PersonHandle> janes = new ArrayList<>();
			service.searchPerson(service.newPersonSearchScopeBuilder().create(), PpmProPersonSchema.EMAIL,
					"jane.doe@example.com", new PersonHandleVisitor() {
						@Override
						public boolean accept(PersonHandle found) {
							janes.add(found);
							return true;
						}
					});
			assertThat(janes).hasSize(1);
			assertThat(service.retrievePerson(janes.get(0)).getAttribute(PersonFields.USERNAME)).isEqualTo("jdoe");
		}
	}

	@Test
	void aWrongSecretIsRefused() throws Exception {
		try (StandInRun run = StandInRun.start(new PpmproServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), "wrong");
			assertThat(connector.getRepositoryService(repository).validate().isError()).isTrue();
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			scope.setAttribute(PpmProArtifactSchemaScope.TYPE, ValueWithLabel.create("5", "Tasks"));
			assertThatThrownBy(() -> service.getArtifactSchema(scope)).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("InvalidSession:401");
		}
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> results = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				results.add(result);
				return true;
			}
		});
		return results;
	}

	private static Date date(String instant) {
		return Date.from(Instant.parse(instant));
	}
}
