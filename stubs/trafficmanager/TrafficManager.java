package trafficmanager;

import static java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME;
import static java.lang.Math.*;
import static java.util.Collections.*;

import java.io.*;
import java.lang.reflect.*;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.time.*;
import java.util.*;

import javax.servlet.*;
import javax.servlet.http.Cookie;

import com.zeus.ZXTMServlet.*;

/**
 * A stand-in for the traffic manager that loads extensions, not that host: its request and
 * response answer from the state below.
 */
public class TrafficManager
{
	/** Method, URL, Protocol, QueryString and RemoteAddr of the request. */
	public final Map<String, String> line = new HashMap<>();
	public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	public final ByteArrayOutputStream answer = new ByteArrayOutputStream();
	/** Key to {value, DataType}. */
	public final Map<String, Object[]> data = new HashMap<>(), connectionData = new HashMap<>();
	public final Map<Integer, Integer> counters = new HashMap<>();
	public final Map<String, Integer> conforming = new HashMap<>(), thresholds = new HashMap<>(), activeNodes = new HashMap<>();
	public final List<String[]> events = new ArrayList<>();
	/** Address to {latitude, longitude, country code, country, region code, region, city}. */
	public final Map<String, String[]> geo = new HashMap<>();

	public boolean responseRule, dropped, retried;
	public int status = 200;
	public String statusMessage, version, charset = "ISO-8859-1";
	public final Map<String, List<String>> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	public byte[] body = {};

	public final ZXTMHttpServletRequest request = (ZXTMHttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ZXTMHttpServletRequest.class}, this::onRequest);
	public final ZXTMHttpServletResponse response = (ZXTMHttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ZXTMHttpServletResponse.class}, this::onResponse);
	private final PrintWriter writer = new PrintWriter(answer);

	{
		line.put("Method", "GET");
	}

	/** Runs an extension as the host does. */
	public void serve(Servlet extension) throws ServletException, IOException
	{
		extension.service(request, response);
		writer.flush();
	}

	private Object onRequest(Object proxy, Method m, Object[] a)
	{
		String n = m.getName();
		switch (n) {
		case "getHeader": return headers.get(a[0]);
		case "getHeaderNames": return enumeration(headers.keySet());
		case "setHeader": case "setIntHeader": return headers.put((String) a[0], "" + a[1]);
		case "setDateHeader": return headers.put((String) a[0], RFC_1123_DATE_TIME.format(Instant.ofEpochMilli((Long) a[1]).atZone(ZoneOffset.UTC)));
		case "addHeader": return headers.merge((String) a[0], (String) a[1], (x, y) -> x + ", " + y);
		case "removeHeader": return headers.remove(a[0]);
		case "setURL": case "setMethod": case "setProtocol": case "setQueryString": return line.put(n.substring(3), (String) a[0]);
		case "getRequestURI": return line.get("URL");
		case "getMethod": case "getProtocol": case "getQueryString": case "getRemoteAddr": return line.get(n.substring(3));
		case "getRemoteUserAndPassword":
			String auth = headers.getOrDefault("Authorization", "");
			return auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6))).split(":", 2) : null;
		case "getWriter": return writer;
		case "getOutputStream": return new ServletOutputStream() {
				public void write(int b) { answer.write(b); }
			};
		case "setData": case "setConnectionData":
			return (n.contains("Connection") ? connectionData : data).put((String) a[0], new Object[] {a[1], a.length > 2 ? a[2] : ZXTMServletRequest.DataType.STRING});
		case "getData": case "getConnectionData": case "getDataType": case "getConnectionDataType":
			Object[] v = (n.contains("Connection") ? connectionData : data).get(a[0]);
			return v == null ? null : v[n.endsWith("Type") ? 1 : 0];
		case "incrementCounter": return counters.merge((Integer) a[0], a.length > 1 ? (Integer) a[1] : 1, Integer::sum);
		case "getSLMConforming": return find(conforming, a[0]);
		case "getSLMThreshold": return find(thresholds, a[0]);
		case "isSLMOK": return find(conforming, a[0]) >= find(thresholds, a[0]);
		case "getActiveNodes": return find(activeNodes, a[0]);
		case "emitEvent":
			if ("".equals(a[0]))
				throw new InvalidParameterException("empty event name");
			return events.add(new String[] {(String) a[0], (String) a[1]});
		}
		// Any request method not listed above, such as getParameter or getCookies, throws
		// UnsupportedOperationException in this stub, whereas the traffic manager answers these
		// servlet calls.
		if (!n.startsWith("geoGet"))
			throw new UnsupportedOperationException(n);
		String what = n.substring(6);
		if (what.contains("Distance")) {
			boolean four = a.length == 4;
			double[] p = four ? new double[] {(Double) a[0], (Double) a[1]} : point(a[0]), q = four ? new double[] {(Double) a[2], (Double) a[3]} : point(a[1]);
			double h = pow(sin(toRadians(q[0] - p[0]) / 2), 2) + cos(toRadians(p[0])) * cos(toRadians(q[0])) * pow(sin(toRadians(q[1] - p[1]) / 2), 2);
			return 2 * 6371 * asin(sqrt(h)) / (what.endsWith("KM") ? 1 : 1.609344);
		}
		return what.equals("LatLon") ? point(a[0]) : find(geo, a[0])[Arrays.asList("CountryCode", "Country", "RegionCode", "Region", "City").indexOf(what) + 2];
	}

	private Object onResponse(Object proxy, Method m, Object[] a) throws IOException
	{
		String n = m.getName();
		List<String> values = responseHeaders.getOrDefault(n.equals("getContentType") ? "Content-Type" : n.equals("getCookies") ? "Set-Cookie" : a == null ? "" : "" + a[0], emptyList());
		switch (n) {
		case "isResponseRule": return responseRule;
		case "getStatus": return status;
		case "getStatusMessage": return statusMessage;
		case "getVersion": return version;
		case "getContentType": case "getHeader": return values.isEmpty() ? null : values.get(0);
		case "getHeaders": return enumeration(values);
		case "getHeaderNames": return enumeration(responseHeaders.keySet());
		case "getDateHeader": return values.isEmpty() ? -1L : ZonedDateTime.parse(values.get(0), RFC_1123_DATE_TIME).toInstant().toEpochMilli();
		case "removeHeader": return responseHeaders.remove(a[0]);
		case "getCookies": return values.stream().map(c -> c.split(";")[0].split("=", 2)).map(c -> new Cookie(c[0].trim(), c[1].trim())).toArray(Cookie[]::new);
		case "getContentLength": return body.length;
		case "getInputStream":
			ByteArrayInputStream in = new ByteArrayInputStream(body);
			return new ServletInputStream() {
				public int read() { return in.read(); }
			};
		case "getReader": return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body), charset));
		case "setCharacterEncoding": return charset = (String) a[0];
		case "dropConnection": return dropped = true;
		case "retryConnection": return retried = true;
		}
		// Response setters such as setStatus or setHeader throw UnsupportedOperationException in
		// this stub, unlike the traffic manager, where they change the response.
		throw new UnsupportedOperationException(n);
	}

	private double[] point(Object address)
	{
		if (address instanceof double[])
			return (double[]) address;
		String[] g = find(geo, address);
		return new double[] {Double.parseDouble(g[0]), Double.parseDouble(g[1])};
	}

	private static <V> V find(Map<String, V> values, Object key)
	{
		V v = values.get(key instanceof InetAddress ? ((InetAddress) key).getHostAddress() : key);
		if (v == null)
			throw new InvalidParameterException("" + key);
		return v;
	}
}
