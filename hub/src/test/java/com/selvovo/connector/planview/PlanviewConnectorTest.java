package com.selvovo.connector.planview;

import static org.assertj.core.api.Assertions.assertThat;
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
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewArtifactSchemaScope;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.schema.PlanviewPersonSchema;
import com.selvovo.connector.planview.schema.PlanviewRepositorySchema;
import com.selvovo.connector.planview.schema.PlanviewWorklogSchema;
import com.selvovo.connector.planview.search.PlanviewListSearchTypesOperation;
import com.selvovo.connector.planview.search.PlanviewSearchFields;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.planview.PlanviewServer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The Planview connector's job, run through the SDK against the stand-in of Planview Portfolios' SOAP services.
 */
class PlanviewConnectorTest {

	private static final String KIND = "com.selvovo.connector.planview";
	private static final String USER = "pplanner";
	private static final String SECRET = "stand-in-secret-86";

	@Test
	@SuppressWarnings("unchecked")
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new PlanviewServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);

			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			assertThat(connector.getRepositoryService(repository).retrieveRepositoryMetadata()
					.getAttribute(RepositoryMetadataFields.VERSION)).isEqualTo("PRM 18.3.1");

			// the schema of a phase, the level below the projects
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			assertThat(service.listOptions(scope, PlanviewArtifactSchemaScope.TYPE).stream().map(ValueWithLabel::getLabel))
					.containsExactly("Project", "Phase", "Task", "Standard Activity");
			// Id "3" selects the phase level. The created artifact later reports the same id as
			// its type.
			scope.setAttribute(PlanviewArtifactSchemaScope.TYPE,
					service.listOptions(scope, PlanviewArtifactSchemaScope.TYPE).getValueById("3"));
			Schema schema = service.getArtifactSchema(scope);
			Field<String> objective = (Field<String>) schema.getFieldByIdentity("pvcustom.PE_OBJECTIVE");
			Field<ValueWithLabel> priority = (Field<ValueWithLabel>) schema.getFieldByIdentity("pvcustom.PRIORITY");
			Field<List<ValueWithLabel>> skills = (Field<List<ValueWithLabel>>) schema
					.getFieldByIdentity("pvcustom.Skills");
			assertThat(schema.getFieldByIdentity("pvcustom.PE_SPONSOR").isReadOnly()).isTrue();
			// The schema is per level, so a project-level custom field must be absent from the
			// phase schema.
			assertThat(schema.getFieldByIdentity("pvcustom.CD_BUDGET")).isNull(); // only at the project level
			// A custom field can exist and still be left out of the schema.
			assertThat(schema.getFieldByIdentity("pvcustom.PE_HIDDEN")).isNull();
			assertThat(service.listOptions(scope, PlanviewArtifactFields.WORK_STATUS).stream()
					.map(ValueWithLabel::getLabel)).containsExactly("Completed", "In Progress", "Not Started");

			// a phase of the project Website Relaunch
			Schema creation = service.getArtifactCreationSchema(scope);
			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
					repository.toHandle());
			Field<ContainerLink> projectField = creation.getField(PlanviewFieldTemplates.PROJECT);
			List<ContainerLink> projects = service.listContainers(copy, projectField);
			// (a started stand-in may hold projects of earlier runs)
			assertThat(projects).extracting(ContainerLink::getSummary).contains("Website Relaunch", "Data Center Move");
			// Matching by summary keeps the test independent of leftover projects from earlier
			// runs.
			ContainerLink websiteRelaunch = projects.stream()
					.filter(project -> project.getSummary().equals("Website Relaunch")).findFirst().get();
			// The type goes on the working copy as well as on the scope the copy was built from.
			copy.setAttribute(PlanviewArtifactFields.TYPE, scope.getAttribute(PlanviewArtifactSchemaScope.TYPE));
			copy.setAttribute(PlanviewArtifactFields.DESCRIPTION, "Rollout");
			copy.setAttribute(PlanviewArtifactFields.NOTES, "Roll the new site out\nregion by region.");
			copy.setAttribute(PlanviewArtifactFields.SCHEDULE_START, date("2024-03-04T00:00:00Z"));
			copy.setAttribute(PlanviewArtifactFields.SCHEDULE_FINISH, date("2024-03-08T00:00:00Z"));
			copy.setAttribute(projectField, websiteRelaunch);
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			String key = handle.getAttribute(PlanviewArtifactFields.KEY);
			assertThat(key).matches("key://2/\\$Plan/\\d+");

			Artifact created = service.retrieveArtifact(handle);
			// The code is the key without its prefix. The formatted id must equal it.
			String code = key.substring("key://2/$Plan/".length());
			assertThat(created.getAttribute(PlanviewArtifactFields.FORMATTED_ID)).isEqualTo(code);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Rollout");
			assertThat(created.getAttribute(ArtifactFields.DESCRIPTION)).isEqualTo("Roll the new site out\nregion by region.");
			assertThat(created.getAttribute(ArtifactFields.TYPE).getId()).isEqualTo("3");
			assertThat(created.getAttribute(PlanviewFieldTemplates.PROJECT).getSummary()).isEqualTo("Website Relaunch");
			assertThat(created.getAttribute(PlanviewArtifactFields.SCHEDULE_FINISH)).isEqualTo(date("2024-03-08T00:00:00Z"));
			// Start 2024-03-04 to finish 2024-03-08 is Monday to Friday: 5 working days × 480
			// minutes = 2400 minutes.
			assertThat(created.getAttribute(PlanviewArtifactFields.DURATION).getAsMinutes()).isEqualTo(5 * 480);
			// A new phase starts as "NS", which is Not Started.
			assertThat(created.getAttribute(PlanviewArtifactFields.WORK_STATUS).getId()).isEqualTo("NS");
			// The location is built from the repository URL and the code, e.g.
			// "<url>/Shared/WorkDetail.asp?sc=1234".
			assertThat(created.getAttribute(PlanviewArtifactFields.LOCATION).toString())
					.isEqualTo(run.url() + "/Shared/WorkDetail.asp?sc=" + code);
			// Custom fields stay unset on creation until an update writes them.
			assertThat(created.getAttribute(objective)).isNull();

			// update: summary, notes, work status and custom fields
			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(ArtifactFields.SUMMARY, "Rollout in waves");
			update.setAttribute(ArtifactFields.DESCRIPTION, "Three waves.");
			update.setAttribute(PlanviewArtifactFields.WORK_STATUS,
					service.listOptions(update, PlanviewArtifactFields.WORK_STATUS).getValueById("IP"));
			update.setAttribute(objective, "No downtime");
			update.setAttribute(priority, service.listOptions(update, priority).getValueById("HIGH"));
			update.setAttribute(skills, List.of(service.listOptions(update, skills).getValueById("JAVA"),
					service.listOptions(update, skills).getValueById("UX")));
			service.updateArtifact(update.toDelta());
			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Rollout in waves");
			assertThat(updated.getAttribute(ArtifactFields.DESCRIPTION)).isEqualTo("Three waves.");
			assertThat(updated.getAttribute(PlanviewArtifactFields.WORK_STATUS).getLabel()).isEqualTo("In Progress");
			assertThat(updated.getAttribute(objective)).isEqualTo("No downtime");
			assertThat(updated.getAttribute(priority).getLabel()).isEqualTo("High");
			assertThat(updated.getAttribute(skills)).extracting(ValueWithLabel::getLabel)
					.containsExactlyInAnyOrder("Java", "User Experience");
			// MODIFIED must move forward on update. The change search below relies on that
			// timestamp.
			assertThat(updated.getAttribute(ArtifactFields.MODIFIED)).isAfter(created.getAttribute(ArtifactFields.MODIFIED));

			// the change search: phases of the project changed in the last 24 hours
			SearchDefinition recent = service.getSearchDefinition(PlanviewListSearchTypesOperation.SEARCH_TYPE_RECENTLY_MODIFIED);
			recent.setAttribute(PlanviewSearchFields.TYPE, scope.getAttribute(PlanviewArtifactSchemaScope.TYPE));
			recent.setAttribute(PlanviewSearchFields.PROJECT,
					service.listOptions(recent, PlanviewSearchFields.PROJECT).getValueById("key://2/$Plan/P100"));
			recent.setAttribute(PlanviewSearchFields.SINCE,
					service.listOptions(recent, PlanviewSearchFields.SINCE).getValueById("last-24h"));
			// This search runs before the worklogs of T110 are changed further down. T110 must not
			// count as recently modified yet, so the order of the steps matters.
			assertThat(search(service, recent)).extracting(found -> found.getAttribute(PlanviewArtifactFields.KEY))
					.contains(key).doesNotContain("key://2/$Plan/T110", "key://2/$Plan/T120");

			// worklogs of the phase Design, where the user is allocated
			SearchDefinition byId = service.getSearchDefinition(PlanviewListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
			byId.setAttribute(PlanviewSearchFields.TYPE, scope.getAttribute(PlanviewArtifactSchemaScope.TYPE));
			byId.setAttribute(PlanviewSearchFields.FORMATTED_ID, "T110");
			// The formatted-id search is expected to yield T110 as its first hit. get(0) fails if
			// nothing matches.
			ArtifactHandle design = search(service, byId).get(0).toHandle();
			Artifact designed = service.retrieveArtifact(design);
			// The phase Design starts with two worklogs of USER, 240 and 480 minutes.
			assertThat(designed.getAttribute(PlanviewArtifactFields.WORKLOGS)).hasSize(2);
			// The worker of the new worklog is looked up by the username the repository logs in
			// with.
			PersonHandle pat = service.retrievePersonHandle(personScope(service), PlanviewPersonSchema.USERNAME, USER);
			ArtifactWorkingCopy logging = designed.createWorkingCopy();
			// WORKLOGS is written as a whole list: the existing entries plus the new one. Adding
			// works by writing a longer list.
			List<Worklog> worklogs = new ArrayList<>(designed.getAttribute(PlanviewArtifactFields.WORKLOGS));
			worklogs.add(service.newWorklogBuilder(logging)
					.setAttribute(WorklogFields.DURATION, Duration.create(90, TimeUnit.MINUTES))
					.setAttribute(WorklogFields.START, date("2024-03-05T00:00:00Z"))
					.setAttribute(WorklogFields.WORKER, pat).create());
			logging.setAttribute(PlanviewArtifactFields.WORKLOGS, worklogs);
			service.updateArtifact(logging.toDelta());
			Artifact logged = service.retrieveArtifact(design);
			assertThat(logged.getAttribute(PlanviewArtifactFields.WORKLOGS))
					.extracting(worklog -> worklog.getAttribute(WorklogFields.ID),
							worklog -> worklog.getAttribute(WorklogFields.DURATION).getAsMinutes())
					.containsExactly(tuple("T110/" + date("2024-01-15T00:00:00Z").getTime() + "/R001", 240L),
							tuple("T110/" + date("2024-01-16T00:00:00Z").getTime() + "/R001", 480L),
							tuple("T110/" + date("2024-03-05T00:00:00Z").getTime() + "/R001", 90L));
			// The status comes from WORKLOG_SUBMISSION_STATUS in repository(), not from the
			// worklog builder.
			assertThat(logged.getAttribute(PlanviewArtifactFields.WORKLOGS).get(2)
					.getAttribute(PlanviewWorklogSchema.INTEGRATED_STATUS).getLabel()).isEqualTo("Approved");
			// and taken back: with the submission status Approved, a removal submits the remaining worklogs again
			ArtifactWorkingCopy unlogging = logged.createWorkingCopy();
			// Dropping the last entry removes the worklog just added. The first two must stay and
			// keep status Approved.
			unlogging.setAttribute(PlanviewArtifactFields.WORKLOGS,
					logged.getAttribute(PlanviewArtifactFields.WORKLOGS).subList(0, 2));
			service.updateArtifact(unlogging.toDelta());
			assertThat(service.retrieveArtifact(design).getAttribute(PlanviewArtifactFields.WORKLOGS))
					.extracting(worklog -> worklog.getAttribute(PlanviewWorklogSchema.INTEGRATED_STATUS).getLabel())
					.containsExactly("Approved", "Approved");

			// persons
			Person person = service.retrievePerson(pat);
			assertThat(person.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Pat Planner");
			assertThat(person.getAttribute(PersonFields.EMAIL)).isEqualTo("pat.planner@example.com");
			List<PersonHandle> janes = new ArrayList<>();
			service.searchPerson(personScope(service), PlanviewPersonSchema.DISPLAY_NAME, "JANE", new PersonHandleVisitor() {
				@Override
				public boolean accept(PersonHandle found) {
					janes.add(found);
					return true;
				}
			});
			// Exactly one resource, R002, may match the display-name query.
			assertThat(janes).extracting(found -> found.getAttribute(PlanviewPersonSchema.RESOURCE_CODE))
					.containsExactly("R002");
		}
	}

	@Test
	void projectsGoThroughTheProjectServiceAndTasksHangUnderTheirParent() throws Exception {
		try (StandInRun run = StandInRun.start(new PlanviewServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);

			// a project, at the primary planning level, below a portfolio
			ArtifactWorkingCopy project = newWorkingCopy(connector, repository, service, "2");
			// PPL_PARENT is taken from the creation schema of the project level (id "2"). It holds
			// the portfolios a project can sit under.
			Field<ValueWithLabel> pplParent = project.getSchema().getField(PlanviewFieldTemplates.PPL_PARENT);
			assertThat(service.listOptions(project, pplParent).stream().map(ValueWithLabel::getLabel))
					.containsExactlyInAnyOrder("Corporate Portfolio", "Research Portfolio");
			project.setAttribute(PlanviewArtifactFields.DESCRIPTION, "Mobile App");
			project.setAttribute(pplParent, service.listOptions(project, pplParent).getUniqueValueByLabelChecked(
					"Research Portfolio"));
			ArtifactHandle projectHandle = service.createArtifact(project.toDelta());
			Artifact createdProject = service.retrieveArtifact(projectHandle);
			assertThat(createdProject.getAttribute(pplParent).getLabel()).isEqualTo("Research Portfolio");
			ArtifactWorkingCopy projectUpdate = createdProject.createWorkingCopy();
			// WORK_ID_PPL is only set on update, after creation, and must read back unchanged.
			projectUpdate.setAttribute(PlanviewArtifactFields.WORK_ID_PPL, "MOB-1");
			service.updateArtifact(projectUpdate.toDelta());
			assertThat(service.retrieveArtifact(projectHandle).getAttribute(PlanviewArtifactFields.WORK_ID_PPL))
					.isEqualTo("MOB-1");
			// the project search at the projects' own level finds the chosen project
			SearchDefinition byProject = service.getSearchDefinition(PlanviewListSearchTypesOperation.SEARCH_TYPE_PROJECT);
			byProject.setAttribute(PlanviewSearchFields.TYPE, service.listOptions(byProject, PlanviewSearchFields.TYPE).getValueById("2"));
			byProject.setAttribute(PlanviewSearchFields.PROJECT,
					service.listOptions(byProject, PlanviewSearchFields.PROJECT).getValueById("key://2/$Plan/P100"));
			// The project search at level "2" returns the selected project and nothing else.
			assertThat(search(service, byProject)).extracting(found -> found.getAttribute(PlanviewArtifactFields.KEY))
					.containsExactly("key://2/$Plan/P100");

			// a task, two levels below the project, under the phase Design
			ArtifactWorkingCopy task = newWorkingCopy(connector, repository, service, "4");
			SearchDefinition byId = service.getSearchDefinition(PlanviewListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
			byId.setAttribute(PlanviewSearchFields.TYPE, service.listOptions(byId, PlanviewSearchFields.TYPE).getValueById("3"));
			byId.setAttribute(PlanviewSearchFields.FORMATTED_ID, "T110");
			task.setAttribute(PlanviewArtifactFields.DESCRIPTION, "Style guide");
			// Only the parent phase is given, not the project.
			task.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(search(service, byId).get(0).toHandle()));
			Artifact createdTask = service.retrieveArtifact(service.createArtifact(task.toDelta()));
			assertThat(createdTask.getAttribute(ArtifactFields.PARENT_ARTIFACT).getTarget()
					.getAttribute(PlanviewArtifactFields.KEY)).isEqualTo("key://2/$Plan/T110");
			// The project is derived from the parent chain: the task under T110 lands in Website
			// Relaunch.
			assertThat(createdTask.getAttribute(PlanviewFieldTemplates.PROJECT).getSummary()).isEqualTo("Website Relaunch");
		}
	}

	@Test
	void aWrongSecretIsRefused() throws Exception {
		try (StandInRun run = StandInRun.start(new PlanviewServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			// The wrong password must surface through validate() rather than as a thrown
			// exception.
			ValidationStatus status = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(status.isError()).isTrue();
			assertThat(status.getException()).isInstanceOf(AuthenticationFailedException.class);
			// The message text is checked as an exact string.
			assertThat(status.getMessage()).isEqualTo("Authentication failed.");
		}
	}

	/**
	 * Every repository uses the data source "PVE" and submits worklogs as "Approved". The worklog
	 * checks above rely on that status.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url)
				.setAttribute(PlanviewRepositorySchema.DATASOURCE, "PVE")
				.setAttribute(PlanviewRepositorySchema.WORKLOG_SUBMISSION_STATUS, ValueWithLabel.create("Approved"))
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, secret).create();
	}

	/**
	 * Builds a creation working copy for the level with the given id. The level is set on both the
	 * scope and the copy, as in the first test.
	 */
	private static ArtifactWorkingCopy newWorkingCopy(ArtifactConnector connector, ArtifactRepository repository,
			ArtifactService service, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		ValueWithLabel level = service.listOptions(scope, PlanviewArtifactSchemaScope.TYPE).getValueById(type);
		scope.setAttribute(PlanviewArtifactSchemaScope.TYPE, level);
		ArtifactWorkingCopy copy = new ArtifactWorkingCopy(service.getArtifactCreationSchema(scope), scope,
				connector.getArtifactHandleSchema(), repository.toHandle());
		copy.setAttribute(PlanviewArtifactFields.TYPE, level);
		return copy;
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

	private static PersonSearchScope personScope(ArtifactService service) {
		return service.newPersonSearchScopeBuilder().create();
	}

	/**
	 * Parses an ISO-8601 UTC instant. The worklog ids above embed its epoch millis via getTime().
	 */
	private static Date date(String instant) {
		return Date.from(Instant.parse(instant));
	}
}
