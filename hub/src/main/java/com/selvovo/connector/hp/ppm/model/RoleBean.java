/*
 * Holds a role id and name bound to XML elements in the pm namespace, treats two roles as equal
 * when both fields match, and turns a role into a value-with-label pair whose value is the id as
 * text and whose label is the name.
 */
package com.selvovo.connector.hp.ppm.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("nullness")
public class RoleBean implements ValueWithLabels.ToValueWithLabel {

	@XmlElement(name = "roleId", namespace = "http://mercury.com/ppm/pm/1.0")
	private Long roleId;

	@XmlElement(name = "roleName", namespace = "http://mercury.com/ppm/pm/1.0")
	private String roleName;

	public RoleBean() {

	}

	public RoleBean(Long roleId, String roleName) {
		this.roleId = roleId;
		this.roleName = roleName;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			RoleBean roleBeanToCompare = (RoleBean) obj;
			return Objects.equals(roleId, roleBeanToCompare.roleId)
					&& Objects.equals(roleName, roleBeanToCompare.roleName);
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(roleId, roleName);
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// The id must be set before this call, because a null roleId throws NullPointerException
		// from toString; for id 7 and name "Lead" the value is "7" with label "Lead".
		return ValueWithLabel.create(roleId.toString(), roleName);
	}
}
