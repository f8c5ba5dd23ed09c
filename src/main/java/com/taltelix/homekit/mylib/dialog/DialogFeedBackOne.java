/*
 * Builds a one-button feedback dialog from resource ids collected by chained setters, then shows
 * it. The setters only store ids, and no resource is touched until show(). show() creates a fresh
 * Dialog, inflates feedbackdialog_one, applies each id, and wires both the button and cancel to
 * the same listener. The instance keeps the last shown Dialog so that dismiss() can close it.
 * show() must therefore run before dismiss(), and a second show() replaces the dialog that
 * dismiss() reaches.
 */
package com.taltelix.homekit.mylib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltelix.homekit.R;

/**
 * A dialog with an icon, a title, a description, a question and one button. The setters take
 * resource ids and can be chained; show() builds the dialog from them.
 */
public class DialogFeedBackOne {

    private Context context;
    private Dialog dialog;
    /**
     * Each of these ints is a resource id that stays 0 until its setter runs; show() reads all of
     * them.
     */
    private int backgroundDrawable;
    private int icon;
    /**
     * This is a colour resource id, not a colour value; show() resolves it through
     * ContextCompat.getColor.
     */
    private int iconColor;
    private int title;
    private int description;
    private int question;
    private int middleFeedbackText;
    private int middleFeedbackIcon;
    private ActionsFeedBackListenersOne listener;

    public DialogFeedBackOne(Context context) {
        this.context = context;
    }

    /**
     * Each setter returns this, so calls chain, as in new
     * DialogFeedBackOne(ctx).setTitle(t).setIcon(i).show(). A later call to the same setter
     * overwrites the earlier id.
     */
    public DialogFeedBackOne setBackgroundDrawable(int drawableId) { backgroundDrawable = drawableId; return this; }
    public DialogFeedBackOne setIcon(int drawableId)               { icon = drawableId; return this; }
    public DialogFeedBackOne setIconColor(int colorId)             { iconColor = colorId; return this; }
    public DialogFeedBackOne setTitle(int stringId)                { title = stringId; return this; }
    public DialogFeedBackOne setDescription(int stringId)          { description = stringId; return this; }
    public DialogFeedBackOne setQuestion(int stringId)             { question = stringId; return this; }
    public DialogFeedBackOne setMiddleFeedbackText(int stringId)   { middleFeedbackText = stringId; return this; }
    public DialogFeedBackOne setMiddleFeedbackIcon(int drawableId) { middleFeedbackIcon = drawableId; return this; }
    public DialogFeedBackOne setOnReviewClickListener(ActionsFeedBackListenersOne listener) { this.listener = listener; return this; }

    public void show() {
        dialog = new Dialog(context);
        // The title feature must be dropped before setContentView, because window features cannot
        // be requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedbackdialog_one);
        dialog.getWindow().setBackgroundDrawableResource(backgroundDrawable);

        ImageView iconView = dialog.findViewById(R.id.feedbackdialogIcon);
        iconView.setImageResource(icon);
        iconView.setColorFilter(ContextCompat.getColor(context, iconColor));
        ((TextView) dialog.findViewById(R.id.feedbackdialogTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.feedbackdialogDescription)).setText(description);
        ((TextView) dialog.findViewById(R.id.feedbackdialogQuestion)).setText(question);

        Button middle = dialog.findViewById(R.id.feedbackdialogMiddle);
        middle.setText(middleFeedbackText);
        // The icon goes to the left of the button text at its own size; the three zeros leave the
        // other sides empty.
        middle.setCompoundDrawablesWithIntrinsicBounds(middleFeedbackIcon, 0, 0, 0);
        middle.setOnClickListener(new View.OnClickListener() {
            // The listener gets this wrapper rather than the Dialog, so it can call dismiss() on
            // it.
            @Override public void onClick(View v) { listener.onMiddleFeedback(DialogFeedBackOne.this); }
        });

        // Back and a touch outside both cancel the dialog.
        dialog.setCanceledOnTouchOutside(true);
        // Unlike the button callback, cancel reports the platform DialogInterface. A plain
        // dismiss() does not fire this listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface d) { listener.onCancelListener(d); }
        });
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
