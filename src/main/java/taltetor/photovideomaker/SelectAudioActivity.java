/*
 * Builds a slide video from the prepared input images with ffmpeg, plays it, lets the user lay a
 * song and an overlay frame over it, and then saves the result under a chosen name before opening
 * the preview screen. onCreate builds the views and then starts the first ffmpeg job. Every job
 * goes through execFFmpegBinary, whose callbacks switch on a job key to run the next step: the
 * merged audio loop leads to adding audio, the slide job leads to playback, and the frame job
 * leads to the preview. The fields outputSlideVideo, outputAudioVideo, audioMergePath and
 * frameCurrentPath, together with the flags isAddAudioVideo and isFrameVideo, are shared by all
 * these steps. At save time they decide which file is copied or framed.
 */
package taltetor.photovideomaker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import taltetor.photovideomaker.asyncloader.IDoBackGround;
import taltetor.photovideomaker.entity.SongDetail;
import taltetor.photovideomaker.music.MediaController;
import taltetor.photovideomaker.music.MusicActivity;
import taltetor.photovideomaker.system.Config;
import taltetor.photovideomaker.ui.adapter.VideoThemeAdapter;
import taltetor.photovideomaker.util.AdsUtility;
import taltetor.photovideomaker.util.BitmapUtil;
import taltetor.photovideomaker.util.Constant;
import taltetor.photovideomaker.util.FFmpegCmdUtil;
import taltetor.photovideomaker.util.FileUtil;
import taltetor.photovideomaker.util.Logger;
import taltetor.photovideomaker.videoplayer.UniversalMediaController;
import taltetor.photovideomaker.videoplayer.UniversalVideoView;

/**
 * One onClick method handles every clickable view registered here, dispatching on the view id.
 */
public class SelectAudioActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SelectAudioActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * These keys tell the shared ffmpeg callbacks which job finished, so each job can pick its own
     * messages and follow-up step.
     */
    private static final int KEY_CMD_MERGE_FILE = 110;
    private static final int KEY_CMD_CREATE_SLIDE_VIDEO = 111;
    private static final int KEY_CMD_ADD_AUDIO_VIDEO = 112;
    private static final int KEY_CMD_ADD_FRAME_VIDEO = 113;
    FFmpeg ffmpeg;
    /**
     * Request code for the music picker; onActivityResult only acts on results that carry this
     * code.
     */
    public static final int REQUEST_CODE_AUDIO = 3;
    UniversalVideoView videoView;
    private ViewFlipper mViewFlipperEditor;
    /**
     * Drawable ids for the two picker strips. Index 0 is the "none" icon, which clears the overlay
     * instead of loading a frame.
     */
    int[] iconThemelist, iconEffectlist;
    RecyclerView recyclerViewTheme, recyclerViewEffect;
    /**
     * One fixed file that is overwritten by each frame or effect the user picks; it is set in
     * iniUI before either strip can fire.
     */
    String filePathSave;
    ImageView mBorderImage;
    public static final int TAB_SIZE = 3;
    private View[] viewMenuBottomList;
    ImageView imageBack, imageDone;
    /**
     * Slide video without audio, written by createVideoByFrame; it is the fallback source whenever
     * no audio has been added.
     */
    private String outputSlideVideo = null;
    private String mainPath;
    /**
     * True only after the add-audio job has succeeded and its output exists; at save time it
     * selects outputAudioVideo over outputSlideVideo.
     */
    private boolean isAddAudioVideo = false;
    /**
     * Size value passed to both slide-video commands in FFmpegCmdUtil.
     */
    public int sizeVideo = 720;
    /**
     * Set by either picker strip: true for any index above 0. At save time it chooses the ffmpeg
     * border job over a plain file copy.
     */
    private boolean isFrameVideo = false;
    /**
     * Path returned by saveBitmapToLocalPNG for the latest loaded frame bitmap; it stays empty
     * until a bitmap has finished loading.
     */
    private String frameCurrentPath = "";
    Button btnDeleteMusic, btnMusicChange;
    /**
     * Output of the audio-loop merge; it is consumed by the add-audio step and deleted once that
     * step succeeds.
     */
    private String audioMergePath = null;
    TextView txt_playesongname;
    TextView txt_songartistname;
    ImageView img_bottom_slideone;
    private String outputAudioVideo;
    /**
     * Length of the slide video in milliseconds, as read from the file's metadata. It stays 0
     * until the slide job succeeds, and onActivityResult compares song length against it.
     */
    private long durationSlideVideo = 0;
    /**
     * Final framed video in the user's video folder; it is set before the frame job runs and
     * opened by its success callback.
     */
    private String outputVideoMain;
    LinearLayout linearAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Config.init runs before the layout is built; iniUI later reads Config.SCREENWIDTH from
        // it.
        Config.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker_main);

        AdsUtility.InterstitialAdmob(this);
        linearAds = findViewById(R.id.linearAds);
        // The banner container is only shown and filled when the device is online.
        if(Constant.isOnline(this)){
            linearAds.setVisibility(View.VISIBLE);
            AdsUtility.admobBannerCall(this, linearAds);
        }

        // Setup runs in this order because iniUI finds the recycler views, overlay image and
        // progress dialog that the later init methods and the ffmpeg callbacks use. The
        // unsupported-device dialog does not stop the rest of onCreate.
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFFMpegBinary();
        iniUI();

        initThemeUI();

        initEffectUI();

        initMusicBarView();

        // Starts the first ffmpeg job. Its success callback starts playback and records
        // durationSlideVideo.
        createVideoByFrame();
    }

    /**
     * Fills the effect strip. Picking an item above 0 has Glide load that drawable as a bitmap in
     * the background. When the bitmap arrives it is shown over the video and written to
     * filePathSave. The theme strip uses the same overlay view, the same path and the same flag,
     * so the latest pick from either strip decides the frame.
     */
    private void initEffectUI() {

        iconEffectlist = new int[]{
                R.drawable.icon_none,
                R.drawable.effect_theme1,
                R.drawable.effect_theme2,
                R.drawable.effect_theme3,
                R.drawable.effect_theme4,
                R.drawable.effect_theme5,
                R.drawable.effect_theme6,
                R.drawable.effect_theme7,
                R.drawable.effect_theme8,
                R.drawable.effect_theme9,
                R.drawable.effect_theme10,
                R.drawable.effect_theme11,
                R.drawable.effect_theme12,
                R.drawable.effect_theme13,
                R.drawable.effect_theme14,
                R.drawable.effect_theme15,
                R.drawable.effect_theme16,
                R.drawable.effect_theme17,
                R.drawable.effect_theme18,
                R.drawable.effect_theme19,
                R.drawable.effect_theme20,
                R.drawable.effect_theme21,
                R.drawable.effect_theme22,
                R.drawable.effect_theme23,
                R.drawable.effect_theme24,
                R.drawable.effect_theme25,
                R.drawable.effect_theme26,
                R.drawable.effect_theme27,
                R.drawable.effect_theme28,
                R.drawable.effect_theme29,
                R.drawable.effect_theme30,
                R.drawable.effect_theme31,
                R.drawable.effect_theme32,
                R.drawable.effect_theme33,
                R.drawable.effect_theme34,
                R.drawable.effect_theme35,
                R.drawable.effect_theme36,
                R.drawable.effect_theme37,
                R.drawable.effect_theme38,
                R.drawable.effect_theme39,
                R.drawable.effect_theme40,
                R.drawable.effect_theme41,
                R.drawable.effect_theme42,
                R.drawable.effect_theme43,
                R.drawable.effect_theme44
        };

        // Horizontal strip, so the icons scroll sideways under the video.
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(this);
        mLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Highlight colours handed to the adapter for the selected and unselected icons.
        int mSelectedColor = getResources().getColor(R.color.bottomstripup);
        int mColorUnselected = getResources().getColor(R.color.colorPrimaryDark);


        VideoThemeAdapter videoThemeAdapter2 = new VideoThemeAdapter(this, iconEffectlist, new VideoThemeAdapter.CurrentCollageIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {

                Logger.d(TAG, "---- filter >> index: " + index);

                // Any index above 0 is a real effect. Index 0 is the "none" entry.
                if (index > 0) {

                    Glide.with(SelectAudioActivity.this)
                            .asBitmap()
                            .load(iconEffectlist[index])
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                    mBorderImage.setImageBitmap(resource);
                                    // The saved bitmap path is what createFrameToVideo later
                                    // passes to the border command.
                                    frameCurrentPath = BitmapUtil.saveBitmapToLocalPNG(filePathSave, resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                    // The flag is set as soon as the item is picked. The overlay and the saved
                    // file follow only when Glide delivers the bitmap.
                    isFrameVideo = true;

                } else if (index == 0) {
                    // A transparent resource hides the overlay without removing the view.
                    mBorderImage.setImageResource(android.R.color.transparent);
                    isFrameVideo = false;

                }

            }
        }, mSelectedColor, mColorUnselected, true);

        recyclerViewEffect.setLayoutManager(mLayoutManager2);
        recyclerViewEffect.setAdapter(videoThemeAdapter2);
        recyclerViewEffect.setItemAnimator(new DefaultItemAnimator());


    }

    /**
     * Fills the theme strip with 30 frames plus the "none" entry. It works the same way as the
     * effect strip and writes to the same overlay, file path and flag.
     */
    private void initThemeUI() {

        iconThemelist = new int[]{
                R.drawable.icon_none,
                R.drawable.theme_frame01,
                R.drawable.theme_frame02,
                R.drawable.theme_frame03,
                R.drawable.theme_frame04,
                R.drawable.theme_frame05,
                R.drawable.theme_frame06,
                R.drawable.theme_frame07,
                R.drawable.theme_frame08,
                R.drawable.theme_frame09,
                R.drawable.theme_frame10,
                R.drawable.theme_frame11,
                R.drawable.theme_frame12,
                R.drawable.theme_frame13,
                R.drawable.theme_frame14,
                R.drawable.theme_frame15,
                R.drawable.theme_frame16,
                R.drawable.theme_frame17,
                R.drawable.theme_frame18,
                R.drawable.theme_frame19,
                R.drawable.theme_frame20,
                R.drawable.theme_frame21,
                R.drawable.theme_frame22,
                R.drawable.theme_frame23,
                R.drawable.theme_frame24,
                R.drawable.theme_frame25,
                R.drawable.theme_frame26,
                R.drawable.theme_frame27,
                R.drawable.theme_frame28,
                R.drawable.theme_frame29,
                R.drawable.theme_frame30
        };

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        int mSelectedColor = getResources().getColor(R.color.bottomstripup);
        int mColorUnselected = getResources().getColor(R.color.colorPrimaryDark);

        VideoThemeAdapter videoThemeAdapter = new VideoThemeAdapter(this, iconThemelist, new VideoThemeAdapter.CurrentCollageIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {

                Logger.d(TAG, "---- filter >> index: " + index);

                // Index 0 clears the frame. Every other index loads the matching theme frame
                // bitmap.
                if (index > 0) {

                    Glide.with(SelectAudioActivity.this)
                            .asBitmap()
                            .load(iconThemelist[index])
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                    mBorderImage.setImageBitmap(resource);
                                    // This overwrites the same file an effect pick would write to,
                                    // so only one frame is ever applied.
                                    frameCurrentPath = BitmapUtil.saveBitmapToLocalPNG(filePathSave, resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                    isFrameVideo = true;

                } else if (index == 0) {
                    mBorderImage.setImageResource(android.R.color.transparent);
                    isFrameVideo = false;

                }

            }
        }, mSelectedColor, mColorUnselected, true);

        recyclerViewTheme.setLayoutManager(mLayoutManager);
        recyclerViewTheme.setAdapter(videoThemeAdapter);
        recyclerViewTheme.setItemAnimator(new DefaultItemAnimator());


    }


    /**
     * Playback position saved by onPause, and only while the video is playing. onResume seeks back
     * and restarts only when the saved value is above 0.
     */
    private int mSeekPosition;

    // when resume play video

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a resume before the view has been bound.
        if (videoView != null && mSeekPosition > 0) {
            videoView.seekTo(mSeekPosition);
            videoView.start();
        }
    }

    private void loadFFMpegBinary() {
        // This method only checks that the device is supported; when it is not, the user is shown
        // a dialog that closes the screen.
        if (!ffmpeg.isSupported()) {
            showUnsupportedExceptionDialog();
        }
    }

    private void showUnsupportedExceptionDialog() {
        // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelectAudioActivity.this.finish();
                    }
                })
                .create()
                .show();

    }


    /**
     * Function to initialize the view
     */
    public void iniUI() {


        // One non-cancelable progress dialog is shared by every ffmpeg job and by the
        // merge-then-add-audio chain.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(null);

        recyclerViewTheme = findViewById(R.id.recyclerViewTheme);
        recyclerViewEffect = findViewById(R.id.recyclerViewEffect);

        mBorderImage = findViewById(R.id.iv_video_border);
        imageBack = findViewById(R.id.imageBack);
        imageDone = findViewById(R.id.imageDone);

        // The player container's height is set to Config.SCREENWIDTH by changing its existing
        // layout params.
        View relativeView = findViewById(R.id.rlVideoView);
        ViewGroup.LayoutParams params = relativeView.getLayoutParams();
        params.height = Config.SCREENWIDTH;

        videoView = findViewById(R.id.videoView);
        UniversalMediaController mediaController = findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);

        mViewFlipperEditor = findViewById(R.id.view_flipper_editor);
        // Child 1 is the theme panel, matching the linearTheme case in onClick. Children 2 and 3
        // are the music and effect panels.
        mViewFlipperEditor.setDisplayedChild(1);

        imageBack.setOnClickListener(this);
        imageDone.setOnClickListener(this);
        // Fixed target file for picked frame bitmaps, inside the folder FileUtil.getImageBorder
        // returns.
        filePathSave = FileUtil.getImageBorder() + "/.imageborder.jpg";

    }

    /**
     * Empties the slide output folder so earlier temporary videos are not reused. It then counts
     * the files in the image input folder and starts the slide job with the right command.
     * Example: 1 image uses ".0.jpg" with the single-image command, while 5 images use the
     * numbered pattern ".%d.jpg" with cmdCreateVideo.
     */
    private void createVideoByFrame() {

        //clear all files in output slide video folder
        FileUtil.deleteFileInDir(FileUtil.getSlideVideo());

        //create slide video from images folder
        int imgCount = new File(FileUtil.getImageInput()).listFiles().length;
        Logger.d(TAG, "Size input frame: " + imgCount);

        // The duration arrives as a string extra and is parsed to a float before it is passed to
        // either command.
        float durationVal = Float.valueOf(getIntent().getStringExtra("duration_val"));
        outputSlideVideo = FileUtil.getSlideVideo() + "/.slide_video_tmp.mp4";

        // A single image needs its own command; every other count goes through the numbered image
        // pattern.
        if (imgCount == 1) {
            String[] cmd1Img = FFmpegCmdUtil.cmdCreateVideoWith1Image(FileUtil.getImageInput() + "/.0.jpg",
                    outputSlideVideo, durationVal, sizeVideo);
            execFFmpegBinary(cmd1Img, KEY_CMD_CREATE_SLIDE_VIDEO);
        } else {

            execFFmpegBinary(FFmpegCmdUtil.cmdCreateVideo(durationVal, FileUtil.getImageInput() + "/.%d.jpg",
                    outputSlideVideo, sizeVideo), KEY_CMD_CREATE_SLIDE_VIDEO);
        }
    }

    /**
     * Muxes the given audio file into the given video at a fixed temporary path. Under the
     * add-audio key, success swaps the player to this output and sets isAddAudioVideo.
     */
    public void createAudioVideo(String linkvideoinput, String linkMusicMerge) {
        outputAudioVideo = FileUtil.getSlideVideo() + "/.audio_video_tmp.mp4";
        execFFmpegBinary(FFmpegCmdUtil.cmdAddAudioToVideo(linkvideoinput, linkMusicMerge, outputAudioVideo), KEY_CMD_ADD_AUDIO_VIDEO);
    }

    /**
     * Runs one ffmpeg command and sends its callbacks through the key. onStart shows the shared
     * dialog, onProgress sets its message, onSuccess runs the next step, onFailure shows a toast,
     * and onFinish closes the dialog. If execute throws, the exception is only printed, so no
     * callback runs and the dialog is never shown.
     */
    private void execFFmpegBinary(final String[] command, final int key) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    // Only the merge case closes the dialog here, because onFinish leaves it open
                    // for that key; the other keys are closed in onFinish.
                    switch (key) {
                        case KEY_CMD_MERGE_FILE:
                            showToast("Merge video fail");
                            progressDialog.dismiss();
                            break;
                        case KEY_CMD_CREATE_SLIDE_VIDEO:
                            showToastCenter("Create slide video failure");
                            Logger.e(TAG, "Loi: " + s);
                            break;
                        case KEY_CMD_ADD_AUDIO_VIDEO:
                            showToast("Add audio to video failure");
                            break;
                        case KEY_CMD_ADD_FRAME_VIDEO:
                            showToast("Add Frame to video failure");
                            break;
                    }
                }

                @Override
                public void onSuccess(String s) {
                    switch (key) {
                        case KEY_CMD_MERGE_FILE:
                            // A successful merge goes straight on to muxing the looped audio into
                            // the slide video, while the dialog stays up.
                            createAudioVideo(outputSlideVideo, audioMergePath);
                            break;
                        case KEY_CMD_CREATE_SLIDE_VIDEO:
                            Logger.e(TAG, "onSuccess: " + s);
                            // Playback and the duration read depend on the output file existing; a
                            // success callback with no file leaves the player and
                            // durationSlideVideo unchanged.
                            if (new File(outputSlideVideo).exists()) {
                                setupPlayer(outputSlideVideo);
                                // This duration drives the loop count in onActivityResult, so
                                // songs picked before this point are compared against 0.
                                durationSlideVideo = getDurationVideo(outputSlideVideo);
                            }
                            break;
                        case KEY_CMD_ADD_AUDIO_VIDEO:
                            // The flag is only set once the muxed file exists, which keeps save
                            // from copying a missing file.
                            if (new File(outputAudioVideo).exists()) {
                                //Delete audio merged
                                FileUtil.deleteFile(audioMergePath);

                                setupPlayer(outputAudioVideo);
                                isAddAudioVideo = true;
                            }
                            break;
                        case KEY_CMD_ADD_FRAME_VIDEO:
                            // The framed video was written directly into the user's folder, so the
                            // preview opens it without a copy.
                            openPreviewActivity(outputVideoMain);
                            break;
                    }
                }

                @Override
                public void onProgress(String s) {
                    switch (key) {
                        case KEY_CMD_MERGE_FILE:
                            //do not thing
                            break;
                        case KEY_CMD_CREATE_SLIDE_VIDEO:
                            progressDialog.setMessage(getString(R.string.generating_video));
                            break;
                        case KEY_CMD_ADD_AUDIO_VIDEO:
                            progressDialog.setMessage(getString(R.string.generating_audio));
                            break;
                        case KEY_CMD_ADD_FRAME_VIDEO:
                            progressDialog.setMessage(getString(R.string.generating_video));
                            break;
                    }
                }

                @Override
                public void onStart() {
                    // The check keeps a second show from stacking when the add-audio job starts
                    // while the merge dialog is still open.
                    if (!progressDialog.isShowing()) {
                        progressDialog.setTitle("Processing");
                        progressDialog.show();
                    }
                }

                @Override
                public void onFinish() {
                    // The progress dialog stays open after a successful merge, because the add-audio
                    // command that follows reuses it. A failed merge closes it in onFailure, and
                    // every other command closes it here.
                    if (key != KEY_CMD_MERGE_FILE) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the container's duration metadata, which is in milliseconds, and parses it to a long.
     * The release call is wrapped because it is declared to throw IOException.
     */
    public long getDurationVideo(String videoPath) {
        MediaMetadataRetriever mMediaDetailsRetriever = new MediaMetadataRetriever();
        mMediaDetailsRetriever.setDataSource(this, Uri.fromFile(new File(videoPath)));
        String duration = mMediaDetailsRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long timeVideo = Long.parseLong(duration);
        try {
            mMediaDetailsRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return timeVideo;
    }

    private void setupPlayer(String videoPath) {
        // Used for both the silent slide video and the version with audio; it replaces whatever
        // was playing.
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    /**
     * Binds the music bar. The add-music area and the change button both open the picker, and the
     * delete button starts hidden because no audio has been added yet during onCreate.
     */
    private void initMusicBarView() {
        // find views
        findViewById(R.id.rlAddMusic).setOnClickListener(this);

        btnMusicChange = findViewById(R.id.btnMusicChange);

        btnDeleteMusic = findViewById(R.id.btnDeleteMusic);
        btnDeleteMusic.setOnClickListener(this);
        if (!isAddAudioVideo) {
            btnDeleteMusic.setVisibility(View.GONE);
        }

        // register listeners
        btnMusicChange.setOnClickListener(this);

        txt_playesongname = findViewById(R.id.txt_playesongname);
        txt_songartistname = findViewById(R.id.txt_songartistname);

        img_bottom_slideone = findViewById(R.id.img_bottom_slideone);


    }

    @Override
    public void onClick(View v) {
        // The tab cases pair tab index 0, 1, 2 with flipper children 1, 2, 3.
        switch (v.getId()) {
            case R.id.imageBack:
                onBackPressed();
                break;
            case R.id.imageDone:
                showDialogRenameFile();
                break;
            case R.id.rlAddMusic:
            case R.id.btnMusicChange:
                gotoPickMusic();
                break;
            case R.id.btnDeleteMusic:
                // Removing music deletes the temporary audio video, clears the song text and
                // points the player back at the silent slide video without restarting it. Clearing
                // the flag makes a later save use outputSlideVideo.
                btnDeleteMusic.setVisibility(View.GONE);
                btnMusicChange.setVisibility(View.VISIBLE);
                File fileAudioSlide = new File(FileUtil.getSlideVideo() + "/.audio_video_tmp.mp4");
                if (fileAudioSlide.exists()) {
                    fileAudioSlide.delete();
                }
                loadSongsDetails(null);
                videoView.setVideoPath(outputSlideVideo);
                isAddAudioVideo = false;
                break;
            case R.id.linearTheme:
                setTabMenuBottom(0);
                mViewFlipperEditor.setDisplayedChild(1);
                break;
            case R.id.linearMusic:
                setTabMenuBottom(1);
                mViewFlipperEditor.setDisplayedChild(2);
                break;
            case R.id.linearEffect:
                setTabMenuBottom(2);
                mViewFlipperEditor.setDisplayedChild(3);
                break;
        }
    }

    private void gotoPickMusic() {
        // The picked song is not read from the result intent. onActivityResult takes it from
        // MediaController's playing song.
        Intent intent = new Intent(this, MusicActivity.class);
        startActivityForResult(intent, REQUEST_CODE_AUDIO);
    }


    /**
     * Asks for a name of up to 30 characters. An empty entry becomes the app name plus the current
     * time in milliseconds, and spaces are stripped from other entries. Example: "My Trip" becomes
     * "MyTrip", giving MyTrip.mp4 in the video folder. If that file already exists, a toast is
     * shown and the dialog reopens itself until a free name is given.
     */
    private void showDialogRenameFile() {

        new MaterialDialog.Builder(this)
                .content(R.string.type_name_video)
                .inputRangeRes(0, 30, R.color.colorAccent)
                .negativeText(R.string.cancel)
                .input(getString(R.string.app_name), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String inputName;
                        if (input.length() == 0) {
                            inputName = getString(R.string.app_name) + System.currentTimeMillis();
                        } else {
                            inputName = input.toString().replace(" ", "");
                        }
                        String pathInput = FileUtil.getMyVideo() + "/" + inputName + ".mp4";
                        if (new File(pathInput).exists()) {
                            Toast.makeText(SelectAudioActivity.this, getString(R.string.type_name_exited), Toast.LENGTH_SHORT).show();
                            showDialogRenameFile();
                        } else {
                            checkPathVideoMain(inputName);
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Without a frame, the chosen video is copied into the user's folder on a background task and
     * previewed when done. With a frame, the border job writes the final file instead, and its
     * success callback opens the preview.
     */
    private void checkPathVideoMain(final String fileName) {
        if (!isFrameVideo) {
            showLoading();
            doBackGround(new IDoBackGround() {
                @Override
                public void onDoBackGround(boolean onUI) {
                    // The source is chosen inside the background work, from the flags current at
                    // that moment.
                    if (isAddAudioVideo) {
                        mainPath = outputAudioVideo;
                    } else {
                        mainPath = outputSlideVideo;
                    }
                    FileUtil.copyFile(mainPath, FileUtil.getMyVideo() + "/" + fileName + ".mp4");
                }

                @Override
                public void onCompleted() {
                    dismissLoading();
                    openPreviewActivity(FileUtil.getMyVideo() + "/" + fileName + ".mp4");
                }
            });
        } else {
            //Add Frame To Video
            if (isAddAudioVideo) {
                createFrameToVideo(outputAudioVideo, fileName);
            } else {
                createFrameToVideo(outputSlideVideo, fileName);
            }
        }
    }

    /**
     * The framed output goes straight to the user's video folder under the chosen name;
     * frameCurrentPath supplies the overlay image.
     */
    public void createFrameToVideo(String videoInputPath, String videoOutputName) {
        outputVideoMain = FileUtil.getMyVideo() + "/" + videoOutputName + ".mp4";
        Logger.e(TAG, "frameCurrentPath create = " + frameCurrentPath);
        execFFmpegBinary(FFmpegCmdUtil.cmdAddBorderToVideo(videoInputPath, frameCurrentPath, outputVideoMain), KEY_CMD_ADD_FRAME_VIDEO);
    }


    private void openPreviewActivity(String outputVideoPath) {
        // The interstitial is requested before the preview starts. This screen stays on the back
        // stack.
        AdsUtility.showInterstitialAds();
        Intent intent = new Intent(this, PreviewVideoActivity.class);
        intent.putExtra("extra.video.entity", outputVideoPath);
        startActivity(intent);
    }

    /**
     * Caches the three tab views on first use, resets them all to the plain colour and highlights
     * the one at position. A negative position leaves none highlighted, and position must stay
     * below TAB_SIZE.
     */
    private void setTabMenuBottom(int position) {
        if (viewMenuBottomList == null) {
            viewMenuBottomList = new View[TAB_SIZE];
            viewMenuBottomList[0] = findViewById(R.id.linearTheme);
            viewMenuBottomList[1] = findViewById(R.id.linearMusic);
            viewMenuBottomList[2] = findViewById(R.id.linearEffect);
        }

        for (View view : viewMenuBottomList) {
            view.setBackgroundResource(R.color.bottomstrip);
        }
        if (position >= 0) {
            viewMenuBottomList[position].setBackgroundResource(R.color.colorPrimaryDark);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult");
        // Only successful results with data and the music request code are handled; super is still
        // called for every result.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_AUDIO) {
                SongDetail songDetail = MediaController.getInstance().getPlayingSongDetail();
                if (songDetail != null) {
                    loadSongsDetails(songDetail);
                    // The song's duration string is parsed and compared directly with
                    // durationSlideVideo, so both are treated as the same unit.
                    long musicDuration = Long.parseLong(songDetail.getDurationLong());
                    if (musicDuration < durationSlideVideo) {
                        // Integer division floors the ratio, and the loop adds one more copy than
                        // that. Example: a 20000 ms video and a 6000 ms song give 3, the loop runs
                        // for i = 0 to 3, and the result is 4 copies or 24000 ms, which covers the
                        // whole video.
                        int createNumberMergeAudio = (int) (durationSlideVideo / musicDuration);
                        ArrayList<String> listAudioMerge = new ArrayList<>();
                        for (int i = 0; i <= createNumberMergeAudio; i++) {
                            listAudioMerge.add(songDetail.getPath());
                        }
                        onMerge(listAudioMerge, songDetail.getDisplay_name());
                    } else {
                        //add Audio to Video
                        createAudioVideo(outputSlideVideo, songDetail.getPath());
                    }
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes an ffmpeg concat list file with one quoted "file" line per entry and then starts the
     * merge job. The earlier list is deleted first. If the list cannot be opened the exception is
     * printed, but the merge command still runs.
     */
    private void onMerge(ArrayList<String> listAudio, String inputName) {
        FileUtil.deleteFile(FileUtil.getSlideVideo() + "/" + Config.NAME_FILE_LOOP);
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(FileUtil.getSlideVideo() + "/" + Config.NAME_FILE_LOOP);
            for (int j = 0; j < listAudio.size(); j++) {
                // single quotes inside a quoted concat-list path are written as '\''
                printWriter.write("file '" + listAudio.get(j).replace("'", "'\\''") + "'");
                printWriter.println();
            }
            printWriter.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
        // The merged file takes its extension from the song's display name, so the output keeps
        // the source's container type.
        audioMergePath = FileUtil.getMyVideo() + "/.mergefile." + FileUtil.getExtension(inputName);
        execFFmpegBinary(FFmpegCmdUtil.cmdCreateLoopAudio(FileUtil.getSlideVideo() + "/" + Config.NAME_FILE_LOOP, audioMergePath), KEY_CMD_MERGE_FILE);
    }

    /**
     * With a song, this loads album art from the media store's album-art URI for the song id,
     * falling back to a default image, and fills in the title and artist. It also swaps the change
     * button for the delete button. With null it only clears the two text fields; the art and
     * buttons are left for the caller to handle.
     */
    public void loadSongsDetails(SongDetail songDetail) {
        if (songDetail != null) {
            Glide.with(this)
                    .load("content://media/external/audio/media/" + songDetail.getId() + "/albumart")
                    .apply(new RequestOptions().error(R.drawable.bg_default_album_art).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(img_bottom_slideone);
            txt_playesongname.setText(songDetail.getTitle());
            txt_songartistname.setText(songDetail.getArtist());

            btnDeleteMusic.setVisibility(View.VISIBLE);
            btnMusicChange.setVisibility(View.GONE);
            // The flag is cleared when a song is chosen. The ffmpeg step that builds
            // outputAudioVideo sets it once that file is written.
            isAddAudioVideo = false;
        } else {
            txt_playesongname.setText("");
            txt_songartistname.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving needs a confirmation; the dialog cannot be dismissed by tapping outside, and No
        // just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        SelectAudioActivity.this.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is only saved while playing, so onResume does not restart a video the user
        // had paused.
        if (videoView != null && videoView.isPlaying()) {
            mSeekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }


    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // The player is closed before super.onDestroy so its resources are released while the
            // view still exists.
            videoView.closePlayer();
        }

        super.onDestroy();
    }
}
