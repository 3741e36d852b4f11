package com.selvovo.internal.hub.process.sql;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.base.Strings;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextSerializationConfigurator;
import com.selvovo.hub.process.ScheduledProcessStorageEntry;
import com.selvovo.hub.serialization.HubContextSerializer;
import com.selvovo.hub.serialization.SerializationConfigurators;
import com.selvovo.internal.hub.context.ElementHandleProviderService;
import com.selvovo.internal.hub.context.serialization.ElementHandleTypeAdapter;
import com.selvovo.internal.hub.context.serialization.HubContextTypeAdapter;
import com.selvovo.internal.hub.sql.liquibase.DerbyHubSchemaContext;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SqlScheduledProcessStorageDerbyTest {

    /**
     * The instant has a 123 ms fraction, so the round trip checks millisecond precision.
     */
    private static final Instant CREATED = Instant.ofEpochMilli(1_700_000_000_123L);

    @Test
    void processEntriesRoundTripThroughTheLiquibaseSchema() {
        // Each test starts and closes its own context.
        try (AnnotationConfigApplicationContext context = start()) {
            SqlScheduledProcessStorageService service = context.getBean(SqlScheduledProcessStorageService.class);
            // 5_000 copies of a 10-character fragment: 50_000 characters of process data, which
            // must be read back unchanged.
            String data = Strings.repeat("{\"step\":1}", 5_000);
            // Incomplete, with 10 total steps and a priority 5 ms after creation.
            ScheduledProcessStorageEntry running = entry("p1", Optional.empty(), Optional.of(10L),
                    Optional.of(CREATED.plusMillis(5)), data);
            service.create(running);
            // Completed one second after creation, with no total steps and no priority.
            service.create(entry("p2", Optional.of(CREATED.plusSeconds(1)), Optional.empty(), Optional.empty(), "{}"));

            ScheduledProcessStorageEntry read = service.retrieve("p1");
            assertThat(read.getType()).isEqualTo("type");
            assertThat(read.getCreated()).isEqualTo(CREATED);
            assertThat(read.getCompleted()).isEmpty();
            // The 2 attempts and 3 completed steps come from entry(), shared by every entry.
            assertThat(read.getAttempts()).isEqualTo(2);
            assertThat(read.getCompletedSteps()).isEqualTo(3L);
            assertThat(read.getTotalSteps()).contains(10L);
            assertThat(read.getPrioritized()).contains(CREATED.plusMillis(5));
            assertThat(read.getProcessData()).isEqualTo(data);
            assertThat(read.getTargetContext().isEmpty()).isTrue();
            assertThat(service.retrieve("p2").getTotalSteps()).isEmpty();

            assertThat(service.list()).extracting(ScheduledProcessStorageEntry::getId).containsOnly("p1", "p2");
            // Only entries with no completion time are incomplete, so p2 is left out.
            assertThat(service.listIncomplete()).extracting(ScheduledProcessStorageEntry::getId).containsExactly("p1");

            // Update replaces the whole entry: p1 is now completed and its data shrinks to {}.
            service.update(entry("p1", Optional.of(CREATED.plusSeconds(2)), Optional.of(10L), Optional.empty(), "{}"));
            assertThat(service.listIncomplete()).isEmpty();
            assertThat(service.retrieve("p1").getProcessData()).isEqualTo("{}");

            service.delete("p1");
            // A deleted id fails with NotFoundException rather than returning null.
            assertThatThrownBy(() -> service.retrieve("p1")).isInstanceOf(NotFoundException.class);
            assertThat(service.list()).extracting(ScheduledProcessStorageEntry::getId).containsExactly("p2");
        }
    }

    @Test
    void duplicateAndMissingIdsAreReportedAsSuch() {
        try (AnnotationConfigApplicationContext context = start()) {
            SqlScheduledProcessStorageService service = context.getBean(SqlScheduledProcessStorageService.class);
            ScheduledProcessStorageEntry entry = entry("p1", Optional.empty(), Optional.empty(), Optional.empty(), "{}");
            service.create(entry);

            // A second create with the same id is refused instead of overwriting.
            assertThatThrownBy(() -> service.create(entry)).isInstanceOf(DuplicateEntityException.class);
            // Update and delete of an unknown id fail alike.
            assertThatThrownBy(() -> service.update(entry("missing", Optional.empty(), Optional.empty(),
                    Optional.empty(), "{}"))).isInstanceOf(NotFoundException.class);
            assertThatThrownBy(() -> service.delete("missing")).isInstanceOf(NotFoundException.class);
        }
    }

    private static ScheduledProcessStorageEntry entry(String id, Optional<Instant> completed,
            Optional<Long> totalSteps, Optional<Instant> prioritized, String data) {
        // Arguments in order: type, id, created, two contexts, completed, a further timestamp set
        // to CREATED, attempts, completed steps, total steps, data, prioritized.
        return new ScheduledProcessStorageEntry("type", id, CREATED, HubContext.empty(), HubContext.empty(),
                completed, Optional.of(CREATED), 2, 3L, totalSteps, data, prioritized);
    }

    private static AnnotationConfigApplicationContext start() {
        // The process changelog builds the schema; the other classes wire HubContext serialization
        // around the service.
        return DerbyHubSchemaContext.start(List.of(new ProcessLiquibaseChangelogProvider()),
                ElementHandleProviderServiceConfiguration.class, ElementHandleTypeAdapter.Factory.class,
                HubContextTypeAdapter.Factory.class, HubContextSerializationConfigurator.class,
                SerializationConfigurators.class, HubContextSerializer.class,
                SqlScheduledProcessStorageServiceStatements.class, SqlScheduledProcessStorageService.class);
    }

    /**
     * No element handle providers are given; the entries here only carry empty contexts.
     */
    static class ElementHandleProviderServiceConfiguration {
        @org.springframework.context.annotation.Bean
        ElementHandleProviderService elementHandleProviderService() {
            return new ElementHandleProviderService(Set.of(), Set.of());
        }
    }
}
