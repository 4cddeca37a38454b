/*
 * Works on values by string key: setValue and increment take a PeopleParameter, unset takes a list
 * of keys, clearUser takes no arguments, and getValue answers through a callback rather than
 * returning the value.
 */
package com.eltenix.analytics.internal.modues.people;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter;

import java.util.List;

public interface IPeopleLogic {
    void setValue(
            String key,
            PeopleParameter value
    );

    void increment(
            String key,
            PeopleParameter value
    );

    void unset(List<String> keys);

    void clearUser();

    void getValue(
            String key,
            Function1<Object, Unit> result
    );

    void prepareCallBacks();
}
