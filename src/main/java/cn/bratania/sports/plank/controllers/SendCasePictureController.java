/*
 * Manages a grid of attached pictures: it binds an adapter over a list of picture records, offers
 * a dialog to take a photo or pick one from the gallery, and saves the chosen image to external
 * storage before adding it to the list. Tapping the grid's last cell opens the dialog, and each
 * choice starts an activity for a result with one of the request codes here. A picked image's URI
 * can then go to startPhotoZoom, or a result intent carrying a data bitmap to updatePicture. Both
 * save a JPEG through SaveImageTask and refresh the grid only on success.
 */
package cn.bratania.sports.plank.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.adapter.PicInfoAdapter;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.model.PictureInfo;
import cn.bratania.sports.plank.utils.MiniBitmap;
import cn.bratania.sports.plank.utils.StringUtil;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SendCasePictureController extends BaseController {
    public static final int REQUEST_CODE_PHOTO_SELECT = 2;
    public static final int REQUEST_CODE_PHOTO_ZOOM = 3;
    /**
     * Request codes given to startActivityForResult so camera and gallery results can be told
     * apart.
     */
    public static final int REQUEST_CODE_PHOTO_GRAPH = 1;
    /**
     * Passed to the adapter at construction; the save callbacks append here and then notify the
     * adapter.
     */
    public List<PictureInfo> mPicInfos;
    private PicInfoAdapter mPicAdapter;
    private GridView mGvPicture;
    /**
     * Built on the first showPic call and reused afterwards.
     */
    private Dialog mDialog;
    /**
     * Set each time the camera option is chosen; the capture writes its image to this file.
     */
    public File file;

    public SendCasePictureController(Context context, View view) {
        super(context, view);
        // Runs after the superclass constructor, so the inherited mContext and mView are already
        // set.
        init();
    }

    private void init() {
        mPicInfos = new LinkedList<PictureInfo>();
        mPicAdapter = new PicInfoAdapter(mContext, mPicInfos);
        // Without a view, the list and adapter still exist but no grid is wired, and mGvPicture
        // stays null.
        if (mView == null) {
            LogUtils.d("mView is null");
            return;
        }
        mGvPicture = (GridView) mView.findViewById(R.id.pic_gv);
        mGvPicture.setAdapter(mPicAdapter);
        mGvPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The last grid cell opens the picture picker
                if (position == mPicAdapter.getCount() - 1) {
                    showPic();
                }
            }
        });
    }

    public void setNumColumns(int colNum) {
        // Needs init to have found a view; otherwise mGvPicture is null.
        mGvPicture.setNumColumns(colNum);
    }


    @SuppressLint("InflateParams")
    public void showPic() {
        // The view and click handlers are made once; later calls only show the same dialog again.
        if (mDialog == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_pic_select, null);
            v.findViewById(R.id.photo_graph).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Both handlers cancel the dialog first, so it is closed before the
                            // other activity opens.
                            mDialog.cancel();
                            // A millisecond timestamp keeps names distinct between captures.
                            String fileName = System.currentTimeMillis() + ".jpg";
                            String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + fileName;
                            file = new File(path);
                            // The camera writes to this path, so the Camera folder must exist
                            // first.
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            // mContext must be an Activity, since it is cast to one to start the
                            // capture.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT the camera writes the full image to the file, and
                            // the result intent may carry no data bitmap.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_PHOTO_GRAPH);

                        }
                    });
            v.findViewById(R.id.photo_select).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            mDialog.cancel();
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            // Accepts any image type; the picked image comes back as a URI, the
                            // kind startPhotoZoom takes.
                            intent.setType("image/*");
                            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_PHOTO_SELECT);
                        }
                    });
            mDialog = new Dialog(mContext);
            // Android requires window features to be requested before the content view is set.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(v);
        }
        mDialog.show();
    }

    public void startPhotoZoom(Uri uri) {
        // Timestamp plus StringUtil.getRandom(4); the file goes in a dentist directory, which
        // SaveImageTask creates if missing.
        final String fileName = System.currentTimeMillis() + StringUtil.getRandom(4) + ".jpg";
        final String path = Environment.getExternalStorageDirectory() + "/dentist/" + fileName;
        ContentResolver contentResolver = mContext.getContentResolver();
        Bitmap bmp = null;
        try {
            // If the image can't be read, the method returns without saving or adding anything.
            bmp = MediaStore.Images.Media.getBitmap(contentResolver, uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The saved file is the result of MiniBitmap.cutBitmap with 300, not the original bitmap.
        bmp = MiniBitmap.cutBitmap(bmp, 300);
        // The listener runs on the UI thread, so it can change the list and adapter; path is final
        // so the listener can capture it.
        SaveImageTask saveImageTask = new SaveImageTask(bmp, path, new OnTaskListener() {
            @Override
            public void success(Object object) {
                PictureInfo picInfo = new PictureInfo();
                picInfo.setFile(path);
                // Added only after the write succeeds, so each grid entry points at a file that
                // exists.
                mPicInfos.add(picInfo);
                mPicAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(Object object) {
            }
        });
        // Runs asynchronously; this method returns before the file is saved.
        saveImageTask.execute();
    }

    public void updatePicture(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras nothing is saved, and the grid does not change.
        if (extras != null) {
            final String fileName = System.currentTimeMillis() + StringUtil.getRandom(4) + ".jpg";
            final String path = Environment.getExternalStorageDirectory() + "/dentist/" + fileName;
            // If there is no data bitmap, SaveImageTask returns 1, error runs, and the list stays
            // unchanged.
            Bitmap photo = extras.getParcelable("data");
            SaveImageTask saveImageTask = new SaveImageTask(photo, path, new OnTaskListener() {
                @Override
                public void success(Object object) {
                    PictureInfo picInfo = new PictureInfo();
                    picInfo.setFile(path);
                    mPicInfos.add(picInfo);
                    mPicAdapter.notifyDataSetChanged();
                }

                @Override
                public void error(Object object) {
                }
            });
            saveImageTask.execute();
        }
    }
}
