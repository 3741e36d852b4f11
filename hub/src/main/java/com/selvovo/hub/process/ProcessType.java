/*
 * Describes a kind of process, tying an id and label to the Process subclass that runs it and the
 * class of its input data, along with an error type, a blocking flag and an optional error source.
 * Instances come only from the static factories, which fill defaults and funnel into one private
 * constructor that rejects a null id, label, class or error type. Each factory except the
 * ErrorType overload uses SCHEDULED_PROCESS_IN_PROGRESS as the error type, and only createBlocking
 * sets blocking to true.
 */
package com.selvovo.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.error.ErrorType;

import java.util.Optional;

import lombok.NonNull;

public class ProcessType {

    private final String id;
    private final String label;
    private final Class<? extends Process<?>> processClass;
    private final Class<?> dataClass;
    private final ErrorType errorType;
    private final boolean blocking;
    /**
     * Present only when built through the ErrorSource factory; every other path stores
     * Optional.empty().
     */
    private final Optional<ErrorSource> errorSource;

    public static ProcessType create(String id, String label, Class<? extends Process<?>> processClass,
            Class<?> dataClass) {
        return new ProcessType(id, label, processClass, dataClass, ScheduledProcessErrorType.SCHEDULED_PROCESS_IN_PROGRESS, false);
    }

    public static ProcessType create(String id, String label, Class<? extends Process<?>> processClass,
            Class<?> dataClass, ErrorSource errorSource) {
        // Optional.of throws NullPointerException on a null errorSource, so this overload always
        // yields a present error source.
        return new ProcessType(id, label, processClass, dataClass, ScheduledProcessErrorType.SCHEDULED_PROCESS_IN_PROGRESS, Optional.of(errorSource),
                false);
    }

    public static ProcessType create(String id, String label, Class<? extends Process<?>> processClass,
            Class<?> dataClass, ErrorType errorType) {
        return new ProcessType(id, label, processClass, dataClass, errorType, false);
    }

    public static ProcessType createBlocking(String id, String label, Class<? extends Process<?>> processClass,
            Class<?> dataClass) {
        return new ProcessType(id, label, processClass, dataClass, ScheduledProcessErrorType.SCHEDULED_PROCESS_IN_PROGRESS, true);
    }

    private ProcessType(String id, String label, Class<? extends Process<?>> processClass, Class<?> dataClass,
            ErrorType errorType, boolean blocking) {
        this(id, label, processClass, dataClass, errorType, Optional.empty(), blocking);
    }

    private ProcessType(String id, String label, Class<? extends Process<?>> processClass,
            Class<?> dataClass, ErrorType errorType, @NonNull Optional<ErrorSource> errorSource,
            boolean blocking) {
        this.id = checkNotNull(id, "Must provide id");
        this.label = checkNotNull(label, "Must provide label");
        this.processClass = checkNotNull(processClass, "Must provide processClass");
        this.dataClass = checkNotNull(dataClass, "Must provide dataClass");
        this.errorType = checkNotNull(errorType, "Must provide errorType");
        this.errorSource = errorSource;
        this.blocking = blocking;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Class<?> getDataClass() {
        return dataClass;
    }

    public Class<? extends Process<?>> getProcessClass() {
        return processClass;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * @return the blocking
     */
    public boolean isBlocking() {
        return blocking;
    }

    public Optional<ErrorSource> getErrorSource() {
        return errorSource;
    }

    @Override
    public String toString() {
        // Prints only id and label; the other fields are left out.
        return MoreObjects.toStringHelper(ProcessType.class).add("id", id).add("label", label).toString();
    };
}
