package com.selvovo.connector.serena.dimensionsrm;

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
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmPersonSchema;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmRepositorySchema;
import com.selvovo.connector.serena.dimensionsrm.search.SdrmListSearchTypesOperation;
import com.selvovo.connector.serena.dimensionsrm.search.SdrmPersonScopeSchema;
import com.selvovo.connector.serena.dimensionsrm.search.SdrmRecentSearchDefinition;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.dimensionsrm.DimensionsrmServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The Dimensions RM connector's job, run through the SDK against the stand-in of the tool's SOAP web services.
 */
class SdrmConnectorTest {

	private static final String KIND = "com.selvovo.connector.serena.dimensionsrm";
	private static final String USER = "rmadmin";
	private static final String SECRET = "stand-in-secret-93";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		// Each test starts its own server, and try-with-resources closes the run even when an
		// assertion fails.
		try (StandInRun run = StandInRun.start(new DimensionsrmServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);

			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();

			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			assertThat(service.listOptions(scope, SdrmFields.SCOPE_DATABASE)).extracting(ValueWithLabel::getLabel)
					.containsExactly("RMDB", "RMTEST");
			// Each option list is read from the scope as filled so far: projects after the
			// database is set, classes after the project. Setting them in another order would list
			// against a scope that lacks the earlier choice.
			scope.setAttribute(SdrmFields.SCOPE_DATABASE,
					service.listOptions(scope, SdrmFields.SCOPE_DATABASE).getUniqueValueByLabelChecked("RMDB"));
			assertThat(service.listOptions(scope, SdrmFields.SCOPE_PROJECT)).extracting(ValueWithLabel::getLabel)
					.containsExactly("ARCHIVE", "HUB");
			scope.setAttribute(SdrmFields.SCOPE_PROJECT,
					service.listOptions(scope, SdrmFields.SCOPE_PROJECT).getUniqueValueByLabelChecked("HUB"));
			assertThat(service.listOptions(scope, SdrmFields.SCOPE_CLASS)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Component_Requirements", "Product_Requirements");
			ValueWithLabel product = service.listOptions(scope, SdrmFields.SCOPE_CLASS)
					.getUniqueValueByLabelChecked("Product_Requirements");
			scope.setAttribute(SdrmFields.SCOPE_CLASS, product);

			Schema creation = service.getArtifactCreationSchema(scope);
			// The creation schema leaves out what the server assigns or keeps: the PUID, the
			// modification time and the $-prefixed fields. It also leaves out the "Realized By"
			// links, which this test only sets on update.
			assertThat(creation.getFields()).extracting(Field::getIdentity).doesNotContain("PUID", "TIME_MODIFIED",
					"$id", "$revision", "$url", "Realized By");
			assertThat(creation.getFieldChecked(ArtifactFields.SUMMARY).isRequired()).isTrue();
			assertThat(creation.getFieldChecked(ArtifactFields.RICH_TEXT_DESCRIPTION).getIdentity())
					.isEqualTo("DESCRIPTION");
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFieldChecked(ArtifactFields.FORMATTED_ID).getIdentity()).isEqualTo("PUID");
			assertThat(schema.getFieldChecked(ArtifactFields.STATUS).getIdentity()).isEqualTo("VERIFICATION_STATUS");
			assertThat(schema.getFieldChecked(ArtifactFields.ASSIGNEE).getIdentity()).isEqualTo("RTM_OWNER");
			assertThat(schema.getFieldChecked(ArtifactFields.CREATED).getType()).isEqualTo(Date.class);
			assertThat(field(schema, "NOTES").getType()).isEqualTo(String.class);
			Field<List<ArtifactLink>> realizedBy = field(schema, "Realized By");
			assertThat(realizedBy.getComponentType()).isEqualTo(ArtifactLink.class);

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(ArtifactFields.SUMMARY, "Brakes hold on wet roads");
			copy.setAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION,
					RichText.create("<p>Stops within <b>40 m</b></p>", MediaType.TEXT_HTML));
			Field<ValueWithLabel> priority = schema.getFieldChecked(ArtifactFields.PRIORITY);
			assertThat(service.listOptions(copy, priority)).extracting(ValueWithLabel::getLabel)
					.containsExactly("High", "Medium", "Low");
			copy.setAttribute(priority, service.listOptions(copy, priority).getUniqueValueByLabelChecked("Medium"));
			Field<Double> estimate = field(schema, "ESTIMATE");
			copy.setAttribute(estimate, 2.5);
			Field<Date> due = field(schema, "DUE_DATE");
			// The due date is a date-only ISO 8601 string, and it must read back equal to the same
			// parsed value.
			copy.setAttribute(due, DateTimeFieldBuilder.newIso8601DateTime("2027-03-07"));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			String puid = handle.getAttribute(SdrmFields.ID);
			// New product requirement IDs start with "PRD_".
			assertThat(puid).startsWith("PRD_");

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(ArtifactFields.FORMATTED_ID)).isEqualTo(puid);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Brakes hold on wet roads");
			assertThat(created.getAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION).getContent())
					.isEqualTo("<p>Stops within <b>40 m</b></p>");
			assertThat(created.getAttribute(priority).getLabel()).isEqualTo("Medium");
			assertThat(created.getAttribute(estimate)).isEqualTo(2.5);
			assertThat(created.getAttribute(due)).isEqualTo(DateTimeFieldBuilder.newIso8601DateTime("2027-03-07"));
			assertThat(created.getAttribute(ArtifactFields.CREATOR).getAttribute(PersonFields.ID)).isEqualTo(USER);
			// The location link carries the PUID as its last parameter.
			assertThat(created.getAttribute(ArtifactFields.LOCATION).toString()).endsWith("puid=" + puid);
			assertThat(created.getAttribute(realizedBy)).isEmpty();

			// people of the project, and the categories
			PersonSearchScope people = service.newPersonSearchScopeBuilder()
					.setAttribute(SdrmPersonScopeSchema.SCOPE_DATABASE, scope.getAttribute(SdrmFields.SCOPE_DATABASE))
					.setAttribute(SdrmPersonScopeSchema.SCOPE_PROJECT, scope.getAttribute(SdrmFields.SCOPE_PROJECT))
					.create();
			PersonHandle john = service.retrievePersonHandle(people, SdrmPersonSchema.EMAIL, "jdoe@example.com");
			assertThat(john.getAttribute(PersonFields.ID)).isEqualTo("jdoe");
			assertThat(service.retrievePerson(john).getAttribute(PersonFields.LAST_NAME)).isEqualTo("Doe");
			Field<ContainerLink> category = schema.getFieldChecked(ArtifactFields.CONTAINER_COMPONENT);
			List<ContainerLink> roots = service.listContainers(created, category);
			assertThat(roots).extracting(ContainerLink::getSummary).containsExactly("Requirements", "Glossary");
			assertThat(service.listContainers(created, category, roots.get(0)))
					.extracting(ContainerLink::getId).containsExactly("6", "7");

			// the seeded component requirement, found by its collection
			SearchDefinition byCollection = service.getSearchDefinition(
					SdrmListSearchTypesOperation.SEARCH_TYPE_BY_COLLECTION);
			byCollection.setAttribute(SdrmFields.SCOPE_DATABASE, scope.getAttribute(SdrmFields.SCOPE_DATABASE));
			byCollection.setAttribute(SdrmFields.SCOPE_PROJECT, scope.getAttribute(SdrmFields.SCOPE_PROJECT));
			byCollection.setAttribute(SdrmFields.SCOPE_COLLECTION, service.listOptions(byCollection,
					SdrmFields.SCOPE_COLLECTION).getUniqueValueByLabelChecked("Release 1"));
			List<PartialArtifact> inRelease = search(service, byCollection);
			assertThat(inRelease).extracting(found -> found.getAttribute(ArtifactFields.SUMMARY))
					.containsExactly("Wipers clear heavy rain", "Engine starts below -20 C");
			// The handles keep the search order, and the link check after the update expects the
			// links back in this same order.
			List<ArtifactHandle> components = List.of(inRelease.get(0).toHandle(), inRelease.get(1).toHandle());

			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(ArtifactFields.SUMMARY, "Brakes hold on wet and icy roads");
			// Built from the single string "High", yet it reads back with that label.
			update.setAttribute(priority, ValueWithLabel.create("High"));
			update.setAttribute(ArtifactFields.ASSIGNEE, john);
			update.setAttribute(field(schema, "NOTES"), "Checked on the test track\nin March");
			update.setAttribute(realizedBy, List.of(ArtifactLink.create(components.get(0)),
					ArtifactLink.create(components.get(1))));
			service.updateArtifact(update.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Brakes hold on wet and icy roads");
			assertThat(updated.getAttribute(priority).getLabel()).isEqualTo("High");
			assertThat(updated.getAttribute(ArtifactFields.ASSIGNEE).getAttribute(PersonFields.ID)).isEqualTo("jdoe");
			assertThat(updated.<String> getAttribute(field(schema, "NOTES"))).isEqualTo("Checked on the test track\nin March");
			// ESTIMATE was not touched on this working copy, so it must still read 2.5 after the
			// update.
			assertThat(updated.getAttribute(estimate)).isEqualTo(2.5);
			assertThat(updated.getAttribute(realizedBy)).extracting(link -> link.getTarget().getAttribute(SdrmFields.ID))
					.containsExactly(components.get(0).getAttribute(SdrmFields.ID), components.get(1).getAttribute(SdrmFields.ID));
			// The update must yield a new revision.
			assertThat(updated.getRevision()).isNotEqualTo(created.getRevision());

			// the change search: what changed in the last day, newest first
			SearchDefinition recent = service.getSearchDefinition(SdrmListSearchTypesOperation.RECENT);
			recent.setAttribute(SdrmFields.SCOPE_DATABASE, scope.getAttribute(SdrmFields.SCOPE_DATABASE));
			recent.setAttribute(SdrmFields.SCOPE_PROJECT, scope.getAttribute(SdrmFields.SCOPE_PROJECT));
			recent.setAttribute(SdrmFields.SCOPE_CLASS, product);
			recent.setAttribute(SdrmRecentSearchDefinition.SINCE, service.listOptions(recent,
					SdrmRecentSearchDefinition.SINCE).getUniqueValueByLabelChecked("Last 24 hours"));
			List<PartialArtifact> changed = search(service, recent);
			// The change search lists the newest first, so the artifact just updated must lead the
			// results, with the revision the update produced.
			assertThat(changed).extracting(PartialArtifact::toHandle).startsWith(handle);
			assertThat(changed.get(0).getRevision()).isEqualTo(updated.getRevision());
			assertThat(changed.get(0).getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Brakes hold on wet and icy roads");

			SearchDefinition byId = service.getSearchDefinition(SdrmListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
			byId.setAttribute(SdrmFields.SCOPE_DATABASE, scope.getAttribute(SdrmFields.SCOPE_DATABASE));
			byId.setAttribute(SdrmFields.SCOPE_PROJECT, scope.getAttribute(SdrmFields.SCOPE_PROJECT));
			byId.setAttribute(SdrmFields.SCOPE_CLASS, product);
			byId.setAttribute(SdrmFields.SEARCH_FORMATTED_ID, puid);
			assertThat(search(service, byId)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			// the system info needs a session, which the metadata call can't open itself (the repository names no
			// project)
			assertThat(connector.getRepositoryService(repository).retrieveRepositoryMetadata().toString())
					.contains("Client charset: UTF-8, Database charset: AL32UTF8, Major version: 12, Minor version: 7");


			// A handle built by hand with an ID that no create call returned, to reach the
			// not-found path.
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(SdrmFields.DATABASE, handle.getAttribute(SdrmFields.DATABASE))
					.setAttribute(SdrmFields.PROJECT, handle.getAttribute(SdrmFields.PROJECT))
					.setAttribute(SdrmFields.CLASS, product).setAttribute(SdrmFields.ID, "PRD_999999").create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);

			// A wrong password is not thrown. It is reported in the validation status, with
			// AuthenticationFailedException as its exception.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class);
		}
	}

	/**
	 * The server's times are read in the time zone chosen for the repository, and a refused value comes back as the
	 * connector's own exception.
	 */
	@Test
	void readsTimesInTheChosenTimeZoneAndMapsRefusals() throws Exception {
		try (StandInRun run = StandInRun.start(new DimensionsrmServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository plain = repository(connector, run.url(), SECRET);
			// The time zone is picked by its ID, not its label.
			ValueWithLabel est = connector.listOptions(plain, SdrmRepositorySchema.TIME_ZONE).getValueByIdChecked("EST");
			ArtifactRepository repository = ArtifactRepository.builder(connector).location(run.url())
					.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, SECRET)
					.setAttribute(SdrmRepositorySchema.DATABASE, "RMDB").setAttribute(SdrmRepositorySchema.TIME_ZONE, est)
					.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, run.url().startsWith("https"))
					.create();
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			// Database and project are given as plain values rather than picked from the listed
			// options.
			scope.setAttribute(SdrmFields.SCOPE_DATABASE, ValueWithLabel.create("RMDB"));
			scope.setAttribute(SdrmFields.SCOPE_PROJECT, ValueWithLabel.create("HUB"));
			scope.setAttribute(SdrmFields.SCOPE_CLASS, service.listOptions(scope, SdrmFields.SCOPE_CLASS)
					.getUniqueValueByLabelChecked("Component_Requirements"));
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(ArtifactFields.SUMMARY, "Horn sounds at 110 dB");
			// The start time is cut to whole seconds, e.g. 1700000000123 ms becomes 1700000000000
			// ms. If the created time comes back without milliseconds, an uncut start could lie
			// after it and the range check would fail.
			Date before = new Date(System.currentTimeMillis() / 1000 * 1000);
			Artifact created = service.retrieveArtifact(service.createArtifact(copy.toDelta()));

			assertThat(created.getAttribute(ArtifactFields.CREATED)).isBetween(before, new Date());

			ArtifactWorkingCopy unknownOwner = created.createWorkingCopy();
			// An owner ID the server doesn't know is refused with PersonNotFoundException, which
			// carries the server's message.
			unknownOwner.setAttribute(ArtifactFields.ASSIGNEE, service.newPersonHandleBuilder().id("ghost")
					.setAttribute(SdrmFields.DATABASE, scope.getAttribute(SdrmFields.SCOPE_DATABASE))
					.setAttribute(SdrmFields.PROJECT, scope.getAttribute(SdrmFields.SCOPE_PROJECT)).create());
			assertThatThrownBy(() -> service.updateArtifact(unknownOwner.toDelta()))
					.isInstanceOf(PersonNotFoundException.class).hasMessageContaining("User 'ghost' is not valid.");
			ArtifactWorkingCopy noTitle = created.createWorkingCopy();
			// Clearing the summary is refused with ValidationException.
			noTitle.setAttribute(ArtifactFields.SUMMARY, null);
			assertThatThrownBy(() -> service.updateArtifact(noTitle.toDelta())).isInstanceOf(ValidationException.class);

			// a number is sent with a decimal point whatever the locale
			Field<Double> estimate = field(created.getSchema(), "ESTIMATE");
			ArtifactWorkingCopy estimated = created.createWorkingCopy();
			estimated.setAttribute(estimate, 0.5);
			// The German locale writes 0.5 as "0,5". The update runs under it to show the number
			// still reaches the server as 0.5. The old default is put back in the finally block,
			// so a failing update does not leave the JVM's locale changed for later tests.
			Locale locale = Locale.getDefault();
			Locale.setDefault(Locale.GERMANY);
			try {
				service.updateArtifact(estimated.toDelta());
			} finally {
				Locale.setDefault(locale);
			}
			assertThat(service.retrieveArtifact(created.toHandle()).getAttribute(estimate)).isEqualTo(0.5);
		}
	}

	/**
	 * The repository names a database but no project. Passing a wrong secret gives the refused
	 * case.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url)
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(SdrmRepositorySchema.DATABASE, "RMDB")
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, url.startsWith("https")).create();
	}

	/**
	 * Unchecked: T is whatever the caller assigns to, so a wrong choice surfaces as a
	 * ClassCastException where the value is used.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String identity) {
		return (Field<T>) schema.getFieldByIdentity(identity);
	}

	/**
	 * Collects every result in the order the search delivers it. ArrayList.add always returns
	 * true, so the visitor never answers false.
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
}
