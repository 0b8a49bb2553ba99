/*
 * Supplies Spanish message texts for the client's error and status codes through Java's
 * ResourceBundle mechanism. A single static two-column table pairs each code string, such as
 * "FRM-92050", with a message pattern. getContents hands that table to ListResourceBundle, which
 * turns it into its key lookup. A caller that asks ResourceBundle for this base name under a
 * Spanish locale gets these texts, then fills the numbered placeholders with its own arguments
 * using java.text.MessageFormat syntax. The table is built once when the class loads and is only
 * read afterwards, so no state changes between lookups.
 */
package com.quanelia.libra.saal.oracle.forms.engine;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle selects this class purely by its "_es" name suffix on the base name
 * ErrorMessageBundle in the same package. Renaming the class or moving it breaks that match, and
 * Spanish lookups would then fall back to other bundles in the chain. Because it extends
 * ListResourceBundle, the class only has to supply getContents: key lookup, the key set and
 * delegation to a parent bundle all come from the superclass. Subclasses for narrower Spanish
 * locales inherit the whole table without copying it.
 */
public class ErrorMessageBundle_es extends ListResourceBundle {
  /**
   * Each row is exactly {key, value}: element 0 is the code string and element 1 is the pattern.
   * Keys must be unique, and neither entry may be null, because ListResourceBundle throws a
   * NullPointerException for a null key or value when it builds its lookup. Placeholders follow
   * MessageFormat: {0} is the first argument, and one index may appear more than once, as {0} does
   * in FRM-92890. In FRM-92050, {1,number,#######} formats the port with a grouping-free pattern,
   * so the arguments "db1" and 9000 yield "Error fatal: No se puede conectar al servidor:
   * db1:9000". Any apostrophe added to a value must be written twice, because MessageFormat treats
   * a single one as a quote.
   */
  private static final Object[][] sMessageStrings =
  {  { "FRM-92000", "Error interno: No se puede acceder a la clase Java" }
     , { "FRM-92020", "Dirección URL {0} no válida enviada al explorador con destino {1}.\nDetalles completos: {2}" }
     , { "FRM-92022", "no se puede iniciar la URL {0} con destino {1}.\nDetalles completos: {2}" }
     , { "FRM-92030", "Error interno: No hay ninguna entrada de registro para handleClassId={0}" }
     , { "FRM-92040", "Error interno: No se ha encontrado la clase Java" }
     , { "FRM-92050", "Error fatal: No se puede conectar al servidor: {0}:{1,number,#######}" }
     , { "FRM-92052", "Error fatal: No se puede conectar al servidor en la URL {0}" }
     , { "FRM-92054", "error al terminar una sesión de Single Sign-On con URL {0}" }
     , { "FRM-92055", "error al leer cookies al terminar una sesión de Single Sign-On" }
     , { "FRM-92056", "error al leer cookies al comprobar la duración de una sesión de Single Sign-On" }
     , { "FRM-92060", "Error fatal: No se puede conectar al servidor:\nEspecificación de máquina errónea: {0}:{1,number,#######}" }
     , { "FRM-92062", "Error fatal: No se puede conectar al servidor:\nEspecificación de URL errónea: {0}" }
     , { "FRM-92070", "Error interno: No se puede instanciar la clase Java" }
     , { "FRM-92080", "Error fatal: No se puede ejecutar el comando: {0} {1}.\nDetalles completos: {2}" }
     , { "FRM-92089", "Error fatal inesperado al inicializar la interfaz de usuario del applet" }
     , { "FRM-92090", "Error fatal inesperado en el código Java de cliente durante el inicio" }
     , { "FRM-92091", "Error fatal inesperado en el código Java de cliente" }
     , { "FRM-92102", "Se ha producido un error de red o un fallo del servidor.\nEl cliente de Forms ha intentado restablecer la conexión al servidor {0} vez(ces) sin éxito.\nTendrá que reiniciar la aplicación." }
     , { "FRM-92103", "Se ha producido un error de red o un fallo del servidor.\nTendrá que reiniciar la aplicación." }
     , { "FRM-92104", "Se ha producido un error de red o un fallo del servidor.\nLa solicitud se ha enviado al servidor de aplicaciones incorrecto (no el que creó la sesión).\nEl cliente de Forms ha intentado migrar la sesión {0} vez(ces) sin éxito.\nTendrá que reiniciar la aplicación." }
     , { "FRM-92110", "Las nuevas contraseñas no coinciden. Deben ser idénticas. Fallo del cambio de contraseña." }
     , { "FRM-92120", "Error fatal: Falta el archivo de registro {0}." }
     , { "FRM-92130", "Se ha desactivado la ejecución de JavaScript en una aplicación autónoma de Oracle Forms." }
     , { "FRM-92134", "No se ha encontrado JavaFX. Se desactivará el soporte de audio." }
     , { "FRM-92135", "No se ha especificado ningún archivo de origen para Play_Audio." }
     , { "FRM-92136", "Se ha utilizado un formato de URL no válido en el nombre del archivo de medios físicos {0}." }
     , { "FRM-92137", "Se ha especificado un protocolo no soportado para Play_Audio {0}." }
     , { "FRM-92138", "Se ha utilizado una URL de formato incorrecto en Play_Audio {0}." }
     , { "FRM-92140", "Error de medio físico: {0} MEDIA_CORRUPTED" }
     , { "FRM-92141", "Error de medio físico: {0} MEDIA_INACCESSIBLE" }
     , { "FRM-92142", "Error de medio físico: {0} MEDIA_UNAVAILABLE" }
     , { "FRM-92143", "Error de medio físico: MEDIA_UNSPECIFIED" }
     , { "FRM-92144", "Error de medio físico: {0} MEDIA_UNSUPPORTED" }
     , { "FRM-92145", "Error de medio físico: OPERATION_UNSUPPORTED" }
     , { "FRM-92146", "Error de medio físico: PLAYBACK_ERROR" }
     , { "FRM-92147", "Error de medio físico: PLAYBACK_HALTED" }
     , { "FRM-92148", "Error de medio físico: {0} UNKNOWN" }
     , { "FRM-92150", "Error fatal: La versión del cliente WEB es demasiado nueva." }
     , { "FRM-92160", "Error fatal: La versión del cliente WEB es demasiado antigua." }
     , { "FRM-92170", "La ejecución de JavaScript se desactiva durante la sesión de Java Web Start." }
     , { "FRM-92180", "Error fatal: JavaScript no ha podido obtener la dirección URL del servidor.\nEsto se puede producir si legacy_lifecycle=true y JavaScript se ha desactivado.\nSi es así, deberá reactivar JavaScript, reiniciar el explorador y reiniciar la aplicación." }
     , { "FRM-92190", "JavaScript no puede evaluar la expresión." }
     , { "FRM-92192", "No existe el destino {0} para la evaluación JavaScript." }
     , { "FRM-92193", "error al ejecutar JavaScript al terminar una sesión de Single Sign-On" }
     , { "FRM-92210", "Valor no válido {0} para el parámetro del applet lookAndFeel. Definiendo el valor por defecto en {1}." }
     , { "FRM-92211", "Valor no válido {0} para el parámetro del applet colorScheme. Forms utilizará el valor por defecto de colorScheme para el parámetro de lookAndFeel especificado." }
     , { "FRM-92212", "No se ha podido procesar {0} necesario para el esquema de colores personalizado. Forms no utilizará el esquema de colores personalizado." }
     , { "FRM-92213", "El parámetro de color {0} no está definido en {1}. Forms no utilizará el esquema de colores personalizado" }
     , { "FRM-92214", "valor no válido para el parámetro de color {0}. Forms no utilizará el esquema de colores personalizado." }
     , { "FRM-92220", "Acceso denegado al Portapapeles del sistema" }
     , { "FRM-92290", "Se ha recibido el código de respuesta HTTP {0}--{1} al intentar descargar el archivo" }
     , { "FRM-92410", "Fallo de inicialización de EndUserMonitoring.\nVerifique que {0} (especificado por el parámetro del applet {1}) es una dirección URL válida." }
     , { "FRM-92411", "EndUserMonitoring ha fallado y se desactivará." }
     , { "FRM-92412", "Fallo al enviar los datos de EndUserMonitoring" }
     , { "FRM-92420", "No se ha encontrado la clase de listener {0}" }
     , { "FRM-92421", "No se ha podido instanciar la clase de listener {0}" }
     , { "FRM-92422", "No se ha podido inicializar la clase de listener {0}" }
     , { "FRM-92430", "Advertencia: Valor no válido {0} ignorado para el parámetro {1}: Definiendo por defecto en {2}" }
     , { "FRM-92431", "advertencia: el valor del parámetro heartbeat o maxeventwait es menor que 250 ms" }
     , { "FRM-92440", "Se ha interrumpido el thread {0} al esperar un mensaje del servidor." }
     , { "FRM-92450", "Se ha interrumpido el thread {0} al esperar que aparezca un cuadro de diálogo." }
     , { "FRM-92460", "Se ha interrumpido el thread {0} al esperar la finalización de un thread de recuperación de datos de lista de valores." }
     , { "FRM-92470", "No se ha podido cargar la imagen {0} para el elemento de imagen" }
     , { "FRM-92471", "no se ha podido cargar la imagen {0} para el elemento de botón icónico" }
     , { "FRM-92480", "Propiedad {0}: El valor especificado ha causado {1}." }
     , { "FRM-92490", "No se han podido recuperar los parámetros de applet del servidor." }
     , { "FRM-92491", "No se ha podido recuperar el archivo de almacenamiento del servidor." }
     , { "FRM-92492", "Se ha recibido del servidor una definición de applet errónea con <html> o <jnlp>, o sin parámetros de configuración. El contenido se muestra a continuación para realizar el diagnóstico:" }
     , { "FRM-92493", "No se puede abrir la URL porque java.awt.Desktop no está soportado en esta plataforma." }
     , { "FRM-92494", "Advertencia: Valor de timeout no válido. Se continuará con un valor de timeout de {0} milisegundos." }
     , { "FRM-92495", "Advertencia: Se ignorará la URL de archivo no válida {0}." }
     , { "FRM-92496", "error al generar el total de control del archivo del iniciador autonómo de Oracle Forms." }
     , { "FRM-92497", "El servidor ha devuelto el código de respuesta HTTP {0}--{1}" }
     , { "FRM-92501", "No hay ninguna sesión de WebSocket activa" }
     , { "FRM-92502", "Ya se está ejecutando una instancia del servidor de WebSocket." }
     , { "FRM-92503", "El número de puerto {0} está en uso. Pruebe con otro número de puerto." }
     , { "FRM-92504", "Ya existe una sesión de WebSocket" }
     , { "FRM-92505", "No se ha podido iniciar una sesión de cliente de WebSocket" }
     , { "FRM-92506", "El número de puerto proporcionado {0} no es válido. Se utiliza un número de puerto por defecto {1}" }
     , { "FRM-92507", "El servidor de WebSocket no se está ejecutando." }
     , { "FRM-92522", "Se está forzando el uso de la implantación HTTP nativa" }
     , { "FRM-92523", "Se está forzando el uso de la implantación HTTP(S) de Forms" }
     , { "FRM-92530", "Error al cerrar el socket: {0}" }
     , { "FRM-92540", "Reasignando el buffer de salida para la implantación HTTP nativa" }
     , { "FRM-92550", "Longitud de contenido negativa en una respuesta GET a la dirección URL {0}" }
     , { "FRM-92551", "Respuesta negativa ({0}) a una lectura en nombre de GET a la dirección URL {1}" }
     , { "FRM-92572", "Fallo en la conexión HTTP de Forms: Se ha abandonado después de {0} intentos." }
     , { "FRM-92574", "Fallo en la lectura HTTP de Forms: {0}" }
     , { "FRM-92700", "Advertencia: Si introduce % para ver todos los valores, el procesamiento puede durar bastante tiempo. Si introduce criterios para reducir la lista, será significativamente más rápido." }
     , { "FRM-92802", "Volviendo a conectar (intento {0} de {1})..." }
     , { "FRM-92804", "Migrando sesión (intento {0} de {1})..." }
     , { "FRM-92810", "El identificador de sesión de Forms es {0}" }
     , { "FRM-92812", "La versión del applet Forms es {0}" }
     , { "FRM-92816", "El modo de conexión es {0}." }
     , { "FRM-92818", "El host del proxy es {0} y el puerto del proxy es {1}." }
     , { "FRM-92820", "Se esta utilizando la implantación HTTP nativa para la conexión." }
     , { "FRM-92870", "La conexión HTTP de Forms se ha realizado correctamente después de {0} intentos incorrectos." }
     , { "FRM-92880", "El servidor de WebSocket se ha iniciado a las {0}:{1}" }
     , { "FRM-92881", "El servidor de WebSocket se ha parado." }
     , { "FRM-92883", "El cliente de WebSocket se está conectando a {0}:{1}." }
     , { "FRM-92884", "La sesión de WebSocket se ha cerrado correctamente." }
     , { "FRM-92885", "El ID de sesión de WebSocket de Forms es {0}" }
     , { "FRM-92886", "Se ha inicializado el bean de WebSocketJSI de Forms." }
     , { "FRM-92887", "Se ha producido un timeout de la sesión de WebSocketJSI de Forms a las {0}" }
     , { "FRM-92888", "Se ha producido un timeout del servidor de WebSocketJSI en Forms  a las {0}" }
     , { "FRM-92890", "Sintaxis: java -jar {0}.jar -url <URL de Forms> -t <timeout en milisegundos>\n    -url es un parámetro obligatorio y toma la URL de Forms totalmente cualificada.\n    -t es un parámetro opcional y toma el valor del timeout en milisegundos. El valor del timeout es de 60000 milisegundos.\nPor ejemplo: java -jar {0}.jar -url \"http://www.example.com:9001/forms/frmservlet?form=example&config=standaloneapp\" -t 10000" }
     , { "FRM-92891", "Los archivos de almacenamiento se descargarán en el directorio {0}" }
     , { "FRM-92892", "Iniciador de Aplicaciones Autónomas de Oracle Forms Versión {0}" }
     , { "FRM-92893", "Copyright(c) 2014, 2019, Oracle y/o sus filiales. Todos los derechos reservados." }
     , { "FRM-92894", "Los parámetros de configuración recibidos del servidor son:" }
     , { "FRM-92895", "Descargando archivos en el directorio de caché {0}" }
     , { "FRM-92896", "Usando el archivo almacenado en caché {0} desde el subdirectorio de caché {1}" }
     , { "FRM-92897", "Descargando archivo {0} en el subdirectorio de caché {1}" }
     , { "FRM-92898", "No se ha recibido ninguna definición de applet del servidor" }
     , { "FRM-99999", "Error {0}. Para obtener más información sobre este error, consulte el archivo de notas técnicas sobre la versión (relnotes)." }
  };

  /**
   * ListResourceBundle calls this, not application code, the first time any key or the key set is
   * requested. It reads the returned rows into its own lookup table at that point, so the order of
   * rows in the array does not affect which message a key finds, provided the keys stay unique.
   * Adding a message therefore means appending one more two-element row with a new code. The code
   * strings used by callers must match these keys character for character, including the "FRM-"
   * prefix and hyphen.
   */
  protected Object[][] getContents()
  {
     // The method returns the shared static table directly. A key absent from it is not resolved
     // by this class: ResourceBundle then asks the parent bundle in the locale chain, and throws
     // MissingResourceException if no bundle has it. The es_ES subclass does not override this
     // method, so it serves the same rows.
     return sMessageStrings;
     }

  // END OF MATERIAL TO LOCALIZE
}
