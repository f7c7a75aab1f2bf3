/*
 * Runs CountryTag through a fresh stub host for each test, checking the tagging, the self-answer
 * when pool web has no active nodes, and that only 5xx responses are retried.
 */
package example;

import static org.junit.Assert.*;

import org.junit.Test;

import trafficmanager.TrafficManager;

public class CountryTagTest
{
	private final TrafficManager host = new TrafficManager();

	{
		host.line.put("RemoteAddr", "192.0.2.1");
		// Index 2 holds the country code; an address missing from this map would make the stub's
		// lookup throw.
		host.geo.put("192.0.2.1", new String[] {"51.5", "-0.1", "GB", "United Kingdom", "ENG", "England", "London"});
	}

	@Test
	public void tagsAndCountsTheRequest() throws Exception
	{
		host.activeNodes.put("web", 2);
		host.serve(new CountryTag());
		assertEquals("GB", host.headers.get("X-Country"));
		assertEquals("GB", host.request.getData("country"));
		assertEquals(1, (int) host.counters.get(1));
		assertEquals(0, host.answer.size());
	}

	@Test
	public void answersItselfWithoutActiveNodes() throws Exception
	{
		host.activeNodes.put("web", 0);
		host.serve(new CountryTag());
		assertEquals("No server for GB", host.answer.toString());
		assertEquals("no-nodes", host.events.get(0)[0]);
	}

	@Test
	public void retriesOnlyBackEndErrors() throws Exception
	{
		host.responseRule = true;
		host.serve(new CountryTag());
		assertFalse(host.retried);
		// The default status 200 gave no retry; 503 meets the >= 500 test.
		host.status = 503;
		host.serve(new CountryTag());
		assertTrue(host.retried);
	}
}
