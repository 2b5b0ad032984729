package welvatro.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A link to a printer: open it, write jobs and queries, read the printer's answers, close it.
 * Subclasses open the streams.
 */
public abstract class ConnectionBase {

	protected InputStream m_Input;
	protected OutputStream m_Output;
	/**
	 * Set to end a pending read early; open clears it.
	 */
	private boolean m_IsClosing = false;

	public abstract void open() throws IOException;

	public abstract void close();

	public void setIsClosing(boolean value) {
		this.m_IsClosing = value;
	}

	public void write(byte[] data) {
		try {
			m_Output.write(data);
			m_Output.flush();
		} catch (IOException e) {
			// Becomes unchecked so callers need no throws clause; their catch of Exception still
			// sees it.
			throw new IllegalStateException("Unable to write to the printer: " + e.getMessage(), e);
		}
	}

	public void write(String text) {
		// One byte per character; characters outside ISO-8859-1 are sent as '?'.
		write(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Drops whatever the printer sent before.
	 */
	public void clearReadBuffer() throws IOException {
		// Loops because more bytes may arrive while skipping.
		while (m_Input.available() > 0) {
			m_Input.skip(m_Input.available());
		}
	}

	/**
	 * Reads what the printer sends until the text ends with terminator (when it is not empty), no
	 * byte arrives for timeoutMs, or the connection is being closed.
	 */
	public String read(String terminator, int timeoutMs) throws IOException {
		StringBuilder text = new StringBuilder();
		long last = System.currentTimeMillis();
		// The timeout counts from the last byte received, so with a 500 ms timeout, a printer
		// sending every 100 ms keeps the read going.
		while (!m_IsClosing && System.currentTimeMillis() - last < timeoutMs) {
			if (m_Input.available() > 0) {
				byte[] buffer = new byte[m_Input.available()];
				int read = m_Input.read(buffer);
				text.append(new String(buffer, 0, read, StandardCharsets.ISO_8859_1));
				// The whole text is checked, so a terminator split across two chunks still
				// matches.
				if (!terminator.equals("") && text.toString().endsWith(terminator))
					break;
				last = System.currentTimeMillis();
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupt returns what has arrived so far.
					break;
				}
			}
		}
		return text.toString();
	}
}
