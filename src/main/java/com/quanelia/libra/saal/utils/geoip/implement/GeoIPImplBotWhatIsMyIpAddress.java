/*
 * Looks up the public IP from a fixed plain-text service. The inherited fetch returns the whole
 * body as one string, and the value is kept only if it validates as an IP address; otherwise the
 * result is null.
 */
package com.quanelia.libra.saal.utils.geoip.implement;

import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.geoip.template.TemplateGeoIP;

import java.io.FileNotFoundException;

public class GeoIPImplBotWhatIsMyIpAddress extends TemplateGeoIP {

    protected String CLASSNAME = "GeoIPImplBotWhatIsMyIpAddress";
    private static final String RESOURCE_URL = "http://bot.whatismyipaddress.com/";
    
    @Override
    public String getPublicIp() throws FileNotFoundException {
        LoggerUtils.log(2, CLASSNAME, "getPublicIp", "");
        return returnIpPublicOnlyIsValid(extractDataResourceUrl(RESOURCE_URL));
    }
        
}
