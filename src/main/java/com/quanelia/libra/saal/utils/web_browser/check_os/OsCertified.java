package com.quanelia.libra.saal.utils.web_browser.check_os;

import com.quanelia.libra.saal.utils.OSUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Clase usada para validar que el S.O sea certificado para el browser
 */
public abstract class OsCertified { 

    private static final String CLASSNAME = "OsCertified";
        
    // Enlace a los requerimientos del sistema
    protected  String URL_SYTEM_REQUIRIMENTS = "https://www.vendor.example/descargas/";
    
    // Version minima certificada de Ubuntu para ejecutar el navegador incrustado
    protected String LINUX_UBUNTU_VERSION_MINIMUM = "20.04";
    // Version minima certificada de Debian para ejecutar el navegador incrustado
    protected String LINUX_DEBIAN_VERSION_MINIMUM = "10";
    // Version minima certificada de Fedora para ejecutar el navegador incrustado
    protected String LINUX_FEDORA_VERSION_MINIMUM = "38";
    // Version minima certificada de OpenSuse para ejecutar el navegador incrustado
    protected String LINUX_OPENSUSE_VERSION_MINIMUM = "15.5";
    // Version minima certificada de Enterprise Linux para ejecutar el navegador incrustado
    protected  String ENTERPRISE_LINUX_VERSION_MINIMUM = "8"; 
    
    // Version minima LTS de Ubuntu certificada
    protected  String MSG_LINUX_UBUNTU_VERSION_MINIMUM = "20.04";
    // Version minima certificada de Debian para ejecutar el navegador incrustado
    protected String MSG_LINUX_DEBIAN_VERSION_MINIMUM = "10";
    // Version minima certificada de Fedora para ejecutar el navegador incrustado
    protected String MSG_LINUX_FEDORA_VERSION_MINIMUM = "38";
    // Version minima certificada de OpenSuse para ejecutar el navegador incrustado
    protected String MSG_LINUX_OPENSUSE_VERSION_MINIMUM = "15.5";
    // Version minima certificada de Enterprise Linux para ejecutar el navegador incrustado
    protected String MSG_ENTERPRISE_LINUX_VERSION_MINIMUM = "8"; 

    /**
     * These HTML fragments only feed the warning table. They are not tied to the minimum-version
     * fields, so changing a minimum does not update the listed versions.
     */
    private static final String HEADER_LINUX_CERTIFICADOS = "<div><strong>Linux (64-bit)</strong></div>";
    private static final String HEADER_WINDOWS_CERTIFICADOS = "<div><strong>Windows (32-bit & 64-bit)</strong></div>";
    private static final String HEADER_MACOS_CERTIFICADOS = "<div><strong>MacOS (64-bit)</strong></div>";
    private static final String LINUX_CERTIFICADOS   =   "<ul>" +
    "<li>Ubuntu [20.04, 22.04, 24.04]</li>" +
    "<li>Oracle Enterprise Linux (8,9)</li>" +              
    "<li>RedHat Enterprise Linux (8,9)</li>" + 
    "</ul>";
    private static final String WINDOWS_CERTIFICADOS = "<ul>" +
    "<li>Windows 11</li>" +
    "<li>Windows 10</li>" +
    "</ul>";
    private static final String MACOS_CERTIFICADOS =  "<ul>" +
    "<li>macOS: OS X Sequoia (15)</li>" + 
    "<li>macOS: OS X Sonoma (14)</li>" + 
    "<li>macOS: OS X Ventura (13)</li>" + 
    "<li>macOS: OS X Monterey (12)</li>" + 
    "<li>macOS: OS X Big Sur (11)</li>" +
    "</ul>";
    
    /*
     * Metodo que verifica si la distribución de Linux es Red Hat
     * Dar salida a:
     * 3.10.0-1160.88.1.el7.x86_64  - CentOS 7
     * 4.18.0-553.16.1.el8_10.aarch64 - RHEL  
     *  5.14.0-284.30.1.el9_2.x86_64  -  Oracle Linux, RHEL
     */
    protected boolean isLinuxRedHatDistribution() {
        String osVersion = System.getProperty("os.version");
        
        // This finds ".el" followed by any digits anywhere in os.version. For example,
        // "4.18.0-553.16.1.el8_10.aarch64" matches at ".el8". Zero digits also match.
        Pattern p = Pattern.compile(".*?\\.el\\d*");
        Matcher m = p.matcher(osVersion);
        
        return m.find();
    }
    
    /**
     * Compara versiones numéricas por partes: "10" es mayor que "8" y "9.13" menor que "10".
     *
     * @return negativo, cero o positivo si version es menor, igual o mayor que minimo
     */
    protected static int compararVersiones(String version, String minimo) {
        String[] partesVersion = version.split("\\.");
        String[] partesMinimo = minimo.split("\\.");
        for (int i = 0; i < Math.max(partesVersion.length, partesMinimo.length); i++) {
            long parteVersion = i < partesVersion.length ? Long.parseLong(partesVersion[i]) : 0;
            long parteMinimo = i < partesMinimo.length ? Long.parseLong(partesMinimo[i]) : 0;
            if (parteVersion != parteMinimo) {
                return Long.compare(parteVersion, parteMinimo);
            }
        }
        return 0;
    }

    /**
     * Metodo abstracto que determina si la version de la distribución Linux es compatible con jxBrowser
     *
     * @return boolean
     */
    protected abstract boolean checkLinuxDestributionVersionCompatibility(String platformName, String version);

    /**
     * Metodo que determina si la distribución de Linux es certificada
     *
     * @return boolean
     */
    protected boolean isLinuxDistributionSupported() {
        // The result is false unless a version is found in the platform name.
        boolean soportado = false;
        
    	// obtener la información sobre el sistema operativo actual
        OSUtils os = OSUtils.getOs();
        
        String platformName = os.getPlatformName();
        
        // Expresion regular para obtener la version, con o sin puntos (Debian "12", Ubuntu "22.04")
        Pattern pattern = Pattern.compile("(?!\\.)(\\d+(\\.\\d+)*)(?![\\d\\.])");

        // Buscar el patrón en platformName
        Matcher matcher = pattern.matcher(platformName);
        
        // Encontrar una coincidencia
        boolean matchFound = matcher.find();
        
        // Verificar la versión de la distribución Linux
        if (matchFound) {
            String version = matcher.group(1);
            
            soportado = checkLinuxDestributionVersionCompatibility(platformName, version );
        } 
        
        return soportado;
    }
    
    /**
     * Metodo abstracto para determinar si la version de MacOs es soportada
     *
     * @return boolean
     */
    protected abstract boolean isMacOsSupported();
    
    /**
     * Metodo abstracto para determinar si la version de MacOs Darwin es soportada
     *
     * @return boolean
     */
    protected abstract boolean isMacDarwinSupported();
    
    /**
     * Metodo abstracto para determinar si la version de Solaris es soportada
     *
     * @return boolean
     */
    protected abstract boolean isSolarisSupported();
    
    /**
     * Metodo  abstracto para determinar si la version de Windows Desktop es soportada
     *
     * @return boolean
     */
    protected abstract boolean isWindowsDesktopSupported();

    /**
     * Metodo  para determinar si la version de Windows Server es soportada
     *
     * @return boolean
     */
   protected boolean isWindowsServerSupported() {
    // Neither subclass overrides this, so Windows Server is never certified.
    return false;  
       
   }
    
    /*
     * Metodo que devuelve el link de los requisitos del sistema 
     */
    public String getUrlSystemRequiriments() {
    	// The JxBrowser subclass overrides this but returns the same field.
    	return URL_SYTEM_REQUIRIMENTS;
    }
    
    /**
     * Metodo principal
     * @return boolean
     */
    public boolean isOsSupported() {
        // The order matters: desktop Windows is tested before Server, Mac before Darwin, and Unix
        // last. Any other OS stays false.
        boolean soportado = false;
       	
    	// + determinar si el sistema operativo actual es de tipo Windows
        // + determinar si el sistema operativo actual es de tipo Mac
        if ( OSUtils.isWindowsDesktop() ) {
        	soportado = isWindowsDesktopSupported();
        } else if (  OSUtils.isWindowsServer() )  {
        	soportado = isWindowsServerSupported();
        } else if( OSUtils.isMac()  ) {
            soportado = isMacOsSupported();
        } else if( OSUtils.isMacDarwin()  ) {
            soportado = isMacDarwinSupported();
        } else if( OSUtils.isUnix()  ) {
            // + determinar si el sistema operativo actual es de tipo linux
            soportado = isLinuxDistributionSupported();
        }

        return soportado;
    }
    
    /**
     * Metodo que devuelve los SO certificados
     *
     * @return String
     */  
    public static String getSOsCertificados() {
    	
    	// This is static, so it ignores the instance's rules and minimum fields. The header row
    	// and the content row must keep the same column order: Windows, MacOS, Linux.
    	StringBuffer sbOsCertificados = new StringBuffer();
    	
    	sbOsCertificados.append("<table>");
    	sbOsCertificados.append("<tr>" +
    								"<th>" + HEADER_WINDOWS_CERTIFICADOS + "</th>" +
									"<th>" + HEADER_MACOS_CERTIFICADOS + "</th>" +
									"<th>" + HEADER_LINUX_CERTIFICADOS + "</th>" +
    							"</tr>");
    	sbOsCertificados.append("<tr>" +
    								"<td>" + WINDOWS_CERTIFICADOS + "</td>" +
									"<td>" + MACOS_CERTIFICADOS + "</td>" +
									"<td>" + LINUX_CERTIFICADOS + "</td>" +
    							"</tr>");
    	sbOsCertificados.append("</table>");

    	return sbOsCertificados.toString()  ;
    }
    
    /**
     * Builds "name[platform] version(arch)". A null version or arch is left out, but a null
     * platform name appears as "[null]" because of string concatenation.
     */
    public String getOsName() {
    	OSUtils os = OSUtils.getOs();
    	
        StringBuffer  sb = new StringBuffer();
        sb.append(os.getName());
        
        sb.append("["+os.getPlatformName()+"]");
        
        if (os.getVersion() != null) {
            sb.append(" "+os.getVersion());
        }
        
        if (os.getArch() != null) {
            sb.append("("+os.getArch()+")");
        }
        
        return sb.toString();        
    }

   
}
