package com.ibm.tivoli.monitoring.agentFactory.customProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads a stream to EOF on its own thread and keeps its lines, for Proc.
 * A null stream gives no lines; a read error ends reading, keeping the lines read so far.
 */
class Reader extends Thread {
	private final InputStream in;
	private final Vector<String> data = new Vector<String>();

	public Reader(InputStream in) {
		this.in = in;
	}

	public void run() {
		if (in == null)
			return;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
			String line;
			while ((line = br.readLine()) != null)
				data.add(line);
		} catch (IOException e) {
		}
	}

	/** The lines read so far; never null. */
	public Vector<String> getData() {
		return data;
	}
}
