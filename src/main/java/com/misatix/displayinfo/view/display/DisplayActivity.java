/*
 * Full-screen information board that registers as a DisplayListener with the display business
 * manager and renders what that manager pushes: project details, gate count, network status, the
 * latest clock-in, and the per-team and per-work-type totals. Most callbacks send their view
 * changes through runOnUiThread, so they can be called from any thread. An ImmediateThread runs
 * between onResume and onPause. It ticks about once a second to refresh the title clock, flips the
 * team and work-type pages every five seconds, and asks the manager for fresh gate info once a
 * minute. The rights line scrolls in a loop run by startRolling, which is gated by the rolling and
 * destroyed flags.
 */
package com.misatix.displayinfo.view.display;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.misatix.displayinfo.R;
import com.misatix.displayinfo.base.BaseActivity;
import com.misatix.displayinfo.business.BusinessManager;
import com.misatix.displayinfo.business.DisplayListener;
import com.misatix.displayinfo.business.display.DisplayBusinessManager;
import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.model.ProjectInfoEntity;
import com.misatix.displayinfo.model.TeamInfoEntity;
import com.misatix.displayinfo.presenter.update.UpdateVersionPresenter;
import com.misatix.displayinfo.util.LogUtil;
import com.misatix.displayinfo.util.SimpleAnimatorListener;
import com.misatix.displayinfo.util.StringFormatUtil;
import com.misatix.displayinfo.util.UiUtil;
import com.misatix.displayinfo.util.Utils;
import com.misatix.displayinfo.view.QRLoginActivity;
import com.misatix.displayinfo.widget.ScoreboardTextView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DisplayActivity extends BaseActivity implements DisplayListener {
    private static final String TAG = "DisplayActivity";
    private TextView tv_title_time,tv_project_name,tvGateCount,tv_total_count;
    private ScoreboardTextView tv_in_area_count;
    /**
     * Length limit passed to getShortString for the team and work-type names in the clock-in
     * panel. A full team name at or above this length also puts the work type on a new line.
     */
    private final int TEAM_WT_SHOW_LIMIT = 8;
    private TeamListView teamListView;
    private WorkTypeListView workTypeListView;
    private ImageView img_capture;
    private TextView tv_clock_name,tv_clock_team_wt,tv_clock_in_out_area,tv_clock_time,tv_project_manager;
    private HorizontalScrollView scrollViewRights;
    private TextView tvRights;
    private ImageView imgStatusNetwork;
    private RequestManager mRequestManager;
    private Drawable mDefaultUserIcon, networkNoDrawable, networkNoInternetDrawable, networkNormalDrawable;
    /**
     * Non-null only between onResume and onPause. onPause quits it and clears it, so the next
     * onResume creates a fresh thread, because a Java Thread cannot be started twice.
     */
    private ImmediateThread mImmediateThread;
    /**
     * Measured lazily on the first startRolling call; 0 means it has not been measured yet.
     */
    private int mScreenWidth = 0;
    /**
     * destroyed stops the marquee from scheduling another pass once the activity is finishing or
     * destroyed. rolling stops a second animator from starting while one is still running.
     */
    private boolean destroyed, rolling = false;
    public static void open(Context context){
        Intent intent = new Intent(context,DisplayActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_display;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // Cleared on each setup so the marquee loop can run for this instance.
        destroyed = false;
        initView();

        // Every load through this manager is circle-cropped. It shows the default user icon when
        // the model is null (fallback) or the load fails (error).
        mRequestManager = Glide.with(this)
                .applyDefaultRequestOptions(
                        RequestOptions.circleCropTransform()
                                .fallback(R.drawable.default_user_icon)
                                .error(R.drawable.default_user_icon)
                );
        networkNoDrawable = getResources().getDrawable(R.drawable.no_network);
        networkNormalDrawable = getResources().getDrawable(R.drawable.network_normal);
        networkNoInternetDrawable = getResources().getDrawable(R.drawable.no_internet);

        // Paired with removeDisplayListener in onDestroy, so the manager stops calling into this
        // activity once it is gone.
        BusinessManager.getInstance().getDisplayManager().addDisplayListener(this);
        new UpdateVersionPresenter().init(this);
    }

    private void initView (){
        tv_title_time = findViewById(R.id.tv_title_time);
        tv_project_name = findViewById(R.id.tv_project_name);

        tvGateCount = findViewById(R.id.tv_gate_count);
        tv_in_area_count = findViewById(R.id.tv_in_area_count);
        tv_total_count = findViewById(R.id.tv_total_count);

        teamListView = findViewById(R.id.team_list_view);
        workTypeListView = findViewById(R.id.work_type_list_view);

        img_capture = findViewById(R.id.img_capture);
        tv_clock_name = findViewById(R.id.tv_clock_name);
        tv_clock_team_wt = findViewById(R.id.tv_clock_team_wt);
        tv_clock_in_out_area = findViewById(R.id.tv_clock_in_out_area);
        tv_clock_time = findViewById(R.id.tv_clock_time);

        tv_project_manager = findViewById(R.id.tv_project_manager);
        scrollViewRights = findViewById(R.id.horizontal_scroll_view_rights);
        tvRights = findViewById(R.id.tv_rights);

        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(String.format("v %s",getCurrVersionName()));

        imgStatusNetwork = findViewById(R.id.img_status_network);

        // Both branches hide the status and navigation bars and lay the content out behind them.
        // Only API 19 and later add SYSTEM_UI_FLAG_IMMERSIVE, because that flag was introduced in
        // API 19.
        int flag;
        if (Build.VERSION.SDK_INT >= 19) {
            flag = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flag = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
        mDefaultUserIcon = getResources().getDrawable(R.drawable.default_user_icon);
    }

    /**
     * Looks up this app's own package info. If the lookup throws NameNotFoundException, info stays
     * null and an empty string is returned, so the version label reads "v ".
     */
    private String getCurrVersionName(){
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null ? info.versionName : "" ;
    }

    @Override
    public void onGateHeartbeat() {

    }

    @Override
    public void onImmediateClock(String name, String wt_name, String team_name, String img, boolean in, String clock_time) {
        // Fills the clock-in panel with the photo, name, direction, team and work type, and time.
        // An empty img shows the default icon directly. Otherwise the string is parsed as a URL; a
        // malformed value throws before Glide is called, is only logged, and leaves the previous
        // photo in place.
        runOnUiThread(()->{
            String time = clock_time;
            try {
                if(TextUtils.isEmpty(img)) {
                    img_capture.setImageDrawable(mDefaultUserIcon);
                }else{
                    mRequestManager.load(new URL(img)).into(img_capture);
                }
            }catch(Exception e){
                LogUtil.e(TAG,"onImmediateClock",e);
            }


            if(TextUtils.isEmpty(name)){
                tv_clock_name.setText("姓名：");
            }else{
                tv_clock_name.setText(String.format("姓名：%s",name));
            }

            //判断当前人员的进场动作是进入还是离开
            tv_clock_in_out_area.setText(String.format("%s工地",in?"进入":"离开"));

            // Example: team "Steel" (5 chars) and work type "Welder" give "班组：Steel   工种：Welder"
            // on one line. A team name of 8 or more chars is followed by "\n" instead, so the work
            // type moves to the next line. The length check uses the full team_name, not the
            // shortened one.
            StringBuilder builder = new StringBuilder();
            if(!TextUtils.isEmpty(team_name)){
                builder.append("班组：");
                builder.append(StringFormatUtil.getShortString(team_name, TEAM_WT_SHOW_LIMIT));
                //班组名称达到限制长度时换行，否则用空格与工种分隔
                if (team_name.length() >= TEAM_WT_SHOW_LIMIT){
                    builder.append("\n");
                }else builder.append("   ");
            }
            if(!TextUtils.isEmpty(wt_name)){
                builder.append("工种：");
                builder.append(StringFormatUtil.getShortString(wt_name, TEAM_WT_SHOW_LIMIT));
            }

            //获取字符串
            String str = builder.toString();
            //更新显示
            if (TextUtils.isEmpty(str))
                tv_clock_team_wt.setText("");
            else tv_clock_team_wt.setText(str);

            //只显示日期后面的时间部分
            if (!TextUtils.isEmpty(time)) {
                // A time holding exactly one space, i.e. a date part and a time part, is reduced
                // to the part after the space, such as "08:30:15". A value with two or more spaces
                // is shown whole. An empty time leaves the previous text unchanged.
                if (time.contains(" ")) {
                    String[] strings = time.split(" ");

                    //是合规的字符串
                    if (strings.length == 2) {
                        time = strings[1];
                    }
                }

                tv_clock_time.setText(time);
            }
        });
    }

    @Override
    public void setupProjectInfo(ProjectInfoEntity projectInfoEntity) {
        // A null entity is ignored, and the previous project info stays on screen.
        if(projectInfoEntity == null)
            return;

        runOnUiThread( ()-> {
            tv_project_name.setText(projectInfoEntity.getName());
            tv_project_manager.setText(String.format("项目经理：%s        安全员：%s",Utils.getString(projectInfoEntity.getProject_manager()),Utils.getString(projectInfoEntity.getSafety_manager())));
            StringBuilder builder = new StringBuilder();
            // Each department adds a wide run of spaces, its name, a full-width colon and its
            // phone number, and two spaces close the line. With no departments the text is empty,
            // which still clears a previously shown line.
            if(projectInfoEntity.getRights_departments() != null && !projectInfoEntity.getRights_departments().isEmpty()) {
                List<ProjectInfoEntity.RightsDepartmentsBean> mlist = projectInfoEntity.getRights_departments();
                for (ProjectInfoEntity.RightsDepartmentsBean bean : mlist) {
                    builder.append("            ");
                    builder.append(bean.getDepartment());
                    builder.append("：");
                    builder.append(bean.getPhone());
                }
                builder.append("  ");
            }
            String s = builder.toString();
            // Only a changed text restarts the marquee, so repeated identical pushes do not reset
            // the scroll position. post runs startRolling in a later main-thread message rather
            // than inside this update.
            if(!TextUtils.equals(s,tvRights.getText())) {
                tvRights.setText(s);
                tvRights.post(this::startRolling);
            }
        });
    }

    @Override
    public void onGateCountChanged(int count) {
        runOnUiThread( () -> tvGateCount.setText(String.valueOf(count)));
    }

    @Override
    public void onProjectChanged() {
        startActivity(new Intent(this,QRLoginActivity.class));
        finish();
    }

    @Override
    public void onNetworkStatusChanged(int status) {
        runOnUiThread(()->{
            // 0 shows the no-network icon, 1 the no-internet icon and 2 the normal icon. Any other
            // value leaves the current icon as it is.
            switch (status){
                case 0:
                    imgStatusNetwork.setImageDrawable(networkNoDrawable);
                    break;
                case 1:
                    imgStatusNetwork.setImageDrawable(networkNoInternetDrawable);
                    break;
                case 2:
                    imgStatusNetwork.setImageDrawable(networkNormalDrawable);
                    break;
            }
        });

    }

    /**
     * Scrolls the rights line from 0 to the text's full width over 10 s, then waits 5 s and starts
     * over. This happens only when the text is wider than the screen; shorter text stays at scroll
     * 0. Example: text 3000 px wide on a 1920 px screen animates ScrollX from 0 to 3000. Text 1500
     * px wide never starts the animator.
     */
    private void startRolling(){
        if(rolling)
            return;
        if(mScreenWidth <= 0)
            mScreenWidth = UiUtil.getScreenWidth(this);
        scrollViewRights.setScrollX(0);
        int width = tvRights.getWidth();
        if(width > 0 && width > mScreenWidth) {
            rolling = true;
            ObjectAnimator animator = ObjectAnimator.ofInt(scrollViewRights,"ScrollX",0,width);
            animator.setDuration(10000);
            animator.start();
            animator.addListener(new SimpleAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    rolling = false;
                    if(destroyed)
                        return;
                    // The restart re-enters startRolling, which resets ScrollX to 0 and checks the
                    // width again, so text that has since become shorter stops the loop.
                    tvRights.postDelayed(()->startRolling(),5000);
                }
            });
        }
    }

    //更新页面信息
    @Override
    public void onCurrentTeamAndWorkTypeChanged(int total, int inArea, List<DisplayBusinessManager.InTotalEntity> teamInTotalEntityList, List<DisplayBusinessManager.InTotalEntity> workTypeInTotalEntityList) {
        // inArea goes straight to the scoreboard. The signed-up total leaves out the team entries
        // named "其它". Example: total 120 with a "其它" team of 15 shows 105. Only the team list is
        // used for this deduction.
        runOnUiThread( () -> {
            tv_in_area_count.setText(String.valueOf(inArea));
            tv_total_count.setText(String.format("累计签约人数 %s 人",total - exceptOtherPerson(teamInTotalEntityList)));
            //判断并更新页面信息
            teamListView.notifyListChanged(teamInTotalEntityList);
            workTypeListView.notifyListChanged(workTypeInTotalEntityList);
        });
    }





    /**
     * Sums getTotal over every entry whose name equals "其它", so duplicate entries with that name
     * are all counted. A null or empty list gives 0.
     */
    private int exceptOtherPerson(List<DisplayBusinessManager.InTotalEntity> inTotalEntityList){
        int sum = 0;
        if(inTotalEntityList == null || inTotalEntityList.isEmpty())
            return sum;
        for(int i=0 ; i< inTotalEntityList.size(); i++){
            DisplayBusinessManager.InTotalEntity entity = inTotalEntityList.get(i);
            if(TextUtils.equals(entity.getName(),"其它")){
                sum += entity.getTotal();
            }
        }
        return sum;
    }

    private int calculatorTeamCount(){
        TeamInfoEntity teamInfoEntity = AppDataCache.getTeamInfoEntity();
        if(teamInfoEntity == null)
            return 0;
        List<TeamInfoEntity.TotalBean> list = teamInfoEntity.getTotal();
        if(list == null || list.isEmpty())
            return 0;
        int sum = 0;
        for(int i=0; i< list.size(); i++){
            TeamInfoEntity.TotalBean bean = list.get(i);
            sum += bean.getTeam_id__count();
        }
        return sum;
    }


    @Override
    protected void onResume() {
        super.onResume();
        destroyed = false;
        // Starts the ticker only if none exists, so repeated onResume calls never run two threads.
        if(mImmediateThread == null){
            mImmediateThread = new ImmediateThread();
            mImmediateThread.start();
        }
        // new Handler() binds to the main looper because onResume runs on the main thread. The
        // data check is deferred 500 ms after resuming.
        new Handler().postDelayed(()->BusinessManager.getInstance().getDisplayManager().checkoutData(),500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mImmediateThread != null){
            mImmediateThread.quit();
            mImmediateThread = null;
        }
        // Setting destroyed here when finishing makes the current marquee pass end without
        // scheduling another one, even before onDestroy arrives.
        if(isFinishing()) {
            destroyed = true;
        }
    }
    @Override
    protected void onDestroy() {
        // Set before unregistering so any animation end that fires during teardown does not
        // reschedule the marquee.
        destroyed = true;
        BusinessManager.getInstance().getDisplayManager().removeDisplayListener(this);
        super.onDestroy();
    }

    /**
     * Background ticker. The loop only keeps time and posts work; every view change runs in the
     * Runnable posted to the main looper through mHandler.
     */
    private class ImmediateThread extends Thread {
        private long lastSwitchTime, lastUpdateTime;
        private boolean stop = true;
        private Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * getShowDateFormat is called only from the posted Runnable, so in practice one format
         * instance is created and reused on the main thread.
         */
        private ThreadLocal<SimpleDateFormat> mThreadLocalFormat = new ThreadLocal<>();
        /**
         * One Date reused and reset on every tick instead of allocating a new one each second.
         */
        private Date mDate = new Date();

        /**
         * Resets the timers before the thread begins. The first page flip comes only after 5 s
         * have passed. lastUpdateTime 0 makes the first loop pass call onGateInfoChanged at once.
         */
        @Override
        public synchronized void start() {
            stop = false;
            lastSwitchTime = System.currentTimeMillis();
            lastUpdateTime = 0;
            super.start();
        }

        @Override
        public void run() {
            super.run();
            while(true){
                try{
                    if(stop)
                        return;
                    mHandler.post(() -> {
                        if(tv_title_time != null){
                            mDate.setTime(System.currentTimeMillis());
                            tv_title_time.setText(getShowDateFormat().format(mDate));
                        }
                        // The strict > means the pages flip on the first tick where more than 5000
                        // ms have passed since the last flip or since start.
                        if(System.currentTimeMillis() - lastSwitchTime > 5*1000){
                            if(teamListView != null){
                                teamListView.switchPage();
                            }

                            if(workTypeListView != null) {
                                workTypeListView.switchPage();
                            }

                            lastSwitchTime = System.currentTimeMillis();
                        }
                    });
                    // Runs on this background thread, not the main thread, at most once per 60 s.
                    if(System.currentTimeMillis() - lastUpdateTime > 1000*60){
                        BusinessManager.getInstance().getDisplayManager().onGateInfoChanged();
                        lastUpdateTime = System.currentTimeMillis();
                    }
                    Thread.sleep(1000);
                }catch (Exception e){
                    if(stop){
                        return;
                    }
                }
            }
        }
        /**
         * stop is set before interrupt so the catch block sees it and returns instead of looping
         * again.
         */
        void quit(){
            stop = true;
            interrupt();
        }

        private SimpleDateFormat getShowDateFormat(){
            SimpleDateFormat format = mThreadLocalFormat.get();
            if(format == null){
                format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
                mThreadLocalFormat.set(format);
            }
            return format;
        }
    }
}
