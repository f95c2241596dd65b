package com.ibm.tivoli.agent.bmpa.itm_core;

import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.Request;

import java.net.SocketException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This interface is the point of communication with ITM. Using this lets you communicate to
 * ITM what data you want to send, tell it to request data from us, send back errors, and so on.
 */
public interface IClientInterface {
    /**
     * Used to configure a logger that can be used by the SDK to create and write to a log file.
     */
    Logger initJlog();

    /**
     * Opens the connection between this custom data provider and the monitoring agent.
     * @param envProps The properties file containing ITM's environment variables.
     */
    void openConnection(Properties envProps)
            throws CpciException;

    /**
     * Gets the environment variables that were set in the properties file sent in the open
     * connection call.
     */
    Properties getEnvironment();

    /**
     * Closes the connection to the monitoring agent.
     */
    void closeConnection();

    /**
     * Registers an attribute group with the monitoring agent.
     * @param atgName       The attribute group name.
     * @param atgInfo       This is a CoreAttributeGroupInfo if this is a body of text. If it's a
     *                      table, it's TableAttributeGroupDescription.ForProto.
     */
    void registerAttributeGroup(String atgName, Object atgInfo)
            throws CpciException;

    /**
     * Tells the monitoring agent that registration of the attribute group is completed.
     */
    void registrationComplete()
            throws CpciException;

    /**
     * This call blocks and waits for a request for data from ITM it intends for this agent.
     */
    Request waitForRequest()
            throws CpciException, SocketException;

    /**
     * Adds the attribute values to a record specified by requestId.  If the table type is for a
     * graph or history, that means data is set for each column in the table.  For a single-row
     * table, it means that a record is created, and it set attributes in that new record.  If the
     * table type is for an event, then a record is added to the table, and it gets sent published
     * immediately to the agent as event data.
     * @param attrValues    This contains the value for each column in the table.
     * @param requestId     This will match the request ID given at the wait call.
     */
    void setAttributeValues(String[] attrValues, String requestId)
            throws CpciException;

    /**
     * Reports a numeric error code for the request given at the wait call. ITMResponder sets an
     * error record under the same requestId before calling this.
     */
    void sendError(int errorCode, String requestId)
            throws CpciException;

    /**
     * The requestId of all the records sent to the agent via setAttributeValues in the SAME request
     * gets sent to the agent with this call.
     * @param requestId     This will match the request ID given at the wait call.
     */
    void sendData(String requestId)
            throws CpciException;

    /**
     * Use sendData instead of this method unless an event is occurring independently of an agent
     * request. For instance, if a situation is noticing that a process is down, and meanwhile the
     * agent received a request for a table
     * that has the process state column, do not create event data. Instead, add it to a record that
     * can be sent back as part of the reply.
     * @param attrValues    This contains the value for each column in the table.
     * @param atgInfo       This is a CoreAttributeGroupInfo if this is a body of text. If it's a
     *                      table, it's TableAttributeGroupDescription.ForProto.
     */
    void sendEventData(String[] attrValues, Object atgInfo)
            throws CpciException;

    /**
     * Same as sendEventData, but the event is attributed to the subnode named by subnodeMSN.
     * ITMResponder passes the event's subnode key here.
     */
    void sendSubnodeEventData(String[] attrValues, Object atgInfo, String subnodeMSN)
            throws CpciException;

    /**
     * @param rc            The return code for this task.
     * @param requestId     This will match the request ID given at the wait call.
     */
    void sendTaskRC(int rc, String requestId)
            throws CpciException;

    /**
     * Tells the monitoring agent about any environment variables the agent might need to run.
     * @param key       This is the variable name.
     * @param value     This is the variable value.
     */
    void addEnvironmentVariable(String key, String value)
            throws CpciException;

    /**
     * Triggers the monitoring agent to refresh its own environment variables.
     * @param saveConfig  This tells ITM to write the data into the agent's configuration file.
     */
    void updateConfig(boolean saveConfig)
            throws CpciException;

    /* Subnode Configuration */
    void addSubnodeConfigProperty(String name, String value, String subnodeType, String instanceName)
            throws CpciException;

    /**
     * Returns the instance IDs configured for the given subnode type. Each one can be used as the
     * instanceName in getSubnodeConfigurationProperty.
     */
    String[] getConfiguredSubnodeInstanceIDs(String subnodeType)
            throws CpciException;

    /**
     * Reads one property of one subnode instance. The instance is found by subnode type and
     * instance name, the same pair addSubnodeConfigProperty takes.
     */
    String getSubnodeConfigurationProperty(String name, String subnodeType, String instanceName)
            throws CpciException;
}
