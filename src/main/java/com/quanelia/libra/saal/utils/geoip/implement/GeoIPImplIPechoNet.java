/*
 * Reads the public IP from a plain-text echo endpoint. Fetch failures propagate as
 * FileNotFoundException from the base class, and a body that isn't a valid IP address yields null.
 */
package com.quanelia.libra.saal.utils.geoip.implement;

import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.geoip.template.TemplateGeoIP;

import java.io.FileNotFoundException;

public class GeoIPImplIPechoNet extends TemplateGeoIP {
    
    protected String CLASSNAME = "GeoIPImplIPechoNet";

    private static final String RESOURCE_URL = "http://ipecho.net/plain/";
    
    @Override
    public String getPublicIp() throws FileNotFoundException {
        LoggerUtils.log(2, CLASSNAME, "getPublicIp", "");
        return returnIpPublicOnlyIsValid(extractDataResourceUrl(RESOURCE_URL));
    }
}
