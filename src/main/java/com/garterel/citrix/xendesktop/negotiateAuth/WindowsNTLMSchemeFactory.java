/*
 * Plugs Windows NTLM into Apache HttpClient's scheme registry: the constructor builds the wrapped
 * factory once from the service principal name, and each create call simply asks that factory for
 * a new scheme.
 */
package com.garterel.citrix.xendesktop.negotiateAuth;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.protocol.HttpContext;

/**
 * NTLM through Windows SSPI, handing on to httpclient-win's {@link org.apache.http.impl.auth.win.WindowsNTLMSchemeFactory}.
 */
public class WindowsNTLMSchemeFactory implements AuthSchemeProvider {

  private final AuthSchemeProvider windowsNTLMSchemeFactory;

  public WindowsNTLMSchemeFactory(String servicePrincipalName) {
    this.windowsNTLMSchemeFactory = new org.apache.http.impl.auth.win.WindowsNTLMSchemeFactory(servicePrincipalName);
  }

  @Override
  public AuthScheme create(HttpContext context) {
    return windowsNTLMSchemeFactory.create(context);
  }
}
