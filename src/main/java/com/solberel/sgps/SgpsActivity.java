/*
 * The SGPS engineering test screen. It holds every view, counter, sample array and setting that
 * the listeners, handlers and threads of this package work on, sets each of them on its view in
 * onCreate, and registers the GPS listeners with the LocationManager for the activity's life.
 * The main tab shows satellites, position and TTFF and runs resets, modes, the GPS test, auto
 * transfer, the noise scan and the engine and AGPS settings; the NMEA tab logs sentences.
 * Engine settings live in XML config files under /data/gnss/, one key per entry.
 */
package com.solberel.sgps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * Activity that also acts as the ScanCalculator of satelliteView, which is wired up in onCreate.
 * Its calculate hands out the latest satellite snapshot under the usedMask lock. Most fields are
 * package-private so that the listener, handler, thread and timer objects built with this activity
 * can read and write them directly. Fields touched from the GPS test thread are volatile.
 */
public class SgpsActivity extends Activity implements ScanCalculator {
    /**
     * NmeaRecorder logs under the same literal tag, so the output of both classes shows up under
     * one filter.
     */
    private static final String TAG = "SGPS/Activity";

    /**
     * Read for LOG-ENABLE, RTK-SWITCH, REALEPH-ENABLE, GPS-IMG-MODE, CP-MODE and VERSION. It is
     * also the default singleSatellitePath.
     */
    static final String ENGINE_CONFIG = "/data/gnss/config/config.xml";
    /**
     * Used only when the file exists at loadSettings time. Otherwise gpsConfigFile stays null, and
     * every AGPS lookup returns null while every AGPS write returns false.
     */
    static final String AGPS_CONFIG = "/data/gnss/supl/supl.xml";
    /** Engine log mode with every log source on. */
    static final int LOG_MODE_ALL = 3;
    /**
     * Static and shared across the package, with second resolution. fileStamp builds its own
     * formatter with milliseconds for file names.
     */
    static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Indexed by start mode in putStartFlags order: 0 hot, 1 cold, 2 warm, 3 full. The same order
     * is used by the radio arrays in onCreate. getModeLabel indexes it directly, so a mode outside
     * 0 to 3 throws.
     */
    private static final String[] MODE_NAMES = {"Hot", "Cold", "Warm", "Full"};
    /** Keys of the text dialogs 105 to 122, in dialog order. */
    private static final String[] TEXT_KEYS = {"SERVER-ADDRESS", "SERVER-PORT", "QOP-HACC", "QOP-VACC",
            "QOP-AGE", "QOP-DELAY", "PERIODIC-NUMBER", "PERIODIC-INTERVAL", "PERIODIC-START",
            "AREA-LATITUDE", "AREA-LONGITUDE", "AREA-RADIUS", "AREA-INTERVAL", "APN", "MSISDN", "IMSI",
            "ESLP-ADDRESS", "TLS-VERSION"};

    /**
     * Set in onResume and onPause. Being static, it can be read without a reference to this
     * activity and outlives any one instance.
     */
    static boolean paused;
    /**
     * Set in onStart and onStop, so it is true whenever the activity is not visible.
     */
    static boolean stopped;
    static boolean secondTabVisible;
    /**
     * gnssEnabled and rtkEnabled are loaded in loadSettings from LOG-ENABLE and RTK-SWITCH. Each
     * is true only when the value is exactly TRUE.
     */
    static boolean gnssEnabled;
    static boolean rtkEnabled;
    /**
     * When either status mode is on, updateSatelliteStatus rebuilds cn0Text from every satellite
     * report.
     */
    static boolean sEngineStatusMode;
    static boolean sNativeStatusMode;
    static boolean assertUnlocked;
    static boolean assertCompleted;
    /**
     * Never created here. fillStartBundle writes flags into it, so it must be non-null before that
     * call.
     */
    static Bundle startBundle;

    // Engine, listeners and handlers
    LocationManager locationManager;
    /**
     * locationListener is removed by resetGps when updates are not kept, re-registered by
     * onRestartClicked, and removed for good in onDestroy.
     */
    GpsLocationListener locationListener;
    GpsStatusListener gpsStatusListener;
    NmeaScanListener nmeaListener;
    /**
     * The main-thread handler. runOnUiThreadAndWait relies on messages posted to it running in
     * order.
     */
    ActivityHandler handler;
    AutoTestHandler autoTestHandler;
    NmeaLogScrollTask logRunnable;
    WakeLockManager wakeLockManager;
    /**
     * Registered for ACTION_SCREEN_OFF in onCreate and unregistered in onDestroy.
     */
    ScreenOffReceiver screenOffReceiver;
    NmeaRecorder nmeaRecorder;
    AlertDialog.Builder dialogBuilder;
    /**
     * abortRound clears this dialog, then polls it while it is showing. A reference that is still
     * null when the poll starts ends the wait at once.
     */
    AlertDialog exceedPeriodDialog;
    AlertDialog promptDialog;
    private Dialog stoppingDialog;
    /**
     * Kept so that showToast can cancel the previous toast and new text replaces old text instead
     * of queueing behind it.
     */
    Toast currentToast;
    Toast locationToast;
    /**
     * Holds the timer from the latest setMode call. onDestroy cancels only this one.
     */
    Timer modeTimer;
    AutoCircleThread gpsTestThread;

    // Status, fix and TTFF
    GpsStatus gpsStatus;
    String gpsStatusText = "";
    String providerStatus = "";
    Location lastLocation;
    boolean firstFix;
    boolean showFirstLocation = true;
    boolean showLocationToast;
    boolean versionShown;
    /**
     * Holds the first-fix time shown in getTtffResult and reported per auto transfer cycle.
     * resetGps sets it to zero whenever a fix is cleared.
     */
    int ttff;
    long ttffMillis;
    long ttffStartTime;
    boolean ttffStopped;
    long trackingMillis;
    int timerTicks;
    /**
     * onTimerTick raises it, and the satellite bars are cleared only when it reaches exactly 10.
     * Whoever receives status reports must reset it for the check to fire again.
     */
    int statusMissCount;
    long lastFixTime;
    boolean startRequested;
    boolean resetTopSatellites;
    boolean searchingFirstSatellite;
    long startSearchTime;
    long searchFirstSatelliteTime;
    long sfstMillis;
    int[] topPrns = new int[5];
    float[] snrSums = new float[5];
    int[] snrCounts = new int[5];
    String cn0Text = "";
    /**
     * There are 352 slots, one for each bit of usedMask, so any PRN that can be marked used has
     * room in the arrays.
     */
    private final int[] satellitePrns = new int[352];
    private final float[] satelliteSnrs = new float[352];
    /**
     * Eleven 32-bit words give one bit for each PRN from 1 to 352. For example, PRN 40 lands in
     * word (40-1)/32 = 1 at bit 39 % 32 = 7.
     */
    private final int[] usedMask = new int[11];
    /**
     * Counts the valid leading entries of satellitePrns and satelliteSnrs. It is written and read
     * only under the usedMask lock.
     */
    private int satelliteCount;

    // GPS test
    volatile boolean gpsTestRunning;
    boolean gpsTestStopping;
    /**
     * Reset by beginRound at the start of each round. It is set through a handler post after the
     * 1105 record, so the round thread sees it only once that record has been queued.
     */
    volatile boolean stopRequested;
    /**
     * roundDone together with gpsTestRunning and active decides isTtffTest. beginRound clears it
     * at the start of each round.
     */
    volatile boolean roundDone;
    volatile boolean active;
    volatile boolean collecting;
    /**
     * On Yes to the exceed question, abortRound lets the run continue. The same flag makes
     * nextAutoTransferCycle skip its time limit.
     */
    volatile boolean continueAfterExceed;
    volatile int mode;
    int autoTestTimes;
    int autoTestInterval;
    int timeoutSeconds;
    int currentTestNumber;
    int totalTimes;
    volatile boolean ttffTimedOut;
    int timeoutTimes;
    int ttffTime;
    String ttffResult;
    boolean recordSatellites;
    boolean locationWhenFirstFix;
    /**
     * 360 lies outside every valid latitude and longitude, so it marks a reference point that was
     * never saved. startGpsTest falls back to it when the save.gps entries are missing.
     */
    double referenceLatitude = 360D;
    double referenceLongitude = 360D;
    Location referenceLocation;
    float averageTtff;
    float averageDistance;
    float currentValue;
    int exceedPeriodArg;
    int distanceCount;
    /**
     * The per-round arrays have 999 slots each. sortAscending treats a zero as an unused slot, and
     * sumOf adds all slots, where unused ones count as nothing.
     */
    float[] distances = new float[999];
    float[] ttffTimes = new float[999];
    double[] latitudes = new double[999];
    double[] longitudes = new double[999];
    int ttffCount;
    int satelliteTestCount;
    int trackingTestCount;
    int[] totalInUsedNums = new int[999];
    int[] totalViewNums = new int[999];
    int[] gpsInUsedNums = new int[999];
    int[] gpsViewNums = new int[999];
    int[] glonassInUsedNums = new int[999];
    int[] glonassViewNums = new int[999];
    int[] beidouInUsedNums = new int[999];
    int[] beidouViewNums = new int[999];
    int[] trackingOnlyNums = new int[999];
    /**
     * Each minimum starts at 100 so that the first real count replaces it. Each maximum starts at
     * 0 for the same reason.
     */
    int minTotalInUsed = 100, maxTotalInUsed;
    int minTotalView = 100, maxTotalView;
    int minGpsInUsed = 100, maxGpsInUsed;
    int minGpsView = 100, maxGpsView;
    int minGlonassInUsed = 100, maxGlonassInUsed;
    int minGlonassView = 100, maxGlonassView;
    int minBeidouInUsed = 100, maxBeidouInUsed;
    int minBeidouView = 100, maxBeidouView;
    /**
     * Opened by createFileForSavingAutoTestLog and closed by finishAutoTest, which onDestroy and
     * onRunFinished both call.
     */
    private OutputStream autoTestLog;

    // Auto transfer
    volatile boolean autoTransferRunning;
    boolean autoTransferStopping;
    int autoTransferCycles;
    /**
     * Elapsed-realtime start of the auto transfer run. nextAutoTransferCycle measures its 999000
     * ms limit from here.
     */
    private long autoTransferStartTime;

    // NMEA and noise scan
    boolean savingNmeaLog;
    /**
     * nmeaMaxScreens starts at 5. savingNmeaLog and the nmeaLog stream are handled separately: the
     * stream is opened and closed by the methods further down.
     */
    int nmeaMaxScreens = 5;
    private OutputStream nmeaLog;
    boolean noiseScanning;
    int noiseTimes;
    int noiseMaxY;
    int sampleLimit;
    int sampleCount;
    int timesDone;
    /**
     * Raw samples are appended here, and averageRssi reads the newest entries back.
     */
    ArrayList<Integer> noiseRssiList = new ArrayList<>();
    ArrayList<Double> yList = new ArrayList<>();
    /**
     * Seven fixed x-axis labels from 0 to 60 in steps of 10. setData receives these lists in
     * onCreate.
     */
    ArrayList<String> xList = new ArrayList<>(Arrays.asList("0", "10", "20", "30", "40", "50", "60"));
    /**
     * averageRssi appends one entry per call, so the list grows with each averaged group until
     * something clears it.
     */
    ArrayList<Double> rssiAverages = new ArrayList<>();
    private OutputStream rssiLog;

    // Modes and settings
    boolean hasSavedMode;
    int savedMode;
    /**
     * The period sent with mode 9. setMode replaces it from periodView, and onCreate restores it
     * from the gnss.mode preferences.
     */
    private int modePeriod = 1;
    String gpsConfigFile;
    String singleSatellitePath = ENGINE_CONFIG;
    boolean resetToDefault;
    boolean applyFromButton;
    /**
     * areaTypeValues, niTestValues and posMethodLabels are the item lists of dialogs 100, 101 and
     * 102. posMethodValues lines up index by index with posMethodLabels.
     */
    String[] areaTypeValues = {"ENTERING", "INSIDE", "OUTSIDE", "LEAVING"};
    String[] niTestValues = {"NO-NOTIFY", "NOTIFY", "NOTIFY-VERIFY-ALLOW", "NOTIFY-VERIFY-DENY"};
    String[] posMethodValues = {"MSA", "MSB", "AUTONOMOUS", "ECID"};
    String[] posMethodLabels = {"MS-Assisted", "MS-Based", "Autonomous", "Enhanced cell ID"};
    /**
     * Each id array lines up with the value list of the same key in the groups table of
     * loadSettings. For example, suplModeIds[1] is checked for SUPL-MODE msb.
     */
    int[] suplModeIds = {R.id.supl_mode_standalone, R.id.supl_mode_msb, R.id.supl_mode_msa};
    int[] setIdIds = {R.id.set_id_ipv4, R.id.set_id_imsi};
    int[] accuracyUnitIds = {R.id.accuracy_unit_k, R.id.accuracy_unit_meter};
    int[] triggerTypeIds = {R.id.trigger_periodic, R.id.trigger_area};
    int[] signIds = {R.id.sign_north, R.id.sign_south};
    int[] controlPlaneIds = {R.id.control_plane_true, R.id.control_plane_false};
    int[] mpmIds = {R.id.mpm_location, R.id.mpm_assistance};
    int[] simPreferIds = {R.id.sim_prefer_sim1, R.id.sim_prefer_sim2};

    // Views
    View tabContent;
    boolean mainTabSelected = true;
    boolean secondTabSelected;
    CompoundButton sgpsSwitch;
    SatelliteSignalView satelliteView;
    TextView topSnrView, ttffText, modeView, autoTestHeaderView, autoTestResultView, gpsTestProgressView;
    TextView autoTransferCountView, autoTransferResultView, noiseResultView, nmeaLogText, versionView;
    TextView areaTypeText, posMethodText, serverAddressField, serverPortField;
    /**
     * Lines up with TEXT_KEYS. findViews fills it, and loadSettings and the text dialogs read and
     * update it.
     */
    private TextView[] textValueViews = new TextView[TEXT_KEYS.length];
    ScrollView nmeaScrollView;
    LineGraphicView noiseChart;
    Button hotStartButton, warmStartButton, coldStartButton, fullStartButton, restartButton, startButton;
    RadioButton hotRadio, warmRadio, coldRadio, fullRadio, autoHotRadio, autoWarmRadio, autoColdRadio, autoFullRadio;
    Button assertButton, command71Button, command72Button;
    Button mode0Button, mode1Button, mode2Button, mode3Button, mode4Button, customButton;
    Button subMode5Button, subMode6Button, subMode7Button, subMode8Button, subMode9Button, periodButton;
    EditText periodView;
    View customLayout;
    Button hotStillButton, suplLogButton, optionButton, gpsHwTestButton, gpsJammingButton;
    EditText latitudeEdit, longitudeEdit, testTimesEdit, testTimeoutEdit, testIntervalEdit;
    Button gpsTestSaveButton, gpsTestStartButton, gpsTestStopButton;
    CheckBox modeBox0, modeBox1, modeBox2, modeBox3, reportBox;
    Button autoTransferStartButton, autoTransferStopButton;
    EditText noisePeriodEdit, noiseTimesEdit, noiseMaxYEdit;
    Button noiseScanButton;
    Button nmeaStartButton, nmeaStopButton, nmeaClearButton, nmeaSaveButton;
    Button dbgSocketButton, nmeaSocketButton, dbgFileButton, debugDdmsButton;
    RadioButton gnssBdModemRadio, gnssModemRadio;
    View gnssModemPrimaryOption, gnssModemSecondaryOption, bdModemPrimaryOption, bdModemSecondaryOption;
    View suplV2Layout, cerVerifyOption, blankKeyOption, areaTriggerLayout, periodicTriggerLayout;
    EditText extAddrEdit, mlcNumEdit, firstValueEdit, secondValueEdit, inputEdit;
    Button extAddrSaveButton, mlcNumSaveButton, clearInputButton, applyButton, inertButton;
    RadioGroup suplModeGroup, setIdGroup, accuracyUnitGroup, triggerTypeGroup, signGroup;
    RadioGroup controlPlaneGroup, mpmGroup, simPreferGroup;
    Spinner notifyTimeoutSpinner, verifyTimeoutSpinner, presetSpinner;
    CompoundButton resetDefaultToggle;
    Button showDialog100Button, showDialog101Button, showDialog102Button, showDialog103Button,
            showDialog104Button, showDialog105Button, showDialog106Button, showDialog107Button,
            showDialog108Button, showDialog109Button, showDialog110Button, showDialog111Button,
            showDialog112Button, showDialog113Button, showDialog114Button, showDialog115Button,
            showDialog116Button, showDialog117Button, showDialog118Button, showDialog119Button,
            showDialog120Button, showDialog121Button, showDialog122Button;
    /**
     * The mode buttons and the auto transfer start button. setBusy disables them while a mode is
     * being applied.
     */
    private View[] busyViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.main);
        // Fine location is requested at run time on API 23 and later. The rest of onCreate does
        // not wait for the answer, so listeners are registered either way.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // The handlers, the NMEA log scroll task, the wake lock manager and the location listeners
        // are built before any view is looked up. The listener objects and the dialogs that follow
        // get this activity as their context.
        handler = new ActivityHandler(this);
        autoTestHandler = new AutoTestHandler(this);
        logRunnable = new NmeaLogScrollTask(this);
        wakeLockManager = new WakeLockManager(this);
        dialogBuilder = new AlertDialog.Builder(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationListener = new GpsLocationListener(this);
        gpsStatusListener = new GpsStatusListener(this);
        nmeaListener = new NmeaScanListener(this);

        TabHost tabHost = findViewById(android.R.id.tabhost);
        // setup() must run before addTab when a TabHost is found by id instead of being hosted by
        // a TabActivity.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_main))
                .setIndicator(getString(R.string.tab_main)).setContent(R.id.main_tab));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_nmea))
                .setIndicator(getString(R.string.tab_nmea)).setContent(R.id.nmea_tab));
        tabContent = tabHost.getTabContentView();
        tabHost.setOnTabChangedListener(new TabChangeHandler(this));

        // findViews must come first, because setListeners and loadSettings both use the fields it
        // fills.
        findViews();
        setListeners();
        noiseChart.setData(yList, xList, 150, 10);
        // From here on, the satellite view gets its data from calculate.
        satelliteView.setSatelliteSource(this);

        // The status and NMEA listeners stay registered until onDestroy. Location updates, by
        // contrast, come and go with each restart.
        locationManager.addGpsStatusListener(gpsStatusListener);
        locationManager.addNmeaListener(nmeaListener);
        screenOffReceiver = new ScreenOffReceiver(this);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // The provider name "gps" is passed as the format argument of the status string.
        providerStatus = getString(isGpsOpen() ? R.string.provider_enabled : R.string.provider_disabled, "gps");
        ((TextView) findViewById(R.id.provider_status)).setText(providerStatus);
        // When the provider is off, the prompt offers the location settings. promptDialog keeps a
        // reference to it.
        if (!isGpsOpen()) {
            promptDialog = new AlertDialog.Builder(this).setTitle("GPS is off")
                    .setMessage("Open the location settings to turn GPS on?")
                    .setPositiveButton("Settings", new LocationSettingsLauncher(this))
                    .setNegativeButton("Cancel", new DialogDismissListener(this)).show();
        }

        showPropertyLabels();
        // Runs after setListeners, so setting each control from the files goes through its
        // listener.
        loadSettings();
        SharedPreferences startMode = getSharedPreferences("start.mode", MODE_PRIVATE);
        RadioButton[] startRadios = {hotRadio, coldRadio, warmRadio, fullRadio};
        // The stored index picks the radio directly, in hot, cold, warm, full order, with 0 for
        // hot when nothing is stored. A stored value outside 0 to 3 would throw.
        startRadios[startMode.getInt("start.mode", 0)].setChecked(true);
        RadioButton[] autoRadios = {autoHotRadio, autoColdRadio, autoWarmRadio, autoFullRadio};
        // The auto test start mode is stored apart from the manual one, in its own preferences
        // file, and is read the same way.
        autoRadios[getSharedPreferences("start.mode.auto", MODE_PRIVATE).getInt("start.mode.auto", 0)].setChecked(true);
        SharedPreferences gnssMode = getSharedPreferences("gnss.mode", MODE_PRIVATE);
        hasSavedMode = gnssMode.contains("mode");
        savedMode = gnssMode.getInt("mode", 1);
        modePeriod = gnssMode.getInt("period", 1);
        // Started last, once every view, listener and saved setting is in place.
        new SetupThread(this).start();
    }

    /**
     * Each field is looked up once. Dialog buttons 100 to 122 are found by resource name instead
     * of by a generated id.
     */
    private void findViews() {
        sgpsSwitch = findViewById(R.id.sgps_switch);
        satelliteView = findViewById(R.id.satellite_view);
        topSnrView = findViewById(R.id.top_snr_view);
        hotStartButton = findViewById(R.id.hot_start_button);
        warmStartButton = findViewById(R.id.warm_start_button);
        coldStartButton = findViewById(R.id.cold_start_button);
        fullStartButton = findViewById(R.id.full_start_button);
        restartButton = findViewById(R.id.restart_button);
        startButton = findViewById(R.id.start_button);
        ttffText = findViewById(R.id.ttff_text);
        hotRadio = findViewById(R.id.hot_radio);
        warmRadio = findViewById(R.id.warm_radio);
        coldRadio = findViewById(R.id.cold_radio);
        fullRadio = findViewById(R.id.full_radio);
        autoHotRadio = findViewById(R.id.auto_hot_radio);
        autoWarmRadio = findViewById(R.id.auto_warm_radio);
        autoColdRadio = findViewById(R.id.auto_cold_radio);
        autoFullRadio = findViewById(R.id.auto_full_radio);
        assertButton = findViewById(R.id.assert_button);
        command71Button = findViewById(R.id.command71_button);
        command72Button = findViewById(R.id.command72_button);
        mode0Button = findViewById(R.id.mode0_button);
        mode1Button = findViewById(R.id.mode1_button);
        mode2Button = findViewById(R.id.mode2_button);
        mode3Button = findViewById(R.id.mode3_button);
        mode4Button = findViewById(R.id.mode4_button);
        customButton = findViewById(R.id.custom_button);
        customLayout = findViewById(R.id.custom_layout);
        subMode5Button = findViewById(R.id.sub_mode5_button);
        subMode6Button = findViewById(R.id.sub_mode6_button);
        subMode7Button = findViewById(R.id.sub_mode7_button);
        subMode8Button = findViewById(R.id.sub_mode8_button);
        subMode9Button = findViewById(R.id.sub_mode9_button);
        periodView = findViewById(R.id.period_view);
        periodButton = findViewById(R.id.period_button);
        hotStillButton = findViewById(R.id.hot_still_button);
        suplLogButton = findViewById(R.id.supl_log_button);
        optionButton = findViewById(R.id.option_button);
        gpsHwTestButton = findViewById(R.id.gps_hw_test_button);
        gpsJammingButton = findViewById(R.id.gps_jamming_button);
        latitudeEdit = findViewById(R.id.latitude_edit);
        longitudeEdit = findViewById(R.id.longitude_edit);
        gpsTestSaveButton = findViewById(R.id.gps_test_save_button);
        testTimesEdit = findViewById(R.id.test_times_edit);
        testTimeoutEdit = findViewById(R.id.test_timeout_edit);
        testIntervalEdit = findViewById(R.id.test_interval_edit);
        modeBox0 = findViewById(R.id.mode_box0);
        modeBox1 = findViewById(R.id.mode_box1);
        modeBox2 = findViewById(R.id.mode_box2);
        modeBox3 = findViewById(R.id.mode_box3);
        reportBox = findViewById(R.id.report_box);
        gpsTestStartButton = findViewById(R.id.gps_test_start_button);
        gpsTestStopButton = findViewById(R.id.gps_test_stop_button);
        gpsTestProgressView = findViewById(R.id.gps_test_progress);
        modeView = findViewById(R.id.mode_view);
        autoTestHeaderView = findViewById(R.id.auto_test_header);
        autoTestResultView = findViewById(R.id.auto_test_result);
        autoTransferStartButton = findViewById(R.id.auto_transfer_start_button);
        autoTransferStopButton = findViewById(R.id.auto_transfer_stop_button);
        autoTransferCountView = findViewById(R.id.auto_transfer_count);
        autoTransferResultView = findViewById(R.id.auto_transfer_result);
        noisePeriodEdit = findViewById(R.id.noise_period_edit);
        noiseTimesEdit = findViewById(R.id.noise_times_edit);
        noiseMaxYEdit = findViewById(R.id.noise_max_y_edit);
        noiseScanButton = findViewById(R.id.noise_scan_button);
        noiseChart = findViewById(R.id.noise_chart);
        noiseResultView = findViewById(R.id.noise_result_view);
        gnssBdModemRadio = findViewById(R.id.gnss_bd_modem_radio);
        gnssModemRadio = findViewById(R.id.gnss_modem_radio);
        gnssModemPrimaryOption = findViewById(R.id.gnss_modem_primary);
        gnssModemSecondaryOption = findViewById(R.id.gnss_modem_secondary);
        bdModemPrimaryOption = findViewById(R.id.bd_modem_primary);
        bdModemSecondaryOption = findViewById(R.id.bd_modem_secondary);
        resetDefaultToggle = findViewById(R.id.reset_default_toggle);
        serverAddressField = findViewById(R.id.server_address_field);
        serverPortField = findViewById(R.id.server_port_field);
        presetSpinner = findViewById(R.id.preset_spinner);
        firstValueEdit = findViewById(R.id.first_value_edit);
        secondValueEdit = findViewById(R.id.second_value_edit);
        inputEdit = findViewById(R.id.input_edit);
        clearInputButton = findViewById(R.id.clear_input_button);
        applyButton = findViewById(R.id.apply_button);
        inertButton = findViewById(R.id.inert_button);
        suplV2Layout = findViewById(R.id.supl_v2_layout);
        blankKeyOption = findViewById(R.id.blank_key_option);
        controlPlaneGroup = findViewById(R.id.control_plane_group);
        extAddrEdit = findViewById(R.id.ext_addr_edit);
        extAddrSaveButton = findViewById(R.id.ext_addr_save_button);
        mlcNumEdit = findViewById(R.id.mlc_num_edit);
        mlcNumSaveButton = findViewById(R.id.mlc_num_save_button);
        suplModeGroup = findViewById(R.id.supl_mode_group);
        setIdGroup = findViewById(R.id.set_id_group);
        mpmGroup = findViewById(R.id.mpm_group);
        simPreferGroup = findViewById(R.id.sim_prefer_group);
        accuracyUnitGroup = findViewById(R.id.accuracy_unit_group);
        notifyTimeoutSpinner = findViewById(R.id.notify_timeout_spinner);
        verifyTimeoutSpinner = findViewById(R.id.verify_timeout_spinner);
        triggerTypeGroup = findViewById(R.id.trigger_type_group);
        posMethodText = findViewById(R.id.pos_method_text);
        periodicTriggerLayout = findViewById(R.id.periodic_trigger_layout);
        areaTriggerLayout = findViewById(R.id.area_trigger_layout);
        areaTypeText = findViewById(R.id.area_type_text);
        signGroup = findViewById(R.id.sign_group);
        nmeaStartButton = findViewById(R.id.nmea_start_button);
        nmeaStopButton = findViewById(R.id.nmea_stop_button);
        nmeaClearButton = findViewById(R.id.nmea_clear_button);
        nmeaSaveButton = findViewById(R.id.nmea_save_button);
        dbgSocketButton = findViewById(R.id.dbg_socket_button);
        nmeaSocketButton = findViewById(R.id.nmea_socket_button);
        dbgFileButton = findViewById(R.id.dbg_file_button);
        debugDdmsButton = findViewById(R.id.debug_ddms_button);
        versionView = findViewById(R.id.version_view);
        nmeaScrollView = findViewById(R.id.nmea_scroll_view);
        nmeaLogText = findViewById(R.id.nmea_log_text);
        showDialog100Button = dialogButton(100);
        showDialog101Button = dialogButton(101);
        showDialog102Button = dialogButton(102);
        showDialog103Button = dialogButton(103);
        showDialog104Button = dialogButton(104);
        showDialog105Button = dialogButton(105);
        showDialog106Button = dialogButton(106);
        showDialog107Button = dialogButton(107);
        showDialog108Button = dialogButton(108);
        showDialog109Button = dialogButton(109);
        showDialog110Button = dialogButton(110);
        showDialog111Button = dialogButton(111);
        showDialog112Button = dialogButton(112);
        showDialog113Button = dialogButton(113);
        showDialog114Button = dialogButton(114);
        showDialog115Button = dialogButton(115);
        showDialog116Button = dialogButton(116);
        showDialog117Button = dialogButton(117);
        showDialog118Button = dialogButton(118);
        showDialog119Button = dialogButton(119);
        showDialog120Button = dialogButton(120);
        showDialog121Button = dialogButton(121);
        showDialog122Button = dialogButton(122);
        // The certificate is verified only with CER-VERIFY on, so its dialog button is the option
        cerVerifyOption = showDialog104Button;
        // The first two text keys show in the server fields. The rest are found by name value_
        // followed by 105+i. For example, i = 2 gives value_107, the view of dialog 107, whose key
        // is TEXT_KEYS[2], QOP-HACC.
        textValueViews[0] = serverAddressField;
        textValueViews[1] = serverPortField;
        for (int i = 2; i < TEXT_KEYS.length; i++) {
            textValueViews[i] = findViewById(getResources().getIdentifier("value_" + (105 + i), "id", getPackageName()));
        }
        // Only these views are switched by setBusy. setBusy also toggles the start buttons through
        // setStartButtonsEnabled.
        busyViews = new View[] {mode0Button, mode1Button, mode2Button, mode3Button, mode4Button, subMode5Button,
                subMode6Button, subMode7Button, subMode8Button, subMode9Button, autoTransferStartButton};
    }

    /**
     * The id is resolved by name, dialog_ followed by the number, so every dialog from 100 to 122
     * needs a matching id in the layout.
     */
    private Button dialogButton(int id) {
        return findViewById(getResources().getIdentifier("dialog_" + id, "id", getPackageName()));
    }

    /**
     * One listener instance serves each group of views, so each listener has to tell views apart
     * by the view it is handed.
     */
    private void setListeners() {
        sgpsSwitch.setOnCheckedChangeListener(new GpsSwitchListener(this));
        ControlClickListener controlClick = new ControlClickListener(this);
        for (View v : new View[] {gpsTestStartButton, gpsTestStopButton, gpsTestSaveButton, autoTransferStartButton,
                autoTransferStopButton, hotStartButton, warmStartButton, coldStartButton, fullStartButton,
                restartButton, startButton, nmeaStartButton, nmeaStopButton, nmeaClearButton, nmeaSaveButton,
                dbgSocketButton, nmeaSocketButton, dbgFileButton, debugDdmsButton, hotStillButton, suplLogButton,
                gpsHwTestButton, gpsJammingButton, hotRadio, coldRadio, warmRadio, fullRadio, autoHotRadio,
                autoColdRadio, autoWarmRadio, autoFullRadio, optionButton, assertButton, noiseScanButton,
                customButton}) {
            v.setOnClickListener(controlClick);
        }
        ButtonClickListener buttonClick = new ButtonClickListener(this);
        for (View v : new View[] {showDialog100Button, showDialog101Button, showDialog102Button, showDialog103Button,
                showDialog104Button, showDialog105Button, showDialog106Button, showDialog107Button,
                showDialog108Button, showDialog109Button, showDialog110Button, showDialog111Button,
                showDialog112Button, showDialog113Button, showDialog114Button, showDialog115Button,
                showDialog116Button, showDialog117Button, showDialog118Button, showDialog119Button,
                showDialog120Button, showDialog121Button, showDialog122Button, clearInputButton, inertButton,
                command71Button, command72Button, applyButton}) {
            v.setOnClickListener(buttonClick);
        }
        ModeClickListener modeClick = new ModeClickListener(this);
        for (View v : new View[] {mode0Button, mode1Button, mode2Button, mode3Button, mode4Button}) {
            v.setOnClickListener(modeClick);
        }
        SecondModeClickListener secondModeClick = new SecondModeClickListener(this);
        for (View v : new View[] {subMode5Button, subMode6Button, subMode7Button, subMode8Button, subMode9Button}) {
            v.setOnClickListener(secondModeClick);
        }
        // The period button applies mode 9. setMode reads the period from periodView before
        // scheduling.
        periodButton.setOnClickListener(v -> setMode(9));
        GpsModeClickListener gpsModeClick = new GpsModeClickListener(this);
        gnssBdModemRadio.setOnClickListener(gpsModeClick);
        gnssModemRadio.setOnClickListener(gpsModeClick);
        ConfigSwitchListener configSwitch = new ConfigSwitchListener(this);
        // The six engine switches share one ConfigSwitchListener, which is given each switch as
        // the button argument.
        for (int id : new int[] {R.id.switch_log, R.id.arm_pa, R.id.switch_rtd, R.id.switch_rtk, R.id.switch_rtd_on,
                R.id.arm_eph}) {
            ((CompoundButton) findViewById(id)).setOnCheckedChangeListener(configSwitch);
        }
        checkBox(R.id.supl_version_check).setOnCheckedChangeListener(new SuplVersionListener(this));
        checkBox(R.id.cer_verify_check).setOnCheckedChangeListener(new CerVerifyListener(this));
        checkBox(R.id.blank_key_check).setOnCheckedChangeListener(new BlankKeyListener(this));
        checkBox(R.id.cp_auto_reset_check).setOnCheckedChangeListener(new CpAutoResetListener(this));
        checkBox(R.id.ext_addr_enable).setOnCheckedChangeListener(new ExtAddrEnableListener(this));
        checkBox(R.id.mlc_num_enable).setOnCheckedChangeListener(new MlcNumEnableListener(this));
        // Emergency and roaming share one listener class, set apart only by the config key each
        // instance is given.
        checkBox(R.id.emergency_check).setOnCheckedChangeListener(new SettingCheckedListener(this, "EMERGENCY-ENABLE"));
        checkBox(R.id.roaming_check).setOnCheckedChangeListener(new SettingCheckedListener(this, "ROAMING-ENABLE"));
        resetDefaultToggle.setOnCheckedChangeListener(new ResetDefaultListener(this));
        extAddrSaveButton.setOnClickListener(new ExtAddrSaveListener(this));
        mlcNumSaveButton.setOnClickListener(new MlcNumSaveListener(this));
        // The control plane listener gets both the control plane and user plane layouts, so it can
        // switch between them.
        controlPlaneGroup.setOnCheckedChangeListener(new ControlPlaneRadioListener(this,
                findViewById(R.id.control_plane_layout), findViewById(R.id.user_plane_layout)));
        mpmGroup.setOnCheckedChangeListener(new MpmRadioListener(this));
        simPreferGroup.setOnCheckedChangeListener(new SimPreferListener(this));
        // The five SUPL radio groups share one listener, which is handed each group on every
        // change.
        RadioCheckListener radioCheck = new RadioCheckListener(this);
        for (RadioGroup group : new RadioGroup[] {suplModeGroup, setIdGroup, accuracyUnitGroup, triggerTypeGroup,
                signGroup}) {
            group.setOnCheckedChangeListener(radioCheck);
        }
        notifyTimeoutSpinner.setOnItemSelectedListener(new NotifyTimeoutListener(this));
        verifyTimeoutSpinner.setOnItemSelectedListener(new VerifyTimeoutListener(this));
        presetSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
    }

    /**
     * Typed as CompoundButton, so it serves plain check boxes and switches alike.
     */
    private CompoundButton checkBox(int id) {
        return findViewById(id);
    }

    /** Labels of the property toggles follow the properties' current values. */
    private void showPropertyLabels() {
        dbgSocketButton.setText("0".equals(SystemProperties.get("debug.dbg2socket", "0"))
                ? R.string.nmea_debug_dbg_start : R.string.nmea_debug_dbg_stop);
        nmeaSocketButton.setText("0".equals(SystemProperties.get("debug.nmea2socket", "0"))
                ? R.string.nmea_debug_nmea_start : R.string.nmea_debug_nmea_stop);
        dbgFileButton.setText("0".equals(SystemProperties.get("debug.dbg2file", "0"))
                ? R.string.nmea_debug_dbg_file_start : R.string.nmea_debug_dbg_file_stop);
        debugDdmsButton.setText("1".equals(SystemProperties.get("debug.debug_nmea", "1"))
                ? R.string.nmea_debug_debug_ddms_start : R.string.nmea_debug_debug_ddms_stop);
        hotStillButton.setText("1".equals(SystemProperties.get("BEE_enabled", "1"))
                ? R.string.mode_and_system_hot_still_on : R.string.mode_and_system_hot_still_off);
        suplLogButton.setText("1".equals(SystemProperties.get("SUPPLOG_enabled", "0"))
                ? R.string.mode_and_system_supplog_on : R.string.mode_and_system_supplog_off);
    }

    /**
     * Sets the controls from the config files. The listeners are already set, so each control that
     * changes writes its own value back; resetToDefault keeps the reset toggle from acting.
     */
    private void loadSettings() {
        // With no AGPS file, the table rows and groups below get a null path, so their boxes end
        // up unchecked and their groups unselected.
        gpsConfigFile = new File(AGPS_CONFIG).exists() ? AGPS_CONFIG : null;
        Log.d(TAG, "AGPS config file is " + gpsConfigFile);
        gnssEnabled = "TRUE".equals(getConfigValue(ENGINE_CONFIG, "LOG-ENABLE"));
        rtkEnabled = "TRUE".equals(getConfigValue(ENGINE_CONFIG, "RTK-SWITCH"));
        // Stays true only while the check boxes below are set, and is cleared before the radio
        // groups, spinners and text are loaded.
        resetToDefault = true;
        // Each row is a view id, a config path and a key. The blank key row asks for the empty
        // key, and SINGLE-SATELLITE is read from singleSatellitePath.
        Object[][] checks = {
                {R.id.switch_log, ENGINE_CONFIG, "LOG-ENABLE"}, {R.id.arm_pa, singleSatellitePath, "SINGLE-SATELLITE"},
                {R.id.switch_rtk, ENGINE_CONFIG, "RTK-SWITCH"}, {R.id.switch_rtd_on, ENGINE_CONFIG, "RTD-SWITCH"},
                {R.id.arm_eph, ENGINE_CONFIG, "REALEPH-ENABLE"}, {R.id.cer_verify_check, gpsConfigFile, "CER-VERIFY"},
                {R.id.blank_key_check, gpsConfigFile, ""}, {R.id.cp_auto_reset_check, gpsConfigFile, "CP-AUTORESET"},
                {R.id.ext_addr_enable, gpsConfigFile, "ExtAddr Enable"}, {R.id.mlc_num_enable, gpsConfigFile, "MlcNum Enable"},
                {R.id.emergency_check, gpsConfigFile, "EMERGENCY-ENABLE"}, {R.id.roaming_check, gpsConfigFile, "ROAMING-ENABLE"},
                {R.id.reset_default_toggle, gpsConfigFile, "RESET-DEFAULT"}};
        // The views these options enable start disabled, as their boxes start unchecked
        for (Object[] check : checks) {
            // Only the exact string TRUE checks a box. A missing file, a missing key, or any other
            // case or spelling unchecks it.
            checkBox((Integer) check[0]).setChecked("TRUE".equals(getConfigValue((String) check[1], (String) check[2])));
        }
        // Only exactly v2.0.0 counts as SUPL version 2. The v2 layout's visibility is set here as
        // well as by the box's listener.
        boolean suplV2 = "v2.0.0".equals(getConfigValue(gpsConfigFile, "SUPL-VERSION"));
        checkBox(R.id.supl_version_check).setChecked(suplV2);
        suplV2Layout.setVisibility(suplV2 ? View.VISIBLE : View.GONE);
        resetToDefault = false;

        // Each row is a group, its id array, a key and values in the same order as the ids.
        Object[][] groups = {
                {suplModeGroup, suplModeIds, "SUPL-MODE", new String[] {"standalone", "msb", "msa"}},
                {setIdGroup, setIdIds, "SETID", new String[] {"IPV4", "IMSI"}},
                {accuracyUnitGroup, accuracyUnitIds, "ACCURACY-UNIT", new String[] {"KVALUE", "METER"}},
                {triggerTypeGroup, triggerTypeIds, "TRIGGER-TYPE", new String[] {"PERIODIC", "AREA"}},
                {signGroup, signIds, "SIGN", new String[] {"NORTH", "SOUTH"}},
                {controlPlaneGroup, controlPlaneIds, "CONTROL-PLANE", new String[] {"TRUE", "FALSE"}},
                {mpmGroup, mpmIds, "MPM", new String[] {"LOCATION", "ASSISTANCE"}},
                {simPreferGroup, simPreferIds, "SIM-PREFER", new String[] {"SIM1", "SIM2"}}};
        for (Object[] group : groups) {
            // Lookup is by exact, case-sensitive match. For example, SUPL-MODE msb gives index 1,
            // which checks R.id.supl_mode_msb. An unknown or missing value gives -1 and leaves the
            // group as it was.
            int index = Arrays.asList((String[]) group[3]).indexOf(getConfigValue(gpsConfigFile, (String) group[2]));
            if (index >= 0) {
                ((RadioGroup) group[0]).check(((int[]) group[1])[index]);
            }
        }
        // GNSSBDMODEM checks the first radio and enables only the BD options. GNSSMODEM checks the
        // second. Any other value leaves both radios unchecked but the GNSS options enabled, since
        // bdModem is then false.
        String imageMode = getConfigValue(ENGINE_CONFIG, "GPS-IMG-MODE");
        boolean bdModem = "GNSSBDMODEM".equals(imageMode);
        gnssBdModemRadio.setChecked(bdModem);
        gnssModemRadio.setChecked("GNSSMODEM".equals(imageMode));
        gnssModemPrimaryOption.setEnabled(!bdModem);
        gnssModemSecondaryOption.setEnabled(!bdModem);
        bdModemPrimaryOption.setEnabled(bdModem);
        bdModemSecondaryOption.setEnabled(bdModem);
        selectTimeout(notifyTimeoutSpinner, "NOTIFY-TIMEOUT");
        selectTimeout(verifyTimeoutSpinner, "VERIFY-TIMEOUT");
        // A missing key or file gives null text, which shows as empty.
        for (int i = 0; i < TEXT_KEYS.length; i++) {
            textValueViews[i].setText(getConfigValue(gpsConfigFile, TEXT_KEYS[i]));
        }
        extAddrEdit.setText(getConfigValue(gpsConfigFile, "EXTERNAL-ADDRESS"));
        mlcNumEdit.setText(getConfigValue(gpsConfigFile, "MLC-NUMBER"));
        // The area type text changes only when the stored value is one of the four known types.
        int areaType = Arrays.asList(areaTypeValues).indexOf(getConfigValue(gpsConfigFile, "AREA-TYPE"));
        if (areaType >= 0) {
            areaTypeText.setText(areaTypeValues[areaType]);
        }
    }

    /** The spinners list 1, 2, 3 … in order, so a stored value's entry is its position. */
    private void selectTimeout(Spinner spinner, String key) {
        int index = Arrays.asList(getResources().getStringArray(R.array.timeout_seconds))
                .indexOf(getConfigValue(gpsConfigFile, key));
        if (index >= 0) {
            spinner.setSelection(index, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The screen wake lock is held only between onResume and onPause, so it never outlives the
        // activity being in the foreground.
        wakeLockManager.acquireScreenWakeLock(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        wakeLockManager.releaseWakeLocks();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * ttffStopped is set first. The GPS test thread is then stopped and given up to 2 s to end
     * before the handler queues are emptied, so messages it sends while ending are dropped too.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        ttffStopped = true;
        stopGpsTest(true);
        // A null token removes every pending callback and message, including the repeating 1000
        // and 1003.
        handler.removeCallbacksAndMessages(null);
        autoTestHandler.removeCallbacksAndMessages(null);
        autoTransferRunning = false;
        if (modeTimer != null) {
            modeTimer.cancel();
        }
        // This undoes each registration made in onCreate and by the restarts. The open NMEA, RSSI
        // and auto test logs are closed after it.
        locationManager.removeUpdates(locationListener);
        locationManager.removeGpsStatusListener(gpsStatusListener);
        locationManager.removeNmeaListener(nmeaListener);
        unregisterReceiver(screenOffReceiver);
        close(nmeaLog);
        close(rssiLog);
        finishAutoTest();
        super.onDestroy();
    }

    // ---- GPS, satellites and fixes ----

    boolean isGpsOpen() {
        // Asks only about the "gps" provider. onCreate uses it for the status text and the off
        // prompt.
        return locationManager.isProviderEnabled("gps");
    }

    boolean isTtffReported() {
        return firstFix;
    }

    /** Keeps PRN, SNR and the used-in-fix bit of each satellite and redraws the bars. */
    void updateSatelliteStatus(Iterable<GpsSatellite> satellites) {
        synchronized (usedMask) {
            satelliteCount = 0;
            Arrays.fill(usedMask, 0);
            if (satellites != null) {
                for (GpsSatellite satellite : satellites) {
                    // Reports past 352 satellites are dropped instead of overflowing the arrays.
                    if (satelliteCount == satellitePrns.length) {
                        break;
                    }
                    int prn = satellite.getPrn();
                    satellitePrns[satelliteCount] = prn;
                    satelliteSnrs[satelliteCount++] = satellite.getSnr();
                    // Only PRNs from 1 to 352 can be marked used. For example, PRN 33 sets bit 0
                    // of word 1.
                    if (satellite.usedInFix() && prn > 0 && prn <= 32 * usedMask.length) {
                        usedMask[(prn - 1) / 32] |= 1 << ((prn - 1) % 32);
                    }
                }
                if (sEngineStatusMode || sNativeStatusMode) {
                    cn0Text = formatSatelliteCn(satellites);
                }
            }
        }
        // A test round ends once its fix has a TTFF and a recorded position; its record (1105) is
        // written before the round thread sees stopRequested and moves on.
        if (isTtffTest() && recordSatellites && ttffTime > 0 && !stopRequested) {
            handler.sendEmptyMessage(1105);
            handler.post(() -> stopRequested = true);
        }
        satelliteView.invalidate();
    }

    /**
     * Copies the snapshot into the caller's arrays and returns how many satellites it holds.
     * signals and levels need room for that count, and fix needs room for 11 words. peaks, noises,
     * count and utcTime are not touched.
     */
    @Override
    public int calculate(int[] signals, float[] levels, float[] peaks, float[] noises, int count, int utcTime,
                         int[] fix) {
        synchronized (usedMask) {
            System.arraycopy(satellitePrns, 0, signals, 0, satelliteCount);
            System.arraycopy(satelliteSnrs, 0, levels, 0, satelliteCount);
            System.arraycopy(usedMask, 0, fix, 0, usedMask.length);
            return satelliteCount;
        }
    }

    /** PRN 0 asks whether any satellite is used in the fix. */
    boolean isUsedInFix(int prn) {
        // A PRN above 352 is never reported as used, because no bit exists for it.
        synchronized (usedMask) {
            if (prn <= 0) {
                for (int word : usedMask) {
                    if (word != 0) {
                        return true;
                    }
                }
                return false;
            }
            return prn <= 32 * usedMask.length && (usedMask[(prn - 1) / 32] & 1 << ((prn - 1) % 32)) != 0;
        }
    }

    /**
     * Only the used-in-fix bits are cleared. PRNs and SNRs stay, so the bars keep showing but none
     * count as in the fix.
     */
    void onNoFix() {
        synchronized (usedMask) {
            Arrays.fill(usedMask, 0);
        }
    }

    /** Both half-second counters tick here; ten ticks without a status report clear the bars. */
    void onTimerTick() {
        // The check is for == and not >=, so the bars are cleared once per run of missed reports,
        // not on every tick after the tenth.
        if (++statusMissCount == 10) {
            updateSatelliteStatus(null);
        }
    }

    // ---- Resets, restart and engine commands ----

    boolean isTestBusy() {
        return isGpsTestRunning() || isAutoTransferRunning();
    }

    void setStartButtonsEnabled(boolean enabled) {
        for (View v : new View[] {hotStartButton, warmStartButton, coldStartButton, fullStartButton, restartButton,
                startButton}) {
            v.setEnabled(enabled);
        }
    }

    /** Sends the reset flags to the engine; the session restarts with message 1002. */
    void resetGps(Bundle extras, boolean keepUpdates, boolean clearFix) {
        if (!keepUpdates) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager.sendExtraCommand("gps", "delete_aiding_data", extras);
        if (clearFix) {
            firstFix = false;
            showFirstLocation = true;
            gpsStatus = null;
            lastLocation = null;
            ttff = 0;
        }
    }

    /** The flags of start mode 0 hot, 1 cold, 2 warm or 3 full, as the reset buttons send them. */
    static void putStartFlags(Bundle extras, int startMode) {
        // Modes 0, 2 and 3 send one flag each. Mode 1, or any other value, falls through to the
        // six cold-start flags. For example, mode 2 sends only ephemeris.
        if (startMode == 0) {
            extras.putBoolean("rti", true);
        } else if (startMode == 2) {
            extras.putBoolean("ephemeris", true);
        } else if (startMode == 3) {
            extras.putBoolean("all", true);
        } else {
            for (String flag : new String[] {"ephemeris", "position", "time", "iono", "utc", "health"}) {
                extras.putBoolean(flag, true);
            }
        }
    }

    void fillStartBundle() {
        // Uses the manual start mode, defaulting to 0 (hot). It writes into the shared static
        // startBundle.
        putStartFlags(startBundle, getSharedPreferences("start.mode", MODE_PRIVATE).getInt("start.mode", 0));
    }

    void onRestartClicked(View view) {
        // During auto transfer, a restart closes the current cycle instead of asking for updates
        // directly.
        if (isAutoTransferRunning()) {
            nextAutoTransferCycle();
            return;
        }
        // A minimum time of 0 ms and a minimum distance of 0 m ask for every fix the provider
        // produces.
        locationManager.requestLocationUpdates("gps", 0L, 0.0F, locationListener);
    }

    /** In a status mode the engine reports CN0 itself, so its text starts over with the session. */
    void onEngineRestartClicked(View view) {
        cn0Text = "";
        onRestartClicked(view);
    }

    void resetTimers() {
        // The pending 1000 is removed before a new one is sent, so only one timer chain runs after
        // each reset.
        handler.removeMessages(1000);
        ttffMillis = 0;
        ttffStopped = false;
        firstFix = false;
        handler.sendEmptyMessage(1000);
    }

    void updateControls(boolean enabled) {
        setStartButtonsEnabled(enabled);
        if (enabled) {
            // Clearing startRequested only when enabling lets a new start be requested once the
            // buttons are back.
            startRequested = false;
        }
    }

    void sendCommand(String command) {
        Log.d(TAG, "sendCommand " + command);
        // Commands go to the gps provider as extra commands with no bundle. The $PSPRD strings of
        // startMode and the test methods travel this way.
        locationManager.sendExtraCommand("gps", command, null);
    }

    void showToast(String text) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    void showStageResult(String result) {
        showToast("Stage result: " + result);
    }

    // ---- Files ----

    private static String fileStamp() {
        // A new formatter is made per call. The millisecond field keeps two logs opened in the
        // same second from sharing a name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
    }

    private OutputStream openLog(File file) {
        try {
            // Opens in append mode. A failure is logged and returns null, which write and close
            // both accept, so a log that could not be opened is silently skipped.
            return new FileOutputStream(file, true);
        } catch (IOException e) {
            Log.w(TAG, "open " + file + ": " + e.getMessage());
            return null;
        }
    }

    private static void write(OutputStream out, String text) {
        if (out != null) {
            try {
                // Uses the platform default charset. Every write is flushed, so the file is
                // current even if the stream is never closed.
                out.write(text.getBytes());
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "write: " + e.getMessage());
            }
        }
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "close: " + e.getMessage());
        }
    }

    private File logFile(String prefix) {
        // Files go into the app-specific external folder, named as prefix, stamp and .txt.
        return new File(getExternalFilesDir(null), prefix + fileStamp() + ".txt");
    }

    // ---- NMEA ----

    boolean createFileForSavingNmeaLog() {
        // Any earlier stream is closed first, so each start gets a new file and no stream is
        // leaked.
        close(nmeaLog);
        nmeaLog = openLog(logFile("Nmealog_"));
        return nmeaLog != null;
    }

    void appendNmea(String nmea) {
        write(nmeaLog, nmea);
    }

    void stopSavingNmeaLog() {
        close(nmeaLog);
        nmeaLog = null;
        nmeaStartButton.setEnabled(true);
        nmeaStopButton.setEnabled(false);
    }

    void saveNmeaLog() {
        // Writes a one-off copy of the text on screen, in its own file separate from the running
        // NMEA log.
        File file = logFile("NmeaSave_");
        OutputStream out = openLog(file);
        write(out, nmeaLogText.getText().toString());
        close(out);
        showToast(out != null ? "NMEA log saved to " + file.getPath() : "NMEA log not saved");
    }

    /** The engine's version is kept in its config file. */
    void showGpsVersion() {
        // Read from the engine config on each call. A missing file or key shows unknown.
        String version = getConfigValue(ENGINE_CONFIG, "VERSION");
        versionView.setText("GPS version: " + (version == null ? "unknown" : version));
    }

    // ---- Noise scan ----

    boolean createFileForSavingRssiLog() {
        close(rssiLog);
        rssiLog = openLog(logFile("RSSI_"));
        return rssiLog != null;
    }

    void appendNoiseLog(String text) {
        write(rssiLog, text);
    }

    void stopSavingRssiLog() {
        close(rssiLog);
        rssiLog = null;
    }

    /** Average, in dB as plotted, of the newest count samples; kept in rssiAverages. */
    double averageRssi(int count) {
        double sum = 0;
        for (int i = noiseRssiList.size() - count; i < noiseRssiList.size(); i++) {
            sum += 20.0 * Math.log10(noiseRssiList.get(i));
        }
        double average = sum / count;
        rssiAverages.add(average);
        return average;
    }

    // ---- GPS test ----

    boolean isGpsTestRunning() {
        return gpsTestRunning;
    }

    boolean isTtffTest() {
        // True only while a run is going, a round is active and that round has not finished. The
        // location accuracy test reuses the same condition.
        return gpsTestRunning && active && !roundDone;
    }

    boolean isLocationAccuracyTest() {
        return isTtffTest();
    }

    /**
     * Whitespace is trimmed before parsing. For example, " 12 " gives 12, while an empty or
     * non-numeric field gives the fallback.
     */
    private static int readInt(TextView view, int fallback) {
        try {
            return Integer.parseInt(view.getText().toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Starts a run over the checked modes; while one runs (Yes to the exceed question) it goes on. */
    void startGpsTest() {
        if (isGpsTestRunning()) {
            return;
        }
        // Blank fields fall back to 10 rounds, a 60 s timeout and a 5 s interval.
        autoTestTimes = readInt(testTimesEdit, 10);
        timeoutSeconds = readInt(testTimeoutEdit, 60);
        autoTestInterval = readInt(testIntervalEdit, 5);
        SharedPreferences saved = getSharedPreferences("save.gps", MODE_PRIVATE);
        // The saved reference is stored as text. A missing entry gives the 360 sentinel, which
        // also ends up in referenceLocation.
        referenceLatitude = Double.parseDouble(saved.getString("save.gps.latitude", "360"));
        referenceLongitude = Double.parseDouble(saved.getString("save.gps.longitude", "360"));
        referenceLocation = new Location("gps");
        referenceLocation.setLatitude(referenceLatitude);
        referenceLocation.setLongitude(referenceLongitude);
        autoTestResultView.setText("");
        // The flag is set before the thread starts, so the thread's loop condition holds from its
        // first check.
        gpsTestRunning = true;
        gpsTestStopping = false;
        autoTestHandler.obtainMessage(1040, 0, 0).sendToTarget();
        gpsTestThread = new AutoCircleThread(this);
        gpsTestThread.start();
    }

    void stopGpsTest(boolean wait) {
        // Clearing the flag first means the thread ends its loop even if the interrupt lands
        // outside a sleep or wait.
        gpsTestRunning = false;
        if (gpsTestThread != null) {
            gpsTestThread.interrupt();
            try {
                if (wait) {
                    // Waits at most 2 s, and only when asked. Afterwards the thread may still be
                    // running.
                    gpsTestThread.join(2000);
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "stopGpsTest interrupted");
            }
        }
    }

    /** Runs on the UI thread (views) and waits until it has. */
    private void runOnUiThreadAndWait(Runnable runnable) {
        // Must not be called on the main thread. The latch would block the very looper that has to
        // run the posted task, and the call would never return.
        CountDownLatch done = new CountDownLatch(1);
        handler.post(() -> {
            runnable.run();
            done.countDown();
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // On interrupt, the flag is restored and the call returns without waiting for the
            // task.
            Thread.currentThread().interrupt();
        }
    }

    void setBusy(boolean enabled) {
        // Goes through runOnUiThread so that setMode's timer thread and the test thread can call
        // it.
        runOnUiThread(() -> {
            for (View v : busyViews) {
                v.setEnabled(enabled);
            }
            setStartButtonsEnabled(enabled);
        });
    }

    String getModeLabel(int startMode) {
        return MODE_NAMES[startMode];
    }

    String getModeString() {
        return getModeLabel(mode);
    }

    void prepareMode(int startMode) {
        // Restarts the per-mode round count that beginRound raises before each round.
        totalTimes = 0;
        handler.sendEmptyMessage(1104);
    }

    /** Resets the GPS with the mode's flags and asks for fixes. */
    void beginRound(int startMode, int round) {
        // Round state is reset before the UI work, so a status report arriving during the reset is
        // not counted against the last round.
        stopRequested = false;
        ttffTime = 0;
        totalTimes++;
        roundDone = false;
        // The reset, the dropping of updates and the timer restart are all finished on the main
        // thread before 1050 and 1107 are sent.
        runOnUiThreadAndWait(() -> {
            Bundle extras = new Bundle();
            putStartFlags(extras, startMode);
            resetGps(extras, false, true);
            resetTimers();
        });
        autoTestHandler.obtainMessage(1050, round, 0).sendToTarget();
        handler.sendEmptyMessage(1107);
    }

    /** A round without a fix; 1105 counts it itself when the mode has no position yet. */
    void timeoutRound() {
        // Timeouts are counted here only once the mode has at least one recorded distance.
        if (distanceCount >= 1) {
            timeoutTimes++;
        }
        handler.sendEmptyMessage(1105);
        // The posted task runs on the same handler after the 1105 just sent, so the thread resumes
        // only once the timeout record has been handled.
        runOnUiThreadAndWait(() -> Log.d(TAG, "round " + currentTestNumber + " timed out"));
    }

    /** A round past the limit: asks (1080) whether to go on, and ends the run on No. */
    void abortRound(int limit, int startMode) {
        Log.d(TAG, getModeLabel(startMode) + " round passed " + limit + " s");
        exceedPeriodDialog = null;
        continueAfterExceed = false;
        autoTestHandler.obtainMessage(1080, limit, startMode).sendToTarget();
        runOnUiThreadAndWait(() -> Log.d(TAG, "exceed period asked"));
        try {
            // Polls every 100 ms until the dialog closes or the run stops. If the dialog was never
            // shown, the loop ends at once and the run ends.
            while (isGpsTestRunning() && exceedPeriodDialog != null && exceedPeriodDialog.isShowing()) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!continueAfterExceed) {
            gpsTestRunning = false;
        }
    }

    void setLogOptions(int logMode, boolean enabled, boolean toFile) {
        // When disabled, the log mode is written as "0" whatever logMode was passed. The file
        // switch is independent of it.
        SystemProperties.set("debug.gps.logmode", enabled ? String.valueOf(logMode) : "0");
        SystemProperties.set("debug.dbg2file", toFile ? "1" : "0");
    }

    void stopLogging() {
        setLogOptions(0, false, false);
    }

    void finishAll() {
        gpsTestRunning = false;
        runOnUiThread(() -> showToast("GPS test finished"));
    }

    void onRunFinished(boolean enabled) {
        // May be called off the main thread. setBusy and runOnUiThread move the view work over.
        // arg1 of 1040 is 1 when controls are enabled again.
        gpsTestRunning = false;
        setBusy(enabled);
        autoTestHandler.obtainMessage(1040, enabled ? 1 : 0, 0).sendToTarget();
        runOnUiThread(() -> {
            gpsTestStopping = false;
            finishAutoTest();
            dismissStoppingDialog();
        });
    }

    boolean createFileForSavingAutoTestLog() {
        close(autoTestLog);
        autoTestLog = openLog(logFile("GPSTest_"));
        return autoTestLog != null;
    }

    void writeAutoTestLog(String text) {
        write(autoTestLog, text);
    }

    void finishAutoTest() {
        close(autoTestLog);
        autoTestLog = null;
    }

    /** Sorts the recorded values ascending and keeps the unused (zero) slots after them. */
    void sortAscending(float[] values) {
        // For example, {0, 5.2, 3.1, 0} sorts to {0, 0, 3.1, 5.2} and is written back as {3.1,
        // 5.2, 0, 0}. Negative values sort before the zeros and are kept.
        float[] sorted = values.clone();
        Arrays.sort(sorted);
        int next = 0;
        for (float value : sorted) {
            if (value != 0.0F) {
                values[next++] = value;
            }
        }
        Arrays.fill(values, next, values.length, 0.0F);
    }

    int sumOf(int[] values) {
        int sum = 0;
        for (int value : values) {
            sum += value;
        }
        return sum;
    }

    String formatSatelliteCn(Iterable<GpsSatellite> satellites) {
        StringBuilder text = new StringBuilder();
        for (GpsSatellite satellite : satellites) {
            // Each entry is PRN:SNR with the SNR rounded, separated by spaces. For example, "5:42
            // 12:37".
            text.append(satellite.getPrn()).append(':').append(Math.round(satellite.getSnr())).append(' ');
        }
        return text.toString().trim();
    }

    boolean isReportEnabled() {
        return reportBox.isChecked();
    }

    void reportTtff(int ttffMs) {
        // Replaces the TTFF text. reportAverageTtff then appends the rounded average to it.
        ttffText.setText(ttffMs + getString(R.string.TTFF_time));
    }

    void reportAverageTtff(float average) {
        ttffText.append(" (average " + Math.round(average) + getString(R.string.TTFF_time) + ")");
    }

    void showAutoTestSummary(String report) {
        autoTestResultView.append(report + "\n");
    }

    String getTtffResult(int round) {
        // Uses the ttff field and the current mode's label, so it reflects the latest fix
        // whichever round is passed in.
        return getModeString() + " #" + round + ": " + ttff + getString(R.string.TTFF_time);
    }

    void onGpsTestProgress(int round) {
        gpsTestProgressView.setText(getModeString() + " " + round + "/" + autoTestTimes);
    }

    void refreshGpsTestViews() {
        gpsTestProgressView.setText(ttffResult == null ? "" : "Last: " + ttffResult);
    }

    // ---- Auto transfer ----

    boolean isAutoTransferRunning() {
        return autoTransferRunning;
    }

    void startAutoTransfer() {
        autoTransferRunning = true;
        autoTransferStopping = false;
        autoTransferCycles = 0;
        // Elapsed realtime keeps the run's time limit unaffected by changes to the wall clock.
        autoTransferStartTime = SystemClock.elapsedRealtime();
        autoTransferResultView.setText("");
        resetTimers();
        handler.sendEmptyMessage(1107);
        timerTicks = 0;
        // Any pending 1003 is removed before one is sent, so a single timer chain drives the run.
        // timerTicks restarts from 0 with it.
        handler.removeMessages(1003);
        handler.sendEmptyMessage(1003);
        autoTestHandler.obtainMessage(1008, 0, 0).sendToTarget();
    }

    /**
     * One cycle ends at each restart: it is counted and reported with its TTFF, then updates are
     * dropped (1060), the engine gets an rti reset (1090) and fixes are asked for again (1107).
     */
    private void nextAutoTransferCycle() {
        autoTransferCycles++;
        // The cycle's TTFF goes out only when a first fix was reported. Otherwise 0 is sent, which
        // onAutoTransferProgress shows as N/A.
        autoTestHandler.obtainMessage(1010, autoTransferCycles, firstFix ? ttff : 0).sendToTarget();
        autoTestHandler.sendEmptyMessage(1060);
        autoTestHandler.sendEmptyMessage(1090);
        handler.sendEmptyMessage(1107);
        // After 999000 ms (999 s) since the start, the run ends as exceeded, unless
        // continueAfterExceed was set by an earlier Yes.
        if (!continueAfterExceed && SystemClock.elapsedRealtime() - autoTransferStartTime > 999000L) {
            stopAutoTransfer(true);
        }
    }

    /** Ends the run; past the period it asks (1080) whether to start again. */
    void stopAutoTransfer(boolean exceeded) {
        // Removing 1003 first stops the timer chain before the flags are cleared.
        handler.removeMessages(1003);
        autoTransferRunning = false;
        autoTransferStopping = false;
        dismissStoppingDialog();
        autoTestHandler.obtainMessage(1008, 1, 0).sendToTarget();
        if (exceeded) {
            autoTestHandler.obtainMessage(1080, autoTransferCycles, 0).sendToTarget();
        }
    }

    void onAutoTransferProgress(int cycle, int cycleTtff) {
        autoTransferCountView.setText("Cycles: " + cycle);
        autoTransferResultView.append(cycle + ": " + (cycleTtff > 0 ? cycleTtff + getString(R.string.TTFF_time) : "N/A") + "\n");
    }

    void refreshAutoTransferViews() {
        autoTransferCountView.setText((isAutoTransferRunning() ? "Running, cycles: " : "Cycles: ") + autoTransferCycles);
    }

    // ---- Modes and system ----

    /** Applies mode m off the UI thread shortly after the click; a newer click cancels it. */
    void setMode(int gnssMode) {
        // A negative mode is ignored. For mode 9, the period is read now, and a blank field keeps
        // the previous period.
        if (gnssMode < 0) {
            return;
        }
        if (gnssMode == 9) {
            modePeriod = readInt(periodView, modePeriod);
        }
        // A daemon timer runs the one task 300 ms later and then cancels itself, which ends its
        // thread. The mode is sent and saved off the main thread while the busy views are
        // disabled.
        Timer timer = new Timer(true);
        modeTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                setBusy(false);
                startMode(gnssMode);
                // commit writes synchronously on the timer thread, so the mode and period are
                // stored before the views are enabled again.
                getSharedPreferences("gnss.mode", MODE_PRIVATE).edit().putInt("mode", gnssMode).putInt("period", modePeriod).commit();
                setBusy(true);
                timer.cancel();
            }
        }, 300);
    }

    void startMode(int gnssMode) {
        // For example, mode 3 sends $PSPRD,00,2,3, and mode 9 with period 5 sends $PSPRD,00,2,9,5.
        sendCommand(gnssMode == 9 ? "$PSPRD,00,2,9," + modePeriod : "$PSPRD,00,2," + gnssMode);
    }

    void onOptionButtonClicked() {
        showLocationToast = !showLocationToast;
        showToast("Location toast " + (showLocationToast ? "on" : "off"));
    }

    void showCustomSettings() {
        customLayout.setVisibility(customLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void startHwTest() {
        sendCommand("$PSPRD,00,6,1");
        showToast("GPS HW test started");
    }

    void startJammingTest() {
        sendCommand("$PSPRD,00,6,2");
        showToast("GPS jamming test started");
    }

    // ---- Config files ----

    private static Properties loadConfig(String path) {
        if (path == null) {
            return null;
        }
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(path)) {
            // Expects the Java properties XML format. A malformed file throws
            // InvalidPropertiesFormatException, an IOException, so it is logged and read as null
            // like a missing one.
            properties.loadFromXML(in);
            return properties;
        } catch (IOException e) {
            Log.w(TAG, "read " + path + ": " + e.getMessage());
            return null;
        }
    }

    /** Sets one key of an XML config file; false when the file can't be read or written. */
    boolean writeConfig(String path, String key, String value) {
        // The whole file is read, one key is changed and the whole file is written back. A file
        // that does not parse is never overwritten.
        Properties properties = loadConfig(path);
        if (properties == null) {
            return false;
        }
        properties.setProperty(key, value);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // storeToXML writes all keys again with this comment. Properties keeps no order, so
            // the key order in the file can change.
            properties.storeToXML(out, "GNSS config, written by SGPS");
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write " + path + ": " + e.getMessage());
            return false;
        }
    }

    String getConfigValue(String path, String key) {
        // The file is read again on every call. A missing file, a null path or a missing key all
        // give null.
        Properties properties = loadConfig(path);
        return properties == null ? null : properties.getProperty(key);
    }

    void onImageModeChanged() {
        showToast("GPS-IMG-MODE " + getConfigValue(ENGINE_CONFIG, "GPS-IMG-MODE") + ", CP-MODE "
                + getConfigValue(ENGINE_CONFIG, "CP-MODE") + ": restart GPS to apply");
    }

    void onToggleChanged(boolean on) {
        writeConfig(gpsConfigFile, "RESET-DEFAULT", on ? "TRUE" : "FALSE");
    }

    /** Applies the server pair and sends the typed command, if any. */
    void applySettings() {
        String address = firstValueEdit.getText().toString().trim();
        String port = secondValueEdit.getText().toString().trim();
        // Both fields must be non-empty. The address is written before the port, so a failed port
        // write still leaves the new address in the file while the shown fields stay unchanged.
        if (address.length() > 0 && port.length() > 0 && writeConfig(gpsConfigFile, "SERVER-ADDRESS", address)
                && writeConfig(gpsConfigFile, "SERVER-PORT", port)) {
            serverAddressField.setText(address);
            serverPortField.setText(port);
        }
        if (inputEdit.length() > 0) {
            // The typed text is sent as is, after trimming, as an extra command to the gps
            // provider.
            sendCommand(inputEdit.getText().toString().trim());
        }
        if (applyFromButton) {
            showToast(getString(R.string.restart_sgps));
        }
    }

    // ---- Dialogs ----

    /** Dialog 0 ("stopping…") shows until a run has stopped. */
    private void dismissStoppingDialog() {
        // Does nothing until dialog 0 has been created through onCreateDialog.
        if (stoppingDialog != null) {
            stoppingDialog.dismiss();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 cannot be cancelled, so it stays until dismissStoppingDialog runs. Its
        // reference is kept for that call.
        if (id == 0) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.stopping));
            dialog.setCancelable(false);
            stoppingDialog = dialog;
            return dialog;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case 100:
                return builder.setTitle("Area type").setItems(areaTypeValues,
                        new AreaTypeClickListener(this, areaTypeValues)).create();
            case 101:
                return builder.setTitle("NI test").setItems(niTestValues, new NiTestClickListener(this)).create();
            case 102:
                return builder.setTitle("Positioning method").setItems(posMethodLabels,
                        new PosMethodClickListener(this, posMethodLabels)).create();
            case 103:
                // The server names come from a resource array. The same list is handed to the
                // click listener to map the chosen index back to a name.
                ArrayList<String> servers = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.server_list)));
                return builder.setTitle("SUPL server").setItems(servers.toArray(new String[0]),
                        new ServerAddressClickListener(this, servers)).create();
            default:
                break;
        }
        // Ids outside 0 and 100 to 122 get no dialog.
        if (id < 104 || id > 122) {
            return null;
        }
        EditText edit = new EditText(this);
        // Dialog 104 edits SUPL-CER. Dialogs 105 to 122 map to TEXT_KEYS[id-105]. For example, 105
        // is SERVER-ADDRESS and 122 is TLS-VERSION.
        String key = id == 104 ? "SUPL-CER" : TEXT_KEYS[id - 105];
        // The field is filled from the file when the dialog is built. Managed dialogs are built
        // once per id and shown again after that.
        edit.setText(getConfigValue(gpsConfigFile, key));
        // The certificate dialog gets its own listener. Each text dialog's listener gets its key
        // and its view in textValueViews so that it can update both.
        DialogInterface.OnClickListener save = id == 104 ? new SuplCertClickListener(this, edit)
                : new TextSaveClickListener(this, edit, key, textValueViews[id - 105]);
        return builder.setTitle(key).setView(edit).setPositiveButton(android.R.string.ok, save)
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
