/*
 * Shows one image full-screen in a zoomable PhotoView, closing on any tap and offering a save or
 * report sheet on long press. The constructor stores the report id and image URL, then builds the
 * view, so both are set before the image loads. A long press lazily builds one sheet dialog and
 * reuses it. Saving runs on a background thread and, when the file is written, asks the media
 * scanner to index it. Reporting captures the screen, opens the report screen for the stored id
 * and closes this dialog.
 */
package com.zenraro.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenraro.R;
import com.zenraro.event.OnItemClickListener;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.ReportActivity;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

class SinglePhotoDialog extends BaseDialog implements OnLongClickListener{
    private String mReportId;
    private String mImgUrl;
    private PhotoView avatar;
    private Dialog dialog = null;

    public SinglePhotoDialog(Context context, String reportId, String url) {
        super(context, R.style.PhotoViewDialogStyle);
        // Lets a touch outside the dialog window cancel it, on top of the tap handlers below.
        setCanceledOnTouchOutside(true);
        mReportId = reportId;
        mImgUrl = url;
        // Must run after both fields are set, because initView reads mImgUrl for the image load.
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_hd_avatar, null, false);
        avatar = (PhotoView) view.findViewById(R.id.hd_avatar_iv);
        // The same default icon shows while loading and after a failed load, so a broken URL still
        // leaves a visible image.
        Glide.with(mContext).load(mImgUrl)
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default).into(avatar);
        // A tap on the drawn image closes the dialog.
        avatar.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                SinglePhotoDialog.this.dismiss();
            }
        });
        // A tap in the view but outside the drawn image also closes it, so any tap dismisses.
        avatar.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                SinglePhotoDialog.this.dismiss();
            }
        });
        // The dialog itself handles long press, through onLongClick below.
        avatar.setOnLongClickListener(this);

        setContentView(view);
    }

    private void showLongClickDialog(){
        // The sheet is built once and kept in the dialog field, so each later long press shows the
        // same instance.
        if (dialog==null){
            String save = mContext.getResources().getString(R.string.save_pic);
            String report = mContext.getResources().getString(R.string.report) ;
            dialog = SheetDialogFactory.createDialog(mContext, new String[]{save}, new String[]{report}, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Position 0 is the save entry and 1 the report entry, in the order the two
                    // string arrays go to SheetDialogFactory.
                    switch(position){
                        case 0:
                            savePhoto(mImgUrl);
                            break;
                        case 1:
                            // The cast needs mContext to be an Activity; any other Context throws
                            // ClassCastException here.
                            ImageUtils.clipScreen((Activity) mContext,"IMG_report.JPEG");
                            ReportActivity.active(mContext,mReportId, ReportActivity.TypeEnum.USER.getType());
                            SinglePhotoDialog.this.dismiss();
                            break;
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * 保存照片到本地文件
     * @param imageUrl 图片的地址
     */
    private void savePhoto(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Files go under the public Pictures directory in a folder named after the
                // package.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"/"+mContext.getPackageName();
                // The name comes from a hash of the URL, so saving the same URL again reuses the
                // same file name.
                String fileName =  new HashCodeFileNameGenerator().generate(imageUrl)+".jpeg";
                String savedPath = ImageUtils.saveBitmap(new File(path), fileName, imageUrl);

                // An empty or null result from saveBitmap means nothing was written, so no scan
                // and no toast follow.
                if (!StringUtils.isEmpty(savedPath)){
                    //通知系统相册刷新
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.parse(savedPath);
                    intent.setData(uri);
                    mContext.sendBroadcast(intent);

                    ToastUtil.showToast(mContext, "保存成功", Toast.LENGTH_SHORT);
                }
            }
        }).start();
    }

    @Override
    public boolean onLongClick(View v) {
        // With no image URL the sheet is never offered.
        if (mImgUrl!=null)
        showLongClickDialog();
        // Returning false reports the long press as not consumed.
        return false;
    }
}
