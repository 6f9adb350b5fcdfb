/*
 * Plain holder for an aux command, its sub-command and daliDeviceIndex. All three are ints that
 * stay 0 until set, and no value is range-checked.
 */
package com.evrabex.wiseconnect.utility;

public class WiSeAuxCommandData {

    int auxCommand;
    int auxSubCommand;
    int daliDeviceIndex;

    public int getAuxCommand() {
        return auxCommand;
    }

    public void setAuxCommand(int auxCommand) {
        this.auxCommand = auxCommand;
    }

    public int getAuxSubCommand() {
        return auxSubCommand;
    }

    public void setAuxSubCommand(int auxSubCommand) {
        this.auxSubCommand = auxSubCommand;
    }

    public int getDaliDeviceIndex() {
        return daliDeviceIndex;
    }

    public void setDaliDeviceIndex(int daliDeviceIndex) {
        this.daliDeviceIndex = daliDeviceIndex;
    }

}
