/*
 * Runs a location-based chat screen: a first-run tutorial dialog, then a GPS permission check and
 * one location fix, from which a MotobitChat is built with that latitude and longitude. onResume
 * either shows the tutorial, whose dismissal calls initChat, or calls initChat directly. initChat
 * resumes an existing chat, starts fetchLocation when permission is held, or asks for permission
 * through ChatGPSPermissionRequester, which then receives the forwarded permission results. Three
 * tappable layouts act as a radio group choosing a distance filter, which is handed to the chat
 * once it exists. A shared dialog shows progress or messages, and onPause stops the chat, the
 * tutorial and any pending location request.
 */
package com.evmebex.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.chat.MotobitChat;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.ChatGPSPermissionRequester;
import com.evmebex.utils.GPSUtils;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class ActivityChat extends AppCompatActivity {

    /**
     * Distance ranges offered to the user, one per button: KM50, KM200 and WORLD.
     */
    public enum ChatFilter {KM50, KM200, WORLD}
    private MotobitChat motobitChat = null;
    /**
     * Starts as KM200 to match the 200 km button that onCreate highlights.
     */
    private ChatFilter filterDistance = ChatFilter.KM200;
    private Dialog dialogForEverything = null;
    /**
     * True once the location callback has built the chat; initChat uses it to choose between
     * resuming the chat and running the first-time steps.
     */
    private boolean firstInitStepsDone = false;
    /**
     * Non-null only while a location request is waiting for its first fix; each place that removes
     * updates sets it back to null.
     */
    com.google.android.gms.location.LocationCallback locationCallback;
    com.google.android.gms.location.FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private Dialog dialogTutorialChat = null;
    /**
     * Tutorial step from 0 to 2, advanced by the tutorial's OK button.
     */
    private int progressTutorialChat;
    private ChatGPSPermissionRequester chatGpsPermissionRequester;
    private LinearLayout radioButtonOne;
    private TextView _50km;
    private TextView _200km;
    private TextView _world;
    private LinearLayout radioButtonTwo;
    private LinearLayout radioButtonThree;
    /**
     * Set by the button listeners to 1, 2 or 3, which onRadioButtonClicked maps to KM50, KM200 and
     * WORLD.
     */
    private int radiusSelected=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Records each time the screen is created.
        AnalyticsUtils.logEventParameterless(this,"chat_open");

        //Find the correct radiobutton by its ID (includes both
        //the LinearLayout and the insinde number
        radioButtonOne = findViewById(R.id.layout50km);
        radioButtonTwo = findViewById(R.id.layout200km);
        radioButtonThree = findViewById(R.id.layoutworld);
        _50km = findViewById(R.id.textView50km);
        _200km = findViewById(R.id.textView200km);
        _world = findViewById(R.id.textViewworld);

        //Preselect Button "200km", therefore Radius=2
        radioButtonTwo.setBackgroundResource(R.color.primary);
        _200km.setTextColor(getResources().getColor(R.color.white));

        //Set a click listener on button 1 (means: radius=1)
        radioButtonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                radiusSelected=1;
                radioButtonOne.setBackgroundResource(R.color.primary);
                radioButtonTwo.setBackgroundResource(R.color.antracitis100);
                radioButtonThree.setBackgroundResource(R.color.antracitis100);
                _50km.setTextColor(getResources().getColor(R.color.white));
                _200km.setTextColor(getResources().getColor(R.color.black));
                _world.setTextColor(getResources().getColor(R.color.black));
                onRadioButtonClicked(view);
            }
        });

        //Set a click listener on button 2 (means: radius=2)
        radioButtonTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                radiusSelected=2;
                radioButtonTwo.setBackgroundResource(R.color.primary);
                radioButtonOne.setBackgroundResource(R.color.antracitis100);
                radioButtonThree.setBackgroundResource(R.color.antracitis100);
                _50km.setTextColor(getResources().getColor(R.color.black));
                _200km.setTextColor(getResources().getColor(R.color.white));
                _world.setTextColor(getResources().getColor(R.color.black));
                onRadioButtonClicked(view);
            }
        });

        //Set a click listener on button 3 (means: radius=3)
        radioButtonThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                radiusSelected=3;
                radioButtonThree.setBackgroundResource(R.color.primary);
                radioButtonOne.setBackgroundResource(R.color.antracitis100);
                radioButtonTwo.setBackgroundResource(R.color.antracitis100);
                _50km.setTextColor(getResources().getColor(R.color.black));
                _200km.setTextColor(getResources().getColor(R.color.black));
                _world.setTextColor(getResources().getColor(R.color.white));
                onRadioButtonClicked(view);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on to the requester that initChat creates when GPS permission is missing.
        chatGpsPermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the tutorial is showing, chat setup waits; the dialog's dismiss listener calls
        // initChat instead.
        if (!showTutorialIfNecessary()) {

            initChat();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return true if the tutorial was shown, else false
     */
    private boolean showTutorialIfNecessary() {
        PreferencesManager pm = PreferencesManager.getInstance(this);
        if (!pm.isTutorialChatShown()) {
            dialogTutorialChat = new Dialog(this, R.style.AppTheme_DialogTutorialV1);
            View view = getLayoutInflater().inflate(R.layout.dialog_tutorial_chat, null);
            TextView msg = view.findViewById(R.id.textTutorialMessage);
            TextView buttonOk = view.findViewById(R.id.buttonTutorialOk);
            LottieAnimationView arrowUp = view.findViewById(R.id.lottieArrowUp);
            LottieAnimationView arrowDown = view.findViewById(R.id.lottieArrowDown);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            // The bar shows 33, 66 and 100 for steps 0, 1 and 2.
            progressBar.setProgress(33, true);
            progressTutorialChat = 0;
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run from step 2 down to step 0, so one tap advances exactly one
                    // step. In the other order, a tap at step 0 would set step 1 and then
                    // immediately match the step 1 check, jumping straight to step 2.
                    if (progressTutorialChat == 2) {
                        dialogTutorialChat.dismiss();
                        dialogTutorialChat = null;
                    }
                    if (progressTutorialChat == 1) {
                        arrowUp.setVisibility(View.GONE);
                        arrowDown.setVisibility(View.VISIBLE);
                        msg.setText(R.string.chat_tutorial_3);
                        progressTutorialChat = 2;
                        progressBar.setProgress(100, true);
                    }
                    if (progressTutorialChat == 0) {
                        arrowUp.setVisibility(View.VISIBLE);
                        msg.setText(R.string.chat_tutorial_2);
                        progressTutorialChat = 1;
                        progressBar.setProgress(66, true);
                    }
                }
            });
            dialogTutorialChat.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogTutorialChat.getWindow().setDimAmount(0.3f);
            dialogTutorialChat.setContentView(view);
            dialogTutorialChat.setCanceledOnTouchOutside(false);
            // Outside touches are ignored, but the back key still dismisses the dialog, which runs
            // the same dismiss listener as the last OK tap.
            dialogTutorialChat.setCancelable(true);
            dialogTutorialChat.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Log.e("Motobit", "Chat Tutorial Dialog Dismiss");
                    // Any dismissal marks the tutorial as seen and continues with chat setup,
                    // including the dismissal done in onPause.
                    PreferencesManager.getInstance(ActivityChat.this).setTutorialChatShown(true);
                    initChat();
                }
            });
            dialogTutorialChat.show();
            return true;
        }
        return false;
    }

    private void initChat() {
        GPSUtils.hasGPSPermission(this);
        GPSUtils.isGPSEnabled(this);
        //onResume wird mehrmals aufgerufen, es soll aber nichts passieren, wenn die
        //Chat-Instanz schon da ist.
        if (motobitChat == null) {
            firstInitStepsDone = false;
        }
        if (firstInitStepsDone) {
            // The chat already exists, so it is only resumed. This covers the repeated onResume
            // calls mentioned above.
            motobitChat.onResume();
        } else {
            //An dieser Stelle kann noch keine Instanz der motobitChat Klasse
            //angelegt werden, da GPS-Daten fehlen. Aber wenn hier GPS-Rechte
            //fehlen, müssen sie unbedingt angefragt werden!
            boolean hasPermission = GPSUtils.hasGPSPermission(this);
            if (hasPermission) {

                //Falls erlaubt, erstmal die GPS-Daten holen
                fetchLocation();
            } else {

                //Kein GPS-Zugriff => Erlaubnis einholen
                chatGpsPermissionRequester = new ChatGPSPermissionRequester();
                // The permission result arrives in onRequestPermissionsResult, which forwards it
                // to this requester.
                chatGpsPermissionRequester.requestGPSPermission(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (motobitChat != null) {
            motobitChat.onPause();
        }
        // Dismissing here also triggers the tutorial's dismiss listener.
        if (dialogTutorialChat != null) {
            dialogTutorialChat.dismiss();
            dialogTutorialChat = null;
        }
        // A location fetch still waiting for its first fix stops here; onResume starts it again.
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
    }

    /**
     * Requests GPS location updates and creates the chat with the first
     * location received. Does nothing if the chat already exists.
     */
    public void fetchLocation() {
        // Once a chat exists, no further fix is needed, because the chat is built only once.
        if (motobitChat != null) {
            return;
        }
        // The blocking spinner is skipped while the tutorial is still on screen. Its OK button
        // finishes the activity, which gives the user a way out if no fix arrives.
        if (dialogTutorialChat == null) {
            genericDialog(true, true, getString(R.string.chat_fetchingyourlocation));
        }
        // Asks for high-accuracy fixes every 200 ms with no minimum movement, so the first fix
        // should arrive quickly; only that first result is used.
        locationRequest = LocationRequest.create();
        locationRequest.setSmallestDisplacement(0);
        locationRequest.setFastestInterval(200);
        locationRequest.setInterval(200);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A fetch that is still waiting is replaced, so only one callback ever creates the chat.
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(com.google.android.gms.location.LocationResult locationResult) {
                // Only the first location in the result is used to place the chat.
                motobitChat = new MotobitChat(ActivityChat.this, locationResult.getLocations().get(0).getLatitude(),
                        locationResult.getLocations().get(0).getLongitude());
                // Marks the first-time steps as finished, so later initChat calls just resume this
                // chat.
                firstInitStepsDone = true;
                hideDialog();
                // Stops updates after the first fix, so later fixes cannot build a second chat.
                if (locationCallback != null) {
                    locationClient.removeLocationUpdates(locationCallback);
                    locationCallback = null;
                }
            }
        };
        // The client is looked up again on each fetch. onPause uses this same client to remove the
        // callback.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }


    public void onRadioButtonClicked (View view) {
        // The filter is compared against its previous value, so analytics and forwarding happen
        // only on a real change. For example, tapping 200 km while KM200 is active only reassigns
        // KM200.
        ChatFilter previousFilter = filterDistance;

        // The three checks are independent ifs, but radiusSelected holds exactly one of 1, 2 or 3
        // when this runs, so at most one branch matches.
        if (radiusSelected == 1)
        {
            filterDistance = ChatFilter.KM50;
            if (previousFilter != ChatFilter.KM50) {
                AnalyticsUtils.logEventParameterless(this, "chat_switch_50km");
                filterSettingUpdated();
            }
        }

        if (radiusSelected == 2)
        {
            filterDistance = ChatFilter.KM200;
            if (previousFilter != ChatFilter.KM200) {
                AnalyticsUtils.logEventParameterless(this, "chat_switch_200km");
                filterSettingUpdated();
            }
        }

        if (radiusSelected == 3)
        {
            filterDistance = ChatFilter.WORLD;
            if (previousFilter != ChatFilter.WORLD) {
                AnalyticsUtils.logEventParameterless(this, "chat_switch_world");
                filterSettingUpdated();
            }
        }
    }
    /** The distance the buttons show; the chat asks for it whenever it connects. */
    public ChatFilter getFilterDistance() {
        return filterDistance;
    }

    /**
     * Whenever the ChatFilter settings are changed, this method must be called
     */
    private void filterSettingUpdated() {
        // Before the chat exists the change is not forwarded; filterDistance keeps the choice,
        // which the chat sends once it connects.
        if (motobitChat == null) {

            return;
        }
        // Pushes the new range to the running chat.
        motobitChat.filterSettingUpdated(filterDistance);
    }

    public void hideDialog() {
        if (dialogForEverything != null) {
            // Leaves the dialog alone while the activity is finishing. The field is not cleared
            // after dismissal, so genericDialog may later dismiss an already closed dialog.
            if (isFinishing()) {
                return;
            }
            dialogForEverything.dismiss();
        }

    }

    /**
     * Generic dialog with maybe progress spinner, maybe button and free text
     *
     * @param progressbarActive
     * @param buttonOkActive
     * @param text
     */
    public void genericDialog(boolean progressbarActive, boolean buttonOkActive, String text) {
        // Shows nothing while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // Only one generic dialog is shown at a time; any earlier one is closed before its
        // replacement is built.
        if (dialogForEverything != null) {
            dialogForEverything.dismiss();
        }
        dialogForEverything = new Dialog(this, R.style.AppTheme_Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_chat_generic, null);
        TextView msg = view.findViewById(R.id.chatDialogMessage);
        msg.setText(text);
        dialogForEverything.setContentView(view);
        // Back presses cannot close it, so the OK button or hideDialog are the only ways it
        // closes.
        dialogForEverything.setCancelable(false);
        ProgressBar bar = view.findViewById(R.id.chatDialogProgress);
        if (progressbarActive) {
            bar.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.GONE);
        }
        TextView buttonOk = view.findViewById(R.id.chatDialogButtonOk);
        if (buttonOkActive) {
            buttonOk.setVisibility(View.VISIBLE);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing through OK also ends the activity, which returns the user to the
                    // previous screen.
                    dialogForEverything.dismiss();
                    finish();
                }
            });
        } else {
            buttonOk.setVisibility(View.GONE);
        }
        dialogForEverything.show();
    }

}
