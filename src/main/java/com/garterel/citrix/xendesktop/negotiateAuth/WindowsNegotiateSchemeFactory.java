/*
 * Gives Apache HttpClient a Negotiate scheme provider; the wrapped factory is built once, with the
 * service principal name the caller supplies, and every create call is passed straight to it with
 * the same context.
 */
package com.garterel.citrix.xendesktop.negotiateAuth;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.protocol.HttpContext;

/**
 * Negotiate (Kerberos or NTLM) through Windows SSPI, handing on to httpclient-win's
 * {@link org.apache.http.impl.auth.win.WindowsNegotiateSchemeFactory}.
 */
public class WindowsNegotiateSchemeFactory implements AuthSchemeProvider {

  private final AuthSchemeProvider windowsNegotiateSchemeFactory;

  public WindowsNegotiateSchemeFactory(String servicePrincipalName) {
    this.windowsNegotiateSchemeFactory = new org.apache.http.impl.auth.win.WindowsNegotiateSchemeFactory(servicePrincipalName);
  }

  @Override
  public AuthScheme create(HttpContext context) {
    return windowsNegotiateSchemeFactory.create(context);
  }
}
