package com.quanelia.libra.saal.dns.txt.exceptions;

/**
 * <p>
 * Excepción de timeout.
 * </p>
 * 
 */
public class DnsTimeoutException extends Exception {

    /**
     * Serial Version ID.
     */
    private static final long serialVersionUID = 365062482524051816L;

    /**
     * Constructor de la excepción.
     * 
     * @param message Mensaje informativo con los detalles del error.
     * @param cause Causa del error.
     * @param enableSuppression Si las suppresions están habilitadas o no
     * @param writableStackTrace Si traza de stack es de escritura o no
     */
    public DnsTimeoutException(String message, Throwable cause, boolean enableSuppression,
        boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Constructor de la excepción.
     * 
     * @param cause Causa del error.
     */
    public DnsTimeoutException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor de la excepción.
     * 
     * @param message Mensaje informativo con los detalles del error.
     * @param cause Causa del error.
     */
    public DnsTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor de la excepción.
     * 
     * @param message Mensaje informativo con los detalles del error.
     */
    public DnsTimeoutException(String message) {
        super(message);
    }

    /**
     * Constructor base de la excepción.
     */
    public DnsTimeoutException() {
    }

}
