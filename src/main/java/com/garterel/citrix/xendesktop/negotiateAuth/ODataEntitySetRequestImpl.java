package com.garterel.citrix.xendesktop.negotiateAuth;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.olingo.client.api.ODataClient;
import org.apache.olingo.client.api.communication.response.ODataRetrieveResponse;
import org.apache.olingo.client.api.data.ResWrap;
import org.apache.olingo.client.api.domain.ClientEntitySet;
import org.apache.olingo.client.api.serialization.ODataDeserializerException;
import org.apache.olingo.client.core.communication.request.retrieve.AbstractODataRetrieveRequest;
import org.apache.olingo.commons.api.data.EntityCollection;
import org.apache.olingo.commons.api.format.ContentType;

import java.net.URI;

/**
 * Entity set request for a response that has already been received: the request is sent by the caller with its own
 * (authenticating) HTTP client, and {@link #execute()} only wraps the response, without sending anything.  The body
 * is parsed by the response's Content-Type when {@code getBody()} is first called.
 */
public class ODataEntitySetRequestImpl extends AbstractODataRetrieveRequest<ClientEntitySet> {

  private final CloseableHttpResponse closeableHttpResponse;

  private ClientEntitySet entitySet = null;

  public ODataEntitySetRequestImpl(ODataClient odataClient, URI uri, CloseableHttpResponse closeableHttpResponse) {
    super(odataClient, uri);
    this.closeableHttpResponse = closeableHttpResponse;
  }

  @Override
  public ContentType getDefaultFormat() {
    return odataClient.getConfiguration().getDefaultPubFormat();
  }

  @Override
  public ODataRetrieveResponse<ClientEntitySet> execute() {
    return new ODataEntitySetResponseImpl(odataClient, httpClient, closeableHttpResponse);
  }

  protected class ODataEntitySetResponseImpl extends AbstractODataRetrieveResponse {

    private ODataEntitySetResponseImpl(ODataClient odataClient, HttpClient httpClient, HttpResponse res) {
      super(odataClient, httpClient, res);
    }

    @Override
    public ClientEntitySet getBody() {
      if (entitySet == null) {
        try {
          ResWrap<EntityCollection> resource = odataClient.getDeserializer(ContentType.parse(getContentType()))
            .toEntitySet(getRawResponse());
          entitySet = odataClient.getBinder().getODataEntitySet(resource);
        } catch (ODataDeserializerException e) {
          throw new IllegalArgumentException(e);
        } finally {
          close();
        }
      }
      return entitySet;
    }

    /**
     * Closes the HTTP response only.  The HTTP client belongs to the caller (and is null here), so it is not closed.
     */
    @Override
    public void close() {
      closeHttpResponse();
    }
  }
}
