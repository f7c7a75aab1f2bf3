/*
 * Extends the servlet request with traffic-manager operations. These read and write keyed string
 * data at connection or request scope, tagged with a DataType, and increment numbered counters.
 * Others query SLM classes and pool nodes, emit events, and do geographic lookups and distance
 * sums. Output streams come from this request type, mirroring how ZXTMServletResponse exposes
 * input.
 */
package com.zeus.ZXTMServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.security.InvalidParameterException;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;

public interface ZXTMServletRequest extends ServletRequest
{
	/**
	 * Types a stored value, since the data getters and setters pass every value as a String.
	 */
	public static enum DataType {
		BOOL, INT, STRING, DOUBLE, ARRAY;
	}

	ServletOutputStream getOutputStream() throws IOException;

	PrintWriter getWriter() throws IOException;

	String getConnectionData(String key) throws IOException;

	DataType getConnectionDataType(String key) throws IOException;

	String getData(String key) throws IOException;

	DataType getDataType(String key) throws IOException;

	/**
	 * This overload takes no DataType, so the type that gets recorded is left to the
	 * implementation.
	 */
	void setConnectionData(String key, String value) throws IOException;

	void setConnectionData(String key, String value, DataType type) throws IOException;

	void setData(String key, String value) throws IOException;

	void setData(String key, String value, DataType type) throws IOException;

	/**
	 * Counters are picked by int index, and the one-argument overload gives no amount.
	 */
	void incrementCounter(int counter, int amount);

	void incrementCounter(int counter);

	int getSLMConforming(String slmClass) throws IOException;

	int getSLMThreshold(String slmClass) throws IOException;

	boolean isSLMOK(String slmClass) throws IOException;

	int getActiveNodes(String pool) throws IOException;

	/**
	 * InvalidParameterException is unchecked, so callers are not forced to catch it.
	 */
	void emitEvent(String eventName, String message) throws InvalidParameterException;

	/**
	 * The returned double array has the same form that the array-taking distance methods accept.
	 */
	double[] geoGetLatLon(String ip) throws IOException, InvalidParameterException;

	double[] geoGetLatLon(InetAddress address) throws IOException, InvalidParameterException;

	String geoGetCountry(String ip) throws InvalidParameterException, IOException;

	String geoGetCountry(InetAddress address) throws InvalidParameterException, IOException;

	/**
	 * Only a String form is declared for the country code, unlike the other lookups here.
	 */
	String geoGetCountryCode(String ip) throws InvalidParameterException, IOException;

	String geoGetRegion(String ip) throws InvalidParameterException, IOException;

	String geoGetRegion(InetAddress address) throws InvalidParameterException, IOException;

	String geoGetRegionCode(String ip) throws InvalidParameterException, IOException;

	String geoGetRegionCode(InetAddress address) throws InvalidParameterException, IOException;

	String geoGetCity(String ip) throws InvalidParameterException, IOException;

	String geoGetCity(InetAddress address) throws InvalidParameterException, IOException;

	/**
	 * Coordinate distances declare no exceptions, unlike the IP-based distances below, which
	 * declare IOException.
	 */
	public double geoGetDistanceKM(double[] first, double[] second);

	public double geoGetDistanceKM(double lat1, double lon1, double lat2, double lon2);

	public double geoGetDistanceMiles(double[] first, double[] second);

	public double geoGetDistanceMiles(double lat1, double lon1, double lat2, double lon2);

	public double geoGetIPDistanceKM(String firstIp, String secondIp) throws IOException, InvalidParameterException;

	public double geoGetIPDistanceKM(InetAddress first, InetAddress second) throws IOException, InvalidParameterException;

	public double geoGetIPDistanceMiles(String firstIp, String secondIp) throws IOException, InvalidParameterException;

	public double geoGetIPDistanceMiles(InetAddress first, InetAddress second) throws IOException, InvalidParameterException;
}
