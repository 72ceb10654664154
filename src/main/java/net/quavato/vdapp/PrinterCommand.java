package net.quavato.vdapp;

import java.io.UnsupportedEncodingException;

/**
 * Comandos ESC/POS para la impresora de tickets.
 */
public class PrinterCommand {

	/**
	 * Bytes para imprimir un texto: tabla de caracteres (ESC t), ancho y alto del caracter
	 * (GS !, w y h de 0 a 7 = x1 a x8), fuente (ESC M: 0 = A, 1 = B, 2 = C) y el texto en el charset
	 * pedido. null si el texto esta vacio o el charset no existe.
	 */
	public static byte[] POS_Print_Text(String text, String charset, int codepage, int w, int h, int font) {
		if (text == null || text.isEmpty()) return null;
		try {
			// An unknown charset name throws UnsupportedEncodingException, and the method returns
			// null.
			byte[] data = text.getBytes(charset);
			// Width goes in the high nibble and height in the low, e.g. w=1, h=1 gives 0x11,
			// double width and height.
			byte[] cmd = {0x1B, 0x74, (byte) codepage, 0x1D, 0x21, (byte) ((w << 4) | h), 0x1B, 0x4D, (byte) font};
			byte[] out = new byte[cmd.length + data.length];
			System.arraycopy(cmd, 0, out, 0, cmd.length);
			// The text follows the commands so they apply to it.
			System.arraycopy(data, 0, out, cmd.length, data.length);
			return out;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
