package com.eltenix.analytics.internal.modues.people;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter;

import java.util.List;

/**
 * Every method except initialize takes a userId first, ahead of the arguments IPeopleLogic uses.
 */
public interface IPeopleLogicProxy {
    void setValue(
            String userId,
            String key,
            PeopleParameter value
    );

    /**
     * Has no counterpart in IPeopleLogic.
     */
    void setReservedValue(
            String userId,
            String key,
            PeopleParameter value
    );

    void increment(
            String userId,
            String key,
            PeopleParameter value
    );

    void unset(
            String userId,
            List<String> keys
    );

    void clearUser(String userId);

    void getValue(
            String userId,
            String key,
            Function1<Object, Unit> result
    );

    void initialize(IPeopleLogic peopleLogic);
}
