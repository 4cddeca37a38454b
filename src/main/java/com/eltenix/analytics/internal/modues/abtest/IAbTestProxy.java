/*
 * Controls AB testing through activity start and stop, config read and reset, and an experiment
 * start attempt; initialize supplies the IAbTestLogic and the lifecycle repository.
 */
package com.eltenix.analytics.internal.modues.abtest;

import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository;

import java.util.Map;

public interface IAbTestProxy {
    void startActivity();
    void stopActivity();
    void resetConfig();
    Map<String, Object> getConfig();
    void tryStartInvolvedExperiment();
    void initialize(IAbTestLogic abTestLogic, ILifecycleRepository lifecycle);
}
