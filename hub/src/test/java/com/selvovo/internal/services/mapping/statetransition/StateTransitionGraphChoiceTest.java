package com.selvovo.internal.services.mapping.statetransition;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationType;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraph;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraphEdge;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The state transition applier's choice of transitions (056, used by the sync engine's state transition service in
 * 029): the shortest path through the configured graph from the target artifact's status to the wanted one, and the
 * offered transition taken for each step. The graph service, validator and populator are the hub's own, wired by
 * Spring; the configuration storage they may read is mocked, and the services used only to read artifacts and map
 * values are placeholders that these choices do not reach.
 */
class StateTransitionGraphChoiceTest {

	private static final Field<ValueWithLabel> STATUS = Fields.newValueWithLabelField().identity("status").label("Status")
			.create();
	private static final ArtifactModel MODEL = ArtifactModel.builder().id("task").name("Task")
			.artifactSchema(Schemas.schemaWithFields(ImmutableList.of(STATUS))).create();
	// New -> Open -> In Progress -> Done, with a shortcut Open -> Done, a way back, and an island
	private static final StateTransitionConfiguration WORKFLOW = StateTransitionConfiguration.builder().id("workflow")
			.name("Workflow").type(StateTransitionConfigurationType.GRAPH).modelFields(STATUS)
			.graph(StateTransitionGraph.builder().edges(List.of(edge("New", "Open", "Open"),
					edge("Open", "In Progress", "Start"), edge("In Progress", "Done", "Finish"),
					edge("Open", "Done", "Close"), edge("Done", "Open", "Reopen"),
					edge("Parked", "Archived", "Archive"))).create())
			.create();

	private static final Field<String> TRANSITION_ID = Fields.newStringField().mapsTo(TransitionFields.ID).required()
			.readOnly().create();
	private static final Field<String> TRANSITION_LABEL = Fields.newStringField().mapsTo(TransitionFields.LABEL)
			.readOnly().create();
	private static final Field<String> RESOLUTION = Fields.newStringField().identity("resolution").label("Resolution")
			.required().create();

	private static AnnotationConfigApplicationContext context;
	private static ArtifactStateTransitionGraphService graphs;

	@BeforeAll
	static void wire() throws Exception {
		context = new AnnotationConfigApplicationContext();
		context.registerBean(ArtifactModelService.class, () -> mock(ArtifactModelService.class));
		context.registerBean(RepositoryCollectionService.class, () -> mock(RepositoryCollectionService.class));
		for (String unreached : List.of("com.selvovo.hub.formatter.ValueFormatterService",
				"com.selvovo.internal.services.mapping.MappingModelValueTransformationService",
				"com.selvovo.hub.transform.ValueTransformationRegistry",
				"com.selvovo.hub.repository.artifact.ArtifactServiceLocator")) {
			register(Class.forName(unreached));
		}
		context.register(Class.forName("com.selvovo.internal.services.mapping.ArtifactAndModelMappingLabelProvider"),
				StateTransitionGraphValidator.class, StateTransitionPopulator.class,
				ArtifactStateTransitionGraphService.class);
		context.refresh();
		graphs = context.getBean(ArtifactStateTransitionGraphService.class);
	}

	@AfterAll
	static void close() {
		context.close();
	}

	@Test
	void theShortestPathToTheTargetStatusIsTakenOneTransitionAtATime() {
		assertThat(path("New", "Done")).containsExactly("Open", "Close");
		assertThat(path("Done", "In Progress")).containsExactly("Reopen", "Start");
		assertThat(path("In Progress", "Open")).containsExactly("Finish", "Reopen");

		LogicalArtifact source = MODEL.createWorkingCopy().setAttribute(STATUS, ValueWithLabel.create("Done"))
				.toLogicalArtifact();
		StateTransitionGraphEdge close = edge("Open", "Done", "Close");
		assertThat(graphs.nextTransitionForArtifact(source, close, transitions("Start", "Close", "Close")))
				.hasValueSatisfying(chosen -> assertThat(chosen.create().getLabel()).isEqualTo("Close"));
		assertThatThrownBy(() -> graphs.nextTransitionForArtifact(source, close, transitions("Start", "Reject")))
				.isInstanceOf(ValidationException.class)
				.hasMessageContaining("\"Close\"").hasMessageContaining("\"Start\", \"Reject\"");
		assertThatThrownBy(() -> graphs.nextTransitionForArtifact(source, close, List.of()))
				.isInstanceOf(ValidationException.class).hasMessageContaining("No transitions found");
		// a transition asking for a value the graph's step does not give
		assertThatThrownBy(() -> graphs.nextTransitionForArtifact(source, close, List.of(transition("Close",
				RESOLUTION)))).isInstanceOf(ValidationException.class)
						.hasMessageContaining("missing required parameters: \"Resolution\"");
	}

	@Test
	void statusesTheGraphCannotLeadBetweenAreRefusedWhenTheFirstStepIsAsked() {
		// the island's states are in the graph, but no path leads there
		assertThatThrownBy(() -> path("New", "Archived")).isInstanceOf(ValidationException.class);
		assertThatThrownBy(() -> path("Nowhere", "Done")).isInstanceOf(ValidationException.class)
				.hasMessageContaining("no transitions which start from \"Nowhere\"");
		assertThatThrownBy(() -> path("New", "Nowhere")).isInstanceOf(ValidationException.class)
				.hasMessageContaining("no transitions which end with \"Nowhere\"");
		assertThatThrownBy(() -> path("Open", "Open")).isInstanceOf(ValidationException.class)
				.hasMessageContaining("same state");
		StateTransitionConfiguration script = StateTransitionConfiguration.builder().id("script").name("Script")
				.type(StateTransitionConfigurationType.SCRIPT).modelFields(STATUS).stateTransitionScriptId("s").create();
		assertThatThrownBy(() -> graphs.getNextGraphEdgeSupplier(script, ValueWithLabel.create("New"),
				ValueWithLabel.create("Done")).get()).isInstanceOf(ValidationException.class)
						.hasMessageContaining("not a graph configuration");
	}

	private static List<String> path(String from, String to) {
		Supplier<StateTransitionGraphEdge> steps = graphs.getNextGraphEdgeSupplier(WORKFLOW, ValueWithLabel.create(from),
				ValueWithLabel.create(to));
		List<String> labels = new ArrayList<>();
		for (StateTransitionGraphEdge step = steps.get(); step != null; step = steps.get()) {
			labels.add(step.getTransitionLabel());
		}
		return labels;
	}

	private static StateTransitionGraphEdge edge(String source, String target, String label) {
		return StateTransitionGraphEdge.builder().source(source).target(target).transitionLabel(label).create();
	}

	private static List<Transition> transitions(String... labels) {
		List<Transition> transitions = new ArrayList<>();
		for (String label : labels) {
			transitions.add(transition(label));
		}
		return transitions;
	}

	private static Transition transition(String label, Field<?>... more) {
		ArtifactRepository repository = ArtifactRepository.builder(
				ConnectorRegistry.builder().create().getConnector(SqlConnector.KIND)).location("jdbc:derby:memory:t")
				.create();
		List<Field<?>> fields = new ArrayList<>(List.of(TRANSITION_ID, TRANSITION_LABEL));
		fields.addAll(List.of(more));
		return new TransitionBuilder(new Schema(fields), repository.toHandle()) {
		}.setId(label.toLowerCase()).setLabel(label).create();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void register(Class type) {
		Object instance = mock(type);
		context.registerBean(type, () -> instance);
	}
}
