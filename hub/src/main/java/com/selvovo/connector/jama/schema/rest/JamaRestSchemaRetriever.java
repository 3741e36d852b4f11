/*
 * Builds a Jama item type's field schema from REST data. It fetches all item types with paged GETs
 * and takes the scope type's own fields plus those CORE fields whose names are not already used.
 * It turns each into a JamaField and hands them to the base class for conversion. It also extends
 * the standard field list with tags, web links, a child item type field for set types and the step
 * list for test-case types. The isCreationSchema flag, fixed at construction, decides whether the
 * child item type field is editable and is passed on to custom field conversion.
 */
package com.selvovo.connector.jama.schema.rest;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.spi.schema.WebLinksFieldBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.jama.crud.JamaCustomFieldTerminationRemover;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.model.JamaItemType;
import com.selvovo.connector.jama.model.JamaValueWithLabelObject;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.model.rest.JamaRelationshipType;
import com.selvovo.connector.jama.model.rest.JamaRestItemTypeField;
import com.selvovo.connector.jama.repository.JamaRetrieveRepositoryStateOperation;
import com.selvovo.connector.jama.rest.JamaRestPageVisitor;
import com.selvovo.connector.jama.schema.JamaFieldBuilders;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;
import com.selvovo.connector.jama.schema.JamaFields;
import com.selvovo.connector.jama.schema.JamaSchemaRetriever;
import com.selvovo.connector.jama.schema.JamaTestStepFields;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class JamaRestSchemaRetriever extends JamaSchemaRetriever{
  
  private final RestClient client;
  /**
   * True for the creation schema, in which case the child item type field stays writable;
   * otherwise it is built read-only.
   */
  private final boolean isCreationSchema;
  
  public JamaRestSchemaRetriever(RestClient client, ArtifactRepository repository, ArtifactSchemaScope scope, RepositoryStateProvider repositoryStateProvider,
      boolean isCreationSchema) {
    super(repository, scope, repositoryStateProvider);
    this.isCreationSchema = isCreationSchema;
    this.client = client;
  }
  
  /**
   * Appends to the list returned by the base class, so that list must be modifiable. The order is
   * base fields, tags, links, then the optional child item type and step fields.
   */
  public List<Field<?>> getStandardFieldList() {
    List<Field<?>> fieldList = super.getStandardFieldList();
    fieldList.add(JamaFields.TAGS);
    fieldList.add(createLinksField());
    if (isSetType()) {
      fieldList.add(createChildItemTypeField());
    }
    addTesStepField(fieldList);
    return fieldList;
  }
  
  private Field<List<WebLink>> createLinksField() {
    return Fields.newWebLinksField()
        .mapsTo(JamaFieldTemplates.LINKS)
        .create();
  }
  
  private void addTesStepField(List<Field<?>> fields) {
	    if (isTestCase()) {
	      fields.add(JamaTestStepFields.TEST_STEP);
	    }
	  }
  
  /**
   * Reads the Category property of the scope's type attribute. For example, "test_case" matches
   * case-insensitively and returns true, while a type without the property returns false.
   */
  protected boolean isTestCase() {
	  if(scope().getAttributeChecked(JamaFields.TYPE).hasProperty("Category")){
	  String category = scope().getAttributeChecked(JamaFields.TYPE).getProperty("Category");
	  return "TEST_CASE".equalsIgnoreCase(category);
	  }
	  
	  return false;
	}
  
  /**
   * Both variants start from the same required builder. The read-only one copies that builder
   * before changing it.
   */
  private Field<ValueWithLabel> createChildItemTypeField() {
    if (isCreationSchema) {
      return childItemTypeFieldBuilder().create();
    } else {
      return childItemTypeFieldBuilder()
          .copy()
          .readOnly()
          .create();
    }
  }
  
  private ValueWithLabelFieldBuilder childItemTypeFieldBuilder() {
    return Fields.newValueWithLabelField()
        .mapsTo(JamaFieldTemplates.CHILD_ITEM_TYPE)
        .required();
  }
  
  /**
   * The visitor collects the relationship types that doGetPaged passes it page by page, starting
   * from the strategy's first page path. Its accumulated results are returned once the call
   * finishes.
   */
  @Override
  protected List<? extends JamaValueWithLabelObject> requestRelationships() {
    JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestGetRelationshipTypesResponse> paginationStrategy =
        new JamaRestPaginationStrategy<>("{#base}/relationshiptypes?");
    JamaRestPageVisitor<JamaPaginatedResponse.JamaRestGetRelationshipTypesResponse, JamaRelationshipType> visitor =
        new JamaRestPageVisitor<>();
    client.doGetPaged(paginationStrategy.getFirstPagePath(),
        JamaPaginatedResponse.JamaRestGetRelationshipTypesResponse.class, paginationStrategy, visitor);
    return visitor.getResults();
  }

  /**
   * Each scope and kept CORE field becomes a JamaField whose name passes through
   * JamaCustomFieldTerminationRemover while the untouched name is kept as the original name. The
   * base class then converts the list, honouring creation mode.
   */
  @Override
  protected List<Field<?>> retrieveCustomFields() {
    List<JamaRestItemTypeField> fieldList = retrieveScopeTypeAndCoreFields();

    List<JamaField> restFields = new ArrayList<>();
    Function<String, String> fieldNameTransformer = new JamaCustomFieldTerminationRemover();
    for (JamaRestItemTypeField typeField : fieldList) {
      restFields.add(makeRestField(typeField, fieldNameTransformer));
    }
    return convertCustomFields(restFields, isCreationSchema);
  }
  
  /**
   * Makes the parent field depend on the set field and accept only targets whose type is folder,
   * text or the scope's own item type. The first two type ids are read from the repository state.
   */
  @Override
  protected Field<?> buildParentField() {
      String folderTypeId = repositoryStateProvider().get()
          .get(JamaRetrieveRepositoryStateOperation.FOLDER_API_ID);
      String textTypeId = repositoryStateProvider().get()
          .get(JamaRetrieveRepositoryStateOperation.TEXT_API_ID);
      String currentItemTypeId = scope().getAttributeChecked(JamaFields.TYPE).getId();

      return JamaFieldBuilders.createParentContainerFieldBuilder(repositoryStateProvider().get())
          .dependsOn(createSetField())
          .requiresTargetAttributeValue(ArtifactFields.TYPE, folderTypeId, textTypeId, currentItemTypeId)
          .create();
  }
  
  @Override
  protected Field<ContainerLink> createComponentField() {
    ContainerLinkFieldBuilder builder =
        JamaFieldBuilders.createComponentFieldBuilder(repositoryStateProvider().get());
    // Component and text types keep the builder's default volatility; every other type gets a
    // field that is volatile when empty.
    if (!isComponentType() && !isTextType()) {
      builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
    }
    return builder.create();
  }

  /**
   * Scope type fields come first and CORE fields follow, minus those whose names are already
   * present. If no type matches the scope id, only the CORE fields remain.
   */
  private List<JamaRestItemTypeField> retrieveScopeTypeAndCoreFields() {
    List<JamaItemType> allTypes = getAllTypes();
    
    String scopeTypeId = scope().getAttributeChecked(ArtifactFields.TYPE).getId();
    List<JamaRestItemTypeField> fieldList = getScopeFields(allTypes, scopeTypeId);
    
    List<JamaRestItemTypeField> coreTypeFields = getCoreFields(allTypes);
    // Adding to fieldList is possible only because getScopeFields always returns a fresh
    // ArrayList.
    fieldList.addAll(removeDuplicateScopeFields(fieldList, coreTypeFields));

    return fieldList;
  }

  private List<JamaItemType> getAllTypes() {
    JamaRestPageVisitor<JamaPaginatedResponse.JamaRestListTypesResponse, JamaItemType> visitor = new JamaRestPageVisitor<>();
    JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListTypesResponse> paginationStrategy =
        new JamaRestPaginationStrategy<>("{#base}/itemtypes?");
    client.doGetPaged(paginationStrategy.getFirstPagePath(), JamaPaginatedResponse.JamaRestListTypesResponse.class,
        paginationStrategy, visitor);
    return visitor.getResults();
  }

  /**
   * Compares the numeric id as a string, so type id 42 matches scope id "42". Types with a null id
   * are skipped.
   */
  private List<JamaRestItemTypeField> getScopeFields(List<JamaItemType> allTypes, String scopeTypeId) {
    for (JamaItemType type : allTypes) {
      Long typeId = type.getId();
      if (typeId != null && scopeTypeId.equals(typeId.toString())) {
        return new ArrayList<>(type.getFields());
      }
    }
    return new ArrayList<>();
  }

  /**
   * Uses the first type whose key is CORE, dropping null entries as well as its item path and tags
   * fields. Returns an immutable empty list when there is no CORE type.
   */
  private List<JamaRestItemTypeField> getCoreFields(List<JamaItemType> allTypes) {
    for (JamaItemType type : allTypes) {
      if ("CORE".equals(type.getTypeKey())) {
        return type.getFields()
            .stream()
            .filter(Objects::nonNull)
            .filter(this::isNotCoreItemPathField)
            .filter(this::isNotCoreTagsField)
            .collect(Collectors.toList());
      }
    }
    return Collections.emptyList();
  }

  private boolean isNotCoreItemPathField(JamaRestItemTypeField field) {
    boolean isCoreItemPathField = Objects.equals(field.getLabel(), "Item Path") || Objects.equals(field.getName(), "itemPath");
    return !isCoreItemPathField;
  }
  
  private boolean isNotCoreTagsField(JamaRestItemTypeField field) {
    // A tags field is recognised by its label, or by the name "tags" only when its type is STRING.
    // JamaFields.TAGS is added separately in getStandardFieldList.
    boolean isCoreTagsField = Objects.equals(field.getLabel(), "Tags") || (Objects.equals(field.getName(), "tags") && Objects.equals(field.getFieldType(), "STRING"));
    return !isCoreTagsField;
  }
  
  /**
   * Skips core fields whose name is taken by a scope field or by an earlier core field. For
   * example, scope names {name, status} and core names {name, owner, owner} leave a single owner.
   */
  private List<JamaRestItemTypeField> removeDuplicateScopeFields(List<JamaRestItemTypeField> scopeFieldList, List<JamaRestItemTypeField> coreTypeFields) {
    Set<String> typeFieldNames = new HashSet<>();
    for (JamaRestItemTypeField typeField : scopeFieldList) {
      typeFieldNames.add(typeField.getName());
    }
    List<JamaRestItemTypeField> filteredCoreFieldList = new ArrayList<>();
    for (JamaRestItemTypeField coreField : coreTypeFields) {
      if (!typeFieldNames.contains(coreField.getName())) {
        typeFieldNames.add(coreField.getName());
        filteredCoreFieldList.add(coreField);
      }
    }
    return filteredCoreFieldList;
  }

  private JamaField makeRestField(JamaRestItemTypeField field, Function<String, String> fieldNameTransformer) {
    JamaField restField = new JamaField();
    restField.setOriginalName(field.getName());
    restField.setName(fieldNameTransformer.apply(field.getName()));
    restField.setType(field.getFieldType());
    restField.setLabel(field.getLabel());
    // Read-only only when the remote marks the field read-only and does not allow API overwrite;
    // readOnly=true with overwrite allowed gives false.
    restField.setReadOnly(field.isReadOnly() && !field.allowsApiOverwrite());

    String pickListId = field.getPickListId();
    if (pickListId != null) {
      // The pick list id is stored as the single entry of values instead of the actual options.
      restField.setValues(ImmutableList.of(pickListId));
    }

    String itemType = field.getItemType();
    if (itemType != null) {
      restField.setItemType(itemType);
    }

    return restField;
  }
}
