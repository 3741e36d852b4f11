package com.selvovo.connector.aha;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.gson.Gson;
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
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.aha.authentication.AhaApiKeyAuthenticationSchema;
import com.selvovo.connector.aha.convert.fields.AhaCustomFieldConverterUtility;
import com.selvovo.connector.aha.model.AhaCustomField;
import com.selvovo.connector.aha.model.AhaTypes;
import com.selvovo.connector.aha.person.AhaPersonSchema;
import com.selvovo.connector.aha.schema.AhaAbstractArtifactSchema;
import com.selvovo.connector.aha.schema.AhaArtifactHandleSchema;
import com.selvovo.connector.aha.schema.AhaArtifactSchemaScope;
import com.selvovo.connector.aha.schema.AhaFeatureArtifactSchema;
import com.selvovo.connector.aha.schema.AhaIdeaArtifactSchema;
import com.selvovo.connector.aha.search.AhaListSearchTypesOperation;
import com.selvovo.connector.aha.search.AhaProductSearchDefinition;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.aha.AhaServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The Aha! connector's job against the stand-in of its tool: repository, schema, features, their record links, the
 * product search and persons.
 */
class AhaConnectorTest {

	private static final String KIND = "com.selvovo.connector.aha";

	private static final String USER = "sam@example.com";

	private static final String SECRET = "aha-api-key-7f3c";

	@Test
	@SuppressWarnings("unchecked")
	void runsTheJobAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new AhaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();

			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			assertThat(service.listOptions(scope, AhaArtifactSchemaScope.PRODUCT).toList())
					.extracting(ValueWithLabel::getLabel).containsExactly("Stand-in product");
			ValueWithLabel product = service.listOptions(scope, AhaArtifactSchemaScope.PRODUCT).get(0);
			scope.setAttribute(AhaArtifactSchemaScope.PRODUCT, product);
			scope.setAttribute(AhaArtifactSchemaScope.TYPE, AhaTypes.FEATURE.toValueWithLabel());
			Schema schema = service.getArtifactSchema(scope);
			Field<String> risk = schema.getFieldByIdentity("CUSTOM_risk_note");
			Field<ValueWithLabel> priority = schema.getFieldByIdentity("CUSTOM_priority");
			assertThat(schema.getFieldByIdentity("release")).isEqualTo(AhaFeatureArtifactSchema.RELEASE);

			PersonSearchScope people = service.newPersonSearchScopeBuilder().create();
			PersonHandle ada = service.retrievePersonHandle(people, AhaPersonSchema.NAME, "ada lovelace");
			Person adaPerson = service.retrievePerson(ada);
			assertThat(adaPerson.getAttribute(AhaPersonSchema.EMAIL)).isEqualTo("ada@example.com");
			assertThat(service.retrievePersonHandle(people, AhaPersonSchema.EMAIL, USER)).isNotNull();

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(AhaAbstractArtifactSchema.NAME, "Faster search");
			copy.setAttribute(AhaAbstractArtifactSchema.DESCRIPTION,
					RichText.create("<p>Index it</p>", MediaType.TEXT_HTML));
			copy.setAttribute(AhaFeatureArtifactSchema.RELEASE,
					option(service, copy, AhaFeatureArtifactSchema.RELEASE, "2024.1"));
			copy.setAttribute(AhaAbstractArtifactSchema.STATUS,
					option(service, copy, AhaAbstractArtifactSchema.STATUS, "In development"));
			copy.setAttribute(AhaFeatureArtifactSchema.ASSIGNEE, ada);
			copy.setAttribute(AhaAbstractArtifactSchema.TAGS, List.of(ValueWithLabel.create("search")));
			copy.setAttribute(risk, "Index size");
			copy.setAttribute(priority, option(service, copy, priority, "High"));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(AhaAbstractArtifactSchema.FORMATTED_ID)).startsWith("PRJ1-");
			assertThat(created.getAttribute(AhaAbstractArtifactSchema.NAME)).isEqualTo("Faster search");
			assertThat(created.getAttribute(AhaAbstractArtifactSchema.DESCRIPTION).getContent())
					.isEqualTo("<p>Index it</p>");
			assertThat(created.getAttribute(AhaAbstractArtifactSchema.STATUS).getLabel()).isEqualTo("In development");
			assertThat(created.getAttribute(AhaFeatureArtifactSchema.RELEASE).getLabel()).isEqualTo("2024.1");
			assertThat(created.getAttribute(AhaFeatureArtifactSchema.ASSIGNEE)).isEqualTo(ada);
			assertThat(created.getAttribute(AhaAbstractArtifactSchema.TAGS)).extracting(ValueWithLabel::getLabel)
					.containsExactly("search");
			assertThat(created.getAttribute(risk)).isEqualTo("Index size");
			assertThat(created.getAttribute(priority).getLabel()).isEqualTo("High");

			ArtifactWorkingCopy other = service.newArtifactWorkingCopy(scope);
			other.setAttribute(AhaAbstractArtifactSchema.NAME, "Search index");
			other.setAttribute(AhaFeatureArtifactSchema.RELEASE,
					option(service, other, AhaFeatureArtifactSchema.RELEASE, "2024.2"));
			ArtifactHandle dependency = service.createArtifact(other.toDelta());

			ArtifactWorkingCopy change = created.createWorkingCopy();
			change.setAttribute(AhaAbstractArtifactSchema.NAME, "Faster search, indexed");
			change.setAttribute(AhaAbstractArtifactSchema.STATUS,
					option(service, change, AhaAbstractArtifactSchema.STATUS, "Shipped"));
			change.setAttribute(AhaAbstractArtifactSchema.DEPENDS_ON, List.of(ArtifactLink.create(dependency)));
			service.updateArtifact(change.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(AhaAbstractArtifactSchema.NAME)).isEqualTo("Faster search, indexed");
			assertThat(updated.getAttribute(AhaAbstractArtifactSchema.STATUS).getLabel()).isEqualTo("Shipped");
			assertThat(updated.getRevision()).isNotEqualTo(created.getRevision());
			assertThat(updated.getAttribute(AhaAbstractArtifactSchema.DEPENDS_ON)).singleElement()
					.satisfies(link -> assertThat(link.getTarget().getAttribute(AhaArtifactHandleSchema.ID))
							.isEqualTo(dependency.getAttribute(AhaArtifactHandleSchema.ID)));
			assertThat(service.retrieveArtifact(dependency).getAttribute(AhaAbstractArtifactSchema.DEPENDED_ON_BY))
					.singleElement().satisfies(link -> assertThat(link.getTarget()).isEqualTo(handle));

			ArtifactWorkingCopy unlink = updated.createWorkingCopy();
			unlink.setAttribute(AhaAbstractArtifactSchema.DEPENDS_ON, List.of());
			service.updateArtifact(unlink.toDelta());
			assertThat(service.retrieveArtifact(handle).getAttribute(AhaAbstractArtifactSchema.DEPENDS_ON)).isEmpty();

			SearchDefinition search = service.getSearchDefinition(AhaListSearchTypesOperation.PRODUCT);
			search.setAttribute(AhaProductSearchDefinition.PRODUCT, product);
			search.setAttribute(AhaProductSearchDefinition.TYPE, AhaTypes.FEATURE.toValueWithLabel());
			List<PartialArtifact> found = new ArrayList<>();
			service.search(search, new PartialArtifactVisitor() {
				@Override
				public boolean accept(PartialArtifact result) {
					return found.add(result);
				}
			});
			assertThat(found).extracting(PartialArtifact::toHandle).containsSubsequence(handle, dependency);
			assertThat(found).filteredOn(result -> result.toHandle().equals(handle)).singleElement()
					.satisfies(result -> assertThat(result.getRevision())
							.isEqualTo(service.retrieveArtifact(handle).getRevision()));

			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong-key"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getMessages()).singleElement().satisfies(message -> {
				assertThat(message.getMessage()).contains("401");
				assertThat(message.getFields()).containsExactly(AhaApiKeyAuthenticationSchema.API_KEY);
			});
		}
	}

	/**
	 * Record links between an idea and a feature, written from the idea's side and read from both ends: a "depended
	 * on by" link is posted on the feature, naming the idea as its record.
	 */
	@Test
	void linksIdeasAndFeaturesFromEitherEnd() {
		try (StandInRun run = StandInRun.start(new AhaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ArtifactHandle feature = create(service, AhaTypes.FEATURE, copy -> copy.setAttribute(
					AhaFeatureArtifactSchema.RELEASE, option(service, copy, AhaFeatureArtifactSchema.RELEASE, "2024.1")));
			ArtifactHandle idea = create(service, AhaTypes.IDEA, copy -> copy
					.setAttribute(AhaIdeaArtifactSchema.VISIBILITY,
							option(service, copy, AhaIdeaArtifactSchema.VISIBILITY, "Visible to creator"))
					.setAttribute(AhaIdeaArtifactSchema.CATEGORIES,
							List.of(option(service, copy, AhaIdeaArtifactSchema.CATEGORIES, "Usability"))));
			Artifact created = service.retrieveArtifact(idea);
			assertThat(created.getAttribute(AhaIdeaArtifactSchema.VISIBILITY).getId()).isEqualTo("creator");
			assertThat(created.getAttribute(AhaIdeaArtifactSchema.CATEGORIES)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Usability");

			ArtifactWorkingCopy change = created.createWorkingCopy();
			change.setAttribute(AhaAbstractArtifactSchema.DEPENDED_ON_BY, List.of(ArtifactLink.create(feature)));
			change.setAttribute(AhaAbstractArtifactSchema.RELATES_TO, List.of(ArtifactLink.create(feature)));
			service.updateArtifact(change.toDelta());

			Artifact linkedIdea = service.retrieveArtifact(idea);
			Artifact linkedFeature = service.retrieveArtifact(feature);
			assertThat(targets(linkedIdea, AhaAbstractArtifactSchema.DEPENDED_ON_BY)).containsExactly(feature);
			assertThat(targets(linkedIdea, AhaAbstractArtifactSchema.RELATES_TO)).containsExactly(feature);
			assertThat(targets(linkedFeature, AhaAbstractArtifactSchema.DEPENDS_ON)).containsExactly(idea);
			assertThat(targets(linkedFeature, AhaAbstractArtifactSchema.RELATES_TO)).containsExactly(idea);
			assertThat(targets(linkedFeature, AhaAbstractArtifactSchema.DEPENDED_ON_BY)).isEmpty();
		}
	}

	/**
	 * An editable multi-select custom field takes new values, so it is written like any other field.
	 */
	@Test
	void editableMultiSelectCustomFieldIsWritable() {
		AhaCustomField platforms = new Gson().fromJson("{\"id\": \"901\", \"key\": \"platforms\", "
				+ "\"name\": \"Platforms\", \"type\": \"CustomFieldDefinitions::SelectMultipleEditable\"}",
				AhaCustomField.class);
		assertThat(AhaCustomFieldConverterUtility.convert(platforms).isReadOnly()).isFalse();
	}

	private static ArtifactHandle create(ArtifactService service, AhaTypes type,
			UnaryOperator<ArtifactWorkingCopy> fill) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(AhaArtifactSchemaScope.PRODUCT,
				service.listOptions(scope, AhaArtifactSchemaScope.PRODUCT).get(0));
		scope.setAttribute(AhaArtifactSchemaScope.TYPE, type.toValueWithLabel());
		ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
		copy.setAttribute(AhaAbstractArtifactSchema.NAME, "Export " + type.getLabel());
		return service.createArtifact(fill.apply(copy).toDelta());
	}

	private static List<ArtifactHandle> targets(Artifact artifact, Field<List<ArtifactLink>> field) {
		return artifact.getAttribute(field).stream().map(ArtifactLink::getTarget).collect(Collectors.toList());
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String apiKey) {
		Authenticator authenticator = connector.getDefaultAuthenticator();
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url).create();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(AhaApiKeyAuthenticationSchema.API_KEY, apiKey);
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, apiKey).authenticationSettings(settings.create()).create();
	}

	private static ValueWithLabel option(ArtifactService service, ArtifactWorkingCopy copy, Field<?> field,
			String label) {
		return service.listOptions(copy, field).getUniqueValueByLabelChecked(label);
	}
}
