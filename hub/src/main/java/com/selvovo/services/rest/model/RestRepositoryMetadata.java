/*
 * Mutable repository description carrying an optional label, the connector kind and a
 * string-to-string metadata map.
 */
package com.selvovo.services.rest.model;

import com.selvovo.artifacts.types.RepositoryMetadata;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class RestRepositoryMetadata extends RestEntity {
  @Nullable
  private String repositoryLabel;
  private String connectorKind;
  private final Map<String, String> metadata = new HashMap<>();

  @Nullable
  public String getRepositoryLabel() {
    return repositoryLabel;
  }

  public String getConnectorKind() {
    return connectorKind;
  }

  /**
   * Returns the live map, so callers' changes show up in this object.
   */
  public Map<String, String> getMetadata() {
    return metadata;
  }

  public void setRepositoryLabel(String repositoryLabel) {
    this.repositoryLabel = repositoryLabel;
  }

  public void setConnectorKind(String connectorKind) {
    this.connectorKind = connectorKind;
  }

  /**
   * Walks every field of the metadata's schema and stores each non-null attribute's toString()
   * under the field identity. Null attributes are skipped and existing entries are never cleared,
   * so repeated calls merge into the map and overwrite matching keys.
   */
  public void setRepositoryMetadata(RepositoryMetadata repositoryMetadata) {
    repositoryMetadata.getSchema().getFields().forEach(field -> {
      Object attribute = repositoryMetadata.getAttribute(field);
      if (attribute != null) {
        metadata.put(field.getIdentity(), attribute.toString());
      }
    });
  }
}
