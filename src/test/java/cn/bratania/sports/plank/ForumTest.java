/*
 * Exercises the forum screens against the local PlankServer. The tests cover the paged thread list
 * with load-more and pull-to-refresh, reading and commenting on a thread, posting with a picture,
 * listing and deleting one's own threads, and input checks. Each test resets app state and server
 * data, then signs in through Host and seeds threads with raw HTTP posts. It waits with Host.await
 * because answers arrive off the main thread. The list helpers assume the adapter's first and last
 * positions are the refresh header and the load-more footer.
 */
package cn.bratania.sports.plank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.*;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import cn.bratania.sports.plank.activitys.*;
import cn.bratania.sports.plank.activitys.bbs.*;
import cn.bratania.sports.plank.view.XListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import server.PlankServer;

/** The forum. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.startServer();
    }

    /** A request to the server from another client (a thread by another author, a record). */
    static void http(String path, String uid, String body) throws Exception {
        // No port is given, so the request goes to the default HTTP port on the loopback; the uid
        // header names the calling user.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("uid", uid);
        c.getOutputStream().write(body.getBytes());
        // Reading the whole answer makes the call wait for the server, and getInputStream throws
        // on an HTTP error status, so a refused seed fails the test.
        c.getInputStream().readAllBytes();
    }

    static void post(String openid, String title) throws Exception {
        // The uid header is empty; the author comes from the sid field, which carries the sign-in
        // openid.
        http("/index.php?m=plank&c=post", "", "sid=" + openid + "&atc_title=" + title + "&atc_content=x");
    }

    static int rows(ListView l) {
        return l.getAdapter().getCount() - 2; // less the refresh header and the load-more footer
    }

    static String row(ListView l, int i) {
        // Adds one to skip the header, so row 0 is adapter position 1.
        return ((TextView) l.getAdapter().getView(i + 1, null, l).findViewById(R.id.title)).getText().toString();
    }

    static <T extends Activity> T start(Class<T> c, String tid) {
        return Robolectric.buildActivity(c, new Intent().putExtra("tid", tid)).setup().get();
    }

    static void touch(View v, int action, int y) {
        // x is fixed at 10; only the vertical position drives the list's pull gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void listPagesRefreshesAndOpensThreadToComment() throws Exception {
        Host.signIn(SHARE_MEDIA.QQ, "q1", "Ann");
        for (int i = 1; i <= 12; i++) post("q1", "t" + i);
        MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tab.findViewById(R.id.mp_radio).performClick();
        Host.idle();
        XListView list = tab.findViewById(R.id.list);
        // Twelve threads exist but one page holds ten, newest first, so t12 heads the list.
        Host.await(() -> rows(list) == 10);
        assertEquals("t12", row(list, 0));
        ((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0).performClick(); // load more
        Host.await(() -> rows(list) == 12);
        assertEquals("t1", row(list, 11));
        post("q1", "t13");
        touch(list, MotionEvent.ACTION_DOWN, 0); // pull down at the top
        touch(list, MotionEvent.ACTION_MOVE, 500);
        touch(list, MotionEvent.ACTION_UP, 500);
        // The refresh drops paging back to a single page of ten, now headed by the newly posted
        // t13.
        Host.await(() -> rows(list) == 10 && row(list, 0).equals("t13"));

        // Position 2 is the second row after the header, which is t12 because t13 now tops the
        // list.
        list.performItemClick(null, 2, 2);
        BBSDetailActivity detail = Host.nextActivity();
        String tid = detail.getIntent().getStringExtra("tid");
        assertEquals("t12", PlankServer.thread(tid).subject);
        WebView web = detail.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.endsWith("c=read&fid=2&tid=" + tid + "&openid=q1"));
        // The shadow WebView loads nothing, so the finished-page callback is called by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, page); // the page's image script goes in

        detail.findViewById(R.id.edit_btn).performClick();
        BBSSendCommentActivity comment = Host.nextActivity();
        ((EditText) comment.findViewById(R.id.bbs_comment)).setText("abcd");
        comment.findViewById(R.id.right_btn).performClick();
        Host.await(comment::isFinishing);
        // The comment and reply count are checked in the server's copy of the thread.
        assertEquals("[abcd]", PlankServer.thread(tid).replyList.toString());
        assertEquals(1, PlankServer.thread(tid).replies);
        assertEquals(page, shadowOf(web).getLastLoadedUrl()); // the thread page reloads
    }

    @Test
    public void newThreadUploadsItsPicture() throws Exception {
        Host.signIn(SHARE_MEDIA.QQ, "q1", "Ann");
        BBSSendActivity send = start(BBSSendActivity.class, null);
        GridView grid = send.findViewById(R.id.pic_gv);
        grid.performItemClick(null, 0, 0); // the add cell, then "from the gallery"
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_select).performClick();
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        File png = new File(send.getCacheDir(), "p.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Two cells means the picture went in ahead of the add cell.
        Host.await(() -> grid.getAdapter().getCount() == 2);
        ((EditText) send.findViewById(R.id.bbs_title)).setText("pic");
        ((EditText) send.findViewById(R.id.bbs_content)).setText("body");
        send.findViewById(R.id.right_btn).performClick();
        Host.await(send::isFinishing);
        PlankServer.Post t = PlankServer.threads().get(0);
        assertEquals("pic", t.subject);
        assertEquals(1, t.ifupload);
        // Strips the body text and the image tag wrapper from the stored content to leave the
        // image key, then fetches that image's bytes.
        byte[] img = PlankServer.image(t.content.replaceAll("body\\[img]http://images.cdn.example/(.+)\\[/img]", "$1"));
        // ffd8 is the JPEG start marker, so the 40x30 PNG was re-encoded before upload.
        assertEquals("ffd8", String.format("%02x%02x", img[0], img[1])); // the JPEG the app saved
    }

    @Test
    public void myPostsListsOwnThreadsAndDeletesOne() throws Exception {
        Host.signIn(SHARE_MEDIA.QQ, "q1", "Ann");
        PlankServer.addUser("q2", "Bob", null, 2);
        post("q1", "mine1");
        post("q2", "other");
        post("q1", "mine2");
        XListView list = Robolectric.buildActivity(UserPostsList.class).setup().get().findViewById(R.id.user_posts_list);
        Host.await(() -> rows(list) == 2);
        assertEquals("mine2", row(list, 0));
        // Position 1 is the first row, mine2; true means the long click was consumed.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1)); // the tap that follows opens nothing
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要删除帖子《mine2》吗?", shadowOf(d).getMessage());
        // Here the negative button is the one that confirms the deletion.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.await(() -> rows(list) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("mine1", row(list, 0));
        // Only one of the user's two threads went, so two of the three remain on the server.
        assertEquals(2, PlankServer.threads().size());
    }

    @Test
    public void emptyTitleOrBodyAndShortCommentAreRefused() throws Exception {
        // No one has signed in since reset; tid "1" need not exist for the sign-in check.
        Activity detail = start(BBSDetailActivity.class, "1"); // signed out: comment asks for sign-in
        detail.findViewById(R.id.edit_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        Host.signIn(SHARE_MEDIA.QQ, "q1", "Ann");
        post("q1", "t");
        String tid = PlankServer.threads().get(0).tid;
        Activity send = start(BBSSendActivity.class, null), comment = start(BBSSendCommentActivity.class, tid);
        // Each case holds a title, a body or comment text, and the expected toast; a null title
        // marks a comment case. The padded inputs show that text is trimmed before it is checked.
        // "abc" is refused both bare and padded, so three characters is still too short.
        String[][] cases = {{"", "x", "请输入帖子标题"}, {" t ", "  ", "请输入帖子内容"},
                {null, "", "请输入评论内容"}, {null, "abc", "请输入3个字以上的评论"}, {null, "  abc ", "请输入3个字以上的评论"}};
        for (String[] c : cases) {
            Activity a = c[0] == null ? comment : send;
            if (c[0] != null) ((EditText) a.findViewById(R.id.bbs_title)).setText(c[0]);
            ((EditText) a.findViewById(c[0] == null ? R.id.bbs_comment : R.id.bbs_content)).setText(c[1]);
            a.findViewById(R.id.right_btn).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Idling lets any request a refused submit might have queued reach the server before the
        // counts are checked.
        Host.idle();
        assertFalse(send.isFinishing() || comment.isFinishing());
        assertEquals(1, PlankServer.threads().size());
        assertEquals(0, PlankServer.thread(tid).replies);
    }
}
