/*
 * Converts a URI to its string form, passing null through, and supplies a reverse that parses
 * strings back into URIs.
 */
package com.selvovo.internal.hub.transform;

import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.text.StringToUriValueTransformation;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class UriToStringValueTransformation extends AbstractValueTransformation<URI, String> {
    public UriToStringValueTransformation() {
        super("uri-to-string", "URL to String", ValueType.create(URI.class), ValueType.create(String.class));
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable URI value) {
        // Null maps to null, not to an empty string.
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    @Override
    public Optional<ValueTransformation<String, List<URI>>> getReverseTransformation() {
        // The reverse is built from this transformation and a new StringToUriValueTransformation,
        // and its output is a list of URIs rather than a single one.
        return ReverseTransformations.createReverseSingleToMultiTransformation(this,
                new StringToUriValueTransformation());
    }

}
