/*
 * Shows the device's videos, read from MediaStore, as a list or a grid, and keeps its state in
 * static fields on Constant: the shared videoArray, the view mode, the sort code and the video to
 * resume. The first creation reads saved preferences, fills and sorts the list, and starts a
 * background thread that attaches thumbnails. onResume shows a resume bar when a saved position
 * exists, requests two interstitial ads and starts a repeating ad timer. onPause cancels that
 * timer and onStop writes the preferences back. A tap opens the player, a long press opens
 * AudioSelectionActivity, and the sort button cycles through three orders.
 */
package com.rendator.majd.avplayer;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class VideoActivity extends AppCompatActivity
{
    /**
     * Labels indexed directly by the sort codes and filled in sortByInit, so NAME_ACCREASING,
     * NAME_DECREASING and DATE_ADDED must each fall in 0..2.
     */
    private String[] sortByValues = new String[3];
    /**
     * Cancels any running timer first so only one ticks at a time. It runs 1,000,000 ms in 1,000
     * ms ticks; after about 1,000 ticks onFinish calls this method again, so ticking only stops
     * through cancelCountDown.
     */
    private void setCountDownTimer()
    {
        // Shows an interstitial every 120 ticks of one second
        cancelCountDown();
        cdt = new CountDownTimer(1000000, 1000)
        {
            @Override
            public void onTick(long l)
            {
                // adCount is a field that cancelling does not reset, so counts carry across
                // pauses: 90 ticks, a pause, then 30 more ticks after resuming reach 120.
                ++adCount ;
                if(adCount == 120)
                {
                    adCount = 0 ;
                    // The first ad wins when it is loaded. If neither ad is loaded, the count has
                    // already reset, so this round passes with no ad.
                    if (mInterstitialAd.isLoaded())
                        mInterstitialAd.show();
                    else if(mInterstitialAd2.isLoaded())
                        mInterstitialAd2.show();
                }
            }
            @Override
            public void onFinish()
            {
                setCountDownTimer();
            }
        };
        cdt.start();
    }
    private void cancelCountDown()
    {
        // Before the first timer exists cdt is null; the exception from that call is caught and
        // dropped, so this can run at any time.
        try
        {
            cdt.cancel();
        }catch (Exception ex){}
    }
    private int adCount = 0 ;
    private CountDownTimer cdt ;
    /**
     * Setting the current adapter again rebuilds the visible rows for the new configuration. The
     * first visible position is read before and restored after, so the scroll place survives. In
     * list mode any failure while dismissing Constant.popupMenu, such as having no menu, is
     * ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (!Constant.videoGridView)
        {
            int p = videoList.getFirstVisiblePosition();
            videoList.setAdapter(listAdapter);
            videoList.setSelection(p);
            try {
                Constant.popupMenu.dismiss();
            }
            catch (Exception ex)
            {

            }
        }
        else
        {
            int p = videoGrid.getFirstVisiblePosition();
            videoGrid.setAdapter(gridAdapter);
            videoGrid.setSelection(p);
        }
    }

    /**
     * Written by the thumbnail thread and read on the main thread in onResume. It is static and
     * only ever set to true here, so later instances see it as already finished.
     */
    private static boolean imageSetFinish = false ;
    /**
     * An off-screen button used as a callback: performClick runs its listener, which notifies
     * whichever adapter is showing.
     */
    static Button refreshChangeButton;
    /**
     * Both adapters wrap the same Constant.videoArray, so a sort or refill of that list appears in
     * either one after notifyDataSetChanged.
     */
    private VideoAdapter listAdapter;
    private VideoAdapter gridAdapter;

    private ListView videoList;
    private GridView videoGrid;

    private Toolbar toolbar;
    private Button sortBy;
    private Button playAll;
    private ImageButton listGridButton;

    /**
     * Position to resume playback from. Zero means nothing to resume and hides the bar. Play All
     * and the close button reset it; saveData stores it.
     */
    static long resumeVideoPosition = 0 ;
    private LinearLayout resumeVideo ;
    private ImageView resumeImage ;
    private TextView resumeTitle ;
    private ImageButton closeResumeVideo ;
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialAd2;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        toolbar = findViewById(R.id.toolbar_main_video);
        setSupportActionBar(toolbar);


        videoList = findViewById(R.id.video_listView);
        videoGrid = findViewById(R.id.video_gridView);

        // Loading happens only while Constant.isFirstVideoLaunch is set. Later creations reuse the
        // Constant.videoArray that is already filled and skip the MediaStore query.
        if (Constant.isFirstVideoLaunch)
        {
            dataInitializing();
            setImages();
            Constant.isFirstVideoLaunch = false ;
        }
        
        sortBy = findViewById(R.id.sortBy_textBox_V);
        playAll = findViewById(R.id.playAll_textBox_V);
        
        refreshChangeButton = new Button(this);
        listGridButton = findViewById(R.id.list_grid_button);
        
        listAdapter = new VideoAdapter(this, Constant.videoArray, true);
        gridAdapter = new VideoAdapter(this, Constant.videoArray, false);


        resumeVideo = findViewById(R.id.resume_Video_main_layout) ;
        resumeImage = findViewById(R.id.resume_video_image) ;
        resumeTitle = findViewById(R.id.resume_video_title) ;
        closeResumeVideo = findViewById(R.id.resume_video_close) ;

        // Must come after listGridButton and both adapters are assigned, because applyAdapter uses
        // all three.
        applyAdapter();

        // Needs sortBy found and Constant.videoSortBy already loaded, because the button label is
        // indexed by it.
        sortByInit();

        listGridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) 
            {
                // This tests the old mode. The flag flips only after the branch, so the not-grid
                // branch is the one that switches to the grid.
                if (!Constant.videoGridView) 
                {
                    listGridButton.setImageResource(R.mipmap.grid_ico);
                    videoList.setVisibility(View.GONE);
                    videoGrid.setVisibility(View.VISIBLE);
                    applyAdapterGrid(videoGrid);
                } 
                else
                {
                    listGridButton.setImageResource(R.mipmap.list_ico);
                    videoList.setVisibility(View.VISIBLE);
                    videoGrid.setVisibility(View.GONE);
                    applyAdapterList(videoList);
                }
                Constant.videoGridView = !Constant.videoGridView ;
            }
        }); // ListGridButton


        AdapterView.OnItemClickListener playVideo = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes Constant.videoArray directly, which matches the rows
                // because both adapters are built on that same list.
                VideoExpandActivity.start(VideoActivity.this, Constant.videoArray.get(position));
            }
        };
        videoList.setOnItemClickListener(playVideo);
        videoGrid.setOnItemClickListener(playVideo);

        videoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {


                // Stores how far the pressed row sits below the top visible row, narrowed to
                // short. For example, pressing position 17 while row 12 is at the top stores 5.
                Constant.scrollDistance = (short)(position - videoList.getFirstVisiblePosition()) ;

                Intent intent = new Intent(VideoActivity.this, AudioSelectionActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                return true;
            }
        });



        videoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Same offset for the grid, counted in cells: position 17 with cell 12 first
                // visible gives 5.
                Constant.scrollDistance = (short)(position - videoGrid.getFirstVisiblePosition()) ;

                Intent intent = new Intent(VideoActivity.this, AudioSelectionActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                return true;
            }
        });

        refreshChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (Constant.videoGridView)
                    gridAdapter.notifyDataSetChanged();
                else
                    listAdapter.notifyDataSetChanged();
            }
        }); //RefreshChangeButton

            sortBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The order matters: advance the code and label, sort the shared list, then
                    // notify the visible adapter. nextInt(5) is 0 for one value in five, so about
                    // one click in five also shows the first ad if it is loaded.
                    sortByNextStepChecking();
                    applyVideoSortBy();
                    refreshChangeButton.performClick();
                    if(new Random().nextInt(5) == 0)
                    {
                        if(mInterstitialAd.isLoaded())
                            mInterstitialAd.show();
                    }
                }
            }); // SortBy
        
        
        
        
        

            playAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    // With an empty list this does nothing. Otherwise it starts from the first
                    // video with the resume position zeroed, so playback begins at the start.
                    if (Constant.videoArray.size() > 0)
                    {
                        Constant.isVideoPlay = true;
                        Constant.isVideoPlayAll = true;

                        resumeVideoPosition = 0 ;
                        Constant.videoExpandObject = Constant.videoArray.get(0) ;
                        Intent intent = new Intent(VideoActivity.this, VideoExpandActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
            });// PlayAll
        
        
        
        
        

            resumeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Leaves Constant.videoExpandObject as it is, so the player opens the video whose
                // name the bar shows.
                Intent intent = new Intent(VideoActivity.this, VideoExpandActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.resume_video_slide_up, R.anim.fillin_exit_anim);
            }
        });



        closeResumeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Clearing the position hides the bar now, and through saveData and onResume it
                // stays hidden in later sessions. nextInt(2) gives an ad about half the time.
                resumeVideoPosition = 0 ;
                resumeVideo.setVisibility(View.GONE);


                if(new Random().nextInt(2) == 0)
                {
                    if (mInterstitialAd.isLoaded())
                        mInterstitialAd.show();
                    else if (mInterstitialAd2.isLoaded())
                        mInterstitialAd2.show();
                }

            }
        });


        // The ads are built here, but the first load comes in onResume, which runs after onCreate.
        // Each listener requests a new ad for its own unit once its ad is closed or fails to load,
        // so a used ad is replaced.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd2   = new InterstitialAd(this);
        mInterstitialAd2.setAdUnitId(Constant.adUnit2);
        mInterstitialAd.setAdUnitId(Constant.adUnit);
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                super.onAdFailedToLoad(i);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        mInterstitialAd2.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                mInterstitialAd2.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                super.onAdFailedToLoad(i);
                mInterstitialAd2.loadAd(new AdRequest.Builder().build());
            }
        });
    }
    
    
    
    
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
            
    {
        // The menu's items are handled in onOptionsItemSelected; onPrepareOptionsMenu adjusts the
        // menu before it is shown.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            // Zero hides the bar. Otherwise the bar shows the name of Constant.videoExpandObject.
            // If the thumbnail pass is done, it shows the thumbnail or a fallback icon. If not, it
            // polls every 50 ms until a thumbnail appears, or until the pass ends without one,
            // which leaves the image unchanged.
            if(resumeVideoPosition == 0)
               resumeVideo.setVisibility(View.GONE);
            else
            {
                resumeVideo.setVisibility(View.VISIBLE);
                resumeTitle.setText(Constant.videoExpandObject.getName());
                if(imageSetFinish)
                {

                    if(Constant.videoExpandObject.getThumbnail() != null)
                    resumeImage.setImageBitmap(Constant.videoExpandObject.getThumbnail());
                    else
                    resumeImage.setImageResource(R.drawable.video_ico_3);

                }
                else
                {
                    // Poll until the thumbnail thread has produced the image
                    final Handler h =new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() 
                        {
                            if(Constant.videoExpandObject.getThumbnail() != null)
                                resumeImage.setImageBitmap(Constant.videoExpandObject.getThumbnail());
                            else
                            {
                                if (!imageSetFinish)
                                    h.postDelayed(this, 50);
                            }
                        } // Run
                    }, 50);
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception, such as a null videoExpandObject, is absorbed so the ad loads and the
            // timer below still run.
            ex.getStackTrace();
        }

        try
        {
            // Each resume sends a fresh request for both ad units.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd2.loadAd(new AdRequest.Builder().build());
        }catch (Exception ex){}

        try
        {
            // Started on every resume and cancelled in onPause, so the ad timer only runs while
            // this screen is in front.
            setCountDownTimer();
        }catch (Exception ex){}

    }
    
    
    
    
    
    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The video entry is hidden because this screen is the one it leads to; its case in
        // onOptionsItemSelected does nothing.
        menu.findItem(R.id.menuVideo).setVisible(false);

        return true;
    }







    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for every listed case; only the default asks the superclass.
        boolean handled = true;
        switch (item.getItemId())
        {
            

            case R.id.menuAudio: 
            // Preferences are saved and the timer stopped before this screen finishes and
            // MusicActivity starts, so no ad tick fires after leaving.
            saveData();
            Constant.backFromVideo = true;
            cancelCountDown();
            finish() ;
            Intent intent = new Intent(this, MusicActivity.class);
            startActivity(intent);
            Constant.isAudio = true ;
            break;
            

            // Search, settings and exit have no side effects here beyond starting the activity or
            // finishing this one.
            case R.id.menuSearch: 
            Intent intent2 = new Intent(this, SearchActivity.class);
            startActivity(intent2);
            break;
            

            case R.id.menuRefresh: 
            refreshVideos();
            break;
            

            case R.id.menuSettings: 
            Intent intent3 = new Intent(this, SettingsActivity.class);
            startActivity(intent3);
            break;
            

            case R.id.menuExit: 
            finish() ;
            break;
            

            case R.id.menuVideo: 
            break;


            default:
            handled = super.onOptionsItemSelected(item);
            break;
        }// Switch
            return handled;
    }
    
    
    
    /**
     * The same empty-state TextView serves both views and appears when the adapter has no rows.
     */
    private void applyAdapterList(ListView listView)
    {
        listView.setAdapter(listAdapter);
        TextView t = findViewById(R.id.video_empty_textview);
        listView.setEmptyView(t);
    }

    private void applyAdapterGrid(GridView gridView) 
    {
        gridView.setAdapter(gridAdapter);
        TextView t = findViewById(R.id.video_empty_textview);
        gridView.setEmptyView(t);
    }
    
    /**
     * Called once from onCreate to match the saved mode. The list branch leaves view visibility as
     * the layout set it and only changes the icon and adapter.
     */
    private void applyAdapter() 
    {
        if(Constant.videoGridView)
        {
            listGridButton.setImageResource(R.mipmap.grid_ico);
            videoList.setVisibility(View.GONE);
            videoGrid.setVisibility(View.VISIBLE);
            applyAdapterGrid(videoGrid);
        } 
        else 
        {
            listGridButton.setImageResource(R.mipmap.list_ico);
            applyAdapterList(videoList);
        }
    }

    @Override
    protected void onPause()
    {
        // Cancelled before super.onPause, so the timer cannot show an ad over another screen.
        cancelCountDown();
        super.onPause();
    }

    /**
     * The sort code must be read before loadVideo, which sorts by it. After loading, the saved
     * file path is compared with each video's data path, and the first match becomes
     * Constant.videoExpandObject. "NoData" means no path was saved. The keys must match saveData
     * exactly, including "videoGriView".
     */
    public void dataInitializing()
    {
        SharedPreferences savedData = PreferenceManager.getDefaultSharedPreferences(this);

        Constant.loadSettings(savedData);
        Constant.videoSortBy = savedData.getInt("videoSortBy", Constant.NAME_ACCREASING);
        Constant.videoGridView = savedData.getBoolean("videoGriView", false);
        loadVideo();

        resumeVideoPosition = savedData.getLong("resumeVideoPos",0);

        String fileName = savedData.getString("vResumeObjectPath","NoData");

        if(!fileName.equals("NoData"))
        {
            for(int i = 0 ; i < Constant.videoArray.size() ; i++)
                if(Constant.videoArray.get(i).getData().equals(fileName))
                {
                    Constant.videoExpandObject = Constant.videoArray.get(i);
                    break;
                }
        }

        // With no video to resume, the saved position has nothing to show.
        if(Constant.videoExpandObject == null)
            resumeVideoPosition = 0;
    }

    /**
     * Appends to Constant.videoArray without clearing it, so callers that reload, such as
     * refreshVideos, clear the list first. Column indexes are looked up once, before the rows are
     * walked.
     */
    private void loadVideo()
    {
        ContentResolver contentResolver = getContentResolver();
        Uri u = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The query asks for every column, ordered by title.
        Cursor cursor = contentResolver.query(u, null, null, null, MediaStore.Files.FileColumns.TITLE);

        if (cursor != null && cursor.moveToFirst())
        {
            int videoTitle = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
            int videoData = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int videoDuration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int videoDate = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
            int videoRes = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
            int videoSize = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            int videoFormat = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
            // _ID is the shared "_id" column name, so the audio constant still picks the video's
            // row id, which setImages uses for thumbnails.
            int videoId = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
            do
            {
                try 
                {
                    String name = cursor.getString(videoTitle);
                    String data = cursor.getString(videoData);
                    long size = cursor.getLong(videoSize);
                    long date = cursor.getLong(videoDate);
                    String res = cursor.getString(videoRes);
                    long duration = cursor.getLong(videoDuration);
                    String format = cursor.getString(videoFormat);
                    int id = cursor.getInt(videoId);

                    Constant.videoArray.add(new Video(name, data, duration, Constant.convertDate(date), res, format, id, size));
                } 
                catch (Exception ex) 
                {
                    // Rows that can't be read are skipped
                }
            }
            while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        // The query already returns rows by title ascending, so only the other orders need a sort
        // here.
        if(Constant.videoSortBy != Constant.NAME_ACCREASING)
            applyVideoSortBy();
    }






    /**
     * Fetches a MINI_KIND thumbnail for each video by its MediaStore id on a background thread and
     * stores it on the Video object. It sets imageSetFinish when the loop ends. A null thumbnail
     * is stored as is; onResume falls back to an icon for it.
     */
    private void setImages()
    {
        // The thread reads a copy, so a refresh that clears and refills the list can't change it
        // under the loop.
        final ArrayList<Video> videos = new ArrayList<>(Constant.videoArray);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run()
            {

                for (int i = videoList.getChildCount() ; i < videos.size() ; i++)
                {
                    Video video = videos.get(i) ;
                    Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), video.getID(), MediaStore.Video.Thumbnails.MINI_KIND, null) ;
                    video.setThumbnail(thumbnail);
                }

                imageSetFinish = true ;
            }
        });

        t.start();
    }



    /**
     * Shows a progress dialog that cannot be dismissed, reloads and re-sorts the list on the main
     * thread, restarts the thumbnail thread and notifies the visible adapter. After 3,000 ms the
     * dialog closes and the animation starts. Another 1,300 ms later, touches are restored, the
     * toast shows and a loaded ad appears, about 4.3 s in all.
     */
    private void refreshVideos()
    {
        final ProgressDialog pd = new ProgressDialog(VideoActivity.this) ;
        final Toast toast = Toast.makeText(VideoActivity.this, getString(R.string.refreshCompleted), Toast.LENGTH_SHORT);

        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(false);
        pd.show();

        Constant.videoArray.clear();
        loadVideo();
        setImages();

        final LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(VideoActivity.this, R.anim.slide_in),0.5f);
        final Animation a = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.slide_down_up);
        final Animation b = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.slide_up_down);
        
        
        
        if(Constant.videoGridView)
            gridAdapter.notifyDataSetChanged();
        else
            listAdapter.notifyDataSetChanged();

        final Handler h = new Handler() ;
        h.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                pd.cancel();
                if(!Constant.videoGridView)
                {
                    videoList.setLayoutAnimation(lac);
                    videoList.startLayoutAnimation();
                }
                else 
                {
                    // Animates the children in pairs, with a on the even child and b on the odd
                    // one. With an odd child count the last child is not animated: for 5 children,
                    // i is 1 then 3, so children 0 to 3 animate and child 4 does not.
                    for(int i = 1 ; i < videoGrid.getChildCount() ; i += 2)
                    {
                        videoGrid.getChildAt(i-1).startAnimation(a);
                        videoGrid.getChildAt(i).startAnimation(b);
                    } // For loop

                }

                // Block touches while the animation runs
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() 
                    {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        toast.show();
                        if(mInterstitialAd.isLoaded())
                            mInterstitialAd.show();
                        else if(mInterstitialAd2.isLoaded())
                            mInterstitialAd2.show();
                    }
                }, 1300);


            }
        }, 3000);
    }



    /**
     * Cycles A to Z, then Z to A, then date added, then back to A to Z. Any other stored value
     * also goes to A to Z. The label names the new order.
     */
    public void sortByNextStepChecking()
    {
        if (Constant.videoSortBy == Constant.NAME_ACCREASING)
        {
            sortBy.setText(sortByValues[Constant.NAME_DECREASING]);
            Constant.videoSortBy = Constant.NAME_DECREASING;
        }
        else if (Constant.videoSortBy == Constant.NAME_DECREASING)
        {
            sortBy.setText(sortByValues[Constant.DATE_ADDED]);
            Constant.videoSortBy = Constant.DATE_ADDED;
        }
        else
        {
            sortBy.setText(sortByValues[Constant.NAME_ACCREASING]);
            Constant.videoSortBy = Constant.NAME_ACCREASING;
        }
    } //sortByNextStepChecking

    /**
     * Name orders use String.compareTo, which is case-sensitive, so uppercase initials come before
     * lowercase ones. Date added compares o2 with o1, which reverses the natural order of getDate.
     * An unknown code leaves the list as it is. Collections.sort is stable, so ties keep their
     * order.
     */
    public void applyVideoSortBy()
    {
        if(Constant.videoSortBy == Constant.NAME_ACCREASING)
        {
            Collections.sort(Constant.videoArray, new Comparator<Video>() {
                @Override
                public int compare(Video o1, Video o2)
                {
                    return o1.getName().compareTo(o2.getName());
                }
            });
        }
        else if (Constant.videoSortBy == Constant.DATE_ADDED)
        {
            Collections.sort(Constant.videoArray, new Comparator<Video>() {
                @Override
                public int compare(Video o1, Video o2)
                {
                    return o2.getDate().compareTo(o1.getDate());
                }
            });
        }
        else if (Constant.videoSortBy == Constant.NAME_DECREASING)
        {
            Collections.sort(Constant.videoArray, new Comparator<Video>() {
                @Override
                public int compare(Video o1, Video o2)
                {
                    return o2.getName().compareTo(o1.getName());
                }
            });
        }
    }

    /**
     * Fills the labels from resources and shows the current order. It must run after sortBy is
     * found.
     */
    public void sortByInit()
    {
        sortByValues[Constant.NAME_ACCREASING] = getString(R.string.sortAZ);
        sortByValues[Constant.NAME_DECREASING] = getString(R.string.sortZA);
        sortByValues[Constant.DATE_ADDED] = getString(R.string.dateAdded);
        sortBy.setText(sortByValues[Constant.videoSortBy]);
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onStop()
    {
        // Saving on every stop means the mode, sort and resume point persist even if the activity
        // is never created again.
        saveData();
        System.gc();
        super.onStop();
    }

    /**
     * Each value goes through its own edit and apply. Writing "NoData" when there is no video
     * matches the default that dataInitializing treats as nothing saved.
     */
    public void saveData()
    {
        SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences(this);

        savedValues.edit().putInt("videoSortBy", Constant.videoSortBy).apply();
        savedValues.edit().putBoolean("videoGriView", Constant.videoGridView).apply();
        savedValues.edit().putLong("resumeVideoPos",resumeVideoPosition).apply() ;
        savedValues.edit().putLong("expandObjectOffset",Constant.lastAudioOffset).apply();
        if(Constant.videoExpandObject != null)
            savedValues.edit().putString("vResumeObjectPath",Constant.videoExpandObject.getData()).apply();
        else
            savedValues.edit().putString("vResumeObjectPath","NoData").apply();
    }

}
