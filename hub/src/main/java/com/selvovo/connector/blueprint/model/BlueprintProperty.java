/*
 * One property value exchanged with Blueprint, keyed by property type id. The static factories
 * build outgoing values, each filling one of the text, date, number or choice slots, or both the
 * users and choices lists, while Gson fills instances made by the public no-argument constructor
 * from replies. getSinglePropertyValue reduces whatever arrived to one value, and the list getters
 * hand out immutable copies.
 */
package com.selvovo.connector.blueprint.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class BlueprintProperty {

	/**
	 * A null propValue gives an empty choices list and an empty text value rather than a null list
	 * entry.
	 */
	public static BlueprintProperty createPropertyWithChoice(String propDefName, String propValue) {
		BlueprintProperty property = new BlueprintProperty(propDefName);
		property.addChoice(propValue);
		return property;
	}

	public static BlueprintProperty createPropertyWithCollections(String propDefName, List<BlueprintUser> users,
			List<String> choices) {
		BlueprintProperty property = new BlueprintProperty(propDefName);
		property.addUsers(users);
		property.addChoices(choices);
		return property;
	}

	public static BlueprintProperty createPropertyWithDateValue(String propDefName, String propValue) {
		BlueprintProperty property = new BlueprintProperty(propDefName);
		property.setDateValue(propValue);
		return property;
	}

	public static BlueprintProperty createPropertyWithNumberValue(String propDefName, String propValue) {
		BlueprintProperty property = new BlueprintProperty(propDefName);
		property.setNumberValue(propValue);
		return property;
	}

	public static BlueprintProperty createPropertyWithTextValue(String propDefName, String propValue) {
		BlueprintProperty property = new BlueprintProperty(propDefName);
		property.setTextValue(propValue);
		return property;
	}

	@SerializedName("Choices")
	private List<String> choices;
	@SerializedName("DateValue")
	private String dateValue;
	/**
	 * Serialized as PropertyTypeId, so this names the property type the value belongs to.
	 */
	@SerializedName("PropertyTypeId")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("NumberValue")
	private String numberValue;
	@SerializedName("TextOrChoiceValue")
	private String textValue;
	@SerializedName("UsersAndGroups")
	private List<BlueprintUser> users;

	public BlueprintProperty() {
	}

	public BlueprintProperty(String id) {
		this.id = id;
	}

	/**
	 * Creates the list on first use, so choices is non-null after any call, even when choice is
	 * null.
	 */
	private void addChoice(String choice) {
		if (choices == null) {
			choices = new ArrayList<String>();
		}
		if (choice != null) {
			choices.add(choice);
		} else {
			// a null choice is sent as an empty text value
			this.textValue = "";
		}
	}

	/**
	 * Replaces rather than appends and stores an immutable list, so a later addChoice on the same
	 * object would throw UnsupportedOperationException; a null list or null element throws
	 * NullPointerException.
	 */
	private void addChoices(List<String> choices) {
		this.choices = ImmutableList.copyOf(choices);
	}

	private void addUsers(List<BlueprintUser> users) {
		this.users = ImmutableList.copyOf(users);
	}

	@NonNull
	public List<String> getChoices() {
		return choices == null ? ImmutableList.<String> of() : ImmutableList.copyOf(choices);
	}

	@Nullable
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the first filled slot in a fixed order: text, date, number, then a choice or a user
	 * only when exactly one exists. Empty strings count as missing, so text "" with number "5"
	 * returns "5", and two choices with nothing else return null. The result is a String or a
	 * BlueprintUser, so callers must check its type.
	 */
	@Nullable
	public Object getSinglePropertyValue() {
		if (!Strings.isNullOrEmpty(textValue)) {
			return textValue;
		} else if (!Strings.isNullOrEmpty(dateValue)) {
			return dateValue;
		} else if (!Strings.isNullOrEmpty(numberValue)) {
			return numberValue;
		} else if (choices != null && choices.size() == 1) {
			return choices.get(0);
		} else if (users != null && users.size() == 1) {
			return users.get(0);
		} else {
			return null;
		}
	}

	@NonNull
	public List<BlueprintUser> getUsers() {
		return users == null ? ImmutableList.<BlueprintUser> of() : ImmutableList.copyOf(users);
	}

	private void setDateValue(String dateValue) {
		this.dateValue = dateValue;
	}

	private void setNumberValue(String numberValue) {
		this.numberValue = numberValue;
	}

	private void setTextValue(String textValue) {
		this.textValue = textValue;
	}

	public String getTextValue() {
		return textValue;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", id)
				.add("dateValue", dateValue)
				.add("name", name)
				.add("numberValue", numberValue)
				.add("textValue", textValue)
				.add("choices", choices)
				.add("users", users)
				.toString();
	}

}
