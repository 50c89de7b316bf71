/*
 * Pages through seven setting-guide images in a ViewPager, one ImageView per page. The adapter
 * inflates each page on demand. It keeps each page in a position-keyed map, so destroyItem removes
 * the exact view that instantiateItem added.
 */
package com.nordetix.selfiecamera.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordetix.selfiecamera.R;

import java.util.HashMap;
import java.util.Map;

public class GuideActivity extends BaseActivity {

    private ViewPager mViewPager;

    /**
     * Page order follows this array, and its length is the page count.
     */
    private int[] mGuideResIds = new int[] { R.drawable.setting_guide_1, R.drawable.setting_guide_2,
            R.drawable.setting_guide_3, R.drawable.setting_guide_4, R.drawable.setting_guide_5,
            R.drawable.setting_guide_6, R.drawable.setting_guide_7 };

    private PagerAdapter mAdapter = new PagerAdapter() {
        // Holds only the pages currently attached: entries are added in instantiateItem and
        // removed in destroyItem.
        private Map<Integer, View> mViewCache = new HashMap<Integer, View>();

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return mGuideResIds.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = mViewCache.remove(Integer.valueOf(position));
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false so that the view is added only once, explicitly,
            // below.
            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.listitem_guide, container, false);
            imageView.setImageResource(mGuideResIds[position]);
            mViewCache.put(position, imageView);
            container.addView(imageView);
            return imageView;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        
        initView();
    }
    
    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
    }

}
