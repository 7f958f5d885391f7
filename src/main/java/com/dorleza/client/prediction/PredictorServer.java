/*
 * Fetches predictions from a remote server for BasePredictor's doPredict. The id manager, server
 * selector, advisor, URL builder, parser and error filter are injected through setters and must be
 * set before doPredict runs. Each call checks the failure count, builds a URL carrying the unique
 * id, and fetches at most once while the request is still the newest. Completion responses are
 * decoded with the cryptor, checked for server errors and parsed. Success reports latency to the
 * advisor and resets the counters; failure increments them and rethrows.
 */
package com.dorleza.client.prediction;

import com.client.AppLogger;
import com.client.HttpExecutor;
import com.client.crypto.QueryCryptor;
import com.app.client.exception.ClientException;
import com.app.client.exception.ResponseException;
import com.app.client.exception.ServiceException;
import com.app.client.exception.ValidationException;
import com.app.client.model.Prediction;
import com.app.client.parser.PredictionParser;
import com.app.client.parser.ServerErrorParser;
import com.client.request.PredictUrlBuilder;
import com.client.service.Advisor;
import com.client.service.IdentityManager;
import com.client.service.ServerSelector2;
import com.a.c.language.LanguageManager;
import com.a.c.prediction.BasePredictor;
import com.a.c.token.SuggestionRequest;

import java.util.concurrent.atomic.AtomicInteger;

public final class PredictorServer extends BasePredictor
{
	private IdentityManager idGenerator;

	private ServerSelector2 serverSelector;

	private Advisor advisor;

	private PredictUrlBuilder requestBuilder;

	private PredictionParser responseParser;
	
	private ServerErrorParser responseFilter;

	private HttpExecutor server;

	private QueryCryptor cryptor;

	private AppLogger logger;

	/**
	 * The unique id the cryptor is currently keyed with. It is volatile so the unlocked comparison
	 * sees the latest value.
	 */
	private volatile String lastId;
	
	/**
	 * failures counts errors since the last reset. overflows counts calls skipped while failures
	 * is above 5.
	 */
	private AtomicInteger failures;
	private AtomicInteger overflows;
	
	public PredictorServer(HttpExecutor server, QueryCryptor cryptor, AppLogger logger)
	{
		super(logger);
		this.server = server;
		this.logger = logger;
		this.cryptor = cryptor;
		
		failures = new AtomicInteger(0);
		overflows = new AtomicInteger(0);
	}
	
	
	private void resetCounters() 
	{
		this.failures.set(0);
		this.overflows.set(0);
	}
	

	@Override
	protected final Prediction doPredict(SuggestionRequest request, boolean justOnce, long predictionId) throws ResponseException, ServiceException, ValidationException
	{	
		Prediction result = null;
	
		// after more than 5 failures the server is skipped until the overflow count passes 100
		if (!(failures.intValue() > 5))
		{
			String serverURL = serverSelector.getServerUrl();
			// The request is validated only after a server URL has been fetched.
			if(request == null || request.getInput() == null)
			{
				throw new IllegalArgumentException("PREDICTOR-SERVER passage textContext cannot be null");
			}
			// A missing server URL counts as a failure but returns null instead of throwing.
			if(serverURL == null || serverURL.length() == 0)
			{
				failures.incrementAndGet();
				advisor.recordServerError();
				return result;
			}
			
			// empty input is only sent to the server for English
			if (!(request.isEmptyInput() && ! LanguageManager.getInstance().getLanguage().equals("en")))
            {
				String uniqueId = idGenerator.getUniqueId();
				String hashedId = null;
				// A hashed id is sent only for completion requests; otherwise null goes to the URL
				// builder.
				if(request.isInCompletion())
				{
					hashedId = idGenerator.getHashedId();
				}
				// A missing unique id is reported to the advisor and thrown, but is not added to
				// failures.
				if(uniqueId == null || uniqueId.length() == 0)
				{
					advisor.recordServerError();
					throw new ResponseException("PREDICTOR-SERVER no unique id");
				}
				// re-key the query cryptor when the unique id changes
				if(request.isInCompletion() && !uniqueId.equals(lastId))
				{
					// The lock makes the key change and the lastId update happen together.
					synchronized (this) 
					{
						cryptor.changeKey(uniqueId);
						lastId = uniqueId;
					}
				}
				
				String req = requestBuilder.buildPredictUrl(request.getInput(), false, uniqueId, hashedId, serverURL);
				if (logger.isLoggable())
					logger.info("PREDICTOR-SERVER Predictor: prediction request: id=" + predictionId + " " + req);
				ClientException ex = null;
				// The bound allows one fetch at most. The loop also skips fetching when
				// predictionCounter has moved past this id; then nothing is thrown and null is
				// returned.
				int attempt = 1;
				while ((attempt <= 1)  &&
						predictionId == predictionCounter.get()) 
				{
					long queryStart = System.currentTimeMillis();
					StringBuilder sb = new StringBuilder();
					try
					{
						// Fetch exceptions are captured rather than thrown, so logging and counter
						// updates happen once, after the loop.
						sb.append(server.fetch(req));	
					} 
					catch (ValidationException e)
					{
						ex = e;
						if (logger.isLoggable())
							logger.info("PREDICTOR-SERVER Prediction timeout, attempt #"+attempt+" "+e.getMessage());
					}
					catch (ServiceException e)
					{
						ex = e;
						if (logger.isLoggable())
							logger.info("PREDICTOR-SERVER Prediction exception, attempt #"+attempt+" "+e.getMessage());
					}
					
					if (sb.length() > 0)
					{
						long queryEnd = System.currentTimeMillis();

						// responses to completion requests come encoded
						if (request.isInCompletion())
						{ 	
							String encoded = sb.toString();
							sb.setLength(0);
							sb.append(cryptor.decodeQuery(encoded));	
						}
						
						String predictionResponse = sb.toString(); 
						// parseError yields null when the response carries no server error.
						// Otherwise its text becomes a ServiceException.
						predictionResponse = responseFilter.parseError(predictionResponse); 
						if(predictionResponse == null ) 
						{	
							// The parser gets the decoded text and the measured round-trip time in
							// milliseconds.
							result = responseParser.parsePrediction(sb.toString(), true, predictionId, queryEnd - queryStart);
							if (logger.isLoggable())
							{
								StringBuilder profile = new StringBuilder();
								profile.append("PREDICTOR-SERVER prediction response (attempt #").append(attempt);
								profile.append(": duration=").append(queryEnd - queryStart).append(" ");
								profile.append(result);
								logger.info(profile.toString());
							}
							advisor.recordPrediction(queryEnd - queryStart);
							resetCounters();
							break;	
						}
						else
						{
							ex = new ServiceException(predictionResponse);
						}
					}
					attempt += 1;					
				}
				// An empty response without an exception counts as neither success nor failure and
				// returns null.
				if (ex != null)
				{
					failures.incrementAndGet();
					advisor.recordServerError();
					// ValidationException and ServiceException are rethrown with their own type.
					// Any other captured ClientException is wrapped in a ServiceException.
					if (ex instanceof ValidationException)
						throw (ValidationException)ex;
					else if (ex instanceof ServiceException)
						throw (ServiceException)ex;
					else
						throw new ServiceException(ex);
				}
			}
		}
		else
		{
			overflows.incrementAndGet();
			// Example: with failures at 6, each call increments overflows. The 101st skipped call
			// resets both counters, and the next call tries the server again.
			if(this.overflows.intValue() > 100)
			{
				resetCounters();
			}
		}
		return result;	
	}
		
	
	public final void setIdGenerator(IdentityManager manager)
	{
		this.idGenerator = manager;
	}
	

	public final void setStats(ServerSelector2 selector)
	{
		this.serverSelector = selector;
	}
	

	public final void setTextSource(Advisor advisor)
	{
		this.advisor = advisor;
	}
	

	public final void setRequestBuilder(PredictUrlBuilder builder)
	{
		this.requestBuilder = builder;
	}
	

	public final void setResponseParser(PredictionParser parser)
	{
		this.responseParser = parser;
	}

	public final void setResponseFilter(ServerErrorParser filter)
	{
		this.responseFilter = filter;
	}
	
	
}
