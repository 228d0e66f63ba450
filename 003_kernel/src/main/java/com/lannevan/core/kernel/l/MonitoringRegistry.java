/*
 * Routes task lifecycle events to a per-call MonitoringState, held in a Guava cache keyed by the
 * task's descriptor. A state exists only after onCreated sees a task that is a
 * MonitoringStateFactory, and events for a descriptor without a state are dropped. Because the
 * keys are weak, lookups compare descriptors by identity, so callers must pass the same descriptor
 * instance.
 */
package com.lannevan.core.kernel.l;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.lannevan.core.api.meta.Descriptor;
import com.lannevan.core.api.monitoring.MonitoringCounters;
import com.lannevan.core.api.monitoring.MonitoringListener;
import com.lannevan.core.api.monitoring.MonitoringState;
import com.lannevan.core.api.monitoring.MonitoringStateFactory;
import com.lannevan.core.api.monitoring.MonitoringStateProvider;
import com.lannevan.core.api.scheduling.ManagedTask;

import java.util.function.BiConsumer;

import org.springframework.stereotype.Component;

/**
 * Keeps the monitoring state of each running call, keyed by the call's descriptor: the call's root task creates it,
 * the task stores report every task of the call to it, and callers read its counters.
 */
@Component
public class MonitoringRegistry implements MonitoringListener, MonitoringStateProvider {

	/**
	 * With weakKeys, keys compare with == and an entry is dropped once its descriptor is no longer
	 * strongly reachable.
	 */
	private final Cache<Descriptor, MonitoringState> states = CacheBuilder.newBuilder().weakKeys().build();

	@Override
	public void onCreated(ManagedTask task) {
		// Only the first factory task of a call creates the state, and later ones reuse it, so the
		// counters are not reset.
		if (task instanceof MonitoringStateFactory && states.getIfPresent(task.getConfig()) == null) {
			states.put(task.getConfig(), ((MonitoringStateFactory) task).createMonitoringState());
		}
		// Forwarding after creation reports the creating task to its own new state too.
		forward(task, MonitoringState::onCreated);
	}

	@Override
	public void onUpdated(ManagedTask task) {
		forward(task, MonitoringState::onUpdated);
	}

	@Override
	public void onRemoved(ManagedTask task) {
		forward(task, MonitoringState::onRemoved);
	}

	@Override
	public void onFailed(ManagedTask task) {
		forward(task, MonitoringState::onFailed);
	}

	@Override
	public void onCompleted(ManagedTask task) {
		forward(task, MonitoringState::onCompleted);
	}

	@Override
	public void onCancelled(ManagedTask task) {
		forward(task, MonitoringState::onCancelled);
	}

	@Override
	public void onError(Descriptor descriptor) {
		MonitoringState state = states.getIfPresent(descriptor);
		if (state != null) {
			state.onError(descriptor);
		}
	}

	@Override
	public MonitoringCounters provideCounters(Descriptor descriptor) {
		MonitoringState state = states.getIfPresent(descriptor);
		// Null when no factory task created a state or its descriptor was collected.
		return state == null ? null : state.getCounters();
	}

	private void forward(ManagedTask task, BiConsumer<MonitoringState, ManagedTask> event) {
		MonitoringState state = states.getIfPresent(task.getConfig());
		if (state != null) {
			event.accept(state, task);
		}
	}
}
