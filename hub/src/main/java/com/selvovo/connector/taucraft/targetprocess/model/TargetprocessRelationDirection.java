/*
 * Two directions a relation can be viewed from: inbound or outbound.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

public enum TargetprocessRelationDirection {
	Inbound,
	Outbound
}
