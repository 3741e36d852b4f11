/*
 * Looks up a person by the ID attribute of a person handle and converts the matching sys_user
 * record into a Person. When the ID query returns several users, the handle's display name has to
 * pick exactly one, otherwise a ConnectorException is thrown. No match by ID raises
 * PersonNotFoundException. The Person first gets the four required fields from SysUser's dedicated
 * getters, then every other schema field from the user's generic attribute lookup, skipping null
 * and empty values. The client and conversions fields are injected and must be set before
 * retrievePerson runs.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import static java.text.MessageFormat.format;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.servicenow.servicedesk.model.SysUser;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskPersonSchema;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskRetrievePersonOperation extends RetrievePersonOperation {
  private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskRetrievePersonOperation.class);
  /**
   * These four fields are filled from SysUser's dedicated getters, so the generic per-field pass
   * skips them.
   */
  private static final Set<Field<?>> REQUIRED_FIELDS = ImmutableSet.of(ServiceDeskPersonSchema.ID, ServiceDeskPersonSchema.USERNAME,
      ServiceDeskPersonSchema.NAME, ServiceDeskPersonSchema.SYS_ID);

  @Inject
  private RestClient client;
  @Inject
  private Conversions conversions;

  @Override
  protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
    SysUser user = queryUser(personHandle);

    if (user != null) {
      return buildPerson(user);
    }

    // no user found, so throw PersonNotFoundException
    throw new PersonNotFoundException(format("Person with id {0} could not be found", userId(personHandle)));
  }

  @Nullable
  private SysUser queryUser(PersonHandle personHandle) {
    String userId = userId(personHandle);
    ServiceDeskUserRetriever retriever = new ServiceDeskUserRetriever(client);
    // Matches users whose ID field equals the handle's ID attribute; queryUsersByField also maps
    // the USERNAME template onto this ID field.
    List<SysUser> users = retriever.queryUsersByField(ServiceDeskPersonSchema.ID, userId);
    if (users.isEmpty()) {
      return null;
    } else if (users.size() == 1) {
      return users.get(0);
    } else {
      // Several users share the id, so the handle's display name decides which one is used.
      LOGGER.warn(format("Found {0} users with username {1}. Attempting to disambiguate by display name in the person handle.",
          users.size(),
          userId));
      return getUserMatchingPersonHandleDisplayNameChecked(users, personHandle);
    }
  }

  private String userId(PersonHandle personHandle) {
    return personHandle.getAttributeChecked(PersonFields.ID);
  }

  private Person buildPerson(SysUser user) {
    PersonBuilder builder = newPersonBuilder();
    ToEntityValueConversion conversion = conversions.forEntity(builder);
    List<Field<?>> fields = builder.getSchema().getFields();

    // Required fields are written first; setAttribute then skips them in the pass over all schema
    // fields.
    setRequiredFields(conversion, user);
    fields.stream().forEach(field -> setAttribute(conversion, user, field));

    return builder.create();
  }

  private void setAttribute(ToEntityValueConversion conversion, SysUser user, Field<?> field) {
    // Required fields are excluded here so the generic attribute lookup cannot write them a second
    // time.
    if (!REQUIRED_FIELDS.contains(field)) {
      apply(conversion, field, user.getPersonAttribute(field.getIdentity()));
    }
  }

  private void setRequiredFields(ToEntityValueConversion conversion, SysUser user) {
    apply(conversion, ServiceDeskPersonSchema.ID, user.getUserId());
    apply(conversion, ServiceDeskPersonSchema.USERNAME, user.getUserName());
    apply(conversion, ServiceDeskPersonSchema.NAME, user.getDisplayName());
    apply(conversion, ServiceDeskPersonSchema.SYS_ID, user.getSysId());
  }

  private void apply(ToEntityValueConversion conversion, Field<?> field, @Nullable Object fieldValue) {
    // Null values and values whose string form is empty are not applied, so an empty display name
    // leaves NAME untouched.
    if (fieldValue != null && !Objects.equals(fieldValue.toString(), "")) {
      conversion.convert(fieldValue)
                .applyTo(field);
    }
  }

  private SysUser getUserMatchingPersonHandleDisplayNameChecked(List<SysUser> users, PersonHandle personHandle) {
    String displayName = displayName(personHandle);
    List<SysUser> usersWithSameDisplayName = users.stream()
                                                  .filter(user -> Objects.equals(user.getDisplayName(), displayName))
                                                  .collect(Collectors.toList());
    // Anything but exactly one match throws, zero included: with three users sharing an id and two
    // sharing the display name, the message reports 2.
    if (usersWithSameDisplayName.size() == 1) {
      return usersWithSameDisplayName.get(0);
    } else {
      throw new ConnectorException(format("Found {0} users with username {1} and display name {2}.",
          usersWithSameDisplayName.size(),
          userId(personHandle),
          displayName));
    }
  }

  private String displayName(PersonHandle personHandle) {
    return personHandle.getAttributeChecked(PersonFields.DISPLAY_NAME);
  }
}
