/*
 * Connects the chat screen to a WebSocket chat server and keeps its views in step with the
 * connection. The constructor moves the user's position by a random bearing and distance, then
 * asks RetrofitFactory for an authenticated OkHttp client; onSuccess opens the socket with this
 * object as listener. onOpen sends the shifted coordinates and distance setting, stores the socket
 * and enables sending, and each binary server frame is parsed as JSON and its messages are
 * appended on the UI thread. Close, closing and failure callbacks show a lost-connection dialog
 * and disable sending, and a failure also reconnects after five seconds. The activity must forward
 * onResume, onPause and filter changes.
 */
package com.evmebex.chat;

import android.content.Context;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evmebex.R;
import com.evmebex.activities.ActivityChat;
import com.evmebex.chat.models.ChatAppPacket;
import com.evmebex.chat.models.ChatMessage;
import com.evmebex.chat.models.ChatPlainTextToken;
import com.evmebex.chat.models.ChatServerPacket;
import com.evmebex.mapbox_motobit.LatLng;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.GeoHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Serves as both the OkHttp WebSocket listener and the factory callback, so one instance receives
 * the client and then every socket event.
 */
public class MotobitChat extends WebSocketListener implements RetrofitFactory.OkHTTPFactoryListener {

    /**
     * Set only in onOpen, on the UI thread, so it stays null until the first connection is fully
     * open.
     */
    private WebSocket webSocket = null;

    private RecyclerView recyclerChat;
    private LayoutChangeListener layoutChangeListener;
    private AdapterChat adapterChat;
    private ActivityChat activity;

    private EditText editChat;
    private ImageView buttonChatSend;


    /**
     * Start values are always overwritten in the constructor before any packet or adapter uses
     * them.
     */
    private double randomizedLongitude = 15.479511;
    private double randomizedLatitude = 47.078530;

    private LinearLayout linearNoMessagesInRange;
    private RelativeLayout layoutProgressFilterChanged;

    /**
     * Taken from every parsed server packet and passed on to the adapter.
     */
    private long memberid = 0;



    /**
     * The activity must already contain the chat views, because setupViews looks them up right
     * after connect is requested.
     */
    public MotobitChat(ActivityChat activity, double latitude, double longitude) {
        this.layoutChangeListener = new LayoutChangeListener();
        this.activity = activity;

        //1. Randomize position
        LatLng initialAdjusted = new LatLng();
        initialAdjusted.setLatitude(latitude);
        initialAdjusted.setLongitude(longitude);
        Random random = new Random();
        // The bearing from nextInt(359)+1 falls between 1 and 359, and the distance argument from
        // nextInt(451)+50 falls between 50 and 500; all packets and the adapter then use this
        // shifted point, never the raw coordinates.
        initialAdjusted = GeoHelpers.getPointInDirection(initialAdjusted,random.nextInt(359) + 1 ,random.nextInt(451) + 50);
        randomizedLatitude = initialAdjusted.getLatitude();
        randomizedLongitude = initialAdjusted.getLongitude();

        connect();
        setupViews();
    }

    private void connect() {
        Log.e("Motobit", "Chat, connect()");
        // Asynchronous: the result comes back through onSuccess or onFirebaseTokenFailure.
        RetrofitFactory.getInstance().getOkHTTPAuthenticatedAsync(this);
    }



    /**
     * Opens a fresh socket, because onPause closed the previous one.
     */
    public void onResume() {
        Log.e("Motobit", "onResume of MotobitChat, calling connect");
            connect();
    }


    public void onPause() {
        //Perform a socket close because no further messages should be received
        if (webSocket != null) webSocket.close(1000, "onPause");
        // Messages already shown are dropped; after reconnecting, the list is filled only from new
        // server packets.
        adapterChat.clearItems();
    }


    private void setupViews() {
        editChat = activity.findViewById(R.id.edittextChat);
        // Caps typed messages at 128 characters.
        editChat.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
        buttonChatSend = activity.findViewById(R.id.buttonChatSend);
        recyclerChat = activity.findViewById(R.id.recyclerChat);

        ArrayList<ChatMessage> items = new ArrayList<>();
        // The adapter gets the shifted position as well.
        adapterChat = new AdapterChat(items, activity, randomizedLatitude, randomizedLongitude);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerChat.setLayoutManager(layoutManager);
        recyclerChat.setAdapter(adapterChat);

        recyclerChat.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));

        // Keeps the newest message in view when the list is resized, for example by the soft
        // keyboard.
        recyclerChat.addOnLayoutChangeListener(layoutChangeListener);

        buttonChatSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each message packet carries the shifted position and a single plain-text token
                // holding the typed text.
                ChatAppPacket req = new ChatAppPacket();

                AnalyticsUtils.logEventParameterless(activity, "chat_msg_sent");

                //Set Message
                ChatMessage message = new ChatMessage();
                message.data = new ArrayList<>();
                ChatPlainTextToken token = new ChatPlainTextToken();
                token.text = editChat.getText().toString();
                message.data.add(token);

                // serialize class object to JSON string
                ObjectMapper mapper = new ObjectMapper();
                req.longitude = randomizedLongitude;
                req.latitude = randomizedLatitude;
                req.chatMessage = message;

                String jsonAsString = null;
                try {
                    // Serialization failure is rethrown unchecked, so the click handler does not
                    // recover from it.
                    jsonAsString = mapper.writeValueAsString(req);
                } catch (JsonProcessingException e) {
                    throw new RuntimeException(e);
                }
                // Sent as a text frame; this uses the socket stored by onOpen.
                webSocket.send(""+jsonAsString);

                // The input is cleared and the keyboard hidden only after the send call.
                editChat.setText("");
                editChat.clearFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editChat.getWindowToken(),0);




            }
        });


        linearNoMessagesInRange = activity.findViewById(R.id.linearChatNoMessagesInRange);
        layoutProgressFilterChanged = activity.findViewById(R.id.relativeChatProgressFilter);

    }






    /**
     * A closed socket leaves the lost-connection dialog up and sending off; no reconnect is
     * scheduled here.
     */
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);

        Log.e("Motobit", "onClosed");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.genericDialog(true, true, activity.getString(R.string.chat_dialoglostconnection_message));
                buttonChatSend.setEnabled(false);
            }
        });
    }

    /**
     * The same dialog and disabled button appear as soon as closing starts, including the close
     * that onPause requests.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.e("Motobit", "onClosing, code: " + code + ", reason: "+ reason);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.genericDialog(true, true, activity.getString(R.string.chat_dialoglostconnection_message));
                buttonChatSend.setEnabled(false);
            }
        });

    }

    /**
     * Runs on OkHttp's thread; a finishing activity gets no dialog and no retry.
     */
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);

        if(t != null) Log.e("Motobit", "onFailure, response: "+ t.getMessage());
        if (activity.isFinishing()){
            Log.e("Motobit","Chat, Activity is finishing");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.genericDialog(true, true, activity.getString(R.string.chat_dialoglostconnection_message));
                buttonChatSend.setEnabled(false);
                //When failure occurs, retry connecting Websocket, after 5 seconds
                Log.e("Motobit", "Chat: Timertask 5000ms started");
                // A new one-shot Timer is made per failure, so each failure schedules its own
                // reconnect.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        connect(); // restart connection if failed (e.g. lost network)
                        // Cancelling after the single run ends the timer's background thread.
                        timer.cancel(); // ends the timer's thread
                    }
                },5000);

            }
        });

    }

    /**
     * Text frames are only logged; server data is expected as binary frames.
     */
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.e("Motobit", "WRONG onMessage Type from Websocket");
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);

        // The binary payload is decoded as UTF-8 JSON into a ChatServerPacket; a parse error is
        // rethrown unchecked.
        String answer = bytes.string(StandardCharsets.UTF_8);

        ObjectMapper mapper = new ObjectMapper();
        ChatServerPacket chatServerPacket;
        try {
            chatServerPacket = mapper.readValue(answer, ChatServerPacket.class);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }

        // The member id is updated even when the packet carries no messages.
        memberid = chatServerPacket.yourmemberid;
        adapterChat.setThisMemberID(memberid);

        // Without messages, the progress view and list visibility stay as they are.
        if(chatServerPacket.messages == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutProgressFilterChanged.setVisibility(View.GONE);
                recyclerChat.setVisibility(View.VISIBLE);
                // Appends the batch, then jumps to the last item.
                adapterChat.addItem(chatServerPacket.messages);
                recyclerChat.scrollToPosition(adapterChat.getItemCount()-1);

                // The empty hint shows only when the adapter still has no items after the append.
                if(adapterChat.getItemCount() == 0) linearNoMessagesInRange.setVisibility(View.VISIBLE);
                else linearNoMessagesInRange.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Sends the starting packet before the socket is stored, then publishes the socket and enables
     * sending on the UI thread.
     */
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);

        ChatAppPacket req = new ChatAppPacket();
        req.latitude = randomizedLatitude;
        req.longitude = randomizedLongitude;
        // The distance the activity's buttons show: the ordinals KM50, KM200 and WORLD are the
        // 0, 1 and 2 of filterSettingUpdated.
        req.distanceSetting = activity.getFilterDistance().ordinal();

        ObjectMapper mapper = new ObjectMapper();
        String jsonAsString = null;
        try {
            jsonAsString = mapper.writeValueAsString(req);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
        webSocket.send(""+jsonAsString);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideDialog();
                MotobitChat.this.webSocket = webSocket;
                buttonChatSend.setEnabled(true);
            }
        });
    }

    /**
     * Each call opens a new socket with this listener; the previous socket is not closed here.
     */
    @Override
    public void onSuccess(OkHttpClient okhttp) {

        Request request = new Request.Builder()
                .url(com.evmebex.Consts.CHAT_URL)
                .build();

        okhttp.newWebSocket(request, this);
    }


    /**
     * Shows the failure dialog with a false first argument, unlike the lost-connection dialogs,
     * and schedules no retry.
     */
    @Override
    public void onFirebaseTokenFailure() {
        activity.genericDialog(false, true, activity.getString(R.string.chat_dialogfailure_message));
    }


    /**
     * Hides the list behind the progress view and clears it; onMessage reveals the list again when
     * a packet with messages arrives.
     */
    public void filterSettingUpdated(ActivityChat.ChatFilter chatFilter) {
        //filter updated: Send WS Message which includes new range settings
        layoutProgressFilterChanged.setVisibility(View.VISIBLE);
        recyclerChat.setVisibility(View.GONE);
        adapterChat.clearItems();

        ChatAppPacket req = new ChatAppPacket();
        req.latitude = randomizedLatitude;
        req.longitude = randomizedLongitude;

        // KM50 maps to 0, KM200 to 1, and any other filter to 2.
        if(chatFilter == ActivityChat.ChatFilter.KM50)
            req.distanceSetting = 0; //0 ==> up to 50km
        else if(chatFilter == ActivityChat.ChatFilter.KM200)
            req.distanceSetting = 1; //1 ==> up to 200km
        else
            req.distanceSetting = 2; //2 ==> widest range

        ObjectMapper mapper = new ObjectMapper();
        String jsonAsString = null;
        try {
            jsonAsString = mapper.writeValueAsString(req);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
        // Before onOpen has run, nothing is sent here.
        if(webSocket != null) webSocket.send(""+jsonAsString);
    }


    /**
     * Scrolls to the last item only when the view's top or bottom edge moved; width-only changes
     * are ignored.
     */
    private class LayoutChangeListener implements View.OnLayoutChangeListener {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(top == oldTop && bottom == oldBottom){
                    Log.e("Motobit", "onLayoutChange: Nothing changed in size: "+left+"|"+top+"|"+right+"|"+ bottom);
                    return; //Only move to bottom, when layout actually changed
                }
                else{
                    Log.e("Motobit", "onLayoutChange: Changed in size: "+left+"|"+top+"|"+right+"|"+ bottom);
                }
                // An empty list is never scrolled, which avoids a position of -1.
                if(adapterChat.getItemCount() > 0) {
                    recyclerChat.smoothScrollToPosition(adapterChat.getItemCount()-1);
                }
            }
        }

}
