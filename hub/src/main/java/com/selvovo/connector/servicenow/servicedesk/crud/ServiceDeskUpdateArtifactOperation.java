/*
 * Writes an artifact delta back to ServiceNow in three steps. First the converted field values are
 * sent with a PUT to the record's table item URL. Then catalog variables and variable sets are
 * updated when the artifact has a catalog item, and finally comments are created from the delta.
 * Variables and variable sets are each sent only when their template field is among the delta's
 * changed fields. The steps run in sequence on the injected client, so an exception in an earlier
 * step stops the later ones.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import static com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates.CATALOG_ITEM;
import static com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLES;
import static com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLE_SETS;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.util.Map;

import javax.inject.Inject;

public class ServiceDeskUpdateArtifactOperation extends UpdateArtifactOperation {
  @Inject
  private RestClient client;

  @Inject
  private Conversions conversions;

  @Inject
  private ArtifactRepository repository;

  @Override
  @Blocking
  protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {
    ToModelValueConversion conversion = conversions.forEntity(delta);
    // The payload map comes from the delta through the conversion created for it just above.
    Map<String, String> valuesMap = new ServiceDeskPayloadBuilder(delta, conversion).build();
    Artifact artifact = delta.toArtifact();
    // The table name is the id of the artifact's TYPE value, and the record is addressed by its
    // SYS_ID.
    String type = artifact.getAttributeChecked(ServiceDeskFields.TYPE).getId();
    String sysId = artifact.getAttributeChecked(ServiceDeskFields.SYS_ID);

    String url = new ServiceDeskTableApiUrlBuilder().table(type)
                                                    .item(sysId)
                                                    .toItemUrl();

    // The response body is read as Void, so nothing from the reply is used.
    client.createPut(url).execute(Void.class, valuesMap);
    // Catalog variables are written after the record PUT and before comments are created.
    updateCatalogVariables(delta);
    new ServiceDeskCreateCommentOperation(client, conversions, repository).createComments(sysId, delta);
  }

  private void updateCatalogVariables(ArtifactDelta delta) {
    Artifact artifact = delta.toArtifact();
    // With no catalog item field in the schema, or an empty value for it, no catalog variable work
    // is done.
    if (hasNonEmptyCatalogItem(artifact)) {
      ValueWithLabel catalogItem = artifact.getAttributeChecked(CATALOG_ITEM);
      // One updater serves both the variable and the variable-set update.
      ServicedeskRequestedItemUpdater servicedeskRequestedItemUpdater = new ServicedeskRequestedItemUpdater(client);
      if (isCatalogVariablesFromTemplateChanged(delta, CATALOG_ITEM_VARIABLES)) {
        Map<String, String> variablesValuesMap = getValuesMapForFieldTemplate(delta, CATALOG_ITEM_VARIABLES);
        servicedeskRequestedItemUpdater.updateCatalogVariables(artifact.toHandle(), catalogItem.getId(), variablesValuesMap);
      }

      if (isCatalogVariablesFromTemplateChanged(delta, CATALOG_ITEM_VARIABLE_SETS)) {
        Map<String, String> variableSetsValuesMap = getValuesMapForFieldTemplate(delta, CATALOG_ITEM_VARIABLE_SETS);
        servicedeskRequestedItemUpdater.updateCatalogVariableSets(artifact.toHandle(), catalogItem.getId(), variableSetsValuesMap);
      }
    }
  }

  /**
   * Converts the delta's value for the given template field into a string-to-string map of
   * variable names to values.
   */
  private Map<String, String> getValuesMapForFieldTemplate(ArtifactDelta delta, FieldTemplate<String> catalogItemVariables) {
    return conversions.forEntity(delta)
                      .convertValueOf(catalogItemVariables)
                      .toMapOf(String.class, String.class);
  }

  /**
   * hasField is checked first, so isAttributeEmpty is only asked about a field the schema has.
   */
  private boolean hasNonEmptyCatalogItem(Artifact artifact) {
    return artifact.getSchema()
                   .hasField(CATALOG_ITEM)
        && !artifact.isAttributeEmpty(CATALOG_ITEM);
  }

  /**
   * getFieldChecked resolves the template to the schema's concrete field, which is then looked up
   * among the delta's changed fields.
   */
  private boolean isCatalogVariablesFromTemplateChanged(ArtifactDelta delta, FieldTemplate<String> catalogItemVariables) {
    return delta.getChangedFields()
                .contains(delta.toArtifact()
                               .getSchema()
                               .getFieldChecked(catalogItemVariables));
  }
}
