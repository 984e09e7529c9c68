/*
 * Shows a user's photo album in a three-column grid, loaded from the server through mRequest into
 * the albumInfos list that CloudAlbumAdapter renders. When the album belongs to the logged-in
 * user, the header button toggles a manage mode. The first press enters it, and the second press
 * either leaves it when nothing is checked or sends the checked album ids for batch deletion. For
 * the owner, grid position 0 opens a picture-choice sheet; the picked bitmap comes back through
 * getBundleInfo, is saved to a file, uploaded, registered with saveAlbumData and followed by a
 * reload. albumInfos is shared by every callback, and resetEverything keeps the mode flag, the
 * items' checked flags and the adapter in step.
 */
package com.zenraro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.decoration.GridItemDecoration;
import com.zenraro.dialog.PhotoViewDialogFragment;
import com.zenraro.holder.MyOnItemClickListener;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AlbumListResult;
import com.zenraro.http.rs.AlbumResult;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.model.AlbumInfo;
import com.zenraro.model.User;
import com.zenraro.recycleradapter.CloudAlbumAdapter;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.upload.ImageUploadManager;
import com.zenraro.view.dialog.SheetDialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudAlbumActivity extends BaseActivity implements MyOnItemClickListener {
    private static final String EXTRA_UID = "uid";
    private RecyclerView recyclerView;
    private CloudAlbumAdapter mAdapter;

    private TextView mRightTitleTv;
    private String uid;
    private boolean isSelf;
    private User mLoginUser;
    /**
     * Within this class pageIndex stays 0, so every getAlbums response takes the branch that
     * replaces albumInfos rather than the one that appends to it.
     */
    private int pageIndex = 0;
    /**
     * Page size sent with each album request, so one load asks for up to 100 entries.
     */
    private int offset = 100;
    private Dialog dialog = null;
    private String uploadFilePath;
    /**
     * Backing list passed to CloudAlbumAdapter; callbacks change it in place and then call
     * notifyDataSetChanged on the adapter.
     */
    private ArrayList<AlbumInfo> albumInfos = new ArrayList<>();
    private boolean hasMoreData;
    /**
     * True while the grid is in manage mode; only resetMode changes it, and resetEverything is
     * what calls resetMode.
     */
    private boolean managing = false;
    private int position;

    /**
     * Starts the album screen for the given user id, which onCreate reads back from the EXTRA_UID
     * extra.
     */
    public static void actives(Context context, String uid) {
        Intent intent = new Intent(context,
                CloudAlbumActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_album);
        // The logged-in user must be loaded before initView runs, because isSelf compares the
        // album uid against this user's uid.
        mLoginUser = Controller.getInstance(mContext).getUser();
        uid = getIntent().getStringExtra(EXTRA_UID);
        initView();
    }

    private void initView() {
        setBarTitle(R.string.photo_album);
        setBackClick();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.addItemDecoration(new GridItemDecoration(this, getResources()
                .getDrawable(R.drawable.divider_album)));

        // 先判斷是誰的相簿
        isSelf = isSelf();
        LogUtils.w("isSelf: " + isSelf);
        mRightTitleTv = (TextView) findViewById(R.id.tv_header_right);
        // Only the owner gets the manage button; this activity is its click listener, and the
        // press is handled in onClick.
        if (isSelf) {
            mRightTitleTv.setText(R.string.manage);
            mRightTitleTv.setVisibility(View.VISIBLE);
            mRightTitleTv.setOnClickListener(this);
        } else {
            mRightTitleTv.setVisibility(View.GONE);
        }
        // The wait dialog shown here is hidden at the start of the getAlbums callback, on success
        // and on failure alike.
        showWaitDialog();
        getAlbums();
    }

    private boolean isSelf() {
        // Both ids are compared as the ints StringUtils.toInt returns for them, not as strings.
        return StringUtils.toInt(uid) == StringUtils.toInt(mLoginUser.getUid());
    }

    /**
     * Loads albums for uid and refreshes the grid. The adapter is created on the first response,
     * whether or not it succeeded, so code that touches mAdapter relies on one load having
     * finished.
     */
    private void getAlbums() {
        mRequest.loadAlbumList(uid, pageIndex, offset,
                new ResultCallback<AlbumListResult>() {
                    @Override
                    public void onCallback(AlbumListResult result) {
                        hideWaitDialog();

                        if (mAdapter == null) {
                            mAdapter = new CloudAlbumAdapter(mContext, isSelf, albumInfos);
                            mAdapter.setOnItemClickListener(CloudAlbumActivity.this);
                            recyclerView.setAdapter(mAdapter);
                        }
                        if (result.isSuccess()) {
                            // An empty successful result marks the end of the data and leaves
                            // whatever albumInfos already holds in place.
                            if (result.isEmpty()) {// 没有更多的数据
                                hasMoreData = false;
                                ToastUtil.showToast(mContext, R.string.no_more_data,
                                        Toast.LENGTH_SHORT);
                            } else {
                                hasMoreData = true;
                                List<AlbumInfo> mAlbumList = result.getResult_data();
                                // A later page would be appended; page 0 clears and refills the
                                // list, which is how the reload after an upload replaces local
                                // entries with the server's list.
                                if (pageIndex > 0) {
                                    albumInfos.addAll(mAlbumList);
                                    mAdapter.notifyDataSetChanged();
                                    LogUtils.e(TAG, albumInfos.size() + "");
                                } else {
                                    albumInfos.clear();
                                    albumInfos.addAll(mAlbumList);
                                    mAdapter.notifyDataSetChanged();
                                }

                            }
                        } else {
                            // Network errors produce no toast here; any other failure shows the
                            // message from the result.
                            if (!result.isNetworkErr()) {
                                ToastUtil.showToast(mContext, result.getMsg(mContext),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
    }

    @Override
    protected boolean hasNeedCut() {
        return false;
    }

    @Override
    protected void getBundleInfo(Bitmap bitmap) {
        // The picked image is always written under the same file name in the app's external files
        // directory, so each pick overwrites the previous file.
        ImageUtils.saveBitmap(mContext.getExternalFilesDir(null),
                "user_album_.jpeg", bitmap);
        // Rebuilds the path of the file just saved; it must use the same directory and name as the
        // save call above.
        uploadFilePath = mContext.getExternalFilesDir(null) + File.separator
                + "user_album_.jpeg";
        showWaitDialog();

        ImageUploadManager imageUploadManager = new ImageUploadManager(mContext, mRequest);
        // The upload key comes from the uploader, built from uid; the same key is later passed to
        // saveAlbumData.
        String key = imageUploadManager.getVideoThumbnailMd5Key(uid);
        imageUploadManager.upload(uploadFilePath, key,
                new ImageUploadManager.UploadCallBack() {
                    // On failure only the wait dialog is dismissed, and the album list is left as
                    // it was.
                    @Override
                    public void onFail() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onComplete(String key, String imageUrl) {
                        // On success the wait dialog stays up until the saveAlbumData callback
                        // hides it.
                        saveAlbumData(key, imageUrl);
                    }
                });
    }

    /**
     * Registers an uploaded image with the server under its upload key. On success the new
     * AlbumInfo gets the returned album id and is appended, then getAlbums reloads page 0, which
     * replaces albumInfos with the server's list.
     */
    private void saveAlbumData(String key, String imageUrl) {
        final AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.setImage_url(imageUrl);

        mRequest.saveAlbumData(key, "", "", new ResultCallback<AlbumResult>() {
            @Override
            public void onCallback(AlbumResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    AlbumInfo result_data = result.getResult_data();
                    String album_id = result_data.getAlbum_id();
                    albumInfo.setAlbum_id(album_id);
                    albumInfos.add(albumInfo);
                    mAdapter.notifyDataSetChanged();
                    getAlbums();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext),
                            Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * 刪除個人相簿
     */
    private void deletePhoto(final AlbumInfo item) {
        // Deletes one album by its id; on success the item is removed from albumInfos and
        // resetEverything toggles manage mode and redraws the grid.
        showWaitDialog();
        mRequest.delUserAlbum(item.getAlbum_id(),
                new ResultCallback<SimpleResult>() {
                    @Override
                    public void onCallback(SimpleResult result) {
                        hideWaitDialog();
                        if (result.isSuccess()) {
                            albumInfos.remove(item);
                            resetEverything();
                        } else {
                            ToastUtil.showToast(mContext, result.getMsg(mContext),
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * 批次刪除個人相簿
     */
    private void deletePhotos(String ids) {
        showWaitDialog();
        // ids is the comma-separated string from buildIds, sent through the same delUserAlbum call
        // that deletePhoto uses for a single id.
        mRequest.delUserAlbum(ids, new ResultCallback<SimpleResult>() {
            @Override
            public void onCallback(SimpleResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    // Walks backwards so removals don't shift indexes still to be visited; items
                    // are chosen by their own checked flag, not by the ids that were sent.
                    for (int i = albumInfos.size() - 1; i >= 0; i--) {
                        AlbumInfo info = albumInfos.get(i);
                        if (info.checked) {
                            albumInfos.remove(info);
                        }
                    }
                    // This runs while managing, so the toggle inside resetEverything leaves manage
                    // mode and clears all checks.
                    resetEverything();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext),
                            Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void OnItemClick(View view, int position) {
        LogUtils.w("isSelf: " + isSelf);
        // For the owner, position 0 opens the picture chooser instead of a photo, so photo
        // positions are shifted down by one when indexing albumInfos; other users' grids index it
        // directly.
        if (isSelf) {
            if (position == 0) {
                SheetDialogFactory.createChoosePicDialog(mContext).show();
            } else {
                PhotoViewDialogFragment.newInstance(albumInfos, position - 1).show(getFragmentManager(), null);
            }
        } else {
            PhotoViewDialogFragment.newInstance(albumInfos, position, false).show(getFragmentManager(), null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_header_right:
                LogUtils.w(TAG, "mode:" + managing);
                if (managing) {// 当前在管理模式下
                    // Checked positions come back as strings; buildIds parses them to index
                    // albumInfos.
                    List<String> checkedPositions = mAdapter.getCheckedPositions();
                    int size = checkedPositions.size();
                    // With nothing checked, the press just leaves manage mode.
                    if (size < 1) {// 没有选中的图片
                        resetEverything();
                    } else {
                        String ids = buildIds(checkedPositions);
                        LogUtils.w(TAG, "ids:" + ids);
                        deletePhotos(ids);
                    }
                } else {// 进入管理模式
                    // Not managing yet, so resetEverything flips managing to true; the same call
                    // enters the mode here and leaves it elsewhere.
                    resetEverything();
                }
                break;

        }
    }


    /**
     * 重設模式
     */
    private void resetMode() {
        // Toggles rather than sets, so each call flips between manage and normal mode; the button
        // reads delete while managing and manage otherwise.
        managing = !managing;
        if (managing) {
            mRightTitleTv.setText(R.string.delete);
        } else {
            mRightTitleTv.setText(R.string.manage);
        }
    }

    /**
     * 用選中的位置拼出以逗號分隔的相簿 id
     */
    private String buildIds(List<String> checkedPositions) {
        // Needs at least one position, because the first is read before the loop; onClick calls
        // this only when the size is at least 1. Example: positions "2" and "0" give the id of
        // albumInfos[2], a comma, then the id of albumInfos[0].
        StringBuilder sb = new StringBuilder();
        sb.append(albumInfos.get(Integer.valueOf(checkedPositions.get(0))).getAlbum_id());
        int size = checkedPositions.size();
        for (int i = 1; i < size; i++) {
            sb.append(",").append(albumInfos.get(Integer.valueOf(checkedPositions.get(i))).getAlbum_id());
        }
        return sb.toString();
    }

    /**
     * 如果在管理模式 重設一切
     */
    @Override
    public void onBackPressed() {
        // Back first leaves manage mode, and the screen closes only when not managing.
        if (managing) {
            resetEverything();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 重設管理模式和Adapter管理模式 設置全部未選中
     */
    private void resetEverything() {
        // Order matters: resetMode flips managing first, so setManageMode below receives the new
        // state.
        resetMode();
        // 重設全部為未選中
        resetCheckState();
        // Both the items' checked flags and the adapter's own list of checked positions are
        // cleared, so the two selections agree after the toggle.
        mAdapter.clearCheckedPositions();
        mAdapter.setManageMode(managing);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 重設所有的check狀態為unchecked
     */
    private void resetCheckState() {
        for (AlbumInfo info : albumInfos) {
            info.checked = false;
        }
    }
}
