/*
 * Lets the user page through steering images stored in the app's SimulatorData/Steering folder and
 * pick one. The files are listed, sorted by path and handed to a ViewPager adapter that shows each
 * image through Glide with a 1-based label, and the pager opens at the steering index saved in
 * AppHelper. One click handler serves the back, previous, next and select buttons, each playing
 * the tick sound; select saves the current page index as the steering position, and both select
 * and back open SimulatoreActivity and finish this screen. A banner ad sized to the screen width
 * is loaded into a container.
 */
package lorvaro.horn.simulatorringtones;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class SteeringSelectActivity extends AppCompatActivity implements View.OnClickListener {
    private FrameLayout adContainer;
    private AdManagerAdView adView;
    ImageView backButton, nextButton, prevButton, selectButton, statusBarView;
    private ArrayList<String> steeringPaths = new ArrayList<>();
    SteeringPagerAdapter adapter;
    ViewPager viewPager;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // the already selected steering cannot be selected again
            if (position == AppHelper.getSteeringPosition()) {
                selectButton.setVisibility(View.INVISIBLE);
            } else {
                selectButton.setVisibility(View.VISIBLE);
            }

            // Arrow visibility follows the page: the first page hides prev and the last hides
            // next; with a single image, position 0 takes the first branch, so next stays visible.
            if (position == 0) {
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (position == steeringPaths.size() - 1) {
                nextButton.setVisibility(View.INVISIBLE);
                prevButton.setVisibility(View.VISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onPageSelected(int position) {
        }


        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void loadSteeringFiles() {

        File steeringDir = new File(getFilesDir() + "/SimulatorData/Steering");
        // The Steering folder must already exist and be readable when this screen opens, since
        // listFiles returns null otherwise and the loop below walks the result.
        File[] steeringFiles = steeringDir.listFiles();

        steeringPaths.clear();

        for (File steeringFile : steeringFiles) {
            steeringPaths.add(steeringFile.getPath());
        }

        // Sorting by full path keeps page indices, and so the saved steering position, tied to the
        // same file on every visit; compareTo orders by character code, so steering10 would come
        // before steering2.
        Collections.sort(steeringPaths, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareTo(t1);
            }
        });

        // The adapter holds this same list instance, so its page count follows later changes to
        // steeringPaths only once it is notified.
        adapter = new SteeringPagerAdapter(SteeringSelectActivity.this, steeringPaths);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp for the banner width; for example 1080 px at density 2.75 gives
        // 392 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize( this,adWidth);
    }

    /**
     * Only adds the offset to the current page; onClick checks the result against the page range.
     */
    private int getNextIndex(int pad) {
        int item = viewPager.getCurrentItem();
        return item + pad;
    }

    private int getPrevIndex(int pad) {
        int item = viewPager.getCurrentItem();
        return item - pad;
    }

    private void loadBannerAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                .build();
        AdSize adSize = getAdSize();

        // The adaptive size is offered first, with the standard banner as an alternative size.
        adView.setAdSizes(adSize, AdSize.BANNER);
        adView.loadAd(adRequest);
    }

    private void setupAds() {
        MobileAds.initialize(this);
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getString(R.string.ad_manager_banner));
        adContainer.addView(adView);
        loadBannerAd();
    }

    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent(SteeringSelectActivity.this, SimulatoreActivity.class);
        startActivity(backIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for any view not matched by a case below.
        int requested_index = -1;
        switch (v.getId()) {
            case R.id.steeringBack:
                AppHelper.playTickSound();
                onBackPressed();
                break;
            case R.id.prevBtn:
                AppHelper.playTickSound();
                requested_index = getPrevIndex(1);
                // On the first page the requested index is -1 and is ignored.
                if (requested_index >= 0) {
                    viewPager.setCurrentItem(requested_index, true);
                }
                break;
            case R.id.nextBtn:
                AppHelper.playTickSound();
                requested_index = getNextIndex(1);
                // On the last page the requested index equals the list size and is ignored.
                if (requested_index < steeringPaths.size()) {
                    viewPager.setCurrentItem(requested_index, true);
                }

                break;
            case R.id.steeringSelectBtn:
                AppHelper.playTickSound();
                // The saved value is the position in the sorted list, which onCreate later
                // restores as the opening page.
                AppHelper.setSteeringPosition(viewPager.getCurrentItem());
                Intent selectIntent = new Intent(SteeringSelectActivity.this, SimulatoreActivity.class);
                startActivity(selectIntent);
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.steeringselectactivity);
        setupAds();
        // Must run before loadSteeringFiles and the page listener, which read the steering
        // position through AppHelper's static preferences.
        new AppHelper(SteeringSelectActivity.this);

        statusBarView = findViewById(R.id.statusbar1);
        // Sizes the spacer view to the system status bar height, or to 0 when that dimension isn't
        // found.
        statusBarView.getLayoutParams().height = AppHelper.getStatusBarHeight();

        backButton = findViewById(R.id.steeringBack);
        prevButton = findViewById(R.id.prevBtn);
        nextButton = findViewById(R.id.nextBtn);
        selectButton = findViewById(R.id.steeringSelectBtn);

        backButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);


        viewPager = findViewById(R.id.mViewPager);
        loadSteeringFiles();
        // Scrolls to the saved index; an index past the last file is clamped by ViewPager to the
        // last page.
        viewPager.setCurrentItem(AppHelper.getSteeringPosition(), true);
    }

    /**
     * Builds one page per path by inflating the item layout, loading the image with Glide and
     * labelling it by its 1-based position.
     */
    class SteeringPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        Context context;
        ArrayList<String> steeringPaths;
        LayoutInflater inflater;

        public SteeringPagerAdapter(SteeringSelectActivity activity, ArrayList<String> steeringPaths) {
            this.context = activity;
            this.steeringPaths = steeringPaths;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // number of pages
        @Override
        public int getCount() {
            return steeringPaths.size();
        }


        // whether the page view belongs to the given object
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the root view itself, so the item layout's root must be a
            // LinearLayout for this cast and the one in destroyItem to hold.
            return view == ((LinearLayout) object);
        }


        // creates the page view for a position
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.hornadapter_item, container, false);

            ImageView imageView = itemView.findViewById(R.id.imageViewMain);
            TextView pos_selected = itemView.findViewById(R.id.hornNameTxt);
            com.bumptech.glide.Glide.with(context).load(steeringPaths.get(position)).into(imageView);
            // Position 0 is labelled Steering 1, position 1 is labelled Steering 2, and so on.
            pos_selected.setText("Steering " + (position + 1));
            Objects.requireNonNull(container).addView(itemView);
            return itemView;
        }

        // removes the page view of a position
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }
}
