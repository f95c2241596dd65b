// Stand-in for IBM's JLog (com.ibm.log), written from its callers in this project.
package com.ibm.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Appends each formatted event to the file, writing the formatter's header first when the file is new or empty.
 * Rotation is not implemented: setMaxFiles and setMaxFileSize are accepted and ignored.
 */
public class FileHandler implements LogEventListener {
	private static final String EOL = System.getProperty("line.separator");

	private final String name;
	private final File file;
	private LogEventFormatter formatter = new Formatter();
	private boolean addLineSeparator = true;

	public FileHandler(String name, String fileName) {
		this.name = name;
		this.file = new File(fileName);
	}

	/**
	 * addLineSeparator=true (default) ends every event with a line separator; false adds one only when the
	 * formatted text does not already end with a newline.
	 */
	public void setConfig(Properties props) {
		String value = props.getProperty("addLineSeparator");
		if (value != null)
			addLineSeparator = Boolean.parseBoolean(value.trim());
	}

	public void setFormatter(LogEventFormatter formatter) {
		this.formatter = formatter;
	}

	public void setMaxFiles(int maxFiles) {
	}

	public void setMaxFileSize(long maxFileSize) {
	}

	public synchronized void handleEvent(LogEvent event) {
		String text = formatter.format(event);
		boolean newFile = file.length() == 0;
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			if (newFile) {
				String header = formatter.getHeader();
				if (header != null)
					out.write(header);
			}
			out.write(text);
			if (addLineSeparator || !text.endsWith("\n"))
				out.write(EOL);
		} catch (IOException e) {
			System.err.println("FileHandler " + name + ": cannot write " + file + ": " + e);
		}
	}
}
