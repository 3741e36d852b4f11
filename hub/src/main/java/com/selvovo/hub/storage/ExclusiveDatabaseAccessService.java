/*
 * Makes database use wait on leadership from a lock-registry leader initiator. The constructor
 * takes the semaphore's only permit unless this instance already leads. A later
 * waitForAccessGranted call then blocks until the OnGrantedEvent listener releases a permit.
 * ensureAccessGranted does not block: it checks the hasAccess flag and throws
 * DatabaseInUseException when the flag is false. Grant and revoke events set that flag, and
 * revocation leaves the semaphore untouched.
 */
package com.selvovo.hub.storage;

import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.storage.exceptions.DatabaseInUseException;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.integration.leader.event.OnGrantedEvent;
import org.springframework.integration.leader.event.OnRevokedEvent;
import org.springframework.integration.support.leader.LockRegistryLeaderInitiator;
import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class ExclusiveDatabaseAccessService {
    private static final Logger log = LoggerFactory.getLogger(ExclusiveDatabaseAccessService.class);

    private final AtomicBoolean hasAccess = new AtomicBoolean();

    /**
     * Starts with one permit, which the constructor's acquire drains, so the next acquire has to
     * wait for a grant.
     */
    private final Semaphore accessGuard = new Semaphore(1);
    private final LockRegistryLeaderInitiator leaderInitiator;

    public ExclusiveDatabaseAccessService(LockRegistryLeaderInitiator leaderInitiator) {
        this.leaderInitiator = leaderInitiator;

        guardExclusiveAccess();
    }

    /**
     * Returns at once if already leader. Otherwise it blocks, ignoring interrupts, until
     * accessGranted releases a permit.
     */
    public void waitForAccessGranted() {
        log.info("Waiting for exclusive database access...");
        guardExclusiveAccess();
        log.info("Continuing with exclusive database access");
    }

    public void ensureAccessGranted() throws DatabaseInUseException {
        if (!hasAccess.get()) {
            log.info("Database already in use");
            throw new DatabaseInUseException();
        }
    }

    private void guardExclusiveAccess() {
        if (!leaderInitiator.getContext().isLeader()) {
            // Unless already leader, take the guard's permit; it is released again when access is granted.
            accessGuard.acquireUninterruptibly();
        }
    }

    @EventListener
    void accessGranted(OnGrantedEvent event) {
        log.info("Exclusive database access granted");
        hasAccess.set(true);
        accessGuard.release();
    }

    @EventListener
    void accessRevoked(OnRevokedEvent event) {
        log.info("Exclusive database access revoked");
        hasAccess.set(false);
    }
}
