package com.selvovo.connector.microsoft.projectserver;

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
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinitionBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.projectserver.ProjectserverServer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The Project Server connector's job against the stand-in of Project Server's REST API and Statusing service, on
 * premises with the repository's own user and password (preemptive basic authentication).
 */
class ProjectServerConnectorTest {

	private static final String KIND = "com.selvovo.connector.microsoft.projectserver";
	private static final String USER = "hub.integration";
	private static final String SECRET = "s3cret";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new ProjectserverServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			assertThat(connector.getRepositoryService(repository).retrieveRepositoryMetadata()
					.getAttribute(RepositoryMetadataFields.VERSION)).isEqualTo("16.0.10337.12109");
			ArtifactService service = connector.getArtifactService(repository);

			// schema scope and fields: the task custom fields of the supported types, others left out
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			Field<ValueWithLabel> projectField = scope.getSchema().getFieldChecked(ArtifactFields.PROJECT);
			// containsExactly checks the order too, so the projects must come back in this order.
			assertThat(service.listOptions(scope, projectField)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Data Center Move", "Website Relaunch");
			ValueWithLabel website = service.listOptions(scope, projectField)
					.getUniqueValueByLabelChecked("Website Relaunch");
			// The schema calls below take the scope with this project set, so the project is set
			// first.
			scope.setAttribute(projectField, website);
			assertThat(labels(service.getArtifactCreationSchema(scope))).contains("Name", "Manually Schedule");
			Schema schema = service.getArtifactSchema(scope);
			assertThat(labels(schema)).contains("Name", "Outline Position", "Work", "Remaining Work", "Risk Level",
					"Story Points", "Billable", "Go Live Date").doesNotContain("Baseline Finish", "Skills",
							"Budget Owner");

			// persons
			Field<?> email = service.getPersonSchema().getFieldChecked(PersonFields.EMAIL);
			// get(0) fails here with IndexOutOfBoundsException if no person has that email.
			PersonHandle sam = searchPersons(service, email, "sam.planner@example.com").get(0);
			PersonHandle ana = searchPersons(service, email, "ana.builder@example.com").get(0);

			// the seeded task, by its formatted id: its custom fields and assignee
			ArtifactHandle kickOff = byFormattedId(service, website, "1").get(0).toHandle();
			Artifact kickOffTask = service.retrieveArtifact(kickOff);
			assertThat(kickOffTask.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Kick-off meeting");
			assertThat(kickOffTask.<ValueWithLabel> getAttribute(field(schema, "Risk Level")).getLabel())
					.isEqualTo("High");
			assertThat(kickOffTask.<Double> getAttribute(field(schema, "Story Points"))).isEqualTo(3.0);
			assertThat(kickOffTask.<Boolean> getAttribute(field(schema, "Billable"))).isTrue();
			assertThat(kickOffTask.getAttribute(ArtifactFields.ASSIGNEES)).containsExactly(sam);

			// create: a task, and one under it
			ArtifactHandle design = create(service, scope, "Design the pages", null);
			ArtifactHandle copy = create(service, scope, "Write the copy", design);
			Artifact created = service.retrieveArtifact(copy);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Write the copy");
			// The seeded task is "1". The task created first at top level becomes "2", and its
			// first child is "2.1".
			assertThat(created.getAttribute(ArtifactFields.FORMATTED_ID)).isEqualTo("2.1");
			assertThat(created.getAttribute(ArtifactFields.PARENT_ARTIFACT).getTarget()
					.getAttribute(ProjectServerFieldTemplates.ID))
					.isEqualTo(design.getAttribute(ProjectServerFieldTemplates.ID));
			// Eight hours, the same as the workday hours the repository is given in repository().
			assertThat(created.<Duration> getAttribute(field(schema, "Duration")).getAsHours()).isEqualTo(8);

			// update: name, priority, assignees, a predecessor and a worklog
			ArtifactWorkingCopy change = created.createWorkingCopy();
			change.setAttribute(ArtifactFields.SUMMARY, "Write the copy (final)");
			change.setAttribute(field(schema, "Priority"), 800L);
			change.setAttribute(ArtifactFields.ASSIGNEES, List.of(sam, ana));
			change.setAttribute(field(schema, "Predecessors"), List.of(ArtifactLink.create(kickOff)));
			Worklog worklog = service.newWorklogBuilder(change)
					.setAttribute(WorklogFields.DURATION, Duration.create(90, TimeUnit.MINUTES))
					.setAttribute(WorklogFields.START, Date.from(Instant.parse("2027-01-05T00:00:00Z")))
					.setAttribute(WorklogFields.WORKER, ana).create();
			change.setAttribute(ArtifactFields.WORKLOGS, List.of(worklog));
			service.updateArtifact(change.toDelta());
			Artifact updated = service.retrieveArtifact(copy);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Write the copy (final)");
			assertThat(updated.<Long> getAttribute(field(schema, "Priority"))).isEqualTo(800L);
			// The order of the assignees read back is not checked.
			assertThat(updated.getAttribute(ArtifactFields.ASSIGNEES)).containsExactlyInAnyOrder(sam, ana);
			assertThat(updated.<List<ArtifactLink>> getAttribute(field(schema, "Predecessors")))
					.extracting(link -> link.getTarget().getAttribute(ProjectServerFieldTemplates.ID))
					.containsExactly(kickOff.getAttribute(ProjectServerFieldTemplates.ID));
			assertThat(updated.getAttribute(ArtifactFields.WORKLOGS)).singleElement().satisfies(logged -> {
				assertThat(logged.getAttribute(WorklogFields.DURATION).getAsMinutes()).isEqualTo(90);
				assertThat(logged.getAttribute(WorklogFields.WORKER)).isEqualTo(ana);
				assertThat(logged.getAttribute(WorklogFields.START))
						.isEqualTo(Date.from(Instant.parse("2027-01-05T00:00:00Z")));
			});
			// An update must yield a new revision. The change search below compares against it.
			assertThat(updated.getRevision()).isNotEqualTo(created.getRevision());

			// change search: the project's tasks, latest change first; the query language search
			SearchDefinition changes = service.getSearchDefinition(StandardSearchType.COLLECTION);
			changes.setAttribute(ArtifactFields.PROJECT, website);
			List<PartialArtifact> found = search(service, changes);
			// At this point the copy task was changed last, so it comes first. The other two may
			// follow in any order, and the review task does not exist yet.
			assertThat(found).extracting(PartialArtifact::toHandle).startsWith(copy).contains(design, kickOff);
			// The change search reports the revision of the latest change, the same one
			// retrieveArtifact returned after the update.
			assertThat(found.get(0).getRevision()).isEqualTo(updated.getRevision());
			QueryLanguageSearchDefinitionBuilder query = service.newQueryLanguageBuilder(scope);
			Schema querySchema = query.create().getSchema();
			query.setOnlyCondition(AttributeCondition.where(querySchema.getFieldChecked(ArtifactFields.SUMMARY))
					.isEqualTo("Write the copy (final)"));
			assertThat(search(service, query.create())).extracting(PartialArtifact::toHandle).containsExactly(copy);
			// a value with an apostrophe
			ArtifactHandle review = create(service, scope, "Review the client's copy", null);
			// setOnlyCondition replaces the earlier condition, so the same builder is reused with
			// only the new one.
			query.setOnlyCondition(AttributeCondition.where(querySchema.getFieldChecked(ArtifactFields.SUMMARY))
					.isEqualTo("Review the client's copy"));
			assertThat(search(service, query.create())).extracting(PartialArtifact::toHandle).containsExactly(review);

			// a wrong secret: the connector's refusal
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			// Only the exception type is checked here, not its message.
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class);
		}
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		// Workday and workweek hours are given as strings. 40 is five days of 8 hours.
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(ProjectServerRepositorySchema.TIMEZONE, ValueWithLabel.create("UTC", "UTC"))
				.setAttribute(ProjectServerRepositorySchema.WORKDAY_HOURS, "8")
				.setAttribute(ProjectServerRepositorySchema.WORKWEEK_HOURS, "40").create();
	}

	private static ArtifactHandle create(ArtifactService service, ArtifactSchemaScope scope, String name,
			ArtifactHandle parent) {
		// A null parent leaves the new task at top level.
		ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
		copy.setAttribute(ArtifactFields.SUMMARY, name);
		if (parent != null) {
			copy.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(parent));
		}
		return service.createArtifact(copy.toDelta());
	}

	private static List<PartialArtifact> byFormattedId(ArtifactService service, ValueWithLabel project,
			String formattedId) {
		// The formatted id is looked up within the given project.
		SearchDefinition byId = service.getSearchDefinition(StandardSearchType.FORMATTED_ID);
		byId.setAttribute(ArtifactFields.PROJECT, project);
		byId.setAttribute(ArtifactFields.FORMATTED_ID, formattedId);
		return search(service, byId);
	}

	private static List<String> labels(Schema schema) {
		List<String> labels = new ArrayList<>();
		schema.getFields().forEach(field -> labels.add(field.getLabel()));
		return labels;
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		// Takes the first field whose label matches exactly. The cast is unchecked, so a wrong T
		// fails only where the value is used, with a ClassCastException.
		return (Field<T>) schema.getFields().stream().filter(field -> field.getLabel().equals(label)).findFirst()
				.orElseThrow(() -> new AssertionError("No field " + label + " in " + labels(schema)));
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> results = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so every result is collected and the visitor
				// never answers false.
				return results.add(result);
			}
		});
		return results;
	}

	private static List<PersonHandle> searchPersons(ArtifactService service, Field<?> field, Object value) {
		List<PersonHandle> found = new ArrayList<>();
		service.searchPerson(service.newPersonSearchScopeBuilder().create(), field, value, new PersonHandleVisitor() {
			@Override
			public boolean accept(PersonHandle handle) {
				// ArrayList.add always returns true, so every person found is collected.
				return found.add(handle);
			}
		});
		return found;
	}
}
