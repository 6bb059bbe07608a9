/*
 * Stand-in for android.net.http.AndroidHttpClient, which SDK 35 no longer carries: an HTTP client
 * made for a user agent that hands each request on to Apache httpclient 4.5. It takes the JVM's
 * system properties (trust store, proxy), so the host's certificates apply.
 */
package android.net.http;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient
{
	
	private final CloseableHttpClient client;
	
	
	private AndroidHttpClient(CloseableHttpClient client)
	{
		this.client = client;
	}
	
	
	public static AndroidHttpClient newInstance(String userAgent)
	{
		return new AndroidHttpClient(HttpClientBuilder.create().setUserAgent(userAgent).useSystemProperties().build());
	}
	
	
	public HttpResponse execute(HttpUriRequest request) throws IOException
	{
		return client.execute(request);
	}
	
	
	/** Releases the connections; a failure to do so is only logged. */
	public void close()
	{
		try
		{
			client.close();
		}
		catch (IOException e)
		{
			Log.w("AndroidHttpClient", "Cannot close the client", e);
		}
	}
	
}
