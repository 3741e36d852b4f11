/*
 * Turns a hub context into one immutable set of string tokens by running every registered
 * tokenizer on every handle and merging the results, so a token produced more than once appears
 * once.
 */
package com.selvovo.internal.hub.context;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleTokenizer;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextTokenizer;

import java.util.Set;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultHubContextTokenizer implements HubContextTokenizer {
    private final Set<ElementHandleTokenizer> elementHandleTokenizers;

    @Inject
    DefaultHubContextTokenizer(Set<ElementHandleTokenizer> elementHandleTokenizers) {
        // The injected set is copied, so later changes to it do not affect tokenizing.
        this.elementHandleTokenizers = ImmutableSet.copyOf(elementHandleTokenizers);
    }

    @Override
    public Set<String> tokenize(HubContext context) {
        checkNotNull(context, "Must provide a context");
        // No handles, or no tokenizers, gives an empty set.
        return context.getElementHandles().stream().flatMap(this::applyTokenizers)
                .collect(ImmutableSet.toImmutableSet());
    }

    private Stream<String> applyTokenizers(ElementHandle handle) {
        return elementHandleTokenizers.stream().flatMap(e -> e.tokenize(handle).stream());
    }

}
