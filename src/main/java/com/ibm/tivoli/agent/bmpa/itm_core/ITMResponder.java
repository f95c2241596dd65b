/*
 * Turns the results of request handling into client interface calls for errors, gathered attribute
 * group data, events and task return codes. The record creator formats records, and the record
 * setter stores them against a request ID. Bulk data goes through an attribute group data record
 * setter taken from the provider on each send. Every CpciException from the client interface is
 * rethrown as an ApplicationException carrying the cause.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;

public class ITMResponder implements IITMResponder {
    private IClientInterface clientInterface;
    private IITMRecordCreator itmRecordCreator;
    private IITMRecordSetter itmRecordSetter;
    private Provider<IAttributeGroupDataRecordSetter> attributeGroupDataRecordSetterProvider;

    @Inject
    public ITMResponder(IClientInterface clientInterface, IITMRecordCreator itmRecordCreator,
                        IITMRecordSetter itmRecordSetter,
                        Provider<IAttributeGroupDataRecordSetter> attributeGroupDataRecordSetterProvider) {
        this.clientInterface = clientInterface;
        this.itmRecordCreator = itmRecordCreator;
        this.itmRecordSetter = itmRecordSetter;
        this.attributeGroupDataRecordSetterProvider = attributeGroupDataRecordSetterProvider;
    }

    @Override
    public void sendError(String requestId, IErrorCode errorCode)
            throws ApplicationException {
        // The error record is set on the request before the numeric code is sent. A failure in the
        // record setter already arrives as an ApplicationException.
        String[] numRecords = this.itmRecordCreator.createITMErrorRecord();
        this.itmRecordSetter.set(numRecords, requestId);
        int code = errorCode.value();

        try {
            this.clientInterface.sendError(code, requestId);
        } catch (CpciException e) {
            throw new ApplicationException("Caught a CpciException while sending an error to ITM.", e);
        }
    }

    @Override
    public void sendData(String requestId, IAttributeGroupData attributeGroupData)
            throws ApplicationException {
        // With null data no records are set, but sendData below still answers the request, so the
        // reply holds zero records.
        if (attributeGroupData == null) {
            ApplicationLogger.debug("The given attribute group data is null. Sending [0] records to ITM.");
        } else {
            ApplicationLogger.debug("Sending [" + attributeGroupData.getSize() +
                    "] records to ITM for request[" + requestId + "].");
            // The setter is fetched from the provider on each call and given the request ID before
            // each() passes every record through it.
            IAttributeGroupDataRecordSetter attributeGroupDataRecordSetter = this.attributeGroupDataRecordSetterProvider
                    .get();
            attributeGroupDataRecordSetter.setRequestId(requestId);
            attributeGroupData.each(attributeGroupDataRecordSetter);
        }

        try {
            // Data is sent first. A non-null error code carried by the data then goes out as a
            // separate error for the same request, and null data skips this check.
            this.clientInterface.sendData(requestId);
            Integer errorCode = attributeGroupData == null ? null : attributeGroupData.getErrorCode();
            if (errorCode != null) {
                this.clientInterface.sendError(errorCode.intValue(), requestId);
            }
        } catch (CpciException e) {
            throw new ApplicationException("Caught a CpciException while sending data for request[" + requestId + "] to ITM.", e);
        }

    }

    @Override
    public void sendEventData(IEvent event)
            throws ApplicationException {
        // A missing record is logged and rejected before any formatting or client call, so nothing
        // is sent for this event.
        if (event.getAttributeGroupRecord() == null) {
            ApplicationLogger.debug("The given attribute record is null. Not sending event data to ITM.");
            throw new ApplicationException("The given attribute record was null, when we didn't expect it to be.");
        }
        try {
            String[] attributeValues = this.itmRecordCreator.createITMRecord(event.getAttributeGroupRecord());
            // Subnode events also pass the event's subnode key. Other events go out with just the
            // values and the attribute group.
            if (event.isSubnode()) {
                ApplicationLogger
                        .debug("Sending Event Data for group '" + event.getAttributeGroup().getName() + "' (subnode: " + event.getSubnodeKey() + ") to ITM");
                this.clientInterface.sendSubnodeEventData(attributeValues, event.getAttributeGroup(), event.getSubnodeKey());
            } else {
                ApplicationLogger.debug("Sending Event Data for group '" + event.getAttributeGroup().getName() + "' to ITM");
                this.clientInterface.sendEventData(attributeValues, event.getAttributeGroup());
            }
        } catch (CpciException e) {
            throw new ApplicationException("Caught a CpciException while trying to send event data to ITM.", e);
        }
    }

    @Override
    public void sendTaskResponse(String requestId, ITaskReturnCode returnCode)
            throws ApplicationException {
        // The code is read outside the try block, so only a CpciException from the client call is
        // wrapped here.
        int code = returnCode.code();

        try {
            ApplicationLogger.debug("Sending Task Return Code (" + code + ") to ITM for request " + requestId);
            this.clientInterface.sendTaskRC(code, requestId);
        } catch (CpciException e) {
            throw new ApplicationException("Caught a CpciException while trying to send task return code to ITM.", e);
        }
    }
}
