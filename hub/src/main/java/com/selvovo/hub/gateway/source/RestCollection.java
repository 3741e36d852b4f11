package com.selvovo.hub.gateway.source;

import com.google.common.base.CharMatcher;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.annotations.Unique;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.internal.hub.gateway.source.DefaultRestCollectionBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.List;
import java.util.UUID;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A collection addressed by a URI path, with an optional UUID token and an optional payload
 * transformation script.
 */
public class RestCollection extends Collection {
	/**
	 * Any one of these characters in the path fails validation, including '/', so the path is a
	 * single segment.
	 */
	static final String ILLEGAL_PATH_CHARACTERS = ":;#?&%\\/@+$.,=*";

	@Nullable
	private final String path;
	@Nullable
	private final String token;
	@Nullable
	private final String payloadTransformationScriptId;
	private final List<ModelFieldRepository> modelFieldRepositories;

	RestCollection(RestCollectionBuilder restCollectionBuilder, String id) {
		super(restCollectionBuilder, id);

		this.path = restCollectionBuilder.getPath();
		this.token = restCollectionBuilder.getToken();
		this.payloadTransformationScriptId = restCollectionBuilder.getPayloadTransformationScriptId();
		// Copied into an immutable list, so later changes to the builder's list do not reach this
		// collection.
		this.modelFieldRepositories = ImmutableList.copyOf(restCollectionBuilder.getModelFieldRepositories());
	}

	/**
	 * A URI path is used to identify this collection.
	 * <p/>
	 * An <code>Unique</code> constraint exists on the value to prevent the same path being used in two separate
	 * <code>RestCollection</code> objects.
	 */
	@Unique("Path")
	public @Nullable
	String getPath() {
		return path;
	}

	/**
	 * An optional security token. By default this will be <code>null</code> but a UUID may be set.
	 */
	public @Nullable
	String getToken() {
		return token;
	}

	public List<ModelFieldRepository> getModelFieldRepositories() {
		return modelFieldRepositories;
	}

	/**
	 * The ID of a <code>ScriptModel</code> which is to be consulted when payloads are to be transformed (for instance
	 * in order to transform a payload received by this collection, into the schema which maps to the
	 * <code>Artifact Model</code> associated with this collection).
	 */
	@References(target = ScriptModel.class, targetDeleteConsequence = EntityAction.UPDATE)
	public @Nullable
	String getPayloadTransformationScriptId() {
		return payloadTransformationScriptId;
	}

	@Override
	@NonNull
	public RestCollectionBuilder copy() {
		return new DefaultRestCollectionBuilder(this);
	}

	@Override
	@NonNull
	public ValidationStatus validate() {
		// Path and token errors are added to the status from the superclass, so all of the
		// problems are reported together.
		ValidationStatus status = super.validate();
		validatePath(status);
		validateSecurityToken(status);
		return status;
	}

	/**
	 * A null token is allowed, while a non-null token must parse as a UUID.
	 */
	private void validateSecurityToken(ValidationStatus status) {
		String securityToken = this.token;
		if (securityToken != null) {
			try {
				UUID.fromString(securityToken);
			} catch (IllegalArgumentException e) {
				status.addError("Invalid security token.", e);
			}
		}
	}

	/**
	 * The checks run in order, and each early return reports only the first failure found.
	 */
	private void validatePath(ValidationStatus status) {
		if (Strings.isNullOrEmpty(path)) {
			status.addError("Path must be specified.");
			return;
		}
		// $ no spaces
		if (CharMatcher.whitespace().matchesAnyOf(path)) {
			status.addError("Path must not contain whitespace characters.");
			return;
		}
		// $ no illegal characters
		if (CharMatcher.anyOf(ILLEGAL_PATH_CHARACTERS).matchesAnyOf(path)) {
			status.addError(MessageFormat.format("Path must not contain any of the following characters: {0}.",
					ILLEGAL_PATH_CHARACTERS));
			return;
		}

		// $ no escaped chars
		// $ must parse as URI
		try {
			URI uri = new URI(path);
			// URI.getPath decodes percent escapes, so an escaped path would not equal its decoded
			// form and would fail here.
			if (!Objects.equal(path, uri.getPath())) {
				status.addError("Path must be a valid URI.");
			}
		} catch (URISyntaxException e) {
			status.addError("Path must be a valid URI.", e);
		}
	}

    /**
     * This replaces the default toString and shows only whether a token is set, not its value.
     */
    @Override
    public String toString() {
        return "RestCollection(path=" + this.getPath() + ", token=" + (this.getToken() == null ? null : "****") + ", payloadTransformationScriptId=" + this.getPayloadTransformationScriptId() + ", modelFieldRepositories=" + this.getModelFieldRepositories() + ")";
    }
}
