/*
 * Shows the signed-in rider's profile: avatar, username, sign-in method and address, ride
 * statistics, the rider's points of interest, premium status and an account deletion flow. The
 * shared state is the local UserProfileDB row keyed by email. Profile setup creates or reads that
 * row, waiting on a Firebase auth listener if nobody is signed in yet. Each download or upload
 * callback then reads the row with get(0), changes fields and writes it back with addUserProfile.
 * onResume starts three network paths every time: the POI list, the statistics and the profile.
 * Avatar and username edits wait in cachedAvatar and cachedUsername until the upload callback
 * confirms them, and only then are stored and shown.
 */
package com.evmebex.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.evmebex.DatabaseMotobit;
import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.adapters.AdapterPoiList;
import com.evmebex.dao.TrackDao;
import com.evmebex.dao.TrackStatsDao;
import com.evmebex.dao.UserProfileDao;
import com.evmebex.models.MemberExtended;
import com.evmebex.models.Poi;
import com.evmebex.models.Statistics;
import com.evmebex.models.UserProfileDB;
import com.evmebex.models.purchase.PurchaseState;
import com.evmebex.premium.PremiumHandler;
import com.evmebex.premium.PremiumUtils;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.PoiService;
import com.evmebex.userprofile.DownloaderAvatarSocialNetwork;
import com.evmebex.userprofile.DownloaderStatistics;
import com.evmebex.userprofile.DownloaderUserProfile;
import com.evmebex.userprofile.UploaderUserProfile;
import com.evmebex.userprofile.UserProfileUtils;
import com.evmebex.utils.AccountDelete;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.SnackbarUtils;
import com.evmebex.utils.UnitSingleton;
import com.evmebex.utils.Utils;
import com.evmebex.utils.UtilsFont;
import com.evmebex.views.StatisticsView;
import com.evmebex.views.ViewSurveyOnboardingSelectable;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Passes itself as the listener to DownloaderStatistics, DownloaderUserProfile,
 * DownloaderAvatarSocialNetwork, UploaderUserProfile, AdapterPoiList, RetrofitFactory and the
 * premium dialog. Their results therefore land in the methods below, which share the same views
 * and profile row.
 */
public class ActivityUserProfile extends AppCompatActivity implements DownloaderStatistics.DownloaderStatisticsListener, DownloaderUserProfile.DownloaderUserProfileListener, DownloaderAvatarSocialNetwork.DownloaderAvatarSocialnetworkListener, UploaderUserProfile.UploaderUserProfileListener, AdapterPoiList.Callback, RetrofitFactory.RetrofitFactoryListener, PremiumHandler.PremiumListener {

    ImageView imageAvatar;
    TextView textUsername;
    TextView textUserProfileEmail;
    TextView textUserProfileLoginMethod;

    StatisticsView statsViewDistance;
    StatisticsView statsViewDuration;
    StatisticsView statsViewMaxSpeed;
    StatisticsView statsViewMaxAltitude;
    StatisticsView statsViewNumberRides;
    StatisticsView statsViewCurvecount;
    TextView subOffboarding;
    LinearLayout deleteAccount;

    ImageButton buttonPromo;

    UserProfileDao daoUserProfile;
    TrackDao trackDao;
    TrackStatsDao trackStatsDao;

    /**
     * Key of the local profile row, taken from the current Firebase user either in onCreate or
     * once the auth listener sees a user. Every DAO lookup in this class uses it.
     */
    String email;
    /**
     * Kept so the upload callbacks can close the username dialog after a success or a taken name.
     * Once the first dialog is built it is never reset to null.
     */
    AlertDialog dialogEditUsername = null;
    /**
     * Username typed in the dialog. It is held until onUploadedUserprofileSuccess reports
     * UPDATE_USERNAME, and only then shown and stored.
     */
    private String cachedUsername;
    /**
     * PNG bytes of the last avatar sent for upload, either from a crop or from a social-network
     * photo. They are written to the profile row only when the upload reports UPLOAD_AVATAR
     * success.
     */
    private byte[] cachedAvatar;
    RecyclerView recyclerPoiList;
    TextView textNoPOIsYet;
    /**
     * Rebuilt with an empty list on each resume and filled when the POI request returns.
     */
    private AdapterPoiList adapter;
    /**
     * The indefinite progress snackbar from the latest showProgressSnack call; hideProgressSnack
     * dismisses only this one.
     */
    private Snackbar barPleaseWait;
    /**
     * Pixel width of the ring drawn around the circular avatar, derived from 12 dp.
     */
    private int borderWithCircle;
    /** Waits for a signed-in user when the screen opens without one; removed at destroy. */
    private FirebaseAuth.AuthStateListener authStateListener;


    MaterialCardView cardviewPremium;
    TextView textPremiumUserprofileButton;
    PremiumHandler premiumHandler;
    TabLayout tabUserProfile;
    RelativeLayout layoutUserProfilePoiList;
    CardView layoutUserProfileStatistics;


    /**
     * Callback for image cropper
     */
    final ActivityResultLauncher<CropImageContractOptions> cropImage =
            registerForActivityResult(new CropImageContract(), result -> {
                // The launcher is registered in a field initializer, so registration happens
                // before the activity starts, as the result API requires. A successful crop passes
                // its uri on. A cancel and any other failure are only logged as analytics events.
                if (result.isSuccessful()) {
                    // Use the returned uri.
                    Uri uriContent = result.getUriContent();
                    imageCroppedByUser(uriContent);
                } else if (result.equals(CropImage.CancelledResult.INSTANCE)) {
                    AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "avatar_crop_user_cancel");
                } else {
                    // an error occurred
                    AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "avatar_crop_failed");
                }
            });

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so auth changes no longer reach this finished
        // activity. The field is null when a user was already signed in at creation.
        if (authStateListener != null) FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Motobit", "ActivityUserProfile: onCreate");
        setContentView(R.layout.activity_userprofile);
        UtilsFont.setTitleActivity(this, getString(R.string.profile));

        textPremiumUserprofileButton = findViewById(R.id.textPremiumUserprofileButton);
        textNoPOIsYet = findViewById(R.id.text_poi_list_no_pois_yet);
        recyclerPoiList = findViewById(R.id.recycler_poi_list);
        tabUserProfile = findViewById(R.id.tabLayoutUserProfile);
        layoutUserProfilePoiList = findViewById(R.id.layoutUserProfilePoiList);
        layoutUserProfileStatistics = findViewById(R.id.layoutUserProfileStatistics);

        imageAvatar = findViewById(R.id.imageAvatar);
        textUsername = findViewById(R.id.textUsername);
        textUserProfileEmail = findViewById(R.id.textLoginEmail);
        textUserProfileLoginMethod = findViewById(R.id.textLoginMethod);
        cardviewPremium = findViewById(R.id.cardviewUserprofilePremium);
        statsViewDistance = findViewById(R.id.statsviewDistance);
        statsViewDuration = findViewById(R.id.statsviewDuration);
        statsViewMaxSpeed = findViewById(R.id.statsviewMaxSpeed);
        statsViewMaxAltitude = findViewById(R.id.statsviewMaxAltitude);
        statsViewNumberRides = findViewById(R.id.statsviewNumberRides);
        statsViewCurvecount = findViewById(R.id.statsviewCurvecount);
        subOffboarding = findViewById(R.id.textManageSub);
        deleteAccount = findViewById(R.id.layoutDeleteAccount);
        // Created once; updatePurchaseView uses it to open the premium dialog for non-premium
        // users.
        premiumHandler = new PremiumHandler(this);

        // Deletion starts with a reason survey; the confirmation dialog only follows from the
        // survey's continue button.
        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "click_user_prof_acc_delete");
                showAccountDeleteSurvey();
            }
        });

        // Opens the store's subscription management page in whatever app handles the view intent.
        subOffboarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "click_user_prof_sub_offboarding");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(intent);
            }
        });


        tabUserProfile.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows statistics and hides the POI list; every other position does the
                // reverse. Reselecting repeats the same switch. Unselection does nothing, because
                // the newly selected tab sets both layouts itself.
                if (tab.getPosition() == 0) {
                    layoutUserProfilePoiList.setVisibility(View.GONE);
                    layoutUserProfileStatistics.setVisibility(View.VISIBLE);
                } else {
                    layoutUserProfilePoiList.setVisibility(View.VISIBLE);
                    layoutUserProfileStatistics.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    layoutUserProfilePoiList.setVisibility(View.GONE);
                    layoutUserProfileStatistics.setVisibility(View.VISIBLE);
                } else {
                    layoutUserProfilePoiList.setVisibility(View.VISIBLE);
                    layoutUserProfileStatistics.setVisibility(View.GONE);

                }
            }
        });


        // DAO calls return their results directly, so profile reads and writes happen inline in
        // the lifecycle and callback methods below.
        DatabaseMotobit database = ((MotobitApplication) getApplication()).getDatabase();

        daoUserProfile = database.daoUserProfile();
        trackDao = database.daoTrack();
        trackStatsDao = database.daoTrackStats();

        borderWithCircle = Utils.dpToPx(12, this);

        FirebaseAuth auth = FirebaseAuth.getInstance();


        // Without a signed-in user the email is unknown, so profile setup waits for the listener;
        // otherwise it runs at once with the current user.
        if (auth.getCurrentUser() == null) {
            authStateListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    // Also called at once on registration and on a sign-out, with no user.
                    if (firebaseAuth.getCurrentUser() == null) return;
                    ActivityUserProfile.this.email = firebaseAuth.getCurrentUser().getEmail();
                    asyncEmailDependentInit(auth.getCurrentUser());
                }
            };
            auth.addAuthStateListener(authStateListener);
        } else {
            email = auth.getCurrentUser().getEmail();
            asyncEmailDependentInit(auth.getCurrentUser());
        }



        Log.e("Motobit", "DEBUG");

        imageAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "userprofile_click_edit_image");

                // Locks a square aspect and an oval crop shape to match the circular avatar. No
                // source image is preset in the contract options.
                CropImageOptions cropOptions = new CropImageOptions();
                cropOptions.guidelines = CropImageView.Guidelines.ON;
                cropOptions.aspectRatioX = 1;
                cropOptions.aspectRatioY = 1;
                cropOptions.fixAspectRatio = true;
                cropOptions.cropShape = CropImageView.CropShape.OVAL;
                CropImageContractOptions options = new CropImageContractOptions(null, cropOptions);
                cropImage.launch(options);
            }
        });

        textUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "userprofile_click_edit_username");
                showEditUsernameDialog();
            }
        });
        getSupportActionBar().setElevation(0);


    }


    /**
     * Ensures a local profile row exists for email and fills the header from it. With no row, an
     * empty one holding only the email is inserted and the views keep their layout defaults; later
     * download callbacks rely on that row being present. With a row, the stored username,
     * statistics and avatar are shown. The avatar is decoded from its bytes into a circle with a
     * primary-colour border.
     */
    private void asyncEmailDependentInit(FirebaseUser firebaseUser) {
        if (daoUserProfile.getUserProfile(email).size() == 0) {
            UserProfileDB newUserProfile = new UserProfileDB();
            newUserProfile.email_user = email;
            daoUserProfile.addUserProfile(newUserProfile);
        } else {
            Log.e("Motobit", "DEBUG: " + email);
            UserProfileDB user = daoUserProfile.getUserProfile(email).get(0);
            textUsername.setText(user.username);
            updateStatisticViews(user);

            if (user.avatar != null) {
                Bitmap originalBitmap = BitmapFactory.decodeByteArray(user.avatar, 0, user.avatar.length);
                imageAvatar.setImageBitmap(UserProfileUtils.getCircularBitmapWithPrimaryBorder(originalBitmap, borderWithCircle, getResources().getColor(R.color.primary)));
            } else {
                Log.e("Motobit", "DEBUG: avatar NULL");
            }
        }
        // The last provider entry whose ID lacks "firebase" decides the label; if every entry
        // contains it, the google.com default stays. For example, entries firebase and password
        // give password, so the email label is shown, while a lone firebase entry gives the Google
        // label.
        List<? extends UserInfo> data = firebaseUser.getProviderData();
        String userProvider = "google.com"; // Set to google, since some google accounts will have provider ID "firebase"
        for (int i = 0; i < data.size(); i++) {
            UserInfo theInfo = data.get(i);
            if (!theInfo.getProviderId().contains("firebase")) {
                userProvider = theInfo.getProviderId();
            }
        }
        String html;
        String provider = getString(R.string.userinfo_logintype_email);
        // The checks run in order, so the Google label wins if an ID contains both markers. Any
        // other ID keeps the email label.
        if (userProvider.contains("apple.com")) {
            provider = getString(R.string.userinfo_logintype_apple);
        }
        if (userProvider.contains("google.com")) {
            provider = getString(R.string.userinfo_logintype_google);
        }
        // Only the provider label and the address are wrapped in bold tags, so the explanatory
        // text before each shows in normal weight once parsed as HTML.
        html = getString(R.string.userinfo_explanation_signinprovider) + "<b>" + provider + "</b>";
        textUserProfileLoginMethod.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));

        html = getString(R.string.userinfo_explanation_address) + "<b>" + email + "</b>";
        textUserProfileEmail.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar's up arrow behave like the back button.
        this.onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.promotion, menu);
        // Item 0 carries a custom action view, so taps on it arrive at this listener rather than
        // at onOptionsItemSelected; both paths open ActivityPromotion.
        LinearLayout badgeLayout = (LinearLayout) menu.getItem(0).getActionView();
        badgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityUserProfile.this, ActivityPromotion.class);
                startActivity(intent);
            }
        });
        buttonPromo = badgeLayout.findViewById(R.id.actionbar_imagebutton_promotion);
        int versionServer = PreferencesManager.getInstance(this).getPromotionVersionServer();
        int versionShown = PreferencesManager.getInstance(this).getPromotionVersionShown();

        // Show animated button, when promotion has not been shown yet:
        if (versionShown < versionServer) {
            // Swings the button from -30 to 30 degrees about its centre over 300 ms, then back,
            // without end. For example, a server version of 3 with a shown version of 2 starts the
            // swing; equal versions leave the button still.
            RotateAnimation rotate = new RotateAnimation(-30, 30, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotate.setDuration(300);
            rotate.setRepeatMode(Animation.REVERSE);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());

            buttonPromo.startAnimation(rotate);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is tested on its own, and false is returned for every item, handled or not.
        int id = item.getItemId();

        if (id == R.id.menu_promotion) {
            Intent intent = new Intent(this, ActivityPromotion.class);
            startActivity(intent);
        }
        if (id == R.id.menu_settings) {
            startActivity(new Intent(this, ActivitySettings.class));
        }

        return false;
    }

    /**
     * Runs on every resume. It installs a fresh adapter with an empty list, then asks
     * RetrofitFactory for a Retrofit instance asynchronously. The reply comes back through
     * onSuccess or onFirebaseTokenFailure, and every path out of those removes the progress
     * snackbar.
     */
    private void setupPoiList() {
        // Tells the list that its size does not depend on adapter content, so item changes skip a
        // full relayout.
        recyclerPoiList.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerPoiList.setLayoutManager(layoutManager);

        ArrayList<Poi> listPoi = new ArrayList<>();
        // specify an adapter
        adapter = new AdapterPoiList(listPoi, ActivityUserProfile.this, this);
        recyclerPoiList.setAdapter(adapter);

        // The list keeps its one divider across resumes.
        if (recyclerPoiList.getItemDecorationCount() == 0) {
            recyclerPoiList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }

        // Shown before the request starts; each success, HTTP error, network failure or token
        // failure below calls hideProgressSnack.
        showProgressSnack();
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);
    }

    /**
     * On this path no POI request is made; the spinner is removed and the load error is shown.
     */
    @Override
    public void onFirebaseTokenFailure() {
        hideProgressSnack();
        showPOILoadingError();
    }

    @Override
    public void onSuccess(Retrofit retrofit) {
        // Lists the current user's POIs. A successful reply replaces the adapter list and toggles
        // the empty-list text. An HTTP error and a network failure both end in the same error
        // snackbar.
        PoiService poiService = retrofit.create(PoiService.class);
        poiService.listPoisForUser().enqueue(new Callback<List<Poi>>() {
            @Override
            public void onResponse(Call<List<Poi>> call, Response<List<Poi>> response) {

                if (response.isSuccessful()) {
                    adapter.setList(response.body());
                    updatePoiViews();
                    hideProgressSnack();
                } else {
                    hideProgressSnack();
                    showPOILoadingError();
                }
            }

            @Override
            public void onFailure(Call<List<Poi>> call, Throwable t) {
                hideProgressSnack();
                showPOILoadingError();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        setupPoiList();


        // Results arrive in onDownloadedStatistics or onDownloadStatisticsError. The success path
        // reads the row for email with get(0), so it expects the row created during profile setup.
        new DownloaderStatistics(this).downloadStatistics();

        // The timestamp stays null when no local row exists yet; otherwise the row's last-change
        // time goes to the profile downloader. Results come back through onDownloadedUserprofile,
        // onDownloadUserprofileError or onDownloadUserprofileNoChange.
        Long timestamp = null;
        List<UserProfileDB> profileDBS = daoUserProfile.getUserProfile(email);
        if (!profileDBS.isEmpty()) {
            timestamp = profileDBS.get(0).timestampLastChange;
        }
        new DownloaderUserProfile(this, timestamp).downloadUserprofile();

        // Re-read on each resume from the stored purchase state and the premium check.
        updatePurchaseView();
    }


    /**
     * Glide shows the cropped image at once, unframed, even if the upload step returns early
     * because the image could not be decoded. A successful upload later replaces it with the
     * circular bordered version.
     */
    public void imageCroppedByUser(Uri uri) {
        uploadeAvatar(uri);
        Glide.with(this).load(uri).into(imageAvatar);
    }


    private void uploadeAvatar(Uri uri) {
        // Resize the bitmap to save data
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A decode failure only prints its stack trace. With no bitmap, nothing is uploaded and
        // cachedAvatar keeps its previous value.
        if (bitmap == null) {
            return;
        }


        // Forces 600 by 600 px without filtering; the crop is already square, so the aspect is
        // kept. PNG ignores the quality value of 100, so the bytes are lossless.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        this.cachedAvatar = baos.toByteArray();

        // cachedAvatar must be set before the upload starts, since the success callback stores
        // that field.
        new UploaderUserProfile(this).uploadAvatar(cachedAvatar);

        AnalyticsUtils.logEventParameterless(this, "userprofile_upload_avatar");

        // Remove leaderboard cache
        ((MotobitApplication) getApplication()).leaderboard = null;
        ((MotobitApplication) getApplication()).leaderboardLastUpdate = 0;
    }


    /**
     * Builds the username dialog and validates input on OK. The dialog stays open until the server
     * accepts the name or reports it taken; Cancel closes it at any time.
     */
    private void showEditUsernameDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_ForceDay);
        builder.setTitle(R.string.userprofile_pleaser_enter_username);

        View view = getLayoutInflater().inflate(R.layout.dialog_edit_username, null);
        EditText input = view.findViewById(R.id.editUsername);
        final TextView textConstraints = view.findViewById(R.id.textEditUsernameConstraints);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(view);

        // Set up the buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // overwritten below
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialogEditUsername = builder.create();
        dialogEditUsername.show();


        // getButton returns a button only after show, so the OK listener is replaced here. A
        // listener set on the button itself does not auto-dismiss the dialog the way the builder's
        // does, which keeps the dialog open on invalid input.
        dialogEditUsername.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cachedUsername = input.getText().toString();

                // starts with a letter, ends with a letter or digit, no double or trailing underscore, 3-16 chars
                String pattern = "^[A-Za-z](?!.*_{2}|.*_$)[A-Za-z0-9_]{1,14}[A-Za-z0-9]$";

                // Examples: rider_01 passes (r, then ider_0, then 1); ab fails as too short;
                // rider__1 fails on the double underscore; 1rider fails on its first character.
                // The anchors make find behave as a whole-string match.
                Pattern regax = Pattern.compile(pattern);
                Matcher matcher = regax.matcher(cachedUsername);
                if (matcher.find()) {
                    new UploaderUserProfile(ActivityUserProfile.this).uploadNewUsername(cachedUsername);
                } else {
                    // Invalid input turns the rules text red, empties the field and drops focus.
                    // The next tap on the field then fires the focus listener below, which resets
                    // the colour to black.
                    textConstraints.setTextColor(Color.RED);
                    input.setText("");
                    input.clearFocus();
                    String text = getString(R.string.username_explanation_toast_not_valid);
                    Toast toast = Toast.makeText(ActivityUserProfile.this, text, Toast.LENGTH_LONG);
                    toast.show();
                }
                // Logged for every OK tap, whether the name was valid or not.
                AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "click_ok_edit_username");
            }
        });

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textConstraints.setTextColor(Color.BLACK);
                }
            }
        });
    }


    /**
     * Fills each tile from the stored totals; distance, speed and altitude follow UnitSingleton's
     * current unit choice.
     */
    private void updateStatisticViews(UserProfileDB user) {
        updateViewDistance(user.metersSum);
        updateViewDuration(user.durationSum);
        updateViewNumberOfRides(user.numberOfRides);
        updateViewMaximumAltitude(user.maximumAltitude);
        updateViewMaximumSpeed(user.maximumSpeedKMH);
        updateViewCurvecount(user.curvecount);
    }

    /**
     * The converted speed is truncated by the int cast, so 87.9 shows as 87 followed by the unit
     * label.
     */
    private void updateViewMaximumSpeed(long maximumSpeedKMH) {
        int value = (int) UnitSingleton.getInstance(this).getKMhOrMPhForKMh(maximumSpeedKMH);
        String unit = UnitSingleton.getInstance(this).getLabelKMhOrMilesPerHour();
        statsViewMaxSpeed.setValues("" + value + unit, StatisticsView.TYPE.SPEED_MAX);
    }

    /**
     * Truncated the same way: if the conversion returns 3280.8, the view shows 3280 with the
     * label.
     */
    private void updateViewMaximumAltitude(long maximumAltitude) {
        int value = (int) UnitSingleton.getInstance(this).getMetersOrFeetFromMeters(maximumAltitude);
        String unit = UnitSingleton.getInstance(this).getLabelMetersOrFeetFrontspace();
        statsViewMaxAltitude.setValues("" + value + unit, StatisticsView.TYPE.ALTITUDE_MAX);
    }

    private void updateViewNumberOfRides(long numberOfRides) {
        String text = "" + numberOfRides;
        statsViewNumberRides.setValues(text, StatisticsView.TYPE.NUMBER_TRIPS);
    }

    /**
     * A null count shows a dash instead of a number.
     */
    private void updateViewCurvecount(Integer curvecount) {
        String text = curvecount == null ? "-" : "" + curvecount;
        statsViewCurvecount.setValues(text, StatisticsView.TYPE.CURVE_COUNT);
    }


    /**
     * Converts to km or miles, then passes the result to Utils.round with 1 before appending the
     * label.
     */
    private void updateViewDistance(long meters) {
        double km = UnitSingleton.getInstance(this).getKmOrMilesFromMeters(meters);
        String unit = UnitSingleton.getInstance(this).getLabelKMOrMilesFrontspace();
        String text = "" + Utils.round(km, 1) + unit;
        statsViewDistance.setValues(text, StatisticsView.TYPE.DISTANCE);
    }

    private void updateViewDuration(long ms) {
        // ms -> s -> min -> h
        double timeHourDouble = (ms / 1000.0) / 60.0 / 60.0;
        // For example, 5,400,000 ms is 5400 s, then 90 min, then 1.5 h, shown as "1.5 h". Hours
        // are used whatever the unit setting.
        String unit = " h";
        String text = "" + Utils.round(timeHourDouble, 1) + unit;
        statsViewDuration.setValues(text, StatisticsView.TYPE.DURATION);
    }


    /**
     * Copies every downloaded total into the row, redraws the tiles, then saves; hasRealRiderskill
     * is stored but not shown here. The method expects the row for email to exist, since get(0)
     * throws on an empty list.
     */
    @Override
    public void onDownloadedStatistics(Statistics statistics) {
        UserProfileDB user = daoUserProfile.getUserProfile(email).get(0);
        user.durationSum = statistics.durationSum;
        user.metersSum = statistics.metersSum;
        user.maximumAltitude = statistics.maximumAltitude;
        user.maximumSpeedKMH = statistics.maximumSpeedKMH;
        user.numberOfRides = statistics.numberOfRides;
        user.curvecount = statistics.curvecount;
        user.hasRealRiderskill = statistics.hasRealRiderskill;

        updateStatisticViews(user);
        Log.e("Motobit", "DEBUG: downloaded statistics, email: " + email);
        if (user.avatar == null) {
            Log.e("Motobit", "DEBUG: downloaded statistics: avatar==null");
        }
        daoUserProfile.addUserProfile(user);
    }

    @Override
    public void onDownloadStatisticsError() {
        SnackbarUtils.showAlwaysDaySnackbar(this, R.string.userprofile_download_statistics_failed, true);
    }

    /**
     * The server copy replaces the local username, avatar, timestamp, display name and language
     * fields, and is saved before the avatar is drawn. ArrayUtils.toPrimitive unboxes the Byte
     * array and returns null for null, which selects the fallback branch below.
     */
    @Override
    public void onDownloadedUserprofile(MemberExtended memberExtended) {
        UserProfileDB user = daoUserProfile.getUserProfile(email).get(0);
        user.avatar = ArrayUtils.toPrimitive(memberExtended.avatar);
        user.username = memberExtended.username;
        user.timestampLastChange = memberExtended.timestampLastChange;
        user.displayName = memberExtended.displayName;
        user.language_ = memberExtended.language_;
        user.languageISO3 = memberExtended.languageISO3;

        textUsername.setText(memberExtended.username);

        daoUserProfile.addUserProfile(user);

        // With no stored avatar, the Firebase user's photo, if any, is fetched. That path ends in
        // onAvatarSocialnetworkDownloaded, which uploads it as the new avatar.
        if (user.avatar != null) {
            Log.e("Motobit", "DEBUG: onDownloadedUserprofile, email: " + email + " avatar not null");
            Bitmap originalBitmap = BitmapFactory.decodeByteArray(user.avatar, 0, user.avatar.length);
            imageAvatar.setImageBitmap(UserProfileUtils.getCircularBitmapWithPrimaryBorder(originalBitmap, borderWithCircle, getResources().getColor(R.color.primary)));
        } else {
            Log.e("Motobit", "DEBUG: onDownloadedUserprofile, email: " + email + " avatar NULL");
            // If user never uploaded avatar, download the avatar from social network
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            Uri photoUrl = firebaseUser.getPhotoUrl();

            // Skips the fetch when there is no photo uri or its text is empty.
            if (photoUrl != null && photoUrl.toString() != null && photoUrl.toString().length() > 0) {
                new DownloaderAvatarSocialNetwork(this, this).startDownload(photoUrl.toString());
            }
        }
    }

    @Override
    public void onDownloadUserprofileError() {
        SnackbarUtils.showAlwaysDaySnackbar(this, R.string.userprofile_downloading_failed, true);
    }

    @Override
    public void onDownloadUserprofileNoChange() {
        // do nothing
    }

    /**
     * The photo is shown as delivered, without the circle frame, then uploaded at full size. The
     * framed version appears once onUploadedUserprofileSuccess reports UPLOAD_AVATAR.
     */
    @Override
    public void onAvatarSocialnetworkDownloaded(Bitmap bitmap) {
        imageAvatar.setImageBitmap(bitmap);

        // upload in original size, without resizing
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        this.cachedAvatar = stream.toByteArray();

        new UploaderUserProfile(this).uploadAvatar(cachedAvatar);
    }

    /**
     * Dispatches on the upload type. Each branch copies the cached value and the server's
     * timestamp into the row and saves it; onResume later passes that timestamp to the profile
     * downloader.
     */
    @Override
    public void onUploadedUserprofileSuccess(UploaderUserProfile.TYPE type, long timestamp) {
        Log.e("Motobit", "onUploadedUserprofileSuccess");
        if (type == UploaderUserProfile.TYPE.UPDATE_USERNAME) {
            textUsername.setText(cachedUsername);
            UserProfileDB user = daoUserProfile.getUserProfile(email).get(0);
            user.username = cachedUsername;
            user.timestampLastChange = timestamp;
            daoUserProfile.addUserProfile(user);
            // The username dialog closes only here or when the name is reported as taken.
            if (dialogEditUsername != null) dialogEditUsername.dismiss();
        }

        if (type == UploaderUserProfile.TYPE.UPLOAD_AVATAR) {
            UserProfileDB user = daoUserProfile.getUserProfile(email).get(0);
            user.avatar = cachedAvatar;
            user.timestampLastChange = timestamp;
            daoUserProfile.addUserProfile(user);
            // Decodes the bytes just saved, so the view matches what is stored.
            Bitmap originalBitmap = BitmapFactory.decodeByteArray(user.avatar, 0, user.avatar.length);
            imageAvatar.setImageBitmap(UserProfileUtils.getCircularBitmapWithPrimaryBorder(originalBitmap, borderWithCircle, getResources().getColor(R.color.primary)));
        }
    }

    @Override
    public void onUploadedUserprofileError(UploaderUserProfile.ERRORCODE errorcode) {
        // Only USERNAME_TAKEN gets a response: the dialog closes and a snackbar explains. Any
        // other code leaves the dialog and views unchanged.
        if (errorcode == UploaderUserProfile.ERRORCODE.USERNAME_TAKEN) {
            if (dialogEditUsername != null) dialogEditUsername.dismiss();
            SnackbarUtils.showAlwaysDaySnackbar(this, R.string.userprofile_username_already_taken, true);
        }
    }

    @Override
    public void onPoiClicked(Poi poi) {
        // set global poi as initial focus for the opened activity
        ((MotobitApplication) getApplication()).setInitialFocusPoi(poi);
        Intent intent = new Intent(this, ActivityHolder.class);
        startActivity(intent);
    }


    /**
     * Called after a successful POI reply; an empty list shows the no-POIs text, otherwise it is
     * hidden.
     */
    private void updatePoiViews() {
        if (adapter.getItemCount() == 0) {
            textNoPOIsYet.setVisibility(View.VISIBLE);
        } else {
            textNoPOIsYet.setVisibility(View.GONE);
        }
    }


    private void showPOILoadingError() {
        SnackbarUtils.showAlwaysDaySnackbar(this, R.string.error_loading_pois, true);
    }


    private void showProgressSnack() {
        // The snackbar is indefinite, so it stays until hideProgressSnack. Every setupPoiList call
        // makes a new one and replaces this reference.
        barPleaseWait = Snackbar.make(findViewById(android.R.id.content), R.string.refreshing_data, Snackbar.LENGTH_INDEFINITE);
        // Add a circular progress indicator to the snackbar
        ProgressBar progressBar = new ProgressBar(this);
        // The SnackbarLayout cast lets a spinner be appended after the message text.
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) barPleaseWait.getView();
        snackBarView.addView(progressBar);
        snackBarView.setBackgroundColor(getResources().getColor(R.color.colorSnackbarBackground));
        barPleaseWait.show();
    }

    private void hideProgressSnack() {
        if (barPleaseWait != null) barPleaseWait.dismiss();
    }

    /**
     * With premium features active, the card shows the active label with a primary stroke and
     * opens the store's subscription page. Otherwise it shows the unlock label with a secondary
     * stroke and opens the premium dialog. onPremiumUpdate reruns this method to switch branches.
     */
    private void updatePurchaseView() {
        PurchaseState state = PreferencesManager.getInstance(this).getPurchaseState();
        boolean isPremiumFeaturesActive = PremiumUtils.isPremiumFeaturesActive(this);

        if (isPremiumFeaturesActive) {
            boolean subscriptionIsActive = state.isPremium;

            // the manage-subscription link is shown regardless of the subscription state
            if (subscriptionIsActive || true) {
                subOffboarding.setVisibility(View.VISIBLE);
                // OR-ing in the underline flag keeps the existing paint flags, so repeated resumes
                // give the same result.
                subOffboarding.setPaintFlags(subOffboarding.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }


            textPremiumUserprofileButton.setText(R.string.status_premium_subscription_active);
            cardviewPremium.setStrokeColor(getResources().getColor(R.color.primary));
            // Each call replaces the card's click listener, so the card follows whichever branch
            // ran last.
            cardviewPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions"));
                    startActivity(intent);
                    AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "userprofile_click_sub_canc_url");
                }
            });

        } else {
            textPremiumUserprofileButton.setText(R.string.paywall_buy_button_unlock_all_features);
            cardviewPremium.setStrokeColor(getResources().getColor(R.color.secondary));
            cardviewPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "premium_dialogshow_userprofile");
                    premiumHandler.showDialogPremium(ActivityUserProfile.this, ActivityUserProfile.this);
                }
            });

        }
    }


    @Override
    public void onPremiumUpdate(boolean newValue) {
        updatePurchaseView();
    }


    /**
     * Final confirmation step. The right button only closes the dialog. The left button deletes
     * through AccountDelete only when the switch is on; otherwise a toast asks for the switch and
     * the dialog stays open.
     */
    private void showDeleteAccountDialog() {

        final Dialog dialogDeleteAccount = new Dialog(this, R.style.AppTheme_DialogTutorialV1);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_delete_account, null);
        TextView msg = dialoglayout.findViewById(R.id.dialog_delete_account_msg);
        TextView btnRight = dialoglayout.findViewById(R.id.dialog_delete_account_btn_right);
        TextView btnLeft = dialoglayout.findViewById(R.id.dialog_delete_account_btn_left);
        Switch switchUnderstood = dialoglayout.findViewById(R.id.switch_understood);

        // The disclaimer string is parsed as HTML, so its markup renders as formatting.
        msg.setText(Html.fromHtml(getString(R.string.settings_account_delete_disclaimer), Html.FROM_HTML_MODE_LEGACY));

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDeleteAccount.dismiss();
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchUnderstood.isChecked()) {
                    dialogDeleteAccount.dismiss();
                    new AccountDelete().deleteAccountLogic(ActivityUserProfile.this);
                } else {
                    Toast.makeText(ActivityUserProfile.this, getString(R.string.settings_account_delete_switch_not_selected), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A transparent window background lets the layout draw its own shape, with the area behind
        // dimmed to 30%.
        dialogDeleteAccount.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogDeleteAccount.getWindow().setDimAmount(0.3f);
        dialogDeleteAccount.setContentView(dialoglayout);
        // Touches outside the dialog are ignored, while the back button still cancels it.
        dialogDeleteAccount.setCanceledOnTouchOutside(false);
        dialogDeleteAccount.setCancelable(true);
        dialogDeleteAccount.show();
    }

    /**
     * First step of deletion: collects an optional reason, then leads to showDeleteAccountDialog.
     * Skip only closes the survey and deletes nothing.
     */
    private void showAccountDeleteSurvey() {

        final Dialog dialogDeleteAccountSurvey = new Dialog(this, R.style.AppTheme_DialogTutorialV1);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_survey_account_delete, null);

        AnalyticsUtils.logEventParameterless(this, "delete_acc_survey_show");

        MaterialButton buttonSave = dialoglayout.findViewById(R.id.buttonSurveyAccountDeleteContinue);
        RelativeLayout layoutSkip = dialoglayout.findViewById(R.id.layoutSurveyAccountDeleteSkip);
        ViewSurveyOnboardingSelectable option1 = dialoglayout.findViewById(R.id.surveyview_1);
        ViewSurveyOnboardingSelectable option2 = dialoglayout.findViewById(R.id.surveyview_2);
        ViewSurveyOnboardingSelectable option3 = dialoglayout.findViewById(R.id.surveyview_3);
        ViewSurveyOnboardingSelectable option4 = dialoglayout.findViewById(R.id.surveyview_4);
        ViewSurveyOnboardingSelectable option5 = dialoglayout.findViewById(R.id.surveyview_5);

        option1.setLabelText(getString(R.string.survey_account_option1));
        option2.setLabelText(getString(R.string.survey_account_option2));
        option3.setLabelText(getString(R.string.survey_account_option3));
        option4.setLabelText(getString(R.string.survey_account_option4));
        option5.setLabelText(getString(R.string.survey_account_option5));

        // All options start cleared. Each click selects its own option and clears the other four,
        // so at most one option is selected at a time.
        option1.setSelected(false);
        option2.setSelected(false);
        option3.setSelected(false);
        option4.setSelected(false);
        option5.setSelected(false);

        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option1.setSelected(true);
                option2.setSelected(false);
                option3.setSelected(false);
                option4.setSelected(false);
                option5.setSelected(false);
            }
        });
        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option1.setSelected(false);
                option2.setSelected(true);
                option3.setSelected(false);
                option4.setSelected(false);
                option5.setSelected(false);
            }
        });
        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option1.setSelected(false);
                option2.setSelected(false);
                option3.setSelected(true);
                option4.setSelected(false);
                option5.setSelected(false);
            }
        });
        option4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option1.setSelected(false);
                option2.setSelected(false);
                option3.setSelected(false);
                option4.setSelected(true);
                option5.setSelected(false);
            }
        });
        option5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option1.setSelected(false);
                option2.setSelected(false);
                option3.setSelected(false);
                option4.setSelected(false);
                option5.setSelected(true);
            }
        });
        layoutSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "delete_acc_click_btn_skip");
                dialogDeleteAccountSurvey.dismiss();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs the one selected reason, or no reason when nothing was picked, before the
                // continue event.
                if (option1.isSelected()) {
                    AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "delete_acc_reason_feature");
                }
                if (option2.isSelected()) {
                    AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "delete_acc_reason_pay");
                }
                if (option3.isSelected()) {
                    AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "delete_acc_reason_problem");
                }
                if (option4.isSelected()) {
                    AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "delete_acc_reason_not_like");
                }
                if (option5.isSelected()) {
                    AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "delete_acc_reason_other");
                }

                AnalyticsUtils.logEventParameterless(ActivityUserProfile.this, "delete_acc_click_btn_continue");
                // The survey closes before the confirmation dialog opens, so the two are never
                // shown together.
                dialogDeleteAccountSurvey.dismiss();
                showDeleteAccountDialog();
            }
        });
        dialogDeleteAccountSurvey.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogDeleteAccountSurvey.getWindow().setDimAmount(0.3f);
        dialogDeleteAccountSurvey.setContentView(dialoglayout);
        dialogDeleteAccountSurvey.setCanceledOnTouchOutside(false);
        dialogDeleteAccountSurvey.setCancelable(true);
        dialogDeleteAccountSurvey.show();
    }


}
