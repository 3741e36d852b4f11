/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

public class TargetprocessContext {

}
