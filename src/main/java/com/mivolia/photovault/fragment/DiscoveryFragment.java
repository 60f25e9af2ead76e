/*
 * Shows a three-column grid of games built from a JSON list kept in preferences, plus a native ad,
 * and hides the whole section when nothing usable is stored. onCreateView inflates the layout and
 * hands it to bindViews, which sets up the grid, parses the stored JSON into MediaItem objects and
 * wires the two buttons. The ad is loaded afterwards into its own container.
 */
package com.mivolia.photovault.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolia.photovault.R;
import com.mivolia.photovault.adapter.GameListAdapter;
import com.mivolia.photovault.adapter.MediaItem;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryFragment extends Fragment {
    TextView moreGameButton;
    TextView hideMoreGameButton;
    RecyclerView gameList;
    GameListAdapter adapter;
    ArrayList<MediaItem> games;
    LinearLayout moreGameLayout;

    /**
     * Must receive a freshly inflated fragment_discovery view, since every lookup goes through it;
     * the listeners are attached even when the section ends up hidden.
     */
    private void bindViews(View view) {
        moreGameLayout = view.findViewById(R.id.lnMoregame);
        moreGameButton = view.findViewById(R.id.tvMoreGame);
        hideMoreGameButton = view.findViewById(R.id.tvHideMoreGame);
        gameList = view.findViewById(R.id.rvListMoregame);
        gameList.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
        gameList.setLayoutManager(gridLayoutManager);
        // Turned off so the grid does not run its own nested scroll inside the parent container.
        gameList.setNestedScrollingEnabled(false);
        // "false" means no game list has been stored
        if (!PrefsHelper.getMoreGameJson(getActivity()).equals("false")) {
            try {
                games=new ArrayList<>();
                JSONArray jsonArray = new JSONArray(PrefsHelper.getMoreGameJson(getActivity()));
                // Each entry's fields go into MediaItem slots as follows: name to title, pathImage
                // to date, packageName to path, stateInstall to size and isLive to selected. The
                // loop index becomes the position, so entry 0 gets position 0.
                for (int i = 0; i <jsonArray.length() ; i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    MediaItem gameItem = new MediaItem();
                    gameItem.setPosition(i);
                    gameItem.setTitle(o.getString("name"));
                    gameItem.setDate(o.getString("pathImage"));
                    gameItem.setPath(o.getString("packageName"));
                    gameItem.setSize(o.getString("stateInstall"));
                    gameItem.setSelected(o.getBoolean("isLive"));
                    games.add(gameItem);
                }
                // An empty JSON array yields an empty list, so the section is hidden rather than
                // showing an empty grid.
                if (games!=null&&games.size()>0){
                    adapter=new GameListAdapter(games,getActivity(),false);
                    gameList.setAdapter(adapter);
                }
                else{
                    moreGameLayout.setVisibility(View.GONE);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                moreGameLayout.setVisibility(View.GONE);
            }
        }
        else{
            moreGameLayout.setVisibility(View.GONE);
        }

        moreGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoFileUtils.openMoreGames(getActivity());
            }
        });
        hideMoreGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label itself holds the toggle state. A label reading hide, in any letter
                // case, collapses the grid and becomes Expand; any other label shows the grid and
                // becomes Hide.
                if (hideMoreGameButton.getText().toString().toLowerCase().equals("hide")){
                    gameList.setVisibility(View.GONE);
                    hideMoreGameButton.setText("Expand");
                }else{
                    gameList.setVisibility(View.VISIBLE);
                    hideMoreGameButton.setText("Hide");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        bindViews(view);

        LinearLayout lnNative = view.findViewById(R.id.lnNative);
        AdHelper.loadNativeAd(lnNative, getActivity(), false);
        return view;
    }
}
