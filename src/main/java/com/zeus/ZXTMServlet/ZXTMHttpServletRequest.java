/*
 * Extends the servlet HTTP request with setters that rewrite its headers, URL, method, protocol
 * and query string, and with a getter returning the remote user and password as an array.
 */
package com.zeus.ZXTMServlet;

import javax.servlet.http.HttpServletRequest;

public interface ZXTMHttpServletRequest extends ZXTMServletRequest, HttpServletRequest
{
	String[] getRemoteUserAndPassword();

	void setHeader(String name, String value);

	void setDateHeader(String name, long date);

	void setIntHeader(String name, int value);

	void addHeader(String name, String value);

	void removeHeader(String name);

	void setURL(String url);

	void setMethod(String method);

	void setProtocol(String protocol);

	void setQueryString(String queryString);
}
