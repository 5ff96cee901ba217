/*
 * Drives the Gravity screen's calibration page against a GravityGimbal through GravityScreen's
 * helpers. connect waits for status frames (0x15), click taps and lets 1500 ms run, and count/last
 * read the frames the gimbal received. The first test covers the motor switch gating gyro and zero
 * calibration, the values the page shows, and polling after leaving the page. The other tests
 * write a version file and image into a temporary folder served by FirmwareServer. They follow the
 * update dialog to an installed image, a failed download, or an already current version.
 */
package com.lanbenix.gravity.module.gravity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import com.lanbenix.gravity.Host;
import com.lanbenix.gravity.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.FirmwareServer;
import standin.GravityGimbal;

@RunWith(RobolectricTestRunner.class)
public class GravityCalibrationTest extends GravityScreen {
    /**
     * A new folder for each test holds the served files and is deleted afterwards, so one test's
     * version never reaches another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void calibrationPageDrivesTheGimbalAndShowsItsState() {
        connect(101);
        gimbal.setCentreOfGravity(200, -3, 130);
        gimbal.setZero(345);
        click(R.id.rl_jz);
        CheckBox motor = screen.findViewById(R.id.checkbox);
        assertTrue(motor.isChecked());
        assertEquals("200", text(R.id.tv_szzx3));
        assertEquals("-3", text(R.id.tv_szzx2));
        assertEquals("130", text(R.id.tv_szzx1));
        assertEquals(screen.getString(R.string.Calibrationcomplete), text(R.id.tv_tipxxx));
        click(R.id.rl_gyro_deal);
        click(R.id.rl_lwjz_deal);
        assertTrue(toasted(R.string.Pleaseturnofthemotorbeforecalibration));
        // With the motor on, both calibration clicks only toast: the gimbal has received no frame
        // of command 0x64 or 0x72 at all.
        assertEquals(0, count(0x64) + count(0x72));

        // Turning the motor off must reach the gimbal at once; the 2000 ms that follow let a poll
        // bring the value set by setZero into tv_trip.
        click(R.id.checkbox);
        assertEquals(0, gimbal.motor());
        Host.run(2000);
        assertEquals("345", text(R.id.tv_trip));
        click(R.id.rl_gyro_deal);
        Host.run(2000);
        assertEquals(1, gimbal.gyroCalibrations());
        click(R.id.checkbox);
        // Switching back on leaves the gimbal's motor state at 2, not 1.
        assertEquals(2, gimbal.motor());
        click(R.id.rl_zdtc);
        assertEquals(1, gimbal.autoTunes());
        click(R.id.rl_reset);
        assertEquals(1, gimbal.resets());

        click(R.id.ll_back);
        // Counts are taken after leaving the page. Status frames (0x15) must keep coming over the
        // next 4000 ms, command 0x72 must not be sent again, and a temperature of 50 must show as
        // too high.
        int status = count(0x15), zero = count(0x72);
        gimbal.setTemperature(50);
        Host.run(4000);
        assertTrue(count(0x15) > status);
        assertEquals(zero, count(0x72));
        assertEquals(screen.getString(R.string.TOOhigh), text(R.id.tv_temp));
    }

    @Test
    public void firmwareUpdateInstallsTheNewerVersion() throws Exception {
        // The image bytes come from GravityGimbal.image(102, 2600); the same bytes must end up in
        // the downloaded file.
        byte[] image = GravityGimbal.image(102, 2600);
        try (FirmwareServer server = server("1.02", image)) {
            offerUpdate(101);
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            // The install counts as done once the gimbal reports version 102, with 60000 ms given
            // as the limit.
            Host.runUntil("new version", 60000, () -> gimbal.version() == 102);
            Host.run(1000);
            assertArrayEquals(image, Files.readAllBytes(new File("/sdcard/acme/G20_V1.02.bin").toPath()));
            // The third dialog shown, at index 2, is read as the progress dialog; its tip3 must
            // end at 79.
            Dialog progress = ShadowDialog.getShownDialogs().get(2);
            assertEquals("79", text(progress, R.id.tip3));
            assertEquals(3, count(0x36));
            Dialog done = ShadowDialog.getLatestDialog();
            assertEquals("Firmware update done", text(done, R.id.tip));
            assertTrue(done.isShowing());
        }
    }

    @Test
    public void failedDownloadClosesTheDialogSaysSoAndPollsAgain() throws Exception {
        // A null image writes no .bin file, so only version.php is served and the download fails.
        try (FirmwareServer server = server("1.02", null)) {
            offerUpdate(101);
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            Host.runUntil("failure toast", 20000, () -> toasted(R.string.Updatefailed));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // After the failure, status polling resumes: more 0x15 frames arrive within 3000 ms.
            int status = count(0x15);
            Host.run(3000);
            assertTrue(count(0x15) > status);
        }
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        try (FirmwareServer server = server("1.02", GravityGimbal.image(102, 2600))) {
            // The gimbal at 102 and a served 1.02 match, so the dialog shows the "update" string
            // and no frame of command 0x01 is ever sent.
            offerUpdate(102);
            assertEquals(screen.getString(R.string.update), text(ShadowDialog.getLatestDialog(), R.id.tip));
            assertEquals(0, count(0x01));
        }
    }

    /** Connects at version x100 and asks for an update until its answer shows in a dialog. */
    private void offerUpdate(int version) {
        connect(version);
        click(R.id.rl_jz);
        click(R.id.rl_update);
        Host.runUntil("update dialog", 20000, () -> ShadowDialog.getLatestDialog() != null);
    }

    private FirmwareServer server(String version, byte[] image) throws Exception {
        // The server root mirrors the path the app fetches: version.php holds "version = 1.02",
        // and the image file name is built from the same string, so "1.02" gives
        // TG50_GCU_V1.02.bin.
        File update = new File(folder.getRoot(), "wp-content/APK/Gravity/update");
        update.mkdirs();
        Files.write(new File(update, "version.php").toPath(), ("version = " + version).getBytes());
        if (image != null) Files.write(new File(update, "TG50_GCU_V" + version + ".bin").toPath(), image);
        return new FirmwareServer(folder.getRoot());
    }
}
