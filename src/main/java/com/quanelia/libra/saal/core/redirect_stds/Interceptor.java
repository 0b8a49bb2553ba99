package com.quanelia.libra.saal.core.redirect_stds;

import com.quanelia.libra.saal.utils.StringUtils;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Interceptor abstracta que se usa para interceptar la salida de los STDs. Una
 * vez interceptados, si procede, se envian al handler que implemente cada clase
 * hija.
 */
public abstract class Interceptor extends PrintStream {

    /**
     * Expresion regular para saber si la salida actual es una linea de Debug,
     * es decir, si empieza por una etiqueta del tipo [XXXX] (sin distinguir
     * mayusculas y minusculas).
     */
    private final static Pattern PATTERN = Pattern.compile("\\[\\w+\\]",
            Pattern.CASE_INSENSITIVE);

    /**
     * Constructor de la clase
     *
     * @param out OutputStream
     */
    public Interceptor(OutputStream out) {
        super(out, true);
    }

    /**
     * Metodo que implementa cada clase hija para redirigir el texto
     *
     * @param source texto a redirigir
     */
    abstract void redirect(String source);

    /**
     * Override del metodo PrintStream print que será llamado por el método
     * println para imprimir su contenido por consola. Para saber si procede, se
     * comprueba si es una línea de Debug de LIBRA. Si es una línea de DEBUG, se
     * imprime por consola, y si no lo es, se envía al sistema de trazas
     *
     * @param output el string output que será llamado por println
     */
    @Override
    public void print(String output) {
        if (StringUtils.isEmpty(output)) {
            // no traza si output está vacío
            return;
        } else {
            // eliminamos retorno de carro de inicio y final
            output = output.trim();
            // si sigue estando vacío, no escribe por consola
            if (StringUtils.isEmpty(output)) {
                return;
            }
        }

        Matcher m = PATTERN.matcher(output);
        if (m.lookingAt()) {
            // el string output comienza por una etiqueta [XXXX]
            super.print(output);
        } else {
            // si el string output no comienza por una etiqueta [XXXX], la
            // enviamos por nuestro sistema de trazas
            redirect(output);
        }
    }
}
