package com.selvovo.hub.sql.lock;

import static org.assertj.core.api.Assertions.assertThat;

import com.codahale.metrics.MetricRegistry;
import com.selvovo.hub.sql.liquibase.CompositeResourceAccessor;
import com.selvovo.hub.sql.liquibase.DatabaseChangeLogFactory;
import com.selvovo.hub.sql.validation.DatabaseSettingsValidationService;
import com.selvovo.internal.hub.sql.DataSourceAvailabilityWaiter;
import com.selvovo.internal.hub.sql.datasource.DistributedLocksDataSource;
import com.selvovo.internal.hub.sql.liquibase.DatabaseSettingsChecker;
import com.selvovo.internal.hub.sql.liquibase.DefaultSqlDatabaseInitializer;
import com.selvovo.internal.hub.sql.liquibase.ExpectedChangeSetValidator;
import com.selvovo.internal.hub.sql.mysql.MySqlDatabaseSettingsValidator;
import com.selvovo.internal.hub.sql.sqlserver.SqlServerCaseSensitivityDatabaseSettingsValidator;
import com.selvovo.internal.hub.storage.sql.DistributedLockChangelogProvider;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.dropwizard.DropwizardMetricsService;

import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.function.BooleanSupplier;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.integration.leader.event.OnGrantedEvent;
import org.springframework.integration.leader.event.OnRevokedEvent;
import org.springframework.integration.support.leader.LockRegistryLeaderInitiator;
import org.springframework.integration.support.locks.LockRegistry;

/**
 * The leader lock of the hub on INT_LOCK in embedded Derby: two nodes, each with the lock registry and leader
 * initiator the hub configures, over the distributed locks data source that creates the lock table.
 */
class LeaderLockOnDerbyTest {

	@TempDir
	static Path folder;
	private static AnnotationConfigApplicationContext changes;
	private static DistributedLocksDataSource dataSource;

	@BeforeAll
	static void lockDatabase() {
		// The changelog factory takes its beans from this context, so it must be refreshed before
		// the initializer is built.
		changes = new AnnotationConfigApplicationContext();
		changes.register(DatabaseSettingsChecker.class, DatabaseSettingsValidationService.class,
				MySqlDatabaseSettingsValidator.class, SqlServerCaseSensitivityDatabaseSettingsValidator.class);
		changes.registerBean(MetricsService.class, () -> new DropwizardMetricsService(new MetricRegistry()));
		changes.refresh();
		// The only changelog on offer is the distributed lock one, so the lock table is all this
		// database holds.
		DefaultSqlDatabaseInitializer initializer = new DefaultSqlDatabaseInitializer(
				new DatabaseChangeLogFactory(changes), new DataSourceAvailabilityWaiter(),
				new CompositeResourceAccessor(List.of(new DistributedLockChangelogProvider())),
				new ExpectedChangeSetValidator(), ds -> {
				});
		EmbeddedDataSource derby = new EmbeddedDataSource();
		derby.setDatabaseName(folder.resolve("locks").toString());
		// Derby creates the database on the first connection when it does not exist yet.
		derby.setCreateDatabase("create");
		dataSource = new DistributedLocksDataSource(derby, initializer);
	}

	@AfterAll
	static void shutDown() {
		changes.close();
		try {
			// Closes the database so its files are not held open when the temporary folder is
			// removed.
			DriverManager.getConnection("jdbc:derby:" + folder.resolve("locks") + ";shutdown=true").close();
		} catch (SQLException expected) {
			// Derby reports a shut down database by an exception
		}
	}

	@Test
	void aLockHeldByOneNodeCannotBeTakenByAnotherUntilReleased() {
		// Two registries over one data source stand for two nodes, so the exclusion below can come
		// only from the shared table.
		Lock first = new LockRegistryConfiguration().lockRegistry(dataSource).obtain("integration-1");
		Lock second = new LockRegistryConfiguration().lockRegistry(dataSource).obtain("integration-1");

		assertThat(first.tryLock()).isTrue();
		assertThat(second.tryLock()).isFalse();
		first.unlock();
		assertThat(second.tryLock()).isTrue();
		second.unlock();
	}

	@Test
	void oneNodeLeadsWhileTheOtherWaitsAndNoRevokeIsPublishedOnceTheLeaderIsDestroyed() throws Exception {
		DistributedLockConfiguration configuration = new DistributedLockConfiguration();
		List<Object> firstEvents = new CopyOnWriteArrayList<>();
		List<Object> secondEvents = new CopyOnWriteArrayList<>();
		LockRegistry firstLocks = new LockRegistryConfiguration().lockRegistry(dataSource);
		LockRegistry secondLocks = new LockRegistryConfiguration().lockRegistry(dataSource);

		LockRegistryLeaderInitiator first = configuration.leaderInitiator(firstLocks,
				configuration.defaultCandidate(), firstEvents::add);
		assertThat(awaitTrue(() -> first.getContext().isLeader())).isTrue();
		LockRegistryLeaderInitiator second = configuration.leaderInitiator(secondLocks,
				configuration.defaultCandidate(), secondEvents::add);
		try {
			// Gives the second initiator time for repeated attempts while the first still holds
			// the lock.
			Thread.sleep(2500);
			assertThat(second.getContext().isLeader()).isFalse();
			assertThat(secondEvents).noneMatch(OnGrantedEvent.class::isInstance);

			// Destroying the first node releases the lock. The events below show it was granted
			// once and never revoked.
			first.destroy();
			assertThat(awaitTrue(() -> second.getContext().isLeader())).isTrue();
			assertThat(secondEvents).anyMatch(OnGrantedEvent.class::isInstance);
			assertThat(firstEvents).anyMatch(OnGrantedEvent.class::isInstance)
					.noneMatch(OnRevokedEvent.class::isInstance);
		} finally {
			// The data source is shared by all tests, so a lock left held here would block the
			// other test.
			second.destroy();
		}
	}

	/**
	 * Polls up to 100 times, 100 ms apart, so about 10 seconds. It returns the last check rather
	 * than throwing, so the caller's assertion reports the failure.
	 */
	private static boolean awaitTrue(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}
}
