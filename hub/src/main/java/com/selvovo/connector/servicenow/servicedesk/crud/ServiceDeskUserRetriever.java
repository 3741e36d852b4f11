/*
 * Queries the sys_user table through the REST client. It can fetch one user by sys_id, list users
 * whose field equals a value, visit those users page by page, or return the single active user for
 * a user id. Field queries are built as "field=value" strings, and the USERNAME person template is
 * redirected to the schema's ID field.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.artifacts.schema.PersonFields.USERNAME;
import static java.util.stream.Collectors.toList;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.SysUserList;
import com.selvovo.connector.servicenow.servicedesk.model.SingleResult.SysUserResult;
import com.selvovo.connector.servicenow.servicedesk.model.SysUser;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskPersonSchema;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskUserRetriever {
  private final RestClient client;

  public ServiceDeskUserRetriever(RestClient client) {
    this.client = client;
  }

  @Nullable
  public SysUser queryUserBySysId(String sysId) {
    // Builds the item URL for sys_user with the given sys_id and returns whatever result the
    // single-result response holds.
    String url = new ServiceDeskTableApiUrlBuilder().table("sys_user")
                                                    .item(sysId)
                                                    .toItemUrl();
    return client.doGet(url, SysUserResult.class)
                 .getResult();
  }

  @Nullable
  public SysUser queryUserByUserIdAndReturnActiveUser(@Nullable String userId) {
    // A null id returns null without any request.
    if (userId == null) {
      return null;
    }
    // A user whose active flag is null counts as active; checkNotNull returns a non-null flag
    // unchanged, so only users explicitly marked inactive are dropped.
    List<SysUser> activeUsers = queryUsersByField(ServiceDeskPersonSchema.ID, userId)
                                                                                    .stream()
                                                                                    .filter(user -> user.isActive() == null
                                                                                        || checkNotNull(user.isActive()))
                                                                                    .collect(toList());

    if (activeUsers.isEmpty()) {
      return null;
    } else if (activeUsers.size() > 1) {
      throw new ConnectorException(MessageFormat.format("Found multiple active users with {0} = {1}",
          "user_name",
          userId));
    } else {
      return activeUsers.get(0);
    }
  }

  public List<SysUser> queryUsersByField(Field<?> field, String valueToSearchFor) {
    String query = getQueryForUserFilter(field, valueToSearchFor);
    // Collects every matching user into one list.
    return new ServiceDeskQueryOperation<>(client, query, new SysUser()).doGet();
  }

  public void queryUsersByField(Field<?> field, String valueToSearchFor, PageVisitor<SysUserList> pageVisitor) {
    String query = getQueryForUserFilter(field, valueToSearchFor);
    // Hands results to the visitor page by page instead of collecting them.
    new ServiceDeskQueryOperation<>(client, query, new SysUser()).doGet(pageVisitor);
  }

  private String getQueryForUserFilter(Field<?> field, String valueToSearchFor) {
    String fieldId = field.getIdentity();
    // A field whose template is USERNAME searches the ID field instead, so USERNAME with value
    // "abc" gives "<ID identity>=abc"; the value is inserted without escaping.
    if (USERNAME.equals(field.getFieldTemplate())) {
      fieldId = ServiceDeskPersonSchema.ID.getIdentity();
    }
    return MessageFormat.format("{0}={1}", fieldId, valueToSearchFor);
  }
}
