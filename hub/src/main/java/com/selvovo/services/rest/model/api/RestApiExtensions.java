/*
 * Immutable description of an extension for the REST API: its name, optional id, script type,
 * optional content and description, and an optional map of usage per collection. The constructor
 * stores every argument as given, with no copying or validation. The nullable fields therefore
 * stay null when the caller leaves them out, and the getters return the stored references.
 */
package com.selvovo.services.rest.model.api;

import com.selvovo.services.rest.model.RestScriptType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Class representing the metadata about an Extension. Provides methods to
 * compose the metadata of a given Extension
 * 
 * 
 */
@Schema(name = "Extensions", description = "Provides metadata relating to the extensions.")
public class RestApiExtensions {
    @Schema(description = "The name of the extension.")
    private final String name;

    @Schema(description = "The ID of the extension.")
    @Nullable
    private final String id;

    @Schema(description = "The type of the extension.")
    private final RestScriptType type;

    @Schema(description = "The content of the extension, will be null if the content should not be provided.")
    @Nullable
    private final String content;

    @Schema(description = "The description of the extension.")
    @Nullable
    private final String description;

    @Schema(description = "The usage by collection of the extension, will be null if the extension has not be configured to any collection.")
    @Nullable
    private final Map<String, RestExtensionCollectionFields> usageByCollection;

    public String getName() {
        return name;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public RestScriptType getType() {
        return type;
    }

    @Nullable
    public String getContent() {
        return content;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public Map<String, RestExtensionCollectionFields> getUsageByCollection() {
        return usageByCollection;
    }

    public RestApiExtensions(String name, @Nullable String id, RestScriptType type, @Nullable String content,
            @Nullable String description,
            @Nullable Map<String, RestExtensionCollectionFields> usageByCollection) {
        super();
        // Name and type are not annotated as nullable, but nothing here rejects null for them.
        this.name = name;
        this.id = id;
        this.type = type;
        this.content = content;
        this.description = description;
        // The map is kept by reference rather than copied, so changes the caller makes to it
        // afterwards show through getUsageByCollection, including changes to the
        // RestExtensionCollectionFields values it holds.
        this.usageByCollection = usageByCollection;
    }
}
