package example;

import java.io.IOException;

import javax.servlet.http.*;

import com.zeus.ZXTMServlet.*;

/**
 * Tags and counts requests by country; answers itself when the pool is down and retries the
 * back end's errors.
 */
public class CountryTag extends HttpServlet
{
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		ZXTMHttpServletRequest request = (ZXTMHttpServletRequest) req;
		ZXTMHttpServletResponse response = (ZXTMHttpServletResponse) res;
		if (response.isResponseRule()) {
			if (response.getStatus() >= 500)
				response.retryConnection();
			return;
		}
		String country = request.geoGetCountryCode(request.getRemoteAddr());
		request.setData("country", country);
		request.setHeader("X-Country", country);
		request.incrementCounter(1);
		if (request.getActiveNodes("web") == 0) {
			request.emitEvent("no-nodes", "pool web is down");
			request.getWriter().print("No server for " + country);
		}
	}
}
