/*
 * Shows a pager of doctor profiles fetched from the server that advances by itself, plus four
 * shortcut buttons gated by the stored doctor's review state. onCreateView inflates the layout and
 * calls init to bind views and start the fetch. It then schedules ViewPagerTask on a single
 * background thread; each tick bumps currentItem and posts an empty message to handler, which
 * moves the pager on the handler's thread. After a successful fetch, a page-change listener writes
 * the user's position back into currentItem, so the next tick continues from wherever the user
 * swiped. onDestroyView stops the scheduler.
 */
package com.calriria.dabaiyl.doctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.ExpertAdapter;
import com.calriria.dabaiyl.doctor.base.BaseFragment;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.ui.DcDoctorActivity;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.PlusActivity;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.MyViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: (专家fragment)
 * @used (MainActivity)
 */
public class FragmentIndex extends BaseFragment implements View.OnClickListener{
    private View view;
    private MyViewPager vp_expert;
    private Context context;
    private ExpertAdapter adapter;
    private List<DcDoctor> expertList;
    /**
     * Page the next auto-advance targets: incremented by ViewPagerTask and overwritten by the
     * page-change listener.
     */
    private int currentItem;
    /**
     * Reset to 0 together with currentItem before each fetch, then set on every page selection.
     */
    private int pos;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.activity_index, null);
        context=getActivity();
         // init must run first because it assigns vp_expert, which the reflection block
         // dereferences; the first tick arrives 4 seconds after scheduling, then 5 seconds pass
         // between the end of one run and the start of the next.
         init();

        /**
 * 设置自动滚动
 * */
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 每 5 秒自动播放下一张
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 4,5, TimeUnit.SECONDS);

        //设置自定义滑动速率
        try {
            Field mField;
            // ViewPager keeps its Scroller in the private field mScroller, so reflection is needed
            // to swap it; if the lookup or set throws, the catch logs it and the pager keeps its
            // default scroll speed.
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(vp_expert.getContext(), new AccelerateInterpolator());
            mField.set(vp_expert, mScroller);
            // Setting the duration after installation works because the scroller reads mDuration
            // on each startScroll call; every page change then animates over 600 ms instead of the
            // class default of 1500.
            mScroller.setmDuration(600);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public void init(){
        // The cast requires the layout's vp_expert view to be a MyViewPager.
        vp_expert= ((MyViewPager) view.findViewById(R.id.vp_expert));
        expertList=new ArrayList<>();
        // The adapter wraps expertList itself, so getExpert fills this same list instance rather
        // than replacing it.
        adapter=new ExpertAdapter(expertList,context);
        getExpert();
        view.findViewById(R.id.tv_fragment_patient).setOnClickListener(this);
        view.findViewById(R.id.tv_fragment_out).setOnClickListener(this);
        view.findViewById(R.id.tv_fragment_in).setOnClickListener(this);
        view.findViewById(R.id.tv_fragment_setting).setOnClickListener(this);
    }

    private void getExpert(){
        // Fetches only while the list is empty: once doctors are loaded, reLoad does nothing,
        // while a failed or empty response leaves the list empty so the next reLoad tries again.
        if (expertList.size() == 0) {
            pos = 0;
            currentItem = 0;
            Api.api_dcdoctorIndexFind(new HttpHelper.Listener() {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    List<DcDoctor> list = GsonTools.jsonToT(response.getString("data"), new TypeToken<List<DcDoctor>>() {
                    }.getType());
                    // A null or empty result leaves the pager without an adapter; adapter and
                    // listener are attached only once data has arrived.
                    if(list!=null && list.size()>0){
                        expertList.clear();
                        expertList.addAll(list);
                        vp_expert.setAdapter(adapter);
                        vp_expert.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                // position is the index of the leftmost visible page during a
                                // drag, so currentItem follows the user's finger before a
                                // selection settles.
                                currentItem = position;
                            }

                            @Override
                            public void onPageSelected(int position) {
                                pos = position;
                                currentItem = position;
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                }

                @Override
                public void onFail(String response) {

                }
            });
        }
    }

    @Override
    public void reLoad() {
        getExpert();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts a new one with the new view
        scheduledExecutorService.shutdown();
    }


    @Override
    public void onClick(View v) {
        DcDoctor doctor = GetSharedMessage.getDoctor();
        if(doctor.checkState == null || (doctor.checkState != null && doctor.checkState==3)){
            // context is the host from getActivity, and these casts require that host to be
            // MainActivity.
            switch (v.getId()) {
                case R.id.tv_fragment_patient:
                    ((MainActivity) context).startActivity(new Intent(context, DcDoctorActivity.class));
                    break;
                case R.id.tv_fragment_setting:
                    ((MainActivity) context).startActivity(new Intent(context, PlusActivity.class));
                    break;
                case R.id.tv_fragment_out:
                    ((MainActivity) context).setFragment(2, 1);
                    break;
                case R.id.tv_fragment_in:
                    ((MainActivity) context).setFragment(2, 3);
                    break;
            }
        }else{
            // Reached only with a non-null checkState, so unboxing for the switch cannot meet
            // null; states 1, 2 and 4 each show a toast, state 1 also opens the completion dialog,
            // and any other value does nothing.
            switch (doctor.checkState){
                case 1:
                    ToastUtils.shortToast("基本信息未完善，未提交审核");
                    ((MainActivity) context).showCompleteDialog();
                    break;
                case 2:
                    ToastUtils.shortToast("账号审核中，请耐心等待");
                    break;
                case 4:
                    ToastUtils.shortToast("审核失败，请重新填写基本资料");
                    break;
            }
        }
    }

    public class FixedSpeedScroller extends Scroller {

        /**
         * The 1500 ms default applies until setmDuration is called.
         */
        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * The four-argument overload is overridden too, because Scroller otherwise applies its own
         * default duration there.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }

    /**
     * 切换图片
     */
    private Handler handler = new Handler() {

        // The message carries no data; the target index is read from currentItem at handling time,
        // on the thread whose Looper this Handler was bound to when the fragment was constructed.
        public void handleMessage(Message msg) {
            vp_expert.setCurrentItem(currentItem);
        };

    };
    /**
     * Created in onCreateView and shut down in onDestroyView.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
                // Runs on the scheduler's thread; only the counter changes here, and the view
                // update is handed to handler. For example, currentItem 2 becomes 3, and the next
                // message asks the pager for page 3.
                currentItem = currentItem + 1;
                handler.obtainMessage().sendToTarget();
        }

    }
}
