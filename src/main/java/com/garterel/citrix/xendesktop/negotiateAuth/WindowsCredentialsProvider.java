package com.garterel.citrix.xendesktop.negotiateAuth;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;

/**
 * Credentials provider for Windows authentication, handing on to httpclient-win's
 * {@link org.apache.http.impl.auth.win.WindowsCredentialsProvider}: the NTLM and Negotiate schemes get the current
 * Windows user (the only credentials httpclient-win's SSPI schemes accept), any other scheme gets the given user name,
 * password and domain.
 */
public class WindowsCredentialsProvider implements CredentialsProvider {

  private final CredentialsProvider windowsCredentialsProvider;

  public WindowsCredentialsProvider(CredentialsProvider provider, String username, String password, String domain) {
    provider.setCredentials(AuthScope.ANY, new NTCredentials(username, password, "", domain));
    this.windowsCredentialsProvider = new org.apache.http.impl.auth.win.WindowsCredentialsProvider(provider);
  }

  @Override
  public void setCredentials(AuthScope authscope, Credentials credentials) {
    windowsCredentialsProvider.setCredentials(authscope, credentials);
  }

  @Override
  public Credentials getCredentials(AuthScope authscope) {
    return windowsCredentialsProvider.getCredentials(authscope);
  }

  @Override
  public void clear() {
    windowsCredentialsProvider.clear();
  }
}
