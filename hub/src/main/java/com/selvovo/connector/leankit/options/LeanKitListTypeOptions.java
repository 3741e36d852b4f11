/*
 * Lists the card types a card may have. When the repository uses specific card types, the chosen
 * board is fetched and its card types become the options. Otherwise the only option is the single
 * generic CARD value, and no request is made. Options are sorted by label.
 */
package com.selvovo.connector.leankit.options;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.leankit.LeanKitRepositorySchema;
import com.selvovo.connector.leankit.model.LeanKitBoard;
import com.selvovo.connector.leankit.schema.LeanKitFieldTemplates;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class LeanKitListTypeOptions extends ListFieldOptionsOperation {

    /**
     * Public and static, so other code can recognise the single generic option.
     */
    public static final ValueWithLabel CARD = ValueWithLabel.create("Card");

    @Inject
    private RestClient client;

    @Inject
    private ArtifactRepository repository;

    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        List<ValueWithLabel> options = new ArrayList<ValueWithLabel>();

        if (LeanKitRepositorySchema.usesSpecificCardType(repository)) {
            // Only this branch needs the board attribute to be set in the context.
            String boardId = getContext().getAttributeChecked(LeanKitFieldTemplates.BOARD).getId();
            LeanKitBoard board = client.doGet("/board/" + boardId, LeanKitBoard.class);
            options.addAll(ValueWithLabels.fromObjects(board.getCardTypes()));
        } else {
            options.add(CARD);
        }

        return options;
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
