/*
 * Exercises AyncDataService's sync between the phone's record table and the server. The tests
 * cover offline runs staying pending, two service starts sharing one upload chain, the pull that
 * comes after that chain, pending deletions (including one the server refuses and the chain passes
 * by offset), records kept under the device id being moved to the phone while signed out, and
 * HttpUtils reporting an empty 204 reply as success. Host.runServices runs the started services,
 * and Host.await polls until their asynchronous work is done.
 */
package cn.bratania.sports.plank;

import static cn.bratania.sports.plank.RecordsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetSocketAddress;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.service.AyncDataService;
import cn.bratania.sports.plank.utils.HttpUtils;

import com.sun.net.httpserver.HttpServer;

import com.umeng.socialize.bean.SHARE_MEDIA;

import server.PlankServer;

/** AyncDataService's sync with the server, and its offset chain. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.startServer();
    }

    /**
     * Lists the server's scores for uid in server order, each followed by a space, which is why
     * the expected strings end in a space.
     */
    private static String scores(String uid) {
        String s = "";
        for (PlankServer.Record r : PlankServer.records(uid)) {
            s += r.score + " ";
        }
        return s;
    }

    /** Each server record of uid as score#id, and each record on the phone as score#sid. */
    private static void assertPhoneHoldsServerRecords(String uid) {
        Set<String> server = new HashSet<>(), phone = new HashSet<>();
        for (PlankServer.Record r : PlankServer.records(uid)) {
            server.add(r.score + "#" + r.id);
        }
        for (RecordInfo r : DataHelper.get30AllScore()) {
            phone.add(r.getScore() + "#" + r.sid);
        }
        assertEquals(server, phone);
    }

    @Test
    public void pendingRunsUploadOnceInOneChainThenTheFirstPullKeepsThem() throws Exception {
        String uid = PlankServer.addUser("qq-8", "Bo", "", 2);
        serverRecord(uid, now - DAY, 50000);
        Host.signIn(SHARE_MEDIA.QQ, "qq-8", "Bo");

        // two runs saved offline stay pending
        ConnectivityManager cm = Host.app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the two runs are saved but the started service uploads nothing,
        // so they stay pending in save order.
        shadowOf(cm).setActiveNetworkInfo(null);
        DataHelper.saveRecord(70000);
        DataHelper.saveRecord(30000);
        Host.runServices();
        Host.idle();
        assertEquals(70000, DataHelper.getNotUploadOneRecord(0).getScore());

        // online again, the first open and a second service start before any answer: one chain uploads each once
        shadowOf(cm).setActiveNetworkInfo(online);
        // Opening MainActivity and calling startService both start the service before any reply
        // arrives; each pending run is expected on the server exactly once, after the older 50000.
        Robolectric.buildActivity(MainActivity.class).setup();
        AyncDataService.startService();
        Host.runServices();
        Host.await(() -> DataHelper.getNotUploadOneRecord(0) == null);
        assertEquals("50000 70000 30000 ", scores(uid));

        // the next start pulls the server's records once the chain is done; the uploaded runs stay
        AyncDataService.startService();
        Host.runServices();
        Host.await(() -> DataHelper.get30AllScore().size() == 3);
        assertPhoneHoldsServerRecords(uid);
        assertEquals("50000 70000 30000 ", scores(uid));
    }

    @Test
    public void pendingDeletionReachesTheServerAndAFailingOneIsSkippedByOffset() throws Exception {
        String uid = PlankServer.addUser("qq-9", "Cy", "", 2);
        serverRecord(uid, now - 2 * DAY, 40000);
        Host.signIn(SHARE_MEDIA.QQ, "qq-9", "Cy");
        ((MainApplication) Host.app()).isTheFristOpenApplication = false; // today's pull is done
        // table order: a deletion the server refuses (unknown id), the uploaded server record, a new run
        RecordInfo stale = rec(now - 3 * DAY, 10000), uploaded = rec(now - 2 * DAY, 40000);
        stale.setAction(DataHelper.ACTION_DELETE);
        stale.setSid(99);
        uploaded.setStatus(DataHelper.STATUS_YES);
        uploaded.setSid(PlankServer.records(uid).get(0).id);
        DataHelper.saveAllRecords(Arrays.asList(stale, uploaded, rec(now, 20000)));

        // Removing the uploaded record turns it into a pending deletion placed after the stale
        // one.
        DataHelper.removeRecord(uploaded);
        Host.runServices();
        // The server ends with only the new 20000 run, and no pending row is left past offset 0:
        // the refused deletion stays at offset 0 while the chain moves on past it by offset.
        Host.await(() -> scores(uid).equals("20000 ") && DataHelper.getNotUploadOneRecord(1) == null);
        assertEquals(99, DataHelper.getNotUploadOneRecord(0).sid);
        // The uploaded 20000 run takes its server id as its sid.
        assertEquals(PlankServer.records(uid).get(0).id, DataHelper.get30AllScore().get(0).sid);
    }

    @Test
    public void deviceRecordsMigrateWhileSignedOutAndUploadToTheAccountAfterSignIn() throws Exception {
        // While signed out, the device id is the uid under which the server keeps records.
        shadowOf(Host.app().getSystemService(TelephonyManager.class)).setDeviceId("dev-42");
        serverRecord("dev-42", now - DAY, 80000);
        serverRecord("dev-42", now, 20000);
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.runServices();
        // The flag in the userinfo preferences marks the move as finished: the server's device
        // records are gone and the phone holds both, with best 80000 and sum 80000 + 20000 =
        // 100000.
        Host.await(() -> Host.app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean("devhasdelete", false));
        assertTrue(PlankServer.records("dev-42").isEmpty());
        assertEquals(80000, DataHelper.getMaxScore());
        assertEquals(100000, DataHelper.getSumScore(0));

        // After sign-in, the moved rows are still pending and upload to the new account in save
        // order.
        Host.signIn(SHARE_MEDIA.QQ, "qq-10", "Di");
        AyncDataService.startService();
        Host.runServices();
        Host.await(() -> DataHelper.getNotUploadOneRecord(0) == null);
        String uid = PlankServer.user("qq-10").uid;
        assertEquals("80000 20000 ", scores(uid));
        assertPhoneHoldsServerRecords(uid);
    }

    @Test
    public void anAnswerWithNoBodyStillReachesTheCallerAsSuccess() throws Exception {
        // Port 0 lets the system pick a free port, and a length of -1 sends the 204 with no body.
        HttpServer noBody = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noBody.createContext("/", ex -> {
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        noBody.start();
        String[] got = new String[1];
        HttpUtils.getInstance().delete(Host.app(), "http://127.0.0.1:" + noBody.getAddress().getPort() + "/record/1",
                null, null, new HttpUtils.RequestCallBack<String>() {
                    public void onSuccess(HttpUtils.ResponseInfo<String> info) {
                        got[0] = "success:" + info.result;
                    }

                    public void onFailure(String msg) {
                        got[0] = "failure";
                    }
                });
        try {
            Host.await(() -> got[0] != null);
        } finally {
            noBody.stop(0);
        }
        // The callback gets onSuccess with an empty result, not onFailure.
        assertEquals("success:", got[0]);
    }
}
