/*
 * Lets the user edit a list of photos one at a time on a square canvas, saving each result as a
 * numbered JPEG before loading the next. Each photo is decoded and downscaled in the background,
 * then shown in a cropper view with a blurred copy behind it. Filter and border overlays, image
 * stickers and text stickers are stacked as child views of the root layout. A bottom tab row and a
 * ViewFlipper choose which tool panel is visible; four tool fragments are added hidden at start
 * and shown when their tab is picked. Saving flattens the square container into a bitmap off the
 * main thread, then loads the next path or, after the last one, opens DurationActivity.
 */
package taltetor.photovideomaker.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import taltetor.photovideomaker.BaseActivity;
import taltetor.photovideomaker.DurationActivity;
import taltetor.photovideomaker.R;
import taltetor.photovideomaker.asyncloader.IDoBackGround;
import taltetor.photovideomaker.system.Config;
import taltetor.photovideomaker.ui.adapter.MyAdapter;
import taltetor.photovideomaker.ui.edit.StickerFragment;
import taltetor.photovideomaker.ui.edit.entity.ItemView;
import taltetor.photovideomaker.ui.widget.StickerViewEdit;
import taltetor.photovideomaker.util.AdsUtility;
import taltetor.photovideomaker.util.BitmapUtil;
import taltetor.photovideomaker.util.Constant;
import taltetor.photovideomaker.util.FastBlur;
import taltetor.photovideomaker.util.FileUtil;
import taltetor.photovideomaker.util.Logger;
import taltetor.photovideomaker.util.Util;
import taltetor.photovideomaker.widget.CropperImageView;
import taltetor.photovideomaker.widget.CropperView;

public class EditorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the number of bottom tab views in setTabMenuBottom and as the flipper child
     * shown at start; the tools tab also uses child 7, so at start the flipper shows the tools
     * panel.
     */
    public static final int TAB_SIZE = 7;

    private static final String TAG = EditorActivity.class.getSimpleName();

    ImageView imageBack;

    /**
     * Drawable ids for the border list; index 0 is the "none" entry, which addBorder treats as
     * clearing the border.
     */
    int[] iconBorderlist;

    LinearLayout linearAds;

    private StickerFragment stickerFragment;
    private BackgroundFragment backgroundFragment;
    private FilterFragment filterFragment;
    private TextFragment textFragment;
    /**
     * The sticker now in edit mode; setCurrentEdit keeps at most one sticker in edit mode at a
     * time. It is null until the first sticker is added.
     */
    private StickerViewEdit mCurrentView;

    private RelativeLayout mContentRootView;
    /**
     * Square container, sized to the screen width on both sides in iniUI; saveContent draws this
     * view to produce the saved image.
     */
    private RelativeLayout mContentMainAll;
    CropperView imgMain;
    private ImageView mFilterImage;
    private ImageView mBorderImage;
    LinearLayout llSave;
    private ViewFlipper mViewFlipperEditor;
    private TextView mTvCountFrame;
    /**
     * Index of the next path to load, not of the one on screen: after nextFrame loads path 0 it
     * holds 1, which is why saveContent names the file with indexFrame - 1.
     */
    private int indexFrame = 0;
    private ImageView ivBackgroundBlur;
    private SeekBar mSbBlur;


    /**
     * The photo currently in the cropper, after downscaling and any rotate or flip; each of those
     * tools replaces it with the bitmap returned by BitmapUtil.
     */
    private Bitmap bitmapMain;


    private View[] viewMenuBottomList;
    String filePathNew = "";
    private String filePathSave = "";
    /**
     * Path of the photo now being edited; initBlur and updateBlur decode it again to get a fresh
     * source for the next blur.
     */
    private String str_globalPath;
    /**
     * Source for the next blur pass; it starts as the same object as bitmapMain and is replaced by
     * a screen-width decode after every blur.
     */
    private Bitmap bitmapForBlur;
    private RecyclerView recyclerView_Border;

    /**
     * Photo paths taken from the launching intent and edited in list order.
     */
    private ArrayList<String> listPathFrames;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        AdsUtility.InterstitialAdmob(EditorActivity.this);
        linearAds = findViewById(R.id.linearAds);
        if (Constant.isOnline(EditorActivity.this)){
            linearAds.setVisibility(View.VISIBLE);
            AdsUtility.admobBannerCall(EditorActivity.this,linearAds);
        }
        imgMain = findViewById(R.id.img_main);
        imgMain.fitToCenter();
        // While the user drags the photo, the grid is shown and the current sticker leaves edit
        // mode; the grid is hidden again when the gesture ends.
        imgMain.getmImageView().setGestureCallback(new CropperImageView.GestureCallback() {
            @Override
            public void onGestureCompleted() {
                imgMain.getmGridView().setShowGrid(false);
            }

            @Override
            public void onGestureStarted() {
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);
                imgMain.getmGridView().setShowGrid(true);
            }
        });
        // iniUI has to run first: iniEditor reaches nextFrame and addBackground, which use
        // mTvCountFrame and mContentRootView looked up there.
        iniUI();
        iniEditor();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void iniUI() {
        llSave = findViewById(R.id.llSave);
        llSave.setOnClickListener(this);
        mTvCountFrame = findViewById(R.id.tv_frame_count);
        imageBack = findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);

        mContentMainAll = findViewById(R.id.rlMainALl);
        // Width and height both take the screen width so the editing area is square; saveContent
        // reads this height for the saved bitmap.
        mContentMainAll.getLayoutParams().width = Config.SCREENWIDTH;
        mContentMainAll.getLayoutParams().height = Config.SCREENWIDTH;

        mContentRootView = findViewById(R.id.rlMain);

        mViewFlipperEditor = findViewById(R.id.view_flipper_editor);
        mViewFlipperEditor.setDisplayedChild(TAB_SIZE);

        recyclerView_Border = findViewById(R.id.recyclerView_Border);
        ivBackgroundBlur = findViewById(R.id.ivBackgroundBlur);
        mSbBlur = findViewById(R.id.sb_blur);
    }

    private void iniEditor() {
        getData();
        initBackgroundUI();
        initFilterUI();
        addBorder();
        initEmojiUI();
        initAddTextUI();
    }

    /**
     * Shows child 0, which no tab uses, and passes -1 so every tab is drawn unhighlighted;
     * onBackPressed calls this to close an open panel.
     */
    public void clearViewFlipper() {
        mViewFlipperEditor.setDisplayedChild(0);
        setTabMenuBottom(-1);
    }


    /**
     * Tabs 0 to 6 are blur, filter, background, border, emoji, text and tools. The views are
     * looked up once, all reset to the normal color, then the chosen one is highlighted; tab must
     * be -1 or 0 to 6, and -1 highlights none.
     */
    private void setTabMenuBottom(int tab) {
        if (viewMenuBottomList == null) {
            viewMenuBottomList = new View[TAB_SIZE];
            viewMenuBottomList[0] = findViewById(R.id.iv_blur);
            viewMenuBottomList[1] = findViewById(R.id.iv_filter);
            viewMenuBottomList[2] = findViewById(R.id.iv_background);
            viewMenuBottomList[3] = findViewById(R.id.iv_border);
            viewMenuBottomList[4] = findViewById(R.id.iv_emoji);
            viewMenuBottomList[5] = findViewById(R.id.iv_addtext);
            viewMenuBottomList[6] = findViewById(R.id.iv_tools);
        }
        for (int i = 0; i < viewMenuBottomList.length; i++) {
            viewMenuBottomList[i].setBackgroundResource(R.color.bottomstrip);
        }
        if (tab >= 0) {
            viewMenuBottomList[tab].setBackgroundResource(R.color.bottomstripup);
        }

    }


    /**
     * Reads the "photo_id_list" extra as an ArrayList of path strings and starts on its first
     * entry; with no intent or no list, finish() is called.
     */
    private void getData() {


        Intent i = getIntent();
        if(i!=null){listPathFrames = (ArrayList<String>) i.getSerializableExtra("photo_id_list");
            if (listPathFrames != null) {
                nextFrame();
            } else {
                finish();
            }
        }else
        {
            finish();
        }
    }


    /**
     * Loads listPathFrames[indexFrame] and then advances the index, so the counter shows photos
     * loaded over total: with three paths, the first call shows "1/3". Callers must keep
     * indexFrame below the list size; saveContent only calls this when the last photo is not done
     * yet.
     */
    private void nextFrame() {
        filePathNew = listPathFrames.get(indexFrame);
        Logger.d(indexFrame + ". filePathNew: " + filePathNew);
        // Blanks the overlays left by the previous photo; both are null on the first call, before
        // addBackground has created them.
        if (mFilterImage != null) {
            mFilterImage.setImageResource(R.drawable.blank_bg);
        }
        if (mBorderImage != null) {
            mBorderImage.setImageResource(R.drawable.blank_bg);
        }
        // A null path skips decoding, but the index and counter still advance.
        if (filePathNew != null) {
            addBackground(filePathNew);
        }
        indexFrame++;
        mTvCountFrame.setText(indexFrame + "/" + listPathFrames.size());

    }


    /**
     * The decode runs in the background, but the overlay views below are added right away. So
     * mFilterImage and mBorderImage exist before onCompleted runs. The filter is added before the
     * border, so the border draws over it.
     */
    private void addBackground(String filePath) {
        str_globalPath = filePath;
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        doBackGround(new IDoBackGround() {
            @Override
            public void onDoBackGround(boolean inBackground) {
                // Decodes the file at full size before it is scaled down below.
                bitmapMain = BitmapFactory.decodeFile(filePath);

                // scale so the longer side becomes 1028 px, keeping the aspect ratio
                int w,h;
                // Example: a 4000 x 3000 photo gives w = 1028 and h = 1028 * 3000 / 4000 = 771; a
                // 3000 x 4000 photo gives h = 1028 and w = 771, with integer division rounding
                // down.
                if(bitmapMain.getWidth()>=bitmapMain.getHeight())
                {
                    w=1028;
                    h=(1028*bitmapMain.getHeight())/bitmapMain.getWidth();
                }
                else
                {
                    h=1028;
                    w=(1028*bitmapMain.getWidth())/bitmapMain.getHeight();
                }
                bitmapMain=BitmapUtil.getResizedBitmap(bitmapMain,h,w);

                // The first blur works on this same downscaled bitmap; later blurs use a fresh
                // decode.
                bitmapForBlur = bitmapMain;
            }

            @Override
            public void onCompleted() {
                // Runs after the decode; the unblurred photo is set as the background first and is
                // then replaced by the blurred version below.
                imgMain.setImageBitmap(bitmapMain);
                ivBackgroundBlur.setImageBitmap(bitmapMain);
                findViewById(R.id.progressBar).setVisibility(View.GONE);

                // Slider range 0 to 25, starting at 25; initBlur(1) does a radius-1 pass and then
                // its updateBlur(25) leaves the background at radius 25, so slider and background
                // agree.
                mSbBlur.setMax(25);
                mSbBlur.setProgress(25);
                initBlur(1);
                // A new listener is set for each photo, replacing the one before. The blur is
                // applied only when the user releases the slider, and 0 is sent as 1, so the
                // radius passed is always 1 to 25.
                mSbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (seekBar.getId() == R.id.sb_blur) {

                            int progress = seekBar.getProgress();
                            if (progress > 0) {
                                updateBlur(progress);

                            } else {
                                updateBlur(1);

                            }
                        }
                    }
                });
            }
        });
        // Each call adds a new full-size filter view and border view at (0, 0); updateFilter and
        // the border list write only to the newest pair, and the pair reset in nextFrame is the
        // previous one.
        mFilterImage = Util.createImageView(this, 0, 0, Config.SCREENWIDTH, Config.SCREENWIDTH);
        mContentRootView.addView(mFilterImage);

        mBorderImage = Util.createImageView(this, 0, 0, Config.SCREENWIDTH, Config.SCREENWIDTH);
        mContentRootView.addView(mBorderImage);
    }


    /**
     * After the first blur, bitmapForBlur is decoded again from str_globalPath at screen width.
     * Each later blur therefore starts from the photo itself and not from an already blurred copy.
     */
    public void initBlur(final int pr) {


        // pr is the radius of this first pass; the 25 passed to updateBlur right after matches the
        // slider's starting position.
        ivBackgroundBlur.setImageBitmap(FastBlur.doBlur(bitmapForBlur, pr, false));
        bitmapForBlur = BitmapUtil.resampleImage(str_globalPath, Config.SCREENWIDTH);
        updateBlur(25);

    }

    /**
     * Always reloads bitmapForBlur afterwards, for the same reason as in initBlur.
     */
    private void updateBlur(int pr) {
        ivBackgroundBlur.setImageBitmap(FastBlur.doBlur(bitmapForBlur, pr, false));
        bitmapForBlur = BitmapUtil.resampleImage(str_globalPath, Config.SCREENWIDTH);
    }

    /**
     * Builds the horizontal border list. Picking an index above 0 loads that drawable through
     * Glide as a bitmap into mBorderImage; index 0 sets it transparent, and a negative index
     * changes nothing.
     */
    private void addBorder() {

        iconBorderlist = new int[]{R.drawable.icon_none, R.drawable.border_1, R.drawable.border_2
                , R.drawable.border_27, R.drawable.border_28, R.drawable.border_3, R.drawable.border_9,
                R.drawable.border_15, R.drawable.border_21, R.drawable.border_29, R.drawable.border_4, R.drawable.border_10, R.drawable.border_16, R.drawable.border_22,
                R.drawable.border_30, R.drawable.border_5, R.drawable.border_11, R.drawable.border_17, R.drawable.border_23, R.drawable.border_31, R.drawable.border_6,
                R.drawable.border_12, R.drawable.border_18, R.drawable.border_24, R.drawable.border_32, R.drawable.border_7, R.drawable.border_13, R.drawable.border_19,
                R.drawable.border_25, R.drawable.border_33, R.drawable.border_8, R.drawable.border_14, R.drawable.border_20, R.drawable.border_26, R.drawable.border_34

        };

        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(RecyclerView.HORIZONTAL);

        // Both entries hold the same color, so the adapter receives the same value for both color
        // arguments.
        int[] color_default = new int[]{getResources().getColor(R.color.bottomstripup), getResources().getColor(R.color.bottomstripup)};
        MyAdapter mAdapter = new MyAdapter(this, iconBorderlist, new MyAdapter.CurrentCollageIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {

                Logger.d(TAG, "---- filter >> index: " + index);
                if (index > 0) {

                    Glide.with(EditorActivity.this).asBitmap().load(iconBorderlist[index]).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            mBorderImage.setImageBitmap(resource);

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });


                } else if (index == 0) {

                    mBorderImage.setImageResource(android.R.color.transparent);
                }
            }
        }, color_default[1], color_default[0], false, true);


        recyclerView_Border.setLayoutManager(ll);
        recyclerView_Border.setAdapter(mAdapter);
        recyclerView_Border.setItemAnimator(new DefaultItemAnimator());

    }


    /**
     * The fragment is added under the tag "background" and hidden in the same transaction;
     * changeBackgroundState finds it again by that exact tag.
     */
    public void initBackgroundUI() {

        backgroundFragment = new BackgroundFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frame_background, backgroundFragment, "background");
        fragmentTransaction.hide(backgroundFragment);
        fragmentTransaction.commit();
    }

    /**
     * Acts only when the fragment reports it is not shown; the field is then reset to the instance
     * the fragment manager holds under "background" before show() is called.
     */
    public void changeBackgroundState() {
        if (!backgroundFragment.getShowFragment()) {
            backgroundFragment = (BackgroundFragment) getSupportFragmentManager().findFragmentByTag("background");
            backgroundFragment.show();
        }
    }

    /**
     * Same pattern as initBackgroundUI with the tag "Filter", which changeFilterState must match.
     */
    public void initFilterUI() {
        filterFragment = new FilterFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frame_filter, filterFragment, "Filter");
        fragmentTransaction.hide(filterFragment);
        fragmentTransaction.commit();
    }

    public void changeFilterState() {
        if (!filterFragment.getShowFragment()) {
            filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentByTag("Filter");
            filterFragment.show();
        }
    }

    /**
     * Same pattern with the tag "Emoji", which changeStickerState looks up.
     */
    public void initEmojiUI() {
        stickerFragment = new StickerFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frame_emoji, stickerFragment, "Emoji");
        fragmentTransaction.hide(stickerFragment);
        fragmentTransaction.commit();
    }

    public void changeStickerState() {
        if (!stickerFragment.getShowFragment()) {
            stickerFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("Emoji");
            stickerFragment.show();
        }
    }

    /**
     * Same pattern with the tag "Text", which changeAddTextState looks up.
     */
    public void initAddTextUI() {
        textFragment = new TextFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frame_text, textFragment, "Text");
        fragmentTransaction.hide(textFragment);
        fragmentTransaction.commit();
    }

    public void changeAddTextState() {
        if (!textFragment.getShowFragment()) {
            textFragment = (TextFragment) getSupportFragmentManager().findFragmentByTag("Text");
            textFragment.show();
        }
    }

    /**
     * Creates an image sticker from a drawable id, fills the root layout with it and makes it the
     * current edit; delete removes it, and onEdit moves edit mode to the tapped sticker. Any
     * exception during setup is only logged.
     */
    public void addStickerView(int id) {

        StickerViewEdit mStickerView = new StickerViewEdit(this);


        try {
            mStickerView.setImageResource(id);

            mStickerView.setOperationListener(new StickerViewEdit.OperationListener() {
                @Override
                public void onDeleteClick() {
                    mContentRootView.removeView(mStickerView);
                }

                @Override
                public void onEdit(StickerViewEdit stickerView) {
                    mCurrentView.setInEdit(false);
                    mCurrentView = stickerView;
                    mCurrentView.setInEdit(true);
                }

                @Override
                public void onTop(StickerViewEdit stickerView) {
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mContentRootView.addView(mStickerView, lp);
            setCurrentEdit(mStickerView);
        } catch (Exception e) {

            Logger.d(TAG,"-- error resize bitmap  in addStickerView function");
        }
    }


    private void setCurrentEdit(StickerViewEdit stickerViewEdit) {
        if (mCurrentView != null)
            mCurrentView.setInEdit(false);
        mCurrentView = stickerViewEdit;
        mCurrentView.setInEdit(true);
    }

    /**
     * Empty text returns without adding anything. Background, cursor, error and selection are
     * cleared first so only the text itself is captured in the bitmap.
     */
    public void addStickerText(final EditText et) {
        if (et.getText().toString().length() == 0)
            return;
        et.setBackgroundColor(getResources().getColor(R.color.app_tranparent));
        et.setCursorVisible(false);
        et.setSelectAllOnFocus(false);
        et.setError(null);
        et.setSelected(false);
        et.clearComposingText();
        // Captures the EditText at its current size; Bitmap.createBitmap throws if the width or
        // height is 0, so the EditText must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(et.getWidth(), et.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        et.layout(0, 0, et.getWidth(), et.getHeight());
        et.draw(canvas);
        final StickerViewEdit mStickerText = new StickerViewEdit(this, false);
        mStickerText.setBitmap(BitmapUtil.alphaBitmap(bitmap, 1), Util.getStatusBarHeight(this));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentRootView.addView(mStickerText, lp);

        // Pairs the sticker view with the raw text bitmap; the delete and onTop handlers remove
        // the view through this pair.
        final ItemView itemView = new ItemView(mStickerText, bitmap);

        // Made current before the listener is set, so the previous sticker leaves edit mode first.
        setCurrentEdit(mStickerText);
        mStickerText.setOperationListener(new StickerViewEdit.OperationListener() {
            @Override
            public void onDeleteClick() {
                mContentRootView.removeView(itemView.view);
            }

            @Override
            public void onEdit(StickerViewEdit stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);

            }

            // Removing and re-adding puts the sticker last among the root's children, so it draws
            // above every other overlay and sticker.
            @Override
            public void onTop(StickerViewEdit stickerView) {
                mContentRootView.removeView(itemView.view);
                mContentRootView.addView(stickerView, lp);
            }
        });
    }

    /**
     * -1 puts the unblurred photo back as the background; any other value is loaded through Glide
     * as a drawable resource. Releasing the blur slider later replaces either one with a blurred
     * photo.
     */
    public void updateBackground(int value) {
        if (value == -1)
            ivBackgroundBlur.setImageBitmap(bitmapMain);
        else {
            Glide.with(this).asBitmap().load(value).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    ivBackgroundBlur.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
    }

    /**
     * Loads the given resource through Glide and shows it over the photo at 20% opacity.
     */
    public void updateFilter(int value) {
        Glide.with(EditorActivity.this).asBitmap().load(value).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                mFilterImage.setImageBitmap(resource);
                mFilterImage.setAlpha(0.2f);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Each bottom tab n (0 to 6) shows flipper child n + 1; child 0 is the closed state. Blur and
     * border have no fragment: their panels are the slider and the list built in addBorder.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                onBackPressed();

                break;
            case R.id.iv_background:
                setTabMenuBottom(2);
                mViewFlipperEditor.setDisplayedChild(3);
                changeBackgroundState();
                break;
            case R.id.iv_filter:
                setTabMenuBottom(1);
                mViewFlipperEditor.setDisplayedChild(2);
                changeFilterState();
                break;
            case R.id.iv_border:
                setTabMenuBottom(3);
                mViewFlipperEditor.setDisplayedChild(4);
                break;
            case R.id.iv_emoji:
                setTabMenuBottom(4);
                mViewFlipperEditor.setDisplayedChild(5);
                changeStickerState();

                break;
            case R.id.iv_addtext:
                setTabMenuBottom(5);
                mViewFlipperEditor.setDisplayedChild(6);
                changeAddTextState();
                break;
            case R.id.iv_blur:
                setTabMenuBottom(0);
                mViewFlipperEditor.setDisplayedChild(1);
                break;
            case R.id.iv_tools:
                setTabMenuBottom(6);
                mViewFlipperEditor.setDisplayedChild(7);
                break;
            case R.id.llSave:
                saveContent();
                break;
            case R.id.imageRotateLeft:
                rotateLImage();
                break;
            case R.id.imageRotateRight:
                rotateRImage();
                break;
            case R.id.imageFlipV:
                flipVImage();
                break;
            case R.id.imageFlipH:
                flipHImage();
                break;
            case R.id.imageScreenIn:
                fillCrop();
                break;
            case R.id.imageScreenExit:
                insideCrop();
                break;
        }

    }

    private void fillCrop() {
        imgMain.cropToCenter();
    }

    private void insideCrop() {
        imgMain.fitToCenter();
    }

    /**
     * Replaces bitmapMain with a copy turned 90 degrees. The null check covers taps before the
     * first decode finishes. The blurred background is not rotated, since each blur decodes again
     * from the file path.
     */
    private void rotateRImage() {
        if (bitmapMain != null) {
            bitmapMain = BitmapUtil.rotateBitmap(bitmapMain, 90);
            imgMain.setImageBitmap(bitmapMain);
        }
    }

    /**
     * Same as rotateRImage with -90 degrees.
     */
    private void rotateLImage() {
        if (bitmapMain != null) {
            bitmapMain = BitmapUtil.rotateBitmap(bitmapMain, -90);
            imgMain.setImageBitmap(bitmapMain);
        }
    }

    /**
     * Flips only the cropper image; the background keeps its orientation for the same reason as
     * the rotations.
     */
    private void flipVImage() {
        if (bitmapMain != null) {
            bitmapMain = BitmapUtil.flipVBitmap(bitmapMain);
            imgMain.setImageBitmap(bitmapMain);
        }
    }

    private void flipHImage() {
        if (bitmapMain != null) {
            bitmapMain = BitmapUtil.flipHBitmap(bitmapMain);
            imgMain.setImageBitmap(bitmapMain);
        }
    }

    /**
     * The name begins with a dot and uses the zero-based position of the photo being edited: the
     * second photo, with indexFrame at 2, is saved as ".1.jpg".
     */
    private void saveContent() {
        showLoading();
        filePathSave = FileUtil.getImageInput() + "/." + (indexFrame - 1) + ".jpg";
        Logger.d("filePathSave: " + filePathSave);

        // Takes the current sticker out of edit mode so it is drawn in its non-edit state.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        doBackGround(new IDoBackGround() {
            @Override
            public void onDoBackGround(boolean inBackground) {
                // The width comes from mContentRootView and the height from the square
                // mContentMainAll. Everything inside mContentMainAll, including the photo,
                // overlays and stickers, is flattened into one bitmap.
                Bitmap photo = Bitmap.createBitmap(mContentRootView.getWidth(), mContentMainAll.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(photo);
                mContentMainAll.draw(canvas);
                // filePathSave becomes whatever path saveBitmapToLocal returns, and onCompleted
                // passes that to updateMedia.
                filePathSave = BitmapUtil.saveBitmapToLocal(filePathSave, photo);
            }

            @Override
            public void onCompleted() {

                updateMedia(filePathSave);
                dismissLoading();

                // When the last path has been loaded and saved, DurationActivity is opened; this
                // activity is not finished here. Otherwise the next photo is loaded onto the same
                // canvas.
                if (indexFrame == listPathFrames.size()) {
                    showDurationActivity();
                } else {
                    nextFrame();
                }

            }
        });

    }

    /**
     * Opens DurationActivity and then calls the interstitial ad helper.
     */
    void showDurationActivity(){
        startActivity(new Intent(this, DurationActivity.class));
        AdsUtility.showInterstitialAds();
    }


    /**
     * If a tool panel is open, back only closes it. On the closed state it asks for confirmation;
     * the dialog cannot be cancelled without a choice, and "Yes" finishes the activity and shows
     * an interstitial when online.
     */
    @Override
    public void onBackPressed() {
        if (mViewFlipperEditor.getDisplayedChild() != 0) {
            clearViewFlipper();
        } else {


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                            if (Constant.isOnline(EditorActivity.this)){
                                AdsUtility.showInterstitialAds();
                            }

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }
    }
}
