/*
 * Runs a full-screen walkthrough of six images in a ViewPager, with a row of dot indicators and a
 * finish button that appears only on the last page. onCreate attaches the adapter, and setupDots
 * then makes one dot per page with the first highlighted. onPageSelected moves the highlight and
 * shows or hides finish. Pressing finish stores firstrun=false in the app's private preferences,
 * opens DashBoard and closes this screen.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jn.jmobilemediaapp.musicplayer.tempo.R;

public class AppIntroActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private ImageButton finishButton;
    /**
     * Pages follow this order, and the number of entries sets how many pages and dots there are.
     */
    private int[] imageIds = {
            R.drawable.image_1,
            R.drawable.image_2,
            R.drawable.image_3,
            R.drawable.image_4,
            R.drawable.image_5,
            R.drawable.image_6
    };
    private IntroPagerAdapter adapter;
    private LinearLayout dotsLayout;
    private ImageView[] dots;
    private int pageCount;
    /**
     * Assigned in onCreate from the private preferences file named after the package.
     */
    SharedPreferences prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this step comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_app_intro);
        prefs = getSharedPreferences("jn.jmobilemediaapp.musicplayer.tempo", MODE_PRIVATE);

        pager = (ViewPager) findViewById(R.id.pager_introduction);
        finishButton = (ImageButton) findViewById(R.id.btn_finish);
        dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        finishButton.setOnClickListener(this);
        adapter = new IntroPagerAdapter(this, this.imageIds);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(this);
        // Must run after the adapter is set, since it reads the page count from it.
        setupDots();
    }

    private void setupDots()
    {
        // Cached because onPageSelected loops over the same count.
        this.pageCount = adapter.getCount();
        this.dots = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            this.dots[i] = new ImageView(this);
            this.dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            params.setMargins(8, 0, 8, 0);
            this.dotsLayout.addView(dots[i], params);
        }
        // Matches setCurrentItem(0); it needs at least one image.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Every dot is reset before the selected one is set, so exactly one stays highlighted.
        for (int i = 0; i < pageCount; i++) {
            this.dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        this.dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        // With six images, position 5 shows finish and positions 0 to 4 hide it.
        if (position + 1 == pageCount) {
            this.finishButton.setVisibility(View.VISIBLE);
        } else {
            this.finishButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.btn_finish:
                // commit() writes synchronously, so the flag is stored before DashBoard starts.
                prefs.edit().putBoolean("firstrun", false).commit();
                startActivity(new Intent(this, DashBoard.class));
                this.finish();
                break;
        }
    }

    /**
     * Builds one pager_item view per image; its root must be a LinearLayout, because
     * isViewFromObject and destroyItem cast to that.
     */
    public class IntroPagerAdapter extends PagerAdapter {

        private int[] imageIds;
        private Context context;

        public IntroPagerAdapter(Context context, int[] imageIds) {
            this.context = context;
            this.imageIds = imageIds;
        }

        public int getCount()
        {
            return this.imageIds.length;
        }

        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the view itself as the page key, so an identity check
            // matches a page to its view.
            return view == ((LinearLayout) object);
        }

        public Object instantiateItem(ViewGroup container, int position)
        {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View view = inflater.inflate(R.layout.pager_item, container, false);

            ImageView imageView = (ImageView) view.findViewById(R.id.img_pager_item);
            imageView.setImageResource(imageIds[position]);
            // The adapter, not ViewPager, must add the page view to the container.
            container.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((LinearLayout) object);
        }
    }

}
