package com.priretec.fido.model;

/** A stored document: its text content, as read from or written to a file. */
public class SecureDocument {
	private String content;

	public static SecureDocument parse(String content) {
		SecureDocument doc = new SecureDocument();
		doc.setContent(content);
		return doc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
