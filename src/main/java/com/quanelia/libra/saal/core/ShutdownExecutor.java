/*
 * Runs registered cleanup work when the JVM shuts down. The first getInstance call creates the
 * single instance and registers a shutdown hook. Callers add tasks to one of three lists. At exit
 * the hook runs all major, then all normal, then all minor tasks in the order they were added.
 * Each task runs through FutureUtils, with or without a timeout, and the result is only logged.
 */
package com.quanelia.libra.saal.core;

import com.quanelia.libra.saal.core.ScheduleTask.ScheduleTaskBuilder;
import com.quanelia.libra.saal.utils.FutureUtils;
import com.quanelia.libra.saal.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Clase para realizar tareas al cerrar el proceso mediante un shutdown hook.
 * Las tareas se ejecutan por orden de prioridad: alta, normal y mínima.
 */
public class ShutdownExecutor {
	
	private static final String CLASSNAME = "ShutdownExecutor";
	
	private static ShutdownExecutor INSTANCE;
	
	private List<ScheduleTask> majorPriorityTasks = new ArrayList<ScheduleTask>();
	private List<ScheduleTask> normalPriorityTasks = new ArrayList<ScheduleTask>();
	private List<ScheduleTask> minorPriorityTasks = new ArrayList<ScheduleTask>();
	
	private ShutdownExecutor() {}
	
	/**
	 * Creation is lazy: the hook is registered only alongside the first instance, and later calls
	 * return that same object.
	 */
	public static ShutdownExecutor getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ShutdownExecutor();
			INSTANCE.registerShutdownHook();
		}
		return INSTANCE;
	}
	
	/**
	 * The three-argument overloads store the timeout as given; the two-argument forms keep
	 * NO_TIMEOUT, so those tasks run without a limit.
	 */
	public void addMajorPriorityTask(String name, Callable<Boolean> task, int timeout) {
		majorPriorityTasks.add(ScheduleTaskBuilder.newInstance().setName(name).setTask(task).setTimeout(timeout).build());
	}
	
	public void addMajorPriorityTask(String name, Callable<Boolean> task) {
		majorPriorityTasks.add(ScheduleTaskBuilder.newInstance().setName(name).setTask(task).build());
	}
	
	public void addNormalPriorityTask(String name, Callable<Boolean> task, int timeout) {
		normalPriorityTasks.add(ScheduleTaskBuilder.newInstance().setName(name).setTask(task).setTimeout(timeout).build());
	}
	
	public void addNormalPriorityTask(String name, Callable<Boolean> task) {
		normalPriorityTasks.add(ScheduleTaskBuilder.newInstance().setName(name).setTask(task).build());
	}
	
	public void addMinorPriorityTask(String name, Callable<Boolean> task, int timeout) {
		minorPriorityTasks.add(ScheduleTaskBuilder.newInstance().setName(name).setTask(task).setTimeout(timeout).build());
	}
	
	public void addMinorPriorityTask(String name, Callable<Boolean> task) {
		minorPriorityTasks.add(ScheduleTaskBuilder.newInstance().setName(name).setTask(task).build());
	}
	
	private void executeScheduleTask(ScheduleTask scheduleTask) {
		LoggerUtils.log(2, CLASSNAME, "executeScheduleTask", "Ejecutar Tarea: " + scheduleTask.toString());
		// Example: a timeout of -1 goes to FutureUtils.execute, while any other value, such as
		// 5000, goes to executeWithTimeout with that value. A false result is only logged, so the
		// next task still runs.
		boolean executed = scheduleTask.getTimeout() == ScheduleTask.NO_TIMEOUT ? FutureUtils.execute(scheduleTask.getTask()) : FutureUtils.executeWithTimeout(scheduleTask.getTask(), scheduleTask.getTimeout());
		if (executed) {
			LoggerUtils.log(2, CLASSNAME, "executeScheduleTask", "Se ha completado la ejecución de la tarea: " + scheduleTask.getName());
		}
		else {
			LoggerUtils.log(4, CLASSNAME, "executeScheduleTask", "NO Se ha completado la ejecución de la tarea: " + scheduleTask.getName());
		}
	}
	
	private void registerShutdownHook() {
		// The hook thread reads the three lists at JVM exit. Tasks run one after another, so every
		// major task finishes or fails before any normal task starts.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				LoggerUtils.log(2, CLASSNAME, "schedule", "Procesar tareas prioritarias");
				for (ScheduleTask priorityTask: majorPriorityTasks) {
					executeScheduleTask(priorityTask);
				}
				LoggerUtils.log(2, CLASSNAME, "schedule", "Procesar tareas prioridad normal");
				for (ScheduleTask priorityTask: normalPriorityTasks) {
					executeScheduleTask(priorityTask);
				}
				LoggerUtils.log(2, CLASSNAME, "schedule", "Procesar tareas de mínima prioridad");
				for (ScheduleTask priorityTask: minorPriorityTasks) {
					executeScheduleTask(priorityTask);
				}
			}
		}));
	}
	
}
