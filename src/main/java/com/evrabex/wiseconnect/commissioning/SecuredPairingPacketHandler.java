/*
 * Builds the 16-byte commissioning frames sent to a scanned mesh device: a two-byte CRC from
 * CrcGenerator, followed by a 14-byte payload, and optionally AES-encrypted as one block with a
 * 16-byte key. Public get* methods check the mesh id with MeshBaseValidator and require a
 * non-empty device UUID. They then call a private build*Packet method, which asks a build*Data
 * method for the payload, prepends the CRC and, for encrypted variants, passes the frame through
 * getEncryptedPacket2 and aesEncrypt. Payloads combine scan-result fields, the mesh id and
 * different slices of the network key: bytes 0-3 for pairing, 4-15 for 4k devices, 0-13 for the
 * network-key frame and 14-15 for tags. Bad input is mostly logged and answered with null, but
 * buildPairingData throws WiSeIllegalArgumentException when no network info can be found.
 */
package com.evrabex.wiseconnect.commissioning;

import android.text.TextUtils;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.packet.WiSeDeviceOperationPacketCreator;
import com.evrabex.wiseconnect.devices.WiSeMeshMotherTag;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;
import com.evrabex.wiseconnect.utility.WiSeAuxCommandData;
import com.evrabex.wiseconnect.utility.WiSeDeviceType;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;

public class SecuredPairingPacketHandler {

	final byte padValue = (byte) 0x7F;

	/**
	 * Set once by the constructor. Only buildNetworkKeyData reads it; every other builder takes
	 * network info from the scan result, so the two sources can hold different keys.
	 */
	WiseNetworkInfo networkInfo;

	String logTag = "WiSe SDK : WiSeSecuredPairingPacketHandler";

	public SecuredPairingPacketHandler(WiseNetworkInfo networkInfo) {

		this.networkInfo = networkInfo;

	}

	/*
	 * Generate pairing packet
	 */
	public byte[] getPairingPacket(WiSeScanResult iWiseDeviceGen, int meshId) {

		// Returns the plain pairing frame. The mesh id is checked first, and the error text says
		// it must be 1-4096 with no byte equal to 0, 127, 128 or 255. A rejected id returns null
		// before the scan result is read.
		if (MeshBaseValidator.isValidDeviceId(meshId)) {
			// TextUtils.isEmpty treats both null and "" as empty, so either kind of UUID gives
			// null. Each builder then decodes this UUID and needs at least 16 bytes from it.
			if (!TextUtils.isEmpty(iWiseDeviceGen.getDeviceUUID())) {

				return buildPairingPacket(iWiseDeviceGen, meshId);
			} else {
				Logger.e(logTag,
						"Invalid WiSe Device QR CODE !!!.Invalid WiSe Device QR CODE !!!.");
				return null;
			}
		} else {
			Logger.e(
					logTag,
					"Invalid WiSe Device Mesh Id,"
							+ " It should be an integer  in between "
							+ "1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
			return null;
		}
	}


	/**
	 * Builds the plain security-code frame and encrypts it as a single AES block.
	 * getSecurityCodePacket always returns 16 bytes, so the length check passes. The result is
	 * null when the key is missing or not 16 bytes long, or when encryption fails inside
	 * aesEncrypt.
	 */
	public byte[] getEncryptedSecurityCodePacket(WiSeScanResult iWiseDeviceGen,byte[] aesKeyIn){
		byte[] packet = getSecurityCodePacket(iWiseDeviceGen);
		byte[] encryptedPacket = null;

		try {
			if(packet != null && packet.length == 16)
				encryptedPacket = aesEncrypt(packet,aesKeyIn);
			else
				Logger.e(logTag, "Invalid data @getEncryptedPacketWithPadding() ....");

		} catch (Exception e) {
			Logger.e(logTag, "Something went wrong in AES encryption..." + e);
		}

		return encryptedPacket;
	}

	/**
	 * Frame layout: bytes 0-1 hold the CRC over the 14-byte payload, bytes 2-7 are zero, and the
	 * security-code data from createSecurityCodeData follows from byte 8. A null scan result gives
	 * 16 zero bytes with no CRC.
	 */
	public byte[] getSecurityCodePacket(WiSeScanResult iWiseDeviceGen){
		byte[] packet = new byte[16];
		byte[] dataToEncrypt = null;

		if(iWiseDeviceGen == null){
			return packet;
		}

		// Payload bytes 0-5 are written as zeros so that the security-code data starts at payload
		// index 6, which is frame index 8.
		dataToEncrypt = new byte[14];
		int index=0;
		for(int i=0;i<6;i++){
			dataToEncrypt[index++] = 0;
		}

		int currentSecurityCode = iWiseDeviceGen.getCurrentSecurityCode();
		int newSecurityCode = iWiseDeviceGen.getNewSecurityCode();
		byte[] data = WiSeDeviceOperationPacketCreator.createSecurityCodeData(currentSecurityCode, newSecurityCode);

		// Copies every byte that createSecurityCodeData returns. Up to eight bytes fit after the
		// six zeros; more would run past the 14-byte array and throw
		// ArrayIndexOutOfBoundsException. Fewer leave the tail as zeros.
		for(int i=0;i<data.length;i++) {
			dataToEncrypt[index++] = data[i];
		}

		if (dataToEncrypt != null) {
			// The CRC covers only the 14 payload bytes, never itself. crc[0] goes to frame byte 0
			// and crc[1] to frame byte 1.
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			packet[0] = crc[0];
			packet[1] = crc[1];
			int j = 0;
			// Payload byte k lands at frame index k+2. For example, the first security-code byte
			// (payload index 6) ends up at frame index 8.
			for (byte byteValue : dataToEncrypt) {
				packet[j + 2] = byteValue;
				j++;
			}
		}

		// Logs the finished plain frame as sixteen two-digit hex values separated by bars.
		String packString = "Bridge data security code:";
		for(int i=0;i<packet.length;i++) {
			packString = packString + " | " + String.format("%02X", 0xff & packet[i]);
		}
		Logger.w(logTag, packString);

		return packet;
	}

	/**
	 * Same pattern as getEncryptedSecurityCodePacket, but the plain frame comes from getAuxPacket.
	 * The result is null on a bad key or an encryption error.
	 */
	public byte[] getEncryptedAuxPacket(WiSeScanResult iWiseDeviceGen, byte[] aesKeyIn, WiSeAuxCommandData auxCommandData){
		byte[] packet = getAuxPacket(iWiseDeviceGen,auxCommandData);
		byte[] encryptedPacket = null;

		try {
			if(packet != null && packet.length == 16)
				encryptedPacket = aesEncrypt(packet,aesKeyIn);
			else
				Logger.e(logTag, "Invalid data @getEncryptedPacketWithPadding() ....");

		} catch (Exception e) {
			Logger.e(logTag, "Something went wrong in AES encryption..." + e);
		}

		return encryptedPacket;
	}

	/**
	 * Command bytes come from WiSeDeviceOperationPacketCreator, built with the scan result's
	 * network info. Byte 2 is then replaced with the DALI device index cut to its low 8 bits, so
	 * an index of 300 becomes 44.
	 */
	public byte[] getAuxPacket(WiSeScanResult iWiseDeviceGen,WiSeAuxCommandData auxCommandData){
		byte[] dataToEncrypt = new WiSeDeviceOperationPacketCreator(iWiseDeviceGen.getNetworkInfo()).createAuxCommandData(auxCommandData);
		dataToEncrypt[2] = (byte) auxCommandData.getDaliDeviceIndex();

		// Only the first eight command bytes reach the frame. The command data must therefore hold
		// at least eight bytes, or getPacketToEncrypt2 throws.
		dataToEncrypt = getPacketToEncrypt2(dataToEncrypt);

		String packString = "generateAuxPacket() for the command == > "+auxCommandData.getAuxCommand()+":";
		for(int i=0;i<dataToEncrypt.length;i++) {
			packString = packString + " | " + String.format("%02X", 0xff & dataToEncrypt[i]);
		}
		Logger.w(logTag, packString);

		return dataToEncrypt;
	}

	/**
	 * Wraps eight bytes of command data in the standard frame. Payload bytes 0-5 are zero and
	 * data[0..7] fill payload bytes 6-13, which are frame bytes 8-15. Bytes beyond index 7 are
	 * dropped, and input shorter than eight bytes throws ArrayIndexOutOfBoundsException.
	 */
	public byte[] getPacketToEncrypt2(byte[] data){
		byte[] packet = new byte[16];
		byte[] dataToEncrypt = new byte[14];
		int index=0;
		for(int i=0;i<6;i++){
			dataToEncrypt[index++] = 0;
		}

		for(int i=0;i<8;i++) {
			dataToEncrypt[index++] = data[i];
		}

		if (dataToEncrypt != null) {
			// The CRC is computed over the 14-byte payload before the payload is shifted two
			// places right into the frame.
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			packet[0] = crc[0];
			packet[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				packet[j + 2] = byteValue;
				j++;
			}
		}

		String packetString = "getPacketToEncrypt():";
		for(int i=0;i<packet.length;i++) {
			packetString = packetString + " | " + String.format("%02X", 0xff & packet[i]);
		}
		Logger.w(logTag, packetString);

		return packet;
	}

	/*
	 * Generate encrypted pairing packet
	 */
	public byte[] getEncryptedPairingPacket(WiSeScanResult iWiseDeviceGen,
											int meshId, byte[] aesKeyIn) {

		// Encrypted counterpart of getPairingPacket with the same two checks. The payload is
		// encrypted with aesKeyIn, and any encryption failure comes back as null.
		if (MeshBaseValidator.isValidDeviceId(meshId)) {
			if (!TextUtils.isEmpty(iWiseDeviceGen.getDeviceUUID())) {

				return buildEncryptedPairingPacket(iWiseDeviceGen, meshId,
						aesKeyIn);
			} else {
				Logger.e(logTag,
						"Invalid WiSe Device QR CODE !!!.Invalid WiSe Device QR CODE !!!.");
				return null;
			}
		} else {
			Logger.e(
					logTag,
					"Invalid WiSe Device Mesh Id,"
							+ " It should be an integer  in between "
							+ "1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
			return null;
		}
	}


	/**
	 * Plain 4k-device frame. currentRangeId is passed through unchecked; only the value 1 changes
	 * the output, by setting the top bit of payload byte 1.
	 */
	public byte[] get4kDevicePacket(WiSeScanResult iWiseDeviceGen, int meshId,int currentRangeId) {
		if (MeshBaseValidator.isValidDeviceId(meshId)) {
			if (!TextUtils.isEmpty(iWiseDeviceGen.getDeviceUUID())) {
				return build4kDevicePacket(iWiseDeviceGen, meshId,currentRangeId);
			} else {
				Logger.e(logTag,
						"Invalid WiSe Device QR CODE !!!.Invalid WiSe Device QR CODE !!!.");
				return null;
			}

		} else {
			Logger.e(
					logTag,
					"Invalid WiSe Device Mesh Id,"
							+ " It should be an integer  in between "
							+ "1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
			return null;
		}
	}

	/**
	 * Encrypted form of get4kDevicePacket. It returns null on a rejected mesh id, an empty UUID, a
	 * UUID under 16 bytes or an encryption failure.
	 */
	public byte[] getEncrypted4kDevicePacket(WiSeScanResult iWiseDeviceGen, int meshId,
								   int currentRangeId,byte[] aesKeyIn) {
		if (MeshBaseValidator.isValidDeviceId(meshId)) {
			if (!TextUtils.isEmpty(iWiseDeviceGen.getDeviceUUID())) {
				return buildEncrypted4kDevicePacket(iWiseDeviceGen, meshId,currentRangeId,aesKeyIn);
			} else {
				Logger.e(logTag,
						"Invalid WiSe Device QR CODE !!!.Invalid WiSe Device QR CODE !!!.");
				return null;
			}

		} else {
			Logger.e(
					logTag,
					"Invalid WiSe Device Mesh Id,"
							+ " It should be an integer  in between "
							+ "1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
			return null;
		}
	}

	/**
	 * meshId is validated but never reaches the payload. The frame carries network key bytes 0-13
	 * taken from the field, not from the scan result.
	 */
	public byte[] getNetworkKeyPacket(WiSeScanResult iWiseDeviceGen,int meshId){
		if(MeshBaseValidator.isValidDeviceId(meshId)){
			if(!TextUtils.isEmpty(iWiseDeviceGen.getDeviceUUID())){

				return buildNetworkKeyPacket(iWiseDeviceGen);
			}else{
				Logger.e(logTag, "Invalid WiSe Device QR CODE !!!.Invalid WiSe Device QR CODE !!!.");
				return null;
			}
		}else{
			Logger.e(logTag, "Invalid WiSe Device Mesh Id,"
					+ " It should be an integer  in between "
					+ "1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
			return null;
		}
	}

	/**
	 * meshId only gates the call. The payload is built entirely from the scan result's tag data
	 * and its network key.
	 */
	public byte[] getTagPacket(WiSeScanResult iWiseDeviceGen,int meshId){
		if(MeshBaseValidator.isValidDeviceId(meshId)){
			if(!TextUtils.isEmpty(iWiseDeviceGen.getDeviceUUID())){
				return buildTagPacket(iWiseDeviceGen);
			}else{
				Logger.e(logTag, "Invalid WiSe Device QR CODE !!!.Invalid WiSe Device QR CODE !!!.");
				return null;
			}
		}else{
			Logger.e(logTag, "Invalid WiSe Device Mesh Id,"
					+ " It should be an integer  in between "
					+ "1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
			return null;
		}
	}

	/**
	 * Encrypted tag frame. The same checks as getTagPacket apply, and aesKeyIn is used for the
	 * single AES block.
	 */
	public byte[] getEncryptedTagPacket(WiSeScanResult iWiseDeviceGen,int meshId,byte[] aesKeyIn){
		if(MeshBaseValidator.isValidDeviceId(meshId)){
			if(!TextUtils.isEmpty(iWiseDeviceGen.getDeviceUUID())){
				return buildEncryptedTagPacket(iWiseDeviceGen,aesKeyIn);
			}else{
				Logger.e(logTag, "Invalid WiSe Device QR CODE !!!.Invalid WiSe Device QR CODE !!!.");
				return null;
			}
		}else{
			Logger.e(logTag, "Invalid WiSe Device Mesh Id,"
					+ " It should be an integer  in between "
					+ "1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
			return null;
		}
	}

	/**
	 * Encrypted network-key frame. The key bytes come from the field networkInfo, while the AES
	 * key comes from aesKeyIn.
	 */
	public byte[] getEncryptedNetworkKeyPacket(WiSeScanResult iWiseDeviceGen,int meshId,byte[] aesKeyIn){
		if(MeshBaseValidator.isValidDeviceId(meshId)){
			if(!TextUtils.isEmpty(iWiseDeviceGen.getDeviceUUID())){
				return buildEncryptedNetworkKeyPacket(iWiseDeviceGen,meshId,aesKeyIn);
			}else{
				Logger.e(logTag, "Invalid WiSe Device QR CODE !!!.Invalid WiSe Device QR CODE !!!.");
				return null;
			}
		}else{
			Logger.e(logTag, "Invalid WiSe Device Mesh Id,"
					+ " It should be an integer  in between "
					+ "1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
			return null;
		}
	}

	/**
	 * Returns the unencrypted listen frame. meshId goes into payload bytes 2-3, which are frame
	 * bytes 4-5.
	 */
	public byte[] getListenPacket(WiSeScanResult iWiseDeviceGen,int meshId,byte[] aesKeyIn){
		if(MeshBaseValidator.isValidDeviceId(meshId)){
			if(!TextUtils.isEmpty(iWiseDeviceGen.getDeviceUUID())){
				return buildListenPacket(iWiseDeviceGen,meshId,aesKeyIn);
			}else{
				Logger.e(logTag, "Invalid WiSe Device QR CODE !!!.Invalid WiSe Device QR CODE !!!.");
				return null;
			}
		}else{
			Logger.e(logTag, "Invalid WiSe Device Mesh Id,"
					+ " It should be an integer  in between "
					+ "1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
			return null;
		}
	}

	/**
	 * Encrypted listen frame with the same checks as getListenPacket. The result is null if any
	 * step fails.
	 */
	public byte[] getEncryptedListenPacket(WiSeScanResult iWiseDeviceGen,int meshId,byte[] aesKeyIn){
		if(MeshBaseValidator.isValidDeviceId(meshId)){
			if(!TextUtils.isEmpty(iWiseDeviceGen.getDeviceUUID())){
				return buildEncryptedListenPacket(iWiseDeviceGen,meshId,aesKeyIn);
			}else{
				Logger.e(logTag, "Invalid WiSe Device QR CODE !!!.Invalid WiSe Device QR CODE !!!.");
				return null;
			}
		}else{
			Logger.e(logTag, "Invalid WiSe Device Mesh Id,"
					+ " It should be an integer  in between "
					+ "1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
			return null;
		}
	}

	/**
	 * Puts the CRC in front of the 4k payload and copies the 16 bytes into the returned array. The
	 * result is null when buildDevicePacket4k rejects a UUID that decodes to fewer than 16 bytes.
	 */
	private byte[] build4kDevicePacket(WiSeScanResult iWiseDeviceGen, int meshId,int currentRangeId) {
		byte[] packetToEncrypt = new byte[16];
		byte[] aesData = null;
		byte[] dataToEncrypt = null;
		byte[] cmdData = buildCommandData(iWiseDeviceGen.getNetworkInfo().getSourceId());

		dataToEncrypt = buildDevicePacket4k(iWiseDeviceGen,meshId,currentRangeId);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			aesData = new byte[16];
			aesData[0] = crc[0];
			aesData[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				aesData[j + 2] = byteValue;
				// Logs each payload byte as hex along with its position out of 14.
				Logger.i(logTag,
						"SECOND PACKET TO ENCRYPT >>>> " + j + "/"
								+ dataToEncrypt.length + ":"
								+ Integer.toHexString(byteValue & 0xFF));
				j++;
			}

			for(int i=0;i<16;i++){
				packetToEncrypt[i] = aesData[i];
			}

			return packetToEncrypt;
		}
		return null;
	}

	/**
	 * Plain tag frame: the CRC followed by the 14 bytes from buildTagData. The result is null when
	 * the UUID decodes to fewer than 16 bytes.
	 */
	private byte[] buildTagPacket(WiSeScanResult iWiseDeviceGen){
		byte[] packetToEncrypt = new byte[16];
		byte[] aesData = null;
		byte[] dataToEncrypt = null;
		byte[] encryptedPacket = null;

		dataToEncrypt = buildTagData(iWiseDeviceGen);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			aesData = new byte[16];
			aesData[0] = crc[0];
			aesData[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				aesData[j + 2] = byteValue;
				Logger.i(logTag,
						"SECOND PACKET TO ENCRYPT >>>> " + j + "/"
								+ dataToEncrypt.length + ":"
								+ Integer.toHexString(byteValue & 0xFF));
				j++;
			}

			for(int i=0;i<16;i++){
				packetToEncrypt[i] = aesData[i];
			}

			return packetToEncrypt;
		}
		return null;
	}

	/**
	 * Encrypted tag frame. Any exception while encrypting is swallowed, so the caller sees only
	 * null and the log written by aesEncrypt.
	 */
	private byte[] buildEncryptedTagPacket(WiSeScanResult iWiseDeviceGen, byte[] aesKeyIn){
		byte[] packetToEncrypt = new byte[16];
		byte[] aesData = null;
		byte[] dataToEncrypt = null;
		byte[] cmdData = buildCommandData(iWiseDeviceGen.getNetworkInfo().getSourceId());
		byte[] encryptedPacket = null;

		dataToEncrypt = buildTagData(iWiseDeviceGen);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			aesData = new byte[16];
			aesData[0] = crc[0];
			aesData[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				aesData[j + 2] = byteValue;
				Logger.i(logTag,
						"SECOND PACKET TO ENCRYPT >>>> " + j + "/"
								+ dataToEncrypt.length + ":"
								+ Integer.toHexString(byteValue & 0xFF));
				j++;
			}

			encryptedPacket = null;
			try {
				byte[] uuid = ByteUtility.hexStringToByteArray(iWiseDeviceGen
						.getDeviceUUID());

				encryptedPacket = getEncryptedPacket2(aesData,aesKeyIn);
			} catch (Exception e) {
			}



			// If encryption returned null (wrong key length or a cipher error), null is returned
			// instead of a partly filled frame.
			if (encryptedPacket == null) return null;
			// Only the first 16 bytes of the cipher output are kept as the transmitted frame.
			for(int i=0;i<16;i++){
				packetToEncrypt[i] = encryptedPacket[i];
			}

			return packetToEncrypt;
		}
		return null;

	}

	/**
	 * Plain listen frame: the CRC plus the payload from buildListenData, returned without
	 * encryption.
	 */
	private byte[] buildListenPacket(WiSeScanResult iWiseDeviceGen,int meshId,byte[] aesKeyIn){
		byte[] packetToEncrypt = new byte[16];
		byte[] aesData = null;
		byte[] dataToEncrypt = null;
		byte[] encryptedPacket = null;

		dataToEncrypt = buildListenData(iWiseDeviceGen,meshId);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			aesData = new byte[16];
			aesData[0] = crc[0];
			aesData[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				aesData[j + 2] = byteValue;
				Logger.i(logTag,
						"SECOND PACKET TO ENCRYPT >>>> " + j + "/"
								+ dataToEncrypt.length + ":"
								+ Integer.toHexString(byteValue & 0xFF));
				j++;
			}

			for(int i=0;i<16;i++){
				packetToEncrypt[i] = aesData[i];
			}

			return packetToEncrypt;
		}
		return null;
	}

	/**
	 * Encrypted listen frame. The decoded UUID serves only to check the length inside
	 * buildListenData, and encryption failures become null.
	 */
	private byte[] buildEncryptedListenPacket(WiSeScanResult iWiseDeviceGen,int meshId,byte[] aesKeyIn){
		byte[] packetToEncrypt = new byte[16];
		byte[] aesData = null;
		byte[] dataToEncrypt = null;
		byte[] encryptedPacket = null;
		byte[] cmdData = buildCommandData(iWiseDeviceGen.getNetworkInfo().getSourceId());

		dataToEncrypt = buildListenData(iWiseDeviceGen,meshId);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			aesData = new byte[16];
			aesData[0] = crc[0];
			aesData[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				aesData[j + 2] = byteValue;
				Logger.i(logTag,
						"SECOND PACKET TO ENCRYPT >>>> " + j + "/"
								+ dataToEncrypt.length + ":"
								+ Integer.toHexString(byteValue & 0xFF));
				j++;
			}

			encryptedPacket = null;
			try {
				byte[] uuid = ByteUtility.hexStringToByteArray(iWiseDeviceGen
						.getDeviceUUID());

				encryptedPacket = getEncryptedPacket2(aesData,aesKeyIn);
			} catch (Exception e) {
			}

			if (encryptedPacket == null) return null;
			for(int i=0;i<16;i++){
				packetToEncrypt[i] = encryptedPacket[i];
			}

			return packetToEncrypt;
		}
		return null;
	}

	/**
	 * Same frame as build4kDevicePacket, encrypted with aesKeyIn. Any exception thrown by
	 * getEncryptedPacket2 is caught, and null is returned.
	 */
	private byte[] buildEncrypted4kDevicePacket(WiSeScanResult iWiseDeviceGen, int meshId, int currentRangeId, byte[] aesKeyIn){
		byte[] packetToEncrypt = new byte[16];
		byte[] aesData = null;
		byte[] dataToEncrypt = null;
		byte[] cmdData = buildCommandData(iWiseDeviceGen.getNetworkInfo().getSourceId());
		byte[] encryptedPacket = null;

		dataToEncrypt = buildDevicePacket4k(iWiseDeviceGen,meshId,currentRangeId);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			aesData = new byte[16];
			aesData[0] = crc[0];
			aesData[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				aesData[j + 2] = byteValue;
				j++;
			}

			encryptedPacket = null;
			try {
				encryptedPacket = getEncryptedPacket2(aesData,aesKeyIn);
			} catch (Exception e) {
			}
			if (encryptedPacket == null) return null;

			for(int i=0;i<16;i++){
				packetToEncrypt[i] = encryptedPacket[i];
			}

			return packetToEncrypt;
		}
		return null;
	}

	/*
	 * Build commissioning pairing packet
	 */
	private byte[] buildEncryptedPairingPacket(WiSeScanResult iWiseDeviceGen,
											   int meshId, byte[] aesKeyIn) {

		// Builds the pairing payload, prepends its CRC and encrypts the 16-byte result. It returns
		// null on a short UUID or an encryption failure, but lets WiSeIllegalArgumentException
		// from buildPairingData propagate.
		byte[] packetToEncrypt = new byte[16];
		byte[] aesData = null;
		byte[] dataToEncrypt = null;

		dataToEncrypt = buildPairingData(iWiseDeviceGen, meshId);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			aesData = new byte[16];
			aesData[0] = crc[0];
			aesData[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				aesData[j + 2] = byteValue;
				j++;
			}

			byte[] encryptedPacket = null;
			try {
				encryptedPacket = getEncryptedPacket2(aesData, aesKeyIn);
			} catch (Exception e) {
			}
			if (encryptedPacket == null) return null;

			for(int i=0;i<16;i++){
				packetToEncrypt[i] = encryptedPacket[i];
			}
			return packetToEncrypt;
		}
		return null;
	}

	/**
	 * Plain network-key frame: the CRC followed by network key bytes 0-13 from the field
	 * networkInfo.
	 */
	private byte[] buildNetworkKeyPacket(WiSeScanResult iWiseDeviceGen) {

		byte[] packetToEncrypt = new byte[16];
		byte[] aesData = null;
		byte[] dataToEncrypt = null;

		dataToEncrypt = buildNetworkKeyData(iWiseDeviceGen);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			aesData = new byte[16];
			aesData[0] = crc[0];
			aesData[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				aesData[j + 2] = byteValue;
				j++;
			}

			for(int i=0;i<16;i++){
				packetToEncrypt[i] = aesData[i];
			}

			return packetToEncrypt;
		}
		return null;
	}


	/**
	 * Encrypted network-key frame. meshId is accepted but not written, so the plaintext matches
	 * buildNetworkKeyPacket exactly.
	 */
	private byte[] buildEncryptedNetworkKeyPacket(WiSeScanResult iWiseDeviceGen, int meshId, byte[] aesKeyIn) {

		byte[] packetToEncrypt = new byte[16];
		byte[] aesData = null;
		byte[] dataToEncrypt = null;

		dataToEncrypt = buildNetworkKeyData(iWiseDeviceGen);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			aesData = new byte[16];
			aesData[0] = crc[0];
			aesData[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				aesData[j + 2] = byteValue;

				j++;
			}

			byte[] encryptedPacket = null;
			try {
				byte[] uuid = ByteUtility.hexStringToByteArray(iWiseDeviceGen
						.getDeviceUUID());

				encryptedPacket = getEncryptedPacket2(aesData,aesKeyIn);
			} catch (Exception e) {
			}
			if (encryptedPacket == null) return null;

			for(int i=0;i<16;i++){
				packetToEncrypt[i] = encryptedPacket[i];
			}
			return packetToEncrypt;
		}
		return null;
	}

	/**
	 * Plain pairing frame. This is the only builder that does not log per-byte detail. The frame
	 * is allocated again once the payload is known to be non-null.
	 */
	private byte[] buildPairingPacket(WiSeScanResult iWiseDeviceGen, int meshId) {

		byte[] packetToEncrypt = new byte[16];
		byte[] dataToEncrypt = null;

		dataToEncrypt = buildPairingData(iWiseDeviceGen, meshId);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			packetToEncrypt = new byte[16];
			packetToEncrypt[0] = crc[0];
			packetToEncrypt[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				packetToEncrypt[j + 2] = byteValue;
				j++;
			}

			return packetToEncrypt;
		}
		return null;
	}

	/**
	 * Needs neither a scan result nor validation. The mode value alone decides the payload, and
	 * the frame is encrypted with aesKeyIn. The result is null on a bad key.
	 */
	public byte[] getEncryptedModePacket(int mode,byte[] aesKeyIn){
		byte[] packetToEncrypt = new byte[16];
		byte[] aesData = null;
		byte[] dataToEncrypt = null;

		dataToEncrypt = buildModeData(mode);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			aesData = new byte[16];
			aesData[0] = crc[0];
			aesData[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				aesData[j + 2] = byteValue;

				j++;
			}

			byte[] encryptedPacket = null;
			try {
				encryptedPacket = getEncryptedPacket2(aesData,aesKeyIn);
			} catch (Exception e) {
			}
			if (encryptedPacket == null) return null;

			for(int i=0;i<16;i++){
				packetToEncrypt[i] = encryptedPacket[i];
			}
			return packetToEncrypt;
		}
		return null;
	}

	/**
	 * Plain mode frame. Because the mode payload is all zeros unless mode is 2, every other mode
	 * gives the same 16 bytes.
	 */
	public byte[] getModePacket(int mode){
		byte[] packetToEncrypt = new byte[16];
		byte[] aesData = null;
		byte[] dataToEncrypt = null;

		dataToEncrypt = buildModeData(mode);

		if (dataToEncrypt != null) {
			byte[] crc = CrcGenerator.calculateCrc(dataToEncrypt);
			aesData = new byte[16];
			aesData[0] = crc[0];
			aesData[1] = crc[1];
			int j = 0;
			for (byte byteValue : dataToEncrypt) {
				aesData[j + 2] = byteValue;

				j++;
			}

			for(int i=0;i<16;i++){
				packetToEncrypt[i] = aesData[i];
			}

			return packetToEncrypt;
		}
		return null;
	}

	/**
	 * The key length is read before the try block. A null key therefore throws
	 * NullPointerException to the caller, and each build*Encrypted method catches it and returns
	 * null. A non-null key whose length is not 16 is logged and gives null.
	 */
	public byte[] getEncryptedPacket2(byte[] data,byte[] key) {
		if(key.length == 16) {
			byte[] encryptedData = null;
			try {
				// The data must be exactly one 16-byte block. Any other length is logged and gives
				// null, without raising an exception.
				if(data != null && data.length == 16)
					encryptedData = aesEncrypt(data,key);
				else
					Logger.e(logTag, "Invalid data @getEncryptedPacketWithPadding() ....");
				return encryptedData;
			} catch (Exception e) {
				Logger.e(logTag, "Something went wrong in AES encryption..." + e);
				return null;
			}
		}
		Logger.e(logTag, "Context or network info is null....");
		return null;
	}

	/**
	 * Encrypts exactly one 16-byte block with a 16-byte key, using a new AesUtility for each call.
	 * A bad key, bad data or a cipher exception is logged and returns null, so callers must check
	 * for null.
	 */
	public byte[] aesEncrypt(byte[] data,byte[] key) {
		byte[] encryptedData = null;
		if(key ==null || key.length != 16){
			Logger.e(logTag, "Invalid aes key....");
			return null;
		}
		try {

			if(data != null && data.length == 16){
				AesUtility aesUtility = new AesUtility(key);
				encryptedData = aesUtility.encrypt(data);
			}
			else {
				Logger.e(logTag, "Invalid data @getEncryptedPacket() ....");
			}

		} catch (Exception e) {
			Logger.e(logTag, "Something went wrong in AES encryption..." + e);
		}
		return encryptedData;
	}

	private byte[] buildModeData(int mode){
		byte[] dataToPack = new byte[14];
		int index = 0;
		// Payload bytes 0-8 are zero: seven from this loop and two written explicitly. The mode
		// byte is payload index 9, which is frame index 11 once the CRC is in front, and bytes
		// 10-13 are zero again.
		for (int i = 0; i <= 6; i++) {
			dataToPack[index++] = 0x00;
		}
		dataToPack[index++] = 0x00;
		dataToPack[index++] = 0x00;
		// mode 2 sets the 0x10 flag in byte 9
		if(mode == 2){
			dataToPack[index++] = 0x10;
		}else{
			dataToPack[index++] = 0x00;
		}
		dataToPack[index++] = 0x00;
		dataToPack[index++] = 0x00;
		dataToPack[index++] = 0x00;
		dataToPack[index++] = 0x00;
		return dataToPack;
	}

	/**
	 * Copies network key bytes 0-13 from the field networkInfo. The UUID is decoded only to
	 * require at least 16 bytes; none of its bytes enter the payload. The key must hold at least
	 * 14 entries.
	 */
	private byte[] buildNetworkKeyData(WiSeScanResult audioSScanResult) {
		byte[] dataToPack = new byte[14];
		int index = 0;

		byte[] device_serial_no = ByteUtility
				.hexStringToByteArray(audioSScanResult.getDeviceUUID());
		Logger.i(logTag, "FULL SCANNED QR CODE DATA LENGTH IN BYTES:"
				+ device_serial_no.length + "");

		if (device_serial_no.length >= 16) {

			for (int i = 0; i <= 13; i++) {
				dataToPack[index++] = (byte) networkInfo.getNetworkKey()[i];
			}

			for (int i = 0; i < dataToPack.length; i++) {
				Logger.v(logTag, "Data before encryption packet >:" + i + ">:"
						+ dataToPack[i]);
			}
			return dataToPack;
		} else {
			Logger.e(
					logTag,
					"INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||");
			return null;
		}
	}

	/**
	 * Payload layout: 0 is the sequence number, 1 is the second byte of the two-byte conversion of
	 * meshId, 2-3 are the network id, 4-9 are UUID bytes 10-15 and 10-13 are network key bytes
	 * 0-3.
	 */
	private byte[] buildPairingData(WiSeScanResult audioSScanResult, int meshId) {
		byte[] dataToPack = new byte[14];
		int index = 0;
		// The sequence number is cut to its low 8 bits, so 257 is written as 1.
		dataToPack[index++] = (byte) audioSScanResult
				.getSequenceNumberForSecurePairing();
		byte[] rangeId = ByteUtility.convertLongToByteArray(meshId, 2);
		dataToPack[index++] = rangeId[1];

		byte[] networkId;

		// The network id comes from the scan result's network info. If that is null, the global
		// WiSeConnect network info is used instead, and if both are missing an exception is thrown
		// rather than null being returned.
		if (audioSScanResult != null) {
			if (audioSScanResult.getNetworkInfo() != null) {
				networkId = ByteUtility.convertLongToByteArray(audioSScanResult
						.getNetworkInfo().getNetworkId(), 2);
			} else {
				if (WiSeConnect.getNetworkInfo() != null) {
					networkId = ByteUtility.convertLongToByteArray(WiSeConnect
							.getNetworkInfo().getNetworkId(), 2);
				} else {
					throw new WiSeIllegalArgumentException(
							"WiseNetworkInfo is null. Initialize network info");
				}
			}
		} else {
			throw new WiSeIllegalArgumentException(
					"WiSeScanResult is null. Provide a valid WiSeScanResult");
		
		}

		dataToPack[index++] = networkId[0];
		dataToPack[index++] = networkId[1];

		Logger.v(logTag, "NETWORK ID AT PAIRING :" + networkId[0] + ":::"
				+ networkId[1]);

		byte[] device_serial_no = ByteUtility
				.hexStringToByteArray(audioSScanResult.getDeviceUUID());
		Logger.i(logTag, "FULL SCANNED QR CODE DATA LENGTH IN BYTES:"
				+ device_serial_no.length + "");

		// The UUID must decode to at least 16 bytes. For a 16-byte UUID, indexes 10-15 are its
		// last six bytes, which fill payload bytes 4-9.
		if (device_serial_no.length >= 16) {

			for (int i = 10; i <= 15; i++) {
				dataToPack[index++] = device_serial_no[i];
			}

			byte[] networkKey = audioSScanResult.getNetworkInfo()
					.getNetworkKey();

			for (int i = 0; i < 4; i++) {
				dataToPack[index++] = (byte) networkKey[i];
			}

			for (int i = 0; i < dataToPack.length; i++) {
				Logger.v(logTag, "Data before encryption packet >:" + i + ">:"
						+ dataToPack[i]);
			}
			return dataToPack;
		} else {
			Logger.e(
					logTag,
					"INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||");
			return null;
		}

	}


	/**
	 * First byte holds the packet sequence number.
	 * Next byte holds the high bits of the 4k device ID, with the MSB set when currentRangeId is 1.
	 * The remaining bytes are network key bytes 4-15.
	 * @param iWiseDeviceGen
	 * @param meshId
	 * @param currentRangeId
	 * @return
	 */
	private byte[] buildDevicePacket4k(WiSeScanResult iWiseDeviceGen, int meshId,int currentRangeId) {
		// Only the first converted byte of meshId is sent. Its top three bits are cleared and bit
		// 7 may then be set. For example, a first byte of 0x32 masks to 0x12 and becomes 0x92 when
		// currentRangeId is 1.
		byte[] dataToPack = new byte[14];
		int index = 0;
		dataToPack[index++] = (byte) iWiseDeviceGen.getSequenceNumberForSecurePairing();
		byte[] rangeId = ByteUtility.convertLongToByteArray(meshId, 2);
		Logger.v(logTag, "4k device ID" +meshId);
		// only 13 bits are valid for Id,so chop extra bits
		rangeId[0]&=0x1F;
		// Any currentRangeId other than 1, including 0 and negative values, leaves bit 7 clear.
		if(currentRangeId == 1)
			rangeId[0] |=0x80;
		Logger.v(logTag, "4k device ID" +rangeId[0]);
		dataToPack[index++] = rangeId[0];

		byte[] device_serial_no = ByteUtility
				.hexStringToByteArray(iWiseDeviceGen.getDeviceUUID());
		Logger.i(logTag, "FULL SCANNED QR CODE DATA LENGTH IN BYTES:"
				+ device_serial_no.length + "");

		// The UUID is decoded only for this length check; its bytes are not copied. Network key
		// bytes 4-15 then fill payload bytes 2-13.
		if (device_serial_no.length >= 16) {

			byte[] networkKey = iWiseDeviceGen.getNetworkInfo()
					.getNetworkKey();

			for (int i = 4; i < 16; i++) {
				dataToPack[index++] = (byte) networkKey[i];
			}

			return dataToPack;
		} else {
			Logger.e(
					logTag,
					"INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||");
			return null;
		}
	}

	/**
	 * Payload layout: 0-5 are the manufacturer id, 6 is the packed channel and tx power, 7-8 are
	 * major, 9-10 are minor, 11 is the advert interval and 12-13 are network key bytes 14-15. A
	 * type that is not a tag reads the mother-tag object instead, with the same layout.
	 */
	private byte[] buildTagData(WiSeScanResult iWiseDeviceGen){
		byte[] dataToPack = new byte[14];
		int index=0;

		// The device type decides which object supplies the fields. If the chosen object is null,
		// a NullPointerException is thrown before any validation.
		if(WiSeDeviceType.isTagDevice(iWiseDeviceGen.getDeviceType())){
			WiSeMeshTag wiSeMeshTag = iWiseDeviceGen.getWiSeMeshTag();
			byte channelTxPower=0;
			byte[] majorValue = ByteUtility.convertLongToByteArray(wiSeMeshTag.getMajor(), 2);
			byte[] minorValue = ByteUtility.convertLongToByteArray(wiSeMeshTag.getMinor(), 2);
			dataToPack[index++] = wiSeMeshTag.getManufactureId()[0];
			dataToPack[index++] = wiSeMeshTag.getManufactureId()[1];
			dataToPack[index++] = wiSeMeshTag.getManufactureId()[2];
			dataToPack[index++] = wiSeMeshTag.getManufactureId()[3];
			dataToPack[index++] = wiSeMeshTag.getManufactureId()[4];
			dataToPack[index++] = wiSeMeshTag.getManufactureId()[5];
			// channelTxPower starts at 0, so this mask leaves it 0. The packed byte is txPower
			// shifted into bits 3-7 plus channel in bits 0-2. For example, txPower 2 and channel 5
			// give 0x10 | 0x05 = 0x15, and txPower bits beyond bit 7 are lost in the cast.
			channelTxPower &=0xC0;
			channelTxPower = (byte) ((channelTxPower | (wiSeMeshTag.getTxPower() << 3)) | (wiSeMeshTag.getChannel() & 0x07));
			dataToPack[index++] = channelTxPower;
			dataToPack[index++] = majorValue[0];
			dataToPack[index++] = majorValue[1];
			dataToPack[index++] = minorValue[0];
			dataToPack[index++] = minorValue[1];
			// Only the low 8 bits of the advert interval are kept.
			dataToPack[index++] = (byte) wiSeMeshTag.getAdvInterval();
		}else{
			WiSeMeshMotherTag wiSeMeshMotherTag = iWiseDeviceGen.getWiSeMeshMotherTag();
			byte channelTxPower=0;
			byte[] majorValue = ByteUtility.convertLongToByteArray(wiSeMeshMotherTag.getMajor(), 2);
			byte[] minorValue = ByteUtility.convertLongToByteArray(wiSeMeshMotherTag.getMinor(), 2);
			dataToPack[index++] = wiSeMeshMotherTag.getManufactureId()[0];
			dataToPack[index++] = wiSeMeshMotherTag.getManufactureId()[1];
			dataToPack[index++] = wiSeMeshMotherTag.getManufactureId()[2];
			dataToPack[index++] = wiSeMeshMotherTag.getManufactureId()[3];
			dataToPack[index++] = wiSeMeshMotherTag.getManufactureId()[4];
			dataToPack[index++] =wiSeMeshMotherTag.getManufactureId()[5];
			channelTxPower &=0xC0;
			channelTxPower = (byte) ((channelTxPower | (wiSeMeshMotherTag.getTxPower() << 3)) | (wiSeMeshMotherTag.getChannel() & 0x07));
			dataToPack[index++] = channelTxPower;
			dataToPack[index++] = majorValue[0];
			dataToPack[index++] = majorValue[1];
			dataToPack[index++] = minorValue[0];
			dataToPack[index++] = minorValue[1];
			dataToPack[index++] = (byte) wiSeMeshMotherTag.getAdvInterval();
		}


		/**
		 * Last two bytes of the network key (indexes 14-15)
		 */
		dataToPack[index++] = iWiseDeviceGen.getNetworkInfo().getNetworkKey()[14];
		dataToPack[index++] = iWiseDeviceGen.getNetworkInfo().getNetworkKey()[15];

		// The UUID length check comes after the payload is built. A short UUID still makes the
		// method return null, discarding the filled bytes.
		byte[] device_serial_no = ByteUtility
				.hexStringToByteArray(iWiseDeviceGen.getDeviceUUID());
		Logger.i(logTag, "FULL SCANNED QR CODE DATA LENGTH IN BYTES:"
				+ device_serial_no.length + "");

		if (device_serial_no.length >= 16) {

			return dataToPack;
		}else{
			Logger.e(logTag, "INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||");
			return null;
		}
	}

	private byte[] buildListenData(WiSeScanResult iWiseDeviceGen,int meshId){

		// Listen fields are always read from the mother-tag object, whatever the device type.
		WiSeMeshMotherTag wiSeMeshMotherTag = iWiseDeviceGen.getWiSeMeshMotherTag();
		int index =0;
		byte[] moduleAdd = ByteUtility.convertLongToByteArray(meshId, 2);
		/**
		 * packet in bytes
		 * 1-2 = network id
		 * 3-4 = module id
		 * 5 = listen interval
		 * 6 = listen duration
		 * 7-14 = zero
		 */

		byte[] dataToPack = new byte[14];
		byte[] networkId;
		// Unlike buildPairingData, there is no fallback to the global network info here; the scan
		// result must carry its own.
		networkId = ByteUtility.convertLongToByteArray(iWiseDeviceGen
				.getNetworkInfo().getNetworkId(), 2);
		dataToPack[index++] = networkId[0];
		dataToPack[index++] = networkId[1];
		dataToPack[index++] = moduleAdd[0];
		dataToPack[index++] = moduleAdd[1];
		// Listen interval and duration are each cut to their low 8 bits.
		dataToPack[index++] = (byte)wiSeMeshMotherTag.getListenInterval();
		dataToPack[index++] = (byte)wiSeMeshMotherTag.getListenDuration();
		dataToPack[index++] = 0;
		dataToPack[index++] = 0;
		dataToPack[index++] = 0;
		dataToPack[index++] = 0;
		dataToPack[index++] = 0;
		dataToPack[index++] = 0;
		dataToPack[index++] = 0;
		dataToPack[index++] = 0;

		byte[] device_serial_no = ByteUtility
				.hexStringToByteArray(iWiseDeviceGen.getDeviceUUID());
		Logger.i(logTag, "FULL SCANNED QR CODE DATA LENGTH IN BYTES:"
				+ device_serial_no.length + "");

		if (device_serial_no.length >= 16) {

			return dataToPack;
		}else{
			Logger.e(logTag, "INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||");
			return null;
		}
	}

	/**
	 * Returns five bytes with sourceId, cut to 8 bits, at index 3. Bytes 1, 2 and 4 hold the same
	 * 0x7F value as padValue.
	 */
	private byte[] buildCommandData(int sourceId){
		byte[] dataToPack = new byte[5];
		int index = 0;
		dataToPack[index++] = (byte) (19);
		dataToPack[index++] = (byte) 0x7F;
		dataToPack[index++] = (byte) 0x7F;
		dataToPack[index++] = (byte) sourceId;
		dataToPack[index++] = (byte) 0x7F;

		return dataToPack;
	}
}
