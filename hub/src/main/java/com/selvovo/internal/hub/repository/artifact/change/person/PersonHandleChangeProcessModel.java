/*
 * Carries the list of person partition changes that a person handle change process works on, typed
 * to PersonHandleChangeModel.
 */
package com.selvovo.internal.hub.repository.artifact.change.person;

import com.selvovo.hub.repository.artifact.change.CollectionPartitionReplacementChangeProcessModel;

import java.util.List;

public class PersonHandleChangeProcessModel extends
        CollectionPartitionReplacementChangeProcessModel<PersonHandleChangeModel> {

    public PersonHandleChangeProcessModel(List<PersonHandleChangeModel> changes) {
        super(changes);
    }
}
