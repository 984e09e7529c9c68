/*
 * Shows a list of album photos as a full-screen swipeable dialog and offers a long-press menu to
 * save the current photo or report it. The photo list, start index and self flag travel through
 * the fragment arguments, are read in onCreate, and feed the adapter that the pager uses once the
 * dialog is built. A page listener keeps the current index, which the save and report actions use
 * to pick the photo. Saving downloads on a background thread into the public pictures folder and
 * then asks the media scanner to index the file.
 */
package com.zenraro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.adapter.PhotoViewAdapter;
import com.zenraro.event.OnItemClickListener;
import com.zenraro.model.AlbumInfo;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.ReportActivity;
import com.zenraro.view.PhotoViewPager;
import com.zenraro.view.dialog.SheetDialogFactory;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewDialogFragment extends DialogFragment implements View.OnLongClickListener{

    /**
     * Argument keys shared by newInstance and onCreate; changing one without the other leaves
     * onCreate reading nothing.
     */
    public static final String KEY_PHOTOS = "photos";
    public static final String KEY_POSITION = "position";
    public static final String KEY_SELF = "self";
    private PhotoViewPager vpPhotos;
    /**
     * Starts as the index passed in, then follows page swipes, so it always names the photo being
     * shown when save or report runs.
     */
    private int position = 0;
    private List<AlbumInfo> photosList;
    private PhotoViewAdapter adapter;
    /**
     * True hides the long-press menu, because onCreate only registers the long-click listener when
     * this is false.
     */
    private boolean isSelf = false;
    /**
     * Content type sent with a report, fixed to the photo type.
     */
    private int type = ReportActivity.TypeEnum.PHOTO.getType();


    /**
     * Wraps a single URL in a one-item list shown at index 0; the two-argument overload then sets
     * the self flag to true, so this path has no long-press menu.
     */
    public static PhotoViewDialogFragment newInstance(String url) {
        ArrayList<AlbumInfo> photos = new ArrayList<AlbumInfo>();
        AlbumInfo photo = new AlbumInfo();
        photo.setImage_url(url);
        photos.add(photo);
        return newInstance(photos, 0);
    }

    public static PhotoViewDialogFragment newInstance(ArrayList<AlbumInfo> photos, int position) {
        return newInstance(photos, position, true);
    }

    public static PhotoViewDialogFragment newInstance(ArrayList<AlbumInfo> photos, int position,
                                                      boolean isSelf) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_PHOTOS, photos);
        args.putInt(KEY_POSITION, position);
        args.putBoolean(KEY_SELF, isSelf);

        PhotoViewDialogFragment fragment = new PhotoViewDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing list is rejected at once with an exception rather than letting the adapter
        // fail later.
        photosList = bundle.getParcelableArrayList(KEY_PHOTOS);
        position = bundle.getInt(KEY_POSITION);
        if (photosList == null) {
            NullPointerException e = new NullPointerException("获取相册为空");
            throw e;
        }
        isSelf = bundle.getBoolean(KEY_SELF);

        // The adapter is built here, before onCreateDialog, so initView can attach it to the
        // pager.
        adapter = new PhotoViewAdapter(getActivity(), photosList, isSelf);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain tap on a photo closes the whole viewer.
                PhotoViewDialogFragment.this.dismiss();
            }
        });
        if (!isSelf) {
            adapter.setLongClickListener(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated and wired to the adapter before it becomes the dialog content, so
        // the start page is set before first layout.
        Dialog dialog = new Dialog(getActivity(), R.style.PhotoViewDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_photo_view, null, false);
        initView(view);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs after setContentView so the window size set here is not replaced by the content's
        // own layout params.
        setParam(dialog);
        return dialog;
    }

    private void setParam(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point p = new Point();
        // getRealSize gives the full physical screen, including areas such as the navigation bar,
        // so the dialog covers the whole display.
        getActivity().getWindowManager().getDefaultDisplay().getRealSize(p);
        lp.width = p.x;// 设置宽度
        lp.height = p.y;// 设置高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    private void initView(View view) {
        vpPhotos = (PhotoViewPager) view.findViewById(R.id.vp_photos);
        vpPhotos.setAdapter(adapter);
        // Must follow setAdapter; the pager cannot select a page before it has an adapter.
        vpPhotos.setCurrentItem(position);
        vpPhotos.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                PhotoViewDialogFragment.this.position = pos;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Built once on first long press and reused, so the menu labels and listener are fixed at that
     * time.
     */
    private Dialog longClickDialog = null;

    @Override
    public boolean onLongClick(View view) {
        showLongClickDialog();
        return true;
    }

    private void showLongClickDialog() {
        if (longClickDialog == null) {
            String item1 = getActivity().getResources().getString(R.string.save_pic);
            String item2 = getActivity().getResources().getString(R.string.report);

            longClickDialog = SheetDialogFactory.createDialog(getActivity(),
                    new String[]{item1}, new String[]{item2},
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            switch (position) {
                                case 0:// 保存图片
                                    // The viewer closes first, and the save then runs with the
                                    // photo index that was current when the item was tapped.
                                    dismiss();
                                    savePhoto(photosList.get(PhotoViewDialogFragment.this.position).getImage_url());
                                    break;
                                case 1:// 保存举报截图

                                    //截图
                                    View dv = getDialog().getWindow().getDecorView();
                                    // The screen is captured from the dialog's decor view and
                                    // saved as IMG_report.JPEG before the report screen opens.
                                    dv.setDrawingCacheEnabled(true);
                                    // Building the cache renders the dialog as it looks now, so
                                    // the saved image matches what the user is reporting.
                                    dv.buildDrawingCache();
                                    Bitmap bmp = dv.getDrawingCache();
                                    ImageUtils.saveBitmap(getActivity(), "IMG_report.JPEG", bmp);

                                    // The report takes the album id of the current photo and the
                                    // fixed photo type.
                                    ReportActivity.active(getActivity(), photosList.get(PhotoViewDialogFragment.this.position).getAlbum_id(), type);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

        }
        longClickDialog.show();
    }

    private void savePhoto(final String imageUrl) {
        // The activity is captured once here so the background task does not call the fragment
        // after it has been dismissed.
        final Activity activity = getActivity();
        new Thread(new Runnable(){

            @Override
            public void run() {
                String imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .getPath()+"/"+activity.getPackageName();
                // The file name is derived from the URL's hash, so saving the same URL twice gives
                // the same name in the same folder.
                String imageName = new HashCodeFileNameGenerator().generate(imageUrl)+".jpeg";
                String filePath = ImageUtils.saveBitmap(new File(imageDir), imageName, imageUrl);
                // An empty path means the save did not produce a file, and then neither the scan
                // nor the success toast happens.
                if (!StringUtils.isEmpty(filePath)) {
                    // 最后通知图库更新
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(filePath));
                    intent.setData(uri);
                    // The scan broadcast makes the new file show up in the gallery without waiting
                    // for a full media rescan.
                    activity.sendBroadcast(intent);

                    ToastUtil.showToast(activity, "保存成功", Toast.LENGTH_SHORT);
                }
            }
        }).start();





    }

}
