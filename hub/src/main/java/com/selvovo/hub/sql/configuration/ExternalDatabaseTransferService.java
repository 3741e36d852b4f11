/*
 * Contract for moving data between two external database configurations: start a transfer with a
 * restart callback, poll its status, abort it, acknowledge manual or automatic results, and check
 * whether a transfer is possible.
 */
package com.selvovo.hub.sql.configuration;

public interface ExternalDatabaseTransferService {
    void transfer(ExternalDatabaseSettings sourceSettings, ExternalDatabaseSettings transferSettings, Runnable restartCallback);

    DatabaseTransferStatus getTransferStatus();

    void abortTransfer();
    
    void acknowledgeManualTransferResult();
    
    void acknowledgeAutomaticTransferResult();

    boolean canTransfer(ExternalDatabaseSettings previousTransferSettings, ExternalDatabaseSettings transferConfiguration);
}
