package com.selvovo.internal.hub.configuration.transfer.sql;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;

import com.selvovo.hub.configuration.ConfigurationDeltaEntry;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaElementLabelMapSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaSerializer;
import com.selvovo.hub.configuration.transfer.ConfigurationDeltaExportModel;
import com.selvovo.hub.context.HubContextSerializationConfigurator;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.security.StringEncryptorExecutor;
import com.selvovo.hub.serialization.SerializationConfigurators;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.internal.hub.context.ElementHandleProviderService;
import com.selvovo.internal.hub.context.serialization.ElementHandleTypeAdapter;
import com.selvovo.internal.hub.context.serialization.HubContextTypeAdapter;
import com.selvovo.internal.hub.sql.DefaultSqlStringLengthService;
import com.selvovo.internal.hub.sql.liquibase.DerbyHubSchemaContext;
import com.selvovo.internal.services.configuration.serialization.ConfigurationGsonProvider;
import com.selvovo.internal.services.configuration.serialization.DefaultConfigurationDeltaElementLabelMapSerializer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

import com.selvovo.hub.executor.CheckedExecutor;

class SqlConfigurationTransferDeltaStorageDerbyTest {

    @Test
    void uploadedDeltasAreStoredReadVisitedAndDeletedPerUpload() {
        try (AnnotationConfigApplicationContext context = DerbyHubSchemaContext.start(
                List.of(new ConfigurationTransferDeltaChangelogProvider()), Collaborators.class,
                ElementHandleTypeAdapter.Factory.class, HubContextTypeAdapter.Factory.class,
                HubContextSerializationConfigurator.class, SerializationConfigurators.class,
                ConfigurationGsonProvider.class, deltaSerializerClass(),
                DefaultConfigurationDeltaElementLabelMapSerializer.class, DefaultSqlStringLengthService.class,
                DualColumnStringStorage.class, SqlConfigurationTransferDeltaStorageStatements.class,
                SqlConfigurationTransferDeltaStorageService.class)) {
            SqlConfigurationTransferDeltaStorageService service = context
                    .getBean(SqlConfigurationTransferDeltaStorageService.class);
            String delta = context.getBean(ConfigurationDeltaSerializer.class)
                    .serialize(ConfigurationDelta.createEmpty());
            // Empty label map, so the read entry must show no labels.
            String labels = context.getBean(ConfigurationDeltaElementLabelMapSerializer.class).serialize(Map.of());
            // The 456 ms part checks that milliseconds survive the round trip, since the read
            // value must equal this instant.
            Instant updated = Instant.ofEpochMilli(1_700_000_000_456L);

            // store returns the new entry's id. upload-1 gets two entries, one of them without a
            // user, and upload-2 gets one.
            String first = service.store("upload-1", new ConfigurationDeltaExportModel.Delta(updated, "ann", delta, labels));
            String second = service.store("upload-1",
                    new ConfigurationDeltaExportModel.Delta(updated.plusSeconds(1), null, delta, labels));
            String other = service.store("upload-2", new ConfigurationDeltaExportModel.Delta(updated, "bob", delta, labels));

            ConfigurationDeltaEntry read = service.retrieve("upload-1", first);
            assertThat(read.getId()).isEqualTo(first);
            assertThat(read.getUpdated()).isEqualTo(updated);
            assertThat(read.getUser()).isEqualTo("ann");
            assertThat(read.getConfigurationDelta().getCreatedElements()).isEmpty();
            assertThat(read.getConfigurationElementHandlesToLabels()).isEmpty();
            // an entry is found only under its own upload
            assertThatThrownBy(() -> service.retrieve("upload-2", first)).isInstanceOf(NotFoundException.class);

            List<String> visited = new ArrayList<>();
            service.visit("upload-1", entry -> visited.add(entry.getId()));
            // No visiting order is asserted.
            assertThat(visited).containsExactlyInAnyOrder(first, second);
            List<String> stoppedEarly = new ArrayList<>();
            // The visitor returns false after its first entry, and that result stops the visit, so
            // exactly one id is collected.
            service.visit("upload-1", entry -> !stoppedEarly.add(entry.getId()));
            assertThat(stoppedEarly).hasSize(1);

            // Deletes by upload only, so the upload-2 entry must still be readable afterwards.
            service.deleteAll("upload-1");
            assertThatThrownBy(() -> service.retrieve("upload-1", second)).isInstanceOf(NotFoundException.class);
            assertThat(service.retrieve("upload-2", other).getUser()).isEqualTo("bob");
        }
    }

    /** The hub's delta serializer, package-private in its own package. */
    private static Class<?> deltaSerializerClass() {
        return CheckedExecutor.call(() -> Class.forName(
                "com.selvovo.internal.services.configuration.serialization.DefaultConfigurationDeltaSerializer"));
    }

    /**
     * Beans the delta and label serializers need. Empty deltas leave the element services unused.
     */
    static class Collaborators {
        @Bean
        ElementHandleProviderService elementHandleProviderService() {
            return new ElementHandleProviderService(Set.of(), Set.of());
        }

        /** Consulted only for configuration elements, which empty deltas do not hold. */
        @Bean
        ConfigurationTypeService configurationTypeService() {
            return mock(ConfigurationTypeService.class);
        }

        /** Runs the serializer's work as is; encryption of element values is not in play for empty deltas. */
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
