/*
 * Shows chat messages as bubbles in a RecyclerView, keeping the list it is given and appending to
 * or clearing it with the matching change notifications. Binding a row joins the message's text
 * tokens and picks the chat_you label and the own bubble background when the sender's member id
 * equals the one set through setThisMemberID. It then adds the distance from the position given at
 * construction and the send time.
 */
package com.evmebex.chat;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmebex.R;
import com.evmebex.activities.ActivityChat;
import com.evmebex.chat.models.ChatMessage;
import com.evmebex.chat.models.ChatPlainTextToken;
import com.evmebex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list: each message with its sender, how far away it was sent and when. The user's own
 * messages (by member id) are marked.
 */
public class AdapterChat extends RecyclerView.Adapter<AdapterChat.ViewHolder> {

    private final ArrayList<ChatMessage> items;
    private final ActivityChat activity;
    private final double latitude;
    private final double longitude;
    /**
     * Stays -1 until setThisMemberID is called; volatile, so a value set off the main thread is
     * seen by the next bind.
     */
    private volatile long thisMemberID = -1;

    public AdapterChat(ArrayList<ChatMessage> items, ActivityChat activity, double latitude, double longitude) {
        // The list is kept, not copied, so clearItems and addItem change the caller's list as
        // well.
        this.items = items;
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setThisMemberID(long memberID) {
        this.thisMemberID = memberID;
    }

    public void addItem(List<ChatMessage> messages) {
        int start = items.size();
        items.addAll(messages);
        // Announces only the appended range: with 5 items and 3 new ones, positions 5 to 7.
        notifyItemRangeInserted(start, messages.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatMessage message = items.get(position);
        StringBuilder text = new StringBuilder();
        for (ChatPlainTextToken token : message.data) {
            text.append(token.text);
        }
        boolean own = message.memberid == thisMemberID;
        holder.textName.setText(own ? activity.getString(R.string.chat_you) : message.username);
        holder.textMessage.setText(text.toString());
        float[] meters = new float[1];
        // The distance is from the position fixed at construction, not the current one; meters[0]
        // receives it in meters.
        Location.distanceBetween(latitude, longitude, message.latitude, message.longitude, meters);
        // A message 1200 m away, for example, shows the length text for 1200 m, then a dot, then
        // its time without seconds.
        holder.textInfo.setText(Utils.getLengthString(meters[0], activity) + " · "
                + Utils.getReadableTimeWithoutSeconds(message.timestamp));
        holder.layoutBubble.setBackgroundResource(own ? R.drawable.background_chat_own : R.drawable.background_chat_other);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout layoutBubble;
        final TextView textName;
        final TextView textMessage;
        final TextView textInfo;

        ViewHolder(View view) {
            super(view);
            layoutBubble = view.findViewById(R.id.layoutChatBubble);
            textName = view.findViewById(R.id.textChatName);
            textMessage = view.findViewById(R.id.textChatMessage);
            textInfo = view.findViewById(R.id.textChatInfo);
        }
    }
}
