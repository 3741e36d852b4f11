/*
 * Tracks how far hub startup has progressed as a single state. The state sits in an
 * AtomicReference, so a value set on one thread is seen by readers on any other.
 */
package com.selvovo.hub;

import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Component;

@Component
public class HubInitializationState {
    public static enum State {
        NOT_INITIALIZED, 
        DATABASE_ACCESSIBLE, 
        INITIALIZED
    }
    private final AtomicReference<State> state;

    public HubInitializationState() {
        this(State.NOT_INITIALIZED);
    }

    public HubInitializationState(State state) {
        this.state = new AtomicReference<>(state);
    }

    /**
     * Each setter overwrites the state whatever its current value, so the last call wins.
     */
    public void initializationDone() {
        state.set(State.INITIALIZED);
    }

    public void databaseAccessible() {
        state.set(State.DATABASE_ACCESSIBLE);
    }

    public State getState() {
        return state.get();
    }
}
