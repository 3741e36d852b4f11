/*
 * Renders the field and constant mappings of an optional to-model mapping and an optional
 * to-collection mapping as one text table with the columns Collection, Transforms and Model.
 * buildTableString adds the header, sets the grid, adds the rows and renders the table. Rows come
 * in a fixed order: to-model field mappings, then to-collection field mappings not already shown,
 * then constant mappings for each direction. A to-model field mapping that has a reverse
 * to-collection mapping over the same fields is shown in a single row with both arrows. Multiple
 * values in one cell are joined with the "<br/>" separator, and script-backed transformations are
 * labelled with the script's name looked up through the script service.
 */
package com.selvovo.internal.services.mapping;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;

import de.vandermeer.asciitable.AT_Row;
import de.vandermeer.asciitable.AsciiTable;
import de.vandermeer.asciithemes.TA_GridThemes;
import de.vandermeer.asciithemes.u8.U8_Grids;
import de.vandermeer.skb.interfaces.transformers.textformat.TextAlignment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class CollectionMappingsExportTableBuilder {
    /**
     * Separator put between several values in one cell, and between the to-model and to-collection
     * arrows in the Transforms cell.
     */
    private static final String LINE_BREAK = "<br/>";
    /**
     * Either mapping may be empty; an empty one adds no rows, because getFieldMappings and
     * getConstantMappings then fall back to an empty list.
     */
    private final Optional<ArtifactAndModelMapping> toModelMapping;
    private final Optional<ArtifactAndModelMapping> toCollectionMapping;
    private final ScriptModelService scriptService;

    CollectionMappingsExportTableBuilder(Optional<ArtifactAndModelMapping> toModelMapping,
            Optional<ArtifactAndModelMapping> toCollectionMapping, ScriptModelService scriptService) {
        // The Optionals themselves must not be null; a missing mapping has to be passed as
        // Optional.empty().
        this.toModelMapping = checkNotNull(toModelMapping);
        this.toCollectionMapping = checkNotNull(toCollectionMapping);
        this.scriptService = checkNotNull(scriptService);
    }

    public String buildTableString() {
        AsciiTable table = new AsciiTable();
        addHeader(table);

        table.getContext().setGrid(U8_Grids.borderStrongDoubleLight()).setGridTheme(TA_GridThemes.FULL);
        addAllRowData(table);

        // The table is rendered at a fixed width of 188 characters, so long cell text wraps inside
        // its column.
        return table.render(188);
    }

    private void addHeader(AsciiTable table) {
        table.addStrongRule();
        // Header cells are centred, while data rows get left/centre/right alignment from
        // setRowAlignment.
        table.addRow(Arrays.asList("Collection", "Transforms", "Model")).getCells()
                .stream()
                .forEach((c) -> c.getContext().setTextAlignment(TextAlignment.CENTER));
        table.addStrongRule();
    }

    /**
     * Assumes a row of three cells: first, index 1 and last. Every row built here has exactly
     * Collection, Transforms and Model entries.
     */
    private void setRowAlignment(AT_Row row) {
        row.getCells().getFirst().getContext().setTextAlignment(TextAlignment.LEFT);
        row.getCells().get(1).getContext().setTextAlignment(TextAlignment.CENTER);
        row.getCells().getLast().getContext().setTextAlignment(TextAlignment.RIGHT);
        row.setPaddingLeftRight(1);
    }

    /**
     * The to-collection field mappings are filtered first, so a mapping already paired with a
     * to-model mapping in the first pass is not printed a second time.
     */
    private void addAllRowData(AsciiTable table) {
        getFieldMappings(toModelMapping).forEach((mappingToModel) -> addFieldMappingToModelRowData(mappingToModel,
                table));
        filteredToCollectionFieldMappings().forEach((mappingToCollection) -> addFieldMappingToCollectionRowData(
                mappingToCollection, table));
        getConstantMappings(toModelMapping).forEach(
                (mapping) -> addConstantMappingToModelRowData(mapping, table));
        getConstantMappings(toCollectionMapping).forEach(
                (mapping) -> addConstantMappingToCollectionRowData(mapping, table));
    }

    private void addFieldMappingToModelRowData(FieldMapping mappingToModel, AsciiTable table) {
        // Example: a to-model mapping with sources [a, b] and targets [x] pairs with a
        // to-collection mapping whose targets are {a, b} and whose sources are {x}. Both arrows
        // then appear in this row's Transforms cell.
        Optional<FieldMapping> mappingToCollection = getMappingToCollection(mappingToModel);

        String transformationString = createFieldMappingTransformationString(Optional.of(mappingToModel),
                mappingToCollection);

        List<?> rowData = Arrays.asList(getCollectionFieldString(mappingToModel.getSources()),
                transformationString,
                getModelFieldString(mappingToModel.getTargets()));
        addRowData(rowData, table);
    }

    private void addFieldMappingToCollectionRowData(FieldMapping mappingToCollection, AsciiTable table) {
        String transformationString = createFieldMappingTransformationString(Optional.empty(),
                Optional.of(mappingToCollection));

        // Columns stay Collection|Model whatever the direction: a to-collection mapping's targets
        // are collection fields, so they go left, and its sources go right.
        List<String> rowData = Arrays.asList(getCollectionFieldString(mappingToCollection.getTargets()),
                transformationString, getModelFieldString(mappingToCollection.getSources()));
        addRowData(rowData, table);
    }

    private void addConstantMappingToModelRowData(ConstantValueMapping mapping, AsciiTable table) {
        String transformationString = createConstantMappingTransformationString(Optional.of(mapping),
                Optional.empty());

        // For a constant mapped into the model, the constant values take the Collection column.
        List<String> rowData = Arrays.asList(getConstantValueString(mapping), transformationString,
                getModelFieldString(mapping.getTargets()));
        addRowData(rowData, table);
    }

    private void addConstantMappingToCollectionRowData(ConstantValueMapping mapping, AsciiTable table) {
        String transformationString = createConstantMappingTransformationString(Optional.empty(),
                Optional.of(mapping));

        // For a constant mapped into the collection, the constant values take the Model column,
        // opposite the collection target fields.
        List<String> rowData = Arrays.asList(getCollectionFieldString(mapping.getTargets()), transformationString,
                getConstantValueString(mapping));
        addRowData(rowData, table);
    }

    private void addRowData(Collection<?> rowData, AsciiTable table) {
        setRowAlignment(table.addRow(rowData));
        // A light rule follows every data row, so each mapping is boxed separately.
        table.addRule();
    }

    /**
     * A direction whose mapping is absent or has no value transformation contributes no arrow, so
     * a row with neither yields an empty cell.
     */
    private String createFieldMappingTransformationString(Optional<FieldMapping> mappingToModel,
            Optional<FieldMapping> mappingToCollection) {
        String toModelMappingString = "";
        String toCollectionMappingString = "";

        if (mappingToModel.isPresent() && mappingToModel.get().getValueTransformation() != null) {
            toModelMappingString = MessageFormat.format("===== {0} ====>",
                    labelTransformation(checkNotNull(mappingToModel.get().getValueTransformation())));
        }
        if (mappingToCollection.isPresent() && mappingToCollection.get().getValueTransformation() != null) {
            toCollectionMappingString = MessageFormat.format("<==== {0} =====",
                    labelTransformation(checkNotNull(mappingToCollection.get().getValueTransformation())));
        }
        // The separator follows the to-model arrow whenever that arrow exists. Example: both
        // present gives "===== id ====><br/><==== id2 =====", and only the to-collection one gives
        // just "<==== id2 =====".
        return toModelMappingString + (toModelMappingString.isEmpty() ? "" : LINE_BREAK) + toCollectionMappingString;
    }

    private String createConstantMappingTransformationString(Optional<ConstantValueMapping> mappingToModel,
            Optional<ConstantValueMapping> mappingToCollection) {
        String toModelMappingString = mappingToModel.isPresent() ? "===== CONSTANT =====>" : "";
        String toCollectionMappingString = mappingToCollection.isPresent() ? "<==== CONSTANT ======" : "";
        return toModelMappingString + (toModelMappingString.isEmpty() ? "" : LINE_BREAK) + toCollectionMappingString;
    }

    /**
     * Collection-side fields are shown by logIdentity, while model-side fields in
     * getModelFieldString use getLabel.
     */
    private String getCollectionFieldString(List<FieldDescriptor<?>> descriptors) {
        return descriptors.stream()
                .map(FieldDescriptor::logIdentity)
                .collect(Collectors.joining(LINE_BREAK));
    }

    private String getModelFieldString(List<FieldDescriptor<?>> descriptors) {
        return descriptors.stream()
                .map(FieldDescriptor::getLabel)
                .collect(Collectors.joining(LINE_BREAK));
    }

    /**
     * Each ConstantValue is shown through its own toString, one per line.
     */
    private String getConstantValueString(ConstantValueMapping mapping) {
        return mapping.getValues().stream()
                .map(Object::toString)
                .collect(Collectors.joining(LINE_BREAK));
    }

    /**
     * A mutable copy is made because getFieldMappings may return an immutable list. List.remove
     * drops the first equal element for each paired mapping.
     */
    private List<FieldMapping> filteredToCollectionFieldMappings() {
        List<FieldMapping> mappingsToReturn = new ArrayList<>(getFieldMappings(toCollectionMapping));
        getFieldMappings(toModelMapping).stream()
                .map(this::getMappingToCollection)
                .flatMap(Optional::stream)
                .forEach(mappingsToReturn::remove);

        return mappingsToReturn;
    }

    /**
     * Only the first matching to-collection mapping is taken. Matching requires swapped sources
     * and targets, with field order ignored.
     */
    private Optional<FieldMapping> getMappingToCollection(FieldMapping mappingToModel) {
        return getFieldMappings(toCollectionMapping).stream()
                .filter(mappingToCollection -> hasSameFields(mappingToModel.getSources(), mappingToCollection
                        .getTargets())
                        &&
                        hasSameFields(mappingToModel.getTargets(), mappingToCollection.getSources()))
                .findFirst();
    }

    private List<FieldMapping> getFieldMappings(Optional<ArtifactAndModelMapping> mapping) {
        return mapping
                .map(ArtifactAndModelMapping::getArtifactMappings)
                .map(EntityMappings::getFieldMappings)
                .orElseGet(ImmutableList::of);
    }

    private List<ConstantValueMapping> getConstantMappings(Optional<ArtifactAndModelMapping> mapping) {
        return mapping
                .map(ArtifactAndModelMapping::getArtifactMappings)
                .map(EntityMappings::getConstantMappings)
                .orElseGet(ImmutableList::of);
    }

    /**
     * Order-insensitive comparison: [a, b] and [b, a] match, since the sizes are equal and every
     * element of the second list is in the first.
     */
    private boolean hasSameFields(List<FieldDescriptor<?>> fields, List<FieldDescriptor<?>> otherFields) {
        return fields.size() == otherFields.size()
                && fields.containsAll(otherFields);
    }

    private String labelTransformation(ValueTransformation<?, ?> transformation) {
        // The label defaults to the transformation id. Scripted transformations become "id (script
        // name)", using the name the script service returns for the configured script id.
        String shortLabel = transformation.getId();

        if (transformation.copy().getConfiguration() instanceof ScriptedValueTransformationConfiguration) {
            String scriptId = ScriptedValueTransformationConfiguration.class
                    .cast(transformation.copy().getConfiguration())
                    .getScriptId();
            shortLabel = MessageFormat.format("{0} ({1})", shortLabel, scriptService.retrieve(scriptId).getName());
        }
        return shortLabel;
    }
}
