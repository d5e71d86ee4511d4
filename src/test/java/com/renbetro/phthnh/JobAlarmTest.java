/*
 * Checks jobs that EasyJobService runs, and alarm setting through each AlarmManager method. The
 * job test schedules a valid and an invalid job from Main, reads the scheduler's pending list,
 * then builds the service and calls onStartJob to run its node. The alarm test refuses exact
 * alarms, advances the clock, starts Main and compares each alarm's type, interval, idle flag and
 * trigger time. It then allows exact alarms and returns the settings result to Main.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import com.norteren.ab.easy.EasyJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** J34 / R11 and J35: scheduled jobs run by EasyJobService, and alarms. */
@RunWith(RobolectricTestRunner.class)
public class JobAlarmTest {

    /**
     * A JobInfo node for EasyJobService with the given id and network requirement. The network is
     * a name such as ANY, and an unknown name makes Schedule fail.
     */
    private static String job(String id, String network) {
        return "{'_type':'job_scheduler.JobInfo','id':" + id + ",'service':'EasyJobService','requiresNetwork':'" + network + "'}";
    }

    @Test
    public void aScheduledOneOffJobIsPendingAndRunByEasyJobService() throws Exception {
        // Main schedules job 5 and reads it back as pending, schedules job 6 with an unknown
        // network inside a Try, then looks up job 6, which gives null. The JobService's onStartJob
        // shows a toast and ends its sequence with true.
        ComponentApps.app(ComponentApps.main(
                        "{'_type':'job_scheduler.Schedule','job':" + job("5", "ANY") + ",'onSuccess':{'_type':'Sequence','list_':["
                                + "{'_type':'job_scheduler.GetPendingJob','jobId':5},"
                                + ComponentApps.toast("'pending ' + _result_.getService().getClassName()") + "]}}",
                        "{'_type':'Try','body':{'_type':'job_scheduler.Schedule','job':" + job("6", "SOMETIMES") + "},'onError':"
                                + ComponentApps.toast("error.getMessage()") + "}",
                        "{'_type':'Sequence','list_':[{'_type':'job_scheduler.GetPendingJob','jobId':6}," + ComponentApps.toast("'job 6 ' + _result_") + "]}"),
                "{'_type':'job_scheduler.JobService','name':'EasyJobService','onStartJob':{'_type':'Sequence','list_':["
                        + ComponentApps.toast("'job started'") + ",{'_type':'Boolean','value_':true}]}}");
        Host.startMain();
        assertTrue(ShadowToast.showedToast("pending com.norteren.ab.easy.EasyJobService"));
        assertTrue(ShadowToast.showedToast(ComponentApps.ERR + "Invalid network type: SOMETIMES"));
        assertTrue(ShadowToast.showedToast("job 6 null"));
        List<JobInfo> jobs = ((JobScheduler) Host.app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Job 6 failed before it was scheduled, so only job 5 is pending.
        assertEquals(1, jobs.size());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.get(0).getNetworkType());
        // The scheduler does not run the job here: the test builds the service and calls
        // onStartJob itself with null parameters. assertTrue matches the true that ends the node's
        // sequence.
        EasyJobService service = Robolectric.buildService(EasyJobService.class).create().get();
        assertTrue(service.onStartJob(null));
        assertEquals("job started", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An alarm.Set node aimed at EasyReceiver. The intent action is the method name with a leading
     * dot, so each saved alarm can be told apart by its full action, and the more text adds the
     * time or period fields.
     */
    private static String alarm(String method, String type, String more) {
        return "{'_type':'alarm.Set','receiver':'EasyReceiver','method':'" + method + "','type':'" + type + "','intent':{'_type':'Intent','action':'." + method + "'}" + more + "}";
    }

    @Test
    public void alarmsAreSetByEachMethodAndExactAlarmsAreAskedFor() throws Exception {
        // Exact alarms start out refused, so CanSetExact gives false and RequestSetExactPermission
        // opens the settings screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // Six alarms are valid. setSoon and NOON are refused inside their Try nodes, so six
        // scheduled alarms remain.
        ComponentApps.app(ComponentApps.main(
                alarm("setExact", "RTC_WAKEUP", ",'time':60000"),
                alarm("set", "RTC", ",'time':{'_type':'Expression','text':'2000000000000'}"),
                alarm("setRepeating", "ELAPSED_REALTIME", ",'time':1000,'period':900000"),
                alarm("setInexactRepeating", "ELAPSED_REALTIME_WAKEUP", ",'time':{'_type':'Expression','text':"
                        + "'Packages.android.os.SystemClock.elapsedRealtime() + 5000'},'period':600000"),
                alarm("setAndAllowWhileIdle", "RTC", ""),
                alarm("setExactAndAllowWhileIdle", "RTC", ""),
                "{'_type':'Try','body':" + alarm("setSoon", "RTC", "") + ",'onError':" + ComponentApps.toast("error.getMessage()") + "}",
                "{'_type':'Try','body':" + alarm("set", "NOON", "") + ",'onError':" + ComponentApps.toast("error.getMessage()") + "}",
                "{'_type':'Sequence','list_':[{'_type':'alarm.CanSetExact'}," + ComponentApps.toast("'exact ' + _result_") + "]}",
                "{'_type':'alarm.RequestSetExactPermission','onGranted':" + ComponentApps.toast("'granted'") + ",'onDenied':" + ComponentApps.toast("'denied'") + "}"));
        // Advances Robolectric's clock by an hour before the reference times are read, and the
        // trigger checks add offsets to those readings.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // Both readings are taken before start. The plain 60000 must land between before + 60000
        // and the time after start plus 60000, and the plain 1000 lands exactly at sinceBoot +
        // 1000. The two expression times, whose script already adds elapsedRealtime, are taken as
        // given.
        long before = System.currentTimeMillis(), sinceBoot = SystemClock.elapsedRealtime();
        Main main = Host.startMain().get();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(6, alarms.size());
        java.util.Set<String> kinds = new java.util.HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms) {
            // Each alarm is summed up as type, interval, allow-while-idle flag, and whether it
            // triggers at the literal time given to set. The four expected summaries pick out set,
            // one of the allow-while-idle alarms, setRepeating and setInexactRepeating.
            kinds.add(a.getType() + " " + a.getIntervalMs() + " " + a.isAllowWhileIdle() + " " + (a.getTriggerAtMs() == 2000000000000L));
            Intent saved = shadowOf(a.operation).getSavedIntent();
            // Every alarm's pending intent targets EasyReceiver by class name.
            assertEquals("com.norteren.ab.easy.EasyReceiver", saved.getComponent().getClassName());
            if (saved.getAction().equals("com.renbetro.phthnh.setExact")) {
                assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
                assertTrue(a.getTriggerAtMs() >= before + 60000 && a.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
            }
            if (saved.getAction().equals("com.renbetro.phthnh.setRepeating")) assertEquals(sinceBoot + 1000, a.getTriggerAtMs());
            if (saved.getAction().equals("com.renbetro.phthnh.setInexactRepeating")) assertEquals(sinceBoot + 5000, a.getTriggerAtMs());
        }
        assertTrue(kinds.containsAll(java.util.List.of(AlarmManager.RTC + " 0 false true", AlarmManager.RTC + " 0 true false",
                AlarmManager.ELAPSED_REALTIME + " 900000 false false", AlarmManager.ELAPSED_REALTIME_WAKEUP + " 600000 false false")));
        assertTrue(ShadowToast.showedToast(ComponentApps.ERR + "Invalid method: setSoon"));
        assertTrue(ShadowToast.showedToast(ComponentApps.ERR + "Invalid type value: NOON"));
        assertTrue(ShadowToast.showedToast("exact false"));
        ShadowActivity act = shadowOf(main);
        // The permission request started the exact-alarm settings screen and is waiting for a
        // result.
        ShadowActivity.IntentForResult ask = act.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, ask.intent.getAction());
        // Exact alarms are allowed before the result returns, and onGranted runs even with
        // RESULT_CANCELED. The outcome therefore follows the permission state, not the result
        // code.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        act.receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("granted", ShadowToast.getTextOfLatestToast());
    }
}
