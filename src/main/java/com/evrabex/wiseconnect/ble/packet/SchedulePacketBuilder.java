/*
 * Turns one `SceneScheduleData` into eight-byte commands for a mesh device: idle data carrying the
 * device action, schedule time and enable commands, a scene command, a shared header and a status
 * query. Most builders start with an opcode byte, then pack the schedule ID and the seven-bit
 * weekday mask into bit fields. The ID's fifth bit, the ID's low nibble and the mask's high and
 * low bits each land in different bytes. `createIdleData` picks an action builder from the device
 * operation code and copies its four or five bytes after a three-byte prefix. A schedule index of
 * 20140417 sends `createIdleData` and `buildEnableScheduleCommand` to the header-based sync
 * command and the time command instead.
 */
package com.evrabex.wiseconnect.ble.packet;

import android.util.Log;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.devices.DimmerSwitchDualTone;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationTypes;
import com.evrabex.wiseconnect.devices.WiSeMeshOsramLight;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.schedule.SceneScheduleData;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeCalenderUtils;

public class SchedulePacketBuilder extends WiSeDeviceOperationPacketCreator {

    String tag3 = getClass().getName();

    /**
     * Set by the constructor and read by every builder. Only `createIdleData` and
     * `buildEnableScheduleCommand` handle null; the other builders need it non-null.
     */
    SceneScheduleData schedule;

    public SchedulePacketBuilder(SceneScheduleData scheduleData, WiseNetworkInfo wiseNetworkInfo) {
        super(wiseNetworkInfo);
        this.schedule = scheduleData;
    }

    /**
     * Produces 0x19, 0x00, a byte combining the ID and weekday mask, then the action bytes. A null
     * schedule yields eight zero bytes.
     */
    public byte[] createIdleData() {

        if (schedule == null)
            return new byte[8];

        if (schedule.getIndex() == 20140417) {
            return buildSyncCommand();
        }
        int byteCounter = 0;
        byte[] b = new byte[8];
        b[byteCounter++] = 0x19;
        b[byteCounter++] = (byte) 0x00;

        // The byte cast keeps only the ID's low four bits in the upper nibble: ID 3 gives 0x30,
        // and ID 19 also gives 0x30.
        byte scheduleId = (byte) (schedule.getScheduleId() << 4);

        int daysOfWeek = schedule.getWeekDayRecurrence();

        // With all seven days (0x7F) this is 0x0F. The three low day bits are carried in the
        // action byte by the << 5 in `buildOnCommand` and `buildOffCommand`.
        byte daysOfWeek1 = (byte) (daysOfWeek >> 3);

        byte rec = (byte) (scheduleId | daysOfWeek1);

        b[byteCounter++] = rec;

        // Stays five zero bytes when neither a case nor a default classification matches, so the
        // action part is then all zero.
        byte[] byteArray = new byte[5];

        int deviceOperation = schedule.getDeviceOperation();
        boolean isMixerOperation = WiSeDeviceOperationTypes.isMixerOperation(deviceOperation);
        boolean isShutterOperation = WiSeDeviceOperationTypes.isShutterOperation(deviceOperation);
        boolean isCoolerOperation = WiSeDeviceOperationTypes.isCoolerOperation(deviceOperation);

        // The 14, 16 and 19 cases use inherited builders with the schedule's device. Unlisted
        // codes fall to the classification checks from `WiSeDeviceOperationTypes`.
        switch (deviceOperation) {
            case 0:
                byteArray = buildOffCommand();
                break;

            case 1:
                byteArray = buildOnCommand();
                break;

            case 14:
                byteArray = createT5TubeData(schedule.getWiSeMeshDevice());
                break;

            case 16:
                byteArray = createWarmCoolData(schedule.getWiSeMeshDevice());
                break;

            case 19:
                byteArray = createRgbData(schedule.getWiSeMeshDevice());
                break;

            case 93:
                byteArray = buildIntensityCommand();
                break;

            default:
                // These are three independent ifs, so an operation classed as more than one kind
                // would get the bytes of the later builder (cooler over shutter over mixer).
                if (isMixerOperation) {
                    byteArray = buildMixerCommand();
                }

                if (isShutterOperation) {
                    byteArray = buildShutterCommand();
                }

                if (isCoolerOperation) {
                    byteArray = buildCoolerCommand();
                }
                break;
        }

        // Copying starts at index 3. A five-byte action fills bytes 3 to 7; a four-byte action
        // leaves byte 7 zero.
        for (byte mBBytes : byteArray) {
            b[byteCounter++] = mBBytes;
        }

        return b;
    }

    /**
     * Places the type-0 header in the first four bytes and leaves four zero bytes. It then wraps
     * the result with the inherited `createOperationPacket` and returns that output as is.
     */
    private byte[] buildSyncCommand() {

        int byteCounter = 0;
        byte[] b = new byte[8];
        byte[] c = buildScheduleHeader(0);
        for (int i = 0; i < 4; i++) {
            b[byteCounter++] = c[i];
        }

        return createOperationPacket(schedule, b);
    }

    /**
     * A `shouldReschedule` of 1 sets 0x10 in byte 1, as type 1 does in `buildScheduleHeader`. This
     * command instead starts from 0x60 and carries enable, recurrence type, duration and start
     * time.
     */
    public byte[] buildScheduleTimeCommand(int shouldReschedule) {
        int byteCounter = 0;
        byte[] b = new byte[8];
        b[byteCounter++] = 0x38;
        byte schTimeTmp = (byte) 0x60;

        if (shouldReschedule == 1) {
            schTimeTmp = (byte) (schTimeTmp | 0x10);
        }

        // Shift binds tighter than |, so this adds bit 4 of the ID as bit 0. For example, ID 17
        // (0x11) gives 0x61 without reschedule. The ID's low nibble goes into byte 2, so the five
        // ID bits are split over two bytes.
        schTimeTmp = (byte) (schTimeTmp | (schedule.getScheduleId() & 0x1f) >> 4);

        b[byteCounter++] = schTimeTmp;

        byte rowNum = 0x00;

        rowNum = (byte) (rowNum | schedule.getScheduleId() << 4);

        // The enable value fills the low nibble beside the ID; only its low four bits stay clear
        // of the ID bits.
        byte scheduleType = (byte) schedule.getEnable();

        rowNum = (byte) (rowNum | scheduleType);

        b[byteCounter++] = rowNum;

        int recurrenceType = schedule.getRecurrenceType();
        byte intensityValue = 0x00;
        // Recurrence type takes the top two bits of byte 3. The duration's first byte is ORed in
        // below it, so a first duration byte with bit 6 or 7 set merges into the recurrence field.
        intensityValue = (byte) (intensityValue | (recurrenceType << 6));

        long scheduleStartTime = WiSeCalenderUtils.getWiSeEpochTime(
                schedule.getEpochScheduleTime());

        long scheduleEndTime = WiSeCalenderUtils.getWiSeEpochTime(
                schedule.getEpochScheduleExpiryTime());

        // What is sent is the duration (expiry minus start), not the expiry itself. Both times are
        // first converted by `getWiSeEpochTime`.
        scheduleEndTime = scheduleEndTime - scheduleStartTime;

        Log.i(tag3,
                "Schedule time details from user ==> start time: "
                        + schedule.getEpochScheduleTime()
                        + " Expiry time: "
                        + schedule.getEpochScheduleExpiryTime());

        Log.d(tag3,
                "Schedule time details to device ==> start time: "
                        + scheduleStartTime
                        + " Expiry time: "
                        + scheduleEndTime);

        byte[] timeArray = ByteUtility.convertLongToByteArray(scheduleEndTime, 2);
        intensityValue = (byte) (intensityValue | timeArray[0]);
        b[byteCounter++] = intensityValue;

        b[byteCounter++] = timeArray[1];

        // The start time fills bytes 5 to 7 as three bytes, in the order `ByteUtility` returns
        // them.
        byte[] stTimeStamp = ByteUtility.convertLongToByteArray(scheduleStartTime, 3);
        b[byteCounter++] = (byte) (stTimeStamp[0]);
        b[byteCounter++] = (byte) (stTimeStamp[1]);
        b[byteCounter++] = (byte) (stTimeStamp[2]);
        return b;
    }

    /**
     * Builds the type-1 header, then two zero bytes, then the scene mesh ID in two bytes with only
     * the low four bits of the first kept. Returns null when the schedule has no scene, so callers
     * must handle a missing packet.
     */
    public byte[] buildSceneCommand() {
        int byteCounter = 0;
        byte[] b = new byte[8];
        byte[] c = buildScheduleHeader(1);

        for (int i = 0; i < 4; i++) {
            b[byteCounter++] = c[i];
        }

        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;

        if (schedule.getScene() == null) {
            return null;
        } else {
            byte[] sceneId =
                    ByteUtility.convertLongToByteArray(schedule.getScene().getSceneMeshId(), 2);
            b[byteCounter++] = (byte) (sceneId[0] & 0x0f);
            b[byteCounter++] = (byte) (sceneId[1]);
            return b;
        }
    }

    /**
     * Produces four bytes: 0x38; 0x10 for type 1 plus bit 4 of the ID; the ID's low nibble above
     * mask bits 3 to 6; mask bits 0 to 2 in the top three bits. Example: ID 2, all days (0x7F) and
     * type 1 give 38 10 2F E0.
     */
    public byte[] buildScheduleHeader(int type) {

        byte[] b = new byte[4];
        int byteCounter = 0;
        b[byteCounter++] = 0x38;

        byte rescheduleGroup = 0x00;
        if (type == 1) {
            rescheduleGroup = 0x10;
        }

        rescheduleGroup = (byte) (rescheduleGroup | (schedule.getScheduleId() & 0x1f) >> 4);

        b[byteCounter++] = rescheduleGroup;

        byte rowNum = 0x00;

        rowNum = (byte) (rowNum | schedule.getScheduleId() << 4);
        // Masking to seven bits keeps higher mask bits from spilling into the ID nibble after the
        // shift.
        int daysOfWeek = schedule.getWeekDayRecurrence() & 0x7f;
        byte wBytes1 = (byte) (daysOfWeek >> 3);
        rowNum = (byte) (rowNum | wBytes1);
        b[byteCounter++] = rowNum;
        // The low three day bits fill bits 5 to 7 of the last header byte; for 0x7F that is 7 << 5
        // = 0xE0.
        byte scene = (byte) ((daysOfWeek & 7) << 5);
        b[byteCounter++] = scene;
        return b;
    }

    /**
     * Uses the same layout as `buildScheduleTimeCommand` from byte 2 on, but starts with 0x19 and
     * 0x01 and does not carry the ID's fifth bit. A null schedule yields eight zero bytes; the
     * marker index 20140417 returns `buildScheduleTimeCommand(0)` instead.
     */
    public byte[] buildEnableScheduleCommand() {

        if (schedule == null)
            return new byte[8];

        if (schedule.getIndex() == 20140417) {
            return buildScheduleTimeCommand(0);
        }

        int byteCounter = 0;
        byte[] b = new byte[8];

        b[byteCounter++] = 0x19;
        b[byteCounter++] = (byte) 0x01;

        byte rec = 0x00;

        rec = (byte) (rec | schedule.getScheduleId() << 4);

        byte type = (byte) schedule.getEnable();

        rec = (byte) (rec | type);
        b[byteCounter++] = rec;

        int recurrenceType = schedule.getRecurrenceType();

        byte nByte = (byte) (0x00 | (byte) (recurrenceType << 6));

        long scheduleStartTime = WiSeCalenderUtils.getWiSeEpochTime(
                schedule.getEpochScheduleTime());

        long scheduleEndTime = WiSeCalenderUtils.getWiSeEpochTime(
                schedule.getEpochScheduleExpiryTime());

        // Here too the duration, not the expiry time, goes into bytes 3 and 4, sharing byte 3 with
        // the recurrence type.
        scheduleEndTime = scheduleEndTime - scheduleStartTime;

        Log.e(tag3, "Start time: " + scheduleStartTime + " End time: " + scheduleEndTime);

        byte[] timeArray = ByteUtility.convertLongToByteArray(scheduleEndTime, 2);
        nByte = (byte) (nByte | timeArray[0]);
        b[byteCounter++] = nByte;

        b[byteCounter++] = timeArray[1];

        byte[] StartTimeStamp = ByteUtility.convertLongToByteArray(scheduleStartTime, 3);
        b[byteCounter++] = (byte) (StartTimeStamp[0]);
        b[byteCounter++] = (byte) (StartTimeStamp[1]);
        b[byteCounter++] = (byte) (StartTimeStamp[2]);
        return b;
    }

    /**
     * Dereferences the schedule without a null check. The byte casts keep only the low eight bits
     * of the sequence number, priority, identifier and enable value.
     */
    public byte[] buildScheduleStatusCommand() {

        int byteCounter = 0;
        byte[] b = new byte[8];
        b[byteCounter++] = 0x1a;
        b[byteCounter++] = (byte) schedule.getSequenceNumber();
        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;

        b[byteCounter++] = (byte) schedule.getPriority();

        // Priority 2 (read schedule details) selects the schedule index instead of the schedule id
        // as the identifier.
        if(schedule.getPriority()==2){
            b[byteCounter++] =(byte)schedule.getScheduleIndex();
        }else{
            b[byteCounter++] = (byte)schedule.getScheduleId();
        }

        b[byteCounter++] = (byte) schedule.getEnable();

        return b;
    }

    /**
     * Casts the device without a type check, so a device that is not a `WiseMeshTwoToneBulb`
     * throws `ClassCastException`; operation 93 is the only caller. Returns four bytes: intensity,
     * two zeros, then warm-cool intensity.
     */
    private byte[] buildIntensityCommand() {

        byte[] b = new byte[4];
        int byteCounter = 0;

        WiseMeshTwoToneBulb wiSeDevice = (WiseMeshTwoToneBulb) schedule.getWiSeMeshDevice();
        Logger.i(tag3, "Operation DATA in intensity command creation ==== > :"
                + wiSeDevice.getIntensity());

        b[byteCounter++] = (byte) wiSeDevice.getIntensity();
        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;

        b[byteCounter++] = (byte) wiSeDevice.getWarmCoolIntensity();

        return b;
    }

    /**
     * Builds the first action byte from three parts: weekday bits 0 to 2 in bits 5 to 7, 0x10 for
     * on, and a device code in the low nibble. The codes are 0x08 for the tube, 0x06 for
     * white-channel levels, 0x09 for the intensity-and-temperature light and 0x07 for RGB.
     * Example: all days with a T5 tube gives 0xE0 | 0x10 | 0x08 = 0xF8.
     */
    private byte[] buildOnCommand() {

        byte nByteVal1;
        byte[] b = new byte[5];
        int byteCounter = 0;

        int daysOfWeek = schedule.getWeekDayRecurrence();
        // The int shift moves mask bits 3 to 6 above bit 7, so the byte cast keeps only bits 0 to
        // 2; the higher bits travel in the prefix byte instead.
        daysOfWeek = daysOfWeek << 5;
        nByteVal1 = (byte) daysOfWeek;

        nByteVal1 = (byte) (0x00 | nByteVal1);

        // 0x10 marks the on command
        nByteVal1 = (byte) (nByteVal1 | 0x10);

        WiSeMeshDevice wiSeDevice = schedule.getWiSeMeshDevice();

        if (wiSeDevice instanceof WiSeMeshT5Tube) {
            byte intensityByte = (byte) ((WiSeMeshT5Tube) wiSeDevice).getIntensity();

            Logger.i(tag3, "ON COMMAND>>>>" + intensityByte);

            nByteVal1 = (byte) (nByteVal1 | 0x08);

            b[byteCounter++] = nByteVal1;

            b[byteCounter++] = (byte) intensityByte;

            b[byteCounter++] = 0x00;
            b[byteCounter++] = 0x00;
            b[byteCounter++] = 0x00;

        } else if (wiSeDevice instanceof WiseMeshTwoToneBulb) {

            nByteVal1 = (byte) (nByteVal1 | 0x06);

            b[byteCounter++] = nByteVal1;
            b[byteCounter++] = 0x00;

            WiseMeshTwoToneBulb wiseMeshTwoToneBulb = (WiseMeshTwoToneBulb) wiSeDevice;

            int warmOffset = wiseMeshTwoToneBulb.getWarmCoolIntensity();
            // Warm and cool share 255, then both are scaled by intensity as a percentage. Example:
            // warm 100 and intensity 50 give cool 155 * 0.5 = 77 (truncated) and warm 50. Cool
            // goes in byte 2 and warm in byte 3.
            int coolOffset = 255 - warmOffset;

            float factor = wiseMeshTwoToneBulb.getIntensity() / 100f;

            int scaledCoolOffset = (int) (coolOffset * factor);
            int scaledWarmOffset = (int) (warmOffset * factor);

            Logger.i(tag3, "Warm Cool on>>>"
                            + coolOffset + ":"
                            + warmOffset + ":"
                            + wiseMeshTwoToneBulb.getWarmCoolIntensity()+":"
                            +factor+":"
                            +scaledCoolOffset+":"
                            +scaledWarmOffset

            );


            b[byteCounter++] = (byte) scaledCoolOffset;
            b[byteCounter++] = (byte) scaledWarmOffset;
            b[byteCounter++] = 0x00;
        } else if (wiSeDevice instanceof WiSeMeshOsramLight) {

            WiSeMeshOsramLight osramLight = (WiSeMeshOsramLight) wiSeDevice;
            byte intensityByte = (byte) osramLight.getIntensity();

            byte temperatureLevel = (byte) osramLight.getWarmCoolIntensity();

            Logger.i(tag3, "ON COMMAND>>>>" + intensityByte);

            nByteVal1 = (byte) (nByteVal1 | 0x09);

            b[byteCounter++] = nByteVal1;

            b[byteCounter++] = (byte) intensityByte;

            b[byteCounter++] = 0x00;
            b[byteCounter++] = 0x00;

            b[byteCounter++] = (byte) temperatureLevel;

        } else if (wiSeDevice instanceof WiSeMeshRGBWLed) {

            WiSeMeshRGBWLed wiseMeshRgbLed = (WiSeMeshRGBWLed) wiSeDevice;

            // A nonzero warm-cool or intensity value selects the white channels; otherwise the
            // red, green and blue values are sent.
            if (wiseMeshRgbLed.getWarmCool() > 0 || wiseMeshRgbLed.getIntensity() > 0) {

                nByteVal1 = (byte) (nByteVal1 | 0x06);

                b[byteCounter++] = nByteVal1;
                b[byteCounter++] = 0x00;

                int warmOffset = wiseMeshRgbLed.getWarmCool();
                // Negative inputs are made positive before scaling. Unlike the two-tone bulb, the
                // scaled warm value goes in byte 2 and cool in byte 3.
                if (warmOffset < 0) {
                    warmOffset = warmOffset * -1;
                }

                int intensity = wiseMeshRgbLed.getIntensity();
                if (intensity < 0) {
                    intensity = intensity * -1;
                }

                int coolOffset = 255 - warmOffset;

                float factor1 = intensity / 100f;


               int warmCoolOffset = (warmOffset);
               int warmCoolIntVal1 = (int) (warmCoolOffset * factor1);

               int warmCoolIntVal2 = (int) (coolOffset * factor1);

                Logger.i(tag3, "Warm Cool on>>>"
                                + warmOffset + ":"
                                + coolOffset + ":"
                                + wiseMeshRgbLed.getWarmCool() + ":"
                                + factor1 + ":"
                                + warmCoolIntVal1 + ":"
                                + warmCoolIntVal2

                );

                b[byteCounter++] = (byte) warmCoolIntVal1;
                b[byteCounter++] = (byte) warmCoolIntVal2;
                b[byteCounter++] = 0x00;
            } else {

                nByteVal1 = (byte) (nByteVal1 | 0x07);

                b[byteCounter++] = nByteVal1;

                b[byteCounter++] = (byte) 0x00;

                Logger.i(tag3, "RGB>>>"
                        + " BLUE:" + wiseMeshRgbLed.getBlue()
                        + " :GREEN>>>:" + wiseMeshRgbLed.getGreen()
                        + " :RED>>>:" + wiseMeshRgbLed.getRed()
                );

                b[byteCounter++] = (byte) wiseMeshRgbLed.getRed();
                b[byteCounter++] = (byte) wiseMeshRgbLed.getGreen();
                b[byteCounter++] = (byte) wiseMeshRgbLed.getBlue();
            }

        } else if (wiSeDevice instanceof WiSeMeshRGB) {

            nByteVal1 = (byte) (nByteVal1 | 0x07);

            b[byteCounter++] = nByteVal1;

            b[byteCounter++] = (byte) 0x00;

            WiSeMeshRGB wiseMeshRgbLed = (WiSeMeshRGB) wiSeDevice;

            Logger.i(tag3, "RGB>>>"
                    + " BLUE:" + wiseMeshRgbLed.getBlue()
                    + " :GREEN>>>:" + wiseMeshRgbLed.getGreen()
                    + " :RED>>>:" + wiseMeshRgbLed.getRed()
            );

            b[byteCounter++] = (byte) wiseMeshRgbLed.getRed();
            b[byteCounter++] = (byte) wiseMeshRgbLed.getGreen();
            b[byteCounter++] = (byte) wiseMeshRgbLed.getBlue();
        }
        else if (wiSeDevice instanceof DimmerSwitchDualTone) {

            nByteVal1 = (byte) (nByteVal1 | 0x06);

            b[byteCounter++] = nByteVal1;

            b[byteCounter++] = (byte) 0x00;

            DimmerSwitchDualTone dimmerSwitchDualTone = (DimmerSwitchDualTone) wiSeDevice;

            Logger.i(tag3, "DimmerSwitchDualTone PWM2 >>>"
                    + dimmerSwitchDualTone.getPwm2()
                    + " PWM2 " + dimmerSwitchDualTone.getPwm3());

            b[byteCounter++] =(byte) dimmerSwitchDualTone.getPwm2(); //PWM2
            b[byteCounter++] = (byte) dimmerSwitchDualTone.getPwm3(); //PWM3
            b[byteCounter++] = 0x00;
        }
        else {
            b[byteCounter++] = nByteVal1;
            b[byteCounter++] = (byte) 0x00;
            b[byteCounter++] = (byte) 0x00;
            b[byteCounter++] = (byte) 0x00;
            b[byteCounter++] = (byte) 0x00;
        }

        return b;
    }

    /**
     * Off keeps bit 4 clear, so only weekday bits 0 to 2 are set in the top three bits. With all
     * days the result is E0 00 00 00 00.
     */
    private byte[] buildOffCommand() {

        byte nByteVal1;
        byte[] b = new byte[5];
        int byteCounter = 0;

        int weekRec = schedule.getWeekDayRecurrence();
        weekRec = weekRec << 5;
        nByteVal1 = (byte) weekRec;

        nByteVal1 = (byte) (0x00 | nByteVal1); // 0x00 for Off

        b[byteCounter++] = nByteVal1;
        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;

        return b;
    }

    /**
     * Sends three zero bytes, then an action code: operations 48 to 52 map in order to 17 to 21,
     * and any other code leaves 0.
     */
    private byte[] buildMixerCommand() {

        byte opCommand = 0;
        byte[] b = new byte[4];
        int byteCounter = 0;

        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;

        switch (schedule.getDeviceOperation()) {
            case 48:
                opCommand = (byte) 17;
                break;

            case 49:
                opCommand = (byte) 18;
                break;

            case 50:
                opCommand = (byte) 19;
                break;

            case 51:
                opCommand = (byte) 20;
                break;

            case 52:
                opCommand = (byte) 21;
                break;
        }

        b[byteCounter++] = opCommand;
        return b;
    }

    /**
     * Operations 53 to 60 map to codes 17 to 24 in a non-sequential order, for example 54 to 20
     * and 56 to 18. Unmatched operations send 0.
     */
    private byte[] buildCoolerCommand() {

        byte opCommand = 0;
        byte[] b = new byte[4];
        int byteCounter = 0;

        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;

        switch (schedule.getDeviceOperation()) {
            case 53:
                opCommand = (byte) 17;
                break;

            case 54:
                opCommand = (byte) 20;
                break;

            case 55:
                opCommand = (byte) 19;
                break;

            case 56:
                opCommand = (byte) 18;
                break;

            case 57:
                opCommand = (byte) 22;
                break;

            case 58:
                opCommand = (byte) 24;
                break;

            case 59:
                opCommand = (byte) 23;
                break;

            case 60:
                opCommand = (byte) 21;
                break;
        }

        b[byteCounter++] = opCommand;
        return b;
    }

    /**
     * For operations 38 to 44 the acknowledged code is the plain code plus 8; for example, 38
     * gives 0x03, or 0x0B with acknowledgement. Operation 45 has only a plain code (0x08), so with
     * acknowledgement it sends 0.
     */
    private byte[] buildShutterCommand() {

        byte opCommand = 0;
        byte[] b = new byte[4];
        int byteCounter = 0;

        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;
        b[byteCounter++] = (byte) 0x00;

        if (schedule.isWithAck()) {

            switch (schedule.getDeviceOperation()) {
                case 38:
                    opCommand = (byte) 0x0B;
                    break;

                case 39:
                    opCommand = (byte) 0x0C;
                    break;

                case 40:
                    opCommand = (byte) 0x0D;
                    break;

                case 41:
                    opCommand = (byte) 0x09;
                    break;

                case 42:
                    opCommand = (byte) 0x0A;
                    break;

                case 43:
                    opCommand = (byte) 0x0E;
                    break;

                case 44:
                    opCommand = (byte) 0x0F;
                    break;
            }

        } else {

            switch (schedule.getDeviceOperation()) {
                case 38:
                    opCommand = (byte) 0x03;
                    break;

                case 39:
                    opCommand = (byte) 0x04;
                    break;

                case 40:
                    opCommand = (byte) 0x05;
                    break;

                case 41:
                    opCommand = (byte) 0x01;
                    break;

                case 42:
                    opCommand = (byte) 0x02;
                    break;

                case 43:
                    opCommand = (byte) 0x06;
                    break;

                case 44:
                    opCommand = (byte) 0x07;
                    break;

                case 45:
                    opCommand = (byte) 0x08;
                    break;
            }
        }

        b[byteCounter++] = opCommand;
        return b;
    }
}
