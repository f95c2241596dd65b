/*
 * Holds a list of attribute group records with an optional error code, and offers visitor
 * iteration, mapping, filtering and in-place truncation. Mapping and filtering return a fresh
 * instance obtained from the injected provider. They therefore work only on objects built through
 * the injecting constructor. Records are added to the result by reference, not copied.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;

public class AttributeGroupData implements IAttributeGroupData {

    private List<IAttributeGroupRecord> records = Lists.newArrayList();
    /**
     * Excluded from Java serialization; the no-argument constructor leaves it null, which makes
     * map and select throw.
     */
    private transient Provider<IAttributeGroupData> attributeGroupDataProvider;
    /**
     * Null until setReturnCode is called.
     */
    private Integer errorCode;

    public AttributeGroupData() {
    }

    @Inject
    public AttributeGroupData(Provider<IAttributeGroupData> attributeGroupDataProvider) {
        this.attributeGroupDataProvider = attributeGroupDataProvider;
    }

    @Override
    public void each(IAttributeGroupDataVisitor attributeGroupDataVisitor) throws ApplicationException {
        for (IAttributeGroupRecord record : records) {
            attributeGroupDataVisitor.visit(record);
        }
    }

    @Override
    public IAttributeGroupData map(IAttributeGroupDataMapper attributeGroupDataMapper) throws ApplicationException {
        checkForProvider("map");

        // The mapper's result for each record is added to the new set in order, and the source
        // records stay in this object unchanged.
        IAttributeGroupData newData = this.attributeGroupDataProvider.get();

        for (IAttributeGroupRecord record : this.records) {
            newData.add(attributeGroupDataMapper.visit(record));
        }

        return newData;
    }

    private void checkForProvider(String methodName) throws ApplicationException {
        if (this.attributeGroupDataProvider == null) {
            throw new ApplicationException("Cannot call " + methodName + " if this object was not constructed with a Provider.");
        }
    }

    @Override
    public IAttributeGroupData select(IAttributeGroupDataSelector attributeGroupDataSelector) throws ApplicationException {
        checkForProvider("select");

        IAttributeGroupData newData = this.attributeGroupDataProvider.get();

        for (IAttributeGroupRecord record : this.records) {
            if (attributeGroupDataSelector.visit(record)) {
                newData.add(record);
            }
        }

        return newData;
    }

    @Override
    public IAttributeGroupData select(IAttributeGroupDataSelector attributeGroupDataSelector, String subnode) throws ApplicationException {
        checkForProvider("select");

        IAttributeGroupData newData = this.attributeGroupDataProvider.get();

        for (IAttributeGroupRecord record : this.records) {
            // Same filter as the one-argument form, except the selector also receives the subnode
            // name when judging each record.
            if (attributeGroupDataSelector.visit(record, subnode)) {
                newData.add(record);
            }
        }

        return newData;
    }

    @Override
    public int getSize() {
        return this.records.size();
    }

    @Override
    public void add(IAttributeGroupRecord record) {
        this.records.add(record);
    }

    @Override
    public void truncate(int limit) throws ApplicationException {
        if (limit < 0) {
            throw new ApplicationException("Cannot truncate to a negative limit of [" + limit + "].");
        }

        List<IAttributeGroupRecord> newRecords = new ArrayList<IAttributeGroupRecord>();

        // Keeps the first limit records in order; with five records, limit 3 keeps indexes 0 to 2,
        // limit 10 keeps all five, and 0 empties the set.
        for (int i = 0; i < limit && i < this.records.size(); i++) {
            newRecords.add(this.records.get(i));
        }

        // Swaps in a new list instead of trimming, so the previous list object is not modified.
        this.records = newRecords;
    }

    @Override
    public IAttributeGroupRecord getRecord(int index) throws ApplicationException {
        // An out-of-range index surfaces as the list's IndexOutOfBoundsException rather than an
        // ApplicationException.
        return records.get(index);
    }

    @Override
    public void setReturnCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public Integer getErrorCode() {
        return this.errorCode;
    }
}
