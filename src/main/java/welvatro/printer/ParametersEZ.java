package welvatro.printer;

/**
 * Easy Print parameters: the font of a field; an empty font takes the document's default.
 */
public class ParametersEZ extends Parameters {

	/**
	 * Starts as "" rather than null. writeText treats both as the document default.
	 */
	private String m_Font = "";

	public String getFont() {
		return m_Font;
	}

	public void setFont(String value) {
		this.m_Font = value;
	}
}
