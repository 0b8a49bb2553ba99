/*
 * Spain-Spanish bundle that inherits every Spanish message unchanged from ErrorMessageBundle_es.
 */
package com.quanelia.libra.saal.oracle.forms.engine;

public class ErrorMessageBundle_es_ES extends ErrorMessageBundle_es {

}
