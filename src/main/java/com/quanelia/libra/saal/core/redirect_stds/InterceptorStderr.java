package com.quanelia.libra.saal.core.redirect_stds;

import com.quanelia.libra.saal.utils.LoggerUtils;

import java.io.OutputStream;

/**
 * Interceptor de salida de STD_ERR. Una vez interceptados, si procede, se envian
 * al handler de errores de la aplicacion
 */
public class InterceptorStderr extends Interceptor {
    /**
     * Constructor de la clase
     *
     * @param out OutputStream
     */
    public InterceptorStderr (OutputStream out) {
        super(out);
    }

    /**
     * Método para redirigir las trazas al sistema de salida de errores
     *
     * @param arg texto a imprimir
     */
    @Override
    void redirect(String arg) {
        // llamada a logger que redirige al sistema de trazas de errores
        LoggerUtils.redirectLog(4, arg);
    }
}
