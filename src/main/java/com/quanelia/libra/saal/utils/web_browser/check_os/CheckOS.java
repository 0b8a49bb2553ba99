/*
 * Decides whether the running operating system is certified for the embedded browser and, if not,
 * shows a warning wizard listing the certified systems and keeps the user's answer. Callers may
 * disable the warning with the fluent setter, then call ejecutar, then read the certification
 * flag, whether the wizard was shown and which answer was given; those readers return defaults
 * until ejecutar runs.
 */
package com.quanelia.libra.saal.utils.web_browser.check_os;

import com.quanelia.libra.saal.i18n.PreventExceptionResourceBundle;
import com.quanelia.libra.saal.jxbrowser.JxBrowserUtils;
import com.quanelia.libra.saal.ui.MensajeHtmlBuilder;
import com.quanelia.libra.saal.ui.wizards.WizardOSWarning;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.OSUtils;

public class CheckOS {

    private static final String CLASSNAME = "CheckOS";

    // i18n
    private PreventExceptionResourceBundle  bundle = PreventExceptionResourceBundle.getInstance();

    private boolean desactivarMensajeAdvertencia;
    
    private boolean certificado;

    private String respuestaUsuario;
    
    private boolean mensajeLanzado = Boolean.FALSE;
    
    private boolean jxBrowserCertificado;
    


    public CheckOS() {
        super();
    }

    public CheckOS setDesactivarMensajeAdvertencia(boolean desactivarMensajeAdvertencia) {
        this.desactivarMensajeAdvertencia = desactivarMensajeAdvertencia;
        return this;
    }

    public boolean isCertificado() {
        return certificado;
    }

    public boolean isMensajeLanzado() {
		return mensajeLanzado;
	}

	/**
	 * respuestaUsuario stays null unless the wizard ran, so all three answer queries return false
	 * when the system is certified or the warning is disabled.
	 */
	public boolean isRespuestaCancelar() {
		return "C".equals(respuestaUsuario);
	}

	public boolean isRespuestaIgnorar() {
		return "I".equals(respuestaUsuario);
	}

	public boolean isRespuestaAceptar() {
		return "S".equals(respuestaUsuario);
	}

	private void verificarOS() {
    	// Uses the JxBrowser rules when that browser is available, otherwise the legacy rules,
    	// which also accept Mac Darwin and Solaris.
    	certificado = JxBrowserUtils.isAvailable() ?   JxBrowserOsCertified.getInstance().isOsSupported() :  LegacyOSCertified.getInstance().isOsSupported();
    }
    
    private boolean isMostrarVentanaAdvertencia() {
        // Neither checker overrides the base Windows Server rule, which returns false, so this
        // clause keeps the warning from appearing on servers regardless of that result.
        return !certificado && !desactivarMensajeAdvertencia && !OSUtils.isWindowsServer();
    }

    private String getMensajeSOsCertificados() {
    	
    	return MensajeHtmlBuilder.newInstance()
				.addMensaje(OsCertified.getSOsCertificados()) 
				.build();
    	
    }

	public void ejecutar() {
	
		 LoggerUtils.log(2, CLASSNAME, "ejecutar", "Inicio proceso de comprobación Sistema Operativo Certificado");
                
		 // 1.Validar el Os en el que se esta ejecutando la app
		 verificarOS();
		 	 
		 // 2.Mostramos el mensaje advertencia si el OS no es certificado
		 if (isMostrarVentanaAdvertencia()) {
			 
			 LoggerUtils.log(2, CLASSNAME, "ejecutar", "Mostrar mensaje advertencia Sistema Operativo no Certificado");
					 
			 WizardOSWarning msgOsWarning = new WizardOSWarning().setDetalleOsCertificados(getMensajeSOsCertificados()) ; 
			 msgOsWarning.lanzarWizard();
			 respuestaUsuario = msgOsWarning.getRespuesta();
			 mensajeLanzado = Boolean.TRUE;
		 
		 } 
						
	}

}
