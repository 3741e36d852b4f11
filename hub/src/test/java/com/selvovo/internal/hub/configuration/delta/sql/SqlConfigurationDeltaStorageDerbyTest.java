package com.selvovo.internal.hub.configuration.delta.sql;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.auth.UserRoles;
import com.selvovo.hub.configuration.ConfigurationDeltaEntry;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.delta.sql.ConfigurationDeltaMigrationService;
import com.selvovo.hub.configuration.delta.sql.ConfigurationDeltaSearchTextProvider;
import com.selvovo.hub.configuration.delta.sql.ConfigurationDeltaTableUnavailableException;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaElementLabelMapSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter;
import com.selvovo.hub.context.HubContextSerializationConfigurator;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.security.StringEncryptorExecutor;
import com.selvovo.hub.serialization.SerializationConfigurators;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.internal.hub.context.ElementHandleProviderService;
import com.selvovo.internal.hub.context.serialization.ElementHandleTypeAdapter;
import com.selvovo.internal.hub.context.serialization.HubContextTypeAdapter;
import com.selvovo.internal.hub.sql.DefaultSqlStringLengthService;
import com.selvovo.internal.hub.sql.liquibase.DerbyHubSchemaContext;
import com.selvovo.internal.services.configuration.serialization.ConfigurationGsonProvider;
import com.selvovo.internal.services.configuration.serialization.DefaultConfigurationDeltaElementLabelMapSerializer;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

class SqlConfigurationDeltaStorageDerbyTest {

    /**
     * With 30 days, a store at 2026-01-31T10:00:30Z drops entries updated before
     * 2026-01-01T10:00:30Z. The entry at 10:00:00 goes and the one at 10:01:00 stays.
     */
    private static final Duration RETENTION = Duration.ofDays(30);
    /**
     * A filter with nothing set matches every entry.
     */
    private static final ConfigurationDeltaStorageFilter ALL = ConfigurationDeltaStorageFilter.builder().create();

    /**
     * Test clock read by both the truncation tracker and the service. Tests move it forward to
     * cross the retention boundary.
     */
    private final AtomicReference<Instant> now = new AtomicReference<>(Instant.parse("2026-01-01T10:00:00Z"));
    /**
     * Read by the migration mock on every call, so flipping it takes effect on the next request.
     */
    private final AtomicBoolean needsMigration = new AtomicBoolean();

    @Test
    void deltasAreStoredListedWithTheirUsersAndExpireAfterTheRetentionPeriod() {
        try (AnnotationConfigApplicationContext context = start()) {
            SqlConfigurationDeltaStorageService service = service(context);
            UserContext ann = new UserContext(() -> "ann", UserRoles.create(List.of()));

            // The entry with a user and an import id comes first. The one without a user follows
            // 60 seconds later, at 10:01:00.
            service.store(ConfigurationDelta.createEmpty(), Optional.of(ann), Map.of(), Optional.of("import-1"));
            now.set(now.get().plusSeconds(60));
            service.store(ConfigurationDelta.createEmpty(), Optional.empty(), Map.of(), Optional.empty());

            List<ConfigurationDeltaEntry> entries = service.list(0, 10, ALL).getItems();
            // A store without a user reads back as a null user.
            assertThat(entries).extracting(ConfigurationDeltaEntry::getUser).containsExactlyInAnyOrder("ann", null);
            ConfigurationDeltaEntry annEntry = entries.stream().filter(e -> "ann".equals(e.getUser())).findFirst()
                    .orElseThrow();
            assertThat(annEntry.getImportId()).isEqualTo("import-1");
            assertThat(annEntry.getUpdated()).isEqualTo(Instant.parse("2026-01-01T10:00:00Z"));
            assertThat(annEntry.getConfigurationDelta().getCreatedElements()).isEmpty();
            // Offset 1 of two entries leaves one.
            assertThat(service.list(1, 10, ALL).getItems()).hasSize(1);
            assertThat(service.list(0, 10, ConfigurationDeltaStorageFilter.builder()
                    .user(Optional.of(new ConfigurationDeltaStorageFilter.User(Optional.of("ann")))).create())
                    .getTotal()).isEqualTo(1);
            // The entry without a user adds no name to the list.
            assertThat(service.getUsernames(Optional.empty())).containsExactly("ann");
            assertThat(service.getUsernames(Optional.of("ann"))).isEmpty();
            assertThat(service.hasRecordsWithUnknownUser()).isTrue();

            List<String> visited = new ArrayList<>();
            service.visit(List.of(annEntry.getId()), entry -> visited.add(entry.getUser()));
            assertThat(visited).containsExactly("ann");

            // a store on a later day first removes what is older than the retention period
            now.set(Instant.parse("2026-01-31T10:00:30Z"));
            service.store(ConfigurationDelta.createEmpty(), Optional.of(ann), Map.of(), Optional.empty());
            // Cutoff 2026-01-01T10:00:30Z removes ann's first entry. The unknown-user entry at
            // 10:01:00 survives.
            assertThat(service.list(0, 10, ALL).getItems()).extracting(ConfigurationDeltaEntry::getUpdated)
                    .containsExactlyInAnyOrder(Instant.parse("2026-01-01T10:01:00Z"), now.get());
            assertThat(service.hasRecordsWithUnknownUser()).isTrue();

            // Cutoff 2026-01-02T09:00:00Z also removes the 10:01:00 entry, the last one without a
            // user. The two later stores remain.
            now.set(Instant.parse("2026-02-01T09:00:00Z"));
            service.store(ConfigurationDelta.createEmpty(), Optional.of(ann), Map.of(), Optional.empty());
            assertThat(service.list(0, 10, ALL).getTotal()).isEqualTo(2);
            assertThat(service.hasRecordsWithUnknownUser()).isFalse();
        }
    }

    @Test
    void listingIsRefusedWhileTheTableAwaitsMigration() {
        try (AnnotationConfigApplicationContext context = start()) {
            SqlConfigurationDeltaStorageService service = service(context);
            // Set after the service exists, since availability is checked on each call rather than
            // at construction.
            needsMigration.set(true);

            assertThatThrownBy(() -> service.list(0, 10, ALL))
                    .isInstanceOf(ConfigurationDeltaTableUnavailableException.class);
            assertThatThrownBy(() -> service.visit(List.of("x"), e -> true))
                    .isInstanceOf(ConfigurationDeltaTableUnavailableException.class);

            // Clearing the flag makes the table usable again without rebuilding the service.
            needsMigration.set(false);
            assertThat(service.list(0, 10, ALL).getTotal()).isZero();
        }
    }

    private SqlConfigurationDeltaStorageService service(AnnotationConfigApplicationContext context) {
        // Package-private override. The day the tracker sees follows the test clock in UTC, so
        // moving `now` moves the truncation day.
        ConfigurationDeltaTruncationDateTracker tracker = new ConfigurationDeltaTruncationDateTracker() {
            @Override
            LocalDate getLocalDate() {
                return now.get().atZone(ZoneOffset.UTC).toLocalDate();
            }
        };
        ConfigurationDeltaMigrationService migrationService = mock(ConfigurationDeltaMigrationService.class);
        // thenAnswer reads the flag on every call, where thenReturn would freeze its value at
        // stubbing time.
        when(migrationService.configurationDeltaTableNeedsMigration()).thenAnswer(invocation -> needsMigration.get());
        return new SqlConfigurationDeltaStorageService(context.getBean(ConfigurationDeltaSerializer.class),
                new DefaultSqlConfigurationDeltaStorageStatements(), context.getBean(SqlOperationExecutor.class),
                context.getBean(DualColumnStringStorage.class),
                context.getBean(ConfigurationDeltaElementLabelMapSerializer.class),
                new ConfigurationDeltaTableAvailabilityService(migrationService), tracker,
                context.getBean(ConfigurationDeltaSearchTextProvider.class),
                context.getBean(DefaultSqlStringLengthService.class), RETENTION) {
            // Stored timestamps come from the test clock, which the retention assertions depend
            // on.
            @Override
            protected Instant getInstant() {
                return now.get();
            }
        };
    }

    private static AnnotationConfigApplicationContext start() {
        // Schema from the delta changelog only, plus the beans the serializer and string storage
        // pull in.
        return DerbyHubSchemaContext.start(List.of(new ConfigurationDeltaChangelogProvider()), Collaborators.class,
                ElementHandleTypeAdapter.Factory.class, HubContextTypeAdapter.Factory.class,
                HubContextSerializationConfigurator.class, SerializationConfigurators.class,
                ConfigurationGsonProvider.class, deltaSerializerClass(),
                DefaultConfigurationDeltaElementLabelMapSerializer.class, DefaultSqlStringLengthService.class,
                DualColumnStringStorage.class, ConfigurationDeltaSearchTextProvider.class);
    }

    /** The hub's delta serializer, package-private in its own package. */
    private static Class<?> deltaSerializerClass() {
        return CheckedExecutor.call(() -> Class.forName(
                "com.selvovo.internal.services.configuration.serialization.DefaultConfigurationDeltaSerializer"));
    }

    static class Collaborators {
        @Bean
        ElementHandleProviderService elementHandleProviderService() {
            // No handle providers, which is enough because empty deltas reference no elements.
            return new ElementHandleProviderService(Set.of(), Set.of());
        }

        /** Consulted only for configuration elements, which empty deltas do not hold. */
        @Bean
        ConfigurationTypeService configurationTypeService() {
            return mock(ConfigurationTypeService.class);
        }

        /** Consulted only for element labels, which empty deltas do not hold. */
        @Bean
        LabelProvider labelProvider() {
            return mock(LabelProvider.class);
        }

        /** Runs the serializer's work as is; no element values are encrypted in empty deltas. */
        @Bean
        StringEncryptorExecutor stringEncryptorExecutor() {
            return new StringEncryptorExecutor() {
                @Override
                public <T> T callWithErasingStringEncryptor(Callable<T> callable) {
                    return CheckedExecutor.call(callable::call);
                }

                @Override
                public <T> T callWithClearTextStringEncryptor(Callable<T> callable) {
                    return CheckedExecutor.call(callable::call);
                }

                @Override
                public <T> T callWithStableStringEncryptor(Callable<T> callable) {
                    return CheckedExecutor.call(callable::call);
                }
            };
        }
    }
}
