/*
 * Mutable REST collection settings that add a URL path, an optional token, a list of
 * field-to-repository mappings and a payload transformation script id to the base collection
 * fields. An instance is built empty through the no-argument constructor and filled through
 * setters. toString combines these values with the inherited id, name and artifact model id.
 */
package com.selvovo.hub.gateway.rest.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.services.rest.model.RestAbstractCollection;

import java.util.List;

public class RestCollectionModel extends RestAbstractCollection {

    /**
     * Path-portion of URL for this collection.
     */
    private String path;

    /**
     * Optional security token.
     */
    private String token;

    /**
     * Mapping of model fields to repositories.
     */
    private List<ModelFieldRepositoryModel> modelFieldRepositories = ImmutableList.of();

    private String payloadTransformationScriptId;

    /**
     * Leaves path, token and script id null, and the mapping list as an empty immutable list.
     */
    public RestCollectionModel() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<ModelFieldRepositoryModel> getModelFieldRepositories() {
        return modelFieldRepositories;
    }

    public void setModelFieldRepositories(List<ModelFieldRepositoryModel> modelFieldRepositories) {
        // Stores the given list as is. A null here replaces the empty default, and
        // getModelFieldRepositories then returns null.
        this.modelFieldRepositories = modelFieldRepositories;
    }

    public String getPayloadTransformationScriptId() {
        return payloadTransformationScriptId;
    }

    public void setPayloadTransformationScriptId(String payloadTransformationScriptId) {
        this.payloadTransformationScriptId = payloadTransformationScriptId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(RestCollectionModel.class).add("id", getId()).add("name", getName())
                .add("path", path).add("token", token).add("artifactModelId", getArtifactModelId())
                .add("modelFieldRepositories", modelFieldRepositories)
                .add("payloadTransformationScriptId", payloadTransformationScriptId).toString();
    }

}
