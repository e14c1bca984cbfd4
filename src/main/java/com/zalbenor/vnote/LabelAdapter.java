/*
 * Supplies a RecyclerView of label buttons in reverse list order, with the list's first label
 * drawn as an add button. Tapping a label once starts a pulse and records the current elapsed
 * recording second. Tapping it again appends a Segment covering that span to the label. Pending
 * starts live in the static recordStarts map, keyed by adapter position, so a rebound or newly
 * built holder resumes pulsing, and any insertion or removal must shift the keys. Holders are
 * sized in pixels from the display size, and buildHolder sets the orientation flag that the sizing
 * methods read.
 */
package com.zalbenor.vnote;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalbenor.vnote.objects.Label;
import com.zalbenor.vnote.objects.Segment;
import com.zalbenor.vnote.util.Md5;
import com.zalbenor.vnote.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class LabelAdapter extends RecyclerView.Adapter {

    private ArrayList<Label> labels;
    /**
     * The screen width is divided by these to give a button width; for example, 1080 px in
     * portrait gives about 142 px.
     */
    private final double widthDividerPortrait = 7.6;
    private final double widthDividerLandscape = 6;
    private final double heightDividerLandscape = 4;

    /**
     * Fractions of the divided screen height, used as the top and bottom margin.
     */
    private final double heightFactorLandscape = .07;
    private final double heightFactorPortrait = .02;

    /**
     * Side margin as a fraction of the button width.
     */
    private final double marginLandscape = .2;
    private final double marginPortrait = .1;

    /**
     * Below one, so in portrait the height is scaled up before the factor applies, e.g. 1920 / 0.8
     * * 0.02 = 48 px.
     */
    private final double heightDividerPortrait = .8;

    /**
     * Set in buildHolder and read by getButtonWidth and getButtonMargin, so those follow the
     * orientation only once a holder has been built.
     */
    private boolean landscape;
    /**
     * Maps an adapter position to the elapsed second at which that label's pending segment began.
     * It is static and created only once, so it outlives any one adapter; an entry is added when a
     * pulse starts and removed when the segment is recorded or the label deleted.
     */
    public static HashMap<Integer, Integer> recordStarts;
    private Context context;
    /**
     * Wraps one Button; labelList is the adapter's own list, so a deletion here changes what the
     * adapter shows.
     */
    public class LabelViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private ArrayList<Label> labelList;

        private Button button;
        /**
         * Tells onClick whether a tap starts a segment or finishes one.
         */
        private boolean animating = false;

        /**
         * Elapsed seconds at the start and end of the segment being recorded; zero means not yet
         * set.
         */
        public int startPos = 0;
        public int endPos = 0;
        /**
         * Begins as an empty animator so that cancel and isRunning can be called before any
         * highlight.
         */
        private ObjectAnimator pulseAnimator = new ObjectAnimator();

        public LabelViewHolder(View v, ArrayList<Label> labelList){
            super(v);
            button = (Button)v;
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
            this.labelList = labelList;
        }


        /**
         * Pulses between the label colour and opaque white, 500 ms each way, reversing until
         * cancelled by a click or stopAnimation. A pulse already running is cancelled first.
         */
        public void highlight(Label label){

                    pulseAnimator.cancel();
                    pulseAnimator = ObjectAnimator.ofObject(button,
                            "backgroundColor",
                            new ArgbEvaluator(),
                            label.getJavaColor(),
                            Color.WHITE);
                    pulseAnimator.setDuration(500);
                    pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    pulseAnimator.start();
                    animating = true;

        }
        @Override
        public void onClick(View v) {
            // Converts the adapter position to a list index; with 5 labels, position 4 maps to
            // index 0, the add button.
            int labelIndex = labelList.size() - getAdapterPosition() - 1;
            Label l = labelList.get(labelIndex);
            MainActivity activity = ((MainActivity) context);
            if(labelIndex == 0){
                // New labels cannot be added while recording.
                if(activity.isRecording()){
                    ToastHelper.show(activity, activity.getString(R.string.text_stop_recording));
                }else{
                ((MainActivity)v.getContext()).showCreateButtonDialog(v.getContext());}
            }else {
                // Second tap: closes the segment, stops the pulse and restores the label colour.
                if (animating) {
                    endPos = MainActivity.getElapsedSeconds();
                    recordStarts.remove(getAdapterPosition());
                    pulseAnimator.cancel();
                    v.setBackgroundColor(l.getJavaColor());

                    animating = false;
                    // The id is the MD5 hex of startPos + endPos + the current time in ms, added
                    // as numbers before being turned into a string.
                    l.getSegments().add(new Segment(Md5.getInstance().md5(
                            String.valueOf(startPos + endPos + System.currentTimeMillis())), startPos, endPos, ""));
                    // Reset so that the next tap takes a fresh start time.
                    endPos = 0;
                    startPos = 0;

                } else {
                    // A start restored by bindLabel is kept rather than replaced by the current
                    // time.
                    startPos = startPos == 0 ? MainActivity.getElapsedSeconds() : startPos;
                    // An existing entry is not overwritten, so the earliest start is kept.
                    if(!recordStarts.containsKey(getAdapterPosition()))
                    recordStarts.put(getAdapterPosition(), startPos);
                    highlight(l);
                }
            }

        }

        @Override
        public boolean onLongClick(final View view) {

            final MainActivity activity = ((MainActivity) view.getContext());

            // Remembered so that the No button can resume the pulse that the dialog paused.
            final boolean wasRunning = pulseAnimator.isRunning();

            if(wasRunning) {
                pulseAnimator.cancel();
            }
            final int labelIndex = labelList.size() - getAdapterPosition() - 1;
            if (labelIndex != 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("Do you want to delete label?").setMessage("The label will be permanently deleted")
                        .setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(wasRunning) {
                            pulseAnimator.start();
                        }

                        dialog.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recomputed on confirmation, since the holder's position may have changed
                        // while the dialog was open.
                        int labelIndex = labelList.size() - getAdapterPosition() - 1;
                        removeLabel(labelIndex, getAdapterPosition(), activity, view);
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
            // Consumed when the delete dialog opens, so releasing the button does not also
            // trigger onClick; on the add button the release still opens the create dialog.
            return labelIndex != 0;
        }

        /**
         * Removes the label from the shared list, drops its key from the activity's key list,
         * notifies the adapter, and moves pending starts so they stay with their labels.
         */
        private void removeLabel(int labelIndex, int adapterPosition, MainActivity activity, View view) {
            // The key is read first, because the label is gone after the removal.
            char c = labelList.get(labelIndex).getKey();
            ((Button) view).setText("");
            labelList.remove(labelIndex);
            for(int i = 0; i < activity.getKeys().size(); i ++){

                if(c == activity.getKeys().get(i)){
                    activity.getKeys().remove(i);
                }
            }
            LabelAdapter.this.notifyItemRemoved(adapterPosition);
            if(recordStarts.containsKey(adapterPosition)){
                recordStarts.remove(adapterPosition);
            }
            // Later positions move down by one; with starts at 2 and 5 and position 3 removed,
            // they become 2 and 4.
            shiftRecordStarts(adapterPosition + 1, -1);
        }
        /**
         * Also clears startPos, so the next tap reads a new elapsed time.
         */
        public void stopAnimation(){
            pulseAnimator.cancel();
            animating = false;
            startPos = 0;
        }

        public Button getButton() {
            return button;
        }
    }

    /**
     * recordStarts is created only when absent, so pending starts carry over to a later adapter.
     */
    public LabelAdapter(ArrayList<Label> labels, Context context){
        this.labels = labels;
        this.context = context;
        if(recordStarts == null){
            recordStarts = new HashMap<Integer, Integer>();
        }

    }

    /**
     * Moves the pending starts at positions from firstPosition on by offset, so each stays with
     * its label when an item is inserted or removed before it.
     */
    public static void shiftRecordStarts(int firstPosition, int offset) {
        HashMap<Integer, Integer> shifted = new HashMap<Integer, Integer>();
        for (Integer position : recordStarts.keySet()) {
            shifted.put(position >= firstPosition ? position + offset : position, recordStarts.get(position));
        }
        recordStarts.clear();
        recordStarts.putAll(shifted);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindLabel(((LabelViewHolder)holder), position);
    }

    public void bindLabel(LabelViewHolder holder, int position){

        // Labels are shown in reverse order; index 0 is the add button.
        int pos = labels.size() - position - 1;
        // Any exception is printed, and the holder is left as far as binding got.
        try{
            Button button = holder.getButton();
            // A recycled holder may have been pulsing for another label, so the add button and a
            // label with no pending start stop it.
            if(pos == 0){
                button.setBackgroundResource(R.drawable.ic_add_blue_24dp);
                button.setText(" ");
                holder.stopAnimation();
            }else{
                Label l = labels.get(pos);
                button.setBackgroundColor(l.getJavaColor());
                button.setText(l.getKey() + "\n" + l.getName());
                // Restores a pending start by position, so a recycled or rebuilt holder keeps
                // pulsing and finishes the same segment.
                if(recordStarts.containsKey(position)){
                    holder.startPos = recordStarts.get(position);
                    holder.highlight(labels.get(pos));

                }else{
                    holder.stopAnimation();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public LabelAdapter.LabelViewHolder buildHolder(ViewGroup parent, int viewType){

        Button b = new Button(parent.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

        int w;

        // Must be set before getButtonWidth and getButtonMargin, which read it.
        landscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        w = (int)getButtonWidth();

        // COMPLEX_UNIT_PX returns the value unchanged, so sizes stay in pixels; a 142 px portrait
        // width gives a 14 px side margin.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                (float) (w * (landscape ? marginLandscape : marginPortrait)), parent.getContext().getResources().getDisplayMetrics());
        // In landscape, a 1080 px height gives 1080 / 4 * 0.07 = 18.9, which is cut to 18.
        int heightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                (float) getButtonMargin(), parent.getContext().getResources().getDisplayMetrics());

        w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                w, parent.getContext().getResources().getDisplayMetrics());

        // Only the width is fixed; the height stays MATCH_PARENT.
        lp.width = w;

        lp.setMargins(margin, heightMargin, margin, heightMargin);
        b.setLayoutParams(lp);
        b.setEllipsize(TextUtils.TruncateAt.END);
        // Two lines hold the key and name set by bindLabel; longer text is ellipsized at the end.
        b.setLines(2);
        return new LabelAdapter.LabelViewHolder(b, labels);
    }

    /**
     * Uses the full display size, not the parent's; a 1920 px landscape width gives 1920 / 6 = 320
     * px.
     */
    public double getButtonWidth(){
        double divider = landscape ? widthDividerLandscape : widthDividerPortrait;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x / divider;
    }

    /**
     * Screen height divided by the orientation's divider, then multiplied by its height factor.
     */
    public double getButtonMargin(){
        double divider = landscape ? heightDividerLandscape : heightDividerPortrait;
        double heightFactor = landscape ? heightFactorLandscape : heightFactorPortrait;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y / divider * heightFactor;
    }

}
