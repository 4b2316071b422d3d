/*
 * Home screen of a video editor. A grid of eight tool tiles and a "my videos" button each check
 * the two storage permissions before launching the shared media picker or the video list. The
 * picker receives a numeric type code, which is also saved to shared preferences. When permissions
 * are missing, the app requests them again until the user denies them for good; after that, a
 * dialog offers the system app-settings page instead. Side-drawer entries for rating the app and
 * opening the privacy policy launch external activities, and most other drawer items are hidden in
 * onCreate.
 */
package com.garteto.videocropped.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.dialog.CountHintDialog;
import com.garteto.videocropped.dialog.GetCountDialog;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.SharedPrefUtils;
import com.garteto.videocropped.video_editer.MyVideoActivity;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;
import com.garteto.videocropped.video_selector.MediaFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered as the grid's item listener in onCreate, so every tile tap arrives in onItemClick
 * with the tile's list position.
 */
public class VideoHomeActivity extends AppCompatActivity implements AdapterView
        .OnItemClickListener {

    private final static String TAG = VideoHomeActivity.class.getCanonicalName();

    /**
     * Compared only in onActivityResult, where a result with this code returns early.
     */
    private static int REQUEST_CODE_ALT = 1000;
    /**
     * Shared by every requestPermissions call in this class; onRequestPermissionsResult handles
     * only this code and passes any other to super.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    private GridView gridView;
    private SimpleAdapter gridAdapter;

    private ImageView commentButton;
    private ImageView moreButton;

    /**
     * Sent to the picker as the selectedPaths extra on every launch.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Both storage permissions must be granted before the picker or the video list opens; they are
     * checked in this order.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Scratch list shared by every permission check: each check clears it and refills it, then
     * uses it as the array passed to requestPermissions.
     */
    private List<String> missingPermissions = new ArrayList<>();


    private RelativeLayout loginLayout;

    private DrawerLayout drawerLayout;

    private RelativeLayout countLayout;

    private RelativeLayout qqLayout;

    private RelativeLayout logoutLayout;
    private RelativeLayout dailyGiftLayout;
    private RelativeLayout commentLayout;


    private TextView loginText;

    private ImageView userVipImage;

    private CountHintDialog loadingDialog;
    /**
     * Starts true and is set to false only in onRequestPermissionsResult, once a denial comes back
     * without a rationale. From then on, gated actions show the settings dialog instead of a
     * system prompt.
     */
    private boolean canRequestPermission = true;

    /**
     * Return whether an app store that handles market:// links is available.
     */
    public static boolean isMarketAvailable(final Context context) {
        // The intent carries only a market details URI; any activity matching it with
        // MATCH_DEFAULT_ONLY counts as an available store, and an empty list means none.
        final Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=android.browser"));
        final List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos.size() != 0;
    }

    /**
     * Builds one map per tile, keyed "img" and "title"; these keys must match the from-array given
     * to SimpleAdapter in onCreate. List index equals the position that onItemClick switches on.
     * The loop is bounded by titles, so a title added without a matching image id would throw
     * ArrayIndexOutOfBoundsException.
     */
    private List<Map<String, Object>> buildGridData() {
        int[] imgIds = {R.drawable.ic_caijian, R.drawable.ic_pinjie, R.drawable.ic_music, R.drawable.ic_daohuan,
                R.drawable.ic_jiequ, R.drawable.ic_fenge, R.drawable.ic_biansu, R.drawable.ic_sticker};
        String[] titles = {getString(R.string.clip_audio), getString(R.string.pinjie), getString(R.string.add_musics),
                getString(R.string.back_run), getString(R.string.camera_size),
                getString(R.string.dividing), getString(R.string.variable_speed), getString(R.string.sticker)};

        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("img", imgIds[i]);
            item.put("title", titles[i]);
            data.add(item);
        }
        return data;
    }

    /**
     * Re-prompts only for the permissions still missing and does nothing when all are granted.
     * onRequestPermissionsResult calls it to ask again straight away.
     */
    private void requestMissingPermissions() {
        missingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager
                    .PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]),
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * With both permissions granted, opens the picker with type 2. Otherwise it either prompts or
     * shows the settings dialog. A prompt does not start the picker afterwards, so the user has to
     * tap again once access is granted.
     */
    private void checkPermissionsAndSelect() {
        missingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager
                    .PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }
        if (missingPermissions.isEmpty()) {
            startPhotoSelector(2);
        } else {
            if (canRequestPermission) {
                ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]),
                        PERMISSION_REQUEST_CODE);
            }else{
                // Non-cancelable, so it closes only through its buttons: positive opens app
                // settings, negative just dismisses.
                new MaterialDialog.Builder(this).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        openAppSettings();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                }).title(getString(R.string.ask_permission)).content(getString(R.string.ask_permission_byself)).positiveText(getString(R.string.OK)).negativeText(getString(R.string.button_cancel)).cancelable(false).show();
            }
        }
    }

    /**
     * The two SDK branches cover every level (8 and below, 9 and above), so the intent always gets
     * an action before startActivity. NEW_TASK lets the settings screen open as its own task.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * The type is both stored under "select_type" and sent as an extra, so it survives beyond the
     * intent. Request code 1004 matches neither code tested in onActivityResult, so a result from
     * the picker causes no action here.
     */
    public void startPhotoSelector(int type) {
        SharedPrefUtils.putPreference(this, "select_type", type);
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        intent.putStringArrayListExtra("selectedPaths", selectedPaths);
        intent.putExtra("type", type);
        intent.putExtra("loadType", MediaFolder.MediaType.VEDIO.toString());
        intent.putExtra("sizeLimit", 1048576);
        CommonUtils.startActivityMaybeForResult(this, intent, 1004);
    }

    /**
     * The page title is always the privacy-policy string, whatever URL is passed.
     */
    void openWebUrl(String url) {
        Intent myintent = new Intent(this, BaseWebViewActivity.class);
        myintent.putExtra("webUrl", url);
        myintent.putExtra("title", this.getResources().getString(R.string.yinsizhengce));
        startActivity(myintent);
    }

    /**
     * Null or empty names return false without querying. getApplicationInfo throws
     * NameNotFoundException for an absent package, which maps to false.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if ((packageName == null) || "".equals(packageName))
            return installed;
        try {
            android.content.pm.ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    android.content.pm.PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public void fankuiClick(View v) {

    }


    /**
     * 1 opens the picker directly, and 2 goes through the permission check first. Any other value
     * launches nothing, but the loading dialog is still dismissed when one exists.
     */
    public void handleChoice(int which) {
        if (which == 1) {
            startPhotoSelector(1);
        } else if (which == 2) {
            checkPermissionsAndSelect();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    public void hasNewVersion(View v) {
    }


    /**
     * Dispatches on the clicked view's id. The comment-button case does nothing.
     */
    public void homeButtonAction(View v) {
        switch (v.getId()) {
            case R.id.home_more:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.home_pinglun:
                break;
            case R.id.home_Myvideo:

                // Same permission gate as the grid. When it passes, MyVideoActivity starts with
                // request code 1004.
                missingPermissions.clear();
                for (int i = 0; i < permissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager
                            .PERMISSION_GRANTED) {
                        missingPermissions.add(permissions[i]);
                    }
                }
                if (missingPermissions.isEmpty()) {
                    CommonUtils.startActivityForCode(this, MyVideoActivity.class, 1004);
                    // Must follow the start call so the slide animation applies to that
                    // transition.
                    overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
                } else {
                    if (canRequestPermission) {
                        ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), PERMISSION_REQUEST_CODE);
                    }else{
                        new MaterialDialog.Builder(this).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                openAppSettings();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                               materialDialog.dismiss();
                            }
                        }).title(getString(R.string.ask_permission)).content(getString(R.string.ask_permission_byself)).positiveText(getString(R.string.OK)).negativeText(getString(R.string.button_cancel)).cancelable(false).show();
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK stop here, before any request code is examined.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_ALT) {
            return;
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_video_home);
        
        CommonUtils.setTransparentStatusBar(VideoHomeActivity.this);

        drawerLayout = (DrawerLayout) this.findViewById(R.id.home_drawer);

        loginLayout = (RelativeLayout) findViewById(R.id.loginLayout);

        userVipImage = (ImageView) findViewById(R.id.userVipImage);
        loginText = (TextView) findViewById(R.id.loginText);

        qqLayout = (RelativeLayout) findViewById(R.id.qqLayout);

        dailyGiftLayout = (RelativeLayout) findViewById(R.id.meirifuli);

        commentButton = (ImageView) findViewById(R.id.home_pinglun);

        moreButton = (ImageView) findViewById(R.id.home_more);

        commentLayout = (RelativeLayout) findViewById(R.id.fabiaopinlun);

        commentLayout.setVisibility(View.GONE);

        gridView = (GridView) findViewById(R.id.home_grid);
        gridView.setOnItemClickListener(this);


        // Binds "img" to the tile image and "title" to the tile text for each map from
        // buildGridData.
        gridAdapter = new SimpleAdapter(
                this,
                buildGridData(),
                R.layout.home_grid_item,
                new String[]{"img", "title"},
                new int[]{R.id.home_grid_img, R.id.home_grid_txt});

        gridView.setAdapter(gridAdapter);

        TextView title = (TextView) findViewById(R.id.my_vidoe_txt);
        // The gradient runs from x = 0 to 230 pixels; CLAMP keeps any text past 230 in the end
        // color.
        Shader shader = new LinearGradient(0, 0, 230, 0, getResources().getColor(R.color
                .home_txt_00beea), getResources().getColor(R.color.home_txt_a074d9), Shader
                .TileMode.CLAMP);
        title.getPaint().setShader(shader);

        // ARGB string with alpha 0x4c, so the drawer scrim is roughly 30% opaque black.
        drawerLayout.setScrimColor(Color.parseColor("#4c000000"));

        countLayout = (RelativeLayout) findViewById(R.id.rl_get_count);
        countLayout.setVisibility(View.GONE);
        countLayout.setOnClickListener(new View.OnClickListener() {
            // Holds the dialog built on the latest click so the callback below can dismiss it;
            // each click replaces it with a new dialog.
            private GetCountDialog dialog;

            @Override
            public void onClick(View v) {
                // The count comes from preferences with a default of 0. Zero selects the first
                // fixed message; any other value is concatenated into the second, so 3 yields that
                // text with 3 inserted.
                int count = (int) SharedPrefUtils.getPreference(VideoHomeActivity.this, "video_count", 0);
                if (count == 0) {
                    dialog = new GetCountDialog(VideoHomeActivity.this, "本月的免费次数已用完");
                } else {
                    dialog = new GetCountDialog(VideoHomeActivity.this, "本月剩余使用次数"+count+"次");
                }
                dialog.setListener(new GetCountDialog.GetCountListener() {
                    @Override
                    public void onWatchVideo() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        
        ImageView vipImage = (ImageView) findViewById(R.id.home_vip);


        if ("googlePlay".equalsIgnoreCase("")) {
            vipImage.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
        }

        // Hides the remaining side items and buttons. Click listeners set on them below stay
        // registered but cannot be reached while they are GONE.
        findViewById(R.id.newVersionItme).setVisibility(View.GONE);
        vipImage.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        qqLayout.setVisibility(View.GONE);
        dailyGiftLayout.setVisibility(View.GONE);
        commentButton.setVisibility(View.GONE);
        countLayout.setVisibility(View.GONE);
        findViewById(R.id.rl_imlayout).setVisibility(View.GONE);
        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        loginLayout.setVisibility(View.GONE);
        findViewById(R.id.qqLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat deep link only when the target package is installed; otherwise a
                // short toast is shown and no intent is fired.
                if (isPackageInstalled(VideoHomeActivity.this, "com.tencent.mobileqq")) {
                    VideoHomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1")));
                } else {
                    Toast.makeText(VideoHomeActivity.this, "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
                }
            }
        });

        logoutLayout = (RelativeLayout) findViewById(R.id.tuichudenglu);
        logoutLayout.setVisibility(View.GONE);
        if ("".equals("huawei")) {
            countLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            vipImage.setVisibility(View.GONE);
        }

        vipImage.setVisibility(View.GONE);
        commentButton.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        missingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager
                    .PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }
        if (missingPermissions.isEmpty()) {
            switch (position) {
                case 0:
                    handleChoice(1);
                    break;
                case 1:
                    handleChoice(2);
                    break;
                case 2:
                    startPhotoSelector(3);
                    break;
                case 3:
                    startPhotoSelector(4);
                    break;
                case 4:
                    startPhotoSelector(5);
                    break;
                case 5:
                    startPhotoSelector(6);
                    break;
                case 6:
                    startPhotoSelector(7);
                    break;
                case 7:
                    startPhotoSelector(8);
                    break;
                default:break;
            }
        }else{
            // Permissions are missing: prompt while prompting is still allowed, otherwise offer
            // the settings page.
            if (canRequestPermission) {
                ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), PERMISSION_REQUEST_CODE);
            }else{
                new MaterialDialog.Builder(this).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        openAppSettings();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                }).title(getString(R.string.ask_permission)).content(getString(R.string.ask_permission_byself)).positiveText(getString(R.string.OK)).negativeText(getString(R.string.button_cancel)).cancelable(false).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty results array, as when the prompt is interrupted, changes nothing.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // At the first denial that still warrants a rationale, the loop
                            // re-prompts and breaks, so later results in this round are skipped. A
                            // denial without a rationale clears canRequestPermission and the loop
                            // continues. Granted permissions launch nothing here; the user must
                            // repeat the tap.
                            if(ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i])){
                                requestMissingPermissions();
                                break;
                            }else{
                                // denied for good: later requests go through the settings dialog
                                canRequestPermission=false;
                            }

                        }
                    }

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void pingfenClick(View v) {
        // Opens this app's own store page through the market details URI, after isMarketAvailable
        // confirms a handler exists; otherwise a short toast is shown.
        if (isMarketAvailable(this)) {
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(goToMarket);
        } else {
            Toast.makeText(this, "没有应用商店", Toast.LENGTH_SHORT).show();

        }
    }

    public void privateClick(View view) {
        // Compares only the language code, so every Chinese locale, whatever its region, gets the
        // Chinese page. A null locale or any other language gets the English page.
        Locale locale = Locale.getDefault();
        if (locale == null)
            openWebUrl("http://policy.example/privacy_policy/policy_en.html");
        else if ("zh".equals(locale.getLanguage())) {
            openWebUrl("http://policy.example/privacy_policy/policy_cn.html");
        } else {
            openWebUrl("http://policy.example/privacy_policy/policy_en.html");
        }
    }

}
