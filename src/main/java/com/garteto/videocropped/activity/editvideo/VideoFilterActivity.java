/*
 * Builds the sticker editor on the player that the base editor sets up. A strip of categories
 * fills an icon grid, and tapping an icon puts an image sticker, or a typed text, over the
 * preview. Every added overlay lives in three places at once: the container view, the stickers
 * list and a row of stickerIconAdapter. Add and delete change all three, so a row position indexes
 * the right sticker, and each row's range bar sets when its sticker shows. The save action renders
 * each sticker into a frame-sized PNG, chains ffmpeg overlay filters over the video, and on
 * success scans the file and opens SaveActionsActivity.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.garteto.videocropped.ContainerView;
import com.garteto.videocropped.EditableOverlayView;
import com.garteto.videocropped.StickerView;
import com.garteto.videocropped.TextStickerView;
import com.garteto.videocropped.activity.View.StickerRangeSeekBarView;
import com.garteto.videocropped.adapter.IconGridAdapter;
import com.garteto.videocropped.adapter.StickerIconAdapter;
import com.garteto.videocropped.adapter.StickerListAdapter;
import com.garteto.videocropped.filter.OverlayItem;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.FileScanner;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.VideoSizeUtils;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.knowledge4.videotrimmer.view.Thumb;

/**
 * Sticker editor (type 8): stickers and a text are placed over the preview, each shown for its own
 * time range, and ffmpeg overlays them on the video.
 */
public class VideoFilterActivity extends BaseVideoEditActivity implements StickerListAdapter.OnStickerClickListener,
        AdapterView.OnItemClickListener, StickerIconAdapter.OnStickerRangeListener {

    /**
     * Destination of the ffmpeg run and the path handed to SaveActionsActivity; set by
     * initOutputPath.
     */
    private String outputPath;
    private ContainerView containerView;
    private GridView iconGrid;
    private IconGridAdapter iconGridAdapter;
    private StickerListAdapter stickerListAdapter;
    private StickerIconAdapter stickerIconAdapter;
    // In the order of the rows of stickerIconAdapter
    private List<EditableOverlayView> stickers = new ArrayList<>();
    /**
     * One tab per entry; the tab's index is what IconGridAdapter receives as its category.
     */
    private int[] categoryIcons = {R.drawable.ic_qipao, R.drawable.ic_mine, R.drawable.ic_hot, R.drawable.ic_cool,
            R.drawable.ic_xiaoqingxin, R.drawable.ic_animal, R.drawable.ic_food};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_filter);
        setupPlayer();
    }

    /**
     * For /x/clip.mp4 the target is clip_sticker.mp4 in the app's video folder; if that exists,
     * clip_sticker(1).mp4 is tried, then (2), and so on until a name is free.
     */
    @Override
    public void initOutputPath() {
        String extension = "." + FileUtils.getExtension(videoPath);
        outputPath = FileUtils.getVideoDir(this).getAbsolutePath() + "/"
                + FileUtils.getFileBaseNameOrNull(videoPath) + "_sticker" + extension;
        // Base name of the first candidate, such as clip_sticker, to which the counter is
        // appended.
        String name = FileUtils.getFileBaseNameOrNull(outputPath);
        if (FileUtils.hasFile(outputPath)) {
            // Append "(n)" to the name until it no longer collides with an existing file
            int i = 1;
            String temp;
            String filePath;
            do {
                temp = name + "(" + i + ")";
                filePath = FileUtils.getVideoDir(this).getAbsolutePath() + "/" + temp + extension;
                // Incremented after the name is built, so the first try is (1).
                i++;
            } while (FileUtils.hasFile(filePath));

            outputPath = filePath;
        }
    }

    @Override
    protected void initViews() {
        setTrimmerInfoVisible(false);
        containerView = (ContainerView) findViewById(R.id.container_view);

        // Only the first category starts picked, matching the grid that onStickerClick(0) loads
        // below.
        List<Map<String, Object>> categories = new ArrayList<>();
        for (int i = 0; i < categoryIcons.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("img", categoryIcons[i]);
            item.put("pick", i == 0);
            categories.add(item);
        }
        stickerListAdapter = new StickerListAdapter(categories);
        stickerListAdapter.setListener(this);
        RecyclerView categoryList = (RecyclerView) findViewById(R.id.sticker_recycler_view);
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryList.setAdapter(stickerListAdapter);

        iconGrid = (GridView) findViewById(R.id.icon_grid);
        iconGrid.setOnItemClickListener(this);
        // Needs iconGrid and stickerListAdapter assigned above, since it marks the tab and sets
        // the grid's adapter.
        onStickerClick(0);

        // Rows for stickers already on the video; each row's range bar reports back through
        // onRangeChanged.
        stickerIconAdapter = new StickerIconAdapter();
        stickerIconAdapter.setListener(this);
        RecyclerView addedList = (RecyclerView) findViewById(R.id.add_sticker_recycler_view);
        addedList.setLayoutManager(new LinearLayoutManager(this));
        addedList.setAdapter(stickerIconAdapter);
    }

    /**
     * Marks only the tapped tab, then swaps in a fresh grid adapter for that category, which
     * onItemClick reads to find the tapped icon.
     */
    @Override
    public void onStickerClick(int position) {
        for (int i = 0; i < stickerListAdapter.getStickers().size(); i++) {
            stickerListAdapter.getStickers().get(i).put("pick", i == position);
        }
        stickerListAdapter.notifyDataSetChanged();
        iconGridAdapter = new IconGridAdapter(position);
        iconGrid.setAdapter(iconGridAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid item stores its drawable id under img; the same id serves as the sticker's key.
        int resId = (Integer) iconGridAdapter.getItems().get(position).get("img");
        // The add-text icon asks for the text in a dialog; every other icon becomes an image
        // sticker.
        if (resId == R.drawable.ic_add_text) {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.sticker))
                    .negativeText(getString(R.string.button_cancel))
                    .input(null, null, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            // A blank text only gets the view's own toast and adds nothing
                            TextStickerView textSticker = new TextStickerView(VideoFilterActivity.this);
                            textSticker.setText(input.toString());
                            if (input.toString().trim().length() > 0) {
                                // The text sticker is keyed by the add-text icon id, so addSticker
                                // allows only one text on the video at a time.
                                addSticker(textSticker, resId);
                            }
                        }
                    })
                    .show();
        } else {
            StickerView sticker = new StickerView(this);
            // The sticker shows the same drawable as its grid icon.
            sticker.setSticker(BitmapFactory.decodeResource(getResources(), resId));
            addSticker(sticker, resId);
        }
    }

    /**
     * Adds the overlay to the container, the list and the icon rows together, keeping their
     * positions in step.
     */
    private void addSticker(EditableOverlayView sticker, int resId) {
        // The rows hold each icon once, so an icon already on the video is not added again
        for (EditableOverlayView added : stickers) {
            if (added.getImageResId() == resId) {
                return;
            }
        }
        // This id is what the duplicate check above and removeIcon on delete compare.
        sticker.setImageResId(resId);
        // Starts shown for the whole video in seconds: a duration of 12600 gives 0 to 13.
        sticker.setTime(new OverlayItem.EnableBetween(0, Math.round(duration / 1000f)));
        sticker.setOnStickerListener(new EditableOverlayView.StickerListenerAdapter() {
            @Override
            public void onConfirm(EditableOverlayView view) {
                // Confirm only leaves edit mode; the sticker stays on the video.
                view.setEditing(false);
            }

            // Removes the sticker from all three holders, so later row positions still index the
            // right stickers.
            @Override
            public void onDelete(EditableOverlayView view) {
                containerView.removeCommonView(view);
                stickers.remove(view);
                stickerIconAdapter.removeIcon(view.getImageResId());
            }
        });
        containerView.addCommonView(sticker);
        stickers.add(sticker);
        stickerIconAdapter.addIcon(resId);
    }

    /**
     * Only onRangeChanged updates the sticker's time; this callback and onRangeEnded ignore the
     * event.
     */
    @Override
    public void onLeftThumbChanged(int position, StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress) {
    }

    /**
     * The position indexes stickers, which relies on the list and the rows staying in the same
     * order.
     */
    @Override
    public void onRangeChanged(int position, StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress) {
        // The thumbs are in percent of the video; the enable expression takes seconds
        List<Thumb> thumbs = stickerRangeSeekBarView.getThumbs();
        // With a duration of 20000 and thumbs at 25 and 75, the range is 5 to 15.
        stickers.get(position).setTime(new OverlayItem.EnableBetween(Math.round(duration * thumbs.get(0).getValue() / 100000),
                Math.round(duration * thumbs.get(1).getValue() / 100000)));
    }

    @Override
    public void onRangeEnded(int position, StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress) {
    }

    /**
     * Shows a toast and does nothing else when no sticker was added.
     */
    public void filterVideoAction(View v) {
        if (stickers.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_nothing), Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(this, getString(R.string.produce_ing));
        // Runs before the stickers are drawn into their layers below.
        containerView.clearEditing();
        // The preview fits the frame into the surface area and centres it there
        int[] size = VideoSizeUtils.getVideoSize(videoPath, false);
        View preview = videoTrimmer.findViewById(R.id.layout_surface_view);
        int[] previewAt = new int[2];
        int[] containerAt = new int[2];
        preview.getLocationInWindow(previewAt);
        containerView.getLocationInWindow(containerAt);
        // With a 1920x1080 video in a 1080x1200 surface, scale is 0.5625 and the frame shows at
        // 1080x607.5. The top value then adds 296.25 to the surface's offset in the container.
        // Left and top give the frame's corner in container coordinates.
        float scale = Math.min((float) preview.getWidth() / size[0], (float) preview.getHeight() / size[1]);
        float left = previewAt[0] - containerAt[0] + (preview.getWidth() - size[0] * scale) / 2;
        float top = previewAt[1] - containerAt[1] + (preview.getHeight() - size[1] * scale) / 2;

        List<String> cmd = new ArrayList<>();
        cmd.add("-i");
        cmd.add(videoPath);
        StringBuilder filter = new StringBuilder();
        String last = "[0:v]";
        try {
            // Each sticker becomes a transparent PNG of the frame size, overlaid while its range lasts
            for (int i = 0; i < stickers.size(); i++) {
                // Drawn first as on screen, in a layer of its own (the text view sets the canvas matrix)
                Bitmap layer = Bitmap.createBitmap(containerView.getWidth(), containerView.getHeight(), Bitmap.Config.ARGB_8888);
                stickers.get(i).draw(new Canvas(layer));
                Bitmap frame = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                // Together with the translate, maps a container point (x, y) to the video pixel
                // ((x - left) / scale, (y - top) / scale), so the layer lands where the sticker
                // sat over the frame.
                canvas.scale(1 / scale, 1 / scale);
                canvas.translate(-left, -top);
                canvas.drawBitmap(layer, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                // Files are named by index in the external cache, so each run overwrites the files
                // of the run before.
                File png = new File(getExternalCacheDir(), "sticker_" + i + ".png");
                FileOutputStream out = new FileOutputStream(png);
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // Input 0 is the video, so sticker i is input i + 1.
                cmd.add("-i");
                cmd.add(png.getPath());
                if (i > 0) {
                    filter.append(";");
                }
                // With two stickers the graph reads
                // [0:v][1:v]overlay=0:0...[v1];[v1][2:v]overlay=0:0...[v2]. Each overlay takes the
                // previous output and is followed by its sticker's time expression.
                filter.append(last).append("[").append(i + 1).append(":v]overlay=0:0")
                        .append(stickers.get(i).getTime().getExpression()).append("[v").append(i + 1).append("]");
                last = "[v" + (i + 1) + "]";
            }
        } catch (IOException e) {
            // A write failure ends the save before ffmpeg runs.
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
            return;
        }
        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        cmd.add("-map");
        // The last label is the end of the chain, so the output carries every overlay.
        cmd.add(last);
        cmd.add("-map");
        // The trailing ? lets ffmpeg go on when the video has no audio stream.
        cmd.add("0:a?");
        cmd.add("-preset");
        // Trades compression for encoding speed.
        cmd.add("superfast");
        cmd.add(outputPath);

        try {
            ffmpeg.execute(cmd.toArray(new String[0]), new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    // The new file is scanned before SaveActionsActivity opens, and this editor
                    // then finishes.
                    progressDialog.setContent(getString(R.string.msg_save_wait));
                    new FileScanner(VideoFilterActivity.this, outputPath, new FileScanner.ScanCallback() {
                        @Override
                        public void onScanFinished() {
                            progressDialog.dismiss();
                            Intent newIntent = new Intent(VideoFilterActivity.this, SaveActionsActivity.class);
                            newIntent.putExtra("selectedVideo", outputPath);
                            newIntent.putExtra("type", videoType);
                            CommonUtils.startActivityMaybeForResult(VideoFilterActivity.this, newIntent, 1004);
                            VideoFilterActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    float time = parseProgressSeconds(message);
                    // Turns the seconds into percent of the duration: 5 s of a 20000 duration
                    // gives 25.
                    progressDialog.setProgress((int) (time * 100000 / duration));
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    progressDialog.dismiss();
                    Toast.makeText(VideoFilterActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // A run already in progress only closes the dialog and shows no message.
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }
}
