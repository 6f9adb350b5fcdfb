package com.evrabex.wiseconnect.group;

/**
 * Encapsulates all data required to perform group operations.
 */
public class WiSeGroupOperationData
{
    /**
     * -1 marks an operation type that has not been set; the empty constructor leaves it so.
     */
    private int operationType = -1;
    private WiSeMeshGroup wiseGroup;
    /**
     * No setter exists for this flag, so isWithAck always returns false for objects of this class.
     */
    private boolean withAck = false;

	/**
	 * Defaults to 0; the unit of this delay is not fixed by this class.
	 */
	int operationDelay = 0;

	public int getOperationDelay() {
		return operationDelay;
	}

	public void setOperationDelay(int operationDelay) {
		this.operationDelay = operationDelay;
	}

	/**
     * To setup a group operation data holder for the given group and operation.
     * 
     * @param wiseGroup the group on which the operation is performed
     * @param operationCode refer {@link WiSeGroupOperationTypes} for list of available operations.
     */
    public WiSeGroupOperationData(WiSeMeshGroup wiseGroup, int operationCode)
    {
        this.operationType =  operationCode;
        this.wiseGroup = wiseGroup;
    }
    /**
     * An empty group operation data holder.
     */
    public WiSeGroupOperationData()
    {
        // Do Nothing
    }


    /**
     * @return the value of {@code isWithAck}
     */
    public boolean isWithAck()
    {
        return withAck;
    }

    /**
     * Please update the group on which the operation type is to be performed
     * @param device the value of {@code wiseGroup}
     */
    public void setWiSeGroup(WiSeMeshGroup device)
    {
        this.wiseGroup = device;
    }

    /**
     * Operation type to be performed on the group.
     * @param operationType the value of {@code operationType}
     */
    public void setOperationType(int operationType)
    {
        this.operationType = operationType;
    }

    /**
     * @return {@link WiSeMeshGroup} on which the operation is performed.
     */
    public WiSeMeshGroup getWiSeGroup()
    {
        return wiseGroup;
    }

    /**
     * @return the value of {@code operationType}
     */
    public int getOperationType()
    {
        return operationType;
    }

	

}
