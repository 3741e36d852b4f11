package com.selvovo.internal.hub.logging.masking;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.internal.hub.logging.StringEscaper;

import java.net.URLEncoder;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Base class for filter containers that perform replacement on secrets contained in the log messages.
 */
public abstract class AbstractSecretFilter {

    private static final String PATTERN_OR = "|";

    /**
     * These common tokens are never turned into patterns, so they would not mask every occurrence
     * of ordinary words in log text.
     */
    private static final Set<String> WHITELIST = ImmutableSet.of("tasktop", "com", ".");

    private final Object lock = new Object();

    /**
     * Readers get the current pattern without locking; writers replace it whole under the lock, so
     * a reader never sees a half-built pattern.
     */
    private final AtomicReference<Optional<Pattern>> filterPattern = new AtomicReference<>(Optional.empty());

    private final StringEscaper stringEscaper = new StringEscaper();

    /**
     * Gets all secrets to be filtered.
     *
     * @return Set<String> the set of secrets.
     */
    protected abstract Set<String> getSecrets();

    /**
     * Adds a new secret that should be filtered.
     * 
     * @param secret
     */
    protected abstract void putSecret(String secret);

    /**
     * Both the raw secret and its JSON-escaped form are stored, so the secret is masked as written
     * and as it appears inside JSON; the escaped form is added only when it differs.
     */
    public void addSecret(String secret) {
        modifySecrets(() -> putSecret(secret));
        String escapedString = stringEscaper.escapeWithJsonEncoding(secret);
        if (!escapedString.equals(secret)) {
            modifySecrets(() -> putSecret(escapedString));
        }
    }

    /**
     * Gets the pattern to be used to filter log messages, if any. May be replaced by another pattern at any time. As a
     * result, this method should only be called once when filtering a log message, and its value should be reused
     * throughout the filtering of the log message.
     *
     * @return Pattern the regular expression pattern of all previously detected secrets to be filtered.
     */
    public final Optional<Pattern> getFilterPattern() {
        return filterPattern.get();
    }

    /**
     * Modifies the (temporary) secrets of this filter. The secrets are modified by running the given runnable.
     *
     * @param runnable
     *            the modification to run.
     */
    protected final void modifySecrets(Runnable runnable) {
        // Mutation and pattern rebuild happen under one lock so the published pattern always
        // matches the secret set.
        synchronized (lock) {
            runnable.run();
            updateFilterPattern();
        }
    }

    public final void updateFilterPattern() {
        synchronized (lock) {
            filterPattern.set(computeFilterPattern(getSecrets()));
        }
    }

    private Optional<Pattern> computeFilterPattern(Set<String> secrets) {
        Set<String> processedSecrets = processSecrets(secrets);
        if (processedSecrets.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(toPattern(processedSecrets));
        }
    }

    /**
     * Null and empty secrets are dropped, since an empty alternative would match everywhere; each
     * remaining secret also contributes its URL-encoded form, e.g. "a b" adds "a+b".
     */
    private Set<String> processSecrets(Set<String> secrets) {
        return secrets.stream().filter(Predicates.not(Strings::isNullOrEmpty)).filter(
                Predicates.not(WHITELIST::contains))
                .flatMap(secret -> CheckedExecutor.call(() -> Stream.of(secret, URLEncoder.encode(secret, "UTF-8"))))
                .collect(Collectors.toSet());
    }

    private Pattern toPattern(Set<String> secrets) {
        Preconditions.checkNotNull(secrets, "Must provide secrets");
        // Each secret is quoted so regex metacharacters in secrets match literally.
        // Longer secrets come first so a secret that is a prefix of another cannot cut the match short.
        String regex = secrets.stream().sorted((a, b) -> Integer.compare(b.length(), a.length()))
                .map(Pattern::quote).collect(Collectors.joining(PATTERN_OR));
        return Pattern.compile(regex);
    }

}
