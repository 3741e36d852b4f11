/*
 * Supplies the artifact type choices by listing every QaCompleteArtifactType value, dropping those
 * the connected repository cannot handle, and sorting the rest by label. Repository state from the
 * injected provider decides whether agile tasks are offered.
 */
package com.selvovo.connector.smartbear.qacomplete.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteArtifactType;
import com.selvovo.connector.smartbear.qacomplete.repository.QaCompleteRetrieveRepositoryStateOperation;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaCompleteListTypeOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RepositoryStateProvider provider;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // isSupported runs once per enum value, and it reads the repository state only when
        // checking the agile task value.
        return Arrays.stream(QaCompleteArtifactType.values()).filter(this::isSupported)
                .map(t -> t.toValueWithLabel()).collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

    private boolean isSupported(QaCompleteArtifactType type) {
        if (type == QaCompleteArtifactType.AGILE_TASK) {
            // Agile Tasks only available in v12+
            RepositoryState state = provider.get();
            // Both checks are needed: if the state has no entry for the version flag, the type is
            // left out rather than assumed to be available.
            return state.hasStateFor(QaCompleteRetrieveRepositoryStateOperation.AFTER_V12)
                    && state.get(QaCompleteRetrieveRepositoryStateOperation.AFTER_V12);
        } else {
            return true;
        }
    }
}
