/*
 * Shows a three-item rating dialog. The first item opens the app-store page for this package, the
 * second opens the Umeng feedback screen, and the third only closes the dialog. The passed context
 * serves the dialog, the store intent, the toast and the feedback agent.
 */
package cn.bratania.sports.plank.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.bratania.sports.plank.R;

import com.umeng.fb.FeedbackAgent;

public class DialogHelper {

    public static void showGradeDialog(final Context context) {
        new AlertDialog.Builder(context).setTitle("我要评分")
                .setIcon(R.drawable.ic_launcher)
                .setItems(new String[]{"喜欢，五分好评", "不好，我要吐槽", "不再提醒"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // NEW_TASK lets the intent start even when the context is not an
                            // activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(context, "手机没有应用市场，没办法给好评。", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            FeedbackAgent agent = new FeedbackAgent(context);
                            agent.sync();
                            agent.startFeedbackActivity();
                            break;
                        case 2:
                            break;

                        default:
                            break;
                        }

                    }
                }).show();
    }
}
