/*
 * Runs over-the-air firmware updates through WiSeConnect.getOtaUpdateService, with an
 * OtaPeerStandIn acting as GATT peer. The peer records the header, firmware bytes, end marker and
 * write count it receives. setUp grants the Bluetooth permissions, enables LE and the adapter,
 * initialises WiSeConnect and fills a 40-byte image. The device's hardware version picks the path:
 * 1.0.0 takes a hex text image and a header, and 2.1.0 takes the raw binary. Each test starts an
 * update, polls the Events callback with await while idling the main looper, then checks what the
 * peer received or which failure code was reported.
 */
package com.evrabex.wiseconnect.ota;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.standin.OtaPeerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** OTA update through WiSeConnect.getOtaUpdateService, with the stand-in device as GATT peer. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The bytes follow i * 37 + 5 truncated to a byte, for example fw[0] = 5, fw[1] = 42 and fw[7]
     * = 264 - 256 = 8. Because 37 is odd, all 40 bytes differ, which exposes any reordering or
     * shift.
     */
    private final byte[] fw = new byte[40];
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Initialisation runs before every test, since each test then asks for the service.
        WiSeConnect.initialise(app, new WiseNetworkInfo(0x1234, "0123456789abcdef".getBytes(), 7));
        for (int i = 0; i < fw.length; i++) fw[i] = (byte) (i * 37 + 5);
    }

    private WiSeMeshDevice device(String hardware) {
        // Every device built here shares this UUID, type 1001, id 5 and firmware 1.2.0; only the
        // hardware version changes between the two paths.
        WiSeMeshDevice d = new WiSeMeshDevice("ota", "00112233445566778899aabbccddeeff", 1001);
        d.setDeviceId(5);
        d.setDeviceHardwareVersion(hardware);
        d.setDeviceFirmwareVersion("1.2.0");
        return d;
    }

    private File file(String name, byte[] content) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    /** The CSR image text: 29 characters of preamble, then per 16 characters two bytes as hex and 12 skipped. */
    private File hexImage() throws Exception {
        // For 40 bytes this gives 29 colons, then 20 groups of 16 characters, 349 characters in
        // all. For example, fw[0] and fw[1] become "052A" followed by 12 dashes.
        StringBuilder s = new StringBuilder(new String(new char[29]).replace('\0', ':'));
        for (int i = 0; i < fw.length; i += 2) {
            s.append(String.format("%02X%02X------------", fw[i], fw[i + 1]));
        }
        return file("image.txt", s.toString().getBytes());
    }

    private static void await(Callable<Boolean> done) throws Exception {
        await(done, 5000);
    }

    private static void await(Callable<Boolean> done, long millis) throws Exception {
        // The main looper is idled between checks so callbacks posted to it run. The final
        // assertTrue fails the test if the condition still does not hold after the time limit.
        for (long end = System.currentTimeMillis() + millis; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.call());
    }

    @Test
    public void csrHardwareGetsHeaderThenImageThroughBleOtaUpdater() throws Exception {
        WiSeMeshDevice d = device("1.0.0");
        OtaPeerStandIn peer = new OtaPeerStandIn(app, "11:22:33:44:55:66", d);

        // The String path overload used here, and the File overloads further down, each return 0
        // when the update starts.
        assertEquals(0, WiSeConnect.getOtaUpdateService(app).startOtaUpdate(d, hexImage().getPath(), events));
        await(() -> events.complete && events.scanning && events.progress > 0);

        // The peer receives the 40 image bytes followed by 8 zero bytes, 48 in all, then a
        // one-byte end marker of 1.
        assertArrayEquals(new byte[]{1, 0, 0, 1, 1, 3, 1, 5, 5, 0, 0, 0, 0, 0, 0, 0}, peer.header);
        assertArrayEquals(Arrays.copyOf(fw, 48), peer.firmware.toByteArray());
        assertArrayEquals(new byte[]{1}, peer.endMarker);
    }

    @Test
    public void tlinkHardwareGetsRawImageThroughWiSeBleOtaUpdater() throws Exception {
        WiSeMeshDevice d = device("2.1.0");
        OtaPeerStandIn peer = new OtaPeerStandIn(app, "11:22:33:44:55:77", d);

        // This overload takes an extra int, 1 here. The data arrives on the characteristic checked
        // below.
        assertEquals(0, WiSeConnect.getOtaUpdateService(app).startOtaUpdate(d, file("fw.bin", fw), 1, events));
        await(() -> events.complete && peer.endMarker != null);

        assertTrue(events.scanning && events.progress > 0);
        assertEquals("e3e3e3e3-e3e3-e3e3-e3e3-e3e3e3e3e3e3", peer.dataCharacteristic.toString());
        assertArrayEquals(Arrays.copyOf(fw, 48), peer.firmware.toByteArray());
        assertArrayEquals(new byte[]{1}, peer.endMarker);
    }

    @Test
    public void stopDuringTransferGivesOtaStopped() throws Exception {
        WiSeMeshDevice d = device("1.0.0");
        OtaPeerStandIn peer = new OtaPeerStandIn(app, "11:22:33:44:55:88", d);
        // With answerWrites false the first write is never answered, so the transfer stalls at one
        // write. The stop therefore lands mid-transfer and ends with onOtaStopped.
        peer.answerWrites = false;
        WiSeOtaUpdateInterface service = WiSeConnect.getOtaUpdateService(app);

        assertEquals(0, service.startOtaUpdate(d, hexImage(), events));
        await(() -> peer.writes == 1);
        service.stopOtaUpdate(events);
        await(() -> events.stopped);
    }

    @Test
    public void missingFileGives2222AndEmptyFile534OnBothPaths() throws Exception {
        WiSeOtaUpdateInterface service = WiSeConnect.getOtaUpdateService(app);
        File empty = file("empty.bin", new byte[0]);
        // A missing file gives 2222 and an empty file gives 534 straight from the start call, on
        // both hardware paths.
        assertEquals(2222, service.startOtaUpdate(device("1.0.0"), new File(app.getCacheDir(), "none.bin"), events));
        assertEquals(534, service.startOtaUpdate(device("1.0.0"), empty, events));
        assertEquals(534, service.startOtaUpdate(device("2.1.0"), empty, events));
    }

    @Test
    public void secondUpdateOnTheSameServiceStartsWithTheHeaderAgain() throws Exception {
        WiSeOtaUpdateInterface service = WiSeConnect.getOtaUpdateService(app);
        WiSeMeshDevice d = device("1.0.0");
        new OtaPeerStandIn(app, "11:22:33:44:55:99", d);
        assertEquals(0, service.startOtaUpdate(d, hexImage(), events));
        await(() -> events.complete);
        // complete is reset by hand so the next await waits for the second update instead of
        // passing on the first one's flag.
        events.complete = false;
        WiSeMeshDevice d2 = new WiSeMeshDevice("ota2", "ffeeddccbbaa99887766554433221100", 1001);
        d2.setDeviceId(6);
        d2.setDeviceHardwareVersion("1.0.0");
        d2.setDeviceFirmwareVersion("2.0.0"); // newer than 1.3.5: plain packets, header type 01 01
        OtaPeerStandIn peer2 = new OtaPeerStandIn(app, "11:22:33:44:55:AA", d2);

        // The same service is reused without being stopped, and the second update must still begin
        // with its own header.
        assertEquals(0, service.startOtaUpdate(d2, hexImage(), events));
        await(() -> events.complete);
        assertArrayEquals(new byte[]{1, 0, 0, 1, 1, 1, 1, 6, 6, 0, 0, 0, 0, 0, 0, 0}, peer2.header);
        assertArrayEquals(Arrays.copyOf(fw, 48), peer2.firmware.toByteArray());
    }

    @Test
    public void csrWriteErrorGives1013InsteadOfCompleting() throws Exception {
        WiSeMeshDevice d = device("1.0.0");
        OtaPeerStandIn peer = new OtaPeerStandIn(app, "11:22:33:44:55:BB", d);
        // Every write reports GATT_FAILURE. On this path the first failed write ends the run with
        // 1013, so the peer sees exactly one write and the update never completes.
        peer.writeStatus = BluetoothGatt.GATT_FAILURE;

        assertEquals(0, WiSeConnect.getOtaUpdateService(app).startOtaUpdate(d, hexImage(), events));
        await(() -> events.failure == 1013);
        assertEquals(1, peer.writes);
        assertFalse(events.complete);
    }

    @Test
    public void csrImageThatIsNotHexGives1013AndNoDataPacket() throws Exception {
        WiSeMeshDevice d = device("1.0.0");
        OtaPeerStandIn peer = new OtaPeerStandIn(app, "11:22:33:44:55:CC", d);
        // one character after the preamble, so its hex pair is incomplete
        File odd = file("odd.txt", (new String(new char[29]).replace('\0', ':') + "0").getBytes());

        // The image is the 29-character preamble plus a single "0", so parsing fails after the
        // header write: the peer gets one write and the run reports 1013.
        assertEquals(0, WiSeConnect.getOtaUpdateService(app).startOtaUpdate(d, odd, events));
        await(() -> events.failure == 1013);
        assertEquals(1, peer.writes);
        assertFalse(events.complete);
    }

    @Test
    public void tlinkWriteErrorIsResentThreeTimesThenGives1013Once() throws Exception {
        WiSeMeshDevice d = device("2.1.0");
        OtaPeerStandIn peer = new OtaPeerStandIn(app, "11:22:33:44:55:DD", d);
        // On the raw path a failed write is resent three times, 4 writes in all, before a single
        // 1013 failure is reported.
        peer.writeStatus = BluetoothGatt.GATT_FAILURE;

        assertEquals(0, WiSeConnect.getOtaUpdateService(app).startOtaUpdate(d, file("fw.bin", fw), events));
        await(() -> events.failure == 1013);
        assertEquals(4, peer.writes);
        assertEquals(1, events.failures);
        assertFalse(events.complete);
    }

    @Test
    public void tlinkDeviceMissingOnASecondUpdateGives903() throws Exception {
        WiSeOtaUpdateInterface service = WiSeConnect.getOtaUpdateService(app);
        WiSeMeshDevice d = device("2.1.0");
        // The first update runs to completion, so the second starts on a service that has already
        // finished a transfer.
        new OtaPeerStandIn(app, "11:22:33:44:55:EE", d);
        assertEquals(0, service.startOtaUpdate(d, file("fw.bin", fw), events));
        await(() -> events.complete);
        WiSeMeshDevice absent = new WiSeMeshDevice("absent", "ffeeddccbbaa99887766554433221100", 1001);
        absent.setDeviceId(6);
        absent.setDeviceHardwareVersion("2.1.0");
        absent.setDeviceFirmwareVersion("1.2.0");

        // No peer is registered for this device, yet the start still returns 0. The 903 failure
        // arrives only after the scan runs out.
        assertEquals(0, service.startOtaUpdate(absent, file("fw.bin", fw), events));
        // the scan gives up after its 20 s period
        await(() -> events.failure == 903, 25000);
    }

    /**
     * The fields are volatile so values written by callbacks on any thread are seen by await's
     * polling. progress keeps the highest percentage seen, and failures counts every onFailure
     * call.
     */
    static class Events implements WiSeDeviceOtaUpdateCallback {
        volatile boolean scanning, complete, stopped;
        volatile float progress;
        volatile int failure, failures;

        public void onProgress(float percentage, String time, String type) { progress = Math.max(progress, percentage); }
        public void onFailure(int statusCode, String statusDescription) { failure = statusCode; failures++; }
        public void onOtaUpdateComplete(float timeInMin) { complete = true; }
        public void onScanningStarted() { scanning = true; }
        public void onScanningFinished() { }
        public void onRouteGot() { }
        public void onOtaUpdateComplete(float timeInMin, int hopCount) { complete = true; }
        public void onOtaStopped() { stopped = true; }
    }
}
