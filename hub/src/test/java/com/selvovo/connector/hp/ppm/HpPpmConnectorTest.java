package com.selvovo.connector.hp.ppm;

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
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.hp.ppm.schema.HpPpmArtifactSchemaScope;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;
import com.selvovo.connector.hp.ppm.schema.HpPpmPersonSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmRepositorySchema;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.ppm.PpmServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The PPM connector's job run through the SDK against the stand-in of PPM's REST and SOAP services: requests (REST)
 * and work plan tasks (SOAP and REST), with notes, transitions, persons, references and time sheet worklogs.
 */
class HpPpmConnectorTest {

	private static final String KIND = "com.selvovo.connector.hp.ppm";
	private static final String USER = "ppm_integration";
	private static final String SECRET = "s3cr3t-PPM";
	/**
	 * 1 day = 86,400,000 ms; used to shift dates by whole days.
	 */
	private static final long DAY = TimeUnit.DAYS.toMillis(1);

	@Test
	void runsTheJobAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new PpmServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ValidationStatus status = connector.getRepositoryService(repository).validate();
			// The exception goes into the failure message, so a refused sign-in is visible when
			// this fails.
			assertThat(status.isError()).as("%s", status.getException()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			// persons
			PersonHandle alice = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					HpPpmPersonSchema.USERNAME, "alice");
			Person person = service.retrievePerson(alice);
			assertThat(person.getAttribute(HpPpmPersonSchema.EMAIL)).isEqualTo("alice@example.com");

			// a request: schema, create, retrieve, update with a note, search, transition
			ArtifactSchemaScope bugs = scope(service, "Bug", "None");
			// Fields are listed from the read schema, but the copy is built on the creation
			// schema.
			Schema creation = service.getArtifactCreationSchema(bugs);
			assertThat(service.getArtifactSchema(bugs).getFields()).extracting(Field::getIdentity)
					.contains("REQ.DESCRIPTION", "REQ.PRIORITY_NAME", "REQ.ASSIGNED_TO_USER_ID", "REQ.P.DUE_DATE");
			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, bugs, connector.getArtifactHandleSchema(),
					repository.toHandle());
			Field<ValueWithLabel> priority = field(creation, "REQ.PRIORITY_NAME");
			Field<ValueWithLabel> module = field(creation, "REQ.P.MODULE");
			Field<PersonHandle> assignee = field(creation, "REQ.ASSIGNED_TO_USER_ID");
			Field<Double> hours = field(creation, "REQ.P.ESTIMATED_HOURS");
			Field<Date> dueDate = field(creation, "REQ.P.DUE_DATE");
			Field<ValueWithLabel> state = field(creation, "REQ.STATUS_NAME");
			// The date is compared with isEqualTo after the round trip, so any shift between the
			// UTC time zone set in repository() and the server would fail here.
			Date due = new Date(1767225600000L);
			copy.setAttribute(ArtifactFields.SUMMARY, "Search returns nothing");
			copy.setAttribute(priority, service.listOptions(copy.toArtifact(), priority).getUniqueValueByLabelChecked("High"));
			copy.setAttribute(module, service.listOptions(copy.toArtifact(), module).getUniqueValueByLabelChecked("Mobile"));
			// A fractional value checks that hours are not rounded.
			copy.setAttribute(hours, 12.5);
			copy.setAttribute(dueDate, due);
			copy.setAttribute(assignee, alice);
			ArtifactHandle request = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(request);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Search returns nothing");
			assertThat(created.getAttribute(priority).getLabel()).isEqualTo("High");
			assertThat(created.getAttribute(module).getLabel()).isEqualTo("Mobile");
			assertThat(created.getAttribute(hours)).isEqualTo(12.5);
			assertThat(created.getAttribute(dueDate)).isEqualTo(due);
			assertThat(created.getAttribute(assignee)).isEqualTo(alice);

			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(ArtifactFields.SUMMARY, "Search returns nothing on mobile");
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Reproduced")).create());
			service.updateArtifact(update.toDelta());
			Artifact updated = service.retrieveArtifact(request);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Search returns nothing on mobile");
			assertThat(updated.getAttribute(ArtifactFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent()).containsExactly("Reproduced");
			assertThat(updated.getAttribute(ArtifactFields.REVISION))
					.isNotEqualTo(created.getAttribute(ArtifactFields.REVISION));

			// A null formatted id leaves that filter unset; filteredOn is needed because seeded
			// requests are found too.
			List<PartialArtifact> found = search(service, HpPpmConstants.SEARCH_TYPE_PROJECT, bugs, null);
			assertThat(found).filteredOn(result -> result.toHandle().equals(request)).singleElement()
					.satisfies(result -> assertThat(result.getRevision())
							.isEqualTo(updated.getAttribute(ArtifactFields.REVISION)));
			assertThat(search(service, HpPpmConstants.SEARCH_TYPE_FORMATTED_ID, bugs, updated.getAttribute(
					ArtifactFields.FORMATTED_ID))).extracting(PartialArtifact::toHandle).containsExactly(request);

			List<Transition> transitions = service.listTransitions(updated);
			// The order is checked exactly because get(0) below must be "Assign".
			assertThat(transitions).extracting(Transition::getLabel).containsExactly("Assign", "Reject");
			service.performTransition(request, transitions.get(0).copy().toDelta());
			// The new state is read through REQ.STATUS_NAME, the request field.
			assertThat(service.retrieveArtifact(request).getAttribute(state).getLabel())
					.isEqualTo("Assigned");

			// the seeded request's references: to a request and to a URL
			Artifact seeded = service.retrieveArtifact(
					search(service, HpPpmConstants.SEARCH_TYPE_FORMATTED_ID, bugs, "1001").get(0).toHandle());
			// References of seeded request 1001: ids are longs, here 1002.
			assertThat(seeded.getAttribute(HpPpmFields.REFERENCED_REQUESTS))
					.extracting(link -> link.getTarget().getAttribute(HpPpmFields.ID)).containsExactly(1002L);
			assertThat(seeded.getAttribute(HpPpmFields.REQUEST_REFERENCED_URLS)).extracting(WebLink::getLocation)
					.extracting(Object::toString).containsExactly("https://status.example.com/incidents/7");

			// tasks: create one and a child below it, retrieve, update, search, change the status
			ArtifactSchemaScope tasks = scope(service, "Task", "40001");
			Schema taskCreation = service.getArtifactCreationSchema(tasks);
			ArtifactWorkingCopy task = new ArtifactWorkingCopy(taskCreation, tasks, connector.getArtifactHandleSchema(),
					repository.toHandle());
			task.setAttribute(HpPpmFields.NAME, "Migrate DNS");
			task.setAttribute(HpPpmFields.SCHEDULED_START, due);
			// Finish is four days after start: due + 4 × 86,400,000 ms.
			task.setAttribute(HpPpmFields.SCHEDULED_FINISH, new Date(due.getTime() + 4 * DAY));
			task.setAttribute(HpPpmFields.ASSIGNED_ROLE,
					service.listOptions(task.toArtifact(), HpPpmFields.ASSIGNED_ROLE).getUniqueValueByLabelChecked("Tester"));
			// The copy is reused for the child: it keeps dates and role, and only the name and
			// PARENT change.
			ArtifactHandle parent = service.createArtifact(task.toDelta());
			task.setAttribute(HpPpmFields.NAME, "Switch name servers");
			task.setAttribute(HpPpmFields.PARENT, ArtifactLink.create(parent));
			ArtifactHandle child = service.createArtifact(task.toDelta());

			Artifact childTask = service.retrieveArtifact(child);
			assertThat(childTask.getAttribute(HpPpmFields.NAME)).isEqualTo("Switch name servers");
			assertThat(childTask.getAttribute(HpPpmFields.SCHEDULED_START)).isEqualTo(due);
			assertThat(childTask.getAttribute(HpPpmFields.ASSIGNED_ROLE).getLabel()).isEqualTo("Tester");
			assertThat(childTask.getAttribute(HpPpmFields.PARENT).getTarget()).isEqualTo(parent);
			// The parent lists the child only after the child was created with PARENT set.
			assertThat(service.retrieveArtifact(parent).getAttribute(HpPpmFields.CHILDREN))
					.extracting(ArtifactLink::getTarget).containsExactly(child);

			ArtifactWorkingCopy taskUpdate = childTask.createWorkingCopy();
			taskUpdate.setAttribute(HpPpmFields.NAME, "Switch the name servers");
			service.updateArtifact(taskUpdate.toDelta());
			Artifact updatedTask = service.retrieveArtifact(child);
			assertThat(updatedTask.getAttribute(HpPpmFields.NAME)).isEqualTo("Switch the name servers");
			assertThat(search(service, HpPpmConstants.SEARCH_TYPE_PROJECT, tasks, null))
					.filteredOn(result -> result.toHandle().equals(child)).singleElement()
					.satisfies(result -> assertThat(result.getRevision())
							.isEqualTo(updatedTask.getAttribute(ArtifactFields.REVISION)));

			// get() fails the test if "In Progress" is not offered.
			Transition start = service.listTransitions(updatedTask).stream()
					.filter(transition -> transition.getLabel().equals("In Progress")).findFirst().get();
			service.performTransition(child, start.copy().toDelta());
			// The status id differs from its label: "in-progress" for "In Progress".
			assertThat(service.retrieveArtifact(child).getAttribute(ArtifactFields.STATUS).getId())
					.isEqualTo("in-progress");

			// a seeded task: its links, its note and its worklogs from the time sheets, and a worklog added
			ArtifactHandle wireframes = search(service, HpPpmConstants.SEARCH_TYPE_FORMATTED_ID, tasks, "1004").get(0)
					.toHandle();
			ArtifactHandle mockups = search(service, HpPpmConstants.SEARCH_TYPE_FORMATTED_ID, tasks, "1005").get(0)
					.toHandle();
			Artifact mockupsTask = service.retrieveArtifact(mockups);
			assertThat(mockupsTask.getAttribute(HpPpmFields.PREDECESSORS)).extracting(ArtifactLink::getTarget)
					.containsExactly(wireframes);
			assertThat(mockupsTask.getAttribute(HpPpmFields.URL_REFERENCES)).extracting(WebLink::getLocation)
					.extracting(Object::toString).containsExactly("https://design.example.com/mockups");

			Artifact wireframesTask = service.retrieveArtifact(wireframes);
			assertThat(wireframesTask.getAttribute(ArtifactFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent()).containsExactly("Use the new style guide");
			// Copied into a mutable list; the existing entries are 6 h and 2 h, in that order.
			List<Worklog> worklogs = new ArrayList<>(wireframesTask.getAttribute(ArtifactFields.WORKLOGS));
			assertThat(worklogs).extracting(log -> log.getAttribute(WorklogFields.DURATION).getAsMilliseconds())
					.containsExactly(TimeUnit.HOURS.toMillis(6), TimeUnit.HOURS.toMillis(2));
			// Two days after the first worklog's start: start + 2 × 86,400,000 ms.
			Date wednesday = new Date(worklogs.get(0).getAttribute(WorklogFields.START).getTime() + 2 * DAY);
			ArtifactWorkingCopy logging = wireframesTask.createWorkingCopy();
			worklogs.add(service.newWorklogBuilder(logging).setAttribute(WorklogFields.WORKER, alice)
					.setAttribute(WorklogFields.START, wednesday)
					.setAttribute(WorklogFields.DURATION, Duration.create(90, TimeUnit.MINUTES)).create());
			// The whole list is set back, existing entries included, so they are kept.
			logging.setAttribute(ArtifactFields.WORKLOGS, worklogs);
			service.updateArtifact(logging.toDelta());
			assertThat(service.retrieveArtifact(wireframes).getAttribute(ArtifactFields.WORKLOGS))
					.extracting(log -> log.getAttribute(WorklogFields.DURATION).getAsMilliseconds())
					.containsExactly(TimeUnit.HOURS.toMillis(6), TimeUnit.HOURS.toMillis(2),
							TimeUnit.MINUTES.toMillis(90));
			// two worklogs on one day at different times: the sheet takes one effort for that day
			ArtifactWorkingCopy sameDay = service.retrieveArtifact(wireframes).createWorkingCopy();
			// One day after the added worklog's day: wednesday + 86,400,000 ms.
			List<Worklog> sameDayLogs = new ArrayList<>(sameDay.getAttribute(ArtifactFields.WORKLOGS));
			Date thursday = new Date(wednesday.getTime() + DAY);
			sameDayLogs.add(service.newWorklogBuilder(sameDay).setAttribute(WorklogFields.WORKER, alice)
					.setAttribute(WorklogFields.START, thursday)
					.setAttribute(WorklogFields.DURATION, Duration.create(60, TimeUnit.MINUTES)).create());
			// Same day, two hours later: 60 + 30 minutes are entered, but only the 60-minute
			// effort reads back.
			sameDayLogs.add(service.newWorklogBuilder(sameDay).setAttribute(WorklogFields.WORKER, alice)
					.setAttribute(WorklogFields.START, new Date(thursday.getTime() + TimeUnit.HOURS.toMillis(2)))
					.setAttribute(WorklogFields.DURATION, Duration.create(30, TimeUnit.MINUTES)).create());
			sameDay.setAttribute(ArtifactFields.WORKLOGS, sameDayLogs);
			service.updateArtifact(sameDay.toDelta());
			assertThat(service.retrieveArtifact(wireframes).getAttribute(ArtifactFields.WORKLOGS))
					.extracting(log -> log.getAttribute(WorklogFields.DURATION).getAsMilliseconds())
					.containsExactly(TimeUnit.HOURS.toMillis(6), TimeUnit.HOURS.toMillis(2),
							TimeUnit.MINUTES.toMillis(90), TimeUnit.MINUTES.toMillis(60));

			// a wrong secret: the connector's refusal
			ArtifactRepository wrong = repository(connector, run.url(), "wrong");
			// validate reports a wrong secret as AuthenticationFailedException in the status.
			assertThat(connector.getRepositoryService(wrong).validate().getException())
					.isInstanceOf(AuthenticationFailedException.class);
			// the REST calls answer the tool's 401, which the connector's REST processor reports as it is
			assertThatThrownBy(() -> connector.getArtifactService(wrong).retrieveArtifact(request))
					.hasMessageContaining("HTTP 401").hasMessageContaining("Authentication failed for user " + USER);
		}
	}

	/**
	 * The type is set first; project options are listed with it in place.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, String type, String project) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(HpPpmArtifactSchemaScope.TYPE,
				service.listOptions(scope, HpPpmArtifactSchemaScope.TYPE).getUniqueValueByLabelChecked(type));
		scope.setAttribute(HpPpmArtifactSchemaScope.PROJECT,
				service.listOptions(scope, HpPpmArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked(project));
		return scope;
	}

	private static List<PartialArtifact> search(ArtifactService service,
			com.selvovo.artifacts.SearchType searchType, ArtifactSchemaScope scope, String formattedId) {
		SearchDefinition search = service.getSearchDefinition(searchType);
		search.setAttribute(HpPpmFields.SEARCH_TYPE, scope.getAttribute(HpPpmArtifactSchemaScope.TYPE));
		search.setAttribute(HpPpmFields.SEARCH_PROJECT, scope.getAttribute(HpPpmArtifactSchemaScope.PROJECT));
		// Null leaves the formatted-id filter unset, so the whole project is searched.
		if (formattedId != null) {
			search.setAttribute(HpPpmFields.SEARCH_FORMATTED_ID, formattedId);
		}
		List<PartialArtifact> found = new ArrayList<>();
		service.search(search, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				found.add(result);
				// Always true, so every result is collected.
				return true;
			}
		});
		return found;
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String identity) {
		return (Field<T>) schema.getFieldByIdentity(identity);
	}

	/**
	 * Only username and password; the time zone is fixed to UTC so the dates compared above do not
	 * shift.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(HpPpmRepositorySchema.TIME_ZONE, ValueWithLabel.create("UTC", "UTC")).create();
	}
}
