/*
 * Pushes the held overridden configuration values into the agent configuration, and if any update
 * reports a change it asks the client interface to refresh. The values come from the singleton
 * holder and each one goes through the configuration updater. A CpciException from the refresh is
 * logged, not thrown.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;

import java.util.Map;

@Singleton
public class OverrideConfigurationUpdater implements IOverriddenConfigurationUpdater {
    private final IConfigurationUpdater configurationUpdater;
    private final IOverriddenConfigurationHolder overriddenConfigurationHolder;
    private final IClientInterface clientInterface;

    @Inject
    public OverrideConfigurationUpdater(IConfigurationUpdater configurationUpdater, IOverriddenConfigurationHolder overriddenConfigurationHolder, IClientInterface clientInterface) {
        this.configurationUpdater = configurationUpdater;
        this.overriddenConfigurationHolder = overriddenConfigurationHolder;
        this.clientInterface = clientInterface;
    }

    @Override
    public void updateVariables() {
        boolean valueWasOverridden = false;
        Map<IConfigurationVariable, String> overriddenConfigurationVariables = overriddenConfigurationHolder
                .getOverriddenConfigurationVariables();
        // A null map means there is nothing to apply, so no update or refresh happens.
        if (overriddenConfigurationVariables != null) {
            ApplicationLogger.debug("Overridden Variables Size: " + overriddenConfigurationVariables.size());
            for (Map.Entry<IConfigurationVariable, String> overriddenVariable : overriddenConfigurationVariables
                    .entrySet()) {
                ApplicationLogger.debug(
                        "Updating IRA environment: " + "Key=" + overriddenVariable.getKey().getName() + ", " + "Value=" + overriddenVariable.getValue());
                // updateProperty sits on the left of the OR so that every variable is applied;
                // with the flag first, short-circuiting would skip the remaining updates once one
                // had returned true.
                valueWasOverridden = configurationUpdater.updateProperty(overriddenVariable.getKey(),
                        overriddenVariable.getValue()) || valueWasOverridden;
            }
            // The refresh runs at most once per call and only if at least one update returned
            // true; with an empty map only the size is logged.
            if (valueWasOverridden) {
                try {
                    clientInterface.updateConfig(false);
                } catch (CpciException e) {
                    ApplicationLogger.error("Caught a CpciException while trying to override configuration variables.");
                }
            }
        }
    }
}
