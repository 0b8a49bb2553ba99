package com.quanelia.libra.saal.core.redirect_stds;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * OutputStream decorador que limita el tamaño total de los datos escritos por debajo de maxBytes.
 * 
 * Cuando se intentaría superar el tamaño máximo disponible, se escribe un mensaje explicativo 
 * en el stream decorado y se descartan todos los datos posteriores.
 * 
 */
public class LimitedOutputStream extends FilterOutputStream {

	/** Tamaño máximo permitido en bytes */
	private final long maxBytes;
	/** Bytes ya escritos por este OutputStream */
	private long bytesEscritos;
	/** Si ya se alcanzó el tamaño máximo, se descarta todo dato posterior. */
	private boolean limiteAlcanzado;

	/**
	 * bytesEscritos starts at zero, so maxBytes bounds only the data that passes through this
	 * wrapper, not what the wrapped stream already held.
	 */
	public LimitedOutputStream(OutputStream out, long maxBytes) {
		super(out);
		this.maxBytes = maxBytes;
	}

	/**
	 * Every write is synchronized so the space check and the counter update happen as one step for
	 * concurrent writers.
	 */
	@Override
	public synchronized void write(int b) throws IOException {
		if (hayEspacio(1)) {
			out.write(b);
			bytesEscritos++;
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		if (hayEspacio(len)) {
			out.write(b, off, len);
			bytesEscritos += len;
		}
	}

	@Override
	public synchronized void flush() throws IOException {
		out.flush();
	}

	/**
	 * Comprueba si caben len bytes más dentro de maxBytes.
	 * Si no caben, escribe un aviso final y marca el límite como alcanzado.
	 *
	 * @param len número de bytes que se pretenden escribir.
	 * @return true si hay espacio, false si se ha alcanzado el límite
	 * @throws IOException si ocurre un error al escribir el aviso de agotamiento
	 */
	private boolean hayEspacio(int len) throws IOException {
		if (limiteAlcanzado) {
			return false;
		}
		// A write that does not fit is dropped whole, never cut. With maxBytes 100 and 95 written,
		// a 10-byte write is discarded even though 5 bytes remained.
		if (bytesEscritos + len <= maxBytes) {
			return true;
		}

		// The flag is set before writing the notice, so the notice is written only once and later
		// writes return at once. The notice is not counted and can take the output past maxBytes.
		limiteAlcanzado = true;
		String fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
		String aviso = System.lineSeparator()
				+ "[SEVERE] " + fecha
				+ " Alcanzado el tamaño máximo del fichero de log (" + maxBytes
				+ " bytes). Se descartan las siguientes trazas." + System.lineSeparator();
		out.write(aviso.getBytes(StandardCharsets.UTF_8));
		out.flush();
		return false;
	}

}
