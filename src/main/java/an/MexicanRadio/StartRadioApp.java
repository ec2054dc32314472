/*
 * Shows a fixed catalog of internet radio streams as a table of rows, plays or stops one stream at
 * a time through RadioManager, and lets the user star stations as favorites that are kept in a
 * private file. onCreate builds the name→URL and name→ID maps, loads the saved favorite IDs and
 * renders the full list. onResume renders the full list again. Each tab handler refills
 * currentList/currentListName and then calls show_stations, which rebuilds every row from those
 * two collections. Static fields such as playId, the listening-time stamps, the ad timestamp and
 * the Wi-Fi/wake locks outlive any single activity instance, so a recreated screen still knows
 * which station is playing. Play and favorite clicks send form posts from AsyncTasks, and
 * listening time in whole minutes is reported through AppBrain conversion events.
 */
package an.MexicanRadio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.appbrain.AdId;
import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("NewApi")
public class StartRadioApp extends Activity implements
        ExoPlayer.EventListener {
    static Timer timer;
    static Timer timerView;

    /**
     * Fetched in onCreate and used only by showNotification, so showNotification must not run
     * before onCreate.
     */
    private NotificationManager mNM;
    /**
     * Intent that reopens this same activity; showNotification adds flags to it each time before
     * wrapping it in a PendingIntent.
     */
    Intent notificationIntent;

    private static LoadControl loadControl;
    private static DataSource.Factory dataSourceFactory;
    private static SimpleExoPlayer player;
    private static ExtractorsFactory extractorsFactory;
    private static Handler mainHandler;
    private static MediaSource mediaSource;
    private final String streamUrl = "";

    private static BandwidthMeter bandwidthMeter;
    private static TrackSelector trackSelector;
    private static TrackSelection.Factory trackSelectionFactory;
    private static RenderersFactory renderersFactory;

    /**
     * Created in onCreate, bound in onResume and unbound in onDestroy; every play and stop click
     * goes through it.
     */
    RadioManager radioManager;

    EditText num_txt;
    TextView solution_txt;
    View mainView;
    Button calc_button;
    Button calc_button2;
    Button exit_button;
    Button back_button;
    Button reset_button;
    double random_double = 0;
    Handler mHandler = new Handler();
    long mStartTime = 0;
    double count = 0;
    Boolean error = false;

    boolean mainScreenActive = true;
    boolean modeScreenActive = true;
    String stringmexicanradioStats = "";
    boolean gameScreenActive = false;
    /**
     * Catalog ID of the station whose button should read "Stop", or -1 when none is playing. It is
     * static, so a row rebuilt after recreation or after switching tabs still shows the right
     * state. The -1 sentinel can't collide with getStationIdFromStationName, which returns 0 for
     * unknown names.
     */
    static int playId = -1;

    WebView webView;

    static int createCount;
    /**
     * Set to the row's station name just before playOrPause is called.
     */
    static String aktueller_sender = "";
    /**
     * Created once, together with wifiLock, by the first startLock call and reused by later calls.
     */
    static PowerManager.WakeLock wakeLock;

    int idea_count = 0;
    int red1, red2;
    int green1, green2;
    int blue1, blue2;
    /**
     * Becomes true as soon as the rate dialog is shown, so a second back press finishes instead of
     * asking again.
     */
    Boolean rate = false;
    Boolean ersterAufruf = true;
    String ideaTXT = "";
    /**
     * Launch counter text read from the "mexicanradio_count" file. It keeps its initial literal
     * only when that file could not be read, and onBackPressed relies on that.
     */
    String zaehler = "";
    /**
     * Wall-clock millis of the last successful Play click and of the back press. Both stay 0 until
     * a station starts, which keeps the rate prompt's duration at 0.
     */
    long startRadio = 0;
    long endRadio = 0;
    int colorCount = 0;
    /**
     * Size of the sorted catalog name list, set once the catalog is built.
     */
    int radioSize = 0;
    /**
     * Number of rows on screen. The Play click handler uses it to walk the sibling button IDs, so
     * it must be updated whenever currentListName is replaced.
     */
    int currentSize = 0;
    Boolean backClick = false;
    int errorCount = 0;


    boolean favClick = false;

    /**
     * Holds a preloaded interstitial. loadInterstitialAd shows it and then replaces it with a
     * fresh preload for the next call.
     */
    private InterstitialBuilder interstitialBuilder;

    /**
     * Master catalog, filled once by createallStationsList and never modified afterwards. Its key
     * set is the list of valid station names.
     */
    HashMap<String, String> allStationsList = new HashMap<String, String>();  //Stationsname und URL
    /**
     * Rows currently shown. For the full list it is a clone of allStationsList; for favorites it
     * is rebuilt from favoriteIDs.
     */
    HashMap<String, String> currentList = new HashMap<String, String>();  //Stationsname und URL
    /**
     * Catalog IDs are sparse (1, 2, 3, 12, 18 …), so they are neither positions nor counts. These
     * IDs are what is saved as favorites and sent as "station".
     */
    HashMap<String, Integer> allStationsIDs = new HashMap<String, Integer>();  //Stationsname und ID
    /**
     * Filled by calculateVerteiler with keys 0..currentList.size()-1, one per row in sorted name
     * order.
     */
    HashMap<Integer, Integer> idVerteiler = new HashMap<Integer, Integer>();  //Position und ID

    /**
     * Display width in pixels, read in onCreate and used to size the Play buttons.
     */
    int screenWidth = 0;

    /**
     * Catalog names in Collections.sort order. getStationNameFromStationId scans this list.
     */
    ArrayList<String> allStationsListName = new ArrayList<String>(); //Stationsnamen
    /**
     * Row labels in display order; row i of show_stations shows currentListName.get(i).
     */
    ArrayList<String> currentListName = new ArrayList<String>(); //Stationsnamen
    /**
     * Favorite station IDs in the order they were starred. save_favorites writes them
     * comma-separated and load_favorites restores them.
     */
    ArrayList<Integer> favoriteIDs = new ArrayList<Integer>();

    HttpClient httpclient;

    static HashMap<String, String> hashmexicanradioStats;

    /**
     * Start and end of the listening session being measured. lastRadioStart >= lastRadioStop means
     * a session is open, and 0 means none has started since the process began.
     */
    static long lastRadioStart = 0;
    static long lastRadioStop = 0;
    /**
     * Static, so the 30 second ad spacing in onCreate holds across recreated activity instances.
     */
    static long lastAdTime = 0;
    static WifiManager.WifiLock wifiLock;

    /**
     * Describe one favorite change for favoriteLogTask, which copies them when it is constructed.
     * Only one of add/remove is 1 at a time.
     */
    int changeFavId = 0;
    int changeFavAdd = 0;
    int changeFavRemove = 0;

    private static final URI URL = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Shows whatever the current builder has preloaded, then immediately preloads a replacement so
     * the next call has an ad ready. Any ad library exception is swallowed, so ad failures never
     * block startup.
     */
    private void loadInterstitialAd() {
        try {
            interstitialBuilder.show(this);
            interstitialBuilder = InterstitialBuilder.create().setAdId(AdId.LEVEL_COMPLETE).preload(this);

        } catch (Exception e) {

        }
    }


    /**
     * Startup order matters. The counter is read before any rendering, because onBackPressed and
     * stationLogTask read zaehler. The catalog must exist before load_favorites results are used
     * and before startApp renders rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        radioManager = RadioManager.with(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Preloaded first, so the interstitial shown a few lines below has an instance to work
        // with.
        interstitialBuilder = InterstitialBuilder.create().setAdId(AdId.LEVEL_COMPLETE).preload(this);
        Log.i("TRANSAPP", "AD TIME DIFF" + (System.currentTimeMillis() - lastAdTime));
        // Example: with lastAdTime still 0 on a fresh process the difference is the full epoch
        // time, far above 30000 ms, so an ad is shown. A recreation 10 s later skips it.
        if (System.currentTimeMillis() - lastAdTime > 30000){
            try {
                loadInterstitialAd();
            } catch (Exception e) {

            }
            lastAdTime = System.currentTimeMillis();
        }

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationIntent = new Intent(this, StartRadioApp.class);

        // A missing or unparsable counter only leaves zaehler unset; the app still starts.
        try {
            zugriff_zaehler();
        } catch (Exception e) {

        }


        // The catalog comes first: favorites are stored as IDs and are only resolved to names
        // through allStationsIDs when the favorites tab is built.
        createallStationsList();
        load_favorites();
        startApp();
    }

    /**
     * Registering here and unregistering in onStop means onEvent receives player status strings
     * only while the activity is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();

    }

    /**
     * The unbind failure is ignored so that super.onDestroy always runs.
     */
    @Override
    protected void onDestroy() {
        try {
            radioManager.unbind();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Runs after onCreate as well, so the full list is built twice on launch. It also means
     * returning to the app always lands on the all-stations tab, even if favorites were shown
     * before. Binding here pairs with the unbind in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            radioManager.bind();
        } catch (Exception e) {

        }
        Log.i("RADIOLOG", "RESUME");
        show_all_stations();
    }


    /**
     * Keeps Wi-Fi and the CPU running while a stream plays with the screen off. The locks are
     * stored statically, so they are created only on the first call.
     */
    private void startLock() {
        if (wifiLock == null) {
            Log.i("RADIOLOG", "create");
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            wifiLock.acquire();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "an.MexicanRadio:PARTIAL_WAKE_LOCK_TAG");
            wakeLock.acquire();
        } else {
            Log.i("RADIOLOG", "aquire");
            // Both locks are reference-counted by default on Android, so each repeated acquire
            // adds one more hold.
            wifiLock.acquire();
            wakeLock.acquire();
        }

    }


    /**
     * Reads the first line of the private counter file into zaehler and, when a value was read,
     * writes back the value plus one. Example: a file holding "4" leaves zaehler as "5" and
     * rewrites the file with "5".
     */
    public void zugriff_zaehler() {
        try {
            FileInputStream in = openFileInput("mexicanradio_count");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            zaehler = reader.readLine();
            reader.close();
        } catch (Exception e) {
            // The first run lands here because the file does not exist yet. It is created with
            // "1", and zaehler keeps its initial literal, which onBackPressed later tests.
            try {
                FileOutputStream out = openFileOutput("mexicanradio_count", MODE_WORLD_READABLE);
                OutputStreamWriter writer = new OutputStreamWriter(out);
                writer.write("1");
                writer.flush();
                writer.close();
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }

        // A non-numeric or null line makes Integer.parseInt throw NumberFormatException; the try
        // around the call in onCreate absorbs it.
        if (zaehler != "" && Integer.parseInt(zaehler) > -1) {
            zaehler = "" + (Integer.parseInt(zaehler) + 1);

            try {
                FileOutputStream out2 = openFileOutput("mexicanradio_count", MODE_PRIVATE);
                OutputStreamWriter writer2 = new OutputStreamWriter(out2);
                writer2.write(zaehler);
                writer2.flush();
                writer2.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Starting the radio screen just renders the full station list; playback starts only from a
     * row's Play button.
     */
    public void startRadio() {
        show_all_stations();
    }


    public void startApp() {
        startRadio();
    }


    /**
     * Rebuilds the screen from the favorites layout. The three tab views are re-wired each time
     * because setContentView replaces the previous views and their listeners.
     */
    public void show_favorite_stations() {
        setContentView(R.layout.main_favorites);


        TextView textView = (TextView) findViewById(R.id.menu_all);
        textView.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("MENUCLICK", "ALL");
                show_all_stations();
                favClick = false;
            }
        });
        TextView textView2 = (TextView) findViewById(R.id.menu_fav);
        textView2.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("MENUCLICK", "FAVORITE");
                show_favorite_stations();
                favClick = true;
            }
        });
        TextView textView3 = (TextView) findViewById(R.id.pro_button);
        textView3.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                showProVersion();
            }
        });
        // currentList must be refilled before show_stations, which reads only currentList and
        // currentListName.
        createCurrentListFav();
        show_stations();
    }


    /**
     * Same wiring as show_favorite_stations, but with the full-catalog layout and list. favClick
     * records which tab was chosen last.
     */
    public void show_all_stations() {
        setContentView(R.layout.main_all);

        TextView textView = (TextView) findViewById(R.id.menu_all);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("MENUCLICK", "ALL");
                show_all_stations();
                favClick = false;
            }
        });
        TextView textView2 = (TextView) findViewById(R.id.menu_fav);
        textView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("MENUCLICK", "FAVORITE");
                show_favorite_stations();
                favClick = true;
            }
        });
        TextView textView3 = (TextView) findViewById(R.id.pro_button);
        textView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProVersion();
            }
        });

        createCurrentListAll();
        show_stations();
    }

    /**
     * Clears the container with id backmain and adds one TableRow per entry of currentList, laid
     * out as star, name, Play/Stop. Each click handler captures its row index, name and list, so
     * the listeners stay valid until the next rebuild.
     */
    public void show_stations() {


        final LinearLayout mainButtons = (LinearLayout) findViewById(R.id.backmain);
        // Removing the old rows first keeps the IDs 2000+i and 4000+i unique on screen, which the
        // sibling reset in the Play handler depends on.
        mainButtons.removeAllViews();
        TableLayout tableLayoutMain = new TableLayout(this);


        TableLayout.LayoutParams tableLayout = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT);


        TableRow.LayoutParams rowParam = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // With weights 3.5 and 1.0, the name takes 3.5/4.5 of the spare row width and the Play
        // button 1/4.5.
        TableRow.LayoutParams rowParam2 = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT, 3.5f);
        TableRow.LayoutParams rowParam3 = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

        TableLayout scores = new TableLayout(this);
        scores.setLayoutParams(tableLayout);
        Log.i("RADIOLOG", "" +playId);

        //SHOWSTATIONS
        for (int i = 0; i < currentList.size(); i++) {

            // Each iteration makes fresh views; the same layout params objects are shared by all
            // rows, which is fine because they are not changed after creation.
            TableRow row = new TableRow(this);
            row.setLayoutParams(tableLayout);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundResource(R.drawable.rowborder);


            TextView radioName = new TextView(this);
            radioName.setPadding(10, 10, 10, 10);
            radioName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            radioName.setTextColor(Color.BLACK);


            // If the index were past the end of the name list, the label would fall back to
            // placeholder text instead of the row failing.
            try {
                radioName.setText(currentListName.get(i));
            } catch (Exception e) {
                radioName.setText("STATION REMOVED");
            }

            radioName.setGravity(Gravity.CENTER_VERTICAL);
            radioName.setLayoutParams(rowParam2);

            //START PLAY
            // play buttons use view ids from 2000, favorite stars from 4000
            final TextView textViewPlay = new TextView(this);
            textViewPlay.setPadding(10, 10, 10, 10);
            textViewPlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textViewPlay.setTextColor(Color.BLACK);
            textViewPlay.setId(i + 2000);
            // Example: a 1080 px screen gets a fixed 250 px button, and a 720 px screen gets at
            // least 180 px (720/4).
            if (screenWidth >= 1000){
                textViewPlay.setWidth(250);
            } else {
                textViewPlay.setMinWidth(screenWidth / 4);
            }
            textViewPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttongreen));
            // Compares by catalog ID rather than by row, so the row for the playing station shows
            // Stop in either tab.
            if (getStationIdFromStationName(currentListName.get(i)) != playId) {
                textViewPlay.setText("Play");
            } else {
                textViewPlay.setText("Stop");
                textViewPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonred));
            }

            textViewPlay.setGravity(Gravity.CENTER);
            textViewPlay.setLayoutParams(rowParam3);
            // Copied into final locals because the anonymous listener can only capture effectively
            // final values.
            final int count = i;

            // Captures the map object in use right now. A later createCurrentListAll assigns a new
            // clone and leaves this reference unchanged, while createCurrentListFav clears and
            // refills the same map in place.
            final HashMap<String, String> allStationsListURL = currentList;
            final String finalRadioName = currentListName.get(i);
            textViewPlay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Visually resets every other row's button to Play, so at most one row shows
                    // Stop. Missing IDs throw a NullPointerException from findViewById's null
                    // result, and that is swallowed.
                    for (int n = 0; n < currentSize; n++) {
                        if (n != count) {
                            try {
                                TextView textViewNext = (TextView) findViewById(n + 2000);
                                textViewNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttongreen));
                                textViewNext.setText("Play");
                                Log.i("RADIOLOG", String.valueOf(n));
                            } catch (Exception e) {

                            }
                        }
                    }

                    // The button text is the only playback state this handler checks, so the texts
                    // "Play", "Load" and "Stop" have to match exactly.
                    if (textViewPlay.getText().toString().equals("Play")) {
                        textViewPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonyellow));
                        textViewPlay.setText("Load");
                        // The URL comes from the captured map by name; a favorites row whose ID
                        // had no catalog name yields null here.
                        final String radioURL = allStationsListURL.get(finalRadioName);
                        Log.i("RADIOLOG", finalRadioName + " " + radioURL);

                        try {
                            // aktueller_sender is set before playOrPause, so it already names the
                            // station if that call throws.
                            aktueller_sender = finalRadioName;
                            radioManager.playOrPause(radioURL);
                            textViewPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonred));
                            textViewPlay.setText("Stop");
                            // playId must be set before stationLogTask is constructed, because the
                            // task copies the static value in its field initializer.
                            playId = getStationIdFromStationName(finalRadioName);
                            Log.i("RADIOLOG", "START PLAY " + playId);
                            startRadio = System.currentTimeMillis();
                            // The order of these steps matters: the stats post, the locks and the
                            // duration bookkeeping run only after playOrPause returned without
                            // throwing.
                            new stationLogTask().execute();
                            startLock();
                            calculateDurationStart();
                        } catch (Exception e) {
                            // On failure the row returns to Play, and playId and the duration
                            // stamps stay as they were before the click.
                            textViewPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttongreen));
                            radioManager.stopRadio();
                            textViewPlay.setText("Play");
                            Log.i("RADIOLOG", "ERROR PLAY " + playId);
                        }
                    } else {
                        // Stop path. calculateDurationStop reports the finished session before
                        // playId is cleared to -1.
                        textViewPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttongreen));
                        textViewPlay.setText("Play");
                        radioManager.stopRadio();
                        Log.i("RADIOLOG", "STOP PLAY " + playId);
                        calculateDurationStop();
                        playId = -1;
                    }
                }
            });


            // The star drawable shows the favorite state at build time. Clicks swap the drawable
            // directly instead of rebuilding the row.
            final TextView textViewStar = new TextView(this);
            textViewStar.setPadding(10, 10, 10, 10);
            textViewStar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textViewStar.setTextColor(Color.BLACK);
            textViewStar.setId(i + 4000);
            if (isStationFavorite(finalRadioName) == false) {
                textViewStar.setBackgroundDrawable(getResources().getDrawable(R.drawable.stern40));
            } else {
                textViewStar.setBackgroundDrawable(getResources().getDrawable(R.drawable.stern_blue40));
            }

            textViewStar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The state is re-read from favoriteIDs on each click, not cached, so repeated
                    // clicks alternate correctly.
                    boolean isFavorite = isStationFavorite(finalRadioName);
                    try {
                        if (isFavorite == false) {
                            textViewStar.setBackgroundDrawable(getResources().getDrawable(R.drawable.stern_blue40));
                            final Integer stationID = getStationIdFromStationName(finalRadioName);
                            Log.i("Add Favorite: ", count + " " + stationID);
                            favoriteIDs.add(stationID);
                            save_favorites();
                            // favoriteLogTask copies these three fields when it is created, so
                            // they must be set before it and describe exactly this one change.
                            changeFavId = stationID;
                            changeFavAdd = 1;
                            changeFavRemove = 0;
                            new favoriteLogTask().execute();

                        } else {
                            textViewStar.setBackgroundDrawable(getResources().getDrawable(R.drawable.stern40));
                            final Integer stationID = getStationIdFromStationName(finalRadioName);
                            Log.i("Remove Favorite: ", count + " " + stationID);
                            // stationID is an Integer, so this calls List.remove(Object) and
                            // removes the first entry equal to the ID. An int here would call
                            // remove(int) and treat the ID as an index.
                            favoriteIDs.remove(stationID);
                            save_favorites();
                            changeFavId = stationID;
                            changeFavAdd = 0;
                            changeFavRemove = 1;
                            new favoriteLogTask().execute();
                        }
                    } catch (Exception e) {

                    }
                }
            });

            // Unstarring a station on the favorites tab leaves its row on screen until the tab is
            // rebuilt.
            row.addView(textViewStar);
            row.addView(radioName);
            row.addView(textViewPlay);

            tableLayoutMain.addView(row);

        }
        mainButtons.addView(tableLayoutMain);

    }


    public void createallStationsList() {
        // The guard keeps a second call on the same instance from adding every name to
        // allStationsListName a second time.
        if (!allStationsList.isEmpty()) {
            return;
        }
        // Each station needs both a put into allStationsList and a put into allStationsIDs with
        // the same name string, or lookups by name return null or 0. Lookups go by name, so two
        // entries may share a URL, as some here do.
        allStationsList.put("La Pegajosa 92.7", "http://198.105.218.124:8104");
        allStationsIDs.put("La Pegajosa 92.7", 1);
        allStationsList.put("XHBIO - FIESTA MEXICANA", "http://138.128.167.10:8004"); //2
        allStationsIDs.put("XHBIO - FIESTA MEXICANA", 2);
        allStationsList.put("La Raza 106.1 FM", "http://108.178.53.106:8000"); //3
        allStationsIDs.put("La Raza 106.1 FM", 3);
        allStationsList.put("XHCDS - FIESTA MEXICANA", "http://138.128.173.122:8122"); //12
        allStationsIDs.put("XHCDS - FIESTA MEXICANA", 12);
        allStationsList.put("AUTLAN 90.9 FM", "http://138.128.173.122:8128"); //18
        allStationsIDs.put("AUTLAN 90.9 FM", 18);
        allStationsList.put("Fiesta Mexicana Tamazula", "http://138.128.173.122:8110"); //19
        allStationsIDs.put("Fiesta Mexicana Tamazula", 19);
        allStationsList.put("La Rancherita del Aire","http://62.210.203.78:7326"); //20
        allStationsIDs.put("La Rancherita del Aire", 20);
        allStationsList.put("Radio Quelite", "http://streaming207.radionomy.com:80/Radio-Quelite"); //24
        allStationsIDs.put("Radio Quelite", 24);
        allStationsList.put("Millenium Bella Musica", "http://138.128.173.122:8008"); //28
        allStationsIDs.put("Millenium Bella Musica", 28);
        allStationsList.put("PANDASHOWRADIO.COM", "http://streaming307.radionomy.com:80/pandashowradio"); //29
        allStationsIDs.put("PANDASHOWRADIO.COM", 29);
        allStationsList.put("Tu Musica FM", "http://192.254.193.215:8007"); //32
        allStationsIDs.put("Tu Musica FM", 32);
        allStationsList.put("RADIO MUJER", "http://138.128.173.122:8002"); //35
        allStationsIDs.put("RADIO MUJER", 35);
        allStationsList.put("Futura Grupera", "http://listen.radionomy.com/FuturaGrupera"); //36
        allStationsIDs.put("Futura Grupera", 36);
        allStationsList.put("LA SUPERBUENA 95.7 FM", "http://192.99.14.225:9966"); //37
        allStationsIDs.put("LA SUPERBUENA 95.7 FM", 37);
        allStationsList.put("grupera 93.1", "http://72.52.254.4:8030/stream"); //41
        allStationsIDs.put("grupera 93.1", 41);
        allStationsList.put("Radio Efímera", "http://radioefimera.com:8080/"); //48
        allStationsIDs.put("Radio Efímera", 48);
        allStationsList.put("Regional Mexicana", "http://198.178.123.5:9028"); //49
        allStationsIDs.put("Regional Mexicana", 49);
        allStationsList.put("Radio Mexicana Internacional", "http://38.96.175.21:8152"); //51
        allStationsIDs.put("Radio Mexicana Internacional", 51);
        allStationsList.put("Radio Mexico Para Cristo", "http://50.7.77.114:8550"); //52
        allStationsIDs.put("Radio Mexico Para Cristo", 52);
        allStationsList.put("Tu Musica FM Tijuana", "http://192.254.193.215:8007"); //53
        allStationsIDs.put("Tu Musica FM Tijuana", 53);
        allStationsList.put("La Cotorra 101.7 FM", "http://69.30.238.18:8064"); //55
        allStationsIDs.put("La Cotorra 101.7 FM", 55);
        allStationsList.put("La Radio Inteligente", "http://204.12.193.98:8104/stream"); //56
        allStationsIDs.put("La Radio Inteligente", 56);
        allStationsList.put("Kiss 89.3 FM", "http://64.150.176.192:8231/;"); //57
        allStationsIDs.put("Kiss 89.3 FM", 57);
        allStationsList.put("La Mejor", "http://17953.live.streamtheworld.com:80/XHSROFM_SC"); //59
        allStationsIDs.put("La Mejor", 59);
        allStationsList.put("Noticias MVS", "http://19223.live.streamtheworld.com:80/XHMVSFM_SC"); //61
        allStationsIDs.put("Noticias MVS", 61);
        allStationsList.put("Instrumental Hits", "http://streaming.radionomy.com/Instrumental-Hits"); //64
        allStationsIDs.put("Instrumental Hits", 64);
        allStationsList.put("La Neta 102.5 FM", "http://72.29.70.19:8040/"); //66
        allStationsIDs.put("La Neta 102.5 FM", 66);
        allStationsList.put("La T Grande", "http://15363.live.streamtheworld.com:80/XETAM_SC"); //67
        allStationsIDs.put("La T Grande", 67);
        allStationsList.put("La Invasora", "http://14953.live.streamtheworld.com:80/XHSP_FM_SC"); //69
        allStationsIDs.put("La Invasora", 69);
        allStationsList.put("Los 40 Principales Mexico", "http://18393.live.streamtheworld.com:80/LOS40_MEXICO_SC"); //70
        allStationsIDs.put("Los 40 Principales Mexico", 70);
        allStationsList.put("Classic FM", "http://16693.live.streamtheworld.com:80/CLASSIC106_SC"); //71
        allStationsIDs.put("Classic FM", 71);
        allStationsList.put("richradio", "http://streaming.radionomy.com/richradio"); //72
        allStationsIDs.put("richradio", 72);
        allStationsList.put("Sin Límite Radio", "http://stream2.dyndns.org:8000/xhsn.mp3"); //74
        allStationsIDs.put("Sin Límite Radio", 74);
        allStationsList.put("RadioVocaloid", "http://streaming.radionomy.com/RadioVocaloid"); //79
        allStationsIDs.put("RadioVocaloid", 79);
        allStationsList.put("Radio Anime", "http://streaming.radionomy.com/radio-openings-animes"); //81
        allStationsIDs.put("Radio Anime", 81);
        allStationsList.put("Radio Otakus Dream", "http://streaming.radionomy.com/Radio-Otakus-Dream"); //82
        allStationsIDs.put("Radio Otakus Dream", 82);
        allStationsList.put("Radio Kapadosia", "http://streaming.radionomy.com/Radio--Kapadosia"); //84
        allStationsIDs.put("Radio Kapadosia", 84);
        allStationsList.put("Radio Mezcalito", "http://streaming.radionomy.com/Radio-Mezcalito"); //85
        allStationsIDs.put("Radio Mezcalito", 85);
        allStationsList.put("Radio Recuerdo", "http://15363.live.streamtheworld.com:80/XENLAM_SC"); //86
        allStationsIDs.put("Radio Recuerdo", 86);
        allStationsList.put("Rockanrolario", "http://streaming208.radionomy.com/Rockanrolario-alterno?"); //87
        allStationsIDs.put("Rockanrolario", 87);
        allStationsList.put("Rock Evolución", "http://streaming208.radionomy.com/RockEvolucion?"); //88
        allStationsIDs.put("Rock Evolución", 88);
        allStationsList.put("Rutas del Alma", "http://streaming.radionomy.com/RutasdelAlma"); //89
        allStationsIDs.put("Rutas del Alma", 89);
        allStationsList.put("La Tremenda Durango", "http://200.66.39.11:8010/xstream"); //93
        allStationsIDs.put("La Tremenda Durango", 93);
        allStationsList.put("Pop fm 98.7", "http://www.popfm.com.mx:4052/"); //95
        allStationsIDs.put("Pop fm 98.7", 95);
        allStationsList.put("OK FM", "http://72.29.70.19:8044/"); //96
        allStationsIDs.put("OK FM", 96);
        allStationsList.put("radikalradio", "http://streaming.radionomy.com/radikalradio"); //97
        allStationsIDs.put("radikalradio", 97);
        allStationsList.put("Ultra FM", "http://streaming.promomedios.com:8006/;"); //100
        allStationsIDs.put("Ultra FM", 100);
        allStationsList.put("Radio Educación", "http://69.50.204.161:9998/;stream.nsv"); //103
        allStationsIDs.put("Radio Educación", 103);
        allStationsList.put("Radio Trece", "http://www.tuasesorweb.com:8050/;stream.nsv"); //104
        allStationsIDs.put("Radio Trece", 104);
        allStationsList.put("Romántica", "http://stream2.dyndns.org:8000/xeco.mp3"); //106
        allStationsIDs.put("Romántica", 106);
        allStationsList.put("Quiéreme", "http://radio.spiritmedia.mx:8000/cambio1440"); //107
        allStationsIDs.put("Quiéreme", 107);
        allStationsList.put("Horizonte 107.9 FM", "http://hydra.cdnstream.com:80/1503_64"); //109
        allStationsIDs.put("Horizonte 107.9 FM", 109);
        allStationsList.put("Radio Ciudadana", "http://hydra.cdnstream.com:80/1504_64"); //110
        allStationsIDs.put("Radio Ciudadana", 110);
        allStationsList.put("Panda Pop Radio", "http://streaming.shoutcast.com/pandapopradio"); //111
        allStationsIDs.put("Panda Pop Radio", 111);
        allStationsList.put("Grupera Radio", "http://streaming.radionomy.com/GruperaRadio"); //112
        allStationsIDs.put("Grupera Radio", 112);
        allStationsList.put("Mexico Pop Digital", "http://streaming.radionomy.com/MEXICOPOPDIGITAL"); //113
        allStationsIDs.put("Mexico Pop Digital", 113);
        allStationsList.put("Panda FM", "http://streaming.shoutcast.com/pandafm"); //114
        allStationsIDs.put("Panda FM", 114);
        allStationsList.put("Rock Radio Mexico", "http://streaming.radionomy.com/-RockRadioOnlineMexico-"); //115
        allStationsIDs.put("Rock Radio Mexico", 115);
        allStationsList.put("Mix FM", "http://17803.live.streamtheworld.com:80/XHDFMFM_SC"); //116
        allStationsIDs.put("Mix FM", 116);
        allStationsList.put("La Z FM", "http://14953.live.streamtheworld.com:80/XEQR_FM_SC"); //117
        allStationsIDs.put("La Z FM", 117);
        allStationsList.put("Beat FM", "http://16643.live.streamtheworld.com:80/XHSONFM_SC"); //118
        allStationsIDs.put("Beat FM", 118);
        allStationsList.put("Reporte FM", "http://19263.live.streamtheworld.com:80/XHDLFM_SC"); //119
        allStationsIDs.put("Reporte FM", 119);
        allStationsList.put("Radio Centro", "http://17813.live.streamtheworld.com:80/XERC_FM_SC"); //120
        allStationsIDs.put("Radio Centro", 120);
        allStationsList.put("Amor FM", "http://18733.live.streamtheworld.com:80/XHSHFM_SC"); //121
        allStationsIDs.put("Amor FM", 121);
        allStationsList.put("Opus FM", "http://hydra.cdnstream.com:80/1501_64"); //122
        allStationsIDs.put("Opus FM", 122);
        allStationsList.put("Stereo Joya", "http://16613.live.streamtheworld.com:80/XEJP_FM_SC"); //123
        allStationsIDs.put("Stereo Joya", 123);
        allStationsList.put("Ke Buena", "http://14103.live.streamtheworld.com:80/KEBUENA_SC"); //124
        allStationsIDs.put("Ke Buena", 124);
        allStationsList.put("Universal FM", "http://18733.live.streamtheworld.com:80/XHRED_FM_SC"); //125
        allStationsIDs.put("Universal FM", 125);
        allStationsList.put("Imagen Radio", "http://18253.live.streamtheworld.com:80/XEDAFM_SC"); //126
        allStationsIDs.put("Imagen Radio", 126);
        allStationsList.put("Radio 710 AM", "http://hydra.cdnstream.com:80/1505_64"); //127
        allStationsIDs.put("Radio 710 AM", 127);
        allStationsList.put("W Deportes", "http://14523.live.streamtheworld.com:80/TDW730AM_SC"); //128
        allStationsIDs.put("W Deportes", 128);
        allStationsList.put("Radio Felicidad", "http://17953.live.streamtheworld.com:80/XEFRAM_SC"); //129
        allStationsIDs.put("Radio Felicidad", 129);
        allStationsList.put("La Comadre", "http://18583.live.streamtheworld.com:80/XELAM_SC"); //130
        allStationsIDs.put("La Comadre", 130);
        allStationsList.put("Zer Radio", "http://zer.zuperdns.net:1650/;"); //131
        allStationsIDs.put("Zer Radio", 131);
        allStationsList.put("Banda FM", "http://17813.live.streamtheworld.com:80/XHQQ_FM_SC"); //132
        allStationsIDs.put("Banda FM", 132);
        allStationsList.put("Rock FM", "http://14543.live.streamtheworld.com:80/ROCK_FM_SC"); //133
        allStationsIDs.put("Rock FM", 133);
        allStationsList.put("La Caliente", "http://16603.live.streamtheworld.com:80/XETFM_SC"); //134
        allStationsIDs.put("La Caliente", 134);
        allStationsList.put("Exa FM", "http://15373.live.streamtheworld.com:80/XHRSMTYFM_SC"); //135
        allStationsIDs.put("Exa FM", 135);
        allStationsList.put("Génesis FM", "http://18583.live.streamtheworld.com:80/XHRLFM_SC"); //136
        allStationsIDs.put("Génesis FM", 136);
        allStationsList.put("D99", "http://13693.live.streamtheworld.com:80/D99_SC"); //137
        allStationsIDs.put("D99", 137);
        allStationsList.put("AW Inolvidable", "http://16693.live.streamtheworld.com:80/XHAWFM_SC"); //138
        allStationsIDs.put("AW Inolvidable", 138);
        allStationsList.put("Digital FM", "http://14953.live.streamtheworld.com:80/DIGITAL_SC"); //139
        allStationsIDs.put("Digital FM", 139);
        allStationsList.put("Milenio Radio", "http://17793.live.streamtheworld.com:80/FMTU_SC"); //140
        allStationsIDs.put("Milenio Radio", 140);
        allStationsList.put("Hits FM", "http://16693.live.streamtheworld.com:80/HITS106_SC"); //141
        allStationsIDs.put("Hits FM", 141);
        allStationsList.put("Radio FB", "http://17813.live.streamtheworld.com:80/XEFB_AM_SC"); //142
        allStationsIDs.put("Radio FB", 142);
        allStationsList.put("La B Grande", "http://hydra.cdnstream.com:80/1506_64"); //143
        allStationsIDs.put("La B Grande", 143);
        allStationsList.put("La Ranchera", "http://18613.live.streamtheworld.com:80/XEGAM_SC"); //144
        allStationsIDs.put("La Ranchera", 144);
        allStationsList.put("Radio Esperanza", "http://17813.live.streamtheworld.com:80/XEMR_SC"); //145
        allStationsIDs.put("Radio Esperanza", 145);
        allStationsList.put("Contacto AM", "http://17803.live.streamtheworld.com:80/XECTAM_SC"); //146
        allStationsIDs.put("Contacto AM", 146);
        allStationsList.put("Órbita FM", "http://hydra.cdnstream.com:80/1511_64"); //147
        allStationsIDs.put("Órbita FM", 147);
        allStationsList.put("Blu FM", "http://radio.promosat.com:8102/"); //148
        allStationsIDs.put("Blu FM", 148);
        allStationsList.put("Radio Turquesa", "http://184.154.45.106:8053/"); //149
        allStationsIDs.put("Radio Turquesa", 149);
        allStationsList.put("Radio BUAP", "http://148.228.154.24:8000/"); //150
        allStationsIDs.put("Radio BUAP", 150);


        //Stationsnamen alphabetisch sortiert
        allStationsListName.addAll(allStationsList.keySet());
        // Natural String order compares UTF-16 code units. Uppercase letters sort before lowercase
        // and accented capitals after all ASCII: "richradio" follows "Zer Radio", and "Órbita FM"
        // comes last.
        Collections.sort(allStationsListName);
        radioSize = allStationsListName.size();
    }


    /**
     * Maps each row position to its catalog ID for the current list. Called at the end of both
     * createCurrentList methods, so it always matches the rows on screen.
     */
    public void calculateVerteiler() {
        idVerteiler.clear();
        for (int i = 0; i < currentList.size(); i++) {
            String radioName = currentListName.get(i);
            Integer id = allStationsIDs.get(radioName);
            if (!idVerteiler.containsKey(i)) {
                idVerteiler.put(i, id);
            }

        }
    }


    /**
     * Returns -1 for a position outside the current list.
     */
    public Integer getStationIdFromVerteiler(Integer position) {
        Integer id = -1;
        if (idVerteiler.containsKey(position)) {
            id = idVerteiler.get(position);
        }

        return id;

    }


    //Position einer Station-ID in der aktuellen Liste
    public Integer getIdFromVerteiler(Integer id) {
        Integer position = -1;

        // Scans positions 0..size-1, which calculateVerteiler guarantees are the keys. The last
        // matching position wins, and -1 means the ID is not shown.
        for (int i = 0; i < idVerteiler.size(); i++) {

            Integer entry = idVerteiler.get(i);
            if (entry == null ? id == null : entry.equals(id)) {
                position = i;
            }
        }
        return position;
    }


    /**
     * Posts the "minimized" notification and then either finishes or asks for a rating. backClick
     * records that back was pressed.
     */
    @Override
    public void onBackPressed() {
        // The notification is posted before finish, so a station can still be reopened from the
        // shade.
        showNotification();
        if (startRadio != 0) {
            endRadio = System.currentTimeMillis();
        }

        // Until a Play sets startRadio, both stamps are 0 and dauer is 0, so the prompt is skipped.
        long dauer = (int)(endRadio - startRadio);
        Log.i("DAUER", "" + dauer);
        // == compares references, so this holds only while zaehler is still its initial literal,
        // that is on a run where the counter file could not be read. Example: Play at 10 000 ms
        // and back at 50 000 ms gives dauer 40 000 > 30 000, so the rate dialog is shown.
        if (zaehler == "" && dauer > 30*1000) {
            if (rate == false) {
                showRateAlert();
            } else {
                finish();
            }
        } else {
            finish();
        }
        backClick = true;
    }


    /**
     * Leaves the activity open. YES opens the store page and NO finishes. Dismissing the dialog
     * does neither, and the next back press finishes because rate is now true.
     */
    public void showRateAlert() {
        rate = true;
        AlertDialog.Builder alert = new AlertDialog.Builder(StartRadioApp.this);
        alert.setTitle("Please rate this App!");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=an.MexicanRadio"));
                    startActivity(intent);
                } catch (Exception e) {

                }

            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.setIcon(R.drawable.icon7);
        alert.show();
    }


    /**
     * Blocking POST with no body that returns the trimmed response text, or "" on a protocol or
     * I/O failure. It does network I/O on the calling thread, so it must not run on the main
     * thread.
     */
    public String getmexicanradioStats() {
        String databaseString = "";
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse response;
            HttpPost httppost = new HttpPost("http://stats.example/android/get_mexicanradio_stats.php");
            response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                databaseString = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }
        // Shutting down the connection manager after every call releases the client's sockets,
        // since a new client is made for each request.
        httpclient.getConnectionManager().shutdown();
        return databaseString.trim();
    }


    /**
     * Replaces the current list with shallow copies of the master catalog. The copies matter
     * because createCurrentListFav later clears currentList and currentListName in place, and that
     * must not empty the master catalog.
     */
    public void createCurrentListAll(){
        currentList = (HashMap<String, String>) allStationsList.clone();
        currentListName = (ArrayList<String>) allStationsListName.clone();
        currentSize=currentListName.size();
        calculateVerteiler();

    }


    /**
     * Linear scan of the sorted names that returns the first name with the given ID, or "" when
     * none matches. Names missing from allStationsIDs count as ID 0.
     */
    public String getStationNameFromStationId(int id){
        for (int i = 0; i < allStationsListName.size(); i++) {
            String radioName = allStationsListName.get(i);
            int thisID = 0;
            if (allStationsIDs.containsKey(radioName)){
                thisID = allStationsIDs.get(radioName);
            }

            if (thisID == id){
                return radioName;
            }
        }

        return "";
    }


    /**
     * Returns 0 for an unknown name. No catalog entry uses 0, and 0 is not the -1 'nothing
     * playing' value.
     */
    public int getStationIdFromStationName(String stationName){
        int thisID = 0;
        if (allStationsIDs.containsKey(stationName)){
            thisID = allStationsIDs.get(stationName);
        }
        return thisID;
    }


    /**
     * Builds the favorites view from saved IDs. Rows appear in name order, not in the order they
     * were starred.
     */
    public void createCurrentListFav() {
        currentList.clear();
        for (int i = 0; i < favoriteIDs.size(); i++) {
            int thisId = favoriteIDs.get(i);
            String stationName = getStationNameFromStationId(thisId);
            Log.i("MENUCLICK ADD CURRENT",thisId + " " + stationName );
            // An ID without a catalog name becomes the key "" with a null URL, and duplicate IDs
            // collapse into one key. Names and sizes always come from this map, so currentSize
            // matches the rows that are built.
            currentList.put(stationName, allStationsList.get(stationName));

        }

        currentListName.clear();
        currentListName.addAll(currentList.keySet());
        Collections.sort(currentListName);
        currentSize=currentListName.size();
        calculateVerteiler();

    }


    /**
     * The name is resolved to its ID first, so the check follows the stored ID list rather than
     * names.
     */
    public boolean isStationFavorite(String stationName){
        boolean isFavorite = false;

        if (favoriteIDs.contains(getStationIdFromStationName(stationName))){
            isFavorite = true;
        }
        return isFavorite;
    }


    /**
     * Joins favoriteIDs with commas and overwrites the private file. Example: [3, 57, 120] is
     * written as "3,57,120", and an empty list writes an empty file.
     */
    public void save_favorites() {
        String saveString = "";
        for (int i = 0; i < favoriteIDs.size(); i++) {
            if (saveString.length() > 0) {
                saveString = saveString + ",";
            }
            saveString = saveString + String.valueOf(favoriteIDs.get(i));

        }

        Log.i("FAVORITE SAVE", saveString);

        try {
            FileOutputStream out = openFileOutput("favorites_mexicanradio", MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(out);
            writer.write(saveString);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads the single stored line and replaces favoriteIDs with its parsed IDs. A missing file
     * leads to the catch branch, which creates it.
     */
    public void load_favorites() {
        Log.i("FAVORITE LOAD ", "START");
        String s = "";
        try {
            FileInputStream in = openFileInput("favorites_mexicanradio");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            s = reader.readLine();
            reader.close();
        } catch (Exception e) {
            try {
                FileOutputStream out = openFileOutput("favorites_mexicanradio", MODE_WORLD_READABLE);
                OutputStreamWriter writer = new OutputStreamWriter(out);
                writer.write(s);
                writer.flush();
                writer.close();
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }

        Log.i("FAVORITE LOAD ", "START 2");
        // An empty or null line leaves favoriteIDs unchanged, so a first launch starts with no
        // favorites.
        if (s != null && s.length() > 0) {
            Log.i("FAVORITE LOAD ", s + " "+  s.length());
            String[] farray = s.split(",");
            favoriteIDs.clear();
            for (int i = 0; i < farray.length; i++) {
                // A non-numeric entry makes Integer.parseInt throw, and nothing here catches it.
                favoriteIDs.add(Integer.parseInt(farray[i]));
            }
        }

    }


    /**
     * Posts or replaces the notification with id 1. Tapping it brings this activity back.
     */
    @SuppressWarnings("deprecation")
    private void showNotification() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top of the task instead of
        // stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_96);
        Resources res = getResources();
        // The 96 px source icon is scaled to the platform's large-icon dimensions, which differ by
        // screen density.
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        photo = Bitmap.createScaledBitmap(photo, width, height, false);
        Notification notif = new Notification.Builder(this)
                .setContentTitle("Mexican Radio minimized")
                .setContentText("Click to start radio")
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon_36)
                .setLargeIcon(photo)
                .build();
        // A fixed id means repeated back presses update one notification instead of adding more.
        mNM.notify(1, notif);
    }



    /**
     * Posts a single favorite change (station ID, add flag, remove flag) as a UTF-8 form body.
     * Every failure is swallowed and nothing is reported back to the UI.
     */
    private class favoriteLogTask extends AsyncTask<Void, Void, Void> {
        /**
         * Copied at construction on the UI thread, because doInBackground runs later on a worker
         * thread. By then a further star click may have overwritten the outer fields.
         */
        private final int changeFavId = StartRadioApp.this.changeFavId;
        private final int changeFavAdd = StartRadioApp.this.changeFavAdd;
        private final int changeFavRemove = StartRadioApp.this.changeFavRemove;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result1) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        /**
         * Runs on a worker thread. The outer try also catches runtime exceptions such as a failure
         * creating the client.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    Log.i("FAVORITE LOG", changeFavId + " " + changeFavAdd + " " + changeFavRemove);
                    HttpPost httppost = new HttpPost(
                            "http://stats.example/android/mexicanfavorite.php");
                    List<NameValuePair> listnameValuePairs = new ArrayList<NameValuePair>(
                            1);
                    // The server receives the numbers as decimal strings, for example radio_id=57,
                    // add=1, remove=0.
                    listnameValuePairs.add(new BasicNameValuePair("radio_id", changeFavId + ""));
                    listnameValuePairs.add(new BasicNameValuePair("add", changeFavAdd + ""));
                    listnameValuePairs.add(new BasicNameValuePair("remove", changeFavRemove + ""));
                    httppost.setEntity(new UrlEncodedFormEntity(
                            listnameValuePairs, "UTF-8"));

                    httpclient.execute(httppost);
                } catch (ClientProtocolException e) {

                } catch (IOException e) {

                }
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {

            }
            return null;
        }
    }


    /**
     * Posts the playId of when the task was created as "station". Failures are ignored.
     */
    private class stationLogTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(
                StartRadioApp.this);
        /**
         * Shadows the static StartRadioApp.playId with the value it had when the task was created,
         * so a Stop click that resets it to -1 does not change what is posted.
         */
        private final int playId = StartRadioApp.playId;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result1) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        /**
         * Reads zaehler from the outer instance. An empty value yields 0, and a non-numeric value
         * throws into the outer catch, which skips the post.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    int userId = 0;
                    if (!zaehler.equals("")){
                        userId = Integer.parseInt(zaehler);
                    }
                    HttpPost httppost = new HttpPost(
                            "http://stats.example/android/mexicanradio_stats.php");
                    List<NameValuePair> listnameValuePairs = new ArrayList<NameValuePair>(
                            1);
                    listnameValuePairs.add(new BasicNameValuePair("station", playId+""));
                    httppost.setEntity(new UrlEncodedFormEntity(
                            listnameValuePairs, "UTF-8"));

                    httpclient.execute(httppost);
                } catch (ClientProtocolException e) {

                } catch (IOException e) {

                }
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {

            }
            return null;
        }
    }


    public void showProVersion() {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.gkapps.radio.mexico.pro"));
            startActivity(intent);
        } catch (Exception e) {

        }
    }


    /**
     * Called on each successful Play. If a session is already open (the start stamp is set and not
     * older than the last stop), it reports the minutes since that start and restarts the
     * measurement at now. Otherwise it just opens a session. Example: a station switch 150 s after
     * the start reports 150/60 = 2 minutes.
     */
    public static void calculateDurationStart(){
        try {
            Log.i("RADIOLOG START", lastRadioStart + " - " + lastRadioStop );

            // >= rather than > lets a start recorded in the same millisecond as a stop still count
            // as open.
            if (lastRadioStart != 0 && lastRadioStart >= lastRadioStop) {
                long ende = System.currentTimeMillis();
                long dauer = ende - lastRadioStart;
                int dauerInSeconds = (int)(dauer /1000);
                int dauerInMinutes = dauerInSeconds / 60;
                // Moving the start to now stops the next report from counting these minutes again.
                lastRadioStart = ende;
                AppBrain.getAdvertiserService().sendConversionEvent("duration2", dauerInMinutes);
                Log.i("RADIOLOG DAUER", ""+dauerInSeconds);

            } else {
                lastRadioStart = System.currentTimeMillis();
            }
        } catch (Exception e){

        }
    }


    /**
     * Closes an open session and reports its whole minutes. A second Stop with no Play in between
     * does nothing, because lastRadioStart is then older than lastRadioStop.
     */
    public static void calculateDurationStop(){
        try {
            if (lastRadioStart != 0 && lastRadioStart > lastRadioStop) {
                long ende = System.currentTimeMillis();
                long dauer = ende - lastRadioStart;
                // Integer division truncates, so a 59 s session is reported as 0 minutes and 125 s
                // as 2.
                int dauerInMinutes = (int) (dauer / 1000 / 60);
                AppBrain.getAdvertiserService().sendConversionEvent("duration2", dauerInMinutes);
                lastRadioStop = ende;
                Log.i("RADIOLOG DAUER", "" + (int) (dauer / 1000));
            }
        } catch (Exception e){

        }
    }


    /**
     * Receives player status strings posted on the default EventBus. An error only logs, and other
     * strings fall through without effect, so the row buttons are not changed here.
     */
    @Subscribe
    public void onEvent(String status){
        switch (status) {
            case "PlaybackStatus_ERROR" :
                Log.i("RADIOLOG", "Stream Error");
                break;
            case "PlaybackStatus_LOADING" :
                break;
        }
    }

}
