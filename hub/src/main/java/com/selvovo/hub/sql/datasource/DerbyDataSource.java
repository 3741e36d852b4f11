/*
 * Runtime parameter qualifier that selects the DataSource bean qualified as derbyDataSource.
 */
package com.selvovo.hub.sql.datasource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Qualifier;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.PARAMETER })
@Qualifier("derbyDataSource")
public @interface DerbyDataSource {

}
