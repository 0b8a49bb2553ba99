/*
 * Gets the public IP from a fixed check-IP endpoint that answers in plain text. The fetched body
 * goes through the base class's IP validation, so anything that isn't an address becomes null.
 */
package com.quanelia.libra.saal.utils.geoip.implement;

import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.geoip.template.TemplateGeoIP;

import java.io.FileNotFoundException;

public class GeoIPImplCheckIpAmazonWs extends TemplateGeoIP {

    protected String CLASSNAME = "GeoIPImplCheckIpAmazonWs";

    private static final String RESOURCE_URL = "http://checkip.amazonaws.com/";
    
    @Override
    public String getPublicIp() throws FileNotFoundException {
        LoggerUtils.log(2, CLASSNAME, "getPublicIp", "");
        return returnIpPublicOnlyIsValid(extractDataResourceUrl(RESOURCE_URL));
    }
    
}
