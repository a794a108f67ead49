/*
 * Drives SgpsActivity's settings controls and checks that each choice is written as a key into the
 * engine or AGPS config file, read back through getConfigValue. It also checks that the controls
 * restore their state after restart(). The helpers open a dialog by clicking its button and
 * running idle(), so that the dialog is showing before it is read. They then pick a list item, or
 * type into the dialog's EditText and press the positive button. activity, idle, restart, text and
 * commands are inherited from AppTest.
 */
package com.solberel.sgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class SettingsTest extends AppTest {
    /**
     * Each constant is both the config name passed to getConfigValue and writeConfig and, in
     * missingFilesWriteNothing, a file path that the test deletes.
     */
    private static final String ENGINE = SgpsActivity.ENGINE_CONFIG;
    private static final String AGPS = SgpsActivity.AGPS_CONFIG;

    private String engine(String key) {
        return activity.getConfigValue(ENGINE, key);
    }

    private String agps(String key) {
        return activity.getConfigValue(AGPS, key);
    }

    private CompoundButton button(int id) {
        return activity.findViewById(id);
    }

    /**
     * idle() lets the click's posted work run, so the dialog the click opens is the latest one by
     * the time it is fetched.
     */
    private AlertDialog dialog(View button) {
        button.performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Assumes the dialog's view is an EditText, or the cast fails. The second idle() lets the
     * positive button's save handler finish before the caller reads the file.
     */
    private void typeInto(View button, String value) {
        AlertDialog dialog = dialog(button);
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void choicesReachTheirFilesAndComeBackAtStart() {
        button(R.id.switch_rtk).setChecked(true);
        activity.gnssBdModemRadio.performClick();
        button(R.id.supl_version_check).setChecked(true);
        // Picking list item 1 sets both the server address and the port, as the two SERVER asserts
        // below show.
        shadowOf(dialog(activity.showDialog103Button)).clickOnItem(1);
        typeInto(activity.showDialog107Button, "25");
        assertEquals("TRUE", engine("RTK-SWITCH"));
        assertEquals("GNSSBDMODEM", engine("GPS-IMG-MODE"));
        // The BD modem radio writes CP-MODE as well as GPS-IMG-MODE, and it enables the BD primary
        // option while disabling the GNSS secondary one.
        assertEquals("011", engine("CP-MODE"));
        assertTrue(activity.bdModemPrimaryOption.isEnabled());
        assertFalse(activity.gnssModemSecondaryOption.isEnabled());
        assertEquals("v2.0.0", agps("SUPL-VERSION"));
        assertEquals(View.VISIBLE, activity.suplV2Layout.getVisibility());
        assertEquals("supl.test.example", agps("SERVER-ADDRESS"));
        assertEquals("7276", agps("SERVER-PORT"));
        assertEquals("25", agps("QOP-HACC"));

        // After restart() the controls hold only what was read back from the files, so these
        // asserts show the round trip.
        restart();
        assertTrue(button(R.id.switch_rtk).isChecked());
        assertTrue(activity.gnssBdModemRadio.isChecked());
        assertFalse(activity.gnssModemPrimaryOption.isEnabled());
        assertTrue(button(R.id.supl_version_check).isChecked());
        assertEquals("supl.test.example", text(activity.serverAddressField));
        assertEquals("7276", text(activity.serverPortField));
        assertEquals("25", text(activity.findViewById(R.id.value_107)));
    }

    @Test
    public void engineSwitchesWriteTheirKeys() {
        // The two arrays pair by index, and each key doubles as the assertion message, so a
        // failure names the key.
        int[] ids = {R.id.switch_log, R.id.arm_pa, R.id.switch_rtd_on, R.id.arm_eph};
        String[] keys = {"LOG-ENABLE", "SINGLE-SATELLITE", "RTD-SWITCH", "REALEPH-ENABLE"};
        for (int i = 0; i < ids.length; i++) {
            button(ids[i]).setChecked(true);
            assertEquals(keys[i], "TRUE", engine(keys[i]));
        }
        // Sub-mode 6 turns MINIPVT off rather than on, unlike the switches above.
        activity.subMode6Button.performClick();
        assertEquals("FALSE", engine("MINIPVT"));
    }

    @Test
    public void agpsChecksAndRadiosWriteTheirKeys() {
        button(R.id.cer_verify_check).setChecked(true);
        assertTrue(activity.cerVerifyOption.isEnabled());
        button(R.id.blank_key_check).setChecked(true);
        assertTrue(activity.blankKeyOption.isEnabled());
        button(R.id.cp_auto_reset_check).setChecked(true);
        button(R.id.emergency_check).setChecked(true);
        button(R.id.ext_addr_enable).setChecked(true);
        // The surrounding spaces are typed on purpose: the expected EXTERNAL-ADDRESS is
        // "ext.example", so the save step trims the text.
        activity.extAddrEdit.setText(" ext.example ");
        activity.extAddrSaveButton.performClick();
        button(R.id.mlc_num_enable).setChecked(true);
        activity.mlcNumEdit.setText("12345");
        activity.mlcNumSaveButton.performClick();
        for (int id : new int[] {R.id.supl_mode_msa, R.id.set_id_imsi, R.id.accuracy_unit_meter, R.id.sign_south,
                R.id.mpm_assistance, R.id.sim_prefer_sim2, R.id.control_plane_true}) {
            ((RadioButton) activity.findViewById(id)).setChecked(true);
        }
        // Spinner positions are zero-based while the stored timeouts are one higher: position 2
        // gives NOTIFY-TIMEOUT "3", and position 4 gives VERIFY-TIMEOUT "5". idle() lets the
        // selection listeners run.
        activity.notifyTimeoutSpinner.setSelection(2);
        activity.verifyTimeoutSpinner.setSelection(4);
        idle();
        String[][] expected = {{"CER-VERIFY", "TRUE"}, {"", "TRUE"}, {"CP-AUTORESET", "TRUE"},
                {"EMERGENCY-ENABLE", "TRUE"}, {"ExtAddr Enable", "TRUE"}, {"EXTERNAL-ADDRESS", "ext.example"},
                {"MlcNum Enable", "TRUE"}, {"MLC-NUMBER", "12345"}, {"SUPL-MODE", "msa"}, {"SETID", "IMSI"},
                {"ACCURACY-UNIT", "METER"}, {"SIGN", "SOUTH"}, {"MPM", "ASSISTANCE"}, {"SIM-PREFER", "SIM2"},
                {"CONTROL-PLANE", "TRUE"}, {"NOTIFY-TIMEOUT", "3"}, {"VERIFY-TIMEOUT", "5"}};
        // The first element of each pair is both the key that is read and the failure message.
        for (String[] pair : expected) {
            assertEquals(pair[0], pair[1], agps(pair[0]));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.control_plane_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.user_plane_layout).getVisibility());
    }

    @Test
    public void triggerTypeShowsTheStoredMethodOfThatTrigger() {
        ((RadioButton) activity.findViewById(R.id.trigger_area)).setChecked(true);
        assertEquals("AREA", agps("TRIGGER-TYPE"));
        assertEquals("MS-Assisted", text(activity.posMethodText));
        assertEquals(View.VISIBLE, activity.areaTriggerLayout.getVisibility());
        assertEquals(View.GONE, activity.periodicTriggerLayout.getVisibility());
        shadowOf(dialog(activity.showDialog102Button)).clickOnItem(2);
        assertEquals("AUTONOMOUS", agps("AREA-POSMETHOD"));
        shadowOf(dialog(activity.showDialog100Button)).clickOnItem(1);
        assertEquals("INSIDE", agps("AREA-TYPE"));
        assertEquals("INSIDE", text(activity.areaTypeText));
        ((RadioButton) activity.findViewById(R.id.trigger_periodic)).setChecked(true);
        assertEquals("MS-Based", text(activity.posMethodText));
        activity.triggerTypeGroup.clearCheck();
        assertEquals("MS-Based", text(activity.posMethodText));
        // List item 3 of this dialog stores NOTIFY-VERIFY-DENY under NI-TEST.
        shadowOf(dialog(activity.showDialog101Button)).clickOnItem(3);
        assertEquals("NOTIFY-VERIFY-DENY", agps("NI-TEST"));
        typeInto(activity.showDialog104Button, "cert.pem");
        assertEquals("cert.pem", agps("SUPL-CER"));
    }

    @Test
    public void textDialogSavesItsKeyAndShowsTheValue() {
        typeInto(activity.showDialog105Button, "supl.new.example");
        assertEquals("supl.new.example", agps("SERVER-ADDRESS"));
        assertEquals("supl.new.example", text(activity.serverAddressField));
        // Reopening the same dialog shows that its field is prefilled with the saved value.
        assertEquals("supl.new.example", text(((EditText) shadowOf(dialog(activity.showDialog105Button)).getView())));
    }

    @Test
    public void presetsApplyAndClear() {
        // Preset position 2 fills the first value field with localhost.
        activity.presetSpinner.setSelection(2);
        idle();
        assertEquals("localhost", text(activity.firstValueEdit));
        activity.inputEdit.setText("$PSPRD,00,7,1");
        // Apply writes the preset's server address and port, and it sends the input line as one
        // command, which commands() records.
        activity.applyButton.performClick();
        assertEquals("localhost", agps("SERVER-ADDRESS"));
        assertEquals("7275", text(activity.serverPortField));
        assertEquals(java.util.Arrays.asList("$PSPRD,00,7,1"), commands());
        activity.clearInputButton.performClick();
        assertEquals("", text(activity.inputEdit));
        // The inert button sends nothing, so the command count stays at 1.
        activity.inertButton.performClick();
        assertEquals(1, commands().size());
    }

    @Test
    public void resetDefaultToggleActsOnlyWhenTheUserFlipsIt() {
        // A user flip to checked writes TRUE, and the toggle comes back checked after restart.
        button(R.id.reset_default_toggle).setChecked(true);
        assertEquals("TRUE", agps("RESET-DEFAULT"));
        restart();
        assertTrue(button(R.id.reset_default_toggle).isChecked());
        // With resetToDefault set, unchecking does not write FALSE, so the stored value stays
        // TRUE.
        activity.resetToDefault = true;
        button(R.id.reset_default_toggle).setChecked(false);
        assertEquals("TRUE", agps("RESET-DEFAULT"));
    }

    @Test
    public void missingFilesWriteNothing() {
        // With the engine file gone, writeConfig returns false, and the BD modem click no longer
        // swaps which modem options are enabled.
        assertTrue(new File(ENGINE).delete());
        assertFalse(activity.writeConfig(ENGINE, "RTK-SWITCH", "TRUE"));
        activity.gnssBdModemRadio.performClick();
        assertFalse(activity.bdModemPrimaryOption.isEnabled());
        assertTrue(activity.gnssModemPrimaryOption.isEnabled());
        assertTrue(new File(AGPS).delete());
        restart();
        // Without the AGPS file, gpsConfigFile stays null, and checking a box does not create the
        // file.
        assertNull(activity.gpsConfigFile);
        button(R.id.cer_verify_check).setChecked(true);
        assertFalse(new File(AGPS).exists());
        // With the gps provider disabled, starting the activity shows a dialog whose positive
        // button finishes the activity.
        shadowOf(activity.locationManager).setProviderEnabled("gps", false);
        restart();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
