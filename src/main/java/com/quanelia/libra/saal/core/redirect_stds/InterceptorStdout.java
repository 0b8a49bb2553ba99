package com.quanelia.libra.saal.core.redirect_stds;

import com.quanelia.libra.saal.utils.LoggerUtils;

import java.io.OutputStream;

/**
 * Interceptor de salida de STD_OUT. Una vez interceptados, si procede, se envian
 * al handler de mensajes debug de la aplicacion
 */
public class InterceptorStdout extends Interceptor {

     /**
     * Constructor de la clase
     *
     * @param out OutputStream
     */
    public InterceptorStdout (OutputStream out) {
        super(out);
    }

    /**
     * Método para redirigir las trazas al sistema de salida de debug
     *
     * @param arg texto a imprimir
     */
    @Override
    void redirect(String arg) {
        // llamada a logger que redirige al sistema de trazas
        LoggerUtils.redirectLog(2, arg);
    }
}
