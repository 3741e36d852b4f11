/*
 * Maps a Requirement element in both directions. It is read from XML attributes and from the FV,
 * LV and Version entries under their wrappers, and it is filled through setters to build outgoing
 * payloads. The traced-from and traced-to lists and the package key start with defaults and are
 * changed only through setters. getPackageKey requires a key to have been set first.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import com.google.common.base.Preconditions;
import com.selvovo.connector.ibm.requisitepro.RequisiteProUtils;

import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Requirement")
@XmlAccessorType(XmlAccessType.FIELD)
public class RequisiteProRequirement {

	/**
	 * Marks a package key that has not been set; hasPackageKey compares pkgKey against it.
	 */
	private final static int NOT_SET = -1;

	@XmlAttribute(name = "FullName")
	private String fullName;

	@XmlAttribute(name = "FullText")
	private String fullText;

	@XmlAttribute(name = "RequirementType")
	private String type;

	/**
	 * HasChildren and hasRichText are numeric flags: only the value 1 counts as true, so 0, any
	 * other number or an absent attribute reads as false.
	 */
	@XmlAttribute(name = "HasChildren")
	private long hasChildren;

	@XmlAttribute(name = "Key")
	private long key;

	@XmlAttribute(name = "Tag")
	private String tag;

	@XmlAttribute(name = "TagPrefix")
	private String tagPrefix;

	@XmlAttribute(name = "hasRichText")
	private long hasRichText;

	@XmlAttribute(name = "VersionDateTime")
	private String versionDateTime;

	@XmlAttribute(name = "VersionLabel")
	private String versionLabel;

	@XmlAttribute(name = "VersionNumber")
	private float versionNumber;

	@XmlAttribute(name = "VersionUser")
	private String versionUser;

	@XmlElement(name = "FV")
	@XmlElementWrapper(name = "FVs")
	private Collection<RequisiteProFieldValue> fieldValues;

	@XmlElement(name = "LV")
	@XmlElementWrapper(name = "LVs")
	private Collection<RequisiteProListValue> listValues;

	@XmlElement(name = "Version")
	@XmlElementWrapper(name = "Versions")
	private Collection<RequisiteProVersion> versions;

	@XmlAttribute(name = "Package")
	private String pkg;

	/**
	 * Both traced lists start empty, and their setters ignore null, so getTracedFrom and
	 * getTracedTo never return null.
	 */
	private Collection<RequisiteProTracedRequirement> tracedFrom = Collections.emptyList();
	private Collection<RequisiteProTracedRequirement> tracedTo = Collections.emptyList();

	/**
	 * Starts unset until setPackageKey is called.
	 */
	private long pkgKey = NOT_SET;

	public String getFullName() {
		return fullName;
	}

	public String getFullText() {
		return fullText;
	}

	public boolean hasChildren() {
		return hasChildren == 1L;
	}

	public long getKey() {
		return key;
	}

	public String getTag() {
		return tag;
	}

	public String getTagPrefix() {
		return tagPrefix;
	}

	public String getVersionDateTime() {
		return versionDateTime;
	}

	public String getVersionLabel() {
		return versionLabel;
	}

	/**
	 * The stored float widens to double, so a version parsed as 1.1 reads back as
	 * 1.100000023841858.
	 */
	public double getVersionNumber() {
		return versionNumber;
	}

	public String getVersionUser() {
		return versionUser;
	}

	public boolean hasRichText() {
		return hasRichText == 1L;
	}

	/**
	 * Field values and list values pass through nullToEmptyList, while versions below are returned
	 * unchanged and marked Nullable.
	 */
	public Collection<RequisiteProFieldValue> getFieldValues() {
		return RequisiteProUtils.nullToEmptyList(fieldValues);
	}

	public Collection<RequisiteProListValue> getListValues() {
		return RequisiteProUtils.nullToEmptyList(listValues);
	}

	@Nullable
	public Collection<RequisiteProVersion> getVersions() {
		return versions;
	}

	public long getPackageKey() {
		// Throws IllegalStateException with the message "Package Key is not set" unless
		// setPackageKey was called first; check hasPackageKey before calling.
		Preconditions.checkState(hasPackageKey(), "Package Key is not set");
		return pkgKey;
	}

	public Collection<RequisiteProTracedRequirement> getTracedFrom() {
		return tracedFrom;
	}

	public Collection<RequisiteProTracedRequirement> getTracedTo() {
		return tracedTo;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setFullText(@Nullable String fullText) {
		this.fullText = fullText;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersionLabel(@Nullable String versionLabel) {
		this.versionLabel = versionLabel;
	}

	public void setFieldValues(Collection<RequisiteProFieldValue> fieldValues) {
		this.fieldValues = fieldValues;
	}

	public void setListValues(Collection<RequisiteProListValue> listValues) {
		this.listValues = listValues;
	}

	/**
	 * Sets the Package attribute text, which is separate from the numeric key held for
	 * getPackageKey.
	 */
	public void setPackage(String pkg) {
		this.pkg = pkg;
	}

	public void setPackageKey(long pkgKey) {
		this.pkgKey = pkgKey;
	}

	public boolean hasPackageKey() {
		return pkgKey != NOT_SET;
	}

	public void setTracedFrom(@Nullable Collection<RequisiteProTracedRequirement> tracedFrom) {
		// A null argument keeps the previous list instead of clearing it. For example,
		// setTracedFrom(list) followed by setTracedFrom(null) still leaves list in place.
		if (tracedFrom != null) {
			this.tracedFrom = tracedFrom;
		}
	}

	public void setTracedTo(@Nullable Collection<RequisiteProTracedRequirement> tracedTo) {
		if (tracedTo != null) {
			this.tracedTo = tracedTo;
		}
	}
}
