package com.selvovo.internal.hub.scripting.js.api;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class LdapEscaperTest {

    @Test
    void nonAsciiCharactersAreEscapedAsTheirUtf8Bytes() {
        // é becomes its two UTF-8 bytes as hex, and the filter characters (, ) and * are escaped
        // the same way.
        assertThat(new LdapEscaper().escape("Jos\u00e9 (x)*")).isEqualTo("Jos\\C3\\A9 \\28x\\29\\2A");
    }
}
