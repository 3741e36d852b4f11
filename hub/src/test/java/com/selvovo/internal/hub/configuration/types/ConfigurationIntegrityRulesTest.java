package com.selvovo.internal.hub.configuration.types;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationPredicates;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.annotations.Unique;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.internal.hub.configuration.ConfigurationGeneration;
import com.selvovo.internal.hub.configuration.ConfigurationGenerationProvider;
import com.selvovo.internal.hub.configuration.DefaultConfigurationTypeService;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Configuration rules of part 051: @Unique and @References constraints derived from model
 * annotations, enforced on the write path of a configuration transaction.
 */
class ConfigurationIntegrityRulesTest {

    /**
     * Test entity whose name must be unique among connections. equals compares id and name while
     * hashCode uses only id, which stays consistent because equal objects always have equal ids.
     */
    public static class Connection {
        private final String id;
        private final @Nullable String name;

        public Connection(String id, @Nullable String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * The id identifies the element for the predicates, and the update and delete calls below
         * address elements by it.
         */
        @Id
        public String getId() {
            return id;
        }

        /**
         * The unique constraint applies to this String getter and is named "name". It also
         * supplies the label, which appears in the refusal message as "Connection name".
         */
        @Unique("name")
        @Label
        public @Nullable String getName() {
            return name;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            return o instanceof Connection && ((Connection) o).id.equals(id)
                    && Objects.equals(((Connection) o).name, name);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /**
     * Test entity that points at a Connection by id. A null connectionId is accepted and
     * references nothing.
     */
    public static class Flow {
        private final String id;
        private final @Nullable String connectionId;

        public Flow(String id, @Nullable String connectionId) {
            this.id = id;
            this.connectionId = connectionId;
        }

        @Id
        @Label
        public String getId() {
            return id;
        }

        /**
         * Deleting the referenced connection deletes this flow as well, instead of blocking the
         * delete.
         */
        @References(target = Connection.class, targetDeleteConsequence = EntityAction.DELETE)
        public @Nullable String getConnectionId() {
            return connectionId;
        }
    }

    public static class BadUnique {
        @Id
        public String getId() {
            return "x";
        }

        @Unique("number")
        public Long getNumber() {
            return 1L;
        }
    }

    private static final ConfigurationType CONNECTION = ConfigurationType.create("test.connection", "Connection",
            Connection.class);
    private static final ConfigurationType FLOW = ConfigurationType.create("test.flow", "Flow", Flow.class);

    private final DefaultConfigurationTypeService types = new DefaultConfigurationTypeService(Set.of(CONNECTION, FLOW));
    private final AnnotationBasedConfigurationIntegrityConstraintFactory factory =
            new AnnotationBasedConfigurationIntegrityConstraintFactory(types, new DelegatingLabelProvider(Set.of()));
    private AnnotationBasedDelegatingConfigurationIntegrityConstraint annotationConstraints;
    private ConfigurationManagementService configuration;
    private ConfigurationPersistenceService<Connection> connections;
    private ConfigurationPersistenceService<Flow> flows;

    /**
     * Stored state before each test: c1 named "alpha", c2 with no name, and f1 pointing at c1.
     */
    @BeforeEach
    void openTransactionOverExistingConfiguration() throws Exception {
        ListMultimap<Class<?>, Object> entities = ArrayListMultimap.create();
        entities.put(Connection.class, new Connection("c1", "alpha"));
        entities.put(Connection.class, new Connection("c2", null));
        entities.put(Flow.class, new Flow("f1", "c1"));
        Configuration stored = new Configuration(Set.of(), entities);
        ConfigurationGeneration generation = new ConfigurationGeneration() {
            @Override
            public long getGeneration() {
                return 1;
            }

            @Override
            public Configuration getConfiguration() {
                return stored.mutableCopy();
            }
        };
        ConfigurationGenerationProvider provider = new ConfigurationGenerationProvider() {
            @Override
            public ConfigurationGeneration load() {
                return generation;
            }

            @Override
            public ConfigurationGeneration reload() {
                // reload hands back the same generation, so the generation stays at 1 throughout.
                return generation;
            }
        };
        annotationConstraints = new AnnotationBasedDelegatingConfigurationIntegrityConstraint(
                Set.of(CONNECTION, FLOW), factory);
        ConfigurationIntegrityConstraints constraints = new ConfigurationIntegrityConstraints(annotationConstraints,
                Set.of()) {
        };
        // the transaction-scoped service is package-private in the configuration package
        Constructor<?> constructor = Class
                .forName("com.selvovo.internal.hub.configuration.TransactionScopedConfigurationManagementService")
                .getDeclaredConstructors()[0];
        // Taking index 0 assumes the class declares one constructor, whose parameters are types,
        // constraints and provider in that order.
        constructor.setAccessible(true);
        configuration = (ConfigurationManagementService) constructor.newInstance(types, constraints, provider);
        connections = configuration.getConfigurationPersistenceService(Connection.class);
        flows = configuration.getConfigurationPersistenceService(Flow.class);
    }

    @Test
    void uniqueValueIsRefusedForAnUpdatedOrNewElement() {
        // Renaming c2 to "alpha" clashes with c1. Creating c3 as "alpha" clashes the same way.
        assertThatThrownBy(() -> connections.update(ConfigurationPredicates.idPredicate(CONNECTION, "c2"),
                new Connection("c2", "alpha"))).isInstanceOf(ValidationException.class);
        assertThatThrownBy(() -> connections.create(ConfigurationPredicates.idPredicate(CONNECTION, "c3"),
                new Connection("c3", "alpha"))).isInstanceOf(ValidationException.class)
                        .hasMessageContaining("Connection name \"alpha\" is already in use, please provide a different name.");
    }

    @Test
    void uniqueConstraintLetsBlankValuesAndUnchangedElementsThrough() {
        // A null name is never compared, so c3 passes even though c2 is also unnamed.
        connections.create(ConfigurationPredicates.idPredicate(CONNECTION, "c3"), new Connection("c3", null));
        // Re-saving c1 with its own name is not a clash with itself.
        connections.update(ConfigurationPredicates.idPredicate(CONNECTION, "c1"), new Connection("c1", "alpha"));
        connections.create(ConfigurationPredicates.idPredicate(CONNECTION, "c4"), new Connection("c4", "beta"));
        assertThat(connections.list()).extracting(Connection::getId).containsExactlyInAnyOrder("c1", "c2", "c3", "c4");
    }

    @Test
    void deletingTheTargetCascadesAndReferencesToMissingElementsAreRefused() {
        // f3 has a null reference, so it survives the cascade below and shows that only f1 is
        // affected.
        flows.create(ConfigurationPredicates.idPredicate(FLOW, "f3"), new Flow("f3", null));

        // Consequences are computed before the delete. f1 is reported by its label, which for Flow
        // is its id.
        List<ConfigurationChangeConsequence> consequences = annotationConstraints
                .getDeleteElementConsequences(configuration, new Connection("c1", "alpha"));
        assertThat(consequences).extracting(ConfigurationChangeConsequence::getConfigurationElementLabel,
                ConfigurationChangeConsequence::getEntityAction).containsExactly(tuple("f1", EntityAction.DELETE));

        // The cascade removes f1 together with c1.
        connections.delete(ConfigurationPredicates.idPredicate(CONNECTION, "c1"));
        assertThat(flows.list()).extracting(Flow::getId).containsExactly("f3");
        assertThat(connections.list()).extracting(Connection::getId).containsExactly("c2");

        // a refused write is left for the transaction to discard, so it comes last
        assertThatThrownBy(() -> flows.create(ConfigurationPredicates.idPredicate(FLOW, "f2"), new Flow("f2", "c1")))
                .isInstanceOf(ValidationException.class).hasMessageContaining("c1");
    }

    @Test
    void malformedConstraintAnnotationsAreRejectedWhenConstraintsAreBuilt() {
        // The bad annotation is caught while building constraints, before any transaction runs.
        ConfigurationType bad = ConfigurationType.create("test.bad", "Bad", BadUnique.class);
        assertThatThrownBy(() -> factory.calculateConstraints(bad)).isInstanceOf(IllegalArgumentException.class)
                .hasMessageContaining("String return type");
    }
}
