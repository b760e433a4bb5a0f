/*
 * Shows two swipeable pages in a ViewPager, each leading to a different activity when tapped.
 * onCreateView inflates the frame and both pages into pageViews, whose order fixes each page's
 * position. onActivityCreated then wires the left and right arrows to jump to page 0 or 1, so it
 * relies on the views found earlier. GuidePageAdapter hands out the stored views and attaches the
 * click handlers as pages are instantiated, and onPageSelected swaps the indicator and arrow
 * images for the page now shown.
 */
package com.ralnevio.richread.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnevio.richread.PlayActivity;
import com.ralnevio.richread.R;
import com.ralnevio.richread.activity.PlayZhuanPanActivity;

import java.util.ArrayList;

public class DisplayWebFragment extends Fragment implements ViewPager.OnPageChangeListener{

    /** 定义ViewPager对象*/
    private ViewPager viewPager;
    /** 定义一个ArrayList来存放View*/
    private ArrayList<View> pageViews;

    private ImageView first_one;
    private ImageView first_two;
    
    //两个左右的图标
    private ImageView playLeft;
    private ImageView playRight;

    private int prePosition = 0;
    private LinearLayout pointll;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.player_two,null,false);

        // Pages are inflated without a parent, so their root elements' layout_ attributes are
        // ignored.
        LayoutInflater pageInflater = getLayoutInflater(null);

        // Index 0 is the page leading to PlayZhuanPanActivity and index 1 the one leading to
        // PlayActivity; instantiateItem and onPageSelected depend on this order.
        pageViews = new ArrayList<View>();

        pageViews.add(pageInflater.inflate(R.layout.guide_pager_one, null));
        pageViews.add(pageInflater.inflate(R.layout.guide_pager_two, null));

        viewPager = (ViewPager)view.findViewById(R.id.guidePages);//用于进行引导界面的显示
        pointll = (LinearLayout)view.findViewById(R.id.ll_points);

        first_one = (ImageView)view.findViewById(R.id.first_numberone);
        first_two = (ImageView)view.findViewById(R.id.first_numbertwo);

        playRight = (ImageView)view.findViewById(R.id.play_right);
        playLeft = (ImageView)view.findViewById(R.id.play_left);

        viewPager.setAdapter(new GuidePageAdapter());
        viewPager.setOnPageChangeListener(this);
        // With only two pages, a limit of 2 keeps both attached once created, so their views and
        // click handlers persist while swiping.
        viewPager.setOffscreenPageLimit(2);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already found the arrows; each jumps to a fixed page rather than
        // stepping, which covers both positions of a two-page pager.
        playRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        playLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
    }

    /**定义适配器*/
    class GuidePageAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager takes the view stored in pageViews, so each position reuses the same view
            // object every time it is instantiated.
            container.addView(pageViews.get(position));
            if(position == 1){
                // Reads the button from the page itself: a restored current page is added first,
                // so the container's child index need not equal the position.
                Button button = (Button)pageViews.get(position).findViewById(R.id.button1);
                // Both the button and the whole page open PlayActivity; setOnClickListener
                // replaces any earlier listener, so repeated instantiation does not stack
                // handlers.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),PlayActivity.class);
                        startActivity(intent);
                    }
                });
                pageViews.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),PlayActivity.class);
                        startActivity(intent);
                    }
                });
            }else if(position == 0){
                // Page 0 mirrors page 1 but opens PlayZhuanPanActivity from button0 or from the
                // page itself.
                Button button = (Button)pageViews.get(position).findViewById(R.id.button0);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),PlayZhuanPanActivity.class);
                        startActivity(intent);
                    }
                });
                pageViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),PlayZhuanPanActivity.class);
                        startActivity(intent);
                    }
                });
            }
            // Returned as the key that isViewFromObject and destroyItem later receive.
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's own view, whatever its child index.
            container.removeView((View) object);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as the second page, which is the only other one.
        if(position==0){
            first_one.setImageResource(R.drawable.oneplay);
            first_two.setImageResource(R.drawable.dian_iv);
            playLeft.setImageResource(R.drawable.one_lefe_no);
            playRight.setImageResource(R.drawable.one_right_no);
        }
        else{
            first_one.setImageResource(R.drawable.dian_iv);
            first_two.setImageResource(R.drawable.twoplay);
            playLeft.setImageResource(R.drawable.two_left_no);
            playRight.setImageResource(R.drawable.two_right_no);
        }
    }

}
