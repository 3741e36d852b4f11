/*
 * Builds the table part of an update request. It collects changed table cells keyed by table ID,
 * then reads the item back and adds the current values of cells in those tables that the change
 * leaves untouched. Reading back takes a GET of the item and a GET of its tracker, which fill a
 * schema scope with project and type before only table fields are converted into a working copy.
 * Cells are matched by field ID, so a changed value always wins over the server's value.
 * convertTableFieldValue finally wraps each table's list as one TableFieldValue entry.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPredicates;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValueWithList;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Item;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Instances hold the conversions and REST client used for the read-back. Grouping and final
 * wrapping are static.
 */
public class CodeBeamerTableValueHandler {

   private final Conversions conversions;

   private final RestClient restClient;

   public CodeBeamerTableValueHandler(Conversions conversions, RestClient restClient) {
      this.conversions = conversions;
      this.restClient = restClient;
   }

   /**
    * Produces one value per map entry, with the whole cell list wrapped as a single inner list.
    * The key is parsed with Integer.parseInt, so a non-numeric table ID throws
    * NumberFormatException. For example, {"5": [a, b]} becomes one TableFieldValue built from [[a,
    * b]] and 5.
    */
   public static List<CodeBeamerV3FieldValue> convertTableFieldValue(Map<String, List<CodeBeamerV3FieldValue>> tableValues) {
      return tableValues.entrySet().stream()
            .map(
                  table -> // 
                  new CodeBeamerV3FieldValueWithList( //
                        Collections.singletonList(table.getValue()), Integer.parseInt(table.getKey()), "TableFieldValue") //
            )
            .collect(Collectors.toList());
   }

   /**
    * Returns an empty map when no changed field is both accepted by the caller's predicate and a
    * table field.
    */
   public Map<String, List<CodeBeamerV3FieldValue>> getTableValues(final Set<Field<?>> changedFields, ToModelValueConversion conversion, FieldPredicate includeInRequest) {
      final Map<String, List<CodeBeamerV3FieldValue>> tableValues = new HashMap<String, List<CodeBeamerV3FieldValue>>();
      changedFields.stream()
            .filter(includeInRequest)
            .filter(CodeBeamerV3FieldPredicates.isTableField())
            .forEach(addTableFieldValue(conversion, tableValues));
      return tableValues;
   }

   /**
    * Throws NullPointerException when a table field lacks the TABLE_ID property or when its value
    * converts to null. A new list is created the first time a table ID is seen.
    */
   private static Consumer<Field<?>> addTableFieldValue(ToModelValueConversion conversion, Map<String, List<CodeBeamerV3FieldValue>> updatedTableValues) {
      return field -> updatedTableValues.computeIfAbsent( //
            Objects.requireNonNull(field.getProperty(CodeBeamerV3FieldPropertyKeys.TABLE_ID)), set -> { //
               return new ArrayList<CodeBeamerV3FieldValue>();
            }) //
            .add(Objects.requireNonNull(convertFieldValues(field, conversion)));
   }

   private static @Nullable CodeBeamerV3FieldValue convertFieldValues(Field<?> field, ToModelValueConversion conversion) {
      return conversion.convertValueOf(field).to(CodeBeamerV3FieldValue.class);
   }

   /**
    * An empty map means no table changed, so the item is not fetched at all.
    */
   public void includeExistingTableValues(ArtifactService artifactService, ArtifactHandle artifactHandle, Map<String, List<CodeBeamerV3FieldValue>> updatedTableValues) {
      if (updatedTableValues.isEmpty()) {
         return;
      }
      Artifact retrievedArtifact = retrieveArtifact(artifactService, artifactHandle);
      extractExistingTableValues(retrievedArtifact, updatedTableValues)
            .forEach(addExistingTableValues(conversions.forEntity(retrievedArtifact), updatedTableValues));
   }

   /**
    * Keeps only table fields whose table ID already has changed cells in the map.
    */
   private List<Field<?>> extractExistingTableValues(Artifact artifact, Map<String, List<CodeBeamerV3FieldValue>> updatedTableValues) {
      return artifact.getSchema().getFields().stream().filter(CodeBeamerV3FieldPredicates.isTableField())
            .filter(isTableUpdated(updatedTableValues)).collect(Collectors.toList());
   }

   private static Predicate<Field<?>> isTableUpdated(Map<String, List<CodeBeamerV3FieldValue>> updatedTableValues) {
      return field -> updatedTableValues.containsKey(field.getProperty(CodeBeamerV3FieldPropertyKeys.TABLE_ID));
   }

   /**
    * Adds an existing cell only when it has a value and no changed cell in the same table has its
    * field ID, so changed cells are never overwritten.
    */
   private Consumer<Field<?>> addExistingTableValues(ToModelValueConversion conversion, Map<String, List<CodeBeamerV3FieldValue>> updatedTableValues) {
      return field -> {
         final String tableId = field.getProperty(CodeBeamerV3FieldPropertyKeys.TABLE_ID);
         final CodeBeamerV3FieldValue convertFieldValues = convertFieldValues(field, conversion);
         if (hasValue(convertFieldValues) &&
               updatedTableValues.get(tableId).stream().noneMatch(value -> value.getFieldId() == convertFieldValues.getFieldId())) {
            updatedTableValues.get(tableId).add(convertFieldValues);
         }
      };
   }

   /**
    * A cell counts as set when either its single value or its value list is non-null.
    */
   private static boolean hasValue(@Nullable CodeBeamerV3FieldValue fieldValue) {
      return fieldValue != null && (fieldValue.getValue() != null || fieldValue.getValues() != null);
   }

   /**
    * Rebuilds only the item's table fields as an artifact. Project and type are set on the scope
    * first, and then each table field is filled from the item's custom field values.
    */
   private Artifact retrieveArtifact(ArtifactService artifactService, ArtifactHandle handle) {
      CodeBeamerV3Item item = restClient.createGet("/items/{id}", new Object[]{getId(handle)}) //
            .execute(CodeBeamerV3Item.class).getPayload();

      // Shared with createScope, which records PROJECT and TYPE so that convertFields does not
      // convert them again.
      Set<FieldTemplate<?>> convertedFields = new HashSet<>();
      ArtifactWorkingCopy workingCopy =
            artifactService.newArtifactWorkingCopy(createScope(artifactService, item, convertedFields));
      ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

      convertFields(item, workingCopy, conversion, convertedFields);
      return workingCopy.toArtifact();
   }

   private String getId(ArtifactHandle handle) {
      return handle.getAttributeChecked(ArtifactFields.FORMATTED_ID);
   }

   private ArtifactSchemaScope createScope(ArtifactService artifactService, CodeBeamerV3Item item,
         Set<FieldTemplate<?>> convertedFields) {
      final ArtifactSchemaScope scope = artifactService.getArtifactSchemaScope();
      final ToEntityValueConversion toScopeConversion = conversions.forEntity(scope);
      toScopeConversion.convert(getProject(item.getTracker().getId())).applyTo(ArtifactFields.PROJECT);
      toScopeConversion.convert(item.getTracker()).applyTo(ArtifactFields.TYPE);
      convertedFields.add(ArtifactFields.PROJECT);
      convertedFields.add(ArtifactFields.TYPE);
      return scope;
   }

   /**
    * The project comes from a separate tracker GET, because only the tracker reference of the item
    * is used here.
    */
   private CodeBeamerV3Object getProject(String trackerId) {
      return restClient.createGet("/trackers/{id}", new Object[]{trackerId}) //
            .execute(CodeBeamerV3Tracker.class).getPayload().getProject();
   }

   private void convertFields(CodeBeamerV3Item item, ArtifactWorkingCopy workingCopy,
         ToEntityValueConversion conversion, Set<FieldTemplate<?>> convertedFields) {
      workingCopy.getSchema().getFields().stream() //
            .filter(CodeBeamerV3FieldPredicates.isTableField()) //
            .filter(field -> canConvert(field, convertedFields)) //
            .forEach(field -> convertAsCustomField(field, item, conversion));
   }

   private boolean canConvert(Field<?> field, Set<FieldTemplate<?>> convertedFields) {
      return !convertedFields.contains(field.getFieldTemplate());
   }

   /**
    * The field identity is parsed as the custom field ID; a non-numeric identity throws
    * NumberFormatException.
    */
   private void convertAsCustomField(Field<?> field, CodeBeamerV3Item item, ToEntityValueConversion conversion) {
      Object value = item.getCustomFieldValue(Integer.parseInt(field.getIdentity()));
      conversion.convert(value).applyTo(field);
   }

}
