/*
 * Shows a fixed-size price dialog filled from a Builder, with optional ticket rows in a
 * RecyclerView. showDialog or Builder.build creates the fragment and hands it the builder, and the
 * overridden show adds it with state loss allowed. onStart sizes the window, and onViewCreated
 * binds the views, copies the builder's values and wires the button and the close icon. Both
 * clicks dismiss first, then report to one callback: the one from setOnDialogCallback, or else the
 * builder's.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.adapter.TicketsAdapter;
import com.valvirex.android.net.bean.TicketsBean;
import com.valvirex.android.utils.DisplayUtil;
import com.jalrovik.common.widget.SingleClickListener;

import java.util.List;

/**
 * Dialog fragment whose title, price image, description, button text and optional ticket list all
 * come from a Builder. setBuilder must run before the view is created, because onViewCreated reads
 * the builder's fields directly; a dialog recreated without one closes.
 */
public class PriceTicketsDialog extends DialogFragment {

    private static final String TAG = "PriceTicketsDialog";
    private ImageView imgClose;
    private TextView tvTitle;
    private TextView tvDescribe;
    private Button btTickets;
    /**
     * Shared by reference, not copied, so setter calls made on the builder before the view is
     * created still show up; later calls change nothing on screen.
     */
    private Builder builder;
    /**
     * Read only when a click happens, so it may be set after show; when non-null it is used
     * instead of the builder's callback.
     */
    private OnDialogCallback callback;
    private ImageView imagePrice;
    private RecyclerView recycleDescribe;
    /**
     * Created only when the builder carries a ticket list; otherwise it stays null.
     */
    private TicketsAdapter mAdapter;

    public PriceTicketsDialog() {
        L.i(TAG,"PriceTicketsDialog");
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    @Override
    public void onAttach(Context context) {
        L.i(TAG,"onAttach");
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        L.i(TAG,"onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the dialog already exists, so its window can be restyled here; the null check
        // skips the styling when there is no window.
        Window window = getDialog().getWindow();
        if(window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            // The 330 by 380 size is in dp and is converted to pixels for the current display, so
            // the box keeps the same dp size on any screen density.
            layoutParams.width = DisplayUtil.dp2px(getContext(),330);
            layoutParams.height = DisplayUtil.dp2px(getContext(),380);
            window.setAttributes(layoutParams);

        }

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.i(TAG,"onCreateView");
       // container is passed as the root, so the two-argument inflate attaches the layout to it
       // whenever it is non-null.
       return getLayoutInflater().inflate(R.layout.fragment_ticket_dialog,container);
    }

    /**
     * Sets no ticket list, so the RecyclerView gets no adapter; tag becomes the fragment tag used
     * by the overridden show.
     */
    public static void showDialog(final FragmentManager manager, final String title, @DrawableRes final int priceImage, final String describe, final String textButton, PriceTicketsDialog.OnDialogCallback callback, final String tag) {
        Builder builder = new Builder();
        builder.setTitle(title)
                .setPriceImage(priceImage)
                .setDescribe(describe)
                .setButtonText(textButton)
                .setCallback(callback)
                .build()
                .show(manager,tag);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        L.i(TAG,"onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system (rotation, process restore) without its builder: closed at once.
        if (builder == null) {
            dismissAllowingStateLoss();
            return;
        }
        imgClose = view.findViewById(R.id.dialog_close_iv);
        tvTitle = view.findViewById(R.id.tv_title);
        tvDescribe = view.findViewById(R.id.tv_tickets_describe);
        btTickets = view.findViewById(R.id.bt_tickets);
        imagePrice = view.findViewById(R.id.image_tickets_price);
        recycleDescribe = view.findViewById(R.id.recycle_describe);
        btTickets.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PriceTicketsDialog.this.dismissAllowingStateLoss();
                if(builder.callback != null)
                    builder.callback.onButtonClicked(btTickets);
            }
        });
        imgClose.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PriceTicketsDialog.this.dismissAllowingStateLoss();
                if(builder.callback != null)
                    builder.callback.onCloseClicked(imgClose);
            }
        });
        // Each handler asks for dismissal first, then notifies the callback set through
        // setOnDialogCallback, or without one the builder's. When both are null, a click only
        // closes the dialog.
        // Dismissing with state loss allowed avoids an exception when the click arrives after the
        // host saved its state.
        btTickets.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PriceTicketsDialog.this.dismissAllowingStateLoss();
                if(callback != null)
                    callback.onButtonClicked(btTickets);
                else if(builder.callback != null)
                    builder.callback.onButtonClicked(btTickets);
            }
        });
        imgClose.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PriceTicketsDialog.this.dismissAllowingStateLoss();
                if(callback != null)
                    callback.onCloseClicked(imgClose);
                else if(builder.callback != null)
                    builder.callback.onCloseClicked(imgClose);
            }
        });
        // A field left unset keeps what the layout defines: null strings skip setText, and
        // priceImage 0, the int default, skips setImageResource.
        if(builder.title != null){
            tvTitle.setText(builder.title);
        }
        if(builder.describe != null){
            tvDescribe.setText(builder.describe);
        }
        if(builder.buttonText != null){
            btTickets.setText(builder.buttonText);
        }
        if(builder.priceImage != 0) {
            imagePrice.setImageResource(builder.priceImage);
        }
        // A null list leaves the RecyclerView with no layout manager or adapter, so it shows
        // nothing; an empty list installs both and shows no rows.
        if(builder.ticketList != null){
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mAdapter = new TicketsAdapter(getActivity());
            mAdapter.setTickets(builder.ticketList);
            recycleDescribe.setLayoutManager(layoutManager);
            recycleDescribe.setAdapter(mAdapter);
        }

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits with commitAllowingStateLoss instead of the base commit, so showing after the
        // host saved its state does not throw; nothing is put on the back stack.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this,tag);
        transaction.commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.i(TAG,"onActivityCreated");
    }

    /**
     * Both click handlers prefer this callback over the builder's; it can be set any time before a
     * click.
     */
    public void setOnDialogCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Holds the values the dialog reads in onViewCreated; the enclosing class reads these private
     * fields directly rather than through getters.
     */
    public static class Builder {
        private String title;
        private String describe;
        private String buttonText;
        @DrawableRes
        private int priceImage;
        /**
         * Handed to TicketsAdapter.setTickets; null means no list is shown.
         */
        private List<TicketsBean.ReceiveLastItemListBean> ticketList;
        private OnDialogCallback callback;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTicketList(List<TicketsBean.ReceiveLastItemListBean> list) {
            this.ticketList = list;
            return this;
        }

        public Builder setDescribe(String describe) {
            this.describe = describe;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setPriceImage(@DrawableRes int priceImage) {
            this.priceImage = priceImage;
            return this;
        }
        public Builder setCallback(OnDialogCallback callback) {
            this.callback = callback;
            return this;
        }
        /**
         * Each call returns a new dialog bound to this same builder, so dialogs built from one
         * builder share any later changes to it.
         */
        public PriceTicketsDialog build() {
            PriceTicketsDialog dialog = new PriceTicketsDialog();
            dialog.setBuilder(this);
            return dialog;
        }
    }

    /**
     * Called after the dialog has asked to be dismissed; each method receives the view that was
     * clicked.
     */
    public interface OnDialogCallback {

        void onCloseClicked(ImageView imgClose);

        void onButtonClicked(Button btBuy);
    }
}
