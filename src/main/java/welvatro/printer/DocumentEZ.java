package welvatro.printer;

import java.io.ByteArrayOutputStream;

/**
 * An Easy Print job: ESC "EZ" selects the language, "{PRINT:" opens the job, each text is one
 * field "@row,col:FONT|text|", and "}" closes the job.
 */
public class DocumentEZ extends Document {

	private String m_DefaultFont;

	public DocumentEZ(String defaultFont) {
		this.m_DefaultFont = defaultFont;
	}

	public void writeText(String text, int row, int col, ParametersEZ parameters) {
		String font = parameters.getFont();
		// A null or empty font falls back to the document default.
		if (font == null || font.equals(""))
			font = m_DefaultFont;
		// Text goes between the bars as is, so it must not contain '|'. Row 10, column 20 gives
		// "@10,20:<font>|Hola|".
		addToDoc(m_Document, String.format("@%d,%d:%s|%s|", row, col, font, text));
		addToDoc(m_Document, EOL);
	}

	@Override
	public byte[] getDocumentData() {
		// A new stream each call leaves m_Document as it was, so the job can be built again.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		addToDoc(b, (byte) ESC);
		addToDoc(b, "EZ");
		addToDoc(b, "{PRINT:");
		addToDoc(b, EOL);
		addToDoc(b, m_Document.toByteArray());
		addToDoc(b, "}");
		addToDoc(b, EOL);
		return b.toByteArray();
	}
}
