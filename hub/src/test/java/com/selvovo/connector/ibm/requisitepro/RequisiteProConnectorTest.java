package com.selvovo.connector.ibm.requisitepro;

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
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactHandleSchemaOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactSchemaScopeOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProListRecursiveOptionsOperation;
import com.selvovo.connector.ibm.requisitepro.search.RequisiteProSearchByFormattedIdDefinition;
import com.selvovo.connector.ibm.requisitepro.search.RequisiteProSearchByPackageDefinition;
import com.selvovo.connector.ibm.requisitepro.search.RequisiteProSearchByViewDefinition;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.requisitepro.RequisiteproServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The RequisitePro connector's job, run through the SDK against the stand-in of RequisitePro's web service.
 */
class RequisiteProConnectorTest {

	private static final String KIND = "com.selvovo.connector.ibm.requisitepro";
	private static final String USER = "analyst";
	private static final String SECRET = "stand-in-secret-75";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new RequisiteproServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);

			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();

			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope packages = service.getArtifactSchemaScope();
			// The projects are listed in a fixed order.
			assertThat(service.listOptions(packages, RequisiteProDefineArtifactSchemaScopeOperation.PROJECT))
					.extracting(ValueWithLabel::getId).containsExactly("Archive", "Hub Demo");
			ValueWithLabel project = service
					.listOptions(packages, RequisiteProDefineArtifactSchemaScopeOperation.PROJECT)
					.getValueByIdChecked("Hub Demo");
			packages.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT, project);
			// Besides the requirement types, the types include the "$package" pseudo type.
			assertThat(service.listOptions(packages, RequisiteProDefineArtifactSchemaScopeOperation.TYPE))
					.extracting(ValueWithLabel::getId).containsExactlyInAnyOrder("PR", "UC", "$package");
			// The type "$package" makes this scope describe packages rather than requirements.
			packages.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE, service
					.listOptions(packages, RequisiteProDefineArtifactSchemaScopeOperation.TYPE).getValueById("$package"));

			// packages: one under the root, one under it
			ArtifactHandle specs = newPackage(service, packages, "Specifications", null);
			// The parent is set through the creation-only field and is read back through
			// PARENT_PACKAGE.
			ArtifactHandle backend = newPackage(service, packages, "Backend", specs);
			Artifact specsPackage = service.retrieveArtifact(specs);
			assertThat(specsPackage.getAttribute(RequisiteProPackageFields.NAME)).isEqualTo("Specifications");
			assertThat(specsPackage.getAttribute(RequisiteProPackageFields.DESCRIPTION))
					.isEqualTo("Specifications of the hub");
			assertThat(specsPackage.getAttribute(RequisiteProPackageFields.PARENT_PACKAGE)).isNull();
			assertThat(specsPackage.getAttribute(RequisiteProPackageFields.CHILD_PACKAGES))
					.extracting(link -> key(link.getTarget())).containsExactly(key(backend));
			Artifact backendPackage = service.retrieveArtifact(backend);
			assertThat(key(backendPackage.getAttribute(RequisiteProPackageFields.PARENT_PACKAGE).getTarget()))
					.isEqualTo(key(specs));

			ArtifactWorkingCopy renamed = backendPackage.createWorkingCopy();
			renamed.setAttribute(RequisiteProPackageFields.NAME, "Back end");
			service.updateArtifact(renamed.toDelta());
			assertThat(service.retrieveArtifact(backend).getAttribute(RequisiteProPackageFields.NAME))
					.isEqualTo("Back end");
			// Renaming a package gives it a new revision.
			assertThat(service.retrieveArtifact(backend).getAttribute(RequisiteProPackageFields.REVISION))
					.isNotEqualTo(backendPackage.getAttribute(RequisiteProPackageFields.REVISION));

			// requirements: the schema of the type's attributes
			ArtifactSchemaScope requirements = service.getArtifactSchemaScope();
			requirements.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT, project);
			requirements.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE, service
					.listOptions(requirements, RequisiteProDefineArtifactSchemaScopeOperation.TYPE).getValueById("PR"));
			Schema schema = service.getArtifactSchema(requirements);
			// Single-choice attributes map to ValueWithLabel, multi-choice attributes to a list of
			// ValueWithLabel, and whole numbers to Long.
			assertThat(schema.getFieldByIdentity("Priority").getType()).isEqualTo(ValueWithLabel.class);
			assertThat(schema.getFieldByIdentity("Platforms").getComponentType()).isEqualTo(ValueWithLabel.class);
			assertThat(schema.getFieldByIdentity("Effort").getType()).isEqualTo(Long.class);
			Schema creation = service.getArtifactCreationSchema(requirements);

			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, requirements,
					connector.getArtifactHandleSchema(), repository.toHandle());
			copy.setAttribute(RequisiteProRequirementFields.FULL_NAME, "Sync runs every hour");
			// The angle brackets and the line break must survive the round trip unchanged, so the
			// text is escaped on the way out and unescaped on the way back.
			copy.setAttribute(RequisiteProRequirementFields.FULL_TEXT, "The hub syncs <all> items\nevery hour.");
			copy.setAttribute(RequisiteProRequirementFields.VERSION_LABEL, "draft");
			// The package is set through PACKAGE_CREATION and is read back as both PACKAGE and
			// PARENT.
			copy.setAttribute(RequisiteProRequirementFields.PACKAGE_CREATION, ArtifactLink.create(backend));
			Field<ValueWithLabel> priority = field(copy, "Priority");
			copy.setAttribute(priority, service.listOptions(copy, priority).getValueByIdChecked("High"));
			Field<List<ValueWithLabel>> platforms = field(copy, "Platforms");
			copy.setAttribute(platforms, List.of(service.listOptions(copy, platforms).getValueByIdChecked("Linux"),
					service.listOptions(copy, platforms).getValueByIdChecked("macOS")));
			copy.setAttribute(field(copy, "Origin"), "Customer call");
			copy.setAttribute(field(copy, "Effort"), 5L);
			copy.setAttribute(field(copy, "Cost"), 2.5);
			Field<Date> due = field(copy, "Due");
			copy.setAttribute(due, new Date(1_800_000_000_000L));
			Field<Date> reviewTime = field(copy, "Review Time");
			copy.setAttribute(reviewTime, new Date(52_200_000L));

			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			Artifact artifact = service.retrieveArtifact(handle);

			// The formatted id is the type's id followed by a running number in creation order, so
			// the second requirement is PR2.
			assertThat(artifact.getAttribute(RequisiteProFields.FORMATTED_ID)).isEqualTo("PR1");
			assertThat(artifact.getAttribute(RequisiteProRequirementFields.FULL_NAME)).isEqualTo("Sync runs every hour");
			assertThat(artifact.getAttribute(RequisiteProRequirementFields.FULL_TEXT))
					.isEqualTo("The hub syncs <all> items\nevery hour.");
			assertThat(artifact.getAttribute(RequisiteProRequirementFields.VERSION_LABEL)).isEqualTo("draft");
			// The first version of a requirement is number 10000, and each update adds one (10001
			// below).
			assertThat(artifact.getAttribute(RequisiteProRequirementFields.VERSION_NUMBER))
					.isEqualTo(Revision.numberBased(10000));
			assertThat(key(artifact.getAttribute(RequisiteProRequirementFields.PACKAGE).getTarget()))
					.isEqualTo(key(backend));
			// With no parent requirement, the parent link falls back to the requirement's package.
			assertThat(key(artifact.getAttribute(RequisiteProRequirementFields.PARENT).getTarget()))
					.isEqualTo(key(backend));
			assertThat(artifact.getAttribute(RequisiteProRequirementFields.PARENT_REQUIREMENT)).isNull();
			assertThat(artifact.getAttribute(RequisiteProRequirementFields.TRACED_TO)).isEmpty();
			assertThat(artifact.getAttribute(RequisiteProRequirementFields.CHILD_REQUIREMENTS)).isEmpty();
			assertThat(artifact.getAttribute(priority).getId()).isEqualTo("High");
			assertThat(artifact.getAttribute(platforms)).extracting(ValueWithLabel::getId)
					.containsExactly("Linux", "macOS");
			// Status is never set, so the type's default "Proposed" is read back.
			assertThat(value(artifact, "Status")).isEqualTo(ValueWithLabel.create("Proposed"));
			assertThat(value(artifact, "Origin")).isEqualTo("Customer call");
			assertThat(value(artifact, "Effort")).isEqualTo(5L);
			assertThat(value(artifact, "Cost")).isEqualTo(2.5);
			// The stored due date comes back as the start of its UTC day: 1_800_000_000_000 ms is
			// 20833 days plus 28_800_000 ms (8 h), so the 8 hours are dropped and
			// 1_799_971_200_000 is read back.
			assertThat(artifact.getAttribute(due)).isEqualTo(new Date(1_799_971_200_000L));
			// The time of day comes back exactly: 52_200_000 ms is 14:30 on the epoch day, with no
			// shift.
			assertThat(artifact.getAttribute(reviewTime)).isEqualTo(new Date(52_200_000L));
			PersonHandle versionUser = artifact.getAttribute(RequisiteProRequirementFields.VERSION_USER);
			// The version user is the account the repository signs in with.
			assertThat(versionUser.getAttribute(PersonFields.ID)).isEqualTo(USER);
			// On the first version, creation time and version time are the same instant.
			assertThat(artifact.getAttribute(RequisiteProRequirementFields.CREATION_DATE_TIME))
					.isEqualTo(artifact.getAttribute(RequisiteProRequirementFields.VERSION_DATE_TIME));
			// The project name is form-encoded in the link, so its space becomes "+". The path
			// keeps the "/ReqWeb" from the repository location.
			assertThat(artifact.getAttribute(RequisiteProRequirementFields.LOCATION).toString()).isEqualTo(run.url()
					+ "/ReqWeb/ReqTabbedProp_Page.jsp?shortCut=true&showMainFrame=true&txtProject=Hub+Demo&ReqKey="
					+ key(handle));

			ArtifactWorkingCopy update = artifact.createWorkingCopy();
			update.setAttribute(RequisiteProRequirementFields.FULL_NAME, "Sync runs every half hour");
			// The option is given by its id alone, without listing the options first.
			update.setAttribute(priority, ValueWithLabel.create("Low"));
			update.setAttribute(field(update, "Effort"), 8L);
			update.setAttribute(platforms, List.of(ValueWithLabel.create("Windows")));
			service.updateArtifact(update.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(RequisiteProRequirementFields.FULL_NAME))
					.isEqualTo("Sync runs every half hour");
			// Only the changed attributes are rewritten; the full text and the origin keep their
			// values from creation.
			assertThat(updated.getAttribute(RequisiteProRequirementFields.FULL_TEXT))
					.isEqualTo("The hub syncs <all> items\nevery hour.");
			assertThat(updated.getAttribute(priority).getId()).isEqualTo("Low");
			assertThat(value(updated, "Effort")).isEqualTo(8L);
			assertThat(updated.getAttribute(platforms)).extracting(ValueWithLabel::getId).containsExactly("Windows");
			assertThat(value(updated, "Origin")).isEqualTo("Customer call");
			assertThat(updated.getAttribute(RequisiteProRequirementFields.VERSION_NUMBER))
					.isEqualTo(Revision.numberBased(10001));
			// The update may fall in the same clock tick as the creation, so equal times are
			// accepted.
			assertThat(updated.getAttribute(RequisiteProRequirementFields.VERSION_DATE_TIME))
					.isAfterOrEqualTo(artifact.getAttribute(RequisiteProRequirementFields.VERSION_DATE_TIME));
			assertThat(updated.getAttribute(RequisiteProRequirementFields.CREATION_DATE_TIME))
					.isEqualTo(artifact.getAttribute(RequisiteProRequirementFields.CREATION_DATE_TIME));

			// a second requirement, in the root package
			ArtifactWorkingCopy second = new ArtifactWorkingCopy(creation, requirements,
					connector.getArtifactHandleSchema(), repository.toHandle());
			second.setAttribute(RequisiteProRequirementFields.FULL_NAME, "Sync keeps the history");
			ArtifactHandle secondHandle = service.createArtifact(second.toDelta());
			Artifact secondArtifact = service.retrieveArtifact(secondHandle);
			assertThat(secondArtifact.getAttribute(RequisiteProFields.FORMATTED_ID)).isEqualTo("PR2");
			// A requirement created without a package lands in the root, and its package link
			// reads as null.
			assertThat(secondArtifact.getAttribute(RequisiteProRequirementFields.PACKAGE)).isNull();
			// Priority was never set on this requirement, so its value is the type's default.
			assertThat(secondArtifact.getAttribute(priority).getId()).isEqualTo("Medium");

			// the change search: the requirements of the type, with their versions, newest first; packages unordered
			SearchDefinition byType = service.getSearchDefinition(StandardSearchType.COLLECTION);
			assertThat(service.getArtifactServiceCapabilities(requirements)
					.supportsSearchResultsInModificationOrder(byType.getSearchType())).isTrue();
			assertThat(service.getArtifactServiceCapabilities(packages)
					.supportsSearchResultsInModificationOrder(byType.getSearchType())).isFalse();
			byType.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT, project);
			byType.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE,
					requirements.getAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE));
			// Each requirement appears once, with its current version number: 10001 for PR1 after
			// its update and 10000 for PR2.
			assertThat(search(service, byType)).extracting(result -> result.getAttribute(RequisiteProFields.FORMATTED_ID),
					result -> result.getAttribute(RequisiteProRequirementFields.VERSION_NUMBER))
					.containsExactlyInAnyOrder(tuple("PR1", Revision.numberBased(10001)),
							tuple("PR2", Revision.numberBased(10000)));
			SearchDefinition packageTypes = service.getSearchDefinition(StandardSearchType.COLLECTION);
			packageTypes.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT, project);
			packageTypes.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE,
					packages.getAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE));
			// The collection search over packages reads each package's current name, so the
			// renamed package shows as "Back end".
			assertThat(search(service, packageTypes)).extracting(result -> result.getAttribute(RequisiteProPackageFields.NAME))
					.containsExactly("Specifications", "Back end");

			// by formatted id, by view and by package
			SearchDefinition byId = service.getSearchDefinition(StandardSearchType.FORMATTED_ID);
			byId.setAttribute(RequisiteProSearchByFormattedIdDefinition.PROJECT, project);
			byId.setAttribute(RequisiteProSearchByFormattedIdDefinition.TYPE,
					requirements.getAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE));
			byId.setAttribute(RequisiteProSearchByFormattedIdDefinition.FORMATTED_ID, "PR2");
			assertThat(search(service, byId)).extracting(result -> result.getAttribute(RequisiteProRequirementFields.FULL_NAME))
					.containsExactly("Sync keeps the history");

			SearchDefinition byView = service.getSearchDefinition(searchType(service, "by_view"));
			byView.setAttribute(RequisiteProSearchByViewDefinition.PROJECT, project);
			byView.setAttribute(RequisiteProSearchByViewDefinition.TYPE,
					requirements.getAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE));
			byView.setAttribute(RequisiteProSearchByViewDefinition.VIEW, service
					.listOptions(byView, RequisiteProSearchByViewDefinition.VIEW)
					.getUniqueValueByLabelChecked("Product Requirements Matrix"));
			assertThat(search(service, byView)).extracting(result -> result.getAttribute(RequisiteProFields.FORMATTED_ID))
					.containsExactlyInAnyOrder("PR1", "PR2");

			SearchDefinition byPackage = service.getSearchDefinition(searchType(service, "by_package"));
			byPackage.setAttribute(RequisiteProSearchByPackageDefinition.PROJECT, project);
			byPackage.setAttribute(RequisiteProSearchByPackageDefinition.TYPE,
					requirements.getAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE));
			byPackage.setAttribute(RequisiteProSearchByPackageDefinition.PACKAGE, service
					.listOptions(byPackage, RequisiteProSearchByPackageDefinition.PACKAGE)
					.getUniqueValueByLabelChecked("Specifications"));
			byPackage.setAttribute(RequisiteProSearchByPackageDefinition.RECURSIVE,
					RequisiteProListRecursiveOptionsOperation.YES);
			// Backend is a child of Specifications, so only the recursive search reaches PR1. PR2
			// lies in the root and is found by neither search.
			assertThat(search(service, byPackage)).extracting(result -> result.getAttribute(RequisiteProFields.FORMATTED_ID))
					.containsExactly("PR1");
			byPackage.setAttribute(RequisiteProSearchByPackageDefinition.RECURSIVE,
					RequisiteProListRecursiveOptionsOperation.NO);
			// PR1 lies in Backend, not directly in Specifications, so the non-recursive search
			// finds nothing.
			assertThat(search(service, byPackage)).isEmpty();

			// No item created in this test has key 999_999.
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(RequisiteProDefineArtifactHandleSchemaOperation.PROJECT, project)
					.setAttribute(RequisiteProDefineArtifactHandleSchemaOperation.TYPE,
							requirements.getAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE))
					.setAttribute(RequisiteProDefineArtifactHandleSchemaOperation.KEY, 999_999L).create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("The requirement could not be found");

			ArtifactRepository wrongSecret = repository(connector, run.url(), "wrong-secret");
			assertThat(connector.getRepositoryService(wrongSecret).validate().isError()).isTrue();
			assertThatThrownBy(() -> connector.getArtifactService(wrongSecret).retrieveArtifact(handle))
					.isInstanceOf(AuthenticationFailedException.class).hasMessageContaining("HTTP 401");
		}
	}

	/**
	 * The tool's not-found answers become the connector's: an unknown package key (answered as an empty package), a
	 * package that the tool reports missing by its error headers, and a requirement's package link to no package.
	 */
	@Test
	void reportsMissingPackagesAsNotFound() throws Exception {
		try (StandInRun run = StandInRun.start(new RequisiteproServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope packages = service.getArtifactSchemaScope();
			// The project is given by its id alone, without listing the projects first.
			ValueWithLabel archive = ValueWithLabel.create("Archive");
			packages.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT, archive);
			packages.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE,
					ValueWithLabel.create("$package", "Package"));
			ArtifactHandle old = newPackage(service, packages, "Old releases", null);
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(RequisiteProDefineArtifactHandleSchemaOperation.PROJECT, archive)
					.setAttribute(RequisiteProDefineArtifactHandleSchemaOperation.TYPE,
							packages.getAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE))
					.setAttribute(RequisiteProDefineArtifactHandleSchemaOperation.KEY, 999_999L).create();

			// The tool answers an unknown package key with an empty package, and that answer must
			// still surface as not found.
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);

			ArtifactWorkingCopy gone = service.retrieveArtifact(old).createWorkingCopy();
			// The working copy keeps the content of an existing package, and only its key points
			// to no package. The update then reaches the tool and fails on the error the tool
			// reports.
			gone.setAttribute(RequisiteProFields.KEY, 999_999L);
			assertThatThrownBy(() -> service.updateArtifact(gone.toDelta())).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("The object for the supplied key does not exist.");

			ArtifactSchemaScope requirements = service.getArtifactSchemaScope();
			requirements.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT,
					ValueWithLabel.create("Hub Demo"));
			requirements.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE, ValueWithLabel.create("UC"));
			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(service.getArtifactCreationSchema(requirements),
					requirements, connector.getArtifactHandleSchema(), repository.toHandle());
			copy.setAttribute(RequisiteProRequirementFields.FULL_NAME, "Sign in");
			// A package link to no package fails the create as a missing linked artifact, not as a
			// missing requirement.
			copy.setAttribute(RequisiteProRequirementFields.PACKAGE_CREATION, ArtifactLink.create(missing));
			assertThatThrownBy(() -> service.createArtifact(copy.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class)
					.hasMessageContaining("Package with the given key does not exist");
		}
	}

	private static ArtifactHandle newPackage(ArtifactService service, ArtifactSchemaScope scope, String name,
			ArtifactHandle parent) {
		ArtifactWorkingCopy copy = new ArtifactWorkingCopy(service.getArtifactCreationSchema(scope), scope,
				service.getConnector().getArtifactHandleSchema(), service.getRepository().toHandle());
		copy.setAttribute(RequisiteProPackageFields.NAME, name);
		copy.setAttribute(RequisiteProPackageFields.DESCRIPTION, name + " of the hub");
		if (parent != null) {
			copy.setAttribute(RequisiteProPackageFields.PARENT_PACKAGE_CREATION, ArtifactLink.create(parent));
		}
		return service.createArtifact(copy.toDelta());
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url + "/ReqWeb")
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, url.startsWith("https")).create();
	}

	/**
	 * The tool's key of the item, as a Long.
	 */
	private static Long key(ArtifactHandle handle) {
		return handle.getAttribute(RequisiteProDefineArtifactHandleSchemaOperation.KEY);
	}

	/**
	 * The caller picks T; the cast is not checked, so a T that does not match the field's type
	 * fails only where the value is used.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(com.selvovo.artifacts.Entity entity, String identity) {
		return (Field<T>) entity.getSchema().getFieldByIdentity(identity);
	}

	private static Object value(Artifact artifact, String identity) {
		return artifact.getAttribute(artifact.getSchema().getFieldByIdentity(identity));
	}

	private static SearchType searchType(ArtifactService service, String id) {
		// This throws NoSuchElementException when the service lists no search type with this id.
		return service.listSearchTypes().stream().filter(type -> type.getId().equals(id)).findFirst().orElseThrow();
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> results = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so every result is accepted.
				return results.add(result);
			}
		});
		return results;
	}
}
