/*
 * Contract for turning one attribute condition into a query fragment string.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.search.AttributeCondition;

interface IntegrityLogicalExpressionQueryCreator {

	String createQuery(AttributeCondition attributeCondition);
}
