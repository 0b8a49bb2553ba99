/*
 * Reads the public IP as the forms server sees it. "/geoip.php" is appended to the base URL given
 * to the constructor, the page is fetched, and the REMOTE_ADDR entry is picked out of its
 * <br>-separated segments.
 */
package com.quanelia.libra.saal.utils.geoip.implement;

import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.geoip.template.TemplateGeoIP;

import java.io.FileNotFoundException;

public class GeoIPImplProxyGeoIp extends TemplateGeoIP {

    protected String CLASSNAME = "GeoIPImplProxyGeoIp";

    private static String RESOURCE = "geoip.php";

    public GeoIPImplProxyGeoIp(String url) {
        super(url);
    }

    @Override
    public String getPublicIp() throws FileNotFoundException {
        
        LoggerUtils.log(2, CLASSNAME, "getPublicIp", "");

        String publicIp = null;

        String resourceUrl = url + "/" + RESOURCE;

        final String data = extractDataResourceUrl(resourceUrl);

        String[] splitData = data.toUpperCase().trim().split("<BR>");

        if (splitData != null && splitData.length > 0) {
            for (String el : splitData) {
                if (el.indexOf("REMOTE_ADDR:") == 0) {
                    publicIp = el.replace("REMOTE_ADDR:", "").trim();
                    break;
                }
            }
        }

        return returnIpPublicOnlyIsValid(publicIp);

    }
}
