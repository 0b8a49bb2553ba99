/*
 * Holds the currently selected client version profile and exposes its values through static
 * getters, keyed by a WLS version string. A synchronized map is filled once with the single known
 * profile, and the default profile is selected when the class loads. setWlsVersion then swaps in
 * either that known profile or one derived from the given string. The selected profile supplies
 * the User-Agent header for server requests. injectWlsVersion can copy it by reflection into
 * static fields of oracle.forms.engine.Version, and it reads whatever setWlsVersion last selected,
 * so it must run after that call.
 */
package com.quanelia.libra.saal.oracle.forms.engine;

import com.quanelia.libra.saal.oracle.bali.share.util.IntegerUtils;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.StringUtils;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Version {


    /**
     * Prefix for the launcher identification. ClientVersion appends the three-digit version, so
     * the default profile yields "Oracle Forms Standalone Launcher 14.1.2", which is then sent as
     * the User-Agent.
     */
    private static final String STANDALONE_LAUNCHER_STRING = "Oracle Forms Standalone Launcher ";
    /**
     * Query parameter name that getServerUrl adds to every URL it builds, always with the value 1.
     */
    private static final String STANDALONEAPP = "standaloneapp";


    /**
     * The client values below are exactly what ClientVersionBuilder.setWlsVersion would derive
     * from this string. The one difference is that the profile built from them is not flagged for
     * injection.
     */
    private static final String WLS_VERSION_STRING_14_1_2_0_0 = "14.1.2.0.0";
    private static final String CLIENT_VERSION_STRING_14_1_2_0_0 = "14.1.2.0";
    private static final String CLIENT_VERSION_STRING_3DIGIT_14_1_2_0_0 = "14.1.2";
    /**
     * Equals the WLS string with its dots removed: "14.1.2.0.0" becomes 141200, the same rule the
     * builder applies to unknown versions.
     */
    private static final Integer CLIENT_VERSION_INTEGER_14_1_2_0_0 = 141200;
    private static final String LIBRASAA_VERSION_STRING_14_1_2_0_0 = "librasaa_141200";


    /**
     * Key of the profile selected at class load. It must be a key of the map, or clientVersion
     * starts as null and every getter throws NullPointerException.
     */
    public static final String WLS_VERSION_STRING_DEFECTO = WLS_VERSION_STRING_14_1_2_0_0;



    static Map<String, ClientVersion> MAP_WLS_VERSION_CLIENT_VERSION;
    static {

        Map<String, ClientVersion> tmpWlsClientVersion = new HashMap<>();

        // Only known profile. Because its inject flag is false, injectWlsVersion does nothing
        // while this profile is selected.
        tmpWlsClientVersion.put(WLS_VERSION_STRING_14_1_2_0_0,
                ClientVersionBuilder.newInstance()
                .setClientVersionString(CLIENT_VERSION_STRING_14_1_2_0_0)
                .setClientVersionInteger(CLIENT_VERSION_INTEGER_14_1_2_0_0)
                .setClientVersionTreeDigitVersion(CLIENT_VERSION_STRING_3DIGIT_14_1_2_0_0)
                .setLibrasaVersionString(LIBRASAA_VERSION_STRING_14_1_2_0_0)
                .setInjectWlsVersion(false)
                .build());

        MAP_WLS_VERSION_CLIENT_VERSION = Collections.synchronizedMap(tmpWlsClientVersion);
    }


    /**
     * Runs after the static block because static initializers execute in textual order. Moved
     * above it, the map would still be null here.
     */
    private static ClientVersion clientVersion = MAP_WLS_VERSION_CLIENT_VERSION.get(WLS_VERSION_STRING_DEFECTO);

    public static Integer getInteger() {
        return IntegerUtils.getInteger(clientVersion.getClientVersionInteger());
    }

    public static String getString() {
        return clientVersion.getClientVersionString();
    }

    public static String getThreeDigitVersion() {
        return clientVersion.getClientVersionTreeDigitVersion();
    }

    /**
     * Rebuilt on every call from the selected profile's three-digit version.
     */
    public static String getStandloneLauncherString() {
        return clientVersion.getStandloneLauncherString();
    }

    public static String getLibrasaaVersionString() {
        return clientVersion.getLibrasaVersionString();
    }

    /**
     * A key found in the map reuses that shared profile. Any other string is parsed into a new
     * profile that is flagged for injection. A null argument fails containsKey, then throws
     * NullPointerException inside the builder.
     */
    public static void setWlsVersion(String wlsVersion) {

        if (MAP_WLS_VERSION_CLIENT_VERSION.containsKey(wlsVersion)) {
            clientVersion = MAP_WLS_VERSION_CLIENT_VERSION.get(wlsVersion);
        } else {
            clientVersion = ClientVersionBuilder.newInstance().setWlsVersion(wlsVersion).build();
        }
        LoggerUtils.log(0, "Version", "setWlsVersion", clientVersion.toString());
    }

    /**
     * Parses baseURL twice. The first parse only reads its query, to choose the separator, and the
     * second parse is the result. The URISyntaxException and MalformedURLException from either
     * parse propagate to the caller.
     */
    public static URL getServerUrl(String baseURL, String baseQueryParams) throws MalformedURLException, URISyntaxException {

        URL serverUrl = new URI(baseURL).toURL();
        String queryParams = serverUrl.getQuery();

        queryParams = queryParams != null && !queryParams.isEmpty() ? "&" : "?";
        queryParams = queryParams.concat(STANDALONEAPP + "=1");

        if (!StringUtils.isEmpty(baseQueryParams)) {
            queryParams = queryParams.concat("&" + baseQueryParams);
        }

        serverUrl = new URI(baseURL + queryParams).toURL();

        return serverUrl;
    }

    /**
     * Returns a new map on each call, so a caller may modify it without affecting later calls.
     */
    public static HashMap<String, String> getAppletParamsFromServerHeaders() {

        HashMap<String, String> headers = new HashMap<>();

        headers.put("User-Agent", getStandloneLauncherString());
        headers.put("Accept", "text/*");
        headers.put("Accept-Encoding", "gzip");

        return headers;
    }

    /**
     * Acts only when the selected profile came from setWlsVersion with an unmapped string, since
     * only that path sets the flag.
     */
    public static void injectWlsVersion() {

        if (clientVersion.isInjectWlsVersion()) {
            LoggerUtils.log(0, "Version", "injectWlsVersion", "Se procede a inyectar las versiones del WLS");
            Field field = null;
            try {
                // Passing null to field.set only works for static fields. Each field is located,
                // opened and written before the next one.
                field = oracle.forms.engine.Version.class.getDeclaredField("_clientVersionInteger");
                field.setAccessible(true);
                field.set(null, clientVersion.getClientVersionInteger());

                field = oracle.forms.engine.Version.class.getDeclaredField("_clientVersionString");
                field.setAccessible(true);
                field.set(null, clientVersion.getClientVersionString());

                field = oracle.forms.engine.Version.class.getDeclaredField("_clientVersionStringThreeDigit");
                field.setAccessible(true);
                field.set(null, clientVersion.getClientVersionTreeDigitVersion());

            } catch (Exception ex) {
                // Fields written before the failure keep their new values, and the failing field
                // and any after it keep their old ones.
                LoggerUtils.log(0, "Version", "injectWlsVersion",
                        "Error al inyectar el valor de la versión de WLS. Traza:\n" + StringUtils.exceptionStackTraceToString(ex));
            }
        } else {
            LoggerUtils.log(0, "Version", "injectWlsVersion", "Se ignora el proceso de inyectar valores del WLS");
        }
    }

    /**
     * Mutable value holder. Instances are created only in ClientVersionBuilder.build, and in this
     * class nothing changes them afterwards.
     */
    private static class ClientVersion {

        private String clientVersionString;
        private String clientVersionTreeDigitVersion;
        private Integer clientVersionInteger;
        private String librasaVersionString;
        private boolean injectWlsVersion;

        public ClientVersion() {
            super();
        }

        public String getClientVersionString() {
            return clientVersionString;
        }

        public void setClientVersionString(String aClientVersionString) {
            this.clientVersionString = aClientVersionString;
        }

        public String getClientVersionTreeDigitVersion() {
            return clientVersionTreeDigitVersion;
        }

        public void setClientVersionTreeDigitVersion(String aClientVersionTreeDigitVersion) {
            this.clientVersionTreeDigitVersion = aClientVersionTreeDigitVersion;
        }

        public Integer getClientVersionInteger() {
            return clientVersionInteger;
        }

        public void setClientVersionInteger(Integer aClientVersionInteger) {
            this.clientVersionInteger = aClientVersionInteger;
        }

        public String getLibrasaVersionString() {
            return librasaVersionString;
        }

        public void setLibrasaVersionString(String aLibrasaVersionString) {
            this.librasaVersionString = aLibrasaVersionString;
        }

        public boolean isInjectWlsVersion() {
            return injectWlsVersion;
        }

        public void setInjectWlsVersion(boolean aInjectWlsVersion) {
            this.injectWlsVersion = aInjectWlsVersion;
        }

        /**
         * If the three-digit version is null, the result ends in the text "null".
         */
        public String getStandloneLauncherString() {
            return STANDALONE_LAUNCHER_STRING + this.clientVersionTreeDigitVersion;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("ClientVersion{");
            sb.append("clientVersionString: " + this.clientVersionString);
            sb.append(", clientVersionInteger: " + this.clientVersionInteger);
            sb.append(", clientVersionTreeDigitVersion: " + this.clientVersionTreeDigitVersion);
            sb.append(", librasaVersionString: " + this.librasaVersionString);
            sb.append(", injectWlsVersion: " + this.injectWlsVersion);
            sb.append("}");

            return sb.toString();
        }

    }

    /**
     * Accumulates the five values. build copies them into a new ClientVersion, so one builder can
     * produce several independent instances.
     */
    private static class ClientVersionBuilder {

        private String clientVersionString;
        private String clientVersionTreeDigitVersion;
        private Integer clientVersionInteger;
        private String librasaVersionString;
        private boolean injectWlsVersion;

        public ClientVersionBuilder() {}

        public static ClientVersionBuilder newInstance() {

            return new ClientVersionBuilder();
        }

        public ClientVersionBuilder setClientVersionString(String clientVersionString) {
            this.clientVersionString = clientVersionString;
            return this;
        }

        public ClientVersionBuilder setClientVersionTreeDigitVersion(String clientVersionTreeDigitVersion) {
            this.clientVersionTreeDigitVersion = clientVersionTreeDigitVersion;
            return this;
        }

        public ClientVersionBuilder setClientVersionInteger(Integer clientVersionInteger) {
            this.clientVersionInteger = clientVersionInteger;
            return this;
        }

        public ClientVersionBuilder setLibrasaVersionString(String librasaVersionString) {
            this.librasaVersionString = librasaVersionString;
            return this;
        }

        public ClientVersionBuilder setInjectWlsVersion(boolean injectWlsVersion) {
            this.injectWlsVersion = injectWlsVersion;
            return this;
        }

        public ClientVersionBuilder setWlsVersion(String wlsVersion) {

            int pos = wlsVersion.lastIndexOf(".");
            this.clientVersionString = wlsVersion.substring(0, pos);
            this.clientVersionInteger = Integer.valueOf(wlsVersion.replace(".", ""));
            pos = this.clientVersionString.lastIndexOf(".");
            this.clientVersionTreeDigitVersion = this.clientVersionString.substring(0, pos);
            // Fixed to the 14.1.2 value whatever the input version.
            this.librasaVersionString = LIBRASAA_VERSION_STRING_14_1_2_0_0;
            this.injectWlsVersion = true;
            return this;
        }

        public ClientVersion build() {

            ClientVersion build = new ClientVersion();

            build.setClientVersionString(this.clientVersionString);
            build.setClientVersionInteger(this.clientVersionInteger);
            build.setClientVersionTreeDigitVersion(this.clientVersionTreeDigitVersion);
            build.setLibrasaVersionString(this.librasaVersionString);
            build.setInjectWlsVersion(this.injectWlsVersion);

            return build;
        }
    }

}
