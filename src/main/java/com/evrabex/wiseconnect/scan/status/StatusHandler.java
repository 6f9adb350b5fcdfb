/*
 * Checks and decodes encrypted BLE mesh status packets from scan records against the mesh device
 * and network info captured at construction. Each decoder requires at least 32 bytes and reads the
 * opcode from byte 7. It masks and compares the network id in bytes 8–9, then AES-decrypts bytes
 * 13–28 with the network key and verifies a CRC over the 16-byte plaintext before matching the
 * device id and sequence number. processScannedData2, behind the three int-returning entry points,
 * reports numbered result codes, while the type 9, 20 and 53 decoders return the plaintext or
 * null. Some paths overwrite meshDevice with its parent, and that change persists for later calls
 * on the same handler.
 */
package com.evrabex.wiseconnect.scan.status;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.ble.packet.DevicePacketCreator;
import com.evrabex.wiseconnect.devices.WiseMeshShutterLDR;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeSdkFileWritter;

import java.util.Arrays;

/**
 * One handler is tied to one mesh device, and every call compares incoming packets against that
 * device's ids, sequence number and network key.
 */
public class StatusHandler {
	
	/**
	 * The beacon object is not read and only scanRecord is parsed; passing false means a
	 * negative-feedback bit does not produce 20011.
	 */
	public int processBeaconData(WiSeBeaconData data,byte scanRecord[]){
		return processScannedData2(scanRecord,false);
	}
	
	/**
	 * Same path as processBeaconData: only scanRecord is parsed, with negative feedback not
	 * rejected.
	 */
	public int processMeshBeacon(WiSeMeshBeacon beacon,byte[] scanRecord){
		return processScannedData2(scanRecord,false);
	}

	/**
	 * Supplies the device id, sequence number and network id for every comparison.
	 * decodeType20Packet and processScannedData2 may replace it with its parent device.
	 */
	WiSeMeshDevice meshDevice;

	/**
	 * Captured once from the constructor's device and used for the source id and the AES key,
	 * while network id checks read meshDevice.getNetworkInfo() on each call instead.
	 */
	WiseNetworkInfo networkInfo;

	/**
	 * A null device leaves both fields null, so any decode call would throw NullPointerException
	 * when it dereferences meshDevice.
	 */
	public StatusHandler(WiSeMeshDevice device){
		if(device!=null){
			networkInfo = device.getNetworkInfo();
		}
		meshDevice = device;
	}
	
	/**
	 * Returns the decrypted 16 bytes of an opcode 53 status packet addressed to this device with
	 * the expected sequence number, otherwise null.
	 */
	public byte[] handleType53Packet(byte scanRecord[]) {
		byte []type53Packet = decodeType53Packet(scanRecord);
		return type53Packet;
	}
	
	/**
	 * With ignoreNegative true, a status whose decrypted byte 9 has bit 7 set yields 20011 instead
	 * of continuing to the vendor data check.
	 */
	public int processScanRecord(byte scanRecord[],boolean ignoreNegative){ 
		return processScannedData2(scanRecord,ignoreNegative);
	}
	
	/**
	 * @param scanRecord scan record in byte array format
	 * @return byte array contains decrypted data present in status packet 
	 */
	public byte[] parseType20Packet(byte[] scanRecord) {
		byte []decryptedData = decodeType20Packet(scanRecord);
		return decryptedData;
	}
	
	/**
	 * Returns the plaintext only when the opcode, network id, source id, decryption, CRC, device
	 * id and sequence number all match. Every failure returns null, and only the failures after
	 * the CRC check leave no log other than the warning.
	 */
	private byte[] decodeType20Packet(byte[] scanRecord){
		byte[] decryptedDataArr = null;
		// Reads go up to index 28, so anything shorter than 32 bytes is treated as not a status
		// packet.
		if(scanRecord.length<32){
			return null;
		}
		byte opCode = scanRecord[7];
		
		if(opCode==20) {
			
			//Check for network Id
			int index = 8;
			byte[] networkId = new byte[2];
			for(int i=index; i<=9; i++){
				networkId[i-index]= scanRecord[i];
			}
			// Only the low 5 bits of byte 8 and low 7 bits of byte 9 take part. For example,
			// received bytes 0xE5 0x81 become 0x05 0x01.
			networkId[0] = (byte) (networkId[0] & 0x1F);
			networkId[1] = (byte) (networkId[1] & 0x7F);
			// The stored network id is turned into two bytes and masked the same way, so bits
			// outside the masks never cause a mismatch.
			byte []temp = ByteUtility.convertLongToByteArray(meshDevice.getNetworkInfo().getNetworkId(), 2);
			temp[0] = (byte) (temp[0] & 0x1F);
			temp[1] = (byte) (temp[1] & 0x7F);
			if(!(Arrays.equals(networkId,temp))){
				Logger.w("WiSe SDK : WiSeStatusHandler", "Status packet discarded since in network id. Network id received>>"+String.format("%04X",meshDevice.getNetworkInfo().getNetworkId())+"where as source id is >>"+String.format("%04X",ByteUtility.bytesToLong(networkId)));
				return null;
			}
			
			WiSeSdkFileWritter.writeToFile("Operations.txt", "GOT STATUS PACKET With in Network packet counter>>>>"+scanRecord[12]+">>>>>>>>>>>>>"+System.currentTimeMillis());
			
			// Check for source Id
			int sourceId = networkInfo.getSourceId();
			// Source ids are compared on their low 7 bits, which also drops the sign extension of
			// byte 11. For example, 0x85 and 0x05 both reduce to 5 and match.
			sourceId = sourceId&0x7F;
			int receivedSourceID = scanRecord[11];
			receivedSourceID = receivedSourceID&0x7F;
			if(sourceId != receivedSourceID){
				Logger.w("WiSe SDK : WiSeStatusHandler", "Status packet discarded since mismatch in source id. Source id received>>"+receivedSourceID+"where as source id is >>"+sourceId);
				return null;
			}
			
			// Bytes 13 through 28 inclusive are exactly 16 bytes, one AES block.
			byte[] encryptedData = new byte[16];
			for (int k = 13, i = 0; k <= 28; k++, i++) {
				encryptedData[i] = scanRecord[k];
			}
			byte[] decryptedData = null;
			// A decryption exception is printed and leaves decryptedData null, which the following
			// check turns into a null result.
			try {
				AesUtility aes = new AesUtility(networkInfo.getNetworkKey());
				decryptedData = aes.decrypt(encryptedData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(decryptedData==null || decryptedData.length<16){
				return null;
			}
			
			// Byte 4 is split between the two ids. With byte 4 = 0x3A and byte 3 = 0x12, the
			// device id bytes are 0x03 0x12 and the source id bytes are 0xA0 followed by byte 5.
			byte [] decodedSourceId = new byte[2];
			decodedSourceId[0] = (byte) ((decryptedData[4] << 4)&0xF0);
			decodedSourceId[1] = (byte) decryptedData[5];
			
			byte [] decodedDeviceId = new byte[2];
			decodedDeviceId[0] = (byte) ((decryptedData[4] >> 4)&0xF);
			decodedDeviceId[1] = (byte) decryptedData[3];
			int decodedSourceIdint = (int) ByteUtility.bytesToLong(decodedSourceId);
			int decodedDeviceIdint = (int) ByteUtility.bytesToLong(decodedDeviceId);
			
			String decryptedtt= "DECRYPTED STATUS PACKET : ";
			for(byte b  : decryptedData){
			decryptedtt = decryptedtt+" | "+String.format("%02X",b & 0xFF);	
			}
			Logger.v("WiSe SDK : WiSeStatusHandler", decryptedtt);
			// checkCrc returns 0 on a match; bytes 0–1 of the plaintext hold the CRC of bytes
			// 2–15.
			int ret = checkCrc(decryptedData);
			
			if(ret!=0){
				Logger.d("WiSe SDK : WiSeStatusHandler", "Status packet ignored since mismatch in CRC...");
				return null;
			}
			
			// The field itself is overwritten, so this call and all later calls on this handler
			// compare against the parent's device id and sequence number.
			if(meshDevice.getParentDevice()!=null){
				meshDevice = meshDevice.getParentDevice();	
			}
			if( decodedDeviceIdint == meshDevice.getDeviceId()) {	
				
				// Plaintext bytes 6–7 carry the sequence number that must equal the device's
				// current one. temp2 is only used to print the expected bytes in the warning.
				byte[] seq = new byte[2];
				seq[0] = decryptedData[6];
				seq[1] = decryptedData[7];
				byte temp2[] = ByteUtility.convertLongToByteArray(meshDevice.getSequenceNumber(), 2);
				long seqNo = ByteUtility.bytesToLong(seq);
				
				if(seqNo==meshDevice.getSequenceNumber()){
					Logger.i("WiSe SDK : WiSeStatusHandler", "OPERATION SUCCESS ||OPERATION SUCCESS ||OPERATION SUCCESS ||");
					decryptedDataArr = decryptedData;
				}else{
					Logger.w("WiSe SDK : WiSeStatusHandler", "Status packet discarded since invalid sequence number. Received Sequence No==>"+seq[0]+"&"+seq[1]+" where as sequence number of the wise device==>"+ temp2 [0]+"&"+ temp2 [1]+"||...."+decryptedData[6]+":"+decryptedData[7]+":"+seqNo+":"+meshDevice.getSequenceNumber());
				}
			} else {
				Logger.w("WiSe SDK : WiSeStatusHandler", "Status packet discarded since mismatch in device id. Device id received>>"+meshDevice.getDeviceId()+"where as device id is >>"+decodedDeviceIdint);
			}
			
		}
		// Stays null unless the sequence check passed; an opcode other than 20 also falls through
		// to here as null.
		return decryptedDataArr;
	}
	
	public byte[] parseType9Packet(byte[] scanRecord){
		byte []decryptedData = decodeType9Packet(scanRecord);
		return decryptedData;
	}
	
	/**
	 * Follows the same checks as the type 20 decoder with opcode 9, but without parent
	 * substitution. It also logs every decrypted byte, and it returns null silently when the CRC
	 * fails.
	 */
	private byte[] decodeType9Packet(byte[] scanRecord) {
		
		byte[] decryptedDataArr = null;
		
		if(scanRecord.length<32){
			return decryptedDataArr;
		}
		byte opCode = scanRecord[7];
		if(opCode!=9){
			return decryptedDataArr;
		}
		Logger.i("WiSe SDK : WiSeStatusHandler", "GOT STATUS ||GOT STATUS ||GOT STATUS ||");
		// Check for the network id
		int index = 8;
		byte[] networkId = new byte[2];
		for(int i=index; i<=9; i++){
			networkId[i-index]= scanRecord[i];
		}
		networkId[0] = (byte) (networkId[0] & 0x1F);
		networkId[1] = (byte) (networkId[1] & 0x7F);
		
		byte []temp = ByteUtility.convertLongToByteArray(meshDevice.getNetworkInfo().getNetworkId(), 2);
		temp[0] = (byte) (temp[0]&0x1F);
		temp[1] = (byte) (temp[1]&0x7F);
		if(Arrays.equals(networkId, temp)){
			WiSeSdkFileWritter.writeToFile("Operations.txt", "GOT STATUS PACKET With in Network packet counter>>>>"+scanRecord[12]+">>>>>>>>>>>>>"+System.currentTimeMillis());
			Logger.i("WiSe SDK : WiSeStatusHandler", "SAME NETWORK ||SAME NETWORK ||SAME NETWORK||");
			// Low 7 bits of byte 11 give a non-negative byte, so the int comparison below cannot
			// be upset by sign extension.
			byte nwSourceID=(byte) (scanRecord[11]&0x7f);
			int meshDeviceSourceID = (int) (networkInfo.getSourceId()&0x7F);
			nwSourceID=(byte) (nwSourceID&0x7F);
			Logger.i("WiSe SDK : WiSeStatusHandler", "SOURCE ID ||SOURCE ID ||SOURCE ID||sourceID>>"+meshDeviceSourceID+"receivedSourceID >>"+nwSourceID);
			if(meshDeviceSourceID == (int)nwSourceID){
				
				byte[] encryptedData = new byte[16];
				for(int k=13, i=0; k<=28 ; k++, i++){
					encryptedData[i] = scanRecord[k];
				}
				byte[] decryptedData = null;
				try {
					AesUtility aes = new AesUtility(networkInfo.getNetworkKey());
					decryptedData = aes.decrypt(encryptedData);
					
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
				// Guards the fixed indexes 0–15 read by checkCrc and the id extraction below.
				if(decryptedData==null || decryptedData.length<16){
					return decryptedDataArr;
				}
				
				byte [] decodedSourceId = new byte[2];
				decodedSourceId[0] = (byte) ((decryptedData[4] << 4)&0xF0);
				decodedSourceId[1] = (byte) decryptedData[5];
							
				byte [] decodedDeviceId = new byte[2];
				decodedDeviceId[0] = (byte) ((decryptedData[4] >> 4)&0xF);
				decodedDeviceId[1] = (byte) decryptedData[3];
				
				
				int decodedSourceIdint = (int) ByteUtility.bytesToLong(decodedSourceId);
				int decodedDeviceIdint = (int) ByteUtility.bytesToLong(decodedDeviceId);
				Logger.i("WiSe SDK : WiSeStatusHandler", "SOURCE ID DECRYPTED ||SOURCE ID DECRYPTED||SOURCE ID DECRYPTED||sourceID>>"+networkInfo.getSourceId()+"receivedSourceID >>"+decodedSourceIdint);
				for (int jk = 0; jk < decryptedData.length; jk++) {
					Logger.v("WiSe SDK : WiSeStatusHandler", "Decrypted dataa : "+jk+":"+decryptedData[jk]);	
				}
				
				// A CRC mismatch falls through to the final return with null; checkCrc has already
				// logged the two CRC values.
				int ret = checkCrc(decryptedData);
				if(ret==0){
					
					// meshDevice is not swapped for its parent here, but it may already be the
					// parent if an earlier type 20 or processScannedData2 call replaced it.
					if(decodedDeviceIdint==meshDevice.getDeviceId()){				

						byte[] seq = new byte[2];
						seq[0] = decryptedData[6];
						seq[1] = decryptedData[7];
						byte temp2[] = ByteUtility.convertLongToByteArray(meshDevice.getSequenceNumber(), 2);
						long seqNo = ByteUtility.bytesToLong(seq);
						Logger.i("WiSe SDK : WiSeStatusHandler","RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||"+meshDevice.getDeviceName()+":"+seqNo);
						if(seqNo==meshDevice.getSequenceNumber()){
							Logger.i("WiSe SDK : WiSeStatusHandler", "OPERATION SUCCESS ||OPERATION SUCCESS ||OPERATION SUCCESS ||");
							decryptedDataArr = decryptedData;
						}else{
							Logger.e("WiSe SDK : WiSeStatusHandler", "Packet discarded because of invalid sequence number. Received Sequence No==>"+seq[0]+"&"+seq[1]+" where as sequence number of the wise device==>"+ temp2 [0]+"&"+ temp2 [1]+"||...."+decryptedData[6]+":"+decryptedData[7]+":"+seqNo+":"+meshDevice.getSequenceNumber());
						}
					} else {
						Logger.i("WiSe SDK : WiSeStatusHandler", "DESTINATION ID DECRYPTED ||DESTINATION ID DECRYPTED||DESTINATION ID DECRYPTED||deviceiD>>"+meshDevice.getDeviceId()+"receivedSourceID >>"+decodedDeviceIdint);
					}	
				}
			} else {
				Logger.e("WiSe SDK : WiSeStatusHandler", "Ignoring packet because of invalid source id..."+nwSourceID);
			}
		} else {
			Logger.e("WiSe SDK : WiSeStatusHandler", "Ignoring packet because of invalid network id...");
		}
		return decryptedDataArr;
	}

	/**
	 * Result codes: 1 short record, failed decryption or failed vendor check; 2 other opcode; 3
	 * network id mismatch; 8 CRC mismatch; 9 device id mismatch; 5 sequence mismatch; 20010
	 * shutter min/max failure; 20011 rejected negative feedback; 0 success. Unlike the type 9 and
	 * 20 decoders, byte 11 source id is not checked.
	 */
	private int processScannedData2(byte[] scanRecord, boolean ignoreNegative) {
		
		if(scanRecord.length<32){
			return 1;
		}
		byte opCode = scanRecord[7];
		if(opCode!=20){
			return 2;
			
		}
		if(opCode==20){
			Logger.i("WiSe SDK : WiSeStatusHandler", "processScannedData() : STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||"+opCode);
		}
		// Check for the network id
		int index = 8;
		byte[] networkId = new byte[2];
		for(int i=index; i<=9; i++){
			networkId[i-index]= scanRecord[i];
		}
		networkId[0] = (byte) (networkId[0] & 0x1F);
		networkId[1] = (byte) (networkId[1] & 0x7F);
		
		// The expected network id is converted to two bytes and masked exactly like the received
		// bytes 8–9, so only those bits are compared.
		byte []temp = ByteUtility.convertLongToByteArray(meshDevice.getNetworkInfo().getNetworkId(), 2);
		temp[0] = (byte) (temp[0]&0x1F);
		temp[1] = (byte) (temp[1]&0x7F);
		
		
		
		if(Arrays.equals(networkId, temp)){
			WiSeSdkFileWritter.writeToFile("Operations.txt", "GOT STATUS PACKET With in Network packet counter>>>>"+scanRecord[12]+">>>>>>>>>>>>>"+System.currentTimeMillis());
			Logger.d("WiSe SDK : WiSeStatusHandler", "processScannedData() : Network id check passed...");
			
			byte[] encryptedData = new byte[16];
			for(int k=13, i=0; k<=28 ; k++, i++){
				encryptedData[i] = scanRecord[k];
			}
			byte[] decryptedData = null;
			try {
				AesUtility aes = new AesUtility(networkInfo.getNetworkKey());
				decryptedData = aes.decrypt(encryptedData);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Decryption failure is reported with the same code 1 as a short record.
			if(decryptedData==null || decryptedData.length<16){
				return 1;
			}
			
			byte [] decodedSourceId = new byte[2];
			decodedSourceId[0] = (byte) ((decryptedData[4] << 4)&0xF0);
			decodedSourceId[1] = (byte) decryptedData[5];
						
			byte [] decodedDeviceId = new byte[2];
			decodedDeviceId[0] = (byte) ((decryptedData[4] >> 4)&0xF);
			decodedDeviceId[1] = (byte) decryptedData[3];
			
			int decodedSourceIdint = (int) ByteUtility.bytesToLong(decodedSourceId);
			int decodedDeviceIdint = (int) ByteUtility.bytesToLong(decodedDeviceId);
			
			int ret = checkCrc(decryptedData);
			if(ret==0){
				// Overwrites the field with the parent device, affecting this comparison and every
				// later call on the handler.
				if(meshDevice.getParentDevice()!=null){
					meshDevice = meshDevice.getParentDevice();	
				}
				if(decodedDeviceIdint==meshDevice.getDeviceId()){				

					byte[] seq = new byte[2];
					seq[0] = decryptedData[6];
					seq[1] = decryptedData[7];
					byte temp2[] = ByteUtility.convertLongToByteArray(meshDevice.getSequenceNumber(), 2);
					long seqNo = ByteUtility.bytesToLong(seq);
					
					Logger.v("WiSe SDK : WiSeStatusHandler", "processScannedData() : CRC check and destination id check passed... of device "+meshDevice.getDeviceName()+" : Sequence number ==> "+seqNo);
					if(seqNo==meshDevice.getSequenceNumber()){
				       // Shutter LDR devices finish here: byte 15 equal to -15 (0xF1) means the
				       // min/max operation failed, and any other value succeeds without the
				       // negative-feedback or vendor checks.
				       if(meshDevice instanceof WiseMeshShutterLDR){
            				if(decryptedData[15]!=-15){
            					Logger.i("WiSe SDK : WiSeStatusHandler", "processScannedData() : FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||");
            					return 0;
            				}
            				Logger.w("WiSe SDK : WiSeStatusHandler", "Operation Failed Invalid MIN/MAX value");
            				return 20010;
            			 }
						

						// Bit 7 of byte 9 flags negative feedback. For example, 0x85 & 0x80 = 0x80
						// counts as negative, while 0x05 does not; the 0xFF masks on these bytes
						// leave their values unchanged.
						byte checkByte = decryptedData[9];
						checkByte = (byte) (checkByte & 0xFF);
						
						byte negativeFeedbackCheckByte = (byte) 0x80;
						negativeFeedbackCheckByte = (byte) (negativeFeedbackCheckByte & 0xFF);
						
						// When ignoreNegative is false, a negative status is not rejected here and
						// still goes through the vendor data check.
						if((checkByte&negativeFeedbackCheckByte)==negativeFeedbackCheckByte && ignoreNegative){
							Logger.e("WiSe SDK : WiSeStatusHandler", "processScannedData() : Negative feedback received ||Negative feedback received ||Negative feedback received ||Negative feedback received ||");
							return 20011;
						}
						
						// A mismatch with the last sent vendor payload reports 1, the same code as
						// a short record.
						if(checkVendorData(decryptedData))
						{
							Logger.i("WiSe SDK : WiSeStatusHandler", "processScannedData() : FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||FEEDBACK PROCESSED ||");
						} else {
							return 1;
						}
					}else{
						Logger.e("WiSe SDK : WiSeStatusHandler", "processScannedData() : Packet discarded because of invalid sequence number. Received Sequence No==>"+seq[0]+"&"+seq[1]+" where as sequence number of the wise device==>"+ temp2 [0]+"&"+ temp2 [1]+"||...."+decryptedData[6]+":"+decryptedData[7]+":"+seqNo+":"+meshDevice.getSequenceNumber());
						return 5;
					}
				} else {
					Logger.e("WiSe SDK : WiSeStatusHandler", "processScannedData() : Packet discarded since mismatch in device destination mesh id. Received device mesh id"+" ==> "+decodedDeviceIdint+" : actual device mesh id"+" ==> "+meshDevice.getDeviceId());
					return 9;
				}	
			} else {
				Logger.e("WiSe SDK : WiSeStatusHandler", "processScannedData() : Packet discarded since CRC check failed !!!");
				return ret;
			}
		} else {
			Logger.e("WiSe SDK : WiSeStatusHandler", "processScannedData() : Packet discarded since mismatch in network id !!!");
			Logger.e("WiSe SDK : WiSeStatusHandler", "processScannedData() : Network id details."+"  Received NetworkId"+"==> "+networkId[0]+" :"+networkId[1]+" Actual Network Id"+"  ==> "+temp[0]+" : "+temp[1]);
			return 3;
		}
		// Reached only when the sequence matched and the vendor check passed.
		return 0;
	}
	
	
	/**
	 * Returns true unless a stored payload exists, byte 8 equals 0x3A, and bytes 8–15 differ from
	 * it. Arrays.equals also requires the stored payload to be exactly 8 bytes long to match.
	 */
	private boolean checkVendorData(byte[] decryptedData){
		boolean checkSuccess = true;
		// The length guard keeps copyOfRange(8, 16) within the array; a null saved payload means
		// nothing is compared and the check passes.
		if(DevicePacketCreator.lastPayload!=null && decryptedData.length>=16){			
			if(decryptedData[8]!=0x3A){
				Logger.d("WiSe SDK : WiSeStatusHandler", "Vendor device application data check passed since it is not 0x3A cmd||Vendor device application data check passed||Vendor device application data check passed||");
			} else if(Arrays.equals(Arrays.copyOfRange(decryptedData, 8, 16), DevicePacketCreator.lastPayload)){
				Logger.i("WiSe SDK : WiSeStatusHandler", "Vendor device application data check passed||Vendor device application data check passed||Vendor device application data check passed||");
			} else {
				Logger.e("WiSe SDK : WiSeStatusHandler", "Vendor device application data check failed ||Vendor device application data check failed ||Vendor device application data check failed ||");
				checkSuccess = false;
			}
		} else {
			Logger.d("WiSe SDK : WiSeStatusHandler", "Vendor device application data check passed since saved app data is null"+"||Vendor device application data check passed||Vendor device application data check passed||");
		}
		return checkSuccess;
	}
	
	//Decode type 53 packet
	private byte[] decodeType53Packet(byte[] scanRecord) {

		byte[] decryptedDataArr = null;
		
		if(scanRecord.length<32){
			return decryptedDataArr;
		}
		byte opCode = scanRecord[7];
		if(opCode!=53){
			return decryptedDataArr;
		}
		Logger.i("WiSe SDK : WiSeStatusHandler", "GOT STATUS ||GOT STATUS ||GOT STATUS ||");
		// Check for the network id
		int index = 8;
		byte[] networkId = new byte[2];
		for(int i=index; i<=9; i++){
			networkId[i-index]= scanRecord[i];
		}
		networkId[0] = (byte) (networkId[0] & 0x1F);
		networkId[1] = (byte) (networkId[1] & 0x7F);
		
		byte []temp = ByteUtility.convertLongToByteArray(meshDevice.getNetworkInfo().getNetworkId(), 2);
		temp[0] = (byte) (temp[0]&0x1F);
		temp[1] = (byte) (temp[1]&0x7F);
		if(Arrays.equals(networkId, temp)){
			WiSeSdkFileWritter.writeToFile("Operations.txt", "GOT STATUS PACKET With in Network packet counter>>>>"+scanRecord[12]+">>>>>>>>>>>>>"+System.currentTimeMillis());
			Logger.i("WiSe SDK : WiSeStatusHandler", "SAME NETWORK ||SAME NETWORK ||SAME NETWORK||");
			
			byte[] encryptedData = new byte[16];
			for(int k=13, i=0; k<=28 ; k++, i++){
				encryptedData[i] = scanRecord[k];
			}
			byte[] decryptedData = null;
			try {
				AesUtility aes = new AesUtility(networkInfo.getNetworkKey());
				decryptedData = aes.decrypt(encryptedData);
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			// Without 16 plaintext bytes the fixed indexes below would be out of range, so null is
			// returned first.
			if(decryptedData==null || decryptedData.length<16){
				return decryptedDataArr;
			}
			
			byte [] decodedSourceId = new byte[2];
			decodedSourceId[0] = (byte) ((decryptedData[4] << 4)&0xF0);
			decodedSourceId[1] = (byte) decryptedData[5];
						
			byte [] decodedDeviceId = new byte[2];
			decodedDeviceId[0] = (byte) ((decryptedData[4] >> 4)&0xF);
			decodedDeviceId[1] = (byte) decryptedData[3];
			
			
			int decodedSourceIdint = (int) ByteUtility.bytesToLong(decodedSourceId);
			int decodedDeviceIdint = (int) ByteUtility.bytesToLong(decodedDeviceId);
			Logger.i("WiSe SDK : WiSeStatusHandler", "SOURCE ID DECRYPTED ||SOURCE ID DECRYPTED||SOURCE ID DECRYPTED||sourceID>>"+networkInfo.getSourceId()+"receivedSourceID >>"+decodedSourceIdint);
			for (int jk = 0; jk < decryptedData.length; jk++) {
				Logger.v("WiSe SDK : WiSeStatusHandler", "Decrypted dataa : "+jk+":"+decryptedData[jk]);	
			}
			
			// A CRC mismatch or a device id mismatch both end at the final return with null.
			int ret = checkCrc(decryptedData);
			if(ret==0){
				if(decodedDeviceIdint==meshDevice.getDeviceId()){				

					byte[] seq = new byte[2];
					seq[0] = decryptedData[6];
					seq[1] = decryptedData[7];
					byte temp2[] = ByteUtility.convertLongToByteArray(meshDevice.getSequenceNumber(), 2);
					long seqNo = ByteUtility.bytesToLong(seq);
					Logger.i("WiSe SDK : WiSeStatusHandler","RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||"+meshDevice.getDeviceName()+":"+seqNo);
					if(seqNo==meshDevice.getSequenceNumber()){
						Logger.i("WiSe SDK : WiSeStatusHandler", "OPERATION SUCCESS ||OPERATION SUCCESS ||OPERATION SUCCESS ||");
						decryptedDataArr = decryptedData;
					}else{
						Logger.e("WiSe SDK : WiSeStatusHandler", "Packet discarded because of invalid sequence number. Received Sequence No==>"+seq[0]+"&"+seq[1]+" where as sequence number of the wise device==>"+ temp2 [0]+"&"+ temp2 [1]+"||...."+decryptedData[6]+":"+decryptedData[7]+":"+seqNo+":"+meshDevice.getSequenceNumber());
						// Returns null, the same result as falling through.
						return decryptedDataArr;
					}
				} else {
					Logger.i("WiSe SDK : WiSeStatusHandler", "DESTINATION ID DECRYPTED ||DESTINATION ID DECRYPTED||DESTINATION ID DECRYPTED||deviceiD>>"+meshDevice.getDeviceId()+"receivedSourceID >>"+decodedDeviceIdint);
				}	
			}
		} else {
			Logger.e("WiSe SDK : WiSeStatusHandler", "Ignoring packet because of invalid network id...");
		}
		return decryptedDataArr;
	
		
	}

	/**
	 * Checks the op code, network id and destination id of a status packet.
	 * 
	 * @param scanRecord scan record in byte array format
	 * @return the scan record itself if the checks pass, otherwise null
	 */
	public byte[] validateStatusPacket(byte scanRecord[]) {

		// Returns the same array reference, undecrypted, after checking the length, opcode 20 and
		// masked network id. The id check then compares the low 7 bits of the device id with byte
		// 10, not byte 11.
		if(scanRecord.length<32){
			Logger.e("WiSe SDK : WiSeStatusHandler", "Invalid WiSe Packet, scan record length is less than 32");
			return null;
		}

		int index = 8;
		byte opCode = scanRecord[index-1];
		if(opCode!=20){
			Logger.e("WiSe SDK : WiSeStatusHandler", "Invalid WiSe Status Packet, stratus packet received was==>"+opCode);
			return null;
		}

		byte []netId = new byte[2];

		for(int i=index; i<=9; i++){
			netId[i-index]=scanRecord[i];
		}
		netId[0] = (byte) (netId[0] & 0x1F);
		netId[1] = (byte) (netId[1] & 0x7F);

		byte []temp = ByteUtility.convertLongToByteArray(meshDevice.getNetworkInfo().getNetworkId(), 2);
		temp[0] = (byte) (temp[0] & 0x1F);
		temp[1] = (byte) (temp[1] & 0x7F);
		if(Arrays.equals(netId, temp)){

			// Both sides are masked to 7 bits. For example, device id 0x185 and byte 10 = 0x05
			// match.
			if((meshDevice.getDeviceId()&0x7f) == ((scanRecord[10])&0x7f)){
				return scanRecord;
			} else {
				Logger.e("WiSe SDK : WiSeStatusHandler", "Ignoring packet because of invalid source id...");
				return null;
			}
		} else {
			Logger.e("WiSe SDK : WiSeStatusHandler", "Ignoring packet because of invalid network id...");
			return null;
		}
	}

	/**
	 * 
	 * @param decryptedData byte array representation of decrypted data
	 * @return 0 if the CRC matches, 8 otherwise
	 */
	protected int checkCrc(byte [] decryptedData){
		// The CRC covers plaintext bytes 2–15 (14 bytes) and is compared with bytes 0–1; the array
		// must hold at least 16 bytes or indexing throws, which every caller in this class checks
		// first.
		byte data[] = new byte[14];
		for(int i=2; i<=15; i++){
			data[i-2]=decryptedData[i];
		}

		byte receivedCrc[] = new byte[2];
		receivedCrc[0] = decryptedData[0];
		receivedCrc[1] = decryptedData[1];
		// A match needs the generated CRC to be exactly two bytes equal to bytes 0 and 1 in order.
		byte []deviceCrc = CrcGenerator.calculateCrc(data);

		if(Arrays.equals(deviceCrc, receivedCrc)){
			return 0;
		} else {
			Logger.e("WiSe SDK : WiSeStatusHandler", "Crc check failed, Received  CRC==> "+receivedCrc[0]+"&"+receivedCrc[1]+" where as Calculated CRC==> "+deviceCrc[0]+"&"+deviceCrc[1]);
			return 8;
		}
	}

	/**
	 * 
	 * @param decryptedData byte array representation of decrypted data
	 * @param receivedCrc byte array representation of crc present in status packet
	 * @return 0 if the CRC matches, 8 otherwise
	 */
	protected int checkCrc(byte [] decryptedData, byte receivedCrc[]){
		// Unlike the one-argument form, the CRC covers all 16 bytes and is compared with a
		// separately supplied value, which must have the same length as the generated CRC to
		// match.
		byte data[] = new byte[16];
		for(int i=0; i<=15; i++){
			data[i]=decryptedData[i];
		}
		byte []deviceCrc = CrcGenerator.calculateCrc(data);
		if(Arrays.equals(deviceCrc, receivedCrc)){
			return 0;
		} else {
			Logger.e("WiSe SDK : WiSeStatusHandler", "Crc check failed, Received  CRC==> "+receivedCrc[0]+"&"+receivedCrc[1]+" where as Calculated CRC==> "+deviceCrc[0]+"&"+deviceCrc[1]);
			return 8;
		}
	}
}
