/*
 * Implements HttpExecutor over a single pooled Apache HttpClient. The constructor sets short
 * timeouts and a thread-safe connection pool. fetch and send both issue a GET through request,
 * which returns the body as a string. Every failure becomes one of two checked exceptions:
 * ValidationException for a missing response or a connect or pool timeout, and ServiceException
 * for everything else.
 */
package com.zendezo.slideit.aitype;

import com.client.HttpExecutor;
import com.app.client.exception.ServiceException;
import com.app.client.exception.ValidationException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpFetcher implements HttpExecutor {

  private final DefaultHttpClient client;

  public HttpFetcher() {

    BasicHttpParams params = new BasicHttpParams();
    // Both the socket read and connect timeouts are 1500 ms.
    HttpConnectionParams.setSoTimeout(params, 1500);
    HttpConnectionParams.setConnectionTimeout(params, 1500);
    HttpConnectionParams.setStaleCheckingEnabled(params, true);
    HttpConnectionParams.setTcpNoDelay(params, true);
    HttpConnectionParams.setSocketBufferSize(params, 8192);

    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, "UTF-8");
    // Requests are sent without waiting for a 100-continue reply.
    HttpProtocolParams.setUseExpectContinue(params, false);

    SchemeRegistry schemeRegistry = new SchemeRegistry();
    // Only the http scheme on port 80 is registered with the pool.
    schemeRegistry.register(new Scheme("http",
        PlainSocketFactory.getSocketFactory(), 80));

    // Waits at most 1500 ms for a free pooled connection, then throws
    // ConnectionPoolTimeoutException. The per-route limit equals the total of 20, so one host can
    // use the whole pool.
    ConnManagerParams.setTimeout(params, 1500);
    ConnManagerParams.setMaxTotalConnections(params, 20);
    ConnManagerParams.setMaxConnectionsPerRoute(
        params, new ConnPerRouteBean(20));

    // The thread-safe manager lets concurrent callers share this one client.
    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
        params, schemeRegistry);
    this.client = new DefaultHttpClient(cm, params);
  }

  private String request(String url) throws ValidationException, ServiceException {

    HttpGet get = new HttpGet();

    try {
      get.setURI(new URI(url));

      // EntityUtils.toString throws IllegalArgumentException on a null entity, and the last catch
      // turns that into a ServiceException.
      String responseBody = EntityUtils.toString(
          this.client.execute(get).getEntity());

      return responseBody;
    } catch (NoHttpResponseException nhre) {
      // The first three caught types are IOException subclasses, and
      // ConnectionPoolTimeoutException extends ConnectTimeoutException, so these catches must come
      // before the broader ones. A read timeout (SocketTimeoutException) matches none of them and
      // ends as a ServiceException.
      throw new ValidationException(
          "The server was probably too loaded to " +
          "respond.", nhre);
    } catch (ConnectionPoolTimeoutException noFreeConnections) {
      throw new ValidationException(
          "The multithreaded connection manager " +
          "failed to obtain a free connection", noFreeConnections);
    } catch (ConnectTimeoutException cte) {
      throw new ValidationException(
          "The server did not respond within " +
          "the specified timeout.", cte);
    } catch (URISyntaxException urise) {
      throw new ServiceException("The URL could not be parsed", urise);
    } catch (ClientProtocolException cpe) {
      throw new ServiceException("HTTP Protocol violated", cpe);
    } catch (IOException ioe) {
      throw new ServiceException("An IO exception has occurred", ioe);
    } catch (Exception e) {
      throw new ServiceException("An exception has occurred", e);
    }
  }

  // fetch and send are both implemented through request
  @Override
  public String fetch(String url) throws ValidationException, ServiceException {
    return request(url);
  }

  @Override
  public void send(String url) throws ValidationException, ServiceException {
    // The response body is read and then discarded, and errors propagate just as they do for
    // fetch.
    request(url);
  }
}
