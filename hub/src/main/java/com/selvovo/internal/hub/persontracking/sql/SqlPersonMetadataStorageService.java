/*
 * Fills in person metadata for stored handles and reads that metadata back in batches, delegating
 * all SQL work to SqlPersonHandleStore. updatePersonMetadata flushes the observation cache first
 * and then visits every record the store reports as lacking metadata. Each visited handle is
 * resolved to a Person through the caller's function, converted, and saved in its own independent
 * transaction. If a record fails, it is only stamped as retrieved and the visit moves on to the
 * next one.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.person.PersonHandleRecord;
import com.selvovo.hub.person.PersonMetadataStorageService;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class SqlPersonMetadataStorageService implements PersonMetadataStorageService {

	private final SqlPersonHandleStore personHandleStore;
	private final TransactionalExecutor transactionalExecutor;
	private final StoredPersonMetadataConverter converter;
	private final SqlPersonObservationDelayedWriteCache observationCache;
	private final Logger logger;

	/**
	 * Injection entry point that supplies the class logger; the second constructor accepts the
	 * logger directly and rejects null for every argument.
	 */
	@Inject
	public SqlPersonMetadataStorageService(SqlPersonHandleStore personHandleStore,
			TransactionalExecutor transactionalExecutor, StoredPersonMetadataConverter converter,
			SqlPersonObservationDelayedWriteCache observationCache) {
		this(personHandleStore, transactionalExecutor, converter, observationCache,
				LoggerFactory.getLogger(SqlPersonMetadataStorageService.class));
	}

	public SqlPersonMetadataStorageService(SqlPersonHandleStore personHandleStore,
			TransactionalExecutor transactionalExecutor, StoredPersonMetadataConverter converter,
			SqlPersonObservationDelayedWriteCache observationCache, Logger logger) {
		this.personHandleStore = Preconditions.checkNotNull(personHandleStore);
		this.transactionalExecutor = Preconditions.checkNotNull(transactionalExecutor);
		this.converter = Preconditions.checkNotNull(converter);
		this.observationCache = Preconditions.checkNotNull(observationCache);
		this.logger = Preconditions.checkNotNull(logger);
	}

	@Override
	public void updatePersonMetadata(Function<PersonHandle, Person> personMetadataFunction) {
		observationCache.flush();

		// now visit all records without metadata and update them one transaction each.
		personHandleStore.visitRecordsWithoutMetadata((personHandleId, personHandle) -> {
			updatePersonMetadata(personMetadataFunction, personHandleId, personHandle);
		});
	}

	/**
	 * Records are collected in the order the store delivers them, batch by batch; an empty id list
	 * gives an empty mutable list.
	 */
	@Override
	public List<PersonHandleRecord> getMetadataForHandleIds(List<String> personHandleIds) {
		final List<PersonHandleRecord> handleRecords = new ArrayList<>();
		personHandleStore.getMetadataByHandleId(personHandleIds, handleRecords::add);
		return handleRecords;
	}

	/**
	 * Handles one record, and runs in its own transaction, so a failure affects only this handle
	 * and never rolls back records already updated.
	 */
	void updatePersonMetadata(Function<PersonHandle, Person> personMetadataFunction, String personHandleId,
			PersonHandle personHandle) {
		transactionalExecutor.invokeInIndependentTransaction(() -> {
			try {
				// in an independent transaction, look up the person and update (persist) its metadata.
				Person person = personMetadataFunction.apply(personHandle);

				personHandleStore.updateMetadata(personHandleId, converter.toMetadata(person));
			} catch (RuntimeException e) {
				// make sure we at least remember we tried once.
				logger.warn(MessageFormat.format("Error during person metadata update. Marking {0} as retrieved: {1}",
						personHandleId, e.getMessage()));
				// Only RuntimeException is caught, and it is logged with its message but no stack
				// trace. Because the exception is swallowed, the visit continues with the next
				// record.
				personHandleStore.markMetadataAsRetrieved(personHandleId);
			}

			return true;
		});
	}
}
