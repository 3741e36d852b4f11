/*
 * Collects the properties and custom attribute values of a requirement that is to be written,
 * grouping name-to-values maps by category name. Attributes can be copied wholesale from an
 * existing requirement or set one key at a time. getCustomAttributes then turns each category
 * group into one IRiseCustomAttribute. Subclasses add their own fields and extend the toString
 * helper.
 */
package com.selvovo.connector.irise.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class IRiseRequirementWriterBuilder {
	@Nullable
	private IRiseRequirementProperties properties;
	
	/**
	 * The nullsLast comparator lets a null category be a key, which a natural-order TreeMap would
	 * reject, and keeps groups sorted by name with the null group last.
	 */
	private final Map<String, Map<String, List<String>>> categoryNameToAttributePairs = new TreeMap<>(Comparator.nullsLast(Comparator.<String>naturalOrder()));
	
	@Nullable
	public IRiseRequirementProperties getProperties(){
		return this.properties;
	}
	
	@NonNull
	public List<IRiseCustomAttribute> getCustomAttributes() {
		// Each call builds new IRiseCustomAttribute objects, each of which copies its group's map
		// as it stands at that moment.
		List<IRiseCustomAttribute> returnValue = new ArrayList<>();
		Set<Map.Entry<String, Map<String, List<String>>>> entrySet = this.categoryNameToAttributePairs.entrySet();
		for (Map.Entry<String, Map<String, List<String>>> entry : entrySet) {
			String categoryName = entry.getKey();
			Map<String, List<String>> attributePairs = entry.getValue();
			IRiseCustomAttribute customAttribute;
			// A null key holds attributes that had no category, so the one-argument constructor
			// keeps the category name null.
			if(categoryName!=null){
				customAttribute= new IRiseCustomAttribute(categoryName, attributePairs);
			}else{
				customAttribute= new IRiseCustomAttribute(attributePairs);
			}
			
			returnValue.add(customAttribute);
		}
		return returnValue;
	}

	protected IRiseRequirementWriterBuilder() {
	}

	public IRiseRequirementWriterBuilder setProperties(IRiseRequirementProperties properties) {
		this.properties = properties;
		return this;
	}

	public IRiseRequirementWriterBuilder setCustomAttributes(IRiseRequirement requirement)
	{
		// Clearing first discards any values set earlier, so call this before the
		// setCustomAttribute methods, not after them.
		this.categoryNameToAttributePairs.clear();
		List<IRiseCustomAttribute> customAttributes = requirement.getCustomAttributes();
		for (IRiseCustomAttribute customAttribute : customAttributes) {
			String category = customAttribute.getCategory();
			Set<String> names = customAttribute.getNames();
			for (String name : names) {
				// getAllValues drops null and empty values, so an attribute whose values are all
				// empty is still written, with an empty list.
				List<String> allValues = customAttribute.getAllValues(name);
				// The group for a category is created on first use; a repeated name in the same
				// category keeps only the last values.
				Map<String, List<String>> attributePairMap = this.categoryNameToAttributePairs.computeIfAbsent(category, mapKey -> new HashMap<>());
				attributePairMap.put(name, allValues);
			}
		}
		return this;
	}

	public IRiseRequirementWriterBuilder setCustomAttribute(String categoryName, String key, String value) {
		Map<String, List<String>> valueMap = this.categoryNameToAttributePairs.computeIfAbsent(categoryName, mapKey -> new HashMap<>());
		// Replaces any earlier values for this key in the category with a one-element list holding
		// the given value.
		valueMap.put(key, Arrays.asList(value));
		return this;
	}

	public IRiseRequirementWriterBuilder setCustomAttribute(String categoryName, String key, List<String> values) {
		Map<String, List<String>> valueMap = this.categoryNameToAttributePairs.computeIfAbsent(categoryName, mapKey -> new HashMap<>());
		// The list is copied, so later changes to the caller's list don't affect the builder; a
		// null element makes copyOf throw NullPointerException.
		valueMap.put(key, ImmutableList.copyOf(values));
		return this;
	}
	
	@Override
	public String toString() {
		return getToStringHelper().toString();
	}
	
	protected MoreObjects.ToStringHelper getToStringHelper() {
		return MoreObjects.toStringHelper(this).add("properties", properties);
	}
}
