/*
 * Lists a user's favourites in three row layouts, chosen by each Fav's type item: text posts or
 * activities, posts with up to three images, and voice posts. Text runs through ExpressionParser
 * and is rendered as HTML with its image getter, and dates come from modifyTime in seconds. A
 * voice row plays a local .amr file from the sound directory. If that file is missing, a
 * background task downloads it and then clicks the row again to start playback. The MediaPlayer,
 * the animation and the last animated ImageView are fields shared by all rows, so one clip plays
 * and animates at a time.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.UserFavListActivity;
import com.gallalix.activity.UserInfoActivity2;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.Img;
import com.gallalix.model.MessageModel;
import com.gallalix.parser.ExpressionParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.Utils;
import com.gallalix.vo.Fav;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GetUserFavListAdapter extends BaseAdapter implements  GlobalConstant{
    private ArrayList<Fav> all;
    /**
     * The constructor casts the given Context, so the adapter works only inside a
     * UserFavListActivity; any other context throws ClassCastException.
     */
    private UserFavListActivity context;
    private LayoutInflater inflater;
    private ExpressionParser expressionParser ;

    SimpleDateFormat sdf;
    String date;
    String dateToday;
    String dateYestoday;
    /**
     * mediaPlayer, adPlay and iv belong to the clip now playing; starting another clip releases
     * the player and resets iv to the still drawable.
     */
    private MediaPlayer mediaPlayer;
    private AnimationDrawable adPlay;
    private ImageView iv;
    /**
     * Set on each voice click to the expected file for that row's file id, and reset to null when
     * the file lies outside the sound directory.
     */
    private File recordFile;
    /**
     * These values must match Fav.getTypeItem() and stay below getViewTypeCount(); otherwise
     * ListView recycling breaks and getView returns convertView unfilled.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMG = 1;
    public static final int TYPE_SOUND = 2;

    public GetUserFavListAdapter(ArrayList<Fav> all, Context context) {
        this.all = all;
        this.context = (UserFavListActivity) context;
        inflater = LayoutInflater.from(context);
        this.expressionParser = new ExpressionParser(context, null);
    }

    /**
     * Swaps in the new list reference and redraws; the list is not copied, so later changes by the
     * caller appear on the next redraw.
     */
    public void Update(ArrayList<Fav> all){
        this.all = all;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return all.size();
    }

    @Override
    public Fav getItem(int position) {
        return all.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
    @Override
    public int getItemViewType(int position) {
        Fav f = getItem(position);
        return f.getTypeItem();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every branch inflates a new view and discards convertView; an unknown type falls through
        // the switch and returns whatever convertView was passed in, possibly null.
        int type = getItemViewType(position);
        Fav f = getItem(position);
        // Unboxed in the text branch, so a null flag throws there.
        Boolean isActivty = f.getIsActivty();
        switch (type){
            case TYPE_TEXT:
                convertView = inflater.inflate(R.layout.activity_getuser_favlist_item,null);

                TextView tvDate = (TextView)convertView.findViewById(R.id.tvTime);
                ImageView ivImg = (ImageView)convertView.findViewById(R.id.ivHeadimg);
                TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTopic);
                TextView tvContext = (TextView)convertView.findViewById(R.id.tvDescription);
                TextView tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);

                // Activities show a title and prefix their content with a label, while plain posts
                // hide the title and show only the circle content.
                if (isActivty){
                    tvTitle.setText("主题： "+f.getActivityTitle());
                    tvTitle.setVisibility(View.VISIBLE);


                    // Spaces are turned into codes first, then msgConvert rewrites the text as
                    // HTML, which Html.fromHtml renders while fetching inline images through the
                    // parser's image getter.
                    String contentString = expressionParser.msgConvert(expressionParser
                            .replaceSpaceToCode(f.getActivityContent()));
                    tvContext.setText(Html.fromHtml("活动简介：" + contentString, expressionParser
                            .getImageGetter(), null));
                }else{
                    tvTitle.setVisibility(View.GONE);
                    String contentString = expressionParser.msgConvert(expressionParser
                            .replaceSpaceToCode(f.getCircleContent()));
                    tvContext.setText(Html.fromHtml(contentString, expressionParser
                            .getImageGetter(), null));
                }
                
                tvUserName.setText(f.getUserName());
                // modifyTime must be a numeric string of seconds, which getDate turns into
                // milliseconds.
                tvDate.setText(getDate(Long.parseLong(f.getModifyTime())));
                ImageLoader.getInstance().displayImage(f.getHeadImg(), ivImg);

                // The whole Fav is kept on the avatar so the listener reads the right user id for
                // this row.
                ivImg.setTag(f);
                ivImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Fav fav = (Fav) v.getTag();
                        Intent intent = new Intent(context, UserInfoActivity2.class);
                        intent.putExtra("targetUserId", fav.getUserId());
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_IMG:
                convertView = inflater.inflate(R.layout.activity_getuser_favlist_img_item,null);

                TextView tvDate01 = (TextView)convertView.findViewById(R.id.tvTime);
                ImageView ivImg01 = (ImageView)convertView.findViewById(R.id.ivHeadimg);
                TextView tvUserName01 = (TextView) convertView.findViewById(R.id.tvUserName);

                ImageView iv01 =(ImageView)convertView.findViewById(R.id.iv01);
                ImageView iv02 =(ImageView)convertView.findViewById(R.id.iv02);
                ImageView iv03 =(ImageView)convertView.findViewById(R.id.iv03);
                tvUserName01.setText(f.getUserName());
                tvDate01.setText(getDate(Long.parseLong(f.getModifyTime())));
                ImageLoader.getInstance().displayImage(f.getHeadImg(), ivImg01);

                ivImg01.setTag(f);
                ivImg01.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Fav fav = (Fav) v.getTag();
                        Intent intent = new Intent(context, UserInfoActivity2.class);
                        intent.putExtra("targetUserId", fav.getUserId());
                        context.startActivity(intent);
                    }
                });
                // Up to three thumbnails are shown in list order; extra images are skipped, and
                // with fewer images the unused slots keep the layout's default.
                for (int i = 0; i < f.getImgList().size(); i++) {
                    if(i == 0) {
                        ImageLoader.getInstance().displayImage(((Img) f.getImgList().get(0)).getThumbUrl(), iv01);
                    }else if(i == 1) {
                        ImageLoader.getInstance().displayImage(((Img) f.getImgList().get(1)).getThumbUrl(), iv02);
                    }else if(i == 2) {
                        ImageLoader.getInstance().displayImage(((Img) f.getImgList().get(2)).getThumbUrl(), iv03);
                    }
                }
                break;
            case TYPE_SOUND:
                convertView = inflater.inflate(R.layout.activity_getuser_favlist_sound_item,null);

                TextView tvDate02 = (TextView)convertView.findViewById(R.id.tvTime);
                ImageView ivImg02 = (ImageView)convertView.findViewById(R.id.ivHeadimg);
                LinearLayout llCircleRecord = (LinearLayout)convertView.findViewById(R.id.llCircleRecord);
                TextView tvCircleRecordTime = (TextView)convertView.findViewById(R.id.tvCircleRecordTime);
                TextView tvUserName02  = (TextView)convertView.findViewById(R.id.tvUserName);

                
                tvUserName02.setText(f.getUserName());
                tvDate02.setText(getDate(Long.parseLong(f.getModifyTime())));
                ImageLoader.getInstance().displayImage(f.getHeadImg(), ivImg02);
                String soundInfo = f.getSoundInfo();
                
                // Without sound info the row gets no tag and no duration text, so a click on it
                // does nothing.
                if(soundInfo != null && ! soundInfo.equals("")){
                    // Utils.decode yields the clip length, shown with an s suffix, and the file id
                    // used for the local name and the download.
                    MessageModel messageModel = Utils.decode(soundInfo);
                    tvCircleRecordTime.setText(messageModel.getTime()+"s");
                    llCircleRecord.setTag(messageModel);
                }
                

                llCircleRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        MessageModel messageModel = (MessageModel)v.getTag();
                        if (messageModel == null) {
                            return;
                        }

                        // The local name is built from the file id, e.g. file id 42 gives
                        // soundMessage42.amr inside the sound directory.
                        recordFile = new File(Utils.getSoundDir(context), "soundMessage" + messageModel.getFileId() + ".amr");
                        // Refuses any name whose canonical parent is not the sound directory, e.g.
                        // a file id containing "../" that resolves elsewhere; the row then shows
                        // the failure toast and starts no download.
                        if (!isInSoundDir(recordFile)) {
                            recordFile = null;
                            CommUtil.showToastMessage(context, "语音下载失败");
                            return;
                        }

                        if (!recordFile.exists()) {
                            // playback starts again once the background download finishes
                            new DownLoadSoundAsyn(recordFile, v).execute(messageModel.getFileId());
                            return;
                        }
                        if (recordFile != null && recordFile.exists()) {

                            // Resets the row that was animating before, so only the new row shows
                            // the running animation.
                            if (iv != null) {
                                iv.setBackgroundDrawable(context.getResources().getDrawable(
                                        R.drawable.animal_voic));
                            }

                            ImageView ivAnimation = (ImageView) v.findViewById(R.id.ivAnimation);
                            try {
                                // Releasing the previous player stops any clip still playing
                                // before the new one begins.
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                iv = ivAnimation;
                                // The ivAnimation background in the layout must be an
                                // AnimationDrawable; otherwise this cast throws, the catch below
                                // takes it, and nothing plays.
                                adPlay = (AnimationDrawable) ivAnimation.getBackground();
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(recordFile.getAbsolutePath());
                                // prepare() blocks the UI thread until the local file is ready;
                                // any error from the data source or prepare lands in the catch and
                                // is only printed.
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                adPlay.start();

                                mediaPlayer
                                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                // When the clip ends, the animation stops and the
                                                // view goes back to the still voice drawable.
                                                adPlay.stop();
                                                ivAnimation.setBackgroundDrawable(context
                                                        .getResources().getDrawable(
                                                                R.drawable.animal_voic));
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            CommUtil.showToastMessage(context, "语音下载失败");
                        }
                    }
                });

                break;
        }

        return convertView;
    }



    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved before
     * the check; an IOException counts as outside.
     */
    private boolean isInSoundDir(File file) {
        try {
            File dir = new File(Utils.getSoundDir(context), ".").getCanonicalFile();
            File parent = file.getCanonicalFile().getParentFile();
            return dir.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds one yyyy-MM-dd formatter on first use, with the default locale and time zone. It
     * multiplies seconds by 1000 because Date takes milliseconds and also keeps the result in the
     * field date.
     */
    private String getDate(long dateLong){
        if(sdf == null){
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        date = sdf.format(new Date(dateLong*1000));

        return date;
    }
    /**
     * Downloads one voice file to the given target and, on success, clicks the view that asked for
     * it, so that view's listener finds the file and plays it.
     */
    private class DownLoadSoundAsyn extends AsyncTask<String, Integer, Boolean>{
        private final File targetFile;
        private final View targetView;

        DownLoadSoundAsyn(File targetFile, View targetView) {
            this.targetFile = targetFile;
            this.targetView = targetView;
        }

        @Override
        protected Boolean doInBackground(String... data) {
            // Only the first argument, the file id, is read.
            String fileId = data[0];
            String url2 = "http://mobile.example:8081/automobile/1.2/downloadSpeechFile?channel=\u6a59\u4fe1\u5b89\u5353\u4e3b\u9875&channelInt=100000&clientVersion=000100&";
            url2 += "request=downloadSpeechFile";
            // The request carries the current token and user id from Engine, the file id and the
            // device model.
            url2 += "&token=" + Engine.getInstance().getToken(context);
            url2 += "&useType=1";
            url2 += "&userId=" + Engine.getInstance().getUserId(context);
            url2 += "&fileId=" + fileId;
            url2 += "&lan=0&lon=0";
            url2 += "&msgId=0";
            url2 += "&phoneType=" + Build.MODEL;
            // Spaces, such as those in many device model names, are the only characters encoded;
            // other parameter values are sent as they are.
            url2 = url2.replace(" ", "%20");

            // Runs on the worker thread, and the Boolean from Utils.downLoadFile decides success
            // in onPostExecute.
            return Utils.downLoadFile(url2, context, targetFile);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success needs both a TRUE result and the file on disk; a null or FALSE result shows
            // the failure toast.
            if (Boolean.TRUE.equals(result) && targetFile.exists()) {
                targetView.performClick();
            } else {
                CommUtil.showToastMessage(context, "语音下载失败");
            }
        }
    }

    class ViewHoldText {
        private ImageView ivImg;
        private TextView tvContext;
        private TextView tvDate;
        private TextView tvTitle;
        private TextView tvUserName;
    }
}
