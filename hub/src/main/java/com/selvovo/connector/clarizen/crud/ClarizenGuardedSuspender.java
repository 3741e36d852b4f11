package com.selvovo.connector.clarizen.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.spi.GuardedSuspender;

import java.time.Duration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClarizenGuardedSuspender {

    /**
     * Up to six attempts spaced 0.5, 8, 10, 20, 30 and 60 seconds, so roughly two minutes of
     * waiting before giving up.
     */
    private static final List<Duration> GUARDED_SUSPENDER_DELAY_TIMES = ImmutableList.<Duration> builder()
            .add(Duration.ofMillis(500))
            .add(Duration.ofSeconds(8), Duration.ofSeconds(10), Duration.ofSeconds(20), Duration.ofSeconds(30),
                    Duration.ofSeconds(60))
            .build();
    private final Logger logger = LoggerFactory.getLogger(ClarizenGuardedSuspender.class);
    private final GuardedSuspender guardedSuspender = GuardedSuspender
            .withDelays(GUARDED_SUSPENDER_DELAY_TIMES);

    public boolean await(ClarizenSuspendCondition condition) {
        // Timing out is logged as a warning and returns false rather than throwing, so callers
        // that ignore the result continue as if the condition held.
        if (!guardedSuspender.await(condition)) {
            logger.warn(condition.failureMessage());
            return false;
        }
        return true;
    }
}
