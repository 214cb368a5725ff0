/*
 * Tests the beacon service that login starts. start logs in with a chosen Bluetooth LE feature
 * flag and runs the service with the Intent the home screen sent. seen feeds one fake ranged
 * beacon to every notifier the service registered. The tests check the ranging setup and the
 * scheduled job, and that the service stops itself without Bluetooth LE or when Bluetooth is off
 * at ranging time. Through the index in the exception the code lookup throws, they also check that
 * the code slot is the day of a five-day cycle times 1440 plus the minute of the day.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class BootServiceTest {

    @Before
    public void portal() throws Exception {
        Host.portal();
        // Each test is a new process of the app on the phone: no beacon manager yet.
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
    }

    /** Logs in, and starts the service with the Intent that the home menu sent. */
    private static BootService start(boolean bluetoothLe) throws Exception {
        // The feature flag must be set before login starts the service, because
        // phoneWithoutBluetoothLeStopsService expects the service to stop as soon as its command
        // runs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bluetoothLe);
        Activity home = Host.login("a101", "pass101");
        Intent intent = shadowOf(home).getNextStartedService();
        assertEquals(BootService.class.getName(), intent.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with no flags and start id 1, so the service sees
        // the same Intent login sent.
        BootService s = Robolectric.buildService(BootService.class, intent).create().startCommand(0, 1).get();
        // Idling lets work the service posted during start finish before the tests inspect it.
        Host.idle();
        return s;
    }

    /** The beacon library hands what a scan ranged to the service's range notifier. */
    private static void seen(BootService s, String uuid) {
        BeaconManager m = BeaconManager.getInstanceForApplication(s);
        Beacon beacon = new Beacon.Builder().setId1(uuid).setId2("1").setId3("2").build();
        // Takes the first ranged region, so start must have run and begun ranging before seen is
        // called.
        Region region = m.getRangedRegions().iterator().next();
        // Every registered notifier gets the same one-beacon list, as the library would deliver
        // after a scan.
        for (RangeNotifier n : m.getRangingNotifiers()) {
            n.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
        }
    }

    @Test
    public void loginStartsServiceThatRangesAndAnswersTheCommunityBeaconFromTheHiddenTable() throws Exception {
        BootService s = start(true);
        assertFalse(shadowOf(s).isStoppedBySelf());
        // With Bluetooth LE reported, starting leaves the adapter enabled.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        BeaconManager m = BeaconManager.getInstanceForApplication(s);
        assertTrue(m.isBound(s));
        assertEquals("myRangingUniqueId", m.getRangedRegions().iterator().next().getUniqueId());
        // A pending job shows the service scheduled work with the JobScheduler.
        assertFalse(((JobScheduler) s.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().isEmpty());

        seen(s, "54574942-0000-0000-0000-000000000001"); // another beacon: nothing to answer
        // The community's beacon: the answering code is read from sPasswordTable, hidden in the first commit.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> seen(s, "54574942-4d00-2017-0119-000000000006"));
    }

    @Test
    public void phoneWithoutBluetoothLeStopsService() throws Exception {
        // The adapter starts enabled, so the assertion below shows that the service itself
        // switched it off.
        BluetoothAdapter.getDefaultAdapter().enable();
        BootService s = start(false);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void bluetoothSwitchedOffBeforeTheBeaconStopsService() throws Exception {
        BootService s = start(true);
        // Bluetooth is switched off after start but before the beacon is ranged, so stopping here
        // comes from the check made when a beacon arrives.
        BluetoothAdapter.getDefaultAdapter().disable();
        seen(s, "54574942-4d00-2017-0119-000000000006");
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void codeSlotIsTheMinuteOfTheFiveDayCycle() throws Exception {
        BootService s = start(true);
        // The default zone is saved and restored in finally, because changing it affects every
        // later test in the same JVM.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now half past midnight.
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Minutes since UTC midnight: at 14:05 UTC this is 845.
            int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
            // An offset of 30 minus those minutes puts local time at 00:30. For 845 the offset is
            // -815 minutes, so 14:05 UTC becomes 00:30 local.
            TimeZone.setDefault(new SimpleTimeZone((30 - minutes) * 60000, "half-past-midnight"));
            // The day is read after the zone switch, so it is the local date the service sees.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // The slot is the index in the message: the table holds one placeholder.
            String message = assertThrows(ArrayIndexOutOfBoundsException.class,
                    () -> seen(s, "54574942-4d00-2017-0119-000000000006")).getMessage();
            // Pulls the number out of a message such as "Index 1470 out of bounds for length 1" to
            // get the slot the service computed.
            int index = Integer.parseInt(message.replaceAll("Index (\\d+) .*", "$1"));
            // The slot divided by 1440 is the day within the five-day cycle. On the 12th of the
            // month, (12 - 1) % 5 = 1, so the slot must lie in 1440..2879.
            assertEquals((day - 1) % 5, index / 1440);
            // The minute of the day is 30, or 31 if the clock ticks between setting the zone and
            // the lookup; on the 12th that is index 1470 or 1471.
            assertTrue(index % 1440 == 30 || index % 1440 == 31);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
