/*
 * Writes an ErrorType as its code string and reads a code back by searching the error types of
 * every injected provider. The Spring-managed Factory copies the provider set once and gives each
 * new adapter that set, so adapters see only the providers present at injection.
 */
package com.selvovo.internal.services.serialization;

import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;
import com.selvovo.hub.error.ErrorTypes;

import java.io.IOException;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Serializes {@link ErrorType} values by their code, resolving codes through all {@link ErrorTypeProvider}
 * instances. Not instantiated by Spring - created by {@link Factory}.
 */
public class ErrorTypeTypeAdapter extends AbstractTypeAdapter<ErrorType> {

    /**
     * Spring-managed factory creating {@link ErrorTypeTypeAdapter} instances.
     */
    @Component
    public static class Factory extends AbstractTypeAdapterFactory {
        private final Set<ErrorTypeProvider> errorTypeProviders;

        @Inject
        Factory(Set<ErrorTypeProvider> errorTypeProviders) {
            super(ErrorType.class);
            // Immutable copy, so later changes to the injected set do not reach adapters.
            this.errorTypeProviders = ImmutableSet.copyOf(errorTypeProviders);
        }

        /**
         * The Gson instance is not needed; each call returns a fresh adapter sharing the same
         * providers.
         */
        protected TypeAdapter<?> createTypeAdapter(Gson gson) {
            return new ErrorTypeTypeAdapter(errorTypeProviders);
        }

    }

    private final Set<ErrorTypeProvider> errorTypeProviders;

    ErrorTypeTypeAdapter(Set<ErrorTypeProvider> errorTypeProviders) {
        this.errorTypeProviders = ImmutableSet.copyOf(errorTypeProviders);
    }

    @Override
    protected ErrorType readValue(JsonReader reader) throws IOException {
        String errorCode = reader.nextString();
        // The first code match wins, following the copied set's iteration order, so duplicate
        // codes across providers resolve to whichever provider comes first.
        for (ErrorTypeProvider provider : errorTypeProviders) {
            for (ErrorType errorType : provider.getErrorTypes()) {
                if (errorType.getCode().equals(errorCode)) {
                    return errorType;
                }
            }
        }
        // An unknown code does not fail the read but becomes the unexpected-exception type.
        return ErrorTypes.unexpectedException();
    }

    @Override
    protected void writeValue(JsonWriter writer, ErrorType value) throws IOException {
        writer.value(value.getCode());
    }

}
