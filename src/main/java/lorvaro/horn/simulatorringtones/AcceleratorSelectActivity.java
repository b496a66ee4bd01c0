/*
 * Shows the thumbnails found in a folder under the app's files directory as a grid and records
 * which one the user taps. onCreate sets up a banner ad, reads the saved index from AppHelper,
 * sizes the status bar spacer, then calls loadThumbs. loadThumbs lists the folder, sorts the
 * absolute paths and hands them to AcceleratorThumbAdapter. The adapter builds each cell, loads
 * its image with Glide and marks the cell whose position equals selectedIndex. A tap updates that
 * shared field, writes it back through AppHelper and redraws the grid. Back, from the button or
 * the system, opens SimulatoreActivity and finishes this screen.
 */
package lorvaro.horn.simulatorringtones;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Screen for choosing an accelerator thumbnail. The choice is stored as a grid index through
 * AppHelper's pedal position, so it only stays meaningful while the file order stays the same.
 */
public class AcceleratorSelectActivity extends AppCompatActivity implements View.OnClickListener {


    ImageView statusBar, backButton;
    ArrayList<String> paths = new ArrayList<>();
    File[] thumbFiles;
    GridView gridView;
    AcceleratorThumbAdapter adapter;
    /**
     * Position in the sorted path list of the marked cell. onCreate seeds it from AppHelper and
     * the adapter's click handler changes it. A stored value outside 0..count-1 matches no
     * position, so no cell is marked.
     */
    int selectedIndex = 0;
    private AdManagerAdView adView;
    private FrameLayout adContainer;


    private void loadThumbs(String tag) {

        // onCreate passes "Thumb", so this is <filesDir>/SimulatorData/Break/Thumb. If it is not a
        // directory, neither paths nor the adapter are set and the grid stays empty.
        File folder = new File(getFilesDir() + "/SimulatorData/Break/" + tag);
        if (folder.isDirectory()) {
            thumbFiles = folder.listFiles();
            paths = new ArrayList<>();

            for (int i = 0; i < thumbFiles.length; i++) {

                paths.add(thumbFiles[i].getAbsolutePath());
            }

            // Plain String.compareTo on the full path gives a lexicographic order, so "b10.png"
            // sorts before "b2.png". File.listFiles promises no order, so this sort is what lets a
            // saved index point at the same file on the next launch.
            Collections.sort(paths, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });
            adapter = new AcceleratorThumbAdapter(paths);
            gridView.setAdapter(adapter);
        }
    }

    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp and truncates: 1080 px at density 2.625 gives 411.4, stored as
        // 411.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        AdSize adSize = computeAdSize();
        // The computed adaptive size is offered together with AdSize.BANNER.
        adView.setAdSizes(adSize, AdSize.BANNER);
        adView.loadAd(adRequest);

    }

    /**
     * Must run after setContentView because it looks the container up in the inflated layout.
     * adView has to be created and attached before loadAd uses it.
     */
    private void setupAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this);
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getString(R.string.ad_manager_banner));
        adContainer.addView(adView);
        loadAd();
    }


    @Override
    public void onBackPressed() {
        // Goes to SimulatoreActivity explicitly instead of returning along the back stack; finish
        // keeps this screen from staying underneath.
        startActivity(new Intent(this, SimulatoreActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.acceBack:
                AppHelper.playTickSound();
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acceleratorselectactivity);
        setupAds();

        // The AppHelper instance is created before the static AppHelper calls below and before the
        // adapter reads AppHelper.context, so keep it ahead of them.
        new AppHelper(this);
        selectedIndex = AppHelper.getPedalPosition();
        statusBar = findViewById(R.id.statusbar1);
        // Gives the spacer view the status bar's height so the content starts below the bar.
        statusBar.getLayoutParams().height = AppHelper.getStatusBarHeight();
        backButton = findViewById(R.id.acceBack);
        backButton.setOnClickListener(this);
        gridView = findViewById(R.id.bgRecyclerView);
        loadThumbs("Thumb");

    }

    class AcceleratorThumbAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        ArrayList<String> items;
        View view;

        public AcceleratorThumbAdapter(ArrayList<String> items) {
            this.items = items;
            // The inflater comes from AppHelper.context rather than from this activity.
            inflater = (LayoutInflater) AppHelper.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell and a new holder; convertView is not used.
            ThumbHolder holder = new ThumbHolder();
            view = inflater.inflate(R.layout.accthumb_item, null);
            holder.thumbView = view.findViewById(R.id.accdisplay);
            holder.layoutView = view.findViewById(R.id.acclayout);
            holder.selectionView = view.findViewById(R.id.accselectionImg);

            Glide.with(AcceleratorSelectActivity.this).load(items.get(position)).into(holder.thumbView);
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: cell 0 is marked and cell 3 is tapped. The index becomes 3 and is
                    // saved, and notifyDataSetChanged rebuilds the cells so cell 0 shows the
                    // unpressed image and cell 3 the pressed one.
                    selectedIndex = position;
                    AppHelper.setPedalPosition(selectedIndex);
                    notifyDataSetChanged();
                }
            });

            if (selectedIndex == position) {
                holder.selectionView.setImageResource(R.drawable.bgselect_press);
            } else {
                holder.selectionView.setImageResource(R.drawable.bgselect_unpress);
            }


            return view;
        }

        public class ThumbHolder {
            ImageView thumbView, selectionView;
            RelativeLayout layoutView;
        }
    }
}
