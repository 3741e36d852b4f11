/*
 * Sets up leader election over the shared lock registry. It registers a default candidate and a
 * HubLockRegistryLeaderInitiator that is started inside its own bean method.
 */
package com.selvovo.hub.sql.lock;

import com.selvovo.hub.scope.RefreshOnApplicationRestart;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.leader.Candidate;
import org.springframework.integration.leader.DefaultCandidate;
import org.springframework.integration.support.leader.LockRegistryLeaderInitiator;
import org.springframework.integration.support.locks.LockRegistry;

@Configuration
public class DistributedLockConfiguration {
    @Bean
    Candidate defaultCandidate() {
        return new DefaultCandidate();
    }

    /**
     * Create an instance that can initiate leader election.
     * 
     * @return an instance
     */
    @Bean
    @RefreshOnApplicationRestart
    public LockRegistryLeaderInitiator leaderInitiator(LockRegistry locks, Candidate candidate,
            ApplicationEventPublisher applicationEventPublisher) {
        LockRegistryLeaderInitiator initiator = new HubLockRegistryLeaderInitiator(locks, candidate,
                applicationEventPublisher);
        // While not leader, the initiator retries the lock every 1000 ms.
        initiator.setBusyWaitMillis(1000);
        // Once leader, it re-acquires the lock every 3000 ms, which stays under the registry's
        // 5000 ms lock time-to-live.
        initiator.setHeartBeatMillis(3000);
        // Started here, so election begins as soon as the bean is created.
        initiator.start();
        return initiator;
    }
}
