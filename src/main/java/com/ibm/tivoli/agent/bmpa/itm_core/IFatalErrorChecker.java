/*
 * Checks for a fatal error, throwing ApplicationException; FatalErrorChecker is the default
 * binding.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(FatalErrorChecker.class)
public interface IFatalErrorChecker {
	void check() throws ApplicationException;
}
