package com.selvovo.internal.hub.formatter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.richtext.RichTextToPlainTextService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Value formatting (part 003) with the formatters wired by Spring: nested values are formatted by
 * their own formatters, whitespace collapses to one line, truncation, and overlapping formatter
 * types are refused.
 */
class ValueFormattingTest {

    private static AnnotationConfigApplicationContext context;
    private static ValueFormatterService formatter;

    @BeforeAll
    static void wire() {
        context = new AnnotationConfigApplicationContext();
        context.registerBean(MarkupLanguageDiscoveryService.class,
                () -> MarkupLanguageDiscoveryService.create(ConnectorRegistry.builder().create()));
        context.scan("com.selvovo.internal.hub.richtext", "com.selvovo.internal.hub.formatter");
        context.register(RichTextToPlainTextService.class);
        context.refresh();
        formatter = context.getBean(ValueFormatterService.class);
    }

    @AfterAll
    static void close() {
        context.close();
    }

    @Test
    void collectionsFormatEachElementWithItsOwnFormatterOnOneLine() {
        RichText textile = RichText.create("h1. Title\n\nSome *bold*\ntext.",
                MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, "Textile"));
        List<Object> values = Arrays.asList(ValueWithLabel.create("1", "High"), null,
                Duration.create(-90_061_001L, TimeUnit.MILLISECONDS), textile);

        assertThat(formatter.format(values)).isEqualTo("High, , -1d 1h 1m 1s 1ms, Title Some bold text.");
        assertThat(formatter.format(null)).isEmpty();
        assertThat(formatter.format(new StringBuilder("  no\n\tformatter  "))).isEqualTo("no formatter");
        assertThat(formatter.format(Duration.create(0, TimeUnit.MILLISECONDS))).isEqualTo("0");
    }

    @Test
    void worklogsLeaveOutTheFieldsThatHaveNoValue() {
        WorklogBuilder worklog = new WorklogBuilder(Schemas.schemaWithFields(
                Fields.newDurationField().mapsTo(WorklogFields.DURATION).create(),
                Fields.newDateField().mapsTo(WorklogFields.START).create(),
                Fields.newPersonHandleField().mapsTo(WorklogFields.WORKER).create()), false) {
        };
        worklog.setAttribute(WorklogFields.DURATION, Duration.create(90, TimeUnit.MINUTES));

        assertThat(formatter.format(worklog.create())).isEqualTo("1h 30m");
    }

    @Test
    void truncationKeepsTheLimitIncludingTheEllipsis() {
        assertThat(formatter.format("abcdefghijklmno", 10)).isEqualTo("abcdefg...");
        assertThat(formatter.format("abcdefghij", 10)).isEqualTo("abcdefghij");
        assertThatThrownBy(() -> formatter.format("abc", 3)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void formattersWithOverlappingTypesAreRefused() {
        ValueFormatter<List> lists = new ValueFormatter<List>(List.class) {
            @Override
            public String format(List value) {
                return "list";
            }
        };
        ValueFormatter<ArrayList> arrayLists = new ValueFormatter<ArrayList>(ArrayList.class) {
            @Override
            public String format(ArrayList value) {
                return "array list";
            }
        };
        assertThatThrownBy(() -> new DefaultValueFormatterService(Set.of(lists, arrayLists)))
                .isInstanceOf(IllegalStateException.class).hasMessageContaining("duplicate formatter");
    }
}
