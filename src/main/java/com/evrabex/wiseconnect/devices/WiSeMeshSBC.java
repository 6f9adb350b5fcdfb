package com.evrabex.wiseconnect.devices;

/**
 * This <code>WiSeMeshSBC</code> class is a Mesh SBC device with the properties
 * and operations of {@link WiSeMeshBridge}.
 *
 */

public class WiSeMeshSBC extends WiSeMeshBridge {

	/** Constructor*/
	public WiSeMeshSBC() {}

}
