/*
 * Creates a new Innovator item from an artifact delta and returns a handle that identifies it by
 * config id. The delta is converted into an InnovatorItem using the conversions for its entity,
 * that item is POSTed, and a second GET reads the config_id of the created item. The handle is
 * then built from the delta's type and that config id. The two injected fields must be populated
 * before createArtifact runs.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.convert.InnovatorToModelConverter;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;

import javax.inject.Inject;

public class InnovatorCreateArtifactOperation extends CreateArtifactOperation {

    @Inject
    private RestClient restClient;

    @Inject
    private Conversions conversions;

    @Override
    protected ArtifactHandle createArtifact(ArtifactDelta delta) {
        // The item must exist before its config id can be read, so the create request always comes
        // before the handle is built.
        String configId = createItem(convert(delta));

        return convertToHandle(delta, configId);
    }

    private InnovatorItem convert(final ArtifactDelta delta) {
        return new InnovatorToModelConverter(conversions.forEntity(delta), delta).convert();
    }

    /**
     * The POST reply carries the new item's id, not its config id, so a follow-up GET is needed to
     * get the value the handle stores.
     */
    private String createItem(final InnovatorItem item) {
        InnovatorItem createdItem = restClient.createPost("/{#type}").execute(InnovatorItem.class, item).getPayload();
        return getConfigId(createdItem.getIdChecked());
    }

    private String getConfigId(final String id) {
        InnovatorItem item = restClient.createGet("/{#type}('{id}')?$expand=config_id&$select=config_id", id)
                .execute(InnovatorItem.class).getPayload();
        return item.getConfigIdChecked();
    }

    /**
     * Only the type and config id go into the handle, so the delete and transition operations
     * resolve the current item id from the config id again.
     */
    private ArtifactHandle convertToHandle(final ArtifactDelta delta, final String configId) {
        ArtifactHandleBuilder handleBuilder = newHandleBuilder();
        handleBuilder.setAttribute(ArtifactFields.TYPE, getType(delta));
        handleBuilder.setAttribute(InnovatorArtifactHandleSchema.CONFIG_ID, configId);

        return handleBuilder.create();
    }

    private ValueWithLabel getType(final ArtifactDelta delta) {
        return delta.toArtifact().getAttributeChecked(ArtifactFields.TYPE);
    }

}
