package com.sz.fspmobile.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * 줄 안의 \\uXXXX 표기를 문자로 바꿔 읽는 BufferedReader
 */
public class UnicodeHexBufferedReader extends BufferedReader {

	public UnicodeHexBufferedReader(Reader in) {
		super(in);
	}

	@Override
	public String readLine() throws IOException {
		String line = super.readLine();
		if (line == null || line.indexOf("\\u") < 0) {
			return line;
		}
		StringBuilder buf = new StringBuilder(line.length());
		int i = 0;
		while (i < line.length()) {
			char c = line.charAt(i);
			if (c == '\\' && i + 5 < line.length() && line.charAt(i + 1) == 'u') {
				try {
					buf.append((char) Integer.parseInt(line.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// 16진수가 아니면 그대로 둔다.
				}
			}
			buf.append(c);
			i++;
		}
		return buf.toString();
	}
}
