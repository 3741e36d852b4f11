package com.selvovo.hub.fielddescriptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.schema.Fields;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Field descriptors (part 037) resolving within a schema: identity and label first, then field
 * template / standard field, then label, then identity; type mismatch and ambiguity.
 */
class FieldDescriptorSchemaResolutionTest {

    /**
     * String field with the given identity and label and no template.
     */
    private static Field<String> string(String identity, String label) {
        return Fields.newStringField().identity(identity).label(label).create();
    }

    @Test
    void descriptorFollowsItsFieldThroughRenamesInOrderOfPrecedence() {
        Field<String> title = string("title", "Title");
        FieldDescriptor<String> descriptor = FieldDescriptor.from(title);

        // exact identity+label wins over a field that only shares the label
        Field<String> sameLabel = string("other", "Title");
        // The label-only field is listed first. Precedence decides the match, not position in the
        // list.
        assertThat(descriptor.resolveWithin(new Schema(List.of(sameLabel, title)))).contains(title);

        // identity changed: found by label; label changed: found by identity
        Field<String> renamedId = string("title2", "Title");
        // The unrelated field "x" makes sure the match is real and not the schema's only field.
        assertThat(descriptor.resolveWithin(new Schema(List.of(string("x", "X"), renamedId)))).contains(renamedId);
        Field<String> relabelled = string("title", "Heading");
        assertThat(descriptor.resolveWithin(new Schema(List.of(string("x", "X"), relabelled)))).contains(relabelled);

        // a label shared by two fields is ambiguous, but an identity match still settles it
        assertThat(descriptor.resolveWithin(new Schema(List.of(string("a", "Title"), string("b", "Title"),
                relabelled)))).contains(relabelled);
        // Two label matches with no identity match cannot be settled, so resolution throws. The
        // message names the descriptor as "label (identity)".
        assertThatThrownBy(() -> descriptor.resolveWithin(new Schema(List.of(string("a", "Title"),
                string("b", "Title"))))).isInstanceOf(FieldDescriptorResolutionException.class)
                        .hasMessageContaining("Title (title)");

        // No match at all gives an empty result, not an exception.
        assertThat(descriptor.resolveWithin(new Schema(List.of(string("x", "X"))))).isEmpty();
    }

    @Test
    void templateAndStandardFieldResolveWhenNamesDiffer() {
        // Maps to the DESCRIPTION template, which the later fields share while their identities
        // and labels differ.
        Field<String> described = Fields.newStringField().identity("desc").label("Desc")
                .mapsTo(ArtifactFields.DESCRIPTION).create();
        FieldDescriptor<String> descriptor = FieldDescriptor.from(described);

        // Shares only the template with the described field.
        Field<String> byTemplate = Fields.newStringField().identity("body").label("Body")
                .mapsTo(ArtifactFields.DESCRIPTION).create();
        assertThat(descriptor.resolveWithin(new Schema(List.of(string("x", "X"), byTemplate)))).contains(byTemplate);

        // another template for the same standard field is the fallback
        FieldTemplate<String> otherTemplate = FieldTemplate.newFieldTemplate(StandardFields.DESCRIPTION, "notes",
                "Notes");
        // A different template over the same standard field. This is reached only when no field
        // shares the template itself.
        Field<String> byStandard = Fields.newStringField().identity("notes").label("Notes").mapsTo(otherTemplate)
                .create();
        assertThat(descriptor.resolveWithin(new Schema(List.of(string("x", "X"), byStandard)))).contains(byStandard);
    }

    @Test
    void typeMismatchResolvesOnlyIgnoringTypeAndFailsTheCheckedConversion() {
        // Descriptor of String type, while the schema's field with the same identity and label
        // holds Long.
        FieldDescriptor<String> descriptor = FieldDescriptor.from(string("count", "Count"));
        Field<Long> count = Fields.newLongField().identity("count").label("Count").create();
        Field<String> name = string("name", "Name");
        Schema schema = new Schema(List.of(count, name));

        // Typed resolution treats a type mismatch as no match.
        assertThat(descriptor.resolveWithin(schema)).isEmpty();
        assertThat(descriptor.resolveFieldIgnoringType(schema)).contains(count);

        FieldDescriptor<String> nameDescriptor = FieldDescriptor.from(name);
        // toFields silently drops descriptors that do not resolve. toFieldsChecked throws, and its
        // message names only the failing descriptor.
        assertThat(FieldDescriptors.toFields(schema, List.of(descriptor, nameDescriptor))).containsExactly(name);
        assertThat(FieldDescriptors.toFieldsChecked(schema, List.of(nameDescriptor))).containsExactly(name);
        assertThatThrownBy(() -> FieldDescriptors.toFieldsChecked(schema, List.of(descriptor, nameDescriptor)))
                .isInstanceOf(IllegalStateException.class).hasMessageContaining("identity=count")
                .hasMessageNotContaining("identity=name");
    }
}
