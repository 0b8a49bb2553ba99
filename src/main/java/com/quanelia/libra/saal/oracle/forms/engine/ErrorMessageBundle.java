/*
 * Supplies the English texts for FRM-9xxxx message codes as a ListResourceBundle. A static table
 * pairs each code key with its message, and getContents hands that table to the base class, which
 * builds its key lookup from it. Callers fetch a message by code through the inherited
 * ResourceBundle methods such as getString. They then fill the numbered placeholders {0}, {1} and
 * {2} themselves, since the patterns use java.text.MessageFormat syntax. Messages without
 * placeholders, such as FRM-92000, can be shown as they are.
 */
package com.quanelia.libra.saal.oracle.forms.engine;

import java.util.ListResourceBundle;

/**
 * Because it is public and has the implicit public no-argument constructor,
 * ResourceBundle.getBundle can load it using its fully qualified class name as the base name. The
 * base ListResourceBundle then answers getString, getObject and getKeys from the table below.
 */
public class ErrorMessageBundle extends ListResourceBundle {
    /**
     * Each inner array must hold exactly two elements, the code key first and its message second.
     * Neither may be null, because ListResourceBundle throws NullPointerException for null entries
     * while building its lookup. Lookup is by key, so the grouping and ordering here only serve
     * the reader. Line breaks inside a message come from embedded \n. A pattern such as
     * {1,number,#######} prints a port with no grouping separator. For example, FRM-92050 with
     * arguments host and 9001 yields "fatal error: cannot connect to the server: host:9001" rather
     * than 9,001. FRM-92890 uses {0} twice, and both spots receive the same argument.
     */
    private static final Object[][] sMessageStrings = {

            {"FRM-92000", "internal error: cannot access Java class"},

            {"FRM-92020",
                    "invalid URL {0} sent to browser with target {1}.\n" +
                            "full details: {2}"},

            {"FRM-92022", "cannot launch URL {0} with target {1}.\n" +
                    "full details: {2}"},

            {"FRM-92030", "internal error: no registry entry for " +
                    "handleClassId={0}"},

            {"FRM-92040", "internal error: cannot find Java class"},

            {"FRM-92050", "fatal error: cannot connect to the server: " +
                    "{0}:{1,number,#######}"},

            {"FRM-92052", "fatal error: cannot connect to the server at " +
                    "URL {0}"},

            {"FRM-92054", "error while terminating single sign-on session with " +
                    "URL {0}"},

            {"FRM-92055", "error reading cookies while terminating single " +
                    "sign-on session"},

            {"FRM-92056", "error reading cookies while checking life of single " +
                    "sign-on session"},

            {"FRM-92060", "fatal error: cannot connect to the server:\n" +
                    "bad machine specification: {0}:{1,number,#######}"},

            {"FRM-92062", "fatal error: cannot connect to the server:\n" +
                    "bad URL specification: {0}"},

            {"FRM-92070", "internal error: cannot instantiate Java class"},

            {"FRM-92080", "fatal error: cannot execute command: {0} {1}.\n" +
                    "full details: {2}"},

            {"FRM-92089", "unexpected fatal error while initializing the " +
                    "applet's user interface"},

            {"FRM-92090", "unexpected fatal error in client-side Java code " +
                    "during startup"},

            {"FRM-92091", "unexpected fatal error in client-side Java code"},

            {"FRM-92102", "A network error or server failure has occurred.\n" +
                    "The Forms client has attempted to reestablish its connection to the Server {0} time(s) without success.\n" +
                    "You will need to restart your application."},

            {"FRM-92103", "A network error or server failure has occurred.\n" +
                    "You will need to restart your application."},

            {"FRM-92104", "A network error or server failure has occurred.\n" +
                    "The request was sent to the wrong application server (not the one which created the session).\n" +
                    "The Forms client has attempted to migrate the session {0} time(s) without success.\n" +
                    "You will need to restart your application."},

            // Password change dialog error messages
            {"FRM-92110", "New passwords do not match.  They must be identical.  Password " +
                    "change failed."},

            {"FRM-92120", "Fatal error: registry file {0} is missing."},

            {"FRM-92130", "JavaScript execution is disabled in an Oracle Forms Standalone Application."},

            {"FRM-92134", "JavaFX not found, audio support disabled."},

            {"FRM-92135", "No source file specified for Play_Audio."},

            {"FRM-92136", "Illegal URL format used in media file name {0}."},

            {"FRM-92137", "Unsupported protocol specified for Play_Audio {0}."},

            {"FRM-92138", "Malformed URL used in Play_Audio {0}."},

            {"FRM-92140", "Media Error - {0} MEDIA_CORRUPTED"},

            {"FRM-92141", "Media Error - {0} MEDIA_INACCESSIBLE"},

            {"FRM-92142", "Media Error - {0} MEDIA_UNAVAILABLE"},

            {"FRM-92143", "Media Error - MEDIA_UNSPECIFIED"},

            {"FRM-92144", "Media Error - {0} MEDIA_UNSUPPORTED"},

            {"FRM-92145", "Media Error - OPERATION_UNSUPPORTED"},

            {"FRM-92146", "Media Error - PLAYBACK_ERROR"},

            {"FRM-92147", "Media Error - PLAYBACK_HALTED"},

            {"FRM-92148", "Media Error - {0} UNKNOWN"},

            {"FRM-92150", "Fatal error: web client version is too new."},

            {"FRM-92160", "Fatal error: web client version is too old."},

            {"FRM-92170", "JavaScript execution is disabled during Java Web Start session."},

            {"FRM-92180", "Fatal error: JavaScript is unable to obtain the server URL.\n" +
                    "This can occur if legacy_lifecycle=true and JavaScript has been disabled.\n" +
                    "If so, you will need to reenable JavaScript, restart the browser, and restart " +
                    "your application."},

            {"FRM-92190", "JavaScript is unable to evaluate expression."},

            {"FRM-92192", "Target {0} for JavaScript evaluation does not exist."},

            {"FRM-92193", "error executing JavaScript while terminating single " +
                    "sign-on session"},

            // Look and Feel Errors
            {"FRM-92210", "invalid value {0} for lookAndFeel applet parameter.  " +
                    "Defaulting to {1}."},

            {"FRM-92211", "invalid value {0} for colorScheme applet parameter.  " +
                    "Forms will use the default colorScheme for the specified " +
                    "lookAndFeel."},

            {"FRM-92212", "unable to process {0} required for custom color " +
                    "scheme. Forms will not use custom color scheme."},

            {"FRM-92213", "color parameter {0} not defined in {1}. Forms will not use " +
                    "custom color scheme."},

            {"FRM-92214", "invalid value for color parameter {0}. Forms will not use " +
                    "custom color scheme."},

            {"FRM-92220", "access to system clipboard denied"},

            // Archive file download HTTP errors
            {"FRM-92290", "HTTP response code {0}--{1} received when attempting " +
                    "to download archive file"},

            // EndUserMonitoring errors.
            {"FRM-92410", "EndUserMonitoring initialization has failed.\n" + "Verify that {0} (specified by " +
                    "the applet parameter {1}) is a valid URL."},
            {"FRM-92411", "EndUserMonitoring has failed, and will be disabled."},
            {"FRM-92412", "failure to send EndUserMonitoring data"},

            // Listener class errors.
            {"FRM-92420", "could not find listener class {0}"},
            {"FRM-92421", "could not instantiate listener class {0}"},
            {"FRM-92422", "could not initialize listener class {0}"},

            {"FRM-92430", "warning: invalid value {0} ignored for parameter {1} -  defaulting to {2}"},
            {"FRM-92431", "warning: heartbeat or maxeventwait parameter value is less than 250ms"},

            {"FRM-92440", "Thread {0} has been interrupted while waiting for a message from the server."},

            {"FRM-92450", "Thread {0} has been interrupted while waiting for a dialog to appear."},

            {"FRM-92460", "Thread {0} has been interrupted while waiting for the LOV data fetching thread to die."},

            {"FRM-92470", "unable to load image {0} for image item"},

            {"FRM-92471", "unable to load image {0} for iconic button item"},

            {"FRM-92480", "Property {0}: specified value has caused {1}."},

            {"FRM-92490", "Unable to fetch applet parameters from server."},

            {"FRM-92491", "Unable to fetch archive file from server."},

            {"FRM-92492", "An erroneous applet definition containing <html> or <jnlp>," +
                    " or with no configuration parameters, was received from the" +
                    " server. Its contents are shown below for diagnostic purposes:"},

            {"FRM-92493", "Cannot open URL, java.awt.Desktop is not supported on this platform."},

            {"FRM-92494", "Warning: Invalid timeout value. Continuing with default " +
                    "timeout value of {0} milliseconds."},

            {"FRM-92495", "Warning: Ignoring invalid archive URL {0}."},

            {"FRM-92496", "error while generating checksum of Oracle Forms Standalone Launcher file"},

            {"FRM-92497", "Server returned HTTP response code {0}--{1}"},

            {"FRM-92501", "There is no active WebSocket session"},

            {"FRM-92502", "An instance of WebSocket server is already running"},

            {"FRM-92503", "Port number {0} is in use. Please try a different port number."},

            {"FRM-92504", "A WebSocket session already exists"},

            {"FRM-92505", "Unable to initiate a WebSocket client session"},

            {"FRM-92506", "Given port number {0} is invalid. Using default port number {1}"},

            {"FRM-92507", "WebSocket server is not running."},


            // configuration mode messages for forcing native HTTP or HTTP(S)
            {"FRM-92522", "forcing use of the native HTTP implementation"},
            {"FRM-92523", "forcing use of the Forms HTTP(S) implementation"},

            {"FRM-92530", "error closing socket: {0}"},

            {"FRM-92540", "reallocating output buffer for native HTTP implementation"},

            // negative content-length on a response
            {"FRM-92550", "negative content-length on a response to a GET to URL {0}"},
            // 0 => num bytes, 1=> URL
            {"FRM-92551", "negative response ({0}) to a read on behalf of a GET to URL {1}"},

            {"FRM-92572", "Forms HTTP connect has failed - giving up after {0} attempts."},
            {"FRM-92574", "Forms HTTP read has failed: {0}"},

            // LOV warning
            {"FRM-92700", "Warning: Entering % to see all values may take a very " +
                    "long time. Entering criteria that can be used to reduce the " +
                    "list may be significantly faster."},

            // reconnect/migrate progress messages
            {"FRM-92802", "Reconnecting (try {0} of {1})..."},
            {"FRM-92804", "Migrating session (try {0} of {1})..."},

            // session and connection information messages
            {"FRM-92810", "Forms Session ID is {0}"},
            {"FRM-92812", "Forms Applet version is {0}"},
            {"FRM-92816", "The connection mode is {0}."},

            // proxy information message
            {"FRM-92818", "The proxy host is {0}, and the proxy port is {1}."},

            {"FRM-92820", "Native HTTP implementation is being used for the connection."},

            {"FRM-92870", "Forms HTTP connect succeeded after {0} unsuccessful attempts."},

            // messages when starting/stopping/connecting/disconnecting a web socket session
            {"FRM-92880", "WebSocket server is started at {0}:{1}"},
            {"FRM-92881", "WebSocket server has stopped."},
            {"FRM-92883", "WebSocket client is connecting to {0}:{1}."},
            {"FRM-92884", "Closed the WebSocket session successfully."},
            {"FRM-92885", "Forms WebSocket session ID is {0}"},
            {"FRM-92886", "Forms WebSocketJSI bean is initialized."},
            {"FRM-92887", "Forms WebSocketJSI session timeout occurred at {0}"},
            {"FRM-92888", "Forms WebSocketJSI server timeout occurred at {0}"},

            {"FRM-92890", "Usage: java -jar {0}.jar -url <Forms url> -t <timeout in milliseconds>\n" +
                    "    -url is a mandatory parameter and takes fully qualified Forms URL.\n" +
                    "    -t is an optional parameter and takes the connection timeout value in milliseconds. Default timeout value is 60000 milliseconds.\n" +
                    "Eg: java -jar {0}.jar -url \"http://www.example.com:9001/forms/frmservlet?form=example&config=standaloneapp\" -t 10000"},

            {"FRM-92891", "Archive files will be downloaded in {0} directory"},

            {"FRM-92892", "Oracle Forms Standalone Application Launcher Version {0}"},

            {"FRM-92893", "Copyright(c) 2014, 2019, Oracle and/or its affiliates. All rights reserved."},

            {"FRM-92894", "Config parameters from server are:"},

            {"FRM-92895", "Downloading archive files to cache directory {0}"},

            {"FRM-92896", "Using cached archive file {0} from cache subdirectory {1}"},

            {"FRM-92897", "Downloading archive file {0} to cache subdirectory {1}"},

            {"FRM-92898", "No applet definition received from server"},

            {"FRM-99999", "Error {0} occurred. See the release notes file (relnotes) for information " +
                    "about this error."}
    };


    /**
     * Returns the static table itself, and the base class calls this when it builds its
     * key-to-message lookup. A new code therefore only needs a new two-element row in
     * sMessageStrings, with a key not already used.
     */
    @Override
    protected Object[][] getContents() {
        // Every call and every instance of this class get the same array object; no copy is made.
        return sMessageStrings;
    }
}
