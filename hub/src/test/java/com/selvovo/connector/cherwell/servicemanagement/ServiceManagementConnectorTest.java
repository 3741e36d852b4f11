package com.selvovo.connector.cherwell.servicemanagement;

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
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementArtifactSchemaScope;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementFieldTemplates;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementPersonSchema;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.servicemanagement.ServicemanagementServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Service Management connector's job run through the SDK against the stand-in of Cherwell's REST API: incidents
 * and tasks, their value lists, the relationship of an incident and its tasks, and the users.
 */
class ServiceManagementConnectorTest {

	private static final String KIND = "com.selvovo.connector.cherwell.servicemanagement";
	private static final String USER = "csm.api";
	private static final String SECRET = "Ch3rwell-s3cret";

	@Test
	void runsTheJobAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new ServicemanagementServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET, ServicemanagementServer.CLIENT_ID);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			RepositoryMetadata metadata = connector.getRepositoryService(repository).retrieveRepositoryMetadata();
			assertThat(metadata.<String> getAttribute(field(metadata.getSchema(), "Time Zone"))).isEqualTo("-05:00");
			assertThat(metadata.<String> getAttribute(field(metadata.getSchema(), "Additional Metadata")))
					.isEqualTo("API version: 10.2.0");
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope incidents = scope(service, "Incident");
			assertThat(service.listOptions(incidents, ServiceManagementArtifactSchemaScope.TYPE).stream()
					.map(ValueWithLabel::getLabel)).containsExactly("Incident", "Task");
			Schema schema = service.getArtifactSchema(incidents);
			Schema creation = service.getArtifactCreationSchema(incidents);
			// Status, the record number, the touch count and the relationship to tasks are not
			// among the fields offered on creation.
			assertThat(creation.getFields()).extracting(Field::getLabel)
					.contains("Short Description", "Service", "Category", "Owned By ID", "Cost")
					.doesNotContain("Status", "Incident ID", "Number of Touches", "Incident Owns Tasks");
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Incident Owns Tasks")
					.doesNotContain("Incident Owned By Customer");
			// The relationship is read from the full schema because the creation schema leaves it
			// out, so links are only set by updating an existing incident.
			Field<List<ArtifactLink>> ownedTasks = field(schema, "Incident Owns Tasks");

			PersonSearchScope people = service.newPersonSearchScopeBuilder().create();
			PersonHandle robin = service.retrievePersonHandle(people,
					service.getPersonSchema().getFieldChecked(PersonFields.EMAIL), "robin.ortega@example.com");
			// The handle looked up by the login user name is the one CREATOR must equal.
			PersonHandle me = service.retrievePersonHandle(people,
					service.getPersonSchema().getFieldChecked(PersonFields.USERNAME), USER);

			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, incidents, connector.getArtifactHandleSchema(),
					repository.toHandle());
			// Fixed millisecond instants, so the dates read back can be compared with equals.
			Date due = new Date(1767290400000L);
			Date followUp = new Date(1767571200000L);
			copy.setAttribute(field(creation, "Short Description"), "Mail server down");
			copy.setAttribute(ArtifactFields.DESCRIPTION, "No mail since 9 AM");
			// Priority goes in and comes back as text, not as an option.
			copy.setAttribute(field(creation, "Priority"), "2");
			copy.setAttribute(field(creation, "Service"), option(service, copy, creation, "Service", "Email and Collaboration"));
			copy.setAttribute(field(creation, "Category"), option(service, copy, creation, "Category", "Outage"));
			copy.setAttribute(field(creation, "Owned By ID"), robin);
			copy.setAttribute(ArtifactFields.DUE, due);
			copy.setAttribute(field(creation, "Follow-up Date"), followUp);
			copy.setAttribute(field(creation, "Cost"), 2.5);
			copy.setAttribute(field(creation, "Major Incident"), true);
			ArtifactHandle incident = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(incident);
			String recId = recordId(incident);
			assertThat(created.<String> getAttribute(field(schema, "Short Description"))).isEqualTo("Mail server down");
			assertThat(created.getAttribute(ArtifactFields.DESCRIPTION)).isEqualTo("No mail since 9 AM");
			assertThat(created.<String> getAttribute(field(schema, "Priority"))).isEqualTo("2");
			assertThat(created.<ValueWithLabel> getAttribute(field(schema, "Category")).getLabel()).isEqualTo("Outage");
			assertThat(created.getAttribute(ArtifactFields.STATUS).getLabel()).isEqualTo("New");
			assertThat(created.<PersonHandle> getAttribute(field(schema, "Owned By ID"))).isEqualTo(robin);
			assertThat(created.getAttribute(ArtifactFields.CREATOR)).isEqualTo(me);
			assertThat(created.getAttribute(ArtifactFields.DUE)).isEqualTo(due);
			assertThat(created.<Date> getAttribute(field(schema, "Follow-up Date"))).isEqualTo(followUp);
			assertThat(created.<Double> getAttribute(field(schema, "Cost"))).isEqualTo(2.5);
			assertThat(created.<Boolean> getAttribute(field(schema, "Major Incident"))).isTrue();
			// One touch after creation; the single update below makes it 2.
			assertThat(created.<Long> getAttribute(field(schema, "Number of Touches"))).isEqualTo(1L);
			assertThat(created.getAttribute(ArtifactFields.CREATED)).isNotNull();
			assertThat(created.getAttribute(ArtifactFields.FORMATTED_ID)).isNotEmpty();
			// The location ends with the record id taken from the handle:
			// ".../Access/bo-incident/" followed by recId.
			assertThat(created.getAttribute(ArtifactFields.LOCATION))
					.isEqualTo(URI.create("http://localhost/CherwellClient/Access/bo-incident/" + recId));

			ArtifactSchemaScope tasks = scope(service, "Task");
			// The task must exist before the incident update below can link to it.
			ArtifactHandle taskHandle = newTask(connector, repository, service, tasks, "Restart the mail relay", "Work Item");

			ArtifactWorkingCopy change = created.createWorkingCopy();
			change.setAttribute(field(schema, "Short Description"), "Mail server down for everyone");
			change.setAttribute(field(schema, "Category"), option(service, change, schema, "Category", "Request"));
			// Linking from the incident's side also sets the task's owner, which is checked below
			// through "Task Owned by Incident".
			change.setAttribute(ownedTasks, List.of(ArtifactLink.create(taskHandle)));
			service.updateArtifact(change.toDelta());

			Artifact updated = service.retrieveArtifact(incident);
			assertThat(updated.<String> getAttribute(field(schema, "Short Description")))
					.isEqualTo("Mail server down for everyone");
			assertThat(updated.<ValueWithLabel> getAttribute(field(schema, "Category")).getLabel()).isEqualTo("Request");
			// One update since creation raises the touch count from 1 to 2.
			assertThat(updated.<Long> getAttribute(field(schema, "Number of Touches"))).isEqualTo(2L);
			assertThat(recordIds(updated.getAttribute(ownedTasks))).containsExactly(recordId(taskHandle));
			Artifact taskArtifact = service.retrieveArtifact(taskHandle);
			assertThat(taskArtifact.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Restart the mail relay");
			Schema taskSchema = service.getArtifactSchema(tasks);
			// The task type shows up in two ways. It is an option field, reached through
			// TASK_TYPE, whose id matches the listed option. It is also a text field labelled
			// "Task Type" that holds the label.
			assertThat(taskArtifact.getAttribute(ServiceManagementFieldTemplates.TASK_TYPE).getId())
					.isEqualTo(service.listOptions(taskArtifact, taskSchema.getFieldChecked(ServiceManagementFieldTemplates.TASK_TYPE))
							.getUniqueValueByLabelChecked("Work Item").getId());
			assertThat(taskArtifact.<String> getAttribute(field(taskSchema, "Task Type"))).isEqualTo("Work Item");
			assertThat(recordId(taskArtifact.<ArtifactLink> getAttribute(field(taskSchema, "Task Owned by Incident"))
					.getTarget())).isEqualTo(recId);

			List<PartialArtifact> changed = search(service, collection(service, incidents));
			// Collection results come oldest change first, so the incident just updated is the
			// last one.
			assertThat(changed.get(changed.size() - 1).toHandle()).isEqualTo(incident);
			assertThat(changed.get(changed.size() - 1).getRevision()).isEqualTo(updated.getRevision());
			SearchDefinition byId = service.getSearchDefinition(StandardSearchType.FORMATTED_ID);
			// A formatted-id search needs the type as well as the id.
			byId.setAttribute(ArtifactFields.TYPE, incidents.getAttribute(ServiceManagementArtifactSchemaScope.TYPE));
			byId.setAttribute(ArtifactFields.FORMATTED_ID, updated.getAttribute(ArtifactFields.FORMATTED_ID));
			assertThat(search(service, byId)).extracting(PartialArtifact::toHandle).containsExactly(incident);

			Person person = service.retrievePerson(robin);
			assertThat(person.getAttribute(PersonFields.EMAIL)).isEqualTo("robin.ortega@example.com");
			assertThat(person.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Robin Ortega");
			// FULL_NAME reads the same name as DISPLAY_NAME.
			assertThat(person.getAttribute(ServiceManagementPersonSchema.FULL_NAME)).isEqualTo("Robin Ortega");

			ArtifactRepository refused = repository(connector, run.url(), "wrong-secret", ServicemanagementServer.CLIENT_ID);
			assertThat(connector.getRepositoryService(refused).validate().isError()).isTrue();
			// With a wrong password, validation only reports an error. A service call throws the
			// token request's "invalid_grant" as AuthenticationFailedException.
			assertThatThrownBy(() -> connector.getArtifactService(refused).retrieveArtifact(incident))
					.isInstanceOf(AuthenticationFailedException.class).hasMessageContaining("invalid_grant");
		}
	}

	/**
	 * The one-to-one side of a relationship links and unlinks as the one-to-many side reads it, and a task moved to
	 * another incident leaves the first.
	 */
	@Test
	void linksAndUnlinksATaskFromEitherSideOfTheRelationship() {
		try (StandInRun run = StandInRun.start(new ServicemanagementServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET, ServicemanagementServer.CLIENT_ID);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope incidents = scope(service, "Incident");
			ArtifactSchemaScope tasks = scope(service, "Task");
			ArtifactHandle first = newIncident(connector, repository, service, incidents, "Printer on fire");
			ArtifactHandle second = newIncident(connector, repository, service, incidents, "Printer still on fire");
			ArtifactHandle task = newTask(connector, repository, service, tasks, "Call the fire brigade", "Approval");
			Field<ArtifactLink> owner = field(service.getArtifactSchema(tasks), "Task Owned by Incident");
			Field<List<ArtifactLink>> owned = field(service.getArtifactSchema(incidents), "Incident Owns Tasks");

			ArtifactWorkingCopy change = service.retrieveArtifact(task).createWorkingCopy();
			// Setting the owner on the task, the one-to-one side, shows up in the incident's list
			// of tasks.
			change.setAttribute(owner, ArtifactLink.create(first));
			service.updateArtifact(change.toDelta());
			assertThat(recordIds(service.retrieveArtifact(first).getAttribute(owned))).containsExactly(recordId(task));

			change = service.retrieveArtifact(second).createWorkingCopy();
			// Giving the task to the second incident from the list side takes it out of the first
			// incident's list and moves the task's owner.
			change.setAttribute(owned, List.of(ArtifactLink.create(task)));
			service.updateArtifact(change.toDelta());
			assertThat(service.retrieveArtifact(first).getAttribute(owned)).isEmpty();
			assertThat(recordId(service.retrieveArtifact(task).getAttribute(owner).getTarget())).isEqualTo(recordId(second));

			change = service.retrieveArtifact(task).createWorkingCopy();
			// Clearing the owner with null unlinks the task, which leaves the second incident's
			// list empty.
			change.setAttribute(owner, null);
			service.updateArtifact(change.toDelta());
			assertThat(service.retrieveArtifact(second).getAttribute(owned)).isEmpty();
		}
	}

	/**
	 * The tool's errors as the response processor takes them: missing records by the path they come from, values
	 * the tool refuses, and a token request with an unknown client key.
	 */
	@Test
	void reportsTheToolsErrorsAsTheSdkExpects() {
		try (StandInRun run = StandInRun.start(new ServicemanagementServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET, ServicemanagementServer.CLIENT_ID);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope incidents = scope(service, "Incident");
			ArtifactHandle incident = newIncident(connector, repository, service, incidents, "Slow network");
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(ArtifactFields.TYPE, incident.getAttribute(ArtifactFields.TYPE))
					.setAttribute(ServiceManagementFieldTemplates.RECORD_ID, "rec404").create();

			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);
			// A missing person maps to PersonNotFoundException and keeps the tool's error code in
			// the message.
			assertThatThrownBy(() -> service.retrievePerson(service.newPersonHandleBuilder().id("us404").create()))
					.isInstanceOf(PersonNotFoundException.class).hasMessageContaining("RECORDNOTFOUND");
			Schema schema = service.getArtifactSchema(incidents);
			ArtifactWorkingCopy change = service.retrieveArtifact(incident).createWorkingCopy();
			// A missing record reached through a link maps to LinkedArtifactNotFoundException
			// rather than ArtifactNotFoundException.
			change.setAttribute(field(schema, "Incident Owns Tasks"), List.of(ArtifactLink.create(
					ArtifactHandle.builder(connector, repository)
							.setAttribute(ArtifactFields.TYPE, ValueWithLabel.create("bo-task"))
							.setAttribute(ServiceManagementFieldTemplates.RECORD_ID, "rec404").create())));
			assertThatThrownBy(() -> service.updateArtifact(change.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class).hasMessageContaining("RECORDNOTFOUND");

			ArtifactWorkingCopy refused = service.retrieveArtifact(incident).createWorkingCopy();
			// A value made by hand rather than taken from listOptions is refused by the tool. The
			// error must be a plain ConnectorException, not one of its subclasses.
			refused.setAttribute(field(schema, "Category"), ValueWithLabel.create("Outage"));
			assertThatThrownBy(() -> service.updateArtifact(refused.toDelta())).isExactlyInstanceOf(ConnectorException.class)
					.hasMessageContaining("ValueNotValid");

			// A client id unknown to the token endpoint fails with "invalid_client_id", not
			// "invalid_grant".
			ArtifactRepository unknownClient = repository(connector, run.url(), SECRET, "not-a-client");
			assertThatThrownBy(() -> connector.getArtifactService(unknownClient).retrieveArtifact(incident))
					.isInstanceOf(AuthenticationFailedException.class).hasMessageContaining("invalid_client_id");
		}
	}

	/**
	 * The collection search pages on by the page size from the row after the last page, oldest change first, until a
	 * page comes back empty (a stand-in started apart may hold the incidents of the other tests too).
	 */
	@Test
	void collectionSearchPagesThroughAllIncidents() {
		try (StandInRun run = StandInRun.start(new ServicemanagementServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET, ServicemanagementServer.CLIENT_ID);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope incidents = scope(service, "Incident");
			List<ArtifactHandle> created = new ArrayList<>();
			for (int i = 0; i < 5; i++) {
				created.add(newIncident(connector, repository, service, incidents, "Incident " + i));
			}
			// Set only around the search and cleared in finally, so the page size of 2 does not
			// leak into other tests of the same JVM. The five new incidents over pages of 2 fill
			// at least three pages (2, 2, 1) before the empty page that ends the search.
			System.setProperty("service.management.test.page.size", "2");
			try {
				assertThat(search(service, collection(service, incidents))).extracting(PartialArtifact::toHandle)
						.endsWith(created.toArray(new ArtifactHandle[0])).doesNotHaveDuplicates();
			} finally {
				System.clearProperty("service.management.test.page.size");
			}
		}
	}

	/**
	 * Only the short description and the service are set, and the tests that call this rely on
	 * nothing else.
	 */
	private static ArtifactHandle newIncident(ArtifactConnector connector, ArtifactRepository repository,
			ArtifactService service, ArtifactSchemaScope scope, String description) {
		Schema creation = service.getArtifactCreationSchema(scope);
		ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
				repository.toHandle());
		copy.setAttribute(field(creation, "Short Description"), description);
		copy.setAttribute(field(creation, "Service"), option(service, copy, creation, "Service", "Printing"));
		return service.createArtifact(copy.toDelta());
	}

	private static ArtifactHandle newTask(ArtifactConnector connector, ArtifactRepository repository,
			ArtifactService service, ArtifactSchemaScope scope, String title, String taskType) {
		Schema creation = service.getArtifactCreationSchema(scope);
		ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
				repository.toHandle());
		copy.setAttribute(ArtifactFields.SUMMARY, title);
		// The task type field is found through its template, not its label. Its value is picked by
		// label from the options for the copy as it stands.
		Field<ValueWithLabel> typeField = creation.getFieldChecked(ServiceManagementFieldTemplates.TASK_TYPE);
		copy.setAttribute(typeField,
				service.listOptions(copy.toArtifact(), typeField).getUniqueValueByLabelChecked(taskType));
		return service.createArtifact(copy.toDelta());
	}

	private static String recordId(ArtifactHandle handle) {
		return handle.getAttribute(ServiceManagementFieldTemplates.RECORD_ID);
	}

	private static List<String> recordIds(List<ArtifactLink> links) {
		List<String> ids = new ArrayList<>();
		// The ids keep the order of the links.
		links.forEach(link -> ids.add(recordId(link.getTarget())));
		return ids;
	}

	/**
	 * Returns a new scope with the type picked by its label, e.g. "Incident" or "Task".
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(ServiceManagementArtifactSchemaScope.TYPE,
				service.listOptions(scope, ServiceManagementArtifactSchemaScope.TYPE).getUniqueValueByLabelChecked(type));
		return scope;
	}

	private static SearchDefinition collection(ArtifactService service, ArtifactSchemaScope scope) {
		SearchDefinition definition = service.getSearchDefinition(StandardSearchType.COLLECTION);
		// The search type is copied from the scope, so the search covers the same record type as
		// that scope's schemas.
		definition.setAttribute(ArtifactFields.TYPE, scope.getAttribute(ServiceManagementArtifactSchemaScope.TYPE));
		return definition;
	}

	private static ValueWithLabel option(ArtifactService service, ArtifactWorkingCopy copy, Schema schema, String label,
			String value) {
		// Options are listed against the copy as it stands, so values set earlier can narrow them.
		return service.listOptions(copy.toArtifact(), field(schema, label)).getUniqueValueByLabelChecked(value);
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so the visitor never stops the search early.
				return found.add(result);
			}
		});
		return found;
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		// Without a matching label this throws NoSuchElementException. Because the cast is
		// unchecked, T must fit the field's value type.
		return (Field<T>) schema.getFields().stream().filter(field -> label.equals(field.getLabel())).findFirst()
				.orElseThrow();
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret,
			String clientId) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(ServiceManagementRepositorySchema.CLIENT_ID, clientId).create();
	}
}
