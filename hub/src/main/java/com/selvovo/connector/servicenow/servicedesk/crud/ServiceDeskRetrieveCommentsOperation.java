/*
 * Reads journal entries (comments) from the ServiceNow table API, either the first entry for a
 * record type or all entries for a set of record sys_ids. Multi-record reads drop null and
 * duplicate ids and split the rest into batches through ServiceDeskBatchForUrlLengthStrategy. Each
 * batch's results are appended to one shared list in batch order. Each batch query filters by the
 * given comment fields and orders by creation time. The revision-metadata variant asks only for
 * sys_created_on, sys_id and element_id, and the single-entry read verifies the entry it gets
 * back.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Strings.isNullOrEmpty;
import static java.text.MessageFormat.format;
import static java.util.Arrays.asList;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.JournalEntry;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskRetrieveCommentsOperation {
  private final RestClient client;

  public ServiceDeskRetrieveCommentsOperation(RestClient client) {
    this.client = client;
  }

  public List<JournalEntry> retrieveComments(ArtifactHandle handle, String commentFields) {
    checkNotNull(handle);
    String sysId = handle.getAttributeChecked(ServiceDeskFields.SYS_ID);
    // The single id goes into a mutable list so it takes the same null-filtering and batching path
    // as multi-id reads.
    return retrieveFullComments(new ArrayList<>(asList(sysId)), commentFields);
  }

  @Nullable
  public JournalEntry retrieveFirstComment(String type, String commentFields) {
    checkNotNull(type);
    // MessageFormat inserts both values as they are, so type "incident" with commentFields
    // "comments,work_notes" gives "name=incident^elementINcomments,work_notes".
    String query = format("name={0}^elementIN{1}", type, commentFields);
    ServiceDeskTableApiUrlBuilder urlBuilder = new ServiceDeskTableApiUrlBuilder();
    JournalEntry journalEntry = new JournalEntry();
    // Asks for at most one record and only the columns JournalEntry lists as necessary.
    String queryUrl = urlBuilder.table(journalEntry.getTableName())
                                .query(query)
                                .limitResults(1L)
                                .limitToFields(journalEntry.getNecessaryFields())
                                .toQueryUrl();
    List<JournalEntry> comments = client.doGet(queryUrl, journalEntry.getListClass()).getRecords();

    // With no entry for the type the method returns null; a found entry is returned only after
    // checkJournalEntry accepts it.
    if (!comments.isEmpty()) {
      journalEntry = comments.get(0);
      checkJournalEntry(type, journalEntry);
      return journalEntry;
    }
    return null;
  }

  /**
   * Throws IllegalStateException when the entry's name is set but differs from the requested type,
   * and PermissionDeniedException when its sys_id came back null or empty.
   */
  @VisibleForTesting
  void checkJournalEntry(String type, JournalEntry journalEntry) {
    //see whether the query limit worked or not
    String name = journalEntry.getName();

    // A null name passes the check, so only a conflicting non-null name counts as a failed filter.
    checkState(name == null || name.equals(type),
        "Query on journal_entry_field failed to limit results to type %s",
        type);

    if (isNullOrEmpty(journalEntry.getSysId())) {
      throw new PermissionDeniedException("User lacks permission to read necessary fields from sys_journal_field");
    }
  }

  /**
   * Retrieves all comments with all their fields for the given <code>commentFields</code> for all
   * <code>sysIds</code>.
   *
   * @param sysIds entity identifiers
   * @param commentFields field values
   *
   * @return revisions
   */
  public List<JournalEntry> retrieveFullComments(List<String> sysIds, String commentFields) {
    return retrieveCommentsMultiple(sysIds, commentFields, false);
  }

  /**
   * Runs the same query as retrieveFullComments, but each entry carries only sys_created_on,
   * sys_id and element_id.
   */
  public List<JournalEntry> retrieveCommentsWithOnlyRevisionMetadata(List<String> sysIds, String commentFields) {
    return retrieveCommentsMultiple(sysIds, commentFields, true);
  }

  private List<JournalEntry> retrieveCommentsMultiple(List<String> sysIds, String commentFields,
      boolean fetchRevisionPropertiesOnly) {
    List<JournalEntry> journalList = new ArrayList<>();
    // Nulls are removed and duplicates collapsed, keeping first-occurrence order: [a, null, b, a]
    // becomes [a, b].
    List<String> validSysIds = sysIds.stream()
                                     .filter(Objects::nonNull)
                                     .distinct()
                                     .collect(Collectors.toList());
    ServiceDeskBatchForUrlLengthStrategy batchStrategy = ServiceDeskBatchForUrlLengthStrategy.forSysIds(validSysIds);
    // Every batch appends into the same journalList, so the result is the concatenation of the
    // batches in the order forEachBatch visits them.
    batchStrategy.forEachBatch(batch -> {
      retrieveCommentsForSysIds(batch, commentFields, journalList, fetchRevisionPropertiesOnly);
    });
    return journalList;
  }

  private void retrieveCommentsForSysIds(List<String> sysIds, String commentFields, List<JournalEntry> journalList,
      boolean fetchRevisionPropertiesOnly) {
    // Without this guard an empty batch would build the condition "element_id=" with no id after
    // it.
    if (sysIds.isEmpty()) {
      return;
    }
    // Ids [a, b] give "element_id=a^ORelement_id=b".
    String sysIdSubquery = "element_id=" + Joiner.on("^ORelement_id=").join(sysIds.iterator());
    // For commentFields "comments" and ids [a, b] the query is
    // "elementINcomments^element_id=a^ORelement_id=b^ORDERBYsys_created_on".
    String query = format("elementIN{0}^{1}^ORDERBYsys_created_on" , commentFields, sysIdSubquery);
    JournalEntry entry = new JournalEntry();
    if (fetchRevisionPropertiesOnly) {
      new ServiceDeskQueryOperation<>(entry.getListClass(),
          client,
          entry.getTableName(),
          query,
          ImmutableList.of("sys_created_on", "sys_id", "element_id")).doGet(journalList);
    } else {
      // This constructor uses JournalEntry's own table and field selection rather than the three
      // metadata columns.
      new ServiceDeskQueryOperation<>(client, query, new JournalEntry()).doGet(journalList);
    }
  }
}
