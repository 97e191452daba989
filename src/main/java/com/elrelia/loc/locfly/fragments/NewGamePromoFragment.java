/*
 * Inflates a promotional layout and turns one text view into a link. Tapping it parses the
 * game_link string resource into a URI and starts an ACTION_VIEW intent with it, so whichever
 * installed app handles that URI opens it.
 */
package com.elrelia.loc.locfly.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;

public class NewGamePromoFragment extends Fragment {
    TextView gameLinkView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.our_new_game, container, false);

        gameLinkView = (TextView) rootView.findViewById(R.id.tv_see_the_game_our_new_game);
        gameLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The URI is read from resources on each tap, not stored, so it always matches the
                // current resource value.
                i.setData(Uri.parse(getResources().getString(R.string.game_link)));
                startActivity(i);
            }
        });

        return rootView;
    }
}
