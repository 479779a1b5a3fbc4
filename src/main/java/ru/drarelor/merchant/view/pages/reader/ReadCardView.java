/*
 * Layout for the card-reading prompt: an animated card image and a message line. Showing the view
 * starts the left-to-right card animation, and hiding it cancels any running animation.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.R;

public class ReadCardView extends LinearLayout {

    private ImageView imgCard;

    private TextView messageView;

    public ReadCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The cast requires the view to be inflated with an Activity as its context; another
        // Context type throws ClassCastException here.
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.reader_read, this);
        setupViewItems();
    }

    private void setupViewItems() {
        imgCard = (ImageView)findViewById(R.id.imgCard);
        messageView = (TextView)findViewById(R.id.messageView);
    }

    public void start() {
        imgCard.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_left_to_right));
    }

    public void stop() {
        // imgCard is only assigned after onFinishInflate, so an earlier call to setVisibility with
        // a hidden value is skipped here instead of failing.
        if(imgCard!=null && imgCard.getAnimation() != null) {
            imgCard.getAnimation().cancel();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if(visibility==VISIBLE) {
            start();
        }
        else {
            stop();
        }
        // The animation is started or stopped before the base class applies the new visibility.
        super.setVisibility(visibility);
    }

    public void setMessage(String message) {
        // A null message leaves the previous text in place.
        if(message!=null)
            messageView.setText(message);
    }
}
