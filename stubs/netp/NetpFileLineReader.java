/*
 * Stand-in for the file reader of the drawing library the project uses (not served by any
 * registry): reads a text file line by line.
 */
package netp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class NetpFileLineReader {
	String m_path;
	BufferedReader m_reader;

	public NetpFileLineReader(String path) {
		m_path = path;
	}

	/**
	 * False when the file can't be read.
	 */
	public boolean open() {
		try {
			m_reader = new BufferedReader(new FileReader(m_path));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Null at the end of the file.
	 */
	public String readNextLine() {
		try {
			return m_reader.readLine();
		} catch (IOException e) {
			return null;
		}
	}

	public void close() {
		try {
			m_reader.close();
		} catch (IOException e) {
		}
	}
}
