/*
 * Mirrors the IPeopleLogic calls and adds setReservedValue with the same key and PeopleParameter
 * parameters as setValue; initialize receives the IPeopleLogic instance.
 */
package com.eltenix.analytics.internal.modues.people;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter;

import java.util.List;

/**
 * Every method except initialize takes the calling method's name first, ahead of the arguments
 * IPeopleLogic uses.
 */
public interface IPeopleLogicProxy {
    void setValue(
            String methodName,
            String key,
            PeopleParameter value
    );

    /**
     * IPeopleLogic has no reserved-value call, so an implementation of this method has no direct
     * counterpart to pass it on to.
     */
    void setReservedValue(
            String methodName,
            String key,
            PeopleParameter value
    );

    void increment(
            String methodName,
            String key,
            PeopleParameter value
    );

    void unset(
            String methodName,
            List<String> keys
    );

    void clearUser(String methodName);

    /**
     * Like IPeopleLogic.getValue, this answers through the callback rather than returning the
     * value.
     */
    void getValue(
            String methodName,
            String key,
            Function1<Object, Unit> result
    );

    void initialize(IPeopleLogic peopleLogic);
}
