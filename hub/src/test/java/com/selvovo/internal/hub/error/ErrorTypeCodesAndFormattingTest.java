package com.selvovo.internal.hub.error;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.exceptions.ExecutionConnectorException;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorFactory;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.hub.logging.ApplicationErrorMessageFormatter;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Error types of part 021: codes, detailed messages loaded from messages/*.textile, mapping of
 * exceptions to error types, and the user-facing formatting of application errors (007).
 */
class ErrorTypeCodesAndFormattingTest {

    /**
     * Holds the built-in error types, including the Throwable fallback 0001E and out-of-memory
     * 0003E.
     */
    private final ErrorTypeProvider defaultProvider = new DefaultApplicationErrorTypeProvider();

    @Test
    void handlerMapsExceptionsToTypedErrorsAndFormatterRendersThem() {
        ExceptionToErrorTypeMapper mapper = new ExceptionToErrorTypeMapper(ImmutableSet.of(defaultProvider));
        // The only factory accepts any Throwable, so every exception reaches the mapper.
        DefaultApplicationErrorHandler handler = new DefaultApplicationErrorHandler(
                ImmutableSet.of(new ApplicationErrorFactory(Throwable.class) {
                }), mapper);

        // The message is the type's detailed message followed by the exception's own message
        // "heap".
        ApplicationError oom = handler.createApplicationError(new OutOfMemoryError("heap"));
        assertThat(oom.getCode()).isEqualTo("CCRRTT-0003E");
        assertThat(oom.getMessage()).isEqualTo("The system has run out of memory. heap");
        // Empty cause and participant contexts are still written out as "empty".
        assertThat(ApplicationErrorMessageFormatter.create().format(oom)).isEqualTo(
                "CCRRTT-0003E: The system has run out of memory. heap Cause Context: empty Participant Context: empty");

        // a connector wrapper is unwrapped; anything else falls back to the Throwable entry
        ApplicationError unexpected = handler.createApplicationError(
                new ExecutionConnectorException(new IllegalStateException("boom")));
        // IllegalStateException has no entry of its own, so the Throwable fallback 0001E applies.
        // The unwrapped exception is kept.
        assertThat(unexpected.getCode()).isEqualTo("CCRRTT-0001E");
        assertThat(unexpected.getException()).isInstanceOf(IllegalStateException.class);
        assertThat(unexpected.getMessage()).isEqualTo("An unexpected error occurred. boom");
    }

    @Test
    void codesAreFormattedFromSeverityAndNumberAndParsedBack() {
        assertThat(ErrorTypes.unexpectedException().getCode()).isEqualTo("CCRRTT-0001E");
        // Numbers are zero-padded to four digits and followed by a severity letter: 42 with
        // WARNING gives 0042W.
        assertThat(ErrorCodeFormatter.format(Severity.WARNING, 42)).isEqualTo("CCRRTT-0042W");
        // Longer numbers are not cut, and OK maps to I. Number 0 is refused, and parseCode needs
        // the CCRRTT- prefix.
        assertThat(ErrorCodeFormatter.format(Severity.OK, 12345)).isEqualTo("CCRRTT-12345I");
        assertThat(ErrorCodeFormatter.parseCode("CCRRTT-0042W")).isEqualTo(42L);
        assertThatThrownBy(() -> ErrorCodeFormatter.format(Severity.ERROR, 0))
                .isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> ErrorCodeFormatter.parseCode("XX-0042W")).isInstanceOf(IllegalStateException.class);
    }

    @Test
    void detailedMessagesComeFromTextileResourcesNamedAfterTheEnumConstant() {
        // Every enum constant needs a non-blank Textile resource named after the constant.
        for (DefaultApplicationErrorType type : DefaultApplicationErrorType.values()) {
            RichText detailed = type.getDetailedMessage();
            assertThat(detailed.isEmpty()).as(type.name()).isFalse();
            assertThat(detailed.getMediaType()).as(type.name()).isEqualTo(
                    MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, "Textile"));
        }
        assertThat(ErrorTypes.outOfMemoryError().getDetailedMessage().getContent().trim())
                .isEqualTo("The system has run out of memory.");

        // a blank detailed message and a missing resource are both refused
        assertThatThrownBy(() -> ErrorTypes.createErrorType(Severity.ERROR, 7, "m", RichText.createTextPlain("")))
                .isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> RichTextResources.loadTextile(DefaultApplicationErrorType.class,
                "messages/NO_SUCH_TYPE.textile")).isInstanceOf(IllegalArgumentException.class)
                        .hasMessageContaining("NO_SUCH_TYPE");
    }

    @Test
    void duplicateCodesAndUnmappableExceptionsAreRejected() {
        // ERROR with number 1 yields CCRRTT-0001E, which the default provider already uses.
        ErrorType clash = ErrorTypes.createErrorType(Severity.ERROR, 1, "other", RichText.createTextPlain("x"));
        ErrorTypeProvider clashing = () -> ImmutableSet.of(clash);
        assertThatThrownBy(() -> new ErrorTypePoviderVerifier().verify(Set.of(defaultProvider, clashing)))
                .isInstanceOf(IllegalStateException.class).hasMessageContaining("CCRRTT-0001E");
        // the same code with another severity is a different code
        ErrorType warning = ErrorTypes.createErrorType(Severity.WARNING, 1, "w", RichText.createTextPlain("x"));
        // WARNING with number 1 yields 0001W, which is distinct, so verification passes.
        new ErrorTypePoviderVerifier().verify(Set.of(defaultProvider, () -> ImmutableSet.of(warning)));

        ErrorType oomOnly = ErrorTypes.outOfMemoryError();
        // Without a Throwable entry there is no fallback, so an unlisted exception class is
        // refused by name.
        ExceptionToErrorTypeMapper narrow = new ExceptionToErrorTypeMapper(Set.of(() -> ImmutableSet.of(oomOnly)));
        assertThatThrownBy(() -> narrow.getErrorType(IllegalStateException.class))
                .isInstanceOf(IllegalStateException.class).hasMessageContaining("IllegalStateException");
    }
}
