/*
 * Extends the servlet response with body reading through an input stream or reader, a
 * response-rule flag, content length and type queries, and calls to drop or retry the connection.
 */
package com.zeus.ZXTMServlet;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletResponse;

public interface ZXTMServletResponse extends ServletResponse
{
	boolean isResponseRule();

	int getContentLength();

	String getContentType();

	ServletInputStream getInputStream() throws IOException;

	BufferedReader getReader() throws IOException;

	void dropConnection() throws IOException;

	void retryConnection() throws IOException;

	void setCharacterEncoding(String charset);
}
