/*
 * Resolves this machine's public IP address. getPublicIp first asks the forms server through
 * GeoIPImplProxyGeoIp. Only when that fails or yields nothing does it try the five alternative
 * resolvers, in an order shuffled anew on each call, stopping at the first one that returns an
 * address. getPublicIpFromAlternativeResolver picks each resolver by int id, and the
 * FileNotFoundException any of them throws is logged and turned into null, so null comes back when
 * every source fails.
 */
package com.quanelia.libra.saal.utils.geoip;

import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.StringUtils;
import com.quanelia.libra.saal.utils.geoip.implement.GeoIPImplBotWhatIsMyIpAddress;
import com.quanelia.libra.saal.utils.geoip.implement.GeoIPImplCheckIpAmazonWs;
import com.quanelia.libra.saal.utils.geoip.implement.GeoIPImplIPechoNet;
import com.quanelia.libra.saal.utils.geoip.implement.GeoIPImplIcanhazIP;
import com.quanelia.libra.saal.utils.geoip.implement.GeoIPImplProxyGeoIp;
import com.quanelia.libra.saal.utils.geoip.implement.GeoIPImplTrackIPNet;
import com.quanelia.libra.saal.utils.geoip.template.TemplateGeoIP;

import java.io.FileNotFoundException;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class GeoIPUtils {
    
    private static final String CLASSNAME = "GeoIPUtils";

    /**
     * Resolver ids: getPublicIp lists them for shuffling and getPublicIpFromAlternativeResolver
     * maps each to its implementation, so a new resolver needs a constant, an array entry and a
     * switch case.
     */
    private static final int BOT_WHAT_IS_MY_IP_COM = 1;
    private static final int CHEK_IP_AMAZON_WS = 2;
    private static final int ICANHAZ_IP = 3;
    private static final int IP_ECHO_NET = 4;
    private static final int TRACK_IP_NET = 5;

    /**
     * In-place Fisher-Yates shuffle: going from the last index down to 1, it swaps array[i] with a
     * random slot in 0..i. For length 5, i=4 draws from 0..4, then i=3 from 0..3, down to i=1.
     * Arrays of length 0 or 1 are left unchanged.
     */
    public static void shuffleArray(int[] array) {
        Random rnd = ThreadLocalRandom.current();
        for (int i = array.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int temp = array[index];
            array[index] = array[i];
            array[i] = temp;
        }
    }
    
    /**
     * An unknown id makes no request and returns null, and a resolver failure is logged and also
     * gives null.
     */
    private static String getPublicIpFromAlternativeResolver(int idResolver) {
        
        String publicIp = null;
        TemplateGeoIP geoIP = null;
        
        switch(idResolver) {
            case BOT_WHAT_IS_MY_IP_COM:
                geoIP = new GeoIPImplBotWhatIsMyIpAddress();
                break;
            case CHEK_IP_AMAZON_WS:
                geoIP = new GeoIPImplCheckIpAmazonWs();
                break;
            case ICANHAZ_IP:
                geoIP = new GeoIPImplIcanhazIP();
                break;
            case IP_ECHO_NET:
                geoIP = new GeoIPImplIPechoNet();
                break;
            case TRACK_IP_NET:
                geoIP = new GeoIPImplTrackIPNet();
                break;
            default:
                break;
        }
        
        if (geoIP != null) {
            try {
                publicIp = geoIP.getPublicIp();
            } catch (FileNotFoundException e) {
                LoggerUtils.log(4, CLASSNAME, "getPublicIpFromAlternativeResolver", "Método alternativo ha fallado.");
            }
        }
        return publicIp;
    }
    
    public static String getPublicIp(String serverFormsBaseUrl) {

        String publicIp = null;

        LoggerUtils.log(2, CLASSNAME, "getPublicIp", "INICIO");

        // Resolvedores alternativos
        int[] execAlternativeResolver = new int[]{BOT_WHAT_IS_MY_IP_COM, CHEK_IP_AMAZON_WS, ICANHAZ_IP, IP_ECHO_NET, TRACK_IP_NET};
        
        // Intentar obtener IP Pública a través de Servidor Forms
        shuffleArray(execAlternativeResolver);
        
        try {
            TemplateGeoIP geoIP = new GeoIPImplProxyGeoIp(serverFormsBaseUrl);
            publicIp = geoIP.getPublicIp();
        } catch (FileNotFoundException e) {
            LoggerUtils.log(2, CLASSNAME, "getPublicIp", 
                "Método por defecto ProxyGeoIp ha fallado. Utilizar servicios alternativos por secuencia");
        }

        // Alternatives run only when the proxy gave no address. The loop keeps the first non-empty
        // result; if all five fail, publicIp ends as the last resolver's null.
        if (StringUtils.isEmpty(publicIp)) {
            for (int i : execAlternativeResolver) {
                publicIp = getPublicIpFromAlternativeResolver(i);
                if (!StringUtils.isEmpty(publicIp)) {
                    break;
                }
            }
        }
        
        LoggerUtils.log(2, CLASSNAME, "getPublicIp", "IP Obtenida: " + publicIp);

        return publicIp;

    }

    public static void main(String[] args) {
         System.out.println("PublicIP: " + getPublicIp("https://forms.example"));
    }

}
