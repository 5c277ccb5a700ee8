package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the chat kit's conversation screen (io.rong.imkit.fragment.ConversationFragment),
 * which cannot be had here. Plain views built in code: the stored messages of the group named by
 * the URI's targetId, each as "sender name: text" (names from RongIM's user info cache), and a
 * text field with a send button. Without setUri it takes the URI of its activity's intent.
 */
public class ConversationFragment extends Fragment {
    private String targetId;
    private LinearLayout messageList;
    private ScrollView scrollView;
    private EditText input;
    private final Runnable refresh = this::showMessages;

    public void setUri(Uri uri) {
        targetId = uri.getQueryParameter("targetId");
        if (isResumed()) RongIM.getInstance().setOpenConversation(targetId);
        showMessages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(requireContext());
        messageList = new LinearLayout(requireContext());
        messageList.setOrientation(LinearLayout.VERTICAL);
        messageList.setPadding(24, 24, 24, 24);
        scrollView.addView(messageList);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(requireContext());
        input = new EditText(requireContext());
        input.setHint(R.string.chat_input_hint);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(requireContext());
        send.setText(R.string.chat_send);
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (targetId == null || text.isEmpty()) return;
            RongIM.getInstance().sendTextMessage(targetId, text);
            input.setText("");
        });
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Uri data = requireActivity().getIntent().getData();
        if (targetId == null && data != null) targetId = data.getQueryParameter("targetId");
        RongIMClient.getInstance().addChangeListener(refresh);
        showMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().setOpenConversation(targetId);
        String draft = targetId == null ? null : RongIM.getInstance().getTextMessageDraft(targetId);
        if (draft != null) input.setText(draft);
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIM.getInstance().setOpenConversation(null);
        if (targetId != null) RongIM.getInstance().saveTextMessageDraft(targetId, input.getText().toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIMClient.getInstance().removeChangeListener(refresh);
        messageList = null;
    }

    private void showMessages() {
        if (messageList == null || targetId == null) return;
        messageList.removeAllViews();
        String me = RongIMClient.getInstance().getCurrentUserId();
        for (Message message : RongIMClient.getInstance().getMessages(targetId)) {
            UserInfo sender = RongIM.getInstance().getUserInfo(message.getSenderUserId());
            String name = sender == null ? message.getSenderUserId() : sender.getName();
            TextView row = new TextView(requireContext());
            row.setText(name + ": " + message.getContent());
            row.setPadding(0, 8, 0, 8);
            if (message.getSenderUserId().equals(me)) row.setGravity(Gravity.END);
            messageList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }
}
