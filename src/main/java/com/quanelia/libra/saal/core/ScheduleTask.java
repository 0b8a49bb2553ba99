/*
 * Holds one named Callable<Boolean> with an optional timeout, plus a fluent builder that copies
 * its three values into a new instance; ShutdownExecutor builds these and runs them at exit.
 */
package com.quanelia.libra.saal.core;

import java.util.concurrent.Callable;

public class ScheduleTask {
	
	/**
	 * Sentinel for no time limit; both the task and its builder start with this value.
	 */
	public static final int NO_TIMEOUT = -1;
	
	private String name;
	private Callable<Boolean> task;
	private int timeout = NO_TIMEOUT;
	
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setTask(Callable<Boolean> task) {
		this.task = task;
	}
	public Callable<Boolean> getTask() {
		return task;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public int getTimeout() {
		return timeout;
	}

	@Override
	public String toString() {
		// When no timeout is set, prints SIN LÍMITE instead of -1.
		return "ScheduleTask [name=" + name + ", timeout=" + ((timeout == NO_TIMEOUT) ? "SIN LÍMITE" : timeout) + "]";
	}
	
	public static class ScheduleTaskBuilder {
		private String name;
		private Callable<Boolean> task;
		private int timeout = NO_TIMEOUT;
		
		private ScheduleTaskBuilder() {}
		
		public static ScheduleTaskBuilder newInstance() {
			return new ScheduleTaskBuilder();
		}
		
		public ScheduleTaskBuilder setName(String name) {
			this.name = name;
			return this;
		}
		
		public ScheduleTaskBuilder setTask(Callable<Boolean> task) {
			this.task = task;
			return this;
		}
		
		public ScheduleTaskBuilder setTimeout(int timeout) {
			this.timeout = timeout;
			return this;
		}
		
		/**
		 * Each build creates a fresh ScheduleTask, so one builder can produce several tasks with
		 * the same values.
		 */
		public ScheduleTask build() {
			ScheduleTask scheduleTask = new ScheduleTask();
			scheduleTask.setName(name);
			scheduleTask.setTask(task);
			scheduleTask.setTimeout(timeout);
			return scheduleTask;
		}
	}
	
}
