/*
 * Inflates one guide page and fills its image from the app's assets by index, so the pages follow
 * asset name order.
 */
package com.evdevex.btc.core.Welcome.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.Welcome.Presenter.WelcomeFragmentPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.ImageLoadOptions;

/**
 * One page of the welcome guide: the position-th asset whose name contains "welcome", in name
 * order, the same assets WelcomeActivity counts.
 */
public class WelcomeFragment extends BFragment {

    private int position;

    public WelcomeFragment(int position) {
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_welcome, container, false);
        new WelcomeFragmentPresenter(this);
        List<String> images = new ArrayList<String>();
        try {
            // list("") returns the asset root's names in no promised order; sorting makes each
            // index stable, though by string order, so welcome_10.png comes before welcome_2.png.
            String[] fileNames = getActivity().getAssets().list("");
            Arrays.sort(fileNames);
            for (String name : fileNames) {
                // contains matches the word anywhere in the name; for example logo.png,
                // welcome_2.png and welcome_1.png sort and filter to welcome_1.png, welcome_2.png,
                // and position 1 shows welcome_2.png.
                if (name.contains("welcome")) images.add(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If listing failed or position is past the end, the image view is left as the layout
        // defines it.
        if (position < images.size()) {
            disPlayImage("assets://" + images.get(position), (ImageView) rootView.findViewById(R.id.iv_welcome),
                    ImageLoadOptions.getInstance().onlyCacheOnDisc());
        }
        return rootView;
    }
}
