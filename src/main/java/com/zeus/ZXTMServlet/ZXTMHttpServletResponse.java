/*
 * Extends the servlet HTTP response with read access to cookies, headers, status, status message
 * and version, and with header removal, on top of ZXTMServletResponse.
 */
package com.zeus.ZXTMServlet;

import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public interface ZXTMHttpServletResponse extends ZXTMServletResponse, HttpServletResponse
{
	Cookie[] getCookies();

	String getHeader(String name);

	void removeHeader(String name);

	long getDateHeader(String name);

	Enumeration<String> getHeaderNames();

	Enumeration<String> getHeaders(String name);

	int getStatus();

	String getStatusMessage();

	String getVersion();
}
