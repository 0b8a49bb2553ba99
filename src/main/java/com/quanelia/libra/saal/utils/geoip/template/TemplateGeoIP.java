/*
 * Base for the public-IP lookups. Each subclass implements getPublicIp by passing a URL to
 * extractDataResourceUrl and handing the body to returnIpPublicOnlyIsValid. extractDataResourceUrl
 * issues a GET through HttpClientUtils.doGet, joins the body lines, and reports any failure as
 * FileNotFoundException. returnIpPublicOnlyIsValid turns any non-IP text into null.
 */
package com.quanelia.libra.saal.utils.geoip.template;

import com.quanelia.libra.saal.http.apache_http_client.HttpClientUtils;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.StringUtils;
import com.quanelia.libra.saal.utils.ValidateIpUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.hc.core5.http.HttpEntity;

public abstract class TemplateGeoIP {

    protected String CLASSNAME = "TemplateGeoIP";

    public abstract String getPublicIp() throws FileNotFoundException;

    /**
     * Set only by the one-argument constructor. Subclasses built with the no-argument constructor
     * leave it null and use their own fixed URL.
     */
    protected String url;

    protected TemplateGeoIP() {
        
    }
    
    protected TemplateGeoIP(String url) {
        this.url = url;
    }

    /**
     * A null response and any exception during the request or read both become
     * FileNotFoundException carrying the URL, after the stack trace is logged.
     */
    protected String extractDataResourceUrl(String resourceUrl) throws FileNotFoundException {

        LoggerUtils.log(2, CLASSNAME, "extractDataResourceUrl", "Recurso búsqueda: " + resourceUrl);

        StringBuffer sbData = new StringBuffer();
        
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        
        HttpClientUtils.HttpClientUtilsResponse response = null;

        try {
            
            response = HttpClientUtils.doGet(resourceUrl, 6000,
                null, false);
            
            if (response == null) {
                throw new FileNotFoundException("URL: " + resourceUrl + " no responde.");
            }
            
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                LoggerUtils.log(0, CLASSNAME, "extractDataResourceUrl", "Línea extraida: " + line);
                sbData.append(line);
            }
            
        } catch (Exception ex) {
            LoggerUtils.log(4, CLASSNAME, "extractDataResourceUrl", StringUtils.exceptionStackTraceToString(ex));
            throw new FileNotFoundException("URL: " + resourceUrl + " no responde.");
        } finally {
            
            // Each close has its own try, so one failing close neither skips the others nor
            // replaces the returned body or the thrown exception.
            if (response != null) {
                try {
                    response.close();
                } catch (IOException ex) {
                }
            }
            
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException ex) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
        }
        return sbData.toString();
    }

    /**
     * Callers get either the unchanged input, when ValidateIpUtils accepts it, or null, including
     * when the input is null.
     */
    protected String returnIpPublicOnlyIsValid(String checkIp) {
        return (checkIp != null && ValidateIpUtils.isIpAddress(checkIp)) ? checkIp : null;
    }
}
