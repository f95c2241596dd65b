/*
 * An error code reported as its integer value.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IErrorCode {
	int value();
}
