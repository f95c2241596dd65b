/*
 * Describes one configuration variable: its configuration type, its name, and whether it is
 * optional, conditional or filtered.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IConfigurationVariable {
    IConfiguration getType();

    String getName();

    boolean isOptional();

    boolean isConditional();

    VariableCondition getCondition();

    boolean isFiltered();
}
