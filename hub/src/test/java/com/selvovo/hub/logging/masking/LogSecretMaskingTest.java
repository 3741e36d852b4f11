package com.selvovo.hub.logging.masking;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvovo.internal.hub.logging.masking.CookieMessageMaskingContributor;
import com.selvovo.internal.hub.logging.masking.Masker;
import com.selvovo.internal.hub.logging.masking.TemporarySecretFilter;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Log masking (part 007): secrets registered at runtime are masked in every written form, cookie
 * values are masked, overlapping regions collapse into one mask, and a contributor only masks the
 * loggers it applies to.
 */
class LogSecretMaskingTest {

    /**
     * JUnit creates a new test instance for each test, so every test starts with this contributor
     * holding no secrets.
     */
    private final TemporarySecretMaskingContributor secrets = new TemporarySecretMaskingContributor(
            new TemporarySecretFilter());

    @Test
    void secretsAreMaskedRawUrlEncodedAndJsonEscaped() {
        LogFilterService filter = new LogFilterService(Set.of(secrets), new Masker());
        // With no secret registered, the message passes through unchanged.
        assertThat(filter.maskSecrets("any", "nothing registered p@ss")).isEqualTo("nothing registered p@ss");

        secrets.addTemporarySecret("p@ss w\"d");
        secrets.addTemporarySecret("tasktop");

        // The one secret is found raw, URL-encoded (@ as %40, space as +, quote as %22) and
        // JSON-escaped (quote as \"). Each form becomes the same four stars.
        assertThat(filter.maskSecrets("any", "raw=p@ss w\"d url=p%40ss+w%22d json=\"p@ss w\\\"d\" tasktop"))
                .isEqualTo("raw=**** url=**** json=\"****\" tasktop");
    }

    @Test
    void aSecretThatStartsWithAnotherSecretIsMaskedWhole() {
        LogFilterService filter = new LogFilterService(Set.of(secrets), new Masker());
        secrets.addTemporarySecret("abc");
        secrets.addTemporarySecret("abcdef");

        // The longer secret wins, so "abcdef" becomes one mask rather than "****def".
        assertThat(filter.maskSecrets("any", "x abcdef y")).isEqualTo("x **** y");
    }

    @Test
    void overlappingRegionsFromSeveralContributorsBecomeOneMaskAndLoggerScopeIsHonoured() {
        secrets.addTemporarySecret("id=ab");
        MaskingContributor onlyAudit = new MaskingContributor() {
            @Override
            public boolean appliesTo(String loggerName) {
                return loggerName.equals("audit");
            }

            @Override
            public List<MaskRegion> mask(String message) {
                // Masks the first two characters of any message, but only for the "audit" logger.
                return List.of(new MaskRegion(0, 2));
            }
        };
        LogFilterService filter = new LogFilterService(
                Set.of(secrets, new CookieMessageMaskingContributor(), onlyAudit), new Masker());

        // the secret "id=ab" overlaps the cookie value "abcdef": one mask covers both
        assertThat(filter.maskSecrets("http", "Cookie: id=abcdef; theme=dark"))
                .isEqualTo("Cookie: ****; theme=****");
        // The same message is left alone for any logger other than "audit".
        assertThat(filter.maskSecrets("http", "xx plain")).isEqualTo("xx plain");
        assertThat(filter.maskSecrets("audit", "xx plain")).isEqualTo("**** plain");
    }
}
