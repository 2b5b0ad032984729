package welvatro.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the printer documents: the body m_Document collects commands and text in call order,
 * and getDocumentData gives the whole job in the printer's language.
 */
public abstract class Document {

	/**
	 * ESC starts the language selection sent ahead of a job.
	 */
	public static final char ESC = 0x1B;
	public static final char EOT = 0x04;
	/**
	 * Every command line ends with CR LF.
	 */
	public static final byte[] EOL = { '\r', '\n' };

	/**
	 * What a set of parameters is applied to.
	 */
	public enum PrintingType {
		General, Barcode, Line
	}

	/**
	 * Nothing clears the body, so repeated getDocumentData calls give the same job.
	 */
	protected ByteArrayOutputStream m_Document = new ByteArrayOutputStream();

	/**
	 * Text goes out one byte per character (ISO-8859-1), as the printers' code pages expect.
	 */
	protected void addToDoc(ByteArrayOutputStream stream, String text) {
		addToDoc(stream, text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Only the low eight bits of value are written.
	 */
	protected void addToDoc(ByteArrayOutputStream stream, byte value) {
		stream.write(value);
	}

	protected void addToDoc(ByteArrayOutputStream stream, byte[] data) {
		stream.write(data, 0, data.length);
	}

	public abstract byte[] getDocumentData();
}
