package com.quanelia.libra.saal.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs Boolean tasks on the shared common pool and reduces the outcome to a single true or false.
 */
public class FutureUtils {
	
	/**
	 * Executa una tasca en un fil donat un temps m&agrave;xim.
	 * @param task tasca a executar
	 * @param timeoutMillis temps m&agrave;xim de l'execuci&oacute;
	 * @return <code>true</code> si aquesta tasca s'ha pogut realitzar, 
	 * 		de forma completa, en menys de <code>timeoutMillis</code>
	 * 		i<code>task</code> ha retornat <code>true</code>, 
	 * 		altrament, <code>false</code>
	 */
	public static boolean executeWithTimeout(final Callable<Boolean> task, final long timeoutMillis) {
		
		boolean isExecuted = false;
		boolean returnCallableValue = false;
		
		// The common pool is shared by the whole JVM and is never shut down here. The finally
		// block only logs.
		ExecutorService executor = ForkJoinPool.commonPool();
		Future<Boolean> future = executor.submit(task);
		try {
			LoggerUtils.log(LoggerUtils.FINEST, FutureUtils.class.getName(),
					"executeWithTimeout", "INICIO - LANZAR tarea con un tiempo máximo de: " + 
						String.valueOf(timeoutMillis) + " [ms]");
			// On timeout the task is cancelled, so it does not keep occupying a common pool thread.
			returnCallableValue = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
			isExecuted = future.isDone();
		} catch(InterruptedException | ExecutionException | TimeoutException ex) {
			future.cancel(true);
			LoggerUtils.log(LoggerUtils.SEVERE, FutureUtils.class.getName(), 
					"executeWithTimeout", "ERROR. Mensaje: " + ex.getMessage()
						+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(ex));
		} finally {
			LoggerUtils.log(LoggerUtils.FINEST, FutureUtils.class.getName(),
					"executeWithTimeout", "FIN - LANZAR executor.shutdown");
		}
		
		// False on timeout, interruption, a task exception, or when the task itself returned
		// false.
		return (isExecuted && returnCallableValue);
	}
	
	/**
	 * Executa una tasca en un fil.
	 * @param task tasca a executar
	 * @return <code>true</code> si aquesta tasca s'ha pogut realitzar, 
	 * 		de forma completa i <code>task</code> ha retornat
	 * 		<code>true</code>, altrament, <code>false</code>
	 */
	public static boolean execute(final Callable<Boolean> task) {
		
		boolean isExecuted = false;
		boolean returnCallableValue = false;
		
		ExecutorService executor = ForkJoinPool.commonPool();
		Future<Boolean> future = executor.submit(task);
		try {
			LoggerUtils.log(LoggerUtils.FINEST, FutureUtils.class.getName(),
					"execute", "INICIO - LANZAR ejecución de la tarea");
			// Waits with no time limit until the task finishes.
			returnCallableValue = future.get();
			isExecuted = future.isDone();
		} catch(InterruptedException | ExecutionException ex) {
			LoggerUtils.log(LoggerUtils.SEVERE, FutureUtils.class.getName(), 
					"execute", "ERROR. Mensaje: " + ex.getMessage()
						+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(ex));
		} finally {
			LoggerUtils.log(LoggerUtils.FINEST, FutureUtils.class.getName(),
					"execute", "FIN - LANZAR executor.shutdown");
		}
		
		return (isExecuted && returnCallableValue);
	}
	
}
