package com.selvovo.hub.executor;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorBuilder;

import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;

/**
 * <p>
 * Executes a runnable on a managed thread.
 * </p>
 */
public abstract class HubExecutor implements Executor {

    /**
     * Runs the command with the given context; the customizer can adjust any application error
     * created on failure.
     */
    public abstract Optional<ApplicationError> execute(Runnable command, HubContext participantContext,
            Function<ApplicationErrorBuilder, ApplicationErrorBuilder> errorBuilderCustomizer);

    /**
     * Executes the runnable:
     * 
     * <ul>
     * <li>on a new thread,
     * <li>within a new transaction,
     * <li>with the provided participant context.
     * </ul>
     * 
     * If any exception occurs, it will be caught and handled. Any thread-local system state will be reset prior to
     * execution, and any state associated with the participant context will be cleared afterwards.
     * 
     * If an exception occurs, a new application error will be created.
     * 
     * @param command
     *            the runnable to execute.
     * @param participantContext
     *            the participant context associated with the thread.
     * @return an application error if an error was created.
     */
    public Optional<ApplicationError> execute(Runnable command, HubContext participantContext) {
        return execute(command, participantContext, x -> x);
    }

    public abstract void executeUnsafe(Runnable command, HubContext participantContext,
            Function<ApplicationErrorBuilder, ApplicationErrorBuilder> errorBuilderCustomizer);

    /**
     * Executes the runnable:
     * <ul>
     * <li>on a new thread,
     * <li>within a new transaction,
     * <li>with the provided participant context.
     * </ul>
     * 
     * Unlike {@link #execute}, this method permits exceptions to escape, potentially crashing the thread.
     * 
     * Callers are responsible for resetting thread-local system state, and clearing any state associated with the
     * participant context, prior to the completion of the runnable.
     * 
     * This method is only intended for use at system startup, before a participant context is fully available.
     * 
     * @param command
     *            the runnable to execute.
     * @param participantContext
     *            the participant context associated with the thread.
     */
    public void executeUnsafe(Runnable command, HubContext participantContext) {
        executeUnsafe(command, participantContext, x -> x);
    }

    @Override
    public void execute(@Nullable Runnable command) {
        checkNotNull(command, "Must provide a runnable");
        // Plain Executor use runs with an empty context and no error customization.
        execute(command, HubContext.empty(), x -> x);
    }
}
