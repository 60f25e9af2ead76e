/*
 * Lets the user spend stored gems on a VIP upgrade and keeps an on-screen gem count in step with
 * preferences. onCreateView binds both buttons to this fragment's onClick and registers a receiver
 * for the gems broadcast; onDestroyView unregisters it. Buying checks and deducts gems, sets the
 * VIP and premium flags and opens SplActivity. The watch button only sends a gift broadcast, which
 * nothing in this fragment handles.
 */
package com.mivolia.photovault.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mivolia.photovault.R;
import com.mivolia.photovault.activity.SplActivity;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PrefsHelper;

public class GiftFragment extends Fragment implements View.OnClickListener {
    Button buyNowButton;
    Button watchNowButton;
    ImageView giftImage;
    BroadcastReceiver gemsReceiver;
    TextView gemsText;

    private void bindViews(View view) {
        buyNowButton = view.findViewById(R.id.btBuyNowGift);
        watchNowButton = view.findViewById(R.id.btWatchNowGift);
        gemsText = view.findViewById(R.id.tvGemsGift);
        giftImage = view.findViewById(R.id.img);
        watchNowButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);
    }

    /**
     * The upgrade costs 888 gems. With 1000 stored, the balance becomes 112 and both flags are
     * set; with 887, only a toast appears and nothing changes.
     */
    private void buyVip() {
        if (PrefsHelper.getGems(getActivity())<888){
            Toast.makeText(getActivity(), "You don't have enough gems to purchase this upgrade!", Toast.LENGTH_SHORT).show();
        }
        else{
            PrefsHelper.setGems(getActivity(),PrefsHelper.getGems(getActivity())-888);
            PrefsHelper.setVip(getActivity(), true);
            PrefsHelper.setPremium(getActivity(),true);
            Toast.makeText(getActivity(), "Upgrade to a Vip success!!!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(),SplActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));

        }
    }

    /**
     * Must run after bindViews, because both the initial text and the receiver write to gemsText.
     * Code that changes the gem count has to send a gems broadcast for this label to refresh. The
     * receiver keeps no count of its own and rereads preferences on each broadcast.
     */
    private void registerGemsReceiver() {
        gemsText.setText(PrefsHelper.getGems(getActivity()) + "");
        gemsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                gemsText.setText(PrefsHelper.getGems(getActivity()) + "");
            }
        };
        getActivity().registerReceiver(gemsReceiver, new IntentFilter("gems"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btBuyNowGift:
                buyVip();
                break;
            case R.id.btWatchNowGift:
                // Only announces the request; no gems are granted or changed here.
                getActivity().sendBroadcast(new Intent("gift"));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature, container, false);
        bindViews(view);
        registerGemsReceiver();
        LinearLayout lnNative = view.findViewById(R.id.lnNative);
        AdHelper.loadNativeAd(lnNative, getActivity(), true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration happens in onCreateView, so the receiver goes with the view it updates.
        if (gemsReceiver != null) {
            getActivity().unregisterReceiver(gemsReceiver);
        }
    }
}
