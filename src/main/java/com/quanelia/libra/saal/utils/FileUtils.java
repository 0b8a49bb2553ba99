/*
 * Static helpers for local file handling: finding the temp directory, extracting a zip archive,
 * checking whether a file exists, is writable or how old it is, and deleting single files or whole
 * trees. Age-based cleanup in removeOldFilesOnDirectory reads each file's time through
 * getRealFileTimeInDisk and removes files through deleteSilent. It then removes a directory that
 * has been left empty. The createTask methods wrap deletion and cleanup in Callable<Boolean>
 * objects that do nothing until called, which suits FutureUtils.execute or executeWithTimeout.
 * Most failures are logged through LoggerUtils and returned as false instead of being thrown.
 */
package com.quanelia.libra.saal.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
	/**
	 * Class name passed to LoggerUtils as the source of each log line.
	 */
	private static final String CLASSNAME = "FileUtils";
	
	private static final String JAVA_IO_TMPDIR = "java.io.tmpdir";

	// DE ACUERDO A LA DOCUMENTACIÓN DE JAVA:
	//  - LINUX RETURN: /tmp
	//  - UNIX RETURN:  /tmp
	//  - WINDOWS RETURN: C:\Users\xxxxx\AppData\Local\Temp\ 
	
	public static String getTmpDir() {
		String tmpDir = System.getProperty(JAVA_IO_TMPDIR);

		// VERIFICAR: SI EXISTE EL '/' AL FINAL
		// EN FORMA GENÉRICA EN WINDOWS SE HALLA AL FINAL 
		String lastChar = tmpDir.substring(tmpDir.length()-1);
		// A separator is appended only when it is missing, so callers can concatenate a file name
		// directly; /tmp becomes /tmp/, while a Windows value that already ends in a backslash
		// stays unchanged.
		tmpDir = (File.separator.equals(lastChar))?tmpDir:tmpDir+File.separator;

		return tmpDir;
	}
	
	/**
     * Descomprime un archivo.
     * 
     * @param zipFile Fichero a descomprimir
     * @param outputFolder Directorio salida del archivo descomprimido
     * @param deleteZip true se elimina el .zip, otro caso no se borra
     * @return true si se ha descomprimido sin errores
     */
    @SuppressWarnings("resource")
	public static boolean unZipFile(String zipFile, String outputFolder, boolean deleteZip) {
    	
    	// Stays true unless an IOException reaches the outer catch; skipped entries do not change
    	// it.
    	boolean success = true;
    	
    	FileInputStream fis = null;
    	ZipInputStream zis = null;
    	ZipEntry ze = null;
    	File newFile = null;
    	File folder = null;
    	File zf = null;
    	String temp;
    	FileOutputStream fos = null;
    	byte[] buffer = new byte[1024];
    	String fileName;
    	
    	try{
    		//create output directory is not exists
    		folder = new File(outputFolder);
    		if(!folder.exists()){
    			folder.mkdir();
    		}
    		// Canonical path with a trailing separator, so the prefix test below matches only
    		// paths inside the folder: with /out/ as the prefix, a sibling such as /outer/x does
    		// not match, whereas with /out it would.
    		String outputPath = folder.getCanonicalPath();
    		if (!outputPath.endsWith(File.separator)) {
    			outputPath = outputPath + File.separator;
    		}

    		//get the zip file content
    		zf = new File(zipFile);
    		fis = new FileInputStream(zf);
    		zis = new ZipInputStream(fis);    		
    		//get the zipped file list entry
    		ze = zis.getNextEntry();

    		while(ze != null){
    			
    			fileName = ze.getName();
    			// Each entry name is resolved under the output folder; a name such as ../x
    			// canonicalizes to a path beside the folder rather than inside it.
    			newFile = new File(outputFolder + File.separator + fileName);    				
	           	           	
    			// An entry whose canonical target falls outside the output folder is skipped
    			// without error, and extraction continues with the next entry.
    			if (!newFile.getCanonicalPath().startsWith(outputPath)) {
    				// entrada que queda fuera del directorio de salida: se ignora
    			} else if (ze.isDirectory()) {	
    				temp = newFile.getCanonicalPath();
    				new File(temp).mkdirs();
    			} else {
	    			// Las carpetas padre pueden no tener entrada propia en el zip
	    			newFile.getParentFile().mkdirs();
	    			// Any existing file at the target is overwritten; the read loop stops at the
	    			// end of the current entry, because ZipInputStream.read returns -1 there.
	    			fos = new FileOutputStream(newFile);             

	            	int len;
	            	try {
	            		while ((len = zis.read(buffer)) > 0) {
	            			fos.write(buffer, 0, len);
	            		}
	            	} finally {
	            		// The file is closed in finally, so a failed read still releases it before
	            		// the outer catch runs.
	            		fos.close();
	            	}
    			}
		           
	               		            		            	
	        	// getNextEntry closes the current entry before moving on and returns null after
	        	// the last one, which ends the loop.
	        	ze = zis.getNextEntry();
    		}
	        zis.closeEntry();
	    	zis.close();
	    	// The zip is deleted only after every entry has been processed without an IOException;
	    	// the boolean from delete is ignored, so the result does not depend on it.
	    	if (deleteZip) {
	      		zf.delete();	    		
	    	}
    		
    	}catch(IOException ex){
    		success = false;
    		ex.printStackTrace(); 
    	}finally{
    		// También tras un error se cierra el zip
    		if (zis != null) {
    			try {
    				zis.close();
    			} catch (IOException e) {
    			}
    		}
    	}
    	
    	return success;
    }
    
    /**
     * The check runs on a one-thread executor and waits at most timeoutMillis, so a slow file
     * system cannot block the caller any longer than that; a timeout, interruption or failure is
     * logged and reported as false.
     */
    public static boolean isFileExists(final String absolutePath, final int timeoutMillis){

    	final AtomicReference<Boolean> exists = new AtomicReference<Boolean>();
    	ExecutorService executor = Executors.newFixedThreadPool(1);
		Callable<Boolean> task = 
		    () -> {
		    	
		    	return new File(absolutePath).exists();
		};
		Future<Boolean> future = executor.submit(task);
		try {	
			exists.set(future.get(timeoutMillis, TimeUnit.MILLISECONDS));
		} catch(InterruptedException | ExecutionException | TimeoutException ex) {
			
			LoggerUtils.log(LoggerUtils.SEVERE, CLASSNAME, "isFileExists",
				"ERROR - Fichero: rutaAbs" + absolutePath + ". Mensaje: " + ex.getMessage()
				+ ". Traza:\n" + StringUtils.exceptionStackTraceToString(ex));
			
			exists.set(false);
		} finally {
			// shutdown lets a check that is still running finish in the background; its late
			// result is never read.
			executor.shutdown();
		}

		return exists.get();
    }
    
    /**
     * Same check without a timeout; it blocks for as long as File.exists takes.
     */
    public static boolean isFileExists(final String absolutePath){
    	return new File(absolutePath).exists();    	
    }
    
    /**
     * Returns false when the file is missing or cannot be deleted, and also for a directory that
     * still has contents.
     */
    public static boolean deleteFile(final String absolutePath){
    	File file = new File(absolutePath);
    	return file.delete();    	
    }

    // Toma el mayor entre la fecha de creación y la de última modificación
    public static long getRealFileTimeInDisk(final File f){

    	BasicFileAttributes attr;
    	long timeInDisk;
    	try {
			attr = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
			// Example: a creation time of 1000 ms and a modification time of 500 ms give 1000, so
			// the later of the two timestamps decides the file's age.
			timeInDisk = Math.max(attr.creationTime().toMillis(), f.lastModified());
    	} catch(Exception ex) {
    		LoggerUtils.log(LoggerUtils.SEVERE, CLASSNAME, "getRealFileTimeInDisk",
					"Error al obtener los atributos del archivo: " + f.getAbsolutePath()
					+ ". Error:\n" + StringUtils.exceptionStackTraceToString(ex));
			// Fallback when the attributes cannot be read; File.lastModified returns 0 for a
			// missing file, which makes it count as older than any limit.
			timeInDisk = f.lastModified();
		} 
    	
        return timeInDisk;
    }
    
	
	public static boolean isFileWritable(final String absolutePath) {
		// True only if the path exists and the JVM is allowed to write to it, per
		// Files.isWritable.
		return Files.isWritable(FileSystems.getDefault().getPath(absolutePath));
	}
	
	/**
	 * The boolean from delete is ignored, and a directory is removed only when empty; a null
	 * argument does nothing, and exceptions are logged instead of thrown.
	 */
	private static void deleteSilent(final File file) {
		try {
			if (file != null) {
				file.delete();
			}
		} catch(Exception ex)  {
			LoggerUtils.log(LoggerUtils.SEVERE, CLASSNAME, "deleteSilent",
				"Error al borrar el archivo: " + file.getAbsolutePath() + ". Traza: "
				+ StringUtils.exceptionStackTraceToString(ex));
		}
	}
	
	/**
	 * Deletes plain files older than numDays, descending into subdirectories only when recursive
	 * is true, then removes the directory itself if nothing is left in it; this also applies to
	 * the starting directory.
	 */
	public static void removeOldFilesOnDirectory(final String absolutePath, final int numDays, final boolean recursive) {

		LoggerUtils.log(LoggerUtils.INFO, CLASSNAME, "removeOldFilesOnDirectory",
			"Borrar todos los ficheros del directorio " + absolutePath + " más antiguos que " + numDays + " días");
			
		File folder = new File(absolutePath);
		// now is taken once, so every file in this call is measured against the same instant; each
		// recursive call takes its own.
		long  now = new Date().getTime(), diff;
		
		if (folder != null && folder.isDirectory()) {
			File[] listOfFiles = folder.listFiles();
	
			for (int i = 0; i < listOfFiles.length; i++) {
				
				if (listOfFiles[i].isDirectory()) {
					
					if (recursive) {
						removeOldFilesOnDirectory(listOfFiles[i].getAbsolutePath(), numDays, recursive);
					}
					
				} else {
					diff = (now - FileUtils.getRealFileTimeInDisk(listOfFiles[i]));						
					// 24L forces long arithmetic: numDays 30 gives 2,592,000,000 ms, which is
					// above Integer.MAX_VALUE. The age must be strictly greater, so numDays 0
					// removes any file older than the current millisecond.
					if (diff > (numDays * 24L * 60 * 60 * 1000)) {
						LoggerUtils.log(LoggerUtils.FINEST, CLASSNAME, "removeOldFilesOnDirectory",
								"Borrar fichero " + listOfFiles[i].getName());
						
						FileUtils.deleteSilent(listOfFiles[i]);
					} else {
						LoggerUtils.log(LoggerUtils.FINEST, CLASSNAME, "removeOldFilesOnDirectory",
								"Conservar Fichero " + listOfFiles[i].getName() 
									+ " ya que aún no venció su tiempo de vigencia");
					}					
				}
			}
			
			// The folder is listed again because the deletions above changed its contents; a
			// subdirectory emptied by its own recursive call has already removed itself and no
			// longer counts.
			if (folder.listFiles() == null || folder.listFiles().length == 0) {
				LoggerUtils.log(LoggerUtils.FINEST, CLASSNAME, "removeOldFilesOnDirectory",
						"Directorio " + folder.getAbsolutePath() + " ha quedado vacío -> Se elimina");
			
				deleteSilent(folder);
			}
		}		
	}

	public static boolean recursiveDelete(final Path path) {
		try {
			
			// walkFileTree visits every file before calling postVisitDirectory for its directory,
			// so each directory is already empty when Files.delete(dir) runs; if path is a plain
			// file, visitFile simply deletes it.
			Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					LoggerUtils.log(LoggerUtils.INFO, CLASSNAME, "recursiveDelete", "Limpiar fichero temporal: " + file);
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
					// Rethrowing ends the walk, and the outer catch then returns false; anything
					// deleted before that point stays deleted.
					if (e == null) {
						LoggerUtils.log(LoggerUtils.INFO, CLASSNAME, "recursiveDelete", "Limpiar directorio temporal: " + dir);
						Files.delete(dir);
						return FileVisitResult.CONTINUE;
					} else {
						// directory iteration failed
						throw e;
					}
				}

			});

		} catch (IOException e) {
			// Any IOException, including one for a missing path, ends up here; the deletions
			// already done are not undone.
			LoggerUtils.log(LoggerUtils.SEVERE, CLASSNAME, "recursiveDelete", "ERROR al borrar el fichero: " + path);
			return false;
		}
		return true;
	}
	
	public static boolean recursiveDelete(final String absolutePath) {
		return recursiveDelete(FileSystems.getDefault().getPath(absolutePath));
	}

	/**
	 * The returned task deletes nothing until it is called; it returns false if Files.delete
	 * throws, for example for a missing file or a non-empty directory.
	 */
	public static Callable<Boolean> createTaskDeleteFile(final Path path) {

		final Callable<Boolean> task = 
			() -> {
				try {
					Files.delete(path);
				} catch (IOException e) {
					LoggerUtils.log(LoggerUtils.SEVERE, CLASSNAME, "createTaskDeleteFile", "ERROR al borrar el fichero: " + path);
					return false;
				}
				return true;
		};
		
		return task;
	}

	public static Callable<Boolean> createTaskDeleteFile(final String absolutePath) {
		return createTaskDeleteFile(FileSystems.getDefault().getPath(absolutePath));
	}
	
	/**
	 * Deferred form of recursiveDelete; when called, it returns that method's result.
	 */
	public static Callable<Boolean> createTaskRecursiveDelete(final Path path) {
		
		final Callable<Boolean> task = 
		    () -> {
		    			
				return FileUtils.recursiveDelete(path);
		    };
		return task;
	}
	
	public static Callable<Boolean> createTaskRecursiveDelete(final String absolutePath) {
		return createTaskRecursiveDelete(FileSystems.getDefault().getPath(absolutePath));
	}

	/**
	 * removeOldFilesOnDirectory returns nothing, so this task reports false only when that method
	 * throws.
	 */
	public static Callable<Boolean> createTaskRemoveOldFilesOnDirectory(final String absolutePath, final int numDays, final boolean recursive) {
		
		final Callable<Boolean> task = 
			    () -> {
			    	try {
			    		FileUtils.removeOldFilesOnDirectory(absolutePath, numDays, recursive);
			    	} catch (Exception ex) {
			    		LoggerUtils.log(LoggerUtils.SEVERE, CLASSNAME, "createTaskRemoveOldFilesOnDirectory",
			    			StringUtils.exceptionStackTraceToString(ex));
			    		return false;
			    	}
			          return true;
			    };
			    
		return task;
	}

}
