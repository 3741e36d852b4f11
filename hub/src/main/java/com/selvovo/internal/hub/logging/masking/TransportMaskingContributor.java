package com.selvovo.internal.hub.logging.masking;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.logging.masking.MaskRegion;
import com.selvovo.hub.logging.masking.MaskingContributor;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

/**
 * Masking contributor for transport log entries.
 */
@Component
public class TransportMaskingContributor implements MaskingContributor {

    /**
     * Only loggers whose names start with one of these prefixes are masked by this contributor.
     */
    private static final List<String> LOGGER_NAME_PREFIXES = ImmutableList.of(//
            "com.selvovo.artifacts.rest", //
            "com.selvovo.internal.artifacts.rest", //
            "org.apache.http", //
            "httpclient.wire.header", //
            "com.microsoft.tfs.core", //
            "com.selvovo.connector", //
            "com.selvovo.internal.connector"//
    );

    private static final List<Pattern> MASK_PATTERNS = Stream
        .of("session", "authorization", "token", "password")
        .map(TransportMaskingContributor::createKeyValuePattern)
        .collect(ImmutableList.toImmutableList());

    /**
     * Builds key, any text, one or more ':' or '=' separators, optional spaces, then group 1 as
     * the value; "Authorization: Bearer x" masks "Bearer x".
     */
    private static Pattern createKeyValuePattern(String key) {
        String keypart = Pattern.quote(key);
        String keyRemainder = "(?:.*?)";
        String keyValueSeparator = "(?::|=)+(?:\\s)*?";
        // after capture, match to end of line OR the following symbol: & ; , ?
        String matchGroup = "([^?&,;\n\r]*)";
        String newLine = "\\R?";
        String pattern = keypart + keyRemainder + keyValueSeparator + matchGroup + newLine;
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
    }

    @Override
    public boolean appliesTo(String loggerName) {
        // Prefix match, so subpackages and classes of each listed prefix are covered.
        return LOGGER_NAME_PREFIXES.stream().anyMatch(prefix -> loggerName.startsWith(prefix));
    }

    @Override
    public List<MaskRegion> mask(String message) {
        // do not start searching for sensitive data from the beginning (in case it is in the error text, such as
        // "failed to set this token as a secret, it is too short")
        int initialOffset = LogMessageParser.from(message).indexOfSensitivePortion();
        ImmutableList.Builder<MaskRegion> builder = ImmutableList.builder();
        for (Pattern pattern : MASK_PATTERNS) {
            Matcher matcher = pattern.matcher(message);
            // Each key is searched from the sensitive offset onward, and every later match is
            // masked.
            if (matcher.find(initialOffset)) {
                do {
                    builder.add(new MaskRegion(matcher.start(1), matcher.end(1)));
                } while (matcher.find());
            }
        }
        // Cookie regions may overlap key/value regions; Masker merges them.
        builder.addAll(new CookieMessageMaskingContributor().mask(message));
        return builder.build();
    }

}
