package com.selvovo.internal.hub.migration.sql;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.hub.artifact.sql.DerbyHubStorage;
import com.selvovo.hub.migration.MigrationPauseStateStorageService;
import com.selvovo.hub.migration.MigrationState;
import com.selvovo.hub.migration.MigrationStateStorageService;
import com.selvovo.hub.notification.state.NotificationState;
import com.selvovo.hub.notification.state.NotificationStateStorageService;

import java.nio.file.Path;
import java.time.Instant;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Single-row state stores on Derby through their Spring-wired SQL services and the hub's changelogs: migration state
 * and migration pause state (122) and notification state (123).
 */
class MigrationAndNotificationStateDerbyTest {

	/**
	 * One Derby database serves every test of the class, so rows written by one test are visible
	 * to the next.
	 */
	private static DerbyHubStorage storage;

	@BeforeAll
	static void start(@TempDir Path folder) throws Exception {
		// Beans are named as strings; the two changelog providers create the tables that the
		// services use.
		storage = DerbyHubStorage.start(folder,
				"com.selvovo.internal.hub.migration.sql.MigrationLiquibaseChangelogProvider",
				"com.selvovo.internal.hub.migration.sql.SqlMigrationStateStorageStatements",
				"com.selvovo.internal.hub.migration.sql.SqlMigrationStateStorageService",
				"com.selvovo.internal.hub.migration.sql.SqlMigrationPauseStateStorageStatements",
				"com.selvovo.internal.hub.migration.sql.SqlMigrationPauseStateStorageService",
				"com.selvovo.internal.hub.migration.sql.MigrationPauseStateCacheConfiguration",
				"com.selvovo.hub.migration.MigrationStateSerializer",
				"com.selvovo.internal.hub.notification.sql.NotificationsLiquibaseChangelogProvider",
				"com.selvovo.internal.hub.notification.sql.SqlNotificationStateStorageServiceStatements",
				"com.selvovo.internal.hub.notification.sql.SqlNotificationStateStorageService");
	}

	@AfterAll
	static void stop() {
		storage.close();
	}

	@Test
	void migrationStateIsStoredOnceAndOverwritten() {
		MigrationStateStorageService service = storage.bean(MigrationStateStorageService.class);
		assertThat(service.retrieve()).isEmpty();

		service.store(MigrationState.create("first"));
		// A second store replaces the first; there is only ever one row.
		service.store(MigrationState.create("second"));

		assertThat(service.retrieve()).contains(MigrationState.create("second"));
		// A null state is refused and leaves the stored row as it was.
		assertThatThrownBy(() -> service.store(null)).isInstanceOf(NullPointerException.class);
		assertThat(service.retrieve()).contains(MigrationState.create("second"));
	}

	@Test
	void cachedPauseStateFollowsEveryStoreAndDelete() {
		MigrationPauseStateStorageService service = storage.bean(MigrationPauseStateStorageService.class);
		assertThat(service.retrieve()).isEmpty();

		service.store(MigrationState.create("paused-at-1"));
		// Read back after each write: the cache must reflect each store, not the first value it
		// loaded.
		assertThat(service.retrieve()).contains(MigrationState.create("paused-at-1"));
		service.store(MigrationState.create("paused-at-2"));
		assertThat(service.retrieve()).contains(MigrationState.create("paused-at-2"));

		service.delete();
		assertThat(service.retrieve()).isEmpty();
		// the pause state is a row of its own, apart from the migration state
		MigrationStateStorageService migrationStates = storage.bean(MigrationStateStorageService.class);
		// Captured rather than assumed empty, since the other test may already have stored a
		// migration state.
		var migrationState = migrationStates.retrieve();
		service.store(MigrationState.create("paused-at-3"));
		assertThat(migrationStates.retrieve()).isEqualTo(migrationState);
	}

	@Test
	void notificationStateKeepsTheLastSentTimeToTheMillisecond() {
		NotificationStateStorageService service = storage.bean(NotificationStateStorageService.class);
		assertThat(service.retrieve()).isEmpty();

		service.store(new NotificationState(Instant.ofEpochMilli(1_000)));
		// 2 s plus 345_678_901 ns is kept as 2_345 ms: the 678_901 ns below the millisecond are
		// dropped, not rounded up to 2_346.
		service.store(new NotificationState(Instant.ofEpochSecond(2, 345_678_901)));

		assertThat(service.retrieve()).map(NotificationState::getLastSent).contains(Instant.ofEpochMilli(2_345));
	}
}
