package com.selvovo.connector.ptc.windchill;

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
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactHandleSchema;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactSchemaScope;
import com.selvovo.connector.ptc.windchill.schema.WindchillFieldTemplates;
import com.selvovo.connector.ptc.windchill.search.WindchillDefineFormattedIdSearchOperation;
import com.selvovo.connector.ptc.windchill.search.WindchillListSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.windchill.WindchillServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Windchill connector's job, run through the SDK against the stand-in of the tool's SOAP and REST services.
 */
class WindchillConnectorTest {

	private static final String KIND = "com.selvovo.connector.ptc.windchill";
	private static final String USER = "wcadmin";
	private static final String SECRET = "stand-in-secret-89";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new WindchillServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);

			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();

			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			List<ValueWithLabel> types = service.listOptions(scope, WindchillArtifactSchemaScope.TYPE).toList();
			// the supported base types and their instantiable subtypes, no others
			assertThat(types).extracting(ValueWithLabel::getLabel).containsExactly("Change Notice", "Change Request",
					"Change Task", "Folder", "Mechanical Part", "Part", "Problem Report", "Requirement");
			// Only the folder subtype is tagged as a container type.
			assertThat(types).filteredOn(type -> type.getTags().contains(StandardOptionTags.CONTAINER_TYPE))
					.extracting(ValueWithLabel::getId).containsExactly("WCTYPE|wt.folder.SubFolder");

			// a part, created in a folder of a product
			scope.setAttribute(WindchillArtifactSchemaScope.TYPE, option(types, "Part"));
			Schema creation = service.getArtifactCreationSchema(scope);
			assertThat(field(creation, "name").isRequired()).isTrue();
			// The number is not in the creation schema because the tool assigns it; the created
			// part must show a ten-digit number.
			assertThat(creation.getFieldByIdentity("number")).isNull();
			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
					repository.toHandle());
			Field<ValueWithLabel> product = field(creation, "containerReference");
			List<ValueWithLabel> products = service.listOptions(copy, product).toList();
			assertThat(products).extracting(ValueWithLabel::getLabel).containsExactly("Drive Train", "Gearbox");
			ValueWithLabel driveTrain = option(products, "Drive Train");
			copy.setAttribute(product, driveTrain);
			Field<ContainerLink> parent = creation.getFieldChecked(WindchillFieldTemplates.PARENT_FOLDER);
			// The folders offered depend on the product already set on the copy, so the product
			// has to be set before this call.
			List<ContainerLink> folders = service.listContainers(copy, parent);
			assertThat(folders).extracting(ContainerLink::getSummary).containsExactly("Design");
			copy.setAttribute(parent, folders.get(0));
			copy.setAttribute(field(creation, "name"), "Bracket");
			Field<ValueWithLabel> unit = field(creation, "defaultUnit");
			assertThat(service.listOptions(copy, unit).toList()).extracting(ValueWithLabel::getLabel)
					.containsExactly("each", "kilograms");
			// Unit ids differ from their labels: id "kg" is the option labelled "kilograms".
			copy.setAttribute(unit, service.listOptions(copy, unit).getValueByIdChecked("kg"));
			copy.setAttribute(field(creation, "endItem"), true);
			copy.setAttribute(field(creation, "minimumRequired"), 2L);

			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			String localId = handle.getAttribute(WindchillArtifactHandleSchema.LOCAL_ID);
			assertThat(localId).startsWith("OR:wt.part.WTPart:");
			Artifact created = service.retrieveArtifact(handle);
			Schema schema = created.getSchema();
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Bracket");
			String number = created.getAttribute(ArtifactFields.FORMATTED_ID);
			assertThat(number).matches("\\d{10}");
			assertThat(created.getAttribute(ArtifactFields.TYPE).getId()).isEqualTo("WCTYPE|wt.part.WTPart");
			// The product chosen as containerReference comes back as the part's project.
			assertThat(created.getAttribute(ArtifactFields.PROJECT)).isEqualTo(driveTrain);
			assertThat(created.getAttribute(ArtifactFields.STATUS).getLabel()).isEqualTo("In Work");
			assertThat(created.<ValueWithLabel> getAttribute(field(schema, "defaultUnit")).getLabel())
					.isEqualTo("kilograms");
			assertThat(created.<Boolean> getAttribute(field(schema, "endItem"))).isTrue();
			assertThat(created.<Long> getAttribute(field(schema, "minimumRequired"))).isEqualTo(2L);
			assertThat(created.getAttribute(WindchillFieldTemplates.PARENT_FOLDER).getSummary()).isEqualTo("Design");
			// The location is the repository URL plus the info page path, carrying the local id.
			assertThat(created.getAttribute(ArtifactFields.LOCATION).toString()).isEqualTo(run.url()
					+ "/app/#ptc1/tcomp/infoPage?oid=" + localId + "&u8=1");
			// The name can be set at creation but is read-only once the part exists.
			assertThat(field(schema, "name").isReadOnly()).isTrue();

			// the change search: the parts of the product, last changed first
			SearchDefinition byProduct = service.getSearchDefinition(
					WindchillListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
			byProduct.setAttribute(WindchillArtifactSchemaScope.TYPE, option(types, "Part"));
			byProduct.setAttribute(ArtifactFields.PROJECT, driveTrain);
			List<PartialArtifact> found = search(service, byProduct);
			assertThat(found).extracting(PartialArtifact::toHandle).hasSize(2).startsWith(handle);
			assertThat(found).extracting(result -> result.getAttribute(ArtifactFields.SUMMARY))
					.containsExactly("Bracket", "Axle");
			// A search result reports the same revision as a full retrieval of the part, so a
			// caller can tell from the search alone that nothing changed since the last read.
			assertThat(found.get(0).getRevision()).isEqualTo(created.getRevision());

			// a part is checked out, updated and checked in, then moved out of its folder to the product's cabinet
			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(field(schema, "minimumRequired"), 5L);
			update.setAttribute(field(schema, "endItem"), false);
			// Null, not an empty link, takes the part out of its folder; the read-back below
			// expects null as well.
			update.setAttribute(schema.getFieldChecked(WindchillFieldTemplates.PARENT_FOLDER), null);
			service.updateArtifact(update.toDelta());
			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.<Long> getAttribute(field(schema, "minimumRequired"))).isEqualTo(5L);
			assertThat(updated.<Boolean> getAttribute(field(schema, "endItem"))).isFalse();
			// The update goes through a check-out and check-in, and "c/i" shows the part was left
			// checked in.
			assertThat(updated.<String> getAttribute(field(schema, "checkoutInfo.state"))).isEqualTo("c/i");
			assertThat(updated.getAttribute(WindchillFieldTemplates.PARENT_FOLDER)).isNull();
			// The update count rises with every update; it is the value the stale check on problem
			// reports compares.
			assertThat(updated.getAttribute(WindchillFieldTemplates.UPDATE_COUNT))
					.isGreaterThan(created.getAttribute(WindchillFieldTemplates.UPDATE_COUNT));
			// After the update the part is still the most recently changed, so it stays first.
			assertThat(search(service, byProduct)).extracting(PartialArtifact::toHandle).hasSize(2).startsWith(handle);

			// ... and found by its number
			SearchDefinition byNumber = service.getSearchDefinition(
					WindchillListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
			byNumber.setAttribute(WindchillArtifactSchemaScope.TYPE, option(types, "Part"));
			byNumber.setAttribute(WindchillDefineFormattedIdSearchOperation.FORMATTED_ID, number);
			assertThat(search(service, byNumber)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			// folders are found by the folder search, under their local id
			SearchDefinition folderSearch = service.getSearchDefinition(
					WindchillListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
			folderSearch.setAttribute(WindchillArtifactSchemaScope.TYPE, option(types, "Folder"));
			folderSearch.setAttribute(ArtifactFields.PROJECT, driveTrain);
			// A folder's formatted id is its local id, the same one its container link points at.
			assertThat(search(service, folderSearch)).extracting(result -> result.getAttribute(ArtifactFields.FORMATTED_ID))
					.containsExactly(folders.get(0).getTarget().getAttribute(WindchillArtifactHandleSchema.LOCAL_ID));

			// a problem report is updated in place, guarded by its update count
			ArtifactSchemaScope reports = service.getArtifactSchemaScope();
			reports.setAttribute(WindchillArtifactSchemaScope.TYPE, option(types, "Problem Report"));
			Schema reportCreation = service.getArtifactCreationSchema(reports);
			ArtifactWorkingCopy report = new ArtifactWorkingCopy(reportCreation, reports,
					connector.getArtifactHandleSchema(), repository.toHandle());
			report.setAttribute(field(reportCreation, "containerReference"), driveTrain);
			report.setAttribute(field(reportCreation, "name"), "Bracket cracks");
			report.setAttribute(field(reportCreation, "description"), "At the weld");
			Field<ValueWithLabel> priority = field(reportCreation, "theIssuePriority");
			report.setAttribute(priority, service.listOptions(report, priority).getUniqueValueByLabelChecked("High"));
			report.setAttribute(field(reportCreation, "solution.formattedText"),
					RichText.create("<p>Thicker <b>plate</b></p>", WindchillHtmlMarkupLanguageProvider.WINDCHILL_HTML_TYPE));
			ArtifactHandle reportHandle = service.createArtifact(report.toDelta());
			Artifact reportCreated = service.retrieveArtifact(reportHandle);
			Schema reportSchema = reportCreated.getSchema();
			// The priority field maps to theIssuePriority; the option labelled "High" has the id
			// "HIGH".
			assertThat(reportCreated.getAttribute(ArtifactFields.PRIORITY).getId()).isEqualTo("HIGH");
			assertThat(reportCreated.<RichText> getAttribute(field(reportSchema, "solution.formattedText"))
					.getContent()).isEqualTo("<p>Thicker <b>plate</b></p>");
			ArtifactWorkingCopy reportUpdate = reportCreated.createWorkingCopy();
			reportUpdate.setAttribute(ArtifactFields.DESCRIPTION, "At the weld, after 200 hours");
			service.updateArtifact(reportUpdate.toDelta());
			assertThat(service.retrieveArtifact(reportHandle).getAttribute(ArtifactFields.DESCRIPTION))
					.isEqualTo("At the weld, after 200 hours");
			// This copy is made from the report as first retrieved, before the update above, so
			// its update count is behind the tool's and the update is refused as stale rather than
			// overwriting the newer description.
			ArtifactWorkingCopy stale = reportCreated.createWorkingCopy();
			stale.setAttribute(ArtifactFields.DESCRIPTION, "Stale");
			assertThatThrownBy(() -> service.updateArtifact(stale.toDelta()))
					.isInstanceOf(StaleArtifactException.class);
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(WindchillArtifactHandleSchema.LOCAL_ID, "OR:wt.change2.WTChangeIssue:999999").create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);

			// With a wrong password, validate reports an error status holding the authentication
			// failure instead of throwing.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class);
		}
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, url.startsWith("https")).create();
	}

	/**
	 * The first option whose label matches exactly; if none matches, the test fails and lists the
	 * options offered.
	 */
	private static ValueWithLabel option(List<ValueWithLabel> options, String label) {
		return options.stream().filter(option -> label.equals(option.getLabel())).findFirst()
				.orElseThrow(() -> new AssertionError("No option " + label + " in " + options));
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String identity) {
		Field<T> field = schema.getFieldByIdentity(identity);
		assertThat(field).as("field %s of %s", identity, schema.getFields()).isNotNull();
		return field;
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so the visitor never stops the search early
				// and every result is collected.
				return found.add(result);
			}
		});
		return found;
	}
}
