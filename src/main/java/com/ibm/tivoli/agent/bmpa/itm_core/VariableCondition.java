package com.ibm.tivoli.agent.bmpa.itm_core;

/** The condition under which a conditional configuration variable is required. No variable of this data provider has one. */
public class VariableCondition {
}
